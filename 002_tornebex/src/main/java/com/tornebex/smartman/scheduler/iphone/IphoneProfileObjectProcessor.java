/*
 * Prepares an iPhone configuration profile for one device and builds the notification that points
 * to it. doDataExport checks the export method and picks the first file of the managed object. It
 * has one of the two message builders put an SMS or e-mail notification into the supplied
 * properties. It then streams the profile line by line into the download directory, filling
 * placeholders from LDAP details, a decrypted user certificate, external sources and device
 * properties, and signs the written file. The message is always built before any file is copied,
 * so a failed notification leaves no personalized profile in the download directory.
 */
package com.tornebex.smartman.scheduler.iphone;

import com.dd.plist.Base64;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.FileFilter;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.bo.TransitionBO;
import com.tornebex.smartman.data.bo.UserCertificateSortFilter;
import com.tornebex.smartman.data.bo.exception.FillPlaceholdersException;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DownloadCodeDTO;
import com.tornebex.smartman.data.dao.FileDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.UserCertificateDAO;
import com.tornebex.smartman.data.dao.UserCertificateDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.ObjectProcessor;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DownloadCodeGenerator;
import com.tornebex.smartman.tools.RcsMoUtils;
import com.tornebex.smartman.tools.SignatureTools;
import com.tornebex.smartman.tools.aes.AES;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * <code>IphoneProfileObjectProcessor</code> provides iphone profile specific
 * methods. these include data transfer and notification. <br>
 */

public class IphoneProfileObjectProcessor extends ObjectProcessor {

	// link parameters
	public static final String LINK_SEARCHSTRING_START = "?";
	public static final String LINK_SEARCHSTRING_AND = "&";
	public static final String LINK_PARAM_TEXT_INTERNALNAME = "/";
	public static final String LINK_PARAM_TEXT_TRANSITIONID = "t";
	public static final String LINK_PARAM_TEXT_CUSTOMERID = "c";
	public static final String LINK_PARAM_TEXT_DEVICEID = "d";
	public static final String LINK_PARAM_TEXT_FILENAME = "f";
	public static final String LINK_PARAM_TEXT_AGENTINSTALL = "a";

	private static final String MOBILECONFIG_EXTENSION = ".mobileconfig";
	private static final String SMS_HREF_PROTO = "http://";
	private static final String SMS_HREF_SSL_PROTO = "https://";
	/**
	 * The profile is read and written with this same charset, so multi-byte characters pass
	 * through the copy unchanged.
	 */
	private static final String PROFILE_ENCODING = "UTF-8";
	/**
	 * readLine strips line terminators, so every copied line, including the last one, ends with
	 * CRLF whatever the source used.
	 */
	private static final String LF = "\r\n";

	@Override
	public String getObjectType() {
		return "IphoneProfile";
	}

	@Override
	protected short doCreateResult(TransitionDTO transition, RcsMoDTO mo) {
		transition.setExecutionDate(new Date());

		return 100;
	}

	/**
	 * Creates the notification message and copies the personalized and signed
	 * profile to the download directory.
	 */
	@Override
	protected boolean doDataExport(String exportMethod, Properties props, TransitionDTO transition, RcsMoDTO mo, LdapDeviceDetails ldapDevDetails) {

		// Only these three methods are accepted. The constants are compared against the argument,
		// so a null method is also rejected, with ERROR_ILLEGAL_EXPORTMETHOD_FOR_RCSMO set.
		if ((!"SMS_HREF".equals(exportMethod)) && (!"IPHONE_SMS".equals(exportMethod))
				&& (!"EMAIL_HREF".equals(exportMethod))) {
			logger.error("Illegal export method=\"" + exportMethod + "\" for RcsManagedObject type=\"" + getObjectType() + "\"" + " for device \""
					+ transition.getDeviceDTO() + "\"");

			transition.setErrorCode(ErrorCodes.ERROR_ILLEGAL_EXPORTMETHOD_FOR_RCSMO);

			return false;
		}

		DeviceDTO device = transition.getDeviceDTO();

		// get file to send - normally only the profile.config file!

		FileDTO[] fileDto = null;
		FileFilter filter = new FileFilter();
		filter.setRcsObjectId(transition.getRcsobjectId());
		try {
			fileDto = this.factory.getFileDAO().selectFile(filter);
		} catch (SelectException e) {
			logger.error("Could not find files for RcsMo=\"" + transition.getRcsobjectId() + "\"", e);
			transition.setErrorCode(ErrorCodes.ERROR_RCSMO_FILES_NOT_FOUND);

			return false;
		}

		// normally we send using the 1. file only
		if (fileDto.length > 1) {
			logger.warn("RcsMo=\"" + transition.getRcsobjectId() + "\" has more than 1 file (count=\"" + fileDto.length + "\", sending link to file=\""
					+ fileDto[0].getFile() + "\"");
		}

		// /////////// create finished message

		boolean success = false;

		// EMAIL_HREF goes to the e-mail builder and both SMS methods go to the SMS builder.
		// NOTIFICATION_TYPE is set before the builder runs, so it is present in props even when
		// the builder fails.
		if (exportMethod.equals("EMAIL_HREF")) {
			props.setProperty("NOTIFICATION_TYPE", "EMAIL");
			success = createMessage_EMAIL_HREF(props, transition, mo, fileDto[0]);
		} else {
			props.setProperty("NOTIFICATION_TYPE", "SMS");
			success = createMessage_SMS_HREF(props, transition, mo, fileDto[0]);
		}

		// Returning before any stream is opened means nothing is copied when the message fails;
		// the builders set their own error codes.
		if (!success) {
			logger.warn("could not create message for transition=\"" + transition + "\"");
			return false;
		}

		// ///////// now copy files from file repository to somewhere (remove
		// placeholders within them)

		InputStream in = null;
		OutputStream out = null;

		try {

			// Filled on the first line that holds a certificate placeholder and reused afterwards,
			// so the database is queried at most once per profile.
			UserCertificateDTO[] certs = null; // cache for user cert data

			// Read once up front; it is only checked for null or empty when a certificate
			// placeholder is met.
			DeviceInfo2 devInfo = new DeviceInfo2(device);
			String sAMAccountName = devInfo.getSAMAccountName();

			FileDataDAO fileDao = BoUtil.getInstance().getCoreFileDataDAO();

			in = fileDao.getInputStream(mo, fileDto[0]);
			// Writes into the download directory for this transition; the signing step later
			// locates the same file through getFile with the same arguments.
			out = fileDao.getOutputStream(transition, mo, fileDto[0], new File(TransitionBO.PATH_DOWNLOAD));

			BufferedReader reader = new BufferedReader(new InputStreamReader(in, PROFILE_ENCODING));
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, PROFILE_ENCODING));

			String line = null;
			// Placeholders are matched within one line at a time, so a placeholder split across
			// two lines is not replaced by these checks.
			while ((line = reader.readLine()) != null) {
				// ldap user info
				if (line.contains("%_EMAILADDRESS_%") || line.contains("%_USERNAME_%")) {
					if (ldapDevDetails == null) {
						throw new FillPlaceholdersException("no LDAP user assigned to device");
					}

					line = replacePlaceholder(line, "%_EMAILADDRESS_%", ldapDevDetails.getEmailAddress());
					line = replacePlaceholder(line, "%_USERNAME_%", ldapDevDetails.getUsername());

				}

				AES aes = new AES();

				// special replacement for cert data
				if (line.contains("USERCERTP12DATA=") || line.contains("%_USERCERTP12PWD_%")) {
					if (sAMAccountName == null || sAMAccountName.isEmpty()) {
						throw new FillPlaceholdersException("no LDAP user assigned to device but certificate placeholder found");
					}

					// get certficate from database and handle as usual
					// certificate
					if (certs == null) {
						try {
							UserCertificateDAO certDao = this.factory.getUserCertificateDAO();
							UserCertificateSortFilter certFilter = new UserCertificateSortFilter();
							certFilter.setCustomer(device.getCustomerId());
							// The user name filter is the Base64 of the lower-cased UTF-8 account
							// name; for example "JDoe" becomes "jdoe" and then "amRvZQ==".
							certFilter.setUserName(Base64.encodeBytes(sAMAccountName.toLowerCase().getBytes("UTF-8")));

							// set system id if it is provided by rcsmo
							String systemId = RcsMoUtils.getSystemIdRef(mo);
							// The system id narrows the search only when the managed object
							// supplies a non-empty one.
							if (systemId != null && !systemId.isEmpty()) {
								certFilter.setSystemId(systemId);
							}

							certs = certDao.selectUserCertificate(certFilter);
						} catch (SelectException e) {
							throw new FillPlaceholdersException(
									"Could not select user certificate for sAMAccountName \"" + sAMAccountName + "\" of device \"" + device + "\"", e);
						}
					}

					// more or less than 1 ??
					if (certs.length == 0) {
						throw new FillPlaceholdersException("no user certificate found for user");
					}

					if (certs.length > 1) {
						throw new FillPlaceholdersException("more than one user certificate found for user");
					}

					// get password (even if its not needed, its better in a
					// variable
					String pwd = "";
					String certB64 = null;

					try {
						if (certs[0].getPassword() != null && !certs[0].getPassword().isEmpty()) {
							// Both stored fields are encrypted. The password bytes are read as
							// UTF-8 text, while the certificate bytes are Base64-encoded again for
							// embedding in the profile.
							pwd = new String(aes.decodeAndDecrypt(certs[0].getPassword()), "UTF-8");
						}

						certB64 = Base64.encodeBytes(aes.decodeAndDecrypt(certs[0].getData()));

					} catch (Exception e) {
						logger.error("could not decode user certificate", e);
						throw new FillPlaceholdersException("could not decode user certificate");
					}

					// fill in placeholders
					line = replacePlaceholder(line, "USERCERTP12DATA=", certB64);
					line = replacePlaceholder(line, "%_USERCERTP12PWD_%", pwd);

				}

				// then others
				line = replaceFromExternalSources(line);
				// then from devprops
				line = replaceFromDevProps(line, device.getDeviceProperties());

				writer.write(line + LF);
			}

			// Flushes the buffered writer so the whole profile has reached the output stream
			// before the file is signed; the stream itself is only closed in finally.
			writer.flush();

			// ////////////finally, put some signature to mobileconfig file
			File profile = fileDao.getFile(transition, mo, fileDto[0], new File(TransitionBO.PATH_DOWNLOAD));
			// Signing works on the file as written in the download directory, using the device's
			// customer id.
			SignatureTools.signMobileConfig(profile, device.getCustomerId(), fileDao);

			return true;

		} catch (IOException e) {
			// Read and write failures return false without setting an error code, unlike
			// placeholder failures.
			logger.error("Could not copy file, transition=\"" + transition + "\", rcsMo=\"" + mo + "\", file=\"" + fileDto[0] + "\"", e);

			return false;
		} catch (FillPlaceholdersException e) {
			logger.error("Could not personalize IphoneProfile=\"" + fileDto[0] + "\" for device=\"" + device + "\". Reason: " + e.getMessage());
			transition.setErrorCode(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING);

			return false;
		} catch (Exception e) {
			// Catches signing failures and any other runtime error; no error code is set on this
			// path either.
			logger.error("could not sign mobileconfig", e);
			return false;
		} finally {
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output be closed.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				logger.error("could not close input stream", e);
			}

			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				logger.error("could not close output stream", e);
			}
		}

	}

	/**
	 * Creates an SMS message with a download link for the profile. Used for
	 * the export methods "SMS_HREF" and "IPHONE_SMS".
	 */
	private boolean createMessage_SMS_HREF(Properties props, TransitionDTO transition, RcsMoDTO mo, FileDTO fileDto) {

		// message prefix
		props.setProperty("MESSAGETYPE", String.valueOf(0));

		// link
		CustomerUtils custUtils = new CustomerUtils(this.factory);

		// The base URL depends on the customer's server FQDN, followed by the profile name with
		// the .mobileconfig extension and the query parameters.
		StringBuffer link = new StringBuffer();
		link.append(BoUtil.getInstance().getCoreWapPushLinkUrl(custUtils.getCustomerServerFqdnInTransaction(transition.getCustomerId())));
		link.append(LINK_PARAM_TEXT_INTERNALNAME + mo.getInternalName() + IphoneProfileObjectProcessor.MOBILECONFIG_EXTENSION);
		link.append(LINK_SEARCHSTRING_START);
		link.append(LINK_PARAM_TEXT_CUSTOMERID + "=" + transition.getCustomerId());
		link.append(LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TEXT_DEVICEID + "=" + transition.getDeviceDTO().getId());
		link.append(LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TEXT_TRANSITIONID + "=" + transition.getId());
		link.append(LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TEXT_FILENAME + "=" + fileDto.getFile());
		link.append(LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TEXT_AGENTINSTALL + "=0");

		// prepend protocol if not set already
		if (!link.toString().startsWith(SMS_HREF_PROTO) && !link.toString().startsWith(SMS_HREF_SSL_PROTO)) {
			link = new StringBuffer(SMS_HREF_PROTO + link);
		}

		{
			// create download code
			DownloadCodeGenerator generator = new DownloadCodeGenerator(this.factory);
			String code = null;
			try {
				// A failure to generate the code sets ERROR_INTERNAL_ERROR and stops before
				// anything is stored.
				code = generator.generateDownloadCodeInTransaction();
			} catch (SelectException e) {
				logger.warn("could not generate download code for transition=\"" + transition + "\"", e);
				transition.setErrorCode(ErrorCodes.ERROR_INTERNAL_ERROR);
				return false;
			}

			DownloadCodeDTO downloadCode = BoUtil.getInstance().getCoreDtoFactory().createDownloadCodeDTO();
			downloadCode.setCode(code);
			// The full parameterised link is stored with the code and the transition id; the
			// message itself carries only the code.
			downloadCode.setUrl(link.toString());
			downloadCode.setTransitionId(transition.getId());

			try {
				this.factory.getDownloadCodeDAO().insertDownloadCode(downloadCode, "[system]");
			} catch (Exception e) {
				logger.warn("could not insert download code for transition=\"" + transition + "\"", e);
				transition.setErrorCode(ErrorCodes.ERROR_INTERNAL_ERROR);
				return false;
			}

			// this code belongs ONLY to this generated link
			Set<DownloadCodeDTO> codes = new HashSet<>();
			codes.add(downloadCode);
			transition.setDownloadCodes(codes);

			// download link containing only the code
			String downloadUrl = BoUtil.getInstance().getCoreDownloadServletUrl(
					custUtils.getCustomerServerFqdnInTransaction(transition.getCustomerId()));

			if (downloadUrl != null && downloadUrl.length() != 0) {
				// Adds a separator so the code becomes its own path segment; for example ".../dl"
				// with code "AB12" gives ".../dl/AB12".
				if (downloadUrl.endsWith("/") == false) {
					downloadUrl += "/";
				}

				downloadUrl += code;
				// The trailing " ." counts toward the length check, so a 158-character URL plus
				// these 2 characters just fits a 160-character limit.
				downloadUrl += " .";

				if (downloadUrl.length() > BoUtil.getInstance().getCoreMaxSmsLength()) {
					logger.error("can not send download link because it is too long for a single sms, max sms length="
							+ BoUtil.getInstance().getCoreMaxSmsLength() + ", link=\"" + downloadUrl + "\"");
					transition.setErrorCode(ErrorCodes.ERROR_TRIGGER_NOTIFICATION_PROPERTY_FILE_CREATION);
					return false;
				}

				// MESSAGE receives only the short code URL, not the parameterised link.
				props.setProperty("MESSAGE", downloadUrl);
			} else {
				// At this point the download code is already inserted and attached to the
				// transition; only the message is not produced.
				logger.error("download servlet url not configured, can not create link for transition=\"" + transition + "\"");
				transition.setErrorCode(ErrorCodes.ERROR_CONFIG_VALUE_MISSING);
				return false;
			}

		}

		return true;

	}

	/**
	 * Creates an e-mail message with a download link for the profile.
	 * Originator, subject and content are read from the customer properties.
	 */
	private boolean createMessage_EMAIL_HREF(Properties props, TransitionDTO transition, RcsMoDTO mo, FileDTO fileDto) {

		// message prefix
		props.setProperty("MESSAGETYPE", "---");

		// get email info from device
		DeviceInfo2 devInfo = new DeviceInfo2(transition.getDeviceDTO());

		// link
		CustomerUtils custUtils = new CustomerUtils(this.factory);

		StringBuffer link = new StringBuffer();
		link.append(BoUtil.getInstance().getCoreWapPushLinkUrl(custUtils.getCustomerServerFqdnInTransaction(transition.getCustomerId())));
		link.append(LINK_PARAM_TEXT_INTERNALNAME + mo.getInternalName() + IphoneProfileObjectProcessor.MOBILECONFIG_EXTENSION);
		link.append(LINK_SEARCHSTRING_START);
		link.append(LINK_PARAM_TEXT_CUSTOMERID + "=" + transition.getCustomerId());
		link.append(LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TEXT_DEVICEID + "=" + transition.getDeviceDTO().getId());
		link.append(LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TEXT_TRANSITIONID + "=" + transition.getId());
		link.append(LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TEXT_FILENAME + "=" + fileDto.getFile());
		link.append(LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TEXT_AGENTINSTALL + "=0");

		// prepend protocol if not set already
		if (!link.toString().startsWith(SMS_HREF_PROTO) && !link.toString().startsWith(SMS_HREF_SSL_PROTO)) {
			link = new StringBuffer(SMS_HREF_PROTO + link);
		}

		{
			// create download code
			DownloadCodeGenerator generator = new DownloadCodeGenerator(this.factory);
			String code = null;
			try {
				code = generator.generateDownloadCodeInTransaction();
			} catch (SelectException e) {
				logger.warn("could not generate download code for transition=\"" + transition + "\"", e);
				transition.setErrorCode(ErrorCodes.ERROR_INTERNAL_ERROR);
				return false;
			}

			DownloadCodeDTO downloadCode = BoUtil.getInstance().getCoreDtoFactory().createDownloadCodeDTO();
			downloadCode.setCode(code);
			downloadCode.setUrl(link.toString());
			downloadCode.setTransitionId(transition.getId());

			try {
				this.factory.getDownloadCodeDAO().insertDownloadCode(downloadCode, "[system]");
			} catch (Exception e) {
				logger.warn("could not insert download code for transition=\"" + transition + "\"", e);
				transition.setErrorCode(ErrorCodes.ERROR_INTERNAL_ERROR);
				return false;
			}

			// this code belongs ONLY to this generated link
			Set<DownloadCodeDTO> codes = new HashSet<>();
			codes.add(downloadCode);
			transition.setDownloadCodes(codes);

			// download link containing only the code
			String downloadUrl = BoUtil.getInstance().getCoreDownloadServletUrl(
					custUtils.getCustomerServerFqdnInTransaction(transition.getCustomerId()));

			if (downloadUrl != null && downloadUrl.length() != 0) {
				if (downloadUrl.endsWith("/") == false) {
					downloadUrl += "/";
				}

				// Unlike the SMS path, no trailing " ." is added and there is no length limit.
				downloadUrl += code;

				// create email and put it in props
				final String EMAIL_HREF_PROPERTY_PART_EMAIL_HREF = "email_href.";
				final String EMAIL_HREF_PROPERTY_PART_CONTENT = "content.";
				final String EMAIL_HREF_PROPERTY_PART_SUBJECT = "subject";
				final String EMAIL_HREF_PROPERTY_PART_ORIGINATOR = "originator";
				String property_os = "ios";

				// mail recipient from device
				String recipient = devInfo.getEmailAddress();

				// Only a null address is rejected; an empty string still passes.
				if (recipient == null) {
					logger.error("could not find property \"Email address\" for EMAIL_HREF of device=\"" + transition.getDeviceDTO() + "\"");
					transition.setErrorCode(ErrorCodes.ERROR_TRIGGER_NOTIFICATION_PROPERTY_FILE_CREATION);
					return false;
				}

				// get customer properties for mail
				CustomerDTO customer = null;
				try {
					customer = this.factory.getCustomerDAO().findCustomer(transition.getCustomerId());
				} catch (Exception e) {
					logger.error("could not find customer with id=\"" + transition.getCustomerId() + "\" for transition=\"" + transition + "\"");
					transition.setErrorCode(ErrorCodes.ERROR_TRIGGER_NOTIFICATION_PROPERTY_FILE_CREATION);
					return false;
				}

				String originator = customer.getPropertyValueByName(EMAIL_HREF_PROPERTY_PART_EMAIL_HREF + EMAIL_HREF_PROPERTY_PART_ORIGINATOR);
				String subject = customer.getPropertyValueByName(EMAIL_HREF_PROPERTY_PART_EMAIL_HREF + EMAIL_HREF_PROPERTY_PART_SUBJECT);
				String content = customer.getPropertyValueByName(EMAIL_HREF_PROPERTY_PART_EMAIL_HREF + EMAIL_HREF_PROPERTY_PART_CONTENT + property_os);

				// All three customer properties are required; if any one is missing,
				// ERROR_EMAIL_CONFIG_INCOMPLETE is set.
				if (originator == null || subject == null || content == null) {
					logger.error("could not get properties for EMAIL_HREF export for customer=\"" + customer
							+ "\"");
					transition.setErrorCode(ErrorCodes.ERROR_EMAIL_CONFIG_INCOMPLETE);
					return false;
				}

				// fill placeholders in mail content and subject
				String description = transition.getDeviceDTO().getDescription();
				// A missing description is replaced by an empty string, so the placeholder
				// disappears from the text.
				if (description == null) {
					description = "";
				}
				// String.replace swaps every occurrence. The subject below gets the device name
				// and description but never the download link.
				content = content.replace("_DOWNLOAD_LINK_", downloadUrl);
				content = content.replace("_DEVICENAME_", transition.getDeviceDTO().getName());
				content = content.replace("_DEVICEDESCRIPTION_", description);

				subject = subject.replace("_DEVICENAME_", transition.getDeviceDTO().getName());
				subject = subject.replace("_DEVICEDESCRIPTION_", description);

				// put it into returnproperties
				props.setProperty("recipients", recipient);
				props.setProperty("originator", originator);
				props.setProperty("subject", subject);
				props.setProperty("content", content);

			} else {
				logger.error("download servlet url not configured, can not create link for transition=\"" + transition + "\"");
				transition.setErrorCode(ErrorCodes.ERROR_CONFIG_VALUE_MISSING);
				return false;
			}

		}

		return true;

	}
}
