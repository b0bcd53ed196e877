package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.RedemptionCodeDTO;
import com.tornebex.smartman.iosmdm.managedapp.config.IOSManagedAppConfiguration;
import com.tornebex.smartman.tools.aes.AES;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents an RCS MO holding a list of files.
 */

public class RcsMoFile extends RcsMo {

  static final long serialVersionUID = 6714368880373378928L;

  public static final String TYPE_NAME = "File";

  /**
   * Never null once constructed; setFiles turns null into an empty array.
   */
  File[] files;

  public RcsMoFile() {
	  super();

	  // sets the type
	  dto.setObjectType(TYPE_NAME);
	  
	  this.setFiles(null);
  }

  RcsMoFile(RcsMoDTO dto, File[] files) {
    super(dto);

    // sets the type
    dto.setObjectType(TYPE_NAME);

    this.setFiles(files);
  }

  /**
   * gets the files related to this RCS MO
   * @return array of files
   */
  public File[] getFiles() {
    return files;
  }

  /**
   * sets the files related to this RCS MO
   * @param files the array of files
   */
  public void setFiles(File[] files) {
    // Null becomes an empty array; a non-null array is stored without copying, so later changes by
    // the caller show through.
    if (files == null) {
      this.files = new File[0];
    }
    else {
      this.files = files;
    }

  }

  public RedemptionCode[] getRedemptionCodes() {
    Set codeSet = dto.getRedemptionCodes();
    if (codeSet == null) {
      return new RedemptionCode[0];
    }
    RedemptionCode[] result = new RedemptionCode[codeSet.size()];
    Iterator iter = codeSet.iterator();
    int i=0;
    while (iter.hasNext()) {
      result[i++] = new RedemptionCode((RedemptionCodeDTO) iter.next());
    }
    return result;
  }

	/**
	 *
	 * @return the iOS Managed app configuration set, or null if no iOS Managed App config was set
	 * @throws UnknownException
	 */
	public IOSManagedAppConfiguration getIosManagedAppConfiguration() throws UnknownException {
		IOSManagedAppConfiguration config = null;

		RcsMoProperty prop = this.getPropertyByName(RcsMo.PROPERTY_IOSMANAGEDAPP_CONFIGURATION);
		// A missing, null or empty property returns null without attempting decryption.
		if (prop != null && prop.getValue() != null && !prop.getValue().isEmpty()) {
			AES aes = new AES();
			try {
				// The property holds encrypted, encoded JSON; the VPN UUID is stored in its own
				// property and merged into the config afterwards.
				config = IOSManagedAppConfiguration.readFromBytes(aes.decodeAndDecrypt(prop.getValue()));
				// set now the VPN UUID which is stored in a separate property
				RcsMoProperty vpnUuidProp = this.getPropertyByName(RcsMo.PROPERTY_IOSMANAGEDAPP_VPNUUID);
				if (vpnUuidProp != null) {
					config.setVpnUUID(vpnUuidProp.getValue());
				}
			} catch (Exception e) {
				throw new UnknownException("could not read managed app configuration from property", e);
			}
		}

		return config;
	}

	/**
	 *
	 * @param config
	 * @throws UnknownException
	 */
	public void setIosManagedAppConfiguration(IOSManagedAppConfiguration config) throws UnknownException {
		// A null config throws NullPointerException inside the try block, so it is reported as
		// UnknownException.
		AES aes = new AES();
		try {
			// set App Config
			this.setProperty(RcsMo.PROPERTY_IOSMANAGEDAPP_CONFIGURATION,
					aes.encryptAndEncode(config.toJsonString().getBytes("UTF-8")));
			// additionally, set VPNUUID property
			this.setProperty(RcsMo.PROPERTY_IOSMANAGEDAPP_VPNUUID, config.getVpnUUID());
		} catch (Exception e) {
			throw new UnknownException("could not set managed app setting property", e);
		}
	}

	public String getAppIdentifier() {
		String appIdentifierString = null;
		RcsMoProperty prop = this.getPropertyByName(RcsMo.PROPERTY_APP_IDENTIFIER);
		if (prop != null) {
			return prop.getValue();
		}
		return appIdentifierString;
	}

	public void setAppIdentifier(String appIdentifier) {
		this.setProperty(RcsMo.PROPERTY_APP_IDENTIFIER, appIdentifier);
	}
  /**
   * Reuses the DTO's existing set instance after clearing it; a null array throws
   * NullPointerException.
   */
  public void setRedemptionCodes(RedemptionCode[] codes) {
    Set codeSet = dto.getRedemptionCodes();
    if (codeSet == null) {
      codeSet = new HashSet();
      dto.setRedemptionCodes(codeSet);
    }
    else {
      codeSet.clear();
    }
    for (int i=0; i<codes.length; i++) {
      codeSet.add(codes[i].getRedemptionCodeDTO());
    }
  }
  
}
