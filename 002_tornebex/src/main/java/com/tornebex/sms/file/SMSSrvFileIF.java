package com.tornebex.sms.file;

import com.tornebex.sms.EncodedMessage;
import com.tornebex.sms.EncoderException;
import com.tornebex.sms.SMSSender;
import com.tornebex.sms.SMSSenderException;
import com.tornebex.sms.SmsEncoder;
import com.tornebex.sms.file.wap.WapEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sender that queues an SMS by writing a ".dat" file into an output folder and then an empty
 * ".sem" file beside it. Type 0 writes text SMS, type 1 writes WAP push; long texts and WAP pushes
 * become one file pair per segment.
 */
public class SMSSrvFileIF implements SMSSender{
	
	//	define logger
	private static final Log logger = LogFactory.getLog(SMSSrvFileIF.class);
	
	/** highest number usable in file names for sms out folder */
	private static final int MAX_FILE_PATTERN = 99999; // five digits should be enough
	/** extension for semaphore files */
	private static final String SEM_EXTENSION = ".sem";
	/** extension for sms file */
	private static final String DAT_EXTENSION = ".dat";
	
	/**
	 * Fixed CRLF, so every line in the written files ends in 0x0D 0x0A whatever the platform's own
	 * separator is.
	 */
	private final static String LINE_SEPARATOR = new String(new byte[]{ (byte)0x0d, (byte)0x0a });
	
	//	type of message: 0 = text sms, 1 = wap push
	private short type;
	
	//	recipient to send the message to
	private String recipient = null;
	//	originator to use for the sms
	private String originator = null;
	//	message text of the sms
	private String message = null;
	//	validityPeriod of the sms
	private String validityPeriod = null;
	//	smsId of the sms
	private String smsId = null;
	//	url ( only for wap push )
	private String wapPushLink = null;
	
	//	file creation data
	//	location where sms are to be put
	private String smsOutFolder = null;
	//	type of filenames for the sms
	private String smsFilePattern = null;
	
	
	//	parameter positions in the message formats
	private static final int MAX_TEXT_PARAM = 6;
	/**
	 * The indices below must match the "{n}" placeholders in FORMAT_TEXT, and MAX_TEXT_PARAM must
	 * be one above the highest index.
	 */
	private static final int PARAM_TEXT_OADC = 0;
	private static final int PARAM_TEXT_ADC = 1;
	private static final int PARAM_TEXT_VP = 2;
	private static final int PARAM_TEXT_MSGIDAPP = 3;
	private static final int PARAM_TEXT_NC = 4;
	private static final int PARAM_TEXT_MESSAGE = 5;
	
	/**
	 * The indices below must match FORMAT_TEXT_CONCATENATED, and the array size must cover the
	 * UDHL slot.
	 */
	private static final int MAX_TEXT_CONCATENATED_PARAM = 7;
	private static final int PARAM_TEXT_CONCATENATED_OADC = 0;
	private static final int PARAM_TEXT_CONCATENATED_ADC = 1;
	private static final int PARAM_TEXT_CONCATENATED_VP = 2;
	private static final int PARAM_TEXT_CONCATENATED_MSGIDAPP = 3;
	private static final int PARAM_TEXT_CONCATENATED_UDHL= 4;
	private static final int PARAM_TEXT_CONCATENATED_NC = 5;
	private static final int PARAM_TEXT_CONCATENATED_MESSAGE = 6;

	/**
	 * The indices below must match FORMAT_WAPPUSH, where NB takes the place that NC has in the
	 * text formats.
	 */
	private static final int MAX_WAP_PARAM = 7;
	private static final int PARAM_WAP_OADC = 0;
	private static final int PARAM_WAP_ADC = 1;
	private static final int PARAM_WAP_VP = 2;
	private static final int PARAM_WAP_MSGIDAPP = 3;
	private static final int PARAM_WAP_UDHL = 4;
	private static final int PARAM_WAP_NB = 5;
	private static final int PARAM_WAP_MESSAGE= 6;	

	/**
	 * Every placeholder value is inserted by MessageFormat as it stands. A number argument is
	 * formatted with the default locale, so a value of 1000 or more could gain grouping
	 * separators.
	 */
	private static final String FORMAT_TEXT = 
		// Mandatory Parameters, no need to encode
		"OAdC=" + "{" + PARAM_TEXT_OADC + "}" + LINE_SEPARATOR +
		"AdC=" + "{" + PARAM_TEXT_ADC + "}"  + LINE_SEPARATOR +
		// use SMS without device triggering
		"MT=3" + LINE_SEPARATOR +
		// use number dialed in NC
		"NT=7" + LINE_SEPARATOR +
		// set Validity Period
		"VP=" + "{" + PARAM_TEXT_VP + "}" + LINE_SEPARATOR +
		// smsId parameter
		"MsgIdApp=" + "{" + PARAM_TEXT_MSGIDAPP + "}" + LINE_SEPARATOR +
		// set NC
		"NC=" + "{" + PARAM_TEXT_NC + "}" + LINE_SEPARATOR +		
		// set message
		"AMsg=" + "{" + PARAM_TEXT_MESSAGE + "}"  + LINE_SEPARATOR;
	
	/**
	 * Same as FORMAT_TEXT plus a UDHL line, used once for each segment of a split text.
	 */
	private static final String FORMAT_TEXT_CONCATENATED = 
		// Mandatory Parameters, no need to encode
		"OAdC=" + "{" + PARAM_TEXT_CONCATENATED_OADC + "}" + LINE_SEPARATOR +
		"AdC=" + "{" + PARAM_TEXT_CONCATENATED_ADC + "}"  + LINE_SEPARATOR +
		"MT=3" + LINE_SEPARATOR +
		// use number dialed in NC
		"NT=7" + LINE_SEPARATOR +
		// set Validity Period
		"VP=" + "{" + PARAM_TEXT_CONCATENATED_VP + "}" + LINE_SEPARATOR +
		// smsId parameter
		"MsgIdApp=" + "{" + PARAM_TEXT_CONCATENATED_MSGIDAPP + "}" + LINE_SEPARATOR +
		// set User Data Header Length
		"UDHL=" + "{" + PARAM_TEXT_CONCATENATED_UDHL + "}" + LINE_SEPARATOR +
		// set NC
		"NC=" + "{" + PARAM_TEXT_CONCATENATED_NC + "}" + LINE_SEPARATOR +
		// set message
		"AMsg=" + "{" + PARAM_TEXT_CONCATENATED_MESSAGE + "}"  + LINE_SEPARATOR;
	
	/**
	 * WAP push uses MT=4, carries the payload in TMsg and its length in NB instead of NC, and adds
	 * MCLs=0.
	 */
	private static final String FORMAT_WAPPUSH = 
		// mandatory Parameters, no need to encode
		"OAdC=" + "{" + PARAM_WAP_OADC + "}" + LINE_SEPARATOR +
		"AdC=" + "{" + PARAM_WAP_ADC + "}"  + LINE_SEPARATOR +
		"MCLs=0" + LINE_SEPARATOR +
		// use message with device triggering
		"MT=4" + LINE_SEPARATOR +
		// use number dialed in NC
		"NT=7" + LINE_SEPARATOR +
		// set Validity Period
		"VP=" + "{" + PARAM_WAP_VP + "}" + LINE_SEPARATOR +
		// smsId parameter
		"MsgIdApp=" + "{" + PARAM_WAP_MSGIDAPP + "}" + LINE_SEPARATOR +	
		"UDHL=" + "{" + PARAM_WAP_UDHL + "}" + LINE_SEPARATOR +	
		"NB=" + "{" + PARAM_WAP_NB + "}" + LINE_SEPARATOR +	
		// set message
		"TMsg=" + "{" + PARAM_WAP_MESSAGE + "}"  + LINE_SEPARATOR;
	
	/**
	 * Creates a new SMSSrvFileIF
	 */
	public SMSSrvFileIF(){
		super();
		// Type 0 is text; sendSms rejects any type other than 0 or 1.
		this.type = 0; // text sms by default
	}



	/**
	 * Check if all parameters to send an sms are set
	 * @throws SMSSenderException
	 */
	private void checkNeededProperties() throws SMSSenderException{
		//	check for needed properties
		if( (this.recipient == null) || (this.recipient.length() == 0) )
			throw new SMSSenderException("mandatory property not set: recipient");
		else if(this.recipient.equals("0"))
			throw new SMSSenderException("mandatory property not set: recipient is 0");
		// Only null is rejected here. setOriginator always stores "", so an empty originator
		// passes this check, while a fresh instance whose setter was never called fails.
		if(this.originator == null)
			throw new SMSSenderException("mandatory property not set: originator");		
		if(this.message == null)
			throw new SMSSenderException("mandatory property not set: message");		
		if(this.validityPeriod == null)
			throw new SMSSenderException("mandatory property not set: validityPeriod");		
		if(this.smsId == null)
			throw new SMSSenderException("mandatory property not set: smsId");
		if(this.smsOutFolder == null)
			throw new SMSSenderException("mandatory property not set: smsOutFolder");
		if(this.smsFilePattern == null)
			throw new SMSSenderException("mandatory property not set: smsFilePattern");
		// The link is required only for WAP push and is ignored for text.
		if( (type == SMSSender.TYPE_WAPPUSH) && (wapPushLink == null) )
			throw new SMSSenderException("mandatory property not set: linkUrl");
		
		// The folder is checked before any file is written, so a bad path fails early without
		// leaving partial output.
		File folder = new File(this.smsOutFolder); // files are going to be created here
		if(folder.isFile()){
			throw new SMSSenderException("folder "+ "\"" + folder.getAbsolutePath() + "\"" + " is a file");
		}else if(!folder.exists()){ // always look if folder is there
			logger.warn("folder "+ "\"" + this.smsOutFolder + "\"" + " not found, trying to create");
			// mkdir creates only the last path level, so the parent directory must already exist
			// or the send fails.
			if(!folder.mkdir())
				throw new SMSSenderException("could not create folder " + "\"" + folder.getAbsolutePath() + "\"");
		}
	}
	
	public boolean sendSms() throws SMSSenderException{
		//	first check if all properties are set correctly
		checkNeededProperties();
		
		// The validation above runs before the type is checked, so an unknown type still needs
		// every property set before this error is reached.
		if(this.type == SMSSender.TYPE_TEXT)
			return sendTextSms();
		else if (this.type == SMSSender.TYPE_WAPPUSH)
			return sendWapPushSms();
		else
			throw new SMSSenderException("message type \"" + this.type + "\" unrecognized");
	}
	
	/**
	 * Each encoded segment gets its own dat/sem pair. If a later segment fails, the pairs already
	 * written for earlier segments stay in the folder.
	 */
	private boolean sendWapPushSms()throws SMSSenderException{
		
		EncodedMessage[] msgs = null;
		
		try
		{
			WapEncoder we = new WapEncoder();
			
			msgs = we.encodeAndSplit(this.message,this.wapPushLink);
			logger.debug("encoded message(s):");
			for(int i=0;i<msgs.length;i++)
				logger.debug(msgs[i].toString());	
		}
		catch(EncoderException ex)
		{
			throw new SMSSenderException("could not encode wap push message(s)",ex);
		}
		
		// findNextFile runs again for each segment. Because the previous dat file already exists
		// by then, every segment gets a different number.
		for(int i=0;i<msgs.length;i++){
			//	get name of a free sms file
			File dat = findNextFile();
			
			//	create semaphore file name, first get basename
			String semName = dat.getName().replace(DAT_EXTENSION, SEM_EXTENSION);
			//	now create sem file name
			semName = "S" + semName.substring(1);
			
			//	semaphore file beside the dat file
			File sem = new File(this.smsOutFolder, semName);
			
			//	files should not exist, never!
			if(dat.exists())
				throw new SMSSenderException("file " + "\"" + dat.getAbsolutePath() + "\"" + " already exists");
			
			//	create message
			Object[] param = new Object[MAX_WAP_PARAM];
			
			param[PARAM_WAP_OADC] = this.originator;
			param[PARAM_WAP_ADC] = this.recipient;
			param[PARAM_WAP_VP] = this.validityPeriod;
			param[PARAM_WAP_MSGIDAPP] = this.smsId;
			
			// UDHL and NB come from the encoder for each segment and are not computed here.
			param[PARAM_WAP_UDHL] = msgs[i].getUdhl();
			param[PARAM_WAP_NB] = msgs[i].getNumberOfBytes();
			
		    param[PARAM_WAP_MESSAGE] = msgs[i].getMessage();
	        

			//	create the sms to store in the file
			String data = new MessageFormat(FORMAT_WAPPUSH).format(param);
			
			logger.info("created sms: \n"+data);
			//	now write data to files
			try{
				// The sem file is created only after the dat file is fully written and closed.
				// createNewFile returns false if the sem file already exists, and that case is
				// turned into an exception.
				OutputStream out = new FileOutputStream(dat);
				// getBytes uses the platform default charset, so the bytes on disk depend on the
				// JVM's setting.
				out.write(data.getBytes());
				out.flush();
				out.close();
				//	now create semaphore file
				if(!sem.createNewFile())
					throw new SMSSenderException("could not create sem file " + "\"" + sem.getAbsolutePath() + "\"");
			}catch(IOException e){
				throw new SMSSenderException("could not write dat file " + "\"" + dat.getAbsolutePath() + "\"",e);
			}
			logger.info("sms segment "+(i+1)+"/"+msgs.length+" successfully created");
		}

		// Always true; every failure is reported by exception instead.
		return true;
	}
	
	/**
	 * Reached only from sendTextSms for texts longer than 160 characters; each split part becomes
	 * its own file pair.
	 */
	private boolean sendConcatenatedTextSms()throws SMSSenderException{
		EncodedMessage[] msgs = null;
		
		try
		{
			SmsEncoder se = new SmsEncoder();
			msgs = se.split(this.message,false);

			logger.debug("encoded message(s):");
			for(int i=0;i<msgs.length;i++)
				logger.debug(msgs[i].toString());	
		}
		catch(EncoderException ex)
		{
			throw new SMSSenderException("could not encode sms message(s)",ex);
		}
		
		for(int i=0;i<msgs.length;i++){
			//	get name of a free sms file
			File dat = findNextFile();
			
			//	create semaphore file name, first get basename
			String semName = dat.getName().replace(DAT_EXTENSION, SEM_EXTENSION);
			//	now create sem file name
			semName = "S" + semName.substring(1);
			
			//	semaphore file beside the dat file
			File sem = new File(this.smsOutFolder, semName);
			
			//	files should not exist, never!
			if(dat.exists())
				throw new SMSSenderException("file " + "\"" + dat.getAbsolutePath() + "\"" + " already exists");
			
			//	create message
			Object[] param = new Object[MAX_TEXT_CONCATENATED_PARAM];
			
			param[PARAM_TEXT_CONCATENATED_OADC] = this.originator;
			param[PARAM_TEXT_CONCATENATED_ADC] = this.recipient;
			param[PARAM_TEXT_CONCATENATED_VP] = this.validityPeriod;
			param[PARAM_TEXT_CONCATENATED_MSGIDAPP] = this.smsId;
			
			param[PARAM_TEXT_CONCATENATED_UDHL] = msgs[i].getUdhl();
			
			// NC is the character length of this segment's text, for example 153 for a
			// 153-character part.
			param[PARAM_TEXT_CONCATENATED_NC] = msgs[i].getMessage().length();
			
		    param[PARAM_TEXT_CONCATENATED_MESSAGE] = msgs[i].getMessage();

			//	create the sms to store in the file
			String data = new MessageFormat(FORMAT_TEXT_CONCATENATED).format(param);
			
			logger.info("created sms: \n"+data);
			//	now write data to files
			try{
				OutputStream out = new FileOutputStream(dat);
				out.write(data.getBytes());
				out.flush();
				out.close();
				//	now create semaphore file
				if(!sem.createNewFile())
					throw new SMSSenderException("could not create sem file " + "\"" + sem.getAbsolutePath() + "\"");
			}catch(IOException e){
				throw new SMSSenderException("could not write dat file " + "\"" + dat.getAbsolutePath() + "\"",e);
			}
			logger.info("sms segment "+(i+1)+"/"+msgs.length+" successfully created");
		}

		return true;
	}
	
	private boolean sendTextSms()throws SMSSenderException{
		// With more than 160 characters the text goes to the concatenated path, so the code below
		// only ever sees 160 characters or fewer.
		if(this.message.length() > 160)// too long, split and send multiple
			return sendConcatenatedTextSms();	
			
		//	get name of a free sms file
		File dat = findNextFile();
		
		//	create semaphore file name, first get basename
		String semName = dat.getName().replace(DAT_EXTENSION, SEM_EXTENSION);
		//	now create sem file name
		semName = "S" + semName.substring(1);
		
		//	semaphore file beside the dat file
		File sem = new File(this.smsOutFolder, semName);
		
		//	files should not exist, never!
		if(dat.exists())
			throw new SMSSenderException("file " + "\"" + dat.getAbsolutePath() + "\"" + " already exists");		
		
		if(this.message.length() >160)
			throw new SMSSenderException("text messages with more than 160 characters are not supported, length is "
					+this.message.length());
		//	message is used unchanged
        String escapedMessage = this.message;
		//	create message
		Object[] param = new Object[MAX_TEXT_PARAM];
		
		param[PARAM_TEXT_OADC] = this.originator;
		param[PARAM_TEXT_ADC] = this.recipient;
		param[PARAM_TEXT_VP] = this.validityPeriod;
		param[PARAM_TEXT_MSGIDAPP] = this.smsId;
		
		// NC is the message length as a string, for example "42" for a 42-character text. Building
		// it as a string keeps MessageFormat from applying number formatting to it.
		param[PARAM_TEXT_NC] = this.message.length() > 160 ? ""+160 : ""+this.message.length();
		
	    param[PARAM_TEXT_MESSAGE] = escapedMessage;

		//	create the sms to store in the file
		String data = new MessageFormat(FORMAT_TEXT).format(param);
		
		logger.info("created sms: \n"+data);
		//	now write data to files
		try{
			OutputStream out = new FileOutputStream(dat);
			out.write(data.getBytes());
			out.flush();
			out.close();
			//	now create semaphore file
			if(!sem.createNewFile())
				throw new SMSSenderException("could not create sem file " + "\"" + sem.getAbsolutePath() + "\"");
		}catch(IOException e){
			throw new SMSSenderException("could not write dat file " + "\"" + dat.getAbsolutePath() + "\"",e);
		}
		logger.info("sms successfully created");
		return true;
	}
	
	/**
	 * Finds the lowest unused number from 0 to 99999 by probing for existing files, so a gap left
	 * by a removed file is reused first. The name is the first two characters of the pattern, five
	 * zero-padded digits and ".dat": pattern "XYZ" gives "XY00000.dat", then "XY00001.dat". The
	 * pattern needs at least two characters or substring throws. Returns null when all 100000
	 * names are taken.
	 */
	private File findNextFile(){
		File free = null;
		
		//	just get the first two letters from file pattern
		String prefix = this.smsFilePattern.substring(0, 2);
		//	now iterate over all file names and look if there are free
		for(int i=0;i<=MAX_FILE_PATTERN;i++){
			//	filename to be checked, print number as decimal with 5 digits at minimum, 
			//	raises amount of possible files in folder to maximum 99999 
			File f = new File(this.smsOutFolder, prefix+new DecimalFormat("00000").format(i)+DAT_EXTENSION);
			// The check and the later file creation are separate steps, so two senders writing to
			// one folder could pick the same name. The dat.exists() check in the callers runs
			// before anything is written.
			if(!f.exists()){
				logger.info("next free file: "+f.getAbsoluteFile());
				free = f;
				break; // we found the first
			}
		}
		
		if(free == null)
			logger.info("no free file found");
		
		return free;
	}
	
	@Override
	public String toString() {
		// Uses the platform separator because this text is for logs only, unlike the CRLF used in
		// the written files.
		String LF = System.getProperty("line.separator");
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("SmsOutFolder: \"" + this.smsOutFolder + "\"");
		buffer.append(", pattern: \"" + this.smsFilePattern + "\"");
		buffer.append(", type: \"" + (this.type == SMSSender.TYPE_TEXT ? "text" : "wappush") + "\"" + LF);
		buffer.append("phone number: \"" + this.recipient + "\"" + LF);
		// Includes the full message text and recipient number.
		buffer.append("message: \"" + this.message+ "\"" + LF);
		buffer.append("validity period: \"" + this.validityPeriod+ "\"" + LF);
		buffer.append("smsId: \"" + this.smsId+ "\"" + LF);
		buffer.append("wapPushLink: \"" + this.wapPushLink+ "\"");
		
		return buffer.toString();
	}
	
	/**
	 * Only keys that are present override the current values; missing keys leave the fields
	 * unchanged.
	 */
	public void setAllParameter(Properties props) {
		if(props.getProperty("SMS_OUT_FOLDER")!=null)
			this.setSmsOutFolder(props.getProperty("SMS_OUT_FOLDER"));
		
		if(props.getProperty("SMS_FILE_PATTERN")!=null)
			this.setSmsFilePattern(props.getProperty("SMS_FILE_PATTERN"));
		
		if(props.getProperty("ORIGINATOR")!=null)
			this.setOriginator(props.getProperty("ORIGINATOR"));
		
		if(props.getProperty("MESSAGE")!=null)
			this.setMessage(props.getProperty("MESSAGE"));
		
		if(props.getProperty("PHONE_NUMBER")!=null)
			this.setRecipient(props.getProperty("PHONE_NUMBER"));
		
		if(props.getProperty("VALIDITY_PERIOD")!=null)
			this.setValidityPeriod(props.getProperty("VALIDITY_PERIOD"));
		
		if(props.getProperty("SMS_ID")!=null)
			this.setSmsId(props.getProperty("SMS_ID"));
		
		if(props.getProperty("URL")!=null)
			this.setWapPushLink(props.getProperty("URL"));  
		
		if(props.getProperty("MESSAGETYPE")!=null)
			this.setType(Short.parseShort(props.getProperty("MESSAGETYPE")));
	}
	
	public String getWapPushLink() {
		return wapPushLink;
	}

	public void setWapPushLink(String linkUrl) {
		this.wapPushLink = linkUrl;
	}

	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getOriginator() {
		return originator;
	}
	
	public void setOriginator(String originator) {
		//	the given originator is ignored, an empty string is always used
		logger.warn("setting originator does not have any effect in this version, OAdC is always empty.");
		// The argument is discarded, so OAdC is always written as an empty value.
		this.originator = "";
	}
	
	public String getRecipient() {
		return recipient;
	}
	
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}
	
	public String getSmsId() {
		return smsId;
	}
	
	public void setSmsId(String smsId) {
		this.smsId = smsId;
	}
	
	public short getType() {
		return type;
	}
	
	public void setType(short type) {
		this.type = type;
	}
	
	public String getValidityPeriod() {
		return validityPeriod;
	}
	
	public void setValidityPeriod(String validityPeriod) {
		this.validityPeriod = validityPeriod;
	}
	
	public String getSmsOutFolder() {
		return smsOutFolder;
	}
	
	public void setSmsOutFolder(String smsOutFolder) {
		this.smsOutFolder = smsOutFolder;
	}
	
	public String getSmsFilePattern() {
		return smsFilePattern;
	}
	
	public void setSmsFilePattern(String smsFilePattern) {
		this.smsFilePattern = smsFilePattern;
	}



	/**
	 * This method and the accessors below exist for SMSSender. Here setters do nothing and getters
	 * return fixed values: a marker string, null, 0 or false.
	 */
	public String getCustomerId() {
		return "not used in SMSSrvFileIF";
	}



	public void setCustomerId(String customerId) {
		//not used		
	}



	public String getCustomerName() {
		return "not used in SMSSrvFileIF";
	}



	public void setCustomerName(String customerName) {
		//not used	
	}



	public String getSmsdcUrl() {
		return "not used in SMSSrvFileIF";
	}



	public void setSmsdcUrl(String smsdcUrl) {
		//not used	
	}



	public void setSmtpHost(String host) {
		// not used		
	}



	public void setSmtpOriginator(String originator) {
		// not used		
	}



	public void setSmtpUser(String user) {
		// not used		
	}



	public void setSmtpPassword(String password) {
		// not used		
	}



	public String getSmtpHost() {
		return null;
	}



	public String getSmtpOriginator() {
		return null;
	}



	public String getSmtpUser() {
		return null;
	}



	public String getSmtpPassword() {
		return null;
	}

	public void setOMADMSessionId(short sessionId) {
		// not used
	}

	public void setOMADMServerId(String serverId) {
		// not used
	}

	public void setOMADMClientPassword(String clientPassword) {
		// not used
	}

	public void setOMADMClientNonce(String clientNonce) {
		// not used
	}

	public void setOMADMClientUsername(String clientUsername) {
		// not used
	}

	public void setOMADMServerUrl(String serverUrl) {
		// not used
	}

	public void setOMADMServerPassword(String serverPassword) {
		// not used
	}

	public void setOMADMServerNonce(String serverNonce) {
		// not used
	}

	public short getOMADMSessionId() {
		// not used
		return 0;
	}

	public String getOMADMServerId() {
		// not used
		return null;
	}

	public String getOMADMClientPassword() {
		// not used
		return null;
	}

	public String getOMADMClientNonce() {
		// not used
		return null;
	}

	public String getOMADMClientUsername() {
		// not used
		return null;
	}

	public String getOMADMServerUrl() {
		// not used
		return null;
	}

	public String getOMADMServerPassword() {
		// not used
		return null;
	}

	public String getOMADMServerNonce() {
		// not used
		return null;
	}

	public String getOMADMApnAddress() {
		// not used
		return null;
	}

	public boolean getOMADMAutoConnect() {
		// not used
		return false;
	}

	public void setOMADMApnAddress(String apnAddress) {
		// not used
	}

	public void setOMADMAutoConnect(boolean autoConnect) {
		// not used
	}

	public void setOMADMProfilePin(String profilePin) {
		// not used
	}

	public String getOMADMProfilePin() {
		// not used
		return null;
	}

	public void setSSLTrustStore(KeyStore trustStore) {
		//	not used		
	}
	public KeyStore getSSLTrustStore() {
		//	not used		
		return null;
	}
	public KeyStore getSSLKeyStore() {
		//	not used		
		return null;
	}
	public void setSSLKeyStore(KeyStore sslKeyStore) {
		//	not used		
	}
	public String getSSLKeyStorePassword() {
		//	not used		
		return null;
	}
	public void setSSLKeyStorePassword(String sslKeyStorePassword) {
		//	not used
	}
	public void setHttpProxyHost(String host)
	{
		// not supported
	}

	public void setHttpProxyPort(int port)
	{
		// not supported
	}

	public String getHttpProxyHost()
	{
		return null;
	}

	public int getHttpProxyPort()
	{
		return 0;
	}
}
