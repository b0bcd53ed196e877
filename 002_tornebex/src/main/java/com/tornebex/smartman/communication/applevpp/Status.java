package com.tornebex.smartman.communication.applevpp;

/**
 * Simple status that returns the result of the topmost status in an apple request.
 *
 */
public class Status {
	/**
	 * The request was executed and had a result
	 */
	public static final int	STATUS_SUCCESS	= 0;
	
	/**
	 * The request failed and can't return a result
	 */
	public static final int	STATUS_ERROR	= -1;
}
