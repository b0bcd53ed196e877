package com.tornebex.smartman.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Reads text whose encoding is given by a leading byte order mark (UTF-8, UTF-16 or UTF-32,
 * either byte order); the mark itself is not returned. Text without a mark is read in the given
 * default encoding.
 */
public class UnicodeReader extends Reader {

	private static final int BOM_SIZE = 4;

	private final PushbackInputStream in;
	private final String defaultEncoding;
	private InputStreamReader reader = null;

	public UnicodeReader(InputStream in, String defaultEncoding) {
		// The pushback buffer has to hold four bytes, since up to four bytes read for the mark may
		// be pushed back.
		this.in = new PushbackInputStream(in, BOM_SIZE);
		this.defaultEncoding = defaultEncoding;
	}

	/**
	 * Reads up to four bytes to look for a mark and pushes back every byte that is not part of
	 * it. The UTF-32 LE mark is checked before UTF-16 LE, whose mark it begins with.
	 */
	private void init() throws IOException {
		if (reader != null) {
			return;
		}
		byte[] bom = new byte[BOM_SIZE];
		int n = 0;
		int read;
		// read may return fewer bytes than asked, so this loops until four bytes or the end of the
		// stream; a short stream leaves n below four.
		while (n < BOM_SIZE && (read = in.read(bom, n, BOM_SIZE - n)) != -1) {
			n += read;
		}

		String encoding;
		int bomLength;
		// The checks on n keep the zeros left in bom from matching when the stream is shorter than
		// the mark.
		if (n >= 4 && bom[0] == (byte) 0x00 && bom[1] == (byte) 0x00 && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF) {
			encoding = "UTF-32BE";
			bomLength = 4;
		} else if (n >= 4 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE && bom[2] == (byte) 0x00 && bom[3] == (byte) 0x00) {
			encoding = "UTF-32LE";
			bomLength = 4;
		} else if (n >= 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
			encoding = "UTF-8";
			bomLength = 3;
		} else if (n >= 2 && bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
			encoding = "UTF-16BE";
			bomLength = 2;
		} else if (n >= 2 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
			encoding = "UTF-16LE";
			bomLength = 2;
		} else {
			encoding = defaultEncoding;
			bomLength = 0;
		}

		// Bytes after the mark belong to the text; a UTF-8 mark followed by "A" reads n = 4,
		// bomLength = 3, and one byte is pushed back.
		if (n > bomLength) {
			in.unread(bom, bomLength, n - bomLength);
		}

		// With no mark and a null default encoding this throws NullPointerException.
		reader = new InputStreamReader(in, encoding);
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		// The mark is looked for on the first read, so the constructor does no I/O.
		init();
		return reader.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		// Closing the reader also closes the pushback stream and the stream beneath it.
		if (reader != null) {
			reader.close();
		} else {
			in.close();
		}
	}
}
