package com.adventnet.passtrix.mobileapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.persistence.DataAccessException;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PMPAPIPasswordUtil 
{

	/**
	 * Fills hashOutput with the status, the message and one entry per searchable column, keyed
	 * "0", "1" and so on. These keys share the map with OPERATIONSTATUS and MESSAGE.
	 */
	public void getSearchColumnList(Map hashOutput) throws DataAccessException,Exception
	{
		hashOutput.put("OPERATIONSTATUS","Success");
		hashOutput.put("MESSAGE",PMPAPIConstants.GET_SEARCHCOLUMN_SUCCESS);

		HashMap resourceCustLabels = PMPUtils.getResourceCustDetails(1L,true);
		HashMap accountCustLabels = PMPUtils.getAccountCustDetails(1L,true);

		String temp[];
		HashMap reportHash = null;
		String[] array = new String[]{
				"RESOURCENAME"+"@"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"@"+"RESOURCE"
				,"IPADDRESS"+"@"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"@"+"RESOURCE"
				,"LOGINNAME"+"@"+I18NUserUtil.getMsg("java.CriteriaGroup.User_Account")+"@"+"ACCOUNT"
				,"OPERATINGSYSTEM"+"@"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Type")+"@"+"RESOURCE"
				,"RESOURCEDESC"+"@"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Description")+"@"+"RESOURCE"
				,"DEPARTMENT"+"@"+I18NUserUtil.getMsg("java.ReportUtil.Department")+"@"+"RESOURCE"
				,"LOCATION"+"@"+I18NUserUtil.getMsg("java.ReportUtil.Location")+"@"+"RESOURCE"
				,"DOMAINNAME"+"@"+I18NUserUtil.getMsg("java.PciReportUtil.Domain_Name")+"@"+"RESOURCE"
				,"RESOURCEURL"+"@"+I18NUserUtil.getMsg("java.CustomImportResourcesAction.Resource_URL")+"@"+"RESOURCE"
		};

		int arrayLength = array.length;
		for(int i = 0;i < arrayLength;i++){
			reportHash = new HashMap();
			// Each entry is name@label@type. A translated label that contains @ would move the
			// type into the wrong field.
			temp = array[i].split("@");
			reportHash.put("SEARCHCOLUMN",temp[0]);
			reportHash.put("SEARCHCOLUMNDISPLAYNAME",temp[1]);
			reportHash.put("SEARCHTYPE",temp[2]);
			hashOutput.put(Integer.toString(i),reportHash);
		}

		// Custom labels get keys after the fixed columns (0 to 8), in the order CHAR, LONG, DATE,
		// FILE. For each index the resource label comes before the account label. Undefined labels
		// are skipped without leaving gaps. If only resource CHAR1 and account CHAR1 and CHAR2
		// exist, they get keys 9, 10 and 11.
		int j = arrayLength;
		for(int i=1 ; i <= 9; i++){
			if(resourceCustLabels.get("COLUMN_CHAR"+i) != null)
			{
				reportHash = new HashMap();
				reportHash.put("SEARCHCOLUMN","COLUMN_CHAR"+i);
				reportHash.put("SEARCHCOLUMNDISPLAYNAME",ClientUtil.escapeChars((String)resourceCustLabels.get("COLUMN_CHAR"+i),"\\'"));
				reportHash.put("SEARCHTYPE","RESOURCE");
				hashOutput.put(Integer.toString(j),reportHash);
				j = j + 1;
			}
			if(accountCustLabels.get("COLUMN_CHAR"+i) != null)
			{
				reportHash = new HashMap();
				reportHash.put("SEARCHCOLUMN","COLUMN_CHAR"+i);
				reportHash.put("SEARCHCOLUMNDISPLAYNAME",ClientUtil.escapeChars((String)accountCustLabels.get("COLUMN_CHAR"+i),"\\'"));
				reportHash.put("SEARCHTYPE","ACCOUNT");
				hashOutput.put(Integer.toString(j),reportHash);
				j = j + 1;
			}
		}

		for(int i=1 ; i <= 4; i++){
			if(resourceCustLabels.get("COLUMN_LONG"+i) != null)
			{
				reportHash = new HashMap();
				reportHash.put("SEARCHCOLUMN","COLUMN_LONG"+i);
				reportHash.put("SEARCHCOLUMNDISPLAYNAME",ClientUtil.escapeChars((String)resourceCustLabels.get("COLUMN_LONG"+i),"\\'"));
				reportHash.put("SEARCHTYPE","RESOURCE");
				hashOutput.put(Integer.toString(j),reportHash);
				j = j + 1;
			}
			if(accountCustLabels.get("COLUMN_LONG"+i) != null)
			{
				reportHash = new HashMap();
				reportHash.put("SEARCHCOLUMN","COLUMN_LONG"+i);
				reportHash.put("SEARCHCOLUMNDISPLAYNAME",ClientUtil.escapeChars((String)accountCustLabels.get("COLUMN_LONG"+i),"\\'"));
				reportHash.put("SEARCHTYPE","ACCOUNT");
				hashOutput.put(Integer.toString(j),reportHash);
				j = j + 1;
			}
		}

		for(int i=1 ; i <= 4; i++){
			if(resourceCustLabels.get("COLUMN_DATE"+i) != null)
			{
				reportHash = new HashMap();
				reportHash.put("SEARCHCOLUMN","COLUMN_DATE"+i);
				reportHash.put("SEARCHCOLUMNDISPLAYNAME",ClientUtil.escapeChars((String)resourceCustLabels.get("COLUMN_DATE"+i),"\\'"));
				reportHash.put("SEARCHTYPE","RESOURCE");
				hashOutput.put(Integer.toString(j),reportHash);
				j = j + 1;
			}
			if(accountCustLabels.get("COLUMN_DATE"+i) != null)
			{
				reportHash = new HashMap();
				reportHash.put("SEARCHCOLUMN","COLUMN_DATE"+i);
				reportHash.put("SEARCHCOLUMNDISPLAYNAME",ClientUtil.escapeChars((String)accountCustLabels.get("COLUMN_DATE"+i),"\\'"));
				reportHash.put("SEARCHTYPE","ACCOUNT");
				hashOutput.put(Integer.toString(j),reportHash);
				j = j + 1;
			}
		}

		for(int i=1 ; i <= 4; i++){
			if(resourceCustLabels.get("COLUMN_FILE"+i) != null)
			{
				reportHash = new HashMap();
				reportHash.put("SEARCHCOLUMN","COLUMN_FILE"+i);
				reportHash.put("SEARCHCOLUMNDISPLAYNAME",ClientUtil.escapeChars((String)resourceCustLabels.get("COLUMN_FILE"+i),"\\'"));
				reportHash.put("SEARCHTYPE","RESOURCE");
				hashOutput.put(Integer.toString(j),reportHash);
				j = j + 1;
			}
			if(accountCustLabels.get("COLUMN_FILE"+i) != null)
			{
				reportHash = new HashMap();
				reportHash.put("SEARCHCOLUMN","COLUMN_FILE"+i);
				reportHash.put("SEARCHCOLUMNDISPLAYNAME",ClientUtil.escapeChars((String)accountCustLabels.get("COLUMN_FILE"+i),"\\'"));
				reportHash.put("SEARCHTYPE","ACCOUNT");
				hashOutput.put(Integer.toString(j),reportHash);
				j = j + 1;
			}
		}


	}

	/**
	 * Builds a case-insensitive filter on the derived table for one search column. Returns null
	 * when searchColumn is not a known column, or when a custom column name is given with a
	 * searchType other than RESOURCE or ACCOUNT, so callers must handle null.
	 */
	public static  Criteria getSearchCriteria(String derivedTableName,String searchType,String searchColumn,String searchValue)
	{

		searchValue = ClientUtil.checkAndEscapeSQLValueString(searchValue);
		Column searchField = null;

		if("RESOURCE_TYPE".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_OSTYPE")});
			searchField.setType(1);
			// Unlike the other columns, the value is not wrapped in %, so the resource type must
			// match as a whole, with case ignored through UPPER on both sides.
			Column searchValueColumn = Column.createFunction("UPPER",new Object[]{searchValue});
			searchValueColumn.setType(1);

			return (new Criteria(searchField,searchValueColumn,2));

		}
		else if("RESOURCENAME".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_RNAME")});
		}
		else if("RESOURCEDESC".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_DESC")});
		}
		else if("IPADDRESS".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_DNSN")});
		}
		else if("LOGINNAME".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_LNAME")});
		}
		else if("OPERATINGSYSTEM".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_OSTYPE")});
		}
		else if("DEPARTMENT".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_DEPT")});
		}
		else if("LOCATION".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_LOTN")});
		}
		else if("DOMAINNAME".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"DOMAINNAME")});
		}
		else if("RESOURCEURL".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_RURL")});
		}
		else
		{
			if("RESOURCE".equals(searchType))
			{
				// Custom columns are read by position alias, not by name. count moves on for every
				// slot whether or not it matches, so the loop order and bounds fix the numbers:
				// CHAR1-9 map to C1-C9, LONG1-4 to C10-C13, DATE1-4 to C14-C17, SCHAR1-3 to
				// C18-C20 and FILE1-4 to C21-C24. For example, COLUMN_DATE2 becomes C15. Changing
				// any bound or the order shifts every later alias.
				int count = 1;
				for(int i=1;i <= 9;i++)
				{
					if(("COLUMN_CHAR"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"C"+count});
					}
					count = count + 1;
				}

				for(int i=1;i <= 4;i++)
				{
					if(("COLUMN_LONG"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"C"+count});
					}
					count = count + 1;
				}

				for(int i=1;i <= 4;i++)
				{
					if(("COLUMN_DATE"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"C"+count});
					}
					count = count + 1;
				}

				for(int i=1;i <= 3;i++)
				{
					if(("COLUMN_SCHAR"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"C"+count});
					}
					count = count + 1;
				}

				for(int i=1;i <= 4;i++)
				{
					if(("COLUMN_FILE"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"C"+count});
					}
					count = count + 1;
				}

			}

			if("ACCOUNT".equals(searchType))
			{

				// Same numbering as the resource aliases but with an A prefix, so COLUMN_FILE1
				// becomes A21.
				int count = 1;
				for(int i=1;i <= 9;i++)
				{
					if(("COLUMN_CHAR"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"A"+count});
					}
					count = count + 1;
				}

				for(int i=1;i <= 4;i++)
				{
					if(("COLUMN_LONG"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"A"+count});
					}
					count = count + 1;
				}

				for(int i=1;i <= 4;i++)
				{
					if(("COLUMN_DATE"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"A"+count});
					}
					count = count + 1;
				}

				for(int i=1;i <= 3;i++)
				{
					if(("COLUMN_SCHAR"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"A"+count});
					}
					count = count + 1;
				}

				for(int i=1;i <= 4;i++)
				{
					if(("COLUMN_FILE"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"A"+count});
					}
					count = count + 1;
				}

			}
		}
		if(searchField != null)
		{
			searchField.setType(1);
			// The value is escaped first and then wrapped in %, so the added wildcards are not
			// escaped and the search matches the value anywhere in the column.
			Column searchValueColumn = Column.createFunction("UPPER",new Object[]{"%"+searchValue+"%"});
			searchValueColumn.setType(1);
			return (new Criteria(searchField,searchValueColumn,2));
		}
		return null;
	}


	public void downloadFile(HttpServletRequest request, HttpServletResponse response, Properties detailsProp) throws Exception{

		String isCustomField = detailsProp.getProperty("ISCUSTOMFIELD");
		// Both encodings must be set before getWriter is called, which would otherwise fix them.
		// With ISO-8859-1, each byte value from 0 to 255 written as a char below comes out as that
		// same byte.
		response.setCharacterEncoding("ISO-8859-1");
		request.setCharacterEncoding("ISO-8859-1");
		if( !"TRUE".equalsIgnoreCase(isCustomField)){
			// Long.parseLong throws NumberFormatException if PASSWDID is missing, before any audit
			// is written. The same applies to the other id properties.
			Long passwdId = Long.parseLong(detailsProp.getProperty("PASSWDID"));
			String helpdeskRequestId = detailsProp.getProperty("TICKETID");
			String reason = detailsProp.getProperty("REASON");
			// A missing reason is audited as the localised not-applicable text instead of null.
			if(reason == null)
				reason = I18NUtil.getMsg("java.AddAccountAction.NA");
			InputStream in = ResourceUtils.getCertificate(passwdId);
			String filename = ResourceUtils.getCertificateFileName(passwdId);
			Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
			String account = ResourceUtils.getAccountName(passwdId);
			Long accId = ResourceUtils.getAccountId(passwdId);
			Long resId = PMPNotificationUtils.getResourceId(accId);
			String ipAddress = ClientUtil.getRemoteHost(request);
			int clientType = PMPAPIUtil.getClientType(request);
			String auditTableName = MSPUtil.getAuditTableName();
			Long sessionid = setSessionId(request);
			String userName = PMPUtils.getUserName(userId);
			getInstance();
			Map resourceDetailsHash = getResourceDetailsHash(resId);
			String resName = (String)resourceDetailsHash.get( "RESOURCE NAME");
			String osType = (String) resourceDetailsHash.get("OPERATING SYSTEM");
			// The audit type follows the resource's operating system. Anything other than a key or
			// license store is audited as a file retrieval.
			String accountType = AuditConstants.fileRetrieved;
			if ( "Key Store".equals(osType)){
				accountType = AuditConstants.keyRetrieved;
			}
			else if ( "License Store".equals(osType))
			{
				accountType = AuditConstants.licenseRetrieved;
			}
			else if ( "File Store".equals(osType))
			{
				accountType = AuditConstants.fileRetrieved;
			}
			boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
			boolean isOwner = false;
				isOwner = PasswordUtils.isPasswordOwner(passwdId,userId);
			// Only a super admin or the owner of the password may get the file. A refused attempt
			// is audited as forbidden, and the account is dropped from the user's favourite and
			// recent lists.
			if(!isSuperAdmin && !isOwner){
				PersistenceHandler.resourceAudit( resName, account, userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized_0", new String[]{accountType}) ,null, null, auditTableName, clientType,null,sessionid);
				PasswordUtils.removeFavouritePassword(accId.longValue(), userId.longValue());
				PasswordUtils.removeRecentPassword(accId.longValue(),userId.longValue());

			}
			else{
				// The access is recorded and audited before the stream is checked, so it is logged
				// even when no file is stored and nothing is sent.
				PersistenceHandler.PasswordAccessed(resName, account, userId);
				PasswordUtils.setRecentPassword(accId, userId);
				PersistenceHandler.resourceAudit( resName, account, userName, ipAddress, accountType, reason, null, null, auditTableName, clientType,helpdeskRequestId,sessionid);

				if(in != null ){
					response.setHeader("Content-type","application/octet-stream");
					response.setHeader("Pragma", "public");
					response.setHeader("Cache-Control", "max-age=0");
					response.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
					PrintWriter pout = response.getWriter();
					int k;
					while((k=in.read())!=-1){
						pout.write(k);
					}
					pout.close();
				}
			}
		}else{
			String customFieldType = detailsProp.getProperty("CUSTOMFIELDTYPE");
			String customFieldColumnName = detailsProp.getProperty("CUSTOMFIELDCOLUMNNAME");
			Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
			String fileName = null;
			InputStream in = null;
			// For a resource field, the file is read only if the resource is shared with the user.
			if("RESOURCE".equals(customFieldType)){
				Long resId = Long.parseLong(detailsProp.getProperty("RESOURCEID"));
				fileName = PMPUtils.getLabelValue(customFieldColumnName,resId);
				boolean isResourceSharedToUser = PMPNotificationUtils.isResourceSharedToUser(userId,resId,null);
				if(isResourceSharedToUser)
					in = UserDefinedFields.getResAddnlFile(resId,customFieldColumnName,true);

			}else{
				Long accId = Long.parseLong(detailsProp.getProperty("ACCOUNTID"));
				fileName = PMPUtils.getAccountLabelValue(customFieldColumnName,accId);
				Long passwdId = Long.parseLong( detailsProp.getProperty("PASSWDID")); 
				// For an account field, the password must belong to the given account and the user
				// must own it. This stops a password id the user owns from unlocking another
				// account's file.
				boolean isOwner = accId.equals(ResourceUtils.getAccountId(passwdId)) && PasswordUtils.isPasswordOwner(passwdId, userId);
				if(isOwner)
					in = UserDefinedFields.getAccAddnlFile(accId,customFieldColumnName,true);
			}
			// When access is refused or no file exists, the response is left empty. This branch
			// writes no audit entry.
			if( in != null ){
				response.setContentType("text/html; charset=ISO-8859-1");
				response.setCharacterEncoding("ISO-8859-1"); 
				request.setCharacterEncoding("ISO-8859-1");
				response.setHeader("Content-type","application/octet-stream");
				response.setHeader("Pragma", "public");
				response.setHeader("Cache-Control", "max-age=0");
				response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
				PrintWriter pout = response.getWriter();
				int k;
				while((k=in.read())!=-1){
					pout.write(k);
				}
				pout.close();
			}			
		}
	}


}
