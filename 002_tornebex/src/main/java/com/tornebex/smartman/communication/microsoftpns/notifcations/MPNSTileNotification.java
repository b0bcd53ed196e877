package com.tornebex.smartman.communication.microsoftpns.notifcations;

import org.simpleframework.xml.Element;

/**
 * Simple XML mapping of the wp:Tile part of a notification: front and back of the tile. Fields
 * left null are not written, so the tile keeps what it showed before.
 */
public class MPNSTileNotification
{

	/**
	 * Values of the X-WindowsPhone-Target and X-NotificationClass headers for a tile update that
	 * is delivered at once.
	 */
	public static final String TARGET_TILE = "token";
	/**
	 * Tile and toast use different X-NotificationClass values for delivery at once, so the two
	 * PRIORITY_REALTIME constants are not interchangeable.
	 */
	public static final String PRIORITY_REALTIME = "1";

	/**
	 * Every element name is built from MPNSNotification.PREFIX, so changing that prefix renames
	 * all elements of the tile.
	 */
	@Element(name = MPNSNotification.PREFIX + ":" + "BackgroundImage", required = false)
	private String backgroundImage;

	@Element(name = MPNSNotification.PREFIX + ":" + "Count", required = false)
	private String count;

	@Element(name = MPNSNotification.PREFIX + ":" + "Title", required = false)
	private String title;

	@Element(name = MPNSNotification.PREFIX + ":" + "BackBackgroundImage", required = false)
	private String backBackgroundImage;

	@Element(name = MPNSNotification.PREFIX + ":" + "BackTitle", required = false)
	private String backTitle;

	@Element(name = MPNSNotification.PREFIX + ":" + "BackContent", required = false)
	private String backContent;

	/**
	 * Each setter may be given null to leave its element out; the other fields are written
	 * independently of it.
	 */
	public void setBackgroundImage(String backgroundImage)
	{
		this.backgroundImage = backgroundImage;
	}

	/**
	 * The count is written as the text given, with no check that it is a number.
	 */
	public void setCount(String count)
	{
		this.count = count;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setBackBackgroundImage(String backBackgroundImage)
	{
		this.backBackgroundImage = backBackgroundImage;
	}

	public void setBackTitle(String backTitle)
	{
		this.backTitle = backTitle;
	}

	public void setBackContent(String backContent)
	{
		this.backContent = backContent;
	}
}
