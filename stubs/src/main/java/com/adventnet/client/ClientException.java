// Stand-in for the maker's web client framework: a failure while building or showing a view.
package com.adventnet.client;

public class ClientException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public ClientException(String message) {
		this(ClientErrorCodes.GENERAL_ERROR, message);
	}

	public ClientException(Throwable cause) {
		super(cause);
		this.errorCode = ClientErrorCodes.GENERAL_ERROR.getCode();
	}

	public ClientException(ClientErrorCodes code, String message) {
		super(message);
		this.errorCode = code.getCode();
	}

	public int getErrorCode() {
		return errorCode;
	}
}
