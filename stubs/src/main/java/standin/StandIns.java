/*
 * Local stand-ins for the outside servers that the program talks to and that cannot be had here.
 * Started with the program (server/start.sh); each one listens on the port its setting in
 * mdm_system points at, answers plainly and records every request it receives in
 * <record folder>/<name>.log (one line of method, path and body, body Base64-encoded).
 * Usage: java standin.StandIns <record folder>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class StandIns
{
	private static File recordFolder;

	public static void main(String[] args) throws Exception
	{
		recordFolder = new File(args[0]);
		recordFolder.mkdirs();
		// The licence server always refuses.
		http(18101, "license", new Answer()
		{
			public byte[] answer(HttpExchange exchange, byte[] body)
			{
				return ("<licenseInfoRequest><account>unknown</account><serverUrl>unknown</serverUrl><status>1</status>"
						+ "<errorReason>licence key refused</errorReason></licenseInfoRequest>").getBytes(StandardCharsets.UTF_8);
			}
		});
	}

	/** What a stand-in answers to one request (status 200). */
	interface Answer
	{
		byte[] answer(HttpExchange exchange, byte[] body) throws IOException;
	}

	static void http(int port, final String name, final Answer answer) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				byte[] body = read(exchange.getRequestBody());
				record(name, exchange.getRequestMethod() + " " + exchange.getRequestURI(), body);
				byte[] response = answer.answer(exchange, body);
				exchange.sendResponseHeaders(200, response.length == 0 ? -1 : response.length);
				OutputStream out = exchange.getResponseBody();
				out.write(response);
				out.close();
			}
		});
		server.start();
	}

	static synchronized void record(String name, String what, byte[] body) throws IOException
	{
		FileOutputStream out = new FileOutputStream(new File(recordFolder, name + ".log"), true);
		try
		{
			out.write((what + " " + Base64.getEncoder().encodeToString(body) + "\n").getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			out.close();
		}
	}

	static byte[] read(InputStream in) throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0;)
		{
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}
}
