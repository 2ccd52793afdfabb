/*
 * Supplies template variables and SQL for the resource tab views. getVariableValue resolves named
 * placeholders: an MSP resource ID range filter, two optional UNION fragments built from the
 * request, and the database key as a string. Any other name goes to the parent. getSQLString joins
 * the range filter, the search criteria and the current user ID into a WHERE clause, and rejects
 * SuperResourceView for non-super-admins. For MSSQL and PostgreSQL it swaps the parent query for
 * one built by SQLResourceTabViewHandler and appends that clause.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceTabViewHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.SQLResourceTabViewHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPSqlViewController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ResourceTabViewController extends PMPSqlViewController {
	private static Logger logger=Logger.getLogger(ResourceTabViewController.class.getName());

	@Override
	public String getVariableValue(ViewContext viewCtx,String variableName){
		// Without MSP this is always true. With MSP, the thread's organization must have an entry
		// in the range map, whose two IDs bound RESOURCEID inclusively. For example, 5000 and 5999
		// give RESOURCEID BETWEEN '5000' AND '5999'.
		if(variableName != null && variableName.equals("MSPRESOURCEIDCRITERIA")){
			Long orgId=null;
			String mspCriteria="(1 = 1)";
			if(MSPUtil.isMSPEnabled){
				orgId = MSPUtil.getOrgIdLongFromThreadLocal();
				HashMap<Long, Long[]> orgIdRangeMap=OrganizationUtil.getInstance().getOrganizationIdRange();
				Long[] idRange=orgIdRangeMap.get(orgId);
				Long startId=idRange[0];
				Long endId=idRange[1];
				mspCriteria="(RESOURCEID BETWEEN '"+startId+"' AND '"+endId+"')";//NO I18N
				if(PersistenceHandler.isPGSQL) {
					mspCriteria="(\"RESOURCEID\" BETWEEN '"+startId+"' AND '"+endId+"')";//NO I18N
				}
			}
			return mspCriteria;
		}else if(variableName != null && variableName.equals("QUERY1")){
			String q="";
			HttpServletRequest request = viewCtx.getRequest();
			try{
				q = ResourceTabViewHandler.getBaseQuery(request);
				if(q != null && !q.equals("")){
					q = "UNION " + q;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return q;
		}else if(variableName != null && variableName.equals("QUERY2")){
			String q1="";
			HttpServletRequest request = viewCtx.getRequest();
		    try{
				q1=ResourceTabViewHandler.getResGrpUserGroupQuery(request);
				if(q1 != null && !q1.equals("")){
					q1 = "UNION " + q1;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return q1;
        }else if(variableName != null && variableName.equals("KEY")){
			return PassTrixEncryptionManager.convertSecretKeyToString.apply(PasstrixCryptoUtil.getDatabaseKey());
		}else if(variableName != null && variableName.equals("CRITERIA1")){
			String q1="";
			return q1;
        }
        // Null and unrecognised names fall through to the parent implementation.
        return super.getVariableValue(viewCtx, variableName);
	}

	/**
	 * Pairs columns with values, validates names, audits rejected names and writes state back just
	 * as ResourceHomeController does. The difference is that MSSQL and PostgreSQL conditions here
	 * are parenthesised, with the column name unquoted and untrimmed.
	 */
	@Override
    public String getSearchCriteria(ViewContext viewCtx){
        String searchColumns = (String) viewCtx.getURLStateParameter("SEARCH_COLUMN");
		if(searchColumns == null) {
            searchColumns = viewCtx.getRequest().getParameter("SEARCH_COLUMN");
        }
        String searchValues = (String) viewCtx.getURLStateParameter("SEARCH_VALUE");
		if(searchValues == null) {
            searchValues = viewCtx.getRequest().getParameter("SEARCH_VALUE");
        }		
        // If either parameter is missing, the method returns the always-true (1 = 1), so the AND
        // chain built in getSQLString stays valid.
        if(searchColumns != null && searchValues != null) { //NO I18N
            String[] columnNames = searchColumns.split(","); //NO I18N
            String[] columnValues = searchValues.split(","); //NO I18N
            int colSize = columnNames.length;
            StringBuilder criteriaString = new StringBuilder();
			for(int count = 0; count < colSize; count++){

				// A rejected column name adds no condition and is audited; only names made of
				// letters, digits, underscores and dots pass.
				if(!columnNames[count].matches("^ *[A-Za-z0-9_.]+ *$")){
					try{
						HttpServletRequest request=viewCtx.getRequest();
						String ipAddress=ClientUtil.getRemoteHost(request);
						String userName=AuthUtil.getUserCredential().getLoginName();
						PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+columnNames[count]);
					}catch(Exception e){
						logger.log(Level.INFO,"Tried to do Unauthorized Access in columnname: {0}",new Object[]{columnNames[count]});
					}
				}else{
			        // Missing values become %% and so match anything; extra values are ignored.
			        String valueMatch = '%' + (count < columnValues.length ? columnValues[count] : "") + '%';        //NO I18N
                    // A separator goes in only after an accepted condition, so skipped columns
                    // leave no dangling AND.
                    if(criteriaString.length() > 0){ //append previous constraint and add AND
                        if(PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) { //MSSQL --> PGSQL NO I18N
                            criteriaString.append(" AND "); //MSSQL --> PGSQL NO I18N
                        }else {
                            criteriaString.append(" && ");
                        }
                    }
					// Escaping runs after the wildcards are added, so both passes see the full
					// pattern.
					valueMatch=ClientUtil.escapeSpecialCharacters(valueMatch);
					valueMatch=TemplateAPI.getEscapedSearchString(valueMatch);
                    if(PersistenceHandler.isMSSQL) { //MSSQL --> PGSQL NO I18N
                        criteriaString.append('(').append(columnNames[count]).append(" LIKE '").append(valueMatch).append("')"); //NOT TO TRANSLATE
                    }
                    else if(PersistenceHandler.isPGSQL){//MSSQL --> PGSQL NO I18N
                        criteriaString.append('(').append(columnNames[count]).append(" LIKE '").append(valueMatch).append("')");
                    }
                    else {
                        // The default dialect casts the column to CHAR and compares it with a
                        // double-quoted literal.
                        criteriaString.append(" CAST(" + columnNames[count] + " AS CHAR) ").append(" LIKE \"").append(valueMatch).append('"');
                    }
				}
            }
            // The raw parameters are saved to view state and URL state, and URL state is read
            // first next time.
            viewCtx.setStateOrURLStateParam("SEARCH_COLUMN",searchColumns);
            viewCtx.setStateOrURLStateParam("SEARCH_VALUE",searchValues);
            viewCtx.setURLStateParameter("SEARCH_COLUMN",searchColumns); //No I18N
            viewCtx.setURLStateParameter("SEARCH_VALUE",searchValues); 	//No I18N
            return criteriaString.toString();
        }
        return "(1 = 1)"; //No I18N 
    }
	
    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception {
			String viewName=viewCtx.getModel().getViewName();
			// Other databases keep this parent query unchanged; only MSSQL and PostgreSQL replace
			// it below.
			String sqlQuery = super.getSQLString(viewCtx);
			// The user ID comes from PasstrixliteUtil, not from the request, and goes through
			// ClientUtil.checkAndEscapeSQLValueString before it is concatenated.
			long userId=PasstrixliteUtil.getUserId();
			// This clause is built for every view and database, so the search state write-back
			// always happens. With MSP off and no search, the clause is WHERE (1 = 1) AND (1 = 1)
			// AND USERID= followed by ClientUtil's output.
			String searchCriteria = " WHERE "+getVariableValue(viewCtx,"MSPRESOURCEIDCRITERIA")+" AND "+getSearchCriteria(viewCtx)+ " AND USERID="+ClientUtil.checkAndEscapeSQLValueString(""+userId);
    	    // For SuperResourceView views, a non-admin result and a failed admin lookup both end
    	    // in the same exception, so no query is returned.
    	    if(viewName != null && viewName.startsWith("SuperResourceView")){ //NO I18N
    	    	boolean isSuperAdmin = false;
    	    	try{
					isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
					if(!isSuperAdmin){
                        throw new Exception("User does not have permission to view this page");
                    }
    	    	}catch(Exception e){
                    throw new Exception("User does not have permission to view this page");
    	    	}
    	    }
			if(PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL){ //MSSQL --> PGSQL NO I18N
				HttpServletRequest request = viewCtx.getRequest();
				// The handler's query gets the WHERE clause appended directly, so it must end
				// where a WHERE can follow.
				sqlQuery=SQLResourceTabViewHandler.getSQLString(request);
				sqlQuery+=" "+searchCriteria;//NO I18N
		    }
            return sqlQuery;
        }
}
