/*
 * Saves which columns of a helpdesk application are selected and whether column filtering is on,
 * then answers through WebViewAPI.sendResponse. The application is found from the appName
 * parameter and selectedColumnIds is parsed into ids. Rows with those ids are set enabled, and all
 * other rows of the same application are set disabled. The filter flag is then switched only if
 * the requested state differs from the stored one. Each successful save is audited with a reason
 * message. Any exception is logged and sent back as a failed response instead of being thrown.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HelpDeskColumnSelect extends DefaultViewController implements WebConstants{
	 private static Logger logger = Logger.getLogger(HelpDeskColumnSelect.class.getName());

    public ActionForward processViewEvent(ViewContext viewCtx,
                                    HttpServletRequest request,
                                    HttpServletResponse response,
                                    String eventType) throws Exception {
        String message = "";
        boolean isSuccess = true;
        try{
            String appName = request.getParameter("appName");
            Long appId = HelpDeskUtil.getHelpDeskAppId(appName);
            // The stored state is read before anything changes, so it can be compared with the
            // requested state further down.
            boolean isHelpDeskColumnFilterOld = HelpDeskUtil.isHelpDeskColumnFilterEnabled(appName);

            String loginUser = PasstrixliteUtil.getUserName(request);
            String ipAddress = ClientUtil.getRemoteHost(request);

            String selectedColumnIds = request.getParameter("selectedColumnIds");
            String isSelected = request.getParameter("isSelectiveColumns");
            boolean isHelpDeskColumnFilterNew = false;
            // Only the exact text true, ignoring surrounding spaces, turns filtering on. A missing
            // value or any other value means off.
            if(isSelected != null && isSelected.trim().equals("true")){
                isHelpDeskColumnFilterNew = true;
            }
            //manual traversal and converting to Long array
            ArrayList<Long> selectedColumnIdList = new ArrayList<Long>();
            String columnid="";
            // Tokens that fail MSPUtil.isValid are dropped, and repeated commas produce no empty
            // tokens. A missing selectedColumnIds makes the tokenizer throw, which leads to the
            // error response.
            StringTokenizer stoken = new StringTokenizer(selectedColumnIds,",");
            while(stoken.hasMoreTokens()) {
                columnid = stoken.nextToken();
                if(MSPUtil.isValid(columnid)){
                    selectedColumnIdList.add(Long.valueOf(columnid));
                }
            }
            Long[] columnIdArray = selectedColumnIdList.toArray(new Long[0]);
            // comparators: 0 = equal, 8 = in, 9 = not in
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"), appId, 0);
            // Both conditions are built on the same application condition. Together they split
            // that application's columns into the selected ids and all the rest.
            Criteria columnIdCri = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID"), columnIdArray, 8));
            Criteria otherColumnCri = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID"), columnIdArray, 9));
            // Rows are changed in memory and saved with one update for each DataObject. Each block
            // is skipped when no rows match.
            DataObject columnDo = PersistenceHandler.getObjects("Ptrx_HelpDeskAppColumns",columnIdCri);
            if(columnDo != null && columnDo.containsTable("Ptrx_HelpDeskAppColumns")) {
                Iterator<Row> columnRowItr = columnDo.getRows("Ptrx_HelpDeskAppColumns");
                while(columnRowItr.hasNext()) {
                    Row row = columnRowItr.next();
                    row.set("IS_ENABLED", true);
                    columnDo.updateRow(row);
                }
                PersistenceHandler.update(columnDo);
            }
            DataObject otherColumnDo = PersistenceHandler.getObjects("Ptrx_HelpDeskAppColumns",otherColumnCri);
            if(otherColumnDo != null && otherColumnDo.containsTable("Ptrx_HelpDeskAppColumns")) {
                Iterator<Row> columnRowItr = otherColumnDo.getRows("Ptrx_HelpDeskAppColumns");
                while(columnRowItr.hasNext()) {
                    Row row = columnRowItr.next();
                    row.set("IS_ENABLED", false);
                    otherColumnDo.updateRow(row);
                }
                PersistenceHandler.update(otherColumnDo);
            }
            message = I18NUtil.getMsg("java.SelectiveHelpDeskColumn.updated_successfully");
            String reason = "";
            // Off to on enables the filter and on to off disables it. Any other pair, on to on or
            // off to off, is recorded as a modification.
            if(!isHelpDeskColumnFilterOld && isHelpDeskColumnFilterNew){
                reason = "java.HelpDeskUtil.Reason.ColumnFilter_enabled";
                HelpDeskUtil.enableColumnFilter(appName);
            }
            else if(isHelpDeskColumnFilterOld && !isHelpDeskColumnFilterNew){
                HelpDeskUtil.disableColumnFilter(appName);
                reason = "java.HelpDeskUtil.Reason.ColumnFilter_disabled";
            }
            else{
                reason = "java.HelpDeskUtil.Reason.ColumnFilter_modified";
            }

            if(MSPUtil.isValid(reason)){
                // The message comes from the default resource bundle with the application's
                // display name filled in. The localized not-applicable text is passed first and
                // the login user second.
                PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser,
                        ipAddress, AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), reason, new String[]{HelpDeskUtil.getAppDisplayName(appName)}));
            }

        }
        catch(Exception ex){
            // Any failure, including one after some rows were already updated, sets isSuccess to
            // false and uses the error message.
            logger.log(Level.SEVERE, "Exception while saving selective helpdesk columns", ex);
            message = I18NUtil.getMsg("java.SelectiveHelpDeskColumn.Error_while_saving");
            isSuccess = false;
        }
        return WebViewAPI.sendResponse(request, response, isSuccess, message, null);
     }
}
