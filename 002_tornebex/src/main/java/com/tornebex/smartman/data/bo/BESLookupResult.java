package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.communication.blackberry.BESAPIUser;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * BES lookup result object which holds generic and aggregated information about
 * a blackberry user received from API.
 * 
 */
public class BESLookupResult implements Serializable {

	private static final long serialVersionUID = 1198046166862897471L;
	
	private static final Log logger = LogFactory.getLog(BESLookupResult.class);
	
	private int userId;
	private String userName;
	private String emailAddress;
	private String deviceModel;
	private String deviceOs;
	private String serialNumber;
	private Date lastContact;

	public BESLookupResult(BESAPIUser besUser) {
		this.userId = besUser.getUserID();
		this.userName = besUser.getUsername();
		this.emailAddress = besUser.getEMail();
		this.lastContact = besUser.getLastContact();

		try {
			// All three device fields come from the same nested device object; any failure there
			// leaves model and OS as empty strings and serial number null.
			deviceModel = besUser.getDevice().getDevice().getBlackBerryModel();
			deviceOs = besUser.getDevice().getDevice().getBlackBerryVersion();

			String tmp = besUser.getDevice().getDevice().getSerialNumber();
			if (tmp != null && tmp.length() > 0) {
				// Dots are removed so the value matches the IMEI form used when details are
				// transferred, e.g. "12.34" becomes "1234".
				tmp = tmp.replaceAll("\\.", "");

				// A serial number of only dots stays null, so import sets no IMEI for it.
				if (tmp.length() > 0)
					this.serialNumber = tmp;
			}
		} catch (Exception e) {
			logger.warn("could not query serial number, device model and version for BES user with id=" + besUser.getUserID());

			deviceModel = "";
			deviceOs = "";
		}
	}
	
	/**
	 * Gets users ID in BES.
	 * 
	 * @return userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * Gets user's name.
	 * 
	 * @return userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Gets user's email address.
	 * 
	 * @return emailAddress
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * Gets date and time when user contacted the BES the last time.
	 * 
	 * @return lastContact
	 */
	public Date getLastContact() {
		return lastContact;
	}

	/**
	 * Gets device model.
	 * 
	 * @return deviceModel
	 */
	public String getDeviceModel() {
		return deviceModel;
	}

	/**
	 * Gets device operating system version.
	 * 
	 * @return deviceOs
	 */
	public String getDeviceOs() {
		return deviceOs;
	}

	/**
	 * Gets serial number of device without dots, used as IMEI.
	 * 
	 * @return serialNumber
	 */
	public String getSerialNumber() {
		return serialNumber;
	}
}
