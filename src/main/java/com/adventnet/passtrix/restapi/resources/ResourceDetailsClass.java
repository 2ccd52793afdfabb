/*
 * Turns one Ptrx_Resource row into a JSON object. Owner and operating-system data come from
 * related rows in the parent ResourceAPIUtils's already-fetched data object, not new queries.
 * Integration callers get a reduced set from getResourceDetailsForSDP. Other callers get basic,
 * owner, type and auto-logon fields in that order. getAutoLogonDetails reads resourceId, osId,
 * dnsName, syncType and resourceOwner back out of the JSON the earlier steps wrote.
 * resourceDetails builds up on the instance, so repeated calls overwrite the same keys rather than
 * starting fresh.
 */
package com.adventnet.passtrix.restapi.resources;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.persistence.Row;

import org.json.JSONArray;
import org.json.JSONObject;

class ResourceDetailsClass {
    Long resourceId;
    JSONObject resourceDetails = new JSONObject();
    Row resourceRow;
    /**
     * Gives access to the shared data object and the user-setting map; it must have been filled by
     * a list call before any detail method runs.
     */
    private final ResourceAPIUtils resourceAPIUtils;

    public ResourceDetailsClass(ResourceAPIUtils resourceAPIUtils, Row resRow) {
        this.resourceAPIUtils = resourceAPIUtils;
        resourceRow = resRow;
        resourceId = resourceRow.getLong("RESOURCEID");
    }

    public JSONObject getResourceDetails() throws Exception {
    	return getResourceDetails(null);
    }


    /**
     * A null details object, as passed by the no-argument overload, or a false isFromIntegration
     * flag both take the full path.
     */
    public JSONObject getResourceDetails(JSONObject details) throws Exception {
        boolean isFromIntegration = false;
    	if(details != null) {
        	isFromIntegration = details.optBoolean("isFromIntegration", false);  
        	if(isFromIntegration){
    		getResourceDetailsForSDP();
            return resourceDetails;
        	}
    	}
        // Order matters: getAutoLogonDetails uses getLong on osId and getString on resourceOwner,
        // which throw if the type and owner steps have not put those keys first.
        getBasicResourceDetails();
        getResourceOwnerDetails();
        getResourceTypeDetails();
        getAutoLogonDetails();
        return resourceDetails;
    }

    /**
     * The caller later removes syncType, osId, isCertificate, resourceOwnerId and domainName.
     * Integration output therefore keeps resourceId, resourceName, dnsName, resourceType and
     * autoLogonList, plus the account list.
     */
    public void getResourceDetailsForSDP()  throws Exception {
        Long resourceId = resourceRow.getLong("RESOURCEID");
        String resourceName = resourceRow.getString("RESOURCENAME");
        String domainName = resourceRow.getString("DOMAINNAME");
        String dnsName = resourceRow.getString("IPADDRESS");  
        resourceDetails.put("resourceId", resourceId);
        resourceDetails.put("resourceName", resourceName);
        resourceDetails.put("domainName", domainName);
        resourceDetails.put("dnsName", dnsName);
        // Finds the operating-system row by going from the resource's membership row to
        // Ptrx_ResourceSystem on OSID. This depends on the query having fetched both tables.
        Join resourceSystemMembersJoin = new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[]{"OSID"}, new String[]{"OSID"}, 1);
        Criteria resCriteria = new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), resourceId, 0);
        Row resourceSystemRow = resourceAPIUtils.resourceAccountsDataObj.getRow("Ptrx_ResourceSystem", resCriteria, resourceSystemMembersJoin);
        String operatingSystem = resourceSystemRow.getString("OPERATINGSYSTEM");
        Long osId = resourceSystemRow.getLong("OSID");
        resourceDetails.put("resourceType", operatingSystem);
        // The helper is given both the OS id and the resource id, and its result is wrapped
        // directly as a JSON array.
        JSONArray autoLogonList = new JSONArray(PMPAPIUtils.getAutoLogonHelper(osId, resourceId));
		resourceDetails.put("autoLogonList" , autoLogonList);

        // Owner lookup links Ptrx_Owner.USERID to AaaLogin.USER_ID, filtered by this resource,
        // within the fetched data.
        Join ownerLoginJoin = new Join("Ptrx_Owner", "AaaLogin", new String[]{"USERID"}, new String[]{"USER_ID"}, 2);
        Criteria userCriteria = new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), resourceId, 0);
        Row loginRow = resourceAPIUtils.resourceAccountsDataObj.getRow("AaaLogin", userCriteria, ownerLoginJoin);
        Long ownerId = loginRow.getLong("USER_ID");
        resourceDetails.put("resourceOwnerId", ownerId);
	    String syncType = resourceSystemRow.getString("SYNCTYPE");
	    boolean isCertificate = resourceSystemRow.getBoolean("ISCERTIFICATE");
        resourceDetails.put("resourceType", operatingSystem);
        resourceDetails.put("syncType", syncType);
        resourceDetails.put("osId", osId);
        resourceDetails.put("isCertificate", isCertificate);
     }

    private void getBasicResourceDetails() throws Exception {
        Long resourceId = resourceRow.getLong("RESOURCEID");
        String resourceName = resourceRow.getString("RESOURCENAME");
        String resourceUrl = resourceRow.getString("RESOURCEURL");
        Long resourcePasswordRuleId = resourceRow.getLong("PASSWDRULEID");
        // The rule id is resolved to a policy value through PersistenceHandler, so this is the one
        // basic field not read straight from the row.
        String resourcePasswordPolicy = PersistenceHandler.getPasswordRule(resourcePasswordRuleId);
        String resourceDescription = resourceRow.getString("RESOURCEDESC");
        String domainName = resourceRow.getString("DOMAINNAME");
        String dnsName = resourceRow.getString("IPADDRESS");
        resourceDetails.put("resourceId", resourceId);
        resourceDetails.put("resourceName", resourceName);
        resourceDetails.put("resourceUrl", resourceUrl);
        resourceDetails.put("resourcePasswordPolicy", resourcePasswordPolicy);
        resourceDetails.put("resourceDescription", resourceDescription);
        resourceDetails.put("domainName", domainName);
        resourceDetails.put("dnsName", dnsName);
    }

    private void getResourceOwnerDetails() throws Exception {
        Join ownerLoginJoin = new Join("Ptrx_Owner", "AaaLogin", new String[]{"USERID"}, new String[]{"USER_ID"}, 2);
        Criteria userCriteria = new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), resourceId, 0);
        // Returns the login row of the resource owner, whose NAME is later used in the no-DNS
        // auto-logon message.
        Row loginRow = resourceAPIUtils.resourceAccountsDataObj.getRow("AaaLogin", userCriteria, ownerLoginJoin);
        String loginName = loginRow.getString("NAME");
        Long ownerId = loginRow.getLong("USER_ID");
        resourceDetails.put("resourceOwner", loginName);
        resourceDetails.put("resourceOwnerId", ownerId);
    }

    /**
     * Writes osId and syncType, which getAutoLogonDetails needs for the helper call and the
     * SSH/Telnet check.
     */
    private void getResourceTypeDetails() throws Exception {
    	Join resourceSystemMembersJoin = new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[]{"OSID"}, new String[]{"OSID"}, 1);
        Criteria resCriteria = new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), resourceId, 0);
        Row resourceSystemRow = resourceAPIUtils.resourceAccountsDataObj.getRow("Ptrx_ResourceSystem", resCriteria, resourceSystemMembersJoin);
        Long osId = resourceSystemRow.getLong("OSID");
        String operatingSystem = resourceSystemRow.getString("OPERATINGSYSTEM");
        String syncType = resourceSystemRow.getString("SYNCTYPE");
        boolean isCertificate = resourceSystemRow.getBoolean("ISCERTIFICATE");
        resourceDetails.put("resourceType", operatingSystem);
        resourceDetails.put("syncType", syncType);
    	resourceDetails.put("osId", osId);
        resourceDetails.put("isCertificate", isCertificate);
    }

    /**
     * Sets a status and code by the first check that fails. If the user option is off, the code is
     * 46100. If there is no DNS name, it is 46101. For SSH/Telnet sync types with the
     * landing-server feature supported and a linked server whose sequence comes back null, it is
     * 46102. Otherwise the status is ALLOWED with code 20100.
     */
    private void getAutoLogonDetails() throws Exception {
        Long resourceId = resourceDetails.getLong("resourceId");
        Long osId = resourceDetails.getLong("osId");
    	String dnsName = resourceDetails.optString("dnsName", "");
    	String syncType = resourceDetails.optString("syncType", "");

    	// The list is stored before any check, so it is present even when auto-logon is denied.
    	JSONArray autoLogonList = new JSONArray(PMPAPIUtils.getAutoLogonHelper(osId, resourceId));
        resourceDetails.put("autoLogonList" , autoLogonList);
        String autoLogonStatus;

        // Unboxes the map value, so the parent's settings must have been loaded or this throws.
        boolean isAutoLogonAllowed = resourceAPIUtils.userGeneralSettings.get("MOBILEOPENCONNECTIONACCESS");
        if(!isAutoLogonAllowed){
            autoLogonStatus = I18NUserUtil.getMsg("java.PMPAPIConstants.User_not_allowed_mobile_openconnection_access");
            resourceDetails.put("autoLogonStatus" , autoLogonStatus );
            resourceDetails.put("autoLogonStatusCode" , 46100);
            return;
    	}

        // The message fills in the owner's login name, taken from the key set by
        // getResourceOwnerDetails.
        if(dnsName==null || "".equals(dnsName)){
            autoLogonStatus = I18NUserUtil.getMsg("jsp.resources.autologon.ConnectAutoLogon.Initiate_Connection_Desc", new String[]{resourceDetails.getString("resourceOwner")});
            resourceDetails.put("autoLogonStatus" , autoLogonStatus );
            resourceDetails.put("autoLogonStatusCode" , 46101);
            return;
        }   	
        boolean isSSHTelnetEnabled = ResourceUtils.isSSHTelnetEnabledResTypes(syncType);	
        if(isSSHTelnetEnabled && (Roles.FeatureRole.get("LandingServer").isEditionSupported())) {
            long landingServerId = LandingServerUtils.getAssociatedLandingServerId(resourceId);
            // A landing server id of 0 means none is associated, and the check is skipped; a
            // non-null sequence also falls through to ALLOWED.
            if(landingServerId != 0) {
                JSONArray jsonArr = LandingServerUtils.getLandingServerSequence(null, null, landingServerId, null, null);
                if(jsonArr==null) {
                    autoLogonStatus = I18NUserUtil.getMsg("java.RemotePasswordSync.LandingServer_looping_error_msg");
                    resourceDetails.put("autoLogonStatus" , autoLogonStatus );
                    resourceDetails.put("autoLogonStatusCode" , 46102);
                    return;
                }
            }    
        }
        autoLogonStatus = "ALLOWED";
        resourceDetails.put("autoLogonStatus" , autoLogonStatus);
        resourceDetails.put("autoLogonStatusCode" , 20100);
        return;
    }
}
