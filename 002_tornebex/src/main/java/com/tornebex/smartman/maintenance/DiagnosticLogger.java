/*
 * Writes a diagnostic summary for every customer to the log. doWork reads all customers in one
 * transaction. For each one it logs counts of users, devices and device groups, then all customer
 * properties sorted by key with long values cut and password values masked, and then details of
 * the customer's APNS keystore. A failure for one customer is logged, and the loop goes on with
 * the next.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.CustomerSortFilter;
import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.bo.DeviceGroupBO;
import com.tornebex.smartman.data.bo.DeviceGroupSortFilter;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.SmartManUserBO;
import com.tornebex.smartman.data.bo.SmartManUserSortFilter;
import com.tornebex.smartman.data.dao.CustomerDAO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.CustomerPropertyDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.tools.x509.APNSKeystoreTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logs some diagnostic data to the log.
 *
 */
public class DiagnosticLogger
{
    private static final Log logger = LogFactory.getLog(DiagnosticLogger.class);

    private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();

    /**
     * Orders properties by key without regard to case, so "apnsTopic" comes before "Branding".
     */
    private static class CustomerPropertyComparator implements Comparator<CustomerPropertyDTO>
    {
        @Override
        public int compare(CustomerPropertyDTO o1, CustomerPropertyDTO o2)
        {
            return o1.getPropertyKey().toLowerCase().compareTo(o2.getPropertyKey().toLowerCase());
        }
    }

    /**
     * Logs counts, properties and APNS keystore data for every customer.
     */
    public void doWork()
    {
        logger.debug("DiagnosticLogger started ...");

        CustomerDAO cdao = factory.getCustomerDAO();
        factory.getDeviceDAO();
        factory.getDeviceGroupDAO();
        CustomerDTO[] customerDtos = null;

        // get list of customers and store locally
        CustomerSortFilter csf = new CustomerSortFilter();
        csf.setCustomer(null);
        try
        {
            // If the customer list cannot be read, the transaction is rolled back and doWork
            // returns without logging anything per customer.
            factory.beginTransaction();
            customerDtos = cdao.selectCustomer(csf);
            factory.commitTransaction();
        }
        catch(Throwable e)
        {
            factory.rollbackTransaction();
            logger.error("could not get list of customers", e);
            return;
        }
        logger.info("found " + customerDtos.length + " customers on server");

        // get customer user information

        SmartManUserBO userBo = new SmartManUserBO();
        // These business objects and filters are built once and reused for every customer. Each
        // filter is pointed at the current customer before the counts are taken.
        SmartManUserSortFilter userFilter = new SmartManUserSortFilter();
        DeviceBO deviceBo = new DeviceBO();
        DeviceGroupBO devGroupBo = new DeviceGroupBO();
        DeviceGroupSortFilter devGroupFilter = new DeviceGroupSortFilter();
        DeviceSortFilter deviceFilter = new DeviceSortFilter();

        for (int i = 0; i < customerDtos.length; i++)
        {
            logger.info("########## Diagnostic for customer \"" + customerDtos[i].getName() + "\" (id=" + customerDtos[i].getId() + ") ##########");
            // This try covers one customer, so an error for that customer does not stop the loop.
            try
            {
                userFilter.setCustomer(customerDtos[i].getId());
                deviceFilter.setCustomer(customerDtos[i].getId());
                devGroupFilter.setCustomer(customerDtos[i].getId());

                long userCount = userBo.getCount(userFilter);
                long deviceCount = deviceBo.getCount(deviceFilter);
                long deviceGroupCount = devGroupBo.getCount(devGroupFilter);

                logger.info("customer got " + userCount + " users and " + deviceCount + " devices in " + deviceGroupCount + " device groups");

                // output customer properties
                // first, sort the customer properties
                List<CustomerPropertyDTO> customerProps = new ArrayList<CustomerPropertyDTO>(customerDtos[i].getProperties());
                // The properties are sorted in a new list, so the order of the DTO's own
                // collection is not changed.
                Collections.sort(customerProps, new CustomerPropertyComparator());
                for (CustomerPropertyDTO prop : customerProps)
                {
                    String key = prop.getPropertyKey();
                    String val = prop.getValue();
                    // Long values are cut before masking. An 80-character value is logged as its
                    // first 75 characters followed by " ...".
                    if (val != null && val.length() > 75) val = val.substring(0, 75) + " ...";
                    // Any key containing "password", in any case, has a non-empty value replaced
                    // by "******". Null or empty values are logged as they are, so an unset
                    // password can still be seen.
                    if (key.toLowerCase().contains("password") && val != null && val.length() > 0) val = "******";
                    logger.info("CustomerProperty \"" + key + "\" is \"" + val + "\"");
                }
                // A separate try keeps a missing or unreadable keystore from hiding the counts and
                // properties already logged. That case is logged at info level only.
                try
                {
                    APNSKeystoreTools keyTools = new APNSKeystoreTools(customerDtos[i].getId());
                    logger.info("apns keystore pushtopic is \"" + keyTools.getPushTopic() + "\"");
                    logger.info("apns keystore valid from is \"" + keyTools.getValidFrom() + "\"");
                    logger.info("apns keystore valid to is \"" + keyTools.getValidTo() + "\"");
                    if (keyTools.isDevelopmentCert()) logger.info("apns keystore is a development certificate");
                }
                catch (Throwable t)
                {
                    logger.info("could not load apns keystore for customer \"" + customerDtos[i].getName() + "\"");
                }
            }
            catch (Throwable t)
            {
                // Only the customer name is logged here, not the exception.
                logger.error("could not get diagnostic data for customer \"" + customerDtos[i].getName() + "\"");
            }
        }

        logger.info("#### DiagnosticLogger finished");
    }

}//-class DiagnosticLogger
