package com.tornebex.smartman.communication.googlec2dm.exception;

/**
 * The C2DM service refused a message; the error code of its reply is kept so callers can compare
 * it with the C2DMError constants.
 */
public class GoogleC2DMSendException extends GoogleC2DMException
{
//-----------------------------------------------------------------------------
	private static final long serialVersionUID = -1497634015512466362L;
	/**
	 * Stays null unless setError is called.
	 */
	private String error = null;
//-----------------------------------------------------------------------------
	public GoogleC2DMSendException( String message )
	{
		// Only a message. The service's error code is attached afterwards with setError.
		super( message );
	}
//-----------------------------------------------------------------------------
	@Override
	protected boolean shallBeSentViaMail()
	{
		// Overrides the SmException default so this failure is not reported by mail.
		return false;
	}
//-----------------------------------------------------------------------------
	public String getError()
	{
		return error;
	}
//-----------------------------------------------------------------------------
	public void setError( String error )
	{
		// The error code from the service's reply, meant for comparison with the C2DMError
		// constants.
		this.error = error;
	}
//-----------------------------------------------------------------------------
}
