package com.adventnet.passtrix.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ActiveDirectoryUtil {

    private static Logger log = Logger.getLogger(ActiveDirectoryUtil.class.getName());

    /**
     * Returns the string "true" only when the domain's stored AUTHENTICATION is exactly "SSL". A
     * null domain name, an unknown domain or a missing detail row gives "false".
     */
    public static String getSSLDetails(String domainName) throws Exception{
        String toRet = "false";
        if(domainName != null){
            DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo", "DEFAULTDOMAIN", domainName);
            if(dataObj.containsTable("ActiveDirectoryInfo")){
                Long ad_id = (Long) dataObj.getFirstValue("ActiveDirectoryInfo", "AD_ID");
                DataObject pDO = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", "AD_ID", ad_id);
                if(pDO.containsTable("Ptrx_ActiveDirectoryInfo")){
                    String auth = (String) pDO.getFirstValue("Ptrx_ActiveDirectoryInfo", "AUTHENTICATION");
                    if(auth != null && ("SSL").equals(auth)){
                        toRet = "true";
                    }
                }
            }

        }
        return toRet;
    }

    /**
     * Returns the sync interval as "DD,HH,MM", with each part zero-padded to two digits: 3 days,
     * 12 hours and 5 minutes gives "03,12,05". Values above 99 keep all their digits. Returns ""
     * when the domain or its sync row is missing.
     */
    public static String getSyncDetails(String domainName) throws Exception{
        String toRet = "";
        DataObject dObj  = PersistenceHandler.getObjects("ActiveDirectoryInfo", "DEFAULTDOMAIN", domainName);
        if(dObj.containsTable("ActiveDirectoryInfo")){
            Long domain_id = (Long) dObj.getFirstValue("ActiveDirectoryInfo", "AD_ID");
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ADSyncDetails", "DOMAIN_ID", domain_id);
            if(dataObj.containsTable("Ptrx_ADSyncDetails")){
                Row row = dataObj.getFirstRow("Ptrx_ADSyncDetails");
                Long day = (Long) row.get("DAYS");
                Long hour = (Long) row.get("HOURS");
                Long min = (Long) row.get("MINS");
                if(day.intValue() <= 9){
                    toRet = toRet  + "0" + day + ",";
                }else{
                    toRet = toRet + day + ",";
                }
                if(hour.intValue() <= 9){
                    toRet = toRet + "0" + hour + ",";
                }else{
                    toRet = toRet + hour + ",";
                }
                if(min.intValue() <= 9){
                    toRet = toRet + "0" + min;
                }else{
                    toRet = toRet + min;
                }
            }
        }
        return toRet;
    }


    /*To get full name for the given user.*/
    public static String getFullNameForUser(String firstName, String lastName, String fullName, String user)
    throws Exception {
        // With no lastName, fullName is returned as is. The firstName argument comes back only
        // when lastName and fullName are both null. A non-null lastName with a null fullName, or
        // with a fullName that does not contain it, yields user.
        if(lastName != null){
            if(fullName != null){
                if(fullName.indexOf(lastName) != -1){
                    int index = fullName.indexOf(lastName);
                    if(index >= 0){
                        int lastIndex = 0;
                        if(index > 0){
                            // The first occurrence of lastName is used. When it is not at the
                            // start, the text before it, minus one separator character, becomes
                            // the first name: "John Smith" with "Smith" gives index 5 and "John".
                            lastIndex = index - 1;
                        }
                        firstName = fullName.substring(0, lastIndex);
                        String fName = "";
                        if(index == 0){
                            // When fullName starts with lastName, the rest is trimmed after
                            // dropping one optional leading comma, so "Smith, John" gives "John".
                            fName = fullName.substring(lastName.length(), fullName.length());
                            if(fName.startsWith(",")){
                                fName = fName.substring(1);
                            }
                            fName = fName.trim();
                        }
                        if(fName != null && !"".equals(fName.trim())){ 
                            firstName = fName;
                        }else{
                            // When neither form leaves a non-blank first name, as when fullName
                            // equals lastName, user is returned.
                            if("".equals(firstName.trim())){
                                firstName = user;
                                lastName = null;
                            }
                        }
                    }else{
                        firstName = user;
                        lastName = null;
                    }
                }else{
                    firstName = user;
                    lastName = null;
                }
            }else{
                firstName = user;
                lastName = null;
            }
        }else if(fullName != null){
            firstName = fullName;
        }

        return firstName;

    }


    public static void updateDomainDetails(boolean isResource, String userName, String domainName, String primaryDC, String loginName,
            String password , long resourceId , long accountId, String secDCName,String day,String hour,String min,String[] userGrpList, ArrayList selectedOUList,
            boolean isGroup, boolean isCSV, boolean isSave,  boolean isGroupCSV, boolean isOuCsv,boolean isSSL,ADErrorDetails errDetails, boolean isTree, String ipAddress,boolean importDisRes)
    throws Exception {

        ActiveDirectoryUtil activeDirectoryUtil = new ActiveDirectoryUtil();
        ArrayList list = new ArrayList();
        list.add("ActiveDirectoryInfo");
        Criteria crit = new Criteria(new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN"), domainName,0);
        DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo", crit);
        DataObject  d = null;
        Row row = null;
        Long userId = PersistenceHandler.getUserId(userName);

        String email = "mail";
        String displayName = "displayName" ;
        String firstName = "givenName";
        String lastName = "sn";
        String title = "physicalDeliveryOfficeName";
        String department = "department";
        String adsPathAttr = "ADsPath";
        String principalNameAttr = "userPrincipalName";
        String distinguishedNameAttr = "distinguishedName";

        String mobile = "mobile";
        String mobile_countrycode = "mobile_countrycode";
        // These attributes are requested from the directory; only ADsPath is read back here.
        ArrayList<String> aList = new ArrayList<String>();
        aList.add(email);
        aList.add(displayName);
        aList.add(firstName);
        aList.add(lastName);
        aList.add(title);
        aList.add(department);
        aList.add(adsPathAttr);
        aList.add(principalNameAttr);
        aList.add(distinguishedNameAttr);
        aList.add(mobile);
        aList.add(mobile_countrycode);

        // When both a resource and an account are given, the stored account's name and password
        // replace the supplied ones for the directory query.
        if (resourceId != 0 && accountId != 0) {
            long passwdId = PersistenceHandler.getPasswordId(accountId);
            loginName = ResourceUtils.getAccountName(passwdId);
            password = PersistenceHandler.getPassword(passwdId);
        }
        WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
        Properties props = util.getDomainUserInfo(domainName , primaryDC , loginName,  loginName, password, aList, isSSL) ;

        String adsPath =  props.getProperty("ADsPath");
        if(adsPath != null){
            adsPath = adsPath.substring(adsPath.indexOf("CN="));
        }

        // Credentials taken from a stored account are not saved with the domain
        if (resourceId != 0 && accountId != 0) {
            loginName = "";
            password = "";
        }

        String baseDN = getBaseDN(adsPath);

        if(dataObj.containsTable("ActiveDirectoryInfo")){
            row = dataObj.getFirstRow("ActiveDirectoryInfo");
            row.set("USERNAME", loginName);
            // The password is encrypted twice, first with AuthUtil and then with
            // PasstrixCryptoUtil, so reading it back has to undo both in reverse order. When a
            // stored account supplied the credentials, this stores an encrypted empty string.
            row.set("PASSWORD", PasstrixCryptoUtil.encrypt(AuthUtil.encryptString(password)));
            row.set("SERVERNAME", primaryDC);
            dataObj.updateRow(row);
            PersistenceHandler.persistence.update(dataObj);

            Long ad_id = (Long) dataObj.getFirstValue("ActiveDirectoryInfo", "AD_ID");

            d = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", "AD_ID", ad_id);
            if(d.containsTable("Ptrx_ActiveDirectoryInfo")){
                row = d.getFirstRow("Ptrx_ActiveDirectoryInfo");
                row.set("SERVERNAME", secDCName);
                row.set("ADSPATH", adsPath);
                row.set("BASEDN", baseDN);
                row.set("RESOURCEID", resourceId);
                row.set("ACCOUNTID", accountId);
                if(isSSL){
                    row.set("AUTHENTICATION", "SSL");
                }else{
                    row.set("AUTHENTICATION", "SIMPLE");
                }
                row.set("IMPORTDISABLED",importDisRes);
                d.updateRow(row);
            }else{
                row = new Row("Ptrx_ActiveDirectoryInfo");
                row.set("AD_ID", ad_id);
                row.set("SERVERNAME", secDCName);
                row.set("ADSPATH", adsPath);
                row.set("BASEDN", baseDN);
                row.set("RESOURCEID", resourceId);
                row.set("ACCOUNTID", accountId);
                if(isSSL){
                    row.set("AUTHENTICATION", "SSL");
                }else{
                    row.set("AUTHENTICATION", "SIMPLE");
                }
                row.set("IMPORTDISABLED",importDisRes);
                d.addRow(row);
            }

            PersistenceHandler.persistence.update(d);

            if(!isCSV){
                // day, hour and min must be numeric strings. Null or non-numeric input throws
                // NumberFormatException before any sync row is read or written.
                long iday = Long.parseLong(day);
                long ihour = Long.parseLong(hour);
                long imin = Long.parseLong(min);

                dataObj = PersistenceHandler.getObjects("Ptrx_ADSyncDetails", "DOMAIN_ID", ad_id);
                if(dataObj.containsTable("Ptrx_ADSyncDetails")){
                    row = dataObj.getFirstRow("Ptrx_ADSyncDetails");
                }else{
                    row = new Row("Ptrx_ADSyncDetails");
                    row.set("DOMAIN_ID", ad_id);
                }
                // For resource sync the interval is written only if the edition supports resource
                // sync; otherwise the stored values are left as they were.
                if(isResource){
                    if(Roles.FeatureRole.get("ActiveDirectory_Resource_Sync").isEditionSupported()){
                        row.set("DAYS", iday);
                        row.set("HOURS", ihour);
                        row.set("MINS", imin);
                    }
                }else{
                    row.set("DAYS", iday);
                    row.set("HOURS", ihour);
                    row.set("MINS", imin);
                }
                row.set("ISTREE",isTree);
                // Only an import, not a save, records the acting user and the import type, so a
                // save keeps the import type already stored. GROUPS_CSV wins over OU_CSV, which
                // wins over OU. GROUPS is used when no CSV flag is set and isGroup is true.
                if(!isSave){
                    row.set("USERID", userId);
                    String importType = "GROUPS";
                    if(isGroupCSV){
                        importType = "GROUPS_CSV";
                    }else if(isOuCsv){
                        importType = "OU_CSV";
                    }else if(!isGroup){
                        importType = "OU";
                    }
                    if(isResource){
                        row.set("RESIMPORTTYPE", importType);
                    }else {
                        row.set("USERIMPORTTYPE", importType);
                    }
                }
                if(dataObj.containsTable("Ptrx_ADSyncDetails")){
                    dataObj.updateRow(row);
                }else{
                    dataObj.addRow(row);
                }
                PersistenceHandler.persistence.update(dataObj);
                String userAudName = PMPUtils.getUserAuditName(userId);

                String prevResAudName = "";
                // This is read before the sync call below, so it tells whether a domain-wide
                // schedule existed before this update. It decides both whether a save is audited
                // and whether the audit says created or modified.
                boolean isScheduleAvailable = PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInSchedule(ad_id+"__PMP__"+"ADGroupSync", 0, false);
                // An all-zero interval skips the sync call. Only the display name of the current
                // domain schedule is captured, so the deletion audit below can name it.
                if(iday == 0 && ihour == 0 && imin == 0){
                    Long schInstance = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(ad_id+"__PMP__"+"ADGroupSync");
                    if(schInstance != null){
                        prevResAudName = ViewScheduleDetails.getResAuditSchDisplayName(schInstance);
                    }
                }else{
                    ADSyncDetails.syncADdetails(domainName, isResource, isGroup, ad_id, userGrpList,selectedOUList, iday, ihour, imin, userId, activeDirectoryUtil);
                }

                // A fresh import is always audited, while a plain save is audited only when a
                // schedule already existed. Any save, or any existing schedule, records the
                // operation as modified; otherwise it is recorded as created.
                if(!isSave || isSave && isScheduleAvailable){
                    String operationtype = AuditConstants.scheduleCreated;
                    if(isSave || isScheduleAvailable){
                        operationtype = AuditConstants.scheduleModified;
                    }

                    if(iday == 0 && ihour == 0 && imin == 0 && isScheduleAvailable){
                        PersistenceHandler.resourceAudit(prevResAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userAudName, ipAddress, AuditConstants.scheduleDeleted);
                    }

                    String scheduleName = null;
                    if(isResource){
                        // The interval is in minutes: 1 day, 2 hours and 30 minutes gives 1440 +
                        // 120 + 30 = 1590, so domain 5 yields "5_ADResourceSync_1590". Only an
                        // existing schedule under exactly this name is audited.
                        long hrlyInt = iday*24*60  + ihour*60 + imin;
                        scheduleName = ad_id+"_ADResourceSync_"+hrlyInt;
                    }else{
                        long hrlyInt = iday*24*60  + ihour*60 + imin;
                        scheduleName = ad_id+"_ADUserSync_"+hrlyInt;
                    }
                    Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
                    if(instanceId != null){
                        String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
                        PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userAudName, ipAddress, operationtype);
                    }

                    // Audit the schedules of the directly imported resource and user groups
                    Set<Long> resGrpIdsForAudit = activeDirectoryUtil.getResourceGrpIdsForAudit();
                    addAuditForADSchedulesDirectImport(resGrpIdsForAudit,"_ADResourceSync_",ad_id,userAudName,ipAddress,operationtype);
                    Set<Long> userGrpIdsForAudit = activeDirectoryUtil.getUserGrpIdsForAudit();
                    addAuditForADSchedulesDirectImport(userGrpIdsForAudit,"_ADUserSync_",ad_id,userAudName,ipAddress,operationtype);
                }
            }
        }else{
            row = new Row("ActiveDirectoryInfo");
            row.set("SERVERNAME", primaryDC);
            row.set("DEFAULTDOMAIN", domainName);
            row.set("USERNAME", loginName);
            row.set("PASSWORD", PasstrixCryptoUtil.encrypt(AuthUtil.encryptString(password)));
            dataObj.addRow(row);
            PersistenceHandler.persistence.update(dataObj);

            // AD_ID is never set on the new row; it is read back after the row has been persisted.
            Long ad_id = (Long) dataObj.getFirstValue("ActiveDirectoryInfo", "AD_ID");

            row = new Row("Ptrx_ActiveDirectoryInfo");
            row.set("AD_ID", ad_id);
            row.set("ADSPATH", adsPath);
            row.set("BASEDN", baseDN);
            row.set("RESOURCEID", resourceId);
            row.set("ACCOUNTID", accountId);
            row.set("SERVERNAME", secDCName);
            if(isSSL){
                row.set("AUTHENTICATION", "SSL");
            }else{
                row.set("AUTHENTICATION", "SIMPLE");
            }
            row.set("IMPORTDISABLED",importDisRes);
            dataObj.addRow(row);
            PersistenceHandler.persistence.update(dataObj);
            // The domain controller resource is found by its display name, which is the
            // upper-cased domain plus " - " and the localized label.
            if(isResource){
                String msg = I18NUserUtil.getMsg("java.PciReportUtil.Domain_Controller");
                String displayName1 = domainName.toUpperCase() + " - " +  msg;
                Long resId = PersistenceHandler.getResourceId(displayName1, null);
                setDomainControllerResId(domainName, resId);
            }

            if(!isCSV){
                long iday = Long.parseLong(day);
                long ihour = Long.parseLong(hour);
                long imin = Long.parseLong(min);

                dataObj = PersistenceHandler.getObjects("Ptrx_ADSyncDetails",  null);
                row = new Row("Ptrx_ADSyncDetails");
                row.set("DOMAIN_ID", ad_id);
                row.set("DAYS", iday);
                row.set("HOURS", ihour);
                row.set("MINS",imin);
                row.set("ISTREE",isTree);
                if(!isSave){
                    row.set("USERID", userId);
                    String importType = "GROUPS";
                    if(isGroupCSV){
                        importType = "GROUPS_CSV";
                    }else if(isOuCsv){
                        importType = "OU_CSV";
                    }else if(!isGroup){
                        importType = "OU";
                    }
                    if(isResource){
                        row.set("RESIMPORTTYPE", importType);
                    }else {
                        row.set("USERIMPORTTYPE", importType);
                    }
                }
                dataObj.addRow(row);
                PersistenceHandler.persistence.update(dataObj);
                String userAudName = PMPUtils.getUserAuditName(userId);

                Long schedule_id = PasstrixAPIFactory.getSchedulerAPI().getScheduleIDFromScheduleName(ad_id+"__PMP__"+"ADGroupSync");		
                String prevResAudName = "";
                if(iday == 0 && ihour == 0 && imin == 0){
                    if(schedule_id != null){
                        Long schInstance = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(ad_id+"__PMP__"+"ADGroupSync");
                        if(schInstance != null){
                            prevResAudName = ViewScheduleDetails.getResAuditSchDisplayName(schInstance);
                        }
                    }
                }else{
                    ADSyncDetails.syncADdetails(domainName, isResource, isGroup, ad_id, userGrpList,selectedOUList, iday, ihour, imin, userId, activeDirectoryUtil);
                }

                if(!isSave || isSave && schedule_id != null){
                    String operationtype = AuditConstants.scheduleCreated;
                    if(isSave || schedule_id != null){
                        operationtype = AuditConstants.scheduleModified;
                    }

                    if(iday == 0 && ihour == 0 && imin == 0 && schedule_id != null){
                        PersistenceHandler.resourceAudit(prevResAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userAudName, ipAddress, AuditConstants.scheduleDeleted);
                    }

                    // For a new domain, the audit looks at the domain-wide "__PMP__ADGroupSync"
                    // schedule rather than the per-interval names used for an existing domain.
                    String scheduleName = ad_id+"__PMP__"+"ADGroupSync";
                    Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
                    if(instanceId != null){
                        String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
                        PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userAudName, ipAddress, operationtype);
                    }
                }
            }
        }
        // The entry is cached under "ADINFO_" plus the domain name, with list naming
        // ActiveDirectoryInfo as the table for the entry.
        CacheManager.getCacheRepository().addToCache("ADINFO_" + domainName , dataObj, list);
    }

    /**
     * Clears the import type for one side only, resource or user, and deletes that side's rows for
     * this domain. The shared Ptrx_ADSyncDetails row and the other side's import type are kept.
     */
    public static void clearSyncTableDetails(boolean isResource, Long adID) throws Exception{
        String table = "Ptrx_ADResourceSyncDetails";
        if(!isResource){
            table = "Ptrx_ActiveDirectoryGroupSyncDetails";
        }

        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ADSyncDetails", "DOMAIN_ID", adID);
        if(dataObj.containsTable("Ptrx_ADSyncDetails")){
            Row row = dataObj.getFirstRow("Ptrx_ADSyncDetails");
            if(isResource){
                row.set("RESIMPORTTYPE", null);
            }else{
                row.set("USERIMPORTTYPE", null);
            }
            dataObj.updateRow(row);
            PersistenceHandler.persistence.update(dataObj);
        }

        dataObj = PersistenceHandler.getObjects(table, null);
        dataObj.deleteRows(table, new Criteria(new Column(table, "DOMAIN_ID"), adID, 0));
        PersistenceHandler.persistence.update(dataObj);
    }


    public static void createSyncSchedule(long iday, long ihour, long imin, Long adId, String domainName, Long userId) throws Exception{
        log.log(Level.INFO, "Calling createSyncSchedule ....");
        log.log(Level.INFO, "DomainName : {0}", new Object[]{domainName});
        // Any existing schedule is always removed first, so an all-zero interval leaves the domain
        // with no sync schedule.
        deleteSyncSchedule(adId);
        if(iday > 0 || ihour > 0 || imin > 0){
            log.log(Level.INFO, "Day : {0} Hour : {1} Min : {2}", new Object[]{iday, ihour, imin});
            // deleteSyncSchedule looks up this same name; a schedule created under a different
            // name would not be found and removed there.
            String scheduleName = adId+"__PMP__"+"ADGroupSync";
            ScheduleUtil util = new ScheduleUtil();
            ScheduleContext shC = util.constructScheduleContextForADSync();
            // setHourlyInterval is given minutes, matching the "Minutes" schedule type: 0 days, 6
            // hours and 0 minutes gives 360.
            long hrlyInt = iday*24*60  + ihour*60 + imin;
            log.log(Level.INFO, "Hourly Interval : {0}", new Object[]{hrlyInt});
            shC.setScheduleType("Minutes");
            shC.setScheduleName(scheduleName);
            shC.setWorkFlowName("ADSyncWorkFlow");
            shC.setHourlyInterval(""+hrlyInt);
            Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
            AuditUtils.addScheduleUserMapping(instanceID, userId, scheduleName);
            String msg = "jsp.ViewScheduleDetails.Ad_sync";
            // The domain name is escaped before it is passed as a display-name argument.
            domainName = ClientUtil.escapeString(domainName);
            ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, 205, true, domainName, true);
        }
    }

    /**
     * Deletes the schedule without writing an audit entry.
     */
    public static void deleteSyncSchedule(Long ad_id) throws Exception{
        deleteSyncSchedule(ad_id, null);
    }

    public static void deleteSyncSchedule(Long ad_id, HttpServletRequest request) throws Exception{
        Long instanceID = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(ad_id+"__PMP__"+"ADGroupSync");
        // Does nothing when the domain has no sync schedule.
        if(instanceID != null){
            if(request != null) {
                // The display name is read before deletion, while the instance still exists. Only
                // a call with a request writes the audit, using the session user and the remote
                // host.
                String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceID);
                PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(instanceID, false);
                Long userId = PMPUtils.getUserIdFromSession(request);
                String userName = PMPUtils.getUserAuditName(userId);
                String ipAddress  = ClientUtil.getRemoteHost(request);   
                PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.scheduleDeleted);
            } else {
                PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(instanceID, false);
            }

        }

    }
}
