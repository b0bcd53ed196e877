/*
 * Builds a report of device and license counts per product module and posts it as JSON to a
 * configured URL, at most about once per configured interval. doWork is the entry point: it
 * compares the stored last-call time with the interval, then calls createReport and postReport.
 * Only after a successful post does it store the new timestamp and reload configuration. A failed
 * post is logged and leaves the timestamp unchanged, so the next maintenance run tries again.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.BuildCountCore;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.SmartManSystemParamSortFilter;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmartManSystemDAO;
import com.tornebex.smartman.data.dao.SmartManSystemDTO;
import com.tornebex.smartman.maintenance.usagereport.UsageReport;
import com.tornebex.smartman.maintenance.usagereport.UsageReportModule;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.LicensedModule;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UsageReporter {
	private static final Log logger = LogFactory.getLog(UsageReporter.class);
	
	/**
	 * A lic_comment value that contains this text marks the installation as a trial.
	 */
	private static final String SMC_TRIAL_CUSTOMER = "CU=AUTOMATIC TRIAL";
	private static final String LIC_COMMENT = "lic_comment";
	
	/**
	 * Used for both the connect and the read timeout, 5 seconds each.
	 */
	private static final int CONNECT_TIMEOUT_MS=5000; 
	
	public void doWork() {
        logger.info("UsageReporter started ...");        

        // only report if the report interval has passed
        long lastCall = BoUtil.getInstance().getCoreUsageReportLastCall();
        // With a 24-hour interval the threshold is 3,600,000 × 23 = 82,800,000 ms, so a run 23.5
        // hours after the last call reports. With an interval of 1 the threshold is 0, so every
        // run reports.
        if( (System.currentTimeMillis() - lastCall) < (60*60*1000*(BoUtil.getInstance().getCoreUsageReportIntervalHours()-1)) ) { // allow 1 hour margin
            logger.info("last usage report was "+new Date(lastCall)+", checking again during next maintenance");
        }
        else {
	        logger.info("last usage report was "+new Date(lastCall)+", reporting now");
	        // interval has passed, check and report
			try{
		        UsageReport report = createReport();
		        logger.info("reporting usage \""+report.toJsonString()+"\"");
		        postReport(report);
		        
		        // save last call into DB
		        BoUtil.getInstance().saveValue("config.core.usageReport.lastCall", 
		        		String.valueOf(System.currentTimeMillis()), 
		        		"[system]");
		        
		        // reload global config change
		        BoUtil.getInstance().reloadConfig();
			}
			catch(Exception e ){
				logger.error("could not report usage", e);
			}
        }

        logger.info("UsageReporter finished");        
	}
	
	/**
	 * All counts run in one transaction. If any step throws, the transaction is rolled back and
	 * logged, and the report is still returned with whatever modules were added before the
	 * failure, so doWork may post a partial report.
	 */
	private UsageReport createReport() throws Exception{
		UsageReport report = new UsageReport();
        SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
    	SmartManSystemDAO systemDao = factory.getSmartManSystemDAO();
        DeviceDAO deviceDao = factory.getDeviceDAO();
        DeviceUtils utils = new DeviceUtils(factory);
        try{
        	factory.beginTransaction();
            Map<LicensedModule, Long> usedLicenses = utils.countUsedLicensesInTransaction(null);
            
            // count SMC
            SmartManSystemParamSortFilter systemFilter = new SmartManSystemParamSortFilter();
            systemFilter.setKey(LIC_COMMENT);
            SmartManSystemDTO[] systemParams = systemDao.selectSystemParam(systemFilter);
            // Zero or several lic_comment rows abort the counting, because the trial flag needs
            // one unambiguous value.
            if( systemParams.length != 1)
                throw new Exception("found "+systemParams.length+" "+LIC_COMMENT+" entries, should be exactly one");
            boolean trial = systemParams[0].getValue().contains(SMC_TRIAL_CUSTOMER);
            
            // The same filter is reused for the SMSec and SME counts, each time with new property
            // keys and values set on it.
            DeviceSortFilter dsf = new DeviceSortFilter();
            dsf.setFindDevicesOfAllCustomers();
            long numberOfDevicesSMC = deviceDao.countDevice(dsf);
            
            UsageReportModule moduleSMC = new UsageReportModule(
            		UsageReportModule.MODULE_SMC, 
            		BuildCountCore.versionString(), 
            		trial, 
            		numberOfDevicesSMC, 
            		usedLicenses.get(LicensedModule.DalvavioMobileControl));
            report.addModule(moduleSMC);
            
            // count SMSec
            dsf.setPropertyKeys(new String[] {"SMSec managed"});
            dsf.setPropertyValues(new String[] {"1"});
            long numberOfDevicesSMSec = deviceDao.countDevice(dsf);
            
        	// SMSec and SME entries carry no version or trial flag and pass -1 as their license
        	// count.
        	UsageReportModule moduleSMSec = new UsageReportModule(UsageReportModule.MODULE_SMSEC, null, null, numberOfDevicesSMSec, -1);
            report.addModule(moduleSMSec);    
            
            // count SME
            dsf.setPropertyKeys(new String[] {"SME profileName"});
            // A lone wildcard pattern with the ILike operator selects devices with any value for
            // the SME profileName key.
            dsf.setPropertyValues(new String[] {"%"}, "ILike");
            long numberOfDevicesSME = deviceDao.countDevice(dsf);
            
        	UsageReportModule moduleSME = new UsageReportModule(UsageReportModule.MODULE_SME, null, null, numberOfDevicesSME, -1);
            report.addModule(moduleSME);
        	
            // count SMCAdv
        	long numberOfDevicesSMCAdv = numberOfDevicesSMSec + numberOfDevicesSME;
        	UsageReportModule moduleSMCAdv = new UsageReportModule(
        			UsageReportModule.MODULE_SMC_ADVANCED, 
            		BuildCountCore.versionString(), 
            		trial, 
            		numberOfDevicesSMCAdv, 
            		usedLicenses.get(LicensedModule.DalvavioMobileControlAdvanced));
            report.addModule(moduleSMCAdv);
            
            factory.commitTransaction();
        }
        catch(Exception e ){
        	factory.rollbackTransaction();
        	logger.error("could not count licenses and devices", e);
        }
        
        return report;
    }
	
	/**
	 * Throws on any connection failure or non-200 status, which keeps doWork from storing the new
	 * last-call time.
	 */
	private void postReport(UsageReport report) throws Exception{
		HttpURLConnection httpCon = null;
		OutputStream out = null;
		try{
			String reportUrl = BoUtil.getInstance().getCoreUsageReportUrl();
			String httpProxyHost = BoUtil.getInstance().getCoreHttpProxyHost();
			int httpProxyPort = BoUtil.getInstance().getCoreHttpProxyPort();
			Proxy proxy = Proxy.NO_PROXY;
			// A proxy is used only when the host is non-empty and the port is positive; otherwise
			// the connection goes direct.
			if( httpProxyHost!=null && httpProxyHost.length()>0 && httpProxyPort>0 ){
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpProxyHost, httpProxyPort));
			}
			// For HTTPS, the configured key store and trust store are loaded into a new SSL
			// context, which is applied to this connection only.
			if( reportUrl.startsWith("https://") ){
				KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
				keyManagerFactory.init(BoUtil.getInstance().getCoreSSLKeyStore(), 
						BoUtil.getInstance().getCoreSSLKeyStorePassword().toCharArray());
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
				trustManagerFactory.init(BoUtil.getInstance().getCoreSSLTrustStore());			
				SSLContext context = SSLContext.getInstance("SSL");
				context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
				
				httpCon = (HttpsURLConnection) new URL(reportUrl).openConnection(proxy);
				((HttpsURLConnection)httpCon).setSSLSocketFactory(context.getSocketFactory());
			}
			else{
				httpCon = (HttpURLConnection) new URL(reportUrl).openConnection(proxy);
			}
			// Both the connect time and reading the response are bounded.
			httpCon.setConnectTimeout(CONNECT_TIMEOUT_MS);
			httpCon.setReadTimeout(CONNECT_TIMEOUT_MS);
			httpCon.setUseCaches(false);
			httpCon.setDefaultUseCaches(false);
			// Must be set before getOutputStream can be used to send the body.
			httpCon.setDoOutput(true);
			httpCon.setRequestProperty("Content-Type", "application/json");
			httpCon.setRequestMethod("POST");
			httpCon.connect();
	
			// fill the output stream
			out = httpCon.getOutputStream();
			out.write(report.toJsonString().getBytes("UTF-8"));

			// Reads the status after the body is written. Any status other than 200, such as 201
			// or 204, counts as a failure.
			int httpStatusCode = httpCon.getResponseCode();
			if( httpStatusCode != 200 ){
				throw new Exception("Could not report usage, status code is "+httpStatusCode);
			}        
		}
		finally{
			if( httpCon!=null ) httpCon.disconnect();        
		}
	}

}
