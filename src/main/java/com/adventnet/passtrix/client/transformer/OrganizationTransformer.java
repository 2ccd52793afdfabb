/*
 * Computes display text for organization tables from the row's associated properties, choosing by
 * view name and then by column alias. The two request-list views build a person's display name for
 * MANAGEDADMINID or USERID from separate name properties, falling back to a login or plain name.
 * The organization list shows either an account manager's name or a login URL made from the base
 * access URL and the organization name. The name-ordering logic is written inline for both the
 * admin column and the manager column, so a change to name order has to be made in both places.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.HashMap;
import java.util.logging.Logger;

public class OrganizationTransformer extends DefaultTransformer {

    private static Logger log = Logger.getLogger(OrganizationTransformer.class.getName());

    public void renderCell(TransformerContext tableContext) throws Exception {
        String viewName = tableContext.getViewContext().getModel().getViewName();
        HashMap<String, Object> columnProperties = tableContext.getRenderedAttributes();

        // In these two views VALUE is written for every column, and columns other than the two
        // handled aliases get an empty string.
        if ("OrganizationRequestList".equals(viewName) || "UserGroupOrganizationRequestList".equals(viewName)) {
            String columnAlias = (String) tableContext.getColumnConfigRow().get("COLUMNALIAS");
            // MIDDLE_NAME and LAST_NAME feed the admin name, and M_NAME and L_NAME feed the user
            // name; all six are read for every cell, whatever its column.
            String fname = (String) tableContext.getAssociatedPropertyValue("MIDDLE_NAME");
            String lname = (String) tableContext.getAssociatedPropertyValue("LAST_NAME");
            String loginName = (String) tableContext.getAssociatedPropertyValue("LOGINNAME");
            String first_name = (String) tableContext.getAssociatedPropertyValue("M_NAME");
            String last_name = (String) tableContext.getAssociatedPropertyValue("L_NAME");
            String name = (String) tableContext.getAssociatedPropertyValue("NAME");
            String value = "";
            if (columnAlias.equals("MANAGEDADMINID"))
            {
                String usrName;
                if (fname != null && !fname.isEmpty()) {
                    // When the base language is ja and both parts are present, last name comes
                    // first, e.g. fname "A" and lname "B" give "B A". Otherwise the first name
                    // comes first, alone if the last name is empty. Without a first name the login
                    // name is used even when a last name exists.
                    if ("ja".equals(I18NUtil.getBaseLanguageCode()) && (lname != null && !lname.isEmpty())) {//last name comes first for japanese 
                        usrName = lname.concat(" ").concat(fname);
                    } else {
                        if (lname != null && !lname.isEmpty()) {
                            usrName = fname.concat(" ").concat(lname);
                        } else {
                            usrName = fname;
                        }
                    }
                } else {
                    usrName = loginName;
                }
                value = usrName;
            } else if (columnAlias.equals("USERID"))
            {
                String usrName;
                // No language-dependent ordering here: the first name plus an optional last name,
                // or else the NAME property.
                if (first_name != null && !first_name.isEmpty()) {
                    if (last_name != null && !last_name.isEmpty()) {
                        usrName = first_name.concat(" ").concat(last_name);
                    } else {
                        usrName = first_name;
                    }

                } else {
                    usrName = name;
                }
                value = usrName;
            }
            columnProperties.put("VALUE", value);
        } else if ("OrganizationListView".equals(viewName)) {
            String columnAlias = (String) tableContext.getColumnConfigRow().get("COLUMNALIAS");
            if ("MANAGERID".equals(columnAlias)) {
                String colValue = ""; //value of accounts manager
                // String.valueOf turns a null manager id into the text "null" before it is passed
                // to MSPUtil.isValid.
                String accMgrId = String.valueOf(tableContext.getAssociatedPropertyValue("MANAGERID"));
                String orgType = (String) tableContext.getAssociatedPropertyValue("ORGTYPE");
                String fname = (String) tableContext.getAssociatedPropertyValue("MIDDLE_NAME");
                String lname = (String) tableContext.getAssociatedPropertyValue("LAST_NAME");
                String loginName = (String) tableContext.getAssociatedPropertyValue("NAME");

                // MSP-type organizations show the localized not-applicable text. For other
                // organizations a name is built only when MSPUtil.isValid accepts the manager id;
                // otherwise the cell is blank.
                if (orgType.equalsIgnoreCase("MSP")) {
                    colValue = I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"); 
                } else {
                    if (MSPUtil.isValid(accMgrId)) {
                        String usrName;
                        if (fname != null && !fname.isEmpty()) {
                            if ("ja".equals(I18NUtil.getBaseLanguageCode()) && (lname != null && !lname.isEmpty())) {//last name comes first for japanese 
                                usrName = lname.concat(" ").concat(fname);
                            } else {
                                if (lname != null && !lname.isEmpty()) {
                                    usrName = fname.concat(" ").concat(lname);
                                } else {
                                    usrName = fname;
                                }
                            }
                        } else {
                            usrName = loginName;
                        }
                        colValue = usrName;
                    } else {
                        colValue = "";
                    }
                }
                columnProperties.put("VALUE", colValue);
            } else if ("LOGINURL".equals(columnAlias)) {
                // The property stored under the LOGINURL alias is used as the organization name
                // and appended as a path segment, e.g. the base URL plus "/" plus "org1".
                String orgName = (String) tableContext.getAssociatedPropertyValue(columnAlias);
                String serverUrl = null;
                serverUrl = new StringBuilder(PersistenceHandler.getAccessURLWithOutOrg()).append("/").append(orgName).toString();
                columnProperties.put("VALUE", serverUrl);
            }
        }

    }

}
