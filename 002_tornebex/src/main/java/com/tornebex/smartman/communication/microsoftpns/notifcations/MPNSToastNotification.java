package com.tornebex.smartman.communication.microsoftpns.notifcations;

import org.simpleframework.xml.Element;

/**
 * Simple XML mapping of the wp:Toast part of a notification: title, subtitle and the page
 * parameter the app is started with. Fields left null are not written.
 */
public class MPNSToastNotification
{

	/**
	 * Values of the X-WindowsPhone-Target and X-NotificationClass headers for a toast that is
	 * delivered at once.
	 */
	public static final String TARGET_TOAST = "toast";
	/**
	 * Not the same value as the tile's PRIORITY_REALTIME, as each notification kind has its own
	 * class value.
	 */
	public static final String PRIORITY_REALTIME = "2";

	@Element(name = MPNSNotification.PREFIX + ":" + "Text1", required = false)
	private String title;

	@Element(name = MPNSNotification.PREFIX + ":" + "Text2", required = false)
	private String subtitle;

	/**
	 * Written as given; a null leaves the element out.
	 */
	@Element(name = MPNSNotification.PREFIX + ":" + "Param", required = false)
	private String parameter;

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public void setParameter(String parameter)
	{
		this.parameter = parameter;
	}
}
