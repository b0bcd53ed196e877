package com.tornebex.smartman.compliance;

import com.tornebex.smartman.communication.applepns.APNSConnectionManagerForApp;
import com.tornebex.smartman.compliance.applist.Application;
import com.tornebex.smartman.compliance.applist.Applications;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.ComplianceViolationSortFilter;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.DeviceInfo;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.IOSMDMInstalledProfile;
import com.tornebex.smartman.data.bo.InstalledAppSortFilter;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoTaskBundle;
import com.tornebex.smartman.data.bo.TaskBundleTransferWizard;
import com.tornebex.smartman.data.bo.exception.ComplianceCheckException;
import com.tornebex.smartman.data.bo.exception.ComplianceCheckInProgressException;
import com.tornebex.smartman.data.bo.exception.ComplianceCriterionCheckException;
import com.tornebex.smartman.data.bo.exception.ParseException;
import com.tornebex.smartman.data.bo.exception.ProfileItemsNotFoundException;
import com.tornebex.smartman.data.bo.smsecresult.ScannedAppDetails;
import com.tornebex.smartman.data.bo.smsecresult.SmSecScanResult;
import com.tornebex.smartman.data.dao.ComplianceCriteriaDTO;
import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDTO;
import com.tornebex.smartman.data.dao.ComplianceViolationActionDTO;
import com.tornebex.smartman.data.dao.ComplianceViolationDAO;
import com.tornebex.smartman.data.dao.ComplianceViolationDTO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DeviceGroupDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.InstalledAppDAO;
import com.tornebex.smartman.data.dao.InstalledAppDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.SIEMLogger;
import com.tornebex.smartman.tools.TransitionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * checks compliance of smartman devices
 */
public class ComplianceChecker {

	private Log logger = LogFactory.getLog(ComplianceChecker.class);
	
	/**
	 * Page size for the device query. With 45 devices the ranges are 0-19, 19-38 and 38-45,
	 * because the upper bound is clamped to the device count.
	 */
	private static final int STEP_SIZE = 19;		//devices to request at one time from database
	/**
	 * The delay before a compliance-triggered task bundle transfer is scheduled, in milliseconds:
	 * 45 * 1000 = 45000, so 45 seconds from now.
	 */
	private static final int TASKBUNDLE_DELAY = 45 * 1000; //milliseconds
	/**
	 * Android sync transitions after a compliance status change use the same 45 second delay.
	 */
	private static final int SYNC_DELAY = TASKBUNDLE_DELAY;
	private String CHECK_METHOD_PREFIX = "checkCriterion_";
	private String CHECK_METHOD_PREFIX_SMSEC = "checkCriterion_general_smsec";
	private String CRITERIA_PREFIX_SMSEC = "general_smsec";
	private Map<String, Method> checkMethods;
	/**
	 * Static on purpose: the set of customer ids with a check under way is shared by every
	 * ComplianceChecker instance, so a second checker for the same customer is refused. An id is
	 * added at the start of checkDevicesOfCustomer and removed in its finally block.
	 */
	private static Set<Integer> runningForCustomers = Collections.synchronizedSet(new HashSet<Integer>());
	private SmDTOFactory dtoFactory;
	
	/**
	 * creates a new compliance checker
	 */
	public ComplianceChecker() {
		dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
		checkMethods = new HashMap<String, Method>();
		Method[] methods = this.getClass().getDeclaredMethods();
		for (Method method : methods) {
			// Check methods are found by reflection, so a method's name is its criterion key:
			// "checkCriterion_" is stripped and the rest must equal
			// ComplianceCriteriaDTO.getCriteriaKey(). Renaming a check method silently disconnects
			// it, and the criterion is then only logged as unknown. Regular checks must take
			// exactly five parameters.
			if (method.getName().startsWith(CHECK_METHOD_PREFIX) && method.getParameterTypes().length == 5) {
				String criterion = method.getName().replaceFirst(CHECK_METHOD_PREFIX, "");
				checkMethods.put(criterion, method);
			} else if (method.getName().startsWith(CHECK_METHOD_PREFIX_SMSEC) && method.getParameterTypes().length == 6) {
				String criterion = method.getName().replaceFirst(CHECK_METHOD_PREFIX, "");
				checkMethods.put(criterion, method);
			}
		}
	}
	
	/**
	 * returns true if a compliance check for the specified 
	 * customer is running
	 * @param customer the customer whose state should be checked
	 * @return true if compliance check is running, false otherwise
	 */
	public static boolean isComplianceCheckInProgress(Customer customer) {
		return runningForCustomers.contains(customer.getId());
	}
	
	/**
	 * checks compliance for all devices
	 * @throws ComplianceCheckException exception that occured while checking compliance
	 */
	public void checkAllDevices() throws ComplianceCheckException {
		CustomerBO customerBo = new CustomerBO();
		Customer[] customers = null;
		try {
			customers = customerBo.getList(null);
		} catch (Exception e) {
			throw new ComplianceCheckException("could not get list of customers", e);
		}
		
		for (Customer customer : customers) {
			try {
				this.checkDevicesOfCustomer(customer);
			} catch (ComplianceCheckInProgressException e) {
				this.logger.info("could not check compliance, reason: " + e.getMessage());
			} catch (ComplianceCheckException e) {
				this.logger.error("could not check compliance for customer=\"" + customer + "\"" , e);
			}
		}
		
	}
	
	/**
	 * checks compliance for devices of a specific customer, 
	 * no modification allowed for the specified customer during runtime
	 * @param customer the customer whose devices should be checked
	 * @throws ComplianceCheckException if a general error occured
	 * @throws ComplianceCheckInProgressException if check is already running for this customer
	 */
	public void checkDevicesOfCustomer(Customer customer) throws ComplianceCheckException, ComplianceCheckInProgressException {
		this.logger.info("ComplianceChecker started for customer=\"" + customer + "\"");
		
		synchronized (runningForCustomers) {
			//only one check at a time per customer
			if (isComplianceCheckInProgress(customer)) {
				throw new ComplianceCheckInProgressException("compliance check already running for customer \"" + customer + "\"");
			}
			
			//mark customer as special to only execute one check at a time
			runningForCustomers.add(customer.getId());
		}
		try {
			SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
			DeviceDAO deviceDao = factory.getDeviceDAO();
			int checkedDevicesForCustomer = 0;
			
			this.logger.debug("checking devices of customer \"" + customer + "\"");
			
			DeviceDTO[] devices = null;
			DeviceSortFilter deviceFilter = new DeviceSortFilter();
			deviceFilter.setCustomer(customer.getId());
			
			long deviceCount = 0;
			int from = 0;
			
			try {
				factory.beginTransaction();
				deviceCount = deviceDao.countDevice(deviceFilter);
				factory.commitTransaction();
			} catch (Exception e) {
				factory.rollbackTransaction();
				throw new ComplianceCheckException("could not get device count for customer \"" + customer + "\"",  e);
			}
			
			// The loop is bounded by the count read in a separate transaction. If devices are
			// deleted meanwhile, a page can come back empty, and the early return below ends the
			// check. The finally block still clears the in-progress mark.
			while (from < deviceCount) {
	
				deviceFilter.setFrom(from);
				// The cast is needed because deviceCount is a long while the filter takes an int.
				deviceFilter.setTo((int)((from + STEP_SIZE) < deviceCount ? from + STEP_SIZE : deviceCount));
				
				try {
					factory.beginTransaction();
					devices = deviceDao.selectDevice(deviceFilter);
					this.logger.debug("checking the next " + devices.length + " devices");
					factory.commitTransaction();
				} catch (Exception e) {
					factory.rollbackTransaction();
					throw new ComplianceCheckException("could not get list of devices for customer \"" + customer + "\"",  e);
				}
				if (devices.length == 0) {
					this.logger.info("no more devices found in range " + deviceFilter.getFrom() + " to " + deviceFilter.getTo() + ", leaving check for customer \"" + customer + "\"");
					return;
				}
				
				for (DeviceDTO device : devices) {
					try {
						DeviceInfo2 info = new DeviceInfo2(device);
						//get compliance criterion  
						ComplianceCriteriaSetDTO criteriaSet = null;
						// Only the first group of the device decides the criteria set; the break
						// leaves after one iteration. Employee-owned devices use the group's
						// employee set, all others the corporate set. A device with no groups
						// keeps a null set and is skipped with a warning.
						if (info.isEmployeeOwned()) {
							for (DeviceGroupDTO group : device.getGroup()) {
								criteriaSet = group.getComplianceCriteriaSetEmployeeDTO();
								break;
							}
						} else {
							for (DeviceGroupDTO group : device.getGroup()) {
								criteriaSet = group.getComplianceCriteriaSetCorporateDTO();
								break;
							}
						}
						
						
						if (criteriaSet != null) {
							checkSingleDevice(device, customer.getCustomerDTO(), criteriaSet, true, factory);
						} else {
							this.logger.warn("no compliance criteria set defined for device \"" + device + "\"");
						}
						//mark device as checked
						checkedDevicesForCustomer++;
					} catch (ComplianceCheckException e) {
						this.logger.error("could not check device \"" + device + "\"" , e);
					}
					//move on to the next device, also if its check failed
					from++;
				} 
				this.logger.info(checkedDevicesForCustomer + " devices for customer \"" + customer + "\" checked");
			}
		} finally {
			// This must stay in finally. Otherwise any exception or the early return would leave
			// the customer marked as running, and every later check for that customer would throw
			// ComplianceCheckInProgressException.
			runningForCustomers.remove(customer.getId());
		}
	}
	
	/**
	 * checks a single device
	 * @param device the device to check
	 * @param saveDevice if true, the property "Compliant" of the device will be saved (updated)
	 * @throws ComplianceCheckException if an error occurs during compliance check
	 */
	public void checkSingleDevice(DeviceDTO device, boolean saveDevice) throws ComplianceCheckException {
		
		// The public entry point resolves the criteria set the same way the customer loop does:
		// first group only, employee or corporate set. It passes a null customer, and the private
		// overload loads the customer itself.
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		DeviceInfo2 info = new DeviceInfo2(device);
		//get compliance criterion
		ComplianceCriteriaSetDTO criteriaSet = null;
		if (info.isEmployeeOwned()) {
			for (DeviceGroupDTO group : device.getGroup()) {
				criteriaSet = group.getComplianceCriteriaSetEmployeeDTO();
				break;
			}
		} else {
			for (DeviceGroupDTO group : device.getGroup()) {
				criteriaSet = group.getComplianceCriteriaSetCorporateDTO();
				break;
			}
		}
		if (criteriaSet == null) {
			this.logger.warn("no compliance criteria set defined for device \"" + device + "\"");
			return;
		}
		
		this.checkSingleDevice(device, null, criteriaSet, saveDevice, factory);
	}
	
	/**
	 * checks a single device
	 * @param device the device to check
	 * @param customer the customer to which the device belongs, can be null
	 * @param criteriaSet compliance criteria set which are used for the compliance check
	 * @param saveDevice if true, the property "Compliant" of the device will be saved (updated)
	 * @param factory an open data access object factory
	 * @throws ComplianceCheckException if an error occurs during compliance check
	 */
	private void checkSingleDevice(DeviceDTO device, CustomerDTO customer, ComplianceCriteriaSetDTO criteriaSet, boolean saveDevice, SmDAOFactory factory) throws ComplianceCheckException {
		
		this.logger.debug("checking compliance using criteria set=\"" + criteriaSet + "\" for device=\"" + device + "\"");
		
		// Devices flagged to skip the check keep their existing violations and flags untouched.
		// Nothing is read or written for them.
		DeviceInfo2 info = new DeviceInfo2(device);
		if (info.isSkipComplianceCheck()) {
			this.logger.info("skipping compliance check for device \"" + device + "\"");
			return;	//no further checks needed for device
		}
		
		ComplianceViolationDAO violationDao = factory.getComplianceViolationDAO();
		
		//load old violations
		ComplianceViolationSortFilter violationFilter = new ComplianceViolationSortFilter();
		violationFilter.setCustomer(device.getCustomerId());
		violationFilter.setDeviceId(device.getId());
		
		ComplianceViolationDTO[] violations = null;
		int violationsBefore = 0;
		SmSecScanResult scanResult = null;
		// The scan result is parsed before the transaction opens. A parse failure is only logged,
		// and the smsec checks then receive null and find no flagged apps.
		try {
			Device loadedDevice = new Device(device);
			
			scanResult = loadedDevice.getSmSecScanResult();
		} catch (ParseException e) {
			this.logger.error("could not parse smsec scan result for device \"" + device + "\"", e);
		}
		
		// From here on every failure path must roll back before throwing, because the transaction
		// stays open until the commit near the end of this method.
		factory.beginTransaction();
		if (customer == null) {
			try {
				customer = factory.getCustomerDAO().findCustomer(device.getCustomerId());
			} catch (Exception e) {
				factory.rollbackTransaction();
				throw new ComplianceCheckException("could not load customer of device=\"" + device + "\"", e);
			}
		}
		try {
			violations = violationDao.selectComplianceViolation(violationFilter);
			violationsBefore = violations.length;
		} catch (SelectException e) {
			factory.rollbackTransaction();
			throw new ComplianceCheckException("could not load device violations, device=\"" + device + "\"", e);
		}
		try {
			//check old and new violations
			if (!isCheckForPlatformEnabled(device.getOsDTO().getPlatform(), criteriaSet)) {
				//compliance check disabled for platform and group, remove existing violations
				for (ComplianceViolationDTO violation : violations) {
					this.logger.debug("compliance check is disabled for device's platform and group, removing existing violation=\"" + violation + "\"");
					violationDao.deleteComplianceViolation(violation, "[system]");
				}
			} else {
				List<ComplianceViolationDTO> violationsToAdd = new ArrayList<ComplianceViolationDTO>();
				List<ComplianceViolationDTO> violationsToRemove = new ArrayList<ComplianceViolationDTO>();
				Set<ComplianceCriteriaDTO> criteria = criteriaSet.getCriteria();
				for (ComplianceCriteriaDTO criterion : criteria) {
					if (criterion.getPlatform().equals(device.getOsDTO().getPlatform())) {
						Method m = this.checkMethods.get(criterion.getCriteriaKey());
						if (m == null) {
							this.logger.error("could not find compliance check criterion method for criteria key=\"" + criterion.getCriteriaKey() + "\"");
							continue;
						}
					
						try {
							// Smsec checks get the sixth scan-result argument and run only for
							// managed devices. The key-prefix test keeps a criterion routed to a
							// six-parameter method only when its key really is an smsec key.
							if (m.getName().startsWith(CHECK_METHOD_PREFIX_SMSEC) && device.getManaged() && criterion.getCriteriaKey().startsWith(CRITERIA_PREFIX_SMSEC)) {
								ViolationsToAddOrRemove violationsToAddOrRemove = (ViolationsToAddOrRemove) 
								m.invoke(this, criterion, device, customer, violations, factory, scanResult);
								violationsToAdd.addAll(violationsToAddOrRemove.getViolationsToAdd());
								violationsToRemove.addAll(violationsToAddOrRemove.getViolationsToRemove());
							} else if (!device.getManaged() && !criterion.getCriteriaKey().equals("general_managed")) {
								for (ComplianceViolationDTO oldViolation : violations) {
									if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
										violationsToRemove.add(oldViolation);
									}
								}
					
							} else {
								ViolationsToAddOrRemove violationsToAddOrRemove = (ViolationsToAddOrRemove) 
									m.invoke(this, criterion, device, customer, violations, factory);
								violationsToAdd.addAll(violationsToAddOrRemove.getViolationsToAdd());
								violationsToRemove.addAll(violationsToAddOrRemove.getViolationsToRemove());
							}
						} catch (InvocationTargetException e) {
							this.logger.warn("could not check compliance criterion=\"" + criterion.getCriteriaKey() + "\" for device=\"" + device + "\"", e);
							this.logger.warn("target exception is of type " + e.getTargetException().getClass(), e.getTargetException());
						}
						catch (Exception e) {
							this.logger.error("could not check compliance criterion=\"" + criterion.getCriteriaKey() + "\" for device=\"" + device + "\"", e);
						}
					}
				}
				//move violations to database
				for (ComplianceViolationDTO violation : violationsToRemove) {
					this.logger.debug("removing violation=\"" + violation + "\" for device=\"" + device + "\"");
					violationDao.deleteComplianceViolation(violation, "[system]");
					SIEMLogger.onComplianceViolationResolved(customer, device, violation);
				}
				for (ComplianceViolationDTO violation : violationsToAdd) {
					this.logger.debug("adding violation=\"" + violation + "\" for device=\"" + device + "\"");
					violationDao.insertComplianceViolation(violation, "[system]");
					SIEMLogger.onComplianceViolationDetected(customer, device, violation);
				}
				//check for new task transfers
				Set<Integer> taskBundlesToTransfer = new HashSet<Integer>();
				// Only newly added violations trigger transfers. A violation that already existed
				// does not start the bundle again on later runs.
				for (ComplianceViolationDTO violation : violationsToAdd) {
			    	for (ComplianceCriteriaDTO criterion : criteria) {
			    		if (criterion.getPlatform().equals(device.getOsDTO().getPlatform())) {
			    			if (criterion.getCriteriaKey().equals(violation.getType())) {
			    				//found matching criterion, check for new action TRANSFER_TASK_BUNDLE
			    				Set<ComplianceViolationActionDTO> actions = criterion.getActions();
			    				for (ComplianceViolationActionDTO action : actions) {
			    					if (action.getActionKey().equals("transfer_taskbundle")) {
			    						try {
				    						// The action value is expected to be a numeric task
				    						// bundle id. A value that does not parse is logged at
				    						// debug level and ignored, and the break still ends
				    						// the action scan for this criterion.
				    						Integer rcsMoId = Integer.parseInt(action.getValue());
				    						//found new task transfer request
				    						taskBundlesToTransfer.add(rcsMoId);
				    						this.logger.info("compliance criterion \"" + criterion + "\" requires action task bundle transfer for device=\"" + device + "\"");
			    						} catch (Exception e) {
			    							this.logger.debug("could not parse task bundle id from value \"" + criterion.getValue() + "\"");
			    						}
			    						break;
			    					}
			    				}
			    				// Once the criterion matching the violation type and platform is
			    				// found, no further criteria are examined for this violation.
			    				break;
			    			}
			    		}
			    	}
				}
				//create task bundle transitions
				if (!taskBundlesToTransfer.isEmpty()) {
					if (!device.getManaged()) {
						this.logger.info("device \"" + device + "\" is not managed, task bundle will not be started");
					} else {
						Map<Device, DeviceGroup> deviceMap = new HashMap<Device, DeviceGroup>();
						Device boDevice = new Device(device);
						// The transfer wizard needs a device-to-group map. Only the device's first
						// group is used, so a managed device without groups would fail here and
						// roll back the whole check.
						deviceMap.put(boDevice, boDevice.getGroups()[0]);
						for (Integer rcsMoId : taskBundlesToTransfer) {
							RcsMoBO rcsMoBo = new RcsMoBO(factory, BoUtil.getInstance().getCoreFileDataDAO());
							rcsMoBo.setCustomerId(device.getCustomerId());
							RcsMoTaskBundle rcsMo = (RcsMoTaskBundle)rcsMoBo.getDetailedInTransaction(rcsMoId);
							this.logger.info("creating task bundle transition for device=\"" + device + "\" and task bundle=\"" + rcsMo + "\"");
							
							TaskBundleTransferWizard wizard = new TaskBundleTransferWizard();
							wizard.setCustomerId(device.getCustomerId());
							wizard.setDeviceMap(deviceMap);
							wizard.setRcsMo(rcsMo);
							wizard.setPackageName(rcsMo.getName() + " " + rcsMo.getVersion());
							wizard.setScheduledDate(new Date(System.currentTimeMillis() + TASKBUNDLE_DELAY));
							wizard.setCreatedBy("system");
							wizard.createTransitions();
						}
					}
				}
			}
			
			//handle actions that are taken when the device is not compliant
			//get old and new violations
			boolean disallowEas = false;
			boolean disallowNetworkAccess = false;
			boolean disallowSME = false;
			
			// Violations are read again after the inserts and deletes, so the flags and the
			// compliant status below reflect what is now stored, not the in-memory lists.
			violations = violationDao.selectComplianceViolation(violationFilter);
			this.logger.debug("device has " + violations.length + " violations");
			// A disallow flag is set as soon as any current violation's criterion has that action
			// with value "1". With no violations all three stay false, so access is allowed again.
			for (ComplianceViolationDTO violation : violations) {
			    	Set<ComplianceCriteriaDTO> criteria = criteriaSet.getCriteria();
			    	for (ComplianceCriteriaDTO criterion : criteria) {
			    		if ((criterion.getPlatform().equals(device.getOsDTO().getPlatform())) && 
			    			criterion.getCriteriaKey().equals(violation.getType())) {
			    			//found matching criterion 
			    				Set<ComplianceViolationActionDTO> actions = criterion.getActions();
			    				for (ComplianceViolationActionDTO action : actions) {
			    					if (action.getActionKey().equals("disallow_eas_traffic")) {
			    						//found disabled action
			    						if ("1".equals(action.getValue())) {
			    							disallowEas = true;
			    						}
			    					} else if (action.getActionKey().equals("disallow_network_access")) {
			    						//found disabled action
			    						if ("1".equals(action.getValue())) {
			    							disallowNetworkAccess = true;
			    						}
			    					} else if (action.getActionKey().equals("disallow_sme")) {
			    						//found disabled action
			    						if ("1".equals(action.getValue())) {
			    							disallowSME = true;
			    						}
			    					} else if (action.getActionKey().equals("email_admin")) {
			    						// email_admin is set on the violation objects in memory.
			    						// Nothing here writes them back to the database.
			    						violation.setActionEmailAdmin("1".equals(action.getValue()));
			    					} else if (action.getActionKey().equals("transfer_taskbundle")) {
			    						if (violation.getActionTransferTaskBundle() != null) {
			    							violation.getActionTransferTaskBundle().length();
			    						}
			    					}
			    				}
			    			}
			    	}
			}
			this.updateEasTrafficFlag(device, !disallowEas);
			this.updateNacFlag(device, !disallowNetworkAccess);
			//insert SME flag for Apple devices
			if (info.isIOSDevice()) {
				this.updateSMEFlag(device, !disallowSME);
			}
	    	
			//set new compliance status
			device.setCompliant(violations.length == 0);
			DeviceUtils devUtils = new DeviceUtils(factory);
	    	devUtils.setProperty(device, "LastComplianceCheck", String.valueOf(System.currentTimeMillis()), "server");
			// When saveDevice is false, the compliant flag changes only on the DTO and is not
			// persisted. The device properties and violations are still committed.
			if (saveDevice) {
				DeviceDAO deviceDao = factory.getDeviceDAO();
				deviceDao.updateDevice(device, "[system]");
			}
			// Notifications are sent only after the commit, so a device that contacts the server
			// right away sees the new state.
			factory.commitTransaction();
			
	    	//check compliance status
			if (!device.getManaged()) {
				//unmanaged devices are not notified
			} else if (violationsBefore == 0 && violations.length > 0) {
		    	this.logger.info("compliance status changed to non-compliant, device=\"" + device + "\"");
		    	//send message to device to contact server
		    	if (info.isAndroidDevice()) {
		    		// The sync transition is skipped when a transition or task bundle is already
		    		// active for the device. That work will contact the server anyway.
		    		if (!TransitionUtils.getInstance().isActiveTransitionExisting(device) && !TransitionUtils.getInstance().isActiveTaskBundleExisting(device)) {
		    			TransitionUtils.getInstance().createSyncTransition(device, "Sync", new Date(System.currentTimeMillis() + SYNC_DELAY), "system");
		    		}
		    	} else if(info.isIOSDevice()) {
		    		APNSConnectionManagerForApp apns = new APNSConnectionManagerForApp();
					apns.sendNowNonCompliantPushNotification(device.getCustomerId(), 
									 info.getUdid(), info.getApplePushServerTokenForApp());
		    	}
		    	
		    } else if (violationsBefore > 0 && violations.length == 0) {
		    	this.logger.info("compliance status changed to compliant, device=\"" + device + "\"");
		    	//send message to device to contact server
		    	if (info.isAndroidDevice()) {
		    		if (!TransitionUtils.getInstance().isActiveTransitionExisting(device) && !TransitionUtils.getInstance().isActiveTaskBundleExisting(device)) {
		    			TransitionUtils.getInstance().createSyncTransition(device, "Sync", new Date(System.currentTimeMillis() + SYNC_DELAY), "system");
		    		}
		    	}
		    	
		    }
		} catch (Exception e) {
			factory.rollbackTransaction();
			throw new ComplianceCheckException("could not check device compliance, device=\"" + device + "\"", e);
		}
		
	}

	/**
	 * Writes the "ActiveSync traffic allowed" property only when the auto-permission property is
	 * "1". A missing auto-permission property is created as "1", so new devices are managed
	 * automatically. A missing allowed value defaults to "0", meaning denied.
	 */
	private void updateEasTrafficFlag(DeviceDTO device, boolean easAllowed) {
		DeviceUtils devUtils = new DeviceUtils();

		//check if automatic permission handling is enabled, if not,
		//create default
		String autoModeProp = devUtils.getProperty(device, "ActiveSync traffic auto permission");
		if (autoModeProp == null) {
			devUtils.setProperty(device, "ActiveSync traffic auto permission", "1", "server");
			autoModeProp = "1";
		}
		

		//make sure that description exists
		String easInfoProp = null;
    	easInfoProp = devUtils.getProperty(device, "ActiveSync traffic permission changed");
		if (easInfoProp == null) {
			easInfoProp = "";
			devUtils.setProperty(device, "ActiveSync traffic permission changed", easInfoProp, "server");
		}
		
		//check if the desired value and the current value are identical
		String easAllowedProp = devUtils.getProperty(device, "ActiveSync traffic allowed");
		if (easAllowedProp == null) {
			easAllowedProp = "0";
			devUtils.setProperty(device, "ActiveSync traffic allowed", easAllowedProp, "server");
		}

		if (autoModeProp.equals("1")) {
			//automatic permission is enabled, change value
			
			//get new value
			String newValue = easAllowed ? "1" : "0";
			// The change message is written only on a real transition. Repeated checks with the
			// same outcome keep the earlier timestamped message.
			if (!easAllowedProp.equals(newValue)) {
				//value changed
				devUtils.setProperty(device, "ActiveSync traffic allowed", newValue, "server");
				if (easAllowed) {
					//activated automatically
					String msg = Messages.formatMessage("{0}: automatically set to permitted", new String[]{ComplianceChecker.getFormattedDate(new Date())});
					
					devUtils.setProperty(device, "ActiveSync traffic permission changed", msg, "server");
				} else {
					String msg = Messages.formatMessage("{0}: automatically set to denied, reason: {1}", new String[]{ComplianceChecker.getFormattedDate(new Date()), "device is not compliant"});
					
					devUtils.setProperty(device, "ActiveSync traffic permission changed", msg, "server");
				}
			}
		}
	
	}
	
	/**
	 * In automatic mode the network access value is written on every check, not only when it
	 * changes: "2" when allowed, "3" when denied. A missing auto-permission property is created as
	 * "1".
	 */
	private void updateNacFlag(DeviceDTO device, boolean nacAllowed) {
		DeviceUtils devUtils = new DeviceUtils();

		//check if automatic permission handling is enabled, if not,
		//create default
		String autoModeProp = devUtils.getProperty(device, "Network access auto permission");
		if (autoModeProp == null) {
			
			devUtils.setProperty(device, "Network access auto permission", "1", "server");
			autoModeProp = "1";
		}
		
		if (autoModeProp.equals("1")) {
			//automatic permission is enabled, change value
			
			//get new value
			String newValue = nacAllowed ? "2" : "3";
			
			//set new value
			devUtils.setProperty(device, "Network access allowed", newValue, "server");
		}
	
	}
	/**
	 * The SME value is written on every call, "1" when allowed and "0" when not. The "SME
	 * autoLock" property is only created with default "1"; it is not consulted here.
	 */
	private void updateSMEFlag(DeviceDTO device, boolean smeAllowed) {
		DeviceUtils devUtils = new DeviceUtils();

		//check if automatic permission handling is enabled, if not,
		//create default
		String autoModeProp = devUtils.getProperty(device, "SME autoLock");
		if (autoModeProp == null) {
			
			devUtils.setProperty(device, "SME autoLock", "1", "server");
		}
		
		//get new value
		String newValue = smeAllowed ? "1" : "0";
			
		//set new value
		devUtils.setProperty(device, "SME allowed", newValue, "server");
	
	}

	//-----------------------------------------------------------------------
	//criteria check methods
	//-----------------------------------------------------------------------
	
	/**
	 * criterion check for general min os version
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_general_min_osversion(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		
		// Spaces are removed before comparing, so "4. 1" and "4.1" compare equal. Ordering follows
		// Maven's version rules, so "4.10" is greater than "4.9".
		DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(device.getOsDTO().getVersion().replaceAll(" ", ""));
		DefaultArtifactVersion minVersion = new DefaultArtifactVersion(criterion.getValue().replaceAll(" ", ""));

		int result = actualVersion.compareTo(minVersion);
		// An OS version of "---" never violates the minimum. An existing violation only has its
		// info text refreshed in memory and is not added to either list.
		if (!device.getOsDTO().getVersion().equals("---") && result < 0) {

			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					oldViolation.setInfo(device.getOsDTO().getVersion() + " < " + criterion.getValue());
					alreadyExists = true;
					break;
				}
			}
			if (!alreadyExists) {
				//violation does not exist in database, add
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo(device.getOsDTO().getVersion() + " < " + criterion.getValue());
				changedViolations.addViolationToAdd(newViolation);
			}
			
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}
	
	/**
	 * criterion check for general max os version
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_general_max_osversion(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();

		DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(device.getOsDTO().getVersion().replaceAll(" ", ""));
		DefaultArtifactVersion maxVersion = new DefaultArtifactVersion(criterion.getValue().replaceAll(" ", ""));

		boolean criterionViolated = false;
		
		int result = actualVersion.compareTo(maxVersion);
		// A criterion value of "---" disables the maximum check. Any stored violation of this type
		// is then removed through the else branch.
		if (criterion.getValue() != null && !criterion.getValue().trim().equals("---")) {
			if (!device.getOsDTO().getVersion().equals("---") && result > 0) {
				criterionViolated = true;
			}
		}

		
		if (criterionViolated) {

			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					oldViolation.setInfo(device.getOsDTO().getVersion() + " > " + criterion.getValue());
					alreadyExists = true;
					break;
				}
			}
			if (!alreadyExists) {
				//violation does not exist in database, add
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo(device.getOsDTO().getVersion() + " > " + criterion.getValue());
				changedViolations.addViolationToAdd(newViolation);
			}
			
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}
	
	/**
	 * criterion check for general min client version
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_general_min_clientversion(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		
		String clientVersion = null;
		// Windows Phone reads the client version from the "MDM App Version" property; the other
		// platforms take it from DeviceInfo.
		if ("windowsphone".equals(device.getOsDTO().getPlatform())) {

	      DeviceUtils devUtils = new DeviceUtils();
	      clientVersion = devUtils.getProperty(device, "MDM App Version");
		} else {
			DeviceInfo info = new DeviceInfo(device, true);
			clientVersion = info.getSmartManClientVersion();
		}

		boolean criterionViolated = false;
		
		// An empty criterion value disables the check. An unknown client version (null) is never a
		// violation, so the "---" fallback below is only a guard.
		if (criterion.getValue() != null && criterion.getValue().trim().length() > 0) {
			int result = -1;
			if (clientVersion != null) {
				DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(clientVersion.replaceAll(" ", ""));
				DefaultArtifactVersion minVersion = new DefaultArtifactVersion(criterion.getValue().replaceAll(" ", ""));
	
				result = actualVersion.compareTo(minVersion);
				if (result < 0) {
					criterionViolated = true;
				}
			}
		}

		if (criterionViolated) {

			if (clientVersion == null) {
				clientVersion = "---";
			}
			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					oldViolation.setInfo(clientVersion + " < " + criterion.getValue());
					alreadyExists = true;
					break;
				}
			}
			if (!alreadyExists) {
				//violation does not exist in database, add
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo(clientVersion + " < " + criterion.getValue());
				changedViolations.addViolationToAdd(newViolation);
			}
			
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}
	
	/**
	 * criterion check for general max client sync gap
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_general_max_client_sync_gap(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {

		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();

		long maxDiff = 0;
		try {
			// The gap is given in milliseconds. A value that does not parse throws, and the caller
			// logs it and leaves this criterion's violations unchanged.
			maxDiff = Long.parseLong(criterion.getValue());
		} catch (NumberFormatException e) {
			throw new ComplianceCriterionCheckException("could not parse max client sync gap=\"" + criterion.getValue() + "\"");
		}
		
		long lastSync = 0;
		// Without a last sync date the gap is measured from time 0. Such a device violates any
		// limit other than -1.
		if (device.getLastSyncDate() != null) {
			lastSync = device.getLastSyncDate().getTime();
		}
		
		//check if diff is exceeded and create violation
		if (maxDiff != -1 && System.currentTimeMillis() - lastSync > maxDiff) {
			ComplianceViolationDTO existingViolation = null;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					existingViolation = oldViolation;
					break;
				}
			}
			if (existingViolation == null) {
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo("> " + millisecondsToDescription(maxDiff));
				changedViolations.addViolationToAdd(newViolation);
			} else {
				String newInfo = "> " + millisecondsToDescription(maxDiff);
				// The violation is replaced only when the description text changes, so an
				// unchanged limit does not churn rows on every run.
				if (!newInfo.equals(existingViolation.getInfo())) {
					ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
					newViolation.setType(criterion.getCriteriaKey());
					newViolation.setDeviceId(device.getId());
					newViolation.setInfo(newInfo);
					changedViolations.addViolationToAdd(newViolation);
					changedViolations.addViolationToRemove(existingViolation);
				}
			}
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}
	
	/**
	 * criterion check for general blacklisted apps
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_general_blacklisted_apps(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		
		List<Application> illegalAppsFound = new ArrayList<Application>();
		
		//read blacklist
		List<Application> blackList = null;
		
		try {
			Applications tmp = Applications.readFromXml(criterion.getValue());
			blackList = tmp.getApplications();
		} catch (ParseException e) {
			throw new ComplianceCriterionCheckException("could not read app blacklist", e);
		}
		
		//compare blacklist to installed components
		if (blackList.size() == 0) {
			//do nothing, no apps on blacklist
		} else {
			//read installed components, they may contain application packages
			InstalledAppDTO[] installedApps = null;
			
			InstalledAppDAO appDao = factory.getInstalledAppDAO();
			InstalledAppSortFilter filter = new InstalledAppSortFilter();
			filter.setDeviceId(device.getId());
			filter.setCustomer(device.getCustomerId());
			filter.setSortField(2);
			filter.setSortOrder(Filter.ASCENDING);

			
			try {
				installedApps = appDao.selectInstalledApp(filter);
			} catch (SelectException e) {
				throw new ComplianceCriterionCheckException("could not get installed apps of device \"" + device + "\"", e);
			}
			
			if (installedApps != null) {
				for (Application blackListedApp : blackList) {
					for (InstalledAppDTO installedApp : installedApps) {
						// An entry matches when its name or identifier equals the installed app's
						// name or identifier, ignoring case: four pairings in all. Each listed app
						// is recorded at most once; the break stops after its first matching
						// installed app.
						if (blackListedApp.getName().equalsIgnoreCase(installedApp.getName()) ||
							blackListedApp.getIdentifier().equalsIgnoreCase(installedApp.getName()) ||
							blackListedApp.getName().equalsIgnoreCase(installedApp.getIdentifier()) ||
							blackListedApp.getIdentifier().equalsIgnoreCase(installedApp.getIdentifier())) {
							
							illegalAppsFound.add(blackListedApp);
							break;
						}
					}
				}
			}
		}
		
		//read old violations of this criterion and check if they are in illegal apps list
		for (ComplianceViolationDTO oldViolation : oldViolations) {
			// The violation info is the identity of each app violation, formatted as name, or
			// "name (identifier)" when an identifier exists; for example "Foo (com.foo)". Changing
			// this format would make every stored app violation look resolved and get re-created.
			if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
				boolean stillFound = false;
				String violationInfo = oldViolation.getInfo();
				for (Application illegalApp : illegalAppsFound) {
					String appInfo = illegalApp.getName();
					if (illegalApp.getIdentifier() != null && illegalApp.getIdentifier().length() > 0) {
						appInfo += " (" + illegalApp.getIdentifier() + ")";
					}
					if (violationInfo.equals(appInfo)) {
						stillFound = true;
					}
				}
				if (!stillFound) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		//walk through illegal apps found and check if they exist in violations, if not, insert new ones
		for (Application illegalApp : illegalAppsFound) {
			String appInfo = illegalApp.getName();
			if (illegalApp.getIdentifier() != null && illegalApp.getIdentifier().length() > 0) {
				appInfo += " (" + illegalApp.getIdentifier() + ")";
			}
			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					// Only info texts are compared. Two listed apps that produce the same text
					// therefore share one violation.
					if (oldViolation.getInfo().equals(appInfo)) {
						alreadyExists = true;
						break;
					}
				}
			}
			//add new compliance violation
			if (!alreadyExists) {
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo(appInfo);
				changedViolations.addViolationToAdd(newViolation);
			}
		}
		
		return changedViolations;
	}
	
	/**
	 * criterion check for general whitelisted apps
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_general_whitelisted_apps(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		
		List<InstalledAppDTO> illegalAppsFound = new ArrayList<InstalledAppDTO>();
		
		//read whitelist
		List<Application> whiteList = null;
		
		try{
			Applications tmp = Applications.readFromXml(criterion.getValue());
			whiteList = tmp.getApplications();
		} catch (ParseException e) {
			throw new ComplianceCriterionCheckException("could not read app whitelist", e);
		}
		//read installed components, they may contain application packages
		InstalledAppDTO[] installedApps = null;
		
		InstalledAppDAO appDao = factory.getInstalledAppDAO();
		InstalledAppSortFilter filter = new InstalledAppSortFilter();
		filter.setDeviceId(device.getId());
		filter.setCustomer(device.getCustomerId());
		filter.setSortField(2);
		filter.setSortOrder(Filter.ASCENDING);

		try {
			installedApps = appDao.selectInstalledApp(filter);
		} catch (SelectException e) {
			throw new ComplianceCriterionCheckException("could not get installed apps of device \"" + device + "\"", e);
		}

		//compare whitelist to installed components
		if (whiteList.isEmpty()) {
			//do nothing, no apps on whitelist
		} else if (installedApps != null) {
			for (InstalledAppDTO installedApp : installedApps) {
				boolean isWhiteListed = false;
				for (Application whiteListedApp : whiteList) {
					// Installed apps whose status is "System" are always accepted. The test sits
					// inside the whitelist loop, which runs at least once here because the list is
					// non-empty.
					if ("System".equals(installedApp.getStatus())) {
						//whitelist system apps automatically
						isWhiteListed = true;
						break;
					}
					if (whiteListedApp.getName().equalsIgnoreCase(installedApp.getName()) ||
							whiteListedApp.getIdentifier().equalsIgnoreCase(installedApp.getName()) ||
							whiteListedApp.getName().equalsIgnoreCase(installedApp.getIdentifier()) ||
							whiteListedApp.getIdentifier().equalsIgnoreCase(installedApp.getIdentifier())) {
						isWhiteListed = true;
						break;
					}
				}
				if (!isWhiteListed) {
					illegalAppsFound.add(installedApp);
				}
			}
		}

		//read old violations of this criterion and check if they are in illegal apps list
		for (ComplianceViolationDTO oldViolation : oldViolations) {
			if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
				boolean stillFound = false;
				String violationInfo = oldViolation.getInfo();
				for (InstalledAppDTO illegalApp : illegalAppsFound) {
					String appInfo = illegalApp.getName();
					if (illegalApp.getIdentifier() != null && illegalApp.getIdentifier().length() > 0) {
						appInfo += " (" + illegalApp.getIdentifier() + ")";
					}
					if (violationInfo.equals(appInfo)) {
						stillFound = true;
					}
				}
				if (!stillFound) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		
		//walk through illegal apps found and check if they exist in violations, if not, insert new ones
		for (InstalledAppDTO illegalApp : illegalAppsFound) {
			String appInfo = illegalApp.getName();
			if (illegalApp.getIdentifier() != null && illegalApp.getIdentifier().length() > 0) {
				appInfo += " (" + illegalApp.getIdentifier() + ")";
			}
			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					if (oldViolation.getInfo().equals(appInfo)) {
						alreadyExists = true;
						break;
					}
				}
			}
			//add new compliance violation
			if (!alreadyExists) {
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo(appInfo);
				changedViolations.addViolationToAdd(newViolation);
			}
		}
		
		return changedViolations;
	}

	/**
	 * criterion check for general mandatory apps
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_general_mandatory_apps(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		
		List<Application> mandatoryList = null;
		try {
			Applications tmp = Applications.readFromXml(criterion.getValue());
			mandatoryList = tmp.getApplications();
		} catch (ParseException e) {
			throw new ComplianceCriterionCheckException("could not read mandatory app list", e);
		}

		// A copy, so apps can be removed as they are found without touching the parsed list.
		List<Application> mandatoryAppsNotFound = new ArrayList<Application>(mandatoryList);
		
		//compare mandatory list to installed components
		if (mandatoryList.size() == 0) {
			//do nothing, no mandatory apps
		} else {
			//read installed components, they may contain application packages
			InstalledAppDTO[] installedApps = null;
			
			InstalledAppDAO appDao = factory.getInstalledAppDAO();
			InstalledAppSortFilter filter = new InstalledAppSortFilter();
			filter.setDeviceId(device.getId());
			filter.setSortField(2);
			filter.setSortOrder(Filter.ASCENDING);
			filter.setCustomer(device.getCustomerId());
			try {
				installedApps = appDao.selectInstalledApp(filter);
			} catch (SelectException e) {
				throw new ComplianceCriterionCheckException("could not get installed apps of device \"" + device + "\"", e);
			}
			
			boolean appListAvailable = true;
			DeviceInfo2 info = new DeviceInfo2(device);
			// For iOS the app list is trusted only once installed profiles exist. Before that an
			// empty inventory would wrongly report every mandatory app as missing.
			if (info.isIOSDevice()) {
				//check if installed apps arrived, this is indicated by the installed profiles
				DeviceBO deviceBo = new DeviceBO(factory, BoUtil.getInstance().getCoreFileDataDAO());
				try {
					Device boDevice = new Device(device);
					IOSMDMInstalledProfile[] profiles = deviceBo.getIOSMDMInstalledProfiles(boDevice);
					if ((profiles == null) || (profiles.length == 0)) {
						appListAvailable = false;
					}
				} catch (ProfileItemsNotFoundException e) {
					//this exception will be thrown if there are no profiles installed
					appListAvailable = false;
				}
				
			}
			
			if (installedApps != null && appListAvailable) {
				for (Application mandatoryApp : mandatoryList) {
					for (InstalledAppDTO installedApp : installedApps) {
						if (mandatoryApp.getName().equalsIgnoreCase(installedApp.getName()) ||
							mandatoryApp.getIdentifier().equalsIgnoreCase(installedApp.getName()) ||
							mandatoryApp.getName().equalsIgnoreCase(installedApp.getIdentifier()) ||
							mandatoryApp.getIdentifier().equalsIgnoreCase(installedApp.getIdentifier())) {
							
							mandatoryAppsNotFound.remove(mandatoryApp);
							break;
						}
					}
				}
			}
			// With no reliable app list, nothing counts as missing. Any earlier missing-app
			// violations are then removed below.
			if (!appListAvailable) {
				mandatoryAppsNotFound.clear();
			}
		}
		
		//read old violations of this criterion and check if they are in not found mandatory apps list
		for (ComplianceViolationDTO oldViolation : oldViolations) {
			if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
				boolean stillNotFound = false;
				String violationInfo = oldViolation.getInfo();
				for (Application mandatoryApp : mandatoryAppsNotFound) {
					String appInfo = mandatoryApp.getName();
					if (mandatoryApp.getIdentifier() != null && mandatoryApp.getIdentifier().length() > 0) {
						appInfo += " (" + mandatoryApp.getIdentifier() + ")";
					}
					if (violationInfo.equals(appInfo)) {
						stillNotFound = true;
					}
				}
				if (!stillNotFound) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		//walk through mandatory apps not found and check if they exist in violations, if not, insert new ones
		for (Application mandatoryApp : mandatoryAppsNotFound) {
			String appInfo = mandatoryApp.getName();
			if (mandatoryApp.getIdentifier() != null && mandatoryApp.getIdentifier().length() > 0) {
				appInfo += " (" + mandatoryApp.getIdentifier() + ")";
			}
			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					if (oldViolation.getInfo().equals(appInfo)) {
						alreadyExists = true;
						break;
					}
				}
			}
			
			//add new compliance violation
			if (!alreadyExists) {
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo(appInfo);
				changedViolations.addViolationToAdd(newViolation);
			}
		}
		
		return changedViolations;
	}

	/**
	 * criterion check for general data roaming enabled
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_general_data_roaming_enabled(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;
		DeviceInfo2 info = new DeviceInfo2(device);
		// Null means the roaming state is unknown, and that never violates.
		Boolean roamingEnabled = info.isDataRoamingEnabled();
		//0 = data roaming not allowed, 1 = allowed
		if (criterion.getValue().equals("0") && roamingEnabled != null && roamingEnabled) {
			criterionViolated = true;
		}
		
		
		if (criterionViolated) {

			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}
			if (!alreadyExists) {
				//violation does not exist in database, add
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo("data roaming enabled");
				changedViolations.addViolationToAdd(newViolation);
			}
			
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}

	/**
	 * criterion check for general voice roaming enabled
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_general_voice_roaming_enabled(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		//no criterion check currently available.  Remove any existing violations from
		//the violation list.
		for (ComplianceViolationDTO oldViolation : oldViolations) {
			if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
				changedViolations.addViolationToRemove(oldViolation);
			}
		}
		return changedViolations;
	}
	
	/**
	 * criterion check for android root allowed
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_android_root_allowed(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;
		DeviceUtils devUtils = new DeviceUtils();
		String rootStatus = devUtils.getProperty(device, "Root status");
		// Both "rooted" and "maybe rooted" violate when rooting is disallowed (value "0"). A
		// missing property does not violate.
		if (criterion.getValue().equals("0") && rootStatus != null && (rootStatus.equals("rooted") || rootStatus.equals("maybe rooted"))) {
			criterionViolated = true;
		}
		
		if (criterionViolated) {

			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					
					alreadyExists = true;
					break;
				}
			}
			if (!alreadyExists) {
				//violation does not exist in database, add
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo(rootStatus);
				changedViolations.addViolationToAdd(newViolation);
			}
			
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}
	/**
	 * criterion check for android adb allowed
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_android_adb_allowed(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;
		DeviceUtils devUtils = new DeviceUtils();
		String adbStatus = devUtils.getProperty(device, "Android Debug Bridge enabled");
		// Violated only when ADB is disallowed ("0") and the device reports "1". A missing
		// property does not violate.
		if (criterion.getValue().equals("0") && adbStatus != null && adbStatus.equals("1")) {
			criterionViolated = true;
		}
		
		if (criterionViolated) {

			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					
					alreadyExists = true;
					break;
				}
			}
			if (!alreadyExists) {
				//violation does not exist in database, add
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo("Android debug bridge (ADB) enabled");
				changedViolations.addViolationToAdd(newViolation);
			}
			
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}
	/**
	 * criterion check for android non market apps allowed
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_android_nonmarket_allowed(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;
		DeviceUtils devUtils = new DeviceUtils();
		String nonMarketStatus = devUtils.getProperty(device, "Install non-market apps");
		// Violated only when non-market installs are disallowed ("0") and the device reports "1".
		if (criterion.getValue().equals("0") && nonMarketStatus != null && nonMarketStatus.equals("1")) {
			criterionViolated = true;
		}
		
		if (criterionViolated) {

			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					
					alreadyExists = true;
					break;
				}
			}
			if (!alreadyExists) {
				//violation does not exist in database, add
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo("non-market app installation activated");
				changedViolations.addViolationToAdd(newViolation);
			}
			
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}

	/**
	 * criterion check for ios jailbreak allowed
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_ios_jailbreak_allowed(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;
		DeviceUtils devUtils = new DeviceUtils();
		String rootStatus = devUtils.getProperty(device, "Root status");
		// The same "Root status" property and values as the Android root check.
		if (criterion.getValue().equals("0") && rootStatus != null && (rootStatus.equals("rooted") || rootStatus.equals("maybe rooted"))) {
			criterionViolated = true;
		}
		
		if (criterionViolated) {

			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					
					alreadyExists = true;
					break;
				}
			}
			if (!alreadyExists) {
				//violation does not exist in database, add
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo(rootStatus);
				changedViolations.addViolationToAdd(newViolation);
			}
			
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}

	/**
	 * criterion check for ios max app sync gap
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_ios_max_app_sync_gap(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();

		long maxDiff = 0;
		long lastSync = 0;
		try {
			maxDiff = Long.parseLong(criterion.getValue());
		} catch (NumberFormatException e) {
			throw new ComplianceCriterionCheckException("could not parse max ios app sync gap=\"" + criterion.getValue() + "\"");
		}
		
		try {
			DeviceUtils devUtils = new DeviceUtils();
			// The last app sync is an epoch-milliseconds property. A missing or empty value counts
			// as 0, which is reported as "no initial sync".
			String lastAppSync = devUtils.getProperty(device, "Last MDM App Sync");
			if (lastAppSync != null && lastAppSync.length() > 0) {
				lastSync = Long.parseLong(lastAppSync);
			}
		} catch (NumberFormatException e) {
			throw new ComplianceCriterionCheckException("could not parse max ios app sync gap=\"" + criterion.getValue() + "\"");
		}
		
		//check if diff is exceeded and create violation
		if (maxDiff != -1 && System.currentTimeMillis() - lastSync > maxDiff) {
			ComplianceViolationDTO existingViolation = null;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					existingViolation = oldViolation;
					break;
				}
			}
			if (existingViolation == null) {
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				if (lastSync == 0) {
					//no MDM app has contacted the server yet
					newViolation.setInfo("no initial sync");
				} else {
					newViolation.setInfo("> " + millisecondsToDescription(maxDiff));
				}
				changedViolations.addViolationToAdd(newViolation);
			} else {
				String newInfo = null;
				if (lastSync == 0) {
					//no MDM app has contacted the server yet
					newInfo = "no initial sync";
				} else {
					newInfo = "> " + millisecondsToDescription(maxDiff);
				}

				// Switching between "no initial sync" and the gap text replaces the stored
				// violation.
				if (!newInfo.equals(existingViolation.getInfo())) {
					ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
					newViolation.setType(criterion.getCriteriaKey());
					newViolation.setDeviceId(device.getId());
					newViolation.setInfo(newInfo);
					changedViolations.addViolationToAdd(newViolation);
					changedViolations.addViolationToRemove(existingViolation);
				}
			}
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}

	/**
	 * criterion check for windows phone app sync gap
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_wp_max_app_sync_gap(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();

		long maxDiff = 0;
		long lastSync = 0;
		try {
			maxDiff = Long.parseLong(criterion.getValue());
		} catch (NumberFormatException e) {
			throw new ComplianceCriterionCheckException("could not parse max win phone app sync gap=\"" + criterion.getValue() + "\"");
		}
		
		try {
			DeviceUtils devUtils = new DeviceUtils();
			// Same logic as the iOS app sync gap check, using the same property.
			String lastAppSync = devUtils.getProperty(device, "Last MDM App Sync");
			if (lastAppSync != null && lastAppSync.length() > 0) {
				lastSync = Long.parseLong(lastAppSync);
			}
		} catch (NumberFormatException e) {
			throw new ComplianceCriterionCheckException("could not parse max win phone app sync gap=\"" + criterion.getValue() + "\"");
		}
		
		//check if diff is exceeded and create violation
		if (maxDiff != -1 && System.currentTimeMillis() - lastSync > maxDiff) {
			ComplianceViolationDTO existingViolation = null;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					existingViolation = oldViolation;
					break;
				}
			}
			if (existingViolation == null) {
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				if (lastSync == 0) {
					//no MDM app has contacted the server yet
					newViolation.setInfo("no initial sync");
				} else {
					newViolation.setInfo("> " + millisecondsToDescription(maxDiff));
				}
				changedViolations.addViolationToAdd(newViolation);
			} else {
				String newInfo = null;
				if (lastSync == 0) {
					//no MDM app has contacted the server yet
					newInfo = "no initial sync";
				} else {
					newInfo = "> " + millisecondsToDescription(maxDiff);
				}

				if (!newInfo.equals(existingViolation.getInfo())) {
					ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
					newViolation.setType(criterion.getCriteriaKey());
					newViolation.setDeviceId(device.getId());
					newViolation.setInfo(newInfo);
					changedViolations.addViolationToAdd(newViolation);
					changedViolations.addViolationToRemove(existingViolation);
				}
			}
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}

	/**
	 * criterion check for windows phone client encryption
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_wp_encryption_active(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;
		DeviceUtils devUtils = new DeviceUtils();
		String encryptionStatus = devUtils.getProperty(device, "Device encryption status");
		// Required encryption ("1") is violated by any reported status other than "1". A missing
		// status does not violate.
		if (criterion.getValue().equals("1") && encryptionStatus != null && !encryptionStatus.equals("1")) {
			criterionViolated = true;
		}
		
		if (criterionViolated) {

			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					
					alreadyExists = true;
					break;
				}
			}
			if (!alreadyExists) {
				//violation does not exist in database, add
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo("unencrypted");
				changedViolations.addViolationToAdd(newViolation);
			}
			
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}

	/**
	 * criterion check for general managed
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_general_managed(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		
		boolean criterionViolated = false;
		// A null managed flag counts as unmanaged. This is the only criterion still evaluated for
		// unmanaged devices.
		Boolean managed = device.getManaged();
		if (null == managed) {
			managed = false;
		}
		if (!managed) {
			criterionViolated = true;
		}


		
		if (criterionViolated) {

			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}
			if (!alreadyExists) {
				//violation does not exist in database, add
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo("not managed");
				changedViolations.addViolationToAdd(newViolation);
			}
			
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}

	/**
	 * criterion check for smsec max scan gap
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @param scanResult the scanResult
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_general_smsec_max_scan_gap(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory, SmSecScanResult scanResult) throws ComplianceCriterionCheckException {
		
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;
		
		CustomerUtils custUtils = new CustomerUtils(factory);
		// The license count is read from the customer. Fewer than one license removes all stored
		// scan-gap violations, whatever the gap is.
		String licAsString = custUtils.getProperty(customer, "advancedLicense.number");
		long lic = 0;
		if (licAsString != null && !licAsString.isEmpty()) {
			try {
				lic = Long.parseLong(licAsString);
			} catch (NumberFormatException e) {
				throw new ComplianceCriterionCheckException("could not parse smsec licenses \"" + licAsString + "\" for customer \"" + customer + "\"");
			}
		}

		long maxDiff = 0;
		try {
			maxDiff = Long.parseLong(criterion.getValue());
		} catch (NumberFormatException e) {
			throw new ComplianceCriterionCheckException("could not parse max smsec scan gap=\"" + criterion.getValue() + "\"");
		}
		
		DeviceUtils devUtils = new DeviceUtils();
		String lastScanAsString = devUtils.getProperty(device, "SMSec last finished timeStamp");
		long lastScan = 0;
		// A missing scan timestamp counts as 0, so a licensed device without a finished scan
		// violates any limit other than -1, with info "no initial scan".
		if (lastScanAsString != null && !lastScanAsString.isEmpty()) {
			try {
				lastScan = Long.parseLong(lastScanAsString);
			} catch (NumberFormatException e) {
				throw new ComplianceCriterionCheckException("could not parse last finished smsec scan timestamp \"" + lastScanAsString + "\" for device\"" + device + "\"", e);
			}
		}
		
		if (lic < 1) {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		} else {
			//check if max gap is set, if gap is exceeded and create violation or update exisiting violation
			if (maxDiff != -1 && System.currentTimeMillis() - lastScan > maxDiff) {
				ComplianceViolationDTO existingViolation = null;
				for (ComplianceViolationDTO oldViolation : oldViolations) {
					if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
						existingViolation = oldViolation;
						break;
					}
				}
				if (existingViolation == null) {
					ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
					newViolation.setType(criterion.getCriteriaKey());
					newViolation.setDeviceId(device.getId());
					if (lastScan == 0) {
						//no finished scan known yet
						newViolation.setInfo("no initial scan");
					} else {
						newViolation.setInfo("> " + millisecondsToDescription(maxDiff));
					}
					changedViolations.addViolationToAdd(newViolation);
				} else {
					String newInfo = null;
					if (lastScan == 0) {
						//no finished scan known yet
						newInfo = "no initial scan";
					} else {
						newInfo = "> " + millisecondsToDescription(maxDiff);
					}
	
					if (!newInfo.equals(existingViolation.getInfo())) {
						ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
						newViolation.setType(criterion.getCriteriaKey());
						newViolation.setDeviceId(device.getId());
						newViolation.setInfo(newInfo);
						changedViolations.addViolationToAdd(newViolation);
						changedViolations.addViolationToRemove(existingViolation);
					}
				}
			} else {
				for (ComplianceViolationDTO oldViolation : oldViolations) {
					if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
						changedViolations.addViolationToRemove(oldViolation);
					}
				}
			}
		}
		
		return changedViolations;
	}

	/**
	 * criterion check for general passcode present
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_general_passcode_present(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		
		boolean criterionViolated = false;
		//check only if criterion is "passcode required"
		if (criterion.getValue().equals("1")) {
			if (device.getOsDTO().getPlatform().equals("iphone")) {
	            DeviceUtils devUtils = new DeviceUtils();
	            String codePresent = devUtils.getProperty(device, "PasscodePresent");
	            if (codePresent == null) {
	            	//no check possible
	            } else if (!codePresent.equals("true")) {
	            	criterionViolated = true;
	            }
			} else if ("windowsphone".equals(device.getOsDTO().getPlatform())) {
				DeviceUtils devUtils = new DeviceUtils();
	            String codePresent = devUtils.getProperty(device, "PasscodePresent");
	            if (codePresent == null) {
	            	//no check possible
	            } else if (!codePresent.equals("1")) {
	            	criterionViolated = true;
	            }
			} else {
				this.logger.warn("compliance criterion passcode present cannot be checked for platform \"" + device.getOsDTO().getPlatform() + "\"");
				// Returns before the removal branch, so on other platforms stored violations of
				// this type are kept as they are.
				return changedViolations;
			}
		}
		
		if (criterionViolated) {

			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}
			if (!alreadyExists) {
				//violation does not exist in database, add
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo("no passcode");
				changedViolations.addViolationToAdd(newViolation);
			}
			
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}

	/**
	 * criterion check for android encryption active
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_android_encryption_active(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;
		DeviceUtils devUtils = new DeviceUtils();
		String encryptionStatus = devUtils.getProperty(device, "Device admin encryption status");
		// Any status other than "Active" violates when encryption is required. A missing status
		// does not violate, so the null branch below is only a guard.
		if (criterion.getValue().equals("1") && encryptionStatus != null && !encryptionStatus.equals("Active")) {
			criterionViolated = true;
		}
		
		if (criterionViolated) {

			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					
					alreadyExists = true;
					break;
				}
			}
			if (!alreadyExists) {
				//violation does not exist in database, add
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				if (encryptionStatus == null) {
					newViolation.setInfo("unencrypted");
				} else {
					newViolation.setInfo(encryptionStatus.toLowerCase());
				}
				changedViolations.addViolationToAdd(newViolation);
			}
			
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}

	/**
	 * criterion check for ios encryption active
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_ios_encryption_active(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;
		DeviceUtils devUtils = new DeviceUtils();
		String encryptionStatus = devUtils.getProperty(device, "HardwareEncryptionCaps");
		// Any of the three file- or block-level capability values satisfies the requirement. A
		// missing value does not violate.
		if (criterion.getValue().equals("1") && encryptionStatus != null){
			if (!encryptionStatus.equals("File-level encryption") &&
				!encryptionStatus.equals("Block-level encryption") &&
				!encryptionStatus.equals("Block-level and file-level encryption")) {
				
				criterionViolated = true;
			}
		}

		
		if (criterionViolated) {

			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					
					alreadyExists = true;
					break;
				}
			}
			if (!alreadyExists) {
				//violation does not exist in database, add
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				if (encryptionStatus == null) {
					newViolation.setInfo("unencrypted");
				} else {
					newViolation.setInfo("status " + encryptionStatus);
				}
				changedViolations.addViolationToAdd(newViolation);
			}
			
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}
	
	/**
	 * criterion check for ios app locate active
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_ios_app_locate_active(ComplianceCriteriaDTO criterion, DeviceDTO device, CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory) throws ComplianceCriterionCheckException {
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;
		DeviceUtils devUtils = new DeviceUtils();
		String appLocateStatus = devUtils.getProperty(device, "locateAllowed");
		
		CustomerUtils custUtils = new CustomerUtils(factory);
		String generalLocate = custUtils.getProperty(customer, "general.locate");
		
		//check only if criterion is set to "locate required"
		if ("1".equals(generalLocate) && criterion.getValue().equals("1")) {
			if (appLocateStatus == null) {
				criterionViolated = true;
			} else {
				if (!appLocateStatus.equals("1")) {
					criterionViolated = true;
				}
			}
		}

		
		if (criterionViolated) {

			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					
					alreadyExists = true;
					break;
				}
			}
			if (!alreadyExists) {
				//violation does not exist in database, add
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				String status = "unsupported";
				if (appLocateStatus != null) {
					if (appLocateStatus.equals("0")) {
						status = "not allowed";
					} else {
						status = appLocateStatus;
					}
				}
				newViolation.setInfo(status);
				changedViolations.addViolationToAdd(newViolation);
			}
			
		} else {
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}

	/**
	 * criterion check for smsec malware allowed
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @param scanResult the scan result
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_general_smsec_malware_allowed(ComplianceCriteriaDTO criterion, DeviceDTO device,
			CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory, SmSecScanResult scanResult) throws ComplianceCriterionCheckException {
		
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;
		
		DeviceUtils devUtils = new DeviceUtils();
        String maliciousCount = devUtils.getProperty(device, "SMSec maliciousAppsCount");
        List<String> malwareApps = new ArrayList<String>();
        
        //check only if malware is not allowed
        if (criterion.getValue().equals("0")) {
        	if (maliciousCount == null) {
        		//smsec not active or no scan yet performed
        		criterionViolated = false;
        	} else {
        		try {
        			Integer tmp = Integer.parseInt(maliciousCount);
        			// A positive count without a parsed scan result flags nothing. The malware
        			// list stays empty, so stored malware violations are removed.
        			if (tmp > 0 && (scanResult != null)) {
        				criterionViolated = true;
        				//get list of malicious apps
        				for (ScannedAppDetails detail : scanResult.getScanInformation().getAppDetails()) {
        					if (detail.isMalware()) {
        						// The info text keeps its trailing space. Stored violations are
        						// matched on this exact text, so any change to the format would
        						// resolve all of them and create new ones.
        						malwareApps.add(detail.getAppName() + " (" + detail.getPackageName() + ") ");
        					}
        				}
        			}
        		}
        		
        		catch (Exception e) {
        			this.logger.warn("could not parse property \"SMSec maliciousAppsCount\" with value \"" +
        					maliciousCount + "\" for device \"" + device + "\"",e);
        		}
        	}
        }
        
	
		
		//check old and new violations
		//read old violations of this criterion and check if they are in malware list
		for (ComplianceViolationDTO oldViolation : oldViolations) {
			if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
				boolean stillFound = false;
				String violationInfo = oldViolation.getInfo();
				for (String malwareApp : malwareApps) {
					if (violationInfo.equals(malwareApp)) {
						stillFound = true;
					}
				}
				if (!stillFound) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		
		//walk through malware list and check if they exist in violations, if not, insert new ones
		for (String malwareApp : malwareApps) {
			
			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					if (oldViolation.getInfo().equals(malwareApp)) {
						alreadyExists = true;
						break;
					}
				}
			}
			//add new compliance violation
			if (!alreadyExists) {
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo(malwareApp);
				changedViolations.addViolationToAdd(newViolation);
			}
		}
		
		return changedViolations;
	}
	
	/**
	 * criterion check for smsec suspicious allowed
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @param scanResult the scan result
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_general_smsec_suspicious_allowed(ComplianceCriteriaDTO criterion, DeviceDTO device,
			CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory, SmSecScanResult scanResult) throws ComplianceCriterionCheckException {
		
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;
		
		DeviceUtils devUtils = new DeviceUtils();
        String suspiciousCount = devUtils.getProperty(device, "SMSec suspiciousAppsCount");
        List<String> suspiciousApps = new ArrayList<String>();
        
        //check only if suspicious is not allowed
        if (criterion.getValue().equals("0")) {
        	if (suspiciousCount == null) {
        		//smsec not active or no scan yet performed
        		criterionViolated = false;
        	} else {
        		try {
        			Integer tmp = Integer.parseInt(suspiciousCount);
        			if (tmp > 0 && (scanResult != null)) {
        				criterionViolated = true;
        				//get list of suspicious apps
        				for (ScannedAppDetails detail : scanResult.getScanInformation().getAppDetails()) {
        					// Same structure as the malware check, keyed on the suspicious count
        					// and flag.
        					if (detail.isSuspicios()) {
        						// The trailing space must stay for matching against stored info.
        						suspiciousApps.add(detail.getAppName() + " (" + detail.getPackageName() + ") ");
        					}
        				}
        			}
        		}
        		
        		catch (Exception e) {
        			this.logger.warn("could not parse property \"SMSec suspiciousAppsCount\" with value \"" +
        					suspiciousCount + "\" for device \"" + device + "\"",e);
        		}
        	}
        }
        
	
		
		//check old and new violations
		//read old violations of this criterion and check if they are in suspicious list
		for (ComplianceViolationDTO oldViolation : oldViolations) {
			if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
				boolean stillFound = false;
				String violationInfo = oldViolation.getInfo();
				for (String suspiciousApp : suspiciousApps) {
					if (violationInfo.equals(suspiciousApp)) {
						stillFound = true;
					}
				}
				if (!stillFound) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		
		//walk through suspicious list and check if they exist in violations, if not, insert new ones
		for (String suspiciousApp : suspiciousApps) {
			
			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					if (oldViolation.getInfo().equals(suspiciousApp)) {
						alreadyExists = true;
						break;
					}
				}
			}
			//add new compliance violation
			if (!alreadyExists) {
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo(suspiciousApp);
				changedViolations.addViolationToAdd(newViolation);
			}
		}
		
		return changedViolations;
	}

	/**
	 * criterion check for smsec unwanted allowed
	 * @param criterion the criterion to check
	 * @param device the device to check
	 * @param customer the customer to which the device belongs
	 * @param oldViolations old violations
	 * @param factory an open dao factory
	 * @param scanResult the scan result
	 * @return a list that contains the violations to add and to remove
	 * @throws ComplianceCriterionCheckException if an error occurs
	 */
	private ViolationsToAddOrRemove checkCriterion_general_smsec_unwanted_allowed(ComplianceCriteriaDTO criterion, DeviceDTO device,
			CustomerDTO customer, ComplianceViolationDTO[] oldViolations, SmDAOFactory factory, SmSecScanResult scanResult) throws ComplianceCriterionCheckException {
		
		ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;
		
		DeviceUtils devUtils = new DeviceUtils();
        String unwantedCount = devUtils.getProperty(device, "SMSec puaAppsCount");
        List<String> unwantedApps = new ArrayList<String>();
        
        //check only if unwanted is not allowed
        if (criterion.getValue().equals("0")) {
        	if (unwantedCount == null) {
        		//smsec not active or no scan yet performed
        		criterionViolated = false;
        	} else {
        		try {
        			Integer tmp = Integer.parseInt(unwantedCount);
        			if (tmp > 0 && (scanResult != null)) {
        				criterionViolated = true;
        				//get list of unwanted apps
        				for (ScannedAppDetails detail : scanResult.getScanInformation().getAppDetails()) {
        					// Same structure as the malware check, keyed on the PUA count and
        					// flag.
        					if (detail.isPua()) {
        						unwantedApps.add(detail.getAppName() + " (" + detail.getPackageName() + ") ");
        					}
        				}
        			}
        		}
        		
        		catch (Exception e) {
        			this.logger.warn("could not parse property \"SMSec puaAppsCount\" with value \"" +
        					unwantedCount + "\" for device \"" + device + "\"",e);
        		}
        	}
        }
        
	
		
		//check old and new violations
		//read old violations of this criterion and check if they are in unwanted list
		for (ComplianceViolationDTO oldViolation : oldViolations) {
			if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
				boolean stillFound = false;
				String violationInfo = oldViolation.getInfo();
				for (String unwanted : unwantedApps) {
					if (violationInfo.equals(unwanted)) {
						stillFound = true;
					}
				}
				if (!stillFound) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		
		//walk through unwanted list and check if they exist in violations, if not, insert new ones
		for (String unwanted : unwantedApps) {
			
			boolean alreadyExists = false;
			for (ComplianceViolationDTO oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					if (oldViolation.getInfo().equals(unwanted)) {
						alreadyExists = true;
						break;
					}
				}
			}
			//add new compliance violation
			if (!alreadyExists) {
				ComplianceViolationDTO newViolation = dtoFactory.createComplianceViolationDTO();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDeviceId(device.getId());
				newViolation.setInfo(unwanted);
				changedViolations.addViolationToAdd(newViolation);
			}
		}
		
		return changedViolations;
	}

	//---------------------------------------------------------------------------------------
	//helper classes
	//---------------------------------------------------------------------------------------
	private static class ViolationsToAddOrRemove {
		private List<ComplianceViolationDTO> violationsToAdd;
		private List<ComplianceViolationDTO> violationsToRemove;
		
		public ViolationsToAddOrRemove() {
			this.violationsToAdd = new ArrayList<ComplianceViolationDTO>();
			this.violationsToRemove = new ArrayList<ComplianceViolationDTO>();
		}
		
		public List<ComplianceViolationDTO> getViolationsToAdd() {
			return this.violationsToAdd;
		}
		
		public void addViolationToAdd(ComplianceViolationDTO violation) {
			this.violationsToAdd.add(violation);
		}
		
		public List<ComplianceViolationDTO> getViolationsToRemove() {
			return this.violationsToRemove;
		}
		
		public void addViolationToRemove(ComplianceViolationDTO violation) {
			this.violationsToRemove.add(violation);
		}
		
	}
	
	//---------------------------------------------------------------------------------------
	//helper methods
	//---------------------------------------------------------------------------------------
	/**
	 * returns the specific date format that is used in client compliance information
	 * @param date a java.util.date
	 * @return date as string in the following format: yyyy-MM-dd HH:mm:ss GMT+hh:mm
	 */
	public static String getFormattedDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// Uses the default time zone's offset at the given date, including daylight saving. For a
		// zone with a raw offset of +1 hour during daylight time: 3600000 + 3600000 = 7200000 ms,
		// which becomes "GMT+02:00".
		TimeZone tz = Calendar.getInstance().getTimeZone();
		int offsetInMilliseconds = tz.getRawOffset();
		if (tz.inDaylightTime(date)) {
			offsetInMilliseconds += tz.getDSTSavings();
		}
		
		int offsetInHours = (offsetInMilliseconds)/1000/60/60;
		
		// The minutes are taken as an absolute value so a negative offset does not give a negative
		// minute field; only the hour part carries the sign.
		int offsetInMinutes = Math.abs(offsetInMilliseconds/1000/60) % 60;
		
		String formattedOffset = String.format("GMT" + ((offsetInHours >= 0) ? "+" : "") + "%02d:%02d", offsetInHours, 
		offsetInMinutes);

		return sdf.format(date) + " " + formattedOffset;
	}

	/**
	 * Platform names must match exactly. Any other platform returns false, which deletes all of a
	 * device's violations.
	 */
	private boolean isCheckForPlatformEnabled(String platform, ComplianceCriteriaSetDTO criteriaSet) {
		if (platform.equals("android")) {
			return criteriaSet.getAndroidEnabled();
		} else if (platform.equals("blackberry")) {
			return criteriaSet.getBlackBerryEnabled();
		} else if (platform.equals("iphone")) {
			return criteriaSet.getIOSEnabled();
		} else if (platform.equals("symbian")) {
			return criteriaSet.getSymbianEnabled();
		} else if (platform.equals("windowsmobile")) {
			return criteriaSet.getWinMobileEnabled();
		} else if (platform.equals("windowsphone")) {
			return criteriaSet.getWinPhoneEnabled();
		} else {
			return false;
		}
	}
	
	/**
	 * The duration is interpreted as a date in the default calendar and time zone, and the largest
	 * non-zero unit of weeks, days or hours is reported. A zero result yields an empty string.
	 */
	private String millisecondsToDescription(long ms) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(ms));
		
		int weeks = cal.get(Calendar.WEEK_OF_YEAR) - 1;
		int days = cal.get(Calendar.DAY_OF_YEAR) - 1;
		int hours = cal.get(Calendar.HOUR_OF_DAY) - 1;
		
		if (weeks == 1) {
			return weeks + " week";
		} else if (weeks > 1) {
			return weeks + " weeks";
		}
		if (days == 1) {
			return days + " day";
		} else if (days > 0) {
			return days + " days";
		}
		if (hours == 1) {
			return hours + " hour";
		} else if (hours > 1) {
			return hours + " hours";
		}
		return "";
	}
	
}
