/*
 * Writes DevInf as an empty element; strict = false lets the parser accept a DevInf with any child
 * content, which this class does not keep.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "DevInf", strict = false)
public class DevInf implements XMLElement {

	public DevInf() {
	}

	public Node toNode(Document doc) {
		return doc.createElement(ElementName.DEVINF);
	}
	
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		XmlUtil.createTag(serializer, ElementName.DEVINF);
	}

}
