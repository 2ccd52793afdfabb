/*
 * Serves REST endpoints under /{outputformat}/v1/passwords that generate a password from a named
 * policy, list the password policies, and check a password against a policy. Generation reads an
 * optional INPUT_DATA JSON query parameter, resolves its POLICY name to an id and returns the
 * generated value. Listing and validation read the LOGGEDINUSERID attribute from the injected
 * request, so some earlier step must set it. Listing and validation wrap their output in a
 * Response with status 200 or 500, while generation returns the formatted text directly.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.PasswordGenerator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.w3c.dom.Element;

@Path("/{outputformat}/v1/passwords")
public class Passwords
{
    private static Logger logger = Logger.getLogger(Passwords.class.getName());

    /**
     * Injected by JAX-RS for each request; the policies and validate endpoints parse its
     * LOGGEDINUSERID attribute as a decimal string, so a missing or non-numeric value makes
     * Long.parseLong throw before any response is built.
     */
    @Context 
    HttpServletRequest request;
    
    /**
     * Three outcomes: a success with PASSWORD, a failure when the generator returns null, or a
     * no-policy message when the POLICY name does not resolve to an id.
     */
    @GET
    @Path("/generate")
    public String generatePassword(@PathParam("outputformat") String outputFormat, @QueryParam("INPUT_DATA") String inputData) throws Exception
    {
        String operationName = "GENERATE PASSWORD";
        String requestUrl = "";
        String message    = I18NUtil.getMsg("java.PMPAPIConstants.Generate_Password_Failure");

        Properties detailsProp = new Properties();

        Element inputXML = null;
        JSONObject jsonObj = null;
        String password = "";

        if(inputData != null)
        {
           try
           {
                // Trimming lets input padded with whitespace or newlines still parse as JSON.
                jsonObj = new JSONObject(inputData.trim());
           }
           catch(Exception ex)
           {
                // Malformed INPUT_DATA ends the call here with an input-format error, always in
                // JSON because the first argument is true, before outputFormat is looked at.
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
           }
        }

        boolean isJson = false;
        // Only the exact value "json" after trimming selects JSON error output; a value such as
        // "xml" leaves isJson false.
        if ("json".equals(outputFormat.trim()))
        {
            isJson = true;
        }

        // When INPUT_DATA is absent, detailsProp stays an empty Properties, so the POLICY lookup
        // below returns null.
        if( jsonObj != null || inputXML != null)
        {
            // Only the "Details" section of the input is flattened into properties, so a POLICY
            // key placed elsewhere is not seen.
            detailsProp = PMPAPIUtil.getInstance().getAsProperties(true,jsonObj,inputXML, "Details");
        }
        String passwordPolicy = detailsProp.getProperty("POLICY");
        Long policyId = PMPUtils.getPolicyId( passwordPolicy );

        if ( policyId != null )
        {
            password  = PasswordGenerator.generatePassword(policyId);
            // A LinkedHashMap keeps the output fields in insertion order.
            HashMap<String,String> hashOutput=new LinkedHashMap<String,String>();
            if(password != null)
            {
                hashOutput.put("PASSWORD",password);
                message    = I18NUtil.getMsg("java.PMPAPIConstants.Generate_Password_Success");
                // The success response is always built by the JSON builder, whatever isJson says;
                // only the failure branches honour the requested format.
                return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName,hashOutput,requestUrl, message);
            }
            message    = I18NUtil.getMsg("java.PMPAPIConstants.Generate_Password_Failure");
            return PMPAPIUtil.getInstance().getResponse(isJson,operationName, message,false);
        }
        message    = I18NUtil.getMsg("java.PMPAPIConstants.No_Specified_Policy");
        return PMPAPIUtil.getInstance().getResponse(isJson,operationName, message, false);
    }

    @GET
    @Path("/policies")
    public Response getPasswordPolicies(@PathParam("outputformat") String outputFormat) throws Exception{
        String operationName = "GET PASSWORD POLICIES";
        String requestUrl = "";

        Long loggedInUserId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
        Map outputDataHash = new LinkedHashMap();
        // The organization id comes from a thread-local as a decimal string; when present, its
        // name is put into the map first, so ORGANIZATION appears before POLICIES in the output.
        String orgId = PMPThreadLocal.getOrganization();
        if( orgId != null ){
            String orgLoginUrlName = OrganizationUtil.getOrganizationName( Long.parseLong(orgId));
            outputDataHash.put("ORGANIZATION", orgLoginUrlName);
        }
        // Only fetching the policies and building the output are guarded; an exception from the
        // organization lookup above propagates out of the method instead of becoming a 500
        // response.
        try{

            Map passwordPolicies = PasswordPolicyUtil.getAllPasswordPolicies();
            outputDataHash.put("POLICIES", passwordPolicies);
            String message = I18NUserUtil.getMsg("java.api.Password_Policies_Fetch_Success");
            String output = PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash,requestUrl , message);
            return Response.status(Response.Status.OK).entity(output).build();
        }catch(Exception e){
            String message = I18NUserUtil.getMsg("java.api.Password_Policies_Fetch_Failed");
            logger.log(Level.INFO , message + " :: "+ e);
            // The error body is always built as JSON and sent with HTTP 500.
            String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }
    }

  


    @POST
    @Consumes("application/x-www-form-urlencoded")
    @Path("/validate")
    public Response validatePassword(@PathParam("outputformat") String outputFormat,@FormParam("INPUT_DATA") String inputData) throws Exception {
        String operationName = "VALIDATE_PASSWORD";
        Long loggedInUserId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
        String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
        String ipAddress = ClientUtil.getRemoteHost(request);
        JSONObject requestParams = new JSONObject();
        String message = I18NUtil.getMsg("java.api.password_validation_failed");
        boolean status = false;
        try{
            requestParams.put("LOGGEDINUSERID", loggedInUserId);
            requestParams.put("loggedInUserName",loggedInUserName);
            requestParams.put("ipAddress",ipAddress);
            requestParams.put("clientType",PMPAPIUtil.getClientType(request));
            requestParams.put("inputData", inputData);
            // Passed as true so the pre-validation checks are told this operation is allowed on a
            // slave server.
            requestParams.put("isOperationAllowedInSlave", true);

            JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
            // A failed pre-check is rendered as-is and the password is never checked against the
            // policy.
            if(!result.getBoolean("status")){
                return JSONOutputUtils.getResponse(result, operationName);
            }
            JSONObject outputJson  = PMPAPIUtils.validatePasswordPolicy(requestParams);
            // Status code 20000 counts as valid and yields the localized "Valid" message with a
            // true flag. Any other code, for example a policy violation, keeps the validator's own
            // message and code with a false flag, and still returns HTTP 200.
            if(outputJson.getInt("statusCode")==20000){
                String output = PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUtil.getMsg("java.ReportUtil.Valid"), true, outputJson.getInt("statusCode"));
                return Response.status(Response.Status.OK).entity(output).build();
            }else{
                String output = PMPAPIUtil.getInstance().getResponse(true, operationName, outputJson.getString("message"), status, outputJson.getInt("statusCode"));
                return Response.status(Response.Status.OK).entity(output).build();
            }
         
        }catch(Exception exception){
            // Any exception from the steps above is logged only at FINER and reported as code
            // 50000 with HTTP 500, using the generic validation-failed message set before the try.
            logger.log(Level.FINER, message, exception);
            String output = PMPAPIUtil.getInstance().getResponse(true,operationName,message, status, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }
    
    }


}
