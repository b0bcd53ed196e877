/*
 * Wraps one device's DTO and turns its free-form key/value properties into typed values and
 * capability checks. Almost every getter goes through getPropertyValue, which scans the property
 * collection for an exact key, or isPropertyTrue, which treats only "1" as true. Platform tests
 * compare the OS DTO's platform string. The capability checks combine those tests with property
 * flags: per-channel methods (MDM agent, OMA DM, iOS MDM, BES, Windows Phone) feed the aggregate
 * sync, lock, unlock and wipe checks. The only instance state is the wrapped DTO, so each call
 * reads the properties as they are at that moment.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;

import java.util.Date;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class DeviceInfo2 {

	/**
	 * Shared by all instances and used only to report properties that fail to parse: error level
	 * in getLastAppSyncTrigger and getEnrollmentTimestamp, warn level in the three nullable
	 * Integer getters.
	 */
	private static final Log logger = LogFactory.getLog(DeviceInfo2.class);  
	
	/**
	 * Every getter reads this object's property collection and OS DTO on demand. Nothing is
	 * cached, so changes made to this DTO after construction show up in later calls.
	 */
	private DeviceDTO device;

	public DeviceInfo2(DeviceDTO device) {
		super();
		this.device = device;
	}
	
	/**
	 * Stores a reference to the Device's dto field, so this wrapper and the Device read the same
	 * DTO object.
	 */
	public DeviceInfo2(Device device) {
		super();
		this.device = device.dto;
	}

	/**
	 * Turns a missing IMEI into an empty string so callers need no null check. A stored empty
	 * value comes back as empty too.
	 */
	public String getImei() {
		String imei = getPropertyValue("IMEI");
		if (imei != null) {
			return imei;
		} else {
			return "";
		}
	}
	
	public String getUdid() {
		return getPropertyValue("UDID");
	}

	public String getActivationToken() {
		return getPropertyValue("Activation token");
	}

	public String getOmaDmEnrollmentPassword() {
		return getPropertyValue("OmaDmEnrollmentPassword");
	}
	
	public String getPhoneNumber() {
		String phone = getPropertyValue("Phonenumber");
		if (phone != null) {
			return phone;
		} else {
			return "";
		}
	}

    public String getEmailAddress() {
        return getPropertyValue("Email address");
    }

	/**
	 * Falls back to "WAP" only when the key is absent. A stored empty string is returned
	 * unchanged.
	 */
	public String getRcsMcc() {
		String mcc = getPropertyValue("RCS_MCC");
		if (mcc != null) {
			return mcc;
		} else {
			return "WAP";
		}
	}

	public boolean isMdmAgentInstalled() {
		return isPropertyTrue("MDM Agent");
	}
	
	public boolean isAndroidDeviceAdminActive() {
		return isPropertyTrue("Device admin active");
	}
	
	/**
	 * Returns 0 when the property is missing, empty or not a valid long, and logs only the
	 * unparseable case. For example, "1700" gives 1700 and "abc" gives 0 plus an error log.
	 */
	public long getLastAppSyncTrigger() {
        String tmp = getPropertyValue("Last App Sync Trigger");
        long lastTrigger = 0L;
        if (tmp != null && !tmp.isEmpty()) {
            try {
                lastTrigger = Long.parseLong(tmp);
            } catch (NumberFormatException e) {
                logger.error("could not parse davice property \"Last App Sync Trigger\" to long",e);
            }
        }
        return lastTrigger;
    }
	
	/**
	 * Tri-state result. It returns null only when both keys are absent. Otherwise either key
	 * holding "1" or a case-insensitive "true" wins, so val1 "0" with val2 "TRUE" gives true,
	 * while val1 "0" with val2 missing gives false.
	 */
	public Boolean isDataRoamingEnabled() {
		
		String val1 = getPropertyValue("Data roaming enabled");
		String val2 = getPropertyValue("DataRoamingEnabled");
		
		if (val1 == null && val2 == null) {
			return null;
		} 
		if ("1".equals(val1) || "1".equals(val2) || "true".equalsIgnoreCase(val1) || "true".equalsIgnoreCase(val2)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Tri-state like isDataRoamingEnabled but reads one key. Missing gives null, "1" or any casing
	 * of "true" gives true, and anything else gives false.
	 */
	public Boolean isVoiceRoamingEnabled() {
		
		String val = getPropertyValue("VoiceRoamingEnabled");
		
		if (val == null) {
			return null;
		} else if("1".equals(val) || "true".equalsIgnoreCase(val)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Only checks that the value is non-empty; it does not parse it. "abc" counts as set here,
	 * while getBESUserId returns null for the same value.
	 */
	public boolean isBlackBerryUserIdSet() {
		String prop = getPropertyValue("BES User ID");
		if (prop != null && prop.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Exact, case-sensitive match. Any other owner value makes both this and isCorporateOwned
	 * false, so a device can be neither.
	 */
	public boolean isEmployeeOwned() {
		String tmp = getPropertyValue("Device owner");
		if (tmp != null && tmp.equals("Employee device")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isCorporateOwned() {
		String tmp = getPropertyValue("Device owner");
		if (tmp != null && tmp.equals("Corporate device")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Two-step lookup: the "Device Dir Property" value names which property to read. Without it,
	 * the IMEI property is used.
	 */
	public String getDeviceDirNameValue() {
		return getPropertyValue(getDeviceDirProperty());
	}

	public String getDeviceDirProperty() {
		String tmp = getPropertyValue("Device Dir Property");
		if (tmp != null) {
			return tmp;
		}
		return "IMEI";
	}

	/**
	 * Concatenates prefix and value, with "0" standing in for a missing or empty value. With no
	 * directory settings and IMEI "123", the result is "IMEI123". With no IMEI it is "IMEI0".
	 */
	public String getDeviceDirName() {
		String dirName = null;
		String tmp = getDeviceDirNameValue();
		if (tmp == null || tmp.length() < 1) {
			tmp = "0";
		}
		dirName = getDeviceDirPrefix() + tmp;
		return dirName;
	}

	/**
	 * Only a missing key yields the "IMEI" default. A stored empty prefix is kept, giving names
	 * with no prefix.
	 */
	public String getDeviceDirPrefix() {
		String tmp = getPropertyValue("Device Dir Prefix");
		if (tmp != null) {
			return tmp;
		}
		return "IMEI";
	}
	
	/**
	 * Integer.parseInt(null) also throws, so a missing, empty or malformed value all end in the
	 * catch and give 0. A stored "3" gives 3.
	 */
	public Integer getSmsProtoLevel() {
		String tmp = getPropertyValue("smsProtoLevel");
		try {
			return Integer.parseInt(tmp);
		} catch (Exception e) {
			return 0;
		}
	}

    /**
     * Prefers the app-specific token and falls back to the generic push token when it is missing
     * or empty. The fallback may itself return null.
     */
    public String getApplePushServerTokenForApp() {
        String tmp = getPropertyValue("APNS Device Token");
        if (tmp == null || tmp.isEmpty()) {
            tmp = getApplePushServerToken();
        }
        return tmp;
    }

    public String getApplePushServerToken() {
        return getPropertyValue("Apple push server token");
    }
    
    public String getIOSMDMMagicValue() {
        return getPropertyValue("iOS MDM Magic Value");
    }
    
    public String getIOSMDMUnlockToken() {
        return getPropertyValue("iOS MDM unlock token");
    }
    
    /**
     * Requires an iOS platform, a checked-out flag other than "1", and both the push token and the
     * magic value non-blank after trimming. A token of "  " therefore counts as absent.
     */
    public boolean isIOSMDMAvailable() {

        if (!isIOSDevice() || isIOSCheckedOut()) {
            return false;
        } else {
            if (getApplePushServerToken() != null && getApplePushServerToken().trim().length() > 0 && getIOSMDMMagicValue() != null && getIOSMDMMagicValue().trim().length() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * Only the exact string "1" counts as checked out. "true" or a missing value give false.
     */
    public boolean isIOSCheckedOut() {
    	
        String tmp = getPropertyValue("iOS MDM checked out");
        return ("1".equals(tmp)) ? true : false;
    }
    
    /**
     * Needs an iOS device, access rights of at least 8191 and an OS version of at least 5.1. For
     * example, rights "8191" with version "5.1.1" gives true, and version "4.3" gives false.
     */
    public boolean isIOSMDMManagedAppsAvailable() {
    	
    	if (!isIOSDevice()) {
    		return false;
    	} else {
    		try {
    			// A missing or non-numeric rights value makes parseInt throw. The catch below then
    			// returns false instead of propagating.
    			int accessRights = Integer.parseInt(getPropertyValue("iOS MDM access rights"));
    			// The check is a plain numeric comparison against this threshold, not a bit test.
    			// Any value of 8191 or more passes.
    			int managedAppsRights = Integer.parseInt("8191");
    			boolean sufficientRights = (accessRights >= managedAppsRights);
    	        if (!sufficientRights) {
    	            return false;
    	        } else {
        			// Spaces are stripped so that a version written as "5 . 1" parses as "5.1".
        			// DefaultArtifactVersion then compares the numeric components. Any exception,
        			// including a missing OS DTO or version, leads to false.
        			DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(device.getOsDTO().getVersion().replaceAll(" ", ""));
        	        DefaultArtifactVersion minVersion = new DefaultArtifactVersion("5.1");
        	        int result = actualVersion.compareTo(minVersion);
        	        if (result >= 0) {
        	        	return true;
        	        } else {
        	        	return false;
        	        }
        		}
            } catch (Exception e) {
                return false;
            }
		}
    }

    /**
     * Version gate only: an iOS device whose stripped OS version compares at or above "7.0" gives
     * true. A non-iOS platform or any exception gives false.
     */
    public boolean isIOSMDMCheckoutMessageSigned() {

        if (!isIOSDevice()) {
        	return false;
        } else {
            try {
    			DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(device.getOsDTO().getVersion().replaceAll(" ", ""));
    	        DefaultArtifactVersion minVersion = new DefaultArtifactVersion("7.0");
    	        int result = actualVersion.compareTo(minVersion);
    	        if (result >= 0) {
    	        	return true;
    	        } else {
    	        	return false;
    	        }
    		} catch (Exception e) {
                return false;
            }
		}
	}

    /**
     * Same shape as the checkout-signing check, but compares against the version string "7.".
     */
    public boolean isIOSMDMAirPlayMirroringAvailable() {

		if (!isIOSDevice()) {
        	return false;
        } else {
            try {
    			DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(device.getOsDTO().getVersion().replaceAll(" ", ""));
    	        DefaultArtifactVersion minVersion = new DefaultArtifactVersion("7.");
    	        int result = actualVersion.compareTo(minVersion);
    	        if (result >= 0) {
    	        	return true;
    	        } else {
    	        	return false;
    	        }
    		} catch (Exception e) {
                return false;
            }
		}
	}

    /**
     * Only the exact lowercase "true" counts. Unlike isPropertyTrue, a stored "1" gives false
     * here.
     */
    public boolean isIOSDeviceSupervised() {

		if (!isIOSDevice()) {
        	return false;
        } else {
        	String val = getPropertyValue("IsSupervised");
        	return ("true".equals(val)) ? true : false;
		}
	}

    /**
     * Same rights threshold as isIOSMDMManagedAppsAvailable but with a 7.0 minimum OS version. A
     * device on 6.1 with full rights therefore gets managed apps but not their configuration.
     */
    public boolean isIOSMDMManagedAppsConfigurationAvailable() {
    	
    	if (!isIOSDevice()) {
    		return false;
    	} else {
    		try {
    			int accessRights = Integer.parseInt(getPropertyValue("iOS MDM access rights"));
    			int managedAppsRights = Integer.parseInt("8191");
    			boolean sufficientRights = (accessRights >= managedAppsRights);
    	        if (!sufficientRights) {
    	            return false;
    	        } else {
        			DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(device.getOsDTO().getVersion().replaceAll(" ", ""));
        	        DefaultArtifactVersion minVersion = new DefaultArtifactVersion("7.0");
        	        int result = actualVersion.compareTo(minVersion);
        	        if (result >= 0) {
        	        	return true;
        	        } else {
        	        	return false;
        	        }
        		}
            } catch (Exception e) {
                return false;
            }
		}
    }

    /**
     * Both a Windows Phone platform and an OmaDmBootstrapped value of "1" are needed.
     */
    public boolean isWinPhoneEnrolled() {
		
		if (!isWinPhoneDevice() || !isPropertyTrue("OmaDmBootstrapped")) {
			return false;
		} else {
			return true;
		}
	}
    
    public String getClientCertificateFingerprint() { 
    	return getPropertyValue("Client X.509 certificate SHA-1 fingerprint");
    }
    
    /**
     * True when at least one channel can sync. The channels are checked in order and evaluation
     * stops at the first available one.
     */
    public boolean isSyncAvailable() {
    	
    	if (!isSyncAvailableViaMDMAgent() &&
			!isSyncAvailableViaOMADM() &&
			!isSyncAvailableViaIOSMDM() &&
			!isSyncAvailableViaBES()
		) {
			return false;
		} else {
			return true;
		}
    }
    
    /**
     * The agent counts only on Android, Windows Mobile or Symbian. An installed agent on iOS or
     * BlackBerry gives false.
     */
    public boolean isSyncAvailableViaMDMAgent() {
		
		if (!isMdmAgentInstalled() 
				|| !(		isAndroidDevice()
						|| 	isWinmobileDevice()
						|| 	isSymbianDevice()
				)
		) {
			return false;
		} else {
			return true;
		}	
	}
    
    public boolean isSyncAvailableViaIOSMDM() {
		return isIOSMDMAvailable();
	}
	
    public boolean isSyncAvailableViaBES() {
		return isBESCommunicationAvailable();
	}
	
    /**
     * Needs both OMA DM flags set to "1"; bootstrapped alone is not enough. The lock and wipe OMA
     * DM checks apply the same two-flag rule.
     */
    public boolean isSyncAvailableViaOMADM() {
		if (isOmaDmBootstrapped() && isOmaDmTarmEstablished()) {
			return true;
		} else {
			return false;
		}
	}
    
    public boolean isLockAvailable() {	
		
		if (!isLockAvailableViaOMADM() &&
			!isLockAvailableViaMDMAgent() &&
			!isLockAvailableViaIOSMDM() &&
			!isLockAvailableViaBES()
		) {
			return false;
		} else {
			return true;
		}	
	}
	
    /**
     * Lock with a code is possible via BES or OMA DM. On Android it also works through the agent,
     * but only when device admin is active and the client lists androidSetPassword among its
     * supported commands.
     */
    public boolean isLockWithCodeAvailable() {
		
		if (!isLockAvailableViaBES() &&
			!isLockAvailableViaOMADM() &&	
			(	!isAndroidDevice() ||
				!isLockAvailableViaMDMAgent() ||
				!isClientFeatureSupportedAndroidSetPassword()
			) 
		) {
			return false;
		} else {
			return true;
		}
	}
    
    /**
     * Delegates to the OMA DM lock check, so unlock via OMA DM is exactly as available as lock via
     * OMA DM.
     */
    public boolean isUnlockAvailableViaOMADM() {
    	return isLockAvailableViaOMADM();
    }

    /**
     * The unlock token only has to be non-null. An empty stored token still passes, unlike the
     * trimmed checks in isIOSMDMAvailable.
     */
    public boolean isUnlockAvailableViaIOSMDM() {
		if (isIOSMDMAvailable() && getIOSMDMUnlockToken() != null) {
			return true;
		} else {
			return false;	
		}
	}
	
    /**
     * Only OMA DM and iOS MDM can unlock. BES and the MDM agent are not consulted here even when
     * they can lock.
     */
    public boolean isUnlockAvailable() {
		
		if ( 	!isUnlockAvailableViaOMADM() &&	
				!isUnlockAvailableViaIOSMDM()
		) {
			return false;
		} else {
			return true;
		}
	}
	
    /**
     * Agent locking is limited to Android and also requires device admin active "1". The same rule
     * appears in isAndroidDeviceAdminActive and the Android branch of the agent wipe check.
     */
    public boolean isLockAvailableViaMDMAgent() {

		if (!isMdmAgentInstalled()) {
			return false;
		} else {
			if (isAndroidDevice()) {
				return isPropertyTrue("Device admin active");
			} else {
				return false;
			}
		}
	}
	
    public boolean isLockAvailableViaIOSMDM() {
		return isIOSMDMAvailable();
	}
	
    public boolean isLockAvailableViaOMADM() {
		if (isOmaDmBootstrapped() && isOmaDmTarmEstablished()) {
			return true;
		} else {
			return false;
		}
	}
	
    public boolean isLockAvailableViaBES() {
		return isBESCommunicationAvailable();
	}
	
    /**
     * Available through iOS MDM or through an Android agent with active device admin. BES and OMA
     * DM do not count for this action.
     */
    public boolean isLockDeviceWithCurrentCodeAvailable() {
		
		if (!isLockAvailableViaIOSMDM() &&
			(	!isLockAvailableViaMDMAgent() ||
				!isAndroidDevice()
			) 
		) {
			return false;
		} else {
			return true;
		}
	}
	
    /**
     * Reset is allowed via BES, OMA DM or an Android agent lock. Unlike isLockWithCodeAvailable,
     * it does not need the androidSetPassword client feature.
     */
    public boolean isResetCurrentLockCodeAvailable() {
		
		if (!isLockAvailableViaBES() &&
			!isLockAvailableViaOMADM() &&	
			(	!isLockAvailableViaMDMAgent() ||
				!isAndroidDevice()
			) 
		) {
			return false;
		} else {
			return true;
		}
	}
	
    /**
     * Removing the code uses the same condition as unlocking via iOS MDM.
     */
    public boolean isRemoveCurrentLockCodeAvailable() {
		return isUnlockAvailableViaIOSMDM();
	}
	
    /**
     * Wipe has five channels, one more than lock: Windows Phone counts once it is bootstrapped,
     * even without the TARM flag that the generic OMA DM wipe needs.
     */
    public boolean isWipeAvailable() {
		
		if (!isWipeViaIOSMDMAvailable() &&
			!isWipeViaMDMAgentAvailable() &&
			!isWipeViaOMADMAvailable() &&
			!isWipeViaBESAvailable() &&
			!isWipeViaWinPhoneOMADMAvailable()
		) {
			return false;
		} else {
			return true;
		}
	}
	
    public boolean isWipeViaWinPhoneOMADMAvailable() {
		
		if (!isWinPhoneDevice()) {
			return false;
		} else {
			return isOmaDmBootstrapped();
		}
	}
	
    /**
     * Windows Mobile with the agent installed can always wipe. Android additionally needs device
     * admin active. Other platforms give false.
     */
    public boolean isWipeViaMDMAgentAvailable() {

		if (!isMdmAgentInstalled()) {
			return false;
		} else {
			if (isWinmobileDevice()) {
				return true;
			} else if (isAndroidDevice()) {
				return isPropertyTrue("Device admin active");
			} else {
				return false;
			}
		}
	}

	public boolean isWipeViaIOSMDMAvailable() {
		return isIOSMDMAvailable();
	}
	
    public boolean isWipeViaOMADMAvailable() {
		if (isOmaDmBootstrapped() && isOmaDmTarmEstablished()) {
			return true;
		} else {
			return false;
		}
	}
	
    public boolean isWipeViaBESAvailable() {
		return isBESCommunicationAvailable();
	}
	
    public boolean isOmaDmBootstrapped() {
		return isPropertyTrue("OmaDmBootstrapped");
	}
	
    public boolean isOmaDmTarmEstablished() {
		return isPropertyTrue("OmaDmTarmEstablished");
	}
	
    public String getOmaDmClientUsername() {
		return getPropertyValue("OmaDmClientUsername");
	}
	
    public String getOmaDmClientNonce() {
		return getPropertyValue("OmaDmClientNonce");
	}
	
    public String getOmaDmClientPassword() {
		return getPropertyValue("OmaDmClientPassword");
	}
	
    public String getOmaDmServerId() {
		return getPropertyValue("OmaDmServerId");
	}
	
    public String getOmaDmServerPassword() {
		return getPropertyValue("OmaDmServerPassword");
	}
	
    public String getOmaDmServerNonce() {
		return getPropertyValue("OmaDmServerNonce");
	}

	public String getOmaDsClientPassword() {
		return getPropertyValue("OmaDsClientPassword");
	}
	
    public String getClientPKCS12Keystore() {
		return getPropertyValue("Client PKCS12 keystore");
	}
	
    public String getClientPKCS12KeystorePassword() {
		return getPropertyValue("Client PKCS12 keystore password");
	}
	
    public String getLdapGuid() {
		return getPropertyValue("LDAP GUID");
	}
    
    /**
     * Maps both a missing and an empty value to null, so callers only need a null check.
     */
    public String getLdapGuidField() {
        String val = getPropertyValue("LDAP Field GUID");
        if (val != null && val.length() > 0) {
            return val;
        } else {
            return null;
        }
    }	
    
    /**
     * Null when the key is absent. A malformed value also yields null but is logged at warn level
     * with the device's string form. getBESUserId and getUpdateBootstrapTransition follow the same
     * pattern.
     */
    public Integer getLdapServerId() {
    	String tmp = getPropertyValue("LDAP Server ID");
    	
    	if (tmp == null) {
    		return null;
    	}
    	
    	try {
    		return Integer.parseInt(tmp);
    	} catch (Exception e) {
    		logger.warn("could not parse ldap server id of device \"" + device + "\"", e);
    		return null;
    	}
    	
    }
    
    public String getLdapFieldPhonenumber() {
    	return getPropertyValue("LDAP Field Phonenumber");
    }
    
    public String getLdapFieldUsername() {
    	return getPropertyValue("LDAP Field Username");
    }
    
    public String getLdapFieldEmailAddress() {
		return getPropertyValue("LDAP Field Email Address");
	}

    public String getLdapFieldPassword() {
		return getPropertyValue("LDAP Field Password");
	}
    
    public Integer getBESUserId() {
    	String tmp = getPropertyValue("BES User ID");
    	
    	if (tmp == null) {
    		return null;
    	}
    	
    	try {
    		return Integer.parseInt(tmp);
    	} catch (Exception e) {
    		logger.warn("could not parse BES User ID of device \"" + device + "\"", e);
    		return null;
    	}
    }
    
    /**
     * Requires a BlackBerry platform and a BES user ID that parses as an int. A non-numeric ID
     * makes BES-based sync, lock and wipe unavailable, with a warning logged on each call.
     */
    public boolean isBESCommunicationAvailable() {
		
		if (!isBlackBerryDevice() || getBESUserId() == null) {
			return false;
		}
		return true;
	}
    
    /**
     * Android is assumed to support encrypted command SMS without any property. Other platforms
     * need the flag set to "1".
     */
    public boolean isSupportsEncryptedCommandSms() {
		
		if (isAndroidDevice()) {
			return true;
		} else {
			return isPropertyTrue("SupportsEncryptedCommandSms");
		}	
	}
	
    /**
     * Picks the property key by platform, checking the platforms in the order shown. An "other" or
     * unknown platform returns null.
     */
    public String getReportedOsVersion() {
		if (isAndroidDevice()) {
			return getPropertyValue("env_build_version_RELEASE");
		} else if (isBlackBerryDevice()) {
			return getPropertyValue("BlackBerryVersion");
		} else if (isIOSDevice()) {
			return getPropertyValue("OSVersion");
		} else if (isSymbianDevice()) {
			return getPropertyValue("S60 Version");
		} else if (isWinmobileDevice()) {
			return getPropertyValue("WMVersion");
		} else if (isWinPhoneDevice()) {
			return getPropertyValue("WinPhoneVersion");
		}
		return null;
	}
    
    /**
     * The match is a case-insensitive substring test over the whole command list, with no
     * splitting on separators. A list such as "Sync,LOCATE" matches, as would any entry containing
     * "locate". The other client-feature checks below work the same way.
     */
    public boolean isClientFeatureSupportedLocate() {
       String supported = getPropertyValue("Supported client commands");
       if (supported != null) {
          return supported.toLowerCase().contains("Locate".toLowerCase());
       } else {
          return false;
       }
     }

    public boolean isClientFeatureSupportedSynchronize() {
        String supported = getPropertyValue("Supported client commands");
        if (supported != null) {
           return supported.toLowerCase().contains("Synchronize".toLowerCase());
        } else {
           return false;
        }
    }
    
    public boolean isClientFeatureSupportedResetAppProtectionPassword() {
        String supported = getPropertyValue("Supported client commands");
        if (supported != null) {
           return supported.toLowerCase().contains("resetAppProtectionPassword".toLowerCase());
        } else {
           return false;
        }
    }
    
    public boolean isClientFeatureSupportedDecommission() {
        String supported = getPropertyValue("Supported client commands");
        if (supported != null) {
           return supported.toLowerCase().contains("Decommission".toLowerCase());
        } else {
           return false;
        }
    }
    
    public boolean isClientFeatureSupportedAndroidSetPassword() {
    	
        String supported = getPropertyValue("Supported client commands");
        if (supported != null) {
           return supported.toLowerCase().contains("androidSetPassword".toLowerCase());
        } else {
           return false;
        }
    }
    
    public boolean isClientFeatureSupportedOpenUrl() {
    	
        String supported = getPropertyValue("Supported client commands");
        if (supported != null) {
           return supported.toLowerCase().contains("OpenUrl".toLowerCase());
        } else {
           return false;
        }
    }
    
    public boolean isClientFeatureSupportedApplyConfigProfile() {
    	
        String supported = getPropertyValue("Supported client commands");
        if (supported != null) {
           return supported.toLowerCase().contains("applyConfigProfile".toLowerCase());
        } else {
           return false;
        }
    }
    
    public boolean isClientFeatureSupportedRemoveConfigProfile() {
    	
        String supported = getPropertyValue("Supported client commands");
        if (supported != null) {
           return supported.toLowerCase().contains("removeConfigProfile".toLowerCase());
        } else {
           return false;
        }
    }
    
    /**
     * Each platform check is an exact, case-sensitive comparison against a lowercase platform
     * name. It requires a non-null OS DTO and platform.
     */
    public boolean isAndroidDevice() {
    	return this.device.getOsDTO().getPlatform().equals("android");
    }
    
    public boolean isSymbianDevice() {
    	return this.device.getOsDTO().getPlatform().equals("symbian");
    }
    
    public boolean isIOSDevice() {
    	return this.device.getOsDTO().getPlatform().equals("iphone");
    }
    
    public boolean isWinmobileDevice() {
    	return this.device.getOsDTO().getPlatform().equals("windowsmobile");
    }
    
    public boolean isWinPhoneDevice() {
    	return this.device.getOsDTO().getPlatform().equals("windowsphone");
    }
    
    public boolean isBlackBerryDevice() {
    	return this.device.getOsDTO().getPlatform().equals("blackberry");
    }
    
    public boolean isOtherDevice() {
    	return this.device.getOsDTO().getPlatform().equals("other");
    }
    
    public String getC2DMRegistrationId() {
    	return getPropertyValue("C2DM Registration ID");
    }
    
    public String getC2DMRegistrationStatus() {
    	return getPropertyValue("C2DM Registration Status");
    }
    
    public String getIosSerialNumber() {
    	return getPropertyValue("SerialNumber");
    }
    
    /**
     * Needs a non-empty registration ID and a status of exactly "REGISTERED". A registered status
     * without an ID gives false.
     */
    public boolean isC2DMEnabled() {
    	
    	String registrationId = getC2DMRegistrationId();
    	String registrationStatus = getC2DMRegistrationStatus();
    	
    	if(registrationId != null &&
    		registrationId.length() > 0 &&
    		"REGISTERED".equals(registrationStatus)) {
    		return true;
    	}
    	return false;
    }
    
    public Integer getUpdateBootstrapTransition() {

    	String tmp = getPropertyValue("update bootstrap transition");
    	if (tmp == null) {
    		return null;
    	}
    	
    	try {
    		return Integer.parseInt(tmp);
    	} catch (Exception e) {
    		logger.warn("could not parse update bootstrap transition of device \"" + device + "\"", e);
    		return null;
    	}   	
    }
    
    public boolean isActiveSyncIdResolved() {
    	return "1".equals(getPropertyValue("ActiveSync ID Resolved"));
    }
    
    public boolean isSMSecManaged() {
    	return "1".equals(getPropertyValue("SMSec managed"));
    }
    
    /**
     * The stored value is taken as milliseconds since the epoch, as Date(long) expects. A missing,
     * empty or non-numeric value gives null, and the failure is not logged. getLocationSyncDate
     * works the same way.
     */
    public Date getLastMDMAppSyncDate() {
    	String tmp = getPropertyValue("Last MDM App Sync");
    	if (tmp == null) {
    		return null;
    	} else {
    		long timestamp = 0L;
			try {
				timestamp = Long.parseLong(tmp);
			} catch (NumberFormatException e) {
				return null;
			}
    		return new Date(timestamp);
    	}
    }

    public Date getLocationSyncDate() {
        
    	String tmp = getPropertyValue("locationSyncDate");
    	if (tmp == null) {
    		return null;
    	} else {
    		long timestamp = 0L;
			try {
				timestamp = Long.parseLong(tmp);
			} catch (NumberFormatException e) {
				return null;
			}
    		return new Date(timestamp);
    	}
    }
    
    public String getWinPhoneLocalTime() {
        return getPropertyValue("Client local time");
    }

    public String getWinPhoneManagementClientRevision() {
        return getPropertyValue("Management client revision");
    }
    
    public String getWinPhoneDeviceLanguage() {
        return getPropertyValue("Device language");
    }

    public String getWinPhoneDeviceModelName() {
        return getPropertyValue("Device model name");
    }

    public String getWinPhoneDeviceOMADMLargeObjecthandling() {
        return getPropertyValue("Supports OMADM large object handling");
    }
    
    public String getWinPhoneDeviceId() {
        return getPropertyValue("Unique device id");
    }
    
    public String getWinPhoneFirmwareVersion() {
        return getPropertyValue("Firmware version");
    }
    
    public String getWinPhoneHardwareVersion() {
        return getPropertyValue("Hardware version");
    }
    
    public String getWinPhoneMacAddress() {
        return getPropertyValue("MAC address");
    }
    
    public String getWinPhoneMobileDeviceId() {
        return getPropertyValue("Mobile device id");
    }
    
    public String getWinPhoneMobileOperatorId() {
        return getPropertyValue("Mobile operator name");
    }
    
    public String getWinPhoneOem() {
        return getPropertyValue("OEM");
    }
    
    public String getWinPhoneOsPlatform() {
        return getPropertyValue("OS platform");
    }
    
    public String getWinPhoneOsSoftwareVersion() {
        return getPropertyValue("Windows Phone OS software version");
    }
    
    public String getWinPhoneProcessorArchitecture() {
        return getPropertyValue("Processor architecture");
    }
    
    public String getWinPhoneProcessorType() {
        return getPropertyValue("Processor type");
    }
    
    public String getWinPhoneRadioStackSoftwareVersion() {
        return getPropertyValue("Radiostack software version number");
    }
    
    public String getWinPhoneResoulution() {
        return getPropertyValue("Display resolution");
    }

    public String getWinPhoneUserSpecifiedDeviceName() {
        return getPropertyValue("User specified device name");
    }

	public String getWinPhoneAETExpiryDate() {
		return getPropertyValue("WP AET Expiry");
    }

	public String getMPNSDeviceURI() {
		return getPropertyValue("MPNS Device URI");
    }

	public String getStorageCardStatus() {
    	return getPropertyValue("Storage card status");
    }

	/**
	 * Returns 0 for a missing, empty or unparseable value, and logs only the parse failure.
	 * Callers cannot tell a missing timestamp from an epoch of 0.
	 */
	public long getEnrollmentTimestamp() {
		long timestamp = 0;
		String tmp = getPropertyValue("EnrollmentTimestamp");
		if (tmp != null && !tmp.isEmpty()) {
			try {
				timestamp = Long.parseLong(tmp);
			} catch (NumberFormatException e) {
				logger.error("could not parse enrollment timestamp to long", e);
			}
		}
        return timestamp;
    }

	public boolean isSkipComplianceCheck() {
		return "1".equals(getPropertyValue("SkipComplianceCheck"));
    }
    
	public String getInternalDeviceUUID() {
		return getPropertyValue("Internal Device UUID");
    }

    public String getSMEProfileName() {
		return getPropertyValue("SME profileName");
	}
    
    public boolean isSMELocked() {
		return "1".equals(getPropertyValue("SME lock"));
	}

    public boolean getSMEAutoLock() {
		return "1".equals(getPropertyValue("SME autoLock"));
	}
    
    public String getWifiMacAddress() {
		return getPropertyValue("Wi-Fi MAC address");
	}

    /**
     * With auto-lock on, only "SME allowed" = "1" grants access. "0", any other value or a missing
     * value leave the initial false. With auto-lock off, access is allowed unless "SME lock" is
     * "1".
     */
    public boolean isSMEAllowed() {
		boolean ret = false;
		if (getSMEAutoLock()) {
			if ("1".equals(getPropertyValue("SME allowed"))) {
				ret = true;
			} else if ("0".equals(getPropertyValue("SME allowed"))) {
				ret = false;
			}
		} else {
			if (isSMELocked()) {
				ret = false;
			} else {
				ret = true;
			}
		}
		return ret;
	}
    
    public boolean getNacAutoMode() {
		return "1".equals(getPropertyValue("Network access auto permission"));
	}
    
    /**
     * Only "1" means allowed. The explicit "0" branch gives the same result as any other or
     * missing value, namely false.
     */
    public boolean isNacAllowedByAdmin() {
		boolean ret = false;
		if ("1".equals(getPropertyValue("Network access allowed"))) {
			ret = true;
		} else if ("0".equals(getPropertyValue("Network access allowed"))) {
			ret = false;
		}
		return ret;
	}

    /**
     * Broader than isNacAllowedByAdmin: "1" and "2" both allow access, while "0", "3", any other
     * value or a missing value give false.
     */
    public boolean isNacAllowed() {
		boolean ret = false;
		if ("1".equals(getPropertyValue("Network access allowed"))
				|| "2".equals(getPropertyValue("Network access allowed"))) {
			ret = true;
		} else if ("0".equals(getPropertyValue("Network access allowed"))
				|| "3".equals(getPropertyValue("Network access allowed"))) {
			ret = false;
		}
		return ret;
	}
    
    public String getSAMAccountName() {
        return getPropertyValue("sAMAccountName");
    }
    
    public String getIOSEncryptionStatus() {
    	return getPropertyValue("HardwareEncryptionCaps");
    }
    
    public String getAndroidEncryptionStatus() {
    	return getPropertyValue("Device admin encryption status");
    }
    
    public String getWinPhoneEncryptionStatus() {
    	return getPropertyValue("Device encryption status");
    }
    
    public String getRootStatus() {
    	return getPropertyValue("Root status");
    }
    
    public String getAndroidManufacturer() {
    	return getPropertyValue("env_build_MANUFACTURER");
    }
    
    public String getWinPhoneManufacturer() {
    	return getPropertyValue("OEM");
    }
    
    public String getAndroidModelName() {
    	return getPropertyValue("env_build_MODEL");
    }
    
    public String getIOSModelName() {
    	return getPropertyValue("ModelName");
    }
    
    public String getWinPhoneModelName() {
    	return getPropertyValue("Device model name");
    }
    
    public String getIOSPasscodePresent() {
    	return getPropertyValue("PasscodePresent");
    }
    
    public String getWinPhonePasscodePresent() {
    	return getPropertyValue("PasscodePresent");
    }
    
    public String getAndroidSerialNumber() {
    	return getPropertyValue("env_build_SERIAL");
    }
    
    public String getIOSSerialNumber() {
    	return getPropertyValue("SerialNumber");
    }
    
    public String getWinPhoneSerialNumber() {
    	return getPropertyValue("Mobile device id");
    }

    
    /**
     * Linear scan that stops at the first property whose key equals the argument exactly, case
     * included. With duplicate keys, the earliest one in iteration order wins. Returns null both
     * when the key is absent and when the stored value itself is null.
     */
    private String getPropertyValue(String propertyKey) {
    	DevicePropertyDTO propToFind = null;

    	Iterator<DevicePropertyDTO> iter = this.device.getDeviceProperties().iterator();
    	while (iter.hasNext()) {
    		DevicePropertyDTO prop = iter.next();
			// The stored key is the receiver of equals, so every property in the collection must
			// have a non-null key.
			if (prop.getPropertyKey().equals(propertyKey)) {
				propToFind = prop;
				break;
			}
		}
    	
    	if (propToFind != null) {
    		return propToFind.getValue();
    	} else  {
    		return null;
    	}
    }
    
    /**
     * Strict flag reading: only the exact string "1" is true, so a stored "true" or "yes" reads as
     * false. Compare isDataRoamingEnabled, which also accepts "true".
     */
    private boolean isPropertyTrue(String propertyKey) {
        String value = getPropertyValue(propertyKey);
        if (value != null) {
            return (value.equals("1"));
        } else {
            return false;
        }
    }
    
    /**
     * Delegates to the wrapped DTO, which is also how the parse warnings identify the device.
     */
    @Override
    public String toString() {
    	return this.device.toString();
    }
}
