/*
 * Builds the text of an iOS MDM enrollment profile, a plist, from a fixed template.
 * getMdmProfileTemplate fills the CA certificate from BoUtil into a separate dictionary snippet,
 * then splices that snippet into the template, or removes the splice point when there is no
 * certificate. The access-rights, customer-URL and personalization placeholders are left
 * untouched, so the returned string is still a template with those marks in it.
 */
package com.tornebex.smartman.iosmdm.mdmprofile;

import com.tornebex.smartman.data.bo.BoUtil;

public class MdmProfile {
	/**
	 * Placeholder sitting between the pkcs12 dictionary and the MDM dictionary of the payload
	 * array; getMdmProfileTemplate always replaces it, with either the CA certificate dictionary
	 * or an empty string.
	 */
	private static final String CACERT_DICT_INSERTION_MARK = "INSERT_CA_CERTIFICATE_DICT_HERE";
	
	/**
	 * Embedded as the AccessRights integer of the MDM payload; getMdmProfileTemplate does not
	 * replace it, so it is still present in the returned text.
	 */
	public static final String ACCESS_RIGHTS_INSERTION_MARK = "1111111111";
	/**
	 * Public values for the AccessRights field, one named for iOS 4 and one for iOS 5; nothing
	 * shown here substitutes them.
	 */
	public static final String ACCESS_RIGHTS_IOS4="2047";
	public static final String ACCESS_RIGHTS_IOS5="8191";
	
	/**
	 * Built by string concatenation, so the two insertion marks become literal text inside it; the
	 * tab characters are kept but no line breaks are added.
	 */
	private static final String BOOTSTRAP_PROFILE_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">"
			+ "<plist version=\"1.0\">"
			+ "<dict>"
			+ "\t<key>PayloadContent</key>"
			+ "\t<array>"
			+ "\t\t<dict>"
			+ "\t\t\t<key>PayloadCertificateFileName</key>"
			+ "\t\t\t<string></string>"
			+ "\t\t\t<key>PayloadContent</key>"
			+ "\t\t\t<data>"
			+ "\t\t\tYQ=="
			+ "\t\t\t</data>"
			+ "\t\t\t<key>PayloadDescription</key>"
			+ "\t\t\t<string>Provides device authentication (certificate or identity).</string>"
			+ "\t\t\t<key>PayloadDisplayName</key>"
			+ "\t\t\t<string>REPLACE_WITH_CUSTOMER_URL Certification Authority</string>"
			+ "\t\t\t<key>PayloadIdentifier</key>"
			+ "\t\t\t<string>com.mdm.credential1</string>"
			+ "\t\t\t<key>PayloadOrganization</key>"
			+ "\t\t\t<string>REPLACE_WITH_CUSTOMER_URL</string>"
			+ "\t\t\t<key>PayloadType</key>"
			+ "\t\t\t<string>com.apple.security.root</string>"
			+ "\t\t\t<key>PayloadUUID</key>"
			+ "\t\t\t<string>00000000-0000-0000-0000-000000000000</string>"
			+ "\t\t\t<key>PayloadVersion</key>"
			+ "\t\t\t<integer>1</integer>"
			+ "\t\t</dict>"
			+ "\t\t<dict>"
			+ "\t\t\t<key>Password</key>"
			+ "\t\t\t<string>REPLACE_DURING_PERSONALIZATION</string>"
			+ "\t\t\t<key>PayloadCertificateFileName</key>"
			+ "\t\t\t<string></string>"
			+ "\t\t\t<key>PayloadContent</key>"
			+ "\t\t\t<data>"
			+ "\t\t\tYQ=="
			+ "\t\t\t</data>"
			+ "\t\t\t<key>PayloadDescription</key>"
			+ "\t\t\t<string>Provides device authentication (certificate or identity).</string>"
			+ "\t\t\t<key>PayloadDisplayName</key>"
			+ "\t\t\t<string>REPLACE_DURING_PERSONALIZATION</string>"
			+ "\t\t\t<key>PayloadIdentifier</key>"
			+ "\t\t\t<string>com.mdm.credential2</string>"
			+ "\t\t\t<key>PayloadOrganization</key>"
			+ "\t\t\t<string>REPLACE_WITH_CUSTOMER_URL</string>"
			+ "\t\t\t<key>PayloadType</key>"
			+ "\t\t\t<string>com.apple.security.pkcs12</string>"
			+ "\t\t\t<key>PayloadUUID</key>"
			+ "\t\t\t<string>REPLACE_DURING_PERSONALIZATION</string>"
			+ "\t\t\t<key>PayloadVersion</key>"
			+ "\t\t\t<integer>1</integer>"
			+ "\t\t</dict>"
            + CACERT_DICT_INSERTION_MARK
			+ "\t\t<dict>"
			+ "\t\t\t<key>AccessRights</key>"
			+ "\t\t\t<integer>" + ACCESS_RIGHTS_INSERTION_MARK + "</integer>"
			+ "\t\t\t<key>CheckInURL</key>"
			+ "\t\t\t<string>REPLACE_DURING_PERSONALIZATION</string>"
			+ "\t\t\t<key>IdentityCertificateUUID</key>"
			+ "\t\t\t<string>REPLACE_DURING_PERSONALIZATION</string>"
			+ "\t\t\t<key>PayloadDescription</key>"
			+ "\t\t\t<string>Configures Mobile Device Management.</string>"
			+ "\t\t\t<key>PayloadIdentifier</key>"
			+ "\t\t\t<string>com.mdm.mdm3</string>"
			+ "\t\t\t<key>PayloadOrganization</key>"
			+ "\t\t\t<string>REPLACE_WITH_CUSTOMER_URL</string>"
			+ "\t\t\t<key>PayloadType</key>"
			+ "\t\t\t<string>com.apple.mdm</string>"
			+ "\t\t\t<key>PayloadUUID</key>"
			+ "\t\t\t<string>REPLACE_DURING_PERSONALIZATION</string>"
			+ "\t\t\t<key>PayloadVersion</key>"
			+ "\t\t\t<integer>1</integer>"
			+ "\t\t\t<key>ServerURL</key>"
			+ "\t\t\t<string>REPLACE_DURING_PERSONALIZATION</string>"
			+ "\t\t\t<key>SignMessage</key>"
			+ "\t\t\t<true/>"
			+ "\t\t\t<key>Topic</key>"
			+ "\t\t\t<string>REPLACE_DURING_PERSONALIZATION</string>"
			+ "\t\t\t<key>UseDevelopmentAPNS</key>"
			+ "\t\t\t<false/>"
			+ "\t\t\t<key>CheckOutWhenRemoved</key>"
			+ "\t\t\t<true/>"
			+ "\t\t</dict>"
			+ "\t</array>"
			+ "\t<key>PayloadDescription</key>"
			+ "\t<string>This profile enables your company to manage your mobile device with Example Device Suite.</string>"
			+ "\t<key>PayloadDisplayName</key>"
			+ "\t<string>MDM enrollment profile</string>"
			+ "\t<key>PayloadIdentifier</key>"
			+ "\t<string>com.mdm</string>"
			+ "\t<key>PayloadOrganization</key>"
			+ "\t<string>REPLACE_WITH_CUSTOMER_URL</string>"
			+ "\t<key>PayloadRemovalDisallowed</key>"
			+ "\t<false/>"
			+ "\t<key>PayloadType</key>"
			+ "\t<string>Configuration</string>"
			+ "\t<key>PayloadUUID</key>"
			+ "\t<string>51D50B62-4289-4F2E-93BC-D01A112C3E34</string>"
			+ "\t<key>PayloadVersion</key>"
			+ "\t<integer>1</integer>"
			+ "</dict>"
			+ "</plist>";
	
	/**
	 * Marks where the base64 CA certificate goes inside CACERTIFICATE_DICT; it contains no regex
	 * metacharacters, so replaceAll matches it literally.
	 */
	private static final String CACERT_INSERTION_MARK = "REPLACE_WITH_CACERTIFICATE_BASE64";
	
	/**
	 * Optional extra root-certificate payload that is added to the profile only when a CA
	 * certificate is configured.
	 */
	private static final String CACERTIFICATE_DICT = " \t<dict> " +
            "\t\t<key>PayloadCertificateFileName</key> " +
            "\t\t<string></string> " +
            "\t\t<key>PayloadContent</key> " +
            "\t\t<data>" +
            "\t\t\tREPLACE_WITH_CACERTIFICATE_BASE64 " +
            "\t\t</data> " +
            "\t\t<key>PayloadDescription</key> " +
            "\t\t<string>CA certificate for MDM server.</string> " +
            "\t\t<key>PayloadDisplayName</key> " +
            "\t\t<string>REPLACE_WITH_CUSTOMER_URL MDM CA</string> " +
            "\t\t<key>PayloadIdentifier</key> " +
            "\t\t<string>com.mdm.credential3</string> " +
            "\t\t<key>PayloadOrganization</key> " +
            "\t\t<string>REPLACE_WITH_CUSTOMER_URL</string> " +
            "\t\t<key>PayloadType</key> " +
            "\t\t<string>com.apple.security.root</string> " +
            "\t\t<key>PayloadUUID</key> " +
            "\t\t<string>C142AB2D-C3AE-43F4-B48C-B42FA794320E</string> " +
            "\t\t<key>PayloadVersion</key> " +
            "\t\t<integer>1</integer> " +
            "\t</dict>";
	
	/**
	 * The CA certificate is fetched from BoUtil on every call, so the result follows the current
	 * configuration rather than a cached copy.
	 */
	public static String getMdmProfileTemplate() {
		String profileTemplate = BOOTSTRAP_PROFILE_TEMPLATE;
		
		// Stays empty when no certificate is available, so the later replacement deletes the
		// dictionary mark instead of leaving it in the plist.
		String caCertDict = "";
		String caCert = BoUtil.getInstance().getCoreWebsiteCaCertificateBase64();
        // Both null and the empty string count as no certificate.
        if(caCert != null && caCert.length() > 0) {
        	// The certificate is put into the snippet before the snippet goes into the template;
        	// replaceAll treats $ and backslash in the replacement specially, and neither occurs
        	// in the base64 alphabet.
        	caCertDict = CACERTIFICATE_DICT.replaceAll(CACERT_INSERTION_MARK, caCert);
        }
        
        // With an empty certificate the pkcs12 dictionary is followed directly by the MDM
        // dictionary; otherwise the CA dictionary sits between them as a third credential.
        profileTemplate = profileTemplate.replaceAll(CACERT_DICT_INSERTION_MARK, caCertDict);
        
        // Placeholders such as REPLACE_WITH_CUSTOMER_URL, REPLACE_DURING_PERSONALIZATION and the
        // access-rights mark are still in the returned text.
        return profileTemplate;
	}
}
