/*
 * Serves the SCIM v2 Groups endpoint for listing, reading, creating, replacing, patching and
 * deleting user groups. Reads build a JSONObject of query options for
 * PMPAPIUserGroupUtil.getAllUserGroups and let ScimGroupHandler shape the reply. Writes take the
 * caller from the LOGGEDINUSERID request attribute and refuse on an RO server. Replace, patch and
 * delete first confirm that the group exists. Create, replace and patch read the whole body and
 * pass it through ScimUtils.validateXSSInput before any change. Any exception becomes a 500
 * response whose SCIM error body carries the exception message.
 */
package com.adventnet.passtrix.scim;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.restapi.utils.PMPAPIUserGroupUtil;
import com.adventnet.passtrix.scim.utils.PATCH;
import com.adventnet.passtrix.scim.utils.ScimGroupHandler;
import com.adventnet.passtrix.scim.utils.ScimUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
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

@Path("/v2/Groups")
public class Groups
{

	private static Logger logger = Logger.getLogger( Groups.class.getName() );

	/**
	 * The write endpoints accept this media type as well as plain JSON.
	 */
	private static final String APPLICATION_SCIM_JSON = "application/scim+json";

	/**
	 * Injected by JAX-RS. The write handlers read the logged-in user attribute, the client host
	 * and the raw body from it.
	 */
	@Context
	HttpServletRequest request;


	@GET
	public Response getAllGroups(@QueryParam("startIndex") Integer startIndex,  @QueryParam("count") Integer count, @QueryParam("filter") String filter,@QueryParam("excludedAttributes") String excludedAttributes)
	{
		try
		{
			JSONObject requestParams = new JSONObject();
			// SCIM paging is 1-based, so a missing startIndex means the first result. A missing
			// count means 100 results.
			if(startIndex == null)
			{
				startIndex=1;
			}
			if(count==null)
			{
				count=100;
			}

			// The filter is parsed into requestParams. If parsing fails, the reply is a 400 whose
			// body is the bare message, not a SCIM error object.
			if(filter!=null && !"".equals(filter))
			{
				JSONObject filterResult = ScimGroupHandler.setFilterParams(filter, requestParams);
				if(!filterResult.getBoolean("status"))
				{
					return Response.status( Response.Status.BAD_REQUEST ).entity( filterResult.getString("message")).build();
				}
			}

			requestParams.put("includeMembers", true);
			// Members are dropped only when excludedAttributes is exactly "members". A value such
			// as "members,displayName" keeps them.
			if(excludedAttributes!=null && "members".equals(excludedAttributes))
			{
				requestParams.put("includeMembers", false);
			}
			// Converts SCIM's 1-based index to a 0-based offset. For example, startIndex 1 becomes
			// 0, and startIndex 101 with count 100 asks for the second page at offset 100.
			requestParams.put("startIndex", startIndex-1);
			requestParams.put("limit", count);

			JSONObject result = PMPAPIUserGroupUtil.getAllUserGroups(requestParams);

			// Receives requestParams as well, which now holds the offset and limit used for the
			// query.
			JSONObject scimResponse = ScimGroupHandler.getGroupListResponse(result, requestParams);
			return Response.status( Response.Status.OK ).entity( scimResponse.toString()).build();


		}
		catch( Exception exp )
		{
			String errorResponse = ScimUtils.scimErrorResponse(exp.getMessage(),"500");
			return Response.status( Response.Status.INTERNAL_SERVER_ERROR ).entity(errorResponse).build();
		}
	}

	/**
	 * Reads one group by reusing the list query with a search on userGroupId.
	 */
	@GET
	@Path("/{groupId}")
	public Response getUserGroupDetails(@PathParam("groupId")Long groupId, @QueryParam("excludedAttributes") String excludedAttributes)
	{
		try
		{

			JSONObject requestParams = new JSONObject();
			requestParams.put("searchColumn", "userGroupId");
			requestParams.put("searchValue", groupId);

			requestParams.put("includeMembers", true);
			if(excludedAttributes!=null && "members".equals(excludedAttributes))
			{
				requestParams.put("includeMembers", false);
			}

			JSONObject result = PMPAPIUserGroupUtil.getAllUserGroups(requestParams);

			// A totalRows of 0 means no group has this id, so the reply is a SCIM 404.
			if(result.getLong("totalRows") == 0)
			{
				String errorResponse = ScimUtils.scimErrorResponse(I18NUserUtil.getMsg("java.scim.api.group_not_found"),"404");
				return Response.status( Response.Status.NOT_FOUND ).entity( errorResponse).build();
			}

			// Details is read as a list of maps, and the first entry is taken as the group.
			ArrayList details = (ArrayList) result.get("Details");

			JSONObject scimResponse = ScimGroupHandler.getGroupResponse((Map)details.get(0));
			return Response.status( Response.Status.OK ).entity( scimResponse.toString()).build();
		}
		catch( Exception exp )
		{
			String errorResponse = ScimUtils.scimErrorResponse(exp.getMessage(),"500");
			return Response.status( Response.Status.INTERNAL_SERVER_ERROR ).entity(errorResponse).build();
		}
	}

	@POST
	@Consumes({APPLICATION_SCIM_JSON, MediaType.APPLICATION_JSON})
	public Response createUserGroup()
	{
		try
		{

			// The attribute must be a decimal string. If it is missing or not numeric, the parse
			// throws, and the catch turns that into a 500. This happens before the RO check, so it
			// applies even on an RO server.
			Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));

			if(ClientUtil.isROServer())
			{
				return Response.status( Response.Status.BAD_REQUEST ).entity( ScimUtils.scimErrorResponse(I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"), "400")).build();
			}

			String ipAddress = ClientUtil.getRemoteHost(request);
			String loggedInUserName = PMPUtils.getUserName(loggedInUserId);

			// The body is read in full, with its lines joined by the platform line separator. An
			// empty or malformed body throws here and yields a 500.
			JSONObject requestBody = new JSONObject(request.getReader().lines().collect(Collectors.joining(System.lineSeparator())));

			// The XSS check runs before anything is written. If it fails, its message comes back
			// as a SCIM 400.
			JSONObject result = ScimUtils.validateXSSInput(requestBody, loggedInUserName, ipAddress);
			if(!result.getBoolean("status"))
			{
				String message = result.getString("message");
				return Response.status( Response.Status.BAD_REQUEST ).entity( ScimUtils.scimErrorResponse(message, "400")).build();
			}

			result = ScimGroupHandler.createUserGroup(loggedInUserName, ipAddress, requestBody);
			if(!result.getBoolean("status"))
			{
				String message = result.getString("message");
				return Response.status( Response.Status.BAD_REQUEST ).entity( ScimUtils.scimErrorResponse(message, "400")).build();
			}
			// On success, the Details object from ScimGroupHandler is returned as the created
			// resource with status 201.
			JSONObject response = result.getJSONObject("Details");

			return Response.status( Response.Status.CREATED ).entity( response.toString()).build();
		}
		catch( Exception exp )
		{
			String errorResponse = ScimUtils.scimErrorResponse(exp.getMessage(),"500");
			return Response.status( Response.Status.INTERNAL_SERVER_ERROR ).entity(errorResponse).build();
		}
	}



	@PUT
	@Consumes({APPLICATION_SCIM_JSON, MediaType.APPLICATION_JSON})
	@Path("/{groupId}")
	public Response updateUserGroup(@PathParam("groupId") Long groupId)
	{
		try
		{
			Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
			if(ClientUtil.isROServer())
			{
				return Response.status( Response.Status.BAD_REQUEST ).entity( ScimUtils.scimErrorResponse(I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"), "400")).build();
			}

			String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
			String ipAddress = ClientUtil.getRemoteHost(request);
			// A null name means the group does not exist. The 404 is sent before the body is read.
			String groupName = PersistenceHandler.getUserGroupName(groupId);
			if(groupName == null)
			{
				String errorResponse = ScimUtils.scimErrorResponse(I18NUserUtil.getMsg("java.scim.api.group_not_found"),"404");
				return Response.status( Response.Status.NOT_FOUND ).entity( errorResponse).build();
			}

			JSONObject requestBody = new JSONObject(request.getReader().lines().collect(Collectors.joining(System.lineSeparator())));
			JSONObject result = ScimUtils.validateXSSInput(requestBody, loggedInUserName, ipAddress);
			if(!result.getBoolean("status"))
			{
				String message = result.getString("message");
				return Response.status( Response.Status.BAD_REQUEST ).entity( ScimUtils.scimErrorResponse(message, "400")).build();
			}

			// Unlike create, a successful replace answers 200 with the Details object.
			result = ScimGroupHandler.updateUserGroup(loggedInUserName, ipAddress, requestBody, groupId);
			if(!result.getBoolean("status"))
			{
				String message = result.getString("message");
				return Response.status( Response.Status.BAD_REQUEST ).entity( ScimUtils.scimErrorResponse(message, "400")).build();
			}

			JSONObject response = result.getJSONObject("Details");
			return Response.status( Response.Status.OK ).entity( response.toString()).build();
		}
		catch( Exception exp )
		{
			String errorResponse = ScimUtils.scimErrorResponse(exp.getMessage(),"500");
			return Response.status( Response.Status.INTERNAL_SERVER_ERROR ).entity(errorResponse).build();
		}
	}


	@PATCH
	@Consumes({APPLICATION_SCIM_JSON, MediaType.APPLICATION_JSON})
	@Path("/{groupId}")
	public Response patchUserGroup(@PathParam("groupId") Long groupId)
	{
		try
		{
			Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
			if(ClientUtil.isROServer())
			{
				return Response.status( Response.Status.BAD_REQUEST ).entity( ScimUtils.scimErrorResponse(I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"), "400")).build();
			}

			String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
			String ipAddress = ClientUtil.getRemoteHost(request);
			String groupName = PersistenceHandler.getUserGroupName(groupId);
			if(groupName == null)
			{
				String errorResponse = ScimUtils.scimErrorResponse(I18NUserUtil.getMsg("java.scim.api.group_not_found"),"404");
				return Response.status( Response.Status.NOT_FOUND ).entity( errorResponse).build();
			}
			JSONObject requestBody = new JSONObject(request.getReader().lines().collect(Collectors.joining(System.lineSeparator())));
			JSONObject result = ScimUtils.validateXSSInput(requestBody, loggedInUserName, ipAddress);
			if(!result.getBoolean("status"))
			{
				String message = result.getString("message");
				return Response.status( Response.Status.BAD_REQUEST ).entity( ScimUtils.scimErrorResponse(message, "400")).build();
			}
			result = ScimGroupHandler.patchUserGroup(loggedInUserName, ipAddress, requestBody, groupId);
			if(!result.getBoolean("status"))
			{
				String message = result.getString("message");
				// A patch failure returns the bare message as a 400 body, unlike the SCIM error
				// objects used elsewhere in this class.
				return Response.status( Response.Status.BAD_REQUEST ).entity( message).build();
			}
			// A successful patch answers 204 with no body.
			return Response.status( Response.Status.NO_CONTENT ).build();
		}
		catch( Exception exp )
		{
			String errorResponse = ScimUtils.scimErrorResponse(exp.getMessage(),"500");
			return Response.status( Response.Status.INTERNAL_SERVER_ERROR ).entity(errorResponse).build();
		}
	}

	@DELETE
	@Path("/{groupId}")
	public Response deleteUserGroup(@PathParam("groupId") Long groupId)
	{
		try
		{
			Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
			if(ClientUtil.isROServer())
			{
				return Response.status( Response.Status.BAD_REQUEST ).entity( ScimUtils.scimErrorResponse(I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"), "400")).build();
			}

			String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
			String ipAddress = ClientUtil.getRemoteHost(request);

			// This lookup reports a missing group as an empty string, so the test here is against
			// "" and not null.
			String groupName = AccessControlUtils.getUserGroupName(groupId);
			if("".equals(groupName))
			{
				String sciErrorResponse = ScimUtils.scimErrorResponse(I18NUserUtil.getMsg("java.scim.api.group_not_found"),"404");
				return Response.status( Response.Status.NOT_FOUND ).entity( sciErrorResponse).build();
			}

			// Passes the single id as a one-element string array. The returned map carries an
			// overall status plus an entry keyed by each id string.
			java.util.HashMap deleteUserGroupOutputMap = PersistenceHandler.deleteUserGroupAndReturnStatus(
				new String[]{groupId.toString()}, loggedInUserName, ipAddress, 20);

			if (!((Boolean) deleteUserGroupOutputMap.get("status")).booleanValue()) {
				// On failure, the reason is taken from the per-group entry under this group's id
				// string and returned as a SCIM 400.
				HashMap responseObj = (HashMap)deleteUserGroupOutputMap.get(groupId.toString());
				String errorMsg = (String)responseObj.get("message");

				String sciErrorResponse = ScimUtils.scimErrorResponse(errorMsg,"400");
				return Response.status( Response.Status.BAD_REQUEST ).entity( sciErrorResponse).build();
			}

			return Response.status( Response.Status.NO_CONTENT ).build();
		}
		catch( Exception exp )
		{
			String errorResponse = ScimUtils.scimErrorResponse(exp.getMessage(),"500");
			return Response.status( Response.Status.INTERNAL_SERVER_ERROR ).entity(errorResponse).build();
		}
	}

}
