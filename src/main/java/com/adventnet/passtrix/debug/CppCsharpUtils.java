/*
 * Runs one Windows account, service, scheduled-task or password operation from the command line
 * and prints what it returns. The first argument names the operation, and the rest are positional
 * parameters. Each switch case checks the argument count, copies the arguments into locals, calls
 * a static CppCsharpConnect method and prints the result between banner lines through ConsoleOut.
 * Some cases chain calls: listUserSchTask reads a SID before listing tasks, ChangePassword
 * brackets the change with netUse calls, and remotepowershell adds the host to the WinRM
 * TrustedHosts list before the remote call and removes it afterwards. Any Exception or Error
 * thrown inside the dispatch is caught at the end, and only its message is printed.
 */
package com.adventnet.passtrix.debug;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.CppCsharpConnect;
import com.adventnet.passtrix.ProcessUtil;

public class CppCsharpUtils {
	
   /**
    * args[0] selects the operation, and args[1] onward are that operation's parameters in the
    * order shown by its usage line. Extra trailing arguments are ignored.
    */
   public static void main(String[] args) throws Exception{
       try {
           // With no arguments at all, usage goes through System.console() rather than ConsoleOut.
           if (args.length < 1) {
        	   System.console().writer().println("Usage c++_C#_debug <operationtype> <parameters>");
               System.console().writer().println("Available operationtype are 'listUserAccount', 'listUserAccountNonAscii', 'listLocalService', 'listAllSchTask', 'listUserSchTask', 'resetPwdSchTask' ,'listServices', 'listServiceAccount', 'localServiceAccountReset', 'serviceAccountReset', 'ChangePassword', 'verifyPassword','remotepowershell'");
           } else {
        	   String s = args[0];
        	   // The string switch matches names exactly and case-sensitively, so "changepassword"
        	   // falls through to default. Locals declared in one case, such as resourceName, stay
        	   // in scope for the whole switch block. That is why later cases assign them without
        	   // redeclaring. Java still requires each case to assign them before reading them.
        	   switch(s) {
        	   case "listUserAccount":
        		   // The count includes the operation name, so 5 means four parameters. For
        		   // example, "listUserAccount host user pw dom" has length 5 and passes.
        		   if (args.length < 5) {
        			   ConsoleOut.println("Usage DLLDebug listUserAccount <resourceName> <loginName> <password> <domain>");
        			   break;
        		   }
        		   String resourceName = args[1];
            	   String loginName = args[2];
            	   String password = args[3];
            	   String domain = args[4];

            	   String result = CppCsharpConnect.listUserAccount(resourceName,loginName,password,domain);
            	   ConsoleOut.println("\n============= List of Users ===================\n");
            	   ConsoleOut.println(result);
            	   ConsoleOut.println("\n============= End of Users ======================\n");
            	   break;
        	   case "listUserAccountNonAscii":
        		   // This needs six entries because the path parameter follows the four used by
        		   // listUserAccount.
        		   if (args.length < 6) {
        			   ConsoleOut.println("Usage DLLDebug listUserAccountNonAscii <resourceName> <loginName> <password> <domain> <path>");
        			   break;
        		   }
            	   resourceName = args[1];
            	   loginName = args[2];
            	   password = args[3];
            	   domain = args[4];
            	   String path = args[5];

            	   result = CppCsharpConnect.listUserAccountNonAscii(resourceName,loginName,password,domain,path);
            	   ConsoleOut.println("\n============= List of Users ===================\n");
            	   ConsoleOut.println(result);
            	   ConsoleOut.println("\n============= End of Users ======================\n");
            	   break;
        	   case "listLocalService":
        		   if (args.length < 6) {
        			   ConsoleOut.println("Usage DLLDebug listLocalService <resourceName> <loginName> <password> <accName> <domainOfLoginNameOrLocalResounceName>");
        			   break;
        		   }
            	   resourceName = args[1];
            	   loginName = args[2];
            	   password = args[3];
            	   String accName = args[4];
            	   // The order differs from listUserAccount: accName comes at index 4 and the
            	   // domain at index 5.
            	   domain = args[5];

            	   result = CppCsharpConnect.listLocalService(resourceName,loginName,password,accName,domain);
            	   ConsoleOut.println("\n============= List of LocalService ===================\n");
            	   ConsoleOut.println(result);
            	   ConsoleOut.println("\n============= End of LocalService ======================\n");
            	   break;
        	   case "listAllSchTask":
        		   if (args.length < 5) {
        			   ConsoleOut.println("Usage DLLDebug listAllSchTask <resourceName> <loginName> <isLocal> <password> ");
        			   break;
        		   }
            	   resourceName = args[1];
            	   loginName = args[2];
            	   // isLocal is true only for the text "true" in any letter case. Values such as
            	   // "yes" or "1" give false.
            	   boolean isLocal="true".equalsIgnoreCase(args[3]) ? true :false;
            	   password=args[4];

            	   result = CppCsharpConnect.listAllSchTask(resourceName, loginName, isLocal, password);
            	   ConsoleOut.println("\n============= List of listAllSchTask ===================\n");
            	   ConsoleOut.println(result);
            	   ConsoleOut.println("\n============= End of listAllSchTask ======================\n");
            	   break;
        	   case "listUserSchTask":
        		   if (args.length < 7) {
        			   ConsoleOut.println("Usage DLLDebug listUserSchTask <resourceName> <loginName> <isLocal> <password> <runAsUser> <dnsNameOfMachineContainingRunAsUser>");
        			   break;
        		   }
            	   resourceName = args[1];
            	   loginName = args[2];
            	   isLocal="true".equalsIgnoreCase(args[3]) ? true :false;
            	   password=args[4];
            	   
            	   String runAsUser =args[5];
            	   String dnsRunAsUser=args[6];
            	   // The SID is looked up on the machine named by dnsRunAsUser, using the same
            	   // login and password. It must be read first because listUserSchTask takes it as
            	   // its last argument. It is also printed, so an empty or wrong SID can be seen
            	   // next to the task list.
            	   String sid=CppCsharpConnect.readSID(dnsRunAsUser, loginName, password, runAsUser);
            	   result = CppCsharpConnect.listUserSchTask(resourceName, loginName, isLocal, password,runAsUser,sid);
            	   ConsoleOut.println("\n============= sid - "+ sid  +" ===================\n");
            	   ConsoleOut.println("\n============= List of listUserSchTask ===================\n");
            	   ConsoleOut.println(result);
            	   ConsoleOut.println("\n============= End of listUserSchTask ======================\n");
            	   break;
        	   case "resetPwdSchTask":
        		   if (args.length < 7) {
        			   ConsoleOut.println("Usage DLLDebug resetPwdSchTask <resourceName> <loginName> <isLocal> <password> <taskName> <newPwd>");
        			   break;
        		   }
            	   resourceName = args[1];
            	   loginName = args[2];
            	   isLocal="true".equalsIgnoreCase(args[3]) ? true :false;
            	   password=args[4];
            	   String taskName = args[5];
            	   String newpwd = args[6];

            	   boolean bl = CppCsharpConnect.resetPwdSchTask(resourceName, loginName, isLocal, password,  taskName, newpwd);
            	   ConsoleOut.println("\n============= List of resetPwdSchTask ===================\n");
            	   ConsoleOut.println(String.valueOf(bl));
            	   ConsoleOut.println("\n============= End of resetPwdSchTask ======================\n");
            	   break;
        	   case "listServices":
        		   if (args.length < 7) {
        			   ConsoleOut.println("Usage DLLDebug listServices <resourceName> <userName> <password> <startName> <accName> <dnsName>");
        			   break;
        		   }
            	   resourceName = args[1];
            	   String userName = args[2];
            	   password=args[3];
            	   String startName = args[4];
            	   accName = args[5];
            	   String dnsName = args[6];

            	   result = CppCsharpConnect.listServices(resourceName, userName, password, startName, accName, dnsName);
            	   ConsoleOut.println("\n============= Results of listServices ===================\n");
            	   ConsoleOut.println(result);
            	   ConsoleOut.println("\n============= End of listServices ======================\n");
            	   break;
        	   case "listServiceAccount":
        		   if (args.length < 6) {
        			   ConsoleOut.println("Usage DLLDebug listServiceAccount <resourceName> <userName> <password> <domainName> <domainController> ");
        			   break;
        		   }
            	   resourceName = args[1];
            	   userName = args[2];
            	   password=args[3];
            	   String domainName = args[4];
            	   String domainController = args[5];

            	   result = CppCsharpConnect.listServiceAccount(resourceName, userName, password, domainName, domainController);
            	   ConsoleOut.println("\n============= Results of listServiceAccount ===================\n");
            	   ConsoleOut.println(result);
            	   ConsoleOut.println("\n============= End of listServiceAccount ======================\n");
            	   break;
        	   case "ChangePassword":
        		   if (args.length < 7) {
        			   ConsoleOut.println("Usage DLLDebug ChangePassword <resourceName> <userName> <newpassword> <oldpassword> <adminLoginName> <adminPass>");
        			   break;
        		   }
            	   resourceName = args[1];
            	   userName = args[2];
            	   String newpassword = args[3];
            	   String oldpassword = args[4];
            	   String adminLoginName = args[5];
            	   String adminPassword = args[6];

            	   ConsoleOut.println("\n============= Change Password ===================\n");
            	   ConsoleOut.println("Going to change the password");
            	   // netUse is called with true before the change and with false right after it,
            	   // so the first change attempt runs while the admin login and password are in
            	   // use for resourceName.
            	   CppCsharpConnect.netUse(resourceName, adminLoginName, adminPassword, true);
            	   String status = CppCsharpConnect.changePassword(resourceName, userName, newpassword, oldpassword);
            	   CppCsharpConnect.netUse(resourceName, adminLoginName, adminPassword, false);
                   // Any status other than exactly "SUCCESS", including null, leads to one more
                   // changePassword call with the same arguments. That call runs after netUse(...,
                   // false), so it no longer has the admin session around it.
                   if (!"SUCCESS".equals(status)) {
                       ConsoleOut.println("\n============= Change password failed using admin account now trying using terminals account ===================\n");
                       status = CppCsharpConnect.changePassword(resourceName, userName, newpassword, oldpassword);
                   }
            	   ConsoleOut.println("Password Change status : " + status);
            	   ConsoleOut.println("\n============= Change Password ===================\n");
            	   break;
        	   case "verifyPassword":
        		   if (args.length < 4) {
        			   ConsoleOut.println("Usage DLLDebug verifyPassword <resourceName> <userName> <password>");
        			   break;
        		   }
            	   resourceName = args[1];
            	   userName = args[2];
            	   // newpassword is reused here to hold the password being checked. The domain
            	   // passed on is the resource name itself.
            	   newpassword = args[3];

            	   domainName = resourceName;

            	   ConsoleOut.println("\n============= Verify Password ===================\n");
            	   ConsoleOut.println("Going to verify the password");
            	   status = CppCsharpConnect.verifyPassword(resourceName, userName, newpassword, domainName);
            	   ConsoleOut.println("Verify status : " + status);
            	   ConsoleOut.println("\n============= Verify Password ===================\n");
            	   break;
        	   case "localServiceAccountReset":
        		   if (args.length < 9) {
        			   ConsoleOut.println("Usage DLLDebug localServiceAccountReset <resourceName> <userName> <password> <newPassword> <isResetPwd> <startName> <sleepTime> <domain>");
        			   break;
        		   }
            	   resourceName = args[1];
            	   userName = args[2];
            	   password=args[3];
            	   String newPassword = args[4];
            	   // The same "true"-in-any-case rule as isLocal applies to isResetPwd.
            	   boolean isResetPwd = "true".equalsIgnoreCase(args[5]) ? true : false;
            	   startName = args[6];
            	   // sleepTime is passed on as text. It is not parsed or range-checked here.
            	   String sleepTime = args[7];
            	   domain = args[8];

            	   result = CppCsharpConnect.localServiceAccountReset(resourceName, userName, password, newPassword, isResetPwd, startName, sleepTime, domain);
            	   ConsoleOut.println("\n============= Results of localServiceAccountReset ===================\n");
            	   ConsoleOut.println(result);
            	   ConsoleOut.println("\n============= End of localServiceAccountReset ======================\n");
            	   break;
        	   case "serviceAccountReset":
        		   if (args.length < 11) {
        			   // The received argument count is printed before the usage line, so a short
        			   // command shows how many values arrived. Ten parameters are needed, eleven
        			   // with the operation name.
        			   ConsoleOut.println(args.length+"");
        			   ConsoleOut.println("Usage DLLDebug serviceAccountReset <resourceName> <userName> <password> <newPassword> <isResetPwd> <startName> <sleepTime> <accName> <domain> <dnsName>");
        			   break;
        		   }
            	   resourceName = args[1];
            	   userName = args[2];
            	   password=args[3];
            	   newPassword = args[4];
            	   isResetPwd = "true".equalsIgnoreCase(args[5]) ? true : false;
            	   startName = args[6];
            	   sleepTime = args[7];
            	   accName = args[8];
            	   domain = args[9];
            	   dnsName = args[10];

            	   result = CppCsharpConnect.serviceAccountReset(resourceName, userName, password, newPassword, isResetPwd, startName, sleepTime, accName, domain, dnsName);
            	   ConsoleOut.println("\n============= Results of serviceAccountReset ===================\n");
            	   ConsoleOut.println(result);
            	   ConsoleOut.println("\n============= End of serviceAccountReset ======================\n");
            	   break;
        	   case "remotepowershell":
        		   if (args.length < 6) {
        			   ConsoleOut.println("Usage DLLDebug remotepowershell <resourceName> <userName> <password> <cmd> <arg>");
        			   break;
        		   }
                   resourceName = args[1];
                   userName = args[2];
                   // newpassword is reused to hold the login password for the remote session.
                   newpassword = args[3];
                   String cmd = args[4];
                   String arg = args[5];
                   String powershellCmd = "";
                   String removeTrustHost;
                   // The same fixed id is passed unchanged to both execProcess calls in this case.
                   long id = 1790L;
                   // -Concatenate appends resourceName to the existing TrustedHosts value instead
                   // of replacing it, and -Force suppresses the confirmation prompt.
                   String setTrustHost = "Set-Item WSMan:\\localhost\\Client\\TrustedHosts -Value \""+resourceName+"\" -Concatenate -Force";
                   powershellCmd = "powershell -command " + setTrustHost;
                   ConsoleOut.println(powershellCmd);
                   // The host is added to the local WinRM client's TrustedHosts before
                   // remotePowershell runs. The process is started and its outcome is not checked
                   // here.
                   ProcessUtil.execProcess(id, powershellCmd, true, false, false, null);
            	   ConsoleOut.println("\n============= Remote powershell ===================\n");
            	   ConsoleOut.println("Going to execute the powershell command");
            	   status = CppCsharpConnect.remotePowershell(resourceName, userName, newpassword, cmd, arg);
            	   ConsoleOut.println("Powershell Result : " + status);
            	   ConsoleOut.println("\n============= Remote powershell ===================\n");
                   // This removes resourceName from the comma-separated TrustedHosts value. The
                   // value is split on commas and only entries equal to the name are dropped. For
                   // example, "a,host,b" becomes "a,b", "host,b" becomes "b", and a lone "host"
                   // becomes "".
                   removeTrustHost = "$newvalue = ((Get-ChildItem WSMan:\\localhost\\Client\\TrustedHosts).Value);";
                   removeTrustHost += "$newvalue = (($newvalue -split ',') -ne '" + resourceName + "') -join ',';";
                   removeTrustHost += "Set-Item WSMan:\\localhost\\Client\\TrustedHosts $newvalue -Force";
                   // The cleanup runs only when remotePowershell returns normally. If it throws,
                   // control goes to the catch block and the TrustedHosts entry added above stays
                   // in place.
                   powershellCmd = "powershell -command " + removeTrustHost;
                   ConsoleOut.println(powershellCmd);
                   ProcessUtil.execProcess(id,powershellCmd,true,false,false,null);
            	   break;
        	   // Unlike listUserSchTask, readSid uses resourceName itself as the machine for the
        	   // SID lookup and takes no separate DNS name.
        	   case "readSid":
        		   if (args.length < 5) {
        			   ConsoleOut.println("Usage DLLDebug listUserSchTask <resourceName> <loginName> <password> <runAsUser>");
        			   break;
        		   }
            	   resourceName = args[1];
            	   loginName = args[2];
            	   password=args[3];

            	   String runAs =args[4];

            	   sid = CppCsharpConnect.readSID(resourceName, loginName, password, runAs);
            	   ConsoleOut.println("\n============= sid - "+ sid  +" ===================\n");
            	   break;
        	   // Reached for any name not matched above, including names that are right except for
        	   // letter case.
        	   default:
        		   ConsoleOut.println("Unsupported Operation Type");
        		   ConsoleOut.println("Usage c++_C#_debug <operationtype> <parameters>");
                   ConsoleOut.println("Available operationtype are 'listUserAccount', 'listUserAccountNonAscii', 'listLocalService', 'listAllSchTask', 'listUserSchTask', 'resetPwdSchTask' ,'listServices', 'listServiceAccount', 'localServiceAccountReset', 'serviceAccountReset', 'ChangePassword', 'verifyPassword', 'readSid'");
                   break;
           }
     }
       } catch (Exception ex) {
           // Only the message is printed, with no stack trace, and main then returns normally. A
           // null message prints as "null".
           ConsoleOut.println("Exception occured in dll {0}" + ex.getMessage());
       } catch (Error er) {
           // Errors are not Exceptions, so this second catch is needed for them to be printed as
           // well instead of escaping main.
           ConsoleOut.println("Error occured in dll {0}" + er.getMessage());
       }
   }

}
