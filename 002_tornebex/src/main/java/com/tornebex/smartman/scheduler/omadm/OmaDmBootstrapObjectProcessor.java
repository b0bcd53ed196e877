/*
 * Turns a bootstrap transition into the parameters for a bootstrap SMS. doDataExport loads the
 * single bootstrap record linked to the transition's object id. It then requires six OMA DM
 * credential properties on the device to be non-empty, and only after every check passes does it
 * write the SMS, server URL, credential and bootstrap values into params. Each failure logs,
 * stores an error code on the transition and returns false before params is touched.
 * doCreateResult does no lookup: it marks the transition error-free, stamps the current date and
 * always returns 100.
 */
package com.tornebex.smartman.scheduler.omadm;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.bo.OmaDmBootstrapFilter;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.OmaDmBootstrapDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.ObjectProcessor;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DeviceUtils;

import java.util.Date;
import java.util.Properties;

/**
 * object processor for the oma dm bootstrap object
 */
public class OmaDmBootstrapObjectProcessor extends ObjectProcessor
{
    public OmaDmBootstrapObjectProcessor()
    {
        super();
    }

    public String getObjectType()
    {
        return "OmaDmBootstrap";
    }

    /**
     * Fills params for the export step and returns false on any failure. The error code explaining
     * that failure has already been set on the transition.
     */
    protected boolean doDataExport(String exportMethod, Properties params,
                                   TransitionDTO transition, RcsMoDTO rcsobject, LdapDeviceDetails ldapDevDetails)
    {
        DeviceDTO device = transition.getDeviceDTO();

        // select bootstrap for current transition
        OmaDmBootstrapFilter omaDmBootstrapFilter = new OmaDmBootstrapFilter();
        omaDmBootstrapFilter.setForeignId(transition.getRcsobjectId());

        // Left null here because it is only read after the try block. That point is reached only
        // when the select returned without throwing.
        OmaDmBootstrapDTO dao[] = null;
        try
        {
            // The transition's rcsobject id is used as the foreign key, so the lookup finds the
            // bootstrap rows belonging to that object.
            dao = factory.getOmaDmBootstrapDAO().selectOmaDmBootstrap(omaDmBootstrapFilter);
        }
        catch (SelectException e)
        {
            logger.error("Could not find bootstrap for RcsMo=\"" + transition.getRcsobjectId() + "\"", e);
            transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
            return false;
        }

        // Zero rows and more than one row are rejected alike. They get the same error code as a
        // failed select, so the code alone cannot tell them apart.
        if (dao.length != 1)
        {
            logger.error("Invalid number (" + dao.length + ") of associated OmaDmBootstraps" +
                         " for transition=\"" + transition.getRcsobjectId() + "\"");
            transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
            return false;
        }

        // check if needed server and client params are set
        DeviceUtils deviceUtils = new DeviceUtils(this.factory);
        // All six properties are read up front. The checks below then run in a fixed order and
        // stop at the first empty one.
        String omaDmServerId = deviceUtils.getProperty(device, "OmaDmServerId");
        String omaDmServerPassword = deviceUtils.getProperty(device, "OmaDmServerPassword");
        String omaDmServerNonce = deviceUtils.getProperty(device, "OmaDmServerNonce");
        String omaDmClientUsername = deviceUtils.getProperty(device, "OmaDmClientUsername");
        String omaDmClientPassword = deviceUtils.getProperty(device, "OmaDmClientPassword");
        String omaDmClientNonce = deviceUtils.getProperty(device, "OmaDmClientNonce");

        // Only the first missing field is reported. For example, if both OmaDmServerId and
        // OmaDmClientNonce are empty, the log and the error code cover OmaDmServerId alone.
        if (omaDmServerId == null || omaDmServerId.length() == 0)
        {
            logger.error("could not create oma dm bootstrap sms because field \"" +
                         "OmaDmServerId" + "\" is not set");
            transition.setErrorCode(new Short(ErrorCodes.ERROR_DEVICE_PROPERTIES_NOT_FOUND));
            return false;
        }

        if (omaDmServerPassword == null || omaDmServerPassword.length() == 0)
        {
            logger.error("could not create oma dm bootstrap sms because field \"" +
                         "OmaDmServerPassword" + "\" is not set");
            transition.setErrorCode(new Short(ErrorCodes.ERROR_DEVICE_PROPERTIES_NOT_FOUND));
            return false;
        }

        if (omaDmServerNonce == null || omaDmServerNonce.length() == 0)
        {
            logger.error("could not create oma dm bootstrap sms because field \"" +
                         "OmaDmServerNonce" + "\" is not set");
            transition.setErrorCode(new Short(ErrorCodes.ERROR_DEVICE_PROPERTIES_NOT_FOUND));
            return false;
        }

        if (omaDmClientUsername == null || omaDmClientUsername.length() == 0)
        {
            logger.error("could not create oma dm bootstrap sms because field \"" +
                         "OmaDmClientUsername" + "\" is not set");
            transition.setErrorCode(new Short(ErrorCodes.ERROR_DEVICE_PROPERTIES_NOT_FOUND));
            return false;
        }

        if (omaDmClientPassword == null || omaDmClientPassword.length() == 0)
        {
            logger.error("could not create oma dm bootstrap sms because field \"" +
                         "OmaDmClientPassword" + "\" is not set");
            transition.setErrorCode(new Short(ErrorCodes.ERROR_DEVICE_PROPERTIES_NOT_FOUND));
            return false;
        }

        if (omaDmClientNonce == null || omaDmClientNonce.length() == 0)
        {
            logger.error("could not create oma dm bootstrap sms because field \"" +
                         "OmaDmClientNonce" + "\" is not set");
            transition.setErrorCode(new Short(ErrorCodes.ERROR_DEVICE_PROPERTIES_NOT_FOUND));
            return false;
        }

        // Needed only to look up the customer's server FQDN for the servlet URL below.
        CustomerUtils customerUtils = new CustomerUtils(this.factory);

        // create sms bootstrap
        params.setProperty("NOTIFICATION_TYPE", "SMS");

        // create sms
        params.setProperty("MESSAGETYPE", String.valueOf(3));
        // The server URL is not a device property. It is built from the FQDN of the customer that
        // owns the device.
        params.setProperty("OMADM_SERVER_URL", BoUtil.getInstance().getCoreOmaDmServletUrl(
            customerUtils.getCustomerServerFqdnInTransaction(device.getCustomerId())));
        params.setProperty("OMADM_SERVER_ID", omaDmServerId);
        params.setProperty("OMADM_SERVER_PASSWORD", omaDmServerPassword);
        params.setProperty("OMADM_SERVER_NONCE", omaDmServerNonce);
        params.setProperty("OMADM_CLIENT_USERNAME", omaDmClientUsername);
        params.setProperty("OMADM_CLIENT_PASSWORD", omaDmClientPassword);
        params.setProperty("OMADM_CLIENT_NONCE", omaDmClientNonce);

        // set bootstrap params
        params.setProperty("OMADM_PROFILEPIN", dao[0].getProfilePin());
        // The APN key is left out when there is no address rather than being set to null, because
        // Properties.setProperty throws NullPointerException on a null value.
        if (dao[0].getAccessPointAddress() != null)
        {
            params.setProperty("OMADM_APNADDRESS", dao[0].getAccessPointAddress());
        }
        // String.valueOf turns the auto-connect setting into its text form, which is what
        // Properties needs.
        params.setProperty("OMADM_AUTOCONNECT", String.valueOf(dao[0].getInitialAutoConnect()));

        return true;
    }

    /**
     * Nothing about the outcome is checked here; every call reports success with code 100 and the
     * current execution date.
     */
    protected short doCreateResult(TransitionDTO transition, RcsMoDTO rcsObject)
    {
        transition.setErrorCode(new Short(ErrorCodes.NO_ERROR));
        transition.setExecutionDate(new Date());
        return 100;
    }
}
