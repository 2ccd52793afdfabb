/*
 * Builds the SQL for the password and resource list views used by the auto-logon screens.
 * getVariableValue answers the placeholders MSPCRITERIA, QUERY1, KEY and RDPCRITERIA and passes
 * any other name to the parent. getSearchCriteria turns the SEARCH_COLUMN and SEARCH_VALUE pair
 * into LIKE filters. getSQLString puts the MSP criterion, the RDP criterion and the search filter
 * into one WHERE clause, adds it to a base query chosen from the request, and then appends a GROUP
 * BY. The PersistenceHandler dialect flags decide quoting throughout: PostgreSQL gets
 * double-quoted identifiers, MSSQL gets bare names with CAST, and any other database gets && and
 * double-quoted string literals.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceGroupHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPSqlViewController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AutologonController extends PMPSqlViewController
{
	private static final Logger LOGGER = Logger.getLogger(AutologonController.class.getName());
    
	@Override
    public String getVariableValue(ViewContext viewCtx, String variableName)
    {
        if (variableName != null && variableName.equals("MSPCRITERIA"))
        {
            Long orgId = null;
            // "(1 = 1)" is always true, so when MSP is off getSQLString can still AND this value
            // into its WHERE clause without changing the result.
            String mspCriteria = "(1 = 1)";
            if(MSPUtil.isMSPEnabled)
            {
                orgId = MSPUtil.getOrgIdLongFromThreadLocal();
                HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                // The current organization must have an entry in the range map, because idRange[0]
                // and idRange[1] are read directly.
                Long[] idRange = orgIdRangeMap.get(orgId);
                Long startId = idRange[0];
                Long endId = idRange[1];
                // The range is inclusive. For example, a start of 1000 and an end of 1999 give
                // "(PTRX_RID BETWEEN '1000' AND '1999')". The PostgreSQL form below differs only
                // in quoting the column name.
                mspCriteria = "(PTRX_RID BETWEEN '"+ startId +"' AND '"+ endId +"')";
                if(PersistenceHandler.isPGSQL){
                	mspCriteria = "(\"PTRX_RID\" BETWEEN '"+ startId +"' AND '"+ endId +"')";
                }
            }
            return mspCriteria;
        }
        if (variableName !=null && variableName.equals("QUERY1"))
        {
        	String q = "";
        	HttpServletRequest request = viewCtx.getRequest();
			try {
				// A non-empty group query gets a UNION prefix so the view can append it after its
				// own SELECT. A null result is returned as null, and an exception leaves q as the
				// empty string, so no union is added.
				q = ResourceGroupHandler.getGroupQuery(request);
				if(q!=null && !q.equals(""))
				{
					q = "UNION "+q;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
			return q;
        }
        if(variableName != null && variableName.equals("KEY"))
            {
		try {
			
			// Returns the database data key as a string, converted by the encryption manager. Any
			// failure is logged at WARNING and an empty string is returned.
			return PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey());
		}
		catch (final Exception exception) {
			LOGGER.log(Level.WARNING, exception.getMessage(), exception);
			return "";
		}
            }
        if(variableName != null && variableName.equals("RDPCRITERIA"))
        {
        	// The prefix of the view's unique id decides the criterion, and views that match no
        	// prefix get the empty string. The third argument of getOSTypeCriteriaForView is true
        	// only on PostgreSQL.
        	String viewName = viewCtx.getUniqueId();
        	String q = "";
        	if(viewName != null && (viewName.startsWith("AutoLogonPasswords") || viewName.startsWith("WindowsRDP") || viewName.startsWith("LinuxSSH") || viewName.startsWith("SqlPasswords")))
        	{
                try {  
                	if(PersistenceHandler.isPGSQL)
                	{
                		q = AutoLogonHelperUtil.getOSTypeCriteriaForView(viewName,false, true);
                	}
                	else
                	{
                		q = AutoLogonHelperUtil.getOSTypeCriteriaForView(viewName,false, false);
                	}
                }
                catch (Exception e) {
                	e.printStackTrace();
                }
            }
            else if(viewName != null && viewName.startsWith("BookmarkletsLoginView")) 
            {
            	// The bookmarklet fragments end in AND because getSQLString puts the search
            	// criterion directly after this value. Only the quoting of the empty-string
            	// literal changes between dialects.
            	if(PersistenceHandler.isMSSQL)
            	{
            		q = "((PTRX_RURL IS NOT NULL) AND PTRX_RURL != '' ) AND ";//No I18N
            	}
            	else if(PersistenceHandler.isPGSQL)
        		{
        			q = "((\"PTRX_RURL\" IS NOT NULL) AND \"PTRX_RURL\" != '') AND ";
        		}
            	else
            	{
            		q = "((PTRX_RURL IS NOT NULL) AND PTRX_RURL != \"\") AND ";
            	}
            }
            return q;
        }
            // Any placeholder not handled above, or a null name, is resolved by
            // PMPSqlViewController.
            return super.getVariableValue(viewCtx, variableName);
    }
	
	@Override
	public String getSearchCriteria(ViewContext viewCtx)
	{
		// Each value is taken from the view's state or URL state first, and the request parameter
		// is used only when the state holds nothing.
		Object searchCol1 = viewCtx.getStateOrURLStateParameter("SEARCH_COLUMN");
        String[] searchColumns = null;
        String searchCol = (searchCol1 == null ) ? viewCtx.getRequest().getParameter("SEARCH_COLUMN") : (String) searchCol1;
        Object searchVal1 = viewCtx.getStateOrURLStateParameter("SEARCH_VALUE");
        String[] searchValues = null;
        String searchVal = (searchVal1 == null ) ? viewCtx.getRequest().getParameter("SEARCH_VALUE") : (String) searchVal1;
        if (searchCol != null && searchVal != null)
        {
        	// Columns and values are paired by index after splitting on commas. For example,
        	// SEARCH_COLUMN "PTRX_RNAME,PTRX_DNSN" with SEARCH_VALUE "web" gives "%web%" for
        	// PTRX_RNAME and "%%" for PTRX_DNSN.
        	searchColumns = searchCol.split(",");
            searchValues = searchVal.split(",");
            int colSize = searchColumns.length;
            StringBuilder criteriaString = new StringBuilder();
            for(int count=0;count<colSize;count++)
            {
            	// A column name must hold only letters, digits, underscores and dots, with
            	// optional surrounding spaces. A column that fails is left out of the criteria and
            	// an audit entry is written with the user and remote host. The loop index still
            	// advances, so later values stay paired with their columns.
            	if(!searchColumns[count].matches("^ *[A-Za-z0-9_.]+ *$")) {   // No I18N
    				try {
    					HttpServletRequest request = viewCtx.getRequest();
    					String ipAddress = ClientUtil.getRemoteHost(request);
	    				String userName = (AuthUtil.getUserCredential()).getLoginName();
		    			PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+searchColumns[count]);
	    			} catch (Exception exp) {
	    		        // This path is reached only when the audit itself fails.
	    		        LOGGER.log(Level.INFO, "Tried to do Unauthorized Access in columnname: {0}", new Object[]{searchColumns[count]});
					}
    			} else {
    				// Because of this guard, a column without a matching value gets "%%" rather
    				// than an index error. Note that String.split drops trailing empty strings, so
    				// "a," yields a single value.
    				String valueMatch = "%" + (count < searchValues.length ? searchValues[count] : "") + "%";
            		// A joiner is written only between accepted terms: "AND" for MSSQL and
            		// PostgreSQL, "&&" otherwise.
            		if (criteriaString.length() > 0)
            		{
            			if(PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL)
            			{
            			    criteriaString.append("AND");
            			}
            			else 
            			{
            				criteriaString.append("&&");
            			}
            		}
            		// The value, including its % wildcards, is escaped by ClientUtil and then by
            		// TemplateAPI before it is placed inside the quoted literal.
            		valueMatch = ClientUtil.escapeSpecialCharacters(valueMatch);
            		valueMatch = TemplateAPI.getEscapedSearchString(valueMatch); 
            		// MSSQL and the default dialect cast the column to CHAR before the LIKE.
            		// PostgreSQL compares the quoted column directly.
            		if(PersistenceHandler.isMSSQL)
            		{
            			criteriaString.append(" CAST(" + searchColumns[count] +" AS CHAR) ").append(" LIKE '").append(valueMatch).append('\'');
            		}
            		else if(PersistenceHandler.isPGSQL)
            		{
            			criteriaString.append("\"").append(searchColumns[count]).append("\"").append(" LIKE '").append(valueMatch).append('\'');
            		}
            		else
            		{
            			criteriaString.append(" CAST(" + searchColumns[count] +" AS CHAR) ").append(" LIKE \"").append(valueMatch).append('"');
            		}
    			}
            }
            // The raw strings are written back into both state maps so that later requests on this
            // view apply the same search again.
            viewCtx.setStateOrURLStateParam("SEARCH_COLUMN",searchCol);
    		viewCtx.setStateOrURLStateParam("SEARCH_VALUE",searchVal);
    		viewCtx.setURLStateParameter("SEARCH_COLUMN",searchCol);
    		viewCtx.setURLStateParameter("SEARCH_VALUE",searchVal);
    		// If every column was rejected, this is an empty string.
    		return criteriaString.toString();
        }
        // With no search pair, an always-true term is returned so the WHERE clause stays complete.
        return "(1 = 1)";
	}
	
	@Override
    public String getSQLString(ViewContext viewCtx) throws Exception
    {
		 String sqlQuery = super.getSQLString(viewCtx);
		 final HttpServletRequest request = viewCtx.getRequest();
		 String view = request.getParameter("VIEW_NAME");
		 String viewName     = viewCtx.getModel().getViewName();
		 String groupId = request.getParameter("GROUPID");
		 Boolean isManagedOwned = Boolean.parseBoolean(request.getParameter("isManagedOwned"));
		 // The three fragments are concatenated in order, so each must fit the text that follows
		 // it, as noted in getVariableValue.
		 String searchCriteria = " WHERE "+getVariableValue(viewCtx, "MSPCRITERIA")+" AND " + getVariableValue(viewCtx, "RDPCRITERIA")+getSearchCriteria(viewCtx);
		 // toUpperCase makes the RESOURCEHOMEVIEW test case-insensitive. A GROUPID of null or the
		 // literal text "null" counts as no group. This branch takes the listed view names, and
		 // RESOURCEHOMEVIEW wins before any group check.
		 if((view != null && view.toUpperCase().startsWith("RESOURCEHOMEVIEW")) || ((groupId == null || groupId.equals("null")) && (viewName.startsWith("AutoLogonPasswords") || viewName.startsWith("GroupPasswords") || viewName.startsWith("ResourceGroupHomeFilter") || viewName.startsWith("SQLAdvancedALSearchResult") || viewName.startsWith("AdvancedSearchResult") || viewName.startsWith("BulkEditSearchResult") || viewName.startsWith("AdvancedALPSearchResult") || viewName.startsWith("WinRDPPwdGrpView"))))
         {
            sqlQuery = PasswordHandler.getComputedQuery(request, true, false, isManagedOwned) + " "+searchCriteria;
            if(PersistenceHandler.isPGSQL)
            {
                 // PostgreSQL and SQL Server require every non-aggregated selected column to
                 // appear in GROUP BY, so the full column list is written out for them. The
                 // default dialect groups by PTRX_RID alone.
                 sqlQuery = sqlQuery + "  GROUP BY \"PTRX_RID\",\"PTRX_AID\",\"PTRX_ATYPE\",\"PTRX_RNAME\",\"PTRX_DESC\",\"DOMAINNAME\",\"PTRX_DNSN\",\"PTRX_DEPT\",\"PTRX_LOTN\",\"PTRX_OSTYPE\",\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\",\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\"";
            }
            else if(PersistenceHandler.isMSSQL)
            {
    		        sqlQuery = sqlQuery +  "  GROUP BY PTRX_RID,PTRX_AID,PTRX_ATYPE,PTRX_RNAME,PTRX_DESC,DOMAINNAME,PTRX_DNSN,PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24";
            }
            else
    		{
    	        		sqlQuery = sqlQuery +" GROUP BY PTRX_RID";
    		}
            return sqlQuery;
         }
         else if((view != null && view.toUpperCase().startsWith("RESOURCEHOMEVIEW")) || (groupId == null || "null".equals(groupId)))
         {
            sqlQuery = PasswordHandler.getComputedQuery(request, true, false, isManagedOwned)+searchCriteria;
            if(PersistenceHandler.isPGSQL)
            {
            	sqlQuery = sqlQuery + "  GROUP BY \"PTRX_RID\",\"PTRX_AID\",\"PTRX_ATYPE\",\"PTRX_RNAME\",\"PTRX_DESC\",\"DOMAINNAME\",\"PTRX_DNSN\",\"PTRX_DEPT\",\"PTRX_LOTN\",\"PTRX_OSTYPE\",\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\",\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\"";
            }
            else
            {
		            sqlQuery = sqlQuery +  "  GROUP BY PTRX_RID,PTRX_AID,PTRX_ATYPE,PTRX_RNAME,PTRX_DESC,DOMAINNAME,PTRX_DNSN,PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24";
            }
            return sqlQuery;

         }
         else
         {
            // A real group id selects the resource group home query. The MSP criteria string is
            // added after the search filter and before GROUP BY.
            sqlQuery = PasswordHandler.getResourceGroupHomeQuery(request)+searchCriteria;
            if(PersistenceHandler.isPGSQL)
            {
                 sqlQuery = sqlQuery + MSPUtil.getMSPCriteriaString("\"PTRX_RID\"",false) + "  GROUP BY \"PTRX_RID\",\"PTRX_AID\",\"PTRX_ATYPE\",\"PTRX_RNAME\",\"PTRX_DESC\",\"DOMAINNAME\",\"PTRX_DNSN\",\"PTRX_DEPT\",\"PTRX_LOTN\",\"PTRX_OSTYPE\",\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\",\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\"";
             }
             else if(PersistenceHandler.isMSSQL)
             {
                  sqlQuery = sqlQuery + MSPUtil.getMSPCriteriaString("PTRX_RID",false) +  "  GROUP BY PTRX_RID,PTRX_AID,PTRX_ATYPE,PTRX_RNAME,PTRX_DESC,DOMAINNAME,PTRX_DNSN,PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24";
             }
             else
        {
                  sqlQuery = sqlQuery +  " GROUP BY PTRX_RID";
        }
             return sqlQuery;
         }
    }
	
}
