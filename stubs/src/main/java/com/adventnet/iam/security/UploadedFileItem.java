// Stand-in for the maker's request security framework: one file of a multipart request that passed its rule.
package com.adventnet.iam.security;

import java.io.File;

/**
 * The dispatch stores the uploaded files of a request as an {@code ArrayList<UploadedFileItem>}
 * in the request attribute {@code MULTIPART_FORM_REQUEST}; each file has been written to a
 * temporary file that is removed when the request ends.
 */
public class UploadedFileItem {

	private final String fieldName;
	private final String fileName;
	private final File uploadedFile;
	private final long fileSize;
	private final String requestContentType;
	private final boolean errors;

	public UploadedFileItem(String fieldName, String fileName, File uploadedFile, long fileSize, String requestContentType, boolean errors) {
		this.fieldName = fieldName;
		this.fileName = fileName;
		this.uploadedFile = uploadedFile;
		this.fileSize = fileSize;
		this.requestContentType = requestContentType;
		this.errors = errors;
	}

	static String extensionOf(String fileName) {
		if (fileName == null) {
			return null;
		}
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? null : fileName.substring(dot + 1);
	}

	public String getFieldName() {
		return fieldName;
	}

	/** The name the browser sent, without any folder part. */
	public String getFileName() {
		return fileName;
	}

	public File getUploadedFile() {
		return uploadedFile;
	}

	public long getFileSize() {
		return fileSize;
	}

	/** The extension of the file name without the dot, e.g. "csv"; null when the name has none. */
	public String getExtension() {
		return extensionOf(fileName);
	}

	public String getRequestContentType() {
		return requestContentType;
	}

	/** True when the file could not be stored whole (e.g. an empty upload of a named field). */
	public boolean hasErrors() {
		return errors;
	}
}
