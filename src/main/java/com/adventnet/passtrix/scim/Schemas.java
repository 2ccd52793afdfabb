/*
 * Serves the SCIM schema definitions kept in the SCIM config JSON, either all of them as a list
 * response or a single one picked by its id. Each request reloads the config through
 * ScimUtils.loadSCIMConfigJSON and reads its "Schemas" array, so changes to that config show up on
 * the next call. Any exception, including a missing key, becomes a 500 SCIM error whose detail is
 * the exception message.
 */
package com.adventnet.passtrix.scim;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.scim.utils.ScimUtils;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

@Path("/v2/Schemas")
public class Schemas
{
    @Context
    HttpServletRequest request;

    public Schemas() {
        super();
    }

    @GET
    public Response getAllSchemas() {
        try {
            final JSONObject listResponse = new JSONObject();
            // The paging fields are fixed and no paging is applied: every schema in the config
            // goes into Resources, whatever the count.
            listResponse.put("itemsPerPage", 100);
            listResponse.put("startIndex", 1);
            JSONArray schemas = new JSONArray();
            final JSONObject scimConfig = ScimUtils.loadSCIMConfigJSON();
            schemas = scimConfig.getJSONArray("Schemas");
            listResponse.put("Resources", (Object)schemas);
            // totalResults is simply the array length, e.g. a config with 3 schemas answers
            // totalResults 3.
            listResponse.put("totalResults", schemas.length());
            return Response.status(Response.Status.OK).entity(listResponse.toString()).build();
        }
        catch (Exception exp) {
            final String errorResponse = ScimUtils.scimErrorResponse(exp.getMessage(), "500");
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity((Object)errorResponse).build();
        }
    }

    @GET
    @Path("/{schemaId}")
    public Response getSchema(@PathParam("schemaId") final String schemaId) {
        try {
            JSONObject schema = null;
            JSONArray schemas = new JSONArray();
            final JSONObject scimConfig = ScimUtils.loadSCIMConfigJSON();
            schemas = scimConfig.getJSONArray("Schemas");
            // Linear scan where the first entry whose "id" equals schemaId exactly
            // (case-sensitive) wins; an entry without an "id" makes getString throw, which ends in
            // the 500 branch.
            for (int index = 0; index < schemas.length(); ++index) {
                final JSONObject schemaObject = schemas.getJSONObject(index);
                if (schemaObject.getString("id").equals(schemaId)) {
                    schema = schemaObject;
                    break;
                }
            }
            // Still null here means no entry matched, which is reported as a SCIM 404 rather than
            // an empty body.
            if (schema == null) {
                final String errorResponse = ScimUtils.scimErrorResponse(I18NUserUtil.getI18NMsg("java.scim.api.schema_not_available"), "404");
                return Response.status(Response.Status.NOT_FOUND).entity((Object)errorResponse).build();
            }
            return Response.status(Response.Status.OK).entity(schema.toString()).build();
        }
        catch (Exception exp) {
            final String errorResponse = ScimUtils.scimErrorResponse(exp.getMessage(), "500");
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity((Object)errorResponse).build();
        }
    }
}
