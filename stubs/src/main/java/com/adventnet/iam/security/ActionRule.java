// Stand-in for the maker's request security framework: the rule of one URL.
package com.adventnet.iam.security;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Read from a {@code <url path="/AddAccount.ma" method="post" csrf="true" roles="A,B"
 * operation-param="TYPE" operation-value="add" max-upload-size-kb="1024">} element whose
 * {@code <param>} and {@code <file>} children declare every parameter and file the URL accepts.
 */
public class ActionRule {

	/** Upload size allowed when neither the rule nor the file says otherwise: 5 MB. */
	static final long DEFAULT_UPLOAD_SIZE_KB = 5 * 1024L;

	private final String path;
	private final String method;
	private final boolean csrfProtected;
	private final String operationParam;
	private final String operationValue;
	private final String[] roles;
	private final boolean allowExtraParams;
	private long fileUploadMaxSizeInKB;
	private final Map<String, ParameterRule> parameterRules = new LinkedHashMap<>();
	private final Map<String, UploadFileRule> uploadFileRules = new LinkedHashMap<>();

	public ActionRule(SecurityFilterProperties filterProperties, Element el) {
		path = el.getAttribute("path");
		method = el.getAttribute("method").isEmpty() ? null : el.getAttribute("method").toUpperCase();
		csrfProtected = "true".equals(el.getAttribute("csrf"));
		operationParam = el.getAttribute("operation-param").isEmpty() ? null : el.getAttribute("operation-param");
		operationValue = el.getAttribute("operation-value").isEmpty() ? null : el.getAttribute("operation-value");
		roles = el.getAttribute("roles").isEmpty() ? null : el.getAttribute("roles").split("\\s*,\\s*");
		allowExtraParams = "true".equals(el.getAttribute("allow-extra-params"));
		String size = el.getAttribute("max-upload-size-kb");
		fileUploadMaxSizeInKB = size.isEmpty() ? DEFAULT_UPLOAD_SIZE_KB : Long.parseLong(size.trim());
		NodeList children = el.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (!(n instanceof Element)) {
				continue;
			}
			Element child = (Element) n;
			if ("param".equals(child.getTagName())) {
				ParameterRule pr = new ParameterRule(child);
				parameterRules.put(pr.getParamName(), pr);
			} else if ("file".equals(child.getTagName())) {
				UploadFileRule fr = UploadFileRule.fromElement(child, 0);
				uploadFileRules.put(fr.getFieldName(), fr);
			}
		}
	}

	public String getPath() {
		return path;
	}

	/** The HTTP method the URL accepts (e.g. POST), or null for any. */
	public String getMethod() {
		return method;
	}

	public boolean isCSRFProtected() {
		return csrfProtected;
	}

	public String getOperationParam() {
		return operationParam;
	}

	public String getOperationValue() {
		return operationValue;
	}

	public String[] getRoles() {
		return roles;
	}

	public boolean isExtraParamsAllowed() {
		return allowExtraParams;
	}

	public Map<String, ParameterRule> getParameterRules() {
		return parameterRules;
	}

	public ParameterRule getParameterRule(String name) {
		return parameterRules.get(name);
	}

	/**
	 * The rule of the named file field, with the URL's size limit when the file names none; null
	 * for a field the URL doesn't declare.
	 */
	public UploadFileRule getUploadFileRule(String fieldName) {
		UploadFileRule rule = uploadFileRules.get(fieldName);
		if (rule == null) {
			return null;
		}
		if (rule.getMaxSizeInKB() > 0) {
			return rule;
		}
		return new UploadFileRule(rule.getFieldName(), rule.getAllowedContentTypeName(), fileUploadMaxSizeInKB, rule.getAllowedExtensions(), rule.getXssPattern(), rule.getFileNameRegex(), rule.getUploadLimit(), rule.isMandatory());
	}

	public Map<String, UploadFileRule> getUploadFileRules() {
		return uploadFileRules;
	}

	public void setFileUploadMaxSize(long sizeInKB) {
		this.fileUploadMaxSizeInKB = sizeInKB;
	}

	public long getFileUploadMaxSizeInKB() {
		return fileUploadMaxSizeInKB;
	}
}
