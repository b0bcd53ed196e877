package com.tornebex.sms.smtp;

import com.tornebex.smartman.smartMailer.Mailer;
import com.tornebex.smartman.smartMailer.MailerSettings;
import com.tornebex.sms.EncodedMessage;
import com.tornebex.sms.EncoderException;
import com.tornebex.sms.SMSSender;
import com.tornebex.sms.SMSSenderException;
import com.tornebex.sms.SmsEncoder;
import com.tornebex.sms.omadm.OmaDmMessage;
import com.tornebex.sms.omadm.OmaDmMessageBuilder;

import java.security.KeyStore;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to send sms via smtp/email.
 * it uses the smsdc interface to send sms
 */
public class SmtpSmsSender implements SMSSender {

    /**
     * Logger
     */
    private static final Log logger = LogFactory.getLog(
	    SmtpSmsSender.class);

    /**
     * There is one slot for each placeholder {0} to {9} used by the templates, indexed by the
     * PARAM_ constants.
     */
    private static final int MAX_PARAM = 10;

    /**
     * Parameters used for sending sms
     */
    private static final int PARAM_CUSTOMER_ID = 0;
    private static final int PARAM_CUSTOMER_NAME = 1;
    private static final int PARAM_VALIDITY_PERIOD = 2;
    private static final int PARAM_PHONE_NUMBER = 3;
    private static final int PARAM_MESSAGE = 4;
    private static final int PARAM_SMSID = 5;
    private static final int PARAM_LINKURL = 6;
    private static final int PARAM_UDH_LENGTH = 7;
    private static final int PARAM_MESSAGETYPE = 8;
    private static final int PARAM_NC = 9;

    MailerSettings mailersettings;

    /**
     * Placeholders are PARAM_ indexes: {0}.{1} account, {2} validity period, {3} recipient, {4}
     * message and {5} sms id.
     */
    private static final String SMS_TEXT =
	  "<?xml version=\"1.0\"?>\n"
	+ "<!DOCTYPE smsdc SYSTEM \"smsdc20.dtd\">\n" 
	+ "<smsdc>\n" 
	+ "<header>\n"
	+ "<Account>{0}.{1}</Account>\n" 
	+ "</header>\n" 
	+ "<sms>\n"
	+ "<VP>{2}</VP>\n"
	+ "<AdC SMSID=\"{5}\">{3}</AdC>\n" 
	+ "<AMsg>{4}</AMsg>\n"
	+ "</sms>\n" 
	+ "</smsdc>\n";

    private static final String SMS_TEXT_CONCATENATED =
	    "<?xml version=\"1.0\"?>\n"
	  + "<!DOCTYPE smsdc SYSTEM \"smsdc20.dtd\">\n" 
	  + "<smsdc>\n" 
	  + "<header>\n" 
	  + "<Account>{0}.{1}</Account>\n"
	  + "</header>\n" 
	  + "<sms>\n"
	  + "<VP>{2}</VP>\n"
	  + "<UDHL>{7}</UDHL>\n"
	  + "<MT>{8}</MT>\n"
	  + "<NC>{9}</NC>\n"
	  + "<AdC SMSID=\"{5}\">{3}</AdC>\n"
	  + "<AMsg>{4}</AMsg>\n"
	  + "</sms>\n" 
	  + "</smsdc>\n";

    private static final String SMS_WAP =
	  "<?xml version=\"1.0\"?>\n"
	+ "<!DOCTYPE smsdc SYSTEM \"smsdc20.dtd\">\n"
	+ "<smsdc>\n"
	+ "<header>\n"
	+ "<VP>{2}</VP>\n"
	+ "<Account>{0}.{1}</Account>\n"
	+ "</header>\n"
	+ "<WAP-Push>\n"
	+ "<AdC SMSID=\"{5}\">{3}</AdC>\n"
	+ "<si>\n"
	+ "<indication href=\"{6}\">{4}</indication>\n"
	+ "</si>\n"
	+ "</WAP-Push>\n"
	+ "</smsdc>\n";
    
    /**
     * Used for the OMA-DM trigger and for every bootstrap segment. {7}, {8} and {9} take the UDHL,
     * MT and NC slots.
     */
    private static final String SMS_SYNC_NOTIFICATION =
	  "<?xml version=\"1.0\"?>\n"
	+ "<!DOCTYPE smsdc SYSTEM \"smsdc20.dtd\">\n"
	+ "<smsdc>\n"
	+ "<header>\n"
	+ "<Account>{0}.{1}</Account>\n"
	+ "</header>\n"
	+ "<sms>\n"
	+ "<VP>{2}</VP>\n"
	+ "<UDHL>{7}</UDHL>\n"
	+ "<MCLs>1</MCLs>\n"
	+ "<MT>{8}</MT>\n"
	+ "<NB>{9}</NB>\n"
	+ "<AdC SMSID=\"{5}\">{3}</AdC>\n"
	+ "<TMsg>{4}</TMsg>\n"
	+ "</sms>\n"
	+ "</smsdc>\n";

    /**
     * The type of the sms <br>
     * handled values are:
     * <ul>
     * <li>0: text sms
     * <li>1: wap push (needs wapPushLink)
     * <li>2: OMA-DM notification
     * <li>3: OMA-DM bootstrap
     * </ul>
     * any other value is sent as wap push
     */
    private short type;
    /**
     * The phone number where you want to send the sms to
     */
    private String recipient = null;
    /**
     * The phone number you want to send the sms from
     */
    private String originator = null;
    /**
     * Your customer id (needed for the smsdc-system)
     */
    private String customerId = null;
    /**
     * Your customer name (needed for smsdc-system)
     */
    private String customerName = null;
    /**
     * The message to send to the recipient
     */
    private String message = null;
    /**
     * the validity period of the message
     */
    private String validityPeriod = null;
    /**
     * the sms id (needed for smsdc-system)
     */
    private String smsId = null;
    /**
     * the wap push link to send
     */
    private String wapPushLink = null;
    /**
     * The recepient id of the smtp server (where to send the emails to)
     */
    private String smtpRecipient = null;
    /**
     * the hostname for the smtp server
     */
    private String smtpHost = null;
    /**
     * the originator for smtp
     */
    private String smtpOriginator = null;
    /**
     * The smtp user
     */
    private String smtpUser = null;
    /**
     * The smtp password
     */
    private String smtpPassword = null;
    
    //***** OMA-DM settings
	private String omadmServerID=null;
	private String omadmServerPassword=null;
	private String omadmServerNonce=null;
	/**
	 * Sent in the notification unless OMADM_SESSIONID or setOMADMSessionId changes it.
	 */
	private short  omadmSessionId=1;
	private String omadmServerUrl=null;
	private String omadmClientUserName=null;
	private String omadmClientPassword=null;
	private String omadmClientNonce=null;
	private String omadmApnAddress=null;
	private boolean omadmAutoConnect=false;
	private String omadmProfilePin="4444";
    
    /**
     * the whole class is for sending via email
     */
    public SmtpSmsSender() {
	// setting default type to 0 (text sms)
	type = 0;
    }

    
    
    /**
     * Sends a concatenated message sms via the classes specific method
     * (over the smsdc2.0 interface, using the data from this class)
     * @return true if message was sent, false otherwise
     */
    private boolean sendConcatenatedTextSms() throws SMSSenderException {
	// only messages over 160 chars are concatenated
	int maxMessageLength = 160;
	// sendSms calls this only for text longer than 160 characters. Any other caller must meet the
	// same rule.
	if (message.length() <= maxMessageLength) {
	    throw new SMSSenderException(
		    "sms is not longer than 160 characters, "
		    + "use the other method!");
	}
	
	EncodedMessage[] msgs = null;
	try {
	    SmsEncoder enc = new SmsEncoder();
	    msgs = enc.split(message, true);
	} catch (EncoderException ex) {
	    throw new SMSSenderException("could not encode sms message(s)", ex);
	}
	
	// send sms step by step
	for (int i=0; i < msgs.length; i++) {
	    String data = null;
	    Object[] param = new Object[MAX_PARAM];

	    /** Checking for mandatory information to enable a proper submission */
	    if (	recipient == null
		||	recipient.length() <= 0
		||	smsId == null
		||	smsId.length() <= 0){
		return false;
	    }

	    // initialize parameters
	    String defaultParam = new String();

	    // MessageFormat renders a null argument as "null". Every slot therefore starts as an empty
	    // string, so unset values appear empty in the XML.
	    for (int j = 0; j < param.length; ++j) {
		param[j] = defaultParam;
	    }

	    // set parameters
	    if (customerId != null) param[SmtpSmsSender.PARAM_CUSTOMER_ID]
		= StringEscapeUtils.escapeXml(customerId);
	    if (customerName != null) param[SmtpSmsSender.PARAM_CUSTOMER_NAME]
		= StringEscapeUtils.escapeXml(customerName);
	    if (validityPeriod != null) param[SmtpSmsSender.PARAM_VALIDITY_PERIOD]
		= StringEscapeUtils.escapeXml(validityPeriod);
	    if (message != null) {
		// message
		param[SmtpSmsSender.PARAM_MESSAGE] = msgs[i].getMessage();
		// NC (#of characters)
		param[SmtpSmsSender.PARAM_NC] = msgs[i].getNumberOfBytes()
		    - msgs[i].getUdhl() - 1;
		// UDHL
		param[SmtpSmsSender.PARAM_UDH_LENGTH] = msgs[i].getUdhl(); 
	    }
		
	    param[SmtpSmsSender.PARAM_PHONE_NUMBER] = StringEscapeUtils.escapeXml(recipient);
	    param[SmtpSmsSender.PARAM_SMSID] = StringEscapeUtils.escapeXml(smsId);
	    // Concatenated text goes out with MT 3, while the OMA-DM messages use 4.
	    param[SmtpSmsSender.PARAM_MESSAGETYPE] = "3";

	    // only text sms (type 0) is supported here
	    if (type != SMSSender.TYPE_TEXT) {
		throw new SMSSenderException("sms type \"" + type + "\" not "
		    + "supported for concatenation, smsdc would do the work");
	    } else {
		// MessageFormat inserts argument values as given. A single quote in a template, however,
		// would act as an escape, so templates must not contain one. Integer slots such as NC and
		// UDHL are formatted with the default locale's number format.
		data=new MessageFormat(SMS_TEXT_CONCATENATED).format(param);
	    }

	    // send it
	    try {
		// Segments are mailed one at a time, in order, each with a new Mailer. If one fails, the
		// earlier ones have already gone out and the exception ends the loop.
		Mailer mailer = new Mailer(mailersettings);
		mailer.sendMail(data);
		logger.info("Sending sms to phone number=\"" + recipient + "\"");
		if (logger.isTraceEnabled()) {
		    logger.trace("recipient=\"" + smtpRecipient + "\"");
		    logger.trace("data=\"" + data + "\"");
		}
	    } catch(Exception e) {
		throw new SMSSenderException("Could not send sms", e);
	    }
	    logger.info("sms segment " + (i+1) + "/" + msgs.length
		+ " successfully sent");
	}

	// this was success...
	return true;
    }
    
    /**
     * method to send sms via this class
     * implements feature to send concatenated text sms
     * @return true if sent, false if recipient or smsId is empty
     * @throws SMSSenderException
     */	
    public boolean sendSms() throws SMSSenderException  {
	// check if needed properties are set
	checkNeededProperties();
        // initialize mailer
        prepareMailer();
        // check concatenation for sms
        if (type == SMSSender.TYPE_TEXT) {
            // message is non-null here because checkNeededProperties requires it for text.
            if (message.length() > 160) {
                return sendConcatenatedTextSms();
            }
        }
        // variables
        boolean result = false;
        Object[] param = new Object[MAX_PARAM];

        /** Checking for mandatory information to enable a proper submission */
        if (	recipient == null
                || 	recipient.length() <= 0
                || 	smsId == null
                ||	smsId.length() <= 0){

            return result;
        }

        // initialize parameters
        String defaultParam = new String();

        for (int i = 0; i < param.length; ++i) {
            param[i] = defaultParam;
        }

        // set parameters
        if (customerId != null) param[SmtpSmsSender.PARAM_CUSTOMER_ID]
            = StringEscapeUtils.escapeXml(customerId);
        if (customerName != null) param[SmtpSmsSender.PARAM_CUSTOMER_NAME]
            = StringEscapeUtils.escapeXml(customerName);
        if (validityPeriod != null) param[SmtpSmsSender.PARAM_VALIDITY_PERIOD]
            = StringEscapeUtils.escapeXml(validityPeriod);
        if (message != null) param[SmtpSmsSender.PARAM_MESSAGE]
            = message;
        param[SmtpSmsSender.PARAM_PHONE_NUMBER] = StringEscapeUtils.escapeXml(recipient);
        param[SmtpSmsSender.PARAM_SMSID] = StringEscapeUtils.escapeXml(smsId);
        // Only SMS_WAP uses the link slot; the other templates ignore its value.
        param[SmtpSmsSender.PARAM_LINKURL] = StringEscapeUtils.escapeXml(wapPushLink);

        String data;
	// set template according to the sms type
        if (type == SMSSender.TYPE_TEXT) {
		String text = message;
		// Unescaping first keeps existing entities from being escaped twice. "&amp;" becomes "&"
		// and then "&amp;" again, while a bare "<" becomes "&lt;".
		text = StringEscapeUtils.unescapeHtml(text);
		text = StringEscapeUtils.escapeHtml(text);
		param[SmtpSmsSender.PARAM_MESSAGE] = text;
		data = (new MessageFormat(SMS_TEXT)).format(param);
	} else if (type == SMSSender.TYPE_OMADM_TRIGGER){
		OmaDmMessage msg = OmaDmMessageBuilder.buildOmaDmNotificationMessage(
			omadmSessionId,omadmServerID,omadmServerPassword,omadmServerNonce);
		int UDHL = msg.getUdhl();
		// The message field is replaced by the built notification, so a later sendSms on this
		// instance sees that hex text and not the caller's message.
		message = msg.getMessage();
		if (message != null) {
			param[SmtpSmsSender.PARAM_MESSAGE] = message;
			param[SmtpSmsSender.PARAM_MESSAGETYPE] = "4";
			param[SmtpSmsSender.PARAM_UDH_LENGTH] = UDHL;
			// NC counts the bytes after the UDH, less one more. A 60-character hex message with
			// UDHL 6 gives 30 - 6 - 1 = 23.
			param[SmtpSmsSender.PARAM_NC] = message.length()/2 - UDHL -1;
		}
		data =new MessageFormat(SMS_SYNC_NOTIFICATION).format(param);
	} else if (type == SMSSender.TYPE_OMADM_BOOTSTRAP){
		// The bootstrap path mails its own segments, using the slots already filled above.
		return sendConcatenatedOmaDmWapSms(param);
	} else {
            if (message != null) {
                String text = StringEscapeUtils.unescapeHtml(message);
                param[SmtpSmsSender.PARAM_MESSAGE] = StringEscapeUtils.escapeHtml(text);
            }
            data = (new MessageFormat(SMS_WAP)).format(param);
        }

        try {
            Mailer mailer = new Mailer(mailersettings);

            mailer.sendMail(data);
	    logger.info("Sending sms to phone number=\"" + recipient + "\"");
            if (logger.isTraceEnabled()) {
		logger.trace("recipient=\"" + smtpRecipient + "\"");
		logger.trace("data=\"" + data + "\"");
	    }
            result = true;
        } catch(Exception e) {
            throw new SMSSenderException("Could not send sms", e);
        }

        return result;
    }

    /**
     * checks if the needed mandatory properties are set
     * (makes sms sending easier)
     * @throws SMSSenderException if a property is missing
     */
    private void checkNeededProperties() throws SMSSenderException {
	// Checks run in this order, and the first missing value is reported. A recipient of "0" counts
	// as unset. message may be null only for the two OMA-DM types, which build their own.
	if (customerId == null) {
	    throw new SMSSenderException(
		    "mandatory property not set: customerId");
	} else if (customerName == null) {
	    throw new SMSSenderException(
		    "mandatory property not set: customerName");
	} else if (recipient == null || recipient.length() == 0) {
	    throw new SMSSenderException(
		    "mandatory property not set: recipient");
	} else if (recipient.equals("0")) {
            throw new SMSSenderException(
                    "mandatory property not set: recipient is 0");
        } else if (message == null
            			&&type!=SMSSender.TYPE_OMADM_TRIGGER
            			&&type!=SMSSender.TYPE_OMADM_BOOTSTRAP) {
	    throw new SMSSenderException(
		    "mandatory property not set: message");
	} else if (validityPeriod == null) {
	    throw new SMSSenderException(
		    "mandatory property not set: validityPeriod");
	} else if (smsId == null) {
	    throw new SMSSenderException(
		    "mandatory property not set: smsId");
	} else if (type == SMSSender.TYPE_WAPPUSH
		&& wapPushLink == null) {
	    throw new SMSSenderException(
		    "mandatory property not set: wapPushLink");
	} else if (type == SMSSender.TYPE_OMADM_BOOTSTRAP){
		if (this.omadmServerID==null) throw new SMSSenderException(
			"mandatory property not set: omadmServerID");
		if (this.omadmServerPassword==null) throw new SMSSenderException(
			"mandatory property not set: omadmServerPassword");
		if (this.omadmServerNonce==null) throw new SMSSenderException(
			"mandatory property not set: omadmServerNonce");
		if (this.omadmServerUrl==null) throw new SMSSenderException(
			"mandatory property not set: omadmServerUrl");
		if (this.omadmClientUserName==null) throw new SMSSenderException(
			"mandatory property not set: omadmClientUserName");
		if (this.omadmClientPassword==null) throw new SMSSenderException(
			"mandatory property not set: omadmClientPassword");
		if (this.omadmClientNonce==null) throw new SMSSenderException(
			"mandatory property not set: omadmClientNonce");
	}
    } 
    
    /**
     * Sends the OMA-DM bootstrap message, split into wap segments of
     * at most 254 hex characters if it does not fit into one sms.
     * @return true if all segments were sent
     * @throws SMSSenderException if the message could not be built or sent
     */
    private boolean sendConcatenatedOmaDmWapSms(Object[] param) throws SMSSenderException {
	String data = null;
	int currentMessageLength=0;
	int wapNumber=1;
	int wapTotalNumber=1;
    OmaDmMessage msg = 
		OmaDmMessageBuilder.buildOmaDmBootstrapMessage(
		omadmServerUrl,
		omadmServerID,
		omadmServerPassword,
		omadmServerNonce,
		omadmClientUserName,
		omadmClientPassword,
		omadmClientNonce,
		omadmProfilePin,
		omadmApnAddress,
		omadmAutoConnect);
	int UDHL = msg.getUdhl();
	// As with the trigger, the message field now holds the built bootstrap message for later
	// calls.
	message = msg.getMessage();

	//Send the OmaDm bootstrap trough the gateway
	if (message == null) throw new SMSSenderException("Could not build wap ");
	param[SmtpSmsSender.PARAM_MESSAGETYPE] = "4";
	// The built message is hex text with two characters per byte, so its UDH is the first UDHL*2
	// characters. The message must be at least that long or substring throws.
	String UDH = message.substring(0, UDHL*2);
	int messagePos = 0;
	int messageLength = 0;
	int restLength = message.length()-UDHL*2;
	// Segment count is the hex payload after the UDH split into 254-character pieces, rounded up.
	// 686 characters give 686/254 = 2 remainder 178, so 3 segments.
	wapTotalNumber = restLength/254; if(restLength%254 > 0) wapTotalNumber++;
	// This must run before UDHL is raised below, so that reading starts right after the original
	// UDH. With UDHL 7 the payload starts at character 14.
	messagePos = UDHL*2;
	// Payloads of 280 or more hex characters go out segmented. Each segment then reports a UDHL 6
	// larger than the built message's, so 7 becomes 13.
	if(restLength >= (254 + 26)) UDHL += 6;
	while(restLength > 0) {
		data = null;
		if(wapNumber == 1 && restLength < (254 + 26)){
			//If it is lttle, we send a short message
			param[SmtpSmsSender.PARAM_MESSAGE] = new StringBuilder("06").append(message).toString();
			// Only reached on the first pass with under 280 payload characters. NC is the message
			// bytes minus UDHL: 200 hex characters with UDHL 7 give 100 - 7 = 93. Setting
			// restLength to 0 ends the loop after one send.
			currentMessageLength = (message.length()/2) - UDHL;
			restLength = 0;
		}else{
			//or we send a concatenated wap message
			int endPos;
			// The last slice takes whatever is left. With 700 characters and start 522 it is 178
			// characters, or 89 bytes.
			if(message.length() - messagePos < 254) endPos = message.length();
			else endPos = messagePos + 254;
			messageLength = endPos-messagePos;
			currentMessageLength = messageLength/2;
			// Each segment carries the fixed prefix, then the total count and the segment index,
			// each after a 0, then the original UDH, then its slice of the payload.
			param[SmtpSmsSender.PARAM_MESSAGE] = new StringBuilder("0C080438C40")
			.append(wapTotalNumber).append("0").append(wapNumber).append(UDH)
			.append(message.substring(messagePos, endPos)).toString();
			// Position and remaining length always advance by a full 254. After the last, shorter
			// slice restLength drops to zero or below and the loop ends: 686, 432, 178, then -76.
			messagePos += 254;
			restLength -= 254;
			wapNumber++;
	    }
		// NC and UDHL are set on every pass, so each segment reports its own byte count.
		param[SmtpSmsSender.PARAM_NC] = currentMessageLength;
		param[SmtpSmsSender.PARAM_UDH_LENGTH] = UDHL;
	    data = (new MessageFormat(SMS_SYNC_NOTIFICATION)).format(param);
		// send it
		try {
			Mailer mailer = new Mailer(mailersettings);
			mailer.sendMail(data);
			logger.info("Sending sms to phone number=\"" + recipient + "\"");
			if (logger.isTraceEnabled()){
				logger.trace("recipient=\"" + smtpRecipient + "\"");
				logger.trace("data=\"" + data + "\"");
			}
		}catch(Exception e) {
			throw new SMSSenderException("Could not send wap", e);
		}
	}
	// Reaching here means every segment was mailed; any failure throws instead.
	return true;
    }

    /**
     * initialize mailer
     */
    private void prepareMailer() {
    	// Settings are rebuilt on every send from the current smtp fields, with an empty subject
    	// and the smsdc address as the only recipient.
    	mailersettings = new MailerSettings();
            mailersettings.setSubject("");
            mailersettings.setSmtpHost(smtpHost);
            mailersettings.setOriginator(smtpOriginator);
            mailersettings.setUsername(smtpUser);
            mailersettings.setPassword(smtpPassword);
            mailersettings.setRecipients(new String[] {smtpRecipient});
    }
    
    
     /**
      * Copies each known key into its setter, and absent keys leave the current value. MESSAGETYPE
      * and OMADM_SESSIONID go through Short.parseShort, which throws NumberFormatException on bad
      * text after earlier keys were already applied. OMADM_AUTOCONNECT is true only for "true" in
      * any letter case.
      */
     public void setAllParameter(Properties props) {
	// customerId
	if (props.getProperty("CUSTOMER_ID") != null) {
	    setCustomerId(props.getProperty("CUSTOMER_ID"));
	}

	// customerName
	if (props.getProperty("CUSTOMER_NAME") != null) {
	    setCustomerName(props.getProperty("CUSTOMER_NAME"));
	}

	// message
	if (props.getProperty("MESSAGE") != null) {
	    setMessage(props.getProperty("MESSAGE"));
	}

	// recipient
	if (props.getProperty("PHONE_NUMBER") != null) {
	    setRecipient(props.getProperty("PHONE_NUMBER"));
	}

	// validityPeriod
	if (props.getProperty("VALIDITY_PERIOD") != null) {
	    setValidityPeriod(props.getProperty("VALIDITY_PERIOD"));
	}

	// smsId
	if (props.getProperty("SMS_ID") != null) {
	    setSmsId(props.getProperty("SMS_ID"));
	}

	// wapPushLink
	if (props.getProperty("URL") != null) {
	    setWapPushLink(props.getProperty("URL"));
	}

	// type (sms/omadm/etc)
	if (props.getProperty("MESSAGETYPE") != null) {
            setType(Short.parseShort(props.getProperty("MESSAGETYPE")));
	}

	// smtpHost
	if (props.getProperty("SMTP_HOST") != null) {
	    setSmtpHost(props.getProperty("SMTP_HOST"));
	}

	// smtpOriginator
	if (props.getProperty("SMTP_ORIGINATOR") != null) {
	    setSmtpOriginator(props.getProperty("SMTP_ORIGINATOR"));
	}

	// smtpUser
	if (props.getProperty("SMTP_USER") != null) {
	    setSmtpUser(props.getProperty("SMTP_USER"));
	}

	// smtpPassword
	if (props.getProperty("SMTP_PASSWORD") != null) {
	    setSmtpPassword(props.getProperty("SMTP_PASSWORD"));
	}
        
        //OMADM SERVER_ID
        if (props.getProperty("OMADM_SERVER_ID") != null) {
	    setOMADMServerId(props.getProperty("OMADM_SERVER_ID"));
	}
        
        //OMADM SERVER_PASSWORD
        if (props.getProperty("OMADM_SERVER_PASSWORD") != null) {
	    setOMADMServerPassword(props.getProperty("OMADM_SERVER_PASSWORD"));
	}
        
        //OMADM SERVER_NONCE
        if (props.getProperty("OMADM_SERVER_NONCE") != null) {
	    setOMADMServerNonce(props.getProperty("OMADM_SERVER_NONCE"));
	}
        
        //OMADM SESSION_ID
        if (props.getProperty("OMADM_SESSIONID") != null) {
	    setOMADMSessionId(Short.parseShort(props.getProperty("OMADM_SESSIONID")));
	}
        
        //OMADM SERVER_URL
        if (props.getProperty("OMADM_SERVER_URL") != null) {
	    setOMADMServerUrl(props.getProperty("OMADM_SERVER_URL"));
	}
        
        //OMADM CLIENT_USERNAME
        if (props.getProperty("OMADM_CLIENT_USERNAME") != null) {
	    setOMADMClientUsername(props.getProperty("OMADM_CLIENT_USERNAME"));
	}
        
        //OMADM CLIENT_PASSWORD
        if (props.getProperty("OMADM_CLIENT_PASSWORD") != null) {
	    setOMADMClientPassword(props.getProperty("OMADM_CLIENT_PASSWORD"));
	}
        
        //OMADM CLIENT_NONCE
        if (props.getProperty("OMADM_CLIENT_NONCE") != null) {
	    setOMADMClientNonce(props.getProperty("OMADM_CLIENT_NONCE"));
	}
        
        //OMADM APNADDRESS
        if (props.getProperty("OMADM_APNADDRESS") != null) {
	    setOMADMApnAddress(props.getProperty("OMADM_APNADDRESS"));
	}
        
        //OMADM AUTOCONNECT
        if (props.getProperty("OMADM_AUTOCONNECT") != null) {
	    setOMADMAutoConnect(Boolean.parseBoolean(props.getProperty("OMADM_AUTOCONNECT")));
	}
        
        //OMADM PROFILEPIN
        if (props.getProperty("OMADM_PROFILEPIN") != null) {
	    setOMADMProfilePin(props.getProperty("OMADM_PROFILEPIN"));
	}

    }

	/**
	 * @return the customerId
	 */
	public String getCustomerId() {
		return customerId;
	}

	/**
	 * @param customerId the customerId to set
	 */
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * @return the customerName
	 */
	public String getCustomerName() {
		return customerName;
	}

	/**
	 * @param customerName the customerName to set
	 */
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the originator
	 */
	public String getOriginator() {
		return originator;
	}

	/**
	 * @param originator the originator to set
	 */
	public void setOriginator(String originator) {
		this.originator = originator;
	}

	/**
	 * @return the recipient
	 */
	public String getRecipient() {
		return recipient;
	}

	/**
	 * @param recipient the recipient to set
	 */
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	/**
	 * @return the smsId
	 */
	public String getSmsId() {
		return smsId;
	}

	/**
	 * @param smsId the smsId to set
	 */
	public void setSmsId(String smsId) {
		this.smsId = smsId;
	}

	/**
	 * @return the type
	 */
	public short getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(short type) {
		this.type = type;
	}

	/**
	 * @return the validityPeriod
	 */
	public String getValidityPeriod() {
		return validityPeriod;
	}

	/**
	 * @param validityPeriod the validityPeriod to set
	 */
	public void setValidityPeriod(String validityPeriod) {
		this.validityPeriod = validityPeriod;
	}

	/**
	 * @return the wapPushLink
	 */
	public String getWapPushLink() {
		return wapPushLink;
	}

	/**
	 * @param wapPushLink the wapPushLink to set
	 */
	public void setWapPushLink(String wapPushLink) {
		this.wapPushLink = wapPushLink;
	}

	/**
	 * @return the smtpHost
	 */
	public String getSmtpHost() {
		return smtpHost;
	}

	/**
	 * @param smtpHost the smtpHost to set
	 */
	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	/**
	 * @return the smtpOriginator
	 */
	public String getSmtpOriginator() {
		return smtpOriginator;
	}

	/**
	 * @param smtpOriginator the smtpOriginator to set
	 */
	public void setSmtpOriginator(String smtpOriginator) {
		this.smtpOriginator = smtpOriginator;
	}

	/**
	 * @return the smtpPassword
	 */
	public String getSmtpPassword() {
		return smtpPassword;
	}

	/**
	 * @param smtpPassword the smtpPassword to set
	 */
	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}

	/**
	 * @return the smtpUser
	 */
	public String getSmtpUser() {
		return smtpUser;
	}

	/**
	 * @param smtpUser the smtpUser to set
	 */
	public void setSmtpUser(String smtpUser) {
		this.smtpUser = smtpUser;
	}

    /**
     * The smsdc address is the mail recipient that prepareMailer sends to.
     */
    public void setSmsdcUrl(String url) {
        this.smtpRecipient = url;
    }

    public String getSmsdcUrl() {
        return smtpRecipient;
    }

    /**
     * This sender writes no files. The folder and pattern setters ignore their arguments, and the
     * getters return null.
     */
    public void setSmsOutFolder(String folder) {
    }

    public void setSmsFilePattern(String pattern) {
    }

    public String getSmsOutFolder() {
        return null;
    }

    public String getSmsFilePattern() {
        return null;
    }

    /**
     * @param sessionId Session ID of the current session
     */
	public void setOMADMSessionId(short sessionId) {
		this.omadmSessionId = sessionId;
	}
	
	/**
	 * @param serverId the OMA-DM server id to set
	 */
	public void setOMADMServerId(String serverId) {
		this.omadmServerID = serverId;
	}

	/**
	 * @param clientPassword the OMA-DM client password to set
	 */
	public void setOMADMClientPassword(String clientPassword) {
		this.omadmClientPassword = clientPassword;
	}


	public void setOMADMClientNonce(String clientNonce) {
		this.omadmClientNonce = clientNonce;
	}

	/**
	 * @param username the OMA-DM client user name to set
	 */
	public void setOMADMClientUsername(String username) {
		this.omadmClientUserName = username;
	}

	/**
	 * @param serverUrl the OMA-DM server url to set
	 */
	public void setOMADMServerUrl(String serverUrl) {
		this.omadmServerUrl = serverUrl;
	}
	
	/**
	 * Setter
	 */
	public void setOMADMServerPassword(String serverPassword) {
		this.omadmServerPassword = serverPassword;
	}
	
	/**
	 * Setter
	 */
	public void setOMADMServerNonce(String serverNonce) {
		this.omadmServerNonce = serverNonce;
	}
	
	/**
	 * @return the OMA-DM session id
	 */
	public short getOMADMSessionId() {
		return this.omadmSessionId;
	}

	/**
	 * @return the OMA-DM server id
	 */
	public String getOMADMServerId() {
		return this.omadmServerID;
	}
	/**
	 * @return the OMA-DM client password
	 */
	public String getOMADMClientPassword() {
		return this.omadmClientPassword;
	}

	/**
	 * @return the OMA-DM client nonce
	 */
	public String getOMADMClientNonce() {
		return this.omadmClientNonce;
	}

	/**
	 * @return the OMA-DM client user name
	 */
	public String getOMADMClientUsername() {
		return this.omadmClientUserName;
	}

	/**
	 * @return the OMA-DM server url
	 */
	public String getOMADMServerUrl() {
		return this.omadmServerUrl;
	}

	/**
	 * Getter
	 */
	public String getOMADMServerPassword() {
		return this.omadmServerPassword;
	}

	/**
	 * Getter
	 */
	public String getOMADMServerNonce() {
		return this.omadmServerNonce;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.sms.SMSSender#setOMADMApnAddress(java.lang.String)
	 */
	@Override
	public void setOMADMApnAddress(String apnAddress) {
		this.omadmApnAddress=apnAddress;
		
	}


	/* (non-Javadoc)
	 * @see com.tornebex.sms.SMSSender#setOMADMAutoConnect(boolean)
	 */
	@Override
	public void setOMADMAutoConnect(boolean autoConnect) {
		this.omadmAutoConnect = autoConnect;

	}


	/* (non-Javadoc)
	 * @see com.tornebex.sms.SMSSender#getOMADMApnAddress()
	 */
	@Override
	public String getOMADMApnAddress() {
		return this.omadmApnAddress;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.sms.SMSSender#getOMADMAutoConnect()
	 */
	@Override
	public boolean getOMADMAutoConnect() {
		return this.omadmAutoConnect;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.sms.SMSSender#setOMADMProfilePin(java.lang.String)
	 */
	@Override
	public void setOMADMProfilePin(String profilePin) {
		this.omadmProfilePin = profilePin;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.sms.SMSSender#getOMADMProfilePin()
	 */
	@Override
	public String getOMADMProfilePin() {
		return this.omadmProfilePin;
	}

    /**
     * Mail is sent through Mailer, so the SSL and proxy setters ignore their arguments and the
     * getters return null or 0.
     */
    public void setSSLTrustStore(KeyStore trustStore) {
    }

    public KeyStore getSSLTrustStore() {
        return null;
    }

    public KeyStore getSSLKeyStore() {
        return null;
    }

    public void setSSLKeyStore(KeyStore sslKeyStore) {
    }

    public String getSSLKeyStorePassword() {
        return null;
    }

    public void setSSLKeyStorePassword(String sslKeyStorePassword) {
    }

    public void setHttpProxyHost(String host) {
    }

    public void setHttpProxyPort(int port) {
    }

    public String getHttpProxyHost() {
        return null;
    }

    public int getHttpProxyPort() {
        return 0;
    }

	
}
