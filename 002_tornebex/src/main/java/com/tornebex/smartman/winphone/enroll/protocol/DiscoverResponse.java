package com.tornebex.smartman.winphone.enroll.protocol;

/**
 * Small helper class that creates DiscoverResponse XMLs for use with Windows Phone 8 Enrollment.
 *
 */
public class DiscoverResponse {

	private static final String PLACEHOLDER_RELATESTO = "PLACEHOLDER_RELATESTO";
	private static final String PLACEHOLDER_POLICYSERVICEURL = "PLACEHOLDER_POLICYSERVICEURL";
	private static final String PLACEHOLDER_SERVICEURL = "PLACEHOLDER_SERVICEURL";
	
	/**
	 * Placeholders are replaced with String.replace, which substitutes every occurrence, so each
	 * token must appear only where a value belongs.
	 */
	private static final String XML_TEMPLATE = "<s:Envelope xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\">" +
			"<s:Header><a:Action s:mustUnderstand=\"1\">http://schemas.microsoft.com/windows/management/2012/01/enrollment/IDiscoveryService/DiscoverResponse</a:Action>" +
			"<ActivityId>d9eb2fdd-e38a-46ee-bd93-aea9dc86a3b8</ActivityId>" +
			"<a:RelatesTo>" + PLACEHOLDER_RELATESTO + "</a:RelatesTo></s:Header><s:Body>" +
			"<DiscoverResponse xmlns=\"http://schemas.microsoft.com/windows/management/2012/01/enrollment\"><DiscoverResult xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" +
			"<AuthPolicy>OnPremise</AuthPolicy><AuthUrl/><EnrollmentPolicyServiceUrl>" + PLACEHOLDER_POLICYSERVICEURL + "</EnrollmentPolicyServiceUrl><EnrollmentServiceUrl>" + PLACEHOLDER_SERVICEURL + "</EnrollmentServiceUrl>" +
			"<FederatedServiceName/><FederatedServicePolicy/></DiscoverResult></DiscoverResponse></s:Body></s:Envelope>"; 
	
	
	/**
	 * Returns the DiscoverResponse in XML format for Windows Phone 8 Enrollment.
	 * @param msgId the message-ID of the corresponding request.
	 * @param policyServiceUrl the URL of the enrollment policy service
	 * @param serviceUrl the URL of the enrollment service
	 * @return The xml-code to be returned in the body-part of the http-message
	 */
	public static String createDiscoverResponse(String msgId, String policyServiceUrl, String serviceUrl) {
		String ret = XML_TEMPLATE;
		// Only the device-supplied message id is escaped. The URLs are inserted as given, so they
		// must already be valid XML text. A null msgId throws NullPointerException in escapeXml.
		ret = ret.replace(PLACEHOLDER_RELATESTO, escapeXml(msgId));
		ret = ret.replace(PLACEHOLDER_POLICYSERVICEURL, policyServiceUrl);
		ret = ret.replace(PLACEHOLDER_SERVICEURL, serviceUrl);
		return ret;
	}
	
	// the message-ID comes from the device and must not break the XML structure
	private static String escapeXml(String value) {
		// "&" must be replaced first; otherwise the "&" of "&lt;" would become "&amp;lt;".
		// Example: "a<b" becomes "a&lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
}
