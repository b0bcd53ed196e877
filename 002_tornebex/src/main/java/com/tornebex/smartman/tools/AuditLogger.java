/*
 * Writes audit lines for inserts, updates and deletes of DTO objects, plus free-text info lines,
 * to this class's commons-logging logger. The static initializer reads the configuration once:
 * whether auditing is on, whether filtering is on and, with filtering, three semicolon-separated
 * whitelists for objects, customer properties and device properties. With filtering, formatting is
 * handed to the shared AuditLoggerToStringBuilder together with these settings. Without filtering,
 * each line is who;operation; followed by a reflection dump of the object. Failures while logging
 * are caught and logged, so they never reach the caller.
 */
package com.tornebex.smartman.tools;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.dao.BaseDTO;
import com.tornebex.smartman.tools.auditlogger.AuditLoggerToStringBuilder;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditLogger
{
    private static final Log logger = LogFactory.getLog(AuditLogger.class);
    /**
     * Shared style for the unfiltered path; the static initializer makes it print array contents
     * in full.
     */
    private static StandardToStringStyle style = new StandardToStringStyle();
    public static final String BY_SYSTEM = "[system]";
    
    /**
     * Read once at class load, so changing the core settings later has no effect while this class
     * stays loaded.
     */
    private static boolean enabledAuditLogFilter;

    private static boolean auditLogEnabled;

    /**
     * The three whitelist sets stay null when filtering is off; only the filtering path reads
     * them.
     */
    private static Set<String> WHITELISTED_OBJECTS;

    private static Set<String> WHITELISTED_CUSTOMERPROPS;

    private static Set<String> WHITELISTED_DEVICEPROPS;
    
    // constants
    private static final String REGEX_SEMICOLON = ";";
    static
    {
        style.setArrayContentDetail(true);
        initLoggerForFiltering();
    }
    
    /**
     * logInsert and logUpdate accept any Object, but log writes nothing unless the object is a
     * BaseDTO.
     */
    public static void logInsert(String insertedBy, Object obj)
    {
        log(insertedBy, "INSERT", obj);
    }
    
    public static void logUpdate(String updatedBy, Object obj)
    {
        log(updatedBy, "UPDATE", obj);
    }
    
    public static void logDelete(String deletedBy, BaseDTO obj)
    {
        log(deletedBy, "DELETE", obj);
    }
    
    /**
     * Written whatever the value of auditLogEnabled, unlike insert, update and delete entries; a
     * null who becomes "[system]".
     */
    public static void logInfo(String who, String content)
    {
        StringBuilder sb = new StringBuilder();
        sb.append((who != null) ? who : BY_SYSTEM);
        sb.append(";");
        sb.append(content);
        logger.info(sb.toString());
    }
    
    private static void log(String who, String operation, Object obj)
    {
        try
        {
            // Non-DTO objects, or auditing turned off, return without writing anything.
            if (auditLogEnabled && obj instanceof BaseDTO)
            {
                if (enabledAuditLogFilter) {
                    AuditLoggerToStringBuilder sb = AuditLoggerToStringBuilder.getInstance();
                    String content;
                    // The instance is shared by all threads, so its settings and toString are
                    // taken under its lock.
                    synchronized (sb) {
                        sb.setWho(who);
                        sb.setOperation(operation);
                        sb.setEnableAuditLogFilter(enabledAuditLogFilter);
                        sb.setWhiteListObjects(WHITELISTED_OBJECTS);
                        sb.setWhiteListCustomerProps(WHITELISTED_CUSTOMERPROPS);
                        sb.setWhiteListDeviceProps(WHITELISTED_DEVICEPROPS);
                        sb.setObjectToLog(obj);
                        content = sb.toString();
                    }
                    // A null result from the builder means nothing is logged for this object.
                    if (content != null) {
                        logger.info(content);
                    }

                } else {
                    StringBuilder strinb = new StringBuilder();
                    strinb.append((who != null) ? who : BY_SYSTEM);
                    strinb.append(";");
                    strinb.append(operation);
                    strinb.append(";");
                    // For example, a null who with operation UPDATE gives a line starting
                    // "[system];UPDATE;" followed by the object's fields.
                    strinb.append(ToStringBuilder.reflectionToString(obj, style));
                    logger.info(strinb.toString());
                }
            }
        }
        catch (Throwable t)
        {
            // Catching Throwable means even errors during formatting are only logged and never
            // propagate to the caller.
            logger.error("could not log object", t);
        }
    }
    
    private static void initLoggerForFiltering() {

        // Read the properties object from the systems property values
        enabledAuditLogFilter = BoUtil.getInstance().isCoreAuditLogFilterEnabled();

        auditLogEnabled = BoUtil.getInstance().isCoreAuditLogEnabled();

        if (enabledAuditLogFilter) {
            // split drops trailing empty strings, so "A;B;" gives the set {A, B}. Entries are not
            // trimmed, so "A; B" keeps the leading space in " B".
            String[] arrayOfWhitListedObjects = BoUtil.getInstance().getCoreAuditLogWhiteListObjects().split(REGEX_SEMICOLON);
            WHITELISTED_OBJECTS = new HashSet<String>();
            for (String value : arrayOfWhitListedObjects) {
                WHITELISTED_OBJECTS.add(value);
            }

            String[] arrayOfWhiteListedCustomerProps = BoUtil.getInstance().getCoreAuditLogWhiteListCustomerProperties().split(REGEX_SEMICOLON);
            WHITELISTED_CUSTOMERPROPS = new HashSet<String>();
            for (String value : arrayOfWhiteListedCustomerProps) {
                WHITELISTED_CUSTOMERPROPS.add(value);
            }

            String[] arrayWhiteListedDeviceProps = BoUtil.getInstance().getCoreAuditLogWhiteListDeviceProperties().split(REGEX_SEMICOLON);
            WHITELISTED_DEVICEPROPS = new HashSet<String>();
            for (String value : arrayWhiteListedDeviceProps) {
                WHITELISTED_DEVICEPROPS.add(value);
            }
        }
    }
}
