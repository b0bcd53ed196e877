/*
 * Handles scheduler transitions for the "WinPhoneEnrollment" object type. Creating a result stamps
 * the transition's execution date, and data export prepares the enrollment notification
 * properties. Export first requires exactly one enrollment record linked to the transition's
 * managed object. It then makes sure the device's initial MDM data exists, and only after that
 * picks a notification path from the export method. For EMAIL_HREF the private helper fills the
 * shared Properties with recipient, originator, subject and content built from customer templates;
 * for MANUAL_HREF no message is built. Each failure records an error code on the transition and
 * returns false.
 */
package com.tornebex.smartman.scheduler.winphone;

import com.tornebex.smartman.communication.SyncConnectorException;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.bo.WinPhoneEnrollmentFilter;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.WinPhoneEnrollmentDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.ObjectProcessor;
import com.tornebex.smartman.winphone.mdm.WinPhoneMDMManager;

import java.util.Date;
import java.util.Properties;

public class WinPhoneEnrollmentObjectProcessor extends ObjectProcessor
{
    @Override
    public String getObjectType()
    {
        return "WinPhoneEnrollment";
    }
    
    @Override
    protected short doCreateResult(TransitionDTO transition, RcsMoDTO mo)
    {
        // Stamps the transition with the current time; the constant 100 is returned for every
        // transition, whatever the managed object.
        transition.setExecutionDate(new java.util.Date());
        
        return 100;
    }
    
    @Override
    protected boolean doDataExport(final String exportMethod, Properties props, TransitionDTO transition, RcsMoDTO mo, LdapDeviceDetails ldapDevDetails)
    {
        boolean success = false;
        final DeviceDTO device = transition.getDeviceDTO();
        
        // select the windowsphoneenrollmentDTO object associated to rcsmoid
        WinPhoneEnrollmentFilter enrollmentFilter = new WinPhoneEnrollmentFilter();
        // The enrollment is looked up only by the transition's RCS object id as foreign id.
        enrollmentFilter.setForeignId(transition.getRcsobjectId());
        
        WinPhoneEnrollmentDTO[] enrollmentDto;
        try
        {
            enrollmentDto = factory.getWinPhoneEnrollmentDAO().selectWinPhoneEnrollment(enrollmentFilter);
        }
        catch (SelectException e)
        {
            logger.error("could not find enrollment for RcsMo=\"" + transition.getRcsobjectId() + "\"",  e);
            transition.setErrorCode(Short.valueOf(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
            return false;
        }
        
        // Zero matches and several matches are both rejected with the same error code used for a
        // failed select, so only the log shows the count.
        if (enrollmentDto.length != 1)
        {
            logger.error("invalid number (" + enrollmentDto.length + ") of associated WinPhoneEnrollments for transition=\"" + transition.getRcsobjectId() + "\"");
            transition.setErrorCode(Short.valueOf(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
            return false;
        }
        
        // create the initial device data if not yet present
        try
        {
            WinPhoneMDMManager manager = new WinPhoneMDMManager();
            // The presence check runs before every export, so the initial data is created at most
            // once per device and reused later. It runs before the export method is checked, so an
            // illegal method still leaves the data created.
            if (!manager.isInitialDeviceDataPresent(device, fileDao))
            {
                manager.createInitialDeviceData(device, factory, fileDao);
            }
        }
        catch (SyncConnectorException e)
        {
            logger.error("could not create initial device data for device \"" + device + "\"", e);
            transition.setErrorCode(Short.valueOf(ErrorCodes.ERROR_INTERNAL_ERROR));
            return false;
        }
        
        // The export method is compared case-sensitively. NOTIFICATION_TYPE is set on props before
        // the message is built, so it stays set even when the EMAIL_HREF helper fails.
        if (exportMethod.equals("EMAIL_HREF"))
        {
            props.setProperty("NOTIFICATION_TYPE", "EMAIL");
            success = createMessage_EMAIL_HREF(props, transition, mo);
        }
        else if (exportMethod.equals("MANUAL_HREF"))
        {
            props.setProperty("NOTIFICATION_TYPE", "NONE");
            // Manual delivery needs no message fields; success here only means the device data
            // above is ready.
            success = true;
        }
        else
        {
            logger.error("illegal export method=\"" + exportMethod + "\" for RcsManagedObject type=\"" + getObjectType() + "\" for device \"" + transition.getDeviceDTO() + "\"");
            transition.setErrorCode(Short.valueOf(ErrorCodes.ERROR_ILLEGAL_EXPORTMETHOD_FOR_RCSMO));
            return false;
        }
        
        // Only the EMAIL_HREF path can reach here with success false, and the helper has already
        // set an error code on the transition.
        if (!success)
        {
            logger.warn("could not create message for transition=\"" + transition + "\"");
            return false;
        }
        
        return true;
    }
    
    /**
     * Fills props for an e-mail notification from the device's e-mail address and three customer
     * properties. It stops with false and an error code at the first missing piece. MESSAGETYPE is
     * written first, so it is present in props even on failure.
     */
    private boolean createMessage_EMAIL_HREF(Properties props, TransitionDTO transition, RcsMoDTO mo)
    {
        props.setProperty("MESSAGETYPE", "---");
        DeviceInfo2 devInfo = new DeviceInfo2(transition.getDeviceDTO());
        
        String recipient = devInfo.getEmailAddress();
        if (recipient == null)
        {
            logger.error("could not find property \"Email address\" for EMAIL_HREF of device=\"" + transition.getDeviceDTO() + "\"");
            transition.setErrorCode(ErrorCodes.ERROR_TRIGGER_NOTIFICATION_PROPERTY_FILE_CREATION);
            return false;
        }
        
        CustomerDTO customer = null;
        try
        {
            // Any exception from the lookup, not just a missing customer, is reported as a
            // notification property failure.
            customer = factory.getCustomerDAO().findCustomer(transition.getCustomerId());
        }
        catch (Exception e)
        {
            logger.error("could not find customer with id=\"" + transition.getCustomerId() + "\" for transition=\"" + transition + "\"");
            transition.setErrorCode(ErrorCodes.ERROR_TRIGGER_NOTIFICATION_PROPERTY_FILE_CREATION);
            return false;
        }
        
        String originator = customer.getPropertyValueByName("email_href.originator");
        String subject = customer.getPropertyValueByName("email_href.subject");
        String content = customer.getPropertyValueByName("email_href.content.windowsphone");
        
        // All three templates are required; a customer with only some of them configured gets
        // ERROR_EMAIL_CONFIG_INCOMPLETE and no message props.
        if (originator == null || subject == null || content == null)
        {
            logger.error("could not get properties for EMAIL_HREF export for customer=\"" + customer + "\"");
            transition.setErrorCode(ErrorCodes.ERROR_EMAIL_CONFIG_INCOMPLETE);
            return false;
        }
        
        // fill placeholders within content
        content = content.replace("_DEVICENAME_", transition.getDeviceDTO().getName());
        // Placeholders are replaced literally, so a '$' or '\' in a device value is copied as is.
        // A missing description is filled in as an empty string.
        String description = transition.getDeviceDTO().getDescription();
        if (description == null)
        {
            description = "";
        }
        content = content.replace("_DEVICEDESCRIPTION_", description);
        // _USERNAME_ takes the activation token and _PASSWORD_ the OMA DM enrollment password from
        // the device info, while _DOMAIN_ takes the customer name.
        content = content.replace("_EMAIL_", devInfo.getEmailAddress());
        content = content.replace("_USERNAME_", devInfo.getActivationToken());
        content = content.replace("_PASSWORD_", devInfo.getOmaDmEnrollmentPassword());
        content = content.replace("_DOMAIN_", customer.getName());
        // The customer's core.ServerFqdn property is turned by BoUtil into the server address
        // placed in the content.
        String serverUrl = BoUtil.getInstance().getCoreServerFqdn(
                customer.getPropertyValueByName("core.ServerFqdn"));
        content = content.replace("_SERVERURL_", serverUrl);
        // fill placeholder within subject
        subject = subject.replace("_DEVICENAME_", transition.getDeviceDTO().getName());
        subject = subject.replace("_DEVICEDESCRIPTION_", description);
        
        props.setProperty("recipients", recipient);
        props.setProperty("originator", originator);
        props.setProperty("subject", subject);
        props.setProperty("content", content);
        
        return true;
    }
}
