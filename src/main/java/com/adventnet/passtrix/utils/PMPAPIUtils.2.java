package com.adventnet.passtrix.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPAPIUtils{
	private static Logger log = Logger.getLogger(PMPAPIUtils.class.getName());
	private static ThreadLocal ipAddress=new ThreadLocal();
	
	/**
	 * Updates a CLI user's profile, contact email, department, location, host check flag, DNS name
	 * and optional key and certificate. It returns true whenever no exception is thrown; every
	 * update runs separately, so a failure partway leaves the earlier updates in place.
	 */
	public static boolean editCLIUser(long userId,String dnsName,String fullName,byte[] publicKey,byte[] xmlrpcCert,String dept,String location,boolean isHostCheckEnabled,String email) throws Exception{
		// A null or blank full name leaves the stored name unchanged, so callers can pass null to
		// keep it.
		if( (fullName!=null) && (!(fullName.trim().isEmpty())) ){
			UpdateQueryImpl userQuery = new UpdateQueryImpl("AaaUser");
			Criteria crit=new Criteria(new Column("AaaUser","USER_ID"),userId,QueryConstants.EQUAL);
			userQuery.setUpdateColumn("MIDDLE_NAME",fullName);
			userQuery.setCriteria(crit);
			PersistenceHandler.persistence.update(userQuery);
		}
                if(email != null){    
                    SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaUser"));
                    Column column = new Column("AaaUser", "*");
                    queryImpl.addSelectColumn(column);

                    column = new Column("AaaUserContactInfo", "*");
                    queryImpl.addSelectColumn(column);

                    column = new Column("AaaContactInfo", "*");
                    queryImpl.addSelectColumn(column);

                    Join join = new Join("AaaUser", "AaaUserContactInfo", new String[] { "USER_ID" }, new String[] { "USER_ID" }, 2);
                    queryImpl.addJoin(join);

                    join = new Join("AaaUserContactInfo", "AaaContactInfo", new String[] { "CONTACTINFO_ID" }, new String[] { "CONTACTINFO_ID" }, 2);
                    queryImpl.addJoin(join);

                    Criteria criteria = null;

                    criteria = new Criteria(new Column("AaaUser", "USER_ID"), userId, QueryConstants.EQUAL);
                    queryImpl.setCriteria(criteria);
                    DataObject obj = PersistenceHandler.persistence.get(queryImpl);
                    // The email is written only when the user already has a contact info row; no
                    // row is created here.
                    if (obj.containsTable("AaaContactInfo")) {
                        Row row = obj.getFirstRow("AaaContactInfo");
                        row.set("EMAILID", email.trim());
                        obj.updateRow(row);
                        PersistenceHandler.persistence.update(obj);
                    }

                } 
		// Department and location are always written, so a null argument overwrites the stored
		// value.
		UpdateQueryImpl userQuery = new UpdateQueryImpl("Ptrx_UserDetails");
		Criteria crit=new Criteria(new Column("Ptrx_UserDetails","USERID"),userId,QueryConstants.EQUAL);
		userQuery.setUpdateColumn("DEPT",dept);
		userQuery.setUpdateColumn("LOCATION",location);
		userQuery.setCriteria(crit);
		PersistenceHandler.persistence.update(userQuery);
		
		userQuery = new UpdateQueryImpl("Ptrx_CLIUser");
		crit=new Criteria(new Column("Ptrx_CLIUser","USER_ID"),userId,QueryConstants.EQUAL);
		userQuery.setUpdateColumn("USER_ID",userId);
		userQuery.setUpdateColumn("ISHOSTCHECKENABLED",isHostCheckEnabled);
		userQuery.setUpdateColumn("DNSNAME",dnsName);
		// A null or empty key or certificate keeps the stored column value, because the update
		// column is set only when bytes are present.
		if(publicKey != null && publicKey.length != 0){
		if(PersistenceHandler.isMSSQL)
		 userQuery.setUpdateColumn("PUBLICKEY",new java.io.ByteArrayInputStream(publicKey));
		else
		 userQuery.setUpdateColumn("PUBLICKEY",new java.io.ByteArrayInputStream(publicKey));
		}
		if(xmlrpcCert != null && xmlrpcCert.length != 0){
		if(PersistenceHandler.isMSSQL)
		 userQuery.setUpdateColumn("CERTIFICATE",new java.io.ByteArrayInputStream(xmlrpcCert));
		else
		 userQuery.setUpdateColumn("CERTIFICATE",new java.io.ByteArrayInputStream(xmlrpcCert));
		}
		userQuery.setCriteria(crit);
		PersistenceHandler.persistence.update(userQuery);
		// Delete must run before add: deleteUserKey removes the user's whole key folder, so in the
		// other order the freshly written authorized_keys would be removed.
		if (publicKey != null && publicKey.length != 0){
			deleteUserKey(userId);
			addUserKey(publicKey, userId);
		}
		return true;
	}

	/**
	 * This method is used to check the client certificate validity.
	 * @param cert
	 * @param userId
	 * @return true/False
	 */
	public static boolean checkCertificate(X509Certificate cert,long userId){
		// Any failure, such as no stored certificate, a null byte array or unparsable bytes,
		// leaves cer null and the method returns false.
		X509Certificate cer = null;
		try{
			byte buf[] = getXmlRpcCertificate(userId);
			InputStream in = new ByteArrayInputStream(buf);
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			cer = (X509Certificate) certificateFactory.generateCertificate(in);
		}
		catch(Exception e){
			log.log(Level.FINEST,e.getMessage(),e);
         }
		// X509Certificate equality compares the encoded forms, so only a byte-identical
		// certificate matches the stored one.
		return cer != null && cer.equals((Object)cert);
	}

	/**
	 * This method change the existing roles of a User dynamically with user id and user role.
	 * @param userId
	 * @param oldRole
	 * @param newRole
	 * @return
	 * @throws Exception
	 */
	public static boolean editUserRole(long userId,String oldRole,String newRole) throws Exception{
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaAccount"));
         Column column = new Column("AaaAccount" , "ACCOUNT_ID" );
         queryImpl.addSelectColumn(column);
         column = new Column("AaaAccount" , "LOGIN_ID" );
         queryImpl.addSelectColumn(column);
         column = new Column("AaaLogin" , "USER_ID" );
         queryImpl.addSelectColumn(column);
         column = new Column("AaaLogin" , "LOGIN_ID" );
         queryImpl.addSelectColumn(column);
         column = new Column("AaaLogin" , "NAME" );
         queryImpl.addSelectColumn(column);
         column = new Column("AaaAuthorizedRole" , "ACCOUNT_ID" );
         queryImpl.addSelectColumn(column);
         column = new Column("AaaAuthorizedRole" , "ROLE_ID" );
         queryImpl.addSelectColumn(column);
         column = new Column("AaaRole" , "ROLE_ID" );
         queryImpl.addSelectColumn(column);
         column = new Column("AaaRole" , "NAME" );
         queryImpl.addSelectColumn(column);

         Join join = new Join("AaaAccount" , "AaaLogin" , new String[] {"LOGIN_ID"} , new String[] {"LOGIN_ID"} , Join.INNER_JOIN);
         queryImpl.addJoin(join);
         join = new Join("AaaAccount" , "AaaAuthorizedRole" , new String[] {"ACCOUNT_ID"} , new String[] {"ACCOUNT_ID"} , Join.INNER_JOIN);
         queryImpl.addJoin(join);
         join = new Join("AaaAuthorizedRole" , "AaaRole" , new String[] {"ROLE_ID"} , new String[] {"ROLE_ID"} , Join.INNER_JOIN);
         queryImpl.addJoin(join);

		Criteria criteria = new Criteria(new Column("AaaLogin","USER_ID"),userId,QueryConstants.EQUAL);
		queryImpl.setCriteria(criteria);
		
		DataObject dObj = PersistenceHandler.persistence.get(queryImpl);
		if(oldRole != null && newRole != null){
		    if(!(newRole.equals(oldRole))){		    	
		    	Long roleId=AuthUtil.getRoleId(newRole);
		    	// Only the first authorized role row is changed, so a user holding several roles
		    	// keeps the others.
		    	Row row = dObj.getFirstRow("AaaAuthorizedRole");
		        row.set("ROLE_ID",roleId);
		        dObj.updateRow(row);
		        PersistenceHandler.persistence.update(dObj);
		        UserUtils.authorizedAdminRemoveCheck(userId, roleId);
		        PushNotificationUtil.updateAccessibleNotificationsByRole(userId, false);
			    return true;
			}
		}
		return false;
	}
	
	/**
	 * Writes the key to server.dir/sshd/[orgId/]userName/.ssh/authorized_keys, replacing any
	 * existing file. Organization 1, or MSP mode off, uses no organization folder. A null key
	 * writes nothing.
	 */
	public static void addUserKey(byte[] publicKey, long userId) throws Exception{
		String userName = PMPUtils.getUserName(userId);
				
		String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
		String filePrefix = homeDir + File.separator + "sshd" + File.separator ;
		if (MSPUtil.isMSPEnabled) {
            long orgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userId);
            if (orgId != 1) {
				filePrefix = filePrefix + orgId + File.separator;
            }
        }

		if(publicKey != null){
			String fileName = filePrefix +  userName + File.separator + ".ssh";
			File keyFile = new File(fileName);
					   		
			// The folder is created before the access check, so a refused path can still leave an
			// empty .ssh folder behind.
			if(keyFile.exists()==false)
				keyFile.mkdirs();
			
			keyFile = new File(filePrefix +  userName + File.separator + ".ssh" + File.separator + "authorized_keys");
		
			// A refused path is audited and an exception is thrown before anything is written.
			if(PMPCodeViolationCheck.isFileAccessAllowed(fileName,keyFile.getPath(),false)){
				//Do nothing
			}
			else{
			 String loginUser=PasstrixliteUtil.getLoginName();
			 String ipAddress=ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
			 PersistenceHandler.userAudit("System", loginUser,ipAddress, AuditConstants.accessForbidden,"Tried to access unauthorized files while deleting user key "+keyFile.getPath());
			 throw new Exception("Tried to access unauthorized files while deleting user key "+keyFile.getPath());
			}
			
			OutputStream out = new FileOutputStream(keyFile);
			out.write(publicKey);
			out.close();
		}		
	}
	
	/**
	 * Removes the user's whole key folder under the same path layout as addUserKey. It does
	 * nothing when either the sshd prefix folder or the user folder is missing.
	 */
	public static void deleteUserKey(long userId) throws Exception{
		  String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");		
	      String userName = PMPUtils.getUserName(userId);
	      
   	      String filePrefix = homeDir + File.separator + "sshd" + File.separator ;	
   	      if (MSPUtil.isMSPEnabled) {
              long orgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userId);
              if (orgId != 1) {
				 filePrefix = filePrefix + orgId + File.separator;
              }
          }
	      
	      String fileName = filePrefix +  userName;

	      File userDir = new File(fileName);
	      if(new File(filePrefix).exists()){
			   if( userDir.exists() )
			      deleteDir(userDir,filePrefix);
		  }
	      return;
	}
	
	/**
	 * executeCommand() method runs the password management commands 
	 * It performs one on the following operation at a time.
	 * 1. Retrieving the password
	 * 2. Resetting the password with new value
	 * 3. Resetting the password with new auto generated value
	 * 4. Creating a new resource or an account 
	 * format of the command
	 * COMMAND --command_options1 --command_options2 --command_options3 . . . . .
	 * Eg: RETRIEVE --resource=test --account=testaccount --reason=sampleTest
	 * Note : All the command options will be ignored by PMP if any of them have any special characters. 
	 * @param cmd
	 * @param userName
	 * @param ipAddress
	 * @return String - Status
	 * @throws Exception
	 */
		
	public static String executeCommand(String cmd, String userName,String ipAddress) throws Exception{
	   if(cmd == null){
		  return I18NUserUtil.getMsg("java.PMPAPIUtils.rnCommands_allowed_are_CREATE_RESET_LOCAL");
	   }
	   else{
		  boolean xssWhiteListError = false;
		  boolean xssBlackListError = false;
		  if(cmd != null){
			  xssWhiteListError =  ClientUtil.isWhiteListed(cmd);
			  xssBlackListError = ClientUtil.isBlackListed(cmd);
		  }
		  if(! (xssWhiteListError || xssBlackListError ) ) {
			  String[] tokens = null;
		  	  // Options are split on " --". An option value that itself contains " --" is cut at
		  	  // that point.
		  	  tokens = cmd.split(" --");
		  	  String operationType = null;
		  	  String resourceName = "";
		  	  String userAccount = "";
		  	  String newPassword = "";
		  	  String notes = "";
		  	  String resourceType = "";
		  	  String reason = "";
		  	  String helpdeskReqId = "";
		  	  if(tokens != null){
		  	       // Token 0 is always the operation. Each later token is matched by the first key
		  	       // text found anywhere in it, in this order, so a value containing text like
		  	       // "account=" can be taken for that option. A repeated option overwrites the
		  	       // earlier one, and unknown options are ignored. Missing options stay as empty
		  	       // strings.
		  	       for(int i=0;i<tokens.length;i++){
					   if(i==0){
		  	    	       operationType = (tokens[i]).trim();
					   }
					   else if((tokens[i].trim()).indexOf("resource=") != -1){
						    // Only the text between the first and second occurrence of the key is
						    // kept. For "--resource=a resource=b" the value is "a".
						    String[] value = tokens[i].split("resource=");
		  					if (value != null && value.length > 1){
		  					    resourceName = value[1].trim();
		  					}
					   }
					   else if((tokens[i].trim()).indexOf("account=") != -1){
						    String[] value = tokens[i].split("account=");
		  					if (value != null && value.length > 1){
		  					    userAccount = value[1].trim();
		  					}
					   }
					   else if((tokens[i].trim()).indexOf("newpassword=") != -1){
						    String[] value = tokens[i].split("newpassword=");
		  					if (value != null && value.length > 1){
		  					    newPassword = value[1].trim();
		  					}
					   }				   
					   else if((tokens[i].trim()).indexOf("notes=") != -1){
						    String[] value = tokens[i].split("notes=");
		  					if (value != null && value.length > 1){
		  					    notes = value[1].trim();
		  					}
					   }				   
					   else if((tokens[i].trim()).indexOf("resourcetype=") != -1){
						    String[] value = tokens[i].split("resourcetype=");
		  					if (value != null && value.length > 1){
		  					    resourceType = value[1].trim();
		  					}
					   }		   				   
					   else if((tokens[i].trim()).indexOf("reason=") != -1){
						    String[] value = tokens[i].split("reason=");
		  					if (value != null && value.length > 1){
		  					    reason = value[1].trim();
		  					}
					   }
					   else if((tokens[i].trim()).indexOf("ticketid=") != -1){
						    String[] value = tokens[i].split("ticketid=");
		  					if (value != null && value.length > 1){
		  					    helpdeskReqId = value[1].trim();
		  					}
					   }
		  	       }
		  	   }
		  	   String message="";
		  	   // The operation name is compared without regard to case, so "retrieve" works.
		  	   if(operationType != null && "RETRIEVE".equalsIgnoreCase(operationType)){		  		  
		  		   Map resultMap = retrieve(resourceName,userAccount,reason,helpdeskReqId,userName,ipAddress);
		  		   message = (String) resultMap.get("message");		
		  	   }	
		  	   else if (operationType != null && "RESET_LOCAL".equalsIgnoreCase(operationType)){
		  		   // Write operations are refused when ClientUtil.isSlave is set; only RETRIEVE
		  		   // runs there.
		  		   if(ClientUtil.isSlave)
		  			   return I18NUserUtil.getMsg("java.PMPAPIUtils.Operation_is_not_allowed_in") ;
		  		   // With no new password given, the overload without a password value is used,
		  		   // which the method description lists as resetting with an auto generated value.
		  		   // The boolean passed is false for RESET_LOCAL and true for RESET_REMOTE.
		  		   if(newPassword != null && !(newPassword.isEmpty())){
		  		       Map resultMap = reset(resourceName,userAccount,newPassword,reason,userName,ipAddress,false,helpdeskReqId);
		  		       message = (String) resultMap.get("message");		
		  		   }
		  		   else{
				       Map resultMap = reset(resourceName,userAccount,reason,userName,ipAddress,false,helpdeskReqId);
		  		       message = (String) resultMap.get("message");
		  		   }
		  	   }
		  	   else if (operationType != null && "RESET_REMOTE".equalsIgnoreCase(operationType)){
		  		   if(ClientUtil.isSlave)
		  			   return I18NUserUtil.getMsg("java.PMPAPIUtils.Operation_is_not_allowed_in") ;
		  		   if(newPassword != null && !(newPassword.isEmpty())){
		  		       Map resultMap = reset(resourceName,userAccount,newPassword,reason,userName,ipAddress,true,helpdeskReqId);
		  		       message = (String) resultMap.get("message");		
		  		   }
		  		   else{
		  		       Map resultMap = reset(resourceName,userAccount,reason,userName,ipAddress,true,helpdeskReqId);
		  		       message = (String) resultMap.get("message");		
		  		   }
		  	   }
		  	   else if (operationType != null && "CREATE".equalsIgnoreCase(operationType)){
		  		   if(ClientUtil.isSlave)
		  			   return I18NUserUtil.getMsg("java.PMPAPIUtils.Operation_is_not_allowed_in") ;
				   Map resultMap = createResource(resourceName,resourceType,userAccount,newPassword,notes,userName,ipAddress);
				   message = (String) resultMap.get("message");
		  	   }
		  	   else{
		  		   // An unrecognised operation or an empty command returns the list of allowed
		  		   // commands instead of throwing.
		  		   message = I18NUserUtil.getMsg("java.PMPAPIUtils.rnCommands_allowed_are_CREATE_RESET_LOCAL");
		  	   }
		  		return message;
		  }
		  else{
			  // A rejected command is audited with the full command text before the error message
			  // is returned.
			  PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress, AuditConstants.harmfulContentEntered,I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+cmd);
			  return I18NUserUtil.getMsg("java.PMPAPIUtils.PMP_detected_harmful_content_in");
		  }
	   }
	}

	public static boolean isCliUserExists(String userName) throws Exception{
		long userId = PersistenceHandler.getUserId(userName);
        boolean isExists = false;
        isExists = isCliUserExists(userId,false);
        return isExists;
	}
    public static boolean isCliUserExists(long userId) throws Exception{
        return isCliUserExists(userId , false);
    }

	/**
	 * True when the user has a CLI user row, or has an API auth key with ADMINRESTAPISTATUS 1.
	 * When includeWebAccess is true, the API branch counts only users whose WEBACCESSSTATUS is 1;
	 * otherwise it counts only users whose status is not 1. Query errors are logged and reported
	 * as false.
	 */
	public static boolean isCliUserExists(long userId, boolean includeWebAccess) throws Exception {
        boolean isExists = false;
        SelectQueryImpl cliUserQuery = new SelectQueryImpl(new Table("Ptrx_CLIUser"));
        cliUserQuery.addSelectColumn(new Column("Ptrx_CLIUser", "USER_ID"));
        Criteria cliUserCriteria = new Criteria(Column.getColumn("Ptrx_CLIUser", "USER_ID"), userId, QueryConstants.EQUAL);
        cliUserQuery.setCriteria(cliUserCriteria);

        SelectQueryImpl restApiUserquery = new SelectQueryImpl(new Table("Ptrx_UserDetails"));
        restApiUserquery.addSelectColumn(new Column("Ptrx_UserDetails", "USERID"));

        Join join = new Join("Ptrx_UserDetails", "Ptrx_ApiAuthKey", new String[] {"USERID"},new String[] {"USERID"}, Join.INNER_JOIN);
        restApiUserquery.addJoin(join);

        Criteria restApiCriteria = new Criteria(Column.getColumn("Ptrx_ApiAuthKey", "USERID"), userId, QueryConstants.EQUAL);
        restApiCriteria = restApiCriteria.and(new Criteria(Column.getColumn("Ptrx_ApiAuthKey", "ADMINRESTAPISTATUS"), 1, QueryConstants.EQUAL));
        if(includeWebAccess){
            restApiCriteria = restApiCriteria.and(new Criteria(new Column("Ptrx_UserDetails", "WEBACCESSSTATUS"), 1, QueryConstants.EQUAL));
        } else {
            restApiCriteria = restApiCriteria.and(new Criteria(new Column("Ptrx_UserDetails", "WEBACCESSSTATUS"), 1, QueryConstants.NOT_EQUAL));
        }
        restApiUserquery.setCriteria(restApiCriteria);

        UnionQuery unionQuery = new UnionQueryImpl(cliUserQuery ,restApiUserquery,false);
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             DataSet dataSet = selectQueryUtil.execute(unionQuery)) {
                if(dataSet.next()){
                    isExists = true;
                }
        }
        catch(Exception exception){
             log.log(Level.INFO,exception.getMessage(),exception);
        }
        return isExists;
    }

	public static  byte[] getXmlRpcCertificate(long userId) throws Exception {
        byte[] xmlRpcCertificate = null;
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_CLIUser","Ptrx_CLIUser"));
        query.addSelectColumn(Column.getColumn("Ptrx_CLIUser","CERTIFICATE"));
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_CLIUser","USER_ID"), userId, QueryConstants.EQUAL));
        try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             DataSet dataSet = selectQueryUtil.execute(query , true)) {
            // If several rows match, the last certificate read is returned. Errors are logged and
            // give null.
            while(dataSet.next()){
                xmlRpcCertificate = dataSet.getResultSetAdapter().getBytes("CERTIFICATE");
            }
        }
        catch(Exception exception){
            log.log(Level.FINEST,exception.getMessage(),exception);
        }
        return xmlRpcCertificate ;
    }
	
	/**
	 * deleteDir deletes the specified top level folder.
	 * @param dir
	 * @param homeDir
	 * @exception Exception
	 */
	  public static void deleteDir(File dir,String homeDir) throws Exception{
		  // Each level is checked against its own parent folder as the base path. A refusal
		  // anywhere is audited and aborts with an exception, and entries already deleted stay
		  // deleted.
		  if(PMPCodeViolationCheck.isFileAccessAllowed(homeDir,dir.getAbsolutePath(),false,false)){
			 if(dir.isDirectory()){ 
				
			 	String[] children = dir.list();
			 	// Children are removed first because File.delete cannot remove a non-empty
			 	// directory.
			 	for(int i=0;i<children.length;i++){
			 		deleteDir(new File(dir,children[i]),dir.getAbsolutePath());
			 	}
			}
		 	// The result of delete is not checked, so a file that cannot be removed is skipped
		 	// silently.
		 	dir.delete();
		 }
		 else{
			 String userName=PasstrixliteUtil.getLoginName();
			 String ipAddress=ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
			 PersistenceHandler.userAudit("System",userName,ipAddress,AuditConstants.accessForbidden,"Tried to access unauthorized files while deleting User specific key folder.");
			throw new Exception("Tried to access unauthorized files while deleting User specific key folder.");
		 }				   
	  }
	
	/**
	 * Returns false when the user has no API auth key row. The hostname check is skipped only when
	 * both the global enforce setting and the user's own host check flag are off.
	 */
	public static boolean verifyRestApiUserHostname(long userId, String resolvedHostName) throws Exception{
        // The raw value is resolved before comparison, so validateHostname receives the resolved
        // host name.
        resolvedHostName = ClientUtil.getRemoteHost(resolvedHostName);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ApiAuthKey","USERID",userId);
	    if(dataObj.containsTable("Ptrx_ApiAuthKey"))
	    	{        
		      Row row = dataObj.getFirstRow("Ptrx_ApiAuthKey");
		      String userHostName = (String) row.get("DNSNAME");
		      Boolean isHostCheckEnabled = (Boolean) row.get("ISHOSTCHECKENABLED");
		      boolean enforce_apiuser_hostname_check = PMPUtils.isSettingEnabled("ENFORCE_APIUSER_HOSTNAME_CHECK");
              if((!enforce_apiuser_hostname_check) && (isHostCheckEnabled == false))
            	  return true;
              return validateHostname(resolvedHostName,userHostName, true);
            
    	}
        return false;
	}

    /**
     * Same rule as verifyRestApiUserHostname, but it reads the CLI user row and passes false as
     * the last argument to validateHostname.
     */
    public static boolean verifyApiUserHostname(long userId, String resolvedHostName) throws Exception{
        resolvedHostName = ClientUtil.getRemoteHost(resolvedHostName);
        DataObject dataObj= PersistenceHandler.getObjects("Ptrx_CLIUser","USER_ID",userId);
        if(dataObj.containsTable("Ptrx_CLIUser"))
        {        
            
            Row row = dataObj.getFirstRow("Ptrx_CLIUser");
            String userHostName = (String) row.get("DNSNAME");
            Boolean isHostCheckEnabled = (Boolean) row.get("ISHOSTCHECKENABLED");
 		    boolean enforce_apiuser_hostname_check = PMPUtils.isSettingEnabled("ENFORCE_APIUSER_HOSTNAME_CHECK");
            if((!enforce_apiuser_hostname_check) && (isHostCheckEnabled == false))
          	  return true;
            return validateHostname(resolvedHostName,userHostName, false);
        }
        return false;
    }
	
}
