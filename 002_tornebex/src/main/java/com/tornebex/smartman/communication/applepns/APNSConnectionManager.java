package com.tornebex.smartman.communication.applepns;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.exception.ApplePushNotificationCertificateExpiredException;
import com.tornebex.smartman.data.bo.exception.ApplePushNotificationServiceException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.StringUtilities;
import com.tornebex.smartman.tools.base64.BASE64Encoder;
import com.tornebex.smartman.tools.x509.APNSKeystoreTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.hibernate.exception.ExceptionUtils;

/**
 * 
 * This class implements a singleton instance used to send push notifications to apple push notification service
 *                using a ssl socket connection.
 * 
 */
public class APNSConnectionManager {

    private static final Log logger = LogFactory.getLog(APNSConnectionManager.class);

    private static final String KEY_MANAGER_ALGORITHM = "sunx509";

    private static final byte COMMAND_TYPE_PUSH = 0;

    private static final String MDM_PUSH_COMMAND = "mdm";

    private static final int SOCKET_TIMEOUT = 60000;

    private Timer cleanerTimer;
    private static final int CLEANER_INTERVAL = 60000;
    /**
     * The timeout setting is in minutes and is scaled to milliseconds here, once, when the class
     * loads; for example a setting of 5 gives 300000 ms. A setting of 0 gives 0, so the cleaner
     * closes any socket that has been idle for more than 0 ms.
     */
    private static final int CLEANER_MAX_AGE = 60000 * BoUtil.getInstance().getCoreApplePushServerSocketInactivityTimeout();
    private Timer schedulerTimer = new Timer();

    private static final String APNS_CERT_EXPIRED = "certificate_expired";
    private static final String APNS_CERT_REVOKED = "certificate_revoked";
    private static final String APNS_SSL_EXCEPTION = "sslhandshakeexception";
    private static final String APNS_CERT_EXCEPTION = "applepushnotificationcertificateexception";

    private static APNSConnectionManager singleton;

    static {
        // The BouncyCastle provider is registered once, when the class loads, before any key store
        // or SSL setup.
        Security.addProvider( new BouncyCastleProvider() );
    }

    private Map<Integer, SSLSocketWithTimestamp> sockets; // map customer id to ssl socket

    /**
     * This singleton constructor starts a cleaner task and cleans up idle tcp/ip connections periodically.
     */
    private APNSConnectionManager() {
        logger.debug( "APNSConnectionManager()" );
        this.sockets = new HashMap<Integer, SSLSocketWithTimestamp>();
        startCleanerTask( CLEANER_INTERVAL, CLEANER_MAX_AGE ); // start cleaner task (cleans up old and invalid tcp
                                                               // connections) every minute
    }

    public static APNSConnectionManager getInstance() {
        // The instance is created lazily without any locking.
        if ( singleton == null ) {
            singleton = new APNSConnectionManager();
        }
        return singleton;
    }

    /**
     * This method sends a mdm push notification to an ios device asynchronously (in a timer task).
     * 
     * @param device The target device
     * @param pushToken The apns push token
     * @param mdmMagicValue The apns push magic value
     * @param enforceAndForget Used to indicate that a push notification should be set whether there is another push
     *            notification just active or not.
     * @param scheduledDate The date the trigger should get fired.
     * @return True if the notification has successfully been triggered, false otherwise.
     */
    public boolean scheduleMDMPushNotification( final DeviceDTO device, final String pushToken, final String mdmMagicValue,
            boolean enforceAndForget, Date scheduledDate ) {
        // This always returns true, because it only queues the task. Send failures inside the task
        // are logged and never reach the caller.
        schedulerTimer.schedule( new ScheduledTrigger( device, pushToken, mdmMagicValue, enforceAndForget ), scheduledDate );
        return true;
    }

    /**
     * 
     * This class is used to set up scheduled triggers
     * 
     */
    private class ScheduledTrigger extends TimerTask {

        private DeviceDTO device;
        private String pushToken;
        private String mdmMagicValue;
        private boolean enforceAndForget;

        public ScheduledTrigger( DeviceDTO device, String pushToken, String mdmMagicValue, boolean enforceAndForget ) {
            this.device = device;
            this.pushToken = pushToken;
            this.mdmMagicValue = mdmMagicValue;
            this.enforceAndForget = enforceAndForget;
        }

        @Override
        public void run() {
            try {
                sendMDMPushNotification( device, pushToken, mdmMagicValue, enforceAndForget );
            } catch (Exception e) {
                logger.warn( "could not send apns trigger for device \"" + device + "\"", e );
            }
        }

    }

    /**
     * 
     * This method sends a mdm push notification to an ios device. If a proxy is configured, the push notification
     *                message is tunneled via http connection the the apple push notification service
     * 
     * @param device The target device
     * @param pushToken The apns push token
     * @param mdmMagicValue The apns push magic value
     * @param enforceAndForget Used to indicate that a push notification should be set whether there is another push
     *            notification just active or not.
     * @return true if the notification has been sent, false if it was skipped because of the trigger attempt gap
     * @throws ApplePushNotificationServiceException
     * @throws ApplePushNotificationCertificateExpiredException
     */
    public boolean sendMDMPushNotification( DeviceDTO device, String pushToken, String mdmMagicValue, boolean enforceAndForget )
            throws ApplePushNotificationServiceException, ApplePushNotificationCertificateExpiredException {
        logger.debug( "sendMDMPushNotification()" );
        DeviceUtils utils = new DeviceUtils();

        // determine customer first
        Customer customer;
        try {
            CustomerBO customerBo = new CustomerBO();
            customer = customerBo.getDetailed( device.getCustomerId() );
        } catch (Exception e) {
            throw new ApplePushNotificationServiceException( "Could not load customer", e );
        }

        // check whether certificate is expired or revoked
        if ( customer.isAPNSExpired() ) {
            throw new ApplePushNotificationCertificateExpiredException( "ApplePushNotificationService - certificate expired" );
        }

        if ( customer.isAPNSRevoked() ) {
            throw new ApplePushNotificationCertificateExpiredException( "ApplePushNotificationService - certificate revoked" );
        }

        // check retry attempt time gap
        if ( !enforceAndForget ) {
            String lastTrigger = utils.getProperty( device, "Last Sync Trigger" );
            if ( lastTrigger!= null && !lastTrigger.isEmpty() ) {
                // The stored value must be a millisecond timestamp. Any other text makes parseLong
                // throw NumberFormatException, which is not caught here.
                long triggerTimestamp = Long.parseLong( lastTrigger );
                // The minimum gap is configured in minutes; for example, 10 gives 600000 ms. A
                // trigger sent within that time of the stored timestamp is skipped and the method
                // returns false.
                if ( ( ( System.currentTimeMillis() - triggerTimestamp ) < ( BoUtil.getInstance()
                        .getCoreMinApnsTriggerAttemptGap() * 60 * 1000L ) ) ) {
                    logger.debug( "skipping notification for device \"" + device + "\" because last trigger was sent at "
                            + new Date( triggerTimestamp ) );
                    return false;
                }
            }
        }
        // send push message
        try {
            byte[] pushNotification = createMDMPushNotificationMessage( pushToken, mdmMagicValue );

            // use proxy via tunnel if possible
            if ( !BoUtil.getInstance().getCoreHttpProxyHost().isEmpty()
                    && BoUtil.getInstance().getCoreHttpProxyPort() != 0 ) {
                // try to send push notification via proxy tunnel first
                if ( sendMDMPushNotificationViaProxyTunnel( customer, pushToken, mdmMagicValue, pushNotification ) ) {
                    logger.info( "push notification successfully sent to apns proxy tunnel, device=\"" + device + "\"" );
                } else {
                    logger.debug( "push notification could not be sent to apns proxy tunnel" );
                    if ( BoUtil.getInstance().getCoreApplePushServerProxyEnabled() ) {
                        sendMDMPushNotificationViaProxy( pushNotification );
                        logger.info( "push notification successfully sent to apns proxy, device=\"" + device + "\"" );
                    } else {
                        // if sending via proxy tunnel fails, use normal ssl connection as last option
                        sendMDMPushNotificationViaSSLSocket( customer, pushNotification );
                        logger.info( "push notification successfully sent to apns server, device=\"" + device + "\"" );
                    }
                }
            } else {
                // try to send via http proxy
                if ( BoUtil.getInstance().getCoreApplePushServerProxyEnabled() ) {
                    sendMDMPushNotificationViaProxy( pushNotification );
                    logger.info( "push notification successfully sent to apns proxy, device=\"" + device + "\"" );
                } else {
                    sendMDMPushNotificationViaSSLSocket( customer, pushNotification );
                    logger.info( "push notification successfully sent to apns server, device=\"" + device + "\"" );
                }
            }
            // The timestamp is stored only after a successful send and only when enforceAndForget
            // is false, so forced sends neither check nor reset the gap.
            if ( !enforceAndForget ) {
                utils.setProperty( device, "Last Sync Trigger", String.valueOf( System.currentTimeMillis() ), "server" );
            }
            return true;
        } catch (Exception e) {
            // The exception is classified by its deepest cause, because the handshake failure
            // usually arrives wrapped. When there is no cause, the exception itself is used.
            Throwable th = ExceptionUtils.getRootCause( e );
            if ( th == null ) {
                th = e;
            }
            // The root cause is matched by its lower-cased class name and by message text, so the
            // customer is flagged as expired only when an SSL handshake failure reports an expired
            // certificate. Once flagged, later sends for this customer stop at the expiry check
            // near the top of this method.
            if ( ( th.getClass().toString().toLowerCase().contains( APNS_SSL_EXCEPTION ) )
                    && ( th.getMessage().contains( APNS_CERT_EXPIRED ) ) ) {
                try {
                    CustomerBO bo = new CustomerBO();
                    customer.setAPNSExpired( true );
                    // Saving the flag is best effort. If saving fails, only a warning is logged
                    // and the original send failure is still thrown below.
                    bo.setDetailed( customer, "[system]" );
                } catch (Exception innerException) {
                    logger.warn( "sendMDMPushNotification() - could not set APNS expired flag for customer with id: "
                            + device.getCustomerId() );
                }
            }
            // The same matching is used for revocation. A handshake failure reports either an
            // expired or a revoked certificate, so at most one of the two flags is set by a single
            // failure.
            if ( ( th.getClass().toString().toLowerCase().contains( APNS_SSL_EXCEPTION ) )
                    && ( th.getMessage().contains( APNS_CERT_REVOKED ) ) ) {
                try {
                    CustomerBO bo = new CustomerBO();
                    customer.setAPNSRevoked( true );
                    bo.setDetailed( customer, "[system]" );
                } catch (Exception innerException) {
                    logger.warn( "sendMDMPushNotification() - could not set APNS revoked flag for customer with id: "
                            + device.getCustomerId() );
                }
            }
            throw new ApplePushNotificationServiceException( "could not send apns push message, device=\"" + device + "\"", e );
        }
    }

    /**
     * This method first contacts an external proxy to establsh a tcp tunnel, then builds a ssl connection over this
     * socket.
     * 
     * @param customer the customer inwhose behalf the mdm push notification should be set
     * @param pushToken The iOS device apns push token
     * @param value The iOS device apns push magic value
     * @param pushNotification The mdm apns push notification bytes
     * @return true if notification has successfully been stored to network stack, false otherwise.
     * @throws ApplePushNotificationServiceException
     */
    private boolean sendMDMPushNotificationViaProxyTunnel( Customer customer, String pushToken, String value,
            byte[] pushNotification ) throws Exception {
        logger.debug( "sendMDMPushNotificationViaProxyTunnel()" );
        // Setup, write and retry all run while holding the map lock, so only one send uses the
        // cached sockets at a time. The cleaner also holds this lock, so it cannot close a socket
        // in the middle of a write.
        synchronized (sockets) {
            SSLSocketWithTimestamp socket = null;
            int retries = 0;
            while ( true ) {
                try {
                    socket = getSSLSocketForCustomerProxyTunnel( customer );
                } catch (Exception e) {
                    return false;
                }
                if ( socket == null ) {
                    // A null socket means the tunnel or the SSL socket could not be set up. This
                    // shares the two-attempt limit with write failures, so one failed setup
                    // followed by one failed write also ends the loop.
                    if ( ++retries >= 2 ) {
                        return false;
                    }
                    continue;
                }
                try {
                    logger.debug( "created push notification \"" + new String( pushNotification ) + "\"" );
                    OutputStream out = socket.getOutputStream();
                    out.write( pushNotification );
                    out.flush();

                    // update last activity property
                    socket.setLastActivity( System.currentTimeMillis() );

                    // close socket if inactivity timeout is 0 (do not reuse sockets)
                    if ( BoUtil.getInstance().getCoreApplePushServerSocketInactivityTimeout() == 0 ) {
                        sockets.remove( socket );
                        socket.close();
                    }
                    logger.debug( "message sent" );
                    return true;
                } catch (Exception e) { // timeout or socket closed exception
                    if ( socket != null ) {
                        try {
                            sockets.remove( socket );
                            socket.close();
                        } catch (Exception ex) {
                            logger.error( "could not close socket", ex );
                        }
                    }
                    Throwable th = ExceptionUtils.getRootCause( e );
                    if ( th == null ) {
                        th = e;
                    }
                    // A certificate that is expired or revoked will fail again on a retry, so the
                    // exception is raised at once instead of retrying. The caller's catch block
                    // then sets the matching flag on the customer.
                    if ( ( th.getClass().toString().toLowerCase().contains( APNS_SSL_EXCEPTION ) )
                            && ( ( th.getMessage().contains( APNS_CERT_EXPIRED ) ) || ( th.getMessage()
                                    .contains( APNS_CERT_REVOKED ) ) ) ) {
                        throw new ApplePushNotificationServiceException( e );
                    }
                    // The loop makes at most two attempts in all. A return of false makes the
                    // caller fall back to the http proxy or to a direct SSL socket.
                    if ( ++retries >= 2 ) {
                        return false;
                    }
                    logger.warn( "could not send push notification, retrying. Reason: " + e.getMessage() );
                }
            }
        }
    }

    /**
     * This method returns a cached ssl socket for a given customer. If necessary it establishes a new ssl connection
     * tunneled through the given http proxy using a CONNECT method to a given host and port.
     * 
     * @param customer
     * @return a cached ssl socket for a given customer
     */
    private SSLSocketWithTimestamp getSSLSocketForCustomerProxyTunnel( Customer customer ) {
        logger.debug( "getSSLSocketForCustomerProxyTunnel()" );
        SSLSocketWithTimestamp socket = null;
        InputStream keystoreIn = null;
        Socket tunnel = null;
        int customerId = customer.getId();
        try {
            // check if there is an active connection for given customer
            if ( ( sockets.containsKey( customerId ) ) && ( sockets.get( customerId ).isConnected() )
                    && ( !sockets.get( customerId ).isClosed() ) ) {
                logger.info( "found an active socket for customer id " + customerId );
                socket = sockets.get( customerId );
                return socket;
            }
            logger.info( "create new socket for customer id " + customerId );

            BoUtil boUtil = BoUtil.getInstance();

            // create TCP tunnel for ssl connection
            String tunnelHost = boUtil.getCoreHttpProxyHost();
            Integer tunnelPort = boUtil.getCoreHttpProxyPort();
            tunnel = new Socket( tunnelHost, tunnelPort.intValue() );

            // check wether given certificate has a development or prod environment
            APNSKeystoreTools apnsTools = new APNSKeystoreTools( customerId );

            String host;
            int port;

            if ( apnsTools.isDevelopmentCert() ) {
                host = boUtil.getCoreApplePushServerDevelopmentHost();
                port = boUtil.getCoreApplePushServerDevelopmentPort();
            } else {
                host = boUtil.getCoreApplePushServerProductionHost();
                port = boUtil.getCoreApplePushServerProductionPort();
            }

            // send CONNECT command as first message over tunnel in order to create an end to end tcp connection to remote
            // apns server
            doTunnelHandshake( tunnel, host, port );
            String keystorePwd = customer.getPropertyValue( "APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD" );
            keystorePwd = BoUtil.getInstance().decryptValue( keystorePwd );
            if ( keystorePwd == null ) {
                throw new Exception( "could not find keystore password" );
            }

            // initialize ssl socket and connect to host
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance( KEY_MANAGER_ALGORITHM );
            keyManagerFactory.init( apnsTools.getKeystore(), keystorePwd.toCharArray() );

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance( "SunX509" );
            trustManagerFactory.init( BoUtil.getInstance().getCoreSSLTrustStore() );

            SSLContext sslContext = SSLContext.getInstance( "SSL" );
            sslContext.init( keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom() );

            SSLSocketFactory pushSSLSocketFactory = sslContext.getSocketFactory();

            // Set handshake permitted to true to establish connection to remote apns server
            // Now we have an end to end connection to the APNS server which eventually goes
            // really through the proxies
            socket = new SSLSocketWithTimestamp( (SSLSocket) pushSSLSocketFactory
                    .createSocket( tunnel, host, port, true ) );
            socket.setSoTimeout( SOCKET_TIMEOUT );
            sockets.put( customerId, socket );

            return socket;
        } catch (Exception e) {
            logger.warn( "could not send mdm push notification", e );

            // The tunnel is closed only on failure. On success it stays open under the cached SSL
            // socket.
            if ( tunnel != null ) {
                try {
                    tunnel.close();
                } catch (IOException ioe) {
                    logger.warn( "could not close tunnel socket", ioe );
                }
            }
            return null;
        } finally {
            if ( keystoreIn != null ) {
                try {
                    keystoreIn.close();
                } catch (IOException ioex) {
                    logger.error( "could not close certificate inputstream", ioex );
                }
            }
        }
    }

    /**
     * This method uses a connection to a given socket to establish a tunnel to hostname:port.
     * 
     * @param tunnel the socket connected to the http proxy
     * @param host
     * @param port
     * @throws IOException
     */
    private void doTunnelHandshake( Socket tunnel, String host, int port ) throws IOException {
        logger.debug( "doTunnelHandshake()" );
        OutputStream out = tunnel.getOutputStream();

        // Send the connect request
        String message = "CONNECT " + host + ":" + port + " HTTP/1.0\n" + "User-Agent: "
                + "com.tornebex.smartman" + "\r\n\r\n";
        byte[] b = null;
        try {
            // The proxy request is encoded as 7-bit ASCII when that charset is supported; if it is
            // not, the platform default is used.
            b = message.getBytes( "ASCII7" );
        } catch (UnsupportedEncodingException ignored) {
            b = message.getBytes(); // Hope it's 7-bit safe.
        }
        out.write( b );
        out.flush();
        // The response may be terminated by bare linefeeds as well as by CRLF,
        // so carriage returns are skipped and only linefeeds are counted.
        byte[] reply = new byte[200];
        int replyLength = 0;
        int newlinesSeen = 0;
        boolean headerDone = false; // Done on first newline

        InputStream in = tunnel.getInputStream();

        // The end of the proxy reply header is detected as two linefeeds in a row. Carriage
        // returns are skipped and do not reset the count, so both "\n\n" and "\r\n\r\n" end the
        // loop.
        while ( newlinesSeen < 2 ) {
            int i = in.read();
            if ( i < 0 ) {
                throw new IOException( "Unexpected EOF from proxy" );
            }
            if ( i == '\n' ) {
                headerDone = true;
                ++newlinesSeen;
            } else if ( i != '\r' ) {
                newlinesSeen = 0;
                // Only the status line is kept, up to 200 bytes. Later header lines are read and
                // thrown away so the stream starts exactly at the tunneled data.
                if ( !headerDone && replyLength < reply.length ) {
                    reply[replyLength++] = (byte) i;
                }
            }
        }
        String replyStr;
        try {
            replyStr = new String( reply, 0, replyLength, "ASCII7" );
        } catch (UnsupportedEncodingException ignored) {
            replyStr = new String( reply, 0, replyLength );
        }

        // We check for Connection Established regardless of the HTTP version in the reply
        if ( replyStr.toLowerCase().indexOf( "200 connection established" ) == -1 ) {
            throw new IOException( "Unable to tunnel through. Proxy returns \"" + replyStr + "\"" );
        }

        // tunneling Handshake was successful!
    }

    /**
     * This method sends a mdm push notification to apple push notification service via defined http proxy service.
     * 
     * @param pushNotification The mdm apns push notification bytes
     * @throws ApplePushNotificationServiceException
     */
    private void sendMDMPushNotificationViaProxy( byte[] pushNotification ) throws ApplePushNotificationServiceException {
        logger.debug( "sendMDMPushNotificationViaProxy()" );
        OutputStream out = null;
        try {
            logger.debug( "created push notification \"" + new String( pushNotification ) + "\"" );

            // base64 encode push notification
            String b64 = new BASE64Encoder().encode( pushNotification );

            // create url connection
            URL url = new URL( BoUtil.getInstance().getCoreApplePushServerProxyUrl() );
            HttpURLConnection conn = null;

            // With an https URL and a configured trust store, the connection trusts only that
            // store. Without a trust store, the default JVM trust settings apply.
            if ( BoUtil.getInstance().getCoreApplePushServerProxyUrl().startsWith( "https://" ) ) {
                KeyStore trustStore = BoUtil.getInstance().getCoreSSLTrustStore();
                if ( trustStore != null ) {
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance( "SunX509" );
                    trustManagerFactory.init( trustStore );

                    SSLContext context = SSLContext.getInstance( "SSL" );
                    context.init( null, trustManagerFactory.getTrustManagers(), new SecureRandom() );
                    conn = (HttpsURLConnection) url.openConnection();
                    ( (HttpsURLConnection) conn ).setSSLSocketFactory( context.getSocketFactory() );
                } else {
                    conn = (HttpsURLConnection) url.openConnection();
                }
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setRequestMethod( "POST" );
            conn.setDoInput( true );
            conn.setDoOutput( true );

            // write base64 encoded push notification to proxy server
            out = conn.getOutputStream();
            // The body is the base64 text of the binary frame, written in the platform default
            // charset.
            out.write( b64.getBytes() );
            out.flush();

            int responseCode = conn.getResponseCode();
            // Any status other than 200 is an error. 400 and 500 get their own messages, and every
            // error is wrapped again by the catch below.
            if ( responseCode != 200 ) {
                if ( responseCode == 400 ) {
                    throw new ApplePushNotificationServiceException( "request is malformed" );
                } else if ( responseCode == 500 ) {
                    throw new ApplePushNotificationServiceException( "proxy could not connect to apple push notification service" );
                } else {
                    throw new ApplePushNotificationServiceException( "proxy returned unknown status code " + responseCode );
                }
            }
            logger.debug( "notification sent" );
        } catch (Exception e) {
            throw new ApplePushNotificationServiceException( "could not send mdm push notification", e );
        } finally {
            if ( out != null ) {
                try {
                    out.close();
                } catch (IOException e) {
                    logger.error( "could not close inputstream to apple push notification proxy", e );
                }
            }
        }
    }

    /**
     * This method sends a mdm push notification message to the apple push notification service including the given ios
     * device push token and apns magic value.
     * 
     * @param customer the customer inwhose behalf the mdm push notification should be set
     * @param pushNotification The mdm apns push notification bytes
     * @throws ApplePushNotificationServiceException
     */
    private void sendMDMPushNotificationViaSSLSocket( Customer customer, byte[] pushNotification )
            throws ApplePushNotificationServiceException {
        logger.debug( "sendMDMPushNotificationViaSSLSocket()" );
        synchronized (sockets) {
            SSLSocketWithTimestamp socket;
            int retries = 0;
            while ( true ) {
                try {
                    // A connection failure is not retried here; only write failures lead to a
                    // second attempt.
                    socket = getSSLSocketForCustomer( customer );
                } catch (Exception e) {
                    throw new ApplePushNotificationServiceException( "could not connect to apple push server", e );
                }
                try {
                    logger.debug( "created push notification \"" + new String( pushNotification ) + "\"" );
                    OutputStream out = socket.getOutputStream();
                    out.write( pushNotification );
                    out.flush();

                    // update last activity property
                    socket.setLastActivity( System.currentTimeMillis() );

                    // close socket immediately if inactivity timeout is 0 (dont reuse sockets)
                    if ( BoUtil.getInstance().getCoreApplePushServerSocketInactivityTimeout() == 0 ) {
                        sockets.remove( socket );
                        socket.close();
                    }
                    break;
                } catch (Exception e) { // timeout or socket closed exception
                    if ( socket != null ) {
                        try {
                            sockets.remove( socket );
                            socket.close();
                        } catch (Exception ex) {
                            logger.error( "could not close socket", ex );
                        }
                    }
                    // This applies the same certificate check as the tunnel path: an expired or
                    // revoked certificate is thrown at once instead of retried.
                    Throwable th = ExceptionUtils.getRootCause( e );
                    if ( th == null ) {
                        th = e;
                    }
                    if ( ( th.getClass().toString().toLowerCase().contains( APNS_SSL_EXCEPTION ) )
                            && ( ( th.getMessage().contains( APNS_CERT_EXPIRED ) ) || ( th.getMessage()
                                    .contains( APNS_CERT_REVOKED ) ) ) ) {
                        throw new ApplePushNotificationServiceException( e );
                    }
                    // This path also gives up after two attempts, but it throws instead of
                    // returning false, because there is no further fallback.
                    if ( ++retries >= 2 ) {
                        throw new ApplePushNotificationServiceException( "could not send mdm push notification", e );
                    }
                    logger.warn( "could not send push notification, retrying. Reason: " + e.getMessage() );
                }
            }
        }
    }

    /**
     * This method creates the proper byte array to send to the given ios device.
     * 
     * @param token The iOS device apns push token
     * @param value The iOS device apns push magic value
     * @return The mdm apns push notification message
     * @throws Exception either if the token or the magic value have not the right format or the message itself could not
     *             be created.
     */
    private byte[] createMDMPushNotificationMessage( String token, String value ) throws Exception {
        logger.debug( "createMDMPushNotificationMessage()" );
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        // value of command (0)

        byteStream.write( COMMAND_TYPE_PUSH );

        // device token

        byte[] tokenBytes = StringUtilities.hexStringToByteArray( token );
        int tokenLength = tokenBytes.length;

        // The token length is written as two bytes, big-endian, before the token. For example, a
        // 32-byte token gives 0x00 0x20. Lengths above 65535 do not fit and lose their upper bits.
        byteStream.write( (byte) ( ( tokenLength & 0x0000FF00 ) >> 8 ) );
        byteStream.write( (byte) ( tokenLength & 0x000000FF ) );

        byteStream.write( tokenBytes );

        // push message

        String pushMessage = "{" + "\"" + MDM_PUSH_COMMAND + "\"" + ":" + "\"" + value + "\"" + "}";
        // This uses the platform default charset, so the length written below is a byte count in
        // that charset, not a character count.
        byte[] pushMessageBytes = pushMessage.getBytes();
        int pushMessageLength = pushMessageBytes.length;

        byteStream.write( (byte) ( ( pushMessageLength & 0x0000FF00 ) >> 8 ) );
        byteStream.write( (byte) ( pushMessageLength & 0x000000FF ) );

        byteStream.write( pushMessageBytes );

        return byteStream.toByteArray();
    }

    /**
     * This method returns a ssl socket connection for a given customer.
     * 
     * @param customer
     * @return the ssl socket for a given customer
     * @throws Exception
     */
    private SSLSocketWithTimestamp getSSLSocketForCustomer( Customer customer ) throws Exception {
        logger.debug( "getSSLSocketForCustomer()" );
        SSLSocketWithTimestamp socket = null;
        InputStream keystoreIn = null;
        int customerId = customer.getId();

        try {
            // check if there is an active connection for given customer
            if ( ( sockets.containsKey( customerId ) ) && ( sockets.get( customerId ).isConnected() )
                    && ( !sockets.get( customerId ).isClosed() ) ) {
                logger.info( "found an active socket for customer id " + customerId );
                socket = sockets.get( customerId );
            } else {
                logger.info( "create new socket for customer id " + customerId );
                APNSKeystoreTools apnsTools = new APNSKeystoreTools( customerId );

                String keystorePwd = customer.getPropertyValue( "APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD" );
                keystorePwd = BoUtil.getInstance().decryptValue( keystorePwd );
                if ( keystorePwd == null ) {
                    throw new Exception( "could not find keystore password" );
                }

                // init key manager
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance( KEY_MANAGER_ALGORITHM );
                keyManagerFactory.init( apnsTools.getKeystore(), keystorePwd.toCharArray() );
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance( "SunX509" );
                trustManagerFactory.init( BoUtil.getInstance().getCoreSSLTrustStore() );

                SSLContext sslContext = SSLContext.getInstance( "SSL" );
                sslContext.init( keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom() );

                // create socket
                SSLSocketFactory pushSSLSocketFactory = sslContext.getSocketFactory();
                BoUtil boUtil = BoUtil.getInstance();

                // check wether given certificate has a development or prod environment
                if ( apnsTools.isDevelopmentCert() ) {
                    socket = new SSLSocketWithTimestamp( (SSLSocket) pushSSLSocketFactory.createSocket(
                            boUtil.getCoreApplePushServerDevelopmentHost(), boUtil.getCoreApplePushServerDevelopmentPort() ) );
                } else {
                    socket = new SSLSocketWithTimestamp( (SSLSocket) pushSSLSocketFactory.createSocket(
                            boUtil.getCoreApplePushServerProductionHost(), boUtil.getCoreApplePushServerProductionPort() ) );
                }
                // The read timeout of 60 s bounds blocking reads on this socket; writes are not
                // affected by it.
                socket.setSoTimeout( SOCKET_TIMEOUT );
                sockets.put( customerId, socket );
            }
        } finally {
            if ( keystoreIn != null ) {
                try {
                    keystoreIn.close();
                } catch (IOException ioex) {
                    logger.error( "could not close certificate inputstream", ioex );
                }
            }
        }
        return socket;
    }

    private class CleanerTask extends TimerTask {

        private int maxAge;

        public CleanerTask( int maxAge ) {
            super();
            this.maxAge = maxAge;
        }

        public void run() {
            long now = System.currentTimeMillis();
            ArrayList<Integer> releaseList = new ArrayList<Integer>();
            int cnt = 0;
            // This holds the same lock as the send paths, so a socket is never closed while a send
            // is using it.
            synchronized (sockets) {
                Iterator<Integer> iter = sockets.keySet().iterator();
                while ( iter.hasNext() ) {
                    Integer key = iter.next();
                    SSLSocketWithTimestamp socket = sockets.get( key );
                    // Sockets idle for longer than maxAge milliseconds are closed.
                    if ( now - socket.getLastActivity() > maxAge ) {
                        logger.info( "closing socket for customerId \"" + key + "\"" );
                        ++cnt;
                        try {
                            socket.close();
                        } catch (Exception e) {
                            logger.error( "could not close socket", e );
                        }
                        // Keys are first collected and removed after the scan, so the key set is
                        // not changed while it is being iterated.
                        releaseList.add( key );
                    }
                }
                iter = releaseList.iterator();
                while ( iter.hasNext() ) {
                    sockets.remove( iter.next() );
                }
                if ( cnt > 0 ) {
                    logger.info( "finished cleaning APNSConnectionManager sockets, removed " + cnt + " sockets." );
                }
            }
        }
    }

    /**
     * Starts the cleaner task. If the current task is already running, cancels that task and starts a new one with the new
     * parameters.
     * 
     * @param interval
     * @param maxAge
     */
    public void startCleanerTask( long interval, int maxAge ) {
        logger.debug( "startCleanerTask()" );
        // Cancelling the old timer before creating a new one keeps only one cleaner running.
        if ( cleanerTimer != null ) {
            cleanerTimer.cancel();
        }

        cleanerTimer = new Timer();
        // The first run happens one interval after start, then it repeats every interval.
        cleanerTimer.schedule( new CleanerTask( maxAge ), interval, interval );
    }

    /**
     * Stops the cleaner task.
     */
    public void stopCleanerTask() {
        logger.debug( "stopCleanerTask()" );
        if ( cleanerTimer != null ) {
            cleanerTimer.cancel();
        }
    }
}
