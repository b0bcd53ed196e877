package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.communication.SyncConnector;
import com.tornebex.smartman.communication.SyncConnectorException;
import com.tornebex.smartman.communication.applepns.APNSConnectionManagerForApp;
import com.tornebex.smartman.communication.blackberry.BlackBerryManager;
import com.tornebex.smartman.communication.xml.XmlCommunicationManager;
import com.tornebex.smartman.compliance.ComplianceChecker;
import com.tornebex.smartman.data.bo.exception.AirPlayMirroringException;
import com.tornebex.smartman.data.bo.exception.ApplePushNotificationServiceException;
import com.tornebex.smartman.data.bo.exception.ComplianceCheckException;
import com.tornebex.smartman.data.bo.exception.ComplianceCheckInProgressException;
import com.tornebex.smartman.data.bo.exception.ControlPanelItemsNotFoundException;
import com.tornebex.smartman.data.bo.exception.DecommissionException;
import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.IllegalPropertyValueException;
import com.tornebex.smartman.data.bo.exception.ImportException;
import com.tornebex.smartman.data.bo.exception.InstalledItemsNotFoundException;
import com.tornebex.smartman.data.bo.exception.LocateException;
import com.tornebex.smartman.data.bo.exception.LockException;
import com.tornebex.smartman.data.bo.exception.NoMoreDevicesAllowedException;
import com.tornebex.smartman.data.bo.exception.OperationFailedException;
import com.tornebex.smartman.data.bo.exception.ParseException;
import com.tornebex.smartman.data.bo.exception.PasswordTooWeakException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.ProcessItemsNotFoundException;
import com.tornebex.smartman.data.bo.exception.ProfileItemsNotFoundException;
import com.tornebex.smartman.data.bo.exception.PropertyCheckException;
import com.tornebex.smartman.data.bo.exception.PropertyValueAlreadyExistException;
import com.tornebex.smartman.data.bo.exception.ResetLoginDataException;
import com.tornebex.smartman.data.bo.exception.SecurityItemsNotFoundException;
import com.tornebex.smartman.data.bo.exception.SetDevicePasswordException;
import com.tornebex.smartman.data.bo.exception.SmSecScanResultException;
import com.tornebex.smartman.data.bo.exception.SupportedFeaturesNotFoundException;
import com.tornebex.smartman.data.bo.exception.SyncCreationException;
import com.tornebex.smartman.data.bo.exception.SystemInfoNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.exception.UnlockException;
import com.tornebex.smartman.data.bo.exception.WipeException;
import com.tornebex.smartman.data.bo.installedcertificates.Certificate;
import com.tornebex.smartman.data.bo.installedcertificates.CertificateList;
import com.tornebex.smartman.data.bo.smsecresult.SmSecScanResult;
import com.tornebex.smartman.data.bo.wrapper.CommandBundleTransferWizard;
import com.tornebex.smartman.data.bo.wrapper.DeviceDataUpdateWizard;
import com.tornebex.smartman.data.bo.wrapper.IOSMDMCommandTransferWizard;
import com.tornebex.smartman.data.bo.wrapper.OmaDmCommandWizard;
import com.tornebex.smartman.data.bo.wrapper.TextSmsWizard;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DeviceIconDTO;
import com.tornebex.smartman.data.dao.DeviceInformationDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.DeviceTemplateDTO;
import com.tornebex.smartman.data.dao.DeviceTemplatePropertyDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.InstalledAppDAO;
import com.tornebex.smartman.data.dao.InstalledAppDTO;
import com.tornebex.smartman.data.dao.InstalledCertificateDTO;
import com.tornebex.smartman.data.dao.ProcessData;
import com.tornebex.smartman.data.dao.PublicationDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.TrafficCounterDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.WinMobileControlPanelData;
import com.tornebex.smartman.data.dao.WinMobileSecurityData;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.iosmdm.IOSMDMManager;
import com.tornebex.smartman.iosmdm.UUID;
import com.tornebex.smartman.iosmdm.commands.IOSMDMCommandTools;
import com.tornebex.smartman.oma.dm.PolicyTools;
import com.tornebex.smartman.scheduler.file.ConfigSmsCreator;
import com.tornebex.smartman.smartMailer.Mailer;
import com.tornebex.smartman.smartMailer.MailerSettings;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.InternalDeviceProperties;
import com.tornebex.smartman.tools.base64.BASE64Encoder;
import com.tornebex.smartman.winphone.mdm.CommandTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * the device BO wraps device specific functionality
 *
 */
public class DeviceBO {

	/**
	 * The logger is named after the package, so all classes in it log under one category.
	 */
	private static final Log logger = LogFactory.getLog(DeviceBO.class.getPackage().getName());
	
	/**
	 * data directory for application files
	 */
	public static final String PATH_APPLICATIONS = "Applications" + File.separator;
	
	/**
	 * data directory for device files
	 */
	public static final String PATH_DEVICE = "Device" + File.separator;
	
	/**
	 * data directory of phone book files
	 */
	public static final String PATH_PHONEBOOK = "Phonebook" + File.separator;
	
	/**
	 * data directory for public file exchange
	 */
	public static final String PATH_PUBLICATION = "Publications" + File.separator;
	
	/**
	 * data directory for data files
	 */
	public static final String PATH_DATA = "Data" + File.separator;
	
	/**
	 * data directory for backup
	 */
	public static final String PATH_BACKUP = "Backup" + File.separator;
	
	
	/**
	 * device process items
	 */
	public static final String FILE_PROCESS = "process.xml";
	
	/**
	 * device installed items
	 */
	public static final String FILE_INSTALLEDITEMS = "installed.xml";

	
	/**
	 * generic package name for wipe transitions
	 */
	public static final String PACKAGENAME_WIPE = "Device Wipe";
	
	/**
	 * generic package name for locking transitions
	 */
	private static final String PACKAGENAME_LOCK = "Device Lock";

	/**
	 * generic package name for syncing transitions
	 */
	public static final String PACKAGENAME_SYNC = "Sync";

	/**
	 * generic package name for unlocking transitions
	 */
	private static final String PACKAGENAME_UNLOCK = "Device Unlock";
	
	/**
	 * generic package name for locate transitions
	 */
	private static final String PACKAGENAME_LOCATE = "Locate";
	
	/**
	 * generic package name for decommission transitions
	 */
	public static final String PACKAGENAME_DECOMMISSION = "Decommission";
	
	/**
	 * generic package name for trigger SMSec scan transitions
	 */
	private static final String PACKAGENAME_TRIGGER_SMSEC_SCAN = "Trigger SMSec scan";
	
	/**
	 * generic package name for request mirroring transitions
	 */
	private static final String PACKAGENAME_REQUESTMIRRORING = "Request Mirroring";
	
	/**
	 * generic package name for reset app protection password transitions
	 */
	private static final String PACKAGENAME_RESET_APP_PROTECTION_PASSWORD = "Reset App Protection Password";
	
	
	
	/**
	 * Used as the char buffer size for reading information files and as the byte chunk size for
	 * icon entries.
	 */
	private static final int FILE_READ_BUFFER = 4096;

	/**
	 * application list file
	 */
	public static final String FILE_APPLICATIONLIST = "ApplicationList.dat";

	/**
	 * system info file
	 */
	public static final String FILE_SYSTEMINFO = "systeminfo.xml";
	
	/**
	 * Windows Mobile security status file
	 */
	public static final String FILE_WM_SECURITY_STATUS = "securitystatus.xml";
	
	/**
	 * Windows Mobile control panel status file
	 */
	public static final String FILE_WM_CPL_STATUS = "cplstatus.xml";
	
	/**
	 * Windows Mobile control panel icons file (zip compressed)
	 */
	public static final String FILE_WM_CPL_ICONS = "cplicons.zip";
	
	/**
	 * Windows Mobile application icons file (zip compressed)
	 */
	public static final String FILE_WM_APPL_ICONS = "applicons.zip";
	
	/**
	 * phone book sync status file
	 */
	public static final String FILE_PHONEBOOK_STATUS = "phonebookStatus.ini";
	
	/**
	 * iOS MDM profile list file
	 */
	public static final String FILE_IOSMDM_PROFILELIST = "iosmdm_profilelist.xml";
	
	/**
	 * iOS MDM Provisioning profile list file
	 */
	public static final String FILE_IOSMDM_PROVPROFILELIST = "iosmdm_provprofilelist.xml";
	
	/**
	 * Recommended Application file
	 */
	public static final String FILE_RECOMMENDEDAPPS = "recommendedapps.xml";

	/**
	 * Server Information file
	 */
	public static final String FILE_SERVERINFORMATION = "serverinfo.xml";
	
	/**
	 * Client Features file
	 */
	public static final String FILE_CLIENT_FEATURES = "clientfeatures.xml";
	
	/**
	 * Backup Mapping file
	 */
	public static final String FILE_BACKUP_MAPPING = "mapping.xml";
	
	/**
	 * Backup Config File
	 */
	public static final String FILE_BACKUP_CONFIG = "backupConfig.xml";

	/**
	 * Compliance violations file
	 */
	public static final String FILE_COMPLIANCE_VIOLATIONS = "complianceviolations.xml";
	
	/**
	 * Client Configuration file
	 */
	public static final String FILE_CLIENT_CONFIGURATION = "clientconfig.xml";
	
	/**
	 * SMSec configuration file
	 */
	public static final String FILE_SMSEC_CONFIGURATION = "smsecconfig.xml";
	
	/**
	 * SMSec scan result file
	 */
	public static final String FILE_SMSEC_SCANRESULT = "scanResult.xml";
	
	/**
	 * installed certificates file
	 */
	public static final String FILE_CERTIFICATES = "certificates.xml";
	
	/**
	 * expected encoding of entries in zip file
	 */
	private static final String ENCODING_OF_ICON_FILES = "UTF-8";

	
	/**
	 * Values of the client flag property that checkPropertysmartManClient compares against.
	 */
	private static final String SMARTMAN_CLIENT_INSTALLED = "1";
	private static final String SMARTMAN_CLIENT_NOT_INSTALLED = "0";

	/**
	 * Check methods are found by this name prefix. See doCheckProperty for how a property key
	 * becomes a method name.
	 */
	private static final String METHOD_CHECKPROPERTY_PREFIX = "checkProperty";
	
	/**
	 * Scopes every query and ownership check. It must be set before use. Devices whose customerId
	 * is null pass all ownership checks.
	 */
	private Integer customerId;
	private SmDAOFactory factory;
	private FileDataDAO fileSystem;

	/**
	 * Filled once per instance by the constructor and keyed by method name. doCheckProperty reads
	 * it for every saved property.
	 */
	Map<String, Method> methodMap = new HashMap<String, Method>();

	/**
	 * creates a new DeviceBO that uses the bos DaoFactory
	 *
	 */
	public DeviceBO() {
		// The default constructor takes the core DAO factory and file data DAO from BoUtil.
		this(BoUtil.getInstance().getCoreDaoFactory(), BoUtil.getInstance().getCoreFileDataDAO());
	}

	/**
	 * creates a new DeviceBO
	 * @param factory the dao factory to use
	 * @param fileSystem the file data dao to use
	 */
	public DeviceBO(SmDAOFactory factory, FileDataDAO fileSystem) {
		// Both collaborators are required for every operation.
		if (factory == null || fileSystem == null)
			throw new IllegalArgumentException("DAOFactory or FileDataDao cannot be null");
		
		this.factory = factory;
		this.fileSystem = fileSystem;
		
		// collect the property check methods, they are looked up by name
		Method methods[] = DeviceBO.class.getDeclaredMethods();
		// Only declared methods whose names start with the prefix and that take (DeviceDTO,
		// DevicePropertyDTO), or subtypes of these, are registered. A check method with any other
		// signature is never found by doCheckProperty.
		for (int i = 0; i < methods.length; i++) {
			String name = methods[i].getName();
			if (methods[i].getName().startsWith(
					METHOD_CHECKPROPERTY_PREFIX)
					&& methods[i].getParameterTypes().length == 2
					&& DeviceDTO.class.isAssignableFrom(methods[i]
							.getParameterTypes()[0])
					&& DevicePropertyDTO.class.isAssignableFrom(methods[i]
							.getParameterTypes()[1])) {
				methodMap.put(name, methods[i]);
			}
		}
	}

	/**
	 * gets a list of devices according to the filters specified in the filter parameter.
	 * @param filter the filter that is checked to get the list of devices
	 * @return the list of devices matching the filter
	 *
	 * @throws PersistenceException if the devices could not be retrieved
	 * @throws UnknownException for all unexpected exceptions
	 */
	public Device[] getList(DeviceSortFilter filter) throws PersistenceException, UnknownException {
		if (filter == null)
			filter = new DeviceSortFilter();
		// This BO's customerId replaces any customer already set on the filter.
		filter.setCustomer(customerId);
		
		factory.beginTransaction();
		DeviceDTO resultDto[] = null;
		
		try {
			resultDto = factory.getDeviceDAO().selectDevice(filter);
			factory.commitTransaction();
		} catch (SelectException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not create list of devices, filter=\"" + filter + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could not create list of devices, filter=\"" + filter + "\"", t);
		}
		
		// The filter is handed back without the customer scope, so the caller can reuse it.
		filter.resetCustomer();
		
		// convert dtos
		Device result[] = new Device[resultDto.length];
		for (int i = 0; i < result.length; i++)
			result[i] = new Device(resultDto[i]);
		
		return result;
	}
	
	/**
	 * counts the number of devices matching the filter
	 * @param filter the filter to check against
	 * @return the number of devices
	 * @throws PersistenceException if the count could not be done
	 * @throws UnknownException for all unexpected exceptions
	 */
	public long getCount(DeviceSortFilter filter) throws PersistenceException, UnknownException {
		if (filter == null)
			filter = new DeviceSortFilter();
		// This BO's customerId replaces any customer already set on the filter.
		filter.setCustomer(customerId);
		
		factory.beginTransaction();
		
		long result;
		
		try {
			result = factory.getDeviceDAO().countDevice(filter);
			factory.commitTransaction();
		} catch (CountException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not get number of devices, filter=\"" + filter + "\"", e);
		} catch (RuntimeException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could get number of devices, filter=\"" + filter + "\"", t);
		}
		
		filter.resetCustomer();
		
		return result;
	}
	
	/**
	 * @return the customerId
	 */
	public Integer getCustomerId() {
		return customerId;
	}

	/**
	 * @param customerId the customerId to set
	 */
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	/**
	 * gets executed process items for the specified device
	 * @param device the device to get process items for
	 * @return the process items
	 * @throws ProcessItemsNotFoundException when the process items could not be found or analyzed
	 */
	public ProcessItem[] getProcessItems(final Device device)
			throws ProcessItemsNotFoundException {
		return getProcessItems(device.dto);
	}
	
	/**
	 * gets executed process items for the specified device
	 * @param device the device to get process items for
	 * @return the process items
	 * @throws ProcessItemsNotFoundException when the process items could not be found or analyzed
	 */
	public ProcessItem[] getProcessItems(DeviceDTO device) throws ProcessItemsNotFoundException {
		// Finds the information entry whose key is PATH_DEVICE + FILE_PROCESS, for example
		// "Device/process.xml". retrieveDeviceInformationFromFiles stores the keys using the same
		// constants, so both sides must keep building the path the same way. A null set, or no
		// matching entry, throws ProcessItemsNotFoundException.
		DeviceInformationDTO infodto;
		Set<DeviceInformationDTO> info = device.getDeviceInformation();
		if (info == null)
			throw new ProcessItemsNotFoundException("Could not find process items, device=\"" + device + "\"");

		
  		Iterator<DeviceInformationDTO> iter = info.iterator();
  		// hasNext is tested before every next, so an empty set or a failed search throws the
  		// not-found exception.
  		do {
  			if (!iter.hasNext())
   	  			throw new ProcessItemsNotFoundException("Could not find process items, device=\""
		 					+ device + "\"");
  			infodto = iter.next();
  		} while (!infodto.getInformationKey().equals(PATH_DEVICE + FILE_PROCESS));
  			
  			
  		ByteArrayInputStream in = null;
		try {
  			in = new ByteArrayInputStream(infodto.getValue().getBytes("UTF-8"));
  			// The stored XML text is turned back into UTF-8 bytes for the parser.
  			ProcessData data = new ProcessData(in);
  			return data.getProcessItems();
		} catch (UnsupportedEncodingException e) {
			throw new ProcessItemsNotFoundException("encoding UTF-8 not supported", e);
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {
				logger.warn("could not close input stream", e);
			}
		}
	}

	/**
	 * gets executed security state items for the specified device
	 * @param device the device to get security items for
	 * @return the security items
	 * @throws SecurityItemsNotFoundException when the security state items could not be found or analyzed
	 */
	public WinMobileSecurityItem[] getSecurityItems(final Device device)
			throws SecurityItemsNotFoundException {
		// This is the same lookup as getProcessItems, with the key PATH_DEVICE +
		// FILE_WM_SECURITY_STATUS.
		DeviceInformationDTO infodto;
		Set<DeviceInformationDTO> info = device.dto.getDeviceInformation();
		if (info == null)
			throw new SecurityItemsNotFoundException("Could not find security state items, device=\"" + device + "\"");

		
  		Iterator<DeviceInformationDTO> iter = info.iterator();
  		do {
  			if (!iter.hasNext())
   	  			throw new SecurityItemsNotFoundException("Could not find security state items, device=\""
		 					+ device + "\"");
  			infodto = iter.next();
  		} while (!infodto.getInformationKey().equals(PATH_DEVICE + FILE_WM_SECURITY_STATUS));
  			
  			
  		ByteArrayInputStream in = null;
		try {
  			in = new ByteArrayInputStream(infodto.getValue().getBytes("UTF-8"));
  			WinMobileSecurityData data = new WinMobileSecurityData(in);
  			return data.getWinMobileSecurityItems();
		} catch (UnsupportedEncodingException e) {
			throw new SecurityItemsNotFoundException("encoding UTF-8 not supported", e);
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {
				logger.warn("could not close input stream", e);
			}
		}
	}
	
	/**
	 * gets executed control panel items for the specified device
	 * @param device the device to get control panel items for
	 * @return the control panel items
	 * @throws ControlPanelItemsNotFoundException when the control panel items could not be found or analyzed
	 */
	public WinMobileControlPanelItem[] getControlPanelItems(final Device device) throws ControlPanelItemsNotFoundException {
		// This is the same lookup as getProcessItems, with the key PATH_DEVICE +
		// FILE_WM_CPL_STATUS.
		DeviceInformationDTO infodto;
		Set<DeviceInformationDTO> info = device.dto.getDeviceInformation();
		if (info == null)
			throw new ControlPanelItemsNotFoundException("Could not find control panel items, device=\"" + device + "\"");

		
  		Iterator<DeviceInformationDTO> iter = info.iterator();
  		do {
  			if (!iter.hasNext())
   	  			throw new ControlPanelItemsNotFoundException("Could not find control panel items, device=\""
		 					+ device + "\"");
  			infodto = iter.next();
  		} while (!infodto.getInformationKey().equals(PATH_DEVICE + FILE_WM_CPL_STATUS));
  			
  			
  		ByteArrayInputStream in = null;
		try {
  			in = new ByteArrayInputStream(infodto.getValue().getBytes("UTF-8"));
  			WinMobileControlPanelData data = new WinMobileControlPanelData(in);
  			return data.getWinMobileControlPanelItems();
		} catch (UnsupportedEncodingException e) {
			throw new ControlPanelItemsNotFoundException("encoding UTF-8 not supported", e);
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {
				logger.warn("could not close input stream", e);
			}
		}
	}
	
	/**
	 * gets the installed apps for the specified device
	 * @param device the device to get installed apps for
	 * @return the installed apps, an empty array if the device has no id
	 * @throws InstalledItemsNotFoundException when the installed apps could not be retrieved
	 * @throws SelectException in case of an error retrieving the installed apps from the database
	 */
	public InstalledApp[] getInstalledApps(DeviceDTO device) throws InstalledItemsNotFoundException, SelectException {
		// A device without an id has not been inserted and cannot have app rows, so an empty array
		// is returned without touching the database.
		if (device.getId() == null)
			return new InstalledApp[0];
		
		// A running transaction is joined rather than opening a second one. Only when none is
		// active does this method begin, commit and roll back itself.
		if (factory.isTransactionActive())
			return getInstalledAppsInTransaction(device);
		
		InstalledApp[] apps;
		try {
			factory.beginTransaction();
			apps = getInstalledAppsInTransaction(device);
			factory.commitTransaction();
			
			return apps;
		} catch (InstalledItemsNotFoundException e) {
			factory.rollbackTransaction();
			throw new InstalledItemsNotFoundException("Could not find installed apps for device \"" + device + "\"", e);
		} catch (Exception e) {
			factory.rollbackTransaction();
			// Any other failure, including one during commit, is reported as SelectException after
			// the rollback.
			throw new SelectException("Could not get installed apps of device \"" + device + "\"", e);
		}
		
	}
	
	/**
	 * gets the installed apps for the specified device within an already running transaction
	 * 
	 * @param device the device to get installed apps for
	 * @return the installed apps, an empty array if the device has no id
	 * @throws InstalledItemsNotFoundException when the installed apps could not be retrieved
	 * @throws SelectException in case of an error retrieving the installed apps from the database
	 */
	public InstalledApp[] getInstalledAppsInTransaction(DeviceDTO device) throws InstalledItemsNotFoundException, SelectException {
		if (device.getId() == null)
			return new InstalledApp[0];
		
		InstalledAppDAO appDao = factory.getInstalledAppDAO();
		InstalledAppSortFilter filter = new InstalledAppSortFilter();
		filter.setDeviceId(device.getId());
		filter.setSortField(2);
		filter.setSortOrder(Filter.ASCENDING);
		// The query is scoped to the device's own customer, not to this BO's customerId.
		filter.setCustomer(device.getCustomerId());
		
		
		try {
			InstalledAppDTO[] appDtos = appDao.selectInstalledApp(filter);
			InstalledApp[] apps = new InstalledApp[appDtos.length];
			for (int i = 0; i < apps.length; i++)
				apps[i] = new InstalledApp(appDtos[i]);
			
			return apps;
		} catch (SelectException e) {
			throw new SelectException("Could not get installed apps of device \"" + device + "\"", e);
		}
	}
	
	/**
	 * gets the installed apps for the specified device and filter
	 * @param device the device to get installed apps for
	 * @param filter the filter to check the list against
	 * @return the installed apps, an empty array if the device has no id
	 * @throws InstalledItemsNotFoundException when the installed apps could not be retrieved
	 * @throws SelectException in case of an error retrieving the installed apps from the database
	 */
	public InstalledApp[] getInstalledApps(DeviceDTO device, InstalledAppSortFilter filter) throws InstalledItemsNotFoundException, SelectException {
		if (device.getId() == null)
			return new InstalledApp[0];
		
		InstalledApp[] apps = null;
		try {
			// Unlike the single-argument variant, this always begins its own transaction without
			// checking isTransactionActive.
			factory.beginTransaction();
			apps = getInstalledAppsInTransaction(device, filter);
			factory.commitTransaction();
			
			return apps;
		} catch (InstalledItemsNotFoundException e) {
			factory.rollbackTransaction();
			throw new InstalledItemsNotFoundException("Could not find installed apps for device \"" + device + "\"", e);
		} catch (Exception e) {
			factory.rollbackTransaction();
			throw new SelectException("Could not get installed apps of device \"" + device + "\"", e);
		}
		
	}
	
	/**
	 * gets the installed apps for the specified device within an already running transaction
	 * @param device the device to get installed apps for
	 * @param filter the filter to check device apps against
	 * @return the installed apps, an empty array if the device has no id
	 * @throws InstalledItemsNotFoundException when the installed apps could not be retrieved
	 * @throws SelectException in case of an error retrieving the installed apps from the database
	 */
	public InstalledApp[] getInstalledAppsInTransaction(DeviceDTO device, InstalledAppSortFilter filter) throws InstalledItemsNotFoundException, SelectException {
		if (device.getId() == null)
			return new InstalledApp[0];
		
		InstalledAppDAO appDao = factory.getInstalledAppDAO();
		// The device id and customer overwrite whatever the caller put into the filter, and the
		// caller's filter object is changed.
		filter.setDeviceId(device.getId());
		filter.setCustomer(device.getCustomerId());
		
		
		try {
			InstalledAppDTO[] appDtos = appDao.selectInstalledApp(filter);
			InstalledApp[] apps = new InstalledApp[appDtos.length];
			for (int i = 0; i < apps.length; i++)
				apps[i] = new InstalledApp(appDtos[i]);
			
			return apps;
		} catch (SelectException e) {
			throw new SelectException("Could not get installed apps of device \"" + device + "\"", e);
		}
	}

	/**
	 * gets the installed ios mdm profiles for the specified device
	 * @param device the device to get installed profiles for
	 * @return the list of installed profiles
	 * @throws ProfileItemsNotFoundException if the profiles could not be determined
	 */
	public IOSMDMInstalledProfile[] getIOSMDMInstalledProfiles(Device device) throws ProfileItemsNotFoundException {
		// This is the same lookup as getProcessItems, with the key PATH_DEVICE +
		// FILE_IOSMDM_PROFILELIST.
		DeviceInformationDTO infodto;
		Set<DeviceInformationDTO> info = device.dto.getDeviceInformation();
		
		if (info == null)
			throw new ProfileItemsNotFoundException("could not find ios mdm profile items, device=\"" + device + "\"");

  		Iterator<DeviceInformationDTO> iter = info.iterator();
  		do {
  			if (!iter.hasNext())
   	  			throw new ProfileItemsNotFoundException("could not find ios mdm profile items, device=\""
	 					+ device + "\"");
  			infodto = iter.next();
  		} while (!infodto.getInformationKey().equals(PATH_DEVICE + FILE_IOSMDM_PROFILELIST));
			
  		try {
  			// The stored value is parsed as a plist. A parse failure becomes
  			// ProfileItemsNotFoundException, the same type used for a missing entry.
  			List<IOSMDMInstalledProfile>profileList = IOSMDMInstalledProfile.fromPlist(infodto.getValue());
  			return profileList.toArray(new IOSMDMInstalledProfile[profileList.size()]);	
		} catch (ParseException e) {
			throw new ProfileItemsNotFoundException("could not get ios mdm profile items", e);
		}
	}
	
	/**
	 * gets the installed ios mdm provisioning profiles for the specified device
	 * @param device the device to get installed profiles for
	 * @return the list of installed profiles
	 * @throws ProfileItemsNotFoundException if the profiles could not be determined
	 */
	public IOSMDMInstalledProvisioningProfile[] getIOSMDMInstalledProvisioningProfiles(Device device) throws ProfileItemsNotFoundException {
		// This is the same lookup as getProcessItems, with the key PATH_DEVICE +
		// FILE_IOSMDM_PROVPROFILELIST.
		DeviceInformationDTO infodto;
		Set<DeviceInformationDTO> info = device.dto.getDeviceInformation();
		
		if (info == null)
			throw new ProfileItemsNotFoundException("could not find ios mdm provisioning profile items, device=\"" + device + "\"");

  		Iterator<DeviceInformationDTO> iter = info.iterator();
  		do {
  			if (!iter.hasNext())
   	  			throw new ProfileItemsNotFoundException("could not find ios mdm provisioning profile items, device=\""
	 					+ device + "\"");
  			infodto = iter.next();
  		} while (!infodto.getInformationKey().equals(PATH_DEVICE + FILE_IOSMDM_PROVPROFILELIST));
			
  		try {
  			List<IOSMDMInstalledProvisioningProfile>profileList = IOSMDMInstalledProvisioningProfile.fromPlist(infodto.getValue());
  			return profileList.toArray(new IOSMDMInstalledProvisioningProfile[profileList.size()]);	
		} catch (ParseException e) {
			throw new ProfileItemsNotFoundException("could not get ios mdm provisioning profile items", e);
		}
	}
	
	/**
	 * retrieves the SMSec scan status of a device
	 * @param device the device to get the status from
	 * @throws SmSecScanResultException on all errors 
	 */
	public void retrieveSmsecScanResultFromFile(DeviceDTO device) throws SmSecScanResultException {
		// read data from file
		InputStream in = null;
		// The path is relative and is resolved by fileSystem inside the given device's folder. If
		// the result file is missing, the method returns without changing anything.
		try {
			// search initial file
  			File scanResultData = new File(PATH_DEVICE + FILE_SMSEC_SCANRESULT);
			if (!fileSystem.exists(device, scanResultData)) {
				logger.info("scanResult.xml for device <" + device + "> does not exist, skipping analysis");
				return;
			}
			in = fileSystem.getInputStream(device, scanResultData);

			// parse file
			SmSecScanResult scanResult = SmSecScanResult.fromXml(in);
			DeviceUtils devUtils = new DeviceUtils(factory);
			
			// get scan state
			String scanState = scanResult.getScanInformation().getScanState();
			devUtils.setProperty(device, "SMSec scanState", scanState, "device");
			
			// get detection timestamp
			String timestamp = String.valueOf(scanResult.getScanInformation().getTimeStamp());
			// "Time difference" is written by calculateTimeDifference as device clock minus server
			// clock.
			String timeDifference = devUtils.getProperty(device, "Time difference");
			if (timeDifference != null && !timeDifference.isEmpty()) {
				// Subtracting the difference converts the device timestamp to server time.
				// Example: a scan at 1000120000 on a device running 60000 ms ahead is stored as
				// 1000060000. A non-numeric timestamp or difference is logged, and the raw device
				// timestamp is stored.
				try {
					// normalize timestamp
					timestamp = String.valueOf(
							Long.parseLong(timestamp) - Long.parseLong(timeDifference));
				} catch (NumberFormatException e) {
					logger.error("could not normalize smsec scan timestamp", e);
				}
			}
			devUtils.setProperty(device, "SMSec timeStamp", timestamp, "device");
			// Only the state "finished" updates the last-finished timestamp. For any other state
			// the previous value is kept.
			if ("finished".equals(scanState))
				devUtils.setProperty(device, "SMSec last finished timeStamp", 
						timestamp, "device");
			
			// set the other stuff
			devUtils.setProperty(device, "SMSec cloudscan", 
					(scanResult.getScanInformation().isCloudScan() ? "1" : "0"), 
					"device");
			devUtils.setProperty(device, "SMSec cleanAppsCount", 
					String.valueOf(scanResult.getScanInformation().getCleanAppsCount()), 
					"device");
			devUtils.setProperty(device, "SMSec suspiciousAppsCount", 
					String.valueOf(scanResult.getScanInformation().getSuspiciousAppsCount()), 
					"device");
			devUtils.setProperty(device, "SMSec puaAppsCount", 
					String.valueOf(scanResult.getScanInformation().getPuaAppsCount()), 
					"device");
			devUtils.setProperty(device, "SMSec maliciousAppsCount", 
					String.valueOf(scanResult.getScanInformation().getMaliciousAppsCount()), 
					"device");
			devUtils.setProperty(device, "SMSec lowRepAppsCount", 
					String.valueOf(scanResult.getScanInformation().getLowRepAppsCount()), 
					"device");
			
			// The total is the sum of the five category counts. Example: 10 clean, 2 suspicious, 0
			// PUA, 1 malicious and 3 low reputation give 16.
			int totalScanned = scanResult.getScanInformation().getCleanAppsCount()
					+ scanResult.getScanInformation().getSuspiciousAppsCount()
					+ scanResult.getScanInformation().getPuaAppsCount()
					+ scanResult.getScanInformation().getMaliciousAppsCount()
					+ scanResult.getScanInformation().getLowRepAppsCount();
			// After the properties, the raw file is also stored as device information under
			// PATH_DEVICE + FILE_SMSEC_SCANRESULT. This is the same key form the other readers
			// search for.
			devUtils.setProperty(device, "SMSec totalScannedApps", 
					String.valueOf(totalScanned), 
					"device");
			
			// finally store the device info
			retrieveDeviceInformationFromFiles(device, new String[] {
					PATH_DEVICE + FILE_SMSEC_SCANRESULT
			});
		} catch (Exception e) {
			// Every failure here surfaces as SmSecScanResultException, including parse errors and
			// property writes. Properties already set before the failure stay set on the DTO.
			throw new SmSecScanResultException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					logger.error("could not close input stream", e);
				}
			}
		}
	}
	
	/**
	 * parses the installed certificates file and stores the entries to the db
	 * @param device the device to get installed certificates for
	 * @throws ParseException when the installed certificates could not be retrieved
	 */
	public void retrieveInstalledCertificatesFromFile(DeviceDTO device) throws ParseException {
		logger.debug("retrieving installed certificates of device \"" + device + "\"");
		HashSet<InstalledCertificateDTO> newCerts = new HashSet<InstalledCertificateDTO>();
		
		// read certificate list
		File file = new File(PATH_DEVICE, FILE_CERTIFICATES);
		// If the file is missing, the method logs and returns, leaving the stored certificates as
		// they are.
		if (!fileSystem.exists(device, file)) {
			logger.error("file \"" + file.getAbsolutePath() + "\" to retrieve installed certificates from does not exist");
			return;
		}

		CertificateList certList = null;
		InputStream in = null;
		try {
			in = fileSystem.getInputStream(device, file);
			certList = CertificateList.fromXml(in);
			SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
			for (Certificate cert : certList.getCertificates()) {
				InstalledCertificateDTO dto = InstalledCertificate.fromX509Data(cert.getX509Data(), device, dtoFactory);
				newCerts.add(dto);
			}
		} catch (Exception e) {
			// A parse failure also leaves the stored certificates untouched, and nothing is thrown
			// to the caller.
			logger.error("could not parse certificate list of device \"" + device + "\"", e);
			return;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				logger.warn("could not close input stream", e);
			}
		}
		
		// process list
		Set<InstalledCertificateDTO> oldCerts = device.getInstalledCertificates();

		// check if new ones need to be added
		Iterator<InstalledCertificateDTO> it = newCerts.iterator();
		// Certificates are matched by SHA-1 fingerprint. Existing DTOs are updated in place rather
		// than replaced, so their stored identity is kept. New fingerprints are added.
		while (it.hasNext()) {
			boolean found = false;
			InstalledCertificateDTO newdto = it.next();
			Iterator<InstalledCertificateDTO> tmp = oldCerts.iterator();
			while (tmp.hasNext()) {
				InstalledCertificateDTO olddto = tmp.next();
				if (olddto.getFingerprintSha1().equals(newdto.getFingerprintSha1())) {
					found = true;
					
					// update
					olddto.setCommonName(newdto.getCommonName());
					olddto.setIdentity(newdto.getIdentity());
					olddto.setSubjectDN(newdto.getSubjectDN());
					olddto.setIssuerDN(newdto.getIssuerDN());
					olddto.setValidFrom(newdto.getValidFrom());
					olddto.setValidTo(newdto.getValidTo());
					olddto.setX509Data(newdto.getX509Data());
					olddto.setUpdateDate(newdto.getUpdateDate());
					
					break;
				}
			}
			
			if (!found) {
				// add
				oldCerts.add(newdto);
			}
		}
		
		// check if some need to be removed
		Set<InstalledCertificateDTO> toRemove = new HashSet<InstalledCertificateDTO>();
		// The second pass drops stored certificates whose fingerprint is not in the file. Those
		// added in the first pass are found and stay. A file listing no certificates therefore
		// removes all of them.
		for (InstalledCertificateDTO oldCert : oldCerts) {
			boolean found = false;
			for (InstalledCertificateDTO newCert : newCerts) {
				// only check if the fingerprint is the same, ignore whether, e.g., the identity is the same
				if (oldCert.getFingerprintSha1().equals(newCert.getFingerprintSha1())) {
					found = true;
					break;
				}
			}
			
			if (!found)
				toRemove.add(oldCert);
		}
		
		// Removals are collected and applied after the loop, because removing from oldCerts during
		// the for-each could throw ConcurrentModificationException.
		oldCerts.removeAll(toRemove);
		device.setInstalledCertificates(oldCerts);
	}
	
	/**
	 * Gets the system info items for the specified device.
	 * @param dev the device to populate the information for
	 * @throws SystemInfoNotFoundException in case something bad happens
	 */
	public void retrieveSystemInfoFromFile(DeviceDTO dev) throws SystemInfoNotFoundException {
		try {
  			File devdata = new File(PATH_DEVICE + FILE_SYSTEMINFO);
  	  		// The Device directory is tried first, then Applications. If neither file exists,
  	  		// nothing changes.
  	  		if (!fileSystem.exists(dev, devdata)) {
  	  			// try old way graceful fall back
  	  			devdata = new File(PATH_APPLICATIONS + FILE_SYSTEMINFO);
  	  	  		if (!fileSystem.exists(dev, devdata)) {
  	  	  			logger.info("systeminfo.xml for device <" + dev + "> does not exist, skipping analysis");
  	  	  			return;
  	  	  		}
  	  		}
  			
  			InputStream in = fileSystem.getInputStream(dev, devdata);
  			SystemInfoParser sysinfoparser = new SystemInfoParser(in);
  			
  			SystemInfoItem[] items = sysinfoparser.getSystemInfoItems();
  			// An empty or missing item list changes nothing, not even the OS.
  			if (items != null && items.length > 0) {
  				// prepare a list of properties to add
  				HashSet<DevicePropertyDTO> newData = new HashSet<DevicePropertyDTO>();
  				for (SystemInfoItem item : items) {
  					final DevicePropertyDTO prop = BoUtil.getInstance()
							.getCoreDtoFactory().createDevicePropertyDTO(null);
  					
					prop.setType("device");
					
					// This test uses the raw item name, not the display name, and it marks only
					// that one item as a client feature.
					if (item.getName().equals("smsProtoLevel")) {
						prop.setType("clientfeature");
					}
					
					// The display name is used as the property key when it is present and
					// non-empty. Otherwise the raw name is used.
					if (item.getDisplayName() != null && item.getDisplayName().length() > 0)
  						prop.setPropertyKey(item.getDisplayName());
  					else
  						prop.setPropertyKey(item.getName());
  					
  					prop.setValue(item.getValue());
  					
  					// normalize the Wi-Fi MAC address property
  					if (prop.getPropertyKey().equalsIgnoreCase("WiFi MAC")) {
  						// "WiFi MAC" in any letter case is stored as "Wi-Fi MAC address".
  						// Non-alphanumeric characters are stripped and letters upper-cased, so
  						// "a4:5e:60:c1:02:ff" becomes "A45E60C102FF".
  						prop.setPropertyKey("Wi-Fi MAC address");
  						if (prop.getValue() != null)
  							prop.setValue(prop.getValue().replaceAll("[^A-Za-z0-9]", "").toUpperCase());
  					}
  					
  					newData.add(prop);
  				}

  				Set<DevicePropertyDTO> oldData = dev.getDeviceProperties();
  				// Properties are merged by key. Existing properties get the new value and type,
  				// new keys are added, and properties missing from the file are kept.
  				for (DevicePropertyDTO newDto : newData) {
  					boolean found = false;
					for (DevicePropertyDTO oldDto : oldData) {
						if (oldDto.getPropertyKey().equals(newDto.getPropertyKey())) {
							found = true;
							oldDto.setValue(newDto.getValue());
							oldDto.setType(newDto.getType());
							break;
						}
					}
					
					if (!found) {
						oldData.add(newDto);
					}
  				}
  				
  				// set new property set
  				dev.setDeviceProperties(oldData);
  				
  				// make sure the os is current
  				try {
					// This runs after the merge, so the newly reported properties are on the
					// device when the OS is checked. A failure is logged and does not fail the
					// import.
					updateDeviceOs(dev);
				} catch (UpdateException e) {
					logger.warn("could not update device's os, device=\"" + dev + "\"", e);
				}
  			}
		} catch (FileNotFoundException e) {
			// Only FileNotFoundException is translated. Other exceptions propagate unchanged.
			throw new SystemInfoNotFoundException("Could not find system info data, device=\"" + dev + "\"", e);
		}
	}

	/**
	 * calculates the difference between the server- and the mobile-clock
	 */
	public void calculateTimeDifference(DeviceDTO device) {
		DeviceUtils devUtils = new DeviceUtils(factory);
		String tmp = devUtils.getProperty(device, "synchronisation timestamp");
		String div = "0";
		if (tmp != null && !tmp.isEmpty()) {
			try {
				long deviceTime = Long.parseLong(tmp);
				// The difference is device clock minus server clock, in milliseconds, so it is
				// positive when the device runs ahead. Example: the device reports 1000060000
				// while the server reads 1000000000, so "60000" is stored. A missing or
				// unparseable timestamp stores "0".
				div = String.valueOf(deviceTime - System.currentTimeMillis());
			} catch (NumberFormatException e) {
				logger.error("could not parse property synchronisation timestamp to long", e);
			}
		}
		devUtils.setProperty(device, 
				"Time difference", 
				div,
				"server");
	}
	
	
	/**
	 * Gets the client features for the specified device.
	 * @param device the device to populate the information for
	 * @throws SupportedFeaturesNotFoundException in case something bad happens
	 */
	public void retrieveSupportedClientFeaturesFromFile(DeviceDTO device) throws SupportedFeaturesNotFoundException {
		try {
  			File devdata = new File(PATH_DEVICE + FILE_CLIENT_FEATURES);
  	  		if (!fileSystem.exists(device, devdata)) {
  	  			logger.info("clientfeatures.xml for device <" + device + "> does not exist, skipping analysis");
  	  			return;
  	  		}
  			
  			InputStream in = fileSystem.getInputStream(device, devdata);
  			ClientFeaturesParser parser = new ClientFeaturesParser(in);
  			
  			// render to string
  			List<String> commands = parser.getSupportedCommands();
  			StringBuilder sb = new StringBuilder();
  			// Commands are joined with commas and no trailing separator: ["Locate", "HardReset"]
  			// gives "Locate,HardReset". An empty list stores "".
  			for (int i = 0; i < commands.size(); i++) {
					sb.append(commands.get(i));
  				if (i < commands.size() - 1) {
  					sb.append(",");
  				}
  			}
  			
  			// save as a client feature property
  			DeviceUtils utils = new DeviceUtils();
  			utils.setProperty(
  					device, 
  					"Supported client commands", 
  					sb.toString(),
  					"clientfeature");
		} catch (FileNotFoundException e) {
			throw new SupportedFeaturesNotFoundException("Could not find supported client features info, device=\"" + device + "\"", e);
		}
	}
	
	/**
	 * removes all devices specified in the ids by deleting the corresponding
	 * dto entries. Additionally, related sync data is removed. <br><br>
	 * this method uses the default transaction handling of the DAOFactory
	 *
	 * @param ids the ids of the entries to remove
	 * @param deletedBy identifies the deletion originator
	 *
	 * @throws PersistenceException if any of the removes fails
	 * @throws UnknownException for all unexpected exceptions
	 */
	public void remove(Integer ids[], final String deletedBy) throws PersistenceException, UnknownException {
	    // All ids are removed in one transaction, so one failing device rolls back every removal.
	    factory.beginTransaction();
	    
	    try {
    		for (int i = 0; i < ids.length; i++)
    			doRemove(ids[i], deletedBy);
    		factory.commitTransaction();
	    } catch (DeleteException e) {
	    	factory.rollbackTransaction();
	    	throw new PersistenceException("Could not delete devices, ids=\"" + ids + "\"", e);
	    } catch (SelectException e) {
	    	factory.rollbackTransaction();
	    	throw new PersistenceException("Could not delete devices, ids=\"" + ids + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
	    	factory.rollbackTransaction();
	    	throw new UnknownException("Could not delete devices, ids=\"" + ids + "\"", t);    	
	    }
	}

	/**
	 * removes a device by deleting the corresponding dto entry. Additionally, related sync data is removed.
	 * 
	 * this method uses the default transaction handling of the DAOFactory
	 *
	 * @param id the id of the device to delete
	 * @param deletedBy identifies the deletion originator
	 *
	 * @throws PersistenceException if the remove fails
	 * @throws UnknownException for all unexpected exceptions
	 */
	public void remove(Integer id, final String deletedBy) throws PersistenceException, UnknownException {
	    factory.beginTransaction();
	    
	    try {
	    	doRemove(id, deletedBy);
	    	factory.commitTransaction();
	    } catch (DeleteException e) {
	    	factory.rollbackTransaction();
	    	throw new PersistenceException("Could not delete device, id=\"" + id + "\"", e);
	    } catch (SelectException e) {
	    	factory.rollbackTransaction();
	    	throw new PersistenceException("Could not delete device, id=\"" + id + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
	    	factory.rollbackTransaction();
	    	throw new UnknownException("Could not delete device, id=\"" + id + "\"", t);
	    }
	}
	
	/**
	 * removes a device by deleting the corresponding dto entry and all associated data, i.e.
	 * transitions, publications, etc.<br><br>
	 *
	 * @param id the id of the device to delete entries for
	 * @param deletedBy identifies the deletion originator
	 *
	 * @throws IllegalArgumentException for all input modification errors
	 * @throws DeleteException if the delete fails
	 * @throws SelectException if the mappings of the device could not be found
	 */
	private void doRemove(final Integer id, final String deletedBy) throws IllegalArgumentException, DeleteException, SelectException {
		// check customer allowance
		try {
			// Ownership check: a device with a null customerId may be removed by any BO, and one
			// owned by another customer is refused. Any other lookup failure also becomes
			// DeleteException, including an unknown id.
			final DeviceDTO dev = factory.getDeviceDAO().findDevice(id);
			if (dev.getCustomerId() != null && !dev.getCustomerId().equals(this.customerId))
				throw new IllegalObjectAccessException("illegal method access with customerId=" +
						this.customerId + " for device with customerId=" + dev.getCustomerId());
		} catch (IllegalObjectAccessException e) {
			throw new DeleteException("delete access not allowed", e);
		} catch (Throwable e1) {
			throw new DeleteException("could not verify device's customerId against accessor's customerId", e1);
		}
		
		// delete transition mappings
		try {
			// prepare filter
			final TransitionSortFilter transitionFilter = new TransitionSortFilter();
			// Dependent rows are deleted first and the device row last: transitions, publication
			// links, icons, traffic counters, sync data, and then the device.
			transitionFilter.setCustomer(this.customerId);
			transitionFilter.setDeviceId(id);
			
			// delete affected entries
			final TransitionBO transitionBo = new TransitionBO(this.factory, this.fileSystem);
			transitionBo.setCustomerId(this.customerId);
			final TransitionDTO[] transition = this.factory.getTransitionDAO().selectTransition(transitionFilter);
			for (int i = 0; i < transition.length; i++) {
				// Transitions are removed through TransitionBO.removeInTransaction, inside the
				// transaction opened by the caller.
				transitionBo.removeInTransaction(transition[i].getId(), deletedBy);
			}
		} catch (UnknownException e1) {
			throw new DeleteException("could not find or delete transitions for the device, id=" + id, e1);
		} catch (PersistenceException e1) {
			throw new DeleteException("could not find or delete transitions for the device, id=" + id, e1);
		}
		
		// delete publication mappings
		try {
			final PublicationSortFilter publicationFilter = new PublicationSortFilter();
			publicationFilter.setCustomer(this.customerId);
			publicationFilter.setDevices(new Integer[] { id });
			
			final PublicationDTO[] publications = this.factory.getPublicationDAO().selectPublication(publicationFilter);
			for (int i = 0; i < publications.length; i++) {
				final Set<DeviceDTO> devices = publications[i].getDevices();
				
				Iterator<DeviceDTO> iter = devices.iterator();
  		  		while (iter.hasNext()) {
  		  			final DeviceDTO dev = iter.next();
  		  			// Removing from the set while its iterator is open works only because the loop
  		  			// breaks at once and never uses the iterator again.
  		  			if (dev.getId().equals(id)) {
  		  				devices.remove(dev);
	  			  	  	break;
	  	  			}
	  			}
				
  		  		// The publication itself is kept and only updated without this device.
  		  		// Publications are never deleted here.
  		  		this.factory.getPublicationDAO().updatePublication(publications[i], deletedBy);
			}
		} catch (UpdateException e1) {
			throw new DeleteException("could not find or delete publication relations for the device, id=" + id, e1);
		}
		
		// delete icons
		DeviceIconSortFilter iconFilter = new DeviceIconSortFilter();
		iconFilter.setCustomer(this.customerId);
		iconFilter.setDeviceId(id);
		DeviceIconDTO icons[] = this.factory.getDeviceIconDAO().selectIcon(iconFilter);
	    for (int i = 0; i < icons.length; i++)
	    	this.factory.getDeviceIconDAO().deleteIcon(icons[i], deletedBy);
		
	    // delete traffic counters
		final TrafficCounterSortFilter filter = new TrafficCounterSortFilter();
		filter.setCustomer(this.customerId);
		filter.setDeviceId(id);
		TrafficCounterDTO tcDtos[] = this.factory.getTrafficCounterDAO().selectTrafficCounter(filter);
	
		for (TrafficCounterDTO tcDto : tcDtos)
			this.factory.getTrafficCounterDAO().deleteTrafficCounter(tcDto, deletedBy);

		
	    // remove sync data
		try {
			DeviceDTO device = factory.getDeviceDAO().findDevice(id);
			// The connector is chosen by platform. BlackBerry uses its own manager, iOS clears
			// both the XML communication data and the iOS MDM data, and everything else uses the
			// core sync connector. Sync data failures are only logged, and the device row is
			// deleted regardless.
			DeviceInfo2 info = new DeviceInfo2(device);
			
			// check specialized sync connectors
			if (info.isBlackBerryDevice()) {
				// blackberry
				SyncConnector blackBerryManager = new BlackBerryManager();
				if (!blackBerryManager.removeDeviceData(device, factory, fileSystem)) {
					logger.warn("could not remove BES connector data for device=\"" + device + "\"");
				}
			} else if (info.isIOSDevice()) {
				// iOS
				SyncConnector xmlManager = new XmlCommunicationManager();
				if (!xmlManager.removeDeviceData(device, factory, fileSystem)) {
					logger.warn("could not remove xml comm connector data for device=\"" + device + "\"");
				}
				
				// also remove iOS MDM
				IOSMDMManager iosManager = new IOSMDMManager();
				if (!iosManager.removeDeviceData(device, factory, fileSystem)) {
					logger.warn("could not remove iOS mdm connector data for device=\"" + device + "\"");
				}
			} else {
				// try generic sync connector
				SyncConnector manager = BoUtil.getInstance().getCoreSyncConnector();
				if (!manager.removeDeviceData(device, factory, fileSystem)) {
					logger.warn("could not remove oma ds sync connector data for device=\"" + device + "\"");
				}
				
			}
		} catch (Exception e1) {
			// remove sync data - not fatal
			logger.error("could not remove sync connector data for device with id=\"" + id + "\"");
		}

		// finally remove device dto
		this.factory.getDeviceDAO().deleteDevice(id, deletedBy);
	}

	/**
	 * returns the device identified by the specified id.
	 * @param id the id of the device to retrieve
	 * @return the device detail
	 * @throws DeviceNotFoundException when the device cannot be retrieved
	 * @throws PersistenceException when the device cannot be retrieved because of persistence errors
	 * @throws UnknownException for all unexpected exceptions
	 */
	public Device getDetailed(final Integer id) throws PersistenceException, UnknownException, DeviceNotFoundException {
		DeviceDTO resultDto;
		
		factory.beginTransaction();
		try {
			// A device with a null customerId can be loaded by any BO. Another customer's device
			// is refused as PersistenceException, and a missing one is reported as
			// DeviceNotFoundException.
			resultDto = factory.getDeviceDAO().findDevice(id);
			
			// check if loading is allowed
			if (resultDto.getCustomerId() != null
					&& !resultDto.getCustomerId().equals(customerId))
				throw new IllegalObjectAccessException(
						"illegal method access with customerId=" 
						+ customerId + " for device with customerId="
						+ resultDto.getCustomerId());
			
			factory.commitTransaction();
		} catch (IllegalObjectAccessException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("load access not allowed", e);
		} catch (DtoNotFoundException e) {
			factory.rollbackTransaction();
			throw new DeviceNotFoundException("Could not find device, id=\"" + id + "\"", e);
		} catch (FindException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not get device , id=\"" + id + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could not get device, id=\"" + id + "\"", t);
		}
		
		return new Device(resultDto);
	}
	
	/**
	 * saves a detailed device. The device data is persisted by checking whether
	 * the instance has an id. If it has an id, the corresponding database entry
	 * is updated, otherwise a new entry is created in the database, and the
	 * device will get its new id. The device properties are validated before
	 * saving. This method uses the default transaction handling of the DAOFactory
	 * 
	 * @param device
	 *            the device detail to store in the database
	 * @param savedBy
	 *            identifies the acting user
	 * 
	 * @throws PropertyCheckException
	 *             if one of the properties can not be stored
	 * @throws PersistenceException
	 *             if the device can not be persisted
	 * @throws UnknownException
	 *             for all unexpected exceptions
	 */
	public void setDetailed(final Device device, final String savedBy)
			throws PropertyCheckException, PersistenceException,
			UnknownException, NoMoreDevicesAllowedException {
		boolean checkCompliant = false; // do the compliance check outside of the transaction
		factory.beginTransaction();
		try {
			// an existing device of another customer is not saved, as it is not loaded or removed
			if (device.getId() != null) {
				// An existing device owned by another customer is refused. One with a null
				// customerId is accepted and then takes over this BO's customerId in the next
				// step.
				final DeviceDTO stored = factory.getDeviceDAO().findDevice(device.getId());
				if (stored.getCustomerId() != null && !stored.getCustomerId().equals(customerId))
					throw new IllegalObjectAccessException("illegal method access with customerId=" +
							customerId + " for device with customerId=" + stored.getCustomerId());
			}

			// update the instance's customer ID according to the property changer
			device.getDeviceDTO().setCustomerId(customerId);

			System.currentTimeMillis();
			
			// check whether the license allows saving the device
			DeviceUtils devUtils = new DeviceUtils(factory);
			// The license check runs before the property checks and before any write.
			// NoMoreDevicesAllowedException causes a rollback and is rethrown unchanged.
			devUtils.checkIfLicenseAllowsSavingDevice(device);
			
			// prepare local set to prevent concurrent modification
			Set<DevicePropertyDTO> devicePropertySet = device.getDeviceDTO().getDeviceProperties();
			// The loop runs over a shallow copy, so a check method can add or remove properties on
			// the device without disturbing the iteration. Value changes made by checks are made
			// on the same DTOs and are saved with them, such as the RCS_MCC rewrite.
			Set<DevicePropertyDTO> iterableProps = new HashSet<DevicePropertyDTO>(devicePropertySet);
			if (iterableProps != null) {
				Iterator<DevicePropertyDTO> iterProp = iterableProps.iterator();
				while (iterProp.hasNext()) {
					final DevicePropertyDTO devProp = iterProp.next();
					// A PropertyCheckException from any single property aborts the whole save
					// before anything is written.
					doCheckProperty(device.getDeviceDTO(), devProp);
				}
			}
			
			// save the device
			if (device.getId() == null) {
				// save new device to the database
				factory.getDeviceDAO().insertDevice(device.getDeviceDTO(),
						savedBy);
				
				// add activation token
		    	String token = String.valueOf(device.getDeviceDTO().getInsertDate().getTime());
		    	// The token is the last three digits of the insert time in milliseconds, followed
		    	// by the new id. Example: insert time 1300000000123 and id 42 give "123" + "42" =
		    	// "12342". It needs the id and insert date set by the insert, which is why the
		    	// device is updated a second time.
		    	token = token.substring(token.length() - 3);
				token += String.valueOf(device.getId());
				DeviceProperty tokenProp = new DeviceProperty();
				tokenProp.setPropertyKey("Activation token");
				tokenProp.setValue(token);
				tokenProp.setType("server");
				device.addProperty(tokenProp);
				factory.getDeviceDAO().updateDevice(device.getDeviceDTO(), savedBy);
				
				// The compliance check runs only for a newly inserted device, and only after the
				// commit above. Updating an existing device does not trigger it.
				checkCompliant = true;
			} else {
				// update already existing device
				factory.getDeviceDAO().updateDevice(device.getDeviceDTO(),
						savedBy);
			}
			
			factory.commitTransaction();
			
			if (checkCompliant)
				checkDeviceComplianceAndSave(device);
		
		} catch (SelectException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not store device, device=\""
					+ device + "\"", e);
		} catch (InsertException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not store device, device=\""
					+ device + "\"", e);
		} catch (UpdateException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not store device, device=\""
					+ device + "\"", e);
		} catch (PropertyCheckException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (NoMoreDevicesAllowedException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			// Anything not listed above ends here as UnknownException. This includes a compliance
			// failure raised after the commit.
			factory.rollbackTransaction();
			throw new UnknownException("Could not store device, device=\""
					+ device + "\"", t);
		}
	}

	/**
	 * this method checks if another device with the same directory name, that would be
	 * used to upload files from the mobile device into, already exists.
	 * 
	 * @param device
	 *            the device to insert or update
	 * @param property
	 *            the changed property
	 * @throws SelectException
	 *             if the devices could not be selected
	 * @throws PropertyCheckException
	 *             if another device with the same directory name already exists
	 */
	private void checkPropertyDeviceDirProperty(DeviceDTO device, DevicePropertyDTO property)	throws SelectException, PropertyCheckException {
		logger.debug("checkPropertyDeviceDirProperty()" + " '" + device + "'");

		DeviceInfo2 deviceInfo = new DeviceInfo2(device);
		String deviceDirNameValue = deviceInfo.getDeviceDirNameValue();

		// Null, empty and "0" count as unset and are never checked for uniqueness.
		if ((deviceDirNameValue == null || deviceDirNameValue.length() < 1)	|| deviceDirNameValue.equals("0")) {
			// device dir name is null or empty or zero
			return;
		}

		// The key comes from DeviceInfo2, not from the property that triggered this check. The
		// search is scoped to this BO's customerId.
		DeviceSortFilter filter = new DeviceSortFilter();
		filter.setCustomer(this.customerId);
		filter.setPropertyKeys(new String[] { deviceInfo.getDeviceDirProperty() });
		filter.setPropertyValues(new String[] { deviceDirNameValue });
		DeviceDTO deviceDtos[] = factory.getDeviceDAO().selectDevice(filter); 
		for (int i = 0; i < deviceDtos.length; i++) {
			logger.debug("found Device '" + deviceDtos[i] + "'");
		}

		// The value is accepted only when nothing matches, or when exactly one device matches and
		// it is this device. Examples: 0 hits passes, and 1 hit with the same id passes. 1 hit
		// with another id fails, and 2 hits fail. A new device has a null id, so any hit fails.
		if ((deviceDtos.length > 0)
				&& ((deviceDtos.length != 1) || (!deviceDtos[0].getId()
						.equals(device.getId())))) {
			// if there is more than one device in the result or if the one
			// result is not a device keeping its own property
			final PropertyValueAlreadyExistException e = new PropertyValueAlreadyExistException(
					"DeviceDir already exists for \"" + device + "\"");
			e.setPropertyKey(deviceInfo.getDeviceDirProperty());
			throw e;
		}
	}

	/**
	 * invokes the matching property check method for the specified property, if there is one
	 * 
	 * @param device the device the property belongs to
	 * @param devProp the property to check
	 * @throws SelectException if the check could not query the database
	 * @throws PropertyCheckException if the property is invalid
	 */
	private void doCheckProperty(DeviceDTO device, DevicePropertyDTO devProp) throws SelectException, PropertyCheckException {
		// Property keys are mapped to check methods by removing all spaces and putting
		// "checkProperty" in front. "IMEI" selects checkPropertyIMEI, "RCS_MCC" selects
		// checkPropertyRCS_MCC, and a key written "smartMan Client" selects
		// checkPropertysmartManClient. The lookup is case sensitive. Renaming a check method, or
		// changing the spelling of its key, turns that check off with no error.
		String key = devProp.getPropertyKey().replaceAll(" ", "");
		// A key with no matching method is accepted without any check.
		Method m = methodMap.get(METHOD_CHECKPROPERTY_PREFIX + key);
		if (m == null)
			return;
		
		// The call is made from inside DeviceBO, so the private check methods can be invoked
		// without setAccessible.
		try {
			m.invoke(this, device, devProp);
		} catch (IllegalArgumentException e) {
			logger.error("illegal arguments when invoking method \"" + m.getName() + "\"", e);
		} catch (IllegalAccessException e) {
			logger.error("illegal access when invoking method \"" + m.getName() + "\"", e);
		} catch (InvocationTargetException e) {
			// Only SelectException and PropertyCheckException reach the caller. Any other
			// exception thrown inside a check is logged, and the property is treated as valid.
			if (e.getTargetException() instanceof SelectException)
				throw (SelectException) e.getTargetException();
			if (e.getTargetException() instanceof PropertyCheckException)
				throw (PropertyCheckException) e.getTargetException();
			logger.error("exception invoking method \"" + m.getName() + "\"", e);
		}
	}

	/**
	 * check property of imei devices. only tested if the property value is
	 * different from '0'. If there are more than one devices with the same imei
	 * that match, a property check exception will be thrown. If exact one
	 * device with the same IMEI and property key exists and this is the same
	 * device as the currently modified, no exception will be thrown
	 * 
	 * @param property
	 *            the property of the device to insert or update
	 * @throws SelectException
	 * @throws PropertyCheckException
	 */
	private void checkPropertyIMEI(DeviceDTO device, DevicePropertyDTO property) throws SelectException, PropertyCheckException {
		String value = property.getValue();
		// "0" is the value resetAllDeviceData writes for iOS devices, so any number of devices may
		// hold it. The value must not be null.
		if (value.equals("0")) {
			return;
		}

		DeviceSortFilter filter = new DeviceSortFilter();
		filter.setCustomer(this.customerId);
		filter.setPropertyKeys(new String[] { property.getPropertyKey() });
		filter.setPropertyValues(new String[] { property.getValue() });
		DeviceDTO deviceDto[] = factory.getDeviceDAO().selectDevice(filter);
		// This is the same rule as the device directory check: the value must be unique within the
		// customer, except for the device's own stored row.
		if ((deviceDto.length > 0)
				&& (deviceDto.length != 1 || !deviceDto[0].getId().equals(
						device.getId()))) {
			final PropertyValueAlreadyExistException e = new PropertyValueAlreadyExistException(
					"Value already exists, property=\"" + property + "\"");
			e.setPropertyKey(property.getPropertyKey());
			throw e;
		}
	}
	
	/**
	 * checks the entry smartManClient property. when a device is changed from 0
	 * to 1 the initial device data is created. If the property
	 * was 1 and was changed to 0 the device data is removed.
	 * 
	 * @param property
	 *            the property that was changed
	 * @throws SelectException
	 * @throws PropertyCheckException
	 */
	private void checkPropertysmartManClient(DeviceDTO device,
			DevicePropertyDTO property) throws SelectException, PropertyCheckException {
		// do not perform this check if the device is new
		if (device.getId() == null) {
			// A new device has no stored flag to compare against, so its first value neither
			// creates nor removes device data.
			return;
		}
		
		// The query asks whether the stored device currently has this key set to "1". An empty
		// result means it is stored with another value, or not at all.
		DeviceSortFilter filter = new DeviceSortFilter();
		filter.setCustomer(this.customerId);
		filter.setId(device.getId());
		filter.setPropertyKeys(new String[] { property.getPropertyKey() });
		filter.setPropertyValues(new String[] { SMARTMAN_CLIENT_INSTALLED });
		DeviceDTO deviceDto[] = factory.getDeviceDAO().selectDevice(filter); 
		if (deviceDto.length == 0) {
			// we have to create the initial device data if smsclient flag was switch from 0 to 1
			if (SMARTMAN_CLIENT_INSTALLED.equals(property.getValue())) {
				// delegate to default sync connector
				try {
					// On a switch to "1", the core sync connector creates the initial device data.
					// A false return or a connector error rejects the property and aborts the
					// save.
					SyncConnector manager = BoUtil.getInstance().getCoreSyncConnector();
					if (!manager.createInitialDeviceData(device, factory, fileSystem)) {
						final PropertyCheckException e = new PropertyCheckException(
								"Could not create initial device data, device=\"" + device
				 				+ "\"");
						e.setPropertyKey(property.getPropertyKey());
						throw e;
					}
				} catch (SyncConnectorException e) {
					final PropertyCheckException e2 = new PropertyCheckException(
							"Could not create initial device data, device=\"" + device
			 				+ "\"", e);
					e2.setPropertyKey(property.getPropertyKey());
					throw e2;
				}
				return;
			}
			
		} else if (deviceDto.length == 1 && SMARTMAN_CLIENT_NOT_INSTALLED.equals(property.getValue())) {
			// set the flag back to default sync and remove initial files
			
			device.setLastSyncDate(null); // if smartman client is disabled, the sync has to be set back
			// On a switch from "1" to "0", the last sync date is cleared and the connector data is
			// removed. An export method other than WAP, SMS_HREF or EMAIL_HREF is reset to
			// INITIAL_RCS_MCC, or to WAP when that is empty. If the value is unchanged, nothing
			// happens.
			try {
				// delegate to default sync connector
				SyncConnector manager = BoUtil.getInstance().getCoreSyncConnector();
				if (!manager.removeDeviceData(device, factory, fileSystem)) {
					final PropertyCheckException e = new PropertyCheckException(
							"Could not remove initial device data, device=\"" + device
			 				+ "\"");
					e.setPropertyKey(property.getPropertyKey());
					throw e;
				}
					
				// reset the export method if it is not one of the default ones
				if (device.getDeviceProperties() != null) {
					DevicePropertyDTO exportMethodDto = null;
					DevicePropertyDTO initialExportMethodDto = null;
					Iterator<DevicePropertyDTO> iter = device.getDeviceProperties().iterator();
		  	  		while (iter.hasNext()) {
		  	  			final DevicePropertyDTO dto = iter.next();
		  	  			if (dto.getPropertyKey().equals("RCS_MCC"))
		  	  				exportMethodDto = dto;
		  	  			else if (dto.getPropertyKey().equals("INITIAL_RCS_MCC"))
		  	  				initialExportMethodDto = dto;
		  	  		}
		  	  		
		  	  		if (exportMethodDto != null 
		  	  				&& exportMethodDto.getValue() != null
		  	  				&& !exportMethodDto.getValue().equals("WAP")
		  	  				&& !exportMethodDto.getValue().equals("SMS_HREF")
		  	  				&& !exportMethodDto.getValue().equals("EMAIL_HREF")) {
		  	  			// set export method back to the initial one or to wap
		  	  			if (initialExportMethodDto != null 
		  	  					&& initialExportMethodDto.getValue() != null
		  	  					&& initialExportMethodDto.getValue().length() > 0) {
		  	  				exportMethodDto.setValue(initialExportMethodDto.getValue());
		  	  				return;
		  	  			} else {
		  	  				exportMethodDto.setValue("WAP");
		  	  			}
		  	  		}
				}
			} catch (Exception e) {
				// Every failure in this branch becomes a PropertyCheckException for this key,
				// including a removal that returns false.
				final PropertyCheckException e2 = new PropertyCheckException(
						"Could not remove initial device data, device=\"" + device
		 				+ "\"", e);
				e2.setPropertyKey(property.getPropertyKey());
				throw e2;
			}
		}
	}
	
	/**
	 * checks the RCS MO export method property for validity. The following
	 * values are possible:
	 * <ul>
	 * <li>OMADS</li>
	 * <li>SMS_HREF</li>
	 * <li>EMAIL_HREF</li>
	 * <li>WAP</li>
	 * <li>MANUAL_HREF</li>
	 * <li>IOS_MDM</li>
	 * <li>IPHONE_SMS</li>
	 * <li>OMADM</li>
	 * </ul>
	 * @param property the changed property
	 * @throws PropertyCheckException when the property has an invalid value
	 */
	private void checkPropertyRCS_MCC(DeviceDTO device, DevicePropertyDTO property) throws PropertyCheckException {
		// Values are compared case sensitively. A null value is rejected, because every comparison
		// starts from the literal.
		if (!"OMADS".equals(property.getValue())
				&& !"SMS_HREF".equals(property.getValue())
				&& !"EMAIL_HREF".equals(property.getValue())
				&& !"WAP".equals(property.getValue())
				&& !"MANUAL_HREF".equals(property.getValue())
				&& !"IOS_MDM".equals(property.getValue())
				&& !"IPHONE_SMS".equals(property.getValue())
				&& !"OMADM".equals(property.getValue())) {
			final IllegalPropertyValueException e = new IllegalPropertyValueException(
					"Illegal export method, property=\"" + property + "\"");
			e.setPropertyKey(property.getPropertyKey());
			throw e;
		}
		
		// For these four methods the value may be rewritten in place, and it is saved as
		// rewritten. Android and iOS prefer SMS_HREF when a phone number other than "0" exists,
		// then EMAIL_HREF when an e-mail address exists. Windows Phone switches to EMAIL_HREF when
		// an e-mail address exists. Otherwise the value stays. Example: an Android device saved
		// with WAP and a phone number is stored as SMS_HREF.
		if ("SMS_HREF".equals(property.getValue()) 
				|| "WAP".equals(property.getValue())
				|| "IPHONE_SMS".equals(property.getValue()) 
				|| "EMAIL_HREF".equals(property.getValue())) {
			final DeviceInfo2 info = new DeviceInfo2(device);
			final DeviceUtils devUtils = new DeviceUtils(factory);
			final String email = devUtils.getProperty(device, "Email address");
			final String phoneNumber = devUtils.getProperty(device, "Phonenumber");
			if (info.isAndroidDevice() || info.isIOSDevice()) {
				// prefer sms, fall back to email as export method, if any
				
				if (phoneNumber != null && !phoneNumber.equals("0")) {
					logger.debug("device has phone number. Setting export method to SMS_HREF, device=\"" + device + "\"");
					property.setValue("SMS_HREF");
				} else if (email != null && email.length() > 0) {
					logger.debug("device has no phone number, but e-mail address. Setting export method to EMAIL_HREF, device=\"" 
					+ device + "\"");
					property.setValue("EMAIL_HREF");
				}
			} else if (info.isWinPhoneDevice()) {
				// windows phone uses email if an address is available
				
				if (email != null && !email.isEmpty()) {
					logger.debug("device has email address. Setting export method to EMAIL_HREF, device=\"" + device + "\"");
					property.setValue("EMAIL_HREF");
				}
			}
		}
	}

	public Device createDetailedFromTemplate(DeviceTemplate template) {
		Device device = new Device();
		
		// A null template yields an empty device. Template properties are copied into new DTOs, so
		// editing the device leaves the template unchanged. An empty type becomes "server".
		if (template != null) {
			DeviceDTO deviceDto = device.getDeviceDTO();
			DeviceTemplateDTO templateDto = template.getDeviceTemplateDTO();
			
			// assign template properties
			device.setName(template.getName());
			device.setDescription(template.getDescription());
			device.setOs(new Os(templateDto.getOsDTO()));
			if (templateDto.getDeviceTemplateProperties() != null) {
				Set<DevicePropertyDTO> propertySet = new HashSet<DevicePropertyDTO>();
				Iterator<DeviceTemplatePropertyDTO> iter = templateDto.getDeviceTemplateProperties().iterator();
		  		while (iter.hasNext()) {
		  			DeviceTemplatePropertyDTO temPropDto = iter.next();
		  			DevicePropertyDTO devPropDto = BoUtil.getInstance().getCoreDtoFactory().createDevicePropertyDTO(null); 
		  			devPropDto.setPropertyKey(temPropDto.getPropertyKey());
		  			devPropDto.setValue(temPropDto.getValue());
		  			if (temPropDto.getType() == null || temPropDto.getType().length() == 0)
		  				devPropDto.setType("server");
		  			else
		  				devPropDto.setType(temPropDto.getType());
		  			propertySet.add(devPropDto);
		  		}
		  		// This replaces the device's whole property set.
		  		deviceDto.setDeviceProperties(propertySet);
			}
		}
		
		return device;
	}

	/**
	 * gets a device info instance containing specialized functions related to device properties
	 * @param device the device to get the info of
	 * @return the info of the device
	 */
	public DeviceInfo getDeviceInfo(Device device) {
		return new DeviceInfo(this, device);
	}
	

	/**
	 * retrieves and stores the device information from the given files
	 * @param dev the device to retrieve the information for
	 * @param files the files to read the information from
	 * @throws IOException for all IO related errors
	 */
	public void retrieveDeviceInformationFromFiles(DeviceDTO dev, String files[]) throws IOException {
		// Each file is stored under its path string as given, for example "Device/process.xml"
		// where File.separator is "/". That string is the key the item readers search for. Files
		// that do not exist are skipped, and their old entries are kept.
		HashSet<DeviceInformationDTO> newInfo = new HashSet<DeviceInformationDTO>();

		// read data from files into DTOs
		for (int i = 0; i < files.length; i++) {
  			File file = new File(files[i]);
  			
  			if (fileSystem.exists(dev, file)) {

				InputStream in = fileSystem.getInputStream(dev, file);
  				StringBuffer sb = new StringBuffer(2048);
  				
  				// read
  				InputStreamReader reader = new InputStreamReader(in, "UTF-8");
  				sb = new StringBuffer(2048);
  				char buf[] = new char[FILE_READ_BUFFER];
  				int len;
  				// read returns -1 at the end of the stream, which ends the loop. Chunks are
  				// decoded as UTF-8.
  				while ((len = reader.read(buf)) > 0) {
  					String tmp = new String(buf, 0, len);
  					sb.append(tmp);
  				}
  				// The escaping below changes only an ampersand followed by a space. "Salt &
  				// Pepper" becomes "Salt &amp; Pepper", while "&amp;" and "a&b" stay as they are.
  				in.close();

  				// set string
  				String tmp = sb.toString();
  				
  				// escape stray ampersands
  				tmp = tmp.replace("& ", "&amp; ");
  				
				final DeviceInformationDTO di = BoUtil.getInstance()
						.getCoreDtoFactory().createDeviceInformationDTO(null);
				
  				di.setInformationKey(files[i]);
  				di.setValue(tmp);
  				
  				newInfo.add(di);
  			} else {
  				logger.debug("file \"" + file.getAbsolutePath()
						+ "\" to retrieve device information from does not exist");
  			}
		}
		
		// compare from new list to old list
		Set<DeviceInformationDTO> oldData = dev.getDeviceInformation();
		// Entries are merged by key. Existing entries get the new value and update date, and
		// unknown keys are added. Nothing is removed.
		Iterator<DeviceInformationDTO> it = newInfo.iterator();
		while (it.hasNext()) {
			boolean found = false;
			DeviceInformationDTO newdto = it.next();
			Iterator<DeviceInformationDTO> tmp = oldData.iterator();
			while (tmp.hasNext()) {
				DeviceInformationDTO olddto = tmp.next();
				if (olddto.getInformationKey().equals(newdto.getInformationKey())) {
					// data is already in old set => update
					found = true;
					olddto.setValue(newdto.getValue());
					olddto.setUpdateDate(newdto.getUpdateDate());
					break;
				}
			}
			
			if (!found) {
				// data does not exist yet => add
				oldData.add(newdto);
			}
		}
		
		// set new item set
		dev.setDeviceInformation(oldData);
	}
	
	/**
	 * reads the icons from the specified file and stores the icons to the device icons entry
	 * @param dev the device to add the icons to
	 * @param iconfile the file containing the icons
	 * @throws IOException when the file could not be read
	 * @throws PersistenceException when the icons could not be stored into the database
	 */
	public void getDeviceIconsFromFile(final DeviceDTO dev, final String iconfile) throws IOException, PersistenceException {
		File fileInFolder = new File(iconfile);
		// A missing file is not an error, and nothing changes.
		if (!fileSystem.exists(dev, fileInFolder))
			// just ignores the file
			return;
		File file = fileSystem.getFileInSyncFolder(dev, fileInFolder);
		
		// prepare BO for deleting old icons
		DeviceIconBO iconBo = new DeviceIconBO(factory);
		
		// read icons from new file
		HashSet<DeviceIconDTO> newIcons = new HashSet<DeviceIconDTO>();
		Integer iconType = null;
		// The icon type comes from the file name: cplicons.zip gives 0 and applicons.zip gives 1.
		// Any other name is logged, and the file is left in place.
		if (iconfile.indexOf(DeviceBO.FILE_WM_CPL_ICONS) != -1) {
			iconType = 0;
		} else if (iconfile.indexOf(DeviceBO.FILE_WM_APPL_ICONS) != -1) {
			iconType = 1;
		} else {
			logger.error("icon type for file \"" + iconfile + "\" unknown.");
			return;
		}
		// Entry names in the archive are decoded as UTF-8.
		ZipFile zipfile = new ZipFile(file, ENCODING_OF_ICON_FILES);
		Enumeration<ZipEntry> entries = zipfile.getEntries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			
			// skip icons whose size is unknown
			if (entry.getSize() < 0) {
				logger.warn("icon \"" + entry.getName() + "\" has an unknown size");
				continue;
			}
			
			// skip icons whose base64 encoded data would be too large
			if (entry.getSize() * 1.33 > 16777215) {
				// The stored base64 text is limited to 16777215 characters, and 1.33 approximates
				// base64's 4/3 growth, so entries above about 12614447 bytes are skipped. Example:
				// a 12000000-byte icon gives about 15960000 and is kept.
				logger.warn("icon \"" + entry.getName()
						+ "\" is too large, max is "
						+ 16777215 / 1.33 + " bytes");
				continue;
			}
			
			DeviceIconDTO di = BoUtil.getInstance().getCoreDtoFactory().createDeviceIconDTO();
			di.setDeviceId(dev.getId());
			di.setName(entry.getName());
			// The size limit above keeps the size well within int range.
			di.setSize((int)entry.getSize());
			di.setType(iconType);
			// The MIME type is "image/" plus the extension as written: "icon.png" gives
			// "image/png" and "ICON.PNG" gives "image/PNG". A name without a dot gives "unknown".
			int extPos = entry.getName().lastIndexOf(".");
			if (extPos != -1) {
				di.setMimeType("image/" + entry.getName().substring(extPos + 1));
			} else {
				di.setMimeType("unknown");
			}
			
			// base64 encode
			int read = 0;
			int pos = 0;
			InputStream in = zipfile.getInputStream(entry);
			byte data[] = new byte[FILE_READ_BUFFER];
			byte imgData[] = new byte[(int)entry.getSize()];
			// Exactly the announced size is read, at most 4096 bytes at a time and never past the
			// end of imgData. If the stream ends early, the remaining bytes stay zero.
			while (pos < imgData.length
					&& (read = in.read(data, 0, Math.min(FILE_READ_BUFFER, imgData.length - pos))) != -1) {
				System.arraycopy(data, 0, imgData, pos, read);
				pos += read;
			}
			BASE64Encoder baseEncoder = new BASE64Encoder();
			// Line breaks in the encoded text are stripped next, so the stored value is one
			// unbroken base64 string.
			String enc = baseEncoder.encode(imgData);
			// strip line endings
			enc = enc.replaceAll("\r\n", "");
			enc = enc.replaceAll("\r", "");
			enc = enc.replaceAll("\n", "");
			di.setData(enc);
			
			// add to newIcons set
			newIcons.add(di);
		}
		zipfile.close();

		logger.debug("zip file contains " + newIcons.size() + " icons");
		
		
		// retrieve existing icons
		try {
			// delete icons that do not exist anymore
			DeviceIconSortFilter filter = new DeviceIconSortFilter();
			filter.setDeviceId(dev.getId());
			filter.setType(iconType);
			filter.setName(null);
			// Icons are matched by name and type, so the same name in the control panel and
			// application archives gives two separate icons. Stored icons of this type that are
			// missing from the archive are removed.
			DeviceIcon[] oldIcons = iconBo.getList(filter);
			for (int i = 0; i < oldIcons.length; i++) {
				boolean found = false;
				Iterator<DeviceIconDTO> it = newIcons.iterator();
				while (it.hasNext()) {
					DeviceIconDTO newdto = it.next();
					if (newdto.getName().equals(oldIcons[i].getName()) 
							&& newdto.getType().equals(oldIcons[i].getType())) {
						found = true;
						break;
					}
				}
				
				if (!found) {
					// remove icon
					logger.debug("deleting removed icon \"" + oldIcons[i].getName() + "\"");
					iconBo.remove(oldIcons[i].getId(), 
							"[system]");
				}
			}
			
			// add/update existing icons
			Iterator<DeviceIconDTO> it = newIcons.iterator();
			while (it.hasNext()) {
				DeviceIconDTO newdto = it.next();
				
				// check if exists
				filter.setName(null);
				filter.setName(newdto.getName());
				// Each new icon is looked up by name within this device and type. With no match it
				// is inserted. Otherwise the first match is updated and any further matches are
				// removed.
				oldIcons = iconBo.getList(filter);
				if (oldIcons.length == 0) {
					// icon is new -> add
					logger.debug("icon with name \"" + newdto.getName() + "\" is new");
					iconBo.setDetailed(new DeviceIcon(newdto),
							"[system]");
				} else {
					// get detail
					DeviceIcon ddi = iconBo.getDetailed(oldIcons[0].getId());
					ddi.setSize(newdto.getSize());
					ddi.setMimeType(newdto.getMimeType());
					ddi.setData(newdto.getData());
					iconBo.setDetailed(ddi,
							"[system]");
					
					// if more than one entry exists remove all other entries
					if (oldIcons.length > 1) {
						for (int i = 1; i < oldIcons.length; i++) {
							// remove icon
							logger.debug("removing duplicate icon \"" + oldIcons[i].getName()
									+ "\", this indicates errors with previous updates");
							iconBo.remove(oldIcons[i].getId(), 
									"[system]");
						}
					}
				}
			}
		} catch (Exception e) {
			// A store failure is thrown before the delete below, so the archive stays on disk.
			throw new PersistenceException("could not get or store device icon(s)", e);
		}
		
		// delete old file
		logger.debug("icon file \"" + iconfile + "\" successfully read, deleting the file.");
		// The archive is deleted only after all icons have been stored.
		fileSystem.deleteFile(file);
	}
	
	/**
	 * this method wipes the specified device
	 * @param device the device to wipe
	 * @param createdBy identifies the transition originator
	 * @return the id of the wipe transition or null if none to wipe
	 * @throws WipeException if the device can not be wiped
	 */
	public Integer wipeDevice(final Device device, final String createdBy)
			throws WipeException {
		final Map<Device, DeviceGroup> devMap = new HashMap<Device, DeviceGroup>();
		// The device must belong to at least one group. Its first group goes into a single-entry
		// map, which is why each wizard must create exactly one transition.
		devMap.put(device, device.getGroups()[0]);
		
		final DeviceInfo2 devInfo = new DeviceInfo2(device);
		final OsBO osBo = new OsBO();
		osBo.setCustomerId(this.getCustomerId());
		final RcsMoBO rcsMoBo = new RcsMoBO();
		rcsMoBo.setCustomerId(this.getCustomerId());
		
		// checks
		boolean wipeViaOmaDm = devInfo.isWipeViaOMADMAvailable();
		boolean wipeViaWinPhoneOmaDm = devInfo.isWipeViaWinPhoneOMADMAvailable();
		boolean wipeViaMdmAgent = devInfo.isWipeViaMDMAgentAvailable();
		boolean wipeViaIOSMDM = devInfo.isWipeViaIOSMDMAvailable();
		boolean wipeViaBES = devInfo.isWipeViaBESAvailable();
		if (!wipeViaIOSMDM && !wipeViaMdmAgent && !wipeViaOmaDm && !wipeViaBES && !wipeViaWinPhoneOmaDm)
			throw new WipeException("no wipe method available for device=\"" + device + "\"");

		// method prio:
		// 	1. smartman client (wipe client command or wipe text sms)
		//  2. Windows Phone OmaDm
		//  3. Symbian OmaDm
		//  4. iOS MDM
		//  5. BES
		
		
		// wipe via mdm agent
		if (wipeViaMdmAgent) {
			// Android with C2DM gets a HardReset client command. Other agent devices need a phone
			// number longer than one character, so a value such as "0" does not count, and they
			// get the text SMS "HR". Without either, the call fails even if another wipe route
			// exists.
			if (devInfo.isAndroidDevice() && devInfo.isC2DMEnabled()) {
				// smartMan client, android and c2dm
				RcsMoClientCommand tmpBundle = null;
				try {
					/*
					 * create temporary command bundle and store the bundle to 
					 * the database
					 */
					tmpBundle = new RcsMoClientCommand();
					tmpBundle.setName(PACKAGENAME_WIPE);
					tmpBundle.setInternalName("commandBundle");
					tmpBundle.setInvisible(true);
					tmpBundle.setVersion("1.0.0");
					tmpBundle.setOs(osBo.getList(null));
					tmpBundle.setProperties(new RcsMoProperty[0]); // don't set any to inherit process state
						
					// bundle with own wipe command should be fine
					ClientCommand wipe = new ClientCommand();
					wipe.setName("HardReset");
					tmpBundle.setClientCommands(new ClientCommand[] { wipe });
					// The temporary bundle is saved before the wizard uses it. It is deleted in
					// the finally block whether or not the transition was created, and a failed
					// delete is only logged.
					rcsMoBo.setDetailed(tmpBundle, createdBy);
					
					
					/*
					 * prepare the transition(s)
					 */
					CommandBundleTransferWizard cmdWizard = new CommandBundleTransferWizard();
					cmdWizard.setCustomerId(this.getCustomerId());
					cmdWizard.setDeviceMap(devMap);
					cmdWizard.setRcsMo(tmpBundle);
					cmdWizard.setEnforce(false);
					cmdWizard.setScheduledDate(new Date());
					cmdWizard.setPackageName(PACKAGENAME_WIPE);
					cmdWizard.setCreatedBy(createdBy);
					
					Integer transitionIds[] = cmdWizard.createTransitions();
					if (transitionIds.length != 1)
						throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

					// set wiped property
					DeviceUtils devUtils = new DeviceUtils();
					// "Device Wiped" is set and saved only after exactly one transition exists.
					// The BES route does not set it.
					devUtils.setPropertyAndSave(device.getId(),
							"Device Wiped",
							"1",
							"server",
							"[system]");
					
					return transitionIds[0];
				} catch (Exception e) {
					throw new WipeException("could not create wipe transition", e);
				} finally {
					// remove the temporary bundle
					if (tmpBundle != null) {
						try {
							rcsMoBo.remove(tmpBundle.getId(), null);
						} catch (Exception e) {
							logger.error("could not remove temporary wipe rcs object", e);
						}
					}
				}

			} else if (devInfo.getPhoneNumber() != null && devInfo.getPhoneNumber().length() > 1) {
				// smartMan client, no c2dm, wipe via text sms
				TextSmsWizard smsWizard = new TextSmsWizard();
				smsWizard.setCustomerId(this.getCustomerId());
				smsWizard.setDeviceMap(devMap);
				smsWizard.setEnforce(false);
				smsWizard.setScheduledDate(new Date());
				smsWizard.setPackageName(PACKAGENAME_WIPE);
				smsWizard.setSmsText("HR");
				smsWizard.setCreatedBy(createdBy);

				if (devInfo.isSupportsEncryptedCommandSms()) {
					// the device can handle encrypted sms as commands
					smsWizard.setEncryptAsCommand(true);
				} else {
					smsWizard.setEncryptAsCommand(false);
				}
				
				try {
					Integer transitionIds[] = smsWizard.createTransitions();
					if (transitionIds.length != 1)
						throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

					// set wiped property
					DeviceUtils devUtils = new DeviceUtils();
					devUtils.setPropertyAndSave(device.getId(),
							"Device Wiped",
							"1",
							"server",
							"[system]");

					return transitionIds[0];
				} catch (Exception e) {
					throw new WipeException("could not create wipe transition", e);
				}
			} else {
				throw new WipeException("could not create wipe transition, device can not be triggered, device=\"" + device + "\"");
			}
			
		// wipe via Windows Phone OmaDM
		} if (wipeViaWinPhoneOmaDm) {
			// Windows Phone OmaDM
			OmaDmCommandWizard cmdWizard = new OmaDmCommandWizard();
			// Every route returns or throws, so only the first applicable route in the listed
			// order runs, even though this branch begins with a plain if.
			cmdWizard.setCustomerId(this.getCustomerId());
			cmdWizard.setDeviceMap(devMap);
			cmdWizard.setEnforce(false);
			cmdWizard.setScheduledDate(new Date());
			cmdWizard.setPackageName(PACKAGENAME_WIPE);
			cmdWizard.setCreatedBy(createdBy);

			try {
				Os os[] = osBo.getList(null);
				
				// replace the generic rcs mo
				cmdWizard.setRcsMo(CommandTools.createDeviceWipeRcsMo(this.getCustomerId(), os));

				Integer transitionIds[] = cmdWizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				// set wiped property
				DeviceUtils devUtils = new DeviceUtils();
				devUtils.setPropertyAndSave(device.getId(),
						"Device Wiped",
						"1",
						"server",
						"[system]");

				return transitionIds[0];
			} catch (Exception e) {
				throw new WipeException("could not create wipe transition", e);
			}
			
		// wipe via Symbian OmaDM
		} if (wipeViaOmaDm && devInfo.isSymbianDevice()) {
			// Symbian OmaDM
			OmaDmCommandWizard cmdWizard = new OmaDmCommandWizard();
			cmdWizard.setCustomerId(this.getCustomerId());
			cmdWizard.setDeviceMap(devMap);
			cmdWizard.setEnforce(false);
			cmdWizard.setScheduledDate(new Date());
			cmdWizard.setPackageName(PACKAGENAME_WIPE);
			cmdWizard.setCreatedBy(createdBy);

			try {
				Os os[] = osBo.getList(null);
				
				// replace the generic rcs mo
				cmdWizard.setRcsMo(PolicyTools.createDeviceWipeRcsMo(cmdWizard.getCustomerId(), os));

				Integer transitionIds[] = cmdWizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				// set wiped property
				DeviceUtils devUtils = new DeviceUtils();
				devUtils.setPropertyAndSave(device.getId(),
						"Device Wiped",
						"1",
						"server",
						"[system]");

				return transitionIds[0];
			} catch (Exception e) {
				throw new WipeException("could not create wipe transition", e);
			}

		// wipe via iOS MDM
		} else if (wipeViaIOSMDM) {
			RcsMoIOSMDMCommand tmpCommand = null;
			try {
				/*
				 * create temporary command and store to database
				 */
				Os os[] = osBo.getList(null);
				// The iOS command comes from IOSMDMCommandTools with a fresh UUID. Like the
				// bundles, it is removed in the finally block.
				tmpCommand = IOSMDMCommandTools.createDeviceWipeRcsMo(this.getCustomerId(), os, UUID.randomUUID());
					
				/*
				 * prepare the transition(s)
				 */
				IOSMDMCommandTransferWizard cmdWizard = new IOSMDMCommandTransferWizard();
				cmdWizard.setCustomerId(this.getCustomerId());
				cmdWizard.setDeviceMap(devMap);
				cmdWizard.setRcsMo(tmpCommand);
				cmdWizard.setEnforce(false);
				cmdWizard.setScheduledDate(new Date());
				cmdWizard.setPackageName(PACKAGENAME_WIPE);
				cmdWizard.setCreatedBy(createdBy);
				
				Integer transitionIds[] = cmdWizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				// set wiped property
				DeviceUtils devUtils = new DeviceUtils();
				devUtils.setPropertyAndSave(device.getId(),
						"Device Wiped",
						"1",
						"server",
						"[system]");

				return transitionIds[0];
			} catch (Exception e) {
				throw new WipeException("could not create wipe transition", e);
			} finally {
				/*
				 * remove the temporary command
				 */
				if (tmpCommand != null) {
					try {
						rcsMoBo.remove(tmpCommand.getId(), null);
					} catch (Exception e) {
						logger.error("could not remove temporary wipe rcs object", e);
					}
				}
			}
			
		// wipe via BES
		} else if (wipeViaBES) {
			RcsMoBESOperation tmpOperation = null;
			try {
				/*
				 * create temporary operation and store to database
				 */
				BESOperation besWipe = new BESOperation();	
				besWipe.setName("Wipe operation");
				besWipe.setOperationType("wipe");
				
				tmpOperation = new RcsMoBESOperation();
				tmpOperation.setName("Device Wipe");
				tmpOperation.setInternalName("temporary wipe operation");
				tmpOperation.setInvisible(true);
				tmpOperation.setVersion("1.0.0");
				// The BES operation is limited to the device's own OS. The other temporary objects
				// use the full OS list.
				tmpOperation.setOs(new Os[] {device.getOs()});
				tmpOperation.setProperties(new RcsMoProperty[0]); // don't set any to inherit process state
				tmpOperation.setBESOperation(besWipe);
				
				// save to database
				rcsMoBo.setDetailed(tmpOperation, createdBy);
					
				/*
				 * prepare the transition(s)
				 */
				BESOperationWizard wizard = new BESOperationWizard();
				wizard.setCustomerId(this.getCustomerId());
				wizard.setDeviceMap(devMap);
				wizard.setRcsMo(tmpOperation);
				wizard.setEnforce(false);
				wizard.setScheduledDate(new Date());
				wizard.setPackageName(PACKAGENAME_WIPE);
				wizard.setCreatedBy(createdBy);
				
				Integer transitionIds[] = wizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				return transitionIds[0];
			} catch (Exception e) {
				throw new WipeException("could not create wipe transition", e);
			} finally {
				/*
				 * remove the temporary command
				 */
				if (tmpOperation != null) {
					try {
						rcsMoBo.remove(tmpOperation.getId(), null);
					} catch (Exception e) {
						logger.error("could not remove temporary wipe rcs object", e);
					}
				}
			}
		}
		
		// This is reached only when OMA DM is available on a non-Symbian device and neither iOS
		// MDM nor BES applies.
		return null;
	}

	/**
	 * changes the pim ActiveSync traffic permission message. If property does not exist, it is created
	 * @param device the device to change
	 * @param message the message to show
	 * @throws OperationFailedException on errors saving the property
	 */
	public void changePimPermissionMessage(Device device, String message) throws OperationFailedException {
		try {
			DeviceProperty pimSyncProperty = device.getPropertyByName("ActiveSync traffic permission changed");
			// If the property is absent, it is appended as a "server" property by copying into an
			// array one element longer. If present, only its value changes. The device is not
			// saved here.
			if (pimSyncProperty == null) {
				// create
				pimSyncProperty = new DeviceProperty();
				pimSyncProperty.setPropertyKey("ActiveSync traffic permission changed");
				pimSyncProperty.setValue(message);
				pimSyncProperty.setType("server");
				
				final DeviceProperty deviceProps[] = device.getProperties();
				final DeviceProperty tmpDeviceProps[] = new DeviceProperty[deviceProps.length + 1];
				System.arraycopy(deviceProps, 0, tmpDeviceProps, 0, deviceProps.length);
				tmpDeviceProps[tmpDeviceProps.length - 1] = pimSyncProperty;
				device.setProperties(tmpDeviceProps);
			} else {
				// update value
				device.updatePropertyValue("ActiveSync traffic permission changed", message);
			}
		} catch (Exception e) {
			throw new OperationFailedException("could not change permission message", e);
		}
	}
	
	/**
	 * changes whether PIM sync is allowed or not. If the property does not exist, it will be created
	 * @param device the device to change
	 * @param permission whether PIM sync is allowed
	 * @throws OperationFailedException on errors saving the property
	 */
	public void allowPimSync(Device device, Boolean permission) throws OperationFailedException {
		try {
			DeviceProperty pimSyncProperty = device.getPropertyByName("ActiveSync traffic allowed");
			// permission is unboxed, so it must not be null. It is stored as "1" or "0". The
			// device is not saved here.
			if (pimSyncProperty == null) {
				// create
				pimSyncProperty = new DeviceProperty();
				pimSyncProperty.setPropertyKey("ActiveSync traffic allowed");
				pimSyncProperty.setValue(permission ? "1" : "0");
				pimSyncProperty.setType("server");
				
				final DeviceProperty deviceProps[] = device.getProperties();
				final DeviceProperty tmpDeviceProps[] = new DeviceProperty[deviceProps.length + 1];
				System.arraycopy(deviceProps, 0, tmpDeviceProps, 0, deviceProps.length);
				tmpDeviceProps[tmpDeviceProps.length - 1] = pimSyncProperty;
				device.setProperties(tmpDeviceProps);
			} else {
				// update value
				device.updatePropertyValue("ActiveSync traffic allowed", permission ? "1" : "0");
			}
		} catch (Exception e) {
			throw new OperationFailedException("could not update pim sync permission", e);
		}
	}
	
	/**
	 * changes whether automatic PIM traffic permission is set or not
	 * @param device the device to change
	 * @param mode whether automatic permission is enabled
	 * @throws OperationFailedException on errors saving the property
	 */
	public void changeAutoPimPermission(Device device, Boolean mode) throws OperationFailedException {
		try {
			DeviceProperty pimSyncProperty = device.getPropertyByName("ActiveSync traffic auto permission");
			// mode is unboxed, so it must not be null. It is stored as "1" or "0". The device is
			// not saved here.
			if (pimSyncProperty == null) {
				// create
				pimSyncProperty = new DeviceProperty();
				pimSyncProperty.setPropertyKey("ActiveSync traffic auto permission");
				pimSyncProperty.setValue(mode ? "1" : "0");
				pimSyncProperty.setType("server");
				
				final DeviceProperty deviceProps[] = device.getProperties();
				final DeviceProperty tmpDeviceProps[] = new DeviceProperty[deviceProps.length + 1];
				System.arraycopy(deviceProps, 0, tmpDeviceProps, 0, deviceProps.length);
				tmpDeviceProps[tmpDeviceProps.length - 1] = pimSyncProperty;
				device.setProperties(tmpDeviceProps);
			} else {
				// update value
				device.updatePropertyValue("ActiveSync traffic auto permission", mode.booleanValue() ? "1" : "0");
			}
		} catch (Exception e) {
			throw new OperationFailedException("could not change auto permission mode", e);
		}
	}
	
	/**
	 * checks the compliance of the specified device and assigns violations accordingly
	 * @param device the device to check
	 * @throws OperationFailedException when an unknown error occurs
	 * @throws IllegalObjectAccessException for all access violation errors
	 */
	public void checkDeviceCompliance(final Device device) throws OperationFailedException, IllegalObjectAccessException {
		// check for correct customer id
		if (device.getCustomerId() != null && !device.getCustomerId().equals(this.customerId))
			throw new IllegalObjectAccessException("illegal method access with customerId=" + 
					this.customerId + " for device with customerId=" + device.getCustomerId());
		
		// Only a device with a null customerId, or one matching this BO's, reaches this point.
		try {
			ComplianceChecker checker = new ComplianceChecker();
			// The false flag is the only difference from checkDeviceComplianceAndSave, which
			// passes true.
			checker.checkSingleDevice(device.getDeviceDTO(), false);
		} catch (Exception e) {
			throw new OperationFailedException("could not check device compliance", e);
		}
	}
	
	/**
	 * checks the compliance of the specified device, assigns violations accordingly and saves the device
	 * @param device the device to check
	 * @throws OperationFailedException when an unknown error occurs
	 * @throws IllegalObjectAccessException for all access violation errors
	 */
	public void checkDeviceComplianceAndSave(final Device device) throws OperationFailedException, IllegalObjectAccessException {
		// check for correct customer id
		if (device.getCustomerId() != null && !device.getCustomerId().equals(this.customerId))
			throw new IllegalObjectAccessException("illegal method access with customerId=" + 
					this.customerId + " for device with customerId=" + device.getCustomerId());
		
		try {
			ComplianceChecker checker = new ComplianceChecker();
			checker.checkSingleDevice(device.getDeviceDTO(), true);
		} catch (Exception e) {
			throw new OperationFailedException("could not check device compliance", e);
		}
	}
	
	/**
	 * checks the compliance of all devices of the specified customer
	 * @param customer the customer to check devices for
	 * @throws ComplianceCheckInProgressException if another check process is currently running for the specified customer
	 * @throws OperationFailedException by all internal errors when checking for devices
	 * @throws IllegalObjectAccessException when the customer ids mismatch
	 */
	public void checkDeviceCompliance(final Customer customer) throws ComplianceCheckInProgressException, OperationFailedException, IllegalObjectAccessException {
		// check for correct customer id
		if (customer.getId() != null && !customer.getId().equals(this.customerId))
			throw new IllegalObjectAccessException("illegal method access with customerId=" + 
					this.customerId + " for customerId=" + customer.getId());
		
		try {
			ComplianceChecker checker = new ComplianceChecker();
			checker.checkDevicesOfCustomer(customer);
		} catch (ComplianceCheckInProgressException e) {
			// Rethrown unchanged, so callers can tell a check that is still running from one that
			// failed.
			throw e;
		} catch (ComplianceCheckException e) {
			throw new OperationFailedException("could not check device compliance", e);
		}
	}
	
	/**
	 * checks whether a compliance check is already in progress
	 * @param customer the customer to check for
	 * @return true if active, false otherwise
	 */
	public boolean isComplianceCheckInProgress(final Customer customer) {
		return ComplianceChecker.isComplianceCheckInProgress(customer);
	}

	/**
	 * this method sets the android device lock password by wrapping the request to android lock code command
	 * @param device the device to lock
	 * @param newPassword the new device lock password
	 * @param createdBy identifies the transition originator
	 * @return the id of the set password transition or null
	 * @throws SetDevicePasswordException if the set password can not be triggered
	 */
	public Integer setLockPassword(final Device device, final String newPassword, final String createdBy)
			throws SetDevicePasswordException, PasswordTooWeakException {
		final Map<Device, DeviceGroup> devMap = new HashMap<Device, DeviceGroup>();
		devMap.put(device, device.getGroups()[0]);
		
		final DeviceInfo2 devInfo = new DeviceInfo2(device);
		final OsBO osBo = new OsBO();
		osBo.setCustomerId(this.getCustomerId());
		final RcsMoBO rcsMoBo = new RcsMoBO();
		rcsMoBo.setCustomerId(this.getCustomerId());
		
		// checks
		boolean setViaAndroidMdmAgent = devInfo.isAndroidDevice() && devInfo.isLockWithCodeAvailable();
		// Only Android devices with lock-with-code support qualify. There is no fallback route.
		if (!setViaAndroidMdmAgent)
			throw new SetDevicePasswordException("no set lock password method available for device=\"" + device + "\"");

		// set via mdm agent
		if (setViaAndroidMdmAgent) {
			if (!isAndroidNewPasswordMatchingPolicy(device, newPassword)) {
				throw new PasswordTooWeakException("password does not match the device's policy");
			}
			
			// smartMan client, android
			RcsMoClientCommand tmpBundle = null;
			try {
				/*
				 * create temporary command bundle and store the bundle to 
				 * the database
				 */
				tmpBundle = new RcsMoClientCommand();
				tmpBundle.setName(PACKAGENAME_LOCK);
				tmpBundle.setInternalName("commandBundle");
				tmpBundle.setInvisible(true);
				tmpBundle.setVersion("1.0.0");
				tmpBundle.setOs(osBo.getList(null));
				tmpBundle.setProperties(new RcsMoProperty[0]); // don't set any to inherit process state
					
				// bundle with own set password command
				ClientCommand lock = new ClientCommand();
				lock.setName("androidSetPassword");
				// The new password is passed as the text of the "password" parameter, together
				// with requiresEntry "1".
				ClientCommandParameter params[] = new ClientCommandParameter[2];
				params[0] = new ClientCommandParameter();
				params[0].setName("password");
				params[0].setTextValue(newPassword);
				params[1] = new ClientCommandParameter();
				params[1].setName("requiresEntry");
				params[1].setTextValue("1");
				lock.setParameter(params);
				tmpBundle.setClientCommands(new ClientCommand[] { lock });
				// The temporary bundle is saved as "[system]". createdBy only goes to the
				// transition.
				rcsMoBo.setDetailed(tmpBundle, "[system]");
				
				
				/*
				 * prepare the transition(s)
				 */
				CommandBundleTransferWizard cmdWizard = new CommandBundleTransferWizard();
				cmdWizard.setCustomerId(this.getCustomerId());
				cmdWizard.setDeviceMap(devMap);
				cmdWizard.setRcsMo(tmpBundle);
				cmdWizard.setEnforce(false);
				cmdWizard.setScheduledDate(new Date());
				cmdWizard.setPackageName(PACKAGENAME_LOCK);
				cmdWizard.setCreatedBy(createdBy);

				Integer transitionIds[] = cmdWizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				return transitionIds[0];
			} catch (Exception e) {
				throw new SetDevicePasswordException("could not create set lock password transition", e);
			} finally {
				// remove the temporary bundle
				if (tmpBundle != null) {
					try {
						rcsMoBo.remove(tmpBundle.getId(), null);
					} catch (Exception e) {
						logger.error("could not remove temporary set lock password rcs object", e);
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * this method triggers an SMSec scan
	 * @param device the device to scan
	 * @param scanSdCard whether the sd card should be scanned
	 * @param scanSystemApps whether system apps should be scanned
	 * @param detectPua whether potentially unwanted apps should be detected
	 * @param createdBy identifies the transition originator
	 * @return the id of the scan transition
	 * @throws OperationFailedException if the scan can not be triggered
	 */
	public Integer triggerSmsecScan(
			final Device device, 
			final boolean scanSdCard, 
			final boolean scanSystemApps, 
			final boolean detectPua,
			final String createdBy) 
			throws OperationFailedException {
		RcsMoClientCommand tmpBundle = null;
		final OsBO osBo = new OsBO();
		osBo.setCustomerId(this.getCustomerId());
		
		
		final Map<Device, DeviceGroup> devMap = new HashMap<Device, DeviceGroup>();
		devMap.put(device, device.getGroups()[0]);
		final RcsMoBO rcsMoBo = new RcsMoBO();
		rcsMoBo.setCustomerId(this.getCustomerId());
		
		try {
			// create rcs-mo
			tmpBundle = new RcsMoClientCommand();
			tmpBundle.setName(PACKAGENAME_TRIGGER_SMSEC_SCAN);
			tmpBundle.setInternalName("commandBundle");
			tmpBundle.setInvisible(true);
			tmpBundle.setVersion("1.0.0");
			tmpBundle.setOs(osBo.getList(null));
			tmpBundle.setProperties(new RcsMoProperty[0]); // don't set any to inherit process state
				
			ClientCommand trigger = new ClientCommand();
			trigger.setName("triggerSmSecScan");
			
			// Each flag becomes "1" or "0", so all three true give scanSdCard=1, scanSystemApps=1
			// and detectPua=1. No availability check is made before the command is created.
			ClientCommandParameter[] params = new ClientCommandParameter[3];
			
			// scan sd-card
			params[0] = new ClientCommandParameter();
			params[0].setName("scanSdCard");
			params[0].setTextValue((scanSdCard ? "1" : "0"));
			
			// scan system apps
			params[1] = new ClientCommandParameter();
			params[1].setName("scanSystemApps");
			params[1].setTextValue((scanSystemApps ? "1" : "0"));
			
			// detect pua
			params[2] = new ClientCommandParameter();
			params[2].setName("detectPua");
			params[2].setTextValue((detectPua ? "1" : "0"));
			
			trigger.setParameter(params);
			
			tmpBundle.setClientCommands(new ClientCommand[] { trigger });
			rcsMoBo.setDetailed(tmpBundle, "[system]");
			
			// create transition(s)
			CommandBundleTransferWizard cmdWizard = new CommandBundleTransferWizard();
			cmdWizard.setCustomerId(this.getCustomerId());
			cmdWizard.setDeviceMap(devMap);
			cmdWizard.setRcsMo(tmpBundle);
			cmdWizard.setEnforce(false);
			cmdWizard.setScheduledDate(new Date());
			cmdWizard.setPackageName(PACKAGENAME_TRIGGER_SMSEC_SCAN);
			cmdWizard.setCreatedBy(createdBy);

			Integer transitionIds[] = cmdWizard.createTransitions();
			if (transitionIds.length != 1)
				throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

			return transitionIds[0];
		} catch (Exception e) {
			throw new OperationFailedException("could not trigger smsec scan", e);
		} finally {
			// remove the temporary bundle
			if (tmpBundle != null) {
				try {
					rcsMoBo.remove(tmpBundle.getId(), null);
				} catch (Exception e) {
					logger.error("could not remove temporary lock rcs object", e);
				}
			}
		}
	}
		
		

	/**
	 * this method locks the specified device
	 * @param device the device to lock
	 * @param lockCode the lock code to use
	 * @param createdBy identifies the transition originator
	 * @param message the message to show on the locked device
	 * @param phonenumber the phone number to show on the locked device
	 * @return the id of the lock transition or null if none to lock
	 * @throws LockException if the devices can not be locked
	 */
	public Integer lockDevice(
			final Device device, 
			final String lockCode, 
			final String createdBy, 
			String message, 
			String phonenumber)
			throws LockException {
		final Map<Device, DeviceGroup> devMap = new HashMap<Device, DeviceGroup>();
		devMap.put(device, device.getGroups()[0]);
		
		final DeviceInfo2 devInfo = new DeviceInfo2(device);
		final OsBO osBo = new OsBO();
		osBo.setCustomerId(this.getCustomerId());
		final RcsMoBO rcsMoBo = new RcsMoBO();
		rcsMoBo.setCustomerId(this.getCustomerId());
		
		// checks
		boolean lockViaOmaDm = devInfo.isLockAvailableViaOMADM();
		boolean lockViaMdmAgent = devInfo.isLockAvailableViaMDMAgent();
		boolean lockViaIOSMDM = devInfo.isLockAvailableViaIOSMDM();
		boolean lockViaBES = devInfo.isLockAvailableViaBES();
		// lockCode is used only by the Symbian OMA DM and BES routes. message and phonenumber are
		// used only by iOS MDM.
		if (!lockViaIOSMDM && !lockViaMdmAgent && !lockViaOmaDm && !lockViaBES)
			throw new LockException("no lock method available for device=\"" + device + "\"");

		// method prio:
		// 	1. symbian oma dm
		//  2. smartman client (lock client command)
		//  3. ios mdm
		//  4. BES
		
		
		// lock via Symbian OmaDM
		if (lockViaOmaDm && devInfo.isSymbianDevice()) {
			// Symbian OmaDM
			OmaDmCommandWizard cmdWizard = new OmaDmCommandWizard();
			cmdWizard.setCustomerId(this.getCustomerId());
			cmdWizard.setDeviceMap(devMap);
			cmdWizard.setEnforce(false);
			cmdWizard.setScheduledDate(new Date());
			cmdWizard.setPackageName(PACKAGENAME_LOCK);
			cmdWizard.setCreatedBy(createdBy);

			try {
				Os os[] = osBo.getList(null);
				
				// replace the generic rcs mo
				cmdWizard.setRcsMo(PolicyTools.createDeviceLockRcsMo(cmdWizard.getCustomerId(), os, lockCode));

				Integer transitionIds[] = cmdWizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				return transitionIds[0];
			} catch (Exception e) {
				throw new LockException("could not create lock transition", e);
			}
			
		// lock via smartman client
		} else if (lockViaMdmAgent) {
			RcsMoClientCommand tmpBundle = null;
			try {
				/*
				 * create temporary command bundle and store the bundle to 
				 * the database
				 */
				tmpBundle = new RcsMoClientCommand();
				tmpBundle.setName(PACKAGENAME_LOCK);
				tmpBundle.setInternalName("commandBundle");
				tmpBundle.setInvisible(true);
				tmpBundle.setVersion("1.0.0");
				tmpBundle.setOs(osBo.getList(null));
				tmpBundle.setProperties(new RcsMoProperty[0]); // don't set any to inherit process state
					
				// bundle with own lock command should be fine
				ClientCommand lock = new ClientCommand();
				lock.setName("LockDevice");
				tmpBundle.setClientCommands(new ClientCommand[] { lock });
				rcsMoBo.setDetailed(tmpBundle, "[system]");
				
				
				/*
				 * prepare the transition(s)
				 */
				CommandBundleTransferWizard cmdWizard = new CommandBundleTransferWizard();
				cmdWizard.setCustomerId(this.getCustomerId());
				cmdWizard.setDeviceMap(devMap);
				cmdWizard.setRcsMo(tmpBundle);
				cmdWizard.setEnforce(false);
				cmdWizard.setScheduledDate(new Date());
				cmdWizard.setPackageName(PACKAGENAME_LOCK);
				cmdWizard.setCreatedBy(createdBy);

				Integer transitionIds[] = cmdWizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				return transitionIds[0];
			} catch (Exception e) {
				throw new LockException("could not create lock transition", e);
			} finally {
				// remove the temporary bundle
				if (tmpBundle != null) {
					try {
						rcsMoBo.remove(tmpBundle.getId(), null);
					} catch (Exception e) {
						logger.error("could not remove temporary lock rcs object", e);
					}
				}
			}
		} else if (lockViaIOSMDM) {
			RcsMoIOSMDMCommand tmpCommand = null;
			// Spaces are removed before parsing, so "7. 1" becomes "7.1". Compared with "7":
			// "6.1.3" is lower and drops the message and phone number, while "7.0" compares equal
			// and keeps them. The OS version must not be null.
			DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(device.getOs().getVersion().replaceAll(" ", ""));
			// message and phone number are only passed to iOS 7 and above
			DefaultArtifactVersion minVersion = new DefaultArtifactVersion("7");

			int result = actualVersion.compareTo(minVersion);
			if (result<0) {
				message = null;
				phonenumber = null;
			}
			
			try {
				/*
				 * create temporary command and store to database
				 */
				tmpCommand = IOSMDMCommandTools.createDeviceLockRcsMo(
							this.getCustomerId(), 
							osBo.getList(null), 
							UUID.randomUUID(),
							message, 
							phonenumber);
					
				/*
				 * prepare the transition(s)
				 */
				IOSMDMCommandTransferWizard cmdWizard = new IOSMDMCommandTransferWizard();
				cmdWizard.setCustomerId(this.getCustomerId());
				cmdWizard.setDeviceMap(devMap);
				cmdWizard.setRcsMo(tmpCommand);
				cmdWizard.setEnforce(false);
				cmdWizard.setScheduledDate(new Date());
				cmdWizard.setPackageName(PACKAGENAME_LOCK);
				cmdWizard.setCreatedBy(createdBy);
				
				Integer transitionIds[] = cmdWizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				return transitionIds[0];
			} catch (Exception e) {
				throw new LockException("could not create lock transition", e);
			} finally {
				/*
				 * remove the temporary command
				 */
				if (tmpCommand != null) {
					try {
						rcsMoBo.remove(tmpCommand.getId(), null);
					} catch (Exception e) {
						logger.error("could not remove temporary lock rcs object", e);
					}
				}
			}
			
		// lock via BES
		} else if (lockViaBES) {
			RcsMoBESOperation tmpOperation = null;
			try {
				/*
				 * create temporary operation and store to database
				 */
				BESOperationProperty prop = new BESOperationProperty();
				prop.setPropertyKey("lockCode");
				prop.setValue(lockCode);
				
				BESOperation besLock = new BESOperation();	
				besLock.setName("Lock operation");
				besLock.setOperationType("lock");
				besLock.setProperties(new BESOperationProperty[] { prop });
				
				tmpOperation = new RcsMoBESOperation();
				tmpOperation.setName(PACKAGENAME_LOCK);
				tmpOperation.setInternalName("temporary lock operation");
				tmpOperation.setInvisible(true);
				tmpOperation.setVersion("1.0.0");
				tmpOperation.setOs(new Os[] {device.getOs()});
				tmpOperation.setProperties(new RcsMoProperty[0]); // don't set any to inherit process state
				tmpOperation.setBESOperation(besLock);
				
				// save to database
				rcsMoBo.setDetailed(tmpOperation, "[system]");
					
				/*
				 * prepare the transition(s)
				 */
				BESOperationWizard wizard = new BESOperationWizard();
				wizard.setCustomerId(this.getCustomerId());
				wizard.setDeviceMap(devMap);
				wizard.setRcsMo(tmpOperation);
				wizard.setEnforce(false);
				wizard.setScheduledDate(new Date());
				wizard.setPackageName(PACKAGENAME_LOCK);
				wizard.setCreatedBy(createdBy);
				
				Integer transitionIds[] = wizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				return transitionIds[0];
			} catch (Exception e) {
				throw new LockException("could not create lock transition", e);
			} finally {
				/*
				 * remove the temporary command
				 */
				if (tmpOperation != null) {
					try {
						rcsMoBo.remove(tmpOperation.getId(), null);
					} catch (Exception e) {
						logger.error("could not remove temporary lock rcs object", e);
					}
				}
			}
		}
		
		// This is reached only when OMA DM is available on a non-Symbian device and no other route
		// applies.
		return null;
	}

	/**
	 * this method unlocks a device via Symbian OMA DM or iOS MDM
	 * @param device the device to unlock
	 * @param createdBy identifies the transition originator
	 * @return the id of the unlock transition or null if none to unlock
	 * @throws UnlockException if the device can not be manually unlocked
	 */
	public Integer unlockDevice(final Device device, final String createdBy)
			throws UnlockException {
		
		final Map<Device, DeviceGroup> devMap = new HashMap<Device, DeviceGroup>();
		devMap.put(device, device.getGroups()[0]);
		final OsBO osBo = new OsBO();
		osBo.setCustomerId(this.getCustomerId());
		final RcsMoBO rcsMoBo = new RcsMoBO();
		rcsMoBo.setCustomerId(this.getCustomerId());
		
		final DeviceInfo2 devInfo = new DeviceInfo2(device);
		boolean unlockViaOmaDm = devInfo.isUnlockAvailableViaOMADM();
		boolean unlockViaIOSMDM = devInfo.isUnlockAvailableViaIOSMDM();
		
		// Unlocking uses Symbian OMA DM first, then iOS MDM, which clears the passcode.
		if (!unlockViaOmaDm && !unlockViaIOSMDM)
			throw new UnlockException("no unlock method available for device=\"" + device + "\"");

		// method prio:
		//  1. symbian oma dm
		//  2. ios mdm
		
		if (unlockViaOmaDm && devInfo.isSymbianDevice()) {
			// Symbian OmaDM
			OmaDmCommandWizard cmdWizard = new OmaDmCommandWizard();
			cmdWizard.setCustomerId(this.getCustomerId());
			cmdWizard.setDeviceMap(devMap);
			cmdWizard.setEnforce(false);
			cmdWizard.setScheduledDate(new Date());
			cmdWizard.setPackageName(PACKAGENAME_UNLOCK);
			cmdWizard.setCreatedBy(createdBy);

			try {
				Os os[] = osBo.getList(null);
				
				// replace the generic rcs mo
				cmdWizard.setRcsMo(PolicyTools.createDeviceUnlockRcsMo(cmdWizard.getCustomerId(), os));

				Integer transitionIds[] = cmdWizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				return transitionIds[0];
			} catch (Exception e) {
				throw new UnlockException("could not create unlock transition", e);
			}
		} else if (unlockViaIOSMDM) {
			RcsMoIOSMDMCommand tmpCommand = null;
			try {
				/*
				 * create temporary command and store to database
				 */
				tmpCommand = IOSMDMCommandTools.createClearPasscodeRcsMo(
							device, 
							UUID.randomUUID());
					
				/*
				 * prepare the transition(s)
				 */
				IOSMDMCommandTransferWizard cmdWizard = new IOSMDMCommandTransferWizard();
				cmdWizard.setCustomerId(this.getCustomerId());
				cmdWizard.setDeviceMap(devMap);
				cmdWizard.setRcsMo(tmpCommand);
				cmdWizard.setEnforce(false);
				cmdWizard.setScheduledDate(new Date());
				cmdWizard.setPackageName(PACKAGENAME_UNLOCK);
				cmdWizard.setCreatedBy(createdBy);
				
				Integer transitionIds[] = cmdWizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				return transitionIds[0];
			} catch (Exception e) {
				throw new UnlockException("could not create unlock transition", e);
			} finally {
				/*
				 * remove the temporary command
				 */
				if (tmpCommand != null) {
					try {
						rcsMoBo.remove(tmpCommand.getId(), null);
					} catch (Exception e) {
						logger.error("could not remove temporary unlock rcs object", e);
					}
				}
			}
		}
		
		// This is reached only when OMA DM is available on a non-Symbian device and iOS MDM is
		// not.
		return null;
	}

	
	/**
	 * this method synchronizes the specified device
	 * @param device the device to sync
	 * @param createdBy the originator of the creation request
	 * @return the id of the sync transition or null if none to trigger
	 * @throws SyncCreationException on errors
	 */
	public Integer syncDevice(final Device device, final String createdBy) 
			throws SyncCreationException {
		final Map<Device, DeviceGroup> devMap = new HashMap<Device, DeviceGroup>();
		devMap.put(device, device.getGroups()[0]);
		final OsBO osBo = new OsBO();
		osBo.setCustomerId(this.getCustomerId());
		final RcsMoBO rcsMoBo = new RcsMoBO();
		rcsMoBo.setCustomerId(this.getCustomerId());
		
		final DeviceInfo2 devInfo = new DeviceInfo2(device);
		boolean syncViaOmaDm = devInfo.isSyncAvailableViaOMADM();
		boolean syncViaMdmAgent = devInfo.isSyncAvailableViaMDMAgent();
		boolean syncViaIOSMDM = devInfo.isSyncAvailableViaIOSMDM();
		boolean syncViaBES = devInfo.isSyncAvailableViaBES();
		if (!syncViaOmaDm && !syncViaMdmAgent && !syncViaIOSMDM && !syncViaBES)
			throw new SyncCreationException("no sync method available for device=\"" + device + "\"");
		
		// Every route except BES schedules its single transition at this instant.
		long scheduledTime = System.currentTimeMillis();
		
		// method prio:
		//  1. smartMan client
		//  2. symbian oma dm
		//  3. ios mdm
		//  4. BES
		
		if (syncViaMdmAgent) {
			// create device data update wizard
			DeviceDataUpdateWizard wiz = new DeviceDataUpdateWizard();
			wiz.setCustomerId(this.getCustomerId());
			wiz.setDeviceMap(devMap);
			wiz.setEnforce(false);
			wiz.setScheduledDate(new Date(scheduledTime));
			scheduledTime += 1 * 1000 * 60; // add one minute
			wiz.setPackageName(PACKAGENAME_SYNC);
			// The agent route refreshes the device data, installed items and process files, but
			// not the security status file.
			wiz.setUpdateDeviceDataFile(true);
			wiz.setUpdateInstalledFile(true);
			wiz.setUpdateProcessFile(true);
			wiz.setUpdateSecurityStatusFile(false);
			wiz.setCreatedBy(createdBy);
			
			try {
				Integer transitionIds[] = wiz.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				return transitionIds[0];
			} catch (Exception e) {
				throw new SyncCreationException("could not create sync transition", e);
			}
		} else if (syncViaOmaDm && devInfo.isSymbianDevice()) {
			// Symbian OmaDM
			OmaDmCommandWizard cmdWizard = new OmaDmCommandWizard();
			cmdWizard.setCustomerId(this.getCustomerId());
			cmdWizard.setDeviceMap(devMap);
			cmdWizard.setEnforce(false);
			cmdWizard.setScheduledDate(new Date(scheduledTime));
			scheduledTime += 1 * 1000 * 60; // add one minute
			cmdWizard.setPackageName(PACKAGENAME_SYNC);
			cmdWizard.setCreatedBy(createdBy);

			try {
				Os os[] = osBo.getList(null);
				
				// replace the generic rcs mo
				cmdWizard.setRcsMo(PolicyTools.createSyncRcsMo(cmdWizard.getCustomerId(), os));

				Integer transitionIds[] = cmdWizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				return transitionIds[0];
			} catch (Exception e) {
				throw new SyncCreationException("could not create sync transition", e);
			}
		} else if (syncViaIOSMDM) {
			RcsMoIOSMDMCommand tmpCommand = null;
			try {
				/*
				 * create temporary command and store to database
				 */
				tmpCommand = IOSMDMCommandTools.createRestrictionListRcsMo(
							this.getCustomerId(), 
							osBo.getList(null), 
							UUID.randomUUID());
					
				/*
				 * prepare the transition(s)
				 */
				IOSMDMCommandTransferWizard cmdWizard = new IOSMDMCommandTransferWizard();
				// On iOS, a sync is carried out by sending a restriction list command.
				cmdWizard.setCustomerId(this.getCustomerId());
				cmdWizard.setDeviceMap(devMap);
				cmdWizard.setRcsMo(tmpCommand);
				cmdWizard.setEnforce(false);
				cmdWizard.setScheduledDate(new Date(scheduledTime));
				// no increment, only one command is there
				cmdWizard.setPackageName(PACKAGENAME_SYNC);
				cmdWizard.setCreatedBy(createdBy);
				
				Integer transitionIds[] = cmdWizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				return transitionIds[0];
			} catch (Exception e) {
				throw new SyncCreationException("could not create sync transition", e);
			} finally {
				/*
				 * remove the temporary command
				 */
				if (tmpCommand != null) {
					try {
						rcsMoBo.remove(tmpCommand.getId(), null);
					} catch (Exception e) {
						logger.error("could not remove temporary sync rcs object", e);
					}
				}
			}
		} else if (syncViaBES) {
			RcsMoBESOperation tmpOperation = null;
			try {
				/*
				 * create temporary operation and store to database
				 */
				BESOperation besSync = new BESOperation();	
				besSync.setName("Sync operation");
				besSync.setOperationType("sync");
				
				tmpOperation = new RcsMoBESOperation();
				tmpOperation.setName(PACKAGENAME_SYNC);
				tmpOperation.setInternalName("temporary sync operation");
				tmpOperation.setInvisible(true);
				tmpOperation.setVersion("1.0.0");
				tmpOperation.setOs(new Os[] {device.getOs()});
				tmpOperation.setProperties(new RcsMoProperty[0]); // don't set any to inherit process state
				tmpOperation.setBESOperation(besSync);
				
				// save to database
				rcsMoBo.setDetailed(tmpOperation, "[system]");
					
				/*
				 * prepare the transition(s)
				 */
				BESOperationWizard wizard = new BESOperationWizard();
				wizard.setCustomerId(this.getCustomerId());
				wizard.setDeviceMap(devMap);
				wizard.setRcsMo(tmpOperation);
				wizard.setEnforce(false);
				wizard.setScheduledDate(new Date());
				wizard.setPackageName(PACKAGENAME_SYNC);
				wizard.setCreatedBy(createdBy);
				
				Integer transitionIds[] = wizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				return transitionIds[0];
			} catch (Exception e) {
				throw new SyncCreationException("could not create sync transition", e);
			} finally {
				/*
				 * remove the temporary command
				 */
				if (tmpOperation != null) {
					try {
						rcsMoBo.remove(tmpOperation.getId(), null);
					} catch (Exception e) {
						logger.error("could not remove temporary sync rcs object", e);
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * this method locates the specified device
	 * @param device the device to locate
	 * @param createdBy identifies the transition creator
	 * @return the id of the locate transition
	 * @throws LocateException if the device can not be located
	 */
	public Integer locateDevice(final Device device, final String createdBy)
			throws LocateException {
		
		final Map<Device, DeviceGroup> devMap = new HashMap<Device, DeviceGroup>();
		devMap.put(device, device.getGroups()[0]);
		final OsBO osBo = new OsBO();
		osBo.setCustomerId(this.getCustomerId());
		final RcsMoBO rcsMoBo = new RcsMoBO();
		rcsMoBo.setCustomerId(this.getCustomerId());
		
		final DeviceInfo2 info = new DeviceInfo2(device);
		
		// Only clients that report locate support get the command. This method never returns null.
		if (!info.isClientFeatureSupportedLocate())
			throw new LocateException("locate command is not available for device \"" + device + "\"");
		
		/*
		 * create temporary command bundle and store the bundle to 
		 * the database
		 */
		RcsMoClientCommand tmpBundle = null;
		try {
			tmpBundle = new RcsMoClientCommand();
			tmpBundle.setName(PACKAGENAME_LOCATE);
			tmpBundle.setInternalName("commandBundle");
			tmpBundle.setInvisible(true);
			tmpBundle.setVersion("1.0.0");
			tmpBundle.setOs(osBo.getList(null));
			tmpBundle.setProperties(new RcsMoProperty[0]); // don't set any to inherit process state
				
			ClientCommand locate = new ClientCommand();
			locate.setName("Locate");
			tmpBundle.setClientCommands(new ClientCommand[] { locate });
			rcsMoBo.setDetailed(tmpBundle, "[system]");
			
			
			/*
			 * prepare the transition(s)
			 */
			CommandBundleTransferWizard cmdWizard = new CommandBundleTransferWizard();
			cmdWizard.setCustomerId(this.getCustomerId());
			cmdWizard.setDeviceMap(devMap);
			cmdWizard.setRcsMo(tmpBundle);
			cmdWizard.setEnforce(false);
			cmdWizard.setScheduledDate(new Date());
			cmdWizard.setPackageName(PACKAGENAME_LOCATE);
			cmdWizard.setCreatedBy(createdBy);

			Integer transitionIds[] = cmdWizard.createTransitions();
			if (transitionIds.length != 1)
				throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

			return transitionIds[0];
		} catch (Exception e) {
			throw new LocateException("could not create locate transition", e);
		} finally {
			// remove the temporary bundle
			if (tmpBundle != null) {
				try {
					rcsMoBo.remove(tmpBundle.getId(), null);
				} catch (Exception e) {
					logger.error("could not remove temporary locate rcs object", e);
				}
			}
		}
	}
	
	/**
	 * this method resets the login data of the specified device and deletes all data
	 * from the device, including installed apps, certificates, device information etc.
	 * 
	 * @param device the dto of the device to reset
	 * @param resetMdmAgent indicates whether MDM Agent data should be reset
	 * @param resetOmaDm indicates whether OMA DM data should be reset
	 * @param resetIOSMDM indicates whether iOS MDM data should be reset
	 * @throws ResetLoginDataException for all errors regarding the reset of device login data
	 */
	public void resetLoginData(
			DeviceDTO device, 
			boolean resetMdmAgent, 
			boolean resetOmaDm, 
			boolean resetIOSMDM) 
					throws ResetLoginDataException {
		resetLoginData(new Device(device), resetMdmAgent, resetOmaDm, resetIOSMDM);
	}
	
	
	/**
	 * this method resets the login data of the specified device and deletes all data
	 * from the device, including installed apps, certificates, device information etc.
	 * 
	 * @param device the device to reset data for
	 * @param resetMdmAgent indicates whether MDM Agent data should be reset
	 * @param resetOmaDm indicates whether OMA DM data should be reset
	 * @param resetIOSMDM indicates whether iOS MDM data should be reset
	 * @throws ResetLoginDataException for all errors regarding the reset of device login data
	 */
	public void resetLoginData(
			Device device, 
			boolean resetMdmAgent, 
			boolean resetOmaDm, 
			boolean resetIOSMDM) 
					throws ResetLoginDataException {
		DeviceProperty tmpProp;
		
		// Each flag clears the credentials of one protocol. Whatever the flags, resetAllDeviceData
		// runs at the end, so device data is reset even when all three are false.
		if (resetOmaDm) {
			// OMA DM
			device.removePropertyByName("OmaDmClientNonce");
			device.removePropertyByName("OmaDmClientPassword");
			device.removePropertyByName("OmaDmClientUsername");
			device.removePropertyByName("OmaDmServerId");
			device.removePropertyByName("OmaDmServerNonce");
			device.removePropertyByName("OmaDmServerPassword");
			// These flags are set to "0" only if they exist. Absent ones are not created.
			tmpProp = device.getPropertyByName("OmaDmBootstrapped");
			if (tmpProp != null)
				tmpProp.setValue("0");
			tmpProp = device.getPropertyByName("OmaDmTarmEstablished");
			if (tmpProp != null)
				tmpProp.setValue("0");
		}
		
		if (resetMdmAgent) {
			// smartMan client, OMA DS
			tmpProp = device.getPropertyByName("MDM Agent");
			if (tmpProp != null)
				tmpProp.setValue("0");
			
			// set back export method
			tmpProp = device.getPropertyByName("RCS_MCC");
			// The export method is restored only when both RCS_MCC and INITIAL_RCS_MCC exist.
			if (tmpProp != null) {
				DeviceProperty initial = device.getPropertyByName("INITIAL_RCS_MCC");
				if (initial != null)
					tmpProp.setValue(initial.getValue());
			}
			
			// remove xml protocol credentials
			device.removePropertyByName("XmlCommunicationClientNonce");
			device.removePropertyByName("XmlCommunicationClientPassword");
			device.removePropertyByName("XmlCommunicationClientUsername");
			
			// keep the current OMA DS credentials as previous credentials
			device.setProperty(
					"OmaDsClientPreviousPassword",
					device.getPropertyValue("OmaDsClientPassword"),
					"server");
			// Both copies into the Previous properties run before the blanking below. Swapping the
			// steps would store empty strings as the previous credentials.
			device.setProperty(
					"OmaDsClientPreviousUsername",
					device.getPropertyValue("OmaDsClientUsername"),
					"server");
			
			// clear the current OMA DS credentials
			device.setProperty(
					"OmaDsClientPassword",
					"",
					"server");
			device.setProperty(
					"OmaDsClientUsername",
					"",
					"server");
		}
		
		if (resetIOSMDM) {
			// iOS MDM
			// set back export method
			tmpProp = device.getPropertyByName("RCS_MCC");
			if (tmpProp != null) {
				DeviceProperty initial = device.getPropertyByName("INITIAL_RCS_MCC");
				if (initial != null)
					tmpProp.setValue(initial.getValue());
			}
			
			device.removePropertyByName("Apple push server token");
			device.removePropertyByName("iOS MDM Magic Value");
			device.removePropertyByName("iOS MDM NotNow timestamp");
			device.removePropertyByName("iOS MDM NotNow retries");
			tmpProp = device.getPropertyByName("iOS MDM configured");
			if (tmpProp != null)
				tmpProp.setValue("0");
		}
		
		// delete the other data
		resetAllDeviceData(device);
	}


	/**
	 * this method resets all device data, including installed apps, certificates, device information, etc.
	 * @param device the dto of the device to reset
	 */
	public void resetAllDeviceData(DeviceDTO device) {
		resetAllDeviceData(new Device(device));
	}
	
	/**
	 * this method resets all device data, including installed apps, certificates, device information, etc.
	 * @param device the device to reset
	 */
	public void resetAllDeviceData(Device device) {
		// clear last sync date
		device.dto.setLastSyncDate(null);
		
		// clear installed certificates
		if (device.dto.getInstalledCertificates() != null)
			device.dto.getInstalledCertificates().clear();
		
		// clear device infos
		if (device.dto.getDeviceInformation() != null)
			device.dto.getDeviceInformation().clear();
		
		// clear installed profiles
		if (device.dto.getInstalledProfiles() != null)
			device.dto.getInstalledProfiles().clear();
		
		// delete installed apps
		try {
			// Installed apps are deleted through a fresh core factory in a transaction of their
			// own, independent of this BO's factory. A failure is logged and the reset continues.
			SmDAOFactory tmpFactory = BoUtil.getInstance().getCoreDaoFactory();
			final InstalledAppDAO appDao = tmpFactory.getInstalledAppDAO();
			final InstalledAppSortFilter appFilter = new InstalledAppSortFilter();
			appFilter.setCustomer(device.getCustomerId());
			appFilter.setDeviceId(device.getId());
			tmpFactory.beginTransaction();
			final InstalledAppDTO[] oldApps = appDao.selectInstalledApp(appFilter);
			for (InstalledAppDTO oldApp : oldApps) {
				appDao.deleteInstalledApp(oldApp, "[system]");
			}
			tmpFactory.commitTransaction();
		} catch (Exception e) {
			logger.error("could not remove installed apps of device \"" + device + "\"", e);
		}
		
		// delete properties, but only if they are not marked as custom
		DeviceProperty[] properties = device.getProperties();
		Set<String> internalDeviceProperties = InternalDeviceProperties.getInternalDeviceProperties();
		String initialExportMethod = "";
		DeviceProperty rcsMccProp = null;
		int i = 0;
		// Kept are "custom" properties, "Device owner", internal device properties and
		// INITIAL_RCS_MCC. ActiveSync ID and ActiveSync ID Provision stay with an empty value, and
		// every other property is removed. The loop walks the array fetched before any removal.
		while (i < properties.length) {
			if (properties[i].getPropertyKey().equals("INITIAL_RCS_MCC")) {
				// this is a special property that should retain its value
				initialExportMethod = properties[i].getValue();
			} else {
				if (properties[i].getPropertyKey().equals("RCS_MCC"))
					rcsMccProp = properties[i];
					
				if (!"custom".equals(properties[i].getType())
						&& !properties[i].getPropertyKey().equals("Device owner")
						&& !internalDeviceProperties.contains(properties[i].getPropertyKey())
						) {
					// the activesync ids are kept with an empty value
					if (!properties[i].getPropertyKey().equals("ActiveSync ID")
								&& !properties[i].getPropertyKey().equals("ActiveSync ID Provision")) {
						// delete properties
						logger.debug("delete property \"" + properties[i].getPropertyKey() + "\"");
						device.removePropertyByName(properties[i].getPropertyKey());
					} else {
						// set the activesync ids to empty
						logger.debug("setting property \"" + properties[i].getPropertyKey() + "\" to empty value");
						properties[i].setValue("");
					}
				}
			}
			
			i++;
		}
		
		// handle initial_RCS_MCC
		if (initialExportMethod.length() == 0) {
			initialExportMethod = "SMS_HREF";
		}
		device.updatePropertyValue("RCS_MCC", initialExportMethod);
		
		// re-check the RCS export method property
		if (rcsMccProp != null) {
			// The RCS_MCC object captured in the loop is checked again, which may rewrite it based
			// on the phone number or e-mail address. A failure is only logged.
			try {
				checkPropertyRCS_MCC(device.getDeviceDTO(), rcsMccProp.getDevicePropertyDTO());
			} catch (PropertyCheckException e) {
				logger.warn("could not check export method property for device \"" + device + "\"", e);
			}
		}
		
		// write iOS device's imei to zero, so that the next sync can update it
		if (device.isIosDevice())
			device.updatePropertyValue("IMEI", "0");
	}

	
	/**
	 * previews the import of devices from bytes. <br>
	 * <br>
	 * validation errors are returned in the ImportEntry data
	 * @param data the data for import
	 * @return the import entries
	 * @throws ImportException for all errors and cases where no devices could be imported
	 */
	public List<DeviceImportEntry> importDevicesPreview(final byte[] data) throws ImportException {
		final DeviceImporter importer = new DeviceImporter();
		// The importer is scoped to this BO's customerId.
		importer.setCustomerId(this.customerId);
		return importer.previewData(data);
	}
	
	/**
	 * imports devices from bytes. <br>
	 * <br>
	 * validation errors are returned in the ImportEntry data<br>
	 * <br>
	 * this method finally stores the imported entries
	 * @param data the data for import
	 * @param importedBy the person who triggers the import
	 * @return the import entries
	 * @throws ImportException for all errors and cases where no devices could be imported
	 * @throws NoMoreDevicesAllowedException if the license does not allow more devices
	 */
	public List<DeviceImportEntry> importDevices(final byte[] data, final String importedBy) throws ImportException, NoMoreDevicesAllowedException {
		final DeviceImporter importer = new DeviceImporter();
		// The importer is scoped to this BO's customerId.
		importer.setCustomerId(this.customerId);
		return importer.importData(data, importedBy);
	}
	
	/**
	 * triggers the sending of a windows phone app activation by e-mail
	 * @param device the device to send the activation e-mail to
	 * @throws OperationFailedException for all kind of errors
	 */
	public void sendWpMDMAppActivation(final Device device) throws OperationFailedException {
		CustomerBO customerBo = new CustomerBO();
		final DeviceInfo2 info = new DeviceInfo2(device);
		
		// get device's customer
		Customer customer = null;
		try {
			customer = customerBo.getDetailed(device.getCustomerId());
		} catch (Exception e) {
			logger.error("could not find customer with id " + device.getCustomerId(), e);
			throw new OperationFailedException("could not find customer with id " + device.getCustomerId(), e);
		}
		
		// verify existence of needed properties
		String content = customer.getWinPhoneAppActivationContent();
		// Content, subject and originator must all be non-empty in the customer settings. A
		// missing one fails before any mail is built.
		if (content == null || content.isEmpty())
			throw new OperationFailedException("could not send wp app activiation, property content is missing");
		String subject = customer.getWinPhoneAppActivationSubject();
		if (subject == null || subject.isEmpty())
			throw new OperationFailedException("could not send wp app activiation, property subject is missing");
		String originator = customer.getWinPhoneAppActivationOriginator();
		if (originator == null || originator.isEmpty())
			throw new OperationFailedException("could not send wp app activiation, property originator is missing");
		
		// get needed data
		final String serverUrl = BoUtil.getInstance().getCoreServerFqdn(customer.getPropertyValue("core.ServerFqdn"));
		final ConfigSmsCreator configSmsCreator = new ConfigSmsCreator();
		String configLink = configSmsCreator.createWPActivationLink(device.dto);
		
		// replace fields
		content = content.replaceAll(
				"_ACTIVATIONTOKEN_",
				Matcher.quoteReplacement(info.getActivationToken()));
		// Placeholders are replaced with replaceAll. quoteReplacement makes "$" and "\" in the
		// inserted values literal, so a device name "A$1" is inserted as written. The token, name,
		// description, server URL and link must not be null.
		content = content.replaceAll(
				"_DEVICENAME_",
				Matcher.quoteReplacement(device.getName()));
		content = content.replaceAll(
				"_DEVICEDESCRIPTION_",
				Matcher.quoteReplacement(device.getDescription()));
		content = content.replaceAll(
				"_SERVERURL_",
				Matcher.quoteReplacement(serverUrl));
		content = content.replaceAll(
				"_CONFIG_LINK_",
				Matcher.quoteReplacement(configLink));
		
		// finally send e-mail
		MailerSettings mailersettings = new MailerSettings();
		mailersettings.setOriginator(originator);
		mailersettings.setSmtpHost(BoUtil.getInstance().getCoreEmailSmtpHost());
		mailersettings.setUsername(BoUtil.getInstance().getCoreEmailSmtpUsername());
		mailersettings.setPassword(BoUtil.getInstance().getCoreEmailSmtpPassword());
		// The only recipient is the device's e-mail address.
		mailersettings.setRecipients(new String[] { info.getEmailAddress() });
		mailersettings.setSubject(subject);
		try {
			final Mailer mailer = new Mailer(mailersettings);
			mailer.sendMail(content);
		} catch (Exception e) {
			logger.error("could not send wp app activiation", e);
			throw new OperationFailedException("could not send wp app activiation", e);
		}
	}
	
	/**
	 * triggers an apple push notification for app activation towards the specified device
	 * @param device the device to send the push notification to
	 * @throws ApplePushNotificationServiceException for all errors like misconfiguration, missing, etc.
	 */
	public void sendIOSMDMAppActivation(Device device) throws ApplePushNotificationServiceException {
		sendIOSMDMAppActivation(device.getDeviceDTO());
	}
	
	/**
	 * triggers an apple push notification for app activation towards the specified device
	 * @param device the device to send the push notification to
	 * @throws ApplePushNotificationServiceException for all errors like misconfiguration, missing, etc.
	 */
	public void sendIOSMDMAppActivation(DeviceDTO device) throws ApplePushNotificationServiceException {
		final DeviceInfo2 info = new DeviceInfo2(device);
		// Only iOS devices that are already MDM bootstrapped can receive the activation push.
		if (!info.isIOSDevice()) {
			throw new ApplePushNotificationServiceException("device \"" + device + "\" is not an iOS device");
		}
		
		if (!info.isIOSMDMAvailable()) {
			throw new ApplePushNotificationServiceException("device \"" + device + "\" is not iOS mdm bootstrapped");
		}
		
		CustomerUtils custUtils = new CustomerUtils(factory);
		final APNSConnectionManagerForApp manager = new APNSConnectionManagerForApp();
		manager.sendAppActivationPushNotification(device.getCustomerId(), info.getActivationToken(), info.getApplePushServerTokenForApp(), 
				BoUtil.getInstance().getCoreIOSAppActivationUrl(custUtils.getCustomerServerFqdn(device.getCustomerId())));
	}

	/**
	 * checks for os updates in the specified device
	 * @param device the device to check for os updates
	 * @throws UpdateException on update errors
	 * @return true if the device was changed, otherwise false
	 */
	public boolean updateDeviceOs(Device device) throws UpdateException {
		return updateDeviceOs(device.dto);
	}
	
	
	/**
	 * checks for os updates in the specified device
	 * @param device the device to check for os updates
	 * @throws UpdateException on update errors
	 * @return true if the device was changed, otherwise false
	 */
	public boolean updateDeviceOs(DeviceDTO device) throws UpdateException {
		DeviceInfo2 info = new DeviceInfo2(device);
		String reportedVersion = info.getReportedOsVersion();
		// An empty or missing reported version becomes "---", so all unknown versions of a
		// platform share one OS entry.
		if (reportedVersion == null || reportedVersion.length() == 0)
			reportedVersion = "---"; // placeholder for an unknown version
		// If the stored version already matches, false is returned without any lookup. The stored
		// OS version must not be null.
		if (device.getOsDTO().getVersion().equals(reportedVersion))
			return false;
		
		Os osToSet = null;
		OsSortFilter osFilter = new OsSortFilter();
		osFilter.setPlatform(device.getOsDTO().getPlatform());
		osFilter.setVersion(reportedVersion);
		OsBO osBo = new OsBO();
		Os oss[] = null;
		try {
			oss = osBo.getList(osFilter);
		} catch (Exception e) {
			throw new UpdateException("could not get list of os, filter=\"" + osFilter + "\"", e);
		}
		
		// The first OS matching platform and version is used. If there is none, an OS is created
		// as auto-detected by "[system]".
		if (oss != null && oss.length > 0) {
			osToSet = oss[0];
		} else {
			try {
				osToSet = osBo.createAutoDetectedOs(device.getOsDTO().getPlatform(), reportedVersion, "[system]");
			} catch (Exception e) {
				throw new UpdateException("could not insert new os", e);
			}
		}
		
		// Only the DTO changes. Saving is left to the caller.
		device.setOsDTO(osToSet.getOsDTO());
		return true;
	}
	
	/**
	 * checks whether or not the new password matches the e.g. complexity requirements
	 * @param device the device to set the new password for
	 * @param newPassword the new password to check
	 * @return true if the password matches, otherwise false
	 */
	private boolean isAndroidNewPasswordMatchingPolicy(final Device device, final String newPassword) {
		return true; // do not check
	}
	
	/**
	 * this method decommissions (remove everything) the specified device
	 * @param device the device to decommission
	 * @param createdBy the originator of the creation request
	 * @return the id of the decommissioning transition
	 * @throws DecommissionException on errors
	 */
	public Integer decommissionDevice(final Device device, final String createdBy) 
			throws DecommissionException {
		final Map<Device, DeviceGroup> devMap = new HashMap<Device, DeviceGroup>();
		devMap.put(device, device.getGroups()[0]);
		
		
		final DeviceInfo2 devInfo = new DeviceInfo2(device);
		final OsBO osBo = new OsBO();
		osBo.setCustomerId(this.getCustomerId());
		final RcsMoBO rcsMoBo = new RcsMoBO();
		rcsMoBo.setCustomerId(this.getCustomerId());
		
		// checks
		boolean decommissionAndroid = device.isAndroidDevice() && devInfo.isMdmAgentInstalled() && devInfo.isAndroidDeviceAdminActive();
		boolean decommissionIOSMDM = device.isIosDevice() && devInfo.isIOSMDMAvailable();
		boolean decommissionWindowsPhone = device.isWinPhoneDevice() && devInfo.isOmaDmBootstrapped();
		// Android needs the agent installed and device admin active, iOS needs MDM, and Windows
		// Phone needs an OMA DM bootstrap. Android is tried first, then iOS, then Windows Phone.
		if (!decommissionAndroid && !decommissionIOSMDM && !decommissionWindowsPhone)
			throw new DecommissionException("no decommission method available for device=\"" + device + "\"");

		if (decommissionAndroid) {
			// smartMan client, android
			RcsMoClientCommand tmpBundle = null;
			try {
				/*
				 * create temporary command bundle and store the bundle to 
				 * the database
				 */
				RcsMoProperty prop = new RcsMoProperty();
				// Unlike the other temporary bundles, this one carries
				// DecommissioningTransition=1.
				prop.setPropertyKey("DecommissioningTransition");
				prop.setValue("1");
				
				tmpBundle = new RcsMoClientCommand();
				tmpBundle.setName(PACKAGENAME_DECOMMISSION);
				tmpBundle.setInternalName("commandBundle");
				tmpBundle.setInvisible(true);
				tmpBundle.setVersion("1.0.0");
				tmpBundle.setOs(osBo.getList(null));
				tmpBundle.setProperties(new RcsMoProperty[] { prop });
				
				// create new command if supported by client or use deprecated one
				if (devInfo.isClientFeatureSupportedDecommission()) {
					// Clients that report decommission support get the Decommission command.
					// Others get androidDeviceAdminDeactivate.
					ClientCommand decommission = new ClientCommand();
					decommission.setName("Decommission");
					tmpBundle.setClientCommands(new ClientCommand[] { decommission });
				} else {
					ClientCommand deactivateDeviceAdmin = new ClientCommand();
					deactivateDeviceAdmin.setName("androidDeviceAdminDeactivate");
					tmpBundle.setClientCommands(new ClientCommand[] { deactivateDeviceAdmin });
				}
				
				rcsMoBo.setDetailed(tmpBundle, "[system]");
				
				
				/*
				 * prepare the transition(s)
				 */
				CommandBundleTransferWizard cmdWizard = new CommandBundleTransferWizard();
				cmdWizard.setCustomerId(this.getCustomerId());
				cmdWizard.setDeviceMap(devMap);
				cmdWizard.setRcsMo(tmpBundle);
				cmdWizard.setEnforce(false);
				cmdWizard.setScheduledDate(new Date());
				cmdWizard.setPackageName(PACKAGENAME_DECOMMISSION);
				cmdWizard.setCreatedBy(createdBy);

				Integer transitionIds[] = cmdWizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				return transitionIds[0];
			} catch (Exception e) {
				throw new DecommissionException("could not create decommissioning transition", e);
			} finally {
				// remove the temporary bundle
				if (tmpBundle != null) {
					try {
						rcsMoBo.remove(tmpBundle.getId(), null);
					} catch (Exception e) {
						logger.error("could not remove temporary decommissioning rcs object", e);
					}
				}
			}

		} else if (decommissionIOSMDM) {
			// On iOS, decommissioning removes the bootstrap profile.
			RcsMoIOSMDMCommand tmpCommand = null;
			try {
				/*
				 * create temporary command and store to database
				 */
				tmpCommand = IOSMDMCommandTools.createRemoveBootstrapProfileRcsMo(
							device, 
							UUID.randomUUID());
					
				/*
				 * prepare the transition(s)
				 */
				IOSMDMCommandTransferWizard cmdWizard = new IOSMDMCommandTransferWizard();
				cmdWizard.setCustomerId(this.getCustomerId());
				cmdWizard.setDeviceMap(devMap);
				cmdWizard.setRcsMo(tmpCommand);
				cmdWizard.setEnforce(false);
				cmdWizard.setScheduledDate(new Date());
				cmdWizard.setPackageName(PACKAGENAME_DECOMMISSION);
				cmdWizard.setCreatedBy(createdBy);
				
				Integer transitionIds[] = cmdWizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				return transitionIds[0];
			} catch (Exception e) {
				throw new DecommissionException("could not create decommissioning transition", e);
			} finally {
				/*
				 * remove the temporary command
				 */
				if (tmpCommand != null) {
					try {
						rcsMoBo.remove(tmpCommand.getId(), null);
					} catch (Exception e) {
						logger.error("could not remove temporary decommissioning rcs object", e);
					}
				}
			}
		} if (decommissionWindowsPhone) {
			// trigger the de-enrollment via OmaDm
			OmaDmCommandWizard cmdWizard = new OmaDmCommandWizard();
			cmdWizard.setCustomerId(this.getCustomerId());
			cmdWizard.setDeviceMap(devMap);
			cmdWizard.setEnforce(false);
			cmdWizard.setScheduledDate(new Date());
			cmdWizard.setPackageName(PACKAGENAME_DECOMMISSION);
			cmdWizard.setCreatedBy(createdBy);

			try {
				Os os[] = osBo.getList(null);
				
				// replace the generic rcs mo
				cmdWizard.setRcsMo(CommandTools.createDeviceDecommissionRcsMo(device, os));

				Integer transitionIds[] = cmdWizard.createTransitions();
				if (transitionIds.length != 1)
					throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

				return transitionIds[0];
			} catch (Exception e) {
				throw new DecommissionException("could not create decommission transition", e);
			}
		}
		
		throw new DecommissionException("no decommission method available for device=\"" + device + "\"");
	}
	

	/**
	 * this method triggers an air play mirroring request transition to the specified device and destination
	 * @param device the device to send the command to
	 * @param destinationName the AirPlay destination name
	 * @param destinationDeviceId the AirPlay destination device ID
	 * @param password the AirPlay password
	 * @param scanTime the AirPlay scan time
	 * @param createdBy identifies the transition originator
	 * @return the id of the request mirroring transition
	 * @throws AirPlayMirroringException if the transition can not be triggered
	 */
	public Integer requestAirPlayMirroring(final Device device, final String destinationName, final String destinationDeviceId, 
			final String password, final String scanTime, final String createdBy) throws AirPlayMirroringException {
		final Map<Device, DeviceGroup> devMap = new HashMap<Device, DeviceGroup>();
		devMap.put(device, device.getGroups()[0]);
		
		final DeviceInfo2 devInfo = new DeviceInfo2(device);
		final OsBO osBo = new OsBO();
		osBo.setCustomerId(this.getCustomerId());
		final RcsMoBO rcsMoBo = new RcsMoBO();
		rcsMoBo.setCustomerId(this.getCustomerId());
		
		// checks
		boolean available = devInfo.isIOSMDMAirPlayMirroringAvailable();
		// Requires iOS MDM AirPlay mirroring support. The destination, password and scan time are
		// passed into the command unchanged.
		if (!available)
			throw new AirPlayMirroringException("can not request mirroring for device=\"" + device + "\"");

		RcsMoIOSMDMCommand tmpCommand = null;
		try {
			/*
			 * create temporary command and store to database
			 */
			tmpCommand = IOSMDMCommandTools.createAirPlayRequestMirroringRcsMo(
						this.getCustomerId(), 
						osBo.getList(null), 
						UUID.randomUUID(),
						destinationName,
						destinationDeviceId,
						password,
						scanTime);
				
			/*
			 * prepare the transition(s)
			 */
			IOSMDMCommandTransferWizard cmdWizard = new IOSMDMCommandTransferWizard();
			cmdWizard.setCustomerId(this.getCustomerId());
			cmdWizard.setDeviceMap(devMap);
			cmdWizard.setRcsMo(tmpCommand);
			cmdWizard.setEnforce(false);
			cmdWizard.setScheduledDate(new Date());
			cmdWizard.setPackageName(PACKAGENAME_REQUESTMIRRORING);
			cmdWizard.setCreatedBy(createdBy);
			
			Integer transitionIds[] = cmdWizard.createTransitions();
			if (transitionIds.length != 1)
				throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

			return transitionIds[0];
		} catch (Exception e) {
			throw new AirPlayMirroringException("could not create AirPlay request mirroring transition", e);
		} finally {
			/*
			 * remove the temporary command
			 */
			if (tmpCommand != null) {
				try {
					rcsMoBo.remove(tmpCommand.getId(), null);
				} catch (Exception e) {
					logger.error("could not remove temporary AirPlay request mirroring rcs object", e);
				}
			}
		}
	}

	/**
	 * this method resets the app protection password of a device via the MDM Agent
	 * @param device the device to reset the app protection password for
	 * @param createdBy identifies the transition originator
	 * @return the id of the reset transition
	 * @throws UnlockException if the app protection password can not be reset
	 */
	public Integer resetAppProtectionPassword(final Device device, final String createdBy)
			throws UnlockException {
		
		final Map<Device, DeviceGroup> devMap = new HashMap<Device, DeviceGroup>();
		devMap.put(device, device.getGroups()[0]);
		final DeviceInfo2 devInfo = new DeviceInfo2(device);
		final OsBO osBo = new OsBO();
		osBo.setCustomerId(this.getCustomerId());
		final RcsMoBO rcsMoBo = new RcsMoBO();
		rcsMoBo.setCustomerId(this.getCustomerId());
		
		// Only clients that report this feature qualify. Every failure surfaces as
		// UnlockException.
		if (!devInfo.isClientFeatureSupportedResetAppProtectionPassword())
			throw new UnlockException("reset app protection password not available for device=\"" + device + "\"");
		
		// reset via smartman client
		RcsMoClientCommand tmpBundle = null;
		try {
			/*
			 * create temporary command bundle and store the bundle to 
			 * the database
			 */
			tmpBundle = new RcsMoClientCommand();
			tmpBundle.setName(PACKAGENAME_RESET_APP_PROTECTION_PASSWORD);
			tmpBundle.setInternalName("commandBundle");
			tmpBundle.setInvisible(true);
			tmpBundle.setVersion("1.0.0");
			tmpBundle.setOs(osBo.getList(null));
			tmpBundle.setProperties(new RcsMoProperty[0]); // don't set any to inherit process state
				
			// bundle with own reset command
			ClientCommand unlock = new ClientCommand();
			unlock.setName("resetAppProtectionPassword");
			tmpBundle.setClientCommands(new ClientCommand[] { unlock });
			rcsMoBo.setDetailed(tmpBundle, "[system]");
			
			
			/*
			 * prepare the transition(s)
			 */
			CommandBundleTransferWizard cmdWizard = new CommandBundleTransferWizard();
			cmdWizard.setCustomerId(this.getCustomerId());
			cmdWizard.setDeviceMap(devMap);
			cmdWizard.setRcsMo(tmpBundle);
			cmdWizard.setEnforce(false);
			cmdWizard.setScheduledDate(new Date());
			cmdWizard.setPackageName(PACKAGENAME_RESET_APP_PROTECTION_PASSWORD);
			cmdWizard.setCreatedBy(createdBy);

			Integer transitionIds[] = cmdWizard.createTransitions();
			if (transitionIds.length != 1)
				throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");

			return transitionIds[0];
		} catch (Exception e) {
			throw new UnlockException("could not create reset app protection password transition", e);
		} finally {
			// remove the temporary bundle
			if (tmpBundle != null) {
				try {
					rcsMoBo.remove(tmpBundle.getId(), null);
				} catch (Exception e) {
					logger.error("could not remove temporary reset app protection password rcs object", e);
				}
			}
		}
	}
	

	/**
	 * removes the SME profile from a device
	 * @param device the device to set the properties for
	 * @param createdBy the originator of the removal
	 * @throws OperationFailedException for all errors
	 */
	public void removeSMEProfile(final Device device, final String createdBy) throws OperationFailedException {
		// set device properties
		DeviceUtils devUtils = new DeviceUtils(factory);
	
		// set properties
		try {
			// Each property is saved on its own, so a failure part way leaves the earlier ones
			// stored. The changes are attributed to "[system]".
			devUtils.setPropertyAndSave(device.getId(), "SME profileName", "", "device", "[system]");
			devUtils.setPropertyAndSave(device.getId(), "SME unmanage", "1", "server", "[system]");
			devUtils.setPropertyAndSave(device.getId(), "SME lock", "0", "server", "[system]");
			devUtils.setPropertyAndSave(device.getId(), "SME reset", "0", "server", "[system]");
		} catch (Exception e) {
			throw new OperationFailedException("could not save device property", e);
		}
	}

	/**
	 * resets the SME password of the specified device
	 * @param device the device to reset the password for
	 * @param createdBy the originator of this operation
	 * @throws OperationFailedException when the device's SME password can not be reset
	 */
	public void resetSMEPassword(final Device device, final String createdBy) throws OperationFailedException {
		// set device properties
		DeviceUtils devUtils = new DeviceUtils(factory);
	
		// set property
		try {
			devUtils.setPropertyAndSave(device.getId(), "SME reset", "1", "server", "[system]");
		} catch (Exception e) {
			throw new OperationFailedException("could not save device property", e);
		}
	}

	/**
	 * locks the SME on the device
	 * @param device the device to lock
	 * @param createdBy the originator of this operation
	 * @throws OperationFailedException when the device's SME can not be locked
	 */
	public void lockSME(final Device device, final String createdBy) throws OperationFailedException {
		// set device properties
		DeviceUtils devUtils = new DeviceUtils(factory);
	
		// set property
		try {
			devUtils.setPropertyAndSave(device.getId(), "SME lock", "1", "server", "[system]");
		} catch (Exception e) {
			throw new OperationFailedException("could not save device property", e);
		}
	}

	/**
	 * unlocks the SME on the device
	 * @param device the device to unlock
	 * @param createdBy the originator of this operation
	 * @throws OperationFailedException when the device's SME can not be unlocked
	 */
	public void unlockSME(final Device device, final String createdBy) throws OperationFailedException {
		// set device properties
		DeviceUtils devUtils = new DeviceUtils(factory);
	
		// set property
		try {
			devUtils.setPropertyAndSave(device.getId(), "SME lock", "0", "server", "[system]");
		} catch (Exception e) {
			throw new OperationFailedException("could not save device property", e);
		}
	}
	
	/**
	 * changes the auto lock mode
	 * @param device the device to change the mode for
	 * @param createdBy the person who triggers the change
	 * @param mode a flag indicating whether auto lock should be enabled or not
	 * @throws OperationFailedException when the mode can not be changed
	 */
	public void changeSMEAutoLock(final Device device, final String createdBy, final Boolean mode) throws OperationFailedException {
		// set device properties
		DeviceUtils devUtils = new DeviceUtils(factory);
	
		// set property
		try {
			// mode is unboxed, so it must not be null. It is saved as "1" or "0".
			devUtils.setPropertyAndSave(device.getId(), "SME autoLock", mode ? "1" : "0", "server", "[system]");
		} catch (Exception e) {
			throw new OperationFailedException("could not save device property", e);
		}
	}
	
	/*
	 * ----------------------------------------------------------------------------
	 * NAC methods
	 * ----------------------------------------------------------------------------
	 */

	/**
	 * allows a device's network access
	 * @param device the device to allow network access for
	 * @param createdBy the person who triggered the operation
	 * @throws OperationFailedException when network access can not be allowed
	 */
	public void allowNac(final Device device, final String createdBy) throws OperationFailedException {
		// set device properties
		DeviceUtils devUtils = new DeviceUtils(factory);
	
		// set properties
		try {
			// The property is saved at once, attributed to "[system]".
			devUtils.setPropertyAndSave(device.getId(), "Network access allowed", "1", "server", "[system]");
		} catch (Exception e) {
			throw new OperationFailedException("could not save device property", e);
		}
	}
	
	/**
	 * denies a device's network access
	 * @param device the device to deny network access for
	 * @param createdBy the person who triggered the operation
	 * @throws OperationFailedException when network access can not be denied
	 */
	public void denyNac(final Device device, final String createdBy) throws OperationFailedException {
		// set device properties
		DeviceUtils devUtils = new DeviceUtils(factory);
	
		// set properties
		try {
			devUtils.setPropertyAndSave(device.getId(), "Network access allowed", "0", "server", "[system]");
		} catch (Exception e) {
			throw new OperationFailedException("could not save device property", e);
		}
	}
	
	/**
	 * changes the network access auto mode
	 * @param device the device to change network access auto mode for
	 * @param createdBy the person who triggered the operation
	 * @param mode the new network access auto mode
	 * @throws OperationFailedException when the network access auto mode can not be changed
	 */
	public void changeNacAutoMode(final Device device, final String createdBy, final Boolean mode) throws OperationFailedException {
		// set device properties
		DeviceUtils devUtils = new DeviceUtils(factory);
	
		// set properties
		try {
			// mode is unboxed, so it must not be null. It is saved as "1" or "0".
			devUtils.setPropertyAndSave(device.getId(), "Network access auto permission", mode ? "1" : "0", "server", "[system]");
		} catch (Exception e) {
			throw new OperationFailedException("could not save device property", e);
		}
	}
}
