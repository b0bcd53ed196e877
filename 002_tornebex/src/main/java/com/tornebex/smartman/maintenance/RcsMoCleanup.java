/*
 * Removes rcs managed objects, selected by a filter on the DeleteAfterTransition and
 * DeleteWithTransition property keys with value "1", when no transition refers to them. Customers
 * come from one list select. For each customer the matching objects are counted, then read in
 * windows of STEP_SIZE through RcsMoBO. Each object is looked up in TransitionDAO by its id in its
 * own transaction, and it is removed as "[system]" when that select returns an empty array. One
 * filter object is reused across customers, with its customer and window reset each time.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoProperty;
import com.tornebex.smartman.data.bo.RcsMoSortFilter;
import com.tornebex.smartman.data.bo.TransitionSortFilter;
import com.tornebex.smartman.data.dao.CustomerDAO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * Cleanup class for rcs managed objects
 * Deletes (select and delete in steps) of orphaned entries
 */
public class RcsMoCleanup {
	private static final Log logger = LogFactory.getLog(HistoryDeletion.class.getPackage().getName());
	private SmDAOFactory factory;
	/**
	 * Width of each read window; the window end is capped at the current count.
	 */
	private int STEP_SIZE = 10;
	
	public RcsMoCleanup() {
		factory = BoUtil.getInstance().getCoreDaoFactory();
	}
	
	public void doCleanup() {
		logger.info("cleanup of orphaned rcs managed objects started...");
		
		long count = 0;
		long deleted = 0;
		
		TransitionDAO transitionDao = factory.getTransitionDAO();

		// Generate filter for customer and property
		RcsMoSortFilter moFilter = new RcsMoSortFilter();
		moFilter.setPropertyKeys( new String[] {"DeleteAfterTransition", "DeleteWithTransition"});
		moFilter.setPropertyValues( new String[] {"1", "1" });

        CustomerDAO cdao = factory.getCustomerDAO();
        
        // Get list of all customers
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

        // process all customers
        for(CustomerDTO customer:customers) {
        	// initialize rcsMo business object
    		RcsMoBO rcsmobo = null;
    		try {
    			rcsmobo = new RcsMoBO();
    			rcsmobo.setCustomerId(customer.getId());
    			moFilter.setCustomer(customer.getId());
    			// The window is cleared before counting so the count covers all of this customer's
    			// matching objects, not the window left over from the previous customer.
    			moFilter.setFrom(null);
    			moFilter.setTo(null);
    			count = rcsmobo.getCount(moFilter);
    		} catch (Throwable e) {
				logger.error("could not get number of rcs managed objects to check", e);
				// A failed count skips only this customer.
				continue;
    		}
    		
    		if (count > 0) {
    			logger.info("found " + count + " rcs managed objects to check");
    			for (int k = 0; k < count;) {
    				moFilter.setFrom( new Integer(k) );
    				// Example: with count 25 and k 20, k+10 is not below 25, so the window is 20
    				// to 25.
    				moFilter.setTo( new Integer(k + STEP_SIZE < count ? k + STEP_SIZE : (int)count ) );
    	            try {
						RcsMo[] mos = rcsmobo.getList(moFilter);
						if (mos.length == 0) {
							// nothing left in the window, so no further progress is possible
							break;
						}
	                    logger.trace("checking entries from \"" + moFilter.getFrom() + "\" to \"" + moFilter.getTo() + "\"");
	                    // Declared once per batch: after the first deletion in a batch it stays
	                    // false, so k no longer advances for the rest of that batch.
	                    boolean iterate = true;
	                
	                    for (int i = 0; i < mos.length; i++) {
	                    	logger.trace("Try to find transition for entry, rcs managed object=\"" + mos[i]+ "\"");
	
	                    	TransitionDTO[] trans = null;
		                    try {
		    					TransitionSortFilter transFilter = new TransitionSortFilter();
		    					transFilter.setCustomer(customer.getId());
		    					transFilter.setRcsObjectId(mos[i].getId());
		                    	factory.beginTransaction();
		                    	trans =  transitionDao.selectTransition(transFilter);
		                    	factory.commitTransaction();
							} catch (SelectException e) {
		                    	factory.rollbackTransaction();
								// A failed select leaves trans null, so the object is kept and
								// counts as checked.
								logger.warn("could not select transitions", e);
							}
		                    
		                    if (trans != null && trans.length == 0) {
		                    	// set iterate to false, because the next entries slide to the actual entry
		                    	// and we continue with the same index
		                    	RcsMoProperty[] moProps = mos[i].getProperties();
		                    	
		                    	// The property scan only adds a warning for DeleteWithTransition
		                    	// objects; the removal below happens either way.
		                    	for (int index = 0; index < moProps.length; index++) {
		                    		if ("DeleteWithTransition".equals(moProps[index].getPropertyKey())) {
		                            	logger.warn("delete orphaned rcsmo \"" + mos[i] + "\" with property \"" + "DeleteWithTransition" + "\"");
										break;
		                    		}
		                    	}
		                    	logger.trace("Try to delete rcs managed object with id=\"" + mos[i].getId() + "\"");
		                    	rcsmobo.remove(mos[i].getId(), "[system]");
		                    	// count shrinks with each removal, so the loop bound and the
		                    	// window end follow the shorter list.
		                    	count--;
		                    	deleted++;
		                    	iterate = false;
		                    }
		                    if (iterate) {
		                    	k++;
		                    }
						}
					} catch (Throwable e1) {
						logger.error("could not select rcs managed objects for cleanup", e1);
						// Any other failure stops the window loop for this customer, and the outer
						// loop moves on to the next customer.
						break;
					}
    			}
    		}
        }
		logger.info("orphaned rcs managed objects deleted, count=\"" + deleted + "\"");
		logger.info("cleanup of orphaned rcs managed objects completed");
	}
}
