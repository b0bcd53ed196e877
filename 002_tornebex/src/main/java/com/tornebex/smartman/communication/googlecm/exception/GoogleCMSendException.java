/*
 * An SmException subclass that can carry a GCMResult and opts out of being sent by mail. The four
 * constructors only pass message and cause to the base class, so a result can only be attached
 * afterwards through setResult.
 */
package com.tornebex.smartman.communication.googlecm.exception;

import com.tornebex.smartman.communication.googlecm.GCMResult;
import com.tornebex.smartman.exception.SmException;

public class GoogleCMSendException extends SmException
{
//-----------------------------------------------------------------------------
	private static final long serialVersionUID = -5302366233896715097L;
	/**
	 * Stays null until setResult is called, because no constructor takes a result.
	 */
	private GCMResult result = null;
//-----------------------------------------------------------------------------
	public GoogleCMSendException()
	{
		super();
	}
//-----------------------------------------------------------------------------
	public GoogleCMSendException( String message, Throwable cause )
	{
		super( message, cause );
	}
//-----------------------------------------------------------------------------
	public GoogleCMSendException( String message )
	{
		super( message );
	}
//-----------------------------------------------------------------------------
	public GoogleCMSendException( Throwable cause )
	{
		super( cause );
	}
//-----------------------------------------------------------------------------
	@Override
	protected boolean shallBeSentViaMail()
	{
		// The value is constant, so every instance answers false whatever its message, cause or
		// result.
		return false;
	}
//-----------------------------------------------------------------------------
	public GCMResult getResult()
	{
		return result;
	}
//-----------------------------------------------------------------------------
	public void setResult( GCMResult result )
	{
		this.result = result;
	}
//-----------------------------------------------------------------------------	
}
