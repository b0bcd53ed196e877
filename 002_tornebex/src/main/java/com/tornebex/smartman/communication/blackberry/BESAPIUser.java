/*
 * Wraps one user taken from a server user search, holding the connection data needed for further
 * calls about that user. The constructor walks the result's service-attribute entries and copies
 * values by entry type: display name and user id from the BAS entry, the dispatcher instance name
 * from the dispatcher entry, and the email address and last contact date from the email entry. Any
 * value whose entry is absent keeps its default: 0, an empty string or null. The stored connection
 * data and user id are later reused to build the device on demand and to send PIN or email
 * messages through the BAA core.
 */
package com.tornebex.smartman.communication.blackberry;

import com.rim.bes.bas.BASUserSearchResultServiceAttributesType;
import com.rim.bes.bas.UserMessage;
import com.rim.bes.bas.UserSearchResult;
import com.rim.bes.bas.UserSearchResultServiceAttributesType;
import com.rim.bes.bas.baa.SendMessageToUserResult;
import com.rim.bes.bas.baa.SendMessageToUserReturnStatusEnumType;
import com.rim.bes.basplugin.dispatcher.DispatcherMessageTypeEnum;
import com.rim.bes.basplugin.dispatcher.DispatcherMessageTypeEnumType;
import com.rim.bes.basplugin.dispatcher.DispatcherUserSearchResultServiceAttributesType;
import com.rim.bes.basplugin.emailcommon.EmailCommonMessageTypeEnum;
import com.rim.bes.basplugin.emailcommon.EmailCommonMessageTypeEnumType;
import com.rim.bes.basplugin.emailcommon.EmailCommonUserSearchResultServiceAttributesType;

import java.util.Date;

/**
 * Contains all information about a user
 */
public class BESAPIUser {

    /**
     * Shared connection data, handed on unchanged to the device and used for every send call.
     */
    private BESAPIData besapiHandlerData;

    /**
     * Stays 0 when the search result has no BAS attributes entry, and the send calls and device
     * lookup would then use id 0.
     */
    private int userID = 0;
    private String username = "";
    private String eMail = "";
    private String dispatcher = "";
    /**
     * Null when no email attributes entry exists or that entry carries no last contact date.
     */
    private Date lastContact = null;
    /**
     * Null until getDevice is first called.
     */
    private BESAPIDevice besapiDevice;

    /**
     * 
     * @param besapiHandlerData Data object containing the connection info
     * @param userSearchResult result returned from the user search query 
     */
    public BESAPIUser(BESAPIData besapiHandlerData, UserSearchResult userSearchResult)
    {
        this.besapiHandlerData = besapiHandlerData;

        // Entries are matched by concrete type and any other type is skipped; if two entries of
        // one type appear, the later one overwrites the earlier values.
        for (UserSearchResultServiceAttributesType typeAttribbutes : userSearchResult.getUserSearchResultServiceAttributes())
        {
            if (typeAttribbutes instanceof BASUserSearchResultServiceAttributesType)
            {
                BASUserSearchResultServiceAttributesType basUserAttributes = (BASUserSearchResultServiceAttributesType)typeAttribbutes;
                this.setUsername(basUserAttributes.getDisplayName());
                this.setUserID(basUserAttributes.getUserId());
            }
            else if (typeAttribbutes instanceof DispatcherUserSearchResultServiceAttributesType)
            {
                DispatcherUserSearchResultServiceAttributesType basDispatcherAttributes = (DispatcherUserSearchResultServiceAttributesType)typeAttribbutes;
                this.setDispatcher(basDispatcherAttributes.getDispatcherServiceInstanceName());
            }
            else if (typeAttribbutes instanceof EmailCommonUserSearchResultServiceAttributesType)
            {
                EmailCommonUserSearchResultServiceAttributesType basEMailAttributes = (EmailCommonUserSearchResultServiceAttributesType)typeAttribbutes;
                this.setEMail(basEMailAttributes.getUserEmailAddress());

                // The date is converted only when present, since calling toGregorianCalendar on a
                // null value would throw.
                if (basEMailAttributes.getLastContactDate()!= null)
                    this.setLastContact(basEMailAttributes.getLastContactDate().toGregorianCalendar().getTime());
            }
        }

    }

    /**
     * Builds the device on the first call and returns that same cached instance afterwards. If
     * construction throws, the field stays null, so the next call tries again.
     */
    public BESAPIDevice getDevice() throws BESAPIApiCallException
    {
        if (this.besapiDevice == null)
            this.besapiDevice = new BESAPIDevice(besapiHandlerData, this.userID);

        return this.besapiDevice;
    }

    /**
     * sends an pin message to this user
     * 
     * @param messageSubject Subject of the message
     * @param messageBody Body of the message
     * @throws BESAPIApiCallException
     */
    public void sendPINMessage(String messageSubject, String messageBody) throws BESAPIApiCallException
    {
        UserMessage pinMessage = new UserMessage();
        pinMessage.setSubject(messageSubject);
        pinMessage.setBody(messageBody);

        /* define the message type */
        DispatcherMessageTypeEnum messageType = new DispatcherMessageTypeEnum();
        messageType.setEnum(DispatcherMessageTypeEnumType.PIN);

        /* send the message */
        SendMessageToUserResult resultSendMessage = besapiHandlerData.getBaaCore().sendMessageToUser(this.userID, pinMessage, messageType);

        // Any status code other than SUCCESS is turned into an exception carrying the server's
        // status message; on success the method just returns.
        if (resultSendMessage.getSendMessageToUserReturnStatus().getCode() != SendMessageToUserReturnStatusEnumType.SUCCESS)
        {
            throw new BESAPIApiCallException("error while sending message to user: " + resultSendMessage.getSendMessageToUserReturnStatus().getMessage());
        }
    }

    /**
     * Follows the same steps as sendPINMessage but selects the email message type instead of PIN.
     */
    public void sendEMail(String messageSubject, String messageBody) throws BESAPIApiCallException
    {
        UserMessage eMail = new UserMessage();
        eMail.setSubject(messageSubject);
        eMail.setBody(messageBody);

        /* define message type */
        EmailCommonMessageTypeEnum messageType = new EmailCommonMessageTypeEnum();
        messageType.setEnum(EmailCommonMessageTypeEnumType.EMAIL);

        /* send the message */
        SendMessageToUserResult resultSendMessage = besapiHandlerData.getBaaCore().sendMessageToUser(this.userID, eMail, messageType);

        if (resultSendMessage.getSendMessageToUserReturnStatus().getCode() != SendMessageToUserReturnStatusEnumType.SUCCESS)
        {
            throw new BESAPIApiCallException("error while sending message to user: " + resultSendMessage.getSendMessageToUserReturnStatus().getMessage());
        }
    }

    public BESAPIData getBesapiHandlerData()
    {
        return besapiHandlerData;
    }

    /**
     * Setters are private, so the user's values are set only from the search result in the
     * constructor.
     */
    private void setUserID(int userID)
    {
        this.userID = userID;
    }

    public int getUserID()
    {
        return userID;
    }

    private void setUsername(String username)
    {
        this.username = username;
    }

    public String getUsername()
    {
        return username;
    }

    private void setEMail(String eMail)
    {
        this.eMail = eMail;
    }

    public String getEMail()
    {
        return eMail;
    }

    private void setDispatcher(String dispatcher)
    {
        this.dispatcher = dispatcher;
    }

    public String getDispatcher()
    {
        return dispatcher;
    }

    private void setLastContact(Date lastContact)
    {
        this.lastContact = lastContact;
    }

    public Date getLastContact()
    {
        return lastContact;
    }

}
