/*
 * Base for management engines that holds a DAO factory and finds which stored transitions belong
 * to a device's OMA DM session. getCorrespondingTransition selects the device's recent transitions
 * in a fixed set of states. For server-initiated sessions it picks one whose id ends with the
 * session identifier; otherwise it falls back to every transition that isBootstrapTransition
 * accepts. Subclasses must call initDaoFactory before using either method, since both read the
 * factory field.
 */
package com.tornebex.smartman.oma.dm;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.ClientCommandFilter;
import com.tornebex.smartman.data.dao.ClientCommandDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.TransitionFilter;
import com.tornebex.smartman.scheduler.TransitionState;
import com.tornebex.smartman.tools.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public abstract class ManagementEngineAdaptor implements ManagementEngine {

	private static Logger logger = Logger.getLogger(ManagementEngineAdaptor.class);

	protected SmDAOFactory factory;

	protected void initDaoFactory() {
		factory = BoUtil.getInstance().getCoreDaoFactory();
	}

	/**
	 * Check whether this transition is for a device bootstrap
	 * 
	 * @param transitionDto
	 *            the transition to check
	 * @param deviceDto
	 *            the device of the transition
	 * @return whether this transition is for a device bootstrap
	 */
	public boolean isBootstrapTransition(TransitionDTO transitionDto, DeviceDTO deviceDto) {

		// get rcsMo for checking type
		RcsMoDTO rcsDto = null;

		factory.beginTransaction();
		try {
			// The lookup runs in its own transaction. On failure rcsDto stays null and the method
			// ends by returning false.
			rcsDto = factory.getRcsMoDAO().findRcsMo(transitionDto.getRcsobjectId());
			factory.commitTransaction();
		} catch (Exception e) {
			factory.rollbackTransaction();
			logger.error("Could not find rcsmo, transition=\"" + transitionDto + "\"", e);
		}

		if (rcsDto != null) {
			logger.warn("XXX checking rcsDto " + rcsDto.getId() + ", " + rcsDto.getObjectType());
		}

		DeviceUtils devUtil = new DeviceUtils(factory);
		String tarm = devUtil.getProperty(deviceDto, "OmaDmTarmEstablished");
		boolean tarmEstablished = "1".equals(tarm);

		// Two cases count as bootstrap: an OmaDmBootstrap RcsMo whose transition has not reached
		// the successful state, or a ClientCommand RcsMo owning a type 0 command named
		// CreateDmProfile.
		if (rcsDto != null && "OmaDmBootstrap".equals(rcsDto.getObjectType())
				&& !transitionDto.getStatus().equals(TransitionState.STATE_RESULT_SUCCESSFUL)) {
			return true;
		} else if (rcsDto != null && "ClientCommand".equals(rcsDto.getObjectType())) {
			ClientCommandFilter filter = new ClientCommandFilter();
			filter.setForeignId(rcsDto.getId());
			filter.setType(new Integer(0));
			
			try {
				factory.beginTransaction();
				ClientCommandDTO[] commandDto = factory.getClientCommandDAO().selectClientCommand(filter);
				factory.commitTransaction();
				for (ClientCommandDTO cmd : commandDto) {
					if (cmd.getName().equals("CreateDmProfile")) {
						return true;
					}
				}
			} catch (SelectException e) {
				// Only a SelectException is caught here. It is rolled back and answers false.
				factory.rollbackTransaction();
				logger.error("Could not find commands for RcsMo=\"" + rcsDto.getId() + "\"", e);
				return false;
			}
		}
		return false;
	}

	/**
	 * @return the array containing the correct transition for the values given
	 */
	public TransitionDTO[] getCorrespondingTransition(DeviceDTO device, String sessionIdentifier,
			boolean serverInitiated) throws SelectException {
		// The identifier is parsed as an Integer, so "0042" becomes "42" and suffix matching
		// ignores leading zeros. A non-numeric identifier throws NumberFormatException before any
		// query.
		TransitionDTO[] ret = new TransitionDTO[0];

		// normalize the session identifier to its plain decimal form
		String sessionId = String.valueOf(Integer.parseInt(sessionIdentifier));

		logger.info("Checking transitions of device=\"" + device + "\"");

		// get transition for further processing
		TransitionDAO transitionDao = factory.getTransitionDAO();

		TransitionFilter transitionFilter = new TransitionFilter();
		transitionFilter.setDeviceId(device.getId());
		transitionFilter.setCustomer(device.getCustomerId()); // todo check whether this might cause problems
		transitionFilter.setStatus(new Integer[] {
				Integer.valueOf(4),
				Integer.valueOf(5),
				Integer.valueOf(6),
				Integer.valueOf(7),
				Integer.valueOf(102),
				Integer.valueOf(100) });

		// one day ago plus one millisecond
		long date = System.currentTimeMillis() - 86400000 + 1;
		// The cutoff keeps only the calendar date of a moment just under 24 hours ago. At 10:00 on
		// day D this formats as day D-1, and that date is passed as the filter's execution-date
		// bound.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		transitionFilter.setExecutionDateNullOrNotOlder(sdf.format(new Date(date)));
		// The select runs in its own transaction, and a SelectException is rethrown after
		// rollback.
		factory.beginTransaction();
		TransitionDTO[] transitionDto;
		try {
			transitionDto = transitionDao.selectTransition(transitionFilter);
			factory.commitTransaction();
		} catch (SelectException e) {
			factory.rollbackTransaction();
			throw e;
		}

		// The first transition whose id ends with the identifier wins. For example, "42" matches
		// ids 42, 142 and 1042, so the select's order decides among them.
		if (serverInitiated) {
			for (int i = 0; i < transitionDto.length; i++) {
				if (isTransitionMatchingSessionIdentifier(transitionDto[i], sessionId)) {
					ret = new TransitionDTO[1];
					ret[0] = transitionDto[i];
					break;
				}
			}
		}

		// Otherwise each selected transition is tested as a bootstrap, and each test opens its own
		// transactions. The result may be an empty array.
		if (ret.length == 0) {
			ArrayList<TransitionDTO> found = new ArrayList<TransitionDTO>();
			for (int i = 0; i < transitionDto.length; i++) {
				if (isBootstrapTransition(transitionDto[i], device)) {
					found.add(transitionDto[i]);
				}
			}
			ret = found.toArray(new TransitionDTO[found.size()]);
			return ret;
		}

		return ret;
	}

	/**
	 * Ids are compared as decimal strings by suffix, so a short identifier matches any id ending
	 * in those digits.
	 */
	private boolean isTransitionMatchingSessionIdentifier(TransitionDTO transition, String identifier) {
		String transId = String.valueOf(transition.getId());

		return transId.endsWith(identifier);
	}

	public SmDAOFactory getFactory() {
		return factory;
	}

}
