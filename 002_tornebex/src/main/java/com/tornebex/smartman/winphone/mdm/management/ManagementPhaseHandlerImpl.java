/*
 * Runs the management phase of a Windows Phone OMA DM session as a state machine, one step per
 * device message. handlePhaseStart must run first. It loads the device's assigned profile to apply
 * and the one to remove, or a pending wipe/unenroll command object, into fields that the later
 * steps read. handlePhaseMessage handles the Status and Results of the commands sent last, appends
 * the next batch to the response and switches state. Every command sent is recorded in commandMap
 * under its command ID, so returned status codes can be written back as results. handlePhaseEnd
 * saves the assignments and a transition that holds all recorded commands.
 */
package com.tornebex.smartman.winphone.mdm.management;

import com.tornebex.smartman.communication.SyncConnectorException;
import com.tornebex.smartman.data.bo.AssignedRcsMoSortFilter;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.File;
import com.tornebex.smartman.data.bo.InstalledCertificate;
import com.tornebex.smartman.data.bo.OmaDmCommand;
import com.tornebex.smartman.data.bo.OmaDmCommandParameter;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoOmaDmCommand;
import com.tornebex.smartman.data.bo.RcsMoWinPhoneProfile;
import com.tornebex.smartman.data.bo.exception.FillPlaceholdersException;
import com.tornebex.smartman.data.bo.exception.UnauthorizedDeviceException;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;
import com.tornebex.smartman.data.bo.winphoneconfig.EasAccount;
import com.tornebex.smartman.data.bo.winphoneconfig.PasswordPolicy;
import com.tornebex.smartman.data.bo.winphoneconfig.Payload;
import com.tornebex.smartman.data.bo.winphoneconfig.Restrictions;
import com.tornebex.smartman.data.bo.winphoneconfig.Result;
import com.tornebex.smartman.data.bo.winphoneconfig.RootCertificate;
import com.tornebex.smartman.data.bo.winphoneconfig.WindowsPhoneConfig;
import com.tornebex.smartman.data.dao.AssignedRcsMoDAO;
import com.tornebex.smartman.data.dao.AssignedRcsMoDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.InstalledCertificateDTO;
import com.tornebex.smartman.data.dao.InstalledProfileDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.scheduler.TransitionFilter;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.aes.AES;
import com.tornebex.smartman.tools.x509.CertInfo;
import com.tornebex.smartman.winphone.enroll.DalvavioEnrollmentTokenProvider;
import com.tornebex.smartman.winphone.mdm.TransitionHelper;
import com.tornebex.smartman.winphone.mdm.WinPhoneMDMEngine;
import com.tornebex.smartman.winphone.mdm.WinPhoneMDMManager;
import com.tornebex.smartman.winphone.mdm.exception.ProtocolException;
import com.tornebex.smartman.winphone.mdm.protocol.IdGenerator;
import com.tornebex.smartman.winphone.mdm.protocol.elements.AbstractCommand;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Add;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Atomic;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Data;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Delete;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Exec;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Get;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Item;
import com.tornebex.smartman.winphone.mdm.protocol.elements.ItemizedCommand;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Meta;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Replace;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Results;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Sequence;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Status;
import com.tornebex.smartman.winphone.mdm.protocol.elements.SyncBody;
import com.tornebex.smartman.winphone.mdm.protocol.elements.SyncML;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Target;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Holds the state of one management session in instance fields. handlePhaseStart sets the device,
 * engine, ID generator and a fresh command map, and each later step reads these fields.
 */
public class ManagementPhaseHandlerImpl implements ManagementPhaseHandler, Serializable
{
	private static final long serialVersionUID = -5831394833924723644L;
	
/**
 * Parameter type stored on the OmaDmCommand records built here for certificate and ActiveSync
 * account deletions.
 */
private static final String CMD_DELETE = "delete";
/**
 * Node names that update commands for an existing ActiveSync account never overwrite.
 * isUserConfiguredItems matches the first three as suffixes and ContentTypes anywhere in the URI.
 */
private static final String EAS_USER_CONFIGURED_NODE_CONTENT_TYPES = "ContentTypes";
private static final String EAS_USER_CONFIGURED_NODE_LOGGING = "Logging";
private static final String EAS_USER_CONFIGURED_NODE_MAILAGEFILTER = "MailAgeFilter";
private static final String EAS_USER_CONFIGURED_NODE_SCHEDULE = "Schedule";
/**
 * Appended to a node path in a Get target, so the device returns the whole subtree as one Results
 * item per node.
 */
private static final String NODE_QUERY_STRUCTDATA = "?list=StructData";
/**
 * Each account node below this root is named after its GUID, wrapped in URL-encoded braces (%7B
 * and %7D). The account parser and the account Delete targets both rely on this form.
 */
private static final String NODE_VENDOR_MSFT_ACTIVE_SYNC_ACCOUNTS = "./Vendor/MSFT/ActiveSync/Accounts";
private static final String NODE_VENDOR_MSFT_ENTERPRISE_APP_MANAGEMENT = "./Vendor/MSFT/EnterpriseAppManagement";
private static final String NODE_VENDOR_MSFT_DM_CLIENT_PROVIDER = "./Vendor/MSFT/DMClient/Provider";
private static final String NODE_VENDOR_MSFT_DEVICE_LOCK_PROVIDER = "./Vendor/MSFT/DeviceLock/Provider";
private static final String NODE_VENDOR_MSFT_DEVICE_LOCK = "./Vendor/MSFT/DeviceLock";
private static final String NODE_DEV_INFO = "./DevInfo";
private static final String NODE_DEV_DETAIL = "./DevDetail";
private static final String NODE_VENDOR_MSFT_CERTIFICATE_STORE = "./Vendor/MSFT/CertificateStore";
/**
 * extractCertificateData shortens My/User to User, so that URIs from this store split into store,
 * hash and property like those from the other stores.
 */
private static final String NODE_VENDOR_MSFT_CERTIFICATE_STORE_MY_USER = "./Vendor/MSFT/CertificateStore/My/User";
private static final String NODE_VENDOR_MSFT_CERTIFICATE_STORE_CA = "./Vendor/MSFT/CertificateStore/CA";
private static final String NODE_VENDOR_MSFT_CERTIFICATE_STORE_ROOT = "./Vendor/MSFT/CertificateStore/ROOT";
/**
 * Read without the StructData suffix. Its status and value feed the "Storage card status" property
 * and the storage restriction checks.
 */
private static final String NODE_VENDOR_MSFT_STORAGE_DISABLE = "./Vendor/MSFT/Storage/Disable";
/**
 * Queried during the information step. updateInstalledProfiles compares any payload node ending in
 * /DeviceEncryption/Enabled against the value reported for this node.
 */
private static final String NODE_VENDOR_MSFT_REGISTRY_HKLM_SOFTWARE_MICROSOFT_DEVICE_ENCRYPTION_ENABLED = "./Vendor/MSFT/Registry/HKLM/Software/Microsoft/DeviceEncryption/Enabled";
private static Logger logger = Logger.getLogger(ManagementPhaseHandlerImpl.class);
  private WinPhoneMDMEngine   engine;
  /**
   * Every command and container draws its ID from here. IDs are therefore distinct within the
   * session, which lets them serve as commandMap keys and match the CmdRef of replies.
   */
  private IdGenerator         cmdIdGen;
  private SmDAOFactory        factory;
  private DeviceUtils         devUtil;
  /**
   * Device of this session. Its properties, installed profiles and installed certificates are
   * changed in place while messages are handled.
   */
  private DeviceDTO           sessionDevice;
  
  /**
   * Current step. handlePhaseMessage switches on it, and it is set only by handlePhaseStart and
   * switchState.
   */
  private ManagementPhaseState state;
  /**
   * Personalized config from the profile assignment with action install or verify. It stays null
   * when there is none or when loading it failed, and then no apply commands are built.
   */
  private WindowsPhoneConfig     phoneConfigToApply;
  private RcsMoWinPhoneProfile   winphoneProfileRcsMoToApply;
  /**
   * Assignment that handlePhaseEnd marks installed with action verify, whatever status codes the
   * device returned.
   */
  private AssignedRcsMoDTO       assignedProfileRcsMoToApply;
  /**
   * Config from the profile assignment with action remove. It is the source of all removal
   * commands.
   */
  private WindowsPhoneConfig     phoneConfigToRemove;
  private RcsMoWinPhoneProfile   winphoneProfileRcsMoToRemove;
  /**
   * Assignment that handlePhaseEnd deletes once the session ends.
   */
  private AssignedRcsMoDTO       assignedProfileRcsMoToRemove;
  private List<AssignedRcsMoDTO> enterpriseAppsAssignedRcsMoList;
  /**
   * Command IDs of the Get and Replace commands whose replies are read later, found by comparing
   * against the reply's CmdRef. commandRefReplaceAET stays null unless a token Replace was sent.
   */
  private String              commandRefGetCertificateStore;
  private String              commandRefGetRestrictions;
  private String              commandRefGetEasAccounts;
  private String              commandRefGetAppManagement;
  private String              commandRefReplaceAET;
  /**
   * Business object for loading and saving managed objects, scoped to the device's customer in
   * handlePhaseStart.
   */
  private RcsMoBO                          rcsMoBo;
  /**
   * Maps a command ID string to the OmaDmCommand record behind that command. Result handlers copy
   * the device's status content into the record, and handlePhaseEnd saves all records with the
   * transition.
   */
  private Map<String, OmaDmCommand>        commandMap;
  /**
   * Results of the information reply keyed by CmdRef. Created once and only added to, so a later
   * entry with the same CmdRef replaces the earlier one.
   */
  private Map<String, Results>             informationResults;
  /**
   * Status entries of the information reply keyed by CmdRef. The restriction and account builders
   * read them to learn whether a node exists.
   */
  private Map<String, Status>              informationStati;
  /**
   * Maps a certificate hash (the path segment after the store name) to every node URI where the
   * device reported it. extractCertificateData rebuilds it on each call, and the Delete builders
   * read it.
   */
  private Map<String, List<String>>        certificateHashToNode;
  private Map<String, String> enterpriseIdToEnrollmentToken;
  /**
   * GUIDs of the ActiveSync accounts reported by the device. Stays null until the account Get
   * result arrives; a null set makes every configured account get create commands.
   */
  private Set<String>                      deviceEASAccounts;
  /**
   * Config stored as the device's only installed profile. When it has the same payload UUID as the
   * config to apply, its certificates and accounts that the new version drops are deleted.
   */
  private WindowsPhoneConfig               activeWindowsPhoneConfig;
  /**
   * Earliest matching transition for the device with status 6, found at phase start. When set,
   * handlePhaseEnd updates it instead of creating a new transition.
   */
  private TransitionDTO                    activeTransition;
  /**
   * Set when the active transition refers to an OMA DM command object. Its presence sends the
   * session down the wipe/unenroll path instead of profile management.
   */
  private RcsMoOmaDmCommand                wipeOrUnenrollMo;
  /**
   * Starts true each session and is cleared when placeholder filling fails. handlePhaseEnd uses it
   * to choose which transition states to record.
   */
  private boolean                          personalizeSucceed;
  /**
   * Token fetched while the information commands are built. Once its Replace succeeds, its
   * certificate expiry is saved on the device.
   */
  private ApplicationEnrollmentToken       aet;

  /**
   * Resets the session state and either takes up a pending wipe/unenroll transition and returns
   * early, or loads the device's assignments. From those it keeps at most one profile to apply and
   * one to remove. Errors are logged and never thrown, so the session goes on with whatever was
   * loaded.
   */
  @Override
  public void handlePhaseStart(DeviceDTO device, WinPhoneMDMEngine engine, IdGenerator cmdIdGen, String dmSessionId,
    boolean serverInitiatedSession, SyncBody respBody) throws ProtocolException
  {
    logger.debug(new StringBuilder().append("handlePhaseStart() for sessionId=\"").append(engine.getHttpSessionId()).append("\"").toString());
    this.sessionDevice = device;
    this.cmdIdGen = cmdIdGen;
    this.engine = engine;
    commandMap = new HashMap<String, OmaDmCommand>();
    enterpriseIdToEnrollmentToken = new HashMap<String, String>();
    personalizeSucceed = true;
    factory = engine.getFactory();
    devUtil = new DeviceUtils(factory);
    rcsMoBo = new RcsMoBO(factory, BoUtil.getInstance().getCoreFileDataDAO());
    rcsMoBo.setCustomerId(device.getCustomerId());
    state = ManagementPhaseState.STATE_START;
    // The management phase spans several messages. The final flag is set only in the step that
    // finishes the state machine.
    respBody.setFinal(false);
    AssignedRcsMoDTO[] assignedRcsMos = null;
    try
    {
      // One transaction covers the transition lookup and the assignment select. Both exit paths
      // below commit, and an exception in the outer try rolls it back.
      factory.beginTransaction();
      activeTransition = findActiveTransition();
      if(activeTransition != null)
      {
        logger.info(new StringBuilder().append("found active transition for device \"").append(sessionDevice).append("\"").toString());
        RcsMo mo = rcsMoBo.getDetailedInTransaction(activeTransition.getRcsobjectId());
        // Only an OMA DM command object turns the session into wipe/unenroll. The early return
        // skips the commit further down, so the transaction is committed here first.
        if(mo instanceof RcsMoOmaDmCommand)
        {
          wipeOrUnenrollMo = (RcsMoOmaDmCommand)mo;
          factory.commitTransaction();
          // we handle the transition as device wipe/unenroll
          return;
        }
      }
      // If the active transition refers to any other kind of object, execution goes on here with
      // activeTransition still set. handlePhaseEnd will then update that transition.
      AssignedRcsMoDAO assignedRcsMoDao = factory.getAssignedRcsMoDAO();
      AssignedRcsMoSortFilter filter = new AssignedRcsMoSortFilter();
      filter.setDeviceId(sessionDevice.getId());
      assignedRcsMos = assignedRcsMoDao.selectAssignedRcsMo(filter);
      factory.commitTransaction();
      // Runs after the commit because it reads only the in-memory device and not the database.
      loadInstalledProfiles();
      // Each object is loaded outside the transaction. A failure on one assignment is logged, and
      // the loop moves on to the next.
      for (AssignedRcsMoDTO assignedRcsMo : assignedRcsMos)
      {
        try
        {
          RcsMo mo = rcsMoBo.getDetailed(assignedRcsMo.getRcsObjectId());
          String moType = mo.getType();
          // Both install and verify lead to applying the profile. handlePhaseEnd sets the action
          // to verify, so the same profile is applied again in later sessions.
          if( (moType.equals("WinPhoneProfile"))
            && (("install".equals(assignedRcsMo.getAction()) || ("verify".equals(assignedRcsMo.getAction())))))
          {
            // The first profile whose config loads is kept, and later ones are only logged. If the
            // first fails to load, the field stays null and the next profile assignment can still
            // be taken.
            if(winphoneProfileRcsMoToApply != null)
            {
              logger.error(new StringBuilder().append("Found more than one assigned winphone profile to install for device \"").append(sessionDevice).append("\"").toString());
            }
            else
            {
              phoneConfigToApply = getPhoneConfigFromRcsMo(mo);
              if(phoneConfigToApply != null)
              {
                winphoneProfileRcsMoToApply = (RcsMoWinPhoneProfile)mo;
                assignedProfileRcsMoToApply = assignedRcsMo;
                logger.info(new StringBuilder().append("Found winphone profile to apply: \"").append(mo).append("\"").toString());
              }
            }
          }
          else if( (moType.equals("WinPhoneProfile")) && ("remove".equals(assignedRcsMo.getAction())))
          {
            if(winphoneProfileRcsMoToRemove != null)
            {
              logger.error(new StringBuilder().append("Found more than one assigned winphone profile to remove for device \"").append(sessionDevice).append("\"").toString());
            }
            else
            {
              phoneConfigToRemove = getPhoneConfigFromRcsMo(mo);
              if(phoneConfigToRemove != null)
              {
                winphoneProfileRcsMoToRemove = (RcsMoWinPhoneProfile)mo;
                assignedProfileRcsMoToRemove = assignedRcsMo;
                logger.info(new StringBuilder().append("Found winphone profile to remove: \"").append(mo).append("\"").toString());
              }
            }
          }
          else if( (moType.equals("File")))
          {
            if(("install".equals(assignedRcsMo.getAction())))
            {
              // files are not installed by this handler
            }
          }
        }
        catch(Exception e)
        {
          logger.error(new StringBuilder().append("Could not select assigned rcs mos for device \"").append(sessionDevice).append("\"").toString());
        }
      }
    }
    catch(Exception e)
    {
      logger.error(new StringBuilder().append("Could not load assigned rcsmo list for device \"").append(sessionDevice).append("\"").toString(), e);
      factory.rollbackTransaction();
    }
  }

  /**
   * Parses the installed profile only when exactly one is installed. With none, several, or a
   * parse error, the field stays null, and later steps remove no certificates or accounts from an
   * earlier version.
   */
  private void loadInstalledProfiles()
  {
    activeWindowsPhoneConfig = null;
    try
    {
      Set<InstalledProfileDTO> activeProfiles = sessionDevice.getInstalledProfiles();
      if(activeProfiles.size() == 1)
      {
        InstalledProfileDTO installedProfile = activeProfiles.iterator().next();
        activeWindowsPhoneConfig = WindowsPhoneConfig.fromXml(installedProfile.getProfileData());
      }
    }
    catch(Exception e)
    {
      logger.error("could not load phone config from installed profile", e);
    }
  }

  /**
   * Reads the profile file, decrypts it if needed, fills device-specific placeholders and parses
   * the XML. Returns null when the object has no files or any step fails. A placeholder failure
   * also clears personalizeSucceed, which changes the transition handlePhaseEnd records.
   */
  private WindowsPhoneConfig getPhoneConfigFromRcsMo(RcsMo mo)
  {
    try
    {
      // The exception is caught by the generic handler below, so a wrong type only makes the
      // method return null.
      if( ! mo.getType().equals("WinPhoneProfile"))
      {
        throw new WrongRcsMoTypeException(new StringBuilder().append("RcsMo.type must be \"WinPhoneProfile\" but is \"").append(mo.getType()).append("\"").toString());
      }
      RcsMoWinPhoneProfile phoneProfile = (RcsMoWinPhoneProfile)mo;
      File[] moFiles = phoneProfile.getFiles();
      if(moFiles != null)
      {
        // Only the first attached file is read. An empty file array would throw here and also end
        // in null.
        InputStream in = rcsMoBo.getFileInputStream(phoneProfile, moFiles[0]);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        int read;
        byte[] buf = new byte[4096];
        // Copies the whole stream in 4096-byte chunks until read signals end of stream.
        while((read = in.read(buf)) > 0)
          bout.write(buf, 0, read);
        byte[] bytes = bout.toByteArray();
        AES aes = new com.tornebex.smartman.tools.aes.AES();
        // The AES helper decides from the bytes themselves whether they are encrypted, so plain
        // and encrypted profile files are both accepted.
        if(aes.isEncrypted(bytes))
          bytes = aes.decrypt(bytes);
        // Decoded with the platform default charset.
        String profile = new String(bytes);
        // Zeroes the decrypted bytes once the text has been copied into the String.
        Arrays.fill(bytes, (byte)0);
        WinPhoneConfigPersonalizer personalizer = new WinPhoneConfigPersonalizer();
        // Placeholders are filled per device using the object's system ID ref. A
        // FillPlaceholdersException thrown here is the case handled by the first catch.
        profile = personalizer.personalizeProfile(profile, sessionDevice, engine.getFactory(), mo.getSystemIdRef());
        WindowsPhoneConfig windowsPhoneConfig = WindowsPhoneConfig.fromXml(profile);
        return windowsPhoneConfig;
      }
      else
      {
        return null;
      }
    }
    catch(FillPlaceholdersException e)
    {
      personalizeSucceed = false;
      logger.error(new StringBuilder().append("Could not personalize WinPhone 8 MDM for device=\"").append(sessionDevice).append("\". Reason: ").append(e.getMessage()).toString());
      return null;
    }
    catch(Exception e)
    {
      logger.error(new StringBuilder().append("could not load phone config from RcsMo \"").append(mo).append("\"").toString(), e);
      return null;
    }
  }

  /**
   * Saves the outcome in one transaction: marks the applied profile and app assignments installed,
   * deletes the removed profile's assignment, rewrites certificate results, and records a
   * transition holding every command in commandMap. The manager post-processing runs afterwards
   * even if the transaction was rolled back. The success argument is only logged.
   */
  @Override
  public void handlePhaseEnd(boolean success)
  {
    logger.debug(new StringBuilder().append("handlePhaseEnd(").append(success).append(") for sessionId=\"").append(engine.getHttpSessionId()).append("\"").toString());
    AssignedRcsMoDAO dao = factory.getAssignedRcsMoDAO();
    try
    {
      factory.beginTransaction();
      if(assignedProfileRcsMoToApply != null)
      {
        assignedProfileRcsMoToApply.setStatus("installed");
        // With action verify, the next session picks this assignment again as the profile to
        // apply.
        assignedProfileRcsMoToApply.setAction("verify");
        dao.updateAssignedRcsMo(assignedProfileRcsMoToApply, "[system]");
      }
      if(assignedProfileRcsMoToRemove != null)
      {
        dao.deleteAssignedRcsMo(assignedProfileRcsMoToRemove, "[system]");
      }
      if(enterpriseAppsAssignedRcsMoList != null)
      {
        for (AssignedRcsMoDTO assignedEnterpriseApp : enterpriseAppsAssignedRcsMoList)
        {
          assignedEnterpriseApp.setStatus("installed");
          assignedEnterpriseApp.setAction("verify");
          dao.updateAssignedRcsMo(assignedEnterpriseApp, "[system]");
        }
      }
      // Snapshot of all records. The order comes from HashMap values and is not defined.
      int count = commandMap.size();
      OmaDmCommand[] omaDmCommands = new OmaDmCommand[count];
      omaDmCommands = commandMap.values().toArray(omaDmCommands);
      for (OmaDmCommand omaDmCommand : omaDmCommands)
      {
        String omaDmResult = omaDmCommand.getResult();
        // For certificate install records only, a result of 418 is stored as 215. Every other
        // result is kept as returned.
        if(omaDmCommand.getName().equals("InstallCertificateCommand"))
        {
          if(omaDmResult != null)
          {
            if(omaDmCommand.getResult().equals(Integer.toString(418)))
            {
              omaDmCommand.setResult(Integer.toString(215));
            }
          }
        }
      }
      TransitionHelper transitionHelper = new TransitionHelper();
      // With an active transition, the command object is saved with its updated results and that
      // transition is moved to state 8. No new transition is created.
      if(activeTransition != null)
      {
        try
        {
          rcsMoBo.setDetailedInTransaction(wipeOrUnenrollMo, "[system]");
        }
        catch(Exception e)
        {
          // A failure to save the object is only logged, and the transition update below still
          // runs.
          logger.error(new StringBuilder().append("Could not update wipe/unenroll RcsMo \"").append(wipeOrUnenrollMo).append("\"").toString());
        }
        transitionHelper.updateTransitionInTransaction(factory, activeTransition, (short)8, (short)0, new Date());
      }
      else
      {
        // After successful personalization a transition is created in state 7 and immediately
        // updated to 8. Otherwise it is created in state -3 with code -42 and left there.
        if(personalizeSucceed)
        {
          logger.info(new StringBuilder().append("create management session transition for device \"").append(sessionDevice).append("\" with state \"").append(7).append("\"").toString());
          TransitionDTO createdTransition = transitionHelper.createOmaDmTransitionInTransaction(factory, "Management session", sessionDevice, (short)7, (short)0, omaDmCommands);
          transitionHelper.updateTransitionInTransaction(factory, createdTransition, (short)8, (short)0, new Date());
        }
        else
        {
          logger.info(new StringBuilder().append("create management session transition for device \"").append(sessionDevice).append("\" with state \"").append(-3).append("\"").toString());
          transitionHelper.createOmaDmTransitionInTransaction(factory, "Management session", sessionDevice, (short)-3, (short)-42, omaDmCommands);
        }
      }
      // Single commit. Any of the caught exceptions below rolls back every change above, including
      // the assignment updates.
      factory.commitTransaction();
    }
    catch(UpdateException e)
    {
      factory.rollbackTransaction();
      logger.error(new StringBuilder().append("Could not update assigned rcs mo object \"").append(assignedProfileRcsMoToApply).append("\"").toString(), e);
    }
    catch(DeleteException e)
    {
      factory.rollbackTransaction();
      logger.error(new StringBuilder().append("Could not delete assigned rcs mo object \"").append(assignedProfileRcsMoToRemove).append("\"").toString(), e);
    }
    catch(InsertException e)
    {
      factory.rollbackTransaction();
      logger.error(new StringBuilder().append("Could not create transition for device \"").append(sessionDevice).append("\"").toString(), e);
    }
    // Post-processing runs whether the transaction committed or rolled back; its failure is only
    // logged.
    WinPhoneMDMManager manager = new WinPhoneMDMManager();
    try
    {
      manager.postprocessSync(this.sessionDevice);
    }
    catch(SyncConnectorException e)
    {
      logger.error(new StringBuilder().append("could not post process oma dm message for sessionDevice with id=").append(sessionDevice.getId()).toString(), e);
    }
  }

  /**
   * Advances the state machine by one device message. It handles the replies to the previous
   * batch, appends the next batch to the response, and switches state. The step that finishes sets
   * the final flag and calls handlePhaseEnd directly, so phase end runs within this call.
   */
  @Override
  public void handlePhaseMessage(SyncML request, SyncML response) throws ProtocolException
  {
    logger.debug(new StringBuilder().append("handlePhaseMessage() for sessionId=\"").append(engine.getHttpSessionId()).append("\"").toString());
    boolean finished = false;
    // Never changed below, so handlePhaseEnd always receives true from here.
    boolean success = true;
    // Example with only a profile to apply: START sends the information Gets. GET_INFORMATION
    // sends the apply commands. APPLY_CURRENT_PROFILE handles their statuses, gets no app commands
    // and falls through to INSTALL_APPLICATIONS. That step sends the Gets again and moves to
    // FINALIZE, which reads them and finishes.
    switch(state)
    {
      case STATE_START:
      {
        // wipeOrUnenrollMo is set only by handlePhaseStart when a pending transition refers to a
        // command object.
        if(wipeOrUnenrollMo == null)
        {
          createGetInformationCommands(request, response);
          switchState(ManagementPhaseState.STATE_GET_INFORMATION);
        }
        else
        {
          createWipeOrUnenrollCommands(request, response);
          switchState(ManagementPhaseState.STATE_DEVICE_WIPE_OR_UNENROLL);
        }
        break;
      }
      case STATE_GET_INFORMATION:
      {
        // The reply is processed before the UDID check, so device properties and the status maps
        // are current when the check runs.
        handleGetInformationResults(request);
        // check for already registered devices with the same UDID
        String udid = null;
        DeviceDTO[] udidDevices = null;
        TransitionDTO[] successfulEnrollmentTransitions = null;
        try
        {
          // Reads the device's UDID, all devices with that UDID, and this device's enrollment
          // transitions with package "winphoneenroll: " and status 100 or 200. On failure the
          // arrays stay null, the check below is skipped and management goes on.
          factory.beginTransaction();
          udid = devUtil.getProperty(sessionDevice, "UDID");
          udidDevices = devUtil.getDeviceByPropertyInTransaction("UDID", udid);
          TransitionDAO transitionDao = factory.getTransitionDAO();
          TransitionFilter transitionFilter = new TransitionFilter();
          transitionFilter.setCustomer(sessionDevice.getCustomerId());
          transitionFilter.setDeviceId(sessionDevice.getId());
          transitionFilter.setPackageName("winphoneenroll: ");
          transitionFilter.setStatus(new Integer[]
          { Integer.valueOf(100), Integer.valueOf(200) });
          successfulEnrollmentTransitions = transitionDao.selectTransition(transitionFilter);
          factory.commitTransaction();
        }
        catch(Exception e)
        {
          factory.rollbackTransaction();
          logger.warn(new StringBuilder().append("could not query devices with the same UDID or transitions for device \"").append(sessionDevice).append("\"").toString(), e);
        }
        try
        {
          // The device counts as unauthorized when two or more devices share its UDID, or when the
          // only match is another device. Example: [this device] goes on, [other device] or [this,
          // other] unenrolls, and no match goes on.
          if( udidDevices != null && ( (udidDevices.length > 1)
            || (udidDevices.length == 1 && ( ! udidDevices[0].getId().equals(sessionDevice.getId())))))
          {
            if(successfulEnrollmentTransitions != null)
            {
              for (TransitionDTO transition : successfulEnrollmentTransitions)
              {
                // Each found enrollment transition is moved to state -3 with code -29 through the
                // static helper, outside the transaction above.
                TransitionHelper.updateTransition(transition.getId(), Short.valueOf((short)-3), Short.valueOf((short)-29), new Date());
              }
            }
            StringBuilder sb = new StringBuilder();
            sb.append(new StringBuilder().append("device unauthorized, found other device with the same UDID=\"").append(udid).append("\"").toString());
            for (DeviceDTO dto : udidDevices)
            {
              sb.append(", \"");
              sb.append(dto);
              sb.append("\"");
            }
            logger.info(sb.toString());
            // Thrown and caught at once, to leave the check and take the unenroll path with the
            // log text.
            throw new UnauthorizedDeviceException(sb.toString());
          }
        }
        catch(UnauthorizedDeviceException e)
        {
          // State is switched before the command is built. The next reply goes to
          // handleWipeOrUnenrollResults, which records nothing for this Exec because
          // createUnenrollCommand does not register it.
          switchState(ManagementPhaseState.STATE_DEVICE_WIPE_OR_UNENROLL);
          createUnenrollCommand(request, response);
          break;
        }
        // Fixed order: removal, then apply, then applications. The first step that produces
        // commands is sent now, and the later ones follow in the next messages through the
        // fall-through below.
        boolean deleteCommandsCreated = createRemoveProfileCommands(request, response);
        if(deleteCommandsCreated)
        {
          switchState(ManagementPhaseState.STATE_DELTE_OLD_PROFILE);
          break;
        }
        boolean applyCommandsCreated = createApplyProfileCommands(request, response);
        if(applyCommandsCreated)
        {
          switchState(ManagementPhaseState.STATE_APPLY_CURRENT_PROFILE);
          break;
        }
        boolean commandsCreated = createAppManagementCommands(request, response);
        if(commandsCreated)
        {
          switchState(ManagementPhaseState.STATE_INSTALL_APPLICATIONS);
          break;
        }
        // Nothing to send, so the session finishes in this message.
        switchState(ManagementPhaseState.STATE_FINISHED);
        finished = true;
        response.getSyncBody().setFinal(true);
        break;
      }
      // No break at the end of this case: without apply commands, control falls into the next
      // cases in order.
      case STATE_DELTE_OLD_PROFILE:
      {
        // Always true here, because this case is entered only in this state. The same guard in the
        // next cases is what tells direct entry from fall-through.
        if(state == ManagementPhaseState.STATE_DELTE_OLD_PROFILE)
        {
          handleRemoveProfileResults(request);
        }
        boolean applyCommandsCreated = createApplyProfileCommands(request, response);
        if(applyCommandsCreated)
        {
          switchState(ManagementPhaseState.STATE_APPLY_CURRENT_PROFILE);
          break;
        }
      }
      case STATE_APPLY_CURRENT_PROFILE:
      {
        // True only when this case was entered directly. When reached by fall-through from the
        // removal step, state is still STATE_DELTE_OLD_PROFILE, so apply results are not handled.
        if(state == ManagementPhaseState.STATE_APPLY_CURRENT_PROFILE)
        {
          handleApplyProfileResults(request);
        }
        boolean commandsCreated = createAppManagementCommands(request, response);
        if(commandsCreated)
        {
          switchState(ManagementPhaseState.STATE_INSTALL_APPLICATIONS);
          break;
        }
      }
      case STATE_INSTALL_APPLICATIONS:
      {
        // createAppManagementCommands never returns true, so this state is never current here and
        // handleAppManagementResults is not reached.
        if(state == ManagementPhaseState.STATE_INSTALL_APPLICATIONS)
        {
          handleAppManagementResults(request);
        }
        // The finalize step sends the same Gets again, so the device's state after the changes is
        // read back. The commandRef fields take the new IDs.
        createFinalizeCommands(request, response);
        switchState(ManagementPhaseState.STATE_FINALIZE);
        break;
      }
      // Wipe/unenroll takes one round trip: the reply statuses become results and the session
      // finishes.
      case STATE_DEVICE_WIPE_OR_UNENROLL:
      {
        handleWipeOrUnenrollResults(request);
        switchState(ManagementPhaseState.STATE_FINISHED);
        // The final flag is set on the response here.
        response.getSyncBody().setFinal(true);
        finished = true;
        break;
      }
      case STATE_FINALIZE:
      {
        // handleFinalizeCommand refreshes properties and certificates from the reply.
        // updateInstalledProfiles then compares the reported values with the applied config.
        handleFinalizeCommand(request);
        updateInstalledProfiles(request);
        switchState(ManagementPhaseState.STATE_FINISHED);
        response.getSyncBody().setFinal(true);
        finished = true;
        break;
      }
    }
    if(finished)
    {
      handlePhaseEnd(success);
    }
  }

  /**
   * Copies the status content of each Sequence command into its record. A 404 on a node under the
   * certificate store is stored as 211. Example: a Delete of ./Vendor/MSFT/CertificateStore/ROOT/X
   * answered with 404 gets result "211".
   */
  private void handleWipeOrUnenrollResults(SyncML message)
  {
    List<Status> statusList = message.getSyncBody().getStatusList();
    
    for(Status status : statusList)
    {
      OmaDmCommand omaDmCommand  = commandMap.get(status.getCmdRef());
      if(omaDmCommand != null)
      {
        // Reads the status data before the null check below, so it expects data on every status
        // that matches a record.
        if(status.getData().getContent().equals(String.valueOf(404)))
        {
          OmaDmCommandParameter[] param = omaDmCommand.getParameter();
          // Only the first parameter's node decides whether this is a certificate store node.
          String node = param[0].getNode();
          if(node.startsWith(NODE_VENDOR_MSFT_CERTIFICATE_STORE + "/"))
          {
            omaDmCommand.setResult(String.valueOf(211));
            continue;
          }
        }
        Data data = status.getData();
        if(data != null)
        {
          omaDmCommand.setResult(status.getData().getContent());
        }
      }
    }
  }

  /**
   * Turns the stored command list of the wipe/unenroll object into protocol commands in one
   * Sequence. Names other than Delete, Exec and Replace are skipped and get no record. Each
   * parameter becomes one Item with its target and, when present, data and format.
   */
  private void createWipeOrUnenrollCommands(SyncML request, SyncML response)
  {
    RcsMoOmaDmCommand rcsDmCommand = wipeOrUnenrollMo;
    OmaDmCommand[] commands = rcsDmCommand.getCommands();
    Sequence sequence = new Sequence(cmdIdGen.next());
    for(OmaDmCommand omaDmCommand : commands)
    {
      String cmd = omaDmCommand.getName();
      ItemizedCommand command = null;
      if(cmd.equals("Delete"))
      {
        command = new Delete(cmdIdGen.next());
      }
      else if(cmd.equals("Exec"))
      {
        command = new Exec(cmdIdGen.next());
      }
      else if(cmd.equals("Replace"))
      {
        command = new Replace(cmdIdGen.next());
      }
      if(command != null)
      {
        OmaDmCommandParameter[] parameters = omaDmCommand.getParameter();
        for(OmaDmCommandParameter param : parameters)
        {
          Item item = new Item();
          item.setTarget(new Target(param.getNode()));
          if(param.getValue() != null)
          {
            item.setData(new Data(param.getValue()));
          }
          if(param.getFormat() != null)
          {
            Meta meta = new Meta();
            meta.setFormat(param.getFormat());
            item.setMeta(meta);
          }
          command.addItem(item);
        }
        sequence.addCommand(command);
        // Registered under the child command's ID, because replies carry a status per command and
        // handleWipeOrUnenrollResults looks up that ID.
        commandMap.put(command.getCmdID().toString(), omaDmCommand);
      }
    }
    // The Sequence is added even when no command name matched and it is empty.
    response.getSyncBody().addCommand(sequence);
  }

  /**
   * Sends one Exec on the DMClient Unenroll node, with the device's OMA DM server ID as data,
   * inside a Sequence. The command is not added to commandMap, so its status is not recorded.
   */
  private void createUnenrollCommand(SyncML request, SyncML response)
  {
    Sequence sequence = new Sequence(cmdIdGen.next());
    ItemizedCommand command = new Exec(cmdIdGen.next());
    Item item = new Item();
    item.setTarget(new Target("./Vendor/MSFT/DMClient/Unenroll"));
    item.setData(new Data(new DeviceInfo2(sessionDevice).getOmaDmServerId()));
    command.addItem(item);
    sequence.addCommand(command);
    response.getSyncBody().addCommand(sequence);
  }

  /**
   * Rebuilds the device's installed profile set from the config just applied. It compares the
   * values the device reported with the values each payload should have set, writes a status into
   * each payload, and stores the config XML as the only installed profile. Without a config to
   * apply, the set is replaced by an empty one.
   */
  private void updateInstalledProfiles(SyncML message)
  {
    SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
    Set<InstalledProfileDTO> installedProfiles = new HashSet<InstalledProfileDTO>();
    if(phoneConfigToApply != null)
    {
      // we build the status per WinPhoneConfig container
      List<Results> resultList = message.getSyncBody().getResultList();
      // collect all node values reported by the device
      Map<String, String> nodeToValueMap = new HashMap<String, String>();
      // A later item for the same URI replaces an earlier one. An item without Data maps to null,
      // which counts as a mismatch below.
      for(Results result : resultList)
      {
        List<Item> items = result.getItems();
        for(Item item : items)
        {
          Data data = item.getData();
          nodeToValueMap.put(item.getSource().getLocURI(), (data == null) ? null : data.getContent());
        }
      }
      // nodes and values that should have been set, per payload
      Map<String, Map<String, String>> payloadUuidToNodeToValueMap = new HashMap<String, Map<String, String>>();
      Collection<Payload> payloads = phoneConfigToApply.getAllPayloads();
      for(Payload payload : payloads)
      {
        Map<String, String> payloadNodes = new HashMap<String, String>();
        // Expected values come from building the payload's commands again for this device. If a
        // node appears more than once, the last parameter's value wins.
        List<OmaDmCommand> omaDmCmds = payload.toOmaDmCommands(sessionDevice);
        for(OmaDmCommand omaDmCommand : omaDmCmds)
        {
          OmaDmCommandParameter[] parameters = omaDmCommand.getParameter();
          for(OmaDmCommandParameter omaDmCommandParameter : parameters)
          {
            String node = omaDmCommandParameter.getNode();
            String value = omaDmCommandParameter.getValue();
            payloadNodes.put(node, value);
          }
        }
        payloadUuidToNodeToValueMap.put(payload.getPayloadUUID(), payloadNodes);
      }
      // map keeping payload status
      Map<String, Integer> payloadStatusMap = new HashMap<String, Integer>();
      Set<Entry<String, Map<String, String>>> entries = payloadUuidToNodeToValueMap.entrySet();
      for(Entry<String, Map<String, String>> entry : entries)
      {
        String payloadKey = entry.getKey();
        Map<String, String> payloadNodes = entry.getValue();
        Set<Entry<String, String>> payloadNodeEntries = payloadNodes.entrySet();
        // Starts at the node count and drops by one for each mismatch that is not ignored.
        int countSucceeded = payloadNodeEntries.size();
        for(Entry<String, String> nodeEntry : payloadNodeEntries)
        {
          String node = nodeEntry.getKey();
          String deviceNodeValue;
          // Any encryption node is compared against the value of the registry node queried in the
          // information Gets, whatever its own path prefix.
          if(node.endsWith("/DeviceEncryption/Enabled"))
          {
            deviceNodeValue = nodeToValueMap.get(NODE_VENDOR_MSFT_REGISTRY_HKLM_SOFTWARE_MICROSOFT_DEVICE_ENCRYPTION_ENABLED);
          }
          else
          {
            deviceNodeValue = nodeToValueMap.get(node);
          }
          // A mismatch is a missing reported value or a different string. Content type and
          // password nodes never lower the count.
          if((deviceNodeValue == null) || ( ! (deviceNodeValue.equals(nodeEntry.getValue()))))
          {
            if( !nodeToIgnore(node))
            {
              logger.debug(new StringBuilder().append("node \"").append(node).append("\" should have value \"").append(nodeEntry.getValue()).append("\" but has \"").append(deviceNodeValue).append("\"").toString());
              countSucceeded--;
            }
          }
        }
        // Example with four nodes: four matches give 0, one to three give 4, none gives 5. A
        // payload with no nodes also gives 5, because the count is 0 and the first test wins.
        int status = 4;
        logger.debug(new StringBuilder().append("total nodes to set: ").append(payloadNodeEntries.size()).append("; successful set nodes ").append(countSucceeded).toString());
        if(countSucceeded <= 0)
        {
          status = 5;
        }
        else if(countSucceeded == payloadNodeEntries.size())
        {
          status = 0;
        }
        logger.info(new StringBuilder().append("setting status \"").append(status).append("\" for payload with UUID \"").append(payloadKey).append("\"").toString());
        payloadStatusMap.put(payloadKey, status);
      }
      Collection<Payload> payloadsFromConfig = phoneConfigToApply.getAllPayloads();
      for(Payload payload : payloadsFromConfig)
      {
        Integer status = payloadStatusMap.get(payload.getPayloadUUID());
        // A payload whose UUID has no computed status gets 2.
        if(status == null)
        {
          status = 2;
        }
        Result result = new Result(status);
        // Results are set before the XML is generated below, so the stored profile data includes
        // them.
        payload.setResult(result);
      }
      InstalledProfileDTO newProfile = dtoFactory.createInstalledProfileDTO(sessionDevice);
      try
      {
        newProfile.setUuid(phoneConfigToApply.getPayloadUUID());
        newProfile.setIdentifier(phoneConfigToApply.getPayloadUUID());
        // Name, description and version come from the assigned profile object. UUID and identifier
        // both use the config's payload UUID.
        newProfile.setName(winphoneProfileRcsMoToApply.getName());
        newProfile.setDescription(winphoneProfileRcsMoToApply.getDescription());
        newProfile.setVersion(winphoneProfileRcsMoToApply.getVersion());
        newProfile.setProfileData(WindowsPhoneConfig.toXml(phoneConfigToApply));
        installedProfiles.add(newProfile);
      }
      catch(Exception e)
      {
        // On failure the new profile is not added, and the device is left with an empty installed
        // profile set.
        logger.error(new StringBuilder().append("could not create InstalledProfile object for winphone config \"").append(phoneConfigToApply.getPayloadUUID()).append("\"").toString(), e);
      }
    }
    sessionDevice.setInstalledProfiles(installedProfiles);
  }

  /**
   * Nodes whose value mismatch is not counted against a payload. Example:
   * ".../Options/ContentTypes/2/Name" and ".../%7Bg%7D/Password" are ignored, while
   * ".../%7Bg%7D/Domain" is compared.
   */
  private boolean nodeToIgnore(String node)
  {
    if(node.contains("/Options/ContentTypes/"))
      return true;
    if(node.endsWith("/Password"))
      return true;
    return false;
  }

  /**
   * Appends Gets for device details, certificate stores, device lock, DM client, app management,
   * ActiveSync accounts, storage restriction, encryption and retry interval. A token Replace is
   * added when the device's stored expiry differs. IDs of the commands whose replies are read
   * later go into the commandRef fields. Used for the information step and again for finalize.
   */
  private void createGetInformationCommands(SyncML request, SyncML response)
  {
    SyncBody respBody = response.getSyncBody();

    String[] targets = { NODE_DEV_DETAIL + "/Ext/Microsoft/DeviceName",
    	 NODE_DEV_DETAIL + "/Ext/Microsoft/ProcessorArchitecture",
    	 NODE_DEV_DETAIL + "/Ext/Microsoft/CommercializationOperator",
    	 NODE_DEV_DETAIL + "/Ext/Microsoft/Resolution",
    	 NODE_DEV_DETAIL + "/Ext/Microsoft/RadioSwV",
    	 NODE_DEV_DETAIL + "/Ext/Microsoft/ProcessorType",
    	 NODE_DEV_DETAIL + "/Ext/Microsoft/OSPlatform",
    	 NODE_DEV_DETAIL + "/Ext/Microsoft/LocalTime",
    	 NODE_DEV_DETAIL + "/Ext/Microsoft/MobileID",
    	 NODE_DEV_DETAIL + "/Ext/WLANMACAddress",
    	 NODE_DEV_DETAIL + "/LrgObj",
    	 NODE_DEV_DETAIL + "/HwV",
    	 NODE_DEV_DETAIL + "/SwV",
    	 NODE_DEV_DETAIL + "/FwV",
    	 NODE_DEV_DETAIL + "/OEM",
    	 NODE_DEV_DETAIL + "/DevTyp", NODE_DEV_INFO + "/Lang", NODE_DEV_INFO + "/DmV", NODE_DEV_INFO + "/DevId" };
    Get getCommand = new Get(cmdIdGen.next());
    for(String target : targets)
    {
      Item targetItem = new Item();
      targetItem.setTarget(new Target(target));
      getCommand.addItem(targetItem);
    }
    respBody.addCommand(getCommand);
    Get getCertsCommand = new Get(cmdIdGen.next());
    // extractCertificateData finds the store reply by this ID.
    commandRefGetCertificateStore = getCertsCommand.getCmdID().toString();
    // Root, CA and personal user stores are queried as StructData. Each certificate's nodes come
    // back as separate items that extractCertificateData splits by path.
    getCertsCommand.addItem(new Item(new Target(NODE_VENDOR_MSFT_CERTIFICATE_STORE_ROOT + NODE_QUERY_STRUCTDATA)));
    getCertsCommand.addItem(new Item(new Target(NODE_VENDOR_MSFT_CERTIFICATE_STORE_CA + NODE_QUERY_STRUCTDATA)));
    getCertsCommand.addItem(new Item(new Target(NODE_VENDOR_MSFT_CERTIFICATE_STORE_MY_USER + NODE_QUERY_STRUCTDATA)));
    respBody.addCommand(getCertsCommand);
    Get getDeviceDetailsCommand = new Get(cmdIdGen.next());
    getDeviceDetailsCommand.addItem(new Item(new Target(NODE_DEV_DETAIL + NODE_QUERY_STRUCTDATA)));
    getDeviceDetailsCommand.addItem(new Item(new Target(NODE_DEV_INFO + NODE_QUERY_STRUCTDATA)));
    respBody.addCommand(getDeviceDetailsCommand);
    Get getDeviceLockCommand = new Get(cmdIdGen.next());
    getDeviceLockCommand.addItem(new Item(new Target(NODE_VENDOR_MSFT_DEVICE_LOCK + NODE_QUERY_STRUCTDATA)));
    getDeviceLockCommand.addItem(new Item(new Target(NODE_VENDOR_MSFT_DEVICE_LOCK_PROVIDER + NODE_QUERY_STRUCTDATA)));
    respBody.addCommand(getDeviceLockCommand);
    Get getDMCLientConfigCommand = new Get(cmdIdGen.next());
    getDMCLientConfigCommand.addItem(new Item(new Target(NODE_VENDOR_MSFT_DM_CLIENT_PROVIDER + NODE_QUERY_STRUCTDATA)));
    respBody.addCommand(getDMCLientConfigCommand);
    Get getAppMgmntCommand = new Get(cmdIdGen.next());
    commandRefGetAppManagement = getAppMgmntCommand.getCmdID().toString();
    getAppMgmntCommand.addItem(new Item(new Target(NODE_VENDOR_MSFT_ENTERPRISE_APP_MANAGEMENT + NODE_QUERY_STRUCTDATA)));
    respBody.addCommand(getAppMgmntCommand);
    Get getExchangeAccountsCommands = new Get(cmdIdGen.next());
    commandRefGetEasAccounts = getExchangeAccountsCommands.getCmdID().toString();
    getExchangeAccountsCommands.addItem(new Item(new Target(NODE_VENDOR_MSFT_ACTIVE_SYNC_ACCOUNTS + NODE_QUERY_STRUCTDATA)));
    respBody.addCommand(getExchangeAccountsCommands);
    Get getRestrictionCommand = new Get(cmdIdGen.next());
    commandRefGetRestrictions = getRestrictionCommand.getCmdID().toString();
    // No StructData suffix, so the value itself is returned. A status content of 200 is read as
    // the node being present; any other status leaves the storage card "unavailable".
    getRestrictionCommand.addItem(new Item(new Target(NODE_VENDOR_MSFT_STORAGE_DISABLE)));
    respBody.addCommand(getRestrictionCommand);
    Get getDeviceEncryptionCommands = new Get(cmdIdGen.next());
    getDeviceEncryptionCommands.addItem(new Item(new Target(NODE_VENDOR_MSFT_REGISTRY_HKLM_SOFTWARE_MICROSOFT_DEVICE_ENCRYPTION_ENABLED)));
    respBody.addCommand(getDeviceEncryptionCommands);
    Get getOmaDmRetryInterval = new Get(cmdIdGen.next());
    getOmaDmRetryInterval.addItem(new Item(new Target("./Vendor/MSFT/Registry/HKLM/Software/Microsoft/Enrollment/OmaDmRetry/Aux2RetryInterval")));
    respBody.addCommand(getOmaDmRetryInterval);
    // A null token means no Replace is sent this session.
    aet = DalvavioEnrollmentTokenProvider.getInstance().getToken();
    if(aet != null)
    {
      DeviceInfo2 info = new DeviceInfo2(sessionDevice);
      CertInfo certInfo = aet.getEnterpriseCertificateInfo();
      if(certInfo == null)
      {
        logger.warn("could not load certificate info from AET");
      }
      else
      {
        // The device property holds the expiry as milliseconds since the epoch in a string. The
        // token is replaced when the property is missing or differs in either direction. Example:
        // stored "1000" against a valid-to of 2000 ms means replace.
        if((info.getWinPhoneAETExpiryDate() == null) || ( ! info.getWinPhoneAETExpiryDate().equals(String.valueOf(certInfo.getValidTo().getTime()))))
        {
          logger.info(new StringBuilder().append("AET for device \"").append(sessionDevice).append("\" needs to be replaced, found a newer token (device has \"").append(info.getWinPhoneAETExpiryDate()).append("\", token has \"").append(String.valueOf(certInfo.getValidTo().getTime())).append("\")").toString());
          Replace replaceAetCommand = new Replace(cmdIdGen.next());
          // Kept so handleGetInformationResults can check this Replace's status before saving the
          // new expiry.
          commandRefReplaceAET = replaceAetCommand.getCmdID().toString();
          Item item = new Item();
          Meta meta = new Meta();
          meta.setFormat("chr");
          item.setMeta(meta);
          // Target built from the token's enterprise ID, for example
          // ./Vendor/MSFT/EnterpriseAppManagement/E1/EnrollmentToken for enterprise ID E1.
          item.setTarget(new Target(new StringBuilder().append("./Vendor/MSFT/EnterpriseAppManagement/").append(aet.getEnterpriseId()).append("/").append("EnrollmentToken").toString()));
          item.setData(new Data(aet.getEnrollmentToken()));
          replaceAetCommand.addItem(item);
          respBody.addCommand(replaceAetCommand);
        }
      }
    }
  }

  /**
   * Indexes the reply's Status and Results by CmdRef, extracts ActiveSync GUIDs, and sets the
   * storage card property. It saves the token expiry if the Replace succeeded, updates device
   * properties and rebuilds the certificate node map. The removal and apply builders called next
   * in the same step depend on all of these.
   */
  private void handleGetInformationResults(SyncML message)
  {
    List<Status> statusList = message.getSyncBody().getStatusList();
    List<Results> resultList = message.getSyncBody().getResultList();
    if(informationStati == null)
    {
      informationStati = new HashMap<String, Status>();
    }
    for(Status status : statusList)
    {
      informationStati.put(status.getCmdRef(), status);
    }
    if(informationResults == null)
    {
      informationResults = new HashMap<String, Results>();
    }
    for(Results results : resultList)
    {
      informationResults.put(results.getCmdRef(), results);
      if(results.getCmdRef().equals(commandRefGetEasAccounts))
      {
        extractEasAccountDataFromResult(results);
      }
      if(results.getCmdRef().equals(commandRefGetAppManagement))
      {
        extractAppManagementDataFromResult(results);
      }
    }
    // Default "unavailable". Status content 200 with value "true" gives "disabled", and any other
    // value gives "enabled". Status data is expected on this entry, and a Results entry under the
    // same ID is expected when it is 200.
    Status status = informationStati.get(commandRefGetRestrictions);
    String storageCardStatus = "unavailable";
    if(status != null)
    {
      if(Integer.toString(200).equals(status.getData().getContent()))
      {
        Results result = informationResults.get(commandRefGetRestrictions);
        List<Item> items = result.getItems();
        for(Item item : items)
        {
          if(item.getSource().getLocURI().equals(NODE_VENDOR_MSFT_STORAGE_DISABLE))
          {
            // parseBoolean treats anything except "true" (any case) as false, so an odd value
            // counts as enabled.
            Boolean currentlySdCardDisabled = Boolean.parseBoolean(item.getData().getContent());
            if(currentlySdCardDisabled)
            {
              storageCardStatus = "disabled";
            }
            else
            {
              storageCardStatus = "enabled";
            }
          }
        }
      }
    }
    devUtil.setProperty(sessionDevice, "Storage card status", storageCardStatus, "device");
    // Set only when the Replace was sent in this session's information step.
    if(commandRefReplaceAET != null)
    {
      status = informationStati.get(commandRefReplaceAET);
      if((status != null) && (Integer.toString(200).equals(status.getData().getContent())))
      {
        logger.info(new StringBuilder().append("successfully replaced old AET, storing valid until timestamp in device \"").append(sessionDevice).append("\"").toString());
        // Stores the same milliseconds value that createGetInformationCommands compares against,
        // so the next session sends no Replace for the same token.
        devUtil.setProperty(sessionDevice, "WP AET Expiry", String.valueOf(aet.getEnterpriseCertificateInfo().getValidTo().getTime()), "server");
      }
      else
      {
        logger.warn(new StringBuilder().append("could not replace AET for device \"").append(sessionDevice).append("\", status is ").append(status).toString());
      }
    }
    DeviceInformationHandler deviceInformationHandler = new DeviceInformationHandler(sessionDevice, devUtil);
    deviceInformationHandler.updateDevicePropertiesFromResponse(message);
    deviceInformationHandler = null;
    // Must run before the removal and apply builders in this step, because their certificate
    // Deletes look up node URIs in the map rebuilt here.
    extractCertificateData(message);
  }

  private void extractAppManagementDataFromResult(Results results)
  {
  }

  /**
   * Collects account GUIDs from the StructData reply. Only URIs that are exactly an account node
   * match, since matches() needs the whole string. Example: ".../Accounts/%7Babc-1%7D" gives
   * "abc-1", while ".../Accounts/%7Babc-1%7D/Domain" is skipped.
   */
  private void extractEasAccountDataFromResult(Results results)
  {
    Pattern pattern = Pattern.compile("./Vendor/MSFT/ActiveSync/Accounts/%7B([\\w\\-]*)%7D");
    deviceEASAccounts = new HashSet<String>();
    List<Item> items = results.getItems();
    for(Item item : items)
    {
      String locUri = item.getSource().getLocURI();
      Matcher m = pattern.matcher(locUri);
      if(m.matches())
      {
        String easGUID = m.group(1);
        deviceEASAccounts.add(easGUID);
        logger.debug(new StringBuilder().append("found EAS account with guid \"").append(easGUID).append("\" on device").toString());
      }
    }
  }

  /**
   * Builds removal commands for the profile assigned for removal: passcode deletes, restriction
   * replaces, certificate deletes and one Atomic per account, added in that order. Returns true
   * when at least one command was added, which the state machine uses to decide whether to wait
   * for a reply.
   */
  private boolean createRemoveProfileCommands(SyncML request, SyncML response)
  {
    boolean commandsCreated = false;
    if(phoneConfigToRemove == null)
    {
      // we have no profile to remove
      logger.info(new StringBuilder().append("no profile to remove for device \"").append(sessionDevice).append("\", skipping").toString());
      return false;
    }
    SyncBody respBody = response.getSyncBody();
    // All four builders run before anything is added. Each draws IDs and registers records even
    // when its result is null.
    Sequence passcodeCommand = createPasscodePolicyRemoveCommand();
    Sequence restrictionCommand = createRestrictionsPolicyRemoveCommand();
    Sequence removeCertificateCommands = createCertificatePolicyRemoveCommand();
    List<AbstractCommand> exchangeAccountCommands = createExchangePolicyRemoveCommands();
    if(passcodeCommand != null)
    {
      respBody.addCommand(passcodeCommand);
      commandsCreated = true;
    }
    if(restrictionCommand != null)
    {
      respBody.addCommand(restrictionCommand);
      commandsCreated = true;
    }
    if(removeCertificateCommands != null)
    {
      respBody.addCommand(removeCertificateCommands);
      commandsCreated = true;
    }
    for(AbstractCommand exchangeCommands : exchangeAccountCommands)
    {
      respBody.addCommand(exchangeCommands);
      commandsCreated = true;
    }
    return commandsCreated;
  }

  /**
   * Copies the status content of each reply Status whose CmdRef is a registered command into that
   * record. Statuses for container IDs such as Sequence or Atomic have no record and are ignored.
   */
  private void handleRemoveProfileResults(SyncML message)
  {
    List<Status> statusList = message.getSyncBody().getStatusList();
    for(Status status : statusList)
    {
      OmaDmCommand omaDmCommand = commandMap.get(status.getCmdRef());
      if(omaDmCommand != null)
      {
        Data data = status.getData();
        if(data != null)
        {
          omaDmCommand.setResult(status.getData().getContent());
        }
      }
    }
  }

  /**
   * Builds apply commands for the assigned config: passcode replaces, restriction replaces,
   * certificate adds and deletes, and account commands, added in that order. Returns true when
   * anything was added, and false at once when there is no config to apply.
   */
  private boolean createApplyProfileCommands(SyncML request, SyncML response)
  {
    boolean commandsCreated = false;
    if(phoneConfigToApply == null)
    {
      logger.info(new StringBuilder().append("no profile to apply for device \"").append(sessionDevice).append("\", skipping").toString());
      return false;
    }
    SyncBody respBody = response.getSyncBody();
    Sequence passcodeCommands = createPasscodePolicyCommands();
    Sequence restrictionCommands = createRestrictionPolicyCommands();
    Sequence installCertificateCommands = createCertificatePolicyCommands();
    List<AbstractCommand> exchangeAccountCommands = createExchangePolicyCommands();
    if(passcodeCommands != null)
    {
      respBody.addCommand(passcodeCommands);
      commandsCreated = true;
    }
    if(restrictionCommands != null)
    {
      respBody.addCommand(restrictionCommands);
      commandsCreated = true;
    }
    if(installCertificateCommands != null)
    {
      respBody.addCommand(installCertificateCommands);
      commandsCreated = true;
    }
    for(AbstractCommand exchangeCommands : exchangeAccountCommands)
    {
      respBody.addCommand(exchangeCommands);
      commandsCreated = true;
    }
    return commandsCreated;
  }

  /**
   * Same mapping as for removal: each registered command's status content becomes its record's
   * result. Statuses without data leave the result unchanged.
   */
  private void handleApplyProfileResults(SyncML message)
  {
    List<Status> statusList = message.getSyncBody().getStatusList();
    for(Status status : statusList)
    {
      OmaDmCommand omaDmCommand = commandMap.get(status.getCmdRef());
      if(omaDmCommand != null)
      {
        Data data = status.getData();
        if(data != null)
        {
          omaDmCommand.setResult(status.getData().getContent());
        }
      }
    }
  }

  /**
   * Returns false in every case, so no application commands are sent and the apply step falls
   * through to finalize.
   */
  private boolean createAppManagementCommands(SyncML request, SyncML response)
  {
    boolean commandsCreated = false;
    return commandsCreated;
  }

  /**
   * Copies the status content into each registered record, like the other result handlers.
   */
  private void handleAppManagementResults(SyncML message)
  {
    List<Status> statusList = message.getSyncBody().getStatusList();
    for(Status status : statusList)
    {
      OmaDmCommand omaDmCommand = commandMap.get(status.getCmdRef());
      if(omaDmCommand != null)
      {
        Data data = status.getData();
        if(data != null)
        {
          omaDmCommand.setResult(status.getData().getContent());
        }
      }
    }
  }

  /**
   * Finalize sends the whole information query again, so the reply shows the device after the
   * changes. It may also send the token Replace again if the stored expiry still differs.
   */
  private void createFinalizeCommands(SyncML request, SyncML response)
  {
    createGetInformationCommands(request, response);
  }

  /**
   * Refreshes device properties and the installed certificate set from the finalize reply. The
   * status maps and the storage card property are not updated here.
   */
  private void handleFinalizeCommand(SyncML message)
  {
    DeviceInformationHandler deviceInformationHandler = new DeviceInformationHandler(sessionDevice, devUtil);
    deviceInformationHandler.updateDevicePropertiesFromResponse(message);
    deviceInformationHandler = null;
    extractCertificateData(message);
  }

  /**
   * Parses the certificate store reply into two outputs: certificateHashToNode, from each hash to
   * every URI where it appears, and the device's installed certificate set from each
   * EncodedCertificate value. Without a matching Results entry both end up empty.
   */
  private void extractCertificateData(SyncML message)
  {
    certificateHashToNode = new HashMap<String, List<String>>();
    List<Results> results = message.getSyncBody().getResultList();
    Results certResult = null;
    for(Results result : results)
    {
      // Matched against the ID from the most recent createGetInformationCommands call, so the
      // finalize reply is read with the finalize command's ID.
      if(result.getCmdRef().equals(commandRefGetCertificateStore))
      {
        certResult = result;
        break;
      }
    }

    // Registers BouncyCastle on each call. Security.addProvider does not add a second provider
    // with the same name and returns -1 instead.
    Security.addProvider(new BouncyCastleProvider());
    Set<InstalledCertificateDTO> parsedCerts = new HashSet<InstalledCertificateDTO>();
    SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
    if(certResult != null)
    {
      List<Item> items = certResult.getItems();
      for(Item item : items)
      {
        // Example: "./Vendor/MSFT/CertificateStore/My/User/H/EncodedCertificate" becomes
        // "User/H/EncodedCertificate", three parts. ".../CertificateStore/ROOT/H" becomes
        // "ROOT/H", two parts, with hash H.
        String locUri = item.getSource().getLocURI().replace(NODE_VENDOR_MSFT_CERTIFICATE_STORE, "");
        locUri = locUri.replace("My/User", "User");
        if(locUri.startsWith("/"))
          locUri = locUri.substring(1);
        // A URI equal to the store node becomes empty and is skipped. A single-segment store node
        // matches neither branch below.
        if(locUri.length() == 0)
          continue;
        String[] parts = locUri.split("/");
        if(parts.length == 2)
        {
          // a certificate may stand in several stores, e.g. CA and Root
          if(!certificateHashToNode.containsKey(parts[1]))
            certificateHashToNode.put(parts[1], new ArrayList<String>());
          // Stores the original, unshortened URI, so later Deletes target the path the device
          // reported.
          certificateHashToNode.get(parts[1]).add(item.getSource().getLocURI());
        }
        else if(parts.length == 3)
        {
          String certProperty = parts[2];
          if("EncodedCertificate".equals(certProperty))
          {
            String content = item.getData().getContent();
            try
            {
              // A value that fails to parse is logged and left out of the set.
              InstalledCertificateDTO parsedCert = InstalledCertificate.fromX509Data(content, sessionDevice, dtoFactory);
              parsedCerts.add(parsedCert);
            }
            catch(Exception e)
            {
              logger.warn(new StringBuilder().append("could not parse certificate data \"").append(content).append("\" for device \"").append(sessionDevice).append("\"").toString(), e);
            }
          }
        }
      }
    }
    // Replaces the device's installed certificate set entirely with what this reply contained.
    sessionDevice.setInstalledCertificates(parsedCerts);
  }

  private void switchState(ManagementPhaseState newState)
  {
    logger.info(new StringBuilder().append("Switching ManagementPhaseState from \" ").append(state).append("\" to ").append(newState).toString());
    state = newState;
  }

  /**
   * For each account of the config to remove, wraps one Delete per removal command in an Atomic
   * container. Each Delete has one Item per parameter node. Accounts that yield no commands are
   * left out, and an empty list means nothing to remove.
   */
  private List<AbstractCommand> createExchangePolicyRemoveCommands()
  {
    List<AbstractCommand> policySequences = new ArrayList<AbstractCommand>();
    List<EasAccount> accounts = phoneConfigToRemove.getEasAccounts();
    if(accounts != null)
    {
      for(EasAccount easAccount : accounts)
      {
        Atomic accountContainer = new Atomic(cmdIdGen.next());
        List<OmaDmCommand> omaDmCommands = easAccount.toOmaDmRemoveCommands(sessionDevice);
        for(OmaDmCommand omaDmCommand : omaDmCommands)
        {
          OmaDmCommandParameter[] params = omaDmCommand.getParameter();
          {
            Delete delete = new Delete(cmdIdGen.next());
            for(OmaDmCommandParameter omaDmCommandParameter : params)
            {
              Item item = new Item();
              item.setTarget(new Target(omaDmCommandParameter.getNode()));
              delete.addItem(item);
            }
            accountContainer.addCommand(delete);
            commandMap.put(delete.getCmdID().toString(), omaDmCommand);
          }
        }
        if(accountContainer.getCommandCount() > 0)
        {
          policySequences.add(accountContainer);
        }
      }
    }
    return policySequences;
  }

  /**
   * Deletes every node where the device reported each root certificate of the config to remove. A
   * new record named RemoveCertificateCommand is registered per Delete. Returns null when the
   * config has no certificate list or no node was found.
   */
  private Sequence createCertificatePolicyRemoveCommand()
  {
    List<RootCertificate> certificates = phoneConfigToRemove.getRootCertificates();
    if(certificates != null)
    {

      Sequence sequence = new Sequence(cmdIdGen.next());
      for(RootCertificate rootCertificate : certificates)
      {
        // A certificate can only be deleted if the device reported its nodes in this session.
        List<String> locUris = certificateHashToNode.get(rootCertificate.getCertificateHash());
        if(locUris == null)
        {
          logger.warn(new StringBuilder().append("Could not find node for certificate \"").append(rootCertificate.getCertificateHash()).append("\"").toString());
          continue;
        }
        for(String locUri : locUris)
        {
          Delete delete = new Delete(cmdIdGen.next());
          delete.addItem(new Item(new Target(locUri)));
          OmaDmCommand omaDmCmd = new OmaDmCommand();
          omaDmCmd.setName("RemoveCertificateCommand");
          OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
          params[0] = new OmaDmCommandParameter();
          params[0].setNode(locUri);
          params[0].setType(CMD_DELETE);
          omaDmCmd.setParameter(params);
          sequence.addCommand(delete);
          commandMap.put(delete.getCmdID().toString(), omaDmCmd);
        }
      }
      if(sequence.getCommandCount() > 0)
      {
        return sequence;
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * Builds Replace commands from the restriction payload of the config to remove, using the same
   * toOmaDmCommands values as the apply path. For the storage node it reads the information maps
   * directly instead of the stored property.
   */
  private Sequence createRestrictionsPolicyRemoveCommand()
  {
    Restrictions payload = phoneConfigToRemove.getRestrictions();
    if(payload != null)
    {
      boolean hasSdCardSlot = false;
      Boolean currentlySdCardDisabled = false;
      // hasSdCardSlot becomes true only when the storage Get's status content is 200.
      // currentlySdCardDisabled stays false unless a matching item says "true".
      Status status = informationStati.get(commandRefGetRestrictions);
      if(status != null)
      {
        if(Integer.toString(200).equals(status.getData().getContent()))
        {
          hasSdCardSlot = true;
          Results result = informationResults.get(commandRefGetRestrictions);
          List<Item> items = result.getItems();
          for(Item item : items)
          {
            if(item.getSource().getLocURI().equals(NODE_VENDOR_MSFT_STORAGE_DISABLE))
            {
              currentlySdCardDisabled = Boolean.parseBoolean(item.getData().getContent());
            }
          }
        }
      }
      Sequence sequence = new Sequence(cmdIdGen.next());
      List<OmaDmCommand> omaDmCommands = payload.toOmaDmCommands(sessionDevice);
      for(OmaDmCommand omaDmCommand : omaDmCommands)
      {
        OmaDmCommandParameter[] params = omaDmCommand.getParameter();
        String locUri = params[0].getNode();
        String newValue = params[0].getValue();
        // The storage node is skipped when the device has no slot or already holds the value.
        // Example: device "false" with value "false" is skipped, while value "true" is sent.
        // Boolean.valueOf(null) is false.
        if(locUri.equals(NODE_VENDOR_MSFT_STORAGE_DISABLE))
        {
          if(hasSdCardSlot)
          {
          }
          else
          {
            logger.debug("skipping storage restriction because the device does not support sdcards");
            continue;
          }
          if(currentlySdCardDisabled.equals(Boolean.valueOf(newValue)))
          {
            logger.debug(new StringBuilder().append("skipping storage restriction because the restriction value (").append(currentlySdCardDisabled).append(") is already set on the device").toString());
            continue;
          }
        }
        {
          Replace replace = new Replace(cmdIdGen.next());
          Item item = new Item();
          Meta meta = new Meta();
          item.setMeta(meta);
          item.setTarget(new Target(locUri));
          // Only the first parameter of each command is sent, and its format comes from that
          // parameter.
          meta.setFormat(params[0].getFormat());
          item.setData(new Data(newValue));
          replace.addItem(item);
          sequence.addCommand(replace);
          commandMap.put(replace.getCmdID().toString(), omaDmCommand);
        }
      }
      if(sequence.getCommandCount() > 0)
      {
        return sequence;
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * One Delete per removal command of the password policy, targeting only the first parameter's
   * node. Returns null when the policy is absent or yields no commands.
   */
  private Sequence createPasscodePolicyRemoveCommand()
  {
    PasswordPolicy payload = phoneConfigToRemove.getPasswordPolicy();
    if(payload != null)
    {
      Sequence sequence = new Sequence(cmdIdGen.next());
      List<OmaDmCommand> omaDmCommands = payload.toOmaDmRemoveCommands(sessionDevice);
      for(OmaDmCommand omaDmCommand : omaDmCommands)
      {
        OmaDmCommandParameter[] params = omaDmCommand.getParameter();
        {
          Delete delete = new Delete(cmdIdGen.next());
          Item item = new Item();
          item.setTarget(new Target(params[0].getNode()));
          delete.addItem(item);
          sequence.addCommand(delete);
          commandMap.put(delete.getCmdID().toString(), omaDmCommand);
        }
      }
      if(sequence.getCommandCount() > 0)
      {
        return sequence;
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }
  
  

  /**
   * One Replace per password policy command, carrying the first parameter's node, format and
   * value. Returns null when there is no policy or no command was built.
   */
  private Sequence createPasscodePolicyCommands()
  {
    PasswordPolicy payload = phoneConfigToApply.getPasswordPolicy();
    if(payload != null)
    {
      Sequence sequence = new Sequence(cmdIdGen.next());
      List<OmaDmCommand> omaDmCommands = payload.toOmaDmCommands(sessionDevice);
      for(OmaDmCommand omaDmCommand : omaDmCommands)
      {
        OmaDmCommandParameter[] params = omaDmCommand.getParameter();
        {
          Replace replace = new Replace(cmdIdGen.next());
          Item item = new Item();
          Meta meta = new Meta();
          item.setMeta(meta);
          item.setTarget(new Target(params[0].getNode()));
          meta.setFormat(params[0].getFormat());
          item.setData(new Data(params[0].getValue()));
          replace.addItem(item);
          sequence.addCommand(replace);
          commandMap.put(replace.getCmdID().toString(), omaDmCommand);
        }
      }
      if(sequence.getCommandCount() > 0)
      {
        return sequence;
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * Restriction Replaces for the config to apply. The storage state comes from the "Storage card
   * status" property written by handleGetInformationResults, so that must run first in the same
   * session.
   */
  private Sequence createRestrictionPolicyCommands()
  {
    Restrictions payload = phoneConfigToApply.getRestrictions();
    if(payload != null)
    {
      boolean storageCardDisabled = false;
      boolean storageCardUnavailable = false;
      String storageCardStatus = devUtil.getProperty(sessionDevice, "Storage card status");
      // With the property missing, both flags stay false. The storage node is then treated as
      // present and enabled, so only a value of "true" is sent.
      if(storageCardStatus == null)
      {
        logger.warn(new StringBuilder().append("Could not find property \"Storage card status\" for device \"").append(sessionDevice).append("\"").toString());
      }
      else
      {
        storageCardUnavailable = storageCardStatus.equals("unavailable");
        if( ! storageCardUnavailable)
        {
          storageCardDisabled = storageCardStatus.equals("disabled");
        }
      }
      Sequence sequence = new Sequence(cmdIdGen.next());
      List<OmaDmCommand> omaDmCommands = payload.toOmaDmCommands(sessionDevice);
      for(OmaDmCommand omaDmCommand : omaDmCommands)
      {
        OmaDmCommandParameter[] params = omaDmCommand.getParameter();
        String locUri = params[0].getNode();
        String newValue = params[0].getValue();
        if(locUri.equals(NODE_VENDOR_MSFT_STORAGE_DISABLE))
        {
          if(storageCardUnavailable)
          {
            logger.debug("skipping storage restriction because the device does not support sdcards");
            continue;
          }
          // Example: status "disabled" with value "true" is skipped as already set, while status
          // "enabled" with value "true" sends the Replace.
          if(Boolean.valueOf(newValue).equals(storageCardDisabled))
          {
            logger.debug(new StringBuilder().append("skipping storage restriction because the restriction value (").append(storageCardDisabled).append(") is already set on the device").toString());
            continue;
          }
        }
        {
          Replace replace = new Replace(cmdIdGen.next());
          Item item = new Item();
          Meta meta = new Meta();
          item.setMeta(meta);
          item.setTarget(new Target(locUri));
          meta.setFormat(params[0].getFormat());
          item.setData(new Data(newValue));
          replace.addItem(item);
          sequence.addCommand(replace);
          commandMap.put(replace.getCmdID().toString(), omaDmCommand);
        }
      }
      if(sequence.getCommandCount() > 0)
      {
        return sequence;
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * Builds one Sequence that adds the root certificates the device lacks and deletes the ones the
   * installed version of the same profile had but the new version drops. Installed SHA-1
   * fingerprints come from the device's certificate set, refreshed earlier in this step. Returns
   * null when nothing is to be sent.
   */
  private Sequence createCertificatePolicyCommands()
  {
    Set<String> installedCertificateHashes = new HashSet<String>();
    Set<? extends InstalledCertificateDTO> installedCertificates = sessionDevice.getInstalledCertificates();
    for(InstalledCertificateDTO installedCertificate : installedCertificates)
    {
      installedCertificateHashes.add(installedCertificate.getFingerprintSha1());
    }
    Sequence sequence = new Sequence(cmdIdGen.next());
    List<RootCertificate> rootCertificatesToApply = phoneConfigToApply.getRootCertificates();
    Set<String> fingerprintsToRemove = new HashSet<String>();
    // Candidates for removal exist only when the installed profile has the same payload UUID as
    // the config to apply. Certificates of a different profile are not touched here.
    if(activeWindowsPhoneConfig != null)
    {
      List<RootCertificate> rootCertificatesOnDevice = activeWindowsPhoneConfig.getRootCertificates();
      if( (rootCertificatesOnDevice != null)
        && phoneConfigToApply.getPayloadUUID().equals(activeWindowsPhoneConfig.getPayloadUUID()))
      {
        for(RootCertificate rootCertificate : rootCertificatesOnDevice)
        {
          fingerprintsToRemove.add(rootCertificate.getCertificateHash());
        }
      }
    }
    if(rootCertificatesToApply != null)
      for(RootCertificate payload : rootCertificatesToApply)
      {
        // Removed from the candidates before the installed check, so a certificate kept in the new
        // version is never deleted. Example: old A,B and new B,C leave only A to delete.
        fingerprintsToRemove.remove(payload.getCertificateHash());
        List<OmaDmCommand> omaDmCommands = payload.toOmaDmCommands(sessionDevice);
        // An already installed certificate produces no command and no record.
        if(installedCertificateHashes.contains(payload.getCertificateHash()))
        {
          logger.debug(new StringBuilder().append("root certificate with SHA1-1 fingerprint \"").append(payload.getCertificateHash()).append("\" is already installed on the device").toString());
        }
        else
        {
          for(OmaDmCommand omaDmCommand : omaDmCommands)
          {
            OmaDmCommandParameter[] params = omaDmCommand.getParameter();
            {
              // All parameters of one command become Items of a single Add, registered under the
              // Add's ID.
              ItemizedCommand command = new Add(cmdIdGen.next());
              for(OmaDmCommandParameter omaDmCommandParameter : params)
              {
                Item item = new Item();
                Meta meta = new Meta();
                item.setMeta(meta);
                item.setTarget(new Target(omaDmCommandParameter.getNode()));
                meta.setFormat(omaDmCommandParameter.getFormat());
                String dataContent = omaDmCommandParameter.getValue();
                if( (dataContent == null) || (dataContent.length() <= 0))
                {
                  // nodes without a value are sent without data
                }
                else
                {
                  item.setData(new Data(dataContent));
                }
                command.addItem(item);
              }
              sequence.addCommand(command);
              commandMap.put(command.getCmdID().toString(), omaDmCommand);
            }
          }
        }
      }
    for(String fingerPrint : fingerprintsToRemove)
    {
      // Every node where the device reported the hash gets a Delete. A certificate found in both
      // CA and ROOT gets two.
      List<String> locUris = certificateHashToNode.get(fingerPrint);
      if(locUris == null)
      {
        logger.warn(new StringBuilder().append("Could not find node for certificate \"").append(fingerPrint).append("\"").toString());
        continue;
      }
      for(String locUri : locUris)
      {
        Delete delete = new Delete(cmdIdGen.next());
        delete.addItem(new Item(new Target(locUri)));
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("RemoveCertificateCommand");
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(locUri);
        params[0].setType(CMD_DELETE);
        omaDmCmd.setParameter(params);
        sequence.addCommand(delete);
        commandMap.put(delete.getCmdID().toString(), omaDmCmd);
      }
    }
    if(sequence.getCommandCount() > 0)
    {
      return sequence;
    }
    else
    {
      return null;
    }
  }

  /**
   * Builds one Atomic per account in the config to apply, plus a bare Delete for each account of
   * the installed same-UUID profile that the new config drops. Accounts the device already reports
   * get Replaces only for values that differ; other accounts get full create commands.
   */
  private List<AbstractCommand> createExchangePolicyCommands()
  {
    List<AbstractCommand> policySequences = new ArrayList<AbstractCommand>();
    List<EasAccount> accounts = phoneConfigToApply.getEasAccounts();
    Set<String> easGuidsToRemove = new HashSet<String>();
    // Same rule as for certificates: accounts to drop are found only when the installed profile
    // has the same payload UUID.
    if(activeWindowsPhoneConfig != null)
    {
      List<EasAccount> accountsOnDevice = activeWindowsPhoneConfig.getEasAccounts();
      if( (accountsOnDevice != null)
        && phoneConfigToApply.getPayloadUUID().equals(activeWindowsPhoneConfig.getPayloadUUID()))
      {
        for(EasAccount easAccount : accountsOnDevice)
        {
          easGuidsToRemove.add(easAccount.getPayloadUUID());
        }
      }
    }
    if(accounts != null)
    {
      for(EasAccount easAccount : accounts)
      {
        easGuidsToRemove.remove(easAccount.getPayloadUUID());
        Atomic accountContainer = new Atomic(cmdIdGen.next());
        List<OmaDmCommand> omaDmCommands = easAccount.toOmaDmCommands(sessionDevice);
        // An account exists when its payload UUID is among the GUIDs parsed from the device's
        // account list.
        if((deviceEASAccounts != null) && deviceEASAccounts.contains(easAccount.getPayloadUUID()))
        {
          logger.debug(new StringBuilder().append("EAS account \"").append(easAccount.getPayloadUUID()).append("\" does not exist on device; generating update commands").toString());
          for(OmaDmCommand omaDmCommand : omaDmCommands)
          {
            OmaDmCommandParameter[] params = omaDmCommand.getParameter();
            {
              ItemizedCommand command = null;
              // Each parameter is looked up among the reported account nodes by exact URI. A node
              // the device did not report, or a failed account Get, produces no Replace for it.
              for(OmaDmCommandParameter param : params)
              {
                Status status = informationStati.get(commandRefGetEasAccounts);
                if(status != null)
                {
                  if(Integer.toString(200).equals(status.getData().getContent()))
                  {
                    Results result = informationResults.get(commandRefGetEasAccounts);
                    List<Item> items = result.getItems();
                    for(Item itemResult : items)
                    {
                      if(itemResult.getSource().getLocURI().equals(param.getNode()))
                      {
                        // values the user may change on the device are not overwritten
                        if( ! isUserConfiguredItems(itemResult.getSource().getLocURI()))
                        {
                          // Null-aware comparison: an expected null differs from any non-null
                          // reported value. The reported item is expected to carry data.
                          if((param.getValue() == null) ? (itemResult.getData().getContent() != null) : ( ! param.getValue().equals(itemResult.getData().getContent())))
                          {
                            // A differing password node clears any Replace built so far for this
                            // command instead of sending a new one.
                            if(param.getNode().endsWith("/Password"))
                            {
                              // password nodes are not replaced
                              command = null;
                              continue;
                            }
                            else
                            {
                              command = new Replace(cmdIdGen.next());
                              Item item = new Item();
                              Meta meta = new Meta();
                              item.setMeta(meta);
                              item.setTarget(new Target(param.getNode()));
                              meta.setFormat(param.getFormat());
                              String dataContent = param.getValue();
                              if( (dataContent == null) || (dataContent.length() <= 0))
                              {
                                // nodes without a value are sent without data
                              }
                              else
                              {
                                item.setData(new Data(param.getValue()));
                              }
                              command.addItem(item);
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
              // command holds the last Replace assigned in the parameter loop and is added and
              // registered once here.
              if(command != null)
              {
                accountContainer.addCommand(command);
                commandMap.put(command.getCmdID().toString(), omaDmCommand);
              }
            }
          }
        }
        else
        {
          logger.debug(new StringBuilder().append("EAS account \"").append(easAccount.getPayloadUUID()).append("\" does not exist on device; generating create commands").toString());
          for(OmaDmCommand omaDmCommand : omaDmCommands)
          {
            OmaDmCommandParameter[] params = omaDmCommand.getParameter();
            {
              ItemizedCommand command;
              for(OmaDmCommandParameter param : params)
              {
                // A parameter type of "Add" in any case gives an Add and anything else a Replace.
                // The type is then rewritten to the protocol command name, which changes the
                // stored record.
                if(param.getType().equalsIgnoreCase("Add"))
                {
                  command = new Add(cmdIdGen.next());
                }
                else
                {
                  command = new Replace(cmdIdGen.next());
                }
                param.setType(command.getCommandName());
                Item item = new Item();
                Meta meta = new Meta();
                item.setMeta(meta);
                item.setTarget(new Target(param.getNode()));
                meta.setFormat(param.getFormat());
                String dataContent = param.getValue();
                if( (dataContent == null) || (dataContent.length() <= 0))
                {
                  // nodes without a value are sent without data
                }
                else
                {
                  item.setData(new Data(dataContent));
                }
                // the stored command must not keep the password
                if(param.getNode().endsWith("/Password"))
                {
                  // The Item already holds the real value, so the masking affects only the record
                  // that handlePhaseEnd saves.
                  param.setValue("*****");
                }
                command.addItem(item);
                // Each parameter becomes its own command in the Atomic, so one record can be
                // registered under several IDs.
                accountContainer.addCommand(command);
                commandMap.put(command.getCmdID().toString(), omaDmCommand);
              }
        	}
          }
        }
        if(accountContainer.getCommandCount() > 0)
        {
          policySequences.add(accountContainer);
        }
      }
    }
    for(String guid : easGuidsToRemove)
    {
      // Example: GUID "abc" gives "./Vendor/MSFT/ActiveSync/Accounts/%7Babc%7D". The Delete is
      // added to the list directly, without a container.
      String node = new StringBuilder().append(NODE_VENDOR_MSFT_ACTIVE_SYNC_ACCOUNTS).append("/%7B").append(guid).append("%7D").toString();
      Delete command = new Delete(cmdIdGen.next());
      Item item = new Item();
      item.setTarget(new Target(node));
      command.addItem(item);
      OmaDmCommand omaDmCmd = new OmaDmCommand();
      omaDmCmd.setName("EASRemoveCommand");
      OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
      params[0] = new OmaDmCommandParameter();
      params[0].setNode(node);
      params[0].setType(CMD_DELETE);
      omaDmCmd.setParameter(params);
      policySequences.add(command);
      commandMap.put(command.getCmdID().toString(), omaDmCmd);
    }
    return policySequences;
  }

  /**
   * Example: ".../%7Bg%7D/Options/ContentTypes/1/Name" and ".../%7Bg%7D/Schedule" return true,
   * while ".../%7Bg%7D/UserName" returns false.
   */
  private boolean isUserConfiguredItems(String uri)
  {
    if(uri.endsWith(EAS_USER_CONFIGURED_NODE_SCHEDULE))
    {
      return true;
    }
    if(uri.endsWith(EAS_USER_CONFIGURED_NODE_MAILAGEFILTER))
    {
      return true;
    }
    if(uri.endsWith(EAS_USER_CONFIGURED_NODE_LOGGING))
    {
      return true;
    }
    if(uri.contains(EAS_USER_CONFIGURED_NODE_CONTENT_TYPES))
    {
      return true;
    }
    return false;
  }

  /**
   * Finds the oldest transition of this device that is waiting to be executed in the session.
   * 
   * @return transition or <code>null</code>
   * @throws SelectException
   */
  private TransitionDTO findActiveTransition() throws SelectException
  {
    // Filters by customer, device and status 6, sorted ascending on sort field 4, and returns the
    // first row. A select failure is logged and rethrown, so handlePhaseStart rolls back.
    logger.debug("findActiveTransition()");
    TransitionDAO transitionDao = factory.getTransitionDAO();
    TransitionFilter transitionFilter = new TransitionFilter();
    transitionFilter.setCustomer(sessionDevice.getCustomerId());
    transitionFilter.setDeviceId(sessionDevice.getId());
    transitionFilter.setStatus(new Integer[]
    { Integer.valueOf(6) });
    transitionFilter.setSortField(4);
    transitionFilter.setSortOrder(Filter.ASCENDING);
    TransitionDTO[] transitionDto = null;
    try
    {
      transitionDto = transitionDao.selectTransition(transitionFilter);
    }
    catch(SelectException e)
    {
      logger.error(new StringBuilder().append("could not select transisiton for device id ").append(sessionDevice.getId()).toString());
      throw e;
    }
    if( (transitionDto == null) || (transitionDto.length == 0))
    {
      return null;
    }
    else
    {
      return transitionDto[0];
    }
  }
  
  /**
   * Steps in the order handlePhaseMessage usually visits them. STATE_DEVICE_WIPE_OR_UNENROLL
   * branches off from START or GET_INFORMATION and finishes after one reply.
   */
  private enum ManagementPhaseState
  {
    STATE_START, STATE_GET_INFORMATION, STATE_DELTE_OLD_PROFILE, STATE_APPLY_CURRENT_PROFILE, STATE_INSTALL_APPLICATIONS, STATE_DEVICE_WIPE_OR_UNENROLL, STATE_FINALIZE, STATE_FINISHED 
  }
}
