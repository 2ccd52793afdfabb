package com.adventnet.passtrix.restapi.utils.common;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class JSONOutputUtils
{
	/**
	 * 
	 * @param result Pass JSONobject which contains status/result of operation.
	 * @param operationName Name of the Operation to be performed
	 * @return JSONoStatus objrct which represents JSON object for operation and result. 
	 * 
	 * This method Creates JSONObject of JSONObject of Operation and result by 
	 * using Operation Name and result JSONObject
	 */
	public static JSONObject getOperationJSONObject(JSONObject result, String operationName){
		// The result must carry status, statusCode and message. The strict getters throw
		// JSONException on a missing key, so the output of setErrorStatus(String) or
		// setSuccessStatus() alone cannot be passed here.
		boolean isSuccess = result.getBoolean("status");
		int statusCode = result.getInt("statusCode");
		String message = result.getString("message");

		// httpResponseCode is not copied into the output, so it never reaches the response body.
		JSONObject operationObj = new JSONObject();
		operationObj.put("result", getResultJSONObject(isSuccess, statusCode, message));
		operationObj.put("name", operationName);

		if(result.has("totalRows")) {
			// totalRows is copied even when it is 0, so an empty listing still reports its total.
			operationObj.put("totalRows", result.optLong("totalRows", 0));
		}

		// numberOfRowsFetched is left out when it is 0, unlike totalRows.
		if(result.has("numberOfRowsFetched") && result.optLong("numberOfRowsFetched",0)!=0) {
			operationObj.put("numberOfRowsFetched", result.optLong("numberOfRowsFetched",0));
		}
		if(result.has("Details")) {
			// Details is copied unchanged, whatever its type.
			operationObj.put("Details", result.get("Details"));
		}

		JSONObject outputObj = new JSONObject();
		outputObj.put("operation", operationObj);
		return outputObj;
	}

	/**
	 * 
	 * @param operationName Name of the Operation to be performed
	 * @param isSuccess Status of Operation
	 * @param statusCode Status Code for the result of Operation
	 * @param message Description/Message for the Operation
	 * @return JSONObject contains operation and result objects.
	 * 
	 * This method Creates JSONObject of JSONObject for given parameters.
	 */
	public static JSONObject getOperationJSONObject(String operationName, boolean isSuccess, int statusCode, String message){
		JSONObject operationObj = new JSONObject();
		operationObj.put("result", getResultJSONObject(isSuccess, statusCode, message));
		operationObj.put("name", operationName);

		JSONObject outputObj = new JSONObject();
		outputObj.put("operation", operationObj);
		return outputObj;
	}

	/**
	 * 
	 * @param isSuccess Status of Operation
	 * @param statusCode Status Code for the result of Operation
	 * @param message Description/Message for the Operation
	 * @return JSONObject contains status, statusCode,message objects.
	 * 
	 * This method Creates JSONObject of JSONObject for given parameters.
	 */
	public static JSONObject getResultJSONObject(boolean isSuccess, int statusCode, String message){
		JSONObject resultObj = new JSONObject();
		// The boolean flag becomes the text "Success" or "Failed" in the output.
		if(isSuccess){
			resultObj.put("status","Success");
		}else{
			resultObj.put("status","Failed");
		}
		resultObj.put("message", message);
		resultObj.put("statusCode", statusCode);

		return resultObj;
	}

	/**
	 * 
	 * @param result Pass JSON Object which contains result of operation.
	 * @param operationName Name of the Operation to be performed
	 * @return Response object with result message or Error code with message for the operation
	 * 
	 *         This method Returns Response object for given parameters according to RESTAPI
	 *		Builds Response with JSON Message for a given result and name of operation
	 */
	public static Response getResponse(JSONObject result, String operationName){
		JSONObject outputObj = JSONOutputUtils.getOperationJSONObject(result, operationName);
		Response.Status httpStatus = Response.Status.OK;
		/* If response doesn't have HTTP Response Code, sending status OK (200) */
		if(result.has("httpResponseCode")){
			// The value must be a Response.Status, as stored by the setErrorStatus and
			// setSuccessStatus overloads. A number or string here throws ClassCastException.
			httpStatus = (Response.Status)result.get("httpResponseCode");
		}
		// The entity is the serialized JSON text, not the JSONObject itself.
		return Response.status(httpStatus).entity(outputObj.toString()).build();
	}

	/**
	 * 
	 * @param message Message for error
	 * @return JSONObject with error message and status
	 * 
	 *         This method Sets error status in JSON Object with given message
	 */
	public static JSONObject setErrorStatus(String message){
		JSONObject result = new JSONObject();
		result.put("message", message);
		// This sets no statusCode, so the result cannot go to getResponse as-is.
		result.put("status", false);
		return result;
	}

	/**
	 * 
	 * @param message Message for error
	 * @param statusCode ErrorCode for error result
	 * @return JSONObject with error message, status and statusCode
	 * 
	 *         This method Sets error status in JSON Object with given Message and statusCode
	 */
	public static JSONObject setErrorStatus(String message, int statusCode){
		JSONObject result = new JSONObject();
		result.put("message", message);
		result.put("status", false);
		result.put("statusCode", statusCode);
		return result;
	}

	/**
	 * 
	 * @param message Message for error
	 * @param statusCode ErrorCode for error result
	 * @param httpResponseCode for error result
	 * @return JSONObject with error message, status and statusCode and httpResponseCode
	 * 
	 *         This method Sets error status in JSON Object with given Message , statusCode and httpResponseCode
	 */
	public static JSONObject setErrorStatus(String message, int statusCode,Response.Status httpResponseCode){
		JSONObject result = new JSONObject();
		result.put("message", message);
		result.put("status", false);
		result.put("statusCode", statusCode);
		result.put("httpResponseCode", httpResponseCode);
		return result;
	}

	/**
	 * 
	 * @return JSONObject with success status
	 * 
	 *         This method Sets success status in JSON
	 */
	public static JSONObject setSuccessStatus(){
		JSONObject result = new JSONObject();
		// This sets only status. Callers must add message and statusCode before calling
		// getResponse.
		result.put("status", true);
		return result;
	}

	public static JSONObject setSuccessStatus(Object details){
		JSONObject result = JSONOutputUtils.setSuccessStatus();
		result.put("Details", details);
		return result;
	}

	/**
	 * 
	 * @param message Message for success status
	 * @param statusCode Status code for success status
	 * @return JSONObject with success status
	 * 
	 *         This method Sets success status with massage in JSON object
	 */
	public static JSONObject setSuccessStatus(String message, int statusCode){
		JSONObject result = new JSONObject();
		result.put("status", true);
		result.put("message", message);
		result.put("statusCode", statusCode);
		return result;
	}

	/**
	 * 
	 * @param message Message for success status
	 * @param statusCode Status code for success status
	 * @return JSONObject with success status
	 * 
	 *         This method Sets success status with massage in JSON object
	 */
	public static JSONObject setSuccessStatus(String message, int statusCode, 
			Response.Status httpStatus, Object details){

		// This starts from the details variant, so Details is always present, even when details is
		// null.
		JSONObject result = JSONOutputUtils.setSuccessStatus(details);
		result.put("message", message);
		result.put("statusCode", statusCode);
		result.put("httpResponseCode", httpStatus);
		return result;
	}
	
	/**
	 * 
	 * @param message Message for success status
	 * @param statusCode Status code for success status
	 * @return JSONObject with success status and details
	 * 
	 *         This method Sets success status with massage in JSON object
	 */
	public static JSONObject setSuccessStatus(String message, int statusCode, Object details){
		JSONObject result = JSONOutputUtils.setSuccessStatus(details);
		result.put("message", message);
		result.put("statusCode", statusCode);
		return result;
	}

	public static JSONObject setSuccessStatusWithTotalRows(String message, int statusCode, 
			Response.Status httpStatus, Object details,
			Long totalRows, Long numberOfRowsFetched){
		JSONObject result = new JSONObject();
		// totalRows is unboxed here, so it must not be null. When it is 0, details are dropped and
		// no Details key is written.
		if(totalRows != 0) {
			result = JSONOutputUtils.setSuccessStatus(details);
		} else {
			result = JSONOutputUtils.setSuccessStatus();
		}
		result.put("message", message);
		result.put("statusCode", statusCode);
		result.put("httpResponseCode", httpStatus);
		result.put("totalRows", totalRows);
		
		// numberOfRowsFetched is optional. getOperationJSONObject also skips it when it is 0.
		if(numberOfRowsFetched != null) {
			result.put("numberOfRowsFetched", numberOfRowsFetched);
		}
		return result;
	}

	/**
	 * 
	 * @param message Message for success status
	 * @param statusCode Status code for success status
	 * @return JSONObject with success status and httpStatus
	 * 
	 *         This method Sets success status with massage and status in JSON object
	 */
	public static JSONObject setSuccessStatus(String message, int statusCode, 
			Response.Status httpStatus){
		JSONObject result = new JSONObject();
		result.put("message", message);
		result.put("status", true);
		result.put("statusCode", statusCode);
		result.put("httpResponseCode", httpStatus);
		return result;
	}
	
	/**
	 * Returns the text "N/A" in place of null, so output fields show a placeholder rather than
	 * being absent.
	 */
	public static Object handleNull(Object any){
		if(any==null){
			return "N/A";
		}else{
			return any;
		}
	}
	
	public static JSONObject setErrorStatus(String message, int statusCode, Response.Status httpResponseCode, Object details){
		// This builds on the three-argument error overload, then attaches Details.
		JSONObject result = JSONOutputUtils.setErrorStatus(message, statusCode, httpResponseCode);
		result.put("Details", details);
		return result;
	}

	/**
	 * A null timestamp returns null. The result has no zone or offset suffix, because it is
	 * formatted from a LocalDateTime.
	 */
	public static String covnertTimestampToIsoUtcString(Timestamp timestamp) {
		if(timestamp == null) {
			return null;
		}
		LocalDateTime localDateTime = timestamp.toLocalDateTime();
		LocalDateTime utcLocalDateTime = timestamp.toInstant().atOffset(ZoneOffset.UTC).toLocalDateTime();

		// Format LocalDateTime as ISO-8601 string
		String isoDateTime = utcLocalDateTime.format(DateTimeFormatter.ISO_DATE_TIME);

		return isoDateTime;
	}
}
