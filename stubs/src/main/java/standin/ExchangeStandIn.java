/*
 * Stand-in for the Exchange ActiveSync server behind the EAS proxy (setting config.eas.exchangeUrl).
 * It answers an OPTIONS request with the ActiveSync headers of the server (versions and commands it
 * offers) and a POST with the request's own body (WBXML content type), and records every request
 * in the record folder's exchange.log.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

class ExchangeStandIn
{
	static void start(int port) throws IOException
	{
		StandIns.http(port, "exchange", new StandIns.Answer()
		{
			public byte[] answer(HttpExchange exchange, byte[] body)
			{
				Headers headers = exchange.getResponseHeaders();
				headers.add("MS-Server-ActiveSync", "14.3");
				if ("OPTIONS".equals(exchange.getRequestMethod()))
				{
					headers.add("Allow", "OPTIONS,POST");
					headers.add("MS-ASProtocolVersions", "2.0,2.1,2.5,12.0,12.1,14.0,14.1");
					headers.add("MS-ASProtocolCommands", "Sync,SendMail,SmartForward,SmartReply,GetAttachment,FolderSync,"
							+ "FolderCreate,FolderDelete,FolderUpdate,MoveItems,GetItemEstimate,MeetingResponse,Search,Settings,Ping,"
							+ "ItemOperations,Provision,ResolveRecipients,ValidateCert");
					return new byte[0];
				}
				headers.add("Content-Type", "application/vnd.ms-sync.wbxml");
				// Echoes the request body, where Exchange sends its own WBXML reply.
				return body;
			}
		});
	}
}
