package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.dao.DownloadCodeDAO;
import com.tornebex.smartman.data.dao.DownloadCodeDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.scheduler.Scheduler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Removes old download codes from their transitions.
 * A download code is removed when its transition is in a final state and was not updated for TIMEOUT ms.
 * </p>
 *
 */
public class DownloadCodeCleanup
{
	private static final Log logger = LogFactory.getLog(DownloadCodeCleanup.class);
	
	/**
	 * 600000 ms = 10 minutes.
	 */
	private static final int TIMEOUT = 600000; // timeout value in millis
	
	private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
	
	/**
	 * Do cleanup
	 */
	public void doWork()
	{
		logger.info("Cleanup of download codes started...");
		
		// remove entries DownloadCode (and decouple Transition)
		// whose Transitions are in final state and were last updated more than TIMEOUT ms (approx 10 min) ago
		
		int deleted = 0;
		TransitionDAO transitionDao = factory.getTransitionDAO();
		DownloadCodeDAO codeDao = factory.getDownloadCodeDAO();
		
		try
		{
			// All removals happen in one transaction, so a single failure rolls back every removal
			// in the run.
			factory.beginTransaction();
			
			// for all download codes, check if their transition is in a final state
			// and remove the download codes from that transition
			DownloadCodeDTO[] codes = codeDao.selectDownloadCode(null);
			
			for (DownloadCodeDTO code : codes)
			{
				TransitionDTO transition = transitionDao.findTransition(code.getTransitionId());
				
				// The age check runs first, so isFinalState is only called for transitions older
				// than ten minutes.
				if ( (System.currentTimeMillis() - transition.getUpdateDate().getTime()) > TIMEOUT && Scheduler.isFinalState(transition, factory) )
				{
					logger.debug("removing download code of transition in final state, transition=\"" + transition + "\", downloadCode=\"" + code + "\"");
					// Clears every download code of the transition, not only the current one. The
					// counter counts transitions updated, not codes.
					transition.getDownloadCodes().clear();
					// "[system]" is the name recorded as the updater.
					transitionDao.updateTransition(transition, "[system]");
					deleted++;
				}
			}

			factory.commitTransaction();
			logger.info("cleanup of download codes completed (removed " + deleted + " codes)");
		}
		catch(Exception e)
		{
			factory.rollbackTransaction();
			logger.error("could not clean up download codes", e);
		}
	}

}//-class DownloadCodeCleanup
