/*
 * Models one managed VPN payload of an iOS configuration profile as dd-plist values, so it can be
 * read from and written back to a property-list dictionary. initFromDict copies the top-level name
 * and type keys and then the nested IPSec, IPv4, VPN, Proxies and VendorConfig sub-dictionaries
 * into typed fields, and toDict rebuilds that nested layout from whichever fields are set. Public
 * setters and getters convert between plain Java strings, ints or booleans and the NS values held
 * in the fields, while same-named private overloads take NS values straight from a parsed
 * dictionary. How VendorConfig is read and written depends on the VPN subtype and the payload
 * description, through isKnownVpnSubType. The constructor fills default payload properties and a
 * fresh random identifier, which initFromDict does not itself change.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A null field means the key is absent; toDict skips such fields, so unset values never appear in
 * the output.
 */
public class Vpn extends Payload {
	
	/**
	 * Set by the constructor and returned by getSupportedPayloadType, so both report the same
	 * payload type.
	 */
	public static final String PAYLOAD_TYPE = "com.apple.vpn.managed";
	
	public static final String PAYLOAD_DESCRIPTION = "Configures VPN settings, including authentication.";
	/**
	 * When the payload description equals this text, isKnownVpnSubType returns false for every
	 * subtype, so all VendorConfig keys are handled as custom parameters.
	 */
	public static final String PAYLOAD_DESCRIPTION_CUSTOM_SSL = "Configures VPN settings (custom SSL), including authentication.";
	
	/**
	 * Keys inside the nested IPSec dictionary, read in initFromDict and written by toDict only
	 * when at least one of them has a value.
	 */
	protected static final String KEY_IPSEC = "IPSec";
	protected static final String KEY_IPSEC_AUTHENTICATIONMETHOD = "AuthenticationMethod";
	protected static final String KEY_IPSEC_LOCALIDENTIFIER = "LocalIdentifier";
	protected static final String KEY_IPSEC_LOCALIDENTIFIERTYPE = "LocalIdentifierType";
	protected static final String KEY_IPSEC_REMOTEADDRESS = "RemoteAddress";
	protected static final String KEY_IPSEC_SHAREDSECRET = "SharedSecret";
	protected static final String KEY_IPSEC_XAUTHENABLED = "XAuthEnabled";
	protected static final String KEY_IPSEC_XAUTHNAME = "XAuthName";
	protected static final String KEY_IPSEC_XAUTHPASSWORDENCRYPTION = "XAuthPasswordEncryption";
	protected static final String KEY_IPSEC_ONDEMANDENABLED = "OnDemandEnabled";
	protected static final String KEY_IPSEC_PAYLOADCERTIFICATEUUID = "PayloadCertificateUUID";
	protected static final String KEY_IPSEC_PROMPTFORVPNPIN = "PromptForVPNPIN";
	
	/**
	 * Values a caller can pass to the matching setters; this class itself never compares fields
	 * against them.
	 */
	public static final String VALUE_IPSEC_AUTHENTICATIONMETHOD_SHAREDSECRET = "SharedSecret";
	
	public static final String VALUE_IPSEC_LOCALIDENTIFIERTYPE_KEYID = "KeyID";
	
	public static final String VALUE_IPSEC_XAUTHPASSWORDENCRYPTION_PROMPT = "Prompt";
	
	/**
	 * Key of the IPv4 sub-dictionary, which toDict emits even when it is empty.
	 */
	protected static final String KEY_IPV4 = "IPv4";
	protected static final String KEY_IPV4_OVERRIDEPRIMARY = "OverridePrimary";
	
	/**
	 * Keys stored directly in the payload dictionary rather than in a sub-dictionary.
	 */
	protected static final String KEY_USERDEFINEDNAME = "UserDefinedName";
	protected static final String KEY_VPNTYPE = "VPNType";
	protected static final String KEY_VPNSUBTYPE = "VPNSubType";
	
	/**
	 * Keys inside the nested VPN dictionary; like IPSec, it is emitted only if one of its fields
	 * is set.
	 */
	protected static final String KEY_VPN = "VPN";
	protected static final String KEY_VPN_AUTHNAME = "AuthName";
	protected static final String KEY_VPN_AUTHPASSWORD = "AuthPassword";
	protected static final String KEY_VPN_AUTHPASSWORDENCRYPTION = "AuthPasswordEncryption";
	protected static final String KEY_VPN_AUTHENTICATIONMETHOD = "AuthenticationMethod";
	protected static final String KEY_VPN_REMOTEADDRESS = "RemoteAddress";
	protected static final String KEY_VPN_PAYLOADCERTIFICATEUUID = "PayloadCertificateUUID";
	
	public static final String VALUE_VPN_AUTHENTICATIONMETHOD_PASSWORD = "Password";
	public static final String VALUE_VPN_AUTHENTICATIONMETHOD_CERTIFICATE = "Certificate";
	
	/**
	 * Only Group is read by name; any other vendor key is kept in vendorConfigCustom when the
	 * subtype is not a known one.
	 */
	protected static final String KEY_VENDORCONFIG = "VendorConfig";
	protected static final String KEY_VENDORCONFIG_GROUP = "Group";
	
	/**
	 * Keys inside the Proxies sub-dictionary, which toDict always emits, even when empty.
	 */
	protected static final String KEY_PROXIES = "Proxies";
	protected static final String KEY_PROXIES_PROXYAUTOCONFIGENABLE = "ProxyAutoConfigEnable";
	protected static final String KEY_PROXIES_PROXYAUTOCONFIGURLSTRING = "ProxyAutoConfigURLString";
	protected static final String KEY_PROXIES_HTTPENABLE = "HTTPEnable";
	protected static final String KEY_PROXIES_HTTPPORT = "HTTPPort";
	protected static final String KEY_PROXIES_HTTPPROXY = "HTTPProxy";
	protected static final String KEY_PROXIES_HTTPPROXYPASSWORD = "HTTPProxyPassword";
	protected static final String KEY_PROXIES_HTTPPROXYUSERNAME = "HTTPProxyUsername";
	protected static final String KEY_PROXIES_HTTPSENABLE = "HTTPSEnable";
	protected static final String KEY_PROXIES_HTTPSPORT = "HTTPSPort";
	protected static final String KEY_PROXIES_HTTPSPROXY = "HTTPSProxy";
	
	/**
	 * An IPSec type stops toDict from forcing a VendorConfig entry for subtypes that are not known
	 * ones.
	 */
	public static final String VALUE_VPNTYPE_IPSEC = "IPSec";
	public static final String VALUE_VPNTYPE_VPN = "VPN";
	
	/**
	 * The six subtypes recognised by isKnownVpnSubType; F5 and Checkpoint also always get a
	 * VendorConfig entry in toDict, even an empty one.
	 */
	public static final String VALUE_VPNSUBTYPE_ANYCONNECT = "com.cisco.anyconnect.applevpn.plugin";
	public static final String VALUE_VPNSUBTYPE_JUNIPER = "net.juniper.sslvpn";
	public static final String VALUE_VPNSUBTYPE_F5 = "com.f5.F5-Edge-Client.vpnplugin";
	public static final String VALUE_VPNSUBTYPE_SONICWALL = "com.sonicwall.SonicWALL-SSLVPN.vpnplugin";
	public static final String VALUE_VPNSUBTYPE_ARUBA = "com.arubanetworks.aruba-via.vpnplugin";
	public static final String VALUE_VPNSUBTYPE_CHECKPOINT = "com.checkpoint.CheckPoint-VPN.vpnplugin";
	
	/**
	 * Returns true only when the description is not the custom-SSL text and the subtype equals one
	 * of the six constants; a null subtype gives false, because equals(null) is false.
	 */
	private boolean isKnownVpnSubType(String vpnSubType) {
		if (PAYLOAD_DESCRIPTION_CUSTOM_SSL.equals(getPayloadDescription())) {
			return false;
		}
		if (VALUE_VPNSUBTYPE_ANYCONNECT.equals(vpnSubType)) {
			return true;
		}
		if (VALUE_VPNSUBTYPE_JUNIPER.equals(vpnSubType)) {
			return true;
		}
		if (VALUE_VPNSUBTYPE_F5.equals(vpnSubType)) {
			return true;
		}
		if (VALUE_VPNSUBTYPE_SONICWALL.equals(vpnSubType)) {
			return true;
		}
		if (VALUE_VPNSUBTYPE_ARUBA.equals(vpnSubType)) {
			return true;
		}
		if (VALUE_VPNSUBTYPE_CHECKPOINT.equals(vpnSubType)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Each field holds the exact plist value read or set, so a parsed value is written back
	 * unchanged by toDict.
	 */
	private NSString userDefinedName;
	private NSString vpnType;
	private NSString vpnSubType;
	private NSString vpnAuthName;
	private NSString vpnAuthPassword;
	private NSString vpnAuthPasswordEncryption;
	private NSString vpnAuthenticationMethod;
	private NSString vpnRemoteAddress;
	private NSString vpnPayloadCertificateUUID;
	
	private NSNumber ipV4OverridePrimary;
	
	private NSString ipSecAuthenticationMethod;
	private NSString ipSecLocalIdentifier;
	private NSString ipSecLocalIdentifierType;
	private NSString ipSecRemoteAddress;
	/**
	 * Held as binary NSData rather than a string; the public getter and setter exchange it as
	 * base64 text.
	 */
	private NSData ipSecSharedSecret;
	private NSNumber ipSecXAuthEnabled;
	private NSString ipSecXAuthName;
	private NSString ipSecXAuthPasswordEncryption;
	private NSNumber ipSecOnDemandEnabled;
	private NSNumber ipSecPromptForVpnPin;	
	private NSString ipSecPayloadCertificateUUID;	
	
	private NSNumber proxiesProxyAutoConfigEnable;
	private NSString proxiesProxyAutoConfigURLString;
	private NSNumber proxiesHttpEnable;
	private NSNumber proxiesHttpPort;
	private NSString proxiesHttpProxy;
	private NSString proxiesHttpProxyPassword;
	private NSString proxiesHttpProxyUsername;
	private NSNumber proxiesHttpsEnable;
	private NSNumber proxiesHttpsPort;
	private NSString proxiesHttpsProxy;
	
	private NSString vendorConfigGroup;
	/**
	 * Vendor keys kept verbatim for subtypes that are not known; created lazily, so null means no
	 * custom parameters were ever stored.
	 */
	private NSDictionary vendorConfigCustom;
	
	/**
	 * Starts a new payload with default type, version 1, default description, empty organisation
	 * and display name "VPN".
	 */
	public Vpn() {
		setPayloadType(PAYLOAD_TYPE);
		setPayloadVersion(1);
		setPayloadDescription(PAYLOAD_DESCRIPTION);
		setPayloadOrganization("");
		setPayloadDisplayName("VPN");
		// Upper-cased random UUID, used both as the payload UUID and, with hyphens turned into
		// dots, as the identifier.
		String payloadUUID = UUID.randomUUID().toString().toUpperCase();
		setPayloadUUID(payloadUUID);
		// For example a UUID made of five hyphen-separated hex groups becomes the same groups
		// joined by dots; replaceAll reads "-" as a regex, which matches only the hyphen.
		setPayloadIdentifier(payloadUUID.replaceAll("-","."));		
	}
	
	@Override
	protected void initFromDict(NSDictionary payloadDict) throws Exception {
		setUserDefinedName((NSString)payloadDict.objectForKey(KEY_USERDEFINEDNAME));
		setVpnType((NSString)payloadDict.objectForKey(KEY_VPNTYPE));
		// The subtype has to be read before VendorConfig below, because isKnownVpnSubType checks
		// it to choose how vendor keys are kept.
		setVpnSubType((NSString)payloadDict.objectForKey(KEY_VPNSUBTYPE));
		
		// The variable d is reused for each sub-dictionary; when one is missing, the fields it
		// would fill keep whatever values they already held.
		NSDictionary d = (NSDictionary)payloadDict.objectForKey(KEY_IPSEC);		
		if (d != null) {
			setIpSecAuthenticationMethod((NSString)d.objectForKey(KEY_IPSEC_AUTHENTICATIONMETHOD));
			setIpSecLocalIdentifier((NSString)d.objectForKey(KEY_IPSEC_LOCALIDENTIFIER));
			setIpSecLocalIdentifierType((NSString)d.objectForKey(KEY_IPSEC_LOCALIDENTIFIERTYPE));
			setIpSecRemoteAddress((NSString)d.objectForKey(KEY_IPSEC_REMOTEADDRESS));
			setIpSecSharedSecret((NSData)d.objectForKey(KEY_IPSEC_SHAREDSECRET));
			setIpSecXAuthEnabled((NSNumber)d.objectForKey(KEY_IPSEC_XAUTHENABLED));
			setIpSecXAuthName((NSString)d.objectForKey(KEY_IPSEC_XAUTHNAME));
			setIpSecXAuthPasswordEncryption((NSString)d.objectForKey(KEY_IPSEC_XAUTHPASSWORDENCRYPTION));	
			setIpSecPayloadCertificateUUID((NSString)d.objectForKey(KEY_IPSEC_PAYLOADCERTIFICATEUUID));
			setIpSecPromptForVpnPin((NSNumber)d.objectForKey(KEY_IPSEC_PROMPTFORVPNPIN));
			setIpSecOnDemandEnabled((NSNumber)d.objectForKey(KEY_IPSEC_ONDEMANDENABLED));
		}

		d = (NSDictionary)payloadDict.objectForKey(KEY_IPV4);		
		if (d != null) {
			setIpV4OverridePrimary((NSNumber)d.objectForKey(KEY_IPV4_OVERRIDEPRIMARY));
		}
	
		d = (NSDictionary)payloadDict.objectForKey(KEY_VPN);		
		if (d != null) {
			setVpnAuthenticationMethod((NSString)d.objectForKey(KEY_VPN_AUTHENTICATIONMETHOD));
			setVpnAuthName((NSString)d.objectForKey(KEY_VPN_AUTHNAME));
			setVpnAuthPassword((NSString)d.objectForKey(KEY_VPN_AUTHPASSWORD));
			setVpnAuthPasswordEncryption((NSString)d.objectForKey(KEY_VPN_AUTHPASSWORDENCRYPTION));
			setVpnRemoteAddress((NSString)d.objectForKey(KEY_VPN_REMOTEADDRESS));
			setVpnPayloadCertificateUUID((NSString)d.objectForKey(KEY_VPN_PAYLOADCERTIFICATEUUID));
		}		
		
		d = (NSDictionary)payloadDict.objectForKey(KEY_PROXIES);		
		if (d != null) {
			setProxiesHttpEnable((NSNumber)d.objectForKey(KEY_PROXIES_HTTPENABLE));
			setProxiesHttpPort((NSNumber)d.objectForKey(KEY_PROXIES_HTTPPORT));
			setProxiesHttpProxy((NSString)d.objectForKey(KEY_PROXIES_HTTPPROXY));
			setProxiesHttpProxyPassword((NSString)d.objectForKey(KEY_PROXIES_HTTPPROXYPASSWORD));
			setProxiesHttpProxyUsername((NSString)d.objectForKey(KEY_PROXIES_HTTPPROXYUSERNAME));
			setProxiesHttpsEnable((NSNumber)d.objectForKey(KEY_PROXIES_HTTPSENABLE));
			setProxiesHttpsPort((NSNumber)d.objectForKey(KEY_PROXIES_HTTPSPORT));
			setProxiesHttpsProxy((NSString)d.objectForKey(KEY_PROXIES_HTTPSPROXY));
			setProxiesProxyAutoConfigEnable((NSNumber)d.objectForKey(KEY_PROXIES_PROXYAUTOCONFIGENABLE));
			setProxiesProxyAutoConfigURLString((NSString)d.objectForKey(KEY_PROXIES_PROXYAUTOCONFIGURLSTRING));
		}		

		d = (NSDictionary)payloadDict.objectForKey(KEY_VENDORCONFIG);		
		if (d != null) {
			// For a subtype that is not known, or any subtype under the custom-SSL description,
			// every vendor key is copied; a value that is not an NSString throws on the cast.
			if (!isKnownVpnSubType(getVpnSubType())) {
				String[] keys = d.allKeys();
				for (String key : keys) {
					// Created only when the dictionary has at least one key, so an empty
					// VendorConfig leaves vendorConfigCustom null; existing custom entries are
					// added to, not replaced.
					if (vendorConfigCustom == null) {
						vendorConfigCustom = new NSDictionary();
					}
					NSString value = (NSString)d.objectForKey(key);
					vendorConfigCustom.put(key, value);
				}
			} else {
				// For a known subtype only Group is kept and any other vendor keys are dropped.
				setVendorConfigGroup((NSString)d.objectForKey(KEY_VENDORCONFIG_GROUP));
			}
		}		
	}

	@Override
	protected String getSupportedPayloadType() {
		return PAYLOAD_TYPE;
	}

	@Override
	protected NSDictionary toDict() {
		NSDictionary mainDict = new NSDictionary();
		// The Payload base adds its own entries first, and the VPN-specific keys follow in the
		// same dictionary.
		appendBasicPropsToDict(mainDict);

		//main
		if (vpnType != null) {
			mainDict.put(KEY_VPNTYPE, vpnType);
		}
		if (vpnSubType != null) {
			mainDict.put(KEY_VPNSUBTYPE, vpnSubType);
		}
		if (userDefinedName != null) {
			mainDict.put(KEY_USERDEFINEDNAME, userDefinedName);
		}
		
		NSDictionary dict = new NSDictionary();
		// addDict turns true as soon as any VPN field is put, so the VPN sub-dictionary is left
		// out when all six fields are null.
		boolean addDict = false;
		//VPN
		if (vpnAuthenticationMethod != null) {
			dict.put(KEY_VPN_AUTHENTICATIONMETHOD, vpnAuthenticationMethod);
			addDict = true;
		}
		if (vpnAuthName != null) {
			dict.put(KEY_VPN_AUTHNAME, vpnAuthName);
			addDict = true;
		}
		if (vpnAuthPassword != null) {
			dict.put(KEY_VPN_AUTHPASSWORD, vpnAuthPassword);
			addDict = true;
		}
		if (vpnAuthPasswordEncryption != null) {
			dict.put(KEY_VPN_AUTHPASSWORDENCRYPTION, vpnAuthPasswordEncryption);
			addDict = true;
		}
		if (vpnRemoteAddress != null) {
			dict.put(KEY_VPN_REMOTEADDRESS, vpnRemoteAddress);
			addDict = true;
		}
		if (vpnPayloadCertificateUUID != null) {
			dict.put(KEY_VPN_PAYLOADCERTIFICATEUUID, vpnPayloadCertificateUUID);
			addDict = true;
		}
		if (addDict) {
			mainDict.put(KEY_VPN, dict);
		}
		
		//IPV4
		dict = new NSDictionary();
		// The IPv4 sub-dictionary is put before it is filled and is emitted even when
		// ipV4OverridePrimary is null, giving an empty dictionary.
		mainDict.put(KEY_IPV4, dict);
		if (ipV4OverridePrimary != null) {
			dict.put(KEY_IPV4_OVERRIDEPRIMARY, ipV4OverridePrimary);
		}
		
		//IPS
		dict = new NSDictionary();
		// Same pattern as the VPN section: the IPSec sub-dictionary appears only if at least one
		// of its keys is written.
		addDict = false;
		if (ipSecAuthenticationMethod != null) {
			addDict = true;
			dict.put(KEY_IPSEC_AUTHENTICATIONMETHOD, ipSecAuthenticationMethod);
		}
		if (ipSecLocalIdentifier != null) {
			addDict = true;
			dict.put(KEY_IPSEC_LOCALIDENTIFIER, ipSecLocalIdentifier);
		}
		if (ipSecLocalIdentifierType != null) {
			addDict = true;
			dict.put(KEY_IPSEC_LOCALIDENTIFIERTYPE, ipSecLocalIdentifierType);
		}
		if (ipSecRemoteAddress != null) {
			addDict = true;
			dict.put(KEY_IPSEC_REMOTEADDRESS, ipSecRemoteAddress);
		}
		if (ipSecSharedSecret != null) {
			addDict = true;
			dict.put(KEY_IPSEC_SHAREDSECRET, ipSecSharedSecret);
		}
		if (ipSecXAuthEnabled != null) {
			addDict = true;
			dict.put(KEY_IPSEC_XAUTHENABLED, ipSecXAuthEnabled);
		}
		if (ipSecXAuthName != null) {
			addDict = true;
			dict.put(KEY_IPSEC_XAUTHNAME, ipSecXAuthName);
		}
		if (ipSecXAuthPasswordEncryption != null) {
			addDict = true;
			dict.put(KEY_IPSEC_XAUTHPASSWORDENCRYPTION, ipSecXAuthPasswordEncryption);
		}
		if (ipSecPayloadCertificateUUID != null) {
			addDict = true;
			dict.put(KEY_IPSEC_PAYLOADCERTIFICATEUUID, ipSecPayloadCertificateUUID);
		}
		if (ipSecPromptForVpnPin != null) {
			addDict = true;
			dict.put(KEY_IPSEC_PROMPTFORVPNPIN, ipSecPromptForVpnPin);
		}
		// A value of -1 is treated as unset: with only on-demand set to -1, the key is skipped and
		// IPSec is not emitted; null is checked first so the Integer comparison never unboxes
		// null.
		if (ipSecOnDemandEnabled != null && getIpSecOnDemandEnabled() != -1) {
			addDict = true;
			dict.put(KEY_IPSEC_ONDEMANDENABLED, ipSecOnDemandEnabled);
		}
		if (addDict) {
			mainDict.put(KEY_IPSEC, dict);
		}
			
		//Proxies
		dict = new NSDictionary();
		// Proxies is always emitted; the two enable flags and both ports are skipped when they are
		// null or -1, while string fields need only be non-null.
		mainDict.put(KEY_PROXIES, dict);
		if (proxiesProxyAutoConfigEnable != null && getProxiesProxyAutoConfigEnable() != -1) {
			dict.put(KEY_PROXIES_PROXYAUTOCONFIGENABLE, proxiesProxyAutoConfigEnable);
		}
		if (proxiesProxyAutoConfigURLString != null) {
			dict.put(KEY_PROXIES_PROXYAUTOCONFIGURLSTRING, proxiesProxyAutoConfigURLString);
		}
		if (proxiesHttpEnable != null && getProxiesHttpEnable() != -1) {
			dict.put(KEY_PROXIES_HTTPENABLE, proxiesHttpEnable);
		}
		if (proxiesHttpPort != null && getProxiesHttpPort() != -1) {
			dict.put(KEY_PROXIES_HTTPPORT, proxiesHttpPort);
		}
		if (proxiesHttpProxy != null) {
			dict.put(KEY_PROXIES_HTTPPROXY, proxiesHttpProxy);
		}
		if (proxiesHttpProxyPassword != null) {
			dict.put(KEY_PROXIES_HTTPPROXYPASSWORD, proxiesHttpProxyPassword);
		}
		if (proxiesHttpProxyUsername != null) {
			dict.put(KEY_PROXIES_HTTPPROXYUSERNAME, proxiesHttpProxyUsername);
		}
		if (proxiesHttpsEnable != null && getProxiesHttpsEnable() != -1) {
			dict.put(KEY_PROXIES_HTTPSENABLE, proxiesHttpsEnable);
		}
		if (proxiesHttpsPort != null && getProxiesHttpsPort() != -1) {
			dict.put(KEY_PROXIES_HTTPSPORT, proxiesHttpsPort);
		}
		if (proxiesHttpsProxy != null) {
			dict.put(KEY_PROXIES_HTTPSPROXY, proxiesHttpsProxy);
		}

		//Vendor config
		NSDictionary vendorConfigDict = new NSDictionary();
		// Collects Group and any custom keys; whether the result is written is decided below.
		boolean addVencerConfigDict = false;
		if (vendorConfigGroup != null) {
			vendorConfigDict.put(KEY_VENDORCONFIG_GROUP, vendorConfigGroup);
			addVencerConfigDict = true;
		}
		// Custom keys are put after Group, so a custom key named "Group" overrides
		// vendorConfigGroup in the output.
		if (vendorConfigCustom != null && vendorConfigCustom.count() > 0) {
			String[] keys = vendorConfigCustom.allKeys();
			for (String key : keys) {
				NSString value = (NSString)vendorConfigCustom.objectForKey(key);
				vendorConfigDict.put(key, value);
			}
			addVencerConfigDict = true;
		}
		if (!isKnownVpnSubType(getVpnSubType()) && !VALUE_VPNTYPE_IPSEC.equals(getVpnType())) {
			// Forces a VendorConfig entry, even an empty one, for subtypes that are not known,
			// unless the type is IPSec.
			addVencerConfigDict = true;
		}
		//apply only when a VPN subtype is given and either the vendor config is needed or F5/Checkpoint VPN is being used
		if (vpnSubType != null && (addVencerConfigDict || VALUE_VPNSUBTYPE_F5.equals(vpnSubType.toString()) || VALUE_VPNSUBTYPE_CHECKPOINT.equals(vpnSubType.toString()))) {
			// For example F5 with no group writes an empty VendorConfig, AnyConnect with no group
			// writes none, and any subtype under type VPN that is not known writes one; a null
			// subtype never writes it.
			mainDict.put(KEY_VENDORCONFIG, vendorConfigDict);
		}
		return mainDict;
	}
	
	/**
	 * Private NS overloads are the ones initFromDict uses; they store the parsed value as is,
	 * including null.
	 */
	private void setUserDefinedName(NSString userDefinedName) {
		this.userDefinedName = userDefinedName;
	}
	/**
	 * Public String overloads wrap the text in a new NSString and accept null to clear the field;
	 * the getters return null when the field is unset.
	 */
	public void setUserDefinedName(String userDefinedName) {
		if (userDefinedName == null) {
			this.userDefinedName = null;
		} else {
			this.userDefinedName = new NSString(userDefinedName);
		}
	}
	public String getUserDefinedName() {
		if (userDefinedName != null) {
			return userDefinedName.toString();
		}
		return null;
	}
	
	private void setVpnType(NSString vpnType) {
		this.vpnType = vpnType;
	}
	public void setVpnType(String vpnType) {
		if (vpnType == null) {
			this.vpnType = null;
		} else {
			this.vpnType = new NSString(vpnType);
		}
	}
	public String getVpnType() {
		if (vpnType != null) {
			return vpnType.toString();
		}
		return null;
	}
	
	private void setVpnSubType(NSString vpnSubType) {
		this.vpnSubType = vpnSubType;
	}
	/**
	 * Changing the subtype after loading also changes whether toDict writes VendorConfig, but
	 * custom parameters already read stay in vendorConfigCustom.
	 */
	public void setVpnSubType(String vpnSubType) {
		if (vpnSubType == null) {
			this.vpnSubType = null;
		} else {
			this.vpnSubType = new NSString(vpnSubType);
		}
	}
	public String getVpnSubType() {
		if (vpnSubType != null) {
			return vpnSubType.toString();
		}
		return null;
	}
	
	private void setVpnAuthName(NSString vpnAuthName) {
		this.vpnAuthName = vpnAuthName;
	}
	public void setVpnAuthName(String vpnAuthName) {
		if (vpnAuthName == null) {
			this.vpnAuthName = null;
		} else {
			this.vpnAuthName = new NSString(vpnAuthName);
		}
	}
	public String getVpnAuthName() {
		if (vpnAuthName != null) {
			return vpnAuthName.toString();
		}
		return null;
	}

	private void setVpnAuthPassword(NSString vpnAuthPassword) {
		this.vpnAuthPassword = vpnAuthPassword;
	}
	public void setVpnAuthPassword(String vpnAuthPassword) {
		if (vpnAuthPassword == null) {
			this.vpnAuthPassword = null;
		} else {
			this.vpnAuthPassword = new NSString(vpnAuthPassword);
		}
	}
	public String getVpnAuthPassword() {
		if (vpnAuthPassword != null) {
			return vpnAuthPassword.toString();
		}
		return null;
	}

	private void setVpnAuthenticationMethod(NSString vpnAuthenticationMethod) {
		this.vpnAuthenticationMethod = vpnAuthenticationMethod;
	}
	public void setVpnAuthenticationMethod(String vpnAuthenticationMethod) {
		if (vpnAuthenticationMethod == null) {
			this.vpnAuthenticationMethod = null;
		} else {
			this.vpnAuthenticationMethod = new NSString(vpnAuthenticationMethod);
		}
	}
	public String getVpnAuthenticationMethod() {
		if (vpnAuthenticationMethod != null) {
			return vpnAuthenticationMethod.toString();
		}
		return null;
	}
	
	private void setVpnRemoteAddress(NSString vpnRemoteAddress) {
		this.vpnRemoteAddress = vpnRemoteAddress;
	}
	public void setVpnRemoteAddress(String vpnRemoteAddress) {
		if (vpnRemoteAddress == null) {
			this.vpnRemoteAddress = null;
		} else {
			this.vpnRemoteAddress = new NSString(vpnRemoteAddress);
		}
	}
	public String getVpnRemoteAddress() {
		if (vpnRemoteAddress != null) {
			return vpnRemoteAddress.toString();
		}
		return null;
	}
	
	private void setIpV4OverridePrimary(NSNumber ipV4OverridePrimary) {
		this.ipV4OverridePrimary = ipV4OverridePrimary;
	}
	/**
	 * Integer-valued public setters take a primitive int, so they always store a value; only
	 * initFromDict can set these fields back to null.
	 */
	public void setIpV4OverridePrimary(int ipV4OverridePrimary) {
		this.ipV4OverridePrimary = new NSNumber(ipV4OverridePrimary);
	}
	/**
	 * Returns null when unset, so callers must not unbox the result straight into an int.
	 */
	public Integer getIpV4OverridePrimary() {
		if (ipV4OverridePrimary != null) {
			return ipV4OverridePrimary.intValue();
		}
		return null;
	}
	
	private void setIpSecAuthenticationMethod(NSString ipSecAuthenticationMethod) {
		this.ipSecAuthenticationMethod = ipSecAuthenticationMethod;
	}
	public void setIpSecAuthenticationMethod(String ipSecAuthenticationMethod) {
		if (ipSecAuthenticationMethod == null) {
			this.ipSecAuthenticationMethod = null;
		} else {
			this.ipSecAuthenticationMethod = new NSString(ipSecAuthenticationMethod);
		}
	}
	public String getIpSecAuthenticationMethod() {
		if (ipSecAuthenticationMethod != null) {
			return ipSecAuthenticationMethod.toString();
		}
		return null;
	}
	
	private void setIpSecLocalIdentifier(NSString ipSecLocalIdentifier) {
		this.ipSecLocalIdentifier = ipSecLocalIdentifier;
	}
	public void setIpSecLocalIdentifier(String ipSecLocalIdentifier) {
		if (ipSecLocalIdentifier == null) {
			this.ipSecLocalIdentifier = null;
		} else {
			this.ipSecLocalIdentifier = new NSString(ipSecLocalIdentifier);
		}
	}
	public String getIpSecLocalIdentifier() {
		if (ipSecLocalIdentifier != null) {
			return ipSecLocalIdentifier.toString();
		}
		return null;
	}
	
	private void setIpSecLocalIdentifierType(NSString ipSecLocalIdentifierType) {
		this.ipSecLocalIdentifierType = ipSecLocalIdentifierType;
	}
	public void setIpSecLocalIdentifierType(String ipSecLocalIdentifierType) {
		if (ipSecLocalIdentifierType == null) {
			this.ipSecLocalIdentifierType = null;
		} else {
			this.ipSecLocalIdentifierType = new NSString(ipSecLocalIdentifierType);
		}
	}
	public String getIpSecLocalIdentifierType() {
		if (ipSecLocalIdentifierType != null) {
			return ipSecLocalIdentifierType.toString();
		}
		return null;
	}
	
	private void setIpSecRemoteAddress(NSString ipSecRemoteAddress) {
		this.ipSecRemoteAddress = ipSecRemoteAddress;
	}
	public void setIpSecRemoteAddress(String ipSecRemoteAddress) {
		if (ipSecRemoteAddress == null) {
			this.ipSecRemoteAddress = null;
		} else {
			this.ipSecRemoteAddress = new NSString(ipSecRemoteAddress);
		}
	}
	public String getIpSecRemoteAddress() {
		if (ipSecRemoteAddress != null) {
			return ipSecRemoteAddress.toString();
		}
		return null;
	}

	private void setIpSecSharedSecret(NSData ipSecSharedSecret) {
		this.ipSecSharedSecret = ipSecSharedSecret;
	}
	/**
	 * The string is decoded as base64 by NSData; malformed input raises IOException and leaves the
	 * old value in place.
	 */
	public void setIpSecSharedSecret(String ipSecSharedSecret) throws IOException {
		if (ipSecSharedSecret == null) {
			this.ipSecSharedSecret = null;
		} else {
			this.ipSecSharedSecret = new NSData(ipSecSharedSecret);
		}
	}
	/**
	 * Encodes the stored bytes back to base64, so a value passed to the setter comes back in the
	 * same encoding.
	 */
	public String getIpSecSharedSecret() {
		if (ipSecSharedSecret != null) {
			return ipSecSharedSecret.getBase64EncodedData();
		}
		return null;
	}

	private void setIpSecXAuthEnabled(NSNumber ipSecXAuthEnabled) {
		this.ipSecXAuthEnabled = ipSecXAuthEnabled;
	}
	public void setIpSecXAuthEnabled(int ipSecXAuthEnabled) {
		this.ipSecXAuthEnabled = new NSNumber(ipSecXAuthEnabled);
	}
	public Integer getIpSecXAuthEnabled() {
		if (ipSecXAuthEnabled != null) {
			return ipSecXAuthEnabled.intValue();
		}
		return null;
	}
	
	private void setIpSecXAuthName(NSString ipSecXAuthName) {
		this.ipSecXAuthName = ipSecXAuthName;
	}
	public void setIpSecXAuthName(String ipSecXAuthName) {
		if (ipSecXAuthName == null) {
			this.ipSecXAuthName = null;
		} else {
			this.ipSecXAuthName = new NSString(ipSecXAuthName);
		}
	}
	public String getIpSecXAuthName() {
		if (ipSecXAuthName != null) {
			return ipSecXAuthName.toString();
		}
		return null;
	}
	
	private void setIpSecXAuthPasswordEncryption(NSString ipSecXAuthPasswordEncryption) {
		this.ipSecXAuthPasswordEncryption = ipSecXAuthPasswordEncryption;
	}
	public void setIpSecXAuthPasswordEncryption(String ipSecXAuthPasswordEncryption) {
		if (ipSecXAuthPasswordEncryption == null) {
			this.ipSecXAuthPasswordEncryption = null;
		} else {
			this.ipSecXAuthPasswordEncryption = new NSString(ipSecXAuthPasswordEncryption);
		}
	}
	public String getIpSecXAuthPasswordEncryption() {
		if (ipSecXAuthPasswordEncryption != null) {
			return ipSecXAuthPasswordEncryption.toString();
		}
		return null;
	}

	private void setProxiesProxyAutoConfigEnable(NSNumber proxiesProxyAutoConfigEnable) {
		this.proxiesProxyAutoConfigEnable = proxiesProxyAutoConfigEnable;
	}
	/**
	 * Passing -1 here means toDict leaves ProxyAutoConfigEnable out, the same as never setting it.
	 */
	public void setProxiesProxyAutoConfigEnable(int proxiesProxyAutoConfigEnable) {
		this.proxiesProxyAutoConfigEnable = new NSNumber(proxiesProxyAutoConfigEnable);
	}
	public Integer getProxiesProxyAutoConfigEnable() {
		if (proxiesProxyAutoConfigEnable != null) {
			return proxiesProxyAutoConfigEnable.intValue();
		}
		return null;
	}
	
	private void setProxiesProxyAutoConfigURLString(NSString proxiesProxyAutoConfigURLString) {
		this.proxiesProxyAutoConfigURLString = proxiesProxyAutoConfigURLString;
	}
	public void setProxiesProxyAutoConfigURLString(String proxiesProxyAutoConfigURLString) {
		if (proxiesProxyAutoConfigURLString == null) {
			this.proxiesProxyAutoConfigURLString = null;
		} else {
			this.proxiesProxyAutoConfigURLString = new NSString(proxiesProxyAutoConfigURLString);
		}
	}
	public String getProxiesProxyAutoConfigURLString() {
		if (proxiesProxyAutoConfigURLString != null) {
			return proxiesProxyAutoConfigURLString.toString();
		}
		return null;
	}

	private void setProxiesHttpEnable(NSNumber proxiesHttpEnable) {
		this.proxiesHttpEnable = proxiesHttpEnable;
	}
	public void setProxiesHttpEnable(int proxiesHttpEnable) {
		this.proxiesHttpEnable = new NSNumber(proxiesHttpEnable);
	}
	public Integer getProxiesHttpEnable() {
		if (proxiesHttpEnable != null) {
			return proxiesHttpEnable.intValue();
		}
		return null;
	}
	
	private void setProxiesHttpPort(NSNumber proxiesHttpPort) {
		this.proxiesHttpPort = proxiesHttpPort;
	}
	/**
	 * As with the enable flags, -1 makes toDict skip HTTPPort; other values, including 0, are
	 * written.
	 */
	public void setProxiesHttpPort(int proxiesHttpPort) {
		this.proxiesHttpPort = new NSNumber(proxiesHttpPort);
	}
	public Integer getProxiesHttpPort() {
		if (proxiesHttpPort != null) {
			return proxiesHttpPort.intValue();
		}
		return null;
	}
	
	private void setProxiesHttpProxy(NSString proxiesHttpProxy) {
		this.proxiesHttpProxy = proxiesHttpProxy;
	}
	public void setProxiesHttpProxy(String proxiesHttpProxy) {
		if (proxiesHttpProxy == null) {
			this.proxiesHttpProxy = null;
		} else {
			this.proxiesHttpProxy = new NSString(proxiesHttpProxy);
		}
	}
	public String getProxiesHttpProxy() {
		if (proxiesHttpProxy != null) {
			return proxiesHttpProxy.toString();
		}
		return null;
	}
	
	private void setProxiesHttpProxyPassword(NSString proxiesHttpProxyPassword) {
		this.proxiesHttpProxyPassword = proxiesHttpProxyPassword;
	}
	public void setProxiesHttpProxyPassword(String proxiesHttpProxyPassword) {
		if (proxiesHttpProxyPassword == null) {
			this.proxiesHttpProxyPassword = null;
		} else {
			this.proxiesHttpProxyPassword = new NSString(proxiesHttpProxyPassword);
		}
	}
	public String getProxiesHttpProxyPassword() {
		if (proxiesHttpProxyPassword != null) {
			return proxiesHttpProxyPassword.toString();
		}
		return null;
	}
	
	private void setProxiesHttpProxyUsername(NSString proxiesHttpProxyUsername) {
		this.proxiesHttpProxyUsername = proxiesHttpProxyUsername;
	}
	public void setProxiesHttpProxyUsername(String proxiesHttpProxyUsername) {
		if (proxiesHttpProxyUsername == null) {
			this.proxiesHttpProxyUsername = null;
		} else {
			this.proxiesHttpProxyUsername = new NSString(proxiesHttpProxyUsername);
		}
	}
	public String getProxiesHttpProxyUsername() {
		if (proxiesHttpProxyUsername != null) {
			return proxiesHttpProxyUsername.toString();
		}
		return null;
	}

	private void setProxiesHttpsEnable(NSNumber proxiesHttpsEnable) {
		this.proxiesHttpsEnable = proxiesHttpsEnable;
	}
	public void setProxiesHttpsEnable(int proxiesHttpsEnable) {
		this.proxiesHttpsEnable = new NSNumber(proxiesHttpsEnable);
	}
	public Integer getProxiesHttpsEnable() {
		if (proxiesHttpsEnable != null) {
			return proxiesHttpsEnable.intValue();
		}
		return null;
	}
	
	private void setProxiesHttpsPort(NSNumber proxiesHttpsPort) {
		this.proxiesHttpsPort = proxiesHttpsPort;
	}
	public void setProxiesHttpsPort(int proxiesHttpsPort) {
		this.proxiesHttpsPort = new NSNumber(proxiesHttpsPort);
	}
	public Integer getProxiesHttpsPort() {
		if (proxiesHttpsPort != null) {
			return proxiesHttpsPort.intValue();
		}
		return null;
	}
	
	private void setProxiesHttpsProxy(NSString proxiesHttpsProxy) {
		this.proxiesHttpsProxy = proxiesHttpsProxy;
	}
	public void setProxiesHttpsProxy(String proxiesHttpsProxy) {
		if (proxiesHttpsProxy == null) {
			this.proxiesHttpsProxy = null;
		} else {
			this.proxiesHttpsProxy = new NSString(proxiesHttpsProxy);
		}
	}
	public String getProxiesHttpsProxy() {
		if (proxiesHttpsProxy != null) {
			return proxiesHttpsProxy.toString();
		}
		return null;
	}
	
	private void setVendorConfigGroup(NSString vendorConfigGroup) {
		this.vendorConfigGroup = vendorConfigGroup;
	}
	public void setVendorConfigGroup(String vendorConfigGroup) {
		if (vendorConfigGroup == null) {
			this.vendorConfigGroup = null;
		} else {
			this.vendorConfigGroup = new NSString(vendorConfigGroup);
		}
	}
	public String getVendorConfigGroup() {
		if (vendorConfigGroup != null) {
			return vendorConfigGroup.toString();
		}
		return null;
	}
	
	private void setVpnPayloadCertificateUUID(NSString vpnPayloadCertificateUUID) {
		this.vpnPayloadCertificateUUID = vpnPayloadCertificateUUID;
	}
	public void setVpnPayloadCertificateUUID(String vpnPayloadCertificateUUID) {
		if (vpnPayloadCertificateUUID == null) {
			this.vpnPayloadCertificateUUID = null;
		} else {
			this.vpnPayloadCertificateUUID = new NSString(vpnPayloadCertificateUUID);
		}
	}
	public String getVpnPayloadCertificateUUID() {
		if (vpnPayloadCertificateUUID != null) {
			return vpnPayloadCertificateUUID.toString();
		}
		return null;
	}
	
	private void setVpnAuthPasswordEncryption(NSString vpnAuthPasswordEncryption) {
		this.vpnAuthPasswordEncryption = vpnAuthPasswordEncryption;
	}
	public void setVpnAuthPasswordEncryption(String vpnAuthPasswordEncryption) {
		if (vpnAuthPasswordEncryption == null) {
			this.vpnAuthPasswordEncryption = null;
		} else {
			this.vpnAuthPasswordEncryption = new NSString(vpnAuthPasswordEncryption);
		}
	}
	public String getVpnAuthPasswordEncryption() {
		if (vpnAuthPasswordEncryption != null) {
			return vpnAuthPasswordEncryption.toString();
		}
		return null;
	}

	private void setIpSecOnDemandEnabled(NSNumber ipSecOnDemandEnabled) {
		this.ipSecOnDemandEnabled = ipSecOnDemandEnabled;
	}
	/**
	 * Storing -1 keeps the field non-null but makes toDict skip OnDemandEnabled.
	 */
	public void setIpSecOnDemandEnabled(int ipSecOnDemandEnabled) {
		this.ipSecOnDemandEnabled = new NSNumber(ipSecOnDemandEnabled);
	}
	public Integer getIpSecOnDemandEnabled() {
		if (ipSecOnDemandEnabled != null) {
			return ipSecOnDemandEnabled.intValue();
		}
		return null;
	}
	
	private void setIpSecPromptForVpnPin(NSNumber ipSecPromptForVpnPin) {
		this.ipSecPromptForVpnPin = ipSecPromptForVpnPin;
	}
	/**
	 * Stored as an NSNumber built from a boolean, so the getter reads it back with boolValue.
	 */
	public void setIpSecPromptForVpnPin(boolean ipSecPromptForVpnPin) {
		this.ipSecPromptForVpnPin = new NSNumber(ipSecPromptForVpnPin);
	}
	public Boolean getIpSecPromptForVpnPin() {
		if (ipSecPromptForVpnPin != null) {
			return ipSecPromptForVpnPin.boolValue();
		}
		return null;
	}
	
	private void setIpSecPayloadCertificateUUID(NSString ipSecPayloadCertificateUUID) {
		this.ipSecPayloadCertificateUUID = ipSecPayloadCertificateUUID;
	}
	public void setIpSecPayloadCertificateUUID(String ipSecPayloadCertificateUUID) {
		if (ipSecPayloadCertificateUUID == null) {
			this.ipSecPayloadCertificateUUID = null;
		} else {
			this.ipSecPayloadCertificateUUID = new NSString(ipSecPayloadCertificateUUID);
		}
	}
	public String getIpSecPayloadCertificateUUID() {
		if (ipSecPayloadCertificateUUID != null) {
			return ipSecPayloadCertificateUUID.toString();
		}
		return null;
	}
	
	/**
	 * Returns null when no custom parameters exist, otherwise a new HashMap copy; changing that
	 * map does not touch this payload.
	 */
	public Map<String,String> getVendorConfigCustomParams() {
		if (vendorConfigCustom == null) {
			return null;
		}
		Map<String,String> result = new HashMap<String, String>();
		String[] keys = vendorConfigCustom.allKeys();
		for (String key : keys) {
			NSString value = (NSString)vendorConfigCustom.objectForKey(key);
			// Entries with a null value are skipped rather than mapped to null.
			if (value != null) {
				result.put(key, value.toString());
			}
		}
		return result;
	}
	
	/**
	 * A null map clears all custom parameters; a non-null map adds to or overwrites existing
	 * entries without removing keys it does not list.
	 */
	public void setVendorConfigCustomParams(Map<String,String> params) {
		if (params == null) {
			vendorConfigCustom = null;
			return;
		}
		Set<String> keys = params.keySet();
		for (String key : keys) {
			String value = params.get(key);
			// The dictionary is created only inside the loop, so an empty map leaves a null
			// vendorConfigCustom unchanged.
			if (vendorConfigCustom == null) {
				vendorConfigCustom = new NSDictionary();
			}
			// Null values are skipped, so passing a key with a null value cannot remove it.
			if (value != null) {
				// NSDictionary.put wraps the String into an NSString, which the NSString casts in
				// toDict and getVendorConfigCustomParams rely on.
				vendorConfigCustom.put(key, value);
			}
		}
	}

}
