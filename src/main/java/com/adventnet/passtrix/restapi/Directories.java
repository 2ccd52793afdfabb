/*
 * Serves a POST endpoint that imports a user from a directory service. The caller's id and name,
 * remote host, client type, raw input, a feature role name and an input-mandatory flag are packed
 * into one JSONObject. That object then flows through general pre-validation, import-specific
 * checks, a provider that picks the DirectoryServiceUtil implementation, and the import itself.
 * Each stage reports its outcome in a "status" boolean, and any failure ends the request with an
 * error response.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.restapi.utils.directories.DirectoriesCommonUtil;
import com.adventnet.passtrix.restapi.utils.directories.DirectoryServiceUtil;
import com.adventnet.passtrix.restapi.utils.directories.DirectoryServiceUtilProvider;
import com.adventnet.passtrix.restapi.utils.directories.exceptions.DirectoryNotSupportedException;
import com.adventnet.passtrix.restapi.utils.directories.exceptions.OperationNotSupportedException;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/{outputformat}/v1/directories")
public class Directories {

    private static final Logger LOGGER = Logger.getLogger(Directories.class.getName());

    @Context
    HttpServletRequest request;

    /**
     * Lets code outside JAX-RS injection supply the request; importUser reads it, so it must be
     * set before the call.
     */
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * <h3>Request structure</h3>
     * <code>/{outputformat}/v1/directories/users/import</code><br/>
     * Type: <code>POST</code>
     * <h3>Request parameters</h3>
     * <i>inputData: </i> JSON data with required parameters for import user is passed
     *
     * @param outputFormat token to identify the output format
     * @param inputData    JSON data with the import details
     * @return The output is returned in the format based on Header
     */

    @POST
    @Consumes({"application/x-www-form-urlencoded"})
    @Path("/users/import")
    public Response importUser(@PathParam("outputformat") String outputFormat,
                               @FormParam("INPUT_DATA") String inputData) throws PMPAPIException {

        // Label carried by every response of this endpoint.
        String operationName = "IMPORT_USER";
        try {
            // Every later stage reads its inputs from this one object, so all the fields below
            // must be in place before the first check runs.
            JSONObject requestParams = new JSONObject();
            Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
            String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
            String ipAddress = ClientUtil.getRemoteHost(request);
            int client = PMPAPIUtil.getClientType(request);
            int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));

            requestParams.put("LOGGEDINUSERID", loggedInUserId);
            requestParams.put("loggedInUserName", loggedInUserName);
            requestParams.put("ipAddress", ipAddress);
            requestParams.put("clientType", clientType);
            requestParams.put("inputData", inputData);
            // Names the feature role that is handed to the common checks.
            requestParams.put("featureRoleName", "User_Import");
            // Marks INPUT_DATA as required for this operation.
            requestParams.put("isInputDataMandatory", true);

            //Common Prerequisite checks for Directory Service.
            JSONObject validationResult = RestAPIUtils.preValidationChecks(requestParams);
            // On failure, the common validation result itself is rendered as the response.
            if (!validationResult.optBoolean("status")) {
                return JSONOutputUtils.getResponse(validationResult, operationName);
            }

            //Prerequisite checks specific to importing the user.
            JSONObject directorySpecificValidationResult = DirectoriesCommonUtil.preImportUserValidationChecks(requestParams);
            // An import-specific failure gets a 400 with code 40014 and the message from the check
            // result.
            if (!directorySpecificValidationResult.optBoolean("status")) {
                String output = PMPAPIUtil.getInstance().getResponse(true, operationName, directorySpecificValidationResult.getString("message"), false, 40014);
                return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
            }

            //Get the sub class instance based on directory type.
            DirectoryServiceUtil directoryServiceUtil = DirectoryServiceUtilProvider.getInstance(requestParams);

            // The raw request goes along with the params, and the import result JSON is rendered
            // as is.
            JSONObject importResult = directoryServiceUtil.importUser(requestParams, request);
            return JSONOutputUtils.getResponse(importResult, operationName);
        } catch (DirectoryNotSupportedException directoryNotSupportedException) {
            // An unsupported directory and an unsupported operation get the same 400 reply with
            // code 40014.
            LOGGER.log(Level.FINER, "requested directory service is not support, ", directoryNotSupportedException);
            String output = PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUtil.getMsg("java.api.directory.service.directoryService_notSupported")
                    , false, 40014);
            return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
        } catch (OperationNotSupportedException operationNotSupportedException) {
            // Uses the same directory-not-supported message as the case above.
            LOGGER.log(Level.FINER, "operation not supported", operationNotSupportedException);
            String output = PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUtil.getMsg("java.api.directory.service.directoryService_notSupported")
                    , false, 40014);
            return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
        } catch (Exception exception) {
            // Everything else, including a bad LOGGEDINUSERID, becomes a 500 with code 50000 and
            // the import-failed message.
            LOGGER.log(Level.FINER, "Exception occurred in fetching schedules: ", exception);
            String output = PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUtil.getMsg("java.api.directory.service.user_import_by_login_name_failed")
                    , false, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }
    }

}
