package com.tornebex.smartman.oma.dm.protocol.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Only LocURI is required; LocName and Filter are emitted only when set.
 */
@Root(name = "Target")
public class Target implements com.tornebex.smartman.oma.dm.protocol.elements.XMLElement
{
	//<!--Required field
	//
	@Element(name = "LocURI")
	private java.lang.String locURI;

	//Optional fields
	//
	@Element(name = "LocName", required = false)
	private java.lang.String locName;

	@Element(name = "Filter", required = false)
	private com.tornebex.smartman.oma.dm.protocol.elements.Filter filter;

	//--><!ELEMENT Target (LocURI, LocName?, Filter?)>

	public Target()
	{
		// LocURI starts null; the writers then produce an empty LocURI element rather than
		// omitting it.
		this(null, null, null);
	}

	public Target(java.lang.String locUri)
	{
		this(locUri, null, null);
	}

	public Target(java.lang.String locUri, java.lang.String name,
				  com.tornebex.smartman.oma.dm.protocol.elements.Filter filter)
	{
		this.locURI = locUri;
		this.locName = name;
		this.filter = filter;
	}

	/**
	 * Gets the locUri value for this Target.
	 * 
	 * @return locUri
	 */
	public java.lang.String getLocURI()
	{
		return locURI;
	}

	/**
	 * Sets the locUri value for this Target.
	 * 
	 * @param locUri
	 */
	public void setLocURI(java.lang.String locUri)
	{
		this.locURI = locUri;
	}

	/**
	 * Gets the locName value for this Target.
	 * 
	 * @return locName
	 */
	public java.lang.String getLocName()
	{
		return locName;
	}

	/**
	 * Sets the locName value for this Target.
	 * 
	 * @param locName
	 */
	public void setLocName(java.lang.String locName)
	{
		this.locName = locName;
	}

	/**
	 * Gets the filter value for this Target.
	 * 
	 * @return filter
	 */
	public com.tornebex.smartman.oma.dm.protocol.elements.Filter getFilter()
	{
		return filter;
	}

	/**
	 * Sets the filter value for this Target.
	 * 
	 * @param filter
	 */
	public void setFilter(com.tornebex.smartman.oma.dm.protocol.elements.Filter filter)
	{
		this.filter = filter;
	}

	@Override
	public org.w3c.dom.Node toNode(org.w3c.dom.Document doc)
	{
		org.w3c.dom.Node root = doc.createElement("Target");

		// LocURI is written unconditionally, even when null, to keep the required element present.
		root.appendChild(doc.createElement("LocURI")).setTextContent(locURI);

		if(locName != null)
		{
			root.appendChild(doc.createElement("LocName")).setTextContent(locName);
		}

		// Filter stays last to match the DTD order (LocURI, LocName?, Filter?).
		if(filter != null)
		{
			root.appendChild(filter.toNode(doc));
		}

		return root;
	}

	@Override
	public void toXml(org.kxml.io.AbstractXmlWriter serializer) throws java.io.IOException
	{
		serializer.startTag(null, "Target");

		com.tornebex.smartman.oma.dm.protocol.elements.XmlUtil.createTag(serializer, "LocURI", locURI);

		if(locName != null)
		{
			com.tornebex.smartman.oma.dm.protocol.elements.XmlUtil.createTag(serializer, "LocName", locName);
		}

		if(filter != null)
		{
			filter.toXml(serializer);
		}

		serializer.endTag();
	}
}
