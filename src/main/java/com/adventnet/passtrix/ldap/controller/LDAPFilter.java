/*
 * Handles LDAP administration calls sent over HTTP, choosing the action from the "requestType"
 * parameter and always answering in JSON. GET and POST both go to getMethod. It first flattens the
 * request parameters into a map and adds the caller's user name, remote host and user id. Then it
 * hands that map, or the raw request, to LDAPDataController, LDAPClientDataController,
 * LDAPScheduleUtils or LDAPUIUtil. Import actions first build per-group maps of role id, language
 * id and two-factor flag. ARRAY_PARAMS is a static list shared by all requests and filled lazily
 * during parsing.
 */
package com.adventnet.passtrix.ldap.controller;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ldap.util.LDAPDomain;
import com.adventnet.passtrix.ldap.util.LDAPLogger;
import com.adventnet.passtrix.ldap.util.LDAPScheduleUtils;
import com.adventnet.passtrix.ldap.web.LDAPUIUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class LDAPFilter extends HttpServlet {
	
	private static final LDAPLogger LOGGER = new LDAPLogger(LDAPFilter.class.getName());
	
	/**
	 * Parameter names whose whole value array is kept by parseLdapRequestObj, while every other
	 * name keeps only its first value; it is protected, so subclasses read the same shared list.
	 */
	protected static final List<String> ARRAY_PARAMS= new ArrayList<String>();
	
	private static void loadArrayParams() 
	{
		// Called on every request; add each name only once
		if(!ARRAY_PARAMS.contains("LDAP_ID"))
		{
			ARRAY_PARAMS.add("LDAP_ID");
		}
		if(!ARRAY_PARAMS.contains("secondaryUrl"))
		{
			ARRAY_PARAMS.add("secondaryUrl");
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static Map<String, Object> parseLdapRequestObj(HttpServletRequest request) throws Exception
	{
		Map parsedParameters=new HashMap<String, Object>();
		loadArrayParams();
		try
		{
			request.getParameterMap().forEach((key,values) -> {
				if(ARRAY_PARAMS.contains(key))
				{
					parsedParameters.put(key, values);
				}
				else
				{
					parsedParameters.put(key, values[0]);
				}
			});
			
			parsedParameters.put("userName",PasstrixliteUtil.getUserName(request));
			parsedParameters.put("ipAddress",ClientUtil.getRemoteHost(request));
			parsedParameters.put("userId",PersistenceHandler.getUserId(request).toString());
		}
		catch(Exception ex)
		{
			LOGGER.severe("Exception in parsing the request",ex);
			parsedParameters.put("userName",PasstrixliteUtil.getUserName(request));
			parsedParameters.put("ipAddress",ClientUtil.getRemoteHost(request));
			parsedParameters.put("userId",PersistenceHandler.getUserId(request).toString());
		}
		return parsedParameters;
	}

	private static void getSecondaryUrls(ServletRequest request, Map<String, Object> requestParams) {
		if(requestParams.containsKey("secondaryUrl"))
		{
			String[] secUrlsArray=AuthorizationUtil.getParameterValues(request, "secondaryUrl");
			String secUrls=Arrays.toString(secUrlsArray);
			secUrls=secUrls.substring(1, secUrls.length()-1);
			requestParams.put("secondaryUrl", secUrls);
		}
		else
		{
			requestParams.put("secondaryUrl", "");
		}
	}
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		getMethod(request,response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		getMethod(request,response);
	}
	
	@SuppressWarnings({ "unchecked" })
	public void getMethod(ServletRequest request, ServletResponse response) throws IOException {

		try {
			String langId, selgroups;
			JSONObject json=null;
			org.json.simple.JSONObject groupDataJson;
			List<String> groupsList=null;
			HttpServletRequest httpRequest;
			HttpServletResponse httpResponse;
			long roleId = 0;
			// These checkers turn raw parameter strings into a role id, a language id and a
			// two-factor flag. They are built once per request and reused by every import and
			// update case below.
			Function<String,Long> ldapRoleIdChecker= LDAPDataController.ldapRoleIdChecker();
			Function<String,Long> ldapLanguageIdChecker= LDAPDataController.ldapLanguageIdChecker((HttpServletRequest)request);
			Function<String,Boolean> ldapTwoFactorAuthenticationInputChecker= LDAPDataController.ldapTwoFactorAuthenticationInputChecker();
			HashMap<String, Long> ldapRoles = new HashMap<String, Long>(); 
			HashMap<String, Long> ldapLanguages = new HashMap<String, Long>();
			HashMap<String, Boolean> ldapTwoFactorAuth = new HashMap<String, Boolean>();
			Map<String, Object> requestParams = null;
			String reqType=null;
			String[] ouArray=null;
			
			httpRequest=((HttpServletRequest)request);
			httpResponse=((HttpServletResponse)response);
			httpResponse.setContentType("application/json");
			httpResponse.setCharacterEncoding("UTF-8");
			reqType=httpRequest.getParameter("requestType");
			json=new JSONObject();
			requestParams=parseLdapRequestObj(httpRequest);
			if(reqType != null  )
			{
				switch (reqType) {
				case "addDomainModel":
				case "editDomainModel":
					// This call fills the json object in place; its return value is not used.
					LDAPClientDataController.loadAddDomainModel(httpRequest,json);
					break;
				case "saveLdapDomain":
				case "deleteLdapDomain":
					int serverPort = request.getServerPort();
					getSecondaryUrls(request, requestParams);
					json = LDAPDataController.doDomainCRUDOperations(requestParams, serverPort);
					break;
				case "fetchLdapGroups":
					json=LDAPClientDataController.fetchLdapGroups(httpRequest,json);
					break;
				case "importSelectedGroups":
					selgroups=request.getParameter("selectedGroups");
					// selectedGroups must be a JSON array of objects with groupName and
					// groupBaseDn, plus optional roleId, languageId and isTfaEnabled. A missing
					// roleId or languageId is passed to its checker as null, and a missing
					// isTfaEnabled means false. If two entries share a groupName, the maps keep
					// the later values, but groupsList holds that name twice.
					JSONArray importgroups=(JSONArray) new JSONParser().parse(selgroups);
					groupDataJson=new org.json.simple.JSONObject();
					groupsList=new ArrayList<String>(); 
					for (int group = 0; group < importgroups.size(); group++) {
						org.json.simple.JSONObject grpDataJson=(org.json.simple.JSONObject) importgroups.get(group);
						groupsList.add((String)grpDataJson.get("groupName"));
						groupDataJson.put(grpDataJson.get("groupName"), grpDataJson.get("groupBaseDn"));
						roleId = ldapRoleIdChecker.apply(grpDataJson.containsKey("roleId")?(grpDataJson.get("roleId").toString()):null);
						// The language id is turned into a String here and parsed back with
						// Long.valueOf when it is stored.
						langId = ldapLanguageIdChecker.apply(grpDataJson.containsKey("languageId")?grpDataJson.get("languageId").toString():null).toString();
						boolean twoFactorAuth=(grpDataJson.containsKey("isTfaEnabled"))?(ldapTwoFactorAuthenticationInputChecker.apply(grpDataJson.get("isTfaEnabled").toString())):false;
						ldapRoles.put((String)grpDataJson.get("groupName"),roleId);
						ldapLanguages.put((String)grpDataJson.get("groupName"),Long.valueOf(langId));
						ldapTwoFactorAuth.put((String)grpDataJson.get("groupName"),twoFactorAuth);
					}
					requestParams.put("ldapRoles", ldapRoles);
					requestParams.put("ldapLanguages", ldapLanguages);
					requestParams.put("ldapTwoFactorAuth", ldapTwoFactorAuth);
					String[] groupsArray=groupsList.toArray(new String[groupsList.size()]);
					// The name-to-base-DN map is rebuilt as an org.json object through its string
					// form, because doImportOperations takes that type.
					json = LDAPDataController.doImportOperations(requestParams, groupsArray, new JSONObject(groupDataJson.toString()), "groups");
					break;
				case "fetchLdapOUs":
					json=LDAPClientDataController.fetchLdapOUs(httpRequest,json);
					break;
				case "importSelectedOUs":
					// Same per-entry handling as the group import, but read from selectedOUs and
					// run with the "orgunits" import type.
					selgroups=request.getParameter("selectedOUs");
					JSONArray ous=(JSONArray) new JSONParser().parse(selgroups);
					groupDataJson=new org.json.simple.JSONObject();
					groupsList=new ArrayList<String>();
					for (int group = 0; group < ous.size(); group++) {
						org.json.simple.JSONObject grpDataJson=(org.json.simple.JSONObject) ous.get(group);
						groupsList.add((String)grpDataJson.get("groupName"));
						groupDataJson.put(grpDataJson.get("groupName"), grpDataJson.get("groupBaseDn"));
						roleId = ldapRoleIdChecker.apply(grpDataJson.containsKey("roleId")?grpDataJson.get("roleId").toString():null);
						langId = ldapLanguageIdChecker.apply(grpDataJson.containsKey("languageId")?grpDataJson.get("languageId").toString():null).toString();
						boolean twoFactorAuth = (grpDataJson.containsKey("isTfaEnabled"))?ldapTwoFactorAuthenticationInputChecker.apply(grpDataJson.get("isTfaEnabled").toString()):false;
						ldapRoles.put((String)grpDataJson.get("groupName"),Long.valueOf(roleId));
						ldapLanguages.put((String)grpDataJson.get("groupName"),Long.valueOf(langId));
						ldapTwoFactorAuth.put((String)grpDataJson.get("groupName"),twoFactorAuth);
					}
					requestParams.put("ldapRoles", ldapRoles);
					requestParams.put("ldapLanguages", ldapLanguages);
					requestParams.put("ldapTwoFactorAuth", ldapTwoFactorAuth);
					ouArray=null;
					ouArray=groupsList.toArray(new String[groupsList.size()]);
					json = LDAPDataController.doImportOperations(requestParams, ouArray, new JSONObject(groupDataJson.toString()), "orgunits");
					break;
				case "saveAndImportFromSearchFilter":
						String ldapId = (String)requestParams.get("ldapId");
						// A missing or non-numeric ldapId throws here and ends in the generic
						// exception response.
						Long LDAP_ID = Long.parseLong(ldapId);
						String loginUser=(String)requestParams.get("userName");
						// Checks the overall shape of the search filter before any import. For
						// example, "cn=admin" matches: \w+ takes "cn", then "=", then [^()]* takes
						// "admin". A single parenthesised term such as "(cn=a)" also matches.
						String ldapSearchFilterPattern = "^(&|\\|)?(\\(.*?\\)|\\w+[!~]?=[!~]?[^()]*)(\\1(\\(.*?\\)|\\w+[!~]?=[!~]?[^()]*))*$";
						String LDAPserachFilter=(String)requestParams.get("searchFilter");
						roleId = ldapRoleIdChecker.apply(request.getParameter("roleId"));
						langId = ldapLanguageIdChecker.apply(request.getParameter("languageId")).toString();
						boolean isTfaEnabled=ldapTwoFactorAuthenticationInputChecker.apply(request.getParameter("isTfaEnabled"));
						// For this import type the three maps are keyed by the search filter text
						// itself, not by a group name.
						ldapRoles.put(LDAPserachFilter,roleId);
						ldapLanguages.put(LDAPserachFilter,Long.valueOf(langId));
						ldapTwoFactorAuth.put(LDAPserachFilter,isTfaEnabled);
						requestParams.put("ldapRoles", ldapRoles);
						requestParams.put("ldapLanguages", ldapLanguages);
						requestParams.put("ldapTwoFactorAuth",ldapTwoFactorAuth);
						
						if(LDAPserachFilter.matches(ldapSearchFilterPattern))
						{
							LDAPDomain ldapDetails = LDAPDomain.getLdapDomainDetails(LDAP_ID, loginUser);
							// The group is looked up as domainName\groupName. If it already
							// exists, only a message is returned and nothing is imported.
							boolean doesGroupExists=PMPUtils.isUserGroupExists(ldapDetails.domainName+ "\\" + requestParams.get("groupName"));
							if(!doesGroupExists)
							{
								// If groupName is absent, the import runs with an empty group
								// name.
								json = LDAPDataController.doImportOperations(requestParams, new String[]{(String)requestParams.getOrDefault("groupName","")}, new JSONObject(), "search");
							}
							else
							{
								json.put("message",I18NUserUtil.getMsg("java.LDAPImport.LDAP_Server.Import.search.filter.group.name.exists"));
							}							
						}
						else
						{
							LOGGER.severe("Invalid search filter ---> " +LDAPserachFilter);
							json.put("message",I18NUserUtil.getMsg("java.LDAP.invalid.search.filter"));
						}
						break;
				case "deleteLdapConfigData":
					json = LDAPDataController.deleteLdapConfigData(requestParams);
					break;
					
				case "deleteLdapDataBulk":
                        String elementsToDelete = request.getParameter("detailsIds");
                        // detailsIds must be a JSON array of whole numbers; json-simple parses
                        // those as Long, so the cast works. A fractional or string element fails
                        // the cast and ends in the generic exception response.
                        JSONArray jsonArray = (JSONArray)new JSONParser().parse(elementsToDelete);
                        List<Long> detailsIdsArray = new ArrayList<>();
                        for (int eleLimit= 0; eleLimit < jsonArray.size(); eleLimit++)
                        {
                        	detailsIdsArray.add((Long)jsonArray.get(eleLimit));
                        }
                        json = LDAPDataController.bulkDeleteConfigData(detailsIdsArray.toArray(new Long[detailsIdsArray.size()]),requestParams);
						break;
				case "getLdapResourcesInPMP":
					// The user id is read again from the request here, not taken from the parsed
					// map.
					Long userId = PersistenceHandler.getUserId((HttpServletRequest) request);
					json=LDAPUIUtil.getLdapResourcesInPMP(userId,httpRequest);
					break;
				case "importLdapUsersNow":
					json=LDAPDataController.importUsersFromDomainDetailsConfiguration(requestParams);
					break;
				case "changeLdapAuthStatus":
					json=LDAPDataController.changeLdapAuthStatus(httpRequest);
					break;
				case "createSchedule":
					json = LDAPScheduleUtils.createSchedule(requestParams);
					break;
				case "changeLdapTFAStatus":
					// This replaces the raw isTfaEnabled string copied during parsing with the
					// checked Boolean.
					requestParams.put("isTfaEnabled", ldapTwoFactorAuthenticationInputChecker.apply(request.getParameter("isTfaEnabled")));
					json = LDAPDataController.changeLdapTFAStatus(requestParams);
					break;
				case "updateLdapScheduleDetails":
					// Both ldapId and detailsId must be present, and each value must parse as a
					// long. The two arrays go to the update in the order the values were sent.
					String[] ldapIdsStr = request.getParameterValues("ldapId");
					String[] detailsIdsStr=request.getParameterValues("detailsId");
					long[] ldapIds = Arrays.stream(ldapIdsStr).mapToLong(Long::parseLong).toArray();							
					long[] detailsIds = Arrays.stream(detailsIdsStr).mapToLong(Long::parseLong).toArray();
					JSONObject updateRequest=new JSONObject();
					updateRequest.put("roleId",ldapRoleIdChecker.apply(request.getParameter("roleId")));
					updateRequest.put("languageId",ldapLanguageIdChecker.apply(request.getParameter("languageId")));
					updateRequest.put("isTfaEnabled", ldapTwoFactorAuthenticationInputChecker.apply(request.getParameter("isTfaEnabled")));
					boolean isLdapPropsUpdatedSuccessfully = LDAPDataController.updateLDAPDomainImportProperties(ldapIds,detailsIds,updateRequest);
					if(isLdapPropsUpdatedSuccessfully)
					{
						json.put("success", true);
						json.put("message", I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"));
					}
					else
					{
						// On failure, only the success flag is returned, with no message.
						json.put("success", false);
					}
					break;
				default:
					// An unrecognised requestType still gets a JSON reply, carrying this fixed
					// message.
					json.put("message", "Wrong Request");
					break;
				}
				response.getWriter().write(json.toString());
			}

		} catch (Exception ex) {
			LOGGER.severe(ex.getMessage(),ex);
			// The error body holds only a fixed message with no success field. The exception
			// detail goes to the log, not to the client.
			response.getWriter().write(new JSONObject().put("message", "Exception in processing the request").toString());
		}

	}

	@Override
	public void destroy() {
	}

}
