/*
 * Collects, while a domain's users are imported, which users belong to which known groups, along
 * with an SSL flag, a DN name and a list of empty groups. Group names must be registered with
 * addUserGroupNameToList first, because addUserToGroup records memberships only for names already
 * in that list. The getters for the lists return the internal objects themselves, so changes made
 * by callers affect this object.
 */
package com.adventnet.passtrix.ldap;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DomainUserGroupDetails {
    
    private Hashtable userGroups;
	private ArrayList userGroupNameList;
	private boolean isSSL;
	private String dnName;
    private ArrayList emptyGroupList;
    
    public DomainUserGroupDetails(){
    	userGroups = new Hashtable(); 					//variable to save user with group config details
    	userGroupNameList = new ArrayList();			//array with group names from ldap server
    	isSSL = false;
    	dnName = "";
    	emptyGroupList = new ArrayList();
    }
    
    
    /**
     * Null names are ignored and repeated names are stored once.
     */
    public void addEmptyGroupList(String groupName) throws Exception{
        if(groupName != null && !emptyGroupList.contains(groupName)){
        	emptyGroupList.add(groupName);
        }
    }
    
    public ArrayList getEmptyGroupList() throws Exception{
        return emptyGroupList;
    }
    
	/**
	 * To clear usergroup name list
	 * 
	 */
	public void clearUserGroupNameList() throws Exception{
		userGroupNameList.clear();
	}
	
	/*
	 * To add user group name to list
	 * 
	 */
	public void addUserGroupNameToList(String userGroupName) throws Exception {
		if(!userGroupNameList.contains(userGroupName)){
			userGroupNameList.add(userGroupName);
		}
	}
	
	/**
	 * To get user group list  name
	 * 
	 */
	public ArrayList getUserGroupNameList() throws Exception {
		return userGroupNameList;
	}
   
    /**
     * parent holds group names joined by "__PMP__". Names are taken only when that separator is
     * present, and empty pieces and repeats are dropped: "Admins__PMP__Dev" yields [Admins, Dev].
     */
    public void addUserToGroup(String parent,String userName) throws Exception{
    	String[] grpNames = null;	
        ArrayList grpNamesList = new ArrayList();
        if(parent != null){
        	if(parent.indexOf("__PMP__") != -1){
        		grpNames = parent.split("__PMP__");
        		for(int j=0; j<grpNames.length; j++){
        			String grpName = grpNames[j];
        			if(grpName != null && !grpName.equals("") && !grpNamesList.contains(grpName)){
        				grpNamesList.add(grpName);
        			}
        		}
        	}
        }
    	// Only registered group names are checked. The first user of a group creates its list, and
    	// a user already present is not added again.
    	int count = userGroupNameList.size();
    	for(int i=0;i<count;i++){
    		String userGroupName = (String)userGroupNameList.get(i);
    		if(userGroups.containsKey(userGroupName) && grpNamesList.contains(userGroupName)){
    			ArrayList userList = (ArrayList)userGroups.get(userGroupName);
    			if(!userList.contains(userName)){
        			userList.add(userName);
        			userGroups.put(userGroupName, userList);
    			}
    		}else if(grpNamesList.contains(userGroupName)){
    			ArrayList userList = new ArrayList();
    			userList.add(userName);
    			userGroups.put(userGroupName, userList);
    		}
    	}
    }
    
    /**
     * Lists only groups that received at least one user, in the Hashtable's key order, which is
     * not the registration order.
     */
    public ArrayList getUserGroups() throws Exception{
    	Enumeration en = this.userGroups.keys();
    	ArrayList userGroupsList = new ArrayList();
    	while(en.hasMoreElements()) {
    		String userGroupName = (String)en.nextElement();
    		userGroupsList.add(userGroupName);
    	}
    	return userGroupsList;
    }
    
    /**
     * An unknown group gets a new empty list that is not stored.
     */
    public ArrayList getUsersFromGroup(String userGroupName) throws Exception{
    	if(userGroups.containsKey(userGroupName)){
    		ArrayList userList = (ArrayList)userGroups.get(userGroupName);
    		return userList;
    	}
    	return new ArrayList();
    }
    
    public void setSSLAuthentication(boolean isSSL) throws Exception{
    	this.isSSL = isSSL;
    }
    
    public boolean isSSLAuthentication() throws Exception{
    	return this.isSSL;
    }
    
    public void setDNName(String dnName) {
    	this.dnName = dnName;
    }
    
    public String getDNName() {
    	return this.dnName;
    }
}
