/*
 * Writes one text-only element through an AbstractXmlWriter, closing it after the optional
 * content.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;

public class XmlUtil {
	public static void createTag(AbstractXmlWriter xml, String namespace, String tag, String content) throws IOException {
		xml.startTag(namespace, tag);
		// Null content skips the write, giving an element with no text.
		if (content != null) {
			xml.write(content);
		}
		xml.endTag();
	}

	/**
	 * These overloads pass a null namespace, unlike the SYNCML:SYNCML1.2 namespace the element
	 * classes pass.
	 */
	public static void createTag(AbstractXmlWriter xml, String tag, String content) throws IOException {
		createTag(xml, null, tag, content);
	}

	public static void createTag(AbstractXmlWriter xml, String tag) throws IOException {
		createTag(xml, null, tag, null);
	}
}
