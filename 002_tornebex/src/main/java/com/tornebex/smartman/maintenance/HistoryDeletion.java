/*
 * Removes transition history rows older than a configured number of days whose transition can no
 * longer be found. doCleanupHistory counts the candidates once, then pages through them in windows
 * of STEP_SIZE. It looks up each row's transition and deletes the row when the lookup throws
 * DtoNotFoundException. Each window runs in its own transaction, so windows already committed stay
 * deleted if a later window fails.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionHistoryDAO;
import com.tornebex.smartman.data.dao.TransitionHistoryDTO;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Deletes transition history entries whose transition no longer exists.
 */
public class HistoryDeletion {
	/**
	 * Rows per window; each window is one select and one transaction.
	 */
	private static final int STEP_SIZE = 10;
	private static final Log logger = LogFactory.getLog(HistoryDeletion.class.getPackage().getName());
	// TransitionHistory factory
	private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();

	// how long transition history items should be preserved in system
	int deletionDuration = BoUtil.getInstance().getCoreHistoryDeletionInterval();

public void doCleanupHistory() {
	logger.info("Cleanup of transition history started...");
	
	long count = 0;
	long deleted = 0;
	TransitionHistoryDAO historyDao = factory.getTransitionHistoryDAO();
	TransitionDAO transitionDao = factory.getTransitionDAO();
	TransitionHistoryFilter filter = new TransitionHistoryFilter();
	filter.setLatestInsertDate(getLatestInsertDate());

	// 1.e get number of transition history entries which are older than filter.latesInsertDate
	try {
		factory.beginTransaction();
		count = historyDao.countTransitionHistory(filter);
		factory.commitTransaction();
	} catch (Throwable e) {
		// A failed count leaves count at 0, so the paging loop is skipped and nothing is deleted.
		factory.rollbackTransaction();
		logger.error("Could get number of transitions to delete", e);
	}

	// 2.e so there are items for check
	if (count > 0) {
		logger.info("Transition history entries found for check, checkDate=\"" + filter.getLatestInsertDate() + "\", count=\"" + count + "\"");
			
		// from is advanced inside the row loop, not in the for header; a deleted row shifts later
		// rows down, so the start does not move past it.
		for (int from = 0; from < count; ) {
			filter.setFrom(new Integer(from));
			// Upper bound is capped at count: with count 25 and no deletions, the windows are
			// 0-10, 10-20 and 20-25.
			filter.setTo(new Integer(from + STEP_SIZE < count ? from + STEP_SIZE : (int) count));
			try {

				boolean iterate = true;
				factory.beginTransaction();

				TransitionHistoryDTO[] history = historyDao.selectTransitionHistory(filter);
				logger.trace("Checking entries from \"" + filter.getFrom().intValue() + "\" to \"" + filter.getTo().intValue() + "\"");
				
				for (int index = 0; index < history.length; index++) {
					logger.trace("Try to find transition for entry, history=\"" + history[index] + "\"");
					try {
						transitionDao.findTransition(history[index].getTransitionId());
					} catch (DtoNotFoundException e) {
						logger.trace("Try to delete transition history, history=\"" + history[index] + "\"");
						// transition for this transitionId not found
						historyDao.deleteTransitionHistory(history[index], "[system]");
						count--;
						deleted++;
						// iterate is not reset per row, so after the first deletion in a window,
						// from stops advancing for the rest of that window.
						iterate = false;
					}
					
					if (iterate) {
						from++;
					}						
				}

				factory.commitTransaction();
				// An empty page ends the loop even if count is still positive, since from cannot
				// advance without rows.
				if (history.length == 0) {
					break;
				}
			} catch (Throwable e) {
				factory.rollbackTransaction();
				logger.error("Could not request transition history for deletion", e);
				// A failed window stops the whole cleanup; only earlier committed windows keep
				// their deletions.
				break; 
			}
		}
	}
	logger.info("Transition history entries deleted, count=\"" + deleted + "\"");
	logger.info("Cleanup of transition history completed");
}
/**
 * The cutoff is now minus deletionDuration days in the default calendar, keeping the time of day:
 * with 30, a run at 14:00 gives 14:00 thirty days earlier.
 */
private Date getLatestInsertDate() {
	GregorianCalendar calendar = new GregorianCalendar();
	calendar.add(Calendar.DAY_OF_YEAR, -deletionDuration);
	return calendar.getTime();
}
}
