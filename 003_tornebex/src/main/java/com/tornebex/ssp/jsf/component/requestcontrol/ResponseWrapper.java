package com.tornebex.ssp.jsf.component.requestcontrol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response wrapper that keeps the body written by the filter chain in memory instead of sending
 * it, so that the RequestController can replay it.
 */
public class ResponseWrapper extends HttpServletResponseWrapper {
	/**
	 * The stream and the writer both write into this one buffer. Text from the writer only reaches
	 * it when the writer is flushed, so mixed output keeps its order only up to the last flush.
	 */
	private ByteArrayOutputStream content = new ByteArrayOutputStream();
	private ServletOutputStream outputStream;
	private PrintWriter writer;

	public ResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	/* ================================================== PUBLIC METHODS ================================================== */
	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		// Created once and reused, so every getOutputStream call writes into the same buffer.
		if (outputStream == null) {
			outputStream = new ServletOutputStream() {
				@Override
				public void write(int b) throws IOException {
					content.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					content.write(b, off, len);
				}

				@Override
				public boolean isReady() {
					// Writes go to memory and never block, so the stream is always ready.
					return true;
				}

				@Override
				public void setWriteListener(WriteListener writeListener) {
					throw new UnsupportedOperationException("the response content is kept in memory");
				}
			};
		}
		return outputStream;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		// The writer encodes with the response's character encoding as it is at the first call. A
		// later change of encoding does not reach it.
		if (writer == null)
			writer = new PrintWriter(new OutputStreamWriter(content, getCharacterEncoding()));
		return writer;
	}

	/**
	 * Flushes into the kept content only; the wrapped response is not committed.
	 */
	@Override
	public void flushBuffer() throws IOException {
		// Only the writer needs flushing, because stream writes land in the buffer directly.
		if (writer != null)
			writer.flush();
	}

	/**
	 * Returns the body written so far.
	 */
	public byte[] getResponseContent() {
		// Flush first so that text still held by the writer is included in the returned bytes.
		if (writer != null)
			writer.flush();
		return content.toByteArray();
	}
}
