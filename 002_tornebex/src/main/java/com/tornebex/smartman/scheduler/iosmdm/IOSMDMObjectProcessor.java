/*
 * Exports and checks device-side MDM commands for one managed object in the scheduler.
 * doDataExport loads all command rows linked to the transition's managed object and checks that
 * the device can receive APNS pushes. It then personalizes each InstallProfile and Settings
 * command, writes it back through the command DAO, and fills the push properties for the notifier.
 * doCreateResult later reads the same rows back and turns the device answers into a status code.
 * Both methods use the factory, logger and fileDao inherited from ObjectProcessor. The rows must
 * have been exported and answered before the result count means anything.
 */
package com.tornebex.smartman.scheduler.iosmdm;

import com.dd.plist.Base64;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.IOSMDMCommandFilter;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.bo.UserCertificateSortFilter;
import com.tornebex.smartman.data.bo.exception.FillPlaceholdersException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDAO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.UserCertificateDAO;
import com.tornebex.smartman.data.dao.UserCertificateDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.iosmdm.commands.IOSMDMCommandInstallProfile;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.ObjectProcessor;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.RcsMoUtils;
import com.tornebex.smartman.tools.SignatureTools;
import com.tornebex.smartman.tools.aes.AES;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;

/**
 * The ObjectProcessor for {@link RcsMoDTO}s of type IOSMDMCommand.
 */
public class IOSMDMObjectProcessor extends ObjectProcessor
{
	/**
	 * Charset for the profile, user name and certificate password conversions; the Settings branch
	 * calls getBytes() and new String without it.
	 */
	private static final String CHARSET = "UTF-8";

	@Override
	public String getObjectType()
	{
		// Object type string this processor returns for the managed objects it handles.
		return "IOSMDMCommand";
	}

	/**
	 * Look into the corresponding iOS MDM command table if the device
	 * acknowledged the command.<br>
	 * <br>
	 * {@inheritDoc}
	 */
	@Override
	protected short doCreateResult(final TransitionDTO transition, final RcsMoDTO mo/* NOT USED */)
	{
		final IOSMDMCommandDAO commandDao = this.factory.getIOSMDMCommandDAO();
		// Preset to NO_ERROR so that only the failed lookup below changes it; partial or missing
		// answers still leave NO_ERROR and are told apart by the return value.
		transition.setErrorCode(new Short(ErrorCodes.NO_ERROR));
		final IOSMDMCommandFilter filter = new IOSMDMCommandFilter();
		// The foreign id is the managed object id, so the query returns every command row that
		// belongs to this object.
		filter.setForeignId(transition.getRcsobjectId());
		IOSMDMCommandDTO[] commandDto = null;
		try
		{
			commandDto = commandDao.selectIOSMDMCommand(filter);
		} catch (final SelectException e)
		{
			this.logger.error("Could not find commands for RcsMo=\"" + transition.getRcsobjectId() + "\" of transition=\"" + transition.getId() + "\"");
			transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
			// On a failed query the method returns before the execution date is set.
			return -2;
		}

		/*
		 * A command counts as installed if the device answered either
		 * "Acknowledged" or "NotNow".
		 */
		int resultSuccess = 0;
		for (int i = 0; i < commandDto.length; i++)
		{
			// A row with no result yet (null) counts as not installed, as does any answer other
			// than the two accepted ones.
			if (commandDto[i].getResult() != null && (commandDto[i].getResult().equals("Acknowledged") || commandDto[i].getResult().equals("NotNow"))) resultSuccess++;
		}

		// Set on every path that got past the query, including an empty command list.
		transition.setExecutionDate(new Date());
		// Example: with 3 rows, 3 successes give 100, 0 give 105 and 2 give 104. An empty list
		// makes 0 equal 0 here, so it yields 100 before the 105 check is reached.
		if (resultSuccess == commandDto.length) return 100;
		if (resultSuccess == 0) return 105;
		return 104;
	}

	/**
	 * Read the iOS MDM commands of the RcsMO from the core database,
	 * personalize them and set the APNS notification properties. The iOS MDM
	 * commands data is not stored in the RcsMO itself but in an extra table
	 * with a one line entry per command.<br>
	 * <br>
	 * {@inheritDoc}
	 */
	@Override
	protected boolean doDataExport(final String exportMethod, final Properties props, final TransitionDTO transition, final RcsMoDTO mo,
			final LdapDeviceDetails ldapDevDetails)
	{
		// Only the IOS_MDM export method is accepted; any other value fails before the database is
		// touched.
		if (!"IOS_MDM".equals(exportMethod))
		{
			this.logger.error("Illegal export method=\"" + exportMethod + "\" for RcsManagedObject type=\"" + this.getObjectType() + "\" for device \""
					+ transition.getDeviceDTO() + "\"");
			transition.setErrorCode(new Short(ErrorCodes.ERROR_ILLEGAL_EXPORTMETHOD_FOR_RCSMO));
			return false;
		}

		final DeviceDTO device = transition.getDeviceDTO();
		final DeviceUtils utils = new DeviceUtils(this.factory);

		final IOSMDMCommandFilter filter = new IOSMDMCommandFilter();
		filter.setForeignId(transition.getRcsobjectId());
		final IOSMDMCommandDAO commandDao = this.factory.getIOSMDMCommandDAO();
		IOSMDMCommandDTO[] commandDto = null;
		try
		{
			// Same query as in doCreateResult, so export and result evaluation see the same set of
			// rows.
			commandDto = commandDao.selectIOSMDMCommand(filter);
		} catch (final SelectException e)
		{
			this.logger.error("Could not find commands for RcsMo=\"" + transition.getRcsobjectId() + "\"", e);
			transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
			return false;
		}

		// Check that there are commands
		if (commandDto.length < 1)
		{
			// Unlike doCreateResult, export treats an empty command list as an error.
			this.logger.error("Could not find commands for RcsMo=\"" + transition.getRcsobjectId() + "\"");
			transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
			return false;
		}
		// DeviceInfo2 supplies the export channel, push token, magic value and sAMAccountName used
		// in the checks and placeholders below.
		final DeviceInfo2 deviceInfo = new DeviceInfo2(device);

		// Check that device has right export method
		if (!deviceInfo.getRcsMcc().equals("IOS_MDM"))
		{
			this.logger.error("Could not export iOS MDM commands for RcsMo=\"" + transition.getRcsobjectId() + "\", device has wrong export method=\""
					+ deviceInfo.getRcsMcc() + "\"");
			// All three device checks set this same error code, so only the log message tells
			// which check failed. They all run before any command row is changed.
			transition.setErrorCode(new Short(ErrorCodes.ERROR_IOS_DEVICE_APNS_NOT_AVAILABLE));
			return false;
		}

		// Check that device has an apns push token
		if (deviceInfo.getApplePushServerToken() == null || deviceInfo.getApplePushServerToken().length() == 0)
		{
			this.logger.error("Could not export iOS MDM commands for RcsMo=\"" + transition.getRcsobjectId() + "\", device has no push server token");
			transition.setErrorCode(new Short(ErrorCodes.ERROR_IOS_DEVICE_APNS_NOT_AVAILABLE));
			return false;
		}
		// Check that device has an mdm magic value
		if (deviceInfo.getIOSMDMMagicValue() == null || deviceInfo.getIOSMDMMagicValue().length() == 0)
		{
			this.logger.error("Could not export iOS MDM commands for RcsMo=\"" + transition.getRcsobjectId() + "\", device has no mdm magic value");
			transition.setErrorCode(new Short(ErrorCodes.ERROR_IOS_DEVICE_APNS_NOT_AVAILABLE));
			return false;
		}

		// Check commands and personalize install profile if necessary
		for (final IOSMDMCommandDTO dto : commandDto)
		{
			// Only InstallProfile and Settings rows are rewritten; rows with any other name pass
			// through unchanged.
			if (dto.getName().equals("InstallProfile"))
			{
				final String plist = dto.getPlist();
				String uuid = null;
				String profile = null;
				try
				{
					final XMLPropertyListConfiguration xmlConfig = new XMLPropertyListConfiguration();
					final ByteArrayInputStream bais = new ByteArrayInputStream(plist.getBytes(IOSMDMObjectProcessor.CHARSET));
					xmlConfig.load(bais);
					// The command UUID is kept so the rebuilt command below carries the same
					// identifier.
					uuid = (String) xmlConfig.getProperty("CommandUUID");

					// Get mobile config profile and decrypt if necessary
					byte[] profileBytes = (byte[]) xmlConfig.getProperty("Command.Payload");
					final AES aes = new AES();
					if (aes.isEncrypted(profileBytes))
					{
						profileBytes = aes.decrypt(profileBytes);
					}
					// Parse the XML plist profile to validate it
					final NSObject content = PropertyListParser.parse(profileBytes);
					if (!(content instanceof NSDictionary))
					{
						this.logger.error("no dictionary on root level");
						return false;
					}
					// Re-serialising to XML text gives the string-based placeholder replacements
					// below one text form to work on, whichever plist format the payload was
					// stored in.
					profile = ((NSDictionary) content).toXMLPropertyList();
					// The plaintext byte array is zeroed once its content lives in the profile
					// string.
					Arrays.fill(profileBytes, (byte) 0);
				} catch (final Exception e)
				{
					this.logger.error("Could not personalize IOS MDM command=\"" + dto + "\" for device=\"" + device + "\". Reason: " + e.getMessage());
					transition.setErrorCode(new Short(ErrorCodes.ERROR_INTERNAL_ERROR));
					return false;
				}

				// Only if mobile config profile contains placeholders we need
				// to personalize profile
				// User email address and name
				if (profile != null && (profile.contains("%_EMAILADDRESS_%") || profile.contains("%_USERNAME_%")))
				{
					if (ldapDevDetails == null)
					{
						this.logger.error("Could not personalize IOS MDM command=\"" + dto + "\" for device=\"" + device
								+ "\". Reason: no LDAP user assigned to device");
						transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
						return false;
					} else
					{
						try
						{
							// The e-mail address is filled first, then the user name; either
							// replacement may throw FillPlaceholdersException, which maps to the
							// placeholder error code.
							profile = replacePlaceholder(profile, "%_EMAILADDRESS_%", ldapDevDetails.getEmailAddress());
							profile = replacePlaceholder(profile, "%_USERNAME_%", ldapDevDetails.getUsername());
						} catch (final FillPlaceholdersException e)
						{
							this.logger.error("Could not personalize iOS profile for device=\"" + device + "\". Reason: " + e.getMessage());
							transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
							return false;
						}
					}
				}

				// User certificate
				if (profile != null && (profile.contains("USERCERTP12DATA=") || profile.contains("%_USERCERTP12PWD_%")))
				{
					// The certificate block keys on the device's sAMAccountName, not on the LDAP
					// details used above.
					final String sAMAccountName = deviceInfo.getSAMAccountName();
					if (sAMAccountName == null || sAMAccountName.isEmpty())
					{
						this.logger.error("Could not personalize IOS MDM command=\"" + dto + "\" for device=\"" + device
								+ "\". Reason: no LDAP user assigned to device but certificate placeholder found");
						transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
						return false;
					}

					final AES aes = new AES();

					// Get userCertificate data from database
					UserCertificateDTO[] certs = null;
					final UserCertificateDAO certDao = this.factory.getUserCertificateDAO();
					final UserCertificateSortFilter certFilter = new UserCertificateSortFilter();
					certFilter.setCustomer(device.getCustomerId());
					try
					{
						// The stored user name is the Base64 of the lower-cased account name, so
						// account names that differ only in case find the same certificate.
						certFilter.setUserName(Base64.encodeBytes(sAMAccountName.toLowerCase().getBytes(IOSMDMObjectProcessor.CHARSET)));
					} catch (final UnsupportedEncodingException e1)
					{
						this.logger.error("could not encode user name to base64", e1);
						transition.setErrorCode(new Short(ErrorCodes.ERROR_INTERNAL_ERROR));
						return false;
					}
					// When the managed object names a system id, the lookup is narrowed to it;
					// otherwise only customer and user name filter the certificates.
					final String systemId = RcsMoUtils.getSystemIdRef(mo);
					if (systemId != null && !systemId.isEmpty())
					{
						certFilter.setSystemId(systemId);
					}
					try
					{
						certs = certDao.selectUserCertificate(certFilter);
						// Exactly one certificate must match. Both zero and several matches fail
						// with the same error code.
						if (certs == null || certs.length == 0)
						{
							this.logger.error("Could not personalize IOS MDM command=\"" + dto + "\" for device=\"" + device
									+ "\". Reason: no user certificate found for user");
							transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
							return false;
						} else if (certs.length > 1)
						{
							this.logger.error("Could not personalize IOS MDM command=\"" + dto + "\" for device=\"" + device
									+ "\". Reason: more than one user certificate found for user");
							transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
							return false;
						}
					} catch (final SelectException e)
					{
						this.logger.error("Could not select user certificate for sAMAccountName \"" + sAMAccountName + "\" of device \"" + device + "\"",
								e);
						transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
						return false;
					}

					// Empty by default, so a certificate stored without a password replaces the
					// password placeholder with an empty string.
					String pwd = "";
					String certB64 = null;
					try
					{
						// get decoded password from certificate if set
						if (certs[0].getPassword() != null && !certs[0].getPassword().isEmpty())
						{
							// The stored password is AES-encrypted and encoded; decodeAndDecrypt
							// reverses both, and the bytes are read as UTF-8.
							pwd = new String(aes.decodeAndDecrypt(certs[0].getPassword()), IOSMDMObjectProcessor.CHARSET);
						}
						// get base64 encoded certificate data
						certB64 = Base64.encodeBytes(aes.decodeAndDecrypt(certs[0].getData()));
					} catch (final Exception e)
					{
						this.logger.error("could not decode user certificate", e);
						return false;
					}
					try
					{
						// Replace placeholders with certificate data
						profile = replacePlaceholder(profile, "USERCERTP12DATA=", certB64);
						profile = replacePlaceholder(profile, "%_USERCERTP12PWD_%", pwd);
					} catch (final FillPlaceholdersException e)
					{
						this.logger.error("Could not personalize iOS profile for device=\"" + device + "\". Reason: " + e.getMessage());
						transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
						return false;
					}
				}

				// Replace all occurrences of other data sources like external
				// files
				try
				{
					// The order is LDAP values, certificate, external sources, device properties,
					// then the CA challenge. Each step sees the text the previous step produced.
					profile = replaceFromExternalSources(profile);
				} catch (final FillPlaceholdersException e)
				{
					this.logger.error("Could not personalize IOS MDM command=\"" + dto + "\" for device=\"" + device + "\". Reason: " + e.getMessage());
					transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
					return false;
				}

				// Fill in remaining placeholders referencing device properties
				try
				{
					profile = replaceFromDevProps(profile, device.getDeviceProperties());
				} catch (final FillPlaceholdersException e)
				{
					this.logger.error("Could not personalize IOS MDM command=\"" + dto + "\" for device=\"" + device + "\". Reason: " + e.getMessage());
					transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
					return false;
				}

				File temp = null;
				OutputStream fos = null;
				try
				{
					// The CA challenge is fetched last, right before signing. Its
					// FillPlaceholdersException is caught separately from signing errors so it
					// keeps the placeholder error code.
					profile = replaceScepCaChallenge(profile);

					// Sign mobileconfig if necessary
					temp = BoUtil.getInstance().getCoreFileDataDAO().createTemponaryFile("sM_" + device.getId() + "_" + transition.getId() + "_", ".tmp");
					fos = new FileOutputStream(temp);
					fos.write(profile.getBytes(IOSMDMObjectProcessor.CHARSET));
					// Closed before signing so every byte is flushed to disk; the finally block's
					// second close on a FileOutputStream has no effect.
					fos.close();

					// The bytes read back below come from this same file after the call, so
					// whatever the signing step leaves in it is what gets stored.
					SignatureTools.signMobileConfig(temp, device.getCustomerId(), this.fileDao);
				} catch (final FillPlaceholdersException e)
				{
					this.logger.error("Could not personalize IOS MDM command=\"" + dto + "\" for device=\"" + device + "\". Reason: " + e.getMessage());
					transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
					return false;
				} catch (final Exception e)
				{
					this.logger.error("could not sign mobileconfig", e);
					transition.setErrorCode(new Short(ErrorCodes.ERROR_INTERNAL_ERROR));
					// On this path the temp file is deleted here, since the read-back block with
					// its own delete is never reached.
					if (temp != null && !temp.delete())
					{
						this.logger.warn("could not delete temp file \"" + temp.getAbsolutePath() + "\"");
					}
					return false;
				} finally
				{
					if (fos != null)
					{
						try
						{
							fos.close();
						} catch (final IOException e)
						{
							this.logger.warn("could not close output stream", e);
						}
					}
				}

				// read mobile config as a bytearray
				InputStream fin = null;
				try
				{
					fin = new FileInputStream(temp);
					int read = 0;
					// The file is copied into memory in 256-byte chunks until read returns -1.
					final byte[] buf = new byte[256];
					final ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
					while ((read = fin.read(buf)) != -1)
					{
						baos.write(buf, 0, read);
					}
					// encrypt the mobileconfig as byte array
					byte[] profileData = baos.toByteArray();
					final AES aes = new AES();
					// The profile is stored only in encrypted form. The plaintext array is then
					// zeroed, and the buffer is reset and overwritten with those zeros so it no
					// longer holds the clear text.
					final byte[] encryptedProfileData = aes.encrypt(profileData);
					Arrays.fill(profileData, (byte) 0);
					// overwrite the plain data in baos with the zeroed bytes
					baos.reset();
					baos.write(profileData);
					profileData = null;

					// get modified plist back with encrypted profile data
					final IOSMDMCommandInstallProfile installProfile = new IOSMDMCommandInstallProfile(uuid, encryptedProfileData);
					final String modifiedPlistXml = installProfile.requestToPlistXml();
					dto.setPlist(modifiedPlistXml);
					// write modified IOS MDM command to database
					commandDao.updateIOSMDMCommand(dto, "[system]");
				} catch (final Exception e)
				{
					this.logger.error("could not update IOS MDM command=\"" + dto + "\" for after personalization for device=\"" + device + "\"", e);
					transition.setErrorCode(new Short(ErrorCodes.ERROR_INTERNAL_ERROR));
					return false;
				} finally
				{
					if (fin != null)
					{
						try
						{
							fin.close();
						} catch (final IOException e)
						{
							this.logger.warn("could not close input stream", e);
						}
					}
					// The temp file is removed after the read-back whether or not the update
					// succeeded.
					if (!temp.delete())
					{
						this.logger.warn("could not delete temp file \"" + temp.getAbsolutePath() + "\"");
					}
				}
			} else if (dto.getName().equals("Settings"))
			{
				// personalize Settings command
				try
				{
					final AES aes = new AES();
					// A Settings row stores its whole plist as one encrypted, encoded string,
					// whereas InstallProfile encrypts only the payload inside a plain plist.
					String tmpCommandPlist = new String(aes.decodeAndDecrypt(dto.getPlist()));

					if (tmpCommandPlist != null && (tmpCommandPlist.contains("%_EMAILADDRESS_%") || tmpCommandPlist.contains("%_USERNAME_%")))
					{
						if (ldapDevDetails == null)
						{
							this.logger.error("Could not personalize IOS MDM command=\"" + dto + "\" for device=\"" + device
									+ "\". Reason: no LDAP user assigned to device");
							transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
							return false;
						} else
						{
							// Failures of these two replacements are not caught locally; they
							// reach the outer catch and set ERROR_INTERNAL_ERROR rather than the
							// placeholder error code.
							tmpCommandPlist = replacePlaceholder(tmpCommandPlist, "%_EMAILADDRESS_%", ldapDevDetails.getEmailAddress());
							tmpCommandPlist = replacePlaceholder(tmpCommandPlist, "%_USERNAME_%", ldapDevDetails.getUsername());
						}
					}

					// Replace all occurrences of other data sources like
					// external files
					try
					{
						tmpCommandPlist = replaceFromExternalSources(tmpCommandPlist);
					} catch (final FillPlaceholdersException e)
					{
						this.logger.error("Could not personalize IOS MDM command=\"" + dto + "\" for device=\"" + device + "\". Reason: " + e.getMessage());
						transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
						return false;
					}

					// Fill in remaining placeholders referencing device
					// properties
					try
					{
						tmpCommandPlist = replaceFromDevProps(tmpCommandPlist, device.getDeviceProperties());
					} catch (final FillPlaceholdersException e)
					{
						this.logger.error("Could not personalize IOS MDM command=\"" + dto + "\" for device=\"" + device + "\". Reason: " + e.getMessage());
						transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
						return false;
					}

					// The personalized text is encrypted and encoded again before being written
					// back, matching how it was read.
					tmpCommandPlist = aes.encryptAndEncode(tmpCommandPlist.getBytes());
					dto.setPlist(tmpCommandPlist);
					commandDao.updateIOSMDMCommand(dto, "[system]");
				} catch (final Exception e)
				{
					this.logger.error("could not update IOS MDM command=\"" + dto + "\" for after personalization for device=\"" + device + "\"", e);
					transition.setErrorCode(new Short(ErrorCodes.ERROR_INTERNAL_ERROR));
					return false;
				}
			}
		}

		// Push properties are set only after every command went through. An earlier return leaves
		// them unset, though rows updated before the failure stay updated.
		props.setProperty("NOTIFICATION_TYPE", "APNS");
		props.setProperty("APNS_PUSH_TOKEN", deviceInfo.getApplePushServerToken());
		props.setProperty("APNS_MAGIC_VALUE", deviceInfo.getIOSMDMMagicValue());

		return true;
	}

	/**
	 * Fills the CA challenge placeholder by fetching a challenge from a SCEP context on the local
	 * host; text without "%_CACHALLENGE" comes back unchanged. The context is taken from a
	 * "%_CACHALLENGE(name)_%" form, otherwise it defaults to "scep". Any failure, including a
	 * non-200 status, surfaces as FillPlaceholdersException with the cause attached.
	 */
	private String replaceScepCaChallenge(final String profile) throws FillPlaceholdersException
	{
		String adjProfile = profile;
		// Dynamic scep challenge
		if (adjProfile.contains("%_CACHALLENGE"))
		{
			// First check if a specific scep context is required by the
			// placeholder
			String challenge = "";
			String context = "scep";
			// The closing ")_%" is searched from start. When the parenthesised form is absent,
			// start is -1, the condition fails and the default context stays.
			final int start = adjProfile.indexOf("%_CACHALLENGE(", 0);
			final int end = adjProfile.indexOf(")_%", start);
			if (start > 0 && end > 0)
			{
				final String searchString = "%_CACHALLENGE(";
				int startPos = start + searchString.length();
				// Empty parentheses are rejected: for "%_CACHALLENGE()_%" the position after "("
				// equals the position of ")_%".
				if (startPos == end)
				{
					throw new FillPlaceholdersException("input is malformed, no scep context name is given inside placeholder");
				}
				// Example: "%_CACHALLENGE(vpn)_%" gives the context "vpn", and the request goes to
				// the GetChallenge.groovy script under that path.
				context = adjProfile.substring(startPos, end);
				this.logger.info("extracted scep context \"" + context + "\" from CACHALLENGE placeholder");
			}

			final String url = "http://localhost/" + context + "/GetChallenge.groovy";
			try
			{
				// Proxy.NO_PROXY sends the request straight to the local host, even when a system
				// proxy is set.
				final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
				connection.setUseCaches(false);
				// Both the connect time and reading the response are bounded, to 3 seconds.
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				connection.setDoInput(true);
				connection.connect();
				final int httpStatusCode = connection.getResponseCode();
				// Only status 200 yields a challenge. Any other status throws, and the catch below
				// re-wraps that exception too.
				switch (httpStatusCode)
				{
					case 200 :
						final BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
						// Only the first line of the response body is used as the challenge.
						challenge = in.readLine();
						in.close();
						// Every regex match is replaced. Because "." does not cross line breaks
						// and ".*" is greedy, one match runs from "%_CACHALLENGE" to the last "_%"
						// on the same line.
						adjProfile = adjProfile.replaceAll("%_CACHALLENGE.*_%", challenge);
						break;

					default :
						throw new FillPlaceholdersException("Could not request CA challenge, status code = \"" + httpStatusCode + "\"");
				}
			} catch (final Exception e)
			{
				throw new FillPlaceholdersException("could not retrieve CA challenge", e);
			}
		}

		return adjProfile;
	}
}
