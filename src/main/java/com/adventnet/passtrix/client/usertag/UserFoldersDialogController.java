/*
 * Builds the JSON model for the user-folder dialogs, choosing its content by the view name of the
 * request. Account and resource ids come from request parameters and folder data comes from the
 * user-folders controller for the current user. The two private helpers feed it: one queries
 * account and resource names, the other keeps only mapped folders. Each dialog starts from a
 * default sub-form template and add-to-folders layout, which some views then override.
 */
package com.adventnet.passtrix.client.usertag;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.userfolder.UserResourceAssociateDisassociateFolders;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class UserFoldersDialogController extends DefaultViewController {

    private static final Logger LOGGER = Logger.getLogger(UserFoldersDialogController.class.getName());

    /**
     * Adds nothing to the default view model; the dialog content is built only in getModelAsJSON.
     */
    public void updateViewModel(ViewContext viewCtx) throws Exception {
        super.updateViewModel(viewCtx);
    }

    /**
     * Returns the form-details object for the current view. A view name matching no case gets only
     * the three default keys. A null view name makes the string switch throw NullPointerException.
     */
    public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
        HttpServletRequest request = viewContext.getRequest();
        String viewName = viewContext.getModel().getViewName();
        Long userId = PasstrixliteUtil.getUserId();
        String[] accountIds = AuthorizationUtil.getParameterValues(request, "ACCOUNTID");
        String[] resourceIds = AuthorizationUtil.getParameterValues(request, "RESOURCEID");

        JSONObject formDetails = new JSONObject();
        formDetails.put("viewName", viewName);
        formDetails.put("templateName", "components/subForm");
        formDetails.put("layoutName", "components/add-to-folders");

        switch (viewName) {
            case "AddToFolders": {
                String folderId = request.getParameter("FOLDERID");
                // A missing ISBULK parameter counts as bulk. Any value other than "true" (case
                // ignored), such as "yes", gives false.
                Boolean fromBulk =  Boolean.valueOf(Optional.ofNullable(request.getParameter("ISBULK")).orElse("true"));

                UserFoldersController.Result<ArrayList<JSONObject>> folderResult = UserFoldersController.Actions.listFoldersCreatedByUserWithAccountMappedStatus(userId, accountIds, fromBulk);

                // Drops the folder the accounts are being moved from. Ids are compared as strings,
                // so a parameter "42" removes the folder whose id is the number 42.
                if (Objects.nonNull(folderId)) {
                    folderResult.setResult((ArrayList<JSONObject>) folderResult.result.stream()
                                                    .filter(jsonObject -> !String.valueOf(jsonObject.get("id"))
                                                            .equals(folderId))
                                                            .collect(Collectors.toList()));
                }

                // The account ids are sent back inside the folder data so the form can submit them
                // again.
                formDetails.put("folderData", folderResult.toJSON().put("accountId", accountIds));

                // resource level mapping
                if(resourceIds!=null && resourceIds.length > 0)
                {
                    // Passes false instead of the request's bulk flag. Only folders already mapped
                    // at resource level are kept for the form.
                    UserFoldersController.Result<ArrayList<JSONObject>> folderDataResult = UserFoldersController.Actions.listFoldersCreatedByUserWithResourceMappedStatus(userId,resourceIds,false);
                    ArrayList<JSONObject> mappedFolderInResLevel = getMappedFoldersInResLevel(folderDataResult.result);
                    formDetails.put("resourceFolderData", mappedFolderInResLevel);
                }
                formDetails.put("isBulk", fromBulk);
                // Runs even when no RESOURCEID parameter was sent, so the helper is called with
                // whatever the request gave.
                formDetails.put("resourceName", UserResourceAssociateDisassociateFolders.getResourceNamesList(resourceIds));
                formDetails.put("accountName", UserResourceAssociateDisassociateFolders.getAccountNamesList(accountIds));
                break;
            }
            case "RemoveFromFolder": {
                String folderId = request.getParameter("FOLDERID");
                // No lookup is made here. The dialog only needs the selected accounts, the
                // bulk-delete flag and the folder being removed from.
                formDetails.put("folderData", new JSONObject()
                                                .put("accountId", accountIds)
                                                .put("isBulkDelete", true)
                                                .put("folderId", folderId));
                break;
            }
            case "DeleteFolder": {
                // A missing FOLDERID becomes "0", so the folder lookup runs with id 0. A
                // non-numeric value makes Long.valueOf throw NumberFormatException.
                String folderId = Optional.ofNullable(request.getParameter("FOLDERID")).orElse("0");
                formDetails.put("layoutName", "components/remove-folder-confirm");
                formDetails.put("folderData", UserFoldersController.Actions.getFolderInfo(userId, Long.valueOf(folderId)).toJSON());
                formDetails.put("DeleteFolder", true);
                formDetails.put("title", I18NUserUtil.getMsg("java.menuItem.userFolderRemoveTitle"));
                break;
            }
            case "SelectedAccounts": {
                formDetails.put("layoutName", "selected-accounts-list");
                formDetails.put("accountDetails", getAccountResourceName(accountIds));
                formDetails.put("description", I18NUserUtil.getMsg("java.userfolder.account.selectedDescription"));
                break;
            }
        }
        return formDetails;
    }

    /**
     * Returns one object per selected account, each with its resource's id and name. A null or
     * empty id array returns an empty list without running a query.
     */
    private static ArrayList<JSONObject> getAccountResourceName(String[] accountIdStrArr) {

        ArrayList<JSONObject> accountResourceList = new ArrayList<JSONObject>();

        if (accountIdStrArr != null && accountIdStrArr.length > 0) {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"));
            query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"));
            query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"));

            // Joins each account to its resource through the shared RESOURCEID column so one row
            // carries both names.
            query.addJoin(new Join(Table.getTable("Ptrx_Account"), Table.getTable("Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 1));
            // Ids are parsed before the try block. A non-numeric id therefore throws
            // NumberFormatException to the caller instead of being logged.
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Arrays.stream(accountIdStrArr).mapToLong(Long::parseLong).toArray(), 8));

            // Orders rows by resource name first, then by login name within each resource.
            List<SortColumn> sortColumnList = new ArrayList<SortColumn>();
            sortColumnList.add(new SortColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), true));
            sortColumnList.add(new SortColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"), true));

            query.addSortColumns(sortColumnList);
            // Both the query helper and the data set are closed when the block exits, even after
            // an error.
            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query, true);) {
                while (dataSet.next()) {
                    JSONObject accObj = new JSONObject();
                    accObj.put("accountId", dataSet.getLong("ACCOUNTID"));
                    accObj.put("resourceId", dataSet.getLong("RESOURCEID"));
                    accObj.put("accountName", dataSet.getString("LOGINNAME"));
                    accObj.put("resourceName", dataSet.getString("RESOURCENAME"));
                    accountResourceList.add(accObj);
                }
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            }
        }
        return accountResourceList;
    }

    /**
     * Keeps folders whose isMapped value equals Boolean true. A string "true" would not match. A
     * folder without the key makes org.json's get throw.
     */
    private ArrayList<JSONObject> getMappedFoldersInResLevel(ArrayList<JSONObject> result)
    {
        ArrayList<JSONObject> mappedFolders = new ArrayList<JSONObject>();

        for(JSONObject folderObj : result)
        {
            if(folderObj.get("isMapped").equals(true))
            {
                mappedFolders.add(folderObj);
            }
        }

        return mappedFolders;
    }
}
