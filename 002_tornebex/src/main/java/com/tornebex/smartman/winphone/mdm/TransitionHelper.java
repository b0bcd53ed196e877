/*
 * Reads and writes device transitions through the core DAO factory. The static methods fill a
 * shared static factory field from BoUtil on first use and reuse it after that. The methods named
 * ...InTransaction work on a caller's factory and leave begin, commit and rollback to the caller;
 * every other method runs its own transaction. getCorrespondingTransition picks a session's
 * transition by id suffix, or falls back to the bootstrap transitions found through
 * isBootstrapTransition. createOmaDmTransitionInTransaction saves a hidden command object and then
 * inserts a transition that points to it.
 */
package com.tornebex.smartman.winphone.mdm;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.OmaDmCommand;
import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoOmaDmCommand;
import com.tornebex.smartman.data.bo.RcsMoProperty;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DeviceGroupDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.TransitionFilter;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransitionHelper {
	private static transient Log						logger		= LogFactory.getLog(TransitionHelper.class);
	/**
	 * Cached on first use by the static methods; getWinPhoneEnrollmentTransitions and the instance
	 * methods use their factory parameter instead, which shadows this field.
	 */
	private static SmDAOFactory						factory;

	/**
	 * Same update with the execution date left unchanged.
	 */
	public static void updateTransition(Integer transitionId, Short state, Short errorCode) {
		updateTransition(transitionId, state, errorCode, null);
	}

	/**
	 * Loads the transition, overwrites only the fields passed as non-null, and saves it as
	 * "[system]" in one transaction. If the factory cannot be obtained, nothing happens. Any
	 * exception rolls back and is only logged, so the caller is not told that the update failed.
	 */
	public static void updateTransition(Integer transitionId, Short state, Short errorCode, Date execDate) {
		if (factory == null)
			factory = BoUtil.getInstance().getCoreDaoFactory();
		if (factory != null) {
			logger.info("Updating transition=\"" + transitionId + "\" to status=\"" + state + "\" and errorCode=\""
					+ errorCode + "\"");
			TransitionDAO trDao = factory.getTransitionDAO();
			factory.beginTransaction();
			try {
				TransitionDTO trans = trDao.findTransition(transitionId);
				if (state != null) {
					trans.setStatus(state);
				}
				if (errorCode != null) {
					trans.setErrorCode(errorCode);
				}
				if (execDate != null) {
					trans.setExecutionDate(execDate);
				}
				factory.getTransitionDAO().updateTransition(trans, "[system]");
				factory.commitTransaction();
			} catch (Exception e) {
				factory.rollbackTransaction();
				logger.error("Could not update transition=\"" + transitionId + "\"");
			}
		}
	}

	/**
	 * Does not begin, commit or roll back; the caller must hold a transaction on the given
	 * factory. Errors are logged with their stack trace and swallowed, so the caller's commit
	 * still goes ahead.
	 */
	public void updateTransitionInTransaction(SmDAOFactory factory, TransitionDTO transition, Short state,
			Short errorCode, Date execDate) {
		logger.info("Updating transition=\"" + transition.getId() + "\" to status=\"" + state + "\" and errorCode=\""
				+ errorCode + "\"");
		TransitionDAO transDao = factory.getTransitionDAO();
		try {
			if (state != null) {
				transition.setStatus(state);
			}
			if (errorCode != null) {
				transition.setErrorCode(errorCode);
			}
			if (execDate != null) {
				transition.setExecutionDate(execDate);
			}
			transDao.updateTransition(transition, "[system]");
		} catch (Exception e) {
			logger.error("Could not update transition=\"" + transition.getId() + "\"", e);
		}
	}
	
	/**
	 * The lookup runs in its own transaction; if it fails, it is rolled back and the method
	 * returns false.
	 */
	public static boolean isBootstrapTransition(TransitionDTO transitionDto) {
		RcsMoDTO rcsDto = null;
		if (factory == null)
			factory = BoUtil.getInstance().getCoreDaoFactory();
		factory.beginTransaction();
		try {
			rcsDto = factory.getRcsMoDAO().findRcsMo(transitionDto.getRcsobjectId());
			factory.commitTransaction();
		} catch (Exception e) {
			factory.rollbackTransaction();
			logger.error("Could not find rcsmo, transition=\"" + transitionDto + "\"", e);
		}
		// True only for an object whose type is exactly "OmaDmBootstrap"; a missing object gives
		// false.
		if (rcsDto != null && "OmaDmBootstrap".equals(rcsDto.getObjectType())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Gets the transitions matching the session identifier if present. If no
	 * transition is found matching the session identifier (or if the session
	 * was not tied to any transition) then a list of bootstrap transitions will
	 * be returned
	 */
	public static TransitionDTO[] getCorrespondingTransition(DeviceDTO device, String sessionIdentifier,
			boolean serverInitiated) throws SelectException {
		TransitionDTO[] ret = new TransitionDTO[0];
		// Parsing strips leading zeroes, so "0045" becomes "45"; a null or non-numeric identifier
		// throws NumberFormatException before any query is made.
		String sessionId = String.valueOf(Integer.parseInt(sessionIdentifier));
		logger.info("Checking transitions of device=\"" + device + "\"");
		// a transition created via the wizard carries the same session
		// identifier as the http connection
		if (factory == null)
			factory = BoUtil.getInstance().getCoreDaoFactory();
		TransitionDAO trDao = factory.getTransitionDAO();
		TransitionFilter transitionFilter = new TransitionFilter();
		transitionFilter.setDeviceId(device.getId());
		// Only this device's transitions in one of these five status codes are candidates.
		transitionFilter.setStatus(new Integer[] { new Integer(4), new Integer(5), new Integer(6), new Integer(7),
				new Integer(102) });
		TransitionDTO[] transitionDto;
		factory.beginTransaction();
		try {
			transitionDto = trDao.selectTransition(transitionFilter);
			factory.commitTransaction();
		} catch (SelectException e) {
			factory.rollbackTransaction();
			throw e;
		}
		// Only server-initiated sessions try the id match; the first matching transition wins and
		// the result holds one entry.
		if (serverInitiated) {
			for (int i = 0; i < transitionDto.length; i++) {
				if (isTransitionMatchingSessionIdentifier(transitionDto[i], sessionId)) {
					ret = new TransitionDTO[1];
					ret[0] = transitionDto[i];
					break;
				}
			}
		}
		// Reached when the session is not server-initiated or nothing matched; each candidate is
		// checked for bootstrap in a separate transaction, and the result may be empty.
		if (ret.length == 0) {
			ArrayList<TransitionDTO> found = new ArrayList<TransitionDTO>();
			for (int i = 0; i < transitionDto.length; i++) {
				if (isBootstrapTransition(transitionDto[i])) {
					found.add(transitionDto[i]);
				}
			}
			ret = found.toArray(new TransitionDTO[found.size()]);
		}
		
		return ret;
	}
	
	private static boolean isTransitionMatchingSessionIdentifier(TransitionDTO transition, String identifier) {
		// Example: id 12345 and session identifier "45" match because "12345" ends with "45"; ids
		// 245 or 9945 would match too.
		String transId = String.valueOf(transition.getId());
		// the identifier has its leading zeroes stripped, so only the end of
		// the transition id is compared
		if (transId.endsWith(identifier)) {
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * gets winphone enrollment transitions
	 */
	public static TransitionDTO[] getWinPhoneEnrollmentTransitions(SmDAOFactory factory, DeviceDTO device)
			throws SelectException {
		TransitionDAO trDao = factory.getTransitionDAO();
		TransitionFilter transitionFilter = new TransitionFilter();
		transitionFilter.setCustomer(device.getCustomerId());
		transitionFilter.setDeviceId(device.getId());
		// Restricts the select to the device's customer, the device, this package name and the ten
		// listed status codes.
		transitionFilter.setPackageName("winphoneenroll: ");
		transitionFilter.setStatus(new Integer[] { new Integer(1), new Integer(-1), new Integer(4), new Integer(5),
				new Integer(3), new Integer(6), new Integer(7), new Integer(100), new Integer(102), new Integer(8) });
		factory.beginTransaction();
		try {
			TransitionDTO[] transitionDtos = trDao.selectTransition(transitionFilter);
			factory.commitTransaction();
			return transitionDtos;
		} catch (Exception e) {
			factory.rollbackTransaction();
			throw new SelectException(
					"could not query win phone enrollment transitions, device=\"" + device + "\"", e);
		}
	}
	
	/**
	 * Builds the transition with creator "[system]", both dates set to now and enforce off, inside
	 * the caller's transaction. A device with no groups makes the array index throw before
	 * anything is saved.
	 */
	public TransitionDTO createOmaDmTransitionInTransaction(SmDAOFactory factory, String packageName, DeviceDTO device,
			Short status, Short errorCode, OmaDmCommand[] commands) throws InsertException {
		SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
		TransitionDTO transition = dtoFactory.createTransitionDTO();
		transition.setCreatedBy("[system]");
		transition.setCustomerId(device.getCustomerId());
		transition.setDeviceDTO(device);
		// for transition we will use first group of device in a given moment
		transition.setDeviceGroupDTO(device.getGroup().toArray(
				new DeviceGroupDTO[device.getGroup().size()])[0]);
		transition.setEnforce(false);
		transition.setErrorCode(errorCode);
		transition.setExecutionDate(new Date());
		// The given package name is stored with the prefix "refresh: ".
		transition.setPackageName("refresh: " + packageName);
		transition.setScheduledDate(new Date());
		transition.setStatus(status);
	
		// OmaDMCommand
		RcsMoOmaDmCommand moCommand = new RcsMoOmaDmCommand();
		moCommand.setInternalName("wizard_AutoGenerated");
		moCommand.setName("wizard_AutoGenerated");
		moCommand.setOs(new Os[] { new Os(transition.getDeviceDTO().getOsDTO()) });
		moCommand.setVersion("1.0");
		moCommand.setInvisible(true);
	
		RcsMoProperty property = new RcsMoProperty();
		property.setPropertyKey("DeleteWithTransition");
		property.setValue("1");
		moCommand.setProperties(new RcsMoProperty[] { property });
	
		moCommand.setOmaDmCommands(commands);
	
		// The object is saved before the transition, and its id is read only after this save; a
		// failed save is rethrown as an InsertException and no transition is inserted.
		try {
			RcsMoBO bo = new RcsMoBO(factory, BoUtil.getInstance().getCoreFileDataDAO());
			bo.setCustomerId(device.getCustomerId());
			bo.setDetailedInTransaction(moCommand, transition.getCreatedBy());
		} catch (Exception e) {
			throw new InsertException("could not create transition specific object \"" + moCommand.toString()
					+ "\" for device \"" + device + "\"", e);
		}
		transition.setRcsobjectId(moCommand.getId());
	
		factory.getTransitionDAO().insertTransition(transition, "[system]");
			
		// The returned transition is not committed here; the caller commits or rolls back.
		return transition;
	}
	
}
