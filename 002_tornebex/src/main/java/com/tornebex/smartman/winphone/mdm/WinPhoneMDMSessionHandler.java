package com.tornebex.smartman.winphone.mdm;

import com.tornebex.smartman.winphone.mdm.interfaces.WinPhoneMDM;
import com.tornebex.smartman.winphone.mdm.interfaces.WinPhoneMDMHome;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/*
 * Holds the enterprise bean which processes the SyncML messages of one session,
 * so that the bean created for the initial message can be found again by its
 * session id when the following messages of that session arrive.
 */
public class WinPhoneMDMSessionHandler {

	private long creationDate;
	private String sessionId = null;
	private WinPhoneMDM mdmBean = null;
	private WinPhoneMDMHome home = null;

	/**
	 * Looks up the bean home through JNDI and creates the bean at once. The creation time recorded
	 * here is what the cache uses for expiry.
	 */
	public WinPhoneMDMSessionHandler( final String sessionId )
	    throws NamingException, Exception
	{
		InitialContext ctx = new InitialContext();
		home = (WinPhoneMDMHome)ctx.lookup( "ejb/WinPhoneMDM" );
		creationDate = System.currentTimeMillis();
		setSessionId( sessionId );
	}

	/**
	 * Synchronized so that messages of one session reach the bean one at a time.
	 */
	public synchronized SyncMLResponse processMessage(
	    final SyncMLRequest request ) throws Exception
	{
		return mdmBean.processMessage( request );
	}

	/**
	 * Each call creates a new bean for the given session id and replaces the bean held before.
	 */
	public void setSessionId( final String sessionId ) throws Exception
	{
		mdmBean = home.create( sessionId );

		this.sessionId = sessionId;
	}

	public String getSessionId()
	{
		return this.sessionId;
	}

	/**
	 * Both kinds of removal failure are wrapped in a plain Exception.
	 */
	public void close() throws Exception
	{
		try {
			mdmBean.remove();
		}
		catch( RemoveException re ) {
			throw new Exception( "Error closing the WinPhoneMDMSessionHandler", re );
		}
		catch( EJBException re ) {
			throw new Exception( "Error closing the WinPhoneMDMSessionHandler", re );
		}
	}

	public long getCreationDate()
	{
		return creationDate;
	}
}
