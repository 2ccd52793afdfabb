/*
 * Supplies the SQL pieces, search condition and sort order for the schedule list views, changing
 * the base SQL view controller's behaviour per view name. getVariableValue fills template
 * variables such as MSPCRITERIA_ entries, the language id, the scheduled task string and a list of
 * managed group ids, and passes anything it does not handle to the base class. In cloud mode,
 * getSQLString builds a ScheduleviewDetails through fetchQuery and gives it to the scheduler API
 * instead of returning SQL, and getSorting fixes the order to the schedule name. getSearchCriteria
 * turns the comma-separated SEARCH_COLUMN and SEARCH_VALUE pairs into LIKE conditions and saves
 * both back into the view state.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberSqlViewController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.DiscoveryScheduleUtils;
import com.adventnet.passtrix.schedule.ViewConstructor.ScheduleviewDetails;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class FetchSelectQuery extends PMPEmberSqlViewController {

     private static Logger logger = Logger.getLogger(FetchSelectQuery.class.getName());
    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
		HttpServletRequest request = viewCtx.getRequest();
		Long userID = 1L;
		String viewName= viewCtx.getModel().getViewName();
                // The checks run in order, so the MSPCRITERIA_ prefix, LANGUAGEID and
                // SCHEDULEDTASKS cases apply to every view before any view name is checked. A
                // variable that no branch handles, or one whose branch returns nothing, goes to
                // the base class call at the end.
                if (variableName!=null && variableName.startsWith("MSPCRITERIA_")) {
			return AddUserGroupController.getMSPCriteria(variableName);
		}
        else if ( variableName !=null && variableName.equals("LANGUAGEID")){
            String userName=PasstrixliteUtil.getUserName(request);
            String langId=I18NUtil.getLanguageId(userName);
            return langId;
        }
		else if(variableName !=null && variableName.equals("SCHEDULEDTASKS")){
			return DiscoveryScheduleUtils.getScheduleTaskString();
		}
		else if("SystemScheduleListView".equals(viewName) && "SYSTEM_SCHEDULETYPEID".equals(variableName)){
			return "((Ptrx_ScheduleDisplayName.SCHEDULETYPEID  BETWEEN 1 AND 100) OR (Ptrx_ScheduleDisplayName.SCHEDULETYPEID BETWEEN 1001 AND 1100))";
		}
		else if("UserCreatedScheduleListView".equals(viewName) || "DiscoveryScheduleListView".equals(viewName)){
			// The session user replaces the starting value of 1 only for these two views. It is
			// then used to look up the groups that user manages.
			userID=PMPUtils.getUserIdFromSession(request);
			if(variableName != null && variableName.equals("MANAGEDGROUPS"))
			{
				// Positions are counted so that no comma follows the last id. For ids 4, 7 and 9
				// the result is (4,7,9), and an empty list gives ().
				int len=0;
				ArrayList groupIds = NestedGroupUtils.getManageGroupIds(userID);
				String criteriaManagedGroups = "(";
				Iterator iter = groupIds.iterator();
				int length=groupIds.size();

				while(iter.hasNext()){
					criteriaManagedGroups += (iter.next());
					if(len!=length-1)
						criteriaManagedGroups += ",";
					len++;
				}
				criteriaManagedGroups += ")";
				return criteriaManagedGroups;
			}
			else if(variableName !=null && variableName.equals("SCHEDULEDTASKS")){
				return DiscoveryScheduleUtils.getScheduleTaskString();
			}
			else if(variableName !=null && variableName.equals("PROFILETYPE")){
				// The request value is returned only when it is missing or made up of digits
				// alone, such as 12. Text such as 12a skips this return and reaches the base
				// class.
				String profileType = request.getParameter("profileType");
				if (profileType == null || profileType.matches("^[0-9]+$")) {
					return profileType;
				}
			}
		}
		return super.getVariableValue(viewCtx, variableName);
	}

	@Override
	public String getSQLString(ViewContext viewCtx) throws Exception {
		String sqlString = "";
		String viewName= viewCtx.getModel().getViewName();
		HttpServletRequest request = viewCtx.getRequest();
		Long userID=PasstrixliteUtil.getUserId();
		// In cloud mode the returned SQL stays empty and the query is described by the
		// ScheduleviewDetails handed to the scheduler API. Otherwise the base class builds the
		// SQL.
		if(Boolean.valueOf(StandAloneUtils.IS_CLOUD)){
				ScheduleviewDetails viewObj=fetchQuery(viewCtx);
			PasstrixAPIFactory.getSchedulerAPI().setViewbasedQuery(viewObj);
		} else{
			sqlString = super.getSQLString(viewCtx);
			}
		return sqlString;
	}
        @Override
	  public String getSorting(ViewContext viewCtx) throws Exception {
       if(StandAloneUtils.IS_CLOUD) {
            // In cloud mode this fixed order is used whatever sort the view asks for.
            String sortQuery="ORDER BY PAMCloud_Schedule.SCHEDULENAME";
            return sortQuery;
       }
        return super.getSorting(viewCtx);
    }
      /**
       * Chooses the ScheduleviewDetails constructor by view name. The user-created view also
       * carries the current user id, the discovery view carries the PROFILETYPE request parameter,
       * and any view name not listed gives null. The filter is ALL when SELFILTER is absent.
       */
      public ScheduleviewDetails fetchQuery(ViewContext viewCtx){
               HttpServletRequest request = viewCtx.getRequest();
               String viewType = viewCtx.getModel().getViewName();
               String profileType = null;
               ScheduleviewDetails viewObj=null;
               String userName=PasstrixliteUtil.getUserName(request);
               String langId=I18NUtil.getLanguageId(userName);
               String filterName= request.getParameter("SELFILTER")!= null ? request.getParameter("SELFILTER") : "ALL";

               switch(viewType){
                case "SystemScheduleListView":
                         viewObj=new ScheduleviewDetails(viewType,langId,filterName);break;
                case "UserCreatedScheduleListView":
                     Long userId=PasstrixliteUtil.getUserId();
                     viewObj=new ScheduleviewDetails(viewType,langId,filterName,userId);break;
                case "SuperAdminUserCreatedScheduleListView":
                         viewObj=new ScheduleviewDetails(viewType,langId,filterName);break;
                case "DiscoveryScheduleListView":profileType=request.getParameter("PROFILETYPE");
                         viewObj=new ScheduleviewDetails(viewType,langId,filterName,profileType);break;
                 default:break;
                }
        return viewObj;
		
	}
	@Override
	public String getSearchCriteria(ViewContext viewCtx){

		 String viewName= viewCtx.getModel().getViewName();
		 // A value already stored in the URL state takes priority over the request parameter, so a
		 // search stays in force on later requests that do not send it again.
		 String searchColumns =(String) viewCtx.getURLStateParameter("SEARCH_COLUMN");

		 if( searchColumns == null ){
			 searchColumns = viewCtx.getRequest().getParameter("SEARCH_COLUMN");
		 }

		 String searchValues = (String) viewCtx.getURLStateParameter("SEARCH_VALUE");
		 if( searchValues == null ){
			 searchValues = viewCtx.getRequest().getParameter("SEARCH_VALUE");
		 }

		 if((searchColumns != null ) && (searchValues != null ) )
		 {
			 String[] columnNames = searchColumns.split(",");
			 // Columns and values are paired by position. With columns a,b and the single value x,
			 // column b gets the pattern %%, which matches every non-null value.
			 String[] columnValues = searchValues.split(",");
			 int colSize = columnNames.length;
			 StringBuilder criteriaString = new StringBuilder();
			 for (int count = 0; count < colSize; count++) {
				 // column names go into the query as is, so anything outside this pattern is audited and skipped
				 if(!(columnNames[count].matches("^ *[A-Za-z0-9_.]+ *$"))) {
					 // A failure while auditing is only logged, so the remaining columns are still
					 // processed.
					 try {
					 HttpServletRequest request = viewCtx.getRequest();
					 String ipAddress = ClientUtil.getRemoteHost(request);
					 String userName = AuthUtil.getUserCredential().getLoginName();
					 PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + columnNames[count]);
					 } catch(Exception e) {
						 logger.log(Level.INFO, "Tried to do Unauthorized Access in columnname: {0}",new Object[]{columnNames[count]});
					 }
				 } else {
					 // Each value is wrapped in % wildcards and run through both escape helpers
					 // before it is placed inside quotes.
					 String valueMatch = "%" + (count < columnValues.length ? columnValues[count] : "") + "%";
					 // Conditions are joined with &&, so a row must match every valid column.
					 if (criteriaString.length() > 0) {
						 criteriaString.append(" && ");
					 }
					 valueMatch = ClientUtil.escapeSpecialCharacters(valueMatch);
					 valueMatch=TemplateAPI.getEscapedSearchString(valueMatch);
					 // Most views cast the column to CHAR and use double quotes, so non-text
					 // columns are compared as text. The three schedule views listed here use the
					 // plain column and single quotes.
					 if (!"UserCreatedScheduleListView".equals(viewName) && !"SuperAdminUserCreatedScheduleListView".equals(viewName) && !"DiscoveryScheduleListView".equals(viewName)) {
						 criteriaString.append(" CAST(" + columnNames[count] + " AS CHAR) ").append(" LIKE \"").append(valueMatch).append('\"');
					 } else {
						 criteriaString.append(columnNames[count]).append(" LIKE '").append(valueMatch).append('\'');
					 }
				 }
			 }

			 // Both strings are written back to the state and to the URL state, so the lookups at
			 // the start of this method find them on the next call.
			 viewCtx.setStateOrURLStateParam("SEARCH_COLUMN", searchColumns);
			 viewCtx.setStateOrURLStateParam("SEARCH_VALUE", searchValues);
			 viewCtx.setURLStateParameter("SEARCH_COLUMN", searchColumns);
			 viewCtx.setURLStateParameter("SEARCH_VALUE", searchValues);
			 return criteriaString.toString();
		}
	    return super.getSearchCriteria(viewCtx);
	}
}
