/*
 * Manages folders that each user creates to group their own accounts and resources: creating,
 * renaming and deleting folder rows, mapping accounts or resources into folders, and building tree
 * nodes and table-view details for the UI. Actions is the entry layer; it calls UserFolder for
 * data access and wraps each outcome in a Result that holds a status, a localized reason and a
 * value. JSTreeHandler turns folder rows into tree node JSON and reads the user's preferred view
 * to find a pinned folder, and UserFolder.canDelete reads that same pin to refuse deleting a
 * pinned folder. Rename and delete act for the logged-in user taken from PasstrixliteUtil, while
 * the listing and mapping calls take the user id as a parameter. Most failures are logged and
 * turned into false, empty or default results rather than thrown.
 */
package com.adventnet.passtrix.client.usertag;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AjaxTreeUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFoldersController {
    /**
     * Prefix shared by tree node ids, group ids and the stored preferred-view value ("UserFolders"
     * followed by a folder id, e.g. "UserFolders42"); getPinnedFolderId and getPinnedFolderJson
     * strip it to get the id back, so stored values written with any other prefix would no longer
     * be recognised as folders.
     */
    public final static String IDENTIFIER = "UserFolders";
    private static final Logger LOGGER = java.util.logging.Logger.getLogger(UserFoldersController.class.getName());


    static class Constants {
        /**
         * Node type passed to AjaxTreeUtils.constructJson for both the folder header node and
         * every folder node.
         */
        final static String NODE_TYPE = "predefined";
    }


    /**
     * The setting is inverted: folders are on unless DISABLE_USERFOLDER is set, and any failure
     * while reading the setting reports the feature as off.
     */
    public static Boolean isFeatureEnabled() {
        try {
            return !PMPUtils.isSettingEnabled("DISABLE_USERFOLDER");
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
        return false;
    }

    /**
     * loginUser is passed as both user arguments of the audit call; a failure is logged and
     * reported as false rather than thrown.
     */
    public static Boolean addUserAudit(String loginUser, String ipAddress, String type, String message) {
        try {
            PersistenceHandler.userAudit(loginUser, loginUser, ipAddress, type, message);
            return true;
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
        return false;
    }


    /**
     * Plain text substitution on a raw SQL string: the exact left-join clause for Ptrx_Account is
     * kept, and a join of the given kind to the folder-account mapper, limited to folderId, is
     * appended after it. For example, join "inner" and folderId "5" append "inner join
     * PTRX_USERFOLDERACCOUNTMAPPER on ... FOLDERID=5". String.replace changes every occurrence,
     * and a query that lacks the clause with exactly this casing and spacing comes back unchanged,
     * with no folder filter added.
     */
    public static String applyQueryChangesForAllmyPasswordQuery(String sqlQuery, String folderId, String join){
        String oldChar = "left join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID";
        String newChar = oldChar + " " + join + " join PTRX_USERFOLDERACCOUNTMAPPER on Ptrx_Account.accountid=PTRX_USERFOLDERACCOUNTMAPPER.accountid and PTRX_USERFOLDERACCOUNTMAPPER.FOLDERID=" + folderId;
        return sqlQuery.replace(oldChar, newChar);
    }

    public static class Actions {

        /**
         * Creates a folder for userId after a duplicate-name check; the Result starts as a failure
         * and is switched to success only after the insert returns a new id, which becomes the
         * Result value.
         */
        public static Result<Long> createNewFolder(Long userId, String name) {
            Result<Long> result = new Result<>(false, "Unable to create folder"); // Default error reason
            try {
                // Null means the user already owns a folder with exactly this name, so no row is
                // inserted.
                String generatedName = UserFolder.getNewNameForUserFolder(userId, name);
                if (null != generatedName && !generatedName.isEmpty()) {
                    Long newFolderId = UserFolder.addNewUserFolderInDB(userId, generatedName);
                    result.setResult(newFolderId);
                    // status is set through the field directly; the audit-style reason is then
                    // replaced by the localized create message.
                    result.status = true; // Revert status to success
                    result.setReason(I18NUserUtil.getMsg("java.audit.userfolder.create.reason", generatedName));
                    return result;
                } else {
                    // Duplicate-name path: status stays false and only the reason changes.
                    return result.setReason(I18NUserUtil.getMsg("java.userfolder.addtofolders.duplicatename"));
                }
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            }

            // Reached only after an exception, because both branches above return; this generic
            // reason replaces the default one.
            result.setReason("Error occured in folder creation. Check logs for more info");
            return result;
        }


        /**
         * Renames one of the logged-in user's folders, found by its current name. A missing name
         * or a folder not owned by that user throws IllegalAccessException from the Optional
         * checks, which the catch turns into the generic failure reason.
         */
        public static Result<Long> renameFolder(String oldName, String name) {

            Result<Long> result = new Result<>(false, "Unable to rename the folder"); // Default error reason
            Long loggedInUserId = PasstrixliteUtil.getUserId();
            try {
                Long folderId = Optional.ofNullable(UserFolder.getFolderIdFromName(loggedInUserId, oldName)).orElseThrow(() -> new IllegalAccessException("Unable to find folder id for the given name and userid."));
                // Acts as an ownership check: the folder id must also match a row with the
                // logged-in user's USERID, or the rename stops here.
                Row userFolderRow = Optional.ofNullable(UserFolder.getFolderRowObjectForUser(loggedInUserId, folderId)).orElseThrow(() -> new IllegalAccessException("Unable to find folder for the given name and userid."));
                // Renaming to the current name fails this check, since the lookup finds the folder
                // itself, so it is reported as a duplicate name.
                if (UserFolder.canFolderBeRenamed(loggedInUserId, name)) {
                    UserFolder.renameFolder(folderId, name);
                    result.setResult(folderId);
                    result.setStatus(true);
                    result.setReason(I18NUserUtil.getMsg("java.audit.userfolder.modify.reason", oldName, name));
                } else {
                    result.setReason(I18NUserUtil.getMsg("java.userfolder.addtofolders.duplicatename"));

                }
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
                result.setReason("Error occured in folder rename. Check logs for more info");
            }

            return result;
        }

        /**
         * Deletes a folder of the logged-in user; UserFolder.deleteFolder catches its own errors
         * and returns false for a pinned folder, so stat reflects both the pin rule and database
         * failures.
         */
        public static Result<Boolean> deleteFolder(Long folderId) throws Exception {
            Long loggedInUserId = PasstrixliteUtil.getUserId();
            Boolean stat = UserFolder.deleteFolder(folderId, loggedInUserId);
            try {
                // The Boolean stat also becomes the Result value, so callers can read success from
                // either status or result.
                return new Result<>(stat, stat ? I18NUserUtil.getMsg("java.audit.userfolder.delete.reason") : I18NUserUtil.getMsg("java.audit.userfolder.delete.reason.fail"), stat);
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);

            }

            // Used only when looking up the localized message throws; the reason falls back to
            // plain "Success" or "Failed".
            return new Result<>(stat, stat ? "Success" : "Failed", stat);
        }

        /**
         * Lists every folder the user owns with isMapped forced to false; the bulk paths use it
         * because no single account or resource decides which folders are checked.
         */
        public static Result<ArrayList<JSONObject>> listFoldersCreatedByUser(Long userId) {
            ArrayList<JSONObject> userFolderObjects = UserFolder.getFolderDetailsOwnedByUser(userId);
            userFolderObjects.forEach(folderObj -> folderObj.put("isMapped", false));

            return new Result<>(true, "success", userFolderObjects);
        }

        /**
         * Folder JSON stores "id" as a string (see folderDetailsCreatedByUser); JSONObject.getLong
         * parses it, so contains compares Long with Long against the mapped ids.
         */
        public static Result<ArrayList<JSONObject>> listFoldersCreatedByUserWithAccountMappedStatus(Long userId, Long accountId) {

            ArrayList<Long> mappedFolderIds = UserFolder.getFolderIdsMappedForAccountByUser(userId, accountId);
            ArrayList<JSONObject> userFolderObjects = UserFolder.getFolderDetailsOwnedByUser(userId);
            userFolderObjects.forEach(folderObj -> {
                folderObj.put("isMapped", mappedFolderIds.contains(folderObj.getLong("id")));
            });

            return new Result<ArrayList<JSONObject>>(true, "success", userFolderObjects);
        }

        /**
         * Only the first account id is used when not in bulk mode; Long.valueOf throws
         * NumberFormatException for a non-numeric id, and fromBulk must not be null because it is
         * unboxed.
         */
        public static Result<ArrayList<JSONObject>> listFoldersCreatedByUserWithAccountMappedStatus(Long userId, String[] accountId, Boolean fromBulk) {

            if (accountId == null || accountId.length <= 0) {
                return new Result<>(false, "failed");
            }
           Result<ArrayList<JSONObject>> rtnObj = !fromBulk ? listFoldersCreatedByUserWithAccountMappedStatusWithSelectedSort(userId, Long.valueOf(accountId[0])) : listFoldersCreatedByUser(userId);
            /*
            when from bulk, do not sort by status
             */
            return rtnObj;
        }

        /**
         * Same rule as the account variant: a null or empty array fails, a single-item view uses
         * only resourceIds[0] with mapped-first order, and bulk returns every folder unmapped.
         */
        public static Result<ArrayList<JSONObject>> listFoldersCreatedByUserWithResourceMappedStatus(Long userId, String[] resourceIds, Boolean isBulk) {
            if (resourceIds == null || resourceIds.length == 0) {
                return new Result<>(false, "failed");
            }
            return !isBulk ? listFoldersCreatedByUserWithResourceMappedStatusWithSelectedSort(userId, Long.valueOf(resourceIds[0])) : listFoldersCreatedByUser(userId);
        }

        /**
         * Orders folders so mapped ones come first and unmapped ones after, each group keeping the
         * NAME order of the folder query. Example: folders A, B, C with only B mapped to the
         * account give B, A, C, with isMapped true only on B. A null or non-positive accountId
         * returns a failed Result with no value.
         */
        public static Result<ArrayList<JSONObject>> listFoldersCreatedByUserWithAccountMappedStatusWithSelectedSort(Long userId, Long accountId) {

            if (accountId != null && accountId > 0) {
                ArrayList<JSONObject> selectedFolders = new ArrayList<>();
                ArrayList<JSONObject> unSelectedFolders = new ArrayList<>();
                ArrayList<Long> mappedFolderIds = UserFolder.getFolderIdsMappedForAccountByUser(userId, accountId);
                ArrayList<JSONObject> userFolderObjects = UserFolder.getFolderDetailsOwnedByUser(userId);
                userFolderObjects.forEach(folderObj -> {
                    Boolean isMapped = mappedFolderIds.contains(folderObj.getLong("id"));
                    folderObj.put("isMapped", isMapped);
                    if (isMapped) {
                        selectedFolders.add(folderObj);
                    } else {
                        unSelectedFolders.add(folderObj);
                    }
                });

                //merging selected and Unselected folders
                unSelectedFolders.forEach(userFolderObject -> {
                    selectedFolders.add(userFolderObject);
                });

                // selectedFolders now holds every folder once: the mapped ones followed by the
                // unmapped ones.
                return new Result<ArrayList<JSONObject>>(true, "success", selectedFolders);
            }

            return new Result<ArrayList<JSONObject>>(false, "failed");
        }

        /**
         * Adds first and removes second, and each step re-reads the current mappings. If folder 7
         * is in both lists and account 3 was not yet in it, the add inserts (3, 7) and the removal
         * then finds and deletes it, so 7 ends unmapped. Either helper returns true for a null or
         * empty folder list, so callers may pass only one list. The reason is always empty.
         */
        public static Result<Boolean> configureMapping(Long userId, String[] accountIds, String[] selFolders, String[] delSeleFolders) {
            Boolean addFolderStatus = UserFolder.mapAccountsToFolders(userId, accountIds, selFolders);
            Boolean removeFolderStatus = UserFolder.removeFolderMappingforAccounts(userId, accountIds, delSeleFolders);
            Result<Boolean> result = new Result<>(addFolderStatus && removeFolderStatus, "");

            return result;
        }

        /**
         * Resource counterpart of the account sort: mapped folders first, then unmapped ones, each
         * in NAME order; a null or non-positive resourceId gives a failed Result.
         */
        public static Result<ArrayList<JSONObject>> listFoldersCreatedByUserWithResourceMappedStatusWithSelectedSort(Long userId, Long resourceId) {

            if (resourceId != null && resourceId > 0) {
                ArrayList<JSONObject> selectedFolders = new ArrayList<>();
                ArrayList<JSONObject> unSelectedFolders = new ArrayList<>();
                ArrayList<Long> mappedFolderIds = UserFolder.getFolderIdsMappedForResourceByUser(userId, resourceId);
                ArrayList<JSONObject> userFolderObjects = UserFolder.getFolderDetailsOwnedByUser(userId);
                userFolderObjects.forEach(folderObj -> {
                    Boolean isMapped = mappedFolderIds.contains(folderObj.getLong("id"));
                    folderObj.put("isMapped", isMapped);
                    if (isMapped) {
                        selectedFolders.add(folderObj);
                    } else {
                        unSelectedFolders.add(folderObj);
                    }
                });

                //merging selected and Unselected folders
                unSelectedFolders.forEach(userFolderObject -> {
                    selectedFolders.add(userFolderObject);
                });

                return new Result<ArrayList<JSONObject>>(true, "success", selectedFolders);
            }

            return new Result<ArrayList<JSONObject>>(false, "failed");
        }

        /**
         * Resource counterpart of configureMapping with the same add-then-remove order, so a
         * folder in both lists ends unmapped for the given resources.
         */
        public static Result<Boolean> configureResourceFolderMapping(Long userId, String[] resourceIds, String[] selFolders, String[] delSeleFolders) {
            Boolean addFolderStatus = UserFolder.mapResourceToFolders(userId, resourceIds, selFolders);
            Boolean removeFolderStatus = UserFolder.removeFolderMappingForResources(userId, resourceIds, delSeleFolders);
            Result<Boolean> result = new Result<>(addFolderStatus && removeFolderStatus, "");

            return result;
        }

        /**
         * Folder details are looked up by folderId alone; userId only feeds canDelete, which
         * checks that user's pinned views. A missing folder gives an empty JSON holding only
         * canDelete, and any exception gives a failed Result.
         */
        public static Result<JSONObject> getFolderInfo(Long userId, Long folderId) {
            try {
                Result<JSONObject> result = new Result<>(true, "");
                result.result = UserFolder.getFolderDetailsByFId(folderId);
                result.result.put("canDelete", UserFolder.canDelete(folderId, userId));
                return result;
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            }

            return new Result<>(false, "Failed to retrive");
        }
    }


    /* Implementation of the Result class for returning both status, result and a reason for both failed and succeeded scenarios */
    public static class Result<T> {
        /**
         * Package-private fields so Actions can set them directly as well as through the chaining
         * setters; the two-argument constructor leaves result null.
         */
        Boolean status;
        String reason;
        T result;

        public Result(Boolean status, String reason) {
            this.status = status;
            this.reason = reason;
            this.result = null;
        }

        public Result(Boolean status, String reason, T result) {
            this.status = status;
            this.reason = reason;
            this.result = result;
        }

        public Boolean status() {
            return status;
        }

        public Result<T> setStatus(Boolean status) {
            this.status = status;
            return this;
        }

        public String reason() {
            return reason;
        }

        public Result<T> setReason(String reason) {
            this.reason = reason;
            return this;
        }

        public T result() {
            return result;
        }

        public Result<T> setResult(T result) {
            this.result = result;
            return this;
        }

        /**
         * org.json drops a key whose value is null, so "value" is absent when no result was set
         * and "status" is absent when status is null.
         */
        public JSONObject toJSON() {
            JSONObject rtnJson = new JSONObject();
            rtnJson.put("status", status);
            rtnJson.put("value", result);
            rtnJson.put("reason", reason);

            return rtnJson;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "status=" + status +
                    ", reason='" + reason + '\'' +
                    ", result=" + result +
                    '}';
        }

        /**
         * Logs at FINE, so the line only appears when the given logger is set to FINE or finer.
         */
        public void log(Logger loggerInsance) {
            loggerInsance.fine("[DEBUG] | [Result] = " + this.toString());
        }
    }


    public static class JSTreeHandler {
        /**
         * Order matters: UserFolder.canDelete reads index 0 as the auto logon tab and index 1 as
         * the password tab when looking up pinned folders.
         */
        public static ArrayList<String> allowedViews = new ArrayList<String>();
        /**
         * One AjaxTreeUtils instance shared by all calls to build node JSON.
         */
        private static AjaxTreeUtils ajaxTreeUtilInst = new AjaxTreeUtils();

        static {
            allowedViews.add("AutoLogonTab");
            allowedViews.add("PasswordTab");
        }

        /**
         * Needs userId, passType, name and id in folderInfo; passType and name are cast to String
         * and HTML-encoded. For id 12, groupId becomes "UserFolders12" and tableViewParams becomes
         * "&GROUPID=12", matching the tree node id built in constructNodeJsonForFolder.
         */
        private static JSONObject getTableViewDetailsForFolderNode(JSONObject folderInfo) {
            JSONObject tabelDetails = new JSONObject();
            tabelDetails.put("userId", folderInfo.get("userId"));
            tabelDetails.put("passType", PasstrixliteUtil.encodeHTML((String) folderInfo.get("passType")));
            tabelDetails.put("groupType", IDENTIFIER);
            tabelDetails.put("viewTitle", PasstrixliteUtil.encodeHTML((String) folderInfo.get("name")));
            tabelDetails.put("tableViewName", PasstrixliteUtil.encodeJavaScript(MSPUtil.getViewName(IDENTIFIER)));
            tabelDetails.put("childTableLayoutName", "components/" + IDENTIFIER);
            tabelDetails.put("isShowResourcesPasswords", false);
            tabelDetails.put("groupId", IDENTIFIER + folderInfo.get("id"));
            tabelDetails.put("tableViewParams", "&GROUPID=" + folderInfo.get("id"));
            tabelDetails.put("folderId", folderInfo.get("id"));

            return tabelDetails;
        }

        /**
         * Reads the per-tab preferred view (RESOURCETABVIEW for PasswordTab, HOMETABVIEW for
         * AutoLogonTab) and returns the folder id when it names a folder, e.g. "UserFolders42"
         * gives 42. Any other view name, a non-folder preference or an unparsable suffix gives 0,
         * which callers treat as no pinned folder.
         */
        static Long getPinnedFolderId(Long userId, String viewName) {
            try {
                String upView = null;
                if ("PasswordTab".equals(viewName)) {
                    upView = AutoLogonHelperUtil.getUserPreferredView("RESOURCETABVIEW", userId);
                } else if ("AutoLogonTab".equals(viewName)) {
                    upView = AutoLogonHelperUtil.getUserPreferredView("HOMETABVIEW", userId);
                }

                if (upView != null && upView.startsWith(IDENTIFIER)) {
                    return Long.valueOf(upView.replace(IDENTIFIER, "").trim());
                }
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            }
            return 0L;
        }

        /**
         * Chooses the default-pin icon only for the pinned folder; pinnedFolderId must not be null
         * because it is unboxed for the comparison.
         */
        private static String getNodeIcon(Long pinnedFolderId, Long folderId) {
            String icon = "icon-pin tr-icons treePin";
            if (pinnedFolderId > 0 && pinnedFolderId.equals(folderId)) {
                icon = "icon-default-pin tr-icons treePinDefault";
            }
            return icon;
        }

        /**
         * Builds the link for a folder node: AutoLogonTab gets its own page, and every other view
         * name falls back to PasswordTab. passType and name are URL-encoded; a missing viewName
         * throws inside the try and yields an empty URL.
         */
        private static String getURLForFolderNode(JSONObject folderInfo) {
            String url = "";
            try {
                String viewName = folderInfo.get("viewName").toString();
                if ("AutoLogonTab".equals(viewName)) {
                    url = "AutoLogonTab.ec?USERID=" + folderInfo.get("userId") + "&PASSTYPE=" + PasstrixliteUtil.encodeURL(String.valueOf(folderInfo.get("passType"))) + "&GROUP_TYPE=" + IDENTIFIER + "&viewTitle=" + PasstrixliteUtil.encodeURL(String.valueOf(folderInfo.get("name"))) + "&GROUPID=" + folderInfo.get("id") + "&tableViewName=" + MSPUtil.getViewName(IDENTIFIER);
                } else {
                    url = "PasswordTab.ec?USERID=" + folderInfo.get("userId") + "&PASSTYPE=" + PasstrixliteUtil.encodeURL(String.valueOf(folderInfo.get("passType"))) + "&GROUP_TYPE=" + IDENTIFIER + "&viewTitle=" + PasstrixliteUtil.encodeURL(String.valueOf(folderInfo.get("name"))) + "&tableViewName=" + MSPUtil.getViewName(IDENTIFIER) + "&GROUPID=" + folderInfo.get("id");
                }
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            }
            return url;
        }


        /**
         * Expects getFolderJsonForTree to have already added passType, pinnedFolderId and viewName
         * to folderInfo; getLong on pinnedFolderId throws if that key is missing.
         */
        private static JSONObject constructNodeJsonForFolder(JSONObject folderInfo, ArrayList<String> openedNodes) {

            JSONObject node = ajaxTreeUtilInst.constructJson(IDENTIFIER + folderInfo.get("id").toString(), IDENTIFIER, folderInfo.getString("name"), false, getNodeIcon(folderInfo.getLong("pinnedFolderId"), folderInfo.getLong("id")), getURLForFolderNode(folderInfo), false, Constants.NODE_TYPE, folderInfo.getLong("userId"), openedNodes, getTableViewDetailsForFolderNode(folderInfo));
            node.put("folderId", folderInfo.get("id"));

            return node;
        }

        //Header Node Operations
        public static JSONObject getNodeJSONForFolderHeader(Long userId, String viewName, Boolean isWCAGEnabled) throws Exception {
            // The header node uses the bare IDENTIFIER as its id. It is always expanded under
            // WCAG, otherwise expanded when a folder is pinned for this view or the thread-local
            // header state is not "close"; isWCAGEnabled must not be null.
            Long pinnedFolderId = getPinnedFolderId(userId, viewName);
            JSONObject nodeJson = ajaxTreeUtilInst.constructJson(IDENTIFIER, "", I18NUserUtil.getMsg("java.userfolder.userfolder"), true, null, String.valueOf(userId), true, Constants.NODE_TYPE, userId, AjaxTreeUtils.getOpenedNodes(userId));
            nodeJson.put("iscustomtagheader", true);
            if (isWCAGEnabled) {
                nodeJson.getJSONObject("state").put("opened", true);
            } else {
                nodeJson.getJSONObject("state").put("opened", isOpen(pinnedFolderId));
            }
            return nodeJson;
        }

        //Forwarding Table View details for Pinned folder Node
        public static JSONObject getPinnedFolderJson(String viewName) throws Exception {
            // Turns a stored view value such as "UserFolders42" into the table-view details of
            // folder 42, with passType taken from the home view. A missing folder returns empty
            // JSON, so reading userId throws and the catch returns {status:false, error:message}
            // instead.
            JSONObject returnObj;
            try {
                Long folderId = Long.valueOf(viewName.replace(IDENTIFIER, "").trim());
                JSONObject folderJSON = UserFolder.getFolderDetailsByFId(folderId);
                folderJSON.put("passType", ResourceUtils.getHomeView());
                returnObj = getTableViewDetailsForFolderNode(folderJSON).put("isFolder", true);
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
                returnObj = new JSONObject();
                returnObj.put("status", false);
                returnObj.put("error", exception.getMessage());
            }

            return returnObj;
        }

        //Folder Nodes inside Tree
        public static JSONArray getFolderJsonForTree(Long userId, String viewName) {
            // Builds one tree node per folder the user owns, in NAME order. The opened-node list
            // given to every folder node includes the header id as well as the user's stored
            // opened nodes. A failure on one folder skips only that node; a failure before the
            // loop returns an empty array.
            JSONArray array = new JSONArray();
            try {
                ArrayList<String> openedNodes = AjaxTreeUtils.getOpenedNodes(userId);
                openedNodes.add(IDENTIFIER);

                ArrayList<JSONObject> nodesArray = UserFolder.getFolderDetailsOwnedByUser(userId);
                String passType = ResourceUtils.getHomeView();
                Long pinnedFolderId = getPinnedFolderId(userId, viewName);
                nodesArray.forEach(node -> {
                    try {
                        node.put("passType", passType);
                        node.put("pinnedFolderId", pinnedFolderId);
                        node.put("viewName", viewName);
                        array.put(constructNodeJsonForFolder(node, openedNodes));
                    } catch (Exception exception) {
                        LOGGER.log(Level.INFO, exception.getMessage());
                        LOGGER.log(Level.FINEST, exception.getMessage(), exception);
                    }
                });
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            }
            return array;
        }

        /**
         * Stores the header open or closed state for the current thread; isOpen reads it later in
         * the same thread, so it must be set before the header node is built.
         */
        public static void setHeaderStateInThreadLocal(String value) {
            PMPThreadLocal.setTreeStateFolders(value);
        }

        /**
         * A pinned folder always forces the header open. Otherwise the header is open only when a
         * state exists and is not "close": state null gives closed, state "open" gives open.
         */
        public static Boolean isOpen(Long pinnedFolderId) {
            String state = PMPThreadLocal.getTreeStateFolders();
            if (pinnedFolderId > 0) {
                return true;
            }
            if (state != null && !"close".equals(state)) {
                return true;
            }
            return false;
        }
    }


    /* APIS using Framework QUERY Calls */
    private static class Query {

        /**
         * Executes the given SelectQuery, processes each row using rowOutCons,
         * and passes each processed result to finalOutCons when it is not null.
         *
         * @param query           SelectQuery to be executed
         * @param rowOutCons      Function to process each row and return a result of type V
         * @param finalOutCons    Consumer to process the result of each row (optional, can be null)
         * @param skipMSPCriteria whether the MSP criteria is skipped while executing the query
         * @param <V>             Return type of rowOutCons
         */
        private static <V> void excecute(SelectQuery query, Function<DataSet, V> rowOutCons, Consumer<V> finalOutCons, boolean skipMSPCriteria) {
            // Resources are closed by try-with-resources even on error. An exception from a row
            // function or consumer ends the loop and is only logged, so callers receive whatever
            // rows were consumed before it.
            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query, skipMSPCriteria);) {
                while (dataSet.next()) {
                    V processedRowData = rowOutCons.apply(dataSet);
                    if (finalOutCons != null) {
                        finalOutCons.accept(processedRowData); // Consume the result only if the final consumer is not null
                    }
                }
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            }
        }

        /**
         * Plain select through the shared persistence instance; the callback overload below
         * applies a function to the DataObject it returns.
         */
        private static DataObject select(SelectQuery query) throws Exception {
            return PersistenceHandler.persistence.get(query);
        }

        private static <T> T select(SelectQuery query, Function<DataObject, T> callBack) throws Exception {
            return callBack.apply(select(query));
        }

        /**
         * Writes the DataObject through PersistenceHandler and returns the DataObject it hands
         * back; addNewUserFolderInDB reads the generated ID from that result.
         */
        private static DataObject update(DataObject dob) throws Exception {
            return PersistenceHandler.update(dob);
        }

        private static <T> T update(DataObject dob, Function<DataObject, T> callBack) throws Exception {
            return callBack.apply(PersistenceHandler.update(dob));
        }


    }

    public static class UserFolder {
        /**
         * Returns the name unchanged when the user owns no folder with exactly this name
         * (String.equals, so case counts), and null otherwise. If loading the names fails, the
         * list is empty and any name is accepted.
         */
        static String getNewNameForUserFolder(Long userId, String name) {
            String generatedName = name;
            int counter = 1;
            ArrayList<String> allFolderNames = getFolderNamesOwnedByUser(userId);
            if (allFolderNames.contains(generatedName)) {
                return null;
            }
            return generatedName;
        }

        /**
         * Inserts one folder row for userId and returns its ID as read from the DataObject
         * returned by the update; if that object has no folder table an IllegalAccessException is
         * thrown.
         */
        static Long addNewUserFolderInDB(Long userId, String name) throws Exception {
            DataObject addDO = PersistenceHandler.getNewDO();
            Row newRow = new Row("Ptrx_UserFolders");
            newRow.set("USERID", userId);
            newRow.set("NAME", name);
            addDO.addRow(newRow);
            addDO = Query.update(addDO);

            if (addDO.containsTable("Ptrx_UserFolders")) {
                return addDO.getFirstRow("Ptrx_UserFolders").getLong("ID");
            } else {
                throw new IllegalAccessException("The returned data object is does not contains Ptrx_UserFolders .");
            }
        }

        /**
         * Runs one query over the user's folders ordered by NAME and maps each row with
         * constructor; every mapped value is added, including the empty defaults the
         * QueryConstructors return after a read error.
         */
        static <V> ArrayList<V> getFoldersListForUser(Long userId, Function<DataSet, V> constructor) {
            ArrayList<V> folderNames = new ArrayList<>();

            try {
                SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_UserFolders"));
                query.addSelectColumn(Column.getColumn(null, "*"));
                query.setCriteria(new Criteria(Column.getColumn("Ptrx_UserFolders", "USERID"), userId, 0));
                query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_UserFolders", "NAME"), true));
                Query.excecute(query, constructor, (data) -> folderNames.add(data), false);
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            }
            return folderNames;
        }

        static ArrayList<String> getFolderNamesOwnedByUser(Long userId) {
            return getFoldersListForUser(userId, QueryConstructors.folderNamesCreatedByUser);
        }

        static ArrayList<JSONObject> getFolderDetailsOwnedByUser(Long userId) {
            return getFoldersListForUser(userId, QueryConstructors.folderDetailsCreatedByUser);
        }

        /**
         * Updates NAME of the folder with this id only; ownership and duplicate checks are left to
         * the caller, Actions.renameFolder.
         */
        private static void renameFolder(Long folderId, String name) throws Exception {
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_UserFolders", new Criteria(Column.getColumn("Ptrx_UserFolders", "ID"), folderId, 0));
            Row row = dataObject.getFirstRow("Ptrx_UserFolders");
            row.set("NAME", name);
            dataObject.updateRow(row);
            Query.update(dataObject);
        }

        /**
         * If a folder with the given name is found. The criteria returns false.
         * If folder with the given name is found under a different user. The criteria returns True.
         * If no folder with the given name is found. The criteria returns True.
         */
        static Boolean canFolderBeRenamed(Long userId, String newName) {
            // Because the query already requires NAME to match newName, a found row normally
            // equals newName and gives false. The result is true only when no row matches, or when
            // the first matched row's stored NAME differs from newName by String.equals; any
            // exception leaves it false.
            Boolean status = false;

            try {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_UserFolders"));
                selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserFolders", "*"));
                selectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_UserFolders", "NAME"), newName, 0).and(new Criteria(Column.getColumn("Ptrx_UserFolders", "USERID"), userId, 0)));
                DataObject dataObject = Query.select(selectQuery);
                if (dataObject.containsTable("Ptrx_UserFolders")) {
                    status = !newName.equals(dataObject.getFirstRow("Ptrx_UserFolders").getString("NAME"));
                } else {
                    status = true;
                }
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            }

            return status;
        }


        /**
         * Returns the folder row only when both the id and the USERID match, so null means the
         * folder is missing or belongs to another user.
         */
        private static Row getFolderRowObjectForUser(Long userId, Long folderId) throws Exception {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_UserFolders"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserFolders", "*"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_UserFolders", "ID"), folderId, 0).and(new Criteria(Column.getColumn("Ptrx_UserFolders", "USERID"), userId, 0)));
            DataObject dataObject = Query.select(selectQuery);
            if (dataObject.containsTable("Ptrx_UserFolders")) {
                return dataObject.getFirstRow("Ptrx_UserFolders");
            }
            return null;
        }

        /**
         * Returns the ID of the first folder row matching userId and name, or null when there is
         * none.
         */
        private static Long getFolderIdFromName(Long userId, String name) throws Exception {
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_UserFolders", new Criteria(Column.getColumn("Ptrx_UserFolders", "USERID"), userId, 0).and(new Criteria(Column.getColumn("Ptrx_UserFolders", "NAME"), name, 0)));
            if (dataObject.containsTable("Ptrx_UserFolders")) {
                return dataObject.getFirstRow("Ptrx_UserFolders").getLong("ID");
            }

            return null;
        }

        static JSONObject getFolderDetailsByFId(Long folderId) throws Exception {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_UserFolders"));
            query.addSelectColumn(Column.getColumn("Ptrx_UserFolders", "*"));
            // The id is passed as a string here, while other queries pass the Long;
            // getFolderDetailsByFId returns an empty JSONObject when no row matches.
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_UserFolders", "ID"), folderId.toString(), 0));
            return Query.select(query, (dataObject) -> {
                Row rowData = null;
                JSONObject folderJson = new JSONObject();
                try {
                    if (dataObject.containsTable("Ptrx_UserFolders")) {
                        rowData = dataObject.getFirstRow("Ptrx_UserFolders");
                        folderJson.put("id", rowData.get("ID"));
                        folderJson.put("name", rowData.getString("NAME"));
                        // id and userId keep the row's raw value types here, unlike
                        // folderDetailsCreatedByUser, which stores them as strings.
                        folderJson.put("userId", rowData.get("USERID"));
                    }
                } catch (DataAccessException exce) {
                    LOGGER.log(Level.INFO, exce.getMessage());
                    LOGGER.log(Level.FINEST, exce.getMessage(), exce);
                }


                return folderJson;
            });
        }
        /*    --------------------------------------------        Joint Table Calls-----      ------------------------------------------- */

        static <V> ArrayList<V> getFoldersInfoForUserIdAndAccountId(Long userId, Long accountId, Function<DataSet, V> fConstructor) {
            // Joins each of the user's folders to its mapper rows for accountId, orders by NAME
            // and maps each row with fConstructor; null mapped values are skipped, so row read
            // errors just drop that folder.
            ArrayList<V> folderInfoList = new ArrayList<>();
            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_UserFolders"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.addJoin(new Join(Table.getTable("Ptrx_UserFolders"), Table.getTable("Ptrx_UserFolderAccountMapper"), new Criteria(Column.getColumn("Ptrx_UserFolderAccountMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), 0).and(new Criteria(Column.getColumn("Ptrx_UserFolderAccountMapper", "ACCOUNTID"), accountId, 0)), 2));
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_UserFolders", "USERID"), userId, 0));
            query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_UserFolders", "NAME"), true));
            try {
                Query.excecute(query, fConstructor, data -> {
                    if (data != null) {
                        folderInfoList.add(data);
                    }
                }, false);
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            }

            return folderInfoList;
        }

        /*
         * Below function does not returns duplicate values
         */
        public static HashSet<Long> getMappedResourceIdsForFolder(Long folderId) {
            // Collects the resource ids of all accounts in the folder, joined through Ptrx_Account
            // and run with skipMSPCriteria set to true. The set collapses accounts that share a
            // resource. A row read error adds 0, and an empty result becomes the single value -1,
            // so the returned set is never empty.
            HashSet<Long> folderInfoList = new HashSet<>();
            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_UserFolderAccountMapper"));
            query.addSelectColumn(Column.getColumn("Ptrx_UserFolderAccountMapper", "FOLDERID"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID"));
            query.addJoin(new Join(Table.getTable("Ptrx_UserFolderAccountMapper"), Table.getTable("Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_UserFolderAccountMapper", "ACCOUNTID"), 0), 2));
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_UserFolderAccountMapper", "FOLDERID"), folderId, 0));
            try {
                Query.excecute(query, (rowData -> {
                    try {
                        return rowData.getLong("RESOURCEID");
                    } catch (SQLException exeception) {
                        LOGGER.log(Level.INFO, exeception.getMessage());
                        LOGGER.log(Level.FINEST, exeception.getMessage(), exeception);
                    }

                    return 0L;
                }), folderInfoList::add, true);
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);

            }
            if (folderInfoList.isEmpty()) {
                folderInfoList.add(-1L);
            }

            return folderInfoList;
        }

        //--------------------@@@@@@@ Utilities @@@@@@@-------------------------------------------------------------------------------------------------
        public static ArrayList<Long> getFolderIdsMappedForAccountByUser(Long userId, Long accountId) {
            // Returns null on a read error so that getFoldersInfoForUserIdAndAccountId leaves the
            // row out.
            return getFoldersInfoForUserIdAndAccountId(userId, accountId, (rowData) -> {
                try {
                    return rowData.getLong("ID");
                } catch (SQLException exeception) {
                    LOGGER.log(Level.INFO, exeception.getMessage());
                    LOGGER.log(Level.FINEST, exeception.getMessage(), exeception);
                }

                return null;
            });
        }

        /**
         * Refuses to delete a folder that is pinned in either tab. The delete criteria include
         * ownerId as well as the folder id, and any error is logged and reported as false.
         */
        static Boolean deleteFolder(Long folderId, Long ownerId) {
            try {
                if (canDelete(folderId, ownerId)) {
                    PersistenceHandler.delete(new Criteria(Column.getColumn("Ptrx_UserFolders", "ID"), folderId, 0).and(new Criteria(Column.getColumn("Ptrx_UserFolders", "USERID"), ownerId, 0)));
                    return true;
                } else {
                    return false;
                }
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            }
            return false;
        }

        /**
         * Compares folderId with the pinned folder of both tabs; getPinnedFolderId returns 0 when
         * nothing is pinned. Any exception gives false, which blocks deletion.
         */
        private static Boolean canDelete(Long folderId, Long userId) {
            try {
                Long pinnedFolderId_ConnTab = JSTreeHandler.getPinnedFolderId(userId, JSTreeHandler.allowedViews.get(0));
                Long pinnedFolderId_PassTab = JSTreeHandler.getPinnedFolderId(userId, JSTreeHandler.allowedViews.get(1));
                if (pinnedFolderId_ConnTab.equals(folderId) || pinnedFolderId_PassTab.equals(folderId)) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            }
            return false;
        }

        /**
         * Maps each of the given accounts to the ids of the user's folders it is placed in.
         */
        private static HashMap<Long, ArrayList<Long>> getAccountsAndFoldersMappingForUser(Long userId, String[] accountIds) throws Exception {
            // Account ids are parsed with Long.parseLong, so a non-numeric id throws before the
            // query runs and the caller's catch reports failure. The map is filled inside the row
            // function, so no final consumer is needed. Example: mapper rows (3,7), (3,9), (5,7)
            // give {3:[7,9], 5:[7]}, and accounts with no rows are absent from the map.
            HashMap<Long, ArrayList<Long>> map = new HashMap<>();
            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_UserFolderAccountMapper"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            // The join is limited to folders whose USERID matches userId, so mappings in other
            // users' folders never appear in the map.
            query.addJoin(new Join(Table.getTable("Ptrx_UserFolderAccountMapper"), Table.getTable("Ptrx_UserFolders"), new Criteria(Column.getColumn("Ptrx_UserFolderAccountMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), 0).and(new Criteria(Column.getColumn("Ptrx_UserFolders", "USERID"), userId, 0)), 2));

            query.setCriteria(new Criteria(Column.getColumn("Ptrx_UserFolderAccountMapper", "ACCOUNTID"), Arrays.stream(accountIds).mapToLong(Long::parseLong).toArray(), 8));
            Query.excecute(query, (dataRow) -> {
                try {
                    Long accountId = dataRow.getLong("ACCOUNTID");
                    Long folderId = dataRow.getLong("FOLDERID");
                    if (!map.containsKey(accountId)) {
                        map.put(accountId, new ArrayList<>());
                    }

                    map.get(accountId).add(folderId);
                    return true;
                } catch (Exception exception) {
                    LOGGER.log(Level.INFO, exception.getMessage());
                    LOGGER.log(Level.FINEST, exception.getMessage(), exception);
                }

                return false;
            }, null, true);

            return map;
        }

        /**
         * A null or empty folder list is a no-op that returns true. A pair is added only if the
         * account is not already in the folder and the user owns the folder. Example: accounts
         * ["3"], folders ["7","8"], account 3 already in 7 and the user owning both gives a single
         * new row (3, 8). All new rows go out in one update.
         */
        static Boolean mapAccountsToFolders(Long userId, String[] accountIds, String[] folderIds) {
            if (folderIds != null && folderIds.length > 0) {
                try {
                    HashMap<Long, ArrayList<Long>> account_FoldersList = getAccountsAndFoldersMappingForUser(userId, accountIds);
                    ArrayList<String> ownedFolderIds = getOwnedFoldersBasedOnUserId(userId);
                    DataObject dataObject = PersistenceHandler.getNewDO();
                    Arrays.stream(accountIds).forEach((accountId) -> {
                        ArrayList<Long> mappedFolders = Optional.ofNullable(account_FoldersList.get(Long.valueOf(accountId))).orElse(new ArrayList<>());
                        Arrays.stream(folderIds).forEach((folderId) -> {
                            // The folder id goes through Long and back to String, so "007" becomes
                            // "7" and matches the string ids from getOwnedFoldersBasedOnUserId; a
                            // non-numeric id throws NumberFormatException and the method returns
                            // false.
                            if (!mappedFolders.contains(Long.valueOf(folderId)) && ownedFolderIds.contains(String.valueOf(Long.valueOf(folderId)))) {
                                Row rowObj = new Row("Ptrx_UserFolderAccountMapper");
                                rowObj.set("ACCOUNTID", accountId);
                                rowObj.set("FOLDERID", folderId);
                                try {
                                    dataObject.addRow(rowObj);
                                } catch (DataAccessException exception) {
                                    LOGGER.log(Level.INFO, exception.getMessage());
                                    LOGGER.log(Level.FINEST, exception.getMessage(), exception);
                                }
                            }
                        });
                    });
                    // A single update writes every collected row; if nothing qualified, the
                    // DataObject is empty.
                    PersistenceHandler.update(dataObject);
                    return true;
                } catch (Exception exception) {
                    LOGGER.log(Level.INFO, exception.getMessage());
                    LOGGER.log(Level.FINEST, exception.getMessage(), exception);
                }
            } else {
                return true;
            }
            return false;
        }

        /**
         * Deletes only pairs already present in the user's own folders (the map is limited by the
         * USERID join), one row delete per pair. A failed single delete is logged and the loop
         * goes on, and the method still returns true.
         */
        static Boolean removeFolderMappingforAccounts(Long userId, String[] accountIds, String[] folderIds) {
            if (folderIds != null && folderIds.length > 0) {
                try {
                    HashMap<Long, ArrayList<Long>> account_FoldersList = getAccountsAndFoldersMappingForUser(userId, accountIds);
                    Arrays.stream(accountIds).forEach((accountId) -> {
                        ArrayList<Long> mappedFolders = Optional.ofNullable(account_FoldersList.get(Long.valueOf(accountId))).orElse(new ArrayList<>());
                        Arrays.stream(folderIds).forEach((folderId) -> {
                            if (mappedFolders.contains(Long.valueOf(folderId))) {
                                Row rowObj = new Row("Ptrx_UserFolderAccountMapper");
                                rowObj.set("ACCOUNTID", accountId);
                                rowObj.set("FOLDERID", folderId);
                                try {
                                    PersistenceHandler.persistence.delete(rowObj);
                                } catch (DataAccessException exception) {
                                    LOGGER.log(Level.INFO, exception.getMessage());
                                    LOGGER.log(Level.FINEST, exception.getMessage(), exception);
                                }
                            }
                        });
                    });
                    return true;
                } catch (Exception exception) {
                    LOGGER.log(Level.INFO, exception.getMessage());
                    LOGGER.log(Level.FINEST, exception.getMessage(), exception);
                }
            } else {
                return true;
            }
            return false;
        }

        /**
         * Without MSP this returns the always-true "(1 = 1)". With MSP it bounds the column to the
         * organization's id range from OrganizationUtil: range [1000, 1999] for table T, column C
         * gives "(T.C BETWEEN '1000' AND '1999')". An organization with no range entry makes
         * idRange null and throws NullPointerException.
         */
        public static String getMSPCriteria(String tableName, String columnName) {
            Long orgId = null;
            String mspCriteria = "(1 = 1)";
            if (MSPUtil.isMSPEnabled) {
                orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                Long[] idRange = orgIdRangeMap.get(orgId);
                Long startId = idRange[0];
                Long endId = idRange[1];
                mspCriteria = "(" + tableName + "." + columnName + " BETWEEN '" + startId + "' AND '" + endId + "')";
            }
            return mspCriteria;
        }

        private static class QueryConstructors {
            /**
             * Yields "" for a row whose NAME cannot be read, and that empty name is still added to
             * the list.
             */
            static Function<DataSet, String> folderNamesCreatedByUser = (rowData) -> {
                try {
                    return rowData.getString("NAME");
                } catch (SQLException exeception) {
                    LOGGER.log(Level.INFO, exeception.getMessage());
                    LOGGER.log(Level.FINEST, exeception.getMessage(), exeception);
                }

                return "";
            };

            /**
             * Stores id, name and userId as strings; a read error leaves the JSON partly filled or
             * empty, and it is still added to the list.
             */
            static Function<DataSet, JSONObject> folderDetailsCreatedByUser = (rowData) -> {
                JSONObject nodeJson = new JSONObject();
                try {
                    nodeJson.put("id", rowData.getString("ID"));
                    nodeJson.put("name", rowData.getString("NAME"));
                    nodeJson.put("userId", rowData.getString("USERID"));
                } catch (SQLException exception) {
                    LOGGER.log(Level.INFO, exception.getMessage());
                    LOGGER.log(Level.FINEST, exception.getMessage(), exception);
                }
                return nodeJson;
            };
        }

        /**
         * Delegates directly; kept so the resource path matches the account path's naming.
         */
        public static ArrayList<Long> getFolderIdsMappedForResourceByUser(Long userId, Long resourceId) {
            return getFoldersInfoForUserIdAndResourceId(userId, resourceId);
        }

        /**
         * Selects the user's folders joined to their resource mapper rows for resourceId, ordered
         * by NAME, and returns the folder IDs read from the folder table of the DataObject. Errors
         * are logged with the message only and give the list gathered so far.
         */
        public static ArrayList<Long> getFoldersInfoForUserIdAndResourceId(Long userId, Long resourceId) {
            ArrayList<Long> folderInfoList = new ArrayList<>();
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_UserFolders"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserFolders", "ID"));
            selectQuery.addJoin(new Join("Ptrx_UserFolders", "Ptrx_UserFolderResourceMapper", new String[]{"ID"}, new String[]{"FOLDERID"}, 2));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserFolderResourceMapper", "RESOURCEID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserFolderResourceMapper", "FOLDERID"));
            selectQuery.addSortColumn(new SortColumn(new Column("Ptrx_UserFolders", "NAME"), true));
            Criteria criteria = (new Criteria(new Column("Ptrx_UserFolders", "USERID"), userId, 0)).and(new Criteria(new Column("Ptrx_UserFolderResourceMapper", "RESOURCEID"), resourceId, 0));
            selectQuery.setCriteria(criteria);

            try {
                DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
                if (dataObject != null && dataObject.containsTable("Ptrx_UserFolders")) {
                    Iterator iterator = dataObject.getRows("Ptrx_UserFolders");

                    while (iterator.hasNext()) {
                        Row row = (Row) iterator.next();
                        Long resId = (Long) row.get("ID");
                        folderInfoList.add(resId);
                    }
                }
            } catch (Exception exception) {
                LOGGER.log(Level.INFO, "Exception occurred while getting folders info for user - getFoldersInfoForUserIdAndResourceId : {0} ", new Object[]{exception.getMessage()});
            }

            return folderInfoList;
        }

        /**
         * Resource counterpart of mapAccountsToFolders: it skips folders already mapped to the
         * resource or not owned by the user, and collects the new rows into one update.
         */
        static Boolean mapResourceToFolders(Long userId, String[] resourceIds, String[] folderIds) {
            if (folderIds != null && folderIds.length > 0) {
                try {
                    HashMap<Long, ArrayList<Long>> resource_FoldersList = getResourcesAndFoldersMappingForUser(userId, resourceIds);
                    ArrayList<String> ownedFolderIds = getOwnedFoldersBasedOnUserId(userId);
                    DataObject dataObject = PersistenceHandler.getNewDO();
                    Arrays.stream(resourceIds).forEach((resourceId) -> {
                        ArrayList<Long> mappedFolders = Optional.ofNullable(resource_FoldersList.get(Long.valueOf(resourceId))).orElse(new ArrayList<>());
                        Arrays.stream(folderIds).forEach((folderId) -> {
                            if (!mappedFolders.contains(Long.valueOf(folderId)) && ownedFolderIds.contains(String.valueOf(Long.valueOf(folderId)))) {
                                Row rowObj = new Row("Ptrx_UserFolderResourceMapper");
                                rowObj.set("RESOURCEID", resourceId);
                                rowObj.set("FOLDERID", folderId);

                                try {
                                    dataObject.addRow(rowObj);
                                } catch (DataAccessException exception) {
                                    LOGGER.log(Level.INFO, exception.getMessage());
                                    LOGGER.log(Level.FINEST, exception.getMessage(), exception);
                                }
                            }

                        });
                    });
                    PersistenceHandler.update(dataObject);
                    return true;
                } catch (Exception exception) {
                    LOGGER.log(Level.INFO, exception.getMessage());
                    LOGGER.log(Level.FINEST, exception.getMessage(), exception);
                }
            } else {
                return true;
            }

            return false;
        }


        /**
         * The lambda parameter named accountId holds each resource id. Each existing pair is
         * removed by a criteria delete on RESOURCEID and FOLDERID; a failed delete is logged and
         * the loop continues.
         */
        static Boolean removeFolderMappingForResources(Long userId, String[] resourceIds, String[] folderIds) {
            if (folderIds != null && folderIds.length > 0) {
                try {
                    HashMap<Long, ArrayList<Long>> account_FoldersList = getResourcesAndFoldersMappingForUser(userId, resourceIds);
                    Arrays.stream(resourceIds).forEach((accountId) -> {
                        ArrayList<Long> mappedFolders = Optional.ofNullable(account_FoldersList.get(Long.valueOf(accountId))).orElse(new ArrayList<>());
                        Arrays.stream(folderIds).forEach((folderId) -> {
                            if (mappedFolders.contains(Long.valueOf(folderId))) {
                                Criteria criteria = (new Criteria(new Column("Ptrx_UserFolderResourceMapper", "RESOURCEID"), accountId, 0)).and(new Criteria(new Column("Ptrx_UserFolderResourceMapper", "FOLDERID"), folderId, 0));

                                try {
                                    PersistenceHandler.persistence.delete(criteria);
                                } catch (DataAccessException exception) {
                                    LOGGER.log(Level.INFO, exception.getMessage());
                                    LOGGER.log(Level.FINEST, exception.getMessage(), exception);
                                }
                            }

                        });
                    });

                    return true;
                } catch (Exception exception) {
                    LOGGER.log(Level.INFO, exception.getMessage());
                    LOGGER.log(Level.FINEST, exception.getMessage(), exception);
                }
            } else {
                return true;
            }

            return false;
        }

        /**
         * Builds resourceId to folder ids for the given resources, limited to folders whose USERID
         * matches userId. Example: rows (10,7), (10,8) give {10:[7,8]}. Values are cast to Long,
         * so the columns must return Long objects.
         */
        private static HashMap<Long, ArrayList<Long>> getResourcesAndFoldersMappingForUser(Long userId, String[] resourceIds) throws Exception {
            HashMap<Long, ArrayList<Long>> map = new HashMap<>();
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_UserFolderResourceMapper"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserFolderResourceMapper", "RESOURCEID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserFolderResourceMapper", "FOLDERID"));
            selectQuery.addJoin(new Join("Ptrx_UserFolderResourceMapper", "Ptrx_UserFolders", new String[]{"FOLDERID"}, new String[]{"ID"}, 2));
            // Resource ids are passed to the criteria as the raw string array, unlike the account
            // variant, which parses them to longs first.
            Criteria criteria = (new Criteria(new Column("Ptrx_UserFolderResourceMapper", "RESOURCEID"), resourceIds, 8)).and(new Criteria(new Column("Ptrx_UserFolders", "USERID"), userId, 0));
            selectQuery.setCriteria(criteria);
            DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
            if (dataObject != null && dataObject.containsTable("Ptrx_UserFolderResourceMapper")) {
                Iterator iterator = dataObject.getRows("Ptrx_UserFolderResourceMapper");

                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    Long accountId = (Long) row.get("RESOURCEID");
                    Long folderId = (Long) row.get("FOLDERID");
                    if (!map.containsKey(accountId)) {
                        map.put(accountId, new ArrayList<>());
                    }

                    map.get(accountId).add(folderId);
                }
            }

            return map;
        }
    }

    // Returns the ids of the folders owned by the given user
    public static ArrayList<String> getOwnedFoldersBasedOnUserId(Long userId) {
        // Ids are returned as strings; the mapping methods normalise the requested ids to the same
        // form before calling contains. An error gives an empty list, so those methods then add no
        // new mappings.
        ArrayList<String> ownedFolderIdsList = new ArrayList<>();
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_UserFolders", "USERID"), userId, 0);
            DataObject folderDataObj = PersistenceHandler.getObjects("Ptrx_UserFolders", criteria);
            Iterator iterator = folderDataObj.getRows("Ptrx_UserFolders");

            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Long folderId = (Long) row.get("ID");
                ownedFolderIdsList.add(folderId.toString());
            }
        } catch (Exception exp) {
            LOGGER.log(Level.INFO, "Exception occurred while getting the folder ids list : {0}", new Object[]{exp.getMessage()});
        }
        return ownedFolderIdsList;
    }

}
