/*
 * Exposes the trash through two endpoints: a form-encoded PUT that restores a resource or account,
 * and a GET that lists trashed resources or accounts. Each passes an empty JSON object to
 * RestAPIUtils.validateAndSetRequestParams, which both checks the request and fills that object.
 * The same object is then handed to the matching PMPAPIResourceUtil call. Validation failures and
 * results go out through JSONOutputUtils, and exceptions are logged and answered with HTTP 500,
 * code 50000 and a fixed failure message.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.PMPAPIResourceUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/{outputformat}/v1/trash")
public class Trash {
	private static Logger logger = Logger.getLogger(Resources.class.getName());

	@Context
	HttpServletRequest request;

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * /{outputformat}/v1/trash/restore
	 */
	@PUT
	@Consumes({ MediaType.APPLICATION_FORM_URLENCODED })
	@Path("/restore")
	public Response restoreResourceOrAccount(@PathParam("outputformat") String outputFormat,
			@FormParam("INPUT_DATA") String inputData) throws Exception {

		String operationName = "RESTORE";
		// Fixed failure text, used only in the exception response.
		String message = PMPAPIConstants.RESTORE_FAILURE_MESSAGE;
		try {
			JSONObject requestParams = new JSONObject();
			// Restore is checked against the Resource_Delete feature role, and the object filled
			// here is what the restore call reads.
			JSONObject result = RestAPIUtils.validateAndSetRequestParams(requestParams, request, "Resource_Delete", false, false, false, true, inputData, new String[] {});
			if (!result.getBoolean("status")) {
				return JSONOutputUtils.getResponse(result, operationName);
			}
			result = PMPAPIResourceUtil.restoreResourceOrAccount(requestParams);
			return JSONOutputUtils.getResponse(result, operationName);

		} catch (Exception exception) {
			logger.log(Level.FINEST, "Exception occurred in restoreResourceOrAccount API: ", exception);
			String outputMsg = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(outputMsg).build();
		}
	}

	/**
	 * /{outputformat}/v1/trash
	 */
	@GET
	public Response getTrashedAccountsOrResources(@PathParam("outputformat") String outputFormat,
			@QueryParam("INPUT_DATA") String inputData) throws Exception {

		String operationName = "GET_TRASH_DETAILS";
		String message = PMPAPIConstants.TRASH_FAILURE_MESSAGE;
		try {
			JSONObject requestParams = new JSONObject();
			// Listing uses the ResourceTrash feature role, and its first and fourth flags are the
			// reverse of those passed by restore.
			JSONObject result = RestAPIUtils.validateAndSetRequestParams(requestParams, request, "ResourceTrash", true, false, false, false, inputData, new String[] {});
			if (!result.getBoolean("status")) {
				return JSONOutputUtils.getResponse(result, operationName);
			}
			result = PMPAPIResourceUtil.getTrashedResourceOrAccount(requestParams);
			return JSONOutputUtils.getResponse(result, operationName);
		} catch (Exception exception) {
			logger.log(Level.FINEST, "Exception occurred in getTrashedAccountsOrResources API: ", exception);
			// Same error shape as restore, differing only in operation name and message.
			String outputMsg = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(outputMsg).build();
		}
	}

}
