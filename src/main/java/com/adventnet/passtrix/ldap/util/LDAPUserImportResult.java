/*
 * Mutable result carrier for one LDAP import pass. It holds the ids of users synced in this run,
 * the group or OU name, the response JSON, the live LdapContext, the base DN and the details id.
 * Every field starts non-null except context, so readers need not null-check the defaults.
 */
package com.adventnet.passtrix.ldap.util;

import java.util.ArrayList;
import java.util.List;

import javax.naming.ldap.LdapContext;

import org.json.JSONObject;

public class LDAPUserImportResult {
    /**
     * The getter returns this same list, so callers can add ids to it in place. The setter
     * replaces the reference outright.
     */
    private List<Long> currentSyncUserList = new ArrayList<>();
    private String groupOrOuName = "";
    private JSONObject responseJson = new JSONObject();   
    /**
     * Stays null until a connection is set, and toString prints it as is.
     */
    private LdapContext context = null;
    private String baseDN = "";
    /**
     * 0L stands for "not set", because the default is not null.
     */
    private Long detailsId =0L;

    /**
     * The whole responseJson and the id list are included, so the output grows with the import
     * size.
     */
    @Override
    public String toString() {
        return "LDAPUserImportResult{" +
                "currentSyncUserList=" + currentSyncUserList +
                ", groupOrOuName='" + groupOrOuName + '\'' +
                ", responseJson=" + responseJson +
                ", context=" + context +
                ", baseDN='" + baseDN + '\'' +
                ", detailsId=" + detailsId +
                '}';
    }

    public String getBaseDN() {
		return baseDN;
	}

	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}

	public Long getDetailsId() {
		return detailsId;
	}

	public void setDetailsId(Long detailsId) {
		this.detailsId = detailsId;
	}

	public LdapContext getContext() {
		return context;
	}

	public void setContext(LdapContext context) {
		this.context = context;
	}

	public List<Long> getCurrentSyncUserList() {
        return currentSyncUserList;
    }

    public void setCurrentSyncUserList(List<Long> currentSyncUserList) {
        this.currentSyncUserList = currentSyncUserList;
    }

    public String getGroupOrOuName() {
        return groupOrOuName;
    }

    public void setGroupOrOuName(String groupOrOuName) {
        this.groupOrOuName = groupOrOuName;
    }

    public JSONObject getResponseJson() {
        return responseJson;
    }

    public void setResponseJson(JSONObject responseJson) {
        this.responseJson = responseJson;
    }
}
