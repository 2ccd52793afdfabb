/*
 * Extends the security filter's ActionRule with extra authorization settings that are read from
 * the attributes of the rule's XML element. It also raises the upload size limit for certificate
 * uploads on two account paths. The constructor parses each set-valued attribute once, and the
 * getters then return those stored values. toString prints whichever settings are present. The
 * size limit comes from a static field that is set and clamped when the class loads.
 */
package com.adventnet.passtrix.security;

import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.UploadFileRule;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

public class PMPActionRule extends ActionRule {

	/**
	 * Each of these four sets is null, not empty, when its attribute is blank or missing, so
	 * callers must check for null before using them.
	 */
	private final HashSet<String> assetsUnderInspection;
	private final HashSet<String> checksToInclude;
	private final HashSet<String> checksToExclude;
	private final HashSet<String> scope;
	private final String accessPermissionLevel;
	private final String urlObjective;

	// Setting max_file_size_allowed
	public static Long fileTransferLimit_in_mb = Long.valueOf(PasstrixliteUtil.getSystemProperty("fileStore.max_file_size_allowed.in_mb", "16"));

	static {
		// Clamps the configured limit to the range 1 to 50 MB: 100 becomes 50, 0 or -3 becomes 16,
		// and 30 stays 30. A property value that is not a number makes Long.valueOf throw, so the
		// class fails to initialize.
		fileTransferLimit_in_mb = (fileTransferLimit_in_mb > 50 ? 50 : (fileTransferLimit_in_mb <= 0) ? 16 : fileTransferLimit_in_mb);
	}

	public PMPActionRule(SecurityFilterProperties filterProperties, Element el) {
		super(filterProperties, el);
        // DOM getAttribute returns an empty string for a missing attribute, which lands in the
        // null branch. Entries are split on commas but not trimmed, so "a, b" stores " b".
        // Repeated entries collapse into one.
        String authRule = el.getAttribute(AuthorizationUtil.EntityName.ASSETS_UNDER_INSPEECTION.name);
        if(!authRule.trim().equals("")) {
            assetsUnderInspection = new HashSet<String>();
            Collections.addAll(assetsUnderInspection, authRule.split(","));
        }
        else {
            assetsUnderInspection = null;
        }
        authRule = el.getAttribute(AuthorizationUtil.EntityName.CHECKS_TO_INCLUDE.name);
        if(!authRule.trim().equals("")) {
            checksToInclude = new HashSet<String>();
            Collections.addAll(checksToInclude, authRule.split(","));
        }
        else {
            checksToInclude = null;
        }
        authRule = el.getAttribute(AuthorizationUtil.EntityName.CHECKS_TO_EXCLUDE.name);
        if(!authRule.trim().equals("")) {
            checksToExclude = new HashSet<String>();
            Collections.addAll(checksToExclude, authRule.split(","));
        }
        else {
            checksToExclude = null;
        }
        authRule = el.getAttribute("scope");
        if (!authRule.trim().equals("")) {
            scope = new HashSet<String>();
            Collections.addAll(scope, authRule.split(","));
        }
        else {
            scope = null;
        }
        // Both values are stored exactly as read, so an absent attribute gives an empty string.
        accessPermissionLevel = el.getAttribute(AuthorizationUtil.EntityName.ACCESS_PERMISSION_LEVEL.name);
        urlObjective = el.getAttribute(AuthorizationUtil.EntityName.URL_OBJECTIVE.name);
    }

    /**
     * All the set getters hand back the rule's own set, or null, rather than a copy.
     */
    public Set<String> getAssetsUnderInspection() {
        return assetsUnderInspection;
    }

    public Set<String> getChecksToInclude() {
        return checksToInclude;
    }

    public Set<String> getChecksToExclude() {
        return checksToExclude;
    }

    public String getAccessPermissionLevel() {
        return accessPermissionLevel;
    }

    public String getURLObjective() {
        return urlObjective;
    }

    public Set<String> getScope() {
        return scope;
    }

    /**
     * Builds a single-line summary for logs. The access permission level is printed only together
     * with a non-empty asset set.
     */
    public String toString() {
       String str = "URL - Path : \""+getPath()+"\"";
       String operationParam = getOperationParam();
        if (operationParam != null && operationParam.length() > 0) {
            str += " Operation : \""+operationParam+"="+getOperationValue()+"\"";
        }
        if (assetsUnderInspection!=null && !assetsUnderInspection.isEmpty()) {
        str+=" Assets Under Inspection : \""+Arrays.toString(assetsUnderInspection.toArray())+"\"" +
        		" Access Permission Level : \""+accessPermissionLevel+"\"";
        }
        if (checksToInclude!=null && !checksToInclude.isEmpty()) {
            str+=" Checks To Include : \""+Arrays.toString(checksToInclude.toArray())+"\"";
        }
        if (checksToExclude!=null && !checksToExclude.isEmpty()) {
            str+=" Checks To Exclude : \""+Arrays.toString(checksToExclude.toArray())+"\"";
        }
        String[] roles = getRoles();
        if (roles != null) {
            str+=" Roles : \""+Arrays.toString(roles)+"\"";
        }
        if (urlObjective!=null) {
            str+=" URL Objective : \""+urlObjective+"\"";
        }
        if (scope!=null) {
            str+=" Scope : \""+Arrays.toString(scope.toArray())+"\"";
        }
        return str;
    }

	/**
	 * Certificate uploads on the account pages use the configured file store size limit.
	 */
	@Override
    public UploadFileRule getUploadFileRule(String fieldName) {
		// The parent's rule must be non-null for CERT_FILE on these paths, because its accessors
		// are called without a check.
		UploadFileRule uploadRule = super.getUploadFileRule(fieldName);

		if ("CERT_FILE".equals(fieldName) && (this.getPath().contains("AddAccount.ma") || this.getPath().contains("ChangeCertificate.ma"))) {
			// Copies every setting of the parent rule except the size, which becomes the MB limit
			// times 1024. For example, 16 MB gives 16384.
			return new UploadFileRule(uploadRule.getFieldName(), uploadRule.getAllowedContentTypeName(), fileTransferLimit_in_mb * 1024, uploadRule.getAllowedExtensions(), uploadRule.getXssPattern(), uploadRule.getFileNameRegex(), uploadRule.getUploadLimit(), uploadRule.isMandatory());
		}

		return uploadRule;
	}

}
