/*
 * Builds a text SMS transition that carries a message text and a flag for sending it as an
 * encrypted command, on top of the targets and schedule kept by TransitionWizard. Callers set the
 * fields first, then call one of the two creation methods, which reads them all at call time.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.ejb.helper.TextSmsCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class TextSmsWizard extends TransitionWizard
{

    private String smsText;

    /**
     * Defaults to false unless setEncryptAsCommand is called before a creation method.
     */
    private boolean encryptAsCommand = false;


    public String getSmsText()
    {

        return smsText;
    }


    public void setSmsText(String text)
    {

        smsText = text;
    }


    public boolean isEncryptAsCommand()
    {

        return encryptAsCommand;
    }


    public void setEncryptAsCommand(boolean encryptAsCommand)
    {

        this.encryptAsCommand = encryptAsCommand;
    }


    public Integer[] createTransitions() throws PersistenceException, UnknownException, CreateException
    {
        try
        {
            // The synchronous call takes the text and the encryption flag, but isEnforce() is not
            // among its arguments.
            return createBo().createTextSmsTransition(getCustomerId(), getPackageName(), getDeviceMap(),
                    getDeviceGroups(), getScheduledDate(), getSmsText(), isEncryptAsCommand(), getCreatedBy());
        }
        catch (RemoteException e)
        {
            throw new IllegalStateException(e);
        }
    }


    public TransitionWizardAsyncResult createAsyncTransition() throws CreateException
    {
        TextSmsCreationMessage message = new TextSmsCreationMessage();
        message.setCustomerId(getCustomerId());
        message.setPackageName(getPackageName());
        message.setDeviceMap(getDeviceMap());
        message.setDeviceGroups(getDeviceGroups());
        message.setScheduledDate(getScheduledDate());
        // Unlike the synchronous path, the queued message also carries the enforce flag.
        message.setEnforce(isEnforce());
        message.setSmsText(getSmsText());
        message.setEncryptAsCommand(isEncryptAsCommand());
        message.setCreatedBy(getCreatedBy());
        return sendAsyncMessage(message);
    }
}
