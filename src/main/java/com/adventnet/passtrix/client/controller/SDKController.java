/*
 * Supplies SQL fragments for the SdkClientAudit view by overriding getVariableValue. The variables
 * covered are a client id equality, an associated-rule LIKE and an organization audit-id range;
 * any other view or variable returns the superclass value. String literals use single quotes on
 * PostgreSQL and MS SQL and double quotes otherwise, and escapeForLiteral doubles the chosen quote
 * inside the value. A missing input or a disabled organization mode yields "(1 = 1)", so the
 * fragment still fits a WHERE clause.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberSqlViewController;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class SDKController extends PMPEmberSqlViewController
{
    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName)
    {
        HttpServletRequest request = viewCtx.getRequest();
        String viewName = viewCtx.getModel().getViewName();
        StringBuilder criteria = new StringBuilder();
        // The superclass value is always computed, even when one of the branches below replaces
        // it.
        String variableValue = super.getVariableValue(viewCtx, variableName);

        if ("SdkClientAudit".equals(viewName))
        {
            if ("CLIENTCRITERIA".equals(variableName))
            {
                String clientId = request.getParameter("clientId");
                if (clientId != null)
                {
                    String quoteBasedOnDB = PersistenceHandler.isPGSQL || PersistenceHandler.isMSSQL ? "'" : "\"";
                    // Example on PostgreSQL: clientId ab'c becomes Ptrx_SdkClientAudit.CLIENTID =
                    // 'ab''c'.
                    criteria.append(" Ptrx_SdkClientAudit.CLIENTID = ").append(quoteBasedOnDB).append(escapeForLiteral(clientId, quoteBasedOnDB)).append(quoteBasedOnDB);
                    return criteria.toString();
                }
                else
                {
                    return "(1 = 1)";
                }
            }
            else if ("POLICYNAMECRITERIA".equals(variableName))
            {
                String policyName = request.getParameter("policyName");
                if (StringUtil.isValid(policyName))
                {
                    String quoteBasedOnDB = PersistenceHandler.isPGSQL || PersistenceHandler.isMSSQL ? "'" : "\"";
                    // No % is added around the policy name, so LIKE matches only wildcards already
                    // present in the parameter.
                    criteria.append(" Ptrx_SdkClientAudit.ASSOCIATEDRULE ").append(" LIKE " + quoteBasedOnDB).append(escapeForLiteral(policyName, quoteBasedOnDB)).append(quoteBasedOnDB);
                    return criteria.toString();
                }
                else
                {
                    return "(1 = 1)";
                }
            }
            else if ("SDKMSPCRIT".equals(variableName))
            {

                if (MSPUtil.isMSPEnabled)
                {
                    // The organization id comes from the thread-local value and must parse as a
                    // long. The map is looked up with the boxed long key.
                    long orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
                    HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                    Long[] orgIdRange = (Long[]) orgIdRangeMap.get(orgId);
                    // Elements 0 and 1 of the stored range become the inclusive BETWEEN bounds on
                    // AUDITID.
                    criteria.append(" Ptrx_SdkClientAudit.AUDITID BETWEEN ").append(orgIdRange[0]).append(" AND ").append(orgIdRange[1]);
                    return criteria.toString();
                }
                else
                {
                    return "(1 = 1)";
                }
            }
        }
        return variableValue;
    }

    // Escapes a value for a string literal enclosed in the given quote
    private static String escapeForLiteral(String value, String quote)
    {
        String escaped = value;
        // Example with the double quote: the value a\"b first becomes a\\"b, and then the quote
        // doubling yields a\\""b.
        if ("\"".equals(quote))
        {
            // MySQL treats the backslash as an escape character in literals
            escaped = escaped.replace("\\", "\\\\");
        }
        // Quote doubling applies for both quote kinds. With a single quote, backslashes are left
        // untouched.
        return escaped.replace(quote, quote + quote);
    }
}
