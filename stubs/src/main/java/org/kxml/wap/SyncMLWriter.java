/*
 * Stand-in for kXML 1 (org.kxml.wap.SyncMLWriter), which is not served.
 * Only the members that the project calls; the WBXML is written by kxml2's WbxmlSerializer
 * with the SyncML code pages of org.kxml2.wap.syncml.SyncML.
 */
package org.kxml.wap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.kxml2.wap.WbxmlSerializer;
import org.kxml2.wap.syncml.SyncML;

/**
 * Writes a SyncML message as WBXML into memory; getBytes() returns it after close(). The code
 * page of each tag (SyncML or MetInf) follows from its name, so namespaces are not written.
 */
public class SyncMLWriter extends AbstractXmlWriter {

	/** WBXML version 1.2 */
	private static final int WBXML_VERSION = 0x02;

	/** IANA MIBenum of UTF-8 */
	private static final int CHARSET_UTF_8 = 106;

	/** public identifier 1: unknown */
	private static final int PUBLIC_ID_UNKNOWN = 0x01;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private final WbxmlSerializer serializer = SyncML.createSerializer();

	private boolean closed;

	/**
	 * @param version the SyncML version of the message, e.g. "1.1" or "1.2"
	 */
	public SyncMLWriter(String version) throws IOException {
		serializer.setOutput(out, "UTF-8");
		out.write(WBXML_VERSION);
		writeInt(publicId(version));
		out.write(CHARSET_UTF_8);
	}

	@Override
	protected void startElement(String namespace, String name) throws IOException {
		serializer.startTag(null, name);
	}

	@Override
	protected void endElement(String name) throws IOException {
		serializer.endTag(null, name);
	}

	@Override
	public void write(String text) throws IOException {
		serializer.text(text);
	}

	@Override
	public void close() throws IOException {
		if (!closed) {
			closed = true;
			serializer.endDocument();
		}
	}

	public byte[] getBytes() {
		return out.toByteArray();
	}

	/**
	 * The registered WBXML public identifiers of the SyncML DTDs.
	 */
	private static int publicId(String version) {
		if ("1.0".equals(version)) {
			return 0x0FD1;
		}
		if ("1.1".equals(version)) {
			return 0x0FD3;
		}
		if ("1.2".equals(version)) {
			return 0x1201;
		}
		return PUBLIC_ID_UNKNOWN;
	}

	/**
	 * Writes a WBXML multi-byte unsigned integer.
	 */
	private void writeInt(int value) {
		byte[] buf = new byte[5];
		int idx = 0;
		do {
			buf[idx++] = (byte) (value & 0x7f);
			value = value >>> 7;
		} while (value != 0);
		while (idx > 1) {
			out.write(buf[--idx] | 0x80);
		}
		out.write(buf[0]);
	}
}
