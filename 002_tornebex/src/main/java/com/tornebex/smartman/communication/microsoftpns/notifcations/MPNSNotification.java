/*
 * Converts a Windows Phone push notification to and from XML with the Simple XML framework. A
 * "Notification" root holds an optional toast element and an optional tile element. Both fromXml
 * overloads parse a stream or a string and turn any failure into ParseException. toXml writes the
 * object with a UTF-8 prolog.
 */
package com.tornebex.smartman.communication.microsoftpns.notifcations;

import com.tornebex.smartman.data.bo.exception.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

@Root(name = "Notification")
@Namespace(reference = "WPNotification", prefix = MPNSNotification.PREFIX)
public class MPNSNotification
{

	/**
	 * The same prefix is used for the namespace declaration and inside each child element name, so
	 * changing it keeps them in step.
	 */
	public static final String PREFIX = "wp";

	/**
	 * Because required is false, a document without a toast still parses, and a null field is left
	 * out when writing.
	 */
	@Element(name = PREFIX + ":" + "Toast", required = false)
	private MPNSToastNotification mpnsToastNotification;

	@Element(name = PREFIX + ":" + "Tile", required = false)
	private MPNSTileNotification mpnsTileNotification;

	/**
	 * @param in XML-Daten der Notification
	 * @return MPNSNotification
	 */
	public static MPNSNotification fromXml(InputStream in) throws ParseException
	{
		try
		{
			Serializer serializer = new Persister();
			return serializer.read(MPNSNotification.class, in);
		}
		catch (Exception e)
		{
			// Malformed XML and read errors both end up here; the original exception is kept as
			// the cause.
			throw new ParseException("could not parse license info request", e);
		}
	}

	/**
	 * @param xml XML-String der Notification
	 * @return MPNSNotification
	 */
	public static MPNSNotification fromXml(String xml) throws ParseException
	{
		try
		{
			Serializer serializer = new Persister();
			return serializer.read(MPNSNotification.class, xml);
		}
		catch (Exception e)
		{
			throw new ParseException("could not parse license info request", e);
		}
	}

	/**
	 * @return XML-String der Notification
	 * @throws Exception
	 */
	public String toXml() throws Exception
	{
		//format
		Format format = new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		Serializer serializer = new Persister(format);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		serializer.write(this, baos);
		baos.flush();
		baos.close();

		// The bytes in memory are decoded as UTF-8 to match the encoding declared in the prolog.
		return new String(baos.toByteArray(), "UTF-8");
	}

	public MPNSToastNotification getMpnsToastNotification()
	{
		return mpnsToastNotification;
	}

	public void setMpnsToastNotification(MPNSToastNotification mpnsToastNotification)
	{
		this.mpnsToastNotification = mpnsToastNotification;
	}

	public MPNSTileNotification getMpnsTileNotification()
	{
		return mpnsTileNotification;
	}

	public void setMpnsTileNotification(MPNSTileNotification mpnsTileNotification)
	{
		this.mpnsTileNotification = mpnsTileNotification;
	}
}
