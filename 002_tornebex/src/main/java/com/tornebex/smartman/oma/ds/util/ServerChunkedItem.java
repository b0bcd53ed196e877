package com.tornebex.smartman.oma.ds.util;

import com.tornebex.smartman.data.bo.exception.DecryptionException;
import com.tornebex.smartman.data.bo.exception.EncryptionException;
import com.tornebex.smartman.oma.ds.protocol.elements.Data;
import com.tornebex.smartman.oma.ds.protocol.elements.Item;
import com.tornebex.smartman.oma.ds.protocol.elements.Source;
import com.tornebex.smartman.oma.ds.protocol.elements.Target;
import com.tornebex.smartman.tools.aes.AES;
import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Prepares a file for sending in chunks: splits the plain content into AES-encrypted temp files
 * and hands them out one at a time as base64 items.
 */
public class ServerChunkedItem {

	private transient Logger logger = Logger.getLogger(getClass());

	/** chunked files */
	private List<File> chunks;
	/** total size of the unchunked file */
	private long totalSize;
	/** index of next chunk to return */
	private int nextChunkIndex;
	private BASE64Encoder encoder;
	private AES aes;
	private String fileName;
	/** source item */
	private Source source;
	/** target item */
	private Target target;

	/**
	 * 
	 * @param file
	 * @param source
	 * @param target
	 * @param firstChunkSize
	 *            the size of the first chunk
	 * @param followingChunkSize
	 *            the size of the following chunks
	 * @throws IOException
	 *             if the file could not be read
	 */
	public ServerChunkedItem(File file, Source source, Target target, int firstChunkSize, int followingChunkSize) throws IOException {
		this.source = source;
		this.target = target;
		this.fileName = file.getName();
		nextChunkIndex = 0;
		encoder = new BASE64Encoder();
		aes = new AES();
		try {
			splitChunks(file, firstChunkSize, followingChunkSize);
		} catch (Exception e) {
			throw new IOException(
					"could not split file \""
							+ file.getAbsolutePath() + "\" into chunks", e);
		}
	}

	/**
	 * Reads the given file and splits its content into a number of chunks.
	 * These chunks are saved as temporary files in the directory of the given file.
	 * For each block of data, a file is created.
	 * 
	 * @param file
	 * @param firstChunkSize
	 *            the size of the first chunk
	 * @param followingChunkSize
	 *            the size of the following chunks
	 * @throws IOException if the file could not be loaded completely or the chunks could not be written
	 * @throws DecryptionException s.o.
	 * @throws EncryptionException s.o.
	 */
	private void splitChunks(File file, int firstChunkSize, int followingChunkSize) throws IOException, DecryptionException, EncryptionException {
		// The whole file is held in memory, so its size is bounded by the heap.
		this.chunks = new ArrayList<File>();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int read = 0;
			byte[] buf = new byte[2048];
			while ((read = in.read(buf)) != -1) {
				baos.write(buf, 0, read);
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					logger.warn("could not close inputstream to file \""
							+ file.getAbsolutePath() + "\"", e);
				}
			}
		}
		byte[] content = baos.toByteArray();
		// Stored files may or may not be encrypted; chunks are always cut from the plain bytes so
		// the sizes match the plain content.
		if(aes.isEncrypted(content)) {
			content = aes.decrypt(content);
		}
		totalSize = content.length;
		int contentRead = 0;
		int chunkIndex = 0;
		// The first chunk file is always created, even for an empty file, so nextChunk always has
		// at least one item to return. Chunk files sit next to the source as "<name>.N.chunked".
		File chunkFile = new File(file.getAbsoluteFile() + "." + chunkIndex++ + ".chunked");
		contentRead += writeEncryptedChunk(chunkFile, content, contentRead, firstChunkSize);
		chunks.add(chunkFile);
		// Example: 10000 bytes with a first size of 4000 and a following size of 3000 give chunks
		// of 4000, 3000 and 3000.
		while(contentRead < totalSize) {
			chunkFile = new File(file.getAbsoluteFile() + "." + chunkIndex++ + ".chunked");
			contentRead += writeEncryptedChunk(chunkFile, content, contentRead, followingChunkSize);
			chunks.add(chunkFile);
		}
		// overwrite the plain data in memory
		Arrays.fill(content, (byte)0);
		baos.reset();
		baos.write(content);
		content = null;
		baos = null;
		
	}

	private int writeEncryptedChunk(File targetFile, byte[] clearData, int from, int length) throws IOException, EncryptionException {
		int chunkLength = length;
		// Shortens the last chunk to what is left, so the return value is the count of plain bytes
		// actually taken.
		if(clearData.length <= from + length) {
			chunkLength = clearData.length - from;
		}
		byte[] plainChunk = new byte[chunkLength];
		System.arraycopy(clearData, from, plainChunk, 0, plainChunk.length);
		byte[] chunk = aes.encrypt(plainChunk);
		// overwrite the plain data in memory
		Arrays.fill(plainChunk, (byte)0);
		plainChunk = null;
		if(targetFile.exists()) {
			targetFile.delete();
		}
		OutputStream out = new FileOutputStream(targetFile);
		try {
			out.write(chunk);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					logger.warn("could not close output stream for file=\"" + targetFile.getAbsolutePath() + "\"", e);
				}
			}
		}
		chunk = null;
		return chunkLength;
	}

	/**
	 * Gets the next chunk of data from the unchunked original file.
	 * If the last chunk is returned, the temporary chunked data is deleted.
	 * 
	 * @return next chunk
	 * @throws IOException if there was an error reading the chunk data
	 */
	public Item nextChunk() throws IOException {
		Item item = new Item();
		item.setTarget(new Target(fileName));
		// Throws IndexOutOfBoundsException if called again after the last chunk.
		File chunkFile = chunks.get(nextChunkIndex ++);
		logger.debug("reading next chunk from file \""
				+ chunkFile.getAbsolutePath() + "\"");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(chunkFile);
		byte[] chunkData = null;
		try {
			try {
				int read = 0;
				byte[] buf = new byte[4096];
				while ((read = in.read(buf)) != -1) {
					baos.write(buf, 0, read);
				}
				chunkData = baos.toByteArray();
				baos = null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						logger.warn("could not close input stream for file=\"" + chunkFile.getAbsolutePath() + "\"", e);
					}
				}
			}
			if(aes.isEncrypted(chunkData)) {
				chunkData = aes.decrypt(chunkData);
			}
			// Line breaks added by the encoder are stripped so the content is one continuous
			// base64 string.
			String content = encoder.encodeBuffer(chunkData).replaceAll("[\n\r]", "");
			// overwrite the plain data in memory
			Arrays.fill(chunkData, (byte)0);
			item.setData(new Data(content));
			// The last chunk has no moreData flag and deletes all chunk files, so this object
			// cannot be read again afterwards.
			if(nextChunkIndex < chunks.size()) {
				item.setMoreData(true);
			} else {
				finalizeChunk();
			}
			return item;
		} catch (Exception e) {
			logger.error("could not read chunk file=\"" + chunkFile.getAbsolutePath() + "\", deleting all chunks");
			// On any failure all chunk files are removed before the error is passed on, so no temp
			// files are left behind.
			finalizeChunk();
			throw new IOException("could not read chunk file=\""
					+ chunkFile.getAbsolutePath() + "\"", e);
		}
	}
	
	public void finalizeChunk() {
		if(chunks != null) {
			for (File chunkFile : chunks) {
				if(chunkFile.exists() && ! chunkFile.delete()) {
					logger.warn("could not delete chunk file=\"" + chunkFile.getAbsolutePath() + "\"");
				}
			}
		}
	}
	
	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Size of the decrypted content, not of the file on disk.
	 */
	public long getSize() {
		return totalSize;
	}
	
	public Source getSource() {
		return source;
	}

	public Target getTarget() {
		return target;
	}

}
