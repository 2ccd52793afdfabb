// Stand-in for the maker's request security framework: a request refused by a security rule.
package com.adventnet.iam.security;

import java.util.ArrayList;

/**
 * Thrown when a request breaks a rule. The error code names the broken check (for example
 * PATTERN_NOT_MATCHED, MORE_THAN_MAX_LENGTH, FILE_SIZE_MORE_THAN_ALLOWED_SIZE, UNAUTHORISED); the
 * dispatch stores the exception as a request attribute under this class's name and answers 400.
 */
public class IAMSecurityException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;
	private final String parameterName;
	private final ArrayList<ErrorInfo> errorsList = new ArrayList<>();

	public IAMSecurityException() {
		this("UNAUTHORISED", null);
	}

	public IAMSecurityException(String errorCode) {
		this(errorCode, null);
	}

	public IAMSecurityException(String errorCode, String parameterName) {
		super(parameterName == null ? errorCode : errorCode + " (" + parameterName + ")");
		this.errorCode = errorCode;
		this.parameterName = parameterName;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getParameterName() {
		return parameterName;
	}

	public ArrayList<ErrorInfo> getErrorsList() {
		return errorsList;
	}

	IAMSecurityException addError(ErrorInfo info) {
		errorsList.add(info);
		return this;
	}

	/** One refused item, e.g. an uploaded file and its size in bytes. */
	public static class ErrorInfo {
		private final String fieldName;
		private final long fileSize;

		public ErrorInfo(String fieldName, long fileSize) {
			this.fieldName = fieldName;
			this.fileSize = fileSize;
		}

		public String getFieldName() {
			return fieldName;
		}

		public long getFileSize() {
			return fileSize;
		}
	}
}
