/*
 * Updates the status, error code and execution date of one stored transition inside a DAO
 * transaction. It uses a DAO factory taken from BoUtil and kept in a static field shared by all
 * callers.
 */
package com.tornebex.smartman.oma;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransitionHelper {

	private static transient Log logger = LogFactory.getLog(TransitionHelper.class);

	private static SmDAOFactory factory;

	public static void updateTransition(Integer transitionId, Short state, Short errorCode) {
		updateTransition(transitionId, state, errorCode, null);
	}

	public static void updateTransition(Integer transitionId, Short state, Short errorCode, Date execDate) {

		// The factory is fetched on first use. If BoUtil yields null, the update is skipped
		// silently and the lookup is tried again on the next call.
		if (factory == null) {
			factory = BoUtil.getInstance().getCoreDaoFactory();
		}

		if (factory != null) {
			logger.info("Updating transition=\"" + transitionId + "\" to status=\"" + state + "\" and errorCode=\""
					+ errorCode + "\"");

			TransitionDAO transitionDao = factory.getTransitionDAO();

			factory.beginTransaction();
			try {
				TransitionDTO trans = transitionDao.findTransition(transitionId);
				// Each null argument leaves that field unchanged, so callers can update only what
				// they pass.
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
				// Any exception, such as a failed lookup or update, is rolled back and only
				// logged, so callers never learn the update failed.
				factory.rollbackTransaction();
				logger.error("Could not update transition=\"" + transitionId + "\"");
			}
		}
	}
}
