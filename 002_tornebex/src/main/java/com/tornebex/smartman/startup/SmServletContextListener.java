/*
 * Starts the scheduler when the web application context starts and stops it when the context is
 * destroyed. On first start it also tries to activate the MTA customer's advanced license over
 * HTTP. This happens only when a license key is set but no validity date has been recorded, and a
 * valid reply saves the license count and validity date. Startup ends with one diagnostic logging
 * run. A static flag keeps the start sequence from running twice in the same class loader.
 */
package com.tornebex.smartman.startup;

import com.tornebex.smartman.communication.license.HttpLicenseActivator;
import com.tornebex.smartman.communication.license.LicenseInfoResponse;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.wrapper.SchedulerBO;
import com.tornebex.smartman.maintenance.DiagnosticLogger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SmServletContextListener implements ServletContextListener
{
    private static final Log logger = LogFactory.getLog(SmServletContextListener.class);
    
    /**
     * Static, so it is shared by every listener instance in the class loader; it is set once and
     * never reset, not even in contextDestroyed.
     */
    private static transient boolean schedulerStarted = false;
    
    public SmServletContextListener()
    {
    }
    
    public void contextInitialized(ServletContextEvent sce)
    {
        logger.info("schedulerStarted is " + schedulerStarted);
        if (!schedulerStarted)
        {
            logger.info("starting scheduler...");
            SchedulerBO scheduler = new SchedulerBO();
            scheduler.startScheduler();
            schedulerStarted = true;
            
            try
            {
                CustomerBO customerBo = new CustomerBO();
                // Any exception here, including a failed customer lookup, is caught below and only
                // logged. The scheduler therefore stays running and the diagnostic run still
                // happens.
                Customer mta = customerBo.getDetailed(Customer.MTA_CUSTOMER_ID);
                // Activation is attempted only while no validity date is stored; once a successful
                // activation saves one, later startups skip this block.
                if (mta.getAdvancedLicenseActiveLicenseKey() != null && !mta.getAdvancedLicenseActiveLicenseKey().isEmpty() && mta.getAdvancedLicenseValidUntil() == null)
                {
                    logger.info("activate advanced license ...");
                    HttpLicenseActivator hla = new HttpLicenseActivator();
                    hla.setCustomerId(Customer.MTA_CUSTOMER_ID);
                    hla.setCustomerName(mta.getName());
                    hla.setServerUrl(BoUtil.getInstance().getCoreSSLSyncURL(mta.getServerFqdn()));
                    hla.setModule("smsec");
                    hla.setLicenseKey(mta.getAdvancedLicenseActiveLicenseKey());
                    // Reports zero licenses in use for the smsec module.
                    hla.setUsedLicenses(0L);
                    // A false result from sendLicense is not logged, and the customer is left
                    // unchanged.
                    if (hla.sendLicense())
                    {
                        LicenseInfoResponse licenseInfo = hla.getResponseXml();
                        if (licenseInfo.getStatus().intValue() == 0)
                        {
                            // license is valid
                            mta.setNumberOfAdvancedLicenses(licenseInfo.getLicenses());
                            mta.setAdvancedLicenseValidUntil(licenseInfo.getValidUntil());
                            // Saved as the "[system]" user, the same value as
                            // AuditLogger.BY_SYSTEM.
                            customerBo.setDetailed(mta, "[system]");
                            logger.info("advanced license successfully activated");
                        }
                        else
                        {
                            String errorReason = licenseInfo.getErrorReason();
                            logger.warn("could not verify smsec license: status " + licenseInfo.getStatus() + " errorReason: " + errorReason);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                logger.error("could not check or activate smsec license", e);
            }
            
            DiagnosticLogger diagnosticLogger = new DiagnosticLogger();
            // Runs after the license block whatever its outcome.
            diagnosticLogger.doWork();
            diagnosticLogger = null;
        }
    }
    
    public void contextDestroyed(ServletContextEvent sce)
    {
        // Stops through a new SchedulerBO instance, as the start path does. The started flag is
        // not cleared, so a later contextInitialized in the same class loader would not start the
        // scheduler again.
        SchedulerBO scheduler = new SchedulerBO();
        scheduler.stopScheduler();
    }
}
