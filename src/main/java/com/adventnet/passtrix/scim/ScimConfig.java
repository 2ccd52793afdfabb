/*
 * Returns the "ServiceProviderConfig" object from the SCIM config JSON as the response body,
 * reloading the config on every request.
 */
package com.adventnet.passtrix.scim;

import com.adventnet.passtrix.scim.utils.ScimUtils;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/v2/ServiceProviderConfig")
public class ScimConfig
{
    @Context
    HttpServletRequest request;

    public ScimConfig() {
        super();
    }

    @GET
    public Response getServiceProviderConfig() {
        try {
            final JSONObject scimConfig = ScimUtils.loadSCIMConfigJSON();
            // getJSONObject throws if the key is missing or not an object, and the catch turns
            // that into a 500 SCIM error carrying the exception message.
            final JSONObject config = scimConfig.getJSONObject("ServiceProviderConfig");
            return Response.status(Response.Status.OK).entity(config.toString()).build();
        }
        catch (Exception exp) {
            final String errorResponse = ScimUtils.scimErrorResponse(exp.getMessage(), "500");
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity((Object)errorResponse).build();
        }
    }
}
