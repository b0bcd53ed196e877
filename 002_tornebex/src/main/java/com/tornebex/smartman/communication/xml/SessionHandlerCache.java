package com.tornebex.smartman.communication.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * a SessionHandlerCache is used to store SessionHandler independent from the
 * client http session on server side
 * 
 */
public class SessionHandlerCache {

  private static Logger logger = Logger.getLogger(SessionHandlerCache.class);

  // cleaner interval in ms
  private static final int CLEANER_INTERVAL = 180000;

  // cleaner max age in ms
  private static final int CLEANER_MAX_AGE = 120000;

  private static SessionHandlerCache singleton = null;

  /**
   * Keys are session ids. Adding a handler with an existing id replaces the old handler without
   * closing it.
   */
  private Map<String, SessionHandler> cache = new HashMap<String, SessionHandler>();

  private Timer cleanerTimer = null;

  /**
   * hidden constructor
   */
  private SessionHandlerCache() {
    // A 180 s interval and a 120 s max age mean a handler is removed somewhere between about 120 s
    // and 300 s after creation.
    startCleanerTask(CLEANER_INTERVAL, CLEANER_MAX_AGE);
  }

  /**
   * get an instance of the SessionHandlerCache
   * 
   * @return
   */
  public static SessionHandlerCache getInstance() {
    if (singleton == null) {
      singleton = new SessionHandlerCache();
    }
    return singleton;
  }

  /**
   * add a new session handler to the cache
   * 
   * @param handler
   */
  public void addHandler(SessionHandler handler) {
    synchronized (cache) {
      // The handler's session id must be set first, or it is stored under a null key.
      cache.put(handler.getSessionId(), handler);
    }
  }

  /**
   * remove the session handler with the given session id from the cache
   * 
   * @param sessionId
   */
  public void removeHandler(String sessionId) {
    synchronized (cache) {
      // The handler is not closed here, so the caller owns closing it.
      cache.remove(sessionId);
    }
  }

  /**
   * get the session handler for the given session id
   * 
   * @param sessionId
   * @return
   */
  public SessionHandler getHandler(String sessionId) {
    synchronized (cache) {
      return cache.get(sessionId);
    }
  }

  /**
   * get the number of handlers stored in the cache
   * 
   * @return
   */
  public int getSize() {
    // -1 is always overwritten, so it is never returned.
    int size = -1;
    synchronized (cache) {
      size = cache.size();
    }
    return size;
  }

  /**
   * get all entries as string representation
   * 
   * @return
   */
  @Override
  public String toString() {
    String s = null;
    synchronized (cache) {
      s = cache.toString();
    }
    return s;
  }

  /**
   * start the cleaner task which remove old session handler from the cache
   * 
   * @param interval
   * @param maxAge
   */
  public void startCleanerTask(long interval, int maxAge) {
    if (cleanerTimer != null) {
      // Restarting cancels the previous timer and its scheduled task.
      cleanerTimer.cancel();
    }
    // new Timer() starts a non-daemon thread, which keeps running until stopCleanerTask or another
    // restart.
    cleanerTimer = new Timer();
    // The first cleaning runs one interval after scheduling, not immediately.
    cleanerTimer.schedule(new CleanerTask(maxAge), interval, interval);
  }

  /**
   * stop the cleaner task, only useful if the task is running
   */
  public void stopCleanerTask() {
    if (cleanerTimer != null) {
      // cleanerTimer is not reset to null. startCleanerTask can still start a new timer
      // afterwards.
      cleanerTimer.cancel();
    }
  }

  /**
   * a task which cleans the session handler cache
   */
  private class CleanerTask extends TimerTask {

    // max age in ms
    private int maxAge;

    /**
     * constructor
     * 
     * @param maxAge
     */
    public CleanerTask(int maxAge) {
      this.maxAge = maxAge;
    }

    /**
     * run the cleaner task
     */
    @Override
    public void run() {
      // Age counts from creation, not from last use. An active session is therefore closed once it
      // is older than maxAge.
      long now = System.currentTimeMillis();
      Iterator<String> iter;
      ArrayList<String> releaseList = new ArrayList<String>();

      int cnt = 0;
      // close() runs while holding the cache lock, so add, get and remove wait during bean
      // removal.
      synchronized (cache) {
        logger.debug("cleaning SessionHandlerCache");
        // check all cache entries
        iter = cache.keySet().iterator();
        while (iter.hasNext()) {
          String key = iter.next();
          SessionHandler handler = cache.get(key);

          // if the age of this handler is bigger than the specified max age,
          // release it
          if (now - handler.getCreationDate() > maxAge) {
            logger.debug("releasing handler of session " + key);
            cnt++;
            try {
              // A failed close is only logged, and the entry is still removed.
              handler.close();
            } catch (Exception e) {
              logger.error(e.getMessage());
            }
            releaseList.add(key);
          }
        }
        // remove all old handlers
        iter = releaseList.iterator();
        while (iter.hasNext()) {
          cache.remove(iter.next());
        }
        logger
            .debug("finished cleaning SessionHandlerCache, removed " + cnt
                + " handlers.");
      }
    }
  }
}
