package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.ldap.DomainUserGroupDetails;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.user.additionalfield.ActiveDirectoryFieldSource;
import com.adventnet.passtrix.user.additionalfield.UserAdditionalFieldService;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActiveDirectoryUtil {
	public static AtomicInteger recentLicenseCount = new AtomicInteger(0);
	public static AtomicLong recentConnectionUserCount = new AtomicLong(0);
	private static Logger log = Logger.getLogger(ActiveDirectoryUtil.class.getName());
	
    // Imports the Active Directory user groups and their users, creating or updating users and group mappings
    public static boolean importADUserGroups( boolean isSync,String prefix,String message,ADErrorDetails errDetails,String ipAddress,int serverPort,String userName,String domainName,String domainController,String loginName,String password, DomainUserGroupDetails dugDetails) throws Exception {
        // Returns true once any group was handled, whether empty or not, or any user's AD details
        // were fetched. Returns false only when there was nothing to import.
        log.info("Inside importADUserGroups method....");

        boolean isDomainUpdate = false;
        String groupName=null;
        boolean isEmail = errDetails.isEmailNotify();

        // An absent property parses as false, which turns off the extra logging.
        boolean isPrintEnabled = Boolean.valueOf(PasstrixliteUtil.getSystemProperty("isADPrintEnabled")).booleanValue();
        int userCount = 0;
        // These counts run across all groups, not per group. A user in several groups may be
        // counted once per group.
        int failedUserCount = 0,alreadyExistingUserCount = 0;
        boolean isPAM = FeatureEditionMapper.isPAM();
        boolean twoFactorAuthStatus = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
        DataObject dataObj = null;
        
        WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
        
        String propKey = getPropKey();
        
        HashMap<String, String> rolelangMap = new HashMap<String, String>();
        
        // Only interactive imports mark the import status as RUNNING; scheduled syncs leave it
        // alone.
        if(!isSync) {
        	PersistenceHandler.resetADImportUserStatus(userName, "RUNNING");
        }
        
        ArrayList emptyGroupList = dugDetails.getEmptyGroupList();
        
        if(!(emptyGroupList.isEmpty())) {
        	for (int i = 0; i < emptyGroupList.size(); i++) {
        		String  userGroupName = (String) (emptyGroupList.get(i));
				String ugName = domainName + "\\" + userGroupName;
				// Same doubled-backslash rule as for the queried group name further down, for
				// example CORP\\Admins instead of CORP\Admins.
				if(PersistenceHandler.isPGSQL || PersistenceHandler.isMSSQL) {
					ugName = domainName + "\\\\" + userGroupName;
				}
        		ArrayList userList = dugDetails.getUsersFromGroup(userGroupName);
        		if(userList.isEmpty()) {
        			PersistenceHandler.userAudit(domainName.toUpperCase() + "\\"+ userGroupName, loginName, ipAddress,AuditConstants.userGroupModified,I18NUserUtil.getMsg("java.empty.user.groups.audit.notify"));
        		}
        		ArrayList retrievedUserList = deleteUsersFromGroup(ugName, userList,null, false);
        		boolean isSSL = dugDetails.isSSLAuthentication();
        		Boolean disableUserLock                   = Boolean.valueOf(PMPUtils.getGeneralsettingOption("ADSYNC_USER_LOCK"));
        		// Users removed from AD are handled only when the ADSYNC_USER_LOCK setting is
        		// true. There must also be retrieved users left over, or the userstodelete.fromOU
        		// property must be set.
        		if(disableUserLock &&((retrievedUserList != null && !retrievedUserList.isEmpty()) || PasstrixliteUtil.getSystemProperty("userstodelete.fromOU") != null)) {
        			deleteUsersDeletedFromAD(retrievedUserList,userList,null,domainName,domainController,password,isSSL,loginName,ipAddress,userName,false);
        		}
        		
        		// A group listed as empty is still created locally with no members and reported to
        		// errDetails, which makes the result true.
        		groupName = (domainName.toUpperCase() + "\\" + userGroupName);
				if(groupName != null) {
					createUserGroup(null, groupName, domainName);
					errDetails.addUserToList(groupName, null);
					isDomainUpdate = true;
				}
        	}
        	
        }
        String user=null;
        // roleId and languageId, like twoFactorAuthStatus, are declared outside the group loop. A
        // scheduled-sync group with no matching row, or whose read throws, keeps the previous
        // group's values. The first group instead keeps 0, 0 and the global two-factor setting.
        long roleId=0l;
        long languageId=0l;
        
        ArrayList userGroupList = dugDetails.getUserGroups();
        if(userGroupList != null && !userGroupList.isEmpty())
        {
            int ugCount = userGroupList.size();
            isDomainUpdate = true;
            String userGroupName = null;
            
            String policy = PersistenceHandler.getDefaultRule();
            
            Long defPolicyId = PersistenceHandler.getDefaultPasswordRuleId();
            
            Criteria crit =null;
            for(int i = 0; i < ugCount; i++)
            {
            	boolean isSSL = dugDetails.isSSLAuthentication();
            	userGroupName = (String)userGroupList.get(i);
            	
            	String org_Id  = MSPUtil.getOrgIdFromThreadLocal();
            	
            	// Role, language and two-factor settings per group come from one of three sources.
            	// Scheduled syncs read the stored group sync row with IMPORTTYPE 0. A direct OU
            	// import reads per-org thread-local values. Anything else uses
            	// getUserImportDetails.
            	boolean syncUserSchedule = Boolean.parseBoolean( PMPThreadLocal.getCustomVariablesElement("syncUserSchedule_"+org_Id));
            	
            	if(syncUserSchedule)
            	{
            		crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH"), (domainName + "\\" + userGroupName), 0);
            		
            		crit = crit.and(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), 0,0);

            		dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails",crit);

            		if(dataObj.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails"))
            		{
            			try 
            			{
           					// A null column makes the unboxing cast throw. The exception is only
           					// logged, so earlier values remain.
           					roleId=(long)dataObj.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails","ROLEID");
           					languageId = (long)dataObj.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "LANGUAGEID");
           					twoFactorAuthStatus= (boolean)dataObj.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "ISTFAENABLED");
						} 
            			catch (Exception ex) 
            			{
            				log.log(Level.INFO, ex.getMessage());
            				log.log(Level.INFO, ex.toString());
						}
            		}
            	}
            	else
            	{
            		String orgId = MSPUtil.getOrgIdFromThreadLocal();
            		boolean isDirectUserOUImport = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("isDirectUserOUImport_"+orgId));

            		if(isDirectUserOUImport)
            		{
            			// Long.parseLong throws NumberFormatException when the thread-local value
            			// is absent. That exception is not caught here and ends the whole import.
            			roleId = Long.parseLong(PMPThreadLocal.getCustomVariablesElement("RoleId_"+orgId));
            			languageId = Long.parseLong(PMPThreadLocal.getCustomVariablesElement("LangId_"+orgId));
            			twoFactorAuthStatus = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("TFAStatus_"+orgId));
            		}
            		else
            		{
            			rolelangMap = getUserImportDetails(userGroupName,false);
            			// The map must hold getRoleId and getLangId. A missing entry makes
            			// parseLong throw and ends the import.
            			roleId = Long.parseLong(rolelangMap.get("getRoleId")); 
            			languageId = Long.parseLong(rolelangMap.get("getLangId"));
            			twoFactorAuthStatus = Boolean.parseBoolean(rolelangMap.get("getTFAStatus"));

            		}
            	}
            	// Listed groups are skipped before any membership cleanup, so their local members
            	// are left untouched.
            	if(isWhiteOrBlackListed(userGroupName, userName, ipAddress))
                    continue;
            	ArrayList userList = dugDetails.getUsersFromGroup(userGroupName);
            	int uCount = userList.size();
				
				String ugName = domainName + "\\" + userGroupName;
				if(PersistenceHandler.isPGSQL || PersistenceHandler.isMSSQL) { // query should be domainName\\GroupName for meta of mssql and pgsql
					ugName = domainName + "\\\\" + userGroupName;
				}
				
				ArrayList retrievedUserList = deleteUsersFromGroup(ugName, userList, null,false);
				
				Boolean disableUserLock                   = Boolean.valueOf(PMPUtils.getGeneralsettingOption("ADSYNC_USER_LOCK"));
				if(disableUserLock &&((retrievedUserList != null && !retrievedUserList.isEmpty()) || PasstrixliteUtil.getSystemProperty("userstodelete.fromOU") != null)) {
					deleteUsersDeletedFromAD(retrievedUserList,userList,null,domainName,domainController,password,isSSL,loginName,ipAddress,userName,false);
				}

				
				if(userList != null && !(userList.isEmpty()))
				{
					for(int j = 0; j < uCount; j++)
					{
						user = (String)userList.get(j);
						if(isWhiteOrBlackListed(user, userName, ipAddress))
							continue;
						ArrayList<String> aList = new ArrayList<String>();
						
						aList.add("mail");
						aList.add("displayName");
						aList.add("givenName");
						aList.add("sn");
						aList.add("physicalDeliveryOfficeName");
						aList.add("department");
						aList.add("ADsPath");
						aList.add("userPrincipalName");
						aList.add("distinguishedName");
						aList.add("objectGUID");
						aList.add("mobile");			
	                    aList.add("mobile_countrycode");

						
	                    // propKey adds a custom attribute to fetch, compared case-insensitively.
	                    // It is skipped when blank or when it names userPrincipalName, which is
	                    // already requested.
	                    if(propKey != null && !"".equals(propKey.trim()) && !"USERPRINCIPALNAME".equals(propKey.toUpperCase())){
	                    	aList.add(propKey);
	                    }
						
	                // Attributes mapped to additional user fields are appended only if not already
	                // requested, so the list holds no duplicates.
	                for(String extraAttr : ActiveDirectoryFieldSource.getInstance().getMapping().keySet()) {
	                	if(!aList.contains(extraAttr)) {
	                		aList.add(extraAttr);
	                	}
	                }
                 
						Properties props = util.getDomainUserInfo(domainName, domainController, user, loginName, password, aList,isSSL);
						
						
						String phoneFactorUserName = user;
						String twoFactorUser=null;
						String rsaUserName = null;
						String radiusUserName = null;
						// The raw name is used only for the AD lookup above. From here on the user
						// is always domain plus backslash plus the lowercased name, for example
						// CORP\jdoe.
						user = domainName + "\\" + user.toLowerCase();
						
						twoFactorUser = TwoFactorAuthUtils.getTwoFactorName(user);
						
						rsaUserName = twoFactorUser;
						radiusUserName = twoFactorUser;
						// Null or empty properties mean the lookup found nothing, and the user is
						// recorded as failed.
						if(props !=null && props.size() > 0)
						{
							isDomainUpdate = true;
							String emailAddress=null;
							String firstName = user;
							String lastName = null;
							
							emailAddress = I18NUserUtil.getMsg("java.ReportUtil.Not_Available");
							emailAddress = props.getProperty("mail");
							
							// Each AD attribute is screened in turn against the white/black list,
							// and a null attribute always passes. A matching attribute skips the
							// user silently, so the user is counted as neither imported, existing
							// nor failed.
							if(emailAddress == null || !isWhiteOrBlackListed(emailAddress, userName, ipAddress))
							{
								
								lastName = props.getProperty("sn");
								
								if(lastName == null || !isWhiteOrBlackListed(lastName, userName, ipAddress))
								{
									firstName = props.getProperty("givenName");
									
									if(firstName == null || !isWhiteOrBlackListed(firstName, userName, ipAddress))
									{
										
										String department = props.getProperty("department");
										
										if(department == null || !isWhiteOrBlackListed(department, userName, ipAddress))
										{
											
											String location = props.getProperty("physicalDeliveryOfficeName");
											
											if(location == null || !isWhiteOrBlackListed(location, userName, ipAddress))
											{
											
												String landline_countrycode = null;
												String landline = props.getProperty("telephoneNumber");
											
												if(landline == null || !isWhiteOrBlackListed(landline, userName, ipAddress))
												{
													// A blank number is treated as absent, so
													// primaryContact prefers a non-blank landline, then
													// a non-blank mobile.
													if(landline != null && "".equals(landline.trim()))
											    		landline = null;
													String landline_ext = null; 
											
													String mobile_countrycode = props.getProperty("mobile_countrycode");
													String mobile = props.getProperty("mobile");
											
													if(mobile == null || !isWhiteOrBlackListed(mobile, userName, ipAddress))
													{
														if(mobile != null && "".equals(mobile.trim()))
															mobile = null;
											    	
														String primaryContact = null;
														if(landline != null)
															primaryContact = "landline";
														else if(mobile != null)
															primaryContact = "mobile";					
											    
														boolean isTwoFactorEnabled=twoFactorAuthStatus;
														try
														{
															String isSuccess =null;
															if(!"".equals(user.trim()) && !PersistenceHandler.isUserExists(user)) {
																String password1 = PasswordGenerator.generatePassword(defPolicyId);
																String defRole = null;
																// A role id of 0 means no role was chosen for the
																// group, so the default role is used.
																if(roleId != 0l) {
																	defRole = RoleUtil.getUserRoleName(roleId);
																}
																else {
																	defRole = RoleUtil.getDefaultRole();
																}
																int availableAdminCount = MSPUtil.getAvailableAdminCount();
																Long connectionUserCount = isPAM ? AMPPMPIntegUtil.getAllowedConnectionUserCount().longValue() : 0l;
																boolean roleCountedForLicense = RoleUtil.isRoleCountedForLicense(defRole);
																long role_Id = PMPRoleUtil.getPtrxRoleId(defRole);
																boolean isConnectionTypeRole = AMPPMPIntegUtil.isConnectionTypeRole(role_Id);
																
																// Both counters are reset from the live counts
																// before every new user. An increment after
																// addNewUser therefore lasts only until the next
																// user is processed, and totalLicense always equals
																// availableAdminCount here.
																recentLicenseCount.set(availableAdminCount);
																recentConnectionUserCount.set(connectionUserCount);
																
																int totalLicense = recentLicenseCount.get();
																long totalConnectionUser = recentConnectionUserCount.get();
																if(defRole!=null)
																{
																	if((roleCountedForLicense && availableAdminCount > 0) || (isConnectionTypeRole && connectionUserCount > 0)) {
																		//specify userrole
																		isSuccess = PersistenceHandler.addNewUser(user,domainName,user,emailAddress,password1, policy, defRole, department, location, serverPort, firstName, lastName,isTwoFactorEnabled,rsaUserName,Boolean.valueOf(isEmail),null,null,null,mobile_countrycode,mobile,null,null,null,rsaUserName,false,new Long(1L).longValue());
																		if(roleCountedForLicense) {
																			recentLicenseCount.getAndIncrement();
																		}
																		else if(isConnectionTypeRole) {
																			recentConnectionUserCount.getAndIncrement();
																		}
																	}
																	else if((roleCountedForLicense && availableAdminCount == 0 && totalLicense == 0) || (isConnectionTypeRole && connectionUserCount == 0 && totalConnectionUser == 0)) {
																		isSuccess = PersistenceHandler.addNewUser(user,domainName,user,emailAddress,password1, policy, defRole, department, location, serverPort, firstName, lastName,isTwoFactorEnabled,rsaUserName,Boolean.valueOf(isEmail),null,null,null,mobile_countrycode,mobile,null,null,null,rsaUserName,false,new Long(1L).longValue());
																	}
																	else {
																		isSuccess = PersistenceHandler.addNewUser(user,domainName,user,emailAddress,password1, policy, defRole, department, location, serverPort, firstName, lastName,isTwoFactorEnabled,rsaUserName,Boolean.valueOf(isEmail),null,null,null,mobile_countrycode,mobile,null,null,null,rsaUserName,false,new Long(1L).longValue());
																	}
																}
																else {
																	PersistenceHandler.userAudit(user,userName, ipAddress, AuditConstants.userAdditionFailed);
																}
															}
															else { //update the user details
																
																// An existing user is updated in place and isSuccess
																// stays null. The user then falls into the "already
																// exists" branch below rather than the imported
																// branch.
																updateUserDetails(user,emailAddress,firstName,lastName,department,location,mobile_countrycode,mobile,props);
																addUserPrincipalName(user,propKey,props);
															}
													    
															String loginUser1 	  = userName;
													    
															Long loginUserId =PasstrixliteUtil.isCredentialAvailable() ?
																                  PasstrixliteUtil.getUserId() : null;
															// Only the exact string SUCCESS counts as a new
															// import. Any other value, including null from the
															// update path, goes to the existing-user branch.
															if(isSuccess != null && "SUCCESS".equals(isSuccess))
															{
																Long orgId=Long.valueOf(MSPUtil.getOrgIdFromThreadLocal().toString());
																long userId = MSPUtil.getUserId(user, orgId);
																
																PMPUserUtil.addUpdateImportedUserMapping(userId, 1L);
																if(props != null)
																	UserAdditionalFieldService.applyForUser(userId, ActiveDirectoryFieldSource.getInstance(), props);
																
																String langCode = null;
																
																// The group's language is used only when one was set
																// and multiple languages are allowed. Otherwise the
																// configured default user language is used.
																if(languageId != 0 && I18NUtil.isLanguageAllowed)
																	langCode = ((String[]) I18NUtil.getLanguageAndCountryCode(languageId).get(languageId))[0];
																else
														    		langCode = PMPUtils.getConfiguration("DEFAULTUSERLANGUAGE");
																I18NUtil.addLanguageCode(userId, langCode);
																
																UserUtils.updateUserStatus(userId,true,loginUserId);
																
																addUserPrincipalName(user,propKey,props);
																addObjectGUID(user,props);
																
																if(FeatureEditionMapper.isRAMOnly()) {
																	UserSharingUtil.performGlobalOwnership(userId);
																}
																userCount++;
																// Progress messages go only to interactive imports,
																// never to scheduled syncs. The user name is
																// HTML-encoded because it is embedded in markup.
																if(!isSync)
																	ClientLogUtil.addImportADMessage(domainName+"_"+userName,"<div class=\"green_style\"><span class=\"icon-tick hand ad_importedgroupplusminus\"></span>&nbsp;"+PasstrixliteUtil.encodeHTML(user)+I18NUserUtil.getMsg("java.ResourceUtils.Imported_from_Active_Directory")+"</div>");
																groupName = (domainName.toUpperCase() + "\\" + userGroupName);
																if(groupName != null) {
																	createUserGroup(user, groupName, domainName);
																	errDetails.addUserToList(groupName, user);															
																}
																PersistenceHandler.userAudit(user,loginUser1,ipAddress, AuditConstants.userImportedfromActiveDirectory);
															}
															else
															{
																if(isPrintEnabled)
																{
																    if(!isSync)
																    	ClientLogUtil.addImportADMessage(domainName+"_"+userName, "<div class=\"blue_style\"><span class=\"icon-seltick hand ad_importedgroupplusminus\"></span>&nbsp;"+PasstrixliteUtil.encodeHTML(user)+I18NUserUtil.getMsg("java.ActiveDirectoryUtil.User_already_exists")+"</div>");
																	log.log(Level.INFO, "Importing user failed {0}", new Object[]{isSuccess});
																}
																// The imported audit entry is written here only if
																// the user still does not exist, and never in the
																// RAM-only edition.
																if(!PersistenceHandler.isUserExists(user) && !FeatureEditionMapper.isRAMOnly())
																    PersistenceHandler.userAudit(user,loginUser1,ipAddress, AuditConstants.userImportedfromActiveDirectory);
																groupName = (domainName.toUpperCase() + "\\" + userGroupName);
																if(groupName != null) {
																	createUserGroup(user, groupName, domainName);
																	errDetails.addUserToList(groupName, user);
																}
																// The existing-user list is checked first, so a user
																// found through several groups is counted as
																// existing only once.
																if(!(errDetails.getExistingUserList().contains(user)))
																{
																	errDetails.addExistingUserToList(user);
																	alreadyExistingUserCount++;
																}
															}
															
														}
														catch (Exception ex) {
															message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_in_adding_users");
															if(isPrintEnabled)
															{
																log.log(Level.INFO, "Import AD User Failed. Reason : {0}", new Object[]{(ex.getMessage())});
															}
															ex.printStackTrace();
														}
														
													}
												}
											}
										}
									}
								}
								
							}
						}
						// Unable to fetch the user's details from AD
						else
						{
							if(isPrintEnabled)
							{
								log.log(Level.INFO, "Import AD User : Failed. Unable to fetch the details from AD ");
							}
							if(!isSync)
								ClientLogUtil.addImportADMessage(domainName+"_"+userName,"<div class=\"red_style\"><span class=\"icon-clear hand ad_importedgroupplusminus\"></span>&nbsp;"+PasstrixliteUtil.encodeHTML(user)+ I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Failed_to_import_the")+"</div>");
							errDetails.addFailedUserToList(user);
							failedUserCount++;
						}
					}
					
					// This compares the group size with the failure count accumulated across all
					// groups so far.
					if(uCount == failedUserCount) {

						PersistenceHandler.userAudit(domainName.toUpperCase() + "\\"+ userGroupName, loginName, ipAddress,AuditConstants.userGroupModified,I18NUserUtil.getMsg("java.empty.user.groups.audit.notify"));
					}
					
				}
				else {
					// A group with no users is still created without members and audited as empty.
					groupName = (domainName.toUpperCase() + "\\" + userGroupName);
					if(groupName != null) {
						createUserGroup(null, groupName, domainName);
						errDetails.addUserToList(groupName, null);
					}
					PersistenceHandler.userAudit(groupName, loginName, ipAddress,AuditConstants.userGroupModified,I18NUserUtil.getMsg("java.empty.user.groups.audit.notify"));
				}
            }
        }
        
        // Totals are reported through errDetails. The return value only tells whether the domain
        // changed.
        errDetails.setImportedUserCount(userCount);
        errDetails.setExistingUserCount(alreadyExistingUserCount);
        errDetails.setFailedUserCount(failedUserCount);
        
        return isDomainUpdate;
     }
}
