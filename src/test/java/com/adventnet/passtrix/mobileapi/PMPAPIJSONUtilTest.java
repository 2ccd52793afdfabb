package com.adventnet.passtrix.mobileapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The API's JSON: responses carry the result and details the callers give; requests are read back
 * from operation.Details.
 */
public class PMPAPIJSONUtilTest {

	private final PMPAPIJSONUtil util = PMPAPIJSONUtil.getInstance();

	@Test
	void failureResponseCarriesStatusCodeAndUpperCasedDetails() {
		Map<String, Object> details = new LinkedHashMap<String, Object>();
		details.put("resourceName", "web01");
		JSONObject operation = new JSONObject(util.getJSONResponse("GET_RESOURCE", details, "", "not found", true, "Failure", 40000)).getJSONObject("operation");
		assertEquals("GET_RESOURCE", operation.getString("name"));
		assertEquals("Failed", operation.getJSONObject("result").getString("status"));
		assertEquals(40000, operation.getJSONObject("result").getInt("statusCode"));
		assertEquals("web01", operation.getJSONObject("Details").getString("RESOURCENAME"));
	}

	@Test
	void statusCodeZeroIsLeftOut() {
		JSONObject result = new JSONObject(util.getJSONResponse("OP", "done", true, 0)).getJSONObject("operation").getJSONObject("result");
		assertEquals("Success", result.getString("status"));
		assertFalse(result.has("statusCode"));
	}

	@Test
	void inputDetailsAndArraysAreReadFromTheRequest() throws Exception {
		JSONObject request = new JSONObject("{\"operation\":{\"Details\":{\"ACCOUNTNAME\":\"root\",\"ACCOUNTLIST\":[{\"ACCOUNTNAME\":\"a\"},{\"ACCOUNTNAME\":\"b\"}]}}}");
		Properties properties = util.getInputDetails(request);
		assertEquals("root", properties.getProperty("ACCOUNTNAME"));
		Map accounts = util.getMapFromJsonArray(util.getDetails(request), "ACCOUNTLIST");
		assertEquals("b", ((Map) accounts.get(1)).get("ACCOUNTNAME"));
		assertNull(util.getMapFromJsonArray(util.getDetails(request), "MISSING"));
	}
}
