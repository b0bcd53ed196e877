/*
 * Models an iOS configuration profile: a top-level dictionary of base settings plus a
 * PayloadContent collection of typed sub-payloads, and converts it to and from property-list form.
 * fromPlist parses bytes with dd-plist, checks the root PayloadType and hands the dictionary to
 * the inherited fromDict. initFromDict sorts nested dictionaries into single-valued fields or
 * lists by their PayloadType string. toDict walks the same fields in a fixed order, stamps most
 * children with this profile's organization, and serializes them. The list fields stay null until
 * an add or get call creates them, and toDict and isEmpty treat null and empty lists alike.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.tornebex.smartman.iosmdm.managedapp.config.IOSManagedAppConfiguration;
import com.tornebex.smartman.iosmdm.managedapp.config.IOSManagedAppConfigurationParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MobileConfig extends Payload {

	/**
	 * Compared against the root PayloadType in fromPlist and returned as the supported type, so
	 * only profiles whose root type equals this string are accepted.
	 */
	public static String PAYLOAD_TYPE = "Configuration";
	
	protected static final String KEY_PAYLOADREMOVALDISALLOWED = "PayloadRemovalDisallowed";
	protected static final String KEY_REMOVALDATE = "RemovalDate";
	protected static final String KEY_DURATIONUNTILREMOVAL = "DurationUntilRemoval";
	
	/**
	 * Base settings are stored as plist objects, so a key absent from parsed input stays null and
	 * toDict omits it instead of writing a default.
	 */
	private NSNumber payloadRemovalDisallowed;
	private ProfileRemovalPassword profileRemovalPassword;
	private ProfileGlobalProxy profileGlobalProxy;
	private PasswordPolicy passwordPolicy ;
	private Restrictions restrictions;
	private NSDate removalDate;
	private NSNumber durationUntilRemoval;
	private Apn apn;
	private Scep scep;
	private AppLock appLock;
	/**
	 * Null until the first add or get call; toDict and isEmpty both accept a null list.
	 */
	private List<Wifi> wifis;
	private List<EasAccount> easAccounts;
	private List<Webclip> webclips;
	private List<Vpn> vpns;
	private List<RootCertificate> rootCertificates;
	private List<Pkcs12Certificate> pkcs12Certificates;
	private List<WebContentFilter> webContentFilters;
	private List<SingleSignOn> singleSignOns;
	private List<PerAppVpn> perAppVpns;
	private ExtendedConfiguration extendedConfiguration;
	private MobileEncryption mobileEncryption;
	
	/**
	 * Each new profile gets a random upper-case UUID, and its identifier is the same UUID with
	 * hyphens turned into dots; for example "AB-CD" would become "AB.CD". fromPlist also starts
	 * from these generated values.
	 */
	public MobileConfig() {
		super();
		setPayloadType(PAYLOAD_TYPE);
		String uuid = UUID.randomUUID().toString().toUpperCase();
		setPayloadUUID(uuid);
		setPayloadIdentifier(uuid.replaceAll("-", "."));
	}
	
	/**
	 * 
	 * @param bs byte[] mobile configuration xml profile as plist
	 * @return parsed mobile configuration object
	 * @throws Exception
	 */
	public static MobileConfig fromPlist(byte[] bs) throws Exception {
		// Built through the constructor, so the result already holds a fresh UUID and identifier
		// before any parsed values are applied.
		MobileConfig ret = new MobileConfig();
		NSObject content = PropertyListParser.parse(bs);
		// A root that is not a dictionary raises no exception: the message is printed and the
		// profile is returned with only its constructor defaults.
		if (!(content instanceof NSDictionary)) {
			System.out.println("no dictionary on root level");
		} else {
			NSDictionary dict = (NSDictionary) content;
			
			// The value must be a plist string or the cast throws ClassCastException; any root
			// type other than PAYLOAD_TYPE is rejected with an exception before further parsing.
			ret.setPayloadType((NSString) dict.objectForKey("PayloadType"));
			if (!ret.getPayloadType().equals(PAYLOAD_TYPE))
				throw new Exception("not a config profile");
			
			ret.fromDict(dict);
		}
		
		return ret;
	}
	
	public String toPlist() {
		// Serializes the dictionary from toDict as an XML property list, so any toDict side
		// effects on the children happen here too.
		return toDict().toXMLPropertyList();
	}
	
	@Override
	protected String getSupportedPayloadType() {
		return PAYLOAD_TYPE;
	}
	
	@Override
	protected void initFromDict(NSDictionary dict) throws Exception {
		// base config
		this.setPayloadRemovalDisallowed((NSNumber) dict.objectForKey(KEY_PAYLOADREMOVALDISALLOWED));
		// Like the line above, the cast makes Java pick the private plist-typed overload rather
		// than the public Date or Long one, so parsed objects are kept as they are; a missing key
		// stores null, and a value of another plist type throws ClassCastException.
		this.setRemovalDate((NSDate) dict.objectForKey(KEY_REMOVALDATE));
		this.setDurationUntilRemoval((NSNumber) dict.objectForKey(KEY_DURATIONUNTILREMOVAL));
		
		
		// content loop
		for (String dictKey : dict.allKeys()) {
			// Every root key is scanned, not only PayloadContent; any array-valued entry is
			// treated as a payload list, and non-dictionary elements inside it are skipped without
			// notice.
			NSObject obj = dict.objectForKey(dictKey);
			if (obj instanceof NSArray) {
				NSArray array = (NSArray) obj;
				
				for (NSObject nsObject : array.getArray()) {
					if (nsObject instanceof NSDictionary) {
						NSDictionary contentDict = (NSDictionary) nsObject;
						// Each dictionary inside such an array must carry a string PayloadType; if
						// the key is absent, dictType is null and the toString calls below throw
						// NullPointerException, which stops the whole parse.
						NSString dictType = (NSString) contentDict.objectForKey("PayloadType");
						
						// Single-valued payloads (removal password, proxy, password policy,
						// restrictions, APN, SCEP, app lock, extended configuration, encryption)
						// go through setters, so a later duplicate replaces an earlier one; list
						// payloads are appended, so duplicates all survive.
						if (dictType.toString().equals("com.apple.profileRemovalPassword")) {
							ProfileRemovalPassword removalPassword = new ProfileRemovalPassword();
							removalPassword.fromDict(contentDict);
							this.setProfileRemovalPassword(removalPassword);
						} else if (dictType.toString().equals("com.apple.proxy.http.global")) {
							ProfileGlobalProxy globalProxy = new ProfileGlobalProxy();
							globalProxy.fromDict(contentDict);
							this.setProfileGlobalProxy(globalProxy);
						} else if (dictType.toString().equals(PasswordPolicy.PAYLOAD_TYPE)) {
							PasswordPolicy passwordPolicy = new PasswordPolicy();
							passwordPolicy.fromDict(contentDict);
							this.setPasswordPolicy(passwordPolicy);
						} else if (dictType.toString().equals("com.apple.applicationaccess")) {
							Restrictions restrictions = new Restrictions();
							restrictions.fromDict(contentDict);
							this.setRestrictions(restrictions);
						} else if (dictType.toString().equals("com.apple.apn.managed")) {
							Apn apn = new Apn();
							apn.fromDict(contentDict);
							this.setApn(apn);
						} else if (dictType.toString().equals("com.apple.security.scep")) {
							Scep scep = new Scep();
							scep.fromDict(contentDict);
							this.setScep(scep);
						} else if (dictType.toString().equals("com.apple.wifi.managed")) {
							Wifi wifi = new Wifi();
							wifi.fromDict(contentDict);
							this.addWifi(wifi);
						} else if (dictType.toString().equals("com.apple.eas.account")) {
							EasAccount easAccount = new EasAccount();
							easAccount.fromDict(contentDict);
							this.addEasAccount(easAccount);
						} else if (dictType.toString().equals("com.apple.security.root")) {
							RootCertificate cert = new RootCertificate();
							cert.fromDict(contentDict);
							this.addRootCertificate(cert);
						} else if (dictType.toString().equals("com.apple.security.pkcs12")) {
							Pkcs12Certificate cert = new Pkcs12Certificate();
							cert.fromDict(contentDict);
							this.addPkcs12Certificate(cert);
						} else if (dictType.toString().equals("com.apple.vpn.managed")) {
							Vpn vpn = new Vpn();
							vpn.fromDict(contentDict);
							this.addVpn(vpn);
						} else if (dictType.toString().equals("com.apple.webClip.managed")) {
							Webclip webclip = new Webclip();
							webclip.fromDict(contentDict);
							this.addWebclip(webclip);
						} else if (dictType.toString().equals("com.apple.webcontent-filter")) {
							WebContentFilter webContentFilter = new WebContentFilter();
							webContentFilter.fromDict(contentDict);
							this.addWebContentFilter(webContentFilter);
						} else if (dictType.toString().equals("com.apple.sso")) {
							SingleSignOn sso = new SingleSignOn();
							sso.fromDict(contentDict);
							this.addSingleSignOn(sso);
						} else if (dictType.toString().equals("com.apple.app.lock")) {
							AppLock lock = new AppLock();
							lock.fromDict(contentDict);
							this.setAppLock(lock);
						} else if (dictType.toString().equals("com.apple.vpn.managed.applayer")) {
							PerAppVpn perAppVpn = new PerAppVpn();
							perAppVpn.fromDict(contentDict);
							this.addPerAppVpn(perAppVpn);
						} else if (dictType.toString().equals("com.dalvavio.extendedconfig")) {
							ExtendedConfiguration extConfig = new ExtendedConfiguration();
							extConfig.fromDict(contentDict);
							this.setExtendedConfiguration(extConfig);
						} else if (dictType.toString().equals("com.dalvavio.mobileencryptionconfig")) {
							MobileEncryption mobileEncryption = new MobileEncryption();
							mobileEncryption.fromDict(contentDict);
							this.setMobileEncryption(mobileEncryption);
						} else {
							// Unknown types are only printed and skipped, so a profile holding
							// unsupported payloads still parses, and those payloads are absent
							// when it is written back.
							System.out.println("payload type \"" + dictType + "\" is unsupported");
						}
					}
				}
			}
		}
	}
	
	@Override
	protected NSDictionary toDict() {
		NSDictionary dict = new NSDictionary();
		
		// Collects every sub-payload dictionary; it is stored under PayloadContent further down.
		NSSet array = new NSSet();
		
		if (profileRemovalPassword != null) {
			// The profile's organization is copied onto each child before it is serialized, so
			// serializing changes the child objects themselves; the extended configuration and
			// encryption payloads below are written without this step.
			profileRemovalPassword.setPayloadOrganization(this.getPayloadOrganization());
			array.addObject(profileRemovalPassword.toDict());
		}
		
		if (profileGlobalProxy != null) {
			profileGlobalProxy.setPayloadOrganization(this.getPayloadOrganization());
			array.addObject(profileGlobalProxy.toDict());
		}
		
		if (passwordPolicy != null) {
			passwordPolicy.setPayloadOrganization(this.getPayloadOrganization());
			array.addObject(passwordPolicy.toDict());
		}
		
		if (restrictions != null) {
			restrictions.setPayloadOrganization(this.getPayloadOrganization());
			array.addObject(restrictions.toDict());
		}
		
		if (apn != null) {
			apn.setPayloadOrganization(this.getPayloadOrganization());
			array.addObject(apn.toDict());
		}
		
		if (scep != null) {
			scep.setPayloadOrganization(this.getPayloadOrganization());
			array.addObject(scep.toDict());
		}
		
		if (appLock != null) {
			appLock.setPayloadOrganization(this.getPayloadOrganization());
			array.addObject(appLock.toDict());
		}
		
		if (wifis != null) {
			for (Wifi wifi : wifis) {
				wifi.setPayloadOrganization(getPayloadOrganization());
				array.addObject(wifi.toDict());
			}
		}

		if (rootCertificates != null) {
			for (RootCertificate rootCertificate : rootCertificates) {
				rootCertificate.setPayloadOrganization(getPayloadOrganization());
				array.addObject(rootCertificate.toDict());
			}
		}

		if (pkcs12Certificates != null) {
			for (Pkcs12Certificate pkcs12Certificate : pkcs12Certificates) {
				pkcs12Certificate.setPayloadOrganization(getPayloadOrganization());
				array.addObject(pkcs12Certificate.toDict());
			}
		}

		if (easAccounts != null) {
			for (EasAccount easAccount : easAccounts) {
				easAccount.setPayloadOrganization(getPayloadOrganization());
				array.addObject(easAccount.toDict());
			}
		}
		
		if (vpns != null) {
			for (Vpn vpn : vpns) {
				vpn.setPayloadOrganization(getPayloadOrganization());
				array.addObject(vpn.toDict());
			}
		}
		
		if (webclips != null) {
			for (Webclip webclip : webclips) {
				webclip.setPayloadOrganization(getPayloadOrganization());
				array.addObject(webclip.toDict());
			}
		}
		
		if (webContentFilters != null) {
			for (WebContentFilter webContentFilter : webContentFilters) {
				webContentFilter.setPayloadOrganization(getPayloadOrganization());
				array.addObject(webContentFilter.toDict());
			}
		}
		
		if (singleSignOns != null) {
			for (SingleSignOn sso : singleSignOns) {
				sso.setPayloadOrganization(getPayloadOrganization());
				array.addObject(sso.toDict());
			}
		}
		
		if (perAppVpns != null) {
			for (PerAppVpn perAppVpn: perAppVpns) {
				perAppVpn.setPayloadOrganization(getPayloadOrganization());
				array.addObject(perAppVpn.toDict());
			}
		}
		
		if (extendedConfiguration != null) {
			array.addObject(extendedConfiguration.toDict());
		}
		
		if (mobileEncryption != null) {
			array.addObject(mobileEncryption.toDict());
		}
		
		// PayloadContent is placed first, then the inherited basic properties are added, and
		// finally the optional base settings, each only when it is non-null.
		dict.put("PayloadContent", array);
		appendBasicPropsToDict(dict);
		
		// write base config
		if (payloadRemovalDisallowed != null) {
			dict.put(KEY_PAYLOADREMOVALDISALLOWED, payloadRemovalDisallowed);
		}
		
		if (removalDate != null) {
			dict.put(KEY_REMOVALDATE, removalDate);
		}
		
		if (durationUntilRemoval != null) {
			// Written as a float, so the stored number is a real rather than an integer: 3600
			// becomes 3600.0, and values above 2^24 can lose precision, for example 16777217 is
			// stored as 16777216.
			dict.put(KEY_DURATIONUNTILREMOVAL, durationUntilRemoval.floatValue());
		}
		
		return dict;
	}
	
	/**
	 * Starts at true and ANDs in one test per payload: single payloads must be null, and lists
	 * must be null or hold no elements. Any one populated payload makes the result false.
	 */
	public boolean isEmpty() {
		boolean empty = true;
		
		empty &= (profileGlobalProxy == null);
		empty &= (passwordPolicy == null);
		empty &= (restrictions == null);
		empty &= (apn == null);
		empty &= (scep == null);
		empty &= (appLock == null);
		empty &= (extendedConfiguration == null);
		empty &= (mobileEncryption == null);
		
		empty &= ((wifis == null) || (wifis.isEmpty()));
		empty &= ((easAccounts == null) || (easAccounts.isEmpty()));
		empty &= ((webclips == null) || (webclips.isEmpty()));
		empty &= ((vpns == null) || (vpns.isEmpty()));
		empty &= ((rootCertificates == null) || (rootCertificates.isEmpty()));
		empty &= ((pkcs12Certificates == null) || (pkcs12Certificates.isEmpty()));
		empty &= ((webContentFilters == null) || (webContentFilters.isEmpty()));
		empty &= ((singleSignOns == null) || (singleSignOns.isEmpty()));
		empty &= ((perAppVpns == null) || (perAppVpns.isEmpty()));
		
		return empty;
	}
	
	/**
	 * Returns null when no encryption payload is set. Otherwise it takes the configuration from
	 * that payload and appends a string parameter keyed "smc.profile.name" that carries this
	 * profile's display name, so the caller gets the encryption settings plus the profile name.
	 */
	public IOSManagedAppConfiguration getIOSManagedAppConfigurationForMobileEncryption() {
		IOSManagedAppConfiguration appConfiguration = null;
		if (mobileEncryption != null) {
			appConfiguration = mobileEncryption.getIOSManagedAppConfiguration();
			
			IOSManagedAppConfigurationParam profileNameParam = new IOSManagedAppConfigurationParam();
			profileNameParam.setType(IOSManagedAppConfigurationParam.ParamType.string);
			profileNameParam.setParamValue(getPayloadDisplayName());
			profileNameParam.setParamKey("smc.profile.name");
			// Adds to whatever list getParams returns, so calling this method again appends
			// another parameter with the same key to that list.
			appConfiguration.getParams().add(profileNameParam);
		}
		
		return appConfiguration;
	}

	/**
	 * Used by initFromDict to keep the parsed NSDate as is; outside callers use the Date overload
	 * below.
	 */
	private void setRemovalDate(NSDate removalDate) {
		this.removalDate = removalDate;
	}
	
	/**
	 * Wraps a Date into an NSDate; null clears the field, so toDict then omits RemovalDate.
	 */
	public void setRemovalDate(Date removalDate) {
		if (removalDate == null) {
			this.removalDate = null;
		} else {
			this.removalDate = new NSDate(removalDate);
		}
	}
	
	/**
	 * Converts back to a Date and returns null when the value is unset.
	 */
	public Date getRemovalDate() {
		if (this.removalDate != null) {
			return removalDate.getDate();
		} else {
			return null;
		}
	}

	private void setDurationUntilRemoval(NSNumber durationUntilRemoval) {
		this.durationUntilRemoval = durationUntilRemoval;
	}
	
	/**
	 * Null clears the field; any other value is wrapped as an integer NSNumber, though toDict
	 * still writes it as a float.
	 */
	public void setDurationUntilRemoval(Long durationUntilRemoval) {
		if (durationUntilRemoval == null) {
			this.durationUntilRemoval = null;
		} else {
			this.durationUntilRemoval = new NSNumber(durationUntilRemoval.longValue());
		}
	}

	/**
	 * Returns null when the value is unset; otherwise the stored number is read as a long.
	 */
	public Long getDurationUntilRemoval() {
		if (durationUntilRemoval != null) {
			return durationUntilRemoval.longValue();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the Boolean wrapper so that callers can tell unset (null) from an explicit false.
	 */
	public Boolean getPayloadRemovalDisallowed() {
		if (payloadRemovalDisallowed != null) {
			return payloadRemovalDisallowed.boolValue();
		} else {
			return null;
		}
		
	}
	
	/**
	 * The public overload always stores a value, so this setter cannot set the field back to null.
	 */
	public void setPayloadRemovalDisallowed(boolean payloadRemovalDisallowed) {
		this.payloadRemovalDisallowed = new NSNumber(payloadRemovalDisallowed);
	}
	
	/**
	 * Accepts the parsed plist number as is, including null when the key was missing.
	 */
	private void setPayloadRemovalDisallowed(NSNumber payloadRemovalDisallowed) {
		this.payloadRemovalDisallowed = payloadRemovalDisallowed;
	}
	
	public PasswordPolicy getPasswordPolicy() {
		return passwordPolicy;
	}
	public void setPasswordPolicy(PasswordPolicy passwordPolicy) {
		this.passwordPolicy = passwordPolicy;
	}
	/**
	 * Creates the list on first access and returns the live field, so changes the caller makes to
	 * it show up directly in toDict and isEmpty.
	 */
	public List<EasAccount> getEasAccounts() {
		if (easAccounts == null) {
			easAccounts = new ArrayList<>();
		}
		return easAccounts;
	}
	public void addEasAccount(EasAccount easAccount) {
		if (easAccounts == null) {
			easAccounts = new ArrayList<>();
		}
		easAccounts.add(easAccount);
	}
	/**
	 * A no-op when no list exists yet; otherwise List.remove drops only the first element that
	 * equals the argument.
	 */
	public void removeEasAccount(EasAccount easAccount) {
		if (easAccounts == null) {
			return;
		}
		easAccounts.remove(easAccount);
	}
	public ProfileRemovalPassword getProfileRemovalPassword() {
		return profileRemovalPassword;
	}
	public void setProfileRemovalPassword(
			ProfileRemovalPassword profileRemovalPassword) {
		this.profileRemovalPassword = profileRemovalPassword;
	}
	public ProfileGlobalProxy getProfileGlobalProxy() {
		return profileGlobalProxy;
	}
	public void setProfileGlobalProxy(ProfileGlobalProxy profileGlobalProxy) {
		this.profileGlobalProxy = profileGlobalProxy;
	}
	
	/**
	 * Like the other list getters, this creates the list lazily and returns the live list rather
	 * than a copy.
	 */
	public List<RootCertificate> getRootCertificates() {
		if (rootCertificates == null) {
			rootCertificates = new ArrayList<>();
		}
		return rootCertificates;
	}
	
	public void addRootCertificate(RootCertificate rootCertificate) {
		if (rootCertificates == null) {
			rootCertificates = new ArrayList<>();
		}
		rootCertificates.add(rootCertificate);
	}
	
	/**
	 * Removes by equals, first match only, and does nothing if no certificate was ever added.
	 */
	public void removeRootCertificate(RootCertificate rootCertificate) {
		if (rootCertificates == null) {
			return;
		}
		
		rootCertificates.remove(rootCertificate);
	}
	
	public List<Pkcs12Certificate> getPkcs12Certificates() {
		if (pkcs12Certificates == null) {
			pkcs12Certificates = new ArrayList<>();
		}
		return pkcs12Certificates;
	}
	
	public void addPkcs12Certificate(Pkcs12Certificate pkcs12Certificate) {
		if (pkcs12Certificates == null) {
			pkcs12Certificates = new ArrayList<>();
		}
		pkcs12Certificates.add(pkcs12Certificate);
	}
	
	public void removePkcs12Certificate(Pkcs12Certificate pkcs12Certificate) {
		if (pkcs12Certificates == null) {
			return;
		}
		
		pkcs12Certificates.remove(pkcs12Certificate);
	}
	
	public Restrictions getRestrictions() {
		return restrictions;
	}
	public void setRestrictions(Restrictions restrictions) {
		this.restrictions = restrictions;
	}
	public Apn getApn() {
		return apn;
	}
	public void setApn(Apn apn) {
		this.apn = apn;
	}
	public Scep getScep() {
		return scep;
	}
	public void setScep(Scep scep) {
		this.scep = scep;
	}
	
	/**
	 * Calling this getter alone creates an empty list; isEmpty still counts that list as empty.
	 */
	public List<Webclip> getWebclips() {
		if (webclips == null) {
			webclips = new ArrayList<>();
		}
		return webclips;
	}
	public void addWebclip(Webclip webclip) {
		if (webclips == null) {
			webclips = new ArrayList<>();
		}
		webclips.add(webclip);
	}
	public void removeWebclip(Webclip webclip) {
		if (webclips == null) {
			return;
		}
		webclips.remove(webclip);
	}
	
	
	/**
	 * Returns the live list, which toDict serializes after the single-valued payloads.
	 */
	public List<Wifi> getWifis() {
		if (wifis == null) {
			wifis = new ArrayList<>();
		}
		return wifis;
	}
	public void addWifi(Wifi wifi) {
		if (wifis == null) {
			wifis = new ArrayList<>();
		}
		wifis.add(wifi);
	}
	public void removeWifi(Wifi wifi) {
		if (wifis == null) {
			return;
		}
		wifis.remove(wifi);
	}
	
	
	
	public List<Vpn> getVpns() {
		if (vpns == null) {
			vpns = new ArrayList<>();
		}
		return vpns;
	}
	public void addVpn(Vpn vpn) {
		if (vpns == null) {
			vpns = new ArrayList<>();
		}
		vpns.add(vpn);
	}
	/**
	 * Does nothing before the first VPN is added; afterwards it removes the first element that
	 * equals the argument.
	 */
	public void removeVpn(Vpn vpn) {
		if (vpns == null) {
			return;
		}
		vpns.remove(vpn);
	}
	
	public List<WebContentFilter> getWebContentFilters() {
		if (webContentFilters == null) {
			webContentFilters = new ArrayList<>();
		}
		return webContentFilters;
	}
	
	public void addWebContentFilter(WebContentFilter webContentFilter) {
		if (webContentFilters == null) {
			webContentFilters = new ArrayList<>();
		}
		webContentFilters.add(webContentFilter);
	}
	
	public void removeWebContentFilter(WebContentFilter webContentFilter) {
		if (webContentFilters == null) {
			return;
		}
		webContentFilters.remove(webContentFilter);
	}
	
	public List<SingleSignOn> getSingleSignOns() {
		if (singleSignOns == null) {
			singleSignOns = new ArrayList<>();
		}
		return singleSignOns;
	}
	
	public void addSingleSignOn(SingleSignOn sso) {
		if (singleSignOns == null) {
			singleSignOns = new ArrayList<>();
		}
		singleSignOns.add(sso);
	}
	public void removeSingleSignOn(SingleSignOn sso) {
		if (singleSignOns == null) {
			return;
		}
		singleSignOns.remove(sso);
	}
	/**
	 * The list is created lazily, as with the other list getters, and holds the payloads that
	 * initFromDict matched on the app-layer VPN type.
	 */
	public List<PerAppVpn> getPerAppVpns() {
		if (perAppVpns == null) {
			perAppVpns = new ArrayList<>();
		}
		return perAppVpns;
	}
	public void addPerAppVpn (PerAppVpn pAV) {
		if (perAppVpns == null) {
			perAppVpns = new ArrayList<>();
		}
		perAppVpns.add(pAV);
	}
	/**
	 * Does nothing while the list is null; otherwise only the first matching element is removed.
	 */
	public void removePerAppVpn (PerAppVpn pAV) {
		if (perAppVpns == null) {
			return;
		}
		perAppVpns.remove(pAV);
	}
	
	public AppLock getAppLock() {
		return appLock;
	}
	
	/**
	 * Setting null removes the app lock from toDict output and lets it count as absent in isEmpty.
	 */
	public void setAppLock(AppLock appLock) {
		this.appLock = appLock;
	}

	public ExtendedConfiguration getExtendedConfiguration() {
		return extendedConfiguration;
	}

	public void setExtendedConfiguration(
			ExtendedConfiguration extendedConfiguration) {
		this.extendedConfiguration = extendedConfiguration;
	}

	public MobileEncryption getMobileEncryption() {
		return mobileEncryption;
	}

	/**
	 * This payload supplies the managed-app configuration used by
	 * getIOSManagedAppConfigurationForMobileEncryption, and toDict serializes it without copying
	 * the profile's organization onto it.
	 */
	public void setMobileEncryption(MobileEncryption mobileEncryption) {
		this.mobileEncryption = mobileEncryption;
	}
	
}
