/*
 * Accepts a multipart PUT that uploads a recorded session for a given audit id, along with JSON
 * form input and the file's stream. The handler gathers the caller's user id and name, remote host
 * and client type into one JSON object and runs the shared pre-validation on it. Only after that
 * passes does it add the file name and hand the object and stream to SessionRecordingUtil for
 * storage. Any exception becomes an HTTP 500 with code 50000.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.sessionrecording.utils.SessionRecordingUtil;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONObject;

@Path("/{outputformat}/v1/session")
public class SessionRecording {
	private static Logger logger = Logger.getLogger(SessionRecording.class.getName());
	@Context
	HttpServletRequest request;

	@PUT
	@Consumes({ MediaType.MULTIPART_FORM_DATA })
	@Path("/record/{auditId}")
	public Response sessionRecording(@PathParam("outputformat") String outputFormat, @PathParam("auditId") Long auditId,
			@FormDataParam("INPUT_DATA") String inputData, @FormDataParam("file") InputStream uploadedInputStream, @FormDataParam("file") FormDataContentDisposition fileDetail) {

		String operationName = "SESSION_RECORDING";
		try {
			JSONObject requestParams = new JSONObject();
			// The user id arrives as a String request attribute; if it is missing or not numeric,
			// parsing throws and the catch block turns that into the 500 response.
			Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
			String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
			String ipAddress = ClientUtil.getRemoteHost(request);
			int client = PMPAPIUtil.getClientType(request);
			// Client type is derived in two steps: a base type from the request, then refined with
			// the requestFrom header.
			int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
			requestParams.put("LOGGEDINUSERID", loggedInUserId);
			requestParams.put("loggedInUserName", loggedInUserName);
			requestParams.put("ipAddress", ipAddress);
			requestParams.put("clientType", clientType);
			requestParams.put("inputData", inputData);
			requestParams.put("isOperationAllowedInSlave", true);
			requestParams.put("auditId", auditId);
			JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
			// A failed validation is returned unchanged, before the file name is recorded or the
			// upload stream is touched.
			if (!result.getBoolean("status")) {
				return JSONOutputUtils.getResponse(result, operationName);
			}
			// The file part may be absent, in which case no fileName key is added but the stream
			// argument is still passed on.
			if(fileDetail!=null){
				requestParams.put("fileName", fileDetail.getFileName());
			}
			result = SessionRecordingUtil.storeRecordedSession(requestParams, uploadedInputStream);
			return JSONOutputUtils.getResponse(result, operationName);
		} catch (Exception exception) {
			logger.log(Level.SEVERE, "exception while processing the recorded content", exception);
			return JSONOutputUtils.getResponse(
					JSONOutputUtils.setErrorStatus(AuditConstants.getI18NMsg("java.api.Failed_session_recording"),
							50000,
							Response.Status.INTERNAL_SERVER_ERROR), operationName);
		}
	}
}
