/*
 * Writes one simple element, with optional namespace and text, through a kXML writer; the shorter
 * overloads pass null for what they omit.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;

public class XmlUtil {

	static public void createTag(AbstractXmlWriter serializer, String ns, String name, String value) throws IOException {
		if(ns != null) {
			serializer.startTag(ns, name);
		} else {
			serializer.startTag(name);
		}
		// A null value writes no text, giving an empty element.
		if(value != null) {
			serializer.write(value);
		}
		serializer.endTag();
	}
	
	static public void createTag(AbstractXmlWriter serializer, String name, String value) throws IOException {
		createTag(serializer, null, name, value);
	}
	
	static public void createTag(AbstractXmlWriter serializer, String name) throws IOException {
		createTag(serializer, null, name, null);
	}
}
