/*
 * Stand-in for kXML 1 (org.kxml.io.XmlWriter), which is not served.
 * Only the members that the project calls.
 */
package org.kxml.io;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes XML text to a Writer. Nothing is buffered here, so the writer holds everything written
 * so far; a tag without content is written as an empty element.
 */
public class XmlWriter extends AbstractXmlWriter {

	private final Writer writer;

	/** true while the last start tag is not yet closed with '>' */
	private boolean pending;

	public XmlWriter(Writer writer) {
		this.writer = writer;
	}

	@Override
	protected void startElement(String namespace, String name) throws IOException {
		closePending();
		writer.write('<');
		writer.write(name);
		if (namespace != null) {
			writer.write(" xmlns=\"");
			writer.write(escape(namespace, true));
			writer.write('"');
		}
		pending = true;
	}

	@Override
	protected void endElement(String name) throws IOException {
		if (pending) {
			writer.write("/>");
			pending = false;
		} else {
			writer.write("</");
			writer.write(name);
			writer.write('>');
		}
	}

	@Override
	public void write(String text) throws IOException {
		closePending();
		writer.write(escape(text, false));
	}

	@Override
	public void close() throws IOException {
		closePending();
		writer.close();
	}

	private void closePending() throws IOException {
		if (pending) {
			writer.write('>');
			pending = false;
		}
	}

	private static String escape(String text, boolean attribute) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append(attribute ? "&quot;" : "\"");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
