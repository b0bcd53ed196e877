/*
 * Deletes smartPhonebook distribution transitions with status 100 whose update date is at least
 * the configured number of days old, customer by customer. Customers are loaded in one
 * transaction. For each one, matching transitions are counted through TransitionBO and then
 * removed page by page. A counting or deletion error only ends the work for that customer, and the
 * total deleted is logged at the end.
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

public class PhonebookTransitionCleanup
{
	private final static Log logger = LogFactory.getLog(HistoryDeletion.class.getPackage().getName());

	/**
	 * Page size for each fetch-and-delete round.
	 */
	private static final int STEP_SIZE = 9;
	private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
	/**
	 * Read once, when the instance is created, as a number of days.
	 */
	private int deletionInterval = BoUtil.getInstance().getCorePhonebookTransitionDeletionInterval();

	public void doCleanupTransitions()
	{
		logger.info("Cleanup of phonebook distribution transitions started...");

		long count = 0;
		long deleted = 0;
		
		CustomerDAO cdao = factory.getCustomerDAO();
		CustomerDTO[] customers;

		try
		{
			factory.beginTransaction();
			customers = cdao.selectCustomer(null);
			factory.commitTransaction();
			
			logger.info("found " + customers.length + " customers");
		}
		catch (Throwable e)
		{
			factory.rollbackTransaction();
			logger.error("Could get list of customers", e);
			return;
		}

		for (int i=0; i<customers.length; i++) {

			logger.info("cleaning smartPhonebook distribution transitions for " +
					"customer " + customers[i].getId() + " (" + customers[i].getName() + ")");

			// get transitions count
			TransitionFilter filter = new TransitionFilter();
			filter.setCustomer(customers[i].getId());
			filter.setPackageName("sPb Distribution");
			filter.setStatus(new Integer[] { 100 });
			// The cutoff is recomputed for each customer, so it moves forward slightly during a
			// long run.
			filter.setUpdateDateLowerEqual(getLatestUpdateDate());

			TransitionBO transitionBo = new TransitionBO();
			transitionBo.setCustomerId(customers[i].getId());

			try {
				// If counting fails, count is reset so no deletion starts for this customer.
				count = transitionBo.getCount(filter);
			} catch (Throwable e) {
				count = 0;
				logger.error("Could get number of transitions to delete", e);
			}

			if (count > 0) {

				logger.info(count + " transition entries found for cleanup, " +
						"checkDate=\"" + filter.getUpdateDate() + "\"");
				
				// delete in steps of STEP_SIZE, always reading the first entries
				for (int start=0; start<count; ) {

					// Rows always come from offset 0 because removed entries no longer match,
					// which moves the remaining ones to the front. For example, with count 20,
					// rounds delete 9, 9 and 2 entries; start reaches 20 and the loop ends.
					filter.setFrom(0);
					// Both operands are limited by count and STEP_SIZE, so the cast to int cannot
					// lose a value.
					filter.setTo((int)(STEP_SIZE < count ? STEP_SIZE : count));
					logger.trace("deleting entries from " + start + 
							" to " + (start+filter.getTo()));

					try {
						Transition [] entries = transitionBo.getList(filter);
						for (int k=0; k<entries.length; k++) {
							transitionBo.remove(entries[k].getId(), null);
							deleted++;
							// start only advances per deleted entry; a round that returns no entries
							// ends the loop.
							start++;
						}
						if (entries.length == 0) {
							break;
						}
					} catch (Throwable e) {
						logger.error("Could not delete transition", e);
						break;
					}
				}
			}
		}

		logger.info("total transitions deleted=\"" + deleted + "\"");
		logger.info("cleanup of phonebook transitions completed");
	}

	private Date getLatestUpdateDate()
	{
		GregorianCalendar calendar = new GregorianCalendar();
		// For example, an interval of 30 gives the same clock time 30 days before now, with month
		// and year rollover handled by the calendar.
		calendar.add(Calendar.DAY_OF_YEAR, - deletionInterval);
		return calendar.getTime();
	}

	/**
	 * Runs one cleanup pass using the settings taken from BoUtil.
	 */
	public static void main(String[] args) {
		
		PhonebookTransitionCleanup spbDel = new PhonebookTransitionCleanup();
		spbDel.doCleanupTransitions();
	}

}
