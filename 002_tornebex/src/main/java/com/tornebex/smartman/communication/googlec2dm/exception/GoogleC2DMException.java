/*
 * Base exception for C2DM failures, built on SmException with or without a cause; the auth and
 * send exceptions extend it.
 */
package com.tornebex.smartman.communication.googlec2dm.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Failure while talking to the Google C2DM service.
 */
public class GoogleC2DMException extends SmException
{
//-----------------------------------------------------------------------------
	private static final long serialVersionUID = 2870165431709538317L;
//-----------------------------------------------------------------------------
	public GoogleC2DMException( String message, Throwable cause )
	{
		// Passes the cause on so the original failure is kept with the message.
		super( message, cause );
	}
//-----------------------------------------------------------------------------
	public GoogleC2DMException( String message )
	{
		super( message );
	}
//-----------------------------------------------------------------------------
}
