/*
 * Keeps session handlers by session id and, as the SessionSlotProvider given to each handler,
 * decides whether a client may start another session. The map is guarded by locking on the map
 * itself, while the slot check locks on this object to protect the retry counters. A Timer started
 * in the constructor periodically closes and drops handlers older than the configured timeout.
 */
package com.tornebex.smartman.oma.ds;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.oma.SessionSlotProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class DsSessionHandlerCache implements SessionSlotProvider {

	private static Logger					logger = Logger.getLogger( DsSessionHandlerCache.class );

	private static final int				CLEANER_INTERVAL = 10 * 60 * 1000;		// run cache cleaner every 10 minutes (600.000 ms)
	/**
	 * The timeout is configured in minutes and fixed at class load, so a setting of 30 gives
	 * 60,000 × 30 = 1,800,000 ms.
	 */
	private static final int				CLEANER_MAX_AGE  = 60 * 1000 * new Integer(BoUtil.getInstance().getCoreOmaDsSessionTimeout()).intValue();		// a handler older than the configured session timeout (minutes) gets deleted
	private static final int				MAX_NUMBER_OF_RETRIES = 8;
	private static final double				PRIO_FACTOR = 0.20;
	
	private Map<String, DsSessionHandler>	cache;
	private Map<String, Integer> 			clientRetries;
	private int								maxConcurrentSessions;
	private int								maxConcurrentSessionsHighPrio;
	private Timer							cleanerTimer;
		
	
	
	public DsSessionHandlerCache()
	{
		this.cache										= new HashMap<String, DsSessionHandler>();
		this.clientRetries								= new HashMap<String, Integer>();
		this.maxConcurrentSessions						= BoUtil.getInstance().getCoreMaxConcurrentOmaDsSessions();
		// The fraction is truncated, so a pool of 50 gives 10 extra slots and a pool of 4 gives 0.
		this.maxConcurrentSessionsHighPrio				= (int)(this.maxConcurrentSessions * PRIO_FACTOR);

		if( logger.isInfoEnabled() )
			logger.info( "DsSessionHandlerCache instantiated (pool=" + this.maxConcurrentSessions + ", prio pool=" + this.maxConcurrentSessionsHighPrio + ")" );

		startCleanerTask( CLEANER_INTERVAL, CLEANER_MAX_AGE );
	}
	
	
	
	@Override
	public synchronized boolean isSessionSlotAvailable(String imei) {
		// This only reads the current size and reserves nothing, and a successful check clears the
		// client's retry count.
		if( getSize() <= maxConcurrentSessions )
		{
			clientRetries.remove( imei );
			return true;
		}
		else
		{
			// Example with a pool of 50 and 10 extra slots at size 55: the first eight calls
			// return false with counts 1 to 8, and the ninth returns true because 55 ≤ 60. Above
			// 60 the count keeps rising and the client stays refused.
			Integer counter = clientRetries.get( imei );
			if( counter == null )
				counter = 0;
			
			if( counter < MAX_NUMBER_OF_RETRIES )
			{
				clientRetries.put(imei, ++counter);
				return false;
			}
			else
			{
				// clients that retried often enough may use the high priority pool
				if( getSize() <= maxConcurrentSessions + maxConcurrentSessionsHighPrio )
				{
					clientRetries.remove( imei );
					return true;
				}
				else
				{
					clientRetries.put(imei, ++counter);
					return false;
				}
			}
		}
	}
	
	
	public DsSessionHandler addNewHandler( String sessionId ) throws NamingException, Exception
	{
		// The handler is built outside the lock because its constructor does a JNDI lookup and
		// creates a bean, and an existing entry with the same id is replaced.
		DsSessionHandler handler = new DsSessionHandler( sessionId, this );
		
		synchronized( this.cache )
		{
			this.cache.put( handler.getSessionId(), handler );
		}
		return handler;
	}
	
	public void removeHandler( String sessionId )
	{
		// This drops the map entry only and does not close the handler.
		synchronized( this.cache )
		{
			this.cache.remove( sessionId );  
		}
	}
	
	
	public DsSessionHandler getHandler( String sessionId )
	{
		DsSessionHandler handler;
		
		synchronized( this.cache )
		{
			// Returns null for an unknown id.
			handler = this.cache.get( sessionId );
		}
		return handler;
	}
	
	
	public int getSize()
	{
		int size = -1;
		
		synchronized( this.cache )
		{
			size = this.cache.size();
		}
		return size;	
	}
	
	
	@Override
	public String toString()
	{
		String s = null;

		synchronized( this.cache )
		{
			s = cache.toString();
		}
		return s;
	}
	
	
	public void startCleanerTask( long interval, int maxAge )
	{
		// Cancelling the old timer keeps a single cleaner running, and the first run happens one
		// interval after scheduling.
		if( this.cleanerTimer != null )
			this.cleanerTimer.cancel();

		this.cleanerTimer = new Timer();
		this.cleanerTimer.schedule( new CleanerTask( maxAge ), interval, interval );
	}
	
	
	public void stopCleanerTask()
	{
		if( this.cleanerTimer != null )
			this.cleanerTimer.cancel();
	}
	
	

	
	private class CleanerTask extends TimerTask
	{
		private int maxAge;
		
		public CleanerTask( int maxAge )
		{
			this.maxAge = maxAge;
		}
				
		@Override
		public void run()
		{
			long now = System.currentTimeMillis();
			ArrayList<String> releaseList = new ArrayList<String>();
			int cnt = 0;
			
			// The lock is held while handlers are closed, so add, get and remove calls wait until
			// the sweep ends.
			synchronized( cache )
			{
				Iterator<String> iter = cache.keySet().iterator();
				
				while( iter.hasNext() )
				{
					String    	     key = iter.next();
					DsSessionHandler hdl = cache.get( key );
					
					// A handler is expired by age since creation, so with 1,800,000 ms it goes
					// after 30 minutes even if it is still in use.
					if( now - hdl.getCreationDate() > maxAge )
					{
						if( logger.isDebugEnabled() ) logger.debug( "releasing handler of session \"" + key + "\"" );
						cnt++;
						
						try
						{
							hdl.close();
						}
						catch( Exception e )
						{
							logger.error( e.getMessage() );
						}
						
						// The key is listed even if close failed, so a failing handler still
						// leaves the cache.
						releaseList.add( key );
					}
				}
				
				// Removal happens after the keySet loop, because removing from the map during that
				// loop would break the iterator.
				iter = releaseList.iterator();
				
				while( iter.hasNext() )
					cache.remove( iter.next() );

				if( cnt > 0 )
					if( logger.isDebugEnabled() ) logger.debug( "finished cleaning SessionHandlerCache, removed " + cnt + " handlers." );
			}
		}
	}
	
}
