/*
 * Builds one TLS socket factory when constructed and passes each createSocket call straight to it.
 * The constructor initialises a trust manager factory with the key store that BoUtil returns and
 * wraps it in a TLS context. If any step throws a GeneralSecurityException, it logs the error and
 * uses the JVM's default SSL socket factory instead. getDefault builds a new instance on every
 * call, so the trust store is fetched again for each factory.
 */
package com.tornebex.smartman.data.bo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Socket factory for "ldaps" connections (JNDI property java.naming.ldap.factory.socket). The
 * server certificate is checked against the SSL trust store of the server settings, or against
 * the default trust store of the JRE if none is configured.
 */
public class LdapSSLSocketFactory extends SocketFactory {

	private static final Log logger = LogFactory.getLog(LdapSSLSocketFactory.class);

	private final SSLSocketFactory factory;

	public LdapSSLSocketFactory() {
		SSLSocketFactory sslFactory;
		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(BoUtil.getInstance().getCoreSSLTrustStore());
			SSLContext context = SSLContext.getInstance("TLS");
			// The null key managers and null SecureRandom make the context take the provider's
			// defaults for those, so only the trust managers are chosen here.
			context.init(null, trustManagerFactory.getTrustManagers(), null);
			sslFactory = context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			logger.error("could not initialize ssl with the configured trust store, using the default", e);
			// This fallback ignores the configured trust store; a runtime exception thrown by
			// BoUtil is not caught here and leaves the constructor.
			sslFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		}
		// The final field is assigned exactly once on either path, so each later createSocket call
		// uses the same factory.
		factory = sslFactory;
	}

	/**
	 * Called by JNDI to get the factory.
	 */
	public static SocketFactory getDefault() {
		return new LdapSSLSocketFactory();
	}

	@Override
	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return factory.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return factory.createSocket(address, port, localAddress, localPort);
	}
}
