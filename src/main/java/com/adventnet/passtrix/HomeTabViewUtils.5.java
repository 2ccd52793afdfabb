package com.adventnet.passtrix;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON menu entries for the actions on a schedule row in the home tab schedule list
 * views.
 */
public class HomeTabViewUtils {

    /**
     * Static lists are shared by all requests; any change to them affects every caller.
     */
    private static ArrayList<Integer> skipPgSlaveServerList = new ArrayList<Integer>();
    private static ArrayList<String> groupIdList = new ArrayList<String>();

    /**
     * Returns the action entries for one schedule: info, edit, enable/disable and delete. The
     * schedule fields are read from request parameters, and viewScheduleDetails supplies the
     * permitted edit URLs and flags.
     */
    public static JSONArray getScheduleActions(HttpServletRequest request)
            throws JSONException, Exception {
        JSONArray scheduleArray = new JSONArray();
        JSONObject scheduleDetails = new JSONObject();
        String resAuditName = request.getParameter("DISPLAYNAME");
        String scheduleDisplayName = request.getParameter("TRANSLATEDLANGUAGE");
        resAuditName = ClientUtil.escapeChars(scheduleDisplayName, "'");
        scheduleDisplayName = ClientUtil.escapeChars(scheduleDisplayName, "'");
        String imgTitle = "";
        resAuditName = PasstrixliteUtil.encodeJavaScript(resAuditName) + " (" + I18NUtil.getMsg("java.PasswordRotationController.Schedule") + ")";
        // Missing or non-numeric id parameters throw NumberFormatException here, before any menu
        // entry is built.
        int typeId = Integer.parseInt(request.getParameter("SCHEDULETYPEID"));
        String scheduleName = request.getParameter("SCHEDULE_NAME");
        Long scheduleID = Long.parseLong(request.getParameter("SCHEDULE_ID1"));
        Long taskID = Long.parseLong(request.getParameter("TASK_ID1"));
        Long instanceID = Long.parseLong(request.getParameter("INSTANCE_ID"));
        int admStatus = Integer.parseInt(request.getParameter("ADMIN_STATUS"));
        String schName = request.getParameter("SCHEDULE_NAME");
        Long userID = PersistenceHandler.getUserId(request);
        String scheduleCreatedUser = "";
        String viewName = request.getParameter("ACTION_SOURCE");
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // A SCHEDULE_TIME value that does not match the pattern throws ParseException.
        java.util.Date nextSchTime = formatter.parse(request
                .getParameter("SCHEDULE_TIME"));
        // The row index passed to the client scripts is always 0 here.
        int rowIdx = 0;
        JSONObject json = ViewScheduleDetails.viewScheduleDetails(schName,
                scheduleID, taskID, instanceID, true, userID,
                scheduleCreatedUser, typeId, scheduleDisplayName);

        // Every entry requires ScheduleManagement. The role from the schedule details JSON, if
        // any, is added as a second role.
        List<String> roleName = new ArrayList<String>();
        roleName.add("ScheduleManagement");
        // nextSchTime is appended in Date.toString form, not in the yyyy-MM-dd HH:mm:ss form it
        // was parsed from.
        String url = "/ViewScheduleDetails.ec?scheduleName="
                + PasstrixliteUtil.encodeURL(scheduleName) + "&scheduleID="
                + scheduleID + "&taskID=" + taskID + "&instanceID="
                + instanceID + "&nextSchTime=" + nextSchTime
                + "&scheduleCreatedUser="
                + PasstrixliteUtil.encodeURL(scheduleCreatedUser);
        url = url + "&scheduleTypeId=" + typeId + "&schDisplayName="
                + PasstrixliteUtil.encodeURL(scheduleDisplayName);
        if (json.has("roleName")) {
            roleName.add(json.getString("roleName"));
        }
        // ACTION_SOURCE must be present, or equals throws NullPointerException. Later view checks
        // call equals on the constant instead.
        if (viewName.equals("UserCreatedScheduleListView")
                || viewName.equals("SuperAdminUserCreatedScheduleListView")) {
            scheduleCreatedUser = request.getParameter("CREATEDUSERFULLNAME");
        }
        // Privileged process schedules only get the info entry and none of the edit, enable or
        // delete actions.
        if (scheduleName.contains("Privileged_Process_Schedule")) {
            scheduleDetails.put("roleName",roleName);
            scheduleDetails.put("title",I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Schedule_info"));
            scheduleDetails.put("url",url);
            scheduleDetails.put("action","invokeMenuAction");
            scheduleDetails.put("emberAction","showUserActionInDialog");
            scheduleDetails.put("width","600");
            scheduleDetails.put("category","scheduleDetail");
            scheduleArray.put(scheduleDetails);
            return checkRoleNameAndExcludeMenu(scheduleArray, request);
        }
        // Edit, enable and delete actions are built only off a slave. On a PGSQL slave they are
        // built only for types not in skipPgSlaveServerList. Any other slave gets the read-only
        // entries in the else branch.
        if (!ClientUtil.isSlave && (!ClientUtil.isPGSQLSlave || !skipPgSlaveServerList.contains(typeId))) {
            // Every request parameter named in groupIdList is checked, and the last one present
            // wins. If none is present, groupId stays null, and the strings below then hold
            // "null", for example "Export_HTML_Group_null".
            Iterator it = groupIdList.iterator();
            Long groupId = null;
            while (it.hasNext()) {
                String tempId = request.getParameter(it.next().toString());
                if (tempId != null) {
                    groupId = Long.parseLong(tempId);
                }
            }
            // Only admin status 3 or 4 gives the toggle entry a title. Any other value leaves
            // imgTitle empty.
            if (admStatus == 3) {
                imgTitle = I18NUserUtil.getMsg("java.schedule_disable");
            }
            if (admStatus == 4) {
                imgTitle = I18NUserUtil.getMsg("java.schedule_enable");
            }
            if (!"SystemScheduleListView".equals(viewName)) {
                scheduleDetails.put("roleName",roleName);
                scheduleDetails.put("title",I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Schedule_info"));
                scheduleDetails.put("url",url);
                scheduleDetails.put("action","invokeMenuAction");
                scheduleDetails.put("emberAction","showUserActionInDialog");
                scheduleDetails.put("width","600");
                scheduleDetails.put("category","scheduleDetail");
                scheduleArray.put(scheduleDetails);
                // Start a new object after each append, because JSONArray.put keeps the reference.
                // Further puts on the same object would change the entry already added.
                scheduleDetails = new JSONObject();
            }
            url = json.getString("url");
            // A url of "-" from viewScheduleDetails means no edit rights. The edit entry is then
            // shown disabled with the Not_Permitted tooltip.
            if (url.equals("-")) {
                scheduleDetails.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Not_Permitted") + "',this);");
                scheduleDetails.put("onMouseOutMethod","UnTip(this);");
                scheduleDetails.put("title",I18NUserUtil.getMsg("jsp.ViewScheduleDetails.edit_schedule"));
                scheduleDetails.put("class","disable");
                scheduleDetails.put("category","editOptions");
                scheduleArray.put(scheduleDetails);
                scheduleDetails = new JSONObject();
            } else {
                boolean isMultiEdit = false;
                // A missing isMultiEdit flag counts as false, so a single edit entry is built.
                if(json.has("isMultiEdit"))
                    isMultiEdit = json.getBoolean("isMultiEdit");
                if(isMultiEdit){
                    JSONArray multiEditUrls = json.getJSONArray("allEditUrls");
                    for(Object edit:multiEditUrls){
                        url = (String)((JSONObject)edit).get("url");
                        // Arrays.asList gives a fixed-size list, and it replaces roleName for
                        // every entry built after this loop. This includes the type 204,
                        // enable/disable and delete entries, which then carry the last edit URL's
                        // role instead of ScheduleManagement.
                        roleName = Arrays.asList((String)((JSONObject)edit).get("roleName"));
                        // The cast needs width stored as an Integer in each edit entry. Any other
                        // type throws ClassCastException.
                        int width = (Integer)((JSONObject)edit).get("width");
                        String title = (String)((JSONObject)edit).get("title");
                        scheduleDetails.put("roleName",roleName);
                        scheduleDetails.put("title",title);
                        scheduleDetails.put("url",url);
                        scheduleDetails.put("action","invokeMenuAction");
                        scheduleDetails.put("category","editOptions");
                        scheduleDetails.put("emberAction","showUserActionInDialog");
                        scheduleDetails.put("width",width);
                        scheduleArray.put(scheduleDetails);
                        scheduleDetails = new JSONObject();
                    }
                }else{    
                    // Only the export schedule of this group is affected. If the user does not
                    // have export to HTML enabled, edit is shown disabled with the export message,
                    // and no url or roleName is attached.
                    if ((("Export_HTML_Group_" + groupId).equals(PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(instanceID)))
                            && !(PMPOfflineUtils.isExportToHTMLEnabled(userID))) {
                        scheduleDetails.put("title",I18NUserUtil.getMsg("jsp.ViewScheduleDetails.edit_schedule"));
                        scheduleDetails.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.export_periodic.message") + "',this);");
                        scheduleDetails.put("onMouseOutMethod","UnTip(this);");
                        scheduleDetails.put("class","disable");
                        scheduleArray.put(scheduleDetails);
                        scheduleDetails = new JSONObject();
                    } else {
                        scheduleDetails.put("roleName",roleName);
                        scheduleDetails.put("title",I18NUserUtil.getMsg("jsp.ViewScheduleDetails.edit_schedule"));
                        scheduleDetails.put("url",url);
                        scheduleDetails.put("action","invokeMenuAction");
                        scheduleDetails.put("category","editOptions");
                        scheduleDetails.put("emberAction","showUserActionInDialog");                        
                        scheduleDetails.put("width", json.get("width"));
                        scheduleArray.put(scheduleDetails);
                        scheduleDetails = new JSONObject();
                    }
                }
            }
            // Type 204 gets its own disable and delete entries through
            // scheduleListMessageBoardReset instead of scheduleEnableDisable and
            // deleteScheduleFromList.
            if (typeId == 204) {
                scheduleDetails.put("roleName",roleName);
                scheduleDetails.put("title",imgTitle);
                scheduleDetails.put("action","invokeMenuAction");
                scheduleDetails.put("emberAction","executeJsFunctionResultInDialog");
                // The display name is HTML-attribute encoded first and then JavaScript encoded,
                // because it ends up in a JS string literal that sits inside an HTML attribute.
                // resAuditName already had JavaScript encoding applied when it was built.
                scheduleDetails.put("jsMethod","scheduleListMessageBoardReset(\'disable\',\'"+ instanceID + "\','"+ resAuditName + "','"+ groupId + "','"+ PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeHTMLAttribute(scheduleDisplayName)) + "')");
                scheduleDetails.put("category","editOptions");
                scheduleDetails.put("width","600");                
                scheduleArray.put(scheduleDetails);
                scheduleDetails = new JSONObject();
                scheduleDetails.put("roleName",roleName);
                scheduleDetails.put("title",I18NUserUtil.getMsg("java.schedule_delete"));
                scheduleDetails.put("jsMethod", "scheduleListMessageBoardReset(\'delete\',\'"+ instanceID + "','" + resAuditName + "','" + groupId + "','" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeHTMLAttribute(scheduleDisplayName)) + "')");
                scheduleDetails.put("category","editOptions");                
                scheduleDetails.put("action","invokeMenuAction");
                scheduleDetails.put("emberAction","executeJsFunctionResultInDialog");
                scheduleDetails.put("width","600");
                scheduleArray.put(scheduleDetails);
                scheduleDetails = new JSONObject();
            } else if ((json.getBoolean("isSystemSchedule") == false)&& json.getBoolean("isDeleteEnable")) {
                scheduleDetails = new JSONObject();
                if ((("Export_HTML_Group_" + groupId).equals(PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(instanceID)))
                        && !(PMPOfflineUtils.isExportToHTMLEnabled(userID))) {
                    scheduleDetails.put("title",imgTitle);
                    scheduleDetails.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.export_periodic.message") + "',this);");
                    scheduleDetails.put("onMouseOutMethod","UnTip(this);");
                    scheduleDetails.put("class","disable");
                    scheduleArray.put(scheduleDetails);
                } else {
                    scheduleDetails.put("roleName",roleName);
                    scheduleDetails.put("title",imgTitle);
                    scheduleDetails.put("action","invokeMenuAction");
                    scheduleDetails.put("emberAction","executeJsFunctionResultInDialog");
                    scheduleDetails.put("jsMethod","scheduleEnableDisable('"+ rowIdx + "','"+ instanceID + "','"+ admStatus + "','"+ resAuditName + "','"+ groupId + "','"+ PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeHTMLAttribute(scheduleDisplayName)) + "')");
                    scheduleDetails.put("category","editOptions");
                    scheduleDetails.put("width","600");
                    scheduleArray.put(scheduleDetails);
                }
                scheduleDetails = new JSONObject();
                scheduleDetails.put("roleName",roleName);
                scheduleDetails.put("title",I18NUserUtil.getMsg("java.schedule_delete"));
                scheduleDetails.put("action","invokeMenuAction");
                scheduleDetails.put("emberAction","executeJsFunctionResultInDialog");
                scheduleDetails.put("jsMethod","deleteScheduleFromList(\'"+ rowIdx+ "',\'"+ instanceID + "\','"+ resAuditName + "','"+ groupId + "','"+ PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeHTMLAttribute(scheduleDisplayName)) + "')");
                scheduleDetails.put("title",I18NUserUtil.getMsg("java.schedule_delete"));                
                scheduleDetails.put("width","600");
                scheduleArray.put(scheduleDetails);
                scheduleDetails = new JSONObject();
            } else {
                // Only these schedule types may be enabled or disabled here; type 5 only when not on PGSQL
                if (typeId == 12 || typeId == 101 || typeId == 1001 
                        || (!PersistenceHandler.isPGSQL && typeId == 5) || typeId == 220) {
                    scheduleDetails.put("roleName",roleName);
                    scheduleDetails.put("title",imgTitle);
                    scheduleDetails.put("action","invokeMenuAction");
                    scheduleDetails.put("emberAction","executeJsFunctionResultInDialog");
                    scheduleDetails.put("jsMethod","scheduleEnableDisable('"+ rowIdx + "','"+ instanceID + "','"+ admStatus + "','"+ resAuditName + "','"+ groupId + "','"+ PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeHTMLAttribute(scheduleDisplayName)) + "')");
                    scheduleDetails.put("category","editOptions");                
                    scheduleDetails.put("width","600");                   
                    scheduleArray.put(scheduleDetails);
                    scheduleDetails = new JSONObject();
                } else {
                    scheduleDetails.put("roleName",roleName);
                    scheduleDetails.put("onMouseOverMethod","Tip('"+ I18NUserUtil.getMsg("java.GeneralTransformer.Not_Permitted") + "',this);");               
                    scheduleDetails.put("onMouseOutMethod", "UnTip(this);");
                    scheduleDetails.put("title",imgTitle);
                    scheduleDetails.put("class","disable");
                    scheduleDetails.put("category","editOptions");
                    scheduleArray.put(scheduleDetails);
                    scheduleDetails = new JSONObject();
                }
                // A non-system schedule that reaches this branch still lists delete, but it is
                // disabled.
                if (json.getBoolean("isSystemSchedule") == false) {
                    scheduleDetails.put("roleName",roleName);
                    scheduleDetails.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Not_Permitted") + "',this);");
                    scheduleDetails.put("onMouseOutMethod","UnTip(this);");
                    scheduleDetails.put("category","deleteSchedule");
                    scheduleDetails.put("title",I18NUserUtil.getMsg("java.schedule_delete"));
                    scheduleDetails.put("class","disable");
                    scheduleArray.put(scheduleDetails);
                    scheduleDetails = new JSONObject();
                }
            }
        } else {
            // On a slave, info is still offered outside the system schedule view. Edit, settings
            // and delete are listed but always disabled, with the slave tooltip.
            if (!"SystemScheduleListView".equals(viewName)) {
                scheduleDetails.put("roleName",roleName);
                scheduleDetails.put("title",I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Schedule_info"));
                scheduleDetails.put("url",url);
                scheduleDetails.put("action","invokeMenuAction");
                scheduleDetails.put("emberAction","showUserActionInDialog");
                scheduleDetails.put("category","scheduleDetail");
                scheduleDetails.put("width","600");
                scheduleArray.put(scheduleDetails);
                scheduleDetails = new JSONObject();
            }
            scheduleDetails.put("roleName",roleName);
            scheduleDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            scheduleDetails.put("onMouseOutMethod","UnTip(this);");
            scheduleDetails.put("title",I18NUserUtil.getMsg("jsp.ViewScheduleDetails.edit_schedule"));
            scheduleDetails.put("class","disable");
            scheduleDetails.put("category","editOptions");
            scheduleArray.put(scheduleDetails);
            scheduleDetails = new JSONObject();
            scheduleDetails.put("roleName",roleName);
            scheduleDetails.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            scheduleDetails.put("onMouseOutMethod","UnTip(this);");
            scheduleDetails.put("title",I18NUserUtil.getMsg("pmp.vct.User_Settings"));
            scheduleDetails.put("class", "disable");
            scheduleDetails.put("category","editOptions");
            scheduleArray.put(scheduleDetails);
            scheduleDetails = new JSONObject();
            scheduleDetails.put("roleName",roleName);
            scheduleDetails.put("onMouseOverMethod", "Tip('"+ I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            scheduleDetails.put("onMouseOutMethod","UnTip(this);");
            scheduleDetails.put("title",I18NUserUtil.getMsg("java.schedule_delete"));
            scheduleDetails.put("category","deleteSchedule");
            scheduleDetails.put("class","disable");
            scheduleArray.put(scheduleDetails);
            scheduleDetails = new JSONObject();
        }
        // The built entries are filtered through checkRoleNameAndExcludeMenu before being
        // returned, on every path.
        return checkRoleNameAndExcludeMenu(scheduleArray, request);
    }
}
