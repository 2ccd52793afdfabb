package com.adventnet.passtrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class PMPWebAPIRequestMethodsTest {

	/** A request of a user holding no role, with the parameters given. */
	private static HttpServletRequest request(Map<String, String> parameters) {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getParameter":
					return parameters.get(args[0]);
				case "getParameterValues":
					return parameters.containsKey(args[0]) ? new String[] {parameters.get(args[0])} : null;
				case "getParameterNames":
					return Collections.enumeration(parameters.keySet());
				case "isUserInRole":
					return false;
				default:
					return null;
			}
		});
	}

	/** The feature roles are read from the licensed edition: the role check stops at the licence. */
	@Test
	void roleCheckStopsAtTheLicence() {
		LicenceRefusal.assertRefusal(assertThrows(Throwable.class, () -> PMPWebAPIRequestMethods.getAddAccessPolicyModel(request(Collections.emptyMap()))));
	}

	@Test
	void requestWithoutItsParameterIsMalformed() throws Exception {
		JSONObject json = PMPWebAPIRequestMethods.isCmdExists(request(Collections.singletonMap("cmdName", " ")));
		assertFalse(json.getBoolean("status"));
		assertEquals(I18NUserUtil.getMsg("java.webAPI.Invalid_input"), json.getString("message"));
	}
}
