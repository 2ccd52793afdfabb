package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Flattens a servlet request's parameters into a Hashtable and adds the caller's user name, remote
 * host and user id to it.
 */
public class RequestParser {
	private static final Logger LOGGER = Logger.getLogger(RequestParser.class.getName());
	public static final List<String> ARRAY_PARAMS = Arrays.asList("emailList", "selUsers", "remUsers",
			"selUserGrps", "remUserGrps");

	public Hashtable parse(HttpServletRequest request) throws Exception {
		Hashtable parsedParameters = new Hashtable();
		try {
			// Names in ARRAY_PARAMS keep all their values through AuthorizationUtil. Every other
			// name keeps only its first value.
			request.getParameterMap().forEach((key, values) -> {
				if (ARRAY_PARAMS.contains(key)) {
					String[] valueArr = AuthorizationUtil.getParameterValues(request, key);
					parsedParameters.put(key, valueArr);
				} else {
					parsedParameters.put(key, values[0]);
				}
			});
			// Hashtable rejects null values, so a null from any of these lookups throws. The catch
			// then returns an empty table instead of a partly filled one.
			parsedParameters.put("userName", PasstrixliteUtil.getUserName(request));
			parsedParameters.put("ipAddress", ClientUtil.getRemoteHost(request));
			parsedParameters.put("userId", PersistenceHandler.getUserId(request).toString());
			return parsedParameters;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in parsing the request", ex);
			return new Hashtable();
		}
	}

}
