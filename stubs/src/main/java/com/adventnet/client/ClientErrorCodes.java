// Stand-in for the maker's web client framework: error codes of the web client.
package com.adventnet.client;

public enum ClientErrorCodes {
	/** A view includes itself, directly or through other views. */
	RECURSIVE_LAYOUT(1001),
	/** The view named by a URL isn't known. */
	VIEW_NOT_FOUND(1002),
	/** Any other failure. */
	GENERAL_ERROR(1000);

	private final int code;

	ClientErrorCodes(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
