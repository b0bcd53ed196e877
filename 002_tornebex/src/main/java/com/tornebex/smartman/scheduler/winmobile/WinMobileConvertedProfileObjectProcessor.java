/*
 * Prepares the SMS trigger for a Windows Mobile converted-profile transition. doDataExport first
 * requires exactly one converted profile linked to the transition's object id, and only that count
 * is checked, not the profile's contents. It then builds a "Synchronize" command SMS and writes it
 * to confSection's MESSAGE property. The text is encrypted with the device's credentials when the
 * device supports encrypted command SMS and left plain otherwise. Any failure sets an error code
 * on the transition and returns false.
 */
package com.tornebex.smartman.scheduler.winmobile;

import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.bo.WinMobileConvertedProfileFilter;
import com.tornebex.smartman.data.bo.exception.SmsCommandEncrypterException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.WinMobileConvertedProfileDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.ObjectProcessorWithClientCommandResults;
import com.tornebex.smartman.scheduler.clientcommand.Command;
import com.tornebex.smartman.scheduler.clientcommand.CommandSms;
import com.tornebex.smartman.tools.SmsCommandEncrypter;

import java.util.Properties;

/**
 * Object processor for Windows Mobile converted profiles. The device is triggered by a command SMS
 * asking it to synchronize.
 */
public class WinMobileConvertedProfileObjectProcessor extends ObjectProcessorWithClientCommandResults
{
    @Override
    public String getObjectType()
    {
        // Object type name this processor is registered for.
        return "WinMobileConvertedProfile";
    }

    /**
     * Checks that exactly one converted profile exists for the object and prepares a Synchronize
     * command SMS, encrypted if the device supports encrypted command SMS.
     */
    @Override
    protected boolean doDataExport( final String exportMethod,
        final Properties confSection, final TransitionDTO transition,
        final RcsMoDTO ldapObject, final LdapDeviceDetails ldapDevDetails)
    {
        final DeviceDTO device = transition.getDeviceDTO();

        WinMobileConvertedProfileDTO[] aConverted;
        final WinMobileConvertedProfileFilter winMobileConvertedProfileFilter = new WinMobileConvertedProfileFilter();
        winMobileConvertedProfileFilter.setForeignId( transition.getRcsobjectId() );
        try
        {
            // A query error, no rows, and more than one row all end with the same error code; the
            // count in the log tells the last two apart.
            aConverted = factory.getWinMobileConvertedProfileDAO().selectWinMobileConvertedProfile(winMobileConvertedProfileFilter);
            // there should only be one entry
            if (aConverted.length != 1)
            {
                logger.error("Found " + aConverted.length + " converted profiles, but should be exactly one for RcsMo=\"" + transition.getRcsobjectId() + "\"");
                transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
                return false;
            }
        }
        catch(final SelectException e)
        {
            logger.error("Could not find converted profile for RcsMo=\"" + transition.getRcsobjectId() + "\"", e);
            transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
            return false;
        }

        // The same Synchronize command content is used on both branches below; only its wrapping
        // differs.
        final CommandSms sms = new CommandSms();
        sms.setCommand(new Command("Synchronize"));

        DeviceInfo2 dev = new DeviceInfo2(device);
        // Support for encryption is a per-device flag read through DeviceInfo2.
        if (dev.isSupportsEncryptedCommandSms()) {
            try
            {
                // Encryption is keyed on the IMEI, the OMA DS client password and the SMS protocol
                // level, and any failure leaves MESSAGE unset.
                confSection.setProperty("MESSAGE", SmsCommandEncrypter.createEncryptedSmsString(sms.toContent(), dev.getImei(), dev.getOmaDsClientPassword(), dev.getSmsProtoLevel()));
            }
            catch (SmsCommandEncrypterException e)
            {
                logger.error("could not encrypt command", e);
                transition.setErrorCode(new Short(ErrorCodes.ERROR_TRIGGER_NOTIFICATION_PROPERTY_FILE_CREATION));
                return false;
            }
        }
        else {
            // The plain form is built from the same command content, with no device credentials.
            confSection.setProperty("MESSAGE", SmsCommandEncrypter.createUnencryptedSmsString(sms.toContent()));
        }

        return true;
    }
}
