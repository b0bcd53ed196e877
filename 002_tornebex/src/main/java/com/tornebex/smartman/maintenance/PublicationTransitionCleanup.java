/*
 * Deletes old publication push transitions, customer by customer. All customers are read in one
 * transaction. For each one, a TransitionFilter matches package "publication push", status 100 and
 * an update date at or before the cutoff from getLatestUpdateDate. Matches are counted first, then
 * removed through TransitionBO in batches that always read from offset 0, because removed rows no
 * longer match. A failed count or delete only stops work for that customer, and the total number
 * of removed rows is logged at the end.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Transition;
import com.tornebex.smartman.data.bo.TransitionBO;
import com.tornebex.smartman.data.dao.CustomerDAO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.scheduler.TransitionFilter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PublicationTransitionCleanup {

	private static final Log logger = LogFactory.getLog(HistoryDeletion.class.getPackage().getName());
	/**
	 * Used as the "to" bound of each batch read, which always starts at offset 0.
	 */
	private static final int STEP_SIZE = 9;

	private SmDAOFactory factory =  BoUtil.getInstance().getCoreDaoFactory();
	/**
	 * Age in days; transitions updated within this many days of now are kept.
	 */
	private int deletionInterval = BoUtil.getInstance().getCorePublicationTransitionDeletionInterval();

	public void doCleanupTransitions() {
		logger.info("Cleanup of publication distribution transitions started...");
		
		long count = 0;
		long deleted = 0;

		CustomerDAO cdao = factory.getCustomerDAO();
		
		CustomerDTO[] customers;
		try {
			factory.beginTransaction();
			customers = cdao.selectCustomer(null);
			factory.commitTransaction();
			logger.info("found " + customers.length + " customers");
		} catch (Throwable e) {
			factory.rollbackTransaction();
			logger.error("Could get list of customers", e);
			return;
		}
		
		for (int i = 0; i < customers.length; i++) {
			logger.info("cleaning publication push transitions for customer " + customers[i].getId() + " ("+customers[i].getName()+")");
			
			TransitionFilter filter = new TransitionFilter();
			filter.setCustomer(customers[i].getId());
			filter.setPackageName("publication push");
			filter.setStatus(new Integer[] {100});
			filter.setUpdateDateLowerEqual(getLatestUpdateDate());
			
			TransitionBO transitionBo = new TransitionBO();
			transitionBo.setCustomerId(customers[i].getId());
			
			try {
				count = transitionBo.getCount(filter);
			} catch (Throwable e) {
				// If the count fails, count is reset so that nothing is deleted for this customer.
				count = 0;
				logger.error("Could get number of transitions to delete", e);
			}

			if (count > 0) {
				logger.info(count + " transition entries found for cleanup, checkDate=\"" + filter.getUpdateDate() + "\"");
				for (int k = 0; k < count;) {
					filter.setFrom(0);
					// The bound is min(STEP_SIZE, count) with the first count, which never
					// shrinks. For count 20, every read uses to=9 and deletes 9, then 9, then
					// whatever remains (here 2), so k reaches 20 and the loop ends.
					filter.setTo((int) ((STEP_SIZE < count) ? STEP_SIZE : count));
					logger.trace("deleting entries from " + k + " to " + (k + filter.getTo()));

                    try {
                		Transition[] transitions = transitionBo.getList(filter);
                		if (transitions.length == 0) {
                			break;
                		}
                		for (int l = 0; l < transitions.length; l++) {
                			transitionBo.remove(transitions[l].getId(), null);
                			deleted++;
                			// k only advances on actual deletions. An empty batch ends the
                			// cleanup for this customer.
                			k++;
						}

					} catch (Throwable e) {
						logger.error("Could not delete transition", e);
						// A failure on read or remove abandons the rest of this customer, and the
						// outer loop moves on to the next one.
						break;
					}
				}
			}
		}
		logger.info("total transitions deleted=\"" + deleted + "\"");
		logger.info("cleanup of publication transitions completed");
	}

	private Date getLatestUpdateDate() {
		GregorianCalendar calendar = new GregorianCalendar();
		// Example: with deletionInterval 30 the cutoff is the current time minus 30 days, keeping
		// the time of day.
		calendar.add(Calendar.DAY_OF_YEAR, (-1 * deletionInterval));
		return calendar.getTime();
	}

	/**
	 * Runs one cleanup pass directly, using the configuration that BoUtil supplies.
	 */
	public static void main(String[] args) {
		PublicationTransitionCleanup spbDel = new PublicationTransitionCleanup();
		spbDel.doCleanupTransitions();
	}
}
