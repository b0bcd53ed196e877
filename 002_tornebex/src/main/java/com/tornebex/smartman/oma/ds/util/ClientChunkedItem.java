package com.tornebex.smartman.oma.ds.util;

import com.tornebex.smartman.oma.ds.protocol.elements.Item;
import com.tornebex.smartman.oma.ds.protocol.elements.Meta;
import com.tornebex.smartman.oma.exception.ProtocolException;
import com.tornebex.smartman.tools.StringUtilities;
import com.tornebex.smartman.tools.base64.BASE64Decoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

/**
 * Reassembles one item that arrives in several chunks: decodes each chunk into a temp file, keeps
 * an MD5 over the decoded bytes and moves the file to its destination once complete.
 */
public class ClientChunkedItem {

	private transient Logger logger = Logger.getLogger(getClass());
	private Long expectedSize;
	private File tempFile;
	private File destFile;
	private String locUri;
	private Long receivedSize;
	private BASE64Decoder decoder;
	private MessageDigest digest;
	/**
	 * Stays "<unknown>" until finalizeChunk runs with a working digest.
	 */
	private String hash = "<unknown>";
	
	public ClientChunkedItem(Item item, Meta meta, File tempFile, File destFile) {
		this.expectedSize = meta.getSize();
		this.tempFile = tempFile;
		this.destFile = destFile;
		locUri = item.getSource().getLocURI();
		receivedSize = 0l;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			logger.fatal("could not instantiate MD5-Digest!", e);
		}
		decoder = new BASE64Decoder();
		// A leftover temp file would otherwise have the new chunks appended to it, since nextChunk
		// opens the file in append mode.
		if(tempFile.exists()) {
			// clean old temp files
			if(! tempFile.delete()){
				logger.warn("could not delete file=\"" + tempFile.getAbsolutePath() + "\"");
			}
		}
	}
	
	/**
	 * Adds a received chunk of data to the item.
	 * If all chunks are received, receivedSize will be equal to expectedSize,
	 * so users of this class shall check this condition to determine if the item is completely transmitted.
	 * 
	 * @param chunk
	 * @return total length of the received encoded content so far
	 * @throws IOException if the received data could not be written to the target file
	 * @throws ProtocolException if the chunkItem.locUri does not match the client chunked item creation locUri
	 */
	public long nextChunk(Item chunk) throws IOException, ProtocolException {
		if(! chunk.getSource().getLocURI().equals(locUri)) {
			throw new ProtocolException("chunk for item.locUri=\"" + chunk.getSource().getLocURI() + "\" does not match current chunkItem=\"" + locUri + "\"");
		}
		// Append mode is what joins the chunks in order, so chunks must be passed in the order
		// they were sent.
		FileOutputStream out = new FileOutputStream(tempFile, true);
		String content = chunk.getData().getContent();
		try {
			byte[] data = decoder.decodeBuffer(content);
			out.write(data);
			// The digest is null when MD5 could not be created; chunks are still stored, only the
			// hash stays unknown.
			if(digest != null) {
				digest.update(data);
			}
			// Counts the length of the encoded text, not the decoded bytes, so expectedSize must
			// be given in the same unit; for example, 8 base64 characters add 8 here but write 6
			// bytes.
			receivedSize += content.length();
		} finally {
			out.close();
		}
		return receivedSize;
	}
	
	/**
	 * Call once after the last chunk; digest() resets the MD5, so a second call would hash
	 * nothing. Returns 200 on success, 424 on a size mismatch (temp file removed) and 500 when the
	 * move fails.
	 */
	public int finalizeChunk() {
		if(digest != null) {
			byte[] digestData = digest.digest();
			hash = StringUtilities.byteToHexStr(digestData);
		}
		// Long.equals is also false when the meta carried no size, so an item without a size
		// always ends as 424.
		if(! receivedSize.equals(expectedSize)) {
			logger.warn("receivedSize=" + receivedSize + " does not match expected size=" + expectedSize + " for chunked item=\"" + locUri + "\"");
			// XXX: maybe issue a cancel operation here!
			tempFile.delete();
			return 424;
		}
		// renameTo may fail on an existing target, so the old file is removed first.
		if(destFile.exists()) {
			// overwrite
			if(! destFile.delete()) {
				logger.warn("could not delete file=\"" + destFile.getAbsolutePath() + "\"");
			}
		}
		if(! tempFile.renameTo(destFile)) {
			logger.warn("could not rename file=\"" + tempFile.getAbsolutePath() + "\" to \"" + destFile.getAbsolutePath() + "\"");
			return 500;
		}
		return 200;
	}
	
	public String getHash() {
		return hash;
	}
	
}
