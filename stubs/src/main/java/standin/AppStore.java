/*
 * Stand-in for the iTunes app search and lookup (the setting config.core.itunesAppSearchUrl, and
 * the fixed address reached through the host name mapping of the runs). A lookup finds the app
 * with the asked id, a search one app named by the search term.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

class AppStore implements StandIns.Answer
{
	public byte[] answer(HttpExchange exchange, byte[] body) throws UnsupportedEncodingException
	{
		String query = exchange.getRequestURI().getRawQuery();
		String id = parameter(query, "id");
		String term = parameter(query, "term");
		String name = id != null ? "App " + id : term != null ? term : "";
		String trackId = id != null ? id : String.valueOf(Math.abs(name.hashCode()));
		// Always one result, even for an id the store lacks; the iTunes lookup then answers with
		// resultCount 0 and no results.
		return ("{\"resultCount\":1,\"results\":[{\"kind\":\"software\",\"trackId\":" + trackId + ",\"trackName\":\""
				+ name.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"bundleId\":\"com.example.app" + trackId
				+ "\"}]}").getBytes(StandardCharsets.UTF_8);
	}

	private static String parameter(String query, String name) throws UnsupportedEncodingException
	{
		for (String pair : (query == null ? "" : query).split("&"))
		{
			if (pair.startsWith(name + "="))
			{
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}
}
