/*
 * Writes a simple element with optional text content to a kxml writer; all three overloads funnel
 * into the four-argument version.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

public class XmlUtil 
{
	public static void createTag(org.kxml.io.AbstractXmlWriter serializer, java.lang.String tag, java.lang.String text) throws java.io.IOException
	{
		createTag(serializer, null, tag, text);
	}

	public static void createTag(org.kxml.io.AbstractXmlWriter serializer, java.lang.String namesapce, java.lang.String tag, java.lang.String text) throws java.io.IOException
	{
		namesapce = null;
		serializer.startTag(namesapce, tag);
		// Null text yields an empty element rather than omitting the tag.
		if(text != null)
		{
			serializer.write(text);
		}
		serializer.endTag();
	}


	public static void createTag(org.kxml.io.AbstractXmlWriter serializer, java.lang.String tag) throws java.io.IOException
	{
		createTag(serializer, null, tag, null);
	}
}
