package com.tornebex.smartman.tools;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helpers for reading XML documents through the DOM; namespaces are kept, so elements are found
 * by namespace URI and local name.
 */
public class DOMTools {

	public static Document documentFromString(String xml) throws ParserConfigurationException, SAXException,
			IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, elements have no local name and getElementsByTagNameNS
		// would not match them by namespace URI and local name.
		factory.setNamespaceAware(true);
		// The whole string is parsed in memory; malformed XML throws SAXException.
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Searches all descendants of parent in document order and returns the first match, or null
	 * if there is none.
	 */
	public static Element getFirstElementByTagNameNS(Element parent, String namespaceURI, String localName) {
		// The list covers nested matches at any depth, not only the direct children.
		NodeList list = parent.getElementsByTagNameNS(namespaceURI, localName);
		if (list.getLength() == 0) {
			return null;
		}
		return (Element) list.item(0);
	}

	/**
	 * The text of the element and of all its descendants, joined without separators.
	 */
	public static String getElementText(Element element) {
		// An element with no text gives an empty string, not null.
		return element.getTextContent();
	}
}
