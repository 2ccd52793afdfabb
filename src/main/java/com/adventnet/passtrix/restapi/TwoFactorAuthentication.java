/*
 * Provides one POST endpoint that asks for the SMS one-time password to be sent again.
 * RestAPIUtils.validateAndSetRequestParams first checks the request and fills the parameter
 * object. The handler then passes that object and the JSESSIONIOTP header to
 * PMPAPITfaUtil.resendSMSOtp and renders its result. Any exception becomes HTTP 500 with code
 * 50000.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIConstants;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.restapi.utils.tfa.PMPAPITfaUtil;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/{outputformat}/v1/tfa")
public class TwoFactorAuthentication {
	private static Logger logger = Logger.getLogger(TwoFactorAuthentication.class.getName());

	@Context
	HttpServletRequest request;

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * /{outputformat}/v1/tfa/otp
	 */
	@POST
	@Consumes({ MediaType.APPLICATION_FORM_URLENCODED })
	@Path("/otp")
	public Response resendOtp(@PathParam("outputformat") String outputFormat, @FormParam("INPUT_DATA") String inputData)
			throws Exception {

		String operationName = "RESEND_OTP";
		String message = RestAPIConstants.FAILURE_RESEND_SMS_OTP;
		try {
			JSONObject requestParams = new JSONObject();
			// No feature role name is given here, unlike the trash endpoints, which each name one.
			JSONObject result = RestAPIUtils.validateAndSetRequestParams(requestParams, request, null, true, false, false, true, inputData, new String[] {});
			if (!result.getBoolean("status")) {
				return JSONOutputUtils.getResponse(result, operationName);
			}
			// The header is read only after validation and passed as-is; when the header is absent
			// the value is null.
			String sessionOtp = request.getHeader("JSESSIONIOTP");
			result = PMPAPITfaUtil.resendSMSOtp(requestParams, sessionOtp);
			return JSONOutputUtils.getResponse(result, operationName);
		} catch (Exception exception) {
			logger.log(Level.FINEST, "Exception occurred in resendOtp API: ", exception);
			String outputMsg = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
			// The failure body carries the fixed resend-failure message, not the exception text.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(outputMsg).build();
		}
	}

}
