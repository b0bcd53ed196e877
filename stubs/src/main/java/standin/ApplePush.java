/*
 * Stand-in for the Apple push notification service of MDM (settings
 * config.core.applePushServer{Development,Production}{Host,Port}): the binary interface over
 * TLS 1.2 with the customer's push certificate as client certificate. A client certificate out of
 * its validity is refused with the certificate_expired alert, as the service does; each
 * notification frame (command 0) is recorded as "PUSH <device token>" with its JSON payload.
 * TLS by BouncyCastle, which lets a server choose its alert.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.Certificate;
import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.ClientCertificateType;
import org.bouncycastle.tls.DefaultTlsServer;
import org.bouncycastle.tls.HashAlgorithm;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.SignatureAlgorithm;
import org.bouncycastle.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.tls.TlsCredentialedSigner;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.TlsServerProtocol;
import org.bouncycastle.tls.TlsUtils;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.impl.jcajce.JcaDefaultTlsCredentialedSigner;
import org.bouncycastle.tls.crypto.impl.jcajce.JcaTlsCrypto;
import org.bouncycastle.tls.crypto.impl.jcajce.JcaTlsCryptoProvider;

class ApplePush
{
	static void start(int port, final KeyStore keyStore, final char[] password) throws Exception
	{
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		final String alias = keyStore.aliases().nextElement();
		final PrivateKey key = (PrivateKey) keyStore.getKey(alias, password);
		final byte[] certificate = keyStore.getCertificate(alias).getEncoded();
		Thread acceptor = new Thread(new Runnable()
		{
			public void run()
			{
				while (true)
				{
					try
					{
						final Socket socket = server.accept();
						new Thread(new Runnable()
						{
							public void run()
							{
								serve(socket, key, certificate);
							}
						}).start();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		acceptor.start();
	}

	static void serve(Socket socket, final PrivateKey key, final byte[] certificate)
	{
		try
		{
			// Streams that leave the socket open when TLS fails, so that the client reads the alert.
			TlsServerProtocol protocol = new TlsServerProtocol(new FilterInputStream(socket.getInputStream())
			{
				public void close()
				{
				}
			}, new FilterOutputStream(socket.getOutputStream())
			{
				public void close() throws IOException
				{
					flush();
				}
			});
			final JcaTlsCrypto crypto = new JcaTlsCryptoProvider().setProvider(new BouncyCastleProvider()).create(new SecureRandom());
			try
			{
				protocol.accept(new DefaultTlsServer(crypto)
				{
					protected ProtocolVersion[] getSupportedVersions()
					{
						return ProtocolVersion.TLSv12.only();
					}

					protected TlsCredentialedSigner getRSASignerCredentials() throws IOException
					{
						Certificate chain = new Certificate(new TlsCertificate[] { crypto.createCertificate(certificate) });
						return new JcaDefaultTlsCredentialedSigner(new TlsCryptoParameters(context), crypto, key, chain,
								new SignatureAndHashAlgorithm(HashAlgorithm.sha256, SignatureAlgorithm.rsa));
					}

					public CertificateRequest getCertificateRequest()
					{
						return new CertificateRequest(new short[] { ClientCertificateType.rsa_sign, ClientCertificateType.ecdsa_sign },
								TlsUtils.getDefaultSupportedSignatureAlgorithms(context), null);
					}

					public void notifyClientCertificate(Certificate clientCertificate) throws IOException
					{
						if (clientCertificate.isEmpty())
						{
							throw new TlsFatalAlert(AlertDescription.bad_certificate);
						}
						try
						{
							((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
									new ByteArrayInputStream(clientCertificate.getCertificateAt(0).getEncoded()))).checkValidity();
						}
						catch (CertificateException e)
						{
							throw new TlsFatalAlert(AlertDescription.certificate_expired);
						}
					}
				});
			}
			catch (IOException refused)
			{
				socket.setSoTimeout(2000);
				while (socket.getInputStream().read() >= 0)
				{
				}
				return;
			}
			DataInputStream in = new DataInputStream(protocol.getInputStream());
			// Only the simple notification format, command 0, is read here, and a token of any
			// length is accepted. Apple's binary interface also takes the enhanced formats,
			// commands 1 and 2, and expects 32-byte tokens. Here a frame with any other command
			// byte just ends the loop, and the connection is closed.
			while (in.read() == 0)
			{
				byte[] token = new byte[in.readUnsignedShort()];
				in.readFully(token);
				byte[] payload = new byte[in.readUnsignedShort()];
				in.readFully(payload);
				StandIns.record("apns", "PUSH " + String.format("%0" + token.length * 2 + "x", new BigInteger(1, token)), payload);
			}
		}
		catch (EOFException e)
		{
			// the client closed the connection
		}
		catch (IOException e)
		{
			System.err.println("apns: " + e);
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				// closed already
			}
		}
	}
}
