package com.adventnet.passtrix.utils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ldap.DomainUserGroupDetails;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ActiveDirectoryUtil {

	private static Logger log = Logger.getLogger(ActiveDirectoryUtil.class.getName());

	public static boolean importADGroupUsers(HttpServletRequest request, ArrayList sList, ADErrorDetails errDetails, String prefix, boolean isSuccess, String message) throws Exception {
		log.info("Inside importADGroupUsers method....");
		String toRet = "SUCCESS";
		boolean isDomainUpdate = false;
		request.setAttribute("_IS_NOT_AD_IMPORT", "true");
		String userName = PasstrixliteUtil.getUserName(request);
		String domainController = request.getParameter("DCNAME");
		String domainName = request.getParameter("DOMAINNAME");
		String loginName = request.getParameter("LOGINNAME");
		String password = request.getParameter("PASSWORD");
		String resId = request.getParameter("RESOURCEID");
		String accId = request.getParameter("ACCOUNTID");
		long resourceId = 0;
		long accountId = 0;
		boolean isPrintEnabled = Boolean.valueOf(PasstrixliteUtil.getSystemProperty("isADPrintEnabled"));
		if(resId != null){
			resourceId = Long.parseLong(resId);
		}
		if(accId != null){
			accountId = Long.parseLong(accId);
		}
		if(resourceId != 0 && accountId != 0){

			long passwdId = PersistenceHandler.getPasswordId(accountId);
			loginName = ResourceUtils.getAccountName(passwdId);
			password = PersistenceHandler.getPassword(passwdId);
		}
		int serverPort = request.getServerPort();
		String ipAddress = ClientUtil.getRemoteHost(request);
		String[] userGrpList = null;
		userGrpList = AuthorizationUtil.getParameterValues(request,"_USERGROUPS");
		String[] cUserGroupsArray=AuthorizationUtil.getParameterValues(request,"CUGVALUE");
		WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
		String primaryDC= domainController;
		boolean isSSL = false;
		String connection_mode = request.getParameter("connection_mode");
		connection_mode = request.getParameter("ISSSL");
		if(connection_mode!=null){
			isSSL = new Boolean(connection_mode);
		}
		domainController = isDomainAvailable(primaryDC,sList,domainName,loginName,password,util,isSSL);
		if(userGrpList == null){
			userGrpList = cUserGroupsArray;
		}
		if(userGrpList!=null){

			ArrayList ugList=new ArrayList();
			int length=userGrpList.length;
			for (int i=0; i<length; i++)
			{
				ugList.add(userGrpList[i]);
			}
			request.setAttribute("_IS_NOT_AD_IMPORT", "true");
			DomainUserGroupDetails dugDetails = ADUserGroupsSync.createUserGroupFromDomain(domainName, domainController, loginName, password, ugList,isSSL);
			dugDetails.setSSLAuthentication(isSSL);
			// no user groups could be fetched from the domain: record the error and reset the import status
			if(dugDetails.getUserGroupNameList().isEmpty()){
				toRet = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_while_getting_the");
				errDetails.setErrorMessage(toRet);
				if(isPrintEnabled){
					ClientLogUtil.addImportADMessage(domainName+"_"+userName, I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_while_getting_the"));
				}
				request.setAttribute("_AD_IMPORT_ERRMSG", toRet);
				ClientLogUtil.removeADImportMessage(domainName+"_"+userName);
				PersistenceHandler.resetADImportUserStatus(userName,"NOTSTARTED");
			}else{
				isDomainUpdate = importADUserGroups(false,prefix,message,errDetails,ipAddress,serverPort,userName,domainName,domainController,loginName,password,dugDetails);
			}
		}
		return isDomainUpdate;
	}
}
