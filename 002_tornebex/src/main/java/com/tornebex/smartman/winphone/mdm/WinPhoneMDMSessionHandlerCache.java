/*
 * Keeps one process-wide map from session id to WinPhoneMDMSessionHandler so later messages of a
 * session reach the same handler. A Timer thread periodically closes and drops handlers older than
 * a maximum age. Age is measured from creation, not last use, so a long session loses its handler.
 * All map access, including the cleaner, locks the map itself.
 */
package com.tornebex.smartman.winphone.mdm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class WinPhoneMDMSessionHandlerCache {

	// === constants ===

	private static Logger logger = Logger.getLogger( WinPhoneMDMSessionHandlerCache.class );

	/**
	 * 600,000 ms. With the age limit equal to the interval, a handler created at minute 1 survives
	 * the run at minute 10 (age 9) and is removed at minute 20 (age 19), so handlers live between
	 * 10 and 20 minutes.
	 */
	private static final int CLEANER_INTERVAL = 1000 * 60 * 10; // every 10 minutes
	private static final int CLEANER_MAX_AGE = CLEANER_INTERVAL;

	// === variables ===

	private Timer cleanerTimer;
	private Map< String, WinPhoneMDMSessionHandler > cache = new HashMap< String, WinPhoneMDMSessionHandler >();

	private static WinPhoneMDMSessionHandlerCache singleton;

	private WinPhoneMDMSessionHandlerCache()
	{
		logger.info( "WinPhoneMDMSessionHandlerCache instantiated" );

		startCleanerTask( CLEANER_INTERVAL, CLEANER_MAX_AGE );
	}

	/**
	 * The first call creates the instance, whose constructor starts the cleaner timer.
	 */
	public static WinPhoneMDMSessionHandlerCache getInstance()
	{
		if( singleton == null ) {
			singleton = new WinPhoneMDMSessionHandlerCache();
		}
		return singleton;
	}

	/**
	 * The handler is built, with its naming lookup and bean creation, outside the lock; an
	 * existing entry for the same session id is replaced without being closed.
	 */
	public WinPhoneMDMSessionHandler addNewHandler( final String session )
	    throws NamingException, Exception
	{
		final WinPhoneMDMSessionHandler sh = new WinPhoneMDMSessionHandler( session );
		synchronized( cache ) {
			cache.put( sh.getSessionId(), sh );
		}
		return sh;
	}

	/**
	 * Only drops the entry; the handler is not closed.
	 */
	public void removeHandler( String session )
	{
		synchronized( cache ) {
			cache.remove( session );
		}
	}

	public WinPhoneMDMSessionHandler getHandler( String session )
	{
		synchronized( cache ) {
			return cache.get( session );
		}
	}

	public int getSize()
	{
		int size = -1;
		synchronized( cache ) {
			size = cache.size();
		}
		return size;
	}

	@Override
	public String toString()
	{
		String s = null;
		synchronized( cache ) {
			s = cache.toString();
		}
		return s;
	}

	/**
	 * Cancelling the old timer first keeps a single cleaner running; the first run comes one
	 * interval after scheduling.
	 */
	public void startCleanerTask( long interval, int maxAge )
	{
		if( cleanerTimer != null )
			cleanerTimer.cancel();
		cleanerTimer = new Timer();
		cleanerTimer.schedule( new CleanerTask( maxAge ), interval, interval );
	}

	public void stopCleanerTask()
	{
		if( cleanerTimer != null )
			cleanerTimer.cancel();
	}

	private class CleanerTask extends TimerTask {

		private int maxAge;

		public CleanerTask( final int maxAge )
		{
			this.maxAge = maxAge;
		}

		@Override
		public void run()
		{
			long now = System.currentTimeMillis();
			ArrayList< String > releaseList = new ArrayList< String >();

			int cnt = 0;

			synchronized( cache ) {
				for( Iterator< String > keyIter = cache.keySet().iterator(); keyIter
				    .hasNext(); )
				{
					String key = keyIter.next();
					WinPhoneMDMSessionHandler handler = cache.get( key );
					// A handler whose close fails is still removed from the map. Keys are
					// collected in releaseList and removed after the loop, since removing during
					// keySet iteration would throw ConcurrentModificationException.
					if( now - handler.getCreationDate() > maxAge ) {
						logger.debug( "releasing handler of session \"" + key
						    + "\"" );
						cnt++;
						try {
							handler.close();
						}
						catch( Exception ex ) {
							logger.error( ex.getMessage() );
						}

						releaseList.add( key );
					}
				}

				for( Iterator< String > keyIter = releaseList.iterator(); keyIter
				    .hasNext(); )
				{
					cache.remove( keyIter.next() );
				}

				if( cnt > 0 ) {
					logger.debug( "finished cleaning SessionHandlerCache, "
					    + "removed " + cnt + " handlers." );
				}
			}

		}
	}

}
