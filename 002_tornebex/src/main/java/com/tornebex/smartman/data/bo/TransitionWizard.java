/*
 * Abstract base for wizards that turn a set of devices into saved transitions. Callers set the
 * customer, package name, scheduled date, enforce flag, creator, and device groups and/or
 * individual devices, may register observers, and then call createTransitions. That method first
 * merges all devices into one transition per device id. For each one it then reloads the device,
 * runs the RcsMo checks when getRcsMo returns non-null, lets the subclass add its data through
 * insertWizardSpecificData, and inserts the transition. Results are kept per device in the created
 * and error maps, and progress is pushed to observers as state codes.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DeviceGroupDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.OsDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.TransitionState;
import com.tornebex.smartman.tools.TransitionLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <p>
 * Abstract TransitionWizard from which all other transition wizards must subclass.
 * </p>
 * 
 */
public abstract class TransitionWizard {

	public static final String PROPERTY_DELETE_WITH_TRANSITION = "DeleteWithTransition";

	public static final String PROPERTY_DELETE_WITH_TRANSITION_VALUE = "1";
	/**
	 * Milliseconds of delay per transition, used when the scheduled date is too close to now; see
	 * createTransitions.
	 */
	private final static int TRANSITION_DELAY_PER_DEVICE = 100;
	protected final static Log logger = LogFactory.getLog(TransitionWizard.class);

	public final static String INSTALL_PREFIX = "install: ";

	public final static String DEINSTALL_PREFIX = "deinstall: ";

	public final static String REFRESH_PREFIX = "refresh: ";

	public final static String PROCESSCONTROL_PREFIX = "processcontrol: ";

	public final static String TEXTSMS_PREFIX = "textsms: ";

	public final static String WM_SECURITY_PREFIX = "wm_security: ";

	public final static String CMDBUNDLE_PREFIX = "cmdbundle: ";
	
	public final static String OMADMCOMMAND_PREFIX = "omadmcommands: ";
	
	public final static String OMADMPROFILE_PREFIX = "omadmprofile: ";
	
	public final static String OMADMBOOTSTRAP_PREFIX = "omadmbootstrap: ";
	
	public final static String IPHONEPROFILE_PREFIX = "iphoneprofile: ";
	
	public final static String WINMOBILEPROFILE_PREFIX = "winmobileprofile: ";
	
	public final static String SMARTCONTROL_PREFIX = "smartcontrol: ";
	
	public final static String BACKUPCONFIG_PREFIX = "backupconfig: ";
	
	public final static String BACKUPRESTORATION_PREFIX = "backuprestoration: ";
	
	public final static String IOSMDMCOMMAND_PREFIX = "iosmdmcommand: ";
	
	public final static String IOSMDMBOOTSTRAP_PREFIX = "iosmdmbootstrap: ";
	
	public final static String TASKBUNDLE_PREFIX = "taskbundle: ";
	
	public final static String BESOPERATION_PREFIX = "besoperation: ";
	
	public final static String ANDROIDPROFILE_PREFIX = "androidprofile: ";
	
	public final static String WINPHONEENROLLMENT_PREFIX = "winphoneenroll: ";
	
	private Integer customerId;
	private String packageName;
	/**
	 * Individually chosen devices; createTransitions reads only the keys and takes each device's
	 * group from its own DTO.
	 */
	private Map<Device, DeviceGroup> deviceMap;
	private DeviceGroup[] deviceGroups;
	/**
	 * Observers notified of progress; as a HashSet it holds each observer once and gives no
	 * defined notification order.
	 */
	private Set<TransitionWizardObserver> creationObserver = new HashSet<TransitionWizardObserver>();
	protected List<Integer> transitionsCreatedByTaskBundleWizard = new ArrayList<Integer>();

	private Date scheduledDate;
	private boolean enforce;

	private String createdBy;

	/**
	 * Device mapped to the TransitionWizardError code for each device that got no transition. It
	 * is null until createTransitions first runs, and each run replaces both result maps.
	 */
	private Map<Device, Integer> errorMap = null;

	/**
	 * Device mapped to the id of the transition created for it.
	 */
	private Map<Device, Integer> createdMap = null;

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public DeviceGroup[] getDeviceGroups() {
		return deviceGroups;
	}

	public void setDeviceGroups(DeviceGroup[] deviceGroups) {
		this.deviceGroups = deviceGroups;
	}

	public Map<Device, DeviceGroup> getDeviceMap() {
		return deviceMap;
	}

	public void setDeviceMap(Map<Device, DeviceGroup> deviceMap) {
		this.deviceMap = deviceMap;
	}

	public boolean isEnforce() {
		return enforce;
	}

	public void setEnforce(boolean enforce) {
		this.enforce = enforce;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Date getScheduledDate() {
		return scheduledDate;
	}

	public void setScheduledDate(Date scheduledDate) {
		this.scheduledDate = scheduledDate;
	}

	/**
	 * The default null makes createTransitions skip the RcsMo checks and leaves rcsobjectId unset;
	 * wizards tied to an RcsMo override it.
	 */
	public RcsMo getRcsMo() {
		return null;
	}

	/**
	 * Returns true only when the observer is newly added; a null or already registered observer
	 * gives false.
	 */
	public boolean registerObserver(TransitionWizardObserver observer) {
		if (observer != null) {
			if (!creationObserver.contains(observer)) {
				return creationObserver.add(observer);
			}
		}
		return false;
	}

	/**
	 * Returns true only if the observer was registered and is now removed.
	 */
	public boolean unregisterObserver(TransitionWizardObserver observer) {
		if (observer != null) {
			if (creationObserver.contains(observer)) {
				return creationObserver.remove(observer);
			}
		}
		return false;
	}

	/**
	 * Called once per merged transition inside its open database transaction, after the device
	 * reload and RcsMo checks pass. It must return ERROR_NONE for the transition to be inserted;
	 * any other code, or a thrown exception (recorded as ERROR_CREATING_TRANSITION), rolls it back
	 * and records the code.
	 */
	protected abstract int insertWizardSpecificData(SmDAOFactory daoFactory, FileDataDAO fileDataDao, TransitionDTO transition);

	private void sendMessageToObserver(int state, int totalTransitions, int createdTransitions) {
		for (TransitionWizardObserver observer : creationObserver) {
			observer.creationState(state, totalTransitions, createdTransitions);
		}
	}

	/**
	 * Creates the transitions for all devices in deviceGroups and all additional devices. Transitions
	 * are only created once per device, even if it is for example in more than one of the given device
	 * groups.
	 * 
	 * @return creates and returns an array of all IDs of newly created transitions.
	 * @throws PersistenceException
	 * @throws UnknownException
	 */
	public Integer[] createTransitions() throws PersistenceException, UnknownException {

		// Fresh result maps per run, so results of an earlier call are dropped.
		errorMap = new HashMap<Device, Integer>();
		createdMap = new HashMap<Device, Integer>();

		int totalTransitions = 0;
		int createdTransitions = 0;

		List<Integer> createdTransitionIds = new ArrayList<Integer>();
		// The capacity guesses 50 devices per group plus the explicit devices; for example, 2
		// groups and 10 devices give 110, and the map grows if needed. Keying by device id is what
		// merges duplicates.
		Map<Integer, TransitionDTO> transitionMap = new HashMap<Integer, TransitionDTO>((deviceGroups != null ? deviceGroups.length * 50 : 0)
				+ (deviceMap != null ? deviceMap.size() : 0));

		sendMessageToObserver(TransitionWizardObserver.STATE_START, totalTransitions, createdTransitions);

		SmDAOFactory daoFactory = BoUtil.getInstance().getCoreDaoFactory();
		SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();

		sendMessageToObserver(TransitionWizardObserver.STATE_MERGEDEVICES_START, totalTransitions, createdTransitions);

		// merge devices, required to avoid sending two transitions for the same
		// device

		TransitionDAO transitionDao = daoFactory.getTransitionDAO();
		DeviceDAO deviceDao = daoFactory.getDeviceDAO();

		DeviceSortFilter filter = new DeviceSortFilter();
		filter.setCustomer(getCustomerId());

		if (deviceGroups != null) {

			DeviceDTO[] deviceDto;

			for (int i = 0; i < deviceGroups.length; i++) {

				// Each group is queried alone so that its group DTO can be attached to its
				// devices; the customer restriction set above stays in place.
				filter.setGroups(new Integer[] { deviceGroups[i].getId() });
				deviceDto = null;

				// A failing select only skips this group; the remaining groups are still merged.
				try {
					daoFactory.beginTransaction();
					deviceDto = deviceDao.selectDevice(filter);
					daoFactory.commitTransaction();
				} catch (SelectException e) {
					logger.warn("could not get list of devices for device group \"" + deviceGroups[i] + "\"");
					daoFactory.rollbackTransaction();
					continue;
				} catch (Throwable t) {
					logger.error("could not get list of devices for device group \"" + deviceGroups[i] + "\"", t);
					daoFactory.rollbackTransaction();
					continue;
				}
				for (int j = 0; j < deviceDto.length; j++) {
					// A device in several groups keeps the transition of the first group in array
					// order that listed it.
					if (!transitionMap.containsKey(deviceDto[j].getId())) {
						TransitionDTO transition = dtoFactory.createTransitionDTO();
						fillTransition(daoFactory, transition, deviceDto[j], deviceGroups[i].getDeviceGroupDTO());
						transitionMap.put(deviceDto[j].getId(), transition);
						totalTransitions++;
						sendMessageToObserver(TransitionWizardObserver.STATE_MERGEDEVICES_ADD_DEVICE, totalTransitions, createdTransitions);
					}
				}
			}
		}
		if (deviceMap != null) {
			Iterator<Device> iter = deviceMap.keySet().iterator();
			while (iter.hasNext()) {
				Device device = iter.next();
				// Devices already merged from a group keep that group's transition.
				if (!transitionMap.containsKey(device.getId())) {
					DeviceDTO dto = device.getDeviceDTO();
					TransitionDTO transition = dtoFactory.createTransitionDTO();
					// The transition is tied to the first group the device DTO reports; a device
					// with no group is recorded in errorMap and gets no transition.
					Iterator<?> grpIter = dto.getGroup().iterator();
					if (!grpIter.hasNext()) {
						errorMap.put(device, new Integer(TransitionWizardError.ERROR_DEVICE_GROUP_NOT_FOUND));
						continue;
					}
					DeviceGroupDTO grp = (DeviceGroupDTO) grpIter.next();
					fillTransition(daoFactory, transition, dto, grp);
					transitionMap.put(device.getId(), transition);
					totalTransitions++;
				}
			}
			// Sent once after all explicit devices, not once per device as in the group loop.
			sendMessageToObserver(TransitionWizardObserver.STATE_MERGEDEVICES_ADD_DEVICE, totalTransitions, createdTransitions);
		}

		sendMessageToObserver(TransitionWizardObserver.STATE_MERGEDEVICES_READY, totalTransitions, createdTransitions);
		sendMessageToObserver(TransitionWizardObserver.STATE_CREATETRANSITION_START, totalTransitions, createdTransitions);

		Date delayedDate = null;
		// If the scheduled date is less than 100 ms per transition in the future, every transition
		// is moved to the same later time. For example, 30 transitions need 3000 ms, so with the
		// date 1 s ahead all of them get the original date plus 3000 ms. getScheduledDate must be
		// non-null whenever any transition was merged.
		if (!transitionMap.isEmpty()
				&& getScheduledDate().getTime() - System.currentTimeMillis() < TRANSITION_DELAY_PER_DEVICE * transitionMap.size()) {
			// fillTransition gave every transition the wizard's scheduled date, so the first
			// entry's date is that date.
			Date originalDate = transitionMap.values().iterator().next().getScheduledDate();
			delayedDate = new Date(originalDate.getTime() + TRANSITION_DELAY_PER_DEVICE * transitionMap.size());
			logger.debug("delaying scheduled date, original date was " + originalDate + ", delayed date is " + delayedDate);
		}
		Iterator<Integer> iter = transitionMap.keySet().iterator();
		while (iter.hasNext()) {

			TransitionDTO transition = transitionMap.get(iter.next());

			// Each transition gets its own database transaction, so a failure for one device does
			// not undo transitions already committed for others.
			daoFactory.beginTransaction();

			int errorCode = TransitionWizardError.ERROR_NONE;

			DeviceDTO dto;
			try {
				// Reloads the device inside the transaction, replacing the DTO captured during
				// merging. A device that cannot be found is recorded as ERROR_DEVICE_NOT_FOUND,
				// and any other failure as ERROR_UNKNOWN.
				dto = deviceDao.findDevice(transition.getDeviceDTO().getId());
				transition.setDeviceDTO(dto);
			} catch (FindException e) {
				logger.warn("could not find device \"" + transition.getDeviceDTO() + "\"");
				daoFactory.rollbackTransaction();
				errorMap.put(new Device(transition.getDeviceDTO()), new Integer(TransitionWizardError.ERROR_DEVICE_NOT_FOUND));
				continue;
			} catch (DtoNotFoundException e) {
				logger.warn("could not find device \"" + transition.getDeviceDTO() + "\"");
				daoFactory.rollbackTransaction();
				errorMap.put(new Device(transition.getDeviceDTO()), new Integer(TransitionWizardError.ERROR_DEVICE_NOT_FOUND));
				continue;
			} catch (Throwable t) {
				logger.error("could not find device \"" + transition.getDeviceDTO() + "\"", t);
				daoFactory.rollbackTransaction();
				errorMap.put(new Device(transition.getDeviceDTO()), new Integer(TransitionWizardError.ERROR_UNKNOWN));
				continue;
			}

			if (delayedDate != null) {
				transition.setScheduledDate(delayedDate);
			}

			// An RcsMo without an id is treated as not found.
			if (getRcsMo() != null && getRcsMo().getId() == null) {
				logger.warn("rcsmo has no Id, rcsmo=\"" + getRcsMo() + "\"");
				daoFactory.rollbackTransaction();
				errorCode = TransitionWizardError.ERROR_RCSMO_NOT_FOUND;
			}
			// The device's customer must appear among the RcsMo's related customers; otherwise the
			// transition is refused with ERROR_RCSMO_NOT_FOUND.
			if (getRcsMo() != null) {
				boolean foundRelatedCustomer = false;

				// check if the devices customerId is related to the rcsmo
				Integer devicesCustomerId = transition.getDeviceDTO().getCustomerId();

				RcsMo rcsmo = getRcsMo();
				for (Integer relatedCustomerId : rcsmo.getRelatedCustomers()) {
					if (relatedCustomerId.equals(devicesCustomerId)) {
						logger.debug("devices customer id \"" + devicesCustomerId + "\" is related to rcsmo with id \"" + rcsmo.getId()
								+ "\"");
						foundRelatedCustomer = true;
						break;
					}
				}

				if (!foundRelatedCustomer) {
					logger.warn("illegal transition access with device's customerId=" + transition.getDeviceDTO().getCustomerId()
							+ " is not related to rcsmo with id=" + rcsmo.getId() + ", " + "transition=\"" + transition + "\"");
					daoFactory.rollbackTransaction();
					errorCode = TransitionWizardError.ERROR_RCSMO_NOT_FOUND;
				}
			}
			// Subclass data is added only when no check above set an error.
			if (errorCode == TransitionWizardError.ERROR_NONE) {
				try {
					errorCode = insertWizardSpecificData(daoFactory, BoUtil.getInstance().getCoreFileDataDAO(), transition);
				} catch (Throwable e) {
					logger.error("Could not create transition=\"" + transition + "\"", e);
					errorCode = TransitionWizardError.ERROR_CREATING_TRANSITION;
				}
			}
			// Only transitions that passed every check are inserted and committed; the id set by
			// the insert is returned and recorded in createdMap.
			if (errorCode == TransitionWizardError.ERROR_NONE) {

				try {
					transitionDao.insertTransition(transition, transition.getCreatedBy());
					daoFactory.commitTransaction();

					createdTransitions++;
					createdTransitionIds.add(transition.getId());
					createdMap.put(new Device(transition.getDeviceDTO()), transition.getId());
					// Progress is reported after every 50th created transition, for example the
					// 50th and the 100th; the final count is sent after the loop.
					if (createdTransitions % 50 == 0) {
						sendMessageToObserver(TransitionWizardObserver.STATE_CREATETRANSITION_ADD_TRANSITION, totalTransitions, createdTransitions);
					}

					TransitionLogger.addEntry(transition);

				} catch (Throwable e) {
					logger.error("Could not create transition=\"" + transition + "\"", e);
					errorCode = TransitionWizardError.ERROR_CREATING_TRANSITION;
					daoFactory.rollbackTransaction();
					errorMap.put(new Device(transition.getDeviceDTO()), new Integer(errorCode));
					// Failures here and in the else branch lower the total reported to observers;
					// device lookup failures above do not.
					totalTransitions--;
				}

			} else {
				daoFactory.rollbackTransaction();
				errorMap.put(new Device(transition.getDeviceDTO()), new Integer(errorCode));
				totalTransitions--;
			}
		}

		sendMessageToObserver(TransitionWizardObserver.STATE_CREATETRANSITION_ADD_TRANSITION, totalTransitions, createdTransitions);
		sendMessageToObserver(TransitionWizardObserver.STATE_CREATETRANSITION_READY, totalTransitions, createdTransitions);
		sendMessageToObserver(TransitionWizardObserver.STATE_READY, totalTransitions, createdTransitions);

		// Holds only ids of committed transitions, in the iteration order of transitionMap.
		return createdTransitionIds.toArray(new Integer[createdTransitionIds.size()]);
	}

	/**
	 * Copies the wizard settings onto a new transition with status STATE_NEW and error code
	 * NO_ERROR; createTransitions may later replace the scheduled date with the delayed one.
	 */
	private void fillTransition(SmDAOFactory daoFactory, TransitionDTO transition, DeviceDTO device, DeviceGroupDTO group) {
		transition.setCustomerId(getCustomerId());
		transition.setDeviceDTO(device);
		transition.setDeviceGroupDTO(group);
		transition.setEnforce(new Boolean(isEnforce()));
		transition.setErrorCode(new Short(ErrorCodes.NO_ERROR));
		transition.setPackageName(getPackageName());
		transition.setCreatedBy(getCreatedBy());
		if (getRcsMo() != null) {
			transition.setRcsobjectId(getRcsMo().getId());
		}
		transition.setScheduledDate(getScheduledDate());
		transition.setStatus(new Short(TransitionState.STATE_NEW));
	}

	public Map<Device, Integer> getErrorMap() {
		return errorMap;
	}

	public Map<Device, Integer> getCreatedMap() {
		return createdMap;
	}

	/**
	 * True when the RcsMo lists the device's OS by id, or lists an OS of the same platform whose
	 * version is exactly "---". A null or empty OS set gives false.
	 */
	protected boolean checkOs(DeviceDTO device, RcsMoDTO rcsMo) {

		Set<OsDTO> osSet = rcsMo.getOs();
		if (osSet != null) {
			for (Iterator<OsDTO> iterator = osSet.iterator(); iterator.hasNext();) {
				OsDTO os = iterator.next();
				if (os.getId().equals(device.getOsDTO().getId())) {
					return true;
				} else if (os.getPlatform().equals(device.getOsDTO().getPlatform()) && os.getVersion().equals("---")) {
					return true;
				}
			}
		}
		return false;
	}
}
