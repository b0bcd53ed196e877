/*
 * Keeps SessionHandlers by session id in one map, and every access synchronizes on that map. A
 * timer closes and drops handlers past a maximum age. With the defaults, the cleaner runs every 10
 * minutes and releases handlers older than 8 minutes from creation.
 */
package com.tornebex.smartman.oma.dm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class SessionHandlerCache {

	private static Logger logger = Logger.getLogger(SessionHandlerCache.class);

	private static final int CLEANER_INTERVAL = 10 * 60 * 1000;

	private static final int CLEANER_MAX_AGE = 8 * 60 * 1000;

	private Map<String, SessionHandler> cache = new HashMap<String, SessionHandler>();

	private Timer cleanerTimer;

	public SessionHandlerCache() {
		startCleanerTask(CLEANER_INTERVAL, CLEANER_MAX_AGE);
	}

	public void addHandler(SessionHandler handler) {
		synchronized (cache) {
			// A handler is keyed by its current session id. put replaces any handler already
			// stored under that id without closing it.
			cache.put(handler.getSessionId(), handler);
		}
	}

	public void removeHandler(String sessionId) {
		synchronized (cache) {
			cache.remove(sessionId);
		}
	}

	@SuppressWarnings("unused")
	public SessionHandler getHandler(String sessionId) {
		synchronized (cache) {
			return cache.get(sessionId);
		}
	}

	@SuppressWarnings("unused")
	public int getSize() {
		int size = -1;
		synchronized (cache) {
			size = cache.size();
		}

		return size;
	}

	@Override
	public String toString() {
		String s = null;
		synchronized (cache) {
			s = cache.toString();
		}

		return s;
	}
	
	/**
	 * starts (or restarts) the timer that closes and removes all SessionHandlers that got too old.
	 * 
	 * @param interval
	 *            the execution period of the timer in milliseconds.
	 * @param maxAge
	 *            the max age of a SessionHandler in milliseconds
	 */
	public void startCleanerTask(long interval, int maxAge) {
		// Cancelling first keeps a single cleaner running. A cancelled Timer cannot be
		// rescheduled, so a new one is created each time.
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

			String key;
			SessionHandler handler;
			Iterator<String> iter;
			int cnt = 0;

			synchronized (cache) {

				logger.debug("cleaning SessionHandlerCache");

				iter = cache.keySet().iterator();

				while (iter.hasNext()) {
					key = iter.next();
					handler = cache.get(key);

					// Age counts from creation. A handler made 3 minutes after start is 7 minutes
					// old at the 10-minute run, so it survives until the 20-minute run.
					if (now - handler.getCreationDate() > maxAge) {

						logger.debug("releasing handler of session " + key);

						cnt++;
						// A failed close is only logged, and the handler is still removed.
						try {
							handler.close();
						} catch (Exception e) {
							logger.error(e.getMessage());
						}

						releaseList.add(key);
					}
				}

				// Keys are removed only after the key-set iteration ends, which avoids
				// ConcurrentModificationException. The close calls run while the lock is held, so
				// other cache calls wait.
				for (iter = releaseList.iterator(); iter.hasNext();) {
					cache.remove(iter.next());
				}

				logger.debug("finished cleaning SessionHandlerCache, removed " + cnt + " handlers.");
			}
		}
	}

}
