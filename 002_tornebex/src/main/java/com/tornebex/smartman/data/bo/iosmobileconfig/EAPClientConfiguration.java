package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

/**
 * 
 * Represents the payload EAPClientConfiguration as subdict of a WiFi payload.
 * 
 */
public class EAPClientConfiguration extends Payload {

	
	// ##################################
	// # Constants
	// ##################################
	
	/**
	 * TTLS inner authentication method. PAP.
	 */
	public final static String VALUE_TTLSINNERAUTHENTICATION_PAP = "PAP";
	
	/**
	 * TTLS inner authentication method. CHAP.
	 */
	public final static String VALUE_TTLSINNERAUTHENTICATION_CHAP = "CHAP";
	
	/**
	 * TTLS inner authentication method. MSCHAP.
	 */
	public final static String VALUE_TTLSINNERAUTHENTICATION_MSCHAP = "MSCHAP";
	
	/**
	 * TTLS inner authentication method. MSCHAPV2.
	 */
	public final static String VALUE_TTLSINNERAUTHENTICATION_MSCHAPV2 = "MSCHAPv2";
	
	/**
	 * Valid EAP Type. TLS.
	 */
	public final static Integer VALUE_EAPACCEPTTYPES_TLS = 13;
	
	/**
	 * Valid EAP Type. TTLS.
	 */
	public final static Integer VALUE_EAPACCEPTTYPES_TTLS = 21;
	
	/**
	 * Valid EAP Type. LEAP.
	 */
	public final static Integer VALUE_EAPACCEPTTYPES_LEAP = 17;
	
	/**
	 * Valid EAP Type. PEAP.
	 */
	public final static Integer VALUE_EAPACCEPTTYPES_PEAP = 25;
	
	/**
	 * Valid EAP Type. EAPFAST.
	 */
	public final static Integer VALUE_EAPACCEPTTYPES_EAPFAST = 43;
	
	/**
	 * Valid EAP Type. EAPSIM.
	 */
	public final static Integer VALUE_EAPACCEPTTYPES_EAPSIM = 18;
	
	
	// ##################################
	//
	// EAPClientConfiguration specific constants
	//
	// ##################################

	protected final static String KEY_EAPFASTPROVISIONPAC = "EAPFASTProvisionPAC";
	protected final static String KEY_EAPFASTPROVISIONPACANONYMOUSLY = "EAPFASTProvisionPACAnonymously";
	protected final static String KEY_EAPFASTUSEPAC = "EAPFASTUsePAC";
	protected final static String KEY_ONETIMEUSERPASSWORD = "OneTimeUserPassword";
	protected final static String KEY_OUTERIDENTITY = "OuterIdentity";
	protected final static String KEY_TTLSINNERAUTHENTICATION = "TTLSInnerAuthentication";
	protected final static String KEY_USERNAME = "UserName";
	protected final static String KEY_USERPASSWORD = "UserPassword";
	protected final static String KEY_ACCEPTEAPTYPES = "AcceptEAPTypes";
	protected final static String KEY_PAYLOADCERTIFICATEANCHORID = "PayloadCertificateAnchorUUID";
	protected final static String KEY_TLSTRUSTEDSERVERNAMES = "TLSTrustedServerNames";
	
	// ##################################
	// # Variables
	// ##################################
	/**
	 * C-EAP only: Enable protected access credential (PAC) provisioning.
	 */
	private NSNumber eapFASTProvisionPAC;

	/**
	 * C-EAP only: Enable anonymous PAC provisioning
	 */
	private NSNumber eapFASTProvisionPACAnonymously;

	/**
	 * C-EAP only: Use PAC.
	 */
	private NSNumber eapFASTUsePAC;

	/**
	 * User to user authentication
	 */
	private NSNumber oneTimeUserPassword;

	/**
	 * Set different user name for the outer portion of the EAP-ID used for EAP types that support constructing a separate outer and inner
	 * identity.
	 */
	private NSString outerIdentity;

	/**
	 * Inner authentication method:
	 * <ul>
	 * <li>PAP (default)</li>
	 * <li>CHAP</li>
	 * <li>MSCHAP</li>
	 * <li>MSCHAPv2</li>
	 * </ul>
	 */
	private NSString ttlsInnerAuthentication;

	/**
	 * User name.
	 */
	private NSString userName;

	/**
	 * Password.
	 */
	private NSString userPassword;

	/**
	 * Array of supported EAP types
	 */
	private NSNumber[] acceptEAPTypes;

	/**
	 * Array of strings indicating allowed server names. If a server does not match any in this list, the credentials are invalidated.
	 * Wildcards such as *.example.com can be used to allow a set of servers.
	 */
	private NSString[] tlsTrustedServerNames;

	/**
	 * Array of certificate UUIDs for the payload as specified in the Mobile Configuration Profile
	 */
	private NSString[] payloadCertificateAnchorUUIDs;
	
	// ##################################
	// # Contructor
	// ##################################
	
	/**
	 * Constructor
	 */
	public EAPClientConfiguration() {
		super();
	}
	
	// ##################################
	// #
	// # Inherited methods
	// #
	// ##################################

	protected void initFromDict(NSDictionary dict) throws Exception {
		// Fills the fields from a parsed plist dictionary. Each scalar key that is absent sets its
		// field to null, so any earlier value is dropped. The three array keys behave differently:
		// an absent array key leaves the current array untouched. A value of the wrong plist type
		// makes the cast throw ClassCastException, which propagates out of this method.
		NSArray arr;

		// Uses the private NSNumber overload, so the raw plist value, or null, is stored as is.
		// The public boolean overload could not express "not set".
		setEapFASTProvisionPAC((NSNumber)dict.objectForKey( KEY_EAPFASTPROVISIONPAC ));
		
		setEapFASTProvisionPACAnonymously((NSNumber)dict.objectForKey(KEY_EAPFASTPROVISIONPACANONYMOUSLY));

		setEapFASTUsePAC((NSNumber)dict.objectForKey(KEY_EAPFASTUSEPAC));

		setOneTimeUserPassword((NSNumber)dict.objectForKey(KEY_ONETIMEUSERPASSWORD));

		// As with the other string keys, an NSString from the dictionary is kept directly, without
		// the String round trip the public setter does.
		setOuterIdentity((NSString)dict.objectForKey(KEY_OUTERIDENTITY));

		setTtlsInnerAuthentication((NSString)dict.objectForKey(KEY_TTLSINNERAUTHENTICATION));

		setUserName((NSString)dict.objectForKey(KEY_USERNAME));

		setUserPassword((NSString)dict.objectForKey(KEY_USERPASSWORD));

		// The same local array variable is reused for all three array keys. Each block reads it
		// fresh right after its own lookup.
		arr = (NSArray)dict.objectForKey(KEY_ACCEPTEAPTYPES);
		// Only a present key replaces the field. An empty plist array gives an empty Java array
		// here, not null.
		if(arr != null) {
			// The field is assigned before the loop fills it. If an element is not an NSNumber,
			// the cast throws and the field is left as a partly filled array with null slots.
			acceptEAPTypes = new NSNumber[arr.count()];
			for(int i=0; i < arr.count(); i++) {
				acceptEAPTypes[i] = (NSNumber)arr.objectAtIndex(i);
			}
		}

		// Elements must be NSString. A mixed array fails on the first non-string entry with the
		// field already replaced.
		arr = (NSArray)dict.objectForKey(KEY_TLSTRUSTEDSERVERNAMES);
		if(arr != null) {
			tlsTrustedServerNames = new NSString[arr.count()];
			for(int i=0; i < arr.count(); i++) {
				tlsTrustedServerNames[i] = (NSString)arr.objectAtIndex(i);
			}
		}

		// The plist key is PayloadCertificateAnchorUUID, while the field and accessors use the
		// plural name. The key text must stay as it is for lookup and output to match.
		arr = (NSArray)dict.objectForKey(KEY_PAYLOADCERTIFICATEANCHORID);
		if(arr != null) {
			payloadCertificateAnchorUUIDs = new NSString[arr.count()];
			for(int i=0; i < arr.count(); i++) {
				payloadCertificateAnchorUUIDs[i] = (NSString)arr.objectAtIndex(i);
			}
		}
	}

	/**
	 * Returns null because this class describes a sub-dictionary inside a WiFi payload, not a
	 * top-level payload with its own PayloadType.
	 */
	protected String getSupportedPayloadType() {
		return null;
	}

	/**
	 * Builds only the EAP keys. No basic payload properties are added here, so the result is meant
	 * to be nested inside the enclosing payload's dictionary. Keys whose fields are null are left
	 * out entirely.
	 */
	protected NSDictionary toDict() {
		NSDictionary dict = new NSDictionary();

		if(eapFASTProvisionPAC != null) {
			dict.put(KEY_EAPFASTPROVISIONPAC, eapFASTProvisionPAC);
		}
		
		if(eapFASTProvisionPACAnonymously != null) {
			dict.put(KEY_EAPFASTPROVISIONPACANONYMOUSLY, eapFASTProvisionPACAnonymously);
		}
		
		if(eapFASTUsePAC != null) {
			dict.put(KEY_EAPFASTUSEPAC, eapFASTUsePAC);
		}
		
		if(oneTimeUserPassword != null) {
			dict.put(KEY_ONETIMEUSERPASSWORD, oneTimeUserPassword);
		}
		
		if(outerIdentity != null) {
			dict.put(KEY_OUTERIDENTITY, outerIdentity);
		}
		
		if(ttlsInnerAuthentication != null) {
			dict.put(KEY_TTLSINNERAUTHENTICATION, ttlsInnerAuthentication);
		}
		
		if(userName != null) {
			dict.put(KEY_USERNAME, userName);
		}
		
		if(userPassword != null) {
			dict.put(KEY_USERPASSWORD, userPassword);
		}
		
		// A null or zero-length array is omitted rather than written as an empty plist array.
		// Setting an empty array therefore produces no AcceptEAPTypes key. Reading that output
		// back leaves the field unchanged, not empty.
		if(acceptEAPTypes != null && acceptEAPTypes.length > 0) {
			// NSArray is built from the stored element objects. Any null slot left by a failed
			// read would be passed in as is.
			dict.put(KEY_ACCEPTEAPTYPES, new NSArray(acceptEAPTypes));
		}
		
		// Same omission rule as for the EAP types: an empty server-name list produces no key.
		if(tlsTrustedServerNames != null && tlsTrustedServerNames.length > 0) {
			dict.put(KEY_TLSTRUSTEDSERVERNAMES, new NSArray(tlsTrustedServerNames));
		}
		
		// Same omission rule for the anchor UUID list.
		if(payloadCertificateAnchorUUIDs != null && payloadCertificateAnchorUUIDs.length > 0) {
			dict.put(KEY_PAYLOADCERTIFICATEANCHORID, new NSArray(payloadCertificateAnchorUUIDs));
		}
		
		return dict;
	}

	// ##################################
	// #
	// # Getters and setters
	// #
	// ##################################

	private void setEapFASTProvisionPAC(NSNumber eapFASTProvisionPAC) {
		// Private overload used only for parsing. It accepts null, which is the only way a boolean
		// property here returns to the unset state.
		this.eapFASTProvisionPAC = eapFASTProvisionPAC;
	}
	
	/**
	 * Enable protected access credential (PAC) provisioning.
	 * @param eapFASTProvisionPAC new value
	 */
	public void setEapFASTProvisionPAC(boolean eapFASTProvisionPAC) {
		// Always stores a value. After this call the getter never returns null and toDict always
		// writes the key.
		this.eapFASTProvisionPAC = new NSNumber(eapFASTProvisionPAC);
	}

	/**
	 * Enable protected access credential (PAC) provisioning.
	 * @return null if property is not set. true/false otherwise.
	 */
	public Boolean getEapFASTProvisionPAC() {
		// A null result means the key was not present or never set, which is distinct from false.
		if(this.eapFASTProvisionPAC != null) {
			return this.eapFASTProvisionPAC.boolValue();
		}
		else {
			return null;
		}
	}

	/////////////////////////////////////////////////////////

	private void setEapFASTProvisionPACAnonymously(NSNumber eapFASTProvisionPACAnonymously) {
		this.eapFASTProvisionPACAnonymously = eapFASTProvisionPACAnonymously;
	}
	
	/**
	 * Enable anonymous PAC provisioning
	 * @param eapFASTProvisionPACAnonymously new value
	 */
	public void setEapFASTProvisionPACAnonymously(boolean eapFASTProvisionPACAnonymously) {
		this.eapFASTProvisionPACAnonymously = new NSNumber(eapFASTProvisionPACAnonymously);
	}
	
	/**
	 * Enable anonymous PAC provisioning
	 * @return null if property is not set. true/false otherwise.
	 */
	public Boolean getEapFASTProvisionPACAnonymously() {
		if(this.eapFASTProvisionPACAnonymously != null) {
			return this.eapFASTProvisionPACAnonymously.boolValue();
		}
		else {
			return null;
		}
	}

	/////////////////////////////////////////////////////////

	private void setEapFASTUsePAC(NSNumber eapFASTUsePAC) {
		this.eapFASTUsePAC = eapFASTUsePAC;
	}
	
	/**
	 * Enable use of PAC
	 * @param eapFASTUsePAC new value
	 */
	public void setEapFASTUsePAC(boolean eapFASTUsePAC) {
		this.eapFASTUsePAC = new NSNumber(eapFASTUsePAC);
	}

	/**
	 * Enable use of PAC
	 * @return null if property is not set. true/false otherwise.
	 */
	public Boolean getEapFASTUsePAC() {
		if(this.eapFASTUsePAC != null) {
			return this.eapFASTUsePAC.boolValue();
		}
		else {
			return null;
		}
	}

	/////////////////////////////////////////////////////////

	private void setOneTimeUserPassword(NSNumber oneTimeUserPassword) {
		this.oneTimeUserPassword = oneTimeUserPassword;
	}
	
	/**
	 * User to user authentication
	 * @param oneTimeUserPassword new value
	 */
	public void setOneTimeUserPassword(boolean oneTimeUserPassword) {
		this.oneTimeUserPassword = new NSNumber(oneTimeUserPassword);
	}
	
	/**
	 * User to user authentication
	 * @return null if property is not set. true/false otherwise.
	 */
	public Boolean getOneTimeUserPassword() {
		if(this.oneTimeUserPassword != null) {
			return this.oneTimeUserPassword.boolValue();
		}
		else {
			return null;
		}
	}

	/////////////////////////////////////////////////////////

	private void setOuterIdentity(NSString outerIdentity) {
		this.outerIdentity = outerIdentity;
	}
	
	/**
	 * Outer identity for 802.1X authentication (for support of TTLS and PEAP only)
	 * @param outerIdentity new value
	 */
	public void setOuterIdentity(String outerIdentity) {
		// Passing null clears the property, so toDict omits the key.
		if(outerIdentity == null) {
			this.outerIdentity = null;
		}
		else {
			this.outerIdentity = new NSString(outerIdentity);
		}
	}

	/**
	 * Outer identity for 802.1X authentication (for support of TTLS and PEAP only)
	 * @return null if property is not set. value otherwise.
	 */
	public String getOuterIdentity() {
		if(this.outerIdentity != null) {
			return this.outerIdentity.toString();
		}
		else {
			return null;
		}
	}

	/////////////////////////////////////////////////////////

	private void setTtlsInnerAuthentication(NSString ttlsInnerAuthentication) {
		this.ttlsInnerAuthentication = ttlsInnerAuthentication;
	}
	
	/**
	 * Inner authentication type. If not specified, default is PAP. Available options are PAP, CHAP, MSCHAP, and MSCHAPv2.
	 * 
	 * This entry is optional.
	 * 
	 * @param ttlsInnerAuthentication
	 *            new value
	 */
	public void setTtlsInnerAuthentication(String ttlsInnerAuthentication) {
		// Null clears the value. Any other string is stored without checking it against the TTLS
		// inner authentication constants.
		if(ttlsInnerAuthentication == null) {
			this.ttlsInnerAuthentication = null;
		}
		else {
			this.ttlsInnerAuthentication = new NSString(ttlsInnerAuthentication);
		}
	}

	/**
	 * Inner authentication type. If not specified, default is PAP. Available options are PAP, CHAP, MSCHAP, and MSCHAPv2.
	 * 
	 * This entry is optional.
	 * 
	 * @return null if property is not set. value otherwise.
	 */
	public String geTttlsInnerAuthentication() {
		// Reads the stored value. The method name is spelled as it stands, so callers must use
		// this exact name.
		if(this.ttlsInnerAuthentication != null) {
			return this.ttlsInnerAuthentication.toString();
		}
		else {
			return null;
		}
	}

	/////////////////////////////////////////////////////////

	private void setUserName(NSString userName) {
		this.userName = userName;
	}
	
	/**
	 * User name for 802.1X authentication
	 * @param userName new value
	 */
	public void setUserName(String userName) {
		if(userName == null) {
			this.userName = null;
		}
		else {
			this.userName = new NSString(userName);
		}
	}

	/**
	 * User name for 802.1X authentication.
	 * @return null if property is not set. value otherwise.
	 */
	public String getUserName() {
		if(this.userName != null) {
			return this.userName.toString();
		}
		else {
			return null;
		}
	}

	/////////////////////////////////////////////////////////

	private void setUserPassword(NSString userPassword) {
		this.userPassword = userPassword;
	}
	
	/**
	 * Password for 802.1X authentication
	 * @param userPassword new value
	 */
	public void setUserPassword(String userPassword) {
		if(userPassword == null) {
			this.userPassword = null;
		}
		else {
			this.userPassword = new NSString(userPassword);
		}
	}

	/**
	 * Password for 802.1X authentication
	 * @return null if property is not set. value otherwise.
	 */
	public String getUserPassword() {
		if(this.userPassword != null) {
			return this.userPassword.toString();
		}
		else {
			return null;
		}
	}

	/////////////////////////////////////////////////////////

	/**
	 * Authentication protocols that are enabled. Options include TLS, TTLS, LEAP, PEAP, and EAP-FAST. If this entry is present, remove all
	 * EAP Types that are not specified. This entry is optional, and if not specified, defaults to all EAP Types.
	 * 
	 * @return array of accepted EAP types
	 */
	public Integer[] getAcceptEAPTypes() {
		// Returns a new Integer array each call, so changing it does not alter the stored values.
		// A null element in the stored array would throw NullPointerException here.
		if(acceptEAPTypes == null) return null;
		
		// Example: stored NSNumbers 13 and 25 come back as Integer values {13, 25}, which are
		// VALUE_EAPACCEPTTYPES_TLS and VALUE_EAPACCEPTTYPES_PEAP.
		Integer ret[] = new Integer[acceptEAPTypes.length];
		for(int i=0; i < acceptEAPTypes.length; i++) {
			ret[i] = acceptEAPTypes[i].intValue();
		}		
		return ret;
	}
	
	/**
	 * Authentication protocols that are enabled. Options include TLS, TTLS, LEAP, PEAP, and EAP-FAST. If this entry is present, remove all
	 * EAP Types that are not specified. This entry is optional, and if not specified, defaults to all EAP Types.
	 * 
	 * @param acceptEAPTypes  array of EAP types (use the VALUE_EAPACCEPTTYPES_ constants in this file)
	 */
	public void setAcceptEAPTypes(Integer acceptEAPTypes[]) {
		// Copies each Integer into a new NSNumber, so later changes to the caller's array have no
		// effect. A null element throws NullPointerException at intValue(). An empty array is
		// stored, but toDict skips it.
		if(acceptEAPTypes != null) {
			this.acceptEAPTypes = new NSNumber[acceptEAPTypes.length];
			for(int i=0; i < acceptEAPTypes.length; i++) {
				this.acceptEAPTypes[i] = new NSNumber(acceptEAPTypes[i].intValue());
			}
		}
		else {
			// Null returns the property to unset, and toDict then omits the key.
			this.acceptEAPTypes = null;
		}
	}

	/////////////////////////////////////////////////////////
	
	/**
	 * List of server names used for validating certificates
	 * @return server names for validating certificates
	 */
	public String[] getTlsTrustedServerNames() {
		// Returns a fresh String array on each call, in the stored order.
		if(tlsTrustedServerNames == null) return null;
		
		String ret[] = new String[tlsTrustedServerNames.length];
		for(int i=0; i < tlsTrustedServerNames.length; i++) {
			ret[i] = tlsTrustedServerNames[i].toString();
		}		
		return ret;
	}
	
	/**
	 * List of server names used for validating certificates
	 * @param trustedServerNames server names for validating certificates
	 */
	public void setTlsTrustedServerNames(String trustedServerNames[]) {
		// The list is copied element by element into NSString objects. The stored array is a new
		// one, not the caller's.
		if(trustedServerNames != null) {
			this.tlsTrustedServerNames = new NSString[trustedServerNames.length];
			for(int i=0; i < trustedServerNames.length; i++) {
				tlsTrustedServerNames[i] = new NSString(trustedServerNames[i]);
			}
		}
		else {
			this.tlsTrustedServerNames = null;
		}
	}
	
	/////////////////////////////////////////////////////////
	
	/**
	 * The list of certificate UUIDs which should be trustworthy when used for the payload
	 * @return the list of trustworthy UUIDs
	 */
	public String[] getPayloadCertificateAnchorUUIDs() {
		// Null means no anchor list was read or set. A copy is returned otherwise.
		if(payloadCertificateAnchorUUIDs == null) return null;
		
		
		String ret[] = new String[payloadCertificateAnchorUUIDs.length];
		for(int i=0; i < payloadCertificateAnchorUUIDs.length; i++) {
			ret[i] = payloadCertificateAnchorUUIDs[i].toString();
		}
		
		return ret;
	}
	
	/**
	 * The list of certificate UUIDs which should be trustworthy when used for the payload
	 * @param uuids the list of trustworthy UUIDs
	 */
	public void setPayloadCertificateAnchorUUIDs(String uuids[]) {
		if(uuids != null) {
			payloadCertificateAnchorUUIDs = new NSString[uuids.length];
			// The bound is the new array's length, which equals uuids.length, so every input entry
			// is copied.
			for(int i=0; i < payloadCertificateAnchorUUIDs.length; i++) {
				payloadCertificateAnchorUUIDs[i] = new NSString(uuids[i]);
			}
			
		}
		else {
			payloadCertificateAnchorUUIDs = null;
		}
	}
}
