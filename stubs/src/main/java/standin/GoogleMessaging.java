/*
 * Stand-in for Google's push services to the Android agent: C2DM (client login and send, at the
 * settings' URLs) and GCM (at its fixed address, reached through the host name mapping of the
 * runs). Each message is accepted and given a message id.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GoogleMessaging
{
	private static final AtomicLong MESSAGE_IDS = new AtomicLong(System.currentTimeMillis());

	/** C2DM: ClientLogin answers an auth token, a send answers the message id. */
	static final StandIns.Answer C2DM = new StandIns.Answer()
	{
		public byte[] answer(HttpExchange exchange, byte[] body)
		{
			String answer = exchange.getRequestURI().getPath().endsWith("/ClientLogin")
					? "SID=standin\nLSID=standin\nAuth=standin-" + MESSAGE_IDS.incrementAndGet() + "\n"
					: "id=0:" + MESSAGE_IDS.incrementAndGet() + "\n";
			return answer.getBytes(StandardCharsets.UTF_8);
		}
	};

	/** GCM: one result with a message id per registration id of the JSON request. */
	static final StandIns.Answer GCM = new StandIns.Answer()
	{
		public byte[] answer(HttpExchange exchange, byte[] body)
		{
			Matcher ids = Pattern.compile("\"registration_ids\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(new String(body, StandardCharsets.UTF_8));
			StringBuilder results = new StringBuilder();
			int count = 0;
			for (Matcher id = Pattern.compile("\"[^\"]+\"").matcher(ids.find() ? ids.group(1) : ""); id.find(); count++)
			{
				results.append(count == 0 ? "" : ",").append("{\"message_id\":\"0:").append(MESSAGE_IDS.incrementAndGet()).append("\"}");
			}
			// All ids succeed; GCM reports a failure per unknown registration id.
			return ("{\"multicast_id\":" + MESSAGE_IDS.incrementAndGet() + ",\"success\":" + count + ",\"failure\":0,\"canonical_ids\":0,"
					+ "\"results\":[" + results + "]}").getBytes(StandardCharsets.UTF_8);
		}
	};
}
