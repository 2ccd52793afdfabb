/*
 * Builds the JSON used by the Azure AD API: a request parser that turns servlet parameters into
 * typed JSON values with defaults, a small builder for response payloads, and fixed-shape
 * status/message/data responses. Both the parser and the builder collect into a private JSONObject
 * and hand back a separate object from parse or build, so later calls on them do not change an
 * object already returned.
 */
package com.adventnet.passtrix.azuread;

import static org.json.JSONObject.getNames;

import com.adventnet.passtrix.I18NUserUtil;

import java.util.function.Function;

import javax.servlet.ServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AzureADAPIHelper {

    /**
     * Only status and message are set, so a data entry left from an earlier success stays in the
     * object; the Void return is always null.
     */
    public static Void loadErrorData(JSONObject responseJson, String message) {
        responseJson.put("status", false);
        responseJson.put("message", message);
        return null;
    }

    public static Void loadSuccessData(JSONObject responseJson, String message, Object data) {
        responseJson.put("status", true);
        responseJson.put("message", message);
        responseJson.put("data", data);
        return null;
    }

    public static class JsonBuilder {
        private final JSONObject data;

        JsonBuilder() {
            data = new JSONObject();
        }

        public JsonBuilder put(String key, Object value) {
            data.put(key, value);
            return this;
        }

        public JsonBuilder concat(JSONObject withJson) {
            // getNames gives null for an object with no keys, which makes concat a no-op; keys
            // already in the builder are overwritten by withJson's values.
            String[] keys = getNames(withJson);
            if (keys == null) {
                return this;
            }
            for (String key : keys) {
                data.put(key, withJson.get(key));
            }
            return this;
        }

        public JSONObject build() {
            String[] names = getNames(data);
            if (names == null) {
                return new JSONObject();
            }
            return new JSONObject(data, names);
        }
    }

    public static JsonBuilder getJsonBuilder() {
        return new JsonBuilder();
    }

    public static class RequestParser {

        private final ServletRequest request;
        private final JSONObject data;

        RequestParser(ServletRequest servletRequest) {
            request = servletRequest;
            data = new JSONObject();
        }

        public <U> RequestParser parameters(Function<String, U> parseFn, U defaultValue, String... keys) {
            for (String key : keys) {
                Object parsedValue;
                // A missing parameter is routed into the catch by a thrown exception so it gets
                // the default the same way as a parse failure, e.g. "abc" with Long::parseLong
                // gives NumberFormatException and the default -1.
                try {
                    String value = request.getParameter(key);
                    if (value == null) {
                        throw new Exception("set default value");
                    }
                    parsedValue = parseFn.apply(value);
                } catch (Exception exception) {
                    parsedValue = defaultValue;
                }
                // A null value, as when the default is null, removes the key instead of storing
                // it, so optLong on it later returns 0.
                data.put(key, parsedValue);
            }
            return this;
        }

        public <U> RequestParser arrayParameters(Function<String, U> parseFn, U defaultValue, String... keys) {
            for (String key : keys) {
                String[] values = request.getParameterValues(key);
                // The key always gets a fresh array, so a missing parameter yields an empty array;
                // each value is parsed alone and only a bad one takes the default.
                data.put(key, new JSONArray());
                if (values != null) {
                    for (String value : values) {
                        Object parsedValue;
                        try {
                            parsedValue = parseFn.apply(value);
                        } catch (Exception exception) {
                            parsedValue = defaultValue;
                        }
                        data.getJSONArray(key).put(parsedValue);
                    }
                }
            }
            return this;
        }

        public JSONObject parse() {
            String[] names = getNames(data);
            if (names == null) {
                return new JSONObject();
            }
            return new JSONObject(data, names);
        }
    }

    public static RequestParser getRequestParserFor(ServletRequest request) {
        return new RequestParser(request);
    }

    public static <U> JSONObject validResponse(U data) {
        // Built as an anonymous JSONObject subclass whose initializer fills the fields; a null
        // data removes the data key rather than storing null.
        return new JSONObject() {{
            put("status", true);
            put("message", "");
            put("data", data);
        }};
    }

    public static JSONObject validResponse() {
        return new JSONObject() {{
            put("status", true);
            put("message", "");
        }};
    }

    public static JSONObject invalidResponse() {
        return new JSONObject() {{
            put("status", false);
            put("message", I18NUserUtil.getI18NMsg("java.PMPAPIConstants.Failed"));
        }};
    }

    public static <T> JSONObject invalidResponse(T data) {
        return new JSONObject() {{
            put("status", false);
            put("message", I18NUserUtil.getI18NMsg("java.PMPAPIConstants.Failed"));
            put("data", data);
        }};
    }
}
