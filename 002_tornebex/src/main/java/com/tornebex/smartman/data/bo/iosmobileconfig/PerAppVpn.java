/*
 * Models one managed app-layer VPN payload of a configuration profile as typed plist fields that
 * can be loaded from an `NSDictionary` and written back to one. `initFromDict` fills the fields
 * from the top-level dictionary and its nested `IPSec`, `IPv4`, `VPN`, `Proxies` and
 * `VendorConfig` dictionaries. `toDict` rebuilds those dictionaries and skips fields that are
 * null, and some integer fields that hold -1. Public setters take plain Java values and wrap them
 * in plist objects, and getters unwrap them. `isKnownVpnSubType` ties the subtype and the payload
 * description together and decides how `VendorConfig` is read and whether it is written.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PerAppVpn extends Payload {

	public static final String PAYLOAD_DESCRIPTION = "Configures Per-App VPN settings, including authentication.";
	/**
	 * When the payload description equals this text exactly, `isKnownVpnSubType` reports false
	 * whatever the subtype is. Any `VendorConfig` is then read and written as free-form custom
	 * pairs.
	 */
	public static final String PAYLOAD_DESCRIPTION_CUSTOM_SSL = "Configures Per-App VPN settings (custom SSL), including authentication.";
	public static final String PAYLOAD_TYPE = "com.apple.vpn.managed.applayer";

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

	public static final String VALUE_IPSEC_AUTHENTICATIONMETHOD_SHAREDSECRET = "SharedSecret";
	public static final String VALUE_IPSEC_LOCALIDENTIFIERTYPE_KEYID = "KeyID";
	public static final String VALUE_IPSEC_XAUTHPASSWORDENCRYPTION_PROMPT = "Prompt";

	protected static final String KEY_IPV4 = "IPv4";
	protected static final String KEY_IPV4_OVERRIDEPRIMARY = "OverridePrimary";

	protected static final String KEY_USERDEFINEDNAME = "UserDefinedName";
	protected static final String KEY_VPNTYPE = "VPNType";
	protected static final String KEY_VPNSUBTYPE = "VPNSubType";

	protected static final String KEY_VPN = "VPN";
	protected static final String KEY_VPN_AUTHNAME = "AuthName";
	protected static final String KEY_VPN_AUTHPASSWORD = "AuthPassword";
	protected static final String KEY_VPN_AUTHPASSWORDENCRYPTION = "AuthPasswordEncryption";
	protected static final String KEY_VPN_AUTHENTICATIONMETHOD = "AuthenticationMethod";
	protected static final String KEY_VPN_REMOTEADDRESS = "RemoteAddress";
	protected static final String KEY_VPN_PAYLOADCERTIFICATEUUID = "PayloadCertificateUUID";

	public static final String VALUE_VPN_AUTHENTICATIONMETHOD_PASSWORD = "Password";
	public static final String VALUE_VPN_AUTHENTICATIONMETHOD_CERTIFICATE = "Certificate";

	protected static final String KEY_VENDORCONFIG = "VendorConfig";
	protected static final String KEY_VENDORCONFIG_GROUP = "Group";
	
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

	public static final String VALUE_VPNTYPE_IPSEC = "IPSec";
	public static final String VALUE_VPNTYPE_VPN = "VPN";

	/**
	 * These six subtype strings are the only ones `isKnownVpnSubType` accepts. Any other subtype,
	 * null included, is handled as a custom plugin whose `VendorConfig` keys pass through as they
	 * are.
	 */
	public static final String VALUE_VPNSUBTYPE_ANYCONNECT = "com.cisco.anyconnect.applevpn.plugin";
	public static final String VALUE_VPNSUBTYPE_JUNIPER = "net.juniper.sslvpn";
	public static final String VALUE_VPNSUBTYPE_F5 = "com.f5.F5-Edge-Client.vpnplugin";
	public static final String VALUE_VPNSUBTYPE_SONICWALL = "com.sonicwall.SonicWALL-SSLVPN.vpnplugin";
	public static final String VALUE_VPNSUBTYPE_ARUBA = "com.arubanetworks.aruba-via.vpnplugin";
	public static final String VALUE_VPNSUBTYPE_CHECKPOINT = "com.checkpoint.CheckPoint-VPN.vpnplugin";

	protected static final String KEY_VPN_UUID = "VPNUUID";

	protected static final String KEY_ON_DEMAND_MATCH_APP_ENABLED = "OnDemandMatchAppEnabled";

	/**
	 * Returns true only when the subtype equals one of the six listed constants and the
	 * description is not the custom-SSL one. A null argument falls through every `equals` call and
	 * gives false.
	 */
	private boolean isKnownVpnSubType(String vpnSubType) {
		// This description check overrides the list, so a listed subtype such as F5 still counts
		// as unknown once the description is set to the custom-SSL text.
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
	 * Each field holds the plist value to be written, or null when the key is absent. `toDict`
	 * omits null fields, so null is the way to leave a key out of the output.
	 */
	private NSNumber ipV4OverridePrimary;
	private NSString userDefinedName;
	private NSString vpnType;
	private NSString vpnSubType;
	
	private NSString vpnAuthName;
	private NSString vpnAuthPassword;
	private NSString vpnAuthPasswordEncryption;
	private NSString vpnAuthenticationMethod;
	private NSString vpnRemoteAddress;
	private NSString vpnPayloadCertificateUUID;
	private NSString vpnUUID;
	private NSNumber vpnOnDemandEnabled;

	private NSString vendorConfigGroup;
	/**
	 * Free-form `VendorConfig` string pairs, used for subtypes that `isKnownVpnSubType` does not
	 * accept. It stays null until the first pair is stored.
	 */
	private NSDictionary vendorConfigCustom;

	private NSString ipSecAuthenticationMethod;
	private NSString ipSecLocalIdentifier;
	private NSString ipSecLocalIdentifierType;
	private NSString ipSecRemoteAddress;
	/**
	 * Held as raw bytes (`NSData`), not text. The public setter and getter convert it to and from
	 * Base64 text.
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

	/**
	 * Fills the base payload fields with fixed values and a fresh random identity, so every new
	 * instance gets a different UUID and identifier.
	 */
	public PerAppVpn() {
			setPayloadType(PAYLOAD_TYPE);
			setPayloadVersion(Integer.valueOf(1));
			setPayloadDescription(PAYLOAD_DESCRIPTION);
			setPayloadOrganization("");
			setPayloadDisplayName("Per-App VPN");
		    // The identifier is the upper-cased UUID with each hyphen turned into a dot. For
		    // example, ABCD1234-5678-90AB-CDEF-1234567890AB becomes
		    // ABCD1234.5678.90AB.CDEF.1234567890AB.
		    String uuid = UUID.randomUUID().toString().toUpperCase();
			setPayloadUUID(uuid);
			setPayloadIdentifier(uuid.replaceAll("-", "."));
	}

	/**
	 * Copies values from a parsed payload dictionary into the fields. A key that is missing yields
	 * null for its field. A value of a different plist type than the cast expects throws
	 * `ClassCastException`, and that exception propagates out of this method.
	 */
	@Override
	protected void initFromDict(NSDictionary dict) throws Exception {
		
		// The casts to `NSString` pick the private plist overloads of these setters rather than
		// the public String ones.
		setUserDefinedName((NSString) dict.objectForKey(KEY_USERDEFINEDNAME));
		setVpnType((NSString) dict.objectForKey(KEY_VPNTYPE));
		setVpnSubType((NSString) dict.objectForKey(KEY_VPNSUBTYPE));
		setVpnUUID((NSString) dict.objectForKey(KEY_VPN_UUID));
		
		// When a nested dictionary is absent, its fields keep whatever values they held before
		// this call, because nothing here resets them.
		NSDictionary ipSecDict = (NSDictionary) dict.objectForKey(KEY_IPSEC);
		if (ipSecDict != null) {
			setIpSecAuthenticationMethod((NSString) ipSecDict.objectForKey(KEY_IPSEC_AUTHENTICATIONMETHOD));
			setIpSecLocalIdentifier((NSString) ipSecDict.objectForKey(KEY_IPSEC_LOCALIDENTIFIER));
			setIpSecLocalIdentifierType((NSString) ipSecDict.objectForKey(KEY_IPSEC_LOCALIDENTIFIERTYPE));
			setIpSecRemoteAddress((NSString) ipSecDict.objectForKey(KEY_IPSEC_REMOTEADDRESS));
			setIpSecSharedSecret((NSData) ipSecDict.objectForKey(KEY_IPSEC_SHAREDSECRET));
			setIpSecXAuthEnabled((NSNumber) ipSecDict.objectForKey(KEY_IPSEC_XAUTHENABLED));
			setIpSecXAuthName((NSString) ipSecDict.objectForKey(KEY_IPSEC_XAUTHNAME));
			setIpSecXAuthPasswordEncryption((NSString) ipSecDict.objectForKey(KEY_IPSEC_XAUTHPASSWORDENCRYPTION));
			setIpSecPayloadCertificateUUID((NSString) ipSecDict.objectForKey(KEY_IPSEC_PAYLOADCERTIFICATEUUID));
			setIpSecPromptForVpnPin((NSNumber) ipSecDict.objectForKey(KEY_IPSEC_PROMPTFORVPNPIN));
			setIpSecOnDemandEnabled((NSNumber) ipSecDict.objectForKey(KEY_IPSEC_ONDEMANDENABLED));
		}
		
		NSDictionary ipv4Dict = (NSDictionary) dict.objectForKey(KEY_IPV4);
		if (ipv4Dict != null) {
			setIpV4OverridePrimary((NSNumber) ipv4Dict.objectForKey(KEY_IPV4_OVERRIDEPRIMARY));
		}
		
		NSDictionary vpnDict = (NSDictionary) dict.objectForKey(KEY_VPN);
		if (vpnDict != null) {
			setVpnAuthenticationMethod((NSString) vpnDict.objectForKey(KEY_VPN_AUTHENTICATIONMETHOD));
			setVpnAuthName((NSString) vpnDict.objectForKey(KEY_VPN_AUTHNAME));
			setVpnAuthPassword((NSString) vpnDict.objectForKey(KEY_VPN_AUTHPASSWORD));
			setVpnAuthPasswordEncryption((NSString) vpnDict.objectForKey(KEY_VPN_AUTHPASSWORDENCRYPTION));
			setVpnRemoteAddress((NSString) vpnDict.objectForKey(KEY_VPN_REMOTEADDRESS));
			setVpnPayloadCertificateUUID((NSString) vpnDict.objectForKey(KEY_VPN_PAYLOADCERTIFICATEUUID));
			// This literal key is the same text as `KEY_IPSEC_ONDEMANDENABLED`; the VPN dictionary
			// uses the same key name as IPSec.
			setVpnOnDemandEnabled((NSNumber) vpnDict.objectForKey("OnDemandEnabled"));
		}
		
		NSDictionary proxiesDict = (NSDictionary) dict.objectForKey(KEY_PROXIES);
		if (proxiesDict != null) {
			setProxiesHttpEnable((NSNumber) proxiesDict.objectForKey(KEY_PROXIES_HTTPENABLE));
			setProxiesHttpPort((NSNumber) proxiesDict.objectForKey(KEY_PROXIES_HTTPPORT));
			setProxiesHttpProxy((NSString) proxiesDict.objectForKey(KEY_PROXIES_HTTPPROXY));
			setProxiesHttpProxyPassword((NSString) proxiesDict.objectForKey(KEY_PROXIES_HTTPPROXYPASSWORD));
			setProxiesHttpProxyUsername((NSString) proxiesDict.objectForKey(KEY_PROXIES_HTTPPROXYUSERNAME));
			setProxiesHttpsEnable((NSNumber) proxiesDict.objectForKey(KEY_PROXIES_HTTPSENABLE));
			setProxiesHttpsPort((NSNumber) proxiesDict.objectForKey(KEY_PROXIES_HTTPSPORT));
			setProxiesHttpsProxy((NSString) proxiesDict.objectForKey(KEY_PROXIES_HTTPSPROXY));
			
			setProxiesProxyAutoConfigEnable((NSNumber) proxiesDict.objectForKey(KEY_PROXIES_PROXYAUTOCONFIGENABLE));
			setProxiesProxyAutoConfigURLString((NSString) proxiesDict.objectForKey(KEY_PROXIES_PROXYAUTOCONFIGURLSTRING));
		}
		
		NSDictionary vendorConfigDict = (NSDictionary) dict.objectForKey(KEY_VENDORCONFIG);
		if (vendorConfigDict != null) {
			
			// `getVpnSubType()` has already been set from the top-level dictionary above, so this
			// decision uses the subtype loaded in this same call.
			if (!isKnownVpnSubType(getVpnSubType())) {
				// For an unknown subtype, every key is copied into the custom map, including a
				// `Group` key if present. `vendorConfigGroup` stays untouched in this branch.
				for (String key : vendorConfigDict.allKeys()) {
					
					// The map is created lazily and is never cleared here, so loading onto an
					// instance that already holds custom pairs adds to those pairs and overwrites
					// any with the same key.
					if (vendorConfigCustom == null) {
						vendorConfigCustom = new NSDictionary();
					}
					// Every `VendorConfig` value must be an `NSString`. A nested dictionary or a
					// number at this point throws `ClassCastException`.
					NSString value = (NSString) vendorConfigDict.objectForKey(key);
					vendorConfigCustom.put(key, value);
				}
			} else {
				// For a known subtype, only `Group` is read. Any other `VendorConfig` keys are
				// dropped and will not appear in a later `toDict` output.
				setVendorConfigGroup((NSString) vendorConfigDict.objectForKey(KEY_VENDORCONFIG_GROUP));	
			}
		}
		
	}

	@Override
	protected String getSupportedPayloadType() {
		return PAYLOAD_TYPE;
	}
	
	/**
	 * Builds a fresh dictionary on each call from the current fields. It runs section by section:
	 * top-level strings, `VPN`, `IPv4`, `IPSec`, `Proxies`, then `VendorConfig`. The fields are
	 * not changed.
	 */
	@Override
	protected NSDictionary toDict() {

		NSDictionary dict = new NSDictionary();
        // The base-class keys go in first. Later puts with the same key would replace them, though
        // the keys used below differ from the base ones shown in this class.
        appendBasicPropsToDict(dict);
        
        if (vpnType != null) {
			dict.put(KEY_VPNTYPE, vpnType);
		}

        if (vpnSubType != null) {
			dict.put(KEY_VPNSUBTYPE, vpnSubType);
		}
		
		if (userDefinedName != null) {
			dict.put(KEY_USERDEFINEDNAME, userDefinedName);
		}

		if (vpnUUID != null) {
			dict.put(KEY_VPN_UUID, vpnUUID);
		}

		// VPN
		boolean addVpnDict = false;
		{
			NSDictionary vpnDict = new NSDictionary();

			if (vpnAuthenticationMethod != null) {
				vpnDict.put(KEY_VPN_AUTHENTICATIONMETHOD, vpnAuthenticationMethod);
				addVpnDict = true;
			}
			if (vpnAuthName != null) {
				vpnDict.put(KEY_VPN_AUTHNAME, vpnAuthName);
				addVpnDict = true;
			}
			if (vpnAuthPassword != null) {
				vpnDict.put(KEY_VPN_AUTHPASSWORD, vpnAuthPassword);
				addVpnDict = true;
			}
			if (vpnAuthPasswordEncryption != null) {
				vpnDict.put(KEY_VPN_AUTHPASSWORDENCRYPTION, vpnAuthPasswordEncryption);
				addVpnDict = true;
			}
			if (vpnRemoteAddress != null) {
				vpnDict.put(KEY_VPN_REMOTEADDRESS, vpnRemoteAddress);
				addVpnDict = true;
			}
			if (vpnPayloadCertificateUUID != null) {
				vpnDict.put(KEY_VPN_PAYLOADCERTIFICATEUUID, vpnPayloadCertificateUUID);
				addVpnDict = true;
			}
			// -1 marks the on-demand setting as unset. A field holding -1 is left out, and if
			// nothing else is set the whole `VPN` dictionary is skipped.
			if (vpnOnDemandEnabled != null && getVpnOnDemandEnabled() != -1) {
				vpnDict.put("OnDemandEnabled", vpnOnDemandEnabled);
				addVpnDict = true;
			}

			if (addVpnDict) {
				dict.put(KEY_VPN, vpnDict);
			}
		}

		// IPv4
		{
			// Unlike `VPN` and `IPSec`, `IPv4` is always attached, even when empty, because it is
			// put before any field is checked.
			NSDictionary ipV4Dict = new NSDictionary();
			dict.put(KEY_IPV4, ipV4Dict);
			
			if (ipV4OverridePrimary != null) {
				ipV4Dict.put(KEY_IPV4_OVERRIDEPRIMARY, ipV4OverridePrimary);
			}
		}

		// IPSec
		{
			// The same rule as `VPN` applies here: `IPSec` appears only when at least one field is
			// non-null, with on-demand -1 counting as unset.
			boolean addIpSecDict = false;
			NSDictionary ipSecDict = new NSDictionary();
			if (ipSecAuthenticationMethod != null) {
				addIpSecDict = true;
				ipSecDict.put(KEY_IPSEC_AUTHENTICATIONMETHOD, ipSecAuthenticationMethod);
			}
			if (ipSecLocalIdentifier != null) {
				addIpSecDict = true;
				ipSecDict.put(KEY_IPSEC_LOCALIDENTIFIER, ipSecLocalIdentifier);
			}
			if (ipSecLocalIdentifierType != null) {
				addIpSecDict = true;
				ipSecDict.put(KEY_IPSEC_LOCALIDENTIFIERTYPE, ipSecLocalIdentifierType);
			}
			if (ipSecRemoteAddress!= null) {
				addIpSecDict = true;
				ipSecDict.put(KEY_IPSEC_REMOTEADDRESS, ipSecRemoteAddress);
			}
			if (ipSecSharedSecret != null) {
				addIpSecDict = true;
				ipSecDict.put(KEY_IPSEC_SHAREDSECRET, ipSecSharedSecret);
			}
			if (ipSecXAuthEnabled != null) {
				addIpSecDict = true;
				ipSecDict.put(KEY_IPSEC_XAUTHENABLED, ipSecXAuthEnabled);
			}
			if (ipSecXAuthName != null) {
				addIpSecDict = true;
				ipSecDict.put(KEY_IPSEC_XAUTHNAME, ipSecXAuthName);
			}
			if (ipSecXAuthPasswordEncryption != null) {
				addIpSecDict = true;
				ipSecDict.put(KEY_IPSEC_XAUTHPASSWORDENCRYPTION, ipSecXAuthPasswordEncryption);
			}
			if (ipSecPayloadCertificateUUID != null) {
				addIpSecDict = true;
				ipSecDict.put(KEY_IPSEC_PAYLOADCERTIFICATEUUID, ipSecPayloadCertificateUUID);
			}
			if (ipSecPromptForVpnPin != null) {
				addIpSecDict = true;
				ipSecDict.put(KEY_IPSEC_PROMPTFORVPNPIN, ipSecPromptForVpnPin);
			}
			// The null check must come first. Comparing a null `Integer` with -1 would unbox it
			// and throw `NullPointerException`.
			if (ipSecOnDemandEnabled != null && getIpSecOnDemandEnabled() != -1) {
				addIpSecDict = true;
				ipSecDict.put(KEY_IPSEC_ONDEMANDENABLED, ipSecOnDemandEnabled);
			}

			if (addIpSecDict) {
				dict.put(KEY_IPSEC, ipSecDict);
			}
		}
		
		// Proxies
		{
			NSDictionary proxiesDict = new NSDictionary();
			// `Proxies` is always attached, possibly empty, just like `IPv4`.
			dict.put(KEY_PROXIES, proxiesDict);
			
			// For the two enable flags and the two ports, -1 means omit. The string fields below
			// are omitted only when null. For example, `setProxiesHttpPort(-1)` leaves `HTTPPort`
			// out, while `setProxiesHttpPort(0)` writes 0.
			if (proxiesProxyAutoConfigEnable != null && getProxiesProxyAutoConfigEnable() != -1) {
				proxiesDict.put(KEY_PROXIES_PROXYAUTOCONFIGENABLE, proxiesProxyAutoConfigEnable);	
			}
			if (proxiesProxyAutoConfigURLString != null) {
				proxiesDict.put(KEY_PROXIES_PROXYAUTOCONFIGURLSTRING, proxiesProxyAutoConfigURLString);
			}
			if (proxiesHttpEnable != null && getProxiesHttpEnable() != -1) {
				proxiesDict.put(KEY_PROXIES_HTTPENABLE, proxiesHttpEnable);
			}
			if (proxiesHttpPort != null && getProxiesHttpPort() != -1) {
				proxiesDict.put(KEY_PROXIES_HTTPPORT, proxiesHttpPort);
			}
			if (proxiesHttpProxy != null) {
				proxiesDict.put(KEY_PROXIES_HTTPPROXY, proxiesHttpProxy);
			}
			if (proxiesHttpProxyPassword != null) {
				proxiesDict.put(KEY_PROXIES_HTTPPROXYPASSWORD, proxiesHttpProxyPassword);
			}
			if (proxiesHttpProxyUsername != null) {
				proxiesDict.put(KEY_PROXIES_HTTPPROXYUSERNAME, proxiesHttpProxyUsername);	
			}
			if (proxiesHttpsEnable != null && getProxiesHttpsEnable() != -1) {
				proxiesDict.put(KEY_PROXIES_HTTPSENABLE, proxiesHttpsEnable);
			}
			if (proxiesHttpsPort != null && getProxiesHttpsPort() != -1) {
				proxiesDict.put(KEY_PROXIES_HTTPSPORT, proxiesHttpsPort);
			}
			if (proxiesHttpsProxy != null) {
				proxiesDict.put(KEY_PROXIES_HTTPSPROXY, proxiesHttpsProxy);	
			}
		}
		
		// VendorConfig
		{
			// Tracks whether `VendorConfig` has content or is forced by the subtype. The subtype
			// check at the end still has the final say.
			boolean addVendorConfigDict = false;
			NSDictionary vendorConfigDict = new NSDictionary();
			if (vendorConfigGroup != null) {
				vendorConfigDict.put(KEY_VENDORCONFIG_GROUP, vendorConfigGroup);
				addVendorConfigDict = true;
			}
			// Custom pairs are put after `Group`, so a custom entry under the key `Group` replaces
			// the value from `vendorConfigGroup` in the output.
			if (vendorConfigCustom != null && vendorConfigCustom.count() > 0) {

				for (String key : vendorConfigCustom.allKeys()) {
					NSString value = (NSString) vendorConfigCustom.objectForKey(key);
					vendorConfigDict.put(key, value);
				}

				addVendorConfigDict = true;
			}

			// An unknown subtype forces `VendorConfig` out, even as an empty dictionary. A null
			// subtype also counts as unknown here, but the final check then drops it.
			if (!isKnownVpnSubType(getVpnSubType())) {
				addVendorConfigDict = true;
			}

			// The output needs a non-null subtype and either content, an unknown subtype, or
			// F5/Check Point. For example, F5 with no group gives an empty `VendorConfig`,
			// AnyConnect with no group gives none, and an unlisted plugin id always gives one.
			if (vpnSubType != null && (
					addVendorConfigDict ||
					VALUE_VPNSUBTYPE_F5.equals(vpnSubType.toString()) ||
					VALUE_VPNSUBTYPE_CHECKPOINT.equals(vpnSubType.toString())
			)) {
				dict.put(KEY_VENDORCONFIG, vendorConfigDict);
			}
		}

		return dict;
	}

	/**
	 * Each field has a private plist-typed setter, used by `initFromDict`, and a public String
	 * setter. The private one stores the object as given.
	 */
	private void setUserDefinedName(NSString userDefinedName) {
		this.userDefinedName = userDefinedName;
	}

	/**
	 * Passing null clears the field so `toDict` omits the key. Any other value is wrapped in a new
	 * `NSString`.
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

	/**
	 * Stores the loaded number as it is. This flag has no -1 sentinel, so `toDict` writes whatever
	 * value is held.
	 */
	private void setIpV4OverridePrimary(NSNumber ipV4OverridePrimary) {
		this.ipV4OverridePrimary = ipV4OverridePrimary;
	}

	/**
	 * An int setter cannot clear the field back to null. Once set, `OverridePrimary` is always
	 * written.
	 */
	public void setIpV4OverridePrimary(int ipV4OverridePrimary) {
		this.ipV4OverridePrimary = new NSNumber(ipV4OverridePrimary);
	}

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
	 * The text must be Base64. The `NSData` constructor decodes it and throws `IOException` when
	 * decoding fails; null clears the secret.
	 */
	public void setIpSecSharedSecret(String ipSecSharedSecret) throws IOException {
		if (ipSecSharedSecret == null) {
			this.ipSecSharedSecret = null;
		} else {
			this.ipSecSharedSecret = new NSData(ipSecSharedSecret);
		}
	}

	/**
	 * Returns the stored bytes re-encoded as Base64, so a value set through the String setter
	 * comes back in Base64 form rather than as the original text.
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

	/**
	 * `XAuthEnabled` is written for any stored value, -1 included, because `toDict` checks only
	 * for null here.
	 */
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
	 * Storing -1 keeps the field non-null but makes `toDict` omit `ProxyAutoConfigEnable`. This is
	 * the only way to suppress it through the public API.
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
	 * No range check is made. Any int other than -1 is written as the port number, and -1 omits
	 * it.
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
	
	/**
	 * Follows the same -1 omission rule as the HTTP flag.
	 */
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
	
	/**
	 * The value is read and written only for known subtypes on load. On output, a custom pair
	 * named `Group` can override it.
	 */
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
     * Stored as a boolean `NSNumber` and written whenever it is non-null, with no sentinel.
     */
    public void setIpSecPromptForVpnPin(boolean ipSecPromptForVpnPin) {
				this.ipSecPromptForVpnPin = new NSNumber(ipSecPromptForVpnPin);
			}

    /**
     * Returns null when never set or not present in the loaded `IPSec` dictionary, so callers must
     * handle a null `Boolean`.
     */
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
	 * Returns a new `HashMap` copy of the custom pairs, so changes to it do not affect the
	 * payload. It returns null when no pair was ever stored and skips any null value.
	 */
	public Map<String, String> getVendorConfigCustomParams() {
		if (vendorConfigCustom == null) {
			return null;
		}
		Map<String, String> map = new HashMap<>();

		for (String key : vendorConfigCustom.allKeys()) {
			// This cast depends on every stored value being an `NSString`. `initFromDict` casts on
			// the way in, and the setter stores Java Strings that the library wraps as `NSString`.
			NSString value = (NSString) vendorConfigCustom.objectForKey(key);

			if (value != null) {
				map.put(key, value.toString());
			}
		}

		return map;
	}

	/**
	 * A null map clears all custom pairs. Any other map is merged into the existing pairs rather
	 * than replacing them, so keys absent from the new map survive.
	 */
	public void setVendorConfigCustomParams(Map<String, String> params) {

		if (params == null) {
			vendorConfigCustom = null;
			return;
		}

		// An empty map, or one whose values are all null, adds nothing. The field still ends up as
		// an empty dictionary if it was null before, because it is created before the null-value
		// check.
		for (String key : params.keySet()) {

			String value = params.get(key);
			if (vendorConfigCustom == null) {
				vendorConfigCustom = new NSDictionary();
			}
			if (value != null) {
				// Entries with a null value are skipped rather than removing an existing pair with
				// the same key.
				vendorConfigCustom.put(key, value);
			}
		}
	}

	private void setVpnUUID(NSString vpnUUID) {
		this.vpnUUID = vpnUUID;
	}

	public void setVpnUUID(String vpnUUID) {
		if (vpnUUID == null) {
			this.vpnUUID = null;
		} else {
			this.vpnUUID = new NSString(vpnUUID);
		}
	}

	public String getVpnUUID() {
		if (vpnUUID != null) {
			return vpnUUID.toString();
		}
		return null;
	}

	private void setVpnOnDemandEnabled(NSNumber vpnOnDemandEnabled) {
		this.vpnOnDemandEnabled = vpnOnDemandEnabled;
	}

	/**
	 * -1 stores a value that `toDict` then leaves out of the `VPN` dictionary. Any other int is
	 * written as `OnDemandEnabled`.
	 */
	public void setVpnOnDemandEnabled(int vpnOnDemandEnabled) {
		this.vpnOnDemandEnabled = new NSNumber(vpnOnDemandEnabled);
	}

	/**
	 * Returns the stored number, which may be the -1 sentinel, so callers cannot tell a sentinel
	 * from a real value except by comparing with -1.
	 */
	public Integer getVpnOnDemandEnabled() {
		if (vpnOnDemandEnabled != null) {
			return vpnOnDemandEnabled.intValue();
		}
		return null;
	}
}
