/*
 * Keeps a single shared cache of session handlers keyed by session id, plus a table from device
 * serial number to redirect target loaded once from the redirectrule table. Building the instance
 * loads that table first and then starts a timer. Every ten minutes the timer closes and evicts
 * handlers older than the configured session timeout. All access to the handler map locks on the
 * map itself. The redirect map is static and is only read after loading.
 */
package com.tornebex.smartman.iosmdm;

import com.tornebex.smartman.data.bo.BoUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * this class maintains a cache for IOSMDMSessionHandler instances.
 * 
 * to retrieve the cache, the static method
 * <code>getInstance()</code> must be used. the constructor of the class
 * is private.
 * 
 * the handlers are stored in a map keyed by session id. to release handlers
 * that are not being used anymore, a timer task is used. every <code>CLEANER_INTERVAL</code>
 * milliseconds, all handlers that are older than <code>CLEANER_MAX_AGE</code>
 * milliseconds are removed.
 */
public class IOSMDMSessionHandlerCache {
	private static Logger logger = Logger.getLogger(IOSMDMSessionHandlerCache.class);
	
	private static final String REDIRECT_COLUMN_SERIALNUMBER = "serialnumber";
	private static final String REDIRECT_COLUMN_TARGET = "target";
	private static final String QUERY_REDIRECT_RULE_STMT = "SELECT " +
		REDIRECT_COLUMN_SERIALNUMBER+", "+REDIRECT_COLUMN_TARGET+" FROM redirectrule";
	
	private static final int CLEANER_INTERVAL = 600000;	// 10 minutes
	/**
	 * The configured timeout is in minutes and is turned into milliseconds when the class loads.
	 * For example, 30 becomes 1,800,000.
	 */
	private static final int CLEANER_MAX_AGE = 60000 * BoUtil.getInstance().getCoreIOSMDMSessionTimeout(); 
	
	private Timer cleanerTimer;
	private Map<String, IOSMDMSessionHandler> cache = new HashMap<String, IOSMDMSessionHandler>();
	
	private static Map<String, String> redirectSerialNumbers;
	private static IOSMDMSessionHandlerCache singleton;
	
	private IOSMDMSessionHandlerCache() throws Exception {
		// This has to run before the size is logged, because it is what assigns
		// redirectSerialNumbers; if it throws, the constructor fails and no timer is started.
		initializeRedirectSerialNumbers();
		
		logger.info("IOSMDMSessionHandlerCache instantiated");
		logger.info("redirect serial number contains "
				+redirectSerialNumbers.size()+" entires");
		if(!redirectSerialNumbers.isEmpty()) {
			logger.debug("redirect serial number: "+redirectSerialNumbers);
		}
		
		startCleanerTask(CLEANER_INTERVAL, CLEANER_MAX_AGE);
	}
	
	public static IOSMDMSessionHandlerCache getInstance() throws Exception {
		// Created on first use; if the constructor throws, singleton stays null and the next call
		// tries again.
		if(singleton == null) {
			singleton = new IOSMDMSessionHandlerCache();
		}
		return singleton;
	}

	public IOSMDMSessionHandler addNewHandler(String sessionId) throws NamingException, Exception {
		// Built outside the lock because construction does a JNDI lookup and creates a bean; an
		// entry already stored under the same id is replaced.
		IOSMDMSessionHandler s = new IOSMDMSessionHandler(sessionId);
		synchronized(cache) {
			cache.put(s.getSessionId(), s);
		}
		return s;
	}
	
	/**
	 * Only drops the map entry; the handler's bean is not closed here.
	 */
	public void removeHandler(String sessionId) {
		synchronized(cache) {
			cache.remove(sessionId);
		}
	}
	
	/**
	 * returns the handler for the given sessionId.
	 * @param sessionId
	 * @return the handler, or null if none is cached
	 */
	public IOSMDMSessionHandler getHandler(String sessionId) {
		synchronized(cache) {
			return cache.get(sessionId);
		}
	}
	
	public int getSize() {
		int n = -1;
		synchronized(cache) {
			n = cache.size();
		}
		return n;
	}

	public String toString() {
		String s = null;
		synchronized(cache) {
			s = cache.toString();
		}
		return s;
	}
	
	/**
	 * Any earlier timer is cancelled first, so one cleaner runs at a time; the first run comes
	 * after one interval.
	 */
	public void startCleanerTask(long interval, int maxAge) {
		if(cleanerTimer != null) {
			cleanerTimer.cancel();
		}
		cleanerTimer = new Timer();
		cleanerTimer.schedule(new CleanerTask(maxAge), interval, interval);
	}
	
	public void stopCleanerTask() {
		if(cleanerTimer != null) {
			cleanerTimer.cancel();
		}
	}
	
	private void initializeRedirectSerialNumbers() throws Exception {
		logger.debug("initializeRedirectSerialNumbers()");
		
		InitialContext ctx = new InitialContext();
		DataSource dataSource = (DataSource) ctx.lookup(BoUtil.getInstance().getCoreDataSourceJndiName());
		
		Connection c = null;
		ResultSet result = null;
		Statement stmt = null;
		
		try {
			c = dataSource.getConnection();
			// Auto-commit is switched off so the rollback in the catch block has a transaction to
			// act on.
			c.setAutoCommit(false);
			
			stmt = c.createStatement();
			result = stmt.executeQuery(QUERY_REDIRECT_RULE_STMT);
			
			// If two rows share a serial number, the later row's target wins.
			redirectSerialNumbers = new HashMap<String, String>();
			while(result.next()) {
				redirectSerialNumbers.put(
						result.getString(REDIRECT_COLUMN_SERIALNUMBER),
						result.getString(REDIRECT_COLUMN_TARGET));
			} 
		} catch(Exception e) {
			logger.error("could not query redirect rules", e);
			
			if(c != null) {
				try {
					c.rollback();
				} catch(Exception inner) {
					logger.error("could not rollback transaction");
				}
			}
			// The error is rethrown after rollback; the finally block still closes the result set,
			// statement and connection, each in its own try so one failure does not skip the rest.
			throw e;
		} finally {
			try {
				if(result != null) result.close();
			} catch(Exception e) {
				logger.error("could not close result set", e);
			}
			
			try {
				if(stmt != null) stmt.close();
			} catch(Exception e) {
				logger.error("could not close statement", e);
			}
			
			try {
				if(c != null) c.close();
			} catch(Exception e) {
				logger.error("could not close database connection", e);
			}
		}
		logger.info("redirect serial numbers contains "
				+redirectSerialNumbers.size()+" entries");
	}
	
	public String getRedirectUrlForSerialNumber(String serialNumber) {
		// Returns null for a serial number with no rule.
		return redirectSerialNumbers.get(serialNumber);
	}
	
	/**
	 * a timer task that will be called every CleanerInterval milliseconds
	 * to erase sessions that are older than MAX_AGE milliseconds
	 */
	private class CleanerTask extends TimerTask {
		private int maxAge;
		public CleanerTask(int maxAge) {
			this.maxAge = maxAge;
		}
		
		/**
		 * The whole sweep holds the cache lock, so lookups and additions wait while handlers are
		 * closed.
		 */
		public void run() {
			long now = System.currentTimeMillis();
			
			ArrayList<String> releaseList = new ArrayList<String>();
			int cnt = 0;
			synchronized(cache) {
				Iterator<String> iter = cache.keySet().iterator();
				while(iter.hasNext()) {
					String key = iter.next();
					IOSMDMSessionHandler m = cache.get(key);
					
					// Age must strictly exceed maxAge. With maxAge 1,800,000, a handler created
					// 1,800,001 ms ago is released, while one at exactly 1,800,000 stays.
					if(now - m.getCreationDate() > maxAge) {
						logger.debug("releasing handler of session \""+key+"\"");
						cnt++;
						
						try {
							m.close();
						} catch(Exception e) {
							// A close failure is only logged; the key is still queued and removed.
							logger.error(e.getMessage());
						}
						
						releaseList.add(key);
					}
				}

				// Keys are removed only after the scan, because removing from a HashMap while
				// iterating its key set would throw ConcurrentModificationException.
				iter = releaseList.iterator();
				while(iter.hasNext()) {
					cache.remove(iter.next());
				}
				
				if(cnt > 0) {
					logger.debug("finished cleaning SessionHandlerCache, removed "+cnt+" handlers.");
				}
			}
		}
	}
}
