package com.tornebex.smartman.winphone.enroll.protocol;

/**
 * Small helper class that creates GetPoliciesResponse XMLs for use with Windows Phone 8 Enrollment.
 * The response holds one certificate policy: a 2048 bit key and SHA-1 with RSA as signature.
 *
 */
public class GetPoliciesResponse {

	/**
	 * A token that occurs nowhere else in the template, so the replacement touches only the
	 * RelatesTo value.
	 */
	private static final String PLACEHOLDER_RELATESTO = "PLACEHOLDER_RELATESTO";

	/**
	 * The placeholder is replaced with String.replace, which substitutes every occurrence, so the
	 * token must appear only where the value belongs.
	 */
	private static final String XML_TEMPLATE = "<s:Envelope xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\">" +
			"<s:Header><a:Action s:mustUnderstand=\"1\">http://schemas.microsoft.com/windows/pki/2009/01/enrollmentpolicy/IPolicy/GetPoliciesResponse</a:Action>" +
			"<a:RelatesTo>" + PLACEHOLDER_RELATESTO + "</a:RelatesTo></s:Header>" +
			"<s:Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
			"<GetPoliciesResponse xmlns=\"http://schemas.microsoft.com/windows/pki/2009/01/enrollmentpolicy\"><response>" +
			"<policyID/><policyFriendlyName xsi:nil=\"true\"/><nextUpdateHours xsi:nil=\"true\"/><policiesNotChanged xsi:nil=\"true\"/>" +
			"<policies><policy><policyOIDReference>0</policyOIDReference><cAs xsi:nil=\"true\"/><attributes>" +
			"<commonName>CEPUnitTest</commonName><policySchema>3</policySchema>" +
			"<certificateValidity><validityPeriodSeconds>1209600</validityPeriodSeconds><renewalPeriodSeconds>172800</renewalPeriodSeconds></certificateValidity>" +
			"<permission><enroll>true</enroll><autoEnroll>false</autoEnroll></permission>" +
			"<privateKeyAttributes><minimalKeyLength>2048</minimalKeyLength><keySpec xsi:nil=\"true\"/><keyUsageProperty xsi:nil=\"true\"/>" +
			"<permissions xsi:nil=\"true\"/><algorithmOIDReference xsi:nil=\"true\"/><cryptoProviders xsi:nil=\"true\"/></privateKeyAttributes>" +
			"<revision><majorRevision>101</majorRevision><minorRevision>0</minorRevision></revision>" +
			"<supersededPolicies xsi:nil=\"true\"/><privateKeyFlags xsi:nil=\"true\"/><subjectNameFlags xsi:nil=\"true\"/>" +
			"<enrollmentFlags xsi:nil=\"true\"/><generalFlags xsi:nil=\"true\"/><hashAlgorithmOIDReference>0</hashAlgorithmOIDReference>" +
			"<rARequirements xsi:nil=\"true\"/><keyArchivalAttributes xsi:nil=\"true\"/><extensions xsi:nil=\"true\"/>" +
			"</attributes></policy></policies></response><cAs xsi:nil=\"true\"/>" +
			"<oIDs><oID><value>1.3.14.3.2.29</value><group>1</group><oIDReferenceID>0</oIDReferenceID><defaultName>szOID_OIWSEC_sha1RSASign</defaultName></oID></oIDs>" +
			"</GetPoliciesResponse></s:Body></s:Envelope>";

	/**
	 * Returns the GetPoliciesResponse in XML format for Windows Phone 8 Enrollment.
	 * @param msgId the message-ID of the corresponding request.
	 * @return The xml-code to be returned in the body-part of the http-message
	 */
	public static String createGetPoliciesResponse(String msgId) {
		// The policy is fixed whatever the request asks: certificates are valid 1209600 seconds
		// (14 days), with a renewal period of 172800 seconds (2 days). policyOIDReference and
		// hashAlgorithmOIDReference 0 point to the oID entry with oIDReferenceID 0. A null msgId
		// throws NullPointerException in escapeXml.
		return XML_TEMPLATE.replace(PLACEHOLDER_RELATESTO, escapeXml(msgId));
	}

	// the message-ID comes from the device and must not break the XML structure
	private static String escapeXml(String value) {
		// The ampersand has to be replaced first; otherwise the ampersands of the entities added
		// later would be escaped again, and "<" would turn into "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

}
