/*
 * Buffers a request body in memory with its content type and offers it to a javax.activation
 * consumer as a read-only DataSource.
 */
package com.adventnet.passtrix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * The body of a submitted form with its content type (boundary included), read once so a
 * multipart parser can take it apart.
 */
public class FormDataSource implements DataSource {

	private final byte[] body;
	private final String contentType;

	public FormDataSource(InputStream in, String contentType) throws IOException {
		// Reads the stream to its end once; the constructor does not close it.
		this.body = in.readAllBytes();
		this.contentType = contentType;
	}

	@Override
	public InputStream getInputStream() {
		// A new stream over the same bytes on each call, so the body can be read more than once.
		return new ByteArrayInputStream(body);
	}

	/** A submitted form is only read. */
	@Override
	public OutputStream getOutputStream() throws IOException {
		throw new IOException("A submitted form cannot be written");
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public String getName() {
		return "form-data";
	}
}
