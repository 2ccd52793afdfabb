/*
 * Saves the custom column settings for one user-defined account type and keeps a per-account table
 * view in step. Column lists come from UserDefinedFields.getViewColumns. With at least one view
 * column, it updates or creates the view named UDFAccDetails_ plus the account id and looks up the
 * view's column configuration id. It then applies the search, sort, CSS and Ember settings to that
 * configuration, writes the custom field table and deletes the view's table columns. With no view
 * columns nothing changes and an error message is sent. isAccNameExists checks the view
 * configuration table for an exact name.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UDFAccountCFController extends DefaultViewController implements WebConstants {
    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception {
        boolean isSuccess=false;
        String message = null;
        HashMap requestMap = (HashMap)AuthorizationUtil.getParameterMap(request);
        String accName = request.getParameter("ACCNAME");
        String accountId = request.getParameter("UDFACCOUNTID");
        PasstrixliteUtil.getUserName(request);
        String viewName = "UDFAccDetails_"+accountId;
        HashMap hash = UserDefinedFields.getViewColumns(request);
        String[] viewCols = (String[])hash.get("VIEWCOLS");
        String[] dispCols = (String[])hash.get("DISPCOLS");
        message = "";
        // A missing or empty VIEWCOLS array takes the failure path and changes nothing.
        if(viewCols !=null && viewCols.length>0){
            viewName = "UDFAccDetails_"+accountId;
            // An existing view is updated in place; otherwise a new one is copied from the
            // UDFAccDetails template. Either way the column configuration row exists before the
            // lookup below.
            if(UDFAccountCFController.isAccNameExists(viewName)){
                UDFColumnConfiguration.updateACTableView(viewName,viewCols,dispCols,"com.adventnet.passtrix.client.transformer.UserDefinedFieldsTransformer");
            }else {
                UDFColumnConfiguration.createACTableViewFromTemplate("UDFAccDetails",viewName,viewCols,dispCols,"com.adventnet.passtrix.client.transformer.UserDefinedFieldsTransformer");
            }
            // comparison 0: equal
            DataObject dobj = PersistenceHandler.getObjects("ACColumnConfigurationList",new Criteria(new Column("ACColumnConfigurationList","NAME"),viewName,0));
            // The configuration id from this lookup keys every update that follows. It relies on
            // the previous step having created or kept a row with this name.
            Long confId = (Long)dobj.getFirstValue("ACColumnConfigurationList","NAME_NO");
            UserDefinedFields.UpdateACColumnConfigurationSearchAndSort(confId,new String[]{"TAGS"},"false","false");
            UserDefinedFields.UpdateACColumnConfigurationCSSAndHeaderInvisible(confId,"IS_FAVOURITE","favourite_personal_icon",false);
            UserDefinedFields.addEmberColumnConfiguration(confId);
            UserDefinedFields.addEmberColumnConfigurationProperties(confId);
            // new Long(accountId) throws NumberFormatException when UDFACCOUNTID is missing or not
            // numeric. By then the view and its column settings have already been changed.
            String message1 = UserDefinedFields.updateCustomFieldTable("Ptrx_UDFAccCustAtri",request,true,new Long(accountId));
            UserDefinedFields.deleteACTableColumns(viewName);
            // The reply joins the message naming the account with the text returned by
            // updateCustomFieldTable.
            message = I18NUserUtil.getMsg("java.UDFAccountCFController.Custom_Fields_for__accName",accName)+message1;
            isSuccess=true;
        }else{
            message = I18NUserUtil.getMsg("java.AddUDFAccountsController.Aleast_one_column_should_be");
        }
        return WebViewAPI.sendResponse(request, response, isSuccess, message, null);
    }
    /**
     * Treats the presence of the ViewConfiguration table in the result of an exact-name query
     * (comparison 0) as proof that the view exists.
     */
    public static boolean isAccNameExists(String viewName) throws Exception{
        boolean isExists=false;
        Criteria cr = new Criteria(new Column("ViewConfiguration","VIEWNAME"),viewName,0);
        DataObject dataObj = PersistenceHandler.getObjects("ViewConfiguration",cr);
        if(dataObj.containsTable("ViewConfiguration")){
            isExists = true;
        }
        return isExists;
    }
}
