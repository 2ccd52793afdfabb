// Stand-in for the maker's request security framework: the rule one request parameter must pass.
package com.adventnet.iam.security;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Read from a {@code <param name=".." type=".." regex=".." min-len=".." max-len=".."
 * max-occurrences=".." min-occurrences=".."/>} element of a URL rule. Every other attribute is
 * kept as a custom attribute for the program's own checks.
 */
public class ParameterRule {

	private final String paramName;
	private final String dataType;
	private final Pattern pattern;
	private final Integer minLength;
	private final Integer maxLength;
	private final Integer minOccurrences;
	private final Integer maxOccurrences;
	private final Map<String, String> customAttributes = new HashMap<>();

	public ParameterRule(Element el) {
		paramName = el.getAttribute("name");
		dataType = attr(el, "type", "String");
		String regex = attr(el, "regex", null);
		pattern = regex == null ? null : Pattern.compile(regex, Pattern.DOTALL);
		minLength = intAttr(el, "min-len");
		maxLength = intAttr(el, "max-len");
		minOccurrences = intAttr(el, "min-occurrences");
		maxOccurrences = intAttr(el, "max-occurrences");
		NamedNodeMap attrs = el.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			customAttributes.put(a.getName(), a.getValue());
		}
	}

	private static String attr(Element el, String name, String def) {
		String v = el.getAttribute(name);
		return v == null || v.isEmpty() ? def : v;
	}

	private static Integer intAttr(Element el, String name) {
		String v = attr(el, name, null);
		return v == null ? null : Integer.valueOf(v.trim());
	}

	public String getParamName() {
		return paramName;
	}

	public String getDataType() {
		return dataType;
	}

	public Integer getMinLength() {
		return minLength;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public Integer getMaxOccurrences() {
		return maxOccurrences;
	}

	public String getCustomAttribute(String name) {
		return customAttributes.get(name);
	}

	/**
	 * Checks every value given for this parameter (null when the parameter is absent).
	 *
	 * @throws IAMSecurityException naming the broken check and this parameter
	 */
	public void validate(String[] values) {
		int count = values == null ? 0 : values.length;
		if (minOccurrences != null && count < minOccurrences) {
			throw new IAMSecurityException("LESS_THAN_MIN_OCCURANCE", paramName);
		}
		if (count > (maxOccurrences == null ? 1 : maxOccurrences)) {
			throw new IAMSecurityException("MORE_THAN_MAX_OCCURANCE", paramName);
		}
		for (int i = 0; i < count; i++) {
			validateValue(values[i]);
		}
	}

	private void validateValue(String value) {
		if (minLength != null && value.length() < minLength) {
			throw new IAMSecurityException("LESS_THAN_MIN_LENGTH", paramName);
		}
		if (value.length() > (maxLength == null ? 255 : maxLength)) {
			throw new IAMSecurityException("MORE_THAN_MAX_LENGTH", paramName);
		}
		try {
			switch (dataType.toLowerCase()) {
				case "int":
				case "integer":
					Integer.parseInt(value);
					break;
				case "long":
					Long.parseLong(value);
					break;
				case "double":
				case "float":
					Double.parseDouble(value);
					break;
				case "boolean":
					if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
						throw new IAMSecurityException("DATATYPE_NOT_MATCHED", paramName);
					}
					break;
				default:
					break;
			}
		} catch (NumberFormatException e) {
			throw new IAMSecurityException("DATATYPE_NOT_MATCHED", paramName);
		}
		if (pattern != null && !pattern.matcher(value).matches()) {
			throw new IAMSecurityException("PATTERN_NOT_MATCHED", paramName);
		}
	}
}
