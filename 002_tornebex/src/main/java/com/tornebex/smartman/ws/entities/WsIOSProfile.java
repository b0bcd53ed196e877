/*
 * Carries an iOS configuration profile across the web service boundary and converts it to and from
 * the RcsMoIphoneProfile business object. The constructor reads the stored file of an existing
 * profile object and decrypts it when the AES helper reports it as encrypted, so clients receive
 * plain profile bytes. toBoIOSProfile goes the other way. It validates the annotated fields and
 * the profile content, then loads the existing object when id is set or creates a new one, and
 * writes the content, encrypted, to the object's single file. Both directions expect exactly one
 * file per profile object and pass the customer id to every business object they use.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.File;
import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoIphoneProfile;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;
import com.tornebex.smartman.tools.SignatureTools;
import com.tornebex.smartman.tools.aes.AES;
import com.tornebex.smartman.ws.AttributeCheck;
import com.tornebex.smartman.ws.BoToWsConversionException;
import com.tornebex.smartman.ws.MDMWebservice;
import com.tornebex.smartman.ws.MandatoryValueMissingException;
import com.tornebex.smartman.ws.ValueOutOfRangeException;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsIOSProfile implements Serializable {

	@XmlTransient
	private static final long serialVersionUID = 1784134078618390090L;
	
	@XmlTransient
	private static final Log logger = LogFactory.getLog(MDMWebservice.class);
	
	@XmlTransient
    private static final String EXTENSION_MOBILECONFIG = "mobileconfig";
   
	@XmlTransient
    private static final String MIMETYPE_MOBILECONFIG = "application/x-apple-aspen-config";
	
	/**
	 * Null on input means toBoIOSProfile creates a new profile object; a value means the existing
	 * object with that id is loaded and updated.
	 */
	Integer                         id;
	
	@AttributeCheck(required=true, minLength=1L, maxLength=100L)
	String                          name;

	@AttributeCheck(required=true, minLength=1L, maxLength=255L)
	String                          description;
	
	@AttributeCheck(required=true, minLength=1L, maxLength=100L)
	String                          version;

	@AttributeCheck(required=true, minElements=1)
	WsOperatingSystem[]             operatingSystems;

	/**
	 * Holds plain profile bytes when built from a business object; toBoIOSProfile replaces this
	 * field with the encrypted bytes it writes to disk.
	 */
	@AttributeCheck(required=true, minLength=1L, maxLength=65535L)
	byte[]                          content;

	public WsIOSProfile() {
	}

	public WsIOSProfile(Integer customerId, RcsMo rcsMo)
	throws WrongRcsMoTypeException, BoToWsConversionException {
		// The type check comes first so that only profile objects reach the cast to
		// RcsMoIphoneProfile below.
		if (!rcsMo.getType().equals("IphoneProfile"))
			throw new WrongRcsMoTypeException("rcs mo must be of type \"IphoneProfile\" but is \"" + rcsMo.getType() + "\"");
		id = rcsMo.getId();
		name = rcsMo.getName();
		description = rcsMo.getDescription();
		version = rcsMo.getVersion();
		final Os[] oss = rcsMo.getOs();
		operatingSystems = new WsOperatingSystem[oss.length];
		for (int i = 0; i < oss.length; i++)
			operatingSystems[i] = new WsOperatingSystem(oss[i]);
		
		InputStream in = null;
		try {
			RcsMoBO bo = new RcsMoBO();
			bo.setCustomerId(customerId);
			final RcsMoIphoneProfile temp = (RcsMoIphoneProfile) bo.getDetailed(rcsMo.getId());
			// This exception is thrown inside the try, so the catch below wraps it again in a
			// second BoToWsConversionException.
			if (temp.getFiles() == null || temp.getFiles().length != 1)
				throw new BoToWsConversionException("could not load " + "RcsMoIphoneProfile \"" + rcsMo + "\" because it does not have exactly one file");
			in = bo.getFileInputStream(temp, temp.getFiles()[0]);
			final ByteArrayOutputStream baos = new ByteArrayOutputStream(in.available());
			final byte[] buf = new byte[512];
			int read = 0;
		    // Reads in 512-byte chunks until end of stream; available() above only sets the
		    // buffer's starting size.
		    while ((read = in.read(buf)) != -1)
		        baos.write(buf, 0, read);
		    content = baos.toByteArray();
		    final AES aes = new AES();
		    // Content is decrypted only when stored encrypted, so files stored unencrypted are
		    // returned as read.
		    if (aes.isEncrypted(content))
		    	content = aes.decrypt(content);
		} catch (Exception e) {
			throw new BoToWsConversionException("could not load " + "RcsMoIphoneProfile \"" + rcsMo + "\"", e);
		} finally {
			// A failure while closing is only logged, so it cannot replace the result or the
			// conversion exception already in flight.
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					logger.warn("could not close input stream for rcsMo \"" + rcsMo + "\"", e);
				}
		}
	}

	public RcsMo toBoIOSProfile(Integer customerId)
	throws WsToBoConversionException, MandatoryValueMissingException, ValueOutOfRangeException {
		// Field constraints and content checks both run before any business object is loaded or
		// any file is touched, so invalid input leaves storage unchanged.
		AttributesChecker.validateAttributes(this);
		checkContentForValidity();
		RcsMoIphoneProfile mo = null;
		if (id == null)
			mo = new RcsMoIphoneProfile();
		else {
			try {
				RcsMoBO bo = new RcsMoBO();
				bo.setCustomerId(customerId);
				// The cast assumes the id refers to a profile object; a different type fails with
				// ClassCastException, which the catch wraps.
				mo = (RcsMoIphoneProfile) bo.getDetailed(id);
			} catch (Exception e) {
				throw new WsToBoConversionException("could not convert WsIOSProfile to RcsMoIphoneProfile", e);
			}
		}
		mo.setName(name);
		mo.setDescription(description);
		mo.setVersion(version);
		mo.setInvisible(false);
		// The internal name is derived only when empty, so a later rename keeps the old internal
		// name and file name; for example "My Profile!" becomes "My0Profile0".
		if (mo.getInternalName() == null || mo.getInternalName().equals("")) {
			String intname = mo.getName();
            intname = intname.replaceAll("[^a-zA-Z0-9]", "0");
            mo.setInternalName(intname);
		}
		final Os[] os = new Os[operatingSystems.length];
		// Every operating system entry must carry an id, because toBoOS throws for a null id.
		for (int i = 0; i < os.length; i++)
			os[i] = operatingSystems[i].toBoOS(customerId);
		mo.setOs(os);
		File boFile = null;
		java.io.File ioFile = null;
		// With zero or several files, a fresh single file replaces the list, placed in a
		// per-customer subfolder of the core temp directory and named with the internal name plus
		// .mobileconfig; otherwise the existing file path is reused and its old file deleted
		// before rewriting.
		if (mo.getFiles() == null || mo.getFiles().length != 1) {
			boFile = new File();
			mo.setFiles(new File[] { boFile });
			final java.io.File tempdir = new java.io.File(BoUtil.getInstance().getCoreTempfileDir(), String.valueOf(customerId));
			if (!tempdir.exists())
				tempdir.mkdirs();

			ioFile = new java.io.File(tempdir, mo.getInternalName() + "." + EXTENSION_MOBILECONFIG);
			boFile.setFile(ioFile);
		} else {
			boFile = mo.getFiles()[0];
			ioFile = boFile.getFile();
			ioFile.delete();
		}
		boFile.setMimeType(MIMETYPE_MOBILECONFIG);
		boFile.setSize(content.length);

		OutputStream out = null;
		try {
			// the profile is stored AES-encrypted
			AES aes = new AES();
			// Content that is already encrypted is written as is, so it is not encrypted twice.
			if (!aes.isEncrypted(content))
				content = aes.encrypt(content);
			out = new FileOutputStream(ioFile);
			out.write(content);
		} catch (Exception e) {
			logger.warn("could not write profile content of rcsmo \"" + mo + "\" " + "to file \"" + ioFile.getAbsolutePath() + "\"", e);
			throw new WsToBoConversionException("could not write profile content");
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					logger.warn("could not close output stream for rcsMo \"" + mo + "\" and file \"" + ioFile.getAbsolutePath() + "\"", e);
				}
		}

		return mo;
	}

	/**
	 * throws ValueOutOfRangeException when the content is not a valid, unencrypted iOS configuration profile
	 * or its payload identifier contains invalid characters
	 */
	private void checkContentForValidity() throws ValueOutOfRangeException {
		// checking whether file is in plist format (supports signed and unsigned profiles):
		final byte[] unsignedFile;
		// Signed profiles are parsed after their signature is stripped; any failure while
		// stripping is reported as an invalid signature.
		if (SignatureTools.isSigned(content)) {
			try {
				unsignedFile = SignatureTools.stripSignature(content);
			} catch (Exception e) {
				throw new ValueOutOfRangeException("content signature invalid");
			}
		} else
			unsignedFile = content;
		final XMLPropertyListConfiguration xmlConfig = new XMLPropertyListConfiguration();
		final InputStream bais = new ByteArrayInputStream(unsignedFile);
		try {
			xmlConfig.load(bais);
		} catch (Exception e) {
			throw new ValueOutOfRangeException("content is not a valid iOS profile");
		}
		// Any EncryptedPayloadContent key, whatever its value, rejects the profile.
		Object encryptedPayload = xmlConfig.getProperty("EncryptedPayloadContent");
		if (encryptedPayload != null)
			throw new ValueOutOfRangeException("content is encrypted and therefore unsupported");
		String payloadType = xmlConfig.getString("PayloadType");
		// A missing PayloadType passes; any value other than Configuration, compared ignoring
		// case, is rejected.
		if (payloadType != null && !payloadType.equalsIgnoreCase("Configuration"))
			throw new ValueOutOfRangeException("profile is of type provisioning and therefore unsupported");
		String payloadIdentifier = xmlConfig.getString("PayloadIdentifier");
		if (payloadIdentifier == null)
			throw new ValueOutOfRangeException("content is not a valid iOS configuration profile");
		// Each disallowed character turns into #, so any difference means a bad identifier:
		// org.demo.wifi passes, while org.demo wifi becomes org.demo#wifi and fails.
		String tmp = payloadIdentifier.replaceAll("[^a-zA-Z0-9_.-]", "#");
		if (!tmp.equals(payloadIdentifier))
			throw new ValueOutOfRangeException("payload identifier is invalid, must consist of a-zA-Z0-9_.- only");
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getVersion() {
		return version;
	}

	public WsOperatingSystem[] getOperatingSystems() {
		return operatingSystems;
	}

	/**
	 * Returns the array itself, not a copy.
	 */
	public byte[] getContent() {
		return content;
	}

}
