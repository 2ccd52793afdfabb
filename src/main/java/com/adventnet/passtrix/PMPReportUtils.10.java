package com.adventnet.passtrix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPReportUtils {

    private static Logger log = Logger.getLogger(PMPReportUtils.class.getName());

	/*
	 * Builds the comma-separated user name lists for the shared-account access
	 * groups (view, view/modify, manage) and records the size of each group.
	 */
	public static Hashtable getAccessBasedSharedUsersHash(Hashtable sharedUsersHash)throws Exception{
		Hashtable accessBasedSharedUsers =  new Hashtable();
		try{
		String viewUsers="";
		String viewModifyUsers="";
		String manageUsers="";
		Hashtable accessBasedSharedUsrList = getAccessBasedSharedUsersList(sharedUsersHash);	
		// Each list must exist and hold Long user ids; a missing key or another element type
		// throws and leads to the empty result.
		ArrayList completeUsers = (ArrayList)accessBasedSharedUsrList.get("MANAGEUSERS");
		ArrayList readOnlyUsers = (ArrayList)accessBasedSharedUsrList.get("VIEWUSERS");
		ArrayList readWriteUsers = (ArrayList)accessBasedSharedUsrList.get("VIEWMODIFYUSERS");
		String usrFullName="";
		int readOnlyUsersSize = readOnlyUsers.size();                
		for(int i=0;i<readOnlyUsersSize;i++){
			usrFullName = PMPUtils.getUserAuditName(((Long)readOnlyUsers.get(i)));  
	   // Names are joined with " , ", so two users give "A , B".
	   if(i==0){
				viewUsers+=usrFullName;
			}else{
				viewUsers+=" , "+usrFullName;
			}			
		}
		int readWriteUsersSize = readWriteUsers.size();		
		for(int i=0;i<readWriteUsersSize;i++){
			usrFullName = PMPUtils.getUserAuditName(((Long)readWriteUsers.get(i)));  
	   if(i==0){
				viewModifyUsers+=usrFullName;
			}else{
				viewModifyUsers+=" , "+usrFullName;
			}
		}
		int completeUsersSize = completeUsers.size();		
		for(int i=0;i<completeUsersSize;i++){
			usrFullName = PMPUtils.getUserAuditName(((Long)completeUsers.get(i)));  
	   		if(i==0){
				manageUsers+=usrFullName;
			}else{
				manageUsers+=" , "+usrFullName;
			}
		}
		// Sizes were counted before this point, so a size of 0 still marks an empty group even
		// though its string now holds the localized placeholder.
		if(readWriteUsersSize ==0){
			viewModifyUsers = I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available");
		}
		if(readOnlyUsersSize ==0){
			viewUsers = I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available");
		}                
		if(completeUsersSize ==0){
			manageUsers = I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available");
		}	
		
		// Nothing is stored until all three lists are built, so the result is either complete or
		// empty.
		accessBasedSharedUsers.put("MANAGEUSERS",manageUsers);
		accessBasedSharedUsers.put("VIEWUSERS",viewUsers);
		accessBasedSharedUsers.put("VIEWMODIFYUSERS",viewModifyUsers);
		accessBasedSharedUsers.put("MANAGEUSERSSIZE",completeUsersSize);
		accessBasedSharedUsers.put("VIEWUSERSSIZE",readOnlyUsersSize);
		accessBasedSharedUsers.put("VIEWMODIFYUSERSSIZE",readWriteUsersSize);
		}catch(Exception e)
		{
			// Failures are only logged at FINEST, so callers get an empty table instead of an
			// exception and should expect missing keys.
			log.log(Level.FINEST,e.getMessage(), e);
		}
		return accessBasedSharedUsers;
	}
}
