/*
 * Reads requests and builds responses. On the request side, getDetails takes operation.Details out
 * of the input, and getInputDetails and the map helpers turn it into Java types. On the response
 * side, every public getJSONResponse and iterate method goes through the private response method.
 * That method builds the result with getResultElement, adds Details and totalRows when given,
 * wraps it under "operation" and returns the text. toJSONValue is the one recursive converter from
 * maps, iterables and arrays to JSON that all the builders share. The singleton keeps no state
 * apart from the logger.
 */
package com.adventnet.passtrix.mobileapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds and reads the JSON of the mobile and REST API, the counterpart of PMPAPIXMLUtil:
 * {"operation": {"name": ..., "result": {"status": "Success"|"Failed", "message": ...,
 * "statusCode": ...}, "Details": ..., "totalRows": ...}}.
 */
public class PMPAPIJSONUtil {

	private static Logger logger = Logger.getLogger(PMPAPIJSONUtil.class.getName());

	/**
	 * Created on the first getInstance call; the synchronized getter keeps two threads from
	 * creating two instances.
	 */
	private static PMPAPIJSONUtil instance = null;

	private PMPAPIJSONUtil() {
	}

	public static synchronized PMPAPIJSONUtil getInstance() {
		if (instance == null) {
			instance = new PMPAPIJSONUtil();
		}
		return instance;
	}

	// ------------------------------------------------------------------ reading requests

	/** The Details object of the request's operation; an empty object when none. */
	public JSONObject getDetails(JSONObject input) throws PMPAPIException {
		// A missing operation or Details gives an empty object, not an error. The catch only
		// handles failures such as a null input, which it turns into a PMPAPIException.
		try {
			JSONObject operation = input.optJSONObject("operation");
			JSONObject details = operation != null ? operation.optJSONObject("Details") : null;
			return details != null ? details : new JSONObject();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error when reading input JSON", e);
			throw new PMPAPIException("Error when reading input JSON - " + e.getMessage());
		}
	}

	/**
	 * The Details of the request's operation as properties: each value as text (objects and
	 * arrays as their JSON); keys as sent.
	 */
	public Properties getInputDetails(JSONObject input) throws PMPAPIException {
		Properties properties = new Properties();
		JSONObject details = getDetails(input);
		for (String key : details.keySet()) {
			Object value = details.get(key);
			// Keys whose value is JSON null are skipped, so they are absent from the properties
			// instead of holding the text "null".
			if (value != null && value != JSONObject.NULL) {
				// {"LIMIT": 10} becomes LIMIT=10, and a nested value such as {"a":1} is stored as
				// its JSON text.
				properties.setProperty(key, String.valueOf(value));
			}
		}
		return properties;
	}

	/** The array under the key as a map of index to the element's map; null when there is no such array. */
	public HashMap getMapFromJsonArray(JSONObject object, String key) {
		JSONArray array = object != null ? object.optJSONArray(key) : null;
		return array != null ? getMapFromJArray(array) : null;
	}

	/**
	 * The array as a map of index (Integer, from 0) to the element: an object becomes a HashMap
	 * of its values (arrays inside stay JSONArray), anything else stays as it is.
	 */
	public HashMap getMapFromJArray(JSONArray array) {
		HashMap<Integer, Object> map = new HashMap<Integer, Object>();
		for (int i = 0; i < array.length(); i++) {
			// [{"x":1}, "y"] gives {0={x=1}, 1=y}. A JSON null inside an object becomes a Java
			// null value.
			Object element = array.get(i);
			if (element instanceof JSONObject) {
				HashMap<String, Object> values = new HashMap<String, Object>();
				JSONObject object = (JSONObject) element;
				for (String name : object.keySet()) {
					Object value = object.get(name);
					values.put(name, value == JSONObject.NULL ? null : value);
				}
				map.put(i, values);
			} else {
				map.put(i, element);
			}
		}
		return map;
	}

	// ------------------------------------------------------------------ building responses

	/** {"name": operation, "result": {...}}; "Success" counts as success, anything else as failure. */
	public JSONObject getResultElement(String operationName, String status, String message) {
		JSONObject operation = new JSONObject();
		operation.put("name", operationName);
		JSONObject result = new JSONObject();
		// Success in any letter case becomes "Success"; null or any other text becomes "Failed".
		result.put("status", "Success".equalsIgnoreCase(status) ? "Success" : "Failed");
		result.put("message", message);
		operation.put("result", result);
		return operation;
	}

	public JSONObject getResultElement(String operationName, String status, String message, int statusCode) {
		JSONObject operation = getResultElement(operationName, status, message);
		// Adds statusCode inside the result object built by the three-argument form.
		operation.getJSONObject("result").put("statusCode", statusCode);
		return operation;
	}

	/** {"operation": operationObject}. */
	public JSONObject wrapOperationObject(JSONObject operationObject) {
		JSONObject output = new JSONObject();
		output.put("operation", operationObject);
		return output;
	}

	/**
	 * The map as a JSON object: maps inside become objects, lists and arrays become arrays, null
	 * becomes "". Keys are upper-cased when changeCase is true.
	 */
	public JSONObject getJSONObj(Map data, boolean changeCase) {
		JSONObject object = new JSONObject();
		if (data == null) {
			return object;
		}
		for (Object key : data.keySet()) {
			String name = String.valueOf(key);
			// With changeCase, keys that differ only in case collapse into one. The later key in
			// the map's iteration order overwrites the earlier one.
			object.put(changeCase ? name.toUpperCase() : name, toJSONValue(data.get(key), changeCase));
		}
		return object;
	}

	/**
	 * Converts recursively: null becomes empty text, maps become objects through getJSONObj, and
	 * iterables and object arrays become arrays element by element. Anything else, including
	 * primitive arrays, is returned unchanged.
	 */
	private Object toJSONValue(Object value, boolean changeCase) {
		if (value == null) {
			return "";
		}
		if (value instanceof Map) {
			return getJSONObj((Map) value, changeCase);
		}
		if (value instanceof Iterable) {
			JSONArray array = new JSONArray();
			for (Object item : (Iterable<?>) value) {
				array.put(toJSONValue(item, changeCase));
			}
			return array;
		}
		if (value instanceof Object[]) {
			JSONArray array = new JSONArray();
			for (Object item : (Object[]) value) {
				array.put(toJSONValue(item, changeCase));
			}
			return array;
		}
		return value;
	}

	/**
	 * Puts the maps of the iterator, each as an object, in an array under the last of the names
	 * into the target; earlier names wrap it outward (as PMPAPIXMLUtil.wrapElements).
	 */
	public JSONObject getJSONObj(Iterator iterator, JSONObject target, boolean changeCase, String[] names) {
		JSONArray array = new JSONArray();
		while (iterator.hasNext()) {
			array.put(toJSONValue(iterator.next(), changeCase));
		}
		Object inner = array;
		// Wrapping works from the last name outward, and names[0] goes directly into target, so at
		// least one name is required. Names {A, B, C} give target.A = {B: {C: [...]}}.
		for (int i = names.length - 1; i > 0; i--) {
			JSONObject wrapper = new JSONObject();
			wrapper.put(names[i], inner);
			inner = wrapper;
		}
		target.put(names[0], inner);
		return target;
	}

	private String response(String operationName, String status, String message, Integer statusCode, Object details, Integer totalRows) {
		// A null statusCode leaves the statusCode key out entirely.
		JSONObject operation = statusCode != null ? getResultElement(operationName, status, message, statusCode) : getResultElement(operationName, status, message);
		if (details != null) {
			operation.put("Details", details);
		}
		if (totalRows != null) {
			operation.put("totalRows", totalRows);
		}
		return wrapOperationObject(operation).toString();
	}

	/** A response with only the result. */
	public String getJSONResponse(String operationName, String message, boolean success) {
		return response(operationName, success ? "Success" : "Failed", message, null, null, null);
	}

	/** A response with only the result; a statusCode of 0 is left out. */
	public String getJSONResponse(String operationName, String message, boolean success, int statusCode) {
		// A code of 0 counts as no code, so this overload never sends statusCode 0.
		return response(operationName, success ? "Success" : "Failed", message, statusCode != 0 ? statusCode : null, null, null);
	}

	/** A successful response whose Details is the list. */
	public String getJSONResponse(String operationName, List<String> details, String message) {
		// totalRows is the number of list entries.
		return response(operationName, "Success", message, null, new JSONArray(details), details.size());
	}

	/** A successful response whose Details is the map (keys upper-cased). */
	public String getJSONResponse(String operationName, Map details, String requestURL, String message) {
		return getJSONResponse(operationName, details, requestURL, message, true);
	}

	public String getJSONResponse(String operationName, Map details, String requestURL, String message, boolean changeCase) {
		return getJSONResponse(operationName, details, requestURL, message, changeCase, "Success");
	}

	public String getJSONResponse(String operationName, Map details, String requestURL, String message, boolean changeCase, String status) {
		return response(operationName, statusOf(status), message, null, getJSONObj(details, changeCase), null);
	}

	public String getJSONResponse(String operationName, Map details, String requestURL, String message, boolean changeCase, String status, int statusCode) {
		return response(operationName, statusOf(status), message, statusCode, getJSONObj(details, changeCase), null);
	}

	/** "true" and "Success" are success; anything else is failure. */
	private static String statusOf(String status) {
		// TRUE and success both map to "Success", while null maps to "Failed".
		return "true".equalsIgnoreCase(status) || "Success".equalsIgnoreCase(status) ? "Success" : "Failed";
	}

	/** A successful response whose Details is an array of the map's values, each a map, with totalRows. */
	public String iterateAndGetJSONResponse(String operationName, Map data, String requestURL, String message) {
		return iterateAndGetJSONResponse(operationName, data, requestURL, message, true);
	}

	public String iterateAndGetJSONResponse(String operationName, Map data, String requestURL, String message, boolean changeCase) {
		// The map's keys are dropped. Only its values go into the array, in the map's iteration
		// order.
		return iterate(operationName, data.values(), message, changeCase, null);
	}

	public String iterateAndGetJSONResponse(String operationName, Map data, String requestURL, String message, boolean changeCase, int statusCode) {
		return iterate(operationName, data.values(), message, changeCase, statusCode);
	}

	public String iterateAndGetJSONResponse(String operationName, List<Map> data, String requestURL, String message) {
		return iterate(operationName, data, message, true, null);
	}

	private String iterate(String operationName, java.util.Collection<?> values, String message, boolean changeCase, Integer statusCode) {
		// Each value goes through toJSONValue, so a map becomes an object and a null value becomes
		// an empty string. totalRows is the number of values.
		JSONArray details = new JSONArray();
		for (Object value : values) {
			details.put(toJSONValue(value, changeCase));
		}
		return response(operationName, "Success", message, statusCode, details, details.length());
	}

	/**
	 * As iterateAndGetJSONResponse, with the array of the map's values under the element name
	 * inside Details (e.g. {"Details": {"ResourceDetails": [...]}}).
	 */
	public String iterateAndGetJSONResResponse(String operationName, Map data, String requestURL, String message, boolean changeCase, int statusCode, String elementName) {
		// A single name puts the array directly under elementName in a new Details object.
		JSONObject details = getJSONObj(data.values().iterator(), new JSONObject(), changeCase, new String[] {elementName});
		// totalRows counts the map's values, the same number as the entries in the array.
		return response(operationName, "Success", message, statusCode, details, new ArrayList<Object>(data.values()).size());
	}
}
