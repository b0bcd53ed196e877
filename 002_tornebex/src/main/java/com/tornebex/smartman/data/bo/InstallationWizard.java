package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.communication.applevpp.AppleVPPClient;
import com.tornebex.smartman.communication.applevpp.entities.VPPLicenseWithUser;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.ComplianceViolationDAO;
import com.tornebex.smartman.data.dao.ComplianceViolationDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.exception.SmException;
import com.tornebex.smartman.iosmdm.UUID;
import com.tornebex.smartman.iosmdm.commands.IOSMDMCommandInstallApplication;
import com.tornebex.smartman.iosmdm.commands.IOSMDMCommandSettingsForApp;
import com.tornebex.smartman.iosmdm.managedapp.config.IOSManagedAppConfiguration;
import com.tornebex.smartman.iosmdm.managedapp.config.IOSManagedAppConfigurationParam;
import com.tornebex.smartman.phonebook.Distributor;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.aes.AES;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class InstallationWizard extends TransitionWizard
{
	/**
	 * Name of the device folder created when a File object cannot be pushed as a client command
	 * and must be fetched instead.
	 */
	private static final String PATH_DOWNLOAD = "Download";

    /**
     * Results of isInstalled. A matching version gives 2, a different version gives 1, and no
     * match or a failed lookup gives 0.
     */
    private static final int SOFTWARE_INSTALLED = 2;
    private static final int SOFTWARE_WRONG_VERSION_INSTALLED = 1;
    private static final int SOFTWARE_NOT_INSTALLED = 0;
    
    /**
     * For this bundle identifier on iOS 7 or later, any configuration stored on the file is
     * replaced by one generated from the activation token and server URL.
     */
    public static final String IOS_SMC_APP_IDENTIFIER = "com.dalvavio.mobilecontrol.mdmclient";
    
    /**
     * Keys under which the generated configuration sends the activation token and the server URL.
     */
    private static final String SMC_APP_PARAM_KEY_ACTIVATION_TOKEN = "activationtoken";
    private static final String SMC_APP_PARAM_KEY_SERVER_URL = "serverurl";
    
	/**
	 * The object to install. insertWizardSpecificData returns -3 while it is unset, and its type
	 * string ("File" or another) decides which command form is built.
	 */
	private RcsMo mo;
	/**
	 * Used only by the non-link client-command branch, where these flags decide which of the
	 * activateProcesses and silent parameters are sent.
	 */
	private boolean silent;
	private boolean activateProcesses;
	/**
	 * Read only by the iOS branch. When set, it stores just the Settings command and no
	 * InstallApplication command.
	 */
	private boolean configureOnly;
	
	@Override
    public RcsMo getRcsMo()
    {
	    return mo;
    }

	public void setRcsMo(RcsMo mo)
    {
    	this.mo = mo;
    }
	
    public boolean isSilent()
    {
    	return silent;
    }
	
	public void setSilent(boolean silent)
    {
    	this.silent = silent;
    }

	public boolean isActivateProcesses()
    {
    	return activateProcesses;
    }

	public void setActivateProcesses(boolean activate)
    {
    	activateProcesses = activate;
    }

	@Override
    public void setPackageName(String packageName)
    {
	    // The stored name gets a prefix, so "Mail" becomes "install: Mail".
	    super.setPackageName("install: " + packageName);
    }
	
    public boolean isConfigureOnly()
    {
        return configureOnly;
    }

    public void setConfigureOnly(boolean configureOnly)
    {
        this.configureOnly = configureOnly;
    }

    /**
     * The Device Wiped reset happens before the OS dispatch, so it is applied even when the chosen
     * branch later fails. A failure to save it is only logged and does not stop the install.
     */
    @Override
    protected int insertWizardSpecificData(SmDAOFactory daoFactory, FileDataDAO fileDataDao, TransitionDTO transition)
    {
		DeviceDTO device = transition.getDeviceDTO();
		DeviceInfo2 info = new DeviceInfo2(device);
		
		// Gives -3 for a missing object and -9 when checkOs rejects the object for this device's
		// OS.
		if(getRcsMo() == null) return -3;
		
		if(!checkOs(device, getRcsMo().getRcsMoDTO())) 
        {
			logger.error("Illegal os of RCSManagedObject=\""+getRcsMo().getRcsMoDTO()+"\" for installation on device=\""+device+"\"");
			return -9;
		}
		
		try
		{
			DeviceUtils devUtils = new DeviceUtils(daoFactory);
			
			devUtils.setProperty(device, "Device Wiped", "0", "server");
			devUtils.updateDeviceInTransaction(device, "[system]");
		} 
		catch (UpdateException e) 
		{
			logger.error("could not reset Device Wiped flag for device=\""+device+"\"", e);
		}

		if(info.isIOSDevice())
		{
			return handleIos(daoFactory, fileDataDao, transition);
		}
		else
		{
			return handleAndroidSymbianWinMobile(daoFactory, fileDataDao, transition);
		}
    }

	/**
	 * Returns false instead of throwing when the folder cannot be created, and the caller turns
	 * that into result -6.
	 */
	private boolean createDownloadPath(DeviceDTO device, FileDataDAO fileDataDao)
    {
		try
        {
			fileDataDao.createDeviceFolder(device, PATH_DOWNLOAD);
	        return true;
        }
        catch (IOException e)
        {
	        return false;
        }
    }
	
	/**
	 * Looks up installed apps whose identifier equals the object's internal name within the
	 * device's customer, and compares only the first match with the object's version. A lookup
	 * exception counts as not installed, so the caller will build an installPackage command.
	 */
	private int isInstalled(DeviceBO deviceBo, DeviceDTO device) 
    {
		if(getRcsMo() != null) 
        {
			InstalledAppSortFilter filter = new InstalledAppSortFilter();
			
			filter.setIdentifier(getRcsMo().getRcsMoDTO().getInternalName());
			filter.setCustomer(device.getCustomerId());
			
			InstalledApp[] items = null;
			
			try
            {
	            items = deviceBo.getInstalledAppsInTransaction(device, filter);
            }
            catch (Exception e)
            {
	            logger.warn("could not get installed apps of device \""+device+"\"", e);
	            return 0;
            }
            
			if(items.length != 0) 
            {
				InstalledApp item = items[0];
	
				// Plain string equality, so an installed "1.2" against an object version "1.2.0"
				// gives SOFTWARE_WRONG_VERSION_INSTALLED.
				if(item.getVersion().equals(getRcsMo().getRcsMoDTO().getVersion().toString())) 
                {
					return SOFTWARE_INSTALLED;
				}
                else
				{
					return SOFTWARE_WRONG_VERSION_INSTALLED;
				}
			}
		}

		return SOFTWARE_NOT_INSTALLED;
	}
	
	/**
	 * Returns null on every parse failure, which handleIos turns into -3.
	 */
	private Long extractAppStoreIdFromLink(String link)
	{
        Long id = null;
	    URL url = null;
	    
	    try
        {
	        url = new URL(link);
        }
        catch (MalformedURLException e)
        {
            logger.warn("could not create URL object from link \""+link+"\"");
            return null;
        }
	    
	    // A link whose path is /us/app/name/id123456789 yields 123456789. A query string such as
	    // ?mt=8 is not part of getPath, so it does not reach the parse. A path whose last "/id" is
	    // followed by letters, such as /idea, fails parsing and returns null.
	    int begin = url.getPath().lastIndexOf("/id");
	    if(begin < 0)
	    {
	    	logger.warn("could not find \"/id\" in link \""+link+"\"");
	    	return null;
	    }
	    
	    String tmp = url.getPath().substring(begin+"/id".length());
	    
	    try
	    {
	    	id = Long.parseLong(tmp);
	    }
	    catch (NumberFormatException e)
	    {
			logger.warn("could not convert id=\""+tmp+"\" to Integer (link \""+link+"\"");
			return null;
	    }
	    
	    logger.info("extracted AppStore id \""+id+"\" from link \""+link+"\"");
	    
	    return id;

	}
	
	/**
	 * Checks managed-app support, the File type and the configuration, then builds an
	 * InstallApplication command and an optional encrypted Settings command. It stores them in a
	 * new hidden object and points the transition at that object's id. -23 marks capability limits
	 * of the device, -3 bad object data, -12 internal failures and -2 a failed save.
	 */
	private Integer handleIos(SmDAOFactory daoFactory, FileDataDAO fileDataDao, TransitionDTO transition)
	{
		int result = 0;
		
		DeviceDTO device = transition.getDeviceDTO();
		DeviceInfo2 info = new DeviceInfo2(device);
		
		CustomerUtils customerUtils = new CustomerUtils(daoFactory);
		
		if(!info.isIOSMDMManagedAppsAvailable()) 
		{
			logger.info("iOS managed apps not supported for device=\""+device+"\"");
			return -23;
		}
		
		RcsMoBO bo = new RcsMoBO(daoFactory, fileDataDao);
		bo.setCustomerId(transition.getDeviceDTO().getCustomerId());
		
		if(!getRcsMo().getType().equals("File")) 
		{
			logger.warn("rcsMo is not of type \"File\"");
			return -3;
		}
		
		RcsMoFile moFile = (RcsMoFile) getRcsMo();
		InstallationLink installLink = null;
		// A failed lookup is only logged and leaves installLink null, which sends the install down
		// the manifest-URL path further below.
		try 
        {
	        installLink = bo.getInstallationLinkFromRcsMo(moFile);
        }
        catch(Exception e)
        {
	        logger.error("could not check installation link", e);
        }
		
		IOSManagedAppConfiguration appConfiguration = null;
		
		// A null configuration simply means no Settings command is built, unless configureOnly is
		// set.
		try 
        {
	        appConfiguration = moFile.getIosManagedAppConfiguration();
        }
        catch(UnknownException e)
        {
        	logger.error("could not read ios managed app configuration from property", e);
        	return -12;
        }
		
		// Spaces are removed and the text is compared as a Maven version. "6.1.3" is below "7", so
		// the flag is false, while "7.0" and "10.3" compare at or above it, so the flag is true.
		DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(device.getOsDTO().getVersion().replaceAll(" ", ""));
		DefaultArtifactVersion minVersion = new DefaultArtifactVersion("7");
		
		boolean supportsIos7Features = (actualVersion.compareTo(minVersion)>=0);
		
		// Discards whatever configuration the file carried and builds one from this device's
		// activation token and the activation URL derived from the customer's server FQDN.
		if(IOS_SMC_APP_IDENTIFIER.equals(moFile.getAppIdentifier()) && supportsIos7Features)
		{
			appConfiguration = new IOSManagedAppConfiguration();
			
			IOSManagedAppConfigurationParam tokenParam = new IOSManagedAppConfigurationParam();
			tokenParam.setType(IOSManagedAppConfigurationParam.ParamType.string);
			tokenParam.setParamValue(info.getActivationToken());
			tokenParam.setParamKey(SMC_APP_PARAM_KEY_ACTIVATION_TOKEN);
			appConfiguration.getParams().add(tokenParam);
			
			IOSManagedAppConfigurationParam serverUrlParam = new IOSManagedAppConfigurationParam();
			serverUrlParam.setType(IOSManagedAppConfigurationParam.ParamType.string);
			String activationUrl = BoUtil.getInstance().getCoreIOSAppActivationUrl(customerUtils.getCustomerServerFqdnInTransaction(device.getCustomerId()));
			serverUrlParam.setParamValue(activationUrl);
			serverUrlParam.setParamKey(SMC_APP_PARAM_KEY_SERVER_URL);
			appConfiguration.getParams().add(serverUrlParam);
		}
		
		// Configure-only needs both iOS 7 and a configuration. These early exits guarantee
		// settingsCommand is non-null when it is stored alone further below.
		if(isConfigureOnly() && !supportsIos7Features)
		{
			logger.warn("cannot create settings mdm command for device + \""+transition.getDeviceDTO()+"\" with ios version "+transition.getDeviceDTO().getOsDTO().getVersion());
			return -23;
		}

		if(isConfigureOnly() && appConfiguration == null)
		{
			logger.warn("cannot create settings mdm command without app configuration");
			return -3;
		}

		// When a link exists, it must yield an App Store id, so a malformed link returns -3
		// instead of falling back to the manifest install.
		Long appStoreId = null;
		if(installLink != null)
		{
			String link = installLink.getLink();
			appStoreId = extractAppStoreIdFromLink(link);
			
			if(appStoreId == null)
			{
				logger.warn("could not extract AppStore id from link \""+link+"\"");
				return -3;
			}
		}
		
		// The wrapper object copies name, OS and version from the file and is marked invisible.
		// Its internal name is prefixed, so "mail" becomes "wizard_AutoGenerated_mail".
		RcsMoIOSMDMCommand moSpecific = new RcsMoIOSMDMCommand();
		moSpecific.setInternalName("wizard_AutoGenerated_" + moFile.getInternalName());
		moSpecific.setName(moFile.getName());
		moSpecific.setOs(moFile.getOs());
		moSpecific.setVersion(moFile.getVersion());
		moSpecific.setInvisible(true);
		
		// Marks the generated object with DeleteWithTransition=1.
		RcsMoProperty property = new RcsMoProperty();
		property.setPropertyKey("DeleteWithTransition");
		property.setValue("1");
		moSpecific.setProperties(new RcsMoProperty[]{property});
		
		IOSMDMCommandInstallApplication cmd = null;
		
		// The same UUID is used in the plist request and in the stored command record.
		String commandUUID = UUID.randomUUID();
		
		if(appStoreId != null)
		{
    		try
            {
	            Customer customer = new Customer(customerUtils.loadCustomerInTransaction(device.getCustomerId()));
	            
	            // With no VPP token, or with no licenses for this App Store id, the command is
	            // built with its last flag false. The flag is true only when licenses exist, and
	            // that case additionally requires iOS 7.
	            String sToken = customer.getPropertyValue("apple.vpp.stoken");
	            if(sToken == null || sToken.isEmpty())
	            {
	            	cmd = new IOSMDMCommandInstallApplication(commandUUID, appStoreId, true, true, false);
	            }
	            else
	            {
	                AppleVPPClient vppClient = AppleVPPClient.getInstance(customer);
	                
	                List<VPPLicenseWithUser> licenses = vppClient.getLicenses(String.valueOf(appStoreId));
	                
	                if(licenses.isEmpty())
	                {
	                	cmd = new IOSMDMCommandInstallApplication(commandUUID, appStoreId, true, true, false);
	                }
	                else
	                {
	                	if(!supportsIos7Features)
	                	{
	                        logger.warn("could not create app installation, device \""+device+"\" does not support vpp app assignment");
	                        return -23;
	                	}
	                	
	                	cmd = new IOSMDMCommandInstallApplication(commandUUID, appStoreId, true, true, true);
	                }
	            }
	            
            }
            catch (Exception e)
            {
	            logger.error("could not check for installation with vpp app assignment", e);
	            // Any failure while loading the customer or querying licenses aborts with -12
	            // instead of falling back to a plain install.
	            return -12;
            }
		}
		else
		{
			// Without an App Store id, the app is installed from a manifest served by the file
			// servlet. Its auth token is the SHA-1 of the device UDID concatenated with the file
			// id.
			String authToken = null;
			
			String pwd = info.getUdid();
			try
			{
				authToken = RcsMoBO.getSHA1Hash(pwd + moFile.getId());   
			}
			catch(Exception e)
			{
				logger.error("could not compute password hash for input \""+pwd+"\"", e);
				return -12;
			}
			
			String manifestUrl = bo.createLinkToFileServlet(daoFactory, device, moFile.getRcsMoDTO(), authToken);
			
			// Drops the "&task=1" parameter from the servlet link before it is embedded in the
			// command.
			manifestUrl = manifestUrl.replaceAll("&task=1", "");
			
			// Escapes the URL for the XML plist. "&" must be replaced first, otherwise the "&"
			// inside "&lt;" and "&gt;" would be escaped again into "&amp;lt;".
			manifestUrl = manifestUrl.replaceAll("&", "&amp;");
			manifestUrl = manifestUrl.replaceAll("<", "&lt;");
			manifestUrl = manifestUrl.replaceAll(">", "&gt;");
			
			cmd = new IOSMDMCommandInstallApplication(commandUUID, manifestUrl, true, true);
		}
		
		IOSMDMCommand specificCommand = new IOSMDMCommand();
		specificCommand.setName("InstallApplication");
		specificCommand.setCommandUUID(commandUUID);
		specificCommand.setPlist(cmd.requestToPlistXml());
		specificCommand.setRcsObjectId(getRcsMo().getId());
		
		IOSMDMCommand settingsCommand = null;
		
        if(appConfiguration != null)
        {
        	// A Settings command targets the app by bundle identifier, so an empty identifier
        	// returns -3 even though the install command was already built.
        	if(moFile.getAppIdentifier() == null || moFile.getAppIdentifier().isEmpty())
        	{
        		logger.warn("could not create managed app configuration, because app identifier is not set");
        		return -3;
        	}
        	
            String settingsUUID = UUID.randomUUID();
            
        	settingsCommand = new IOSMDMCommand();
        	settingsCommand.setName("Settings");
        	settingsCommand.setCommandUUID(settingsUUID);
        	
        	IOSMDMCommandSettingsForApp settingsCmd = new IOSMDMCommandSettingsForApp(settingsUUID, appConfiguration, moFile.getAppIdentifier());

        	// The Settings plist is stored encrypted and encoded from its UTF-8 bytes, while the
        	// InstallApplication plist above is stored as plain XML.
        	AES aes = new AES();
        	
        	try
            {
                settingsCommand.setPlist(aes.encryptAndEncode(settingsCmd.requestToPlistXml().getBytes("UTF-8")));
            }
            catch (Exception e)
            {
            	logger.error("could not decrypt managed app settings command", e);
            	return -12;
            }
        	
        	settingsCommand.setRcsObjectId(getRcsMo().getId());
        }
        
		// The resulting command list is: Settings alone for configure-only; install alone when
		// there is no configuration or the device is below iOS 7; otherwise install followed by
		// Settings.
		if(isConfigureOnly())
		{
			moSpecific.setIOSMDMCommands(new IOSMDMCommand[] {settingsCommand});
		}
		else
		{
			if(settingsCommand == null || !supportsIos7Features)
			{
				moSpecific.setIOSMDMCommands(new IOSMDMCommand[] {specificCommand});
			}
			else
			{
				moSpecific.setIOSMDMCommands(new IOSMDMCommand[] {specificCommand, settingsCommand});
			}
		}
		
		// The object is saved first and its id is read afterwards to link the transition. A save
		// error returns -2 and leaves the transition's object id unchanged.
		try 
        {
	        bo.setDetailedInTransaction(moSpecific, transition.getCreatedBy());
			
	        transition.setRcsobjectId(moSpecific.getId());
        }
        catch(SmException e) 
        {
        	logger.error("Could not create transition specific object=\""+moSpecific.toString()+"\" for device=\""+device+"\"", e);
			return -2;
		}
        catch (IOException e)
        {
        	logger.error("Could not create transition specific object=\""+moSpecific.toString()+"\" for device=\""+device+"\"", e);
			return -2;
		}
		
		return result;
	}
	
	/**
	 * Handles non-iOS devices. It may first reset compliance for an agent enrollment, then detects
	 * whether the File object is delivered by link. It either builds a hidden client-command
	 * object, assigns the original object together with a Download folder, or returns -4 when
	 * there is no agent.
	 */
	private Integer handleAndroidSymbianWinMobile(SmDAOFactory daoFactory, FileDataDAO fileDataDao, TransitionDTO transition)
	{
		int result = 0;
		DeviceUtils devUtils = new DeviceUtils(daoFactory);
		DeviceDTO device = transition.getDeviceDTO();
		DeviceInfo2 info = new DeviceInfo2(device);
		// the mdm agent on Symbian is always installed via link
		boolean isClientInstallationOnSymbian = false;
		// A Symbian agent install always skips the client-command branch further below.
		if (info.isSymbianDevice() && getRcsMo().getRcsMoDTO().getInternalName().equals("mdmAgent")){
			logger.info("installation of mdm agent to a Symbian device. Export will happen via link, no matter what RCS_MCC is set for the device.");
			isClientInstallationOnSymbian = true;
		}

		// Enrolling the agent on an unmanaged device deletes all of the device's compliance
		// violations, marks it compliant, stamps EnrollmentTimestamp with the current milliseconds
		// and sets SkipComplianceCheck to 1. Any failure here is only logged and the install
		// continues.
		if(!device.getManaged() && getRcsMo().getRcsMoDTO().getInternalName().equals("mdmAgent"))
		{
			try
    		{

    			ComplianceViolationDAO violationDao = daoFactory.getComplianceViolationDAO();
    			ComplianceViolationSortFilter violationFilter = new ComplianceViolationSortFilter();
    			violationFilter.setCustomer(device.getCustomerId());
    			violationFilter.setDeviceId(device.getId());
    			
    			ComplianceViolationDTO[] violations = null;
    			violations = violationDao.selectComplianceViolation(violationFilter);

    			for(ComplianceViolationDTO violation : violations)
    			{
    				violationDao.deleteComplianceViolation(violation, "[system]");
    			}
    			
    			device.setCompliant(true);
    			devUtils.setProperty(device, "EnrollmentTimestamp", String.valueOf(System.currentTimeMillis()), "server");
    			devUtils.setProperty(device, "SkipComplianceCheck", "1", "server");
    			devUtils.updateDeviceInTransaction(device, "[system]");
    		}
    		catch(UpdateException e)
    		{
    			logger.error("could not reset Device Wiped flag for device=\""+device+"\"", e);
    		}
            catch (Exception e)
            {
            	logger.error("could not delete compliance violation for device \""+device+"\"", e);
            }
		}

		// Only File objects can carry an installation link. A lookup failure is logged and treated
		// as no link.
		boolean isApplicationLink = false;
		RcsMo tmpRcsMo = getRcsMo();
		String linkedPackageUrl = null;
		if (tmpRcsMo.getType().equals("File")){
			try
			{
				RcsMoFile tmpRcsMoFile = (RcsMoFile) tmpRcsMo;
				RcsMoBO rcsMoBo = new RcsMoBO();
				rcsMoBo.setCustomerId(transition.getCustomerId());
				InstallationLink installLink = rcsMoBo.getInstallationLinkFromRcsMo(tmpRcsMoFile);

				if(installLink != null){
					linkedPackageUrl = installLink.getLink();
					isApplicationLink = true;
				}

			}
			catch(Exception e)
			{
				logger.error("could not check installation link", e);
			}
		}
		// A client command is sent only when an agent is installed, this is not a Symbian agent
		// install, and a link exists only if the client supports OpenUrl. For example, a linked
		// package on a client without OpenUrl support goes to the download-folder fallback below.
		if ((info.isMdmAgentInstalled())&&(!isClientInstallationOnSymbian)
				&& (!isApplicationLink || info.isClientFeatureSupportedOpenUrl()))
		{
			DeviceBO deviceBo = new DeviceBO(daoFactory, fileDataDao);
			int installed = isInstalled(deviceBo, device);

			// Without enforce, an already installed app with the same version gives -8. A
			// different version still proceeds and becomes an update.
			if(!transition.getEnforce() && installed == SOFTWARE_INSTALLED) {
				logger.error("RCSManagedObject=\""+getRcsMo().getRcsMoDTO()+"\" already installed for device=\""+device+"\"");
				return -8;
			} 
			// Non-File objects get no wrapper, and the transition points straight at the object
			// itself.
			if("File".equals(getRcsMo().getType())) {
				RcsMoBO bo = new RcsMoBO(daoFactory, fileDataDao);
				bo.setCustomerId(transition.getDeviceDTO().getCustomerId());
			
				RcsMoFile moFile = (RcsMoFile) getRcsMo();

				if(moFile != null) {
					RcsMoClientCommand moCommand = new RcsMoClientCommand();
					moCommand.setInternalName("wizard_AutoGenerated_" + moFile.getInternalName());
					moCommand.setName(moFile.getName());
					moCommand.setOs(moFile.getOs());
					moCommand.setVersion(moFile.getVersion());
					moCommand.setInvisible(true);

					RcsMoProperty property = new RcsMoProperty();
					property.setPropertyKey("DeleteWithTransition");
					property.setValue("1");
					moCommand.setProperties(new RcsMoProperty[]{property});

					ClientCommand[] commands = null;

					// Builds the package command with parameters internalName, internalVersion and
					// file id. The activateProcesses and silent parameters are added depending on
					// the flags.
					if(!isApplicationLink) {
						List<ClientCommandParameter> paramList = new ArrayList<ClientCommandParameter>();
						ClientCommandParameter param = null;

						commands = new ClientCommand[1];

						commands[0] = new ClientCommand();

						// 1 is SOFTWARE_WRONG_VERSION_INSTALLED.
						if(installed == 1){
							// a different version is installed, so send updatePackage instead of installPackage
							commands[0].setName("updatePackage");
						} else {
							commands[0].setName("installPackage");
						}

						param = new ClientCommandParameter();
						param.setName("internalName");
						param.setTextValue(moFile.getInternalName());
						paramList.add(param);

						param = new ClientCommandParameter();
						param.setName("internalVersion");
						param.setTextValue(moFile.getInternalVersion().toString());
						paramList.add(param);

						param = new ClientCommandParameter();
						param.setName("file");
						param.setNumericValue(moFile.getId());
						paramList.add(param);

						// When not silent, both activateProcesses and silent ("0") are sent. When
						// silent, the silent parameter is omitted and activateProcesses is sent
						// only when it is "0".
						if(!isSilent())	{
							param = new ClientCommandParameter();
							param.setName("activateProcesses");
							param.setTextValue(isActivateProcesses()?"1":"0");
							paramList.add(param);

							param = new ClientCommandParameter();
							param.setName("silent");
							param.setTextValue(isSilent()?"1":"0");
							paramList.add(param);
						}
						else
						{
							if (!isActivateProcesses())
							{
								param = new ClientCommandParameter();
								param.setName("activateProcesses");
								param.setTextValue(isActivateProcesses()?"1":"0");
								paramList.add(param);
							}
						}

						// The list always holds at least three entries, so the presized array is
						// either filled exactly or replaced by a larger one with no null slots.
						commands[0].setParameter(paramList.toArray(new ClientCommandParameter[3]));
	
						moCommand.setClientCommands(commands);
					} else {
						//create open URL command
						commands = new ClientCommand[1];

						commands[0] = new ClientCommand();
						commands[0].setName("OpenUrl");

						// For a linked package, the client is asked to open the link URL, titled
						// with the file name and typed "install".
						ClientCommandParameter[] params = new ClientCommandParameter[3];
						params[0] = new ClientCommandParameter();
						params[0].setName("url");
						params[0].setTextValue(linkedPackageUrl);

						params[1] = new ClientCommandParameter();
						params[1].setName("title");
						params[1].setTextValue(moFile.getName());

						params[2] = new ClientCommandParameter();
						params[2].setName("type");
						params[2].setTextValue("install");

						commands[0].setParameter(params);

						moCommand.setClientCommands(commands);
					}

					// The match is case-insensitive, so "SmartPhonebook Pro" matches. The
					// customer's phonebook distribution for the device is cleaned and distributed
					// again, and any failure is only logged.
					if(moFile != null && moFile.getName().toLowerCase().contains("smartPhonebook".toLowerCase())){
						logger.info("is smartPhonebook installation, cleaning old data");

						try
						{
							CustomerBO cBO = new CustomerBO();
							Customer dc = cBO.getDetailed(bo.getCustomerId());
							Distributor dist = new Distributor(BoUtil.getInstance().getCoreDaoFactory(), BoUtil.getInstance().getCoreFileDataDAO(), dc.getCustomerDTO());
							dist.cleanDistribution(device);
							dist.distribute(device, false, true);
						}
						catch(Exception e)
						{
							logger.error("could not clean phonebook distribution", e);
						}
					}

					// A failed save sets result -2, but the transition is still linked to the
					// command object's id on the next step.
					try {
						bo.setDetailedInTransaction(moCommand, transition.getCreatedBy());
					}
					catch(SmException e) {
						logger.error("Could not create transition specific object=\""+moCommand.toString()+"\" for device=\""+device+"\"", e);
						result = -2;
					} 
					catch (IOException e) 
					{
						logger.error("Could not create transition specific object=\""+moCommand.toString()+"\" for device=\""+device+"\"", e);
						result = -2;
					}
	
					transition.setRcsobjectId(moCommand.getId());
				}
			} else {
				transition.setRcsobjectId(getRcsMo().getId());
			}
		} else if("File".equals(getRcsMo().getType())) {
			// Used when no client command can be sent. The transition points at the original File
			// object, and a Download folder is created for the device; if that fails, the result
			// is -6.
			transition.setRcsobjectId(getRcsMo().getId());
			
			if(!createDownloadPath(transition.getDeviceDTO(), fileDataDao)) {
				logger.error("Could not create download directory for for device=\""+device+"\"");
				result = -6;
			}	
		} else {
			// Reached for a non-File object when the client-command conditions are not met.
			logger.error("No mdm agent installed for device=\""+device+"\"");
			result = -4;
		}
		return result;
	}
}
