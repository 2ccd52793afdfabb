/*
 * Turns a submitted discovery form into discovery tasks. The single execute method reads and
 * normalizes request parameters into one DiscoveryTaskDetails object. It then picks a branch from
 * DISC_TYPE and profileType, persists the task, and either queues it on
 * DiscoveryService.waitingQueue or hands it to an app gateway, optionally registering a recurring
 * schedule as well. Single-device, address-range, AWS (profileType 5) and Azure (profileType 6)
 * tasks are built inline, and every other combination falls through to a file-import path handled
 * by DiscoveryUtils. Notification settings are gathered once for the immediate task and
 * separately, from Sch-prefixed parameters, for the schedule.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.utils.cli.GatewayDiscoveryUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.AzureDiscoveryUtils;
import com.adventnet.passtrix.discovery.DiscoveryScheduleClientUtil;
import com.adventnet.passtrix.discovery.DiscoveryScheduleUtils;
import com.adventnet.passtrix.discovery.DiscoveryService;
import com.adventnet.passtrix.discovery.DiscoveryTaskDetails;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.manageengine.appgateway.shared.utils.Validators;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps no fields, so all state for a request lives in the locals of one execute call, apart from
 * what is added to the shared waitingQueue and written through the persistence helpers.
 */
public class DiscoveryAction extends Action
{
    /**
     * Works in three phases: parse and clamp the common parameters, collect notification and
     * schedule settings, then run exactly one creation branch. Early returns send a failure
     * response and skip everything after them; otherwise the method ends with one success
     * response.
     */
    public void execute(ActionContext context,HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String user=PasstrixliteUtil.getUserName(request);
        Long userId = PersistenceHandler.getUserId(request);
        String ipAddress = ClientUtil.getRemoteHost(request);

        // On a node where ClientUtil.isSlave is set, no task is added and the response is sent
        // immediately, so no rows, queue entries or audit records are produced.
        if(ClientUtil.isSlave){
            WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg("java.client.action.DiscoveryAction.Discovery_task_addition_failed"), null);
            return;
        }

        // This one mutable object is filled step by step and is the same instance that is later
        // queued or passed to the gateway helpers, so fields set before a branch (AWS credential
        // ids, MSP settings) travel with it.
        DiscoveryTaskDetails taskDetails = new DiscoveryTaskDetails() ;
        String[] profiles = null;
        String[] region = null;
        String schTask = request.getParameter("schTaskId");
        String schName = "";

        String discoveryType=request.getParameter("DISC_TYPE");
        // A missing appGatewayId becomes 0 before the later isNonEmptyPositiveLong checks choose
        // between the gateway and the local queue; non-numeric text throws NumberFormatException
        // out of execute.
        Long appGatewayId = Long.parseLong(Optional.ofNullable(request.getParameter("appGatewayId")).orElse("0"));

        String saveOrRun = request.getParameter("saveOrRun");
        boolean isSave = false;
        // Only the exact value save sets isSave. In the range, AWS and Azure branches this skips
        // creating and queueing an immediate task, so only the schedule is stored; the
        // single-device branch never reads it.
        if(saveOrRun != null && "save".equals(saveOrRun) ) {   //No I18N
            isSave = true;
        }

        // Host and both range ends are trimmed, so stray spaces from the form do not reach
        // IpUtil.getAddrLong or the stored task name.
        String host=request.getParameter("HOST");
        if(host!=null)
        {
            host=host.trim();
        }
        String startAddress=request.getParameter("START_ADDR");
        if(startAddress!=null)
        {
            startAddress=startAddress.trim();
        }
        String endAddress=request.getParameter("END_ADDR");
        if(endAddress!=null)
        {
            endAddress=endAddress.trim();
        }
        String timeOut=request.getParameter("TIMEOUT");
        if(timeOut!=null)
        {
            timeOut=timeOut.trim();
        }

        String modeLinux=request.getParameter("LINUX_MODE_TYPE");

        // For AWS, RESOURCENAME becomes the task name later in the AWS branch.
        String AwsAccount = request.getParameter("RESOURCENAME");
        String accessKey=null;
        String secretKey=null;
        // aws_user_rbutton chooses where the AWS keys come from: manual reads them from the form
        // and frompmp loads them from stored accounts. Any other value leaves both keys null but
        // is still recorded as awsCredentialType.
        String temp = request.getParameter("aws_user_rbutton");
        if(temp != null)
        {
            switch(temp){
                case "manual":
                    accessKey=request.getParameter("ACCESSKEY");
                    if(accessKey!=null)
                    {
                        accessKey=accessKey.trim();
                    }
                    secretKey=request.getParameter("SERECTKEY");
                    if(secretKey!=null)
                    {
                        secretKey=secretKey.trim();
                    }
                    break;
                case "frompmp":
                    // Each of the three ids (resource, access-key account, secret-key account) is
                    // parsed from the form; a missing or non-numeric value throws
                    // NumberFormatException out of execute.
                    Long accesskeyResId= 0L,accesskeyAccId = 0L,serrectkeyAccId = 0L,passwdId =0L;
                     accesskeyResId=Long.parseLong((request.getParameter("aws_Dis_SysName")));
                     accesskeyAccId=Long.parseLong((request.getParameter("aws_Acc_accName")));
                     serrectkeyAccId=Long.parseLong((request.getParameter("aws_Sec_accName")));
                     if(accesskeyResId!=null && accesskeyAccId!=null && serrectkeyAccId!=null){
                         String sysType = PersistenceHandler.getOSType(new Long(accesskeyResId));
                         String syncType = ResourceUtils.getSyncType(sysType);
                         // Keys are read only when the resource's OS type maps to sync type
                         // awsiam. Otherwise accessKey and secretKey stay null, while the three
                         // ids are still stored on the task.
                         if("awsiam".equals(syncType)){  //No I18N
                             passwdId = PersistenceHandler.getPasswordId(accesskeyAccId);
                             accessKey = PersistenceHandler.getPassword(passwdId);
                         }
                         if("awsiam".equals(syncType)){  //No I18N
                             passwdId = PersistenceHandler.getPasswordId(serrectkeyAccId);
                             secretKey = PersistenceHandler.getPassword(passwdId);
                         }
                         taskDetails.awsResourceId = accesskeyResId;
                         taskDetails.awsAccessAcId = accesskeyAccId;
                         taskDetails.awsSecretAcId = serrectkeyAccId;
                     }
                    break;
                default:
                    break;

            }
            taskDetails.awsCredentialType = temp;
        }

        // A missing, empty or 0 timeout defaults to 5. Any other value is parsed, which also
        // normalizes it (007 becomes 7), and capped at 300, so 450 becomes 300. Non-numeric text
        // throws here.
        if(timeOut==null || "".equals(timeOut) || "0".equals(timeOut))
        {
            timeOut="5";
        }
        else
        {
            timeOut=Long.toString(Long.parseLong(timeOut));
            if(Long.parseLong(timeOut)>300)
            {
                timeOut="300";
            }
        }
        String retries=request.getParameter("RETRIES");
        if(retries!=null)
        {
            retries=retries.trim();
        }
        // Missing or blank retries become 0, and anything above 5 is capped, so 8 becomes 5. The
        // string is parsed again when it is copied onto the task.
        if(retries==null || retries.equals(""))
        {
            retries="0";
        }
        if(Long.parseLong(retries)>5)
        {
            retries="5";
        }
        // Telnet_Port is not trimmed or defaulted; it is parsed when the task fields are set
        // below, and a missing value throws NumberFormatException there.
        String telnetPort=request.getParameter("Telnet_Port");

        // profileType selects the multi-valued parameter that supplies the profile ids: 2 reads
        // SNMP_PROFILES, 3 reads VMWARE_PROFILES, 4 reads LINUX_PROFILES or uses the telnet
        // profile, 5 reads AWS_PROFILES plus AWS_REGION, and 6 reads AZURE_PROFILES. A missing
        // profileType throws.
        int profileType = Integer.parseInt(request.getParameter("profileType")); // No I18N

        if (profileType == 2)
        {
            profiles = AuthorizationUtil.getParameterValues(request,"SNMP_PROFILES");
        }
        else if (profileType == 3)
        {
            profiles = AuthorizationUtil.getParameterValues(request,"VMWARE_PROFILES");
        }
        else if (profileType == 4)
        {
            if("linuxTelnetMode".equals(modeLinux)){    //No I18N
                // In linuxTelnetMode the user's selection is ignored and the single profile id
                // from DiscoveryUtils is used instead, unless its string form is empty, in which
                // case profiles stays null and the check below fails the request.
                String linux_static_profile = DiscoveryUtils.getLinuxTelnetDiscoveryProfileId().toString();
                if(!"".equals(linux_static_profile)){
                    profiles = new String[1];
                    profiles[0]= linux_static_profile;
                }
            }
            else{
                profiles = AuthorizationUtil.getParameterValues(request,"LINUX_PROFILES");
            }
        }
        else if(profileType==5)
        {
            profiles=AuthorizationUtil.getParameterValues(request,"AWS_PROFILES");
            region = AuthorizationUtil.getParameterValues(request, "AWS_REGION");
        }
        else if(profileType==6)
        {
            profiles=AuthorizationUtil.getParameterValues(request,"AZURE_PROFILES");
        }
        // Types other than 5 and 6 must have a profile array. This includes any type outside 2 to
        // 6, because no branch above assigns profiles for it. Otherwise the request ends with the
        // addition-failed message and nothing is stored, while the cloud types may continue with
        // null profiles.
        if (profiles == null && profileType != 5 && profileType != 6)
        {
            WebViewAPI.sendResponse(request,response, false, I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task_Addition_Failed"), null);
            return;
        }
        // taskId starts at 0 and is replaced by the id returned from
        // addDiscoveryDetailsInDiscoveryTaskStatus only on paths that persist an immediate task;
        // save-only requests leave it at 0.
        taskDetails.taskId=0L;
        taskDetails.createdTime=System.currentTimeMillis();
        taskDetails.hostname=host;
        taskDetails.startAddress=startAddress;
        taskDetails.endAddress=endAddress;
        taskDetails.profiles=profiles;
        taskDetails.discoveryType=profileType;
        taskDetails.timeOut=Long.parseLong(timeOut);
        taskDetails.retries=Long.parseLong(retries);
        taskDetails.telnetPort=Long.parseLong(telnetPort);
        taskDetails.region=region;
        taskDetails.accesskey=accessKey;
        taskDetails.serectkey=secretKey;
        taskDetails.appGatewayId = appGatewayId;
        // Under MSP, the organization settings of the current thread are captured on the task
        // object that is later queued or handed on.
        if(MSPUtil.isMSPEnabled)
        {
            taskDetails.orgPropsToSetInThread=MSPUtil.getAllOrgSettingsThread();
        }

        // actionprop and the two arrays below describe notifications for the immediate task; they
        // reach setNotifyAction only when at least one of the arrays is non-null.
        Properties actionprop = new Properties();
        String[] notifymailid =null;
        String[] administartors = null;

        String str = request.getParameter("PassShaOwnTy1_Hid");
        // When this box is on, every user holding the Discovery feature role is notified; their
        // ids fill administartors in the iteration order of the returned map.
        if(str != null && str.equals("on"))
        {
            actionprop.put("PassAccTyp4Val","true");
            Map<Long,String[]> TAusers;
            TAusers = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("Discovery").roleName, MSPUtil.isMSPEnabled);
            administartors = new String[TAusers.size()];
            int i =0;
            for(Long adminId:TAusers.keySet())
            {
                administartors[i++]=adminId.toString();
            }
        }
        str = request.getParameter("shaemailbutton_Hid");
        if(str != null && str.equals("on"))
        {
            // Explicit recipients come from shamailid_Hid. PassAccSet is put unconditionally,
            // whichever boxes were ticked.
            notifymailid = AuthorizationUtil.getParameterValues(request,"shamailid_Hid");
            actionprop.put("PassUsrTyp3Val","true");
        }
        actionprop.put("PassAccSet","true");

        boolean isSchedule =false;
        Long schTaskId = null ;
        // A non-empty schTaskId turns scheduling on, and Long.valueOf throws on non-numeric text.
        // The schedule helpers return an id that replaces this value for all later schedule calls.
        if(schTask != null && !"".equals(schTask) )
        {
            isSchedule = true;
            schTaskId = Long.valueOf(schTask);
        }

        Properties scheduleActionprop = new Properties();
        String[] scheduleNotifymailid =null;
        String[] scheduleAdministartors = null;
        HashMap<String,Object> paramValues = new HashMap<String,Object> ();

        if(isSchedule){

            // The schedule timing fields are copied raw into paramValues for
            // DiscoveryScheduleClientUtil.createSchedule, along with the requesting user, its id
            // and its address; nothing here validates them.
            paramValues.put("ipAddress",ipAddress);
            paramValues.put("user",user);
            paramValues.put("scheduleOwnerId", userId);
            paramValues.put("scheduleType", request.getParameter("scheduleType"));
            paramValues.put("startTimeM",request.getParameter("startTimeM"));
            paramValues.put("startTimeH",request.getParameter("startTimeH"));
            paramValues.put("onceStartDate",request.getParameter("onceStartDate"));
            paramValues.put("hourlyInterval",request.getParameter("hourlyInterval"));
            paramValues.put("hourlyStartDate",request.getParameter("hourlyStartDate"));
            paramValues.put("dayOfMonth",request.getParameter("dayOfMonth"));

            // Same recipient logic as above but read from Sch-prefixed parameters, so a schedule
            // and its immediate run can notify different users.
            str = request.getParameter("SchPassShaOwnTy1_Hid");
            if( str != null && "on".equals(str))
            {
                scheduleActionprop.put("PassAccTyp4Val","true");
                Map<Long,String[]> TAusers;
                TAusers = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("Discovery").roleName, MSPUtil.isMSPEnabled);
                scheduleAdministartors = new String[TAusers.size()];
                int index =0;
                for(Long adminId:TAusers.keySet())
                {
                    scheduleAdministartors[index++]=adminId.toString();
                }
            }
            str = request.getParameter("SchShaemailbutton_Hid");
            if(str != null && "on".equals(str))
            {
                scheduleNotifymailid = AuthorizationUtil.getParameterValues(request,"SchShamailid_Hid");
                scheduleActionprop.put("PassUsrTyp3Val","true");
            }
            scheduleActionprop.put("PassAccSet","true");
        }

        taskDetails.user= user;
        taskDetails.ipAddress= ipAddress;

        // Single-device discovery happens only when no schedule was requested. A SINGLE_DEVICE
        // request that carries schTaskId falls through to the later branches chosen by
        // profileType, ending in the file-import path for types 2 to 4.
        if(discoveryType!=null && "SINGLE_DEVICE".equals(discoveryType) && !isSchedule){   //No I18N
            taskDetails.discoverymode=1;
            taskDetails.taskName=host;
            taskDetails.totalIps = 1L;
            taskDetails.taskStatus =  7;
            // The status row is written first because its generated id keys the device detail row,
            // the gateway handoff and the notification settings.
            taskDetails.taskId=DiscoveryUtils.addDiscoveryDetailsInDiscoveryTaskStatus(taskDetails.taskName,taskDetails.createdTime,taskDetails.discoveryType,taskDetails.timeOut,taskDetails.retries,taskDetails.telnetPort,taskDetails.discoverymode,false,userId,null,appGatewayId);
            Long discoveryId = DiscoveryUtils.addDiscoveryDetails(new Long(taskDetails.taskId), taskDetails.createdTime, taskDetails.hostname, taskDetails.profiles, taskDetails.discoveryType, taskDetails.timeOut, taskDetails.retries, taskDetails.telnetPort, (byte)1);
            // With a positive gateway id, the profile strings are converted to longs, silently
            // dropping any that do not parse, and discovery goes to the gateway instead of
            // waitingQueue; for example, profiles {"12","x","40"} yield [12, 40].
            if(Validators.isNonEmptyPositiveLong.test(appGatewayId)) {
                ArrayList<Long> profilesLongList = Stream.of(taskDetails.profiles).map( strrrr->{try{return Long.parseLong(strrrr);}catch(NumberFormatException e){return null;} } ).filter(Objects::nonNull).collect(Collectors.toCollection(ArrayList::new));
                GatewayDiscoveryUtils.profileDiscoveryForAppGateway(profileType, discoveryId, profilesLongList, taskDetails.hostname, taskDetails.taskId, taskDetails.appGatewayId);
            } else {
                DiscoveryService.waitingQueue.add(taskDetails);
            }
            PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task")+" : "+taskDetails.taskName,I18NUserUtil.getMsg("java.AddAccountAction.NA"),taskDetails.user,taskDetails.ipAddress,AuditConstants.discoveryTaskAdded, I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Added"));
            if(administartors != null || notifymailid != null)
            {
                PMPNotificationUtils.setNotifyAction(taskDetails.taskId+"","RESOURCE_DISCOVERY",administartors,null,notifymailid,actionprop,ipAddress); // No I18N
            }
        }
        else if(discoveryType!=null && "ADDR_RANGE".equals(discoveryType))    //No I18N

        {

            // Both ends must give a non-zero value from IpUtil.getAddrLong. If either is zero,
            // this branch does nothing and the request still reaches the final success response.
            if((IpUtil.getAddrLong(startAddress)==0) || (IpUtil.getAddrLong(endAddress)==0))
            {
            }
            else
            {
                taskDetails.discoverymode=2;
                taskDetails.taskName= startAddress+ " - "+endAddress;

                long count= IpUtil.getAddrLong(startAddress) - IpUtil.getAddrLong(endAddress);
                if(count <0){
                    count *=-1;
                }
                else {
                    startAddress = endAddress;
                }
                count += 1L;
                taskDetails.totalIps= count;
                taskDetails.taskStatus= 7;

                if( !isSave ) {

                    // The status row is linked to schTaskId. Then either the gateway receives the
                    // range with the parsed profile ids, or a detail row keyed by the lower
                    // address is written and the task is queued locally.
                    taskDetails.taskId=DiscoveryUtils.addDiscoveryDetailsInDiscoveryTaskStatus(taskDetails.taskName, taskDetails.createdTime, taskDetails.discoveryType, taskDetails.timeOut, taskDetails.retries, taskDetails.telnetPort, taskDetails.discoverymode, false, userId,schTaskId,appGatewayId);
                    if(Validators.isNonEmptyPositiveLong.test(appGatewayId)){
                        ArrayList<Long> profilesLongList = Stream.of(taskDetails.profiles).map( strrrr->{try{return Long.parseLong(strrrr);}catch(NumberFormatException e){return null;} } ).filter(Objects::nonNull).collect(Collectors.toCollection(ArrayList::new));
                        GatewayDiscoveryUtils.profileDiscoveryForIpRange(profilesLongList, taskDetails, taskDetails.taskId, taskDetails.appGatewayId, taskDetails.totalIps, startAddress, endAddress, profileType , null);
                    }
                    else {
                        DiscoveryUtils.addDiscoveryDetails(new Long(taskDetails.taskId), taskDetails.createdTime, startAddress, taskDetails.profiles, taskDetails.discoveryType, taskDetails.timeOut, taskDetails.retries, taskDetails.telnetPort, (byte)2); // No I18N
                        DiscoveryService.waitingQueue.add(taskDetails);
                    }

                }

                // A schedule is registered only when isScheduleAvailableForTaskName accepts this
                // name and profile type. The returned schTaskId is then mapped to the gateway,
                // linked to the task name and given its timing.
                if(isSchedule && DiscoveryScheduleUtils.isScheduleAvailableForTaskName(taskDetails.taskName,profileType)){
                    schTaskId = DiscoveryScheduleUtils.addDiscoveryDetailsInSchResDiscoveryTask(taskDetails,schTaskId,1,taskDetails.taskName);    // No I18N

                    if( Validators.isNonEmptyPositiveLong.test(appGatewayId) && Validators.isNonEmptyPositiveLong.test(schTaskId)) {
                        AppGatewayMappingUtils.mapScheduleLinuxDiscoveryTaskToGateway(appGatewayId,schTaskId);
                    }
                    // The last argument is the same number this branch used as discoverymode; the
                    // AWS and Azure branches pass 3 and 4 in the same way.
                    DiscoveryScheduleUtils.addTaskNamesInSchDiscoveryTaskNames(schTaskId,taskDetails.taskName, 2); // No I18N
                    DiscoveryScheduleClientUtil.createSchedule(paramValues,schTaskId,taskDetails.taskName,false,profileType);
                    if(scheduleAdministartors != null || scheduleNotifymailid != null )
                    {
                        PMPNotificationUtils.setNotifyAction(schTaskId+"","SCHEDULED_RESOURCE_DISCOVERY",scheduleAdministartors,null,scheduleNotifymailid,scheduleActionprop); // No I18N
                    }
                }

                // The audit record is written only when an immediate task was created, but the
                // notification below is attempted in either case, keyed by taskDetails.taskId.
                if( !isSave ){
                    PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task")+" : "+taskDetails.taskName,I18NUserUtil.getMsg("java.AddAccountAction.NA"),taskDetails.user,taskDetails.ipAddress,AuditConstants.discoveryTaskAdded, I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Added"));
                }
                if(administartors != null || notifymailid != null)
                {
                    PMPNotificationUtils.setNotifyAction(taskDetails.taskId+"","RESOURCE_DISCOVERY",administartors,null,notifymailid,actionprop,ipAddress); // No I18N
                }
            }
        }
        else if(profileType==5)           //AWS Discovery
        {
            // CLOUD_DISC_TYPE is optional here; without it awsService stays unset and is passed on
            // as such.
            String awsService = request.getParameter("CLOUD_DISC_TYPE");
            if (awsService != null ) {
                taskDetails.awsService = awsService.trim() ;
            }
            taskDetails.discoverymode = 3 ;
            taskDetails.taskName = AwsAccount ;
            taskDetails.taskStatus =  7;
            String allRegion = null;
            // Selected regions are stored as one comma-joined string, so {us-east-1, eu-west-1}
            // becomes us-east-1,eu-west-1; with no regions selected, null is stored.
            if(taskDetails.region!=null){
                allRegion = String.join(",",taskDetails.region);    //No I18N
            }
            if( !isSave ){
                // This overload stores the keys, regions and service with the status row. AWS
                // tasks always go to the local waitingQueue, whatever appGatewayId holds.
                taskDetails.taskId=DiscoveryUtils.addDiscoveryDetailsInDiscoveryTaskStatus(taskDetails.taskName,taskDetails.createdTime,taskDetails.discoveryType,taskDetails.timeOut,taskDetails.retries,taskDetails.telnetPort,taskDetails.discoverymode,taskDetails.accesskey,taskDetails.serectkey,allRegion,taskDetails.awsService,userId);  // No I18N
                DiscoveryService.waitingQueue.add(taskDetails);
                PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task")+" : "+taskDetails.taskName,I18NUserUtil.getMsg("java.AddAccountAction.NA"),taskDetails.user,taskDetails.ipAddress,AuditConstants.discoveryTaskAdded, I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Added"));
                if(administartors != null || notifymailid != null)
                {
                    PMPNotificationUtils.setNotifyAction(taskDetails.taskId+"","RESOURCE_DISCOVERY",administartors,null,notifymailid,actionprop,ipAddress); // No I18N
                }
            }
            if(isSchedule && DiscoveryScheduleUtils.isScheduleAvailableForTaskName(taskDetails.taskName,profileType)){   //No I18N

                // Credentials and the joined regions are attached to the schedule through
                // addAwsScheduleCredential before the task name and timing are stored.
                schTaskId = DiscoveryScheduleUtils.addDiscoveryDetailsInSchResDiscoveryTask(taskDetails,schTaskId,1,taskDetails.taskName);
                DiscoveryScheduleUtils.addAwsScheduleCredential(taskDetails,schTaskId,allRegion);
                DiscoveryScheduleUtils.addTaskNamesInSchDiscoveryTaskNames(schTaskId,taskDetails.taskName, 3);
                DiscoveryScheduleClientUtil.createSchedule(paramValues,schTaskId,taskDetails.taskName,false,profileType);
                if(scheduleAdministartors != null || scheduleNotifymailid != null )
                {
                    PMPNotificationUtils.setNotifyAction(schTaskId+"","SCHEDULED_RESOURCE_DISCOVERY",scheduleAdministartors,null,scheduleNotifymailid,scheduleActionprop); // No I18N
                }
            }
        }
        else if(profileType==6)
        {
            // The Azure task name comes from its own parameter, not from HOST or RESOURCENAME.
            taskDetails.taskName = request.getParameter("AZURETASKNAME");
            Long resourceId = 0L, secretKeyId = 0L, passwdId = 0L;
            taskDetails.azureCredentialType = request.getParameter("azure_user_rbutton"); // No I18N
            taskDetails.azureDiscoveryType = request.getParameter("CLOUD_DISC_TYPE");   //No I18N
            taskDetails.azureDomainName = request.getParameter("AZUREDOMAINANME");  //No I18N
            taskDetails.azureSubscriptionId = request.getParameter("AZURESUBSCRIPTIONID");  //No I18N
             
            // A switch on a null string throws NullPointerException, so azure_user_rbutton must be
            // sent for profile type 6. The manual option takes the application id and secret from
            // the form; frompmp loads the secret from the stored account and the application id
            // from the resource.
            switch (taskDetails.azureCredentialType){
                case "manual":
                        taskDetails.azureApplicationId = request.getParameter("AZUREAPPLICATIONID"); //No I18N
                        taskDetails.azureSecretKey = request.getParameter("AZURESECRETKEY");    //No I18N
                    break;
                case "frompmp":
                        resourceId = Long.parseLong((request.getParameter("azure_Dis_SysName")));
                        secretKeyId = Long.parseLong((request.getParameter("azure_Sec_accName")));
                        passwdId = PersistenceHandler.getPasswordId(secretKeyId);
                        taskDetails.azureAccountId = secretKeyId;
                        taskDetails.azureResourceId = resourceId;
                        taskDetails.azureSecretKey = PersistenceHandler.getPassword(passwdId);//No I18N
                        taskDetails.azureApplicationId = AzureDiscoveryUtils.getClientId(resourceId); //No I18N
                    break;
                default:
                    break;
            }
            
            taskDetails.discoverymode = 4 ;
            taskDetails.taskStatus =  7;  // No I18N
            
            if( !isSave ){
                // The status row carries every Azure connection field. As with AWS, the task
                // always goes to the local waitingQueue.
                taskDetails.taskId = DiscoveryUtils.addDiscoveryDetailsInDiscoveryTaskStatus(taskDetails.taskName,taskDetails.createdTime,taskDetails.discoveryType,taskDetails.timeOut,taskDetails.retries,taskDetails.telnetPort,taskDetails.discoverymode,taskDetails.azureDiscoveryType,taskDetails.azureApplicationId,taskDetails.azureDomainName,taskDetails.azureSubscriptionId,taskDetails.azureSecretKey,userId.longValue());  // No I18N
                DiscoveryService.waitingQueue.add(taskDetails);
                PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task")+" : "+taskDetails.taskName,I18NUserUtil.getMsg("java.AddAccountAction.NA"),taskDetails.user,taskDetails.ipAddress,AuditConstants.discoveryTaskAdded, I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Added"));
                if(administartors != null || notifymailid != null)
                {
                    PMPNotificationUtils.setNotifyAction(taskDetails.taskId+"","RESOURCE_DISCOVERY",administartors,null,notifymailid,actionprop); // No I18N
                }
            }
            if(isSchedule && DiscoveryScheduleUtils.isScheduleAvailableForTaskName(taskDetails.taskName,profileType)){   //No I18N
                schTaskId = DiscoveryScheduleUtils.addDiscoveryDetailsInSchResDiscoveryTask(taskDetails,schTaskId,1,taskDetails.taskName);
                // As in the AWS branch, credentials are attached to the schedule before the task
                // name and timing are stored.
                DiscoveryScheduleUtils.addAzureScheduleCredential(taskDetails,schTaskId);
                DiscoveryScheduleUtils.addTaskNamesInSchDiscoveryTaskNames(schTaskId,taskDetails.taskName, 4);
                DiscoveryScheduleClientUtil.createSchedule(paramValues,schTaskId,taskDetails.taskName,false,profileType);
                if(scheduleAdministartors != null || scheduleNotifymailid != null )
                {
                    PMPNotificationUtils.setNotifyAction(schTaskId+"","SCHEDULED_RESOURCE_DISCOVERY",scheduleAdministartors,null,scheduleNotifymailid,scheduleActionprop); // No I18N
                }
            }
            
            
        }
        else
        {
            // Every remaining request is handled as a file import, including types 2 to 4 without
            // ADDR_RANGE and SINGLE_DEVICE with a schedule. The stream stays null without an
            // IMPORT_FILE upload, and if several are sent the last one wins.
            InputStream pkStream =null;
            String fileName = "";
            if(request.getAttribute("MULTIPART_FORM_REQUEST")!=null)
            {
                ArrayList<UploadedFileItem> filesList = (ArrayList)request.getAttribute("MULTIPART_FORM_REQUEST");
                for(UploadedFileItem uploadedFileItem :filesList)
                {
                    File f = uploadedFileItem.getUploadedFile();
                    String fieldName =uploadedFileItem.getFieldName();
                    if("IMPORT_FILE".equals(fieldName))
                    {
                        pkStream = new FileInputStream(f);
                        fileName =uploadedFileItem.getFileName();
                    }
                }
            }
            schName = fileName;
            // The schedule name is the file name without its last extension, so hosts.v2.csv gives
            // hosts.v2, and a name without a dot is kept whole.
            int index = fileName.lastIndexOf(".");
            if(index != -1){
                schName = fileName.substring(0,index);
            }
            // DiscoveryUtils does the per-entry work and returns a map whose TASKIDS list holds
            // the created task ids, along with a count under SCHEDULE_AVAILABLE_COUNT. An empty id
            // list fails the request before any notification or schedule is set.
            HashMap details =DiscoveryUtils.addDiscoveryDetails(pkStream, taskDetails,isSchedule,isSave,schName, userId,schTaskId);
            ArrayList<Long> taskIds = (ArrayList)details.get("TASKIDS");
            if(taskIds.isEmpty())
            {
                WebViewAPI.sendResponse(request,response, false, I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task_Addition_Failed"), null);
                return;
            }
            if(administartors != null || notifymailid != null)
            {
                // The same immediate-run notification settings are registered separately for every
                // created task id.
                for(int i =0 ; i<taskIds.size();i++)
                {
                    PMPNotificationUtils.setNotifyAction(taskIds.get(i).toString(),"RESOURCE_DISCOVERY",administartors,null,notifymailid,actionprop,ipAddress); // No I18N
                }

            }
            int scheduleAvailableCount = (int)details.get("SCHEDULE_AVAILABLE_COUNT");

            // Unlike the single-name branches, this path keeps the schTaskId from the request and
            // names the schedule after the file; it creates the schedule only when the returned
            // count is positive.
            if(isSchedule && scheduleAvailableCount >0){

                DiscoveryScheduleClientUtil.createSchedule(paramValues,schTaskId,schName,false,profileType);
                if(scheduleAdministartors != null || scheduleNotifymailid != null )
                {
                    PMPNotificationUtils.setNotifyAction(schTaskId.toString(),"SCHEDULED_RESOURCE_DISCOVERY",scheduleAdministartors,null,scheduleNotifymailid,scheduleActionprop); // No I18N
                }
            }
        }

        // All paths that did not return earlier send this same success message, including
        // save-only requests that queued nothing.
        WebViewAPI.sendResponse(request,response, true, I18NUserUtil.getMsg("java.client.action.DiscoveryAction.Discovery_task_added"), null);
    }

}
