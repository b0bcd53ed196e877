/*
 * Turns a file-type managed object assigned to a device into a download notification. doDataExport
 * looks up the object's file and copies it into the download directory. It then settles on a final
 * export method from the requested message type and the device, and fills the shared Properties
 * with either an SMS message or e-mail fields. Each path builds a tracking link carrying customer,
 * device, transition, file name and agent flag, and stores it under a freshly generated download
 * code attached to the transition. The device receives the download servlet URL followed by that
 * code; failures set an error code on the transition and return false or null.
 */
package com.tornebex.smartman.scheduler.file;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.FileFilter;
import com.tornebex.smartman.data.bo.InstallationLink;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoFile;
import com.tornebex.smartman.data.bo.TransitionBO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DownloadCodeDTO;
import com.tornebex.smartman.data.dao.FileDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.ObjectProcessor;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DownloadCodeGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class FileObjectProcessor extends ObjectProcessor {
	/**
	 * The LINK_* values are the separators and single-letter query keys of the tracking link, so
	 * for file "agent.apk" of object "mdmAgent" the link ends like
	 * /mdmAgent.apk?c=5&d=9&t=12&f=agent.apk&a=1.
	 */
	public static final String LINK_SEARCHSTRING_START = "?";
	public static final String LINK_SEARCHSTRING_AND = "&";
	public static final String LINK_PARAM_TEXT_INTERNALNAME = "/";
	public static final String LINK_PARAM_TEXT_TRANSITIONID = "t";
	public static final String LINK_PARAM_TEXT_CUSTOMERID = "c";
	public static final String LINK_PARAM_TEXT_DEVICEID = "d";
	public static final String LINK_PARAM_TEXT_FILENAME = "f";
	public static final String LINK_PARAM_TEXT_AGENTINSTALL = "a";
	/**
	 * Prefixed to the tracking link when the configured link URL starts with neither scheme.
	 */
	public static final String HTTP_PROTO = "http://";
	public static final String HTTPS_PROTO = "https://";
	
	@Override
	public String getObjectType() {
		// Also appears in the illegal-export-method log message of doDataExport.
		return "File";
	}
	@Override
	protected short doCreateResult(TransitionDTO transitionDto, RcsMoDTO rcsMoDto) {
		// Stamps the current time as execution date and returns 100 regardless of the arguments.
		transitionDto.setExecutionDate(new Date());
		
		return 100;
	}
	
	@Override
	protected boolean doDataExport(String messageType, Properties smsProperties, TransitionDTO transitionDto, RcsMoDTO rcsObjectManagedDto, LdapDeviceDetails ldapDevDetails) {
		logger.debug("doDataExport()");
		DeviceInfo2 device = new DeviceInfo2(transitionDto.getDeviceDTO());
		
		FileFilter filter = new FileFilter();
		// Files are selected by the transition's managed object id.
		filter.setRcsObjectId(transitionDto.getRcsobjectId());
		FileDTO[] fileDto = null;

		try {
			fileDto = factory.getFileDAO().selectFile(filter);
		} catch (SelectException e) {
			logger.error("could not find files for RcsMo=\"" + transitionDto.getRcsobjectId() + "\"", e);
			transitionDto.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_FILES_NOT_FOUND));
			return false;
		}
		
		// Only the first file is ever copied and linked; further files are just logged.
		if (fileDto.length > 1)
			logger.warn("rcsMo=\"" + transitionDto.getRcsobjectId() + "\" has more than 1 file (count=\"" + fileDto.length + "\", sending link to file=\"" + fileDto[0].getFile() + "\"");
		// An empty result returns false without setting an error code, unlike the failed select
		// above.
		if (fileDto.length == 0) {
			logger.error("could not find fileDto for transition=\"" + transitionDto + "\", rcsMo=\"" + rcsObjectManagedDto + "\"");
			return false;
		}
		
		try {
			logger.debug("copying file \"" + fileDto[0].getFile() + "\" to download directory for device \"" + transitionDto.getDeviceDTO() + "\"");
			// The copy happens before the export method is validated, so the file lands in the
			// download directory even if the method is rejected below.
			BoUtil.getInstance().getCoreFileDataDAO().copyFile(transitionDto, rcsObjectManagedDto, fileDto[0], new File(TransitionBO.PATH_DOWNLOAD));
		} catch (IOException e) {
			logger.error("could not copy file, transition=\"" + transitionDto + "\", rcsMo=\"" + rcsObjectManagedDto + "\", file=\"" + fileDto[0] + "\"", e);
			return false;
		}
		
		if (device.isIOSDevice()) {
			logger.debug("device is iOS device, using export method IPHONE_SMS");
			messageType = "IPHONE_SMS";
		}
		
		if (isClientInstall(rcsObjectManagedDto) && device.isSymbianDevice()) {
			logger.debug("device is Symbian device and file is mdm agent, using export method SMS_HREF");
			messageType = "SMS_HREF";
		}
		
		// If the detailed object is not an RcsMoFile or the lookup throws, the exception is only
		// logged and messageType stays OMADS or IOS_MDM, which the whitelist check below then
		// rejects.
		if (messageType.equals("OMADS") || messageType.equals("IOS_MDM")) {
			try {
				RcsMoBO rcsMoBo = new RcsMoBO();
				rcsMoBo.setCustomerId(transitionDto.getCustomerId());
				RcsMo rcsMo = rcsMoBo.getDetailed(rcsObjectManagedDto.getId());
				InstallationLink link = rcsMoBo.getInstallationLinkFromRcsMo((RcsMoFile)rcsMo);
				if (link != null) {
					messageType = "SMS_HREF";
					
					String phone = device.getPhoneNumber();
					// A phone number counts as absent when null, empty or "0"; only then, and only
					// with a non-empty e-mail address, is EMAIL_HREF chosen, otherwise SMS_HREF
					// stays.
					if (phone == null || phone.length() == 0 || phone.equals("0")) {
						String email = device.getEmailAddress();
						if (email != null && email.length() > 0)
							messageType = "EMAIL_HREF";
					}
					
					logger.debug("package contains an application link, using export method " + messageType);
				}
			} catch (Exception e) {
				logger.warn("could not check if rcsMo is application link, rcsMo=\"" + rcsObjectManagedDto + "\"", e);
			}
		}
		
		if (messageType.equals("WAP")) {
			messageType = "SMS_HREF";
		}
		
		// Only these four methods can produce a notification for a file object.
		if (!"SMS_HREF".equals(messageType) && !"EMAIL_HREF".equals(messageType) && !"IPHONE_SMS".equals(messageType) && !"MANUAL_HREF".equals(messageType)) {
			logger.error("illegal export method=\"" + messageType + "\" for RcsManagedObject type=\"" + this.getObjectType() + "\" for device \"" + 
					transitionDto.getDeviceDTO() + "\"");
			transitionDto.setErrorCode(new Short(ErrorCodes.ERROR_ILLEGAL_EXPORTMETHOD_FOR_RCSMO));
			return false;
		}

		boolean creationSuccess = false;
		// IPHONE_SMS shares the SMS path; NOTIFICATION_TYPE is set before the message is built, so
		// it stays in the properties even when building fails.
		if ("SMS_HREF".equals(messageType) || "IPHONE_SMS".equals(messageType)) {
			smsProperties.setProperty("NOTIFICATION_TYPE", "SMS");
			creationSuccess = createMessage_SMS_HREF(smsProperties, transitionDto, rcsObjectManagedDto, fileDto[0]);
		} else if ("EMAIL_HREF".equals(messageType)) {
			smsProperties.setProperty("NOTIFICATION_TYPE", "EMAIL");
			creationSuccess = createMessage_EMAIL_HREF(smsProperties, transitionDto, rcsObjectManagedDto, fileDto[0]);
		} else if ("MANUAL_HREF".equals(messageType)) {
			// MANUAL_HREF stores a download code but writes nothing into the properties; success
			// only means a URL was produced.
			String downloadUrl = this.createDownloadCode(transitionDto, rcsObjectManagedDto, fileDto[0]);
			creationSuccess = downloadUrl != null;
		}
		// MESSAGE is only set by the SMS path, so for e-mail and manual exports this logs null.
		logger.debug("sms creation finished with message type \"" + smsProperties.getProperty("MESSAGETYPE") + "\"" + " and message \"" + smsProperties.getProperty("MESSAGE") + "\"");

		return creationSuccess;
	}
	
	/**
	 * Builds the tracking link, generates a download code, inserts it, replaces the transition's
	 * download codes with a one-element set and returns the servlet URL followed by the code.
	 * Returns null after setting an error code on the transition when generation, insert or the
	 * servlet URL fails.
	 */
	private String createDownloadCode(TransitionDTO transitionDto, RcsMoDTO rcsObjectManagedDto, FileDTO fileDto) {
		DeviceInfo2 devInfo = new DeviceInfo2(transitionDto.getDeviceDTO());

		String extension;
		// lastIndexOf keeps only the last suffix with its dot, so "app.v2.apk" gives ".apk" and a
		// name without a dot gives an empty extension.
		int extStart = fileDto.getFile().lastIndexOf(".");
		if (extStart == -1)
			extension = "";
		else
			extension = fileDto.getFile().substring(extStart);
		
		CustomerUtils custUtils = new CustomerUtils(factory);
		StringBuffer link = new StringBuffer();
		// The link base is the configured push-link URL for the customer's server host name.
		link.append(BoUtil.getInstance().getCoreWapPushLinkUrl(custUtils.getCustomerServerFqdnInTransaction(transitionDto.getCustomerId())));
		link.append(LINK_PARAM_TEXT_INTERNALNAME + rcsObjectManagedDto.getInternalName() + extension);
		link.append(LINK_SEARCHSTRING_START);
		link.append(LINK_PARAM_TEXT_CUSTOMERID + "=" + transitionDto.getCustomerId());
		link.append(LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TEXT_DEVICEID + "=" + transitionDto.getDeviceDTO().getId());
		link.append(LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TEXT_TRANSITIONID + "=" + transitionDto.getId());
		link.append(LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TEXT_FILENAME + "=" + fileDto.getFile());
		link.append(LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TEXT_AGENTINSTALL + "=");
		// The agent flag is "1" only for the mdmAgent object on a non-iOS device.
		link.append(isClientInstall(rcsObjectManagedDto) && !devInfo.isIOSDevice() ? "1" : "0");
		
		if (!link.toString().startsWith(HTTP_PROTO) && !link.toString().startsWith(HTTPS_PROTO))
			link = new StringBuffer(HTTP_PROTO + link);

		DownloadCodeGenerator gen = new DownloadCodeGenerator(factory);
		String code = null;
		try {
			code = gen.generateDownloadCodeInTransaction();
		} catch (SelectException e) {
			logger.warn("could not generate download code for transition=\"" + transitionDto + "\"", e);
			transitionDto.setErrorCode(ErrorCodes.ERROR_INTERNAL_ERROR);
			return null;
		}
		
		DownloadCodeDTO downloadCode = BoUtil.getInstance().getCoreDtoFactory().createDownloadCodeDTO();
		downloadCode.setCode(code);
		downloadCode.setUrl(link.toString());
		downloadCode.setTransitionId(transitionDto.getId());
		try {
			factory.getDownloadCodeDAO().insertDownloadCode(downloadCode, "[system]");
		} catch (Exception e) {
			logger.warn("could not insert download code for transition=\"" + transitionDto + "\"", e);
			transitionDto.setErrorCode(ErrorCodes.ERROR_INTERNAL_ERROR);
			return null;
		}
		
		Set<DownloadCodeDTO> codes = new HashSet<DownloadCodeDTO>();
		codes.add(downloadCode);
		// setDownloadCodes replaces any codes the transition held before with just this one.
		transitionDto.setDownloadCodes(codes);
		
		String downloadUrl = BoUtil.getInstance().getCoreDownloadServletUrl(
				custUtils.getCustomerServerFqdnInTransaction(transitionDto.getCustomerId()));
		// A missing servlet URL fails with -49 after the download code is already stored.
		if (downloadUrl == null || downloadUrl.length() == 0) {
			logger.error("download servlet url not configured, can not create link for transition=\"" + transitionDto + "\"");
			transitionDto.setErrorCode(ErrorCodes.ERROR_CONFIG_VALUE_MISSING);
			return null;
		}
		if (downloadUrl.endsWith("/") == false)
			downloadUrl += "/";
		downloadUrl += code;
		return downloadUrl;
	}

	private boolean createMessage_SMS_HREF(Properties smsProperties, TransitionDTO transitionDto, RcsMoDTO rcsObjectManagedDto, FileDTO fileDto) {
		// SMS messages are marked with message type "0".
		smsProperties.setProperty("MESSAGETYPE", String.valueOf(0));
				
		String downloadUrl = this.createDownloadCode(transitionDto, rcsObjectManagedDto, fileDto);
		
		if (downloadUrl != null && downloadUrl.length() != 0) {
			// The " ." suffix counts toward the limit: with a maximum of 160 a 158-character URL
			// becomes 160 and passes, while 159 becomes 161 and is rejected.
			downloadUrl += " .";
			if (downloadUrl.length() > BoUtil.getInstance().getCoreMaxSmsLength()) {
				logger.error("can not send download link because it is too long for a single sms, max sms length=" + BoUtil.getInstance().getCoreMaxSmsLength() + ", link=\"" + downloadUrl + "\"");
				transitionDto.setErrorCode(ErrorCodes.ERROR_TRIGGER_NOTIFICATION_PROPERTY_FILE_CREATION);
				return false;
			}
			smsProperties.setProperty("MESSAGE", downloadUrl);
			return true; 
		} else {
			// Reached whenever createDownloadCode returned null or empty, whichever of its steps
			// failed.
			logger.error("download servlet url not configured, can not create link for transition=\"" + transitionDto + "\"");
			transitionDto.setErrorCode(ErrorCodes.ERROR_CONFIG_VALUE_MISSING);
		}
		return false;
	}
	
	/**
	 * Repeats the link and code steps of createDownloadCode inline, keeping the servlet base URL
	 * for an optional second Android configuration link. It then fills recipients, originator,
	 * subject and content from the device's e-mail address and customer properties.
	 */
	private boolean createMessage_EMAIL_HREF(Properties smsProperties, TransitionDTO transitionDto, RcsMoDTO rcsObjectManagedDto, FileDTO fileDto) {
		// E-mail exports carry "---" as message type.
		smsProperties.setProperty("MESSAGETYPE", "---");
		DeviceInfo2 devInfo = new DeviceInfo2(transitionDto.getDeviceDTO());
				
		String extension;
		int extStart = fileDto.getFile().lastIndexOf(".");
		if (extStart == -1)
			extension = "";
		else
			extension = fileDto.getFile().substring(extStart);
		
		CustomerUtils custUtils = new CustomerUtils(factory);
		StringBuffer link = new StringBuffer();
		link.append(BoUtil.getInstance().getCoreWapPushLinkUrl(custUtils.getCustomerServerFqdnInTransaction(transitionDto.getCustomerId())));
		link.append(LINK_PARAM_TEXT_INTERNALNAME + rcsObjectManagedDto.getInternalName() + extension);
		link.append(LINK_SEARCHSTRING_START);
		link.append(LINK_PARAM_TEXT_CUSTOMERID + "=" + transitionDto.getCustomerId());
		link.append(LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TEXT_DEVICEID + "=" + transitionDto.getDeviceDTO().getId());
		link.append(LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TEXT_TRANSITIONID + "=" + transitionDto.getId());
		link.append(LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TEXT_FILENAME + "=" + fileDto.getFile());
		link.append(LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TEXT_AGENTINSTALL + "=");
		link.append(isClientInstall(rcsObjectManagedDto) && !devInfo.isIOSDevice() ? "1" : "0");
		if (!link.toString().startsWith(HTTP_PROTO) && !link.toString().startsWith(HTTPS_PROTO))
			link = new StringBuffer(HTTP_PROTO + link);
		
		DownloadCodeGenerator gen = new DownloadCodeGenerator(factory);
		String codePackage = null;
		try {
			codePackage = gen.generateDownloadCodeInTransaction();
		} catch (SelectException e) {
			logger.warn("could not generate download code for transition=\"" + transitionDto + "\"", e);
			transitionDto.setErrorCode(ErrorCodes.ERROR_INTERNAL_ERROR);
			return false;
		}
		
		DownloadCodeDTO downloadCodePackage = BoUtil.getInstance().getCoreDtoFactory().createDownloadCodeDTO();
		downloadCodePackage.setCode(codePackage);
		downloadCodePackage.setUrl(link.toString());
		downloadCodePackage.setTransitionId(transitionDto.getId());
		
		try {
			factory.getDownloadCodeDAO().insertDownloadCode(downloadCodePackage, "[system]");
		} catch (Exception e) {
			logger.warn("could not insert download code for transition=\"" + transitionDto + "\"", e);
			transitionDto.setErrorCode(ErrorCodes.ERROR_INTERNAL_ERROR);
			return false;
		}
				
		Set<DownloadCodeDTO> codes = new HashSet<DownloadCodeDTO>();
		codes.add(downloadCodePackage);
		transitionDto.setDownloadCodes(codes);
		
		String downloadUrl = BoUtil.getInstance().getCoreDownloadServletUrl(
				custUtils.getCustomerServerFqdnInTransaction(transitionDto.getCustomerId()));
		if (downloadUrl == null || downloadUrl.length() == 0) {
			logger.error("download servlet url not configured, can not create link for transition=\"" + transitionDto + "\"");
			transitionDto.setErrorCode(ErrorCodes.ERROR_CONFIG_VALUE_MISSING);
			return false;			
		}
		if (downloadUrl.endsWith("/") == false)
			downloadUrl += "/";
		String downloadLink = downloadUrl + codePackage;
				
		String recipient = devInfo.getEmailAddress();
		// Only a null address is rejected here; an empty address passes through as recipient.
		if (recipient == null) {
			logger.error("could not find property \"Email address\" for EMAIL_HREF of device=\"" + transitionDto.getDeviceDTO() + "\"");
			transitionDto.setErrorCode(ErrorCodes.ERROR_TRIGGER_NOTIFICATION_PROPERTY_FILE_CREATION);
			return false;
		}
		CustomerDTO customer = null;
		try {
			customer = factory.getCustomerDAO().findCustomer(transitionDto.getCustomerId());
		} catch (Exception e) {
			logger.error("could not find customer with id=\"" + transitionDto.getCustomerId() + "\" for transition=\"" + transitionDto + "\"");
			transitionDto.setErrorCode(ErrorCodes.ERROR_TRIGGER_NOTIFICATION_PROPERTY_FILE_CREATION);
			return false;
		}
		// Originator, subject and the device-specific content template come from customer
		// properties; all three must be present.
		String originator = customer.getPropertyValueByName("email_href.originator");
		String subject = customer.getPropertyValueByName("email_href.subject");
		String content = null;
		
		// Every non-Android device gets the iOS content template.
		if (devInfo.isAndroidDevice())
			content = customer.getPropertyValueByName("email_href.content.android");
		else
			content = customer.getPropertyValueByName("email_href.content.ios");
				
		if (originator == null || subject == null || content == null) {
			logger.error("could not get properties for EMAIL_HREF export for customer=\"" + customer + "\"");
			transitionDto.setErrorCode(ErrorCodes.ERROR_EMAIL_CONFIG_INCOMPLETE);
			return false;			
		}
		
		// replaceAll treats the replacement as a regex replacement string, so a "$" or "\" in the
		// link would be interpreted rather than copied.
		content = content.replaceAll("_DOWNLOAD_LINK_", downloadLink);
				
		// _CONFIG_LINK_ is replaced only for Android, so in other templates that placeholder stays
		// as written.
		if (devInfo.isAndroidDevice()) {
			if (isClientInstall(rcsObjectManagedDto)) {
				try {
					ConfigSmsCreator configSmsCreator = new ConfigSmsCreator();
					// The activation link gets its own download code so the e-mail can point at
					// the servlet for it as well; any failure while creating it ends the export
					// with an error code.
					String configLink = configSmsCreator.createAndroidActivationLink(factory, transitionDto);
					String codeConfig = gen.generateDownloadCodeInTransaction();
					DownloadCodeDTO downloadCodeConfig = BoUtil.getInstance().getCoreDtoFactory().createDownloadCodeDTO();
					downloadCodeConfig.setCode(codeConfig);
					downloadCodeConfig.setUrl(configLink);
					downloadCodeConfig.setTransitionId(transitionDto.getId());
					try {
						factory.getDownloadCodeDAO().insertDownloadCode(downloadCodeConfig, "[system]");
					} catch (Exception e) {
						logger.warn("could not insert download code for transition=\"" + transitionDto + "\"", e);
						transitionDto.setErrorCode(ErrorCodes.ERROR_INTERNAL_ERROR);
						return false;
					}
					// Adds the config code to the transition's codes, so it holds both the package
					// code and the config code.
					transitionDto.getDownloadCodes().add(downloadCodeConfig);
					content = content.replaceAll("_CONFIG_LINK_", downloadUrl+codeConfig);
				} catch (Exception e) {
					logger.error("could not create android configuration link", e);
					transitionDto.setErrorCode(ErrorCodes.ERROR_TRIGGER_NOTIFICATION_PROPERTY_FILE_CREATION);
					return false;			
				}
			} else {
				// Android templates for non-agent objects show "---" where the config link would
				// go.
				content = content.replaceAll("_CONFIG_LINK_", "---");
			}
			
		}
		String description = transitionDto.getDeviceDTO().getDescription();
		// A missing description becomes empty so the placeholder is still removed.
		if (description == null)
			description = "";
		// String.replace substitutes literally, so device name and description are copied as they
		// are.
		content = content.replace("_DEVICENAME_", transitionDto.getDeviceDTO().getName());
		content = content.replace("_DEVICEDESCRIPTION_", description);
		
		subject = subject.replace("_DEVICENAME_", transitionDto.getDeviceDTO().getName());
		subject = subject.replace("_DEVICEDESCRIPTION_", description);
	
		// E-mail fields use these lower-case keys, separate from the MESSAGE and MESSAGETYPE keys
		// of the SMS path.
		smsProperties.setProperty("recipients", recipient);
		smsProperties.setProperty("originator", originator);
		smsProperties.setProperty("subject", subject);
		smsProperties.setProperty("content", content);
		return true;
	}

	private boolean isClientInstall(RcsMoDTO rcsObjectManagedDto) {
		// Exact, case-sensitive match on the internal name; a different spelling is treated as an
		// ordinary file.
		return rcsObjectManagedDto.getInternalName().equals("mdmAgent");
	}
}
