package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

/**
 * Represents the payload "EAS Account".
 */
public class EasAccount extends Payload {
	
	// ##################################
	// # Constants
	// ##################################
	
	/**
	 * Type of payload
	 */
	public final static String PAYLOAD_TYPE = "com.apple.eas.account";
	
	// ##################################
	//
	// EasAccount specific constants
	//
	// ##################################
	
	protected final static String KEY_HOST = "Host";
	protected final static String KEY_SSL = "SSL";
	protected final static String KEY_EMAILADDRESS = "EmailAddress";
	protected final static String KEY_USERNAME = "UserName";
	protected final static String KEY_PASSWORD = "Password";
	protected final static String KEY_MAILNUMBEROFPASTDAYSTOSYNC = "MailNumberOfPastDaysToSync";
	protected final static String KEY_PREVENTAPPSHEET = "PreventAppSheet";
	protected final static String KEY_PREVENTMOVE = "PreventMove";
	protected final static String KEY_SMIMEENABLED = "SMIMEEnabled";
	protected final static String KEY_PAYLOADCERTIFICATEUUID = "PayloadCertificateUUID";
	protected final static String KEY_SMIMEENCRYPTIONCERTIFICATEUUID = "SMIMEEncryptionCertificateUUID";
	protected final static String KEY_SMIMESIGNINGCERTIFICATEUUID = "SMIMESigningCertificateUUID";
	protected final static String KEY_DISABLEMAILRECENTSSYNCING ="disableMailRecentsSyncing";
	public final static String KEY_HEADERMAGIC = "HeaderMagic";
	
	// ##################################
	// # Variables
	// ##################################
	
	/**
	 * Required. The server running the Exchange service.
	 */
	private NSString host;
	
	/**
	 * The user's authoritative email address, 
	 * and the primary email address of the account.
	 */
	private NSString eMailAddress;
	
	/**
	 * Optional but recommended. The user name used for authentication with the mail service.
	 */
	private NSString userName;
	
	/**
	 * Optional. The password of the user name used for authentication with the mail service. If the password is not specified, 
	 * the system will prompt the user for it before creating the user's account.
	 */
	private NSString password;
	
	/**
	 * Required. Whether or not to use SSL when accessing the mail server.
	 */
	private NSNumber ssl;
	
	/**
	 * Optional. The number of past days of email to synchronize.
	 * 
	 * Possible values:
	 * <ul>
	 * <li>0 for all</li>
	 * <li>1 for One Day</li>
	 * <li>2 for Three Days</li>
	 * <li>3 for One Week</li>
	 * <li>4 for Two Weeks</li>
	 * <li>5 for One Month</li>
	 * </ul>
	 */
	private NSNumber mailNumberOfPastDaysToSync;
	
	/**
	 * Optional. If this is set to YES, the user is prevented from sending mail from third-party applications. 
	 * That is, a user may still send mail from the Mail application, but may not send mail using your app.
	 */
	private NSNumber preventAppSheet;
	
	/**
	 * Optional. Defaults to NO. When set to YES, this payload prevents the user from moving messages from this account to or from any other account on the device. 
	 * Both the source and destination accounts must have this property set to YES to prevent the move.
	 */
	private NSNumber preventMove;
	
	/**
	 * Optional. Default is NO. Indicates whether S/MIME is enabled for the account.
	 */
	private NSNumber smimeEnabled;
	
	/**
	 * Optional. UUID of the certificate payload that this payload requires. This certificate is used for both signing and decryption.
	 * This key is required if the payload must be delivered over a supervised connection.
	 */
	private NSString payloadCertificateUUID; 
	
	/**
	 *  Optional. Specifies the UUID of the payloadCertificateUUID used for encryption on a per-identity basis.
	 */
	private NSString smimeEncryptionCertificateUUID;
	
	/**
	 * Optional. Specifies the UUID of the payloadCertificateUUID used for signing on a per-identity basis.
	 */
	private NSString smimeSigningCertificateUUID;
	
	/**
	 * Optional. Defaults to NO. If YES, turns off syncing of third-party app recents through Microsoft Exchange.
	 */
	private NSNumber disableMailRecentsSyncing;
	
	// ##################################
	// # Contructor
	// ##################################
	
	/**
	 * Constructor
	 */
	public EasAccount() {
		// A new instance gets its header values here. Each construction draws a new random UUID,
		// so two instances never share an identifier unless it is overwritten later.
		super();
		
		// Set the header
		this.setPayloadType(PAYLOAD_TYPE);
		this.setPayloadVersion(1);
		// Organization is set to an empty string here rather than left unset.
		this.setPayloadDescription("Configures device for use with Microsoft Exchange ActiveSync services.");
		this.setPayloadOrganization("");
		this.setPayloadDisplayName("Exchange ActiveSync");
		// The UUID is upper-cased before use. Example: "1a2b3c4d-0000-4000-8000-00000000abcd"
		// becomes "1A2B3C4D-0000-4000-8000-00000000ABCD".
		String uuid = UUID.randomUUID().toString().toUpperCase();
		this.setPayloadUUID(uuid);
		// The identifier is the same UUID with each hyphen replaced by a dot. Example:
		// "1A2B3C4D-0000-…" becomes "1A2B3C4D.0000.…". replaceAll takes a regex, and "-" outside
		// brackets matches only a literal hyphen.
		this.setPayloadIdentifier(uuid.replaceAll("-", "."));
	}
	
	// ##################################
	// #
	// # Inherited methods
	// #
	// ##################################

	protected void initFromDict(NSDictionary dict) throws Exception {
		// Overwrites every account field. A key missing from the dictionary sets its field to
		// null, so no value from before the call survives. A value of the wrong plist type throws
		// ClassCastException.
		setHost((NSString)dict.objectForKey(KEY_HOST));
		setEMailAddress((NSString)dict.objectForKey(KEY_EMAILADDRESS));
		setUserName((NSString)dict.objectForKey(KEY_USERNAME));
		setPassword((NSString)dict.objectForKey(KEY_PASSWORD));
		// Uses the private NSNumber overload so an absent SSL key leaves the field null instead of
		// false.
		setSsl((NSNumber)dict.objectForKey(KEY_SSL));
		// The number is taken as is, with no check that it lies in the documented 0 to 5 range.
		setMailNumberOfPastDaysToSync((NSNumber)dict.objectForKey(KEY_MAILNUMBEROFPASTDAYSTOSYNC));
		setPreventAppSheet((NSNumber)dict.objectForKey(KEY_PREVENTAPPSHEET));
		setPreventMove((NSNumber)dict.objectForKey(KEY_PREVENTMOVE));
		setSMimeEnabled((NSNumber)dict.objectForKey(KEY_SMIMEENABLED));
		setPayloadCertificateUUID((NSString)dict.objectForKey(KEY_PAYLOADCERTIFICATEUUID));
		setSMimeEncryptionCertificateUUID((NSString)dict.objectForKey(KEY_SMIMEENCRYPTIONCERTIFICATEUUID));
		setSMimeSigningCertificateUUID((NSString)dict.objectForKey(KEY_SMIMESIGNINGCERTIFICATEUUID));
		// The key for this field starts with a lowercase letter, unlike the other keys. Lookup is
		// case-sensitive, so the spelling must match the dictionary exactly.
		setDisableMailRecentsSyncing((NSNumber)dict.objectForKey(KEY_DISABLEMAILRECENTSSYNCING));
	}

	/**
	 * This value identifies the payload type this class handles.
	 */
	protected String getSupportedPayloadType() {
		return PAYLOAD_TYPE;
	}

	/**
	 * Basic header properties go in first, then the account keys. A later put with the same key
	 * would replace the earlier value. Only non-null fields are written.
	 */
	protected NSDictionary toDict() {
		NSDictionary dict = new NSDictionary();
		
		// appending basic properties
		appendBasicPropsToDict(dict);

		// the special properties
		if(host != null) {
			// Host is written only when set. No check here enforces it as required, so a
			// dictionary without Host can be produced.
			dict.put(KEY_HOST, host);	
		}
		if(eMailAddress != null) {
			dict.put(KEY_EMAILADDRESS, eMailAddress);	
		}
		if(userName != null) {
			dict.put(KEY_USERNAME, userName);	
		}
		if(password != null) {
			// The password is written only when set. When it is absent, the output carries no
			// Password key at all.
			dict.put(KEY_PASSWORD, password);	
		}
		if(ssl != null) {
			dict.put(KEY_SSL, ssl);	
		}
		if(mailNumberOfPastDaysToSync != null) {
			dict.put(KEY_MAILNUMBEROFPASTDAYSTOSYNC, mailNumberOfPastDaysToSync);	
		}
		if(preventAppSheet != null) {
			dict.put(KEY_PREVENTAPPSHEET, preventAppSheet);	
		}
		if(preventMove != null) {
			dict.put(KEY_PREVENTMOVE, preventMove);	
		}
		if(smimeEnabled != null) {
			dict.put(KEY_SMIMEENABLED, smimeEnabled);	
		}
		if(payloadCertificateUUID != null) {
			dict.put(KEY_PAYLOADCERTIFICATEUUID, payloadCertificateUUID);	
		}
		if(smimeEncryptionCertificateUUID != null) {
			dict.put(KEY_SMIMEENCRYPTIONCERTIFICATEUUID, smimeEncryptionCertificateUUID);	
		}
		if(smimeSigningCertificateUUID != null) {
			dict.put(KEY_SMIMESIGNINGCERTIFICATEUUID, smimeSigningCertificateUUID);	
		}
		if(disableMailRecentsSyncing != null) {
			dict.put(KEY_DISABLEMAILRECENTSSYNCING, disableMailRecentsSyncing);	
		}
		
		return dict;
	}
	
	// ##################################
	// #
	// # Getters and setters
	// #
	// ##################################
	
	private void setHost(NSString host) {
		// Private overload used only while parsing, so it can store null or the plist object
		// directly.
		this.host = host;
	}
	
	/**
	 * Required. The server running the Exchange service.
	 * @param host
	 */
	public void setHost(String host) {
		// Null clears the host, and toDict then omits the key.
		if(host == null) {
			this.host = null;
		}
		else {
			this.host = new NSString(host);
		}
	}
	
	/**
	 * Null means the host was never set or was missing from the parsed dictionary.
	 */
	public String getHost() {
		if(host != null) {
			return host.toString();
		}
		else {
			return null;
		}
	}
	
	/////////////////////////////////////////////////////////
	
	private void setEMailAddress(NSString eMailAddress) {
		this.eMailAddress = eMailAddress;
	}
	
	/**
	 * The user's authoritative email address, 
	 * and the primary email address of the account.
	 * @param eMailAddress new value
	 */
	public void setEMailAddress(String eMailAddress) {
		if(eMailAddress == null) {
			this.eMailAddress = null;
		}
		else {
			this.eMailAddress = new NSString(eMailAddress);
		}
	}

	/**
	 * The user's authoritative email address, 
	 * and the primary email address of the account.
	 * @return null if property is not set. value otherwise.
	 */
	public String getEMailAddress() {
		if(this.eMailAddress != null) {
			return this.eMailAddress.toString();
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
	 * Optional but recommended. The user name used for authentication with the mail service.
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
	 * Optional but recommended. The user name used for authentication with the mail service.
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
	
	private void setSsl(NSNumber ssl) {
		// Accepts null, which the public boolean setter cannot, so this is the only way back to
		// "not set".
		this.ssl = ssl;
	}
	
	/**
	 * Whether or not to use SSL when accessing the mail server.
	 * @param ssl
	 */
	public void setSsl(boolean ssl) {
		// Always stores true or false. After this call, getSsl never returns null and the SSL key
		// is always written.
		this.ssl = new NSNumber(ssl);
	}
	
	/**
	 * Three states: null for unset, otherwise the stored boolean.
	 */
	public Boolean getSsl() {
		if(ssl != null) {
			return ssl.boolValue();
		}
		else {
			return null;
		}
	}
	
	/////////////////////////////////////////////////////////
	
	private void setMailNumberOfPastDaysToSync(NSNumber mailNumberOfPastDaysToSync) {
		// Stores the parsed number without converting or checking it.
		this.mailNumberOfPastDaysToSync = mailNumberOfPastDaysToSync;
	}
	
	/**
	 *  Optional. The number of past days of email to synchronize.
	 *  
	 * Possible values:
	 * <ul>
	 * <li>0 for all</li>
	 * <li>1 for One Day</li>
	 * <li>2 for Three Days</li>
	 * <li>3 for One Week</li>
	 * <li>4 for Two Weeks</li>
	 * <li>5 for One Month</li>
	 * </ul>
	 * @param mailNumberOfPastDaysToSync
	 */
	public void setMailNumberOfPastDaysToSync(int mailNumberOfPastDaysToSync) {
		// Any int is stored. Values outside 0 to 5 are not rejected here and pass through to the
		// output unchanged.
		this.mailNumberOfPastDaysToSync = new NSNumber(mailNumberOfPastDaysToSync);
	}
	
	/**
	 * Null for unset. Otherwise returns the stored number as an int, so 0 ("all") is a real value
	 * distinct from unset.
	 */
	public Integer getMailNumberOfPastDaysToSync() {
		if(mailNumberOfPastDaysToSync != null) {
			return mailNumberOfPastDaysToSync.intValue();
		}
		else {
			return null;
		}
	}
	
	/////////////////////////////////////////////////////////
	
	private void setPreventAppSheet(NSNumber preventAppSheet) {
		this.preventAppSheet = preventAppSheet;
	}
	
	/**
	 *  Optional. If this is set to YES, the user is prevented from sending mail from third-party applications.
	 * @param preventAppSheet
	 */
	public void setPreventAppSheet(boolean preventAppSheet) {
		// Once called, the key is always emitted, even when the value is false.
		this.preventAppSheet = new NSNumber(preventAppSheet);
	}
	
	/**
	 * Null for unset, otherwise the stored boolean.
	 */
	public Boolean getPreventAppSheet() {
		if(preventAppSheet != null) {
			return preventAppSheet.boolValue();
		}
		else {
			return null;
		}
	}
	
	/////////////////////////////////////////////////////////
	
	private void setPreventMove(NSNumber preventMove) {
		this.preventMove = preventMove;
	}
	
	/**
	 *  Optional. Defaults to NO. When set to YES, this payload prevents the user from moving messages from this account to or from any other account on the device. 
	 * Both the source and destination accounts must have this property set to YES to prevent the move.
	 * @param preventMove
	 */
	public void setPreventMove(boolean preventMove) {
		// Setting false still writes the key, which differs from leaving it unset.
		this.preventMove = new NSNumber(preventMove);
	}
	
	/**
	 * Null for unset, otherwise the stored boolean.
	 */
	public Boolean getPreventMove() {
		if(preventMove != null) {
			return preventMove.boolValue();
		}
		else {
			return null;
		}
	}
	
	/////////////////////////////////////////////////////////
	
	private void setSMimeEnabled(NSNumber smimeEnabled) {
		this.smimeEnabled = smimeEnabled;
	}
	
	/**
	 *  Optional. Default is NO. Indicates whether S/MIME is enabled for the account.
	 * @param smimeEnabled
	 */
	public void setSMimeEnabled(boolean smimeEnabled) {
		// Always stores a value, so the key is written from then on.
		this.smimeEnabled = new NSNumber(smimeEnabled);
	}
	
	/**
	 * Null for unset, otherwise the stored boolean.
	 */
	public Boolean getSMimeEnabled() {
		if(smimeEnabled != null) {
			return smimeEnabled.boolValue();
		}
		else {
			return null;
		}
	}
	
	/////////////////////////////////////////////////////////
	
	private void setPayloadCertificateUUID(NSString payloadCertificateUUID) {
		this.payloadCertificateUUID = payloadCertificateUUID;
	}
	
	/**
	 * Optional. UUID of the certificate payload that this payload requires. This certificate is used for both signing and decryption.
	 * This key is required if the payload must be delivered over a supervised connection.
	 * @param payloadCertificateUUID
	 */
	public void setPayloadCertificateUUID(String payloadCertificateUUID) {
		// Null clears the certificate reference. Other strings are stored without checking their
		// UUID format.
		if(payloadCertificateUUID == null) {
			this.payloadCertificateUUID = null;
		}
		else {
			this.payloadCertificateUUID = new NSString(payloadCertificateUUID);
		}
	}

	/**
	 * Optional. UUID of the certificate payload that this payload requires. This certificate is used for both signing and decryption.
	 * This key is required if the payload must be delivered over a supervised connection.
	 * @return null if property is not set. value otherwise.
	 */
	public String getPayloadCertificateUUID() {
		if(this.payloadCertificateUUID != null) {
			return this.payloadCertificateUUID.toString();
		}
		else {
			return null;
		}
	}
	
	/////////////////////////////////////////////////////////
	
	private void setPassword(NSString password) {
		this.password = password;
	}
	
	/**
	 * Optional. The password of the user name used for authentication with the mail service. If the password is not specified, 
	 * the system will prompt the user for it before creating the user's account.
	 * @param password
	 */
	public void setPassword(String password) {
		// Null clears the password, and toDict then leaves the key out.
		if(password == null) {
			this.password = null;
		}
		else {
			this.password = new NSString(password);
		}
	}

	/**
	 * Optional. The password of the user name used for authentication with the mail service. If the password is not specified, 
	 * the system will prompt the user for it before creating the user's account.
	 * @return null if property is not set. value otherwise.
	 */
	public String getPassword() {
		// Returns the stored text. Null when no password was set or parsed.
		if(this.password != null) {
			return this.password.toString();
		}
		else {
			return null;
		}
	}
	
	
	/////////////////////////////////////////////////////////
	
	private void setSMimeEncryptionCertificateUUID(NSString smimeEncryptionCertificateUUID) {
		this.smimeEncryptionCertificateUUID = smimeEncryptionCertificateUUID;
	}
	
	/**
	 * Optional. Specifies the UUID of the certificate used for encryption on a per-identity basis.
	 * @param smimeEncryptionCertificateUUID
	 */
	public void setSMimeEncryptionCertificateUUID(String smimeEncryptionCertificateUUID) {
		// Null clears the value. The string is not checked against any certificate payload.
		if(smimeEncryptionCertificateUUID == null) {
			this.smimeEncryptionCertificateUUID = null;
		}
		else {
			this.smimeEncryptionCertificateUUID = new NSString(smimeEncryptionCertificateUUID);
		}
	}

	/**
	 * Optional. Specifies the UUID of the certificate used for encryption on a per-identity basis.
	 * @return null if property is not set. value otherwise.
	 */
	public String getSMimeEncryptionCertificateUUID() {
		if(this.smimeEncryptionCertificateUUID != null) {
			return this.smimeEncryptionCertificateUUID.toString();
		}
		else {
			return null;
		}
	}
	
	/////////////////////////////////////////////////////////
	
	private void setSMimeSigningCertificateUUID(NSString smimeSigningCertificateUUID) {
		this.smimeSigningCertificateUUID = smimeSigningCertificateUUID;
	}
	
	/**
	 * Optional. Specifies the UUID of the certificate used for signing on a per-identity basis.
	 * @param smimeSigningCertificateUUID
	 */
	public void setSMimeSigningCertificateUUID(String smimeSigningCertificateUUID) {
		// Null clears the value. The string is stored unchanged.
		if(smimeSigningCertificateUUID == null) {
			this.smimeSigningCertificateUUID = null;
		}
		else {
			this.smimeSigningCertificateUUID = new NSString(smimeSigningCertificateUUID);
		}
	}

	/**
	 * Optional. Specifies the UUID of the certificate used for signing on a per-identity basis.
	 * @return null if property is not set. value otherwise.
	 */
	public String getSMimeSigningCertificateUUID() {
		if(this.smimeSigningCertificateUUID != null) {
			return this.smimeSigningCertificateUUID.toString();
		}
		else {
			return null;
		}
	}
	
	/////////////////////////////////////////////////////////
	
	private void setDisableMailRecentsSyncing(NSNumber disableMailRecentsSyncing) {
		this.disableMailRecentsSyncing = disableMailRecentsSyncing;
	}
	
	/**
	 *  Optional. Defaults to NO. If YES, turns off syncing of third-party app recents through Microsoft Exchange.
	 * @param disableMailRecentsSyncing
	 */
	public void setDisableMailRecentsSyncing(boolean disableMailRecentsSyncing) {
		// Always stores a value, so the lowercase-initial key is written from then on.
		this.disableMailRecentsSyncing = new NSNumber(disableMailRecentsSyncing);
	}
	
	/**
	 * Null for unset, otherwise the stored boolean.
	 */
	public Boolean getDisableMailRecentsSyncing() {
		if(disableMailRecentsSyncing != null) {
			return disableMailRecentsSyncing.boolValue();
		}
		else {
			return null;
		}
	}


}
