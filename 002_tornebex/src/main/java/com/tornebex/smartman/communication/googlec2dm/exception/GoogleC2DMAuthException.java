/*
 * Marks the rejection of the auth token as its own subclass of GoogleC2DMException, so callers can
 * catch it apart from other C2DM failures.
 */
package com.tornebex.smartman.communication.googlec2dm.exception;

/**
 * The C2DM service rejected the auth token.
 */
public class GoogleC2DMAuthException extends GoogleC2DMException
{
//-----------------------------------------------------------------------------
	private static final long serialVersionUID = 6105383628151430764L;
//-----------------------------------------------------------------------------
	public GoogleC2DMAuthException( String message )
	{
		super( message );
	}
//-----------------------------------------------------------------------------
}
