/*
 * Serves SCIM ResourceTypes discovery from the ResourceTypes object in the config that
 * ScimUtils.loadSCIMConfigJSON returns. It returns either the whole list or the single entry whose
 * id matches the path, and any exception becomes a 500 SCIM error.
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

@Path("/v2/ResourceTypes")
public class ResourceTypes
{

	@Context
	HttpServletRequest request;

	@GET
	public Response getAllResourceTypes()
	{
		try
		{
			JSONObject scimConfig = ScimUtils.loadSCIMConfigJSON();
			// The stored ResourceTypes object is returned unchanged as the list response.
			JSONObject listResponse = scimConfig.getJSONObject("ResourceTypes");
			return Response.status( Response.Status.OK ).entity( listResponse.toString()).build();
		}
		catch( Exception exp )
		{
			String errorResponse = ScimUtils.scimErrorResponse(exp.getMessage(),"500");
			return Response.status( Response.Status.INTERNAL_SERVER_ERROR ).entity(errorResponse).build();
		}
	}


	@GET
	@Path("/{resourceType}")
	public Response getResourceType(@PathParam("resourceType") String resourceType)
	{
		try
		{
			JSONObject resourceTypeObject=null;
			JSONObject scimConfig = ScimUtils.loadSCIMConfigJSON();
			JSONObject listResponse= scimConfig.getJSONObject("ResourceTypes");
			JSONArray types = listResponse.getJSONArray("Resources");

			// A linear scan that stops at the first entry whose id equals the path value exactly,
			// so the match is case-sensitive. For example, "Group" does not match an entry with id
			// "group".
			for(int index=0;index<types.length();index++)
			{
				JSONObject typeObject = types.getJSONObject(index);
				// getString throws if an entry has no id, and the catch turns that into a 500.
				if(typeObject.getString("id").equals(resourceType))
				{
					resourceTypeObject = typeObject;
					break;
				}
			}

			// No entry matched, so the reply is a SCIM 404.
			if(resourceTypeObject==null)
			{
				String errorResponse = ScimUtils.scimErrorResponse(I18NUserUtil.getI18NMsg("java.scim.api.resource_type_not_available"),"404");
				return Response.status( Response.Status.NOT_FOUND ).entity(errorResponse).build();
			}

			return Response.status( Response.Status.OK ).entity( resourceTypeObject.toString()).build();
		}
		catch( Exception exp )
		{
			String errorResponse = ScimUtils.scimErrorResponse(exp.getMessage(),"500");
			return Response.status( Response.Status.INTERNAL_SERVER_ERROR ).entity(errorResponse).build();
		}
	}
}
