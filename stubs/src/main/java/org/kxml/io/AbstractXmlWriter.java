/*
 * Stand-in for kXML 1 (org.kxml.io.AbstractXmlWriter), which is not served.
 * Only the members that the project calls.
 */
package org.kxml.io;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes an XML document element by element: startTag, write (text) and endTag. A tag whose
 * namespace differs from the one of its enclosing tag declares it; a null namespace declares
 * nothing and keeps the enclosing one.
 */
public abstract class AbstractXmlWriter {

	/** Per open tag: its namespace in force and its name. */
	private final ArrayList<String[]> openTags = new ArrayList<String[]>();

	public void startTag(String name) throws IOException {
		startTag(null, name);
	}

	public void startTag(String namespace, String name) throws IOException {
		String inherited = openTags.isEmpty() ? null : openTags.get(openTags.size() - 1)[0];
		boolean declare = namespace != null && !namespace.equals(inherited);
		startElement(declare ? namespace : null, name);
		openTags.add(new String[] { declare ? namespace : inherited, name });
	}

	public void endTag() throws IOException {
		if (openTags.isEmpty()) {
			throw new IOException("endTag without open tag");
		}
		String[] tag = openTags.remove(openTags.size() - 1);
		endElement(tag[1]);
	}

	/**
	 * Writes text content of the current tag.
	 */
	public abstract void write(String text) throws IOException;

	/**
	 * Ends the output; the result is complete after this call.
	 */
	public abstract void close() throws IOException;

	/**
	 * @param namespace the namespace to declare on this tag, or null for none
	 */
	protected abstract void startElement(String namespace, String name) throws IOException;

	protected abstract void endElement(String name) throws IOException;
}
