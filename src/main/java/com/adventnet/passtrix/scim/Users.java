/*
 * Exposes SCIM user endpoints: a paged and filtered list, a single user by id, create by POST,
 * replace by PUT and partial update by PATCH. The read endpoints build a JSONObject of query
 * options with isScim set, run it through PMPAPIUserUtil.getAllUsers and shape the rows with
 * ScimUserHandler. The write endpoints share one sequence: parse the caller id from the
 * LOGGEDINUSERID request attribute, refuse on a read-only server, resolve the caller name and
 * remote host, read the whole body as JSON, run validateXSSInput and then hand off to
 * ScimUserHandler. A false "status" from either check gives 400 with its "message", and uncaught
 * exceptions give a 500 SCIM error.
 */
package com.adventnet.passtrix.scim;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.restapi.PMPAPIUserUtil;
import com.adventnet.passtrix.scim.utils.PATCH;
import com.adventnet.passtrix.scim.utils.ScimUserHandler;
import com.adventnet.passtrix.scim.utils.ScimUtils;
import com.adventnet.passtrix.utils.PMPAPIUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/v2/Users")
public class Users {
    private static Logger logger;
    /**
     * Media type accepted by the write endpoints alongside plain application/json.
     */
    private final static String APPLICATION_SCIM_JSON = "application/scim+json";

    /**
     * Injected per request; the write endpoints read the caller id attribute, the remote host and
     * the body reader from it.
     */
    @Context
    HttpServletRequest request;

    public Users() {
        super();
    }

    @GET
    public Response getAllUsers(@QueryParam("startIndex") Integer startIndex, @QueryParam("count") Integer count,
            @QueryParam("filter") String filter) {
        try {
            final JSONObject requestParams = new JSONObject();
            requestParams.put("isScim", true);
            if (startIndex == null) {
                startIndex = 1; // For default startIndex
            }
            if (count == null) {
                count = 100; // For default count
            }
            // An empty filter counts as absent; setFilterParams receives the same requestParams
            // object that is later sent to getAllUsers.
            if (filter != null && !"".equals(filter)) {
                final JSONObject filterResult = ScimUserHandler.setFilterParams(filter, requestParams);
                if (!filterResult.getBoolean("status")) {
                    return Response.status(Response.Status.BAD_REQUEST).entity(filterResult.getString("message"))
                            .build();
                }
            }
            // SCIM startIndex is 1-based and is turned into a zero-based offset, e.g. startIndex
            // 101 with count 50 sends offset 100 and limit 50. There is no lower bound check, so
            // startIndex 0 is passed on as -1.
            requestParams.put("startIndex", startIndex - 1);
            requestParams.put("limit", count);
            final JSONObject result = PMPAPIUserUtil.getAllUsers(requestParams);
            // requestParams is passed again so the response builder sees the same paging and
            // filter values used for the query.
            final JSONObject scimResponse = ScimUserHandler.getUserListResponse(result, requestParams);
            return Response.status(Response.Status.OK).entity(scimResponse.toString()).build();
        } catch (Exception exp) {
            final String errorResponse = ScimUtils.scimErrorResponse(exp.getMessage(), "500");
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(errorResponse).build();
        }
    }

    /**
     * A non-numeric userId fails Long conversion before this method runs; JAX-RS reports that as
     * not found, which ScimExceptionMapper answers as a SCIM 404.
     */
    @GET
    @Path("/{userId}")
    public Response getUserDetails(@PathParam("userId") Long userId) {
        try {
            final JSONObject requestParams = new JSONObject();
            // A single user is fetched through the list query by searching the userId column
            // instead of a separate lookup.
            requestParams.put("searchColumn", "userId");
            requestParams.put("searchValue", (Object)userId);
            requestParams.put("isScim", true);
            final JSONObject result = PMPAPIUserUtil.getAllUsers(requestParams);
            if (result.getLong("totalRows") == 0) {
                final String errorResponse = ScimUtils.scimErrorResponse(I18NUserUtil.getMsg("java.scim.api.user_not_found"), "404");
                return Response.status(Response.Status.NOT_FOUND).entity(errorResponse).build();
            }
            // Details is expected to be a list of row maps; when the count is non-zero only the
            // first row is turned into the SCIM user.
            ArrayList details = (ArrayList)result.get("Details");
            final JSONObject scimResponse = ScimUserHandler.getUserResponse((Map)details.get(0));
            return Response.status(Response.Status.OK).entity(scimResponse.toString()).build();
        }
        catch(Exception exp) {
            final String errorResponse = ScimUtils.scimErrorResponse(exp.getMessage(), "500");
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity((Object)errorResponse).build();
        }
    }

    @POST
    @Consumes({APPLICATION_SCIM_JSON,MediaType.APPLICATION_JSON})
    public Response createUser() {
        try {
            // The attribute must hold the caller id as a numeric string; if it is missing or
            // non-numeric, parseLong throws and the caller gets a 500.
            final Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
            // The read-only check comes before the body is read, so nothing is parsed or validated
            // on a read-only server.
            if (ClientUtil.isROServer()) {
                return Response.status(Response.Status.BAD_REQUEST).entity(
                        ScimUtils.scimErrorResponse(I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"),"400"))
                        .build();
            }
            final String ipAddress = ClientUtil.getRemoteHost(request);
            final String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
            MSPUtil.getAuditTableName();
            // The whole body is read once as text lines joined with the platform separator and
            // then parsed; malformed JSON throws and ends in the 500 branch.
            final JSONObject requestBody = new JSONObject(request.getReader().lines().collect(Collectors.joining(System.lineSeparator())));
            // Every field of the body is checked before the handler sees it; caller name and IP
            // are passed along with it.
            JSONObject result = ScimUtils.validateXSSInput(requestBody, loggedInUserName, ipAddress);
            if ( !result.getBoolean("status") ) {
                String message = result.getString("message");
                return Response.status(Response.Status.BAD_REQUEST).entity(
                        ScimUtils.scimErrorResponse(message,
                                "400")).build();
            }
            // The handler's result holds "status", a "message" when it fails and the created user
            // under "Details" when it succeeds.
            result = ScimUserHandler.createUser(loggedInUserId, loggedInUserName, requestBody, ipAddress);
            requestBody.optString("userName","N/A");
            if ( !result.getBoolean("status") ) {
                String message = result.getString("message");
                return Response.status(Response.Status.BAD_REQUEST).entity(ScimUtils.scimErrorResponse(message,"400")).build();
            }
            JSONObject response = result.getJSONObject("Details");
            // On success the user object from Details is returned with 201 Created.
            return Response.status(Response.Status.CREATED).entity(response.toString()).build();
        } catch (Exception exp) {
            final String errorResponse = ScimUtils.scimErrorResponse(exp.getMessage(), "500");
            // Only the exception's toString is logged at INFO, without a stack trace.
            Users.logger.log(Level.INFO, exp.toString());
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(errorResponse).build();
        }
    }

    @PUT
    @Consumes({APPLICATION_SCIM_JSON,MediaType.APPLICATION_JSON})
    @Path("/{userId}")
    public Response updateUser(@PathParam("userId") Long userId) {
        try {
            final Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
            final String ipAddress = ClientUtil.getRemoteHost(request);
            final String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
            // Unlike create and patch, the caller name and IP are resolved before the read-only
            // check, so a bad caller id still fails first with 500.
            if (ClientUtil.isROServer()) {
                return Response.status(Response.Status.BAD_REQUEST).entity(
                        ScimUtils.scimErrorResponse(I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"),"400"))
                        .build();
            }
            // An unknown target id gets 404 before the body is read or validated.
            if (!PMPAPIUtils.isUserExists(userId)) {
                final String errorResponse = ScimUtils.scimErrorResponse(I18NUserUtil.getMsg("java.scim.api.user_not_found"), "404");
                return Response.status(Response.Status.NOT_FOUND).entity(errorResponse).build();
            }
            final JSONObject requestBody = new JSONObject(request.getReader().lines().collect(Collectors.joining(System.lineSeparator())));
            JSONObject result = ScimUtils.validateXSSInput(requestBody, loggedInUserName, ipAddress);
            if ( !result.getBoolean("status") ) {
                String message = result.getString("message");
                return Response.status(Response.Status.BAD_REQUEST).entity(
                                ScimUtils.scimErrorResponse(message,
                                        "400")).build();
            }
            // The handler's argument order here differs from createUser and patchUser, so calls
            // must match each ScimUserHandler signature exactly.
            result = ScimUserHandler.updateUser(loggedInUserId, loggedInUserName, ipAddress, userId, requestBody);
            if ( !result.getBoolean("status") ) {
                String message = result.getString("message");
                return Response.status(Response.Status.BAD_REQUEST).entity(ScimUtils.scimErrorResponse(message,"400")).build();
            }
            JSONObject response = result.getJSONObject("Details");
            // A successful replace answers 200 with the updated user from Details.
            return Response.status(Response.Status.OK).entity(response.toString()).build();
        } catch (Exception exp) {
            final String errorResponse = ScimUtils.scimErrorResponse(exp.getMessage(), "500");
            Users.logger.log(Level.INFO, exp.toString());
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(errorResponse).build();
        }
    }

    @PATCH
    @Consumes({APPLICATION_SCIM_JSON,MediaType.APPLICATION_JSON})
    @Path("/{userId}")
    public Response patchUser(@PathParam("userId") Long userId) {
        try {
            final Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
            if (ClientUtil.isROServer()) {
                return Response.status(Response.Status.BAD_REQUEST).entity(
                        ScimUtils.scimErrorResponse(I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"),"400"))
                        .build();
            }
            final String ipAddress = ClientUtil.getRemoteHost(request);
            final String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
            // Existence of the target user is inferred from a null user name, which gives 404
            // before the body is read.
            final String userName = PMPUtils.getUserName(userId);
            if (userName == null) {
                final String errorResponse = ScimUtils.scimErrorResponse(I18NUserUtil.getMsg("java.scim.api.user_not_found"), "404");
                return Response.status(Response.Status.NOT_FOUND).entity((Object) errorResponse).build();
            }
            final JSONObject requestBody = new JSONObject(request.getReader().lines().collect(Collectors.joining(System.lineSeparator())));
            JSONObject result = ScimUtils.validateXSSInput(requestBody, loggedInUserName, ipAddress);
            if ( !result.getBoolean("status") ) {
                String message = result.getString("message");
                return Response.status(Response.Status.BAD_REQUEST).entity(
                        ScimUtils.scimErrorResponse(message,
                                "400")).build();
            }
            // Argument order puts the IP before the caller name, unlike createUser.
            result =  ScimUserHandler.patchUser(loggedInUserId, ipAddress, loggedInUserName, userId, requestBody);
            if ( !result.getBoolean("status") ) {
                String message = result.getString("message");
                return Response.status(Response.Status.BAD_REQUEST).entity(ScimUtils.scimErrorResponse(message,"400")).build();
            }
            // A successful patch answers 204 with no body, so clients must fetch the user again to
            // see the result.
            return Response.status(Response.Status.NO_CONTENT).build();
        } catch (Exception exp) {
            final String errorResponse = ScimUtils.scimErrorResponse(exp.getMessage(), "500");
            Users.logger.log(Level.INFO, exp.toString());
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(errorResponse).build();
        }
    }

    static {
        // The logger is assigned once when the class loads and is shared by all requests.
        Users.logger = Logger.getLogger(Users.class.getName());
    }
}
