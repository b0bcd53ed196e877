/*
 * Implements the OMA DS sync connector: it provisions each device with sync credentials,
 * per-source folders and database rows, and prepares the server side before every SyncML session.
 * preprocessSync identifies the device from the request credentials and binds the IMEI on the
 * first sync. It creates missing sync resources through createSyncResources, which calls
 * isInitialDeviceDataPresent and then createInitialDeviceData. It then rewrites the device's XML
 * data files inside one DAO transaction. createInitialDeviceData always calls removeDeviceData
 * first, so provisioning replaces earlier data instead of adding to it. Folder paths are built by
 * createDevicePath from the configured sync base path.
 */
package com.tornebex.smartman.communication.oma.ds;

import com.tornebex.smartman.communication.SyncConnector;
import com.tornebex.smartman.communication.SyncConnectorException;
import com.tornebex.smartman.communication.SyncEndedMessage;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.OmaDsSyncSourceSortFilter;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.TransitionSortFilter;
import com.tornebex.smartman.data.bo.complianceviolationxml.ComplianceViolationsXml;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.RcsMoNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnauthorizedDeviceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;
import com.tornebex.smartman.data.bo.smsecconfigxml.SmsecConfigXml;
import com.tornebex.smartman.data.bo.wrapper.SchedulerBO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.OmaDsSyncSourceDAO;
import com.tornebex.smartman.data.dao.OmaDsSyncSourceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.oma.ds.protocol.ProtocolTools;
import com.tornebex.smartman.oma.ds.protocol.elements.Cred;
import com.tornebex.smartman.oma.ds.protocol.elements.Data;
import com.tornebex.smartman.oma.ds.protocol.elements.Meta;
import com.tornebex.smartman.oma.ds.protocol.elements.SyncHdr;
import com.tornebex.smartman.oma.ds.protocol.elements.SyncML;
import com.tornebex.smartman.scheduler.clientcommand.Command;
import com.tornebex.smartman.scheduler.clientcommand.CommandFile;
import com.tornebex.smartman.scheduler.clientcommand.ResultAnalyser;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.ServerInformation;
import com.tornebex.smartman.tools.base64.BASE64Decoder;
import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OmaDsManager implements SyncConnector
{
	private static final long serialVersionUID = 4712895239199191625L;

	private static final Log logger = LogFactory.getLog(OmaDsManager.class);

	/**
	 * One SecureRandom shared by all instances; it is used only by createPassword.
	 */
	private static Random rand = new SecureRandom();

	/**
	 * Number of characters in each generated client password.
	 */
	private static int PASSWORD_LENGTH = 10;

	private static final String USER_NAME_PREFIX = "IMEI";

	private static final String SOURCE_NAME_PREFIX = "IMEI";

	/**
	 * Folder names of the seven sync sources. The same list is walked in createInitialDeviceData
	 * and removeDeviceData, so a new source must be added to both.
	 */
	public static final String PATH_APPLICATIONS = "Applications";

	private static final String PATH_DEVICE = "Device";

	private static final String PATH_COMMAND = "Command";

	private static final String PATH_DATA = "Data";

	private static final String PATH_PHONEBOOK = "Phonebook";

	/**
	 * Names a phonebook status backup file, not a sync source; it is only deleted, in
	 * removeDeviceData.
	 */
	private static final String PATH_PHONEBOOK_STATUS = "Phonebook_Status";

	private static final String PATH_PUBLICATIONS = "Publications";

	private static final String PATH_BACKUP = "Backup";

	public OmaDsManager()
	{
	}

	/**
	 * <p>
	 * Checks if the device was set up correctly for synchronisation. This checks the DevicePropertys OmaDsClientUsername and OmaDsClientPassword are present. Also checks if the Command sync source exists.
	 * </p>
	 */
	@Override
	public boolean isInitialDeviceDataPresent(DeviceDTO device, FileDataDAO fileDataDao) throws SyncConnectorException
	{
		// check imei
		DeviceInfo2 info = new DeviceInfo2(device);
		String imei = info.getImei();
		// An IMEI of "0" marks a device not yet bound to hardware, so it never counts as set up.
		if ((imei == null) || (imei.length() == 0) || (imei.equals("0")))
			return false;

		// check properties
		try
		{
			// Only the presence of the two keys is checked, not their values; checkProperty
			// signals absence by throwing, which is mapped to false here.
			checkProperty(device, "OmaDsClientUsername");
			checkProperty(device, "OmaDsClientPassword");
		}
		catch (Exception e)
		{
			return false;
		}

		// check if sync sources exist
		try
		{
			// Only the Command folder is tested on disk; the other sync sources and the database
			// rows are assumed to exist if it does.
			checkSyncSource(fileDataDao, imei, PATH_COMMAND);
		}
		catch (Exception e)
		{
			return false;
		}

		// all ok
		return true;
	}

	/**
	 * <p>
	 * Method to create initial sync files and folders after creation of a new device without device files. This sets the device properties OmaDsClientUsername and OmaDsClientPassword. An initial command file
	 * is also put into the device folder.
	 * </p>
	 */
	@Override
	public boolean createInitialDeviceData(DeviceDTO device, SmDAOFactory factory, FileDataDAO fileDataDao) throws SyncConnectorException
	{
		// get imei
		DeviceInfo2 info = new DeviceInfo2(device);
		String imei = info.getImei();
		if ((imei == null) || (imei.length() == 0))
			return false;
		// A device with the placeholder IMEI "0" reports success without creating anything; data
		// is created later, once preprocessSync binds a real IMEI.
		if (imei.equals("0"))
			return true;

		// remove old data and create password
		removeDeviceData(device, factory, fileDataDao);
		String password = createPassword();

		// store properties
		setProperty(device, "OmaDsClientUsername", USER_NAME_PREFIX + imei);
		setProperty(device, "OmaDsClientPassword", password);
		setProperty(device, "OmaDsClientInitialPassword", BoUtil.getInstance().getCoreInitialClientPassword());
		setProperty(device, "OmaDsClientInitialUsername", BoUtil.getInstance().getCoreInitialClientUsername());

		// create folders and sync sources
		createSyncSource(device, imei, PATH_APPLICATIONS, factory, fileDataDao);
		createSyncSource(device, imei, PATH_DEVICE, factory, fileDataDao);
		createSyncSource(device, imei, PATH_COMMAND, factory, fileDataDao);
		createSyncSource(device, imei, PATH_PHONEBOOK, factory, fileDataDao);
		createSyncSource(device, imei, PATH_DATA, factory, fileDataDao);
		createSyncSource(device, imei, PATH_PUBLICATIONS, factory, fileDataDao);
		createSyncSource(device, imei, PATH_BACKUP, factory, fileDataDao);

		// create initial command file
		return createInitialCommandFile(device, password, fileDataDao);
	}

	/**
	 * <p>
	 * Preprocessing: Finds the device from the credentials of the request, sets the IMEI on first sync, creates the sync resources if needed and writes the device's recommended apps, server information,
	 * compliance violations and smsec config files.
	 * </p>
	 */
	@Override
	public DeviceDTO preprocessSync(SyncML syncml) throws PersistenceException, UnknownException, SyncConnectorException
	{
		// Determine imei from Syncml-request
		SyncHdr reqHdr = syncml.getSyncHdr();
		String sourceUri = reqHdr.getSource().getLocURI();
		// The IMEI from the source URI is what gets bound on first sync and compared against the
		// stored IMEI property below.
		String imei = ProtocolTools.getImeiFromLocUri(sourceUri);

		// The device id can be retrieved from cred
		Cred cred = reqHdr.getCred();
		// This also rewrites the credential in the request header so that the device id suffix is
		// removed from the user name.
		Integer deviceId = getDeviceIdFromCredAndFix(cred);
		if (deviceId == null)
		{
			return null;
		}

		// extract device data
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		DeviceUtils devUtil = new DeviceUtils(factory);

		DeviceDTO device = null;
		DeviceDAO dao = factory.getDeviceDAO();
		// Everything up to commitTransaction runs in this one transaction; any exception reaching
		// the outer catch rolls it back and makes the method return null.
		factory.beginTransaction();

		try
		{
			// flag to indicate that device has to updated
			boolean updateNeeded = false;

			// load device from database
			device = dao.findDevice(deviceId);

			// read imei property
			String propImei = devUtil.getProperty(device, "IMEI");
			if (propImei == null)
			{
				logger.warn("imei property is null for device=\"" + device + "\"");
			}
			else
			{
				// check if this device is being registered with real hardware first
				if (propImei.equals("0") || propImei.equals(""))
				{
					logger.info("preprocessSync() - is first sync, setting IMEI to new value " + imei);

					// check if unique
					DeviceDTO[] sameImei = null;
					try
					{
						sameImei = devUtil.getDeviceByImeiInTransaction(imei);
					}
					catch (Exception e)
					{
						throw new PersistenceException(e);
					}

					// if not unique, fail with unknown state
					if (sameImei.length != 0)
					{
						// set the device's incomplete client installation transition to error state
						TransitionDTO trans = getTransitionForDevice(device, factory);
						if (trans != null)
						{
							new SchedulerBO().setStatus(trans.getId(), new Short((short) -3), new Short((short) -29));
							logger.info("preprocessSync() - transition updated to error state because imei already exists");
						}
						else
						{
							logger.debug("preprocessSync() - could not find relating transition");
						}

						// thrown unauthorized exception
						StringBuilder sb = new StringBuilder();
						sb.append("device unauthorized, found other device with the same IMEI=\"" + imei + "\"");
						for (DeviceDTO dto : sameImei)
						{
							sb.append(", \"");
							sb.append(dto);
							sb.append("\"");
						}

						throw new UnauthorizedDeviceException(sb.toString());
					}

					// set imei
					updateNeeded = true;
					devUtil.setPropertyAndSaveInTransaction(device, "IMEI", imei, "device", "[system]");
					// Only on the "symbian" platform is the ActiveSync ID also derived from the
					// IMEI, using the same prefix as the OMA DS user name.
					if (device.getOsDTO().getPlatform().equals("symbian"))
					{
						String activesyncId = USER_NAME_PREFIX + imei;
						devUtil.setPropertyAndSaveInTransaction(device, "ActiveSync ID", activesyncId, "device", "[system]");
					}

					// create data store
					createSyncResources(device, factory);
				}
				else if (propImei.equals(imei))
				{
					// With a matching IMEI the device is saved only if sync resources had to be
					// created, since only then were its properties changed.
					updateNeeded = createSyncResources(device, factory);
				}
				else
				{
					// A mismatch is only logged; the device is still returned and its data files
					// are still written.
					logger.warn("imei from credentials (=\"" + imei + "\") does not match with imei from extracted device=\"" + device + "\"");
				}
			}

			if (updateNeeded)
			{
				dao.updateDevice(device, "[system]");
			}

			// create recommended and required app list and store into file
			OutputStream out = null;
			// Each of the four file sections below has its own try block: a failure is logged and
			// the next file is still written, and none of them prevents the commit.
			try
			{
				RcsMoBO rcsMoBo = new RcsMoBO();
				rcsMoBo.setCustomerId(device.getCustomerId());
				String recommendedXml = rcsMoBo.getRecommendedAppListXmlInTransaction(device, factory);

				// A null list means there is nothing to publish, and the existing file is left
				// untouched.
				if (recommendedXml != null)
				{
					// recommended apps file
					FileDataDAO fileDataDao = BoUtil.getInstance().getCoreFileDataDAO();
					// getOutputStream takes a device and a path relative to it, so each file lands
					// in that device's own area.
					out = fileDataDao.getOutputStream(device, new File(DeviceBO.PATH_APPLICATIONS + "recommendedapps.xml"));
					out.write(recommendedXml.getBytes("UTF-8"));
					out.flush();
				}
			}
			catch (Exception e)
			{
				logger.warn("could not create recommended and required apps file for device \"" + device + "\"", e);
			}
			finally
			{
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (IOException e)
					{
						logger.warn("could not close recommended apps file for device=\"" + device + "\"", e);
					}
				}
			}

			// create server info and store into file
			OutputStream infoOut = null;
			try
			{
				CustomerUtils customerUtils = new CustomerUtils(factory);
				CustomerDTO customer = null;

				customer = customerUtils.loadCustomerInTransaction(device.getCustomerId());

				ServerInformation information = new ServerInformation();
				String content = information.createServerInformationAsXml(customer);

				// file
				FileDataDAO fileDataDao = BoUtil.getInstance().getCoreFileDataDAO();
				infoOut = fileDataDao.getOutputStream(device, new File(DeviceBO.PATH_DATA + "serverinfo.xml"));

				infoOut.write(content.getBytes("UTF-8"));
				infoOut.flush();
			}
			catch (Exception e)
			{
				logger.warn("could not create server information file for device \"" + device + "\"", e);
			}
			finally
			{
				if (infoOut != null)
				{
					try
					{
						infoOut.close();
					}
					catch (IOException e)
					{
						logger.warn("could not close server information file for device=\"" + device + "\"", e);
					}
				}
			}

			// create compliance violations file
			OutputStream violationsOut = null;
			try
			{
				ComplianceViolationsXml xml = new ComplianceViolationsXml();
				String content = xml.createComplianceViolationsAsXml(device);

				// file
				FileDataDAO fileDataDao = BoUtil.getInstance().getCoreFileDataDAO();
				violationsOut = fileDataDao.getOutputStream(device, new File(DeviceBO.PATH_DEVICE + "complianceviolations.xml"));

				violationsOut.write(content.getBytes("UTF-8"));
				violationsOut.flush();
			}
			catch (Exception e)
			{
				logger.warn("could not create compliance violations file for device \"" + device + "\"", e);
			}
			finally
			{
				if (violationsOut != null)
				{
					try
					{
						violationsOut.close();
					}
					catch (IOException e)
					{
						logger.warn("could not close compliance violations file for device=\"" + device + "\"", e);
					}
				}
			}

			// create smsec config file
			OutputStream smsecConfigOut = null;
			try
			{
				SmsecConfigXml xml = new SmsecConfigXml();
				String content = xml.createSmsecConfigurationAsXml(device);

				// As with the recommended apps, a null configuration writes no file.
				if (content != null)
				{
					// file
					FileDataDAO fileDataDao = BoUtil.getInstance().getCoreFileDataDAO();
					smsecConfigOut = fileDataDao.getOutputStream(device, new File(DeviceBO.PATH_DEVICE + "smsecconfig.xml"));
					smsecConfigOut.write(content.getBytes("UTF-8"));
					smsecConfigOut.flush();
				}
			}
			catch (Exception e)
			{
				logger.warn("could not create smsec config file for device \"" + device + "\"", e);
			}
			finally
			{
				if (smsecConfigOut != null)
				{
					try
					{
						smsecConfigOut.close();
					}
					catch (IOException e)
					{
						logger.warn("could not close smsec config file for device=\"" + device + "\"", e);
					}
				}
			}

			// Reached only when device loading, IMEI binding and the optional update all
			// succeeded.
			factory.commitTransaction();
		}
		catch (Exception e)
		{
			factory.rollbackTransaction();
			logger.warn("could not find or update device for deviceId=\"" + deviceId + "\"", e);
			return null;
		}

		return device;
	}

	/**
	 * <p>
	 * Postprocessing method, does nothing.
	 * </p>
	 */
	@Override
	public void postprocessSync(DeviceDTO device) throws SyncConnectorException
	{
	}

	/**
	 * <p>
	 * Logs the end of a synchronisation and passes it to the result analyser if the imei is valid.
	 * </p>
	 */
	@Override
	public void notifyAboutSyncEnd(SyncEndedMessage message) throws SyncConnectorException
	{
		String imei = message.getImei();
		String success = message.isSuccessful() ? "successful" : "failed";

		// Messages without an IMEI are dropped after logging, so ResultAnalyser never sees them.
		if ((imei == null) || (imei.length() == 0))
		{
			logger.warn(success + " synchronisation with invalid imei=\"" + imei + "\" detected, will be ignored.");
			return;
		}

		logger.info(success + " synchronisation detected for device with imei=\"" + imei + "\"");

		// analyse result
		ResultAnalyser analyser = new ResultAnalyser();
		analyser.deviceSynchronized(message);
	}

	/**
	 * <p>
	 * Removes resources of a device, i.e. OMA DS properties, sync sources and the phone book status file.
	 * </p>
	 */
	@Override
	public boolean removeDeviceData(DeviceDTO deviceDto, SmDAOFactory factory, FileDataDAO fileSystem) throws SyncConnectorException
	{
		boolean success = true;

		// get imei
		DeviceInfo2 info = new DeviceInfo2(deviceDto);
		String imei = info.getImei();

		// remove properties
		Set<DevicePropertyDTO> remove = new HashSet<DevicePropertyDTO>();
		Set<DevicePropertyDTO> props = deviceDto.getDeviceProperties();
		for (DevicePropertyDTO prop : props)
		{
			// These eight keys are every OMA DS credential and nonce property; the previous
			// username and password are left for removeInitialPrincipal.
			if (prop.getPropertyKey().equals("OmaDsClientUsername") || prop.getPropertyKey().equals("OmaDsClientPassword")
					|| prop.getPropertyKey().equals("OmaDsClientInitialUsername") || prop.getPropertyKey().equals("OmaDsClientInitialPassword")
					|| prop.getPropertyKey().equals("OmaDsClientNonce") || prop.getPropertyKey().equals("OmaDsServerId")
					|| prop.getPropertyKey().equals("OmaDsServerPassword") || prop.getPropertyKey().equals("OmaDsServerNonce"))
			{
				remove.add(prop);
			}
		}
		props.removeAll(remove);

		// remove sync sources
		try
		{
			removeSyncSource(deviceDto, imei, PATH_APPLICATIONS, factory, fileSystem);
			removeSyncSource(deviceDto, imei, PATH_DEVICE, factory, fileSystem);
			removeSyncSource(deviceDto, imei, PATH_COMMAND, factory, fileSystem);
			removeSyncSource(deviceDto, imei, PATH_PHONEBOOK, factory, fileSystem);
			removeSyncSource(deviceDto, imei, PATH_DATA, factory, fileSystem);
			removeSyncSource(deviceDto, imei, PATH_PUBLICATIONS, factory, fileSystem);
			removeSyncSource(deviceDto, imei, PATH_BACKUP, factory, fileSystem);

			// remove phone book status backup file
			String statusPath = createDevicePath(imei, PATH_PHONEBOOK_STATUS);
			// The boolean result of removeFile is ignored, so a missing or undeletable status file
			// does not affect success.
			removeFile(new File(statusPath));
		}
		catch (SyncConnectorException e)
		{
			logger.error(e);
			success = false;
		}

		return success;
	}

	/**
	 * <p>
	 * Removes the initial and previous username and password properties of the device.
	 * </p>
	 */
	@Override
	public boolean removeInitialPrincipal(DeviceDTO deviceDto) throws SyncConnectorException
	{
		// remove properties
		Set<DevicePropertyDTO> props = deviceDto.getDeviceProperties();
		Set<DevicePropertyDTO> remove = new HashSet<DevicePropertyDTO>();
		for (DevicePropertyDTO prop : props)
		{
			// Clears both the initial and the previous principal; the current OmaDsClientUsername
			// and OmaDsClientPassword are kept.
			if (prop.getPropertyKey().equals("OmaDsClientInitialUsername") || prop.getPropertyKey().equals("OmaDsClientInitialPassword")
					|| prop.getPropertyKey().equals("OmaDsClientPreviousUsername") || prop.getPropertyKey().equals("OmaDsClientPreviousPassword"))
			{
				remove.add(prop);
			}
		}

		// The log line is written only when at least one property actually matched.
		if (remove.size() > 0)
		{
			logger.info("removing initial principal for device=\"" + deviceDto + "\"");
		}

		props.removeAll(remove);

		// Always true; the properties are only removed from the in-memory set, and persisting is
		// left to the caller.
		return true;
	}

	/**
	 * Builds the password by rejection sampling: each draw gives a character code from 32 to 122,
	 * and only letters and digits are kept, so the result uses 0-9, A-Z and a-z.
	 */
	private String createPassword()
	{
		StringBuilder password = new StringBuilder();

		for (int i = 0; i < PASSWORD_LENGTH;)
		{
			// nextInt(91) gives 0 to 90, so for example a draw of 33 gives code 65, 'A', which is
			// kept, while 0 gives a space, which is discarded without advancing i.
			char c = (char) (rand.nextInt(91) + 32);

			if (Character.isLetterOrDigit(c))
			{
				password.append(c);
				i++;
			}
		}

		return password.toString();
	}

	private boolean createInitialCommandFile(DeviceDTO device, String password, FileDataDAO fileDataDao) throws SyncConnectorException
	{
		// create output
		OutputStream out = null;
		DeviceInfo2 info = new DeviceInfo2(device);
		String imei = info.getImei();
		// The same IMEI guards as createInitialDeviceData, so this method can be called directly
		// with the same outcomes.
		if ((imei == null) || (imei.length() == 0))
			return false;
		if (imei.equals("0"))
			return true;

		// create command file and newConfiguration command
		CommandFile cmdFile = new CommandFile();
		// The user name and password here are the same values stored as OmaDsClientUsername and
		// OmaDsClientPassword, which lets the client log in with what the server expects.
		Command cmd = new Command("newConfiguration");
		cmd.addParameter("UserName", USER_NAME_PREFIX + imei);
		cmd.addParameter("UserPassword", password);
		cmd.addParameter("initialmsisdn", info.getPhoneNumber());
		cmd.addParameter("deviceId", String.valueOf(device.getId()));

		if (info.isAndroidDevice())
		{
			// check if account is necessary (is so, add to newConfiguration command)
			// check if support is GCM or C2DM
			String gcmProjectId = BoUtil.getInstance().getCoreGoogleCMProjectId();
			String gcmServerKey = BoUtil.getInstance().getCoreGoogleCMServerKey();

			// When both the project id and the server key are configured, the project id is sent
			// as the account name and the customer lookup is skipped; otherwise the customer's own
			// account name is sent, if it is non-empty.
			if ((gcmProjectId != null) && (gcmProjectId.length() > 0) && (gcmServerKey != null) && (gcmServerKey.length() > 0))
			{
				// GCM is active
				cmd.addParameter("c2dmAccountName", gcmProjectId);
			}
			else
			{
				String accountName = null;
				try
				{
					CustomerBO customerBo = new CustomerBO();
					Customer customer = customerBo.getDetailed(device.getCustomerId());
					accountName = customer.getC2DMAccountName();
					if (accountName != null && accountName.length() > 0)
					{
						cmd.addParameter("c2dmAccountName", accountName);
					}
				}
				catch (Exception e)
				{
					// A failed customer lookup here aborts the command file, unlike the branding
					// lookup below, which only logs.
					throw new SyncConnectorException("could not query customer's C2DM account name", e);
				}
			}

			// add application title
			try
			{
				CustomerUtils custUtils = new CustomerUtils();
				CustomerDTO customer = custUtils.loadCustomer(device.getCustomerId());
				String brandingTitle = custUtils.getProperty(customer, "client.branding.title");
				if (brandingTitle != null)
				{
					cmd.addParameter("client.branding.title", brandingTitle);
				}
			}
			catch (Exception e)
			{
				logger.error("could not load customer with id=\"" + device.getCustomerId() + "\"", e);
			}
		}

		// The commands are written in the order added: newConfiguration, UpdateApplicationFiles,
		// then the two activateProcess commands.
		cmdFile.addCommand(cmd);
		Command cmd2 = new Command("UpdateApplicationFiles");
		cmdFile.addCommand(cmd2);

		// add process activation commands
		Command cmdSCSms = new Command("activateProcess");
		cmdSCSms.addParameter("uid", "200042c8");
		cmdSCSms.addParameter("processName", "sCSMSRecognizer_200042C8.exe");
		cmdFile.addCommand(cmdSCSms);
		Command cmdSMGui = new Command("activateProcess");
		cmdSMGui.addParameter("uid", "a000318e");
		cmdSMGui.addParameter("processName", "smartManGUI_A000318E.exe");
		cmdFile.addCommand(cmdSMGui);

		// output stream to file is requested
		try
		{
			// Any write failure is rethrown as SyncConnectorException, so createInitialDeviceData
			// never reports success without a command file.
			out = fileDataDao.getOutputStream(device, new File(CommandFile.PATH_COMMAND + "Command.xml"));
			cmdFile.writeToOutputStream(out);
			out.flush();
		}
		catch (Exception e)
		{
			throw new SyncConnectorException("Could not create initial command file for device=\"" + device + "\"", e);
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					logger.warn("Could not close command output file for device=\"" + device + "\"");
				}
			}
		}

		// all done
		return true;
	}

	/**
	 * Prepares one sync source: ensures its folder exists as a directory, empties it (except
	 * Backup), then inserts a database row that links the source name to the device id.
	 */
	private void createSyncSource(DeviceDTO device, String imei, String folder, SmDAOFactory factory, FileDataDAO fileDataDao) throws SyncConnectorException
	{
		// create folder
		String path = createDevicePath(imei, folder);
		logger.info("creating oma ds sync source with path=\"" + path + "\"");
		File[] list;
		File directoryPath = new File(path);
		if (!directoryPath.exists())
		{
			if (!directoryPath.mkdirs())
			{
				throw new SyncConnectorException("could not create directory \"" + path + "\" for sync source=\"" + folder + "\"");
			}
		}
		else
		{
			if (!directoryPath.isDirectory())
			{
				throw new SyncConnectorException("path \"" + path + "\" for sync source=\"" + folder + "\" is not a directory");
			}
		}

		// clear folder (except Backup)
		list = directoryPath.listFiles();
		if (!folder.equals(PATH_BACKUP))
		{
			for (int i = 0; i < list.length; i++)
			{
				if (!list[i].delete())
				{
					throw new SyncConnectorException("could not delete file=\"" + list[i].getAbsolutePath() + "\" for sync source=\"" + folder + "\"");
				}
			}
		}

		// insert into database
		try
		{
			OmaDsSyncSourceDTO ssDto = BoUtil.getInstance().getCoreDtoFactory().createOmaDsSyncSourceDTO();
			ssDto.setDeviceId(device.getId());
			ssDto.setSyncSource(folder);
			OmaDsSyncSourceDAO ssDao = factory.getOmaDsSyncSourceDAO();
			// An insert is attempted on every call; removeDeviceData, run first by
			// createInitialDeviceData, deletes earlier rows for the same source.
			ssDao.insertOmaDsSyncSource(ssDto, "[system]");
		}
		catch (Exception e)
		{
			throw new SyncConnectorException("could not insert OmaDsSyncSource for device=\"" + device + "\"", e);
		}
	}

	/**
	 * Undoes createSyncSource: deletes the folder tree, except for Backup, whose files are kept,
	 * then deletes all database rows matching device id and source name.
	 */
	private void removeSyncSource(DeviceDTO deviceDto, String imei, String folder, SmDAOFactory factory, FileDataDAO fileDataDao) throws SyncConnectorException
	{
		// remove folder
		String path = createDevicePath(imei, folder);
		logger.info("removing oma ds sync source with path=\"" + path + "\"");
		File directoryPath = new File(path);

		if (folder.equals(PATH_BACKUP))
		{
			logger.info("keeping files of sync source " + "\"" + PATH_BACKUP + "\"");
		}
		else
		{
			try
			{
				if (directoryPath.exists())
				{
					// A folder that cannot be fully deleted is only logged, and the database rows
					// are still removed.
					if (!removeFile(directoryPath))
					{
						logger.warn("could not remove directory \"" + path + "\" for sync source=\"" + folder + "\"");
					}
				}
			}
			catch (Exception e)
			{
				throw new SyncConnectorException("could not remove sync source=\"" + folder + "\"", e);
			}
		}

		// remove from database
		if (deviceDto.getId() != null)
		{
			try
			{
				OmaDsSyncSourceSortFilter filter = new OmaDsSyncSourceSortFilter();
				filter.setDeviceId(deviceDto.getId());
				filter.setSyncSource(folder);
				OmaDsSyncSourceDAO ssDao = factory.getOmaDsSyncSourceDAO();
				OmaDsSyncSourceDTO[] syncSources = ssDao.selectOmaDsSyncSource(filter);

				for (OmaDsSyncSourceDTO source : syncSources)
				{
					logger.info("removing sync source=\"" + source.getSyncSource() + "\" for deviceId=\"" + source.getDeviceId() + "\" from database");
					ssDao.deleteOmaDsSyncSource(source, "[system]");
				}
			}
			catch (Exception e)
			{
				throw new SyncConnectorException("could not remove OmaDsSyncSources for device=\"" + deviceDto + "\"", e);
			}
		}
		else
		{
			logger.warn("id of device with imei " + "\"" + imei + "\"" + " is null, will not delete any syncSources");
		}

	}

	/**
	 * Example: IMEI "123" and folder "Command" give <sync base path>/IMEI123/Command, with the
	 * platform's separator.
	 */
	private String createDevicePath(String imei, String path)
	{
		StringBuffer result;
		result = new StringBuffer();
		result.append(USER_NAME_PREFIX);
		result.append(imei);
		result.append(File.separator);
		result.append(path);

		File basePath = new File(BoUtil.getInstance().getCoreSyncBasePath());
		return new File(basePath, result.toString()).toString();
	}

	/**
	 * Deletes depth-first; results from children are ignored, but a child left behind makes the
	 * final delete of the directory fail and return false.
	 */
	private boolean removeFile(File file)
	{

		if (file == null)
			return false;
		if (file.isDirectory())
		{
			File[] fileList = file.listFiles();
			// listFiles returns null when the directory cannot be read, in which case nothing is
			// deleted.
			if (fileList == null)
				return false;
			for (int i = 0; i < fileList.length; i++)
			{
				removeFile(fileList[i]);
			}
		}
		return file.delete();
	}

	/**
	 * Updates the first property whose key matches, or appends a new one; existing duplicates with
	 * the same key are not touched.
	 */
	private void setProperty(DeviceDTO device, String propName, String propValue)
	{
		// get property
		DevicePropertyDTO propToUpdate = null;
		for (Iterator<DevicePropertyDTO> iter = device.getDeviceProperties().iterator(); iter.hasNext();)
		{
			DevicePropertyDTO prop = iter.next();
			if (prop.getPropertyKey().equals(propName))
			{
				propToUpdate = prop;
				break;
			}
		}

		// if found
		if (propToUpdate != null)
		{
			propToUpdate.setValue(propValue);
		}
		// if not found
		else
		{
			// create new propety
			DevicePropertyDTO prop = BoUtil.getInstance().getCoreDtoFactory().createDevicePropertyDTO(device);
			prop.setPropertyKey(propName);
			prop.setValue(propValue);

			// add to device's properties
			device.getDeviceProperties().add(prop);
		}
	}

	/**
	 * Throws a plain Exception when the key is absent; isInitialDeviceDataPresent treats any
	 * exception as "not present".
	 */
	private void checkProperty(DeviceDTO device, String propName) throws Exception
	{
		// get property
		for (Iterator<DevicePropertyDTO> iter = device.getDeviceProperties().iterator(); iter.hasNext();)
		{
			DevicePropertyDTO prop = iter.next();
			if (prop.getPropertyKey().equals(propName))
			{
				return;
			}
		}

		throw new Exception("could not find property with key=\"" + propName + "\"");
	}

	/**
	 * Checks only that the path exists, not that it is a directory or holds files.
	 */
	private void checkSyncSource(FileDataDAO fileDataDao, String imei, String folder) throws Exception
	{
		// build folder path
		String path = createDevicePath(imei, folder);
		logger.info("checking if oma ds sync source with path=\"" + path + "\" exists");
		File directoryPath = new File(path);

		// check if exists
		if (!directoryPath.exists())
		{
			throw new Exception("could not find sync source at \"" + directoryPath.getAbsolutePath() + "\"");
		}
	}

	/**
	 * Returns the newest incomplete client installation transition of this device, or null when
	 * there is none.
	 */
	private TransitionDTO getTransitionForDevice(DeviceDTO dev, SmDAOFactory factory) throws CreateException, PersistenceException, UnknownException
	{
		TransitionDTO trans = null;

		// load client installation transitions in descending order
		RcsMoBO rcsBo = new RcsMoBO();
		rcsBo.setCustomerId(dev.getCustomerId());

		logger.debug("looking for client installation transitions for deviceId=" + dev.getId());

		TransitionSortFilter filter = new TransitionSortFilter();
		filter.setCustomer(dev.getCustomerId());
		filter.setDeviceId(dev.getId());
		// Sorting is descending, so the loop below meets the first match, which is the one the
		// filter's sort places first.
		filter.setSortField(128);
		filter.setSortOrder(Filter.DESCENDING);

		TransitionDAO transDao = factory.getTransitionDAO();

		TransitionDTO[] transitions;
		try
		{
			transitions = transDao.selectTransition(filter);
		}
		catch (SelectException e)
		{
			logger.warn("could not query transitions", e);
			throw new PersistenceException(e);
		}

		for (int i = 0; i < transitions.length; i++)
		{
			Short state = transitions[i].getStatus();
			// Status -3 or 200 counts as final; only transitions in any other status are returned.
			boolean isFinalState = (state.shortValue() == -3) || (state.shortValue() == 200);
			if (isClientInstallation(transitions[i], rcsBo) && !isFinalState)
			{
				// is client installation and state is not final, i.e. incomplete
				trans = transitions[i];
				logger.debug("getTransitionForDeviceId() - incomplete client installation found, returning transition");
				break;
			}
		}
		return trans;
	}

	/**
	 * A transition counts as a client installation when its rcs object has internal name
	 * "mdmAgent"; a wrong type or a missing object gives false instead of an error.
	 */
	private boolean isClientInstallation(TransitionDTO trans, RcsMoBO rcsBo) throws PersistenceException, UnknownException
	{
		boolean result = false;
		Integer rcsObjId = trans.getRcsobjectId();
		try
		{
			RcsMo rcsMo = rcsBo.getDetailed(rcsObjId);
			logger.debug("isClientInstallation() - rcsMo.internalName=" + rcsMo.getInternalName());
			if (rcsMo.getInternalName().equals("mdmAgent"))
			{
				result = true;
			}
		}
		catch (WrongRcsMoTypeException e)
		{
			result = false;
		}
		catch (RcsMoNotFoundException e)
		{
			logger.warn("could not find matching rcsMo for transition.rcsMoId=" + rcsObjId);
			result = false;
		}

		return result;
	}

	/**
	 * Returns true only when the data had to be created, which tells preprocessSync that the
	 * device properties changed and must be saved; a failed creation is thrown rather than
	 * returned.
	 */
	private boolean createSyncResources(DeviceDTO dev, SmDAOFactory factory) throws SyncConnectorException
	{
		if (!isInitialDeviceDataPresent(dev, BoUtil.getInstance().getCoreFileDataDAO()))
		{
			// create work directories, store config, create work data
			if (createInitialDeviceData(dev, factory, BoUtil.getInstance().getCoreFileDataDAO()))
			{
				return true;
			}
			else
			{
				SyncConnectorException e = new SyncConnectorException("Could not create initial device data, device=\"" + dev + "\"");
				throw e;
			}
		}

		return false;
	}

	/**
	 * Extracts the device id from credentials in the form user;deviceId:password and strips it
	 * from the credential in place. Example: "user;42:secret" becomes "user:secret", re-encoded in
	 * Base64 if it arrived encoded, and 42 is returned.
	 */
	public Integer getDeviceIdFromCredAndFix(Cred cred)
	{
		String SEPARATOR_DEVICEID = ";";

		String data = cred.getData().getContent();
		Meta meta = cred.getMeta();

		String format = meta.getFormat();
		// The data is treated as Base64 when the format says "b64" or the type is basic auth,
		// which carries Base64 content by definition.
		boolean isB64 = ((format != null) && format.equals("b64")) || meta.getType().equals("syncml:auth-basic");

		// Base64 decode, if needed
		if (isB64)
		{
			try
			{
				data = new String((new BASE64Decoder()).decodeBuffer(data));
			}
			catch (IOException e)
			{
				logger.warn("could not base64 decode credentials");
				return null;
			}
		}

		// credentials have the format user;deviceId:password
		String[] tokens = data.split(":");
		// A password containing ':' gives more than two tokens, so such credentials yield null, as
		// does a user name without ';'.
		if (tokens.length != 2)
		{
			return null;
		}

		if (tokens[0].contains(SEPARATOR_DEVICEID))
		{
			String[] userTokens = tokens[0].split(SEPARATOR_DEVICEID);

			// strip the device id from the credentials
			StringBuilder sb = new StringBuilder();
			sb.append(userTokens[0]);
			sb.append(":");
			sb.append(tokens[1]);
			// Re-encoding keeps the credential in the same form as it arrived, so later
			// authentication decodes it the same way.
			if (isB64)
			{
				BASE64Encoder enc = new BASE64Encoder();
				cred.setData(new Data(enc.encode(sb.toString().getBytes())));
			}
			else
			{
				cred.setData(new Data(sb.toString()));
			}
			try
			{
				// The credential has already been rewritten at this point, so a non-numeric id
				// still leaves the stripped user name in the request while null is returned.
				return Integer.parseInt(userTokens[1]);
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}

		return null;
	}
}
