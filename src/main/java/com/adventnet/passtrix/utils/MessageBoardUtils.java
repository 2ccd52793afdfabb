/*
 * Keeps the single message-board row in Ptrx_MessageBoard, together with a named clear schedule
 * that follows its days and hours, and queues an email job when a post asks for email. It also
 * collects validated contact email addresses (all of them, administrator roles only, or one named
 * role), formats schedule and current times for display, and turns the stored message into HTML
 * paragraphs with escaped words and links. UpdateMessageBoard writes the row and then rereads it
 * through getMessageBoardDetails, so the email job carries the persisted values. The mark-as-read
 * paths reset push-notification counts and notify clients, and isMessageBoardUnread reads those
 * counts back.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.notification.dao.PushNotificationDao;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.enums.PushNotificationType;
import com.adventnet.passtrix.notification.model.MessageBoardDetails;
import com.adventnet.passtrix.notification.pmpnotifier.YaliPushNotifier;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.runnable.AlertMessageJob;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MessageBoardUtils {
    
    /**
     * Used only by getMessageBoardDetail, which logs failures here instead of throwing.
     */
    private static Logger	log	= Logger.getLogger(MessageBoardUtils.class.getName());

    /**
     * Returns zero, false and empty-string defaults when the table has no rows, so callers always
     * get all eight keys.
     */
    public static Properties getMessageBoardDetails() throws Exception {
        int days = 0;
        int hours = 0;
        boolean isEmail = false;
        boolean isAlert = false;
        boolean notifyAdmin = false;
        String userName = "";
        String timeStamp = "";
        String message = "";
        
        // A null criteria fetches every row, but only the first is read, so the board is treated
        // as a single row.
        DataObject msgBrdDo = PersistenceHandler.getObjects("Ptrx_MessageBoard", null);
        if ( msgBrdDo.containsTable("Ptrx_MessageBoard") ) {
            Row msgBrdRow = msgBrdDo.getFirstRow("Ptrx_MessageBoard");
            days = (Integer) msgBrdRow.get("DAYS");
            hours = (Integer) msgBrdRow.get("HOURS");
            isAlert = (Boolean) msgBrdRow.get("ISALERT");
            isEmail = (Boolean) msgBrdRow.get("ISEMAIL");
            notifyAdmin = (Boolean) msgBrdRow.get("NOTIFYADMIN");
            message = (String) msgBrdRow.get("MESSAGE");
            userName =  (String) msgBrdRow.get("USERNAME");
            timeStamp = (String) msgBrdRow.get("TIMESTAMP");
        }

        // Days, hours and the flags are stored boxed, not as strings; Properties.getProperty
        // returns null for non-String values, so readers must use get and cast, as
        // UpdateMessageBoard does.
        Properties msgBrdProps = new Properties(); 
        msgBrdProps.put("days", days);
        msgBrdProps.put("hours", hours);
        msgBrdProps.put("isEmail", isEmail);
        msgBrdProps.put("isAlert", isAlert);
        msgBrdProps.put("notifyAdmin", notifyAdmin);
        msgBrdProps.put("userName", "" + userName);
        msgBrdProps.put("timeStamp", "" + timeStamp);
        msgBrdProps.put("message", "" + message);
        
        return msgBrdProps;
    }

    /**
     * The order is: replace the clear schedule, update the row, audit, reread the row, then queue
     * email. The userName argument feeds only the audit entry; the stored USERNAME comes from
     * userId. An exception in any step propagates and skips the later ones.
     */
    public static void UpdateMessageBoard(String message, boolean isAlert, boolean isEmail, boolean notifyAdmin,int days,int hours,String userName,
            String ipAddress,Long userId) throws Exception {
        
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_MessageBoard");
        query.setUpdateColumn("MESSAGE", message);
        query.setUpdateColumn("DAYS",days);
        query.setUpdateColumn("HOURS", hours);
        query.setUpdateColumn("ISALERT", isAlert);
        query.setUpdateColumn("ISEMAIL", isEmail);
        query.setUpdateColumn("NOTIFYADMIN", notifyAdmin);
        query.setUpdateColumn("USERNAME", PMPUtils.getUserAuditName(userId));
        // The post time is taken here, after the schedule name is known but before the schedule is
        // rebuilt, and stored with the row.
        Long currentTime = System.currentTimeMillis();
        query.setUpdateColumn("TIMESTAMP",new Timestamp(currentTime));
        // With MSP enabled the name gets the org id from the thread context, e.g. org 5 gives
        // "MESSAGE_BOARD_5"; resetMessageBoard and getMessageBoardClearTime build the same name
        // and must stay in step to reach the same schedule.
        String scheduleName = "MESSAGE_BOARD";
        if(MSPUtil.isMSPEnabled) {
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            scheduleName = scheduleName+"_"+orgId;
        }
        MSPUtil.getOrgIdFromThreadLocal();
        PMPThreadLocal.getIsMSPUser();
        PMPThreadLocal.getIsMSPAdmin();
        // Removes any schedule already under this name, so a new post replaces the earlier timing
        // rather than adding a second one.
        PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName(scheduleName, false, 0);
        // Either value being non-zero builds a new schedule, e.g. days 0 and hours 6 passes (0,
        // "6"); with both zero no clear schedule exists after this call.
        if( days != 0 || hours != 0){
            ScheduleUtil util = new ScheduleUtil();
            ScheduleContext shC1 = util.constructMessageBoardSchedule(days,""+hours);
            shC1.setScheduleName(scheduleName);
            shC1.setWorkFlowName("Message_Board");
            // The returned instance id links the schedule to the posting user and registers a
            // display name from the message key.
            Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC1);
			AuditUtils.addScheduleUserMapping(instanceID, userId, scheduleName);
            String msg = "jsp.admin.admin.Message_Board";
            ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, 204, true);
        }
        // The row is written only after the schedule work succeeds, so a scheduler failure leaves
        // the previous post in place.
        PersistenceHandler.persistence.update(query);
        PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.messagePosted);

        // Rereads the stored values, so the email uses the audit name written from userId, not the
        // userName argument.
        Properties msgProps = getMessageBoardDetails();
        String msg = (String)msgProps.get("message");
        String uname = (String)msgProps.get("userName");
        String timeStamp = (String)msgProps.get("timeStamp");
        // A message that is empty or only whitespace queues no email even when isEmail is set.
        if ( isEmail && (msg != null) && !"".equals(msg.trim()) ) {
            PMPJSON jobProperties = new PMPJSON();
            jobProperties.put("USER_NAME", uname);
            // Replacing "\r\n" first matters: done last, "\r\n" would first become "<br>\n" and
            // then "<br><br>". In this order "a\r\nb\rc\nd" becomes "a<br>b<br>c<br>d".
            msg = msg.replace("\r\n", "<br>").replace("\r", "<br>").replace("\n", "<br>");
            jobProperties.put("MESSAGE", msg);
            jobProperties.put("TIME_STAMP", timeStamp);
            jobProperties.put("IS_NOTIFY_ADMIN", notifyAdmin);
            
            AlertMessageJob job = new AlertMessageJob(jobProperties);
            PasstrixAPIFactory.getThreadsApi().postNewJob(job , 1L);
        }
    }
    

    /**
     * Clears every column to empty, zero or false and then deletes the clear schedule under the
     * same per-org name. The empty TIMESTAMP is what getMessageBoardDetail reads as no post date.
     */
    public static void resetMessageBoard() throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_MessageBoard");
        query.setUpdateColumn("MESSAGE", "");
        query.setUpdateColumn("DAYS",0);
        query.setUpdateColumn("HOURS", 0);
        query.setUpdateColumn("ISALERT", false);
        query.setUpdateColumn("ISEMAIL", false);
        query.setUpdateColumn("NOTIFYADMIN", false);
        query.setUpdateColumn("USERNAME", "");
        query.setUpdateColumn("TIMESTAMP","");
        PersistenceHandler.persistence.update(query);
        String scheduleName = "MESSAGE_BOARD";
        if(MSPUtil.isMSPEnabled) {
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            scheduleName = scheduleName+"_"+orgId;
        }
        PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName(scheduleName, false, 0);
    }

    /**
     * Reads every contact row. Only addresses that pass the pattern check are kept, in row order,
     * and a repeated address is added once per row.
     */
    public static ArrayList<String> getAllEmailIds() throws Exception {
        // Querying AaaContactInfo to get values with NULL criteria
        DataObject mailDO = PersistenceHandler.getObjects("AaaContactInfo", null);
        Iterator it = mailDO.getRows("AaaContactInfo");
        ArrayList<String> al = new ArrayList<String>();
        while ( it.hasNext() ) {
            Row rw = (Row)it.next();
            String emailId = (String) rw.get("EMAILID");
            // The case-insensitive pattern requires a local part of allowed characters in
            // dot-separated segments, an "@", one or more labels each ending in a dot, and a final
            // label that neither starts nor ends with a hyphen.
            if(ClientUtil.validateInput("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", emailId)){
                al.add(emailId);
            }
        }
        return al;
    }
    
    /**
     * Delegates with false, so the list holds plain address strings.
     */
    public static ArrayList getAllAdminEmailIds() throws Exception {
        return getAllAdminEmailIds(false);
    }

    /**
     * The return shape depends on the flag: false gives address strings; true gives a list with
     * exactly one element, a map from login NAME to address, which is an empty map when nothing
     * matches. Callers must know which shape they asked for.
     */
    public static ArrayList getAllAdminEmailIds(boolean isUserNameReq) throws Exception {
        HashMap<String, String> userEmailMap = new HashMap<>();
        // The joins walk contact info, user contact, login, account, authorized role and role, so
        // each contact row can be filtered by the role name of its user.
        Table baseTable = new Table("AaaContactInfo");
        SelectQuery query = new SelectQueryImpl(baseTable);

        String[] confJoinCol1 = {"CONTACTINFO_ID"};
        String[] confJoinCol2 = {"CONTACTINFO_ID"};
        Column confColumn = new Column("AaaContactInfo", "*");
        query.addSelectColumn(confColumn);
        confColumn = new Column("AaaUserContactInfo", "*");
        query.addSelectColumn(confColumn);
        Join resourceConfJoin = new Join("AaaContactInfo","AaaUserContactInfo", confJoinCol1, confJoinCol2, 2);
        query.addJoin(resourceConfJoin);

        String[] confJoinCol3 = {"USER_ID"};
        String[] confJoinCol4 = {"USER_ID"};
        confColumn = new Column("AaaLogin", "*");
        query.addSelectColumn(confColumn);
        resourceConfJoin = new Join("AaaUserContactInfo","AaaLogin", confJoinCol3, confJoinCol4, 2);
        query.addJoin(resourceConfJoin);

        String[] confJoinCol5 = {"LOGIN_ID"};
        String[] confJoinCol6 = {"LOGIN_ID"};
        confColumn = new Column("AaaAccount", "*");
        query.addSelectColumn(confColumn);
        resourceConfJoin = new Join("AaaLogin","AaaAccount", confJoinCol5, confJoinCol6, 2);
        query.addJoin(resourceConfJoin);

        String[] confJoinCol7 = {"ACCOUNT_ID"};
        String[] confJoinCol8 = {"ACCOUNT_ID"};
        confColumn = new Column("AaaAuthorizedRole", "*");
        query.addSelectColumn(confColumn);
        resourceConfJoin = new Join("AaaAccount","AaaAuthorizedRole", confJoinCol7, confJoinCol8, 2);
        query.addJoin(resourceConfJoin);

        String[] confJoinCol9 = {"ROLE_ID"};
        String[] confJoinCol10 = {"ROLE_ID"};
        confColumn = new Column("AaaRole", "*");
        query.addSelectColumn(confColumn);
        resourceConfJoin = new Join("AaaAuthorizedRole","AaaRole", confJoinCol9, confJoinCol10, 2);
        query.addJoin(resourceConfJoin);

        Column col = new Column("AaaRole","NAME");
        // The criteria are widened step by step with OR to the administrator, password
        // administrator and privileged administrator role names; only the last setCriteria call,
        // holding all three, takes effect.
        Criteria crit = new Criteria(col, RoleConstants.DefaultRoles.administrator().roleName, 0);
        query.setCriteria(crit);
        
        crit = crit.or(new Criteria(new Column("AaaRole","NAME"), RoleConstants.DefaultRoles.password_administrator().roleName, 0)); 
        query.setCriteria(crit);
        crit = crit.or(new Criteria(new Column("AaaRole","NAME"), RoleConstants.DefaultRoles.privileged_administrator().roleName, 0)); 
        query.setCriteria(crit);
        
        DataObject mailDO = PersistenceHandler.persistence.get(query);
        Iterator it = mailDO.getRows("AaaContactInfo");
        ArrayList al = new ArrayList();
        while ( it.hasNext() ) {
            Row rw = (Row)it.next();
            String emailId = (String) rw.get("EMAILID");
            if(ClientUtil.validateInput("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", emailId)) {
                 if(isUserNameReq){
                     // Walks from the contact row to its user-contact row and then to the login
                     // row to read NAME; a second address for the same login name replaces the
                     // first in the map.
                     Row row = mailDO.getRow("AaaUserContactInfo",rw);
                     row = mailDO.getRow("AaaLogin",row);
                     String name =(String) row.get("NAME");
                     userEmailMap.put(name, emailId);
                 }
                 else {
                     al.add(emailId);
                 }
            }
        }
        if(isUserNameReq){
            al.add(userEmailMap);
        }
        return al;
    }
    
    /**
     * Returns the next run time of the clear schedule, or an empty string when no schedule exists
     * under the name, as after resetMessageBoard or a post with zero days and hours.
     */
    public static String getMessageBoardClearTime() throws Exception {
        
        String schName = "MESSAGE_BOARD";
        if(MSPUtil.isMSPEnabled) {
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            schName = schName+"_"+orgId;
        }
        String currentSchTime = "";
        Timestamp temp = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByScheduleName(schName);
        if (temp != null) {
            currentSchTime = (new Date(temp.getTime())).toString();
            Calendar cal = Calendar.getInstance();
            // Calendar uses the JVM default time zone, so the displayed hour follows the server
            // clock, not the viewer's.
            cal.setTime(new Date(temp.getTime()));
            
            int hrs1 = cal.get(Calendar.HOUR_OF_DAY);
            int mins= cal.get(Calendar.MINUTE);
            int day = cal.get(Calendar.DATE);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);

            String hrsStr = "";
            // Hour, minute and day are zero-padded to two digits, e.g. day 7 at 9:05 gives "07",
            // "09" and "05"; the year is left as is.
            if (hrs1 <= 9) {
                hrsStr = "0" + hrs1;
            } else {
                hrsStr = "" + hrs1;
            }
            String minStr = "";
            if (mins <= 9) {
                minStr = "0" + mins;
            } else {
                minStr = "" + mins;
            }
            String dayStr = "";
            if (day <= 9) {
                dayStr = "0" + day;
            } else {
                dayStr = "" + day;
            }
            String yearStr = "" + year;
            // Calendar months run from 0 to 11, which is how they index the months array before
            // the localized lookup.
            currentSchTime = I18NUserUtil.getMsg("java.reports.PMPNotificationUtils.current_schedule_time",I18NUtil.getMsg(PMPNotificationUtils.months[month]), dayStr, yearStr, hrsStr,
                    minStr);
        }
        return currentSchTime;
    }

    /**
     * Uses the same padding as getMessageBoardClearTime for the present moment in the default time
     * zone, but here the month name comes from PasswordRotationUtil.months and is placed in front
     * of the localized text instead of inside it.
     */
    public static String getCurrentTime() throws Exception {
        String currentTimeStr = "";
        Calendar cal1 = Calendar.getInstance();
        int hrs1 = cal1.get(Calendar.HOUR_OF_DAY);
        int mins = cal1.get(Calendar.MINUTE);
        int day = cal1.get(Calendar.DATE);
        int month = cal1.get(Calendar.MONTH);
        int year = cal1.get(Calendar.YEAR);

        String hrsStr = "";
        if (hrs1 <= 9) {
            hrsStr = "0" + hrs1;
        } else {
            hrsStr = "" + hrs1;
        }
        String minStr = "";
        if (mins <= 9) {
            minStr = "0" + mins;
        } else {
            minStr = "" + mins;
        }
        String dayStr = "";
        if (day <= 9) {
            dayStr = "0" + day;
        } else {
            dayStr = "" + day;
        }
        currentTimeStr = PasswordRotationUtil.months[month] + " " + I18NUserUtil.getMsg("java.MessageBoardUtils.dayStr_year_at_hrsStrminStr_hours", dayStr,String.valueOf(year), hrsStr, minStr);
        return currentTimeStr;
    }
    
    /**
     * Uses the same join chain as getAllAdminEmailIds but matches one role name given by the
     * caller and always returns plain address strings.
     */
    public static ArrayList getRoleBasedEmailIds(String roleType) throws Exception {
        Table baseTable = new Table("AaaContactInfo");
        SelectQuery query = new SelectQueryImpl(baseTable);

        String[] confJoinCol1 = {"CONTACTINFO_ID"};
        String[] confJoinCol2 = {"CONTACTINFO_ID"};
        Column confColumn = new Column("AaaContactInfo", "*");
        query.addSelectColumn(confColumn);
        confColumn = new Column("AaaUserContactInfo", "*");
        query.addSelectColumn(confColumn);
        Join resourceConfJoin = new Join("AaaContactInfo","AaaUserContactInfo", confJoinCol1, confJoinCol2, 2);
        query.addJoin(resourceConfJoin);

        String[] confJoinCol3 = {"USER_ID"};
        String[] confJoinCol4 = {"USER_ID"};
        confColumn = new Column("AaaLogin", "*");
        query.addSelectColumn(confColumn);
        resourceConfJoin = new Join("AaaUserContactInfo","AaaLogin", confJoinCol3, confJoinCol4, 2);
        query.addJoin(resourceConfJoin);

        String[] confJoinCol5 = {"LOGIN_ID"};
        String[] confJoinCol6 = {"LOGIN_ID"};
        confColumn = new Column("AaaAccount", "*");
        query.addSelectColumn(confColumn);
        resourceConfJoin = new Join("AaaLogin","AaaAccount", confJoinCol5, confJoinCol6, 2);
        query.addJoin(resourceConfJoin);

        String[] confJoinCol7 = {"ACCOUNT_ID"};
        String[] confJoinCol8 = {"ACCOUNT_ID"};
        confColumn = new Column("AaaAuthorizedRole", "*");
        query.addSelectColumn(confColumn);
        resourceConfJoin = new Join("AaaAccount","AaaAuthorizedRole", confJoinCol7, confJoinCol8, 2);
        query.addJoin(resourceConfJoin);

        String[] confJoinCol9 = {"ROLE_ID"};
        String[] confJoinCol10 = {"ROLE_ID"};
        confColumn = new Column("AaaRole", "*");
        query.addSelectColumn(confColumn);
        resourceConfJoin = new Join("AaaAuthorizedRole","AaaRole", confJoinCol9, confJoinCol10, 2);
        query.addJoin(resourceConfJoin);

        Column col = new Column("AaaRole","NAME");
        Criteria crit = new Criteria(col, roleType, 0);
        query.setCriteria(crit);
        
        DataObject mailDO = PersistenceHandler.persistence.get(query);
        Iterator it = mailDO.getRows("AaaContactInfo");
        ArrayList al = new ArrayList();
        while ( it.hasNext() ) {
            Row rw = (Row)it.next();
            String emailId = (String) rw.get("EMAILID");
            if(ClientUtil.validateInput("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", emailId)) {
                al.add(emailId);
            }
        }
        return al;
    }

    /**
     * Works on the user found in the thread context: it zeroes that user's message-board count and
     * pushes a zero for the category to the user's clients before it reads the details. The result
     * wraps the details JSON under the key "data".
     */
    public static JSONObject getMsgBoardDetailsAndMarkAsRead() throws Exception {
        Long userId = PasstrixliteUtil.getUserId();
        PushNotificationDao.addOrUpdateNotificationCount(userId, PushNotificationType.MESSAGE_BOARD, 0L);
        YaliPushNotifier.notifyUser(userId, new JSONObject(PushNotificationUtil.mapOf(PushNotificationCategory.MESSAGE_BOARD, 0)));
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", getMessageBoardDetail().toJson());
        return jsonObject;
    }



    /**
     * The update has no user filter, so message-board counts are zeroed for every user, not just
     * the given ids. Only the ids in the set are notified, each with -1 under the type's name; an
     * empty set still zeroes the counts.
     */
    public static void readAndDisableMessageBoard(Set<Long> userIds) throws Exception {
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_PushNotification");
        updateQuery.setUpdateColumn("COUNT", 0);
        updateQuery.setCriteria(new Criteria(new Column("Ptrx_PushNotification", "TYPEID"), Long.valueOf(PushNotificationType.MESSAGE_BOARD.getTypeId()), 0));
        PersistenceHandler.persistence.update(updateQuery);
        for (Long userId : userIds) {
            YaliPushNotifier.notifyUser(userId, new JSONObject().put(String.valueOf(PushNotificationType.MESSAGE_BOARD), -1));                           
        }
    }


    /**
     * Never throws: any failure, including a timestamp that does not parse, is logged and yields a
     * default MessageBoardDetails, so one bad value hides the whole post.
     */
    public static MessageBoardDetails getMessageBoardDetail() {
        try {
            DataObject msgBrdDo = PersistenceHandler.getObjects("Ptrx_MessageBoard", null);
            if (msgBrdDo.containsTable("Ptrx_MessageBoard")) {
                Row msgBrdRow = msgBrdDo.getFirstRow("Ptrx_MessageBoard");
                int days = (Integer) msgBrdRow.get("DAYS");
                int hours = (Integer) msgBrdRow.get("HOURS");
                boolean isAlert = (Boolean) msgBrdRow.get("ISALERT");
                boolean isEmail = (Boolean) msgBrdRow.get("ISEMAIL");
                boolean notifyAdmin = (Boolean) msgBrdRow.get("NOTIFYADMIN");
                String message = (String) msgBrdRow.get("MESSAGE");
                // The message is returned as HTML built by parseMessage, not as the raw stored
                // text.
                message = parseMessage(message);
                String userName = (String) msgBrdRow.get("USERNAME");
                String timeStamp = msgBrdRow.getString("TIMESTAMP");
                // The stored timestamp is parsed with the date, time and fraction pattern and
                // shown as an abbreviated month, an unpadded day and the year; null or empty gives
                // an empty date.
                timeStamp = timeStamp != null && !"".equals(timeStamp) ? new SimpleDateFormat("MMM d, yyyy")
                        .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS").parse(timeStamp)) : "";
                return new MessageBoardDetails(days, hours, isEmail, isAlert, notifyAdmin, userName, timeStamp,
                        message);
            }
            return new MessageBoardDetails();
        } catch (Exception exception) {
           log.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return new MessageBoardDetails();
    }

    /**
     * Returns an empty string for null or blank input. Lines are split on "\n" only, lines that
     * are empty or a single space are skipped, and each other line becomes one paragraph. Words
     * are split on single spaces and each is written after a space, so "hi there" becomes "<p> hi
     * there</p>" and two spaces in a row give an extra space.
     */
    public static String parseMessage(String message) {
            if (message != null && !message.trim().isEmpty()) {
                StringBuilder messageBuilder = new StringBuilder();
                String[] messageLines = message.split("\n");
                for (String line : messageLines) {
                    if (!"".equals(line) && !" ".equals(line)) {
                        String[] words = line.split(" ");
                        messageBuilder.append("<p>");
                        for (String word : words) {
                            if (ClientUtil.validateInput("(?i)(http://|https://|ftp://|www\\.).*", word)
                                    && word.matches("(?i)(http://|https://|ftp://|www\\.).*")) {
                                // The same escaped word goes into both the href attribute and the
                                // link text. A '"' in the word becomes &quot; and does not end the
                                // attribute value.
                                String encodedWord = escapeHtml(word);
                                messageBuilder.append(" ").append("<a href=\"").append(encodedWord)
                                        .append("\" target=\"blank\" style=\"color:#046AD8;text-decoration:underline;word-break: break-all;\">").append(encodedWord).append("</a>");
                            } else {
                                // Other words are escaped, so markup typed into the message shows
                                // as text.
                                messageBuilder.append(" ").append(escapeHtml(word));
                            }
                        }
                        messageBuilder.append("</p>");
                    }
                }
                return messageBuilder.toString();
            }
        return "";
    }

    /**
     * Replaces the five characters &, <, >, " and ', e.g. a<b&"c" becomes
     * a&lt;b&amp;&quot;c&quot;. Every other character is copied unchanged, and a null argument
     * would throw.
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Returns false whenever alerts are off. With alerts on, it returns true for every user unless
     * notifyAdmin is set, in which case only admin-type users get true. The admin lookup runs even
     * when its result is not used.
     */
    public static boolean msgBoardContainsMsg(long userId) {
        MessageBoardDetails messageBoardDetails = getMessageBoardDetail();
        boolean isAdmin = PMPUserUtil.isUserWithAdminTypeRole(userId);
        return messageBoardDetails.isAlert() ? messageBoardDetails.isNotifyAdmin() ? isAdmin : true : false;
    }


    /**
     * Unread means the stored count for the category is above zero; both mark-as-read paths reset
     * that count to zero.
     */
    public static boolean isMessageBoardUnread( long userId) {
        int count = PushNotificationDao.getUnreadNotificationCountForCat(userId, PushNotificationCategory.MESSAGE_BOARD);
        return count > 0;
    }

}
