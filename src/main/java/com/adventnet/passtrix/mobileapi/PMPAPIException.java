/*
 * All constructors lead to the three-argument one, which passes the message to Exception, so
 * getErrorMessage and getMessage return the same text.
 */
package com.adventnet.passtrix.mobileapi;

import javax.ws.rs.core.Response;

/**
 * Error of an API operation: the message shown to the caller, the API status code put in the
 * response (0 when none is given) and the HTTP status to answer with (Bad Request when none is given).
 */
public class PMPAPIException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	private final Response.Status httpStatus;

	public PMPAPIException(String message) {
		this(0, message, Response.Status.BAD_REQUEST);
	}

	public PMPAPIException(int errorCode, String message) {
		this(errorCode, message, Response.Status.BAD_REQUEST);
	}

	/**
	 * httpStatus is stored exactly as given. Passing null makes getHttpStatus return null, not Bad
	 * Request.
	 */
	public PMPAPIException(int errorCode, String message, Response.Status httpStatus) {
		super(message);
		this.errorCode = errorCode;
		this.httpStatus = httpStatus;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return getMessage();
	}

	public Response.Status getHttpStatus() {
		return httpStatus;
	}
}
