/*
 * Marks Locate package transitions that have stayed open too long as completely failed. The cutoff
 * is now minus the configured timeout in minutes. Transitions of all customers with status 6 or 7
 * whose update date is older than the cutoff are selected, and each gets a timeout error code and
 * the completely-failed state.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.TransitionSortFilter;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.TransitionState;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocateTransitionTimeoutChecker {

	private final static Log logger = LogFactory
			.getLog(LocateTransitionTimeoutChecker.class);
	private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
	
	public void doWork() {
		
		logger.debug("doWork()");
		
		// The timeout is in minutes; for example, 30 gives 30 * 1000 * 60 = 1,800,000 ms before
		// now.
		long maxLastUpdated = System.currentTimeMillis() - 
			(BoUtil.getInstance().getCoreLocateTransitionTimeout() * 1000 * 60);
		
		TransitionSortFilter filter = new TransitionSortFilter();
		filter.setFindTransitionsOfAllCustomers();
		filter.setPackageName("Locate");
		// open transition states
		filter.setStatus(new Integer[] {6, 
				7});
		filter.setExecutionDateNullOrNotOlder(null);
		// The filter takes the cutoff as text, formatted in the JVM's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		filter.setUpdateDateOlder(sdf.format(new Date(maxLastUpdated)));

		TransitionDAO dao = factory.getTransitionDAO();

		// The select and every update share one transaction, so an exception on any transition
		// rolls back the updates already made to the others.
		try {
			factory.beginTransaction();
			TransitionDTO [] dtos = dao.selectTransition(filter);
			for (TransitionDTO dto: dtos) {
				logger.info("locate transition \"" + dto + "\" is too long " +
						"open, setting state to failed");
				dto.setErrorCode(ErrorCodes.ERROR_EXPORTED_TIMEOUT);
				dto.setStatus(TransitionState.STATE_COMPLETELY_FAILED);
				dao.updateTransition(dto, "[system]");
			}
			factory.commitTransaction();
		} catch (Exception e) {
			factory.rollbackTransaction();
			logger.error("could not check locate transitions", e);
		}
	}
}
