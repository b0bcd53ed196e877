/*
 * Reads the EAS proxy settings once from the configuration store through DataBaseAccess, then
 * holds them as a process-wide singleton. getInstance runs initConfiguration under a class lock
 * the first time it is called. initConfiguration reads every key through a typed helper that falls
 * back to a default when the stored value is blank, then checks the required settings. Password
 * entries are Base64-decoded and RC4-decrypted before they are kept. If setup fails, the flag
 * stays false, so each later getInstance call retries, while the getters still answer with
 * whatever values were stored.
 */
package com.tornebex.easproxy.config;

import com.tornebex.easproxy.db.DataBaseAccess;
import com.tornebex.easproxy.utils.BASE64Decoder;
import com.tornebex.smartman.tools.rc4.RC4;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class EASProxyConfiguration {

    private static Log logger = LogFactory.getLog(EASProxyConfiguration.class);

    /**
     * RC4 key bytes used by decryptValue, built from the literal with the platform default
     * charset.
     */
    private static final byte[] BYTES = "RC4_KEY_PLACEHOLDER".getBytes();
    /**
     * Values that count as true in getConfiguredBooleanValue, compared ignoring case.
     */
    public static final String VALUE_ENABLED = "1";
    public static final String VALUE_TRUE = "true";
    public static final String VALUE_YES = "yes";
    
    /**
     * Each PROPS_ key is looked up in DataBaseAccess, and the DEFAULT_ constant beside it is used
     * when the stored value is absent or blank.
     */
    private static final String PROPS_EAS_EXCHANGE_URL  = "config.eas.exchangeUrl";
    private static final String DEFAULT_EAS_EXCHANGE_URL= "";
    private static final String PROPS_EAS_VERIFICATION_ENABLED= "config.eas.verificationEnabled";
    private static final boolean DEFAULT_EAS_VERIFICATION_ENABLED = true;
    private static final String PROPS_EAS_RESPONSE_CODE_ACCESS_DENIED  = "config.eas.responseCodeAccessDenied";
    private static final int    DEFAULT_EAS_RESPONSE_CODE_ACCESS_DENIED= 403;
    private static final String PROPS_EAS_RESPONSE_CODE_INTERNAL_ERROR  = "config.eas.responseCodeInternalError";
    private static final int    DEFAULT_EAS_RESPONSE_CODE_INTERNAL_ERROR= 500;
    private static final String PROPS_EAS_EXCHANGE_CONNECT_TIMEOUT  = "config.eas.exchangeConnectTimeout";
    private static final int    DEFAULT_EAS_EXCHANGE_CONNECT_TIMEOUT= 10;
    private static final String PROPS_EAS_ACCESS_LOG_PATH  = "config.eas.accessLogPath";
    private static final String DEFAULT_EAS_ACCESS_LOG_PATH= "";
    private static final String PROPS_EAS_SSL_KEYSTORE  = "config.eas.sslKeystore";
    private static final String DEFAULT_EAS_SSL_KEYSTORE= "";
    private static final String PROPS_EAS_SSL_KEYSTORE_PASSWORD  = "config.eas.sslKeystorePassword";
    private static final String DEFAULT_EAS_SSL_KEYSTORE_PASSWORD= "";
    private static final String PROPS_EAS_SSL_TRUSTSTORE  = "config.eas.sslTruststore";
    private static final String DEFAULT_EAS_SSL_TRUSTSTORE= "";
    private static final String PROPS_EAS_SSL_TRUSTSTORE_PASSWORD  = "config.eas.sslTruststorePassword";
    private static final String DEFAULT_EAS_SSL_TRUSTSTORE_PASSWORD= "";
    private static final String PROPS_EAS_ACTIVESYNCID_RESOLVER_ENABLED  = "config.eas.activeSyncIdResolverEnabled";
    private static final boolean DEFAULT_EAS_ACTIVESYNCID_RESOLVER_ENABLED= false;
    private static final String PROPS_EAS_ACTIVESYNC_USERNAME_PROPERTY  = "config.eas.activeSyncUsernameProperty";
    private static final String DEFAULT_EAS_ACTIVESYNC_USERNAME_PROPERTY= "";
    private static final String PROPS_EAS_PERMISSION_DENIED_CACHE_TIMEOUT  = "config.eas.permissionDeniedCacheTimeout";
    private static final long DEFAULT_EAS_PERMISSION_DENIED_CACHE_TIMEOUT= 30;
    private static final String PROPS_EAS_PERMISSION_ALLOWED_CACHE_TIMEOUT  = "config.eas.permissionAllowedCacheTimeout";
    /**
     * 30*20 evaluates to 600.
     */
    private static final long DEFAULT_EAS_PERMISSION_ALLOWED_CACHE_TIMEOUT= 30*20;
    private static final String PROPS_EAS_ACCESLOG_COMMITINTERVAL  = "config.eas.accesLogCommitInterval";
    private static final int    DEFAULT_EAS_ACCESLOG_COMMITINTERVAL= 5;
    
    private String  exchangeUrl;
    private int     exchangeConnectTimeout;
    private boolean verificationEnabled;
    private int     responseCodeAccessDenied;
    private int     responseCodeInternalError;
    private String  accessLogPath;
    private String  sslKeystore;
    private String  sslKeystorePassword;
    private String  sslTruststore;
    private String  sslTruststorePassword;
    private boolean activeSyncIdResolverEnabled;
    private String  activeSyncIdResolverProperty;
    private long    permissionDeniedCacheTimeout;
    private long    permissionAllowedCacheTimeout;
    private int     accesLogCommitInterval;
    
    /**
     * Read without the lock on the fast path of getInstance, so it must be volatile. It becomes
     * true only after initConfiguration returns without throwing.
     */
    private volatile boolean initialized = false;

    // STATIC SINGLETON FACTORY

    private static EASProxyConfiguration singleton = new EASProxyConfiguration();

    /**
     * Private so the eagerly built singleton is the only instance.
     */
    private EASProxyConfiguration() {}

    /**
     * Double-checked locking: the outer check skips the lock once setup has succeeded, and the
     * inner check stops a second thread from loading again after the first finished. Failures are
     * logged, not thrown, so callers always get the instance back.
     */
    public static EASProxyConfiguration getInstance() {
        if (!singleton.initialized) {
            synchronized (EASProxyConfiguration.class) {
                if (!singleton.initialized) {
                    try {
                        singleton.initConfiguration();
                        // Set only after all reads and checks pass. Any exception leaves it false,
                        // so the next call loads everything again.
                        singleton.initialized = true;
                    }
                    catch (MisconfigurationException mce) {
                        logger.error("Eas proxy is configured incorrectly [" + mce.getMessage() + "]. " +
                                 "EAS proxy will not work until proxy is configured correctly");
                    }
                    catch (Exception e) {
                        logger.error("Failed to configure eas proxy. " +
                                     "EAS proxy will not work until proxy is configured correctly", e);
                    }
                }
            }
        }
        return singleton;
    }

    /**
     * Reads every setting before any check, so all of them are logged even when validation then
     * fails. If a lookup throws partway through, the fields after it keep their Java defaults
     * (null, 0 or false).
     */
    private void initConfiguration() throws Exception {
        logger.debug("initConfiguration()");
        DataBaseAccess dbAccess = DataBaseAccess.getInstance();
        exchangeUrl = getConfiguredStringValue( dbAccess, PROPS_EAS_EXCHANGE_URL, DEFAULT_EAS_EXCHANGE_URL);
        exchangeConnectTimeout = getConfiguredIntegerValue( dbAccess, PROPS_EAS_EXCHANGE_CONNECT_TIMEOUT, DEFAULT_EAS_EXCHANGE_CONNECT_TIMEOUT);
        verificationEnabled = getConfiguredBooleanValue( dbAccess, PROPS_EAS_VERIFICATION_ENABLED, DEFAULT_EAS_VERIFICATION_ENABLED);
        responseCodeAccessDenied = getConfiguredIntegerValue( dbAccess, PROPS_EAS_RESPONSE_CODE_ACCESS_DENIED, DEFAULT_EAS_RESPONSE_CODE_ACCESS_DENIED);
        responseCodeInternalError = getConfiguredIntegerValue( dbAccess, PROPS_EAS_RESPONSE_CODE_INTERNAL_ERROR, DEFAULT_EAS_RESPONSE_CODE_INTERNAL_ERROR);
        accessLogPath = getConfiguredStringValue( dbAccess, PROPS_EAS_ACCESS_LOG_PATH, DEFAULT_EAS_ACCESS_LOG_PATH);
        sslKeystore = getConfiguredStringValue( dbAccess, PROPS_EAS_SSL_KEYSTORE, DEFAULT_EAS_SSL_KEYSTORE);
        sslKeystorePassword = getConfiguredPasswordValue( dbAccess, PROPS_EAS_SSL_KEYSTORE_PASSWORD, DEFAULT_EAS_SSL_KEYSTORE_PASSWORD);
        sslTruststore = getConfiguredStringValue( dbAccess, PROPS_EAS_SSL_TRUSTSTORE, DEFAULT_EAS_SSL_TRUSTSTORE);
        sslTruststorePassword = getConfiguredPasswordValue( dbAccess, PROPS_EAS_SSL_TRUSTSTORE_PASSWORD, DEFAULT_EAS_SSL_TRUSTSTORE_PASSWORD);
        activeSyncIdResolverEnabled = getConfiguredBooleanValue( dbAccess, PROPS_EAS_ACTIVESYNCID_RESOLVER_ENABLED, DEFAULT_EAS_ACTIVESYNCID_RESOLVER_ENABLED);
        activeSyncIdResolverProperty = getConfiguredStringValue( dbAccess, PROPS_EAS_ACTIVESYNC_USERNAME_PROPERTY, DEFAULT_EAS_ACTIVESYNC_USERNAME_PROPERTY);
        accesLogCommitInterval = getConfiguredIntegerValue( dbAccess, PROPS_EAS_ACCESLOG_COMMITINTERVAL, DEFAULT_EAS_ACCESLOG_COMMITINTERVAL);
        permissionDeniedCacheTimeout = getConfiguredLongValue( dbAccess, PROPS_EAS_PERMISSION_DENIED_CACHE_TIMEOUT, DEFAULT_EAS_PERMISSION_DENIED_CACHE_TIMEOUT);
        permissionAllowedCacheTimeout = getConfiguredLongValue( dbAccess, PROPS_EAS_PERMISSION_ALLOWED_CACHE_TIMEOUT, DEFAULT_EAS_PERMISSION_ALLOWED_CACHE_TIMEOUT);
        
        if( (exchangeUrl ==null || exchangeUrl.trim().length()<1) ){
            throw new MisconfigurationException("required configuration \""+PROPS_EAS_EXCHANGE_URL+"\" is missing");
        }
        else if( !exchangeUrl.toLowerCase().startsWith("http://") && 
                 !exchangeUrl.toLowerCase().startsWith("https://") ){
            throw new MisconfigurationException("the protocol for configuration \""+PROPS_EAS_EXCHANGE_URL+"\" is not allowed");
        }

        // The access log path has an empty default, so it must be set in the store or setup fails.
        if( accessLogPath ==null || accessLogPath.trim().length()<1 ){
            throw new MisconfigurationException("required configuration \""+PROPS_EAS_ACCESS_LOG_PATH+"\" is missing");
        }
        
        // The username property is required only when the resolver is switched on. With the
        // resolver off, an empty property is accepted.
        if( activeSyncIdResolverEnabled &&
            (activeSyncIdResolverProperty ==null || activeSyncIdResolverProperty.trim().length()<1) ){
            throw new MisconfigurationException("required configuration \""+PROPS_EAS_ACTIVESYNC_USERNAME_PROPERTY+"\" is missing");
        }

        logger.info("Eas proxy is configured completely");
    }
    
    /**
     * A value that is only whitespace counts as absent and gets the default. Otherwise the stored
     * string is returned as read, untrimmed.
     */
    private String getConfiguredStringValue(DataBaseAccess dbAccess, String configKey, String defaultConfig) throws Exception {
        String configValue = null;
        configValue = dbAccess.getConfigurationValue(configKey);
        if( configValue ==null || configValue.trim().length() ==0 ){
            configValue = defaultConfig;
        }
        // Long values are shortened in the log. For a 150-character value the header shows the
        // total length 150, followed by characters 0 to 98 and the last 10 characters, 140 to 149.
        if( configValue.length() <=100 ){
            logger.info("setting config \""+configKey+"\" to \""+configValue+"\"");
        }
        else {
            logger.info("setting config \""+configKey+"\" to (100/"+configValue.length()+" characters) \""+configValue.substring(0,99)+"\" ..... (last 10 characters \""+configValue.substring(configValue.length()-10)+"\")");
        }
        return configValue;
    }

    /**
     * The Integer constructor does not trim, so " 15" fails to parse just like "abc". Both are
     * logged and replaced by the default, while "15" becomes 15.
     */
    private int getConfiguredIntegerValue(DataBaseAccess dbAccess, String configKey, int defaultConfig) throws Exception {
        String configStringValue    = null;
        Integer configIntegerValue  = null;
        configStringValue = dbAccess.getConfigurationValue(configKey);
        if( configStringValue ==null || configStringValue.trim().length() ==0 ){
            configIntegerValue = defaultConfig;
        }
        else {
            try {
                configIntegerValue = new Integer(configStringValue);
            }
            catch( NumberFormatException nfe ){
                logger.error("could convert string to integer, using default value", nfe);
                configIntegerValue = defaultConfig;
            }
        }
        logger.info("setting config \""+configKey+"\" to \""+configIntegerValue+"\"");
        return configIntegerValue;
    }

    /**
     * Same flow as getConfiguredIntegerValue, but parsed as a long. For example "600" gives 600,
     * and an unparsable value gives the default.
     */
    private long getConfiguredLongValue(DataBaseAccess dbAccess, String configKey, long defaultConfig) throws Exception {
        String configStringValue    = null;
        Long configLongValue  = null;
        configStringValue = dbAccess.getConfigurationValue(configKey);
        if( configStringValue ==null || configStringValue.trim().length() ==0 ){
            configLongValue = defaultConfig;
        }
        else {
            try {
                configLongValue = new Long(configStringValue);
            }
            catch( NumberFormatException nfe ){
                logger.error("could convert string to long, using default value", nfe);
                configLongValue = defaultConfig;
            }
        }
        logger.info("setting config \""+configKey+"\" to \""+configLongValue+"\"");
        return configLongValue;
    }

    /**
     * A blank value gives the default. Any other value is true only if it equals "1", "true" or
     * "yes", ignoring case. So "on", "false" or " yes" with a space all give false, even when the
     * default is true.
     */
    private boolean getConfiguredBooleanValue(DataBaseAccess dbAccess, String configKey, boolean defaultConfig) throws Exception {
        String configStringValue     = null;
        Boolean configBooleanValue  = null;
        configStringValue = dbAccess.getConfigurationValue(configKey);
        if( configStringValue ==null || configStringValue.trim().length() ==0 ){
            configBooleanValue = defaultConfig;
        }
        else {
            configBooleanValue = VALUE_ENABLED.equalsIgnoreCase(configStringValue) || 
                                 VALUE_TRUE.equalsIgnoreCase(configStringValue) ||
                                 VALUE_YES.equalsIgnoreCase(configStringValue);
        }
        logger.info("setting config \""+configKey+"\" to \""+configBooleanValue+"\"");
        return configBooleanValue;
    }
    
    /**
     * Unlike the other readers, only a null or zero-length value falls back to the default. A
     * whitespace-only value is sent to decryptValue. The value is masked in the log.
     */
    private String getConfiguredPasswordValue(DataBaseAccess dbAccess, String configKey, String defaultConfig) throws Exception {
        String configValue = null;
        configValue = dbAccess.getConfigurationValue(configKey);
        if( configValue ==null || configValue.length() ==0 ){
            configValue = defaultConfig;
        }
        else {
            configValue = decryptValue(configValue);
        }
        logger.info("setting config \""+configKey+"\" to \""+"*****"+"\"");
        return configValue;
    }
    
    /**
     * Decodes the Base64 text, then runs RC4 with the BYTES key over the decoded array. The result
     * string is built from that same array with the default charset. The return value of the
     * decrypt call is not used.
     */
    private String decryptValue(String encryptedB64){
        try {
            byte[] decode = new BASE64Decoder().decodeBuffer(encryptedB64);
            RC4 rc4 = new RC4(BYTES);
            rc4.decrypt(decode);
            return new String(decode);
        } catch (IOException e) {
            // A Base64 decoding failure yields this fixed text instead of throwing.
            return "error decrypting value";
        }
    }

    /**
     * These getters return the fields as initConfiguration left them. If setup has not succeeded,
     * they may hold defaults, partially loaded values, or Java defaults.
     */
    public String getExchangeUrl() {
        return exchangeUrl;
    }

    public int getExchangeConnectTimeout() { return exchangeConnectTimeout; }

    public boolean isVerificationEnabled() { return verificationEnabled; }

    public int getResponseCodeAccessDenied() { return responseCodeAccessDenied; }

    public int getResponseCodeInternalError() { return responseCodeInternalError; }

    public String getAccessLogPath() {
        return accessLogPath;
    }

    public String getSslKeystore() { return sslKeystore; }

    public String getSslKeystorePassword() { return sslKeystorePassword; }

    public String getSslTruststore() { return sslTruststore; }

    public String getSslTruststorePassword() { return sslTruststorePassword; }

    public boolean isActiveSyncIdResolverEnabled() { return activeSyncIdResolverEnabled; }

    public String getActiveSyncIdResolverProperty() { return activeSyncIdResolverProperty; }

    public long getPermissionDeniedCacheTimeout() { return permissionDeniedCacheTimeout; }

    public long getPermissionAllowedCacheTimeout() { return permissionAllowedCacheTimeout; }

    public int getAccesLogCommitInterval() { return accesLogCommitInterval; }

}
