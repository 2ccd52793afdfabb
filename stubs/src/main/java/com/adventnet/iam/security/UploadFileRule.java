// Stand-in for the maker's request security framework: the rule an uploaded file must pass.
package com.adventnet.iam.security;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Read from a {@code <file name=".." allowed-extensions="csv,txt" content-types=".." max-size-kb=".."
 * filename-regex=".." xss-pattern=".." limit=".." mandatory="true"/>} element of a URL rule.
 */
public class UploadFileRule {

	private final String fieldName;
	private final String allowedContentTypeName;
	private final long maxSizeInKB;
	private final List<String> allowedExtensions;
	private final String xssPattern;
	private final String fileNameRegex;
	private final int uploadLimit;
	private final boolean mandatory;

	public UploadFileRule(String fieldName, String allowedContentTypeName, long maxSizeInKB, List<String> allowedExtensions, String xssPattern, String fileNameRegex, int uploadLimit, boolean mandatory) {
		this.fieldName = fieldName;
		this.allowedContentTypeName = allowedContentTypeName;
		this.maxSizeInKB = maxSizeInKB;
		this.allowedExtensions = allowedExtensions == null ? Collections.<String>emptyList() : allowedExtensions;
		this.xssPattern = xssPattern;
		this.fileNameRegex = fileNameRegex;
		this.uploadLimit = uploadLimit;
		this.mandatory = mandatory;
	}

	static UploadFileRule fromElement(Element el, long defaultMaxSizeInKB) {
		String ext = el.getAttribute("allowed-extensions");
		String size = el.getAttribute("max-size-kb");
		String limit = el.getAttribute("limit");
		return new UploadFileRule(el.getAttribute("name"), emptyToNull(el.getAttribute("content-types")),
				size.isEmpty() ? defaultMaxSizeInKB : Long.parseLong(size.trim()),
				ext.isEmpty() ? null : Arrays.asList(ext.toLowerCase().split("\\s*,\\s*")),
				emptyToNull(el.getAttribute("xss-pattern")), emptyToNull(el.getAttribute("filename-regex")),
				limit.isEmpty() ? 1 : Integer.parseInt(limit.trim()), "true".equals(el.getAttribute("mandatory")));
	}

	private static String emptyToNull(String s) {
		return s == null || s.isEmpty() ? null : s;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getAllowedContentTypeName() {
		return allowedContentTypeName;
	}

	public long getMaxSizeInKB() {
		return maxSizeInKB;
	}

	public List<String> getAllowedExtensions() {
		return allowedExtensions;
	}

	public String getXssPattern() {
		return xssPattern;
	}

	public String getFileNameRegex() {
		return fileNameRegex;
	}

	public int getUploadLimit() {
		return uploadLimit;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	/**
	 * Checks one uploaded file: extension, content type, name and size.
	 *
	 * @throws IAMSecurityException naming the broken check and the field
	 */
	public void validate(String fileName, String contentType, long size) {
		String ext = UploadedFileItem.extensionOf(fileName);
		if (!allowedExtensions.isEmpty() && (ext == null || !allowedExtensions.contains(ext.toLowerCase()))) {
			throw new IAMSecurityException("INVALID_FILE_EXTENSION", fieldName);
		}
		if (allowedContentTypeName != null && (contentType == null || !Arrays.asList(allowedContentTypeName.split("\\s*,\\s*")).contains(contentType))) {
			throw new IAMSecurityException("INVALID_CONTENT_TYPE", fieldName);
		}
		if (fileNameRegex != null && (fileName == null || !Pattern.matches(fileNameRegex, fileName))) {
			throw new IAMSecurityException("PATTERN_NOT_MATCHED", fieldName);
		}
		if (xssPattern != null && fileName != null && Pattern.compile(xssPattern).matcher(fileName).find()) {
			throw new IAMSecurityException("XSS_DETECTED", fieldName);
		}
		if (maxSizeInKB > 0 && size > maxSizeInKB * 1024L) {
			throw new IAMSecurityException("FILE_SIZE_MORE_THAN_ALLOWED_SIZE", fieldName).addError(new IAMSecurityException.ErrorInfo(fieldName, size));
		}
	}
}
