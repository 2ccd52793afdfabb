/*
 * The LDAP implementation of DirectoryServiceUtil, shared through one lazily created instance. It
 * supplies a localized directory name and rejects user import by throwing, so LDAP imports have to
 * go through another route.
 */
package com.adventnet.passtrix.ldap.util;

import com.adventnet.passtrix.restapi.utils.directories.DirectoryServiceUtil;
import com.adventnet.passtrix.restapi.utils.directories.exceptions.OperationNotSupportedException;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class LdapDirectoryServiceUtil implements DirectoryServiceUtil {

    private static final Logger LOGGER = Logger.getLogger(LdapDirectoryServiceUtil.class.getName());
    private static DirectoryServiceUtil instance = null;

    /**
     * Creates the instance on first call and returns the same object afterwards.
     */
    public static DirectoryServiceUtil getInstance(){
        if(instance == null){
            instance = new LdapDirectoryServiceUtil();
        }
        return instance;
    }
    @Override
    public String getDirectoryName() {
        return I18NUtil.getMsg("java.PciReportUtil.LDAP");
    }

    @Override
    public JSONObject importUser(JSONObject requestParams, HttpServletRequest request) throws Exception {
        // Throws on every call, whatever the input.
        throw new OperationNotSupportedException();
    }
}
