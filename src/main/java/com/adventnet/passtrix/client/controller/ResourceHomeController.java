/*
 * Builds the SQL for the resource home list views. It makes a search filter from comma-separated
 * column and value parameters. When MSP mode is on, it adds an organization resource ID range
 * filter. For shared-resource views, it wraps a per-user computed query. getSQLString calls
 * getSearchCriteria, which reads the search parameters from URL state or the request and writes
 * them back to the view context. The PersistenceHandler dialect flags pick the identifier quoting
 * and the condition separator for MSSQL, PostgreSQL or the default database.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPSqlViewController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ResourceHomeController extends PMPSqlViewController{
    private static Logger logger=Logger.getLogger(ResourceHomeController.class.getName());
	@Override
    public String getSearchCriteria(ViewContext viewCtx){
        // A value already held in URL state wins, and the request parameter is read only when URL
        // state has none; the same holds for SEARCH_VALUE below.
        String searchColumns = (String) viewCtx.getURLStateParameter("SEARCH_COLUMN");
		if(searchColumns == null) {
            searchColumns = viewCtx.getRequest().getParameter("SEARCH_COLUMN");
        }
        String searchValues = (String) viewCtx.getURLStateParameter("SEARCH_VALUE");
		if(searchValues == null) {
            searchValues = viewCtx.getRequest().getParameter("SEARCH_VALUE");
        }		
        // Both parameters must be present; otherwise no filter is built and the always-true (1 =
        // 1) is returned, so the caller can still append it after WHERE.
        if(searchColumns != null && searchValues != null) {
            // Columns and values pair by position, and a missing value becomes an empty string.
            // For example, columns A,B with value x match A against %x% and B against %%
            // (anything). Extra values beyond the column count are ignored.
            String[] columnNames = searchColumns.split(",");			
            String[] columnValues = searchValues.split(",");		
            int colSize = columnNames.length;
            StringBuilder criteriaString = new StringBuilder();
			for(int count = 0; count < colSize; count++){
				// A column name may hold only letters, digits, underscores and dots, with optional
				// surrounding spaces. Any other name adds no condition; instead it is audited
				// under the current login and remote host.
				if(!columnNames[count].matches("^ *[A-Za-z0-9_.]+ *$")){
					try{
						HttpServletRequest request=viewCtx.getRequest();
						String ipAddress=ClientUtil.getRemoteHost(request);
						String userName=AuthUtil.getUserCredential().getLoginName();
						PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+columnNames[count]);
					}catch(Exception e){
						// If auditing fails, the rejected name is only logged, and the loop moves
						// on to the next column either way.
						logger.log(Level.INFO,"Tried to do Unauthorized Access in columnname: {0}",new Object[]{columnNames[count]});
					}
				}else{
			        // Wrapping the value in % wildcards makes this a contains-match; abc becomes
			        // %abc% before escaping.
			        String valueMatch = '%' + (count < columnValues.length ? columnValues[count] : "") + '%';        
                    // The separator is added only once a condition already exists, so a rejected
                    // first column never leaves a leading AND.
                    if(criteriaString.length() > 0){ //append previous constraint and add AND
                        if(PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) { //MSSQL --> PGSQL NO I18N
                            criteriaString.append(" AND "); //MSSQL --> PGSQL NO I18N
                        }else {
                            criteriaString.append(" && ");
                        }
                    }
					// Both escaping passes run after the wildcards are added, so they see the
					// whole pattern string.
					valueMatch=ClientUtil.escapeSpecialCharacters(valueMatch);
					valueMatch=TemplateAPI.getEscapedSearchString(valueMatch);
                    if(PersistenceHandler.isMSSQL) { //MSSQL --> PGSQL NO I18N
                        // MSSQL encloses the trimmed column name in square brackets and uses a
                        // single-quoted literal.
                        criteriaString.append('[').append(columnNames[count].trim()).append(']').append(" LIKE '").append(valueMatch).append('\''); //NOT TO TRANSLATE
                    }
                    else if(PersistenceHandler.isPGSQL){//MSSQL --> PGSQL NO I18N
                        // PostgreSQL double-quotes the column name as given and uses a
                        // single-quoted literal.
                        criteriaString.append("\"").append(columnNames[count]).append("\"").append(" LIKE '").append(valueMatch).append('\'');
                    }
                    else {
                        // Other databases cast the column to CHAR and compare it with a
                        // double-quoted literal.
                        criteriaString.append(" CAST(" + columnNames[count] + " AS CHAR) ").append(" LIKE \"").append(valueMatch).append('"');
                    }
				}
            }
            // The raw parameter strings are stored in both view state and URL state, so later
            // reads in this method find them in URL state first.
            viewCtx.setStateOrURLStateParam("SEARCH_COLUMN",searchColumns);
            viewCtx.setStateOrURLStateParam("SEARCH_VALUE",searchValues);
            viewCtx.setURLStateParameter("SEARCH_COLUMN",searchColumns); //No I18N
            viewCtx.setURLStateParameter("SEARCH_VALUE",searchValues); 	//No I18N
            return criteriaString.toString();
        }
        return "(1 = 1)";
    }
	
   @Override
	 public String getSQLString(ViewContext viewCtx) throws Exception{
		String viewName=viewCtx.getModel().getViewName();
		String sqlQuery = super.getSQLString(viewCtx);
		// The superclass query is kept as is for most views; this WHERE clause is used only in the
		// shared-resource branch.
		String searchCriteria = " where "+getSearchCriteria(viewCtx);
		String mspCriteria="(1 = 1)";
		// In MSP mode, the current thread's organization ID picks a start and end resource ID from
		// the range map, and the filter is inclusive. For example, 1000 and 1999 give PTRX_RID
		// BETWEEN '1000' AND '1999'. The map must hold the organization, or idRange is null and
		// the array access throws.
		if(MSPUtil.isMSPEnabled){
		Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
		HashMap orgIdRangeMap=OrganizationUtil.getInstance().getOrganizationIdRange();
		Long[] idRange=(Long[])orgIdRangeMap.get(orgId);
		Long startId=idRange[0];
		Long endId=idRange[1];
		mspCriteria="(PTRX_RID BETWEEN '"+startId+"' AND '"+endId+"')";
		if(PersistenceHandler.isPGSQL) {
		mspCriteria="(\"PTRX_RID\" BETWEEN '"+startId+"' AND '"+endId+"')";
		}
		}
		// Only view names starting with UserResourceShared or SuperResSharedView are rewritten;
		// all other views get the superclass query unchanged.
		if (viewName != null && (viewName.startsWith("UserResourceShared") || viewName.startsWith("SuperResSharedView"))) { //NO I18N
			String optimizedQuery = null;
			String groupBy=null;
			HttpServletRequest request = viewCtx.getRequest();
			 // PostgreSQL and MSSQL list the resource, account and C1 to C24 columns in the inner
			 // GROUP BY; the default dialect groups only by PTRX_RID and PTRX_AID.
			 if(PersistenceHandler.isPGSQL) {
			 groupBy=" GROUP BY \"PTRX_RID\",\"PTRX_AID\",\"PTRX_RNAME\",\"PTRX_DESC\",\"DOMAINNAME\",\"PTRX_LNAME\",\"PTRX_PWD\",\"PTRX_ATYPE\",\"PTRX_DNSN\",\"PTRX_DEPT\",\"PTRX_LOTN\",\"PTRX_OSTYPE\",\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\",\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\"";//NO I18N
			 }
			else if(PersistenceHandler.isMSSQL){
			groupBy=" GROUP BY PTRX_RID,PTRX_AID,PTRX_RNAME,PTRX_DESC,DOMAINNAME,PTRX_LNAME,PTRX_PWD,PTRX_ATYPE,PTRX_DNSN, PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24";//NO I18N
			}
			else{
			groupBy=" GROUP BY PTRX_RID,PTRX_AID";//NO I18N
			}
			  // USERID is taken from the request parameter and must parse as a long; a missing or
			  // non-numeric value makes getSQLString throw.
			  Long userId=Long.parseLong(request.getParameter("USERID")		);		
                          optimizedQuery=PasswordHandler.getComputedQuery(userId,true);
				// The computed query becomes the derived table GROUPPASSWORDS. The search filter,
				// the MSP filter and a non-null account condition are appended straight to its
				// text, so that query must end where a WHERE can follow. The outer GROUP BY
				// collapses the accounts of one resource into one row, ordered by name.
				sqlQuery="select PTRX_RID,PTRX_RNAME,PTRX_DESC,PTRX_OSTYPE from ( "+optimizedQuery+searchCriteria+" AND "+mspCriteria+" AND PTRX_AID IS NOT NULL "+groupBy+")  AS GROUPPASSWORDS GROUP BY PTRX_RID,PTRX_RNAME,PTRX_DESC,PTRX_OSTYPE ORDER BY PTRX_RNAME ASC";//NO I18N
				 // PostgreSQL replaces the query built just above with the same shape, using
				 // double-quoted identifiers.
				 if(PersistenceHandler.isPGSQL) {
				sqlQuery="SELECT \"PTRX_RID\",\"PTRX_RNAME\",\"PTRX_DESC\",\"PTRX_OSTYPE\" "+" from ("+optimizedQuery+searchCriteria+" AND "+mspCriteria+" AND \"PTRX_AID\" IS NOT NULL "+groupBy+")  AS GROUPPASSWORDS GROUP BY \"PTRX_RID\",\"PTRX_RNAME\",\"PTRX_DESC\",\"PTRX_OSTYPE\" ORDER BY \"PTRX_RNAME\" ASC";//NO I18N
				 }
			  return sqlQuery;
            }
		else {
		return sqlQuery;
		}
	}
}
