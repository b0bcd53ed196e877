/*
 * Local stand-ins for the outside servers that the program talks to and that cannot be had here.
 * Started with the program (server/start.sh); each one listens on the port its setting in
 * mdm_system points at, answers plainly and records every request it receives in
 * <record folder>/<name>.log (one line of method, path and body, body Base64-encoded).
 * Usage: java standin.StandIns <record folder> <TLS key store (PKCS12, password "standins")>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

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
		Ldap.start(18389);
		Smtp.start(18025);
		// The usage report, the SMS gateway and the push relays of the agent app and of Windows
		// Phone accept and record what they get.
		http(18102, "usagereport", NOTHING);
		http(18103, "sms", NOTHING);
		http(18104, "c2dm", GoogleMessaging.C2DM);
		http(18105, "mpns", NOTHING);
		http(18106, "apnsapp", NOTHING);
		http(18107, "appstore", new AppStore());
		// Over TLS with the stand-ins' key (its certificate is in the trust store of the runs):
		// Apple push, and the services at fixed addresses whose names the runs map to this machine.
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream(args[1]), TLS_PASSWORD);
		ApplePush.start(18195, keyStore, TLS_PASSWORD);
		ApplePush.start(18196, keyStore, TLS_PASSWORD);
		KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
		keys.init(keyStore, TLS_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		HttpsServer names = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		names.setHttpsConfigurator(new HttpsConfigurator(tls));
		serve(names, "/WebObjects/", "vpp", new AppleVpp());
		serve(names, "/gcm/", "gcm", GoogleMessaging.GCM);
		serve(names, "/", "appstore", new AppStore());
		names.start();
		Bes.start(18110, 18111, keys.getKeyManagers());
		// The SCEP certificate authority's challenge (the code asks http://localhost/<context>/GetChallenge.groovy):
		// a new one-time password for each request.
		http(80, "scepchallenge", new Answer()
		{
			public byte[] answer(HttpExchange exchange, byte[] body)
			{
				return (UUID.randomUUID().toString().replace("-", "") + "\n").getBytes(StandardCharsets.UTF_8);
			}
		});
		ExchangeStandIn.start(18109);
		WinPhoneEnrollmentTokenStandIn.start(18108);
	}

	/** Password of the stand-ins' TLS key store (the second argument). */
	static final char[] TLS_PASSWORD = "standins".toCharArray();

	/** The answer of a stand-in that only accepts. */
	static final Answer NOTHING = new Answer()
	{
		public byte[] answer(HttpExchange exchange, byte[] body)
		{
			return new byte[0];
		}
	};

	/** What a stand-in answers to one request (status 200). */
	interface Answer
	{
		byte[] answer(HttpExchange exchange, byte[] body) throws IOException;
	}

	static void http(int port, final String name, final Answer answer) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		serve(server, "/", name, answer);
		server.start();
	}

	static void serve(HttpServer server, String path, final String name, final Answer answer)
	{
		server.createContext(path, new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				byte[] body = read(exchange.getRequestBody());
				record(name, exchange.getRequestMethod() + " " + exchange.getRequestURI(), body);
				byte[] response = answer.answer(exchange, body);
				// Status is always 200, even where the real service would answer with an error.
				exchange.sendResponseHeaders(200, response.length == 0 ? -1 : response.length);
				OutputStream out = exchange.getResponseBody();
				out.write(response);
				out.close();
			}
		});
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
