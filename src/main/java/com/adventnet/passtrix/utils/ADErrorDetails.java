/*
 * Holds the outcome of an Active Directory user import for one domain and requesting user. It
 * keeps counters for imported, failed and already existing users, the matching name lists and
 * per-group user lists. It also keeps group-name-to-id and LDAP-string-to-group mappings, an error
 * message and the domain admin credentials. Nothing here ties a counter to the size of its list;
 * each is set on its own. The getters for group ids, LDAP strings and imported group names return
 * copies. The user lists and the group name set are returned live and can be changed through the
 * returned reference.
 */
package com.adventnet.passtrix.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADErrorDetails
{
   private int importedUserCount=0;
   private int failedUserCount=0;
   private int alreadyExistingUserCount=0;

   /**
    * Starts empty and never becomes null, because setErrorMessage ignores null.
    */
   private String errorMessage="";

   private ArrayList userList=new ArrayList ();
   private ArrayList failedUserList=new ArrayList ();

   private ArrayList<String> alreadyExistingUserList=new ArrayList<>();

   String userName=null;
   String domainName=null;

	/**
	 * Maps each group name to the list of users added under it through addUserToList(groupName,
	 * user).
	 */
	private HashMap groupMap=new HashMap ();
	/**
	 * Collects every group name passed in with a user, alongside the keys of groupMap.
	 */
	private HashSet groupNameSet=new HashSet ();
	private String domainAdminName=null;
	private String domainAdminPassword=null;
	private boolean emailNotify = false;
	private final Set<String> adImportedGroupNameSet = new HashSet<>();

	public boolean isEmailNotify() {
		return emailNotify;
	}

	public void setEmailNotify(boolean emailNotify) {
		this.emailNotify = emailNotify;
	}

	private static Logger log=Logger.getLogger(ADErrorDetails.class.getName());

	private final HashMap<String,Long> groupIdMap = new HashMap<>();
	private final HashMap<String,String> ldapStringMap = new HashMap<>();

   public ADErrorDetails(String domainName,String userName)
   {
	  this.userName=userName;
	  this.domainName=domainName;
   }
	/**
	 *
	 * @return ldap string key linked to group name
	 */
	public HashMap<String,String> getLDAPStringMap(){
		// Returns a copy, so callers cannot alter the mapping held here.
		return new HashMap<>(ldapStringMap);
   }

	public void setLDAPStringToGroup(HashMap<String, String> ldapStrMap) {
		// Replaces the whole mapping; a null argument leaves it empty.
		ldapStringMap.clear();
		if (ldapStrMap != null) {
			ldapStringMap.putAll(ldapStrMap);
		}
	}
	public void addLDAPStringToGroup(String ldapStr, String groupName) {
		// The key is the LDAP string and the value the group name; a repeated LDAP string
		// overwrites its earlier group.
		ldapStringMap.put(ldapStr, groupName);
	}

	/**
	 *
	 * @return group name key linked to group id
	 */
	public HashMap<String, Long> getGroupIDMap() {
		return new HashMap<>(groupIdMap);
	}

	public void addGroupIdToGroup(String groupName, Long groupID){
		// A repeated group name keeps only the latest id.
		groupIdMap.put(groupName, groupID);
	}

   public int getExistingUserCount(){
	  return alreadyExistingUserCount;
   }
   public void setExistingUserCount(int c){
	  alreadyExistingUserCount=c;
   }
   public void addExistingUserToList(String user){
	  // Null names are dropped. The counter is not touched here; setExistingUserCount sets it
	  // separately.
	  if(user!=null)
		 alreadyExistingUserList.add(user);
   }
   public ArrayList getExistingUserList(){
	  return alreadyExistingUserList;
   }

   public String getDomainName(){
	  return domainName;
   }
   public String getUserName(){
	  return userName;
   }

   public ArrayList getUserList()
   {
	  return userList;
   }
   public ArrayList getFailedUserList()
   {
	  return failedUserList;
   }
   public void addFailedUserToList(String user){
	  if(user!=null){
		 failedUserList.add(user);
	  }
   }

   public void addUserToList(String groupName, String user)
   {
	  // The user also goes into the flat user list, so userList holds users from every group plus
	  // those added without one.
	  addUserToList(user);

	  if(groupName!=null){
		 groupNameSet.add(groupName);
		 // The first user for a group creates its list; later users are appended to it.
		 if(groupMap.containsKey(groupName)){
			ArrayList groupUserList=(ArrayList)groupMap.get(groupName);
			groupUserList.add(user);
			groupMap.put(groupName,groupUserList);
		 }
		 else{
			 ArrayList groupUserList=new ArrayList ();
			 groupUserList.add(user);
			 groupMap.put(groupName, groupUserList);
		 }
	  }
   }
   public HashSet getGroupNameSet(){
	  return groupNameSet;
   }
   public ArrayList getUserList(String groupName){
	  if(groupName==null)
		 return null;
	  else{
		 // Returns null for an unknown group as well as for a null name.
		 return (ArrayList)groupMap.get(groupName);
	  }
   }
   public void addUserToList(String user){
	  if(user!=null)
		 userList.add(user);
   }

   public String getErrorMessage()
   {
	  return errorMessage;
   }
   public void setErrorMessage(String error)
   {
	  if(error!=null)
		 errorMessage=error;
   }

   public int getImportedUserCount()
   {
	  return importedUserCount;
   }
   public void setImportedUserCount(int no)
   {
	  importedUserCount=no;
   }

   public int getFailedUsers()
   {
	  return failedUserCount;
   }
   public void setFailedUserCount(int c)
   {
	  failedUserCount=c;
   }

   /**
    * Logs the full import summary at INFO as a side effect and returns only the error message.
    */
   public String toString(){
	   log.log(Level.INFO, "++++++++++++++++++++++++++++++++++++++++++");
	   log.log(Level.INFO, "Domain Name : "+ domainName);
	   log.log(Level.INFO, "User Name : "+ userName);
	   log.log(Level.INFO, "Failed UserCount : "+failedUserCount);
	   log.log(Level.INFO, "Failed Users : "+failedUserList);
	   log.log(Level.INFO, "User Count : "+importedUserCount);
	   log.log(Level.INFO, "Users Imported : "+userList);
	   log.log(Level.INFO, "Already Existing User Count : "+alreadyExistingUserCount);
	   log.log(Level.INFO, "Already Existing Users : "+alreadyExistingUserList);
	   log.log(Level.INFO, "Error Message : "+errorMessage);
	   log.log(Level.INFO, "++++++++++++++++++++++++++++++++++++++++++");
	   return errorMessage;
   }

   public int getTotalUserCount(){
	  // Sums the three counters, not the list sizes: 10 imported, 3 failed and 2 already existing
	  // give 15.
	  return (failedUserCount+alreadyExistingUserCount+importedUserCount);
   }

	public void setDomainAdminName(String loginName){
		this.domainAdminName=loginName;
	}

	public String getDomainAdminName(){
		return domainAdminName;
	}

	public String getDomainAdminPassword(){
		return domainAdminPassword;
	}

	public void setDomainAdminPassword(String domainAdminPassword)	{
		this.domainAdminPassword=domainAdminPassword;
	}

	public Set<String> getAdImportedGroupNameSet() {
		// Returns a copy; names are added only through addADImportedGroupNames.
		return new HashSet<>(adImportedGroupNameSet);
	}

	public void addADImportedGroupNames(String groupName) {
		adImportedGroupNameSet.add(groupName);
	}
}
