/*
 * Stand-in for the enrollment token service of the Windows Phone company app store (setting
 * config.core.winphoneDalvavioEnrollmentTokenUrl). It answers every request with an application
 * enrollment token file (.aetx): a provisioning document whose EnrollmentToken parameter, under the
 * characteristic named by the enterprise id, holds the Base64 of a token naming that enterprise.
 * The token carries no enterprise certificate. Requests are recorded in the record folder's
 * enrollmenttoken.log.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

class WinPhoneEnrollmentTokenStandIn
{
	static final String ENTERPRISE_ID = "{5D1A59A1-3C7E-4A2B-8F0D-6E2C9B4A7D10}";

	static void start(int port) throws IOException
	{
		StandIns.http(port, "enrollmenttoken", new StandIns.Answer()
		{
			public byte[] answer(HttpExchange exchange, byte[] body)
			{
				exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
				String token = Base64.getEncoder().encodeToString(("<AET><EnterpriseId Value=\"" + ENTERPRISE_ID + "\"/></AET>")
						.getBytes(StandardCharsets.UTF_8));
				return ("<wap-provisioningdoc><characteristic type=\"EnterpriseAppManagement\"><characteristic type=\"" + ENTERPRISE_ID
						+ "\"><parm name=\"EnrollmentToken\" value=\"" + token + "\"/></characteristic></characteristic>"
						+ "</wap-provisioningdoc>").getBytes(StandardCharsets.UTF_8);
			}
		});
	}
}
