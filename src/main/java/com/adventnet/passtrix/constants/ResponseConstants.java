/*
 * Holds the keys and fixed values for JSON responses: success and message fields, client layout
 * and template names, content type, character encoding and schedule start fields.
 */
package com.adventnet.passtrix.constants;

public class ResponseConstants {
	
	/**
	 * RESPONSE_SUCCESS is the lower-case key success, while SUCCESS is the upper-case value
	 * SUCCESS, so the two are not interchangeable.
	 */
	public static final String RESPONSE_SUCCESS = "success";
	public static final String RESPONSE_MESSAGE = "message";
	public static final String DEFAULT_RESPONSE_MESSAGE = "Wrong Request";
	public static final String INVALID_RESPONSE_MESSAGE = "Invalid Operation";
	public static final String CLIENT_LAYOUT_NAME="layoutName";
	public static final String CLIENT_TEMPLATE_NAME="templateName";
	public static final String CONTENT_TYPE_JSON = "application/json";
	public static final String CHAR_ENCODING_UTF_8 = "UTF-8";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String SUCCESS = "SUCCESS";
	public static final String TITLE = "title";
	public static final String VALUE = "value";
	public static final String SELECTED = "selected";
	public static final String SCH_START_DATE = "schStartDate";
	public static final String SCH_START_TIME_HRS = "schStartTimeHrs";
	public static final String SCH_START_TIME_MINS = "schStartTimeMins";

	private ResponseConstants() {
		throw new IllegalStateException("Utility class");
	}
}
