/*
 * Common contract of the protocol elements: build a DOM node in a given Document, or stream the
 * same element through an AbstractXmlWriter.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface XMLElement {
	public Node toNode(Document doc);
	public void toXml(AbstractXmlWriter xml) throws IOException;
}
