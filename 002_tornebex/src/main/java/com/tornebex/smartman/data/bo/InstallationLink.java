package com.tornebex.smartman.data.bo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * Holds a single link that is stored as an XML properties document under the key "link".
 */
public class InstallationLink implements Serializable
{
	private static final long serialVersionUID = 4456091202948016872L;
	private static final String KEY_LINK = "link";
	private static final String ENCODING = "UTF-8";
	private static final String COMMENT = "InstallationLink instance";

	/**
	 * Load a new instance from the stream, which should be in xml format.
	 * Returns null if the stream could not be read.
	 * @param in
	 */
	public static InstallationLink loadFromStream(InputStream in)
	{
		Properties props = new Properties();
		try
		{
			props.loadFromXML(in);
			InstallationLink ret = new InstallationLink();
			ret.setLink(props.getProperty(KEY_LINK));
			return ret;
		}
		catch (Exception e)
		{
			//do not care details here
			return null;
		}
	}
	/**
	 * Write the properties wrapped as xml.
	 * @param out
	 * @throws IOException
	 */
	public void writeToStream(OutputStream out) throws IOException
	{
		// An empty link is refused here, so loadFromStream on output from this method always
		// yields a non-empty link.
		if(link == null || link.length() == 0)
		{
			throw new IOException("link must not be null or empty");
		}
		Properties props = new Properties();
		props.put(KEY_LINK, link);
		props.storeToXML(out, COMMENT, ENCODING);
		
	}

	private String link;
	
	public InstallationLink()
	{
	
	}
	public InstallationLink(String link)
	{
		this.link = link;
	}

	/**
	 * @return the link
	 */
	public String getLink()
	{
		return link;
	}

	/**
	 * @param link
	 *            the link to set
	 */
	public void setLink(String link)
	{
		this.link = link;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("link='"+this.link+"'");
		return sb.toString();
	}
}
