/*
 * Handles transitions whose object is a list of OMA DM commands. doDataExport only checks that at
 * least one command is stored for the transition's object, then picks how the device is notified.
 * In the isSymbianDevice branch it builds a short session id, stores a fresh server nonce in the
 * device properties and fills SMS parameters. In the isWinPhoneDevice branch it sets the
 * notification type to NONE, and for any other device it leaves params unchanged while still
 * returning true. doCreateResult reloads the same commands after they ran and scores the
 * transition from their stored result codes.
 */
package com.tornebex.smartman.scheduler.omadm;

import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.bo.OmaDmCommandFilter;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.OmaDmCommandDAO;
import com.tornebex.smartman.data.dao.OmaDmCommandDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.oma.dm.security.NonceGenerator;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.ObjectProcessor;
import com.tornebex.smartman.tools.DeviceUtils;

import java.util.Date;
import java.util.Properties;

/**
 * object processor for oma dm commands
 */
public class OmaDmCommandObjectProcessor extends ObjectProcessor
{
    public OmaDmCommandObjectProcessor()
    {
        super();
    }

    public String getObjectType()
    {
        return "OmaDmCommand";
    }

    protected boolean doDataExport(String exportMethod, Properties params,
                                   TransitionDTO transition, RcsMoDTO rcsobject, LdapDeviceDetails ldapDevDetails)
    {
        DeviceDTO device = transition.getDeviceDTO();

        // first select all comands
        OmaDmCommandFilter omaDmCommandFilter = new OmaDmCommandFilter();
        omaDmCommandFilter.setForeignId(transition.getRcsobjectId());

        OmaDmCommandDTO dao[] = null;
        try
        {
            // The commands are selected only to prove they exist. None of their content is copied
            // into params.
            dao = factory.getOmaDmCommandDAO().selectOmaDmCommand(omaDmCommandFilter);
        }
        catch (SelectException e)
        {
            logger.error("Could not find commands for RcsMo=\"" + transition.getRcsobjectId() + "\"", e);
            transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
            return false;
        }

        // An empty result gets the same error code as a failed select.
        if (dao.length < 1)
        {
            logger.error("Could not find commands for RcsMo=\"" + transition.getRcsobjectId() + "\"");
            transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
            return false;
        }

        DeviceInfo2 devInfo = new DeviceInfo2(device);
        if (devInfo.isSymbianDevice())
        {
            // fill dm session id for symbian devices
            // use the last 4 characters of the transition id as session id
            String sessionId = String.valueOf(transition.getId());
            // Keeps at most the last four digits of the transition id. For example, id 123456
            // gives "3456", while id 42 stays "42".
            if (sessionId.length() > 4)
            {
                sessionId = sessionId.substring(sessionId.length() - 4);
            }

            // also generate new server nonce and store it in the device properties

            NonceGenerator nonceGenerator = new NonceGenerator();
            // A new nonce is made on every export of this branch.
            String newServerNonce = nonceGenerator.nextAsBase64();
            try
            {
                DeviceUtils deviceUtils = new DeviceUtils(this.factory);
                // The new nonce is stored before params is filled. If the update throws
                // UpdateException, the failure is only logged, and the export still returns true
                // with newServerNonce in the message.
                deviceUtils.setPropertyAndSaveInTransaction(device.getId(), "OmaDmServerNonce",
                                                            newServerNonce,
                                                            "server",
                                                            "[system]");
            }
            catch (UpdateException e1)
            {
                logger.warn("could not update server nonce device property for oma dm session trigger", e1);
            }

            // trigger a management session containing the comands
            params.setProperty("NOTIFICATION_TYPE", "SMS");

            // create sms
            params.setProperty("MESSAGETYPE", String.valueOf(2));
            // The server id and password come from DeviceInfo2 here, not from the device property
            // lookup that the bootstrap processor uses.
            params.setProperty("OMADM_SERVER_ID", devInfo.getOmaDmServerId());
            params.setProperty("OMADM_SERVER_PASSWORD", devInfo.getOmaDmServerPassword());
            params.setProperty("OMADM_SERVER_NONCE", newServerNonce);

            // for symbian, set server nonce and session id for client authentification
            params.setProperty("OMADM_SESSIONID", sessionId);
        }
        else if (devInfo.isWinPhoneDevice())
        {
            // for WinPhone no notification is sent
            params.setProperty("NOTIFICATION_TYPE", "NONE");
        }

        return true;
    }

    /**
     * Returns 100 when every non-marker command reports a code from 200 to 216, 105 when none do
     * and 104 for a mix. A failed reload returns -2.
     */
    protected short doCreateResult(TransitionDTO transition, RcsMoDTO rcsObject)
    {
        int sessionOkCount = 0;
        int sessionCount = 0;

        OmaDmCommandDAO dao = this.factory.getOmaDmCommandDAO();

        // Set first so it stands unless the reload below fails.
        transition.setErrorCode(new Short(ErrorCodes.NO_ERROR));

        // now check if there are return values in the commands to check the overall transition state
        OmaDmCommandFilter omaDmCommandFilter = new OmaDmCommandFilter();
        omaDmCommandFilter.setForeignId(transition.getRcsobjectId());

        OmaDmCommandDTO bos[] = null;
        try
        {
            bos = dao.selectOmaDmCommand(omaDmCommandFilter);
        }
        catch (SelectException e)
        {
            logger.error("Could not find commands for RcsMo=\"" + transition.getRcsobjectId() +
                         "\" of transition=\"" + transition.getId() + "\"");
            transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
            return -2;
        }

        for (int i = 0; i < bos.length; i++)
        {
            // Commands named Atomic_end, Sequence_end or Clean are markers. They are left out of
            // both counts, so they never affect the outcome.
            if (bos[i].getName().equals("Atomic_end") || bos[i].getName().equals("Sequence_end") ||
                bos[i].getName().equals("Clean"))
            {
                // do not consider markers
                continue;
            }

            String returnCodeStr = bos[i].getResult();
            // A command with no result is not counted as OK. The second loop still counts it, so
            // commands that have not answered yet push the outcome to 104 or 105.
            if (returnCodeStr == null)
            {
                // no return value for this operation available
                continue;
            }

            // Starts at -1 so that a result which does not parse as an integer falls outside the
            // accepted range and is not counted as OK.
            int returnCode = -1;
            try
            {
                returnCode = Integer.parseInt(returnCodeStr);
            }
            catch (NumberFormatException e)
            {
                // ignore
            }

            // Both ends are included: "200" and "216" count as OK, "217" does not.
            if (returnCode >= 200 && returnCode <= 216)
            {
                sessionOkCount++;
            }
        }

        transition.setExecutionDate(new java.util.Date());

        // A second pass over the same array counts every non-marker command, whether or not it has
        // a result.
        for (int i = 0; i < bos.length; i++)
        {
            if (bos[i].getName().equals("Atomic_end") || bos[i].getName().equals("Sequence_end") ||
                bos[i].getName().equals("Clean"))
            {
                // ignore markers
                continue;
            }

            sessionCount++;
        }

        // Example: three real commands with results "200", "500" and null give 1 OK out of 3, so
        // the result is 104. When there are only markers, both counts are 0, so this first test
        // matches and 100 is returned.
        if (sessionOkCount == sessionCount)
        {
            return 100;
        }
        else if (sessionOkCount == 0)
        {
            return 105;
        }
        else
        {
            return 104;
        }
    }
}
