package com.tornebex.smartman.oma.dm.protocol.elements;

/**
 * Both methods must produce identical element names and order for the same object.
 */
public interface XMLElement
{
	/**
	 * Creates a DOM node for this element in the given XML document
	 */
	org.w3c.dom.Node toNode(org.w3c.dom.Document doc);

	/**
	 * Serializes this element to XML
	 */
	void toXml(org.kxml.io.AbstractXmlWriter serializer) throws java.io.IOException;
}
