package com.tornebex.smartman.data.bo;
import com.tornebex.smartman.data.bo.exception.MtaRcsMoReferenceException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.TransitionExistException;
import com.tornebex.smartman.data.dao.ClientCommandDAO;
import com.tornebex.smartman.data.dao.ClientCommandDTO;
import com.tornebex.smartman.data.dao.ClientCommandParameterDTO;
import com.tornebex.smartman.data.dao.ComplianceCriteriaDTO;
import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDTO;
import com.tornebex.smartman.data.dao.ComplianceViolationActionDTO;
import com.tornebex.smartman.data.dao.CustomerDAO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.RcsMoPropertyDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TaskBundleTaskDAO;
import com.tornebex.smartman.data.dao.TaskBundleTaskDTO;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.tools.CustomerUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RcsMoBO {
	private static final Log logger = LogFactory.getLog(RcsMoBO.class);
	SmDAOFactory factory;
	
	// this method maps the required app rcs mo dtos and the recommended app rcs mo dtos to RecommendedApp objects
	// and creates the xml from these objects using RecommendedAppList
	private String createRecommendedAppXml(SmDAOFactory daoFactory, DeviceDTO device, String pwd, RcsMoDTO[] requiredApps,
			RcsMoDTO[] recommendedApps) throws Exception {
		List<RecommendedApp> appList = new ArrayList<RecommendedApp>();
		
		for (RcsMoDTO rcsMo : requiredApps) {
			// recompute hash for each rcs object id
			String authToken = null;
			try {
				authToken = getSHA1Hash(pwd + rcsMo.getId());
			} catch (Exception e) {
				throw new Exception("could not compute password hash for rcs mo \"" + rcsMo.getId() + "\"", e);
			}

			RecommendedApp tmp = new RecommendedApp();
			tmp.setName(rcsMo.getName());
			tmp.setDescription(rcsMo.getDescription());
			tmp.setVersion(rcsMo.getVersion());
			tmp.setRequired(true);
			tmp.setDownloadLink(createRecommendedAppDownloadLink(daoFactory, device, rcsMo, authToken));
			appList.add(tmp);
		}
		//add recommended apps
		for (RcsMoDTO rcsMo : recommendedApps) {
			// recompute hash for each rcs object id
			String authToken = null;
			try {
				authToken = getSHA1Hash(pwd + rcsMo.getId());
			} catch (Exception e) {
				throw new Exception("could not compute password hash for rcs mo \"" + rcsMo.getId() + "\"", e);
			}

			RecommendedApp tmp = new RecommendedApp();
			tmp.setName(rcsMo.getName());
			tmp.setDescription(rcsMo.getDescription());
			tmp.setVersion(rcsMo.getVersion());
			tmp.setRecommended(true);
			tmp.setDownloadLink(createRecommendedAppDownloadLink(daoFactory, device, rcsMo, authToken));
			appList.add(tmp);
		}
		
		RecommendedAppList appListLst = new RecommendedAppList(appList);
		return appListLst.toXml();
	}

	public String createLinkToFileServlet(SmDAOFactory daoFactory, DeviceDTO device, RcsMoDTO rcsMo, String auth) {
		CustomerUtils custUtils = new CustomerUtils(daoFactory);
		try {
			CustomerDTO customer = custUtils.loadCustomerInTransaction(device.getCustomerId());
			return createLinkToFileServlet(customer, device, rcsMo, auth);
		} catch (FindException e) {
			logger.error("could not load customer for device \"" + device + "\"", e);
			return null;			
		}
	}
	
	// creates a url of the file servlet for a given customer
	// using the device, the rcs mo and the authtoken (will be checked in servlet)
	// if the rcs mo is recommended or required as managed app, the task parameter will be set to 1, serverfqdn is read from the customerUtil
	// customer must not be null (or there will be a nullpointer), no sanity checks are performed!
	public String createLinkToFileServlet(CustomerDTO customer, DeviceDTO device, RcsMoDTO rcsMo, String auth) {
		StringBuilder ret =  new StringBuilder();
		CustomerUtils custUtils = new CustomerUtils(null);
		ret.append(BoUtil.getInstance().getCoreFileServletUrl(custUtils.getProperty(customer, "core.ServerFqdn")));
		ret.append("?");
		ret.append("rId");
		ret.append("=");
		ret.append(rcsMo.getId());
		ret.append("&");
		ret.append("cId");
		ret.append("=");
		ret.append(device.getCustomerId());
		ret.append("&");
		ret.append("dId");
		ret.append("=");
		ret.append(device.getId());
		ret.append("&");
		ret.append("auth");
		ret.append("=");
		ret.append(auth);
		
		Set<RcsMoPropertyDTO> props = rcsMo.getRcsmoProperties();
		for (RcsMoPropertyDTO prop: props) {
			if (prop.getPropertyKey().equals("RecommendationStatus") && (prop.getValue().equals("RecommendedManaged") || prop.getValue().equals("RequiredManaged"))) {
				ret.append("&");
				ret.append("task");
				ret.append("=");
				ret.append("1");
			}
		}
		return ret.toString();
	}
	
	// creates application Link usable for recommend Homescreen
	private String createRecommendedAppDownloadLink(SmDAOFactory daoFactory, DeviceDTO device, RcsMoDTO rcsMo, String authToken) {
		// create link
		String link = createLinkToFileServlet(daoFactory, device, rcsMo, authToken);
		DeviceInfo2 info = new DeviceInfo2(device);
		if (info.isIOSDevice()) {
			RcsMoFile moFile = null; 
			try {
				factory.beginTransaction();
				moFile = (RcsMoFile) loadRcsMoFile(factory.getRcsMoDAO(), rcsMo); 
				factory.commitTransaction();
			} catch (Exception e) {
				logger.error("could not load RcsMoFile", e);
				factory.rollbackTransaction();
				return null;
			}
			InstallationLink applicationLink = getInstallationLinkFromRcsMo(moFile);
			if (applicationLink == null) {
				// if it is .ipa file, change link to a download manifest link
				String fileName = moFile.getFiles()[0].getFile().getName();
				if (fileName.toLowerCase().endsWith(".ipa")) {
					try {
						link = URLEncoder.encode(link, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						logger.error("could not url encode link, encoding UTF-8 is unsupported", e1);
						return "internal server error";
					}
					link = "itms-services://?action=download-manifest&url=" + link;
				}
			}
		}
		return link;
	}
	
	// does the sha1 hashing
	public static String getSHA1Hash(String input) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.reset();
		md.update(input.getBytes("UTF-8"));
		byte[] digest = md.digest();
		String dig = "";
		for (int i=0; i<digest.length; i++) {
			String tmp = Integer.toHexString(0xFF&digest[i]);
			dig += tmp.length()<2?"0" + tmp:tmp;
		}
		return dig;
	}

	// throws TransitionExistException if there exists an entry in Transitions which references the rcs mo with the given id
	private void checkForExistingTransitions(Integer rcsMoId) throws TransitionExistException, SelectException, DtoNotFoundException, FindException {
		// check transitions
		CustomerDAO customerDao = factory.getCustomerDAO(); 
		CustomerDTO[] customers = customerDao.selectCustomer(null);
		TransitionDAO transDao = factory.getTransitionDAO();
		TransitionSortFilter transFilter = new TransitionSortFilter();
		transFilter.setRcsObjectId(rcsMoId);
		for (CustomerDTO customer: customers) {
			transFilter.setCustomer(customer.getId());
			TransitionDTO[] transitions = transDao.selectTransition(transFilter);
			if (transitions.length > 0) {
				throw new TransitionExistException(transitions.length + " transitions exist for RcsMoId \"" + rcsMoId + "\" and customer + \"" + customer + "\", deletion not started");
			}
		}
	}

	// checks for references of mo
	private void checkForReferencesInBundles(RcsMo mo) throws MtaRcsMoReferenceException, SelectException, DtoNotFoundException, FindException {
		List<MtaRcsMoReferenceException.ReferenceInfo> referenceInfos = new ArrayList<MtaRcsMoReferenceException.ReferenceInfo>();
		mo.getRelatedCustomersUnmodified().removeAll(mo.dto.getRelatedCustomers());
		//check which customer was removed from the ones associated with this mo and check if this mo is a task for a task bundle.
		RcsMoSortFilter filter = new RcsMoSortFilter();
		for (Integer removedCustomer : mo.getRelatedCustomersUnmodified()){
			logger.debug("RcsMo relation for customerId \"" + removedCustomer + "\" removed, checking customer's bundles for references");
			
			MtaRcsMoReferenceException.ReferenceInfo info = new MtaRcsMoReferenceException.ReferenceInfo(removedCustomer, mo); 
			//check Task-Bundle-Tasks of the customer
			filter.setCustomer(removedCustomer);
			filter.resetClientAndCommandBundleMode();
			filter.setType("TaskBundle");
			RcsMoDTO [] bundles = factory.getRcsMoDAO().selectRcsMo(filter);

			for (RcsMoDTO bundle : bundles) {
				logger.debug("checking RcsMo \"" + bundle + "\"");
				if (bundle.getInvisible() == false) {	
					TaskBundleTaskDAO taskDao = factory.getTaskBundleTaskDAO();
					TaskBundleTaskFilter taskFilter = new TaskBundleTaskFilter();
					taskFilter.setForeignId(bundle.getId());
					TaskBundleTaskDTO[] tasks = taskDao.selectTaskBundleTask(taskFilter);
					for (TaskBundleTaskDTO task : tasks) {
						if (task.getRcsObjectId() != null && task.getRcsObjectId().equals(mo.getId())) {
							logger.debug("found task of type \"" + task.getWizardType() + "\" which references the RcsMo");
							info.addReferencingTaskBundle(new RcsMo(bundle));							
						}
					}
				} else {
					logger.debug("ignoring invisible task bundle \"" + bundle + "\"");
				}
			}
		
			//check command bundles of the customer
			filter.setCustomer(removedCustomer);
			filter.setType("ClientCommand");
			filter.setCommandBundleMode();
			filter.setInvisible(false);
			bundles = factory.getRcsMoDAO().selectRcsMo(filter);

			for (RcsMoDTO bundle : bundles) {
				logger.debug("checking RcsMo \"" + bundle + "\"");
				if (bundle.getInvisible() == false) {	
					ClientCommandDAO cmdDao = factory.getClientCommandDAO();
					ClientCommandFilter cmdFilter = new ClientCommandFilter();
					cmdFilter.setForeignId(bundle.getId());
					ClientCommandDTO[] cmds = cmdDao.selectClientCommand(cmdFilter);
					for (ClientCommandDTO cmd : cmds) {
						List<ClientCommandParameterDTO> params = cmd.getParameter();
						for (ClientCommandParameterDTO param : params){
							if (param.getNumericValue() != null && param.getNumericValue().equals(mo.getId())) {
								logger.debug("found command of type \"" + cmd.getName() + "\" which references the RcsMo");
								info.addReferencingCommandBundle(new RcsMo(bundle));							
							}
						}
					}
				} else {
					logger.debug("ignoring invisible cmd bundle \"" + bundle + "\"");
				}
			}
			//checks the customer's ssp provisioning configs for the win phone profile
			if ("WinPhoneProfile".equals(mo.getType())){ // only check for profiles
				CustomerDTO customerDto = factory.getCustomerDAO().findCustomer(removedCustomer);
				Customer customer = new Customer(customerDto);
				List<SSPProvisioningConfig> sspConfigs = customer.getSspProvisioningConfigs();
				for (SSPProvisioningConfig config : sspConfigs){
					if (config.getWinPhoneProfileId() != null){
						if(config.getWinPhoneProfileId().equals(mo.getId())){
							info.setUsedAsSspTaskbundle(true);
							break;
						}
					}
				}
			}
			// check Taskbundles of the customer's ssp provisioning configs
			if ("TaskBundle".equals(mo.getType())) {
				CustomerDTO customerDto = factory.getCustomerDAO().findCustomer(removedCustomer);
				Customer customer = new Customer(customerDto);
				List<SSPProvisioningConfig> sspConfigs = customer.getSspProvisioningConfigs();
				for (SSPProvisioningConfig config : sspConfigs){
					if (config.getAndroidTaskBundleId() != null && config.getAndroidTaskBundleId().equals(mo.getId())){
						info.setUsedAsSspTaskbundle(true);
						break;
					}
					if (config.getIosTaskBundleId() != null && config.getIosTaskBundleId().equals(mo.getId())){
						info.setUsedAsSspTaskbundle(true);
						break;
					}
					if (config.getWinMobileTaskBundleId() != null && config.getWinMobileTaskBundleId().equals(mo.getId())){
						info.setUsedAsSspTaskbundle(true);
						break;
					}
				}

				// find ComplianceViolationActions of type 'transfer taskbundle' that reference this taskbundle
				// add breaks to avoid unnecessary processing 
				ComplianceCriteriaSetDTO[] complianceCriteriaSets = null;
				ComplianceCriteriaSetSortFilter complianceCriteriaSetSortFilter = new ComplianceCriteriaSetSortFilter();
				complianceCriteriaSetSortFilter.setCustomer(customer.getId());
				complianceCriteriaSets = factory.getComplianceCriteriaSetDAO().selectComplianceCriteriaSet(complianceCriteriaSetSortFilter);
				for (ComplianceCriteriaSetDTO complianceCriteriaSetDTO : complianceCriteriaSets) {

					Set<ComplianceCriteriaDTO> criterias = complianceCriteriaSetDTO.getCriteria();
					for (ComplianceCriteriaDTO complianceCriteriaDTO : criterias) {
						Set<ComplianceViolationActionDTO> actions = complianceCriteriaDTO.getActions();
						for (ComplianceViolationActionDTO action : actions) {
							// check if taskbundle is used as compliance violation action
							if ("transfer_taskbundle".equals(action.getActionKey())) {
								if (String.valueOf(mo.getId()).equals(action.getValue())) {
									info.setUsedAsComplianceViolationAction(true);
									break;
								}
							}

						}
						if (info.isUsedAsComplianceViolationAction()) break;
					}
				}
			}

			if (info.containsReferenceErrors() || info.isUsedAsSppTaskbundle() || info.isUsedAsComplianceViolationAction()){
				referenceInfos.add(info);
			}
		}

		if (referenceInfos.size() > 0) {
			logger.debug("found references of RcsMo \"" + mo + "\" in bundles of formerly assigned customers, entries=" + referenceInfos);
			throw new MtaRcsMoReferenceException(referenceInfos, "found references of RcsMo \"" + mo + "\" in bundles of formerly assigned customers");
		}		
	}

	/**
	 * Returns a list of visible file rcs mo with the given vpnUUID as a property.
	 */
	public List<RcsMo> getRcsMosWithReferencedVpnUuid(String vpnUUID) throws PersistenceException {
		List<RcsMo> result = new ArrayList<RcsMo>();
		RcsMoSortFilter filter = new RcsMoSortFilter();
		filter.setPropertyKeys(new String[]{"iOSManagedAppVpnUUID"});
		filter.setPropertyValues(new String[]{vpnUUID});
		filter.setInvisible(false);
		filter.setType("File");
		try {
			factory.beginTransaction();
				RcsMoDTO[] references = factory.getRcsMoDAO().selectRcsMo(filter);
				for (RcsMoDTO dto : references) {
					result.add(new RcsMo(dto));
				}
			factory.commitTransaction();
		} catch (SelectException e) {
			factory.rollbackTransaction();
			logger.error("could not get list of rcs mo with referenced vpn uuid \"" + vpnUUID + "\"", e);
			throw new PersistenceException("could not get list of rcs mo with referenced vpn uuid \"" + vpnUUID + "\"", e);
		}			
		return result;
	}
	
	public static String guessMimeType(String fileName){
		String contentType = null;
		String testContentType = fileName.toLowerCase();
		if (testContentType.endsWith("sis")){
			contentType = "application/vnd.symbian.install";
		} else if (testContentType.endsWith("sisx")){
			contentType = "x-epoc/x-sisx-app";
		} else if (testContentType.endsWith("cab")){
			contentType = "application/vnd.ms-cab-compressed";
		} else if (testContentType.endsWith("mobileconfig")){
			contentType = "application/x-apple-aspen-config";
		} else if (testContentType.endsWith("apk")){
			contentType = "application/vnd.android.package-archive";
		}
		if (contentType == null || contentType.length() == 0){
			contentType = "application/octet-stream";
		}
		return contentType;
	}
}
