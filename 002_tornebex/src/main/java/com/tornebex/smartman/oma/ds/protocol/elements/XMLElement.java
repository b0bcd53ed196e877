/*
 * Contract for elements that write themselves either as DOM nodes or through a kXML writer.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface XMLElement {
	public Node toNode(Document doc);
	public void toXml(AbstractXmlWriter serializer) throws IOException;
}
