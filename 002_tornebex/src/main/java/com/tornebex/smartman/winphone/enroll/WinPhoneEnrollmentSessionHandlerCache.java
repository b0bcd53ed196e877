/*
 * Keeps enrollment session handlers in one process-wide map keyed by session id and discards them
 * once they are too old. The first getInstance call builds the shared instance and starts a
 * background Timer. Request threads then add, look up and remove handlers by id, while the timer
 * thread periodically releases expired ones. Every access to the map, the cleaner task included,
 * synchronizes on the map itself, so both kinds of thread see one consistent view.
 */
package com.tornebex.smartman.winphone.enroll;

import com.tornebex.smartman.data.bo.BoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * This is a Singleton.
 */
public class WinPhoneEnrollmentSessionHandlerCache {

	private static Logger logger = Logger.getLogger(WinPhoneEnrollmentSessionHandlerCache.class);
	private Map<String, WinPhoneEnrollmentSessionHandler> cache = new HashMap<String, WinPhoneEnrollmentSessionHandler>();
	private static final int CLEANER_INTERVAL = 600000; //run cleaner-task every 10 minutes
	/**
	 * The session timeout from BoUtil is multiplied by 60000 and so is treated as minutes. It is
	 * read once, when the class initialises; for example, a timeout of 15 gives 900000 ms.
	 */
	private static final int CLEANER_MAX_AGE = 60000 * BoUtil.getInstance().getCoreWinPhoneEnrollmentSessionTimeout();
	
	private Timer cleanerTimer;
	
	private static WinPhoneEnrollmentSessionHandlerCache singleton;
	
	
	private WinPhoneEnrollmentSessionHandlerCache() {
		logger.info("WinPhoneEnrollmentSessionHandlerCache instantiated");
		startCleanerTask(CLEANER_INTERVAL, CLEANER_MAX_AGE);
	}
	
	public static WinPhoneEnrollmentSessionHandlerCache getInstance() {
		if (singleton == null) {
			singleton = new WinPhoneEnrollmentSessionHandlerCache();
		}
		
		return singleton;
	}
	
		
	/**
	 * The handler is stored under its own getSessionId value, and any handler already mapped to
	 * that id is replaced. Construction happens outside the lock, so a failing constructor leaves
	 * the map unchanged.
	 */
	public WinPhoneEnrollmentSessionHandler addNewHandler(String sessionId) throws NamingException, Exception {
		WinPhoneEnrollmentSessionHandler csHandler = new WinPhoneEnrollmentSessionHandler(sessionId);
		synchronized (cache) {
			cache.put(csHandler.getSessionId(), csHandler);
		}
		return csHandler;
	}
	
	/**
	 * Drops the mapping only; unlike the cleaner, this does not call close on the handler.
	 */
	public void removeHandler(String sessionId) {
		synchronized (cache) {
			cache.remove(sessionId);
		}
	}
	
	
	public WinPhoneEnrollmentSessionHandler getHandler(String sessionId) {
		synchronized (cache) {
			return cache.get(sessionId);
		}
	}
	
	public int getSize() {
		int size = -1;
		synchronized (cache) {
			size = cache.size();
		}
		return size;
	}
	
	public String toString() {
		String result = null;
		synchronized (cache) {
			result = cache.toString();
		}
		return result;
	}
	
	
	/**
	 * 
	 * @param interval interval in milliseconds to perform an cleanup of the map
	 * @param maxAge maximum age in milliseconds that items remain in the map until they are removed
	 */
	public void startCleanerTask(long interval, int maxAge) {
		// Cancelling the previous timer first leaves this instance with a single cleaner schedule.
		// The first run comes after one full interval.
		if (cleanerTimer != null) {
			cleanerTimer.cancel();
		}
		cleanerTimer = new Timer();
		cleanerTimer.schedule(new CleanerTask(maxAge), interval, interval);		
	}
	
	public void stopCleanerTask() {
		if (cleanerTimer != null) {
			cleanerTimer.cancel();
		}
	}
	
	
	private class CleanerTask extends TimerTask {

		private int maxAge;
		
		public CleanerTask(int maxAge) {
			this.maxAge = maxAge;
		}
		
		@Override
		public void run() {
			long now = System.currentTimeMillis();
			ArrayList<String> releaseList = new ArrayList<String>();
			int cnt = 0;
			synchronized (cache) {
				Iterator<String> iter = cache.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					WinPhoneEnrollmentSessionHandler h = cache.get(key);
					if (now - h.getCreationDate() > maxAge) {
						logger.debug("releasing handler of session \"" + key + "\"");
						cnt++;
						try {
							h.close();
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
						releaseList.add(key);
					}
				}
				
				//finally remove entries
				iter = releaseList.iterator();
				// Removal waits until the key iteration has ended, because calling cache.remove
				// while the keySet iterator is live would make its next call throw
				// ConcurrentModificationException.
				while (iter.hasNext()) {
					cache.remove(iter.next());
				}
				
				if (cnt > 0) {
					logger.debug("finished cleaning SessionHandlerCache, removed " + cnt + " handlers.");
				}
			}
		}
	}
	
	
}
