package com.adventnet.passtrix;

import com.adventnet.passtrix.client.transformer.ResourceTransformer;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTabViewUtils {

	/**
	 * Used to get array of JsonObjects. Each JSON object is a different menu entry of the user account view.
	 * The entries are filtered by role before they are returned.
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public static JSONArray getAccountMenuUserAccountView(HttpServletRequest request) throws JSONException, Exception{
		JSONArray lAccountMenusArray = new JSONArray();
		JSONObject lAccountMenuObject = new JSONObject();
		JSONObject lDialogConfig = new JSONObject();
		String lLoginName = PasstrixliteUtil.getUserName(request);
		// Long.parseLong throws NumberFormatException when the parameter is missing or not
		// numeric, so the request must carry the account, password and resource ids (also at 36
		// and 37).
		Long lIACCOUNTID = Long.parseLong(request.getParameter("Ptrx_Account.ACCOUNTID"));
		String lRESOURCENAME = request.getParameter("Ptrx_Resource.RESOURCENAME");
		String lAccName = request.getParameter("Ptrx_Account.LOGINNAME");
		String lPassword = request.getParameter("Ptrx_Password.PASSWORD");
		Long lPASSWDID = Long.parseLong(request.getParameter("Ptrx_Account.PASSWDID"));
		Long lResourceId = Long.parseLong(request.getParameter("Ptrx_Account.RESOURCEID"));
		Row r = PersistenceHandler.getValueFromTable("Ptrx_Resource","RESOURCEID", new Long(lResourceId), null);
		String lURL = (String) r.get("RESOURCEURL");
		if(lURL==null){
			lURL="";
		}
		String lOsType = PersistenceHandler.getOSType(lResourceId);
		String  lSyncType = ResourceUtils.getSyncType(lOsType);
		request.setAttribute("AUTO_RES_ID", lResourceId);
		request.setAttribute("AUTO_ACC_ID",lIACCOUNTID);
		boolean lCertType = ROPersistenceHandler.isCertificateType(lResourceId);
		if(lCertType){
			ResourceUtils.getCertificateFileName(lPASSWDID);
		}
		// An absent password becomes "" so the NOTES parameter of the edit url is never built from
		// null.
		if(lPassword==null)
			lPassword = "";

		// Each entry group is split on ClientUtil.isSlave(). On a slave the same roleName and
		// title are still emitted, but without url or action, only a tooltip, so the menu keeps
		// its entries but they cannot be invoked.
		if (!ClientUtil.isSlave()) {
			// Certificate resources get a change-certificate entry plus a "not applicable"
			// verification entry instead of change password and verify.
			if(!lCertType){
				lAccountMenuObject.put("roleName","PasswordReset_Basic");
				lAccountMenuObject.put("title",I18NUserUtil.getMsg(".index.Change_Password"));

				lAccountMenuObject.put("url", "/ChangePassword.ec?HOSTNAME="+ClientUtil.EncodeString(lRESOURCENAME)+"&USERACCOUNT="+ClientUtil.EncodeString(lAccName)+"&UID=PasswordTab&ACCID="+lIACCOUNTID);
				lAccountMenuObject.put("action","invokeMenuAction");
				lAccountMenuObject.put("emberAction","showUserActionInDialog");
				lAccountMenuObject.put("category","passwordReset");

				lAccountMenuObject.put("width","550");
				lAccountMenusArray.put(lAccountMenuObject);

				// JSONArray.put stores the object itself, so a fresh JSONObject is needed after
				// every put; reusing the old one would overwrite the entry already in the array.
				lAccountMenuObject = new JSONObject();
				// Unlike the other entries, verification is also checked against the role here,
				// before the entry is added at all.
				if(request.isUserInRole(Roles.FeatureRole.get("PasswordVerification_Basic").roleName)){
					if (!ClientUtil.isSlave()) {
						// Verification is offered except for "Web Site Accounts", awsiam sync, and
						// office365 sync when ClientUtil.isWindows is false. Those cases get a
						// non-clickable "not applicable" entry under the same roleName.
						if(!"Web Site Accounts".equals(lOsType) && !"awsiam".equals(lSyncType) && (!("office365".equals(lSyncType))||ClientUtil.isWindows)){
							lAccountMenuObject.put("roleName","PasswordVerification_Basic");
							boolean isKeyVerificationAllowed = ResourceUtils.isPrivateKeyEnabledForAccount(lIACCOUNTID);
							boolean lIsPrivateKeyAvail = ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission(lIACCOUNTID);
							// The key-verification title is used only when both flags are true.
							// The url is the same either way.
							if(isKeyVerificationAllowed && lIsPrivateKeyAvail)
								lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.HomeTabViewUtils.VerifyPassword.verify_key"));
							else
							    lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password"));
							lAccountMenuObject.put("url", "/VerifyPassword.ec?ACCID="+lIACCOUNTID);
							lAccountMenuObject.put("action","invokeMenuAction");
							lAccountMenuObject.put("category","passwordReset");
							lAccountMenuObject.put("emberAction","showUserActionInDialog");
							lAccountMenuObject.put("width","550");
							lAccountMenusArray.put(lAccountMenuObject);
							lAccountMenuObject = new JSONObject();
						}
						else{
							lAccountMenuObject.put("roleName","PasswordVerification_Basic");
							lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password_not_applicable"));
							lAccountMenuObject.put("category","passwordReset");
							lAccountMenusArray.put(lAccountMenuObject);
							lAccountMenuObject = new JSONObject();

						}
					} else {
						lAccountMenuObject.put("roleName","PasswordVerification_Basic");
						lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password"));
						lAccountMenuObject.put("category","passwordReset");
						lAccountMenuObject.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
						lAccountMenuObject.put("onMouseOutMethod","UnTip(this);");
						lAccountMenusArray.put(lAccountMenuObject);
						lAccountMenuObject = new JSONObject();
					}
				}
			}
			else {
				lAccountMenuObject.put("roleName","PasswordReset_Basic_LITECertificateType");
				lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password"));
				lAccountMenuObject.put("url", "/ChangeCertificate.cc?HOSTNAME="+ClientUtil.EncodeString(lRESOURCENAME)+"&USERACCOUNT="+ClientUtil.EncodeString(lAccName)+"&UID="+"ResourceTabView"+"&ACCID="+lIACCOUNTID);
				lAccountMenuObject.put("action","invokeMenuAction");
				lAccountMenuObject.put("emberAction","showUserActionInDialog");
				lAccountMenuObject.put("width","550");
				lAccountMenusArray.put(lAccountMenuObject);
				lAccountMenuObject = new JSONObject();
				lAccountMenuObject.put("roleName","PasswordVerification_Basic");
				lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password_not_applicable"));
				lAccountMenuObject.put("category","passwordReset");
				lAccountMenusArray.put(lAccountMenuObject);
				lAccountMenuObject = new JSONObject();

			}
		} else {
			lAccountMenuObject.put("roleName","PasswordReset_Basic");
			lAccountMenuObject.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
			lAccountMenuObject.put("onMouseOutMethod","UnTip(this);");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg(".index.Change_Password"));
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject = new JSONObject();

			lAccountMenuObject.put("roleName","PasswordVerification_Basic");
			lAccountMenuObject.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
			lAccountMenuObject.put("onMouseOutMethod","UnTip(this);");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password"));
			lAccountMenuObject.put("category","passwordReset");
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject= new JSONObject();
		}
		String account_type = I18NUserUtil.getMsg("java.ChartController.Password");
		// account_type defaults to the password label, including when lOsType is null. The history
		// title is this label followed by the _History message, e.g. the File Store label plus
		// that suffix.
		if(lOsType !=null && lOsType.equals("License Store")){
			account_type = I18NUserUtil.getMsg("java.GeneralTransformer.License_Store");
		}else if(lOsType !=null && lOsType.equals("File Store")){
			account_type = I18NUserUtil.getMsg("java.GeneralTransformer.File_Store");
		}else if(lOsType !=null && lOsType.equals("Key Store")){
			account_type = I18NUserUtil.getMsg("java.GeneralTransformer.Key_Store");
		}
		lAccountMenuObject.put("roleName","AllUsers");
		lAccountMenuObject.put("title", account_type+I18NUserUtil.getMsg("java.GeneralTransformer._History"));
		lAccountMenuObject.put("url", "/ViewHistoryView.ec?ACCOUNTID="+lIACCOUNTID+"&ACCOUNTNAME="+PasstrixliteUtil.encodeURL(lAccName)+"&RESOURCENAME="+PasstrixliteUtil.encodeURL(lRESOURCENAME));
		lAccountMenuObject.put("action","invokeMenuAction");
		lAccountMenuObject.put("emberAction","showUserActionInDialog");
		// Dialog widths vary per entry: 1050 for history, 700 for edit and share, 550 for the
		// rest.
		lAccountMenuObject.put("width","1050");
		lAccountMenuObject.put("category","passwordReset");
		lAccountMenusArray.put(lAccountMenuObject);
		
		//Passcard
		lAccountMenuObject= new JSONObject();
		// The passcard entry is added in both modes and carries no url. It runs
		// CopyUserToClipBoardPasscard with the link embedded inside single quotes.
		String passcard_link = PMPUtils.getPasscardLink(request,lIACCOUNTID);
		lAccountMenuObject.put("action","invokeMenuAction");
		lAccountMenuObject.put("emberAction","executeJsFunc");
		lAccountMenuObject.put("title",I18NUserUtil.getMsg("jsp.HomeTabView.Copy_passcard_link"));
		lAccountMenuObject.put("category","copyPasscard");
		lAccountMenuObject.put("executeFunc","CopyUserToClipBoardPasscard('"+passcard_link+"')");
		lAccountMenusArray.put(lAccountMenuObject);
		
		
		lAccountMenuObject= new JSONObject();
		if(!ClientUtil.isSlave()){
			Properties lPtrxAccountProps = new Properties();
			// If the attribute lookup throws, lPtrxAccountProps stays the empty Properties, so the
			// edit url simply carries no extra attributes.
			try {
				lPtrxAccountProps = ResourceTransformer.getUserAccountAttributesList(lIACCOUNTID);
			}catch(Exception e) {}
			String lPtrxAccountAttrStr="";
			// Each attribute becomes "&name=value" with only the value URL-encoded; names that are
			// empty are skipped. The order follows propertyNames(), which is not fixed. For
			// example, {Dept=Ops} appends "&Dept=Ops".
			if(lPtrxAccountProps	!=	null)	{
				Enumeration pPropertiesKeys	=	lPtrxAccountProps.propertyNames();
				while	(pPropertiesKeys.hasMoreElements())	{
					String	lAttr	=	pPropertiesKeys.nextElement().toString();
					if(lAttr!=null	&&	!lAttr.equals(""))	{
						String	lAttrValue	=	lPtrxAccountProps.getProperty(lAttr).toString();
						if(lAttrValue!=null)	{	
							lPtrxAccountAttrStr	=	lPtrxAccountAttrStr	+	"&"	+	lAttr	+	"="	+	PasstrixliteUtil.encodeURL(lAttrValue);
						}
					}
				}
			}
			lAccountMenuObject.put("roleName","UserAccount_Edit");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Account"));
			lAccountMenuObject.put("url", "/EditAccount.ec?OSTYPE="+ClientUtil.EncodeString(lOsType)+"&ACCOUNTID="+lIACCOUNTID+"&RESOURCENAME="+ClientUtil.EncodeString(lRESOURCENAME)+"&ACCOUNTNAME="+ClientUtil.EncodeString(lAccName)+"&NOTES="+ClientUtil.EncodeString(lPassword)+lPtrxAccountAttrStr);
			lAccountMenuObject.put("action","invokeMenuAction");
			lAccountMenuObject.put("emberAction","showUserActionInDialog");
			lAccountMenuObject.put("category","editCopyMove");
			lAccountMenuObject.put("width","700");
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject = new JSONObject();
		}
		else {
			lAccountMenuObject.put("roleName","UserAccount_Edit");
			lAccountMenuObject.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
			lAccountMenuObject.put("onMouseOutMethod","UnTip(this);");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Account"));
			lAccountMenuObject.put("category","editCopyMove");
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject = new JSONObject();
		}
		// Delete is added here only when not a slave. On a slave its placeholder is emitted after
		// the two share placeholders, under category deleteAccount, so entry order and category
		// differ between the two modes.
		if(!ClientUtil.isSlave()){
		lAccountMenuObject = new JSONObject();
		String lURLDel = "DeleteAccounts.ec?ACCOUNTID="+lIACCOUNTID;
		lAccountMenuObject.put("roleName","UserAccount_Delete");
		lAccountMenuObject.put("title",I18NUserUtil.getMsg("pmp.mid.Delete_Account"));
		lAccountMenuObject.put("url",lURLDel);
		lAccountMenuObject.put("action","invokeMenuAction");
		lAccountMenuObject.put("emberAction","showUserActionInDialog");
		lAccountMenuObject.put("width","550");
		// This is the only entry that asks for a POST.
		lAccountMenuObject.put("httpMethod","POST");
		lAccountMenuObject.put("category","editCopyMove");
		lAccountMenusArray.put(lAccountMenuObject);
		lAccountMenuObject= new JSONObject();
		}
		String lOwner = "";
		String lUserAcc = "";
		String lAccNAme = "";
		if(!ClientUtil.isSlave()){
			request.getParameter("ACTION_SOURCE");
			lUserAcc = PMPUtils.getAccountName(lIACCOUNTID);
			lAccNAme = PasstrixliteUtil.encodeHTMLAttribute(lUserAcc);
			PersistenceHandler.getResourceName(PMPNotificationUtils.getResourceId(lIACCOUNTID));
			lOwner = PMPUtils.getResourceOwner(PMPNotificationUtils.getResourceId(lIACCOUNTID).longValue());
			I18NUserUtil.getMsg("jsp.admin.users.UserSharing.To_share_the_password");
			// lURLs and lParams carry the same query string, and the url only adds the page path,
			// so a change to one must be made to the other. The same holds for lURLs1 and
			// lParams1.
			String lURLs = "AccountToUserSharedFilterTable.ec?OPERATIONTYPE=accountUserShare&ACCOUNTID="+lIACCOUNTID+"&USERNAME="+ClientUtil.EncodeString(lLoginName)+"&SYSNAME="+ClientUtil.EncodeString(lRESOURCENAME)+"&USERACCOUNT="+ClientUtil.EncodeString(lAccName);
			String lParams = "OPERATIONTYPE=accountUserShare&ACCOUNTID="+lIACCOUNTID+"&USERNAME="+ClientUtil.EncodeString(lLoginName)+"&SYSNAME="+ClientUtil.EncodeString(lRESOURCENAME)+"&USERACCOUNT="+ClientUtil.EncodeString(lAccName);
			lAccountMenuObject.put("url",lURLs);
			lAccountMenuObject.put("params",lParams);
			lAccountMenuObject.put("emberAction","UserPerfShareInSlider");
			// The dialog title is formatted with the HTML-attribute-encoded account name and the
			// resource owner, in that order.
			lDialogConfig = getUserPerfDialogJson(I18NUserUtil.getMsg("java.UserViewUtils.Share_Owned_By_To_Other_Users" , lAccNAme , lOwner ));
			lAccountMenuObject.put("dialogConfig",lDialogConfig);
			lAccountMenuObject.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_accounts" , lAccNAme));
			lAccountMenuObject.put("roleName","UserAccount_Share_WithUser");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_Users"));
			lAccountMenuObject.put("action","invokeMenuAction");
			lAccountMenuObject.put("category","share");
			lAccountMenuObject.put("width","700");
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject= new JSONObject();

			request.getParameter("ACTION_SOURCE");
			lUserAcc = PMPUtils.getAccountName(lIACCOUNTID);
			lAccNAme = PasstrixliteUtil.encodeHTMLAttribute(lUserAcc);
			PersistenceHandler.getResourceName(PMPNotificationUtils.getResourceId(lIACCOUNTID));
			lOwner = PMPUtils.getResourceOwner(PMPNotificationUtils.getResourceId(lIACCOUNTID).longValue());
			I18NUserUtil.getMsg("jsp.admin.users.UserSharing.To_share_the_password_usergroup");
			String lURLs1 = "AccountToUserGroupSharedFilterTable.ec?OPERATIONTYPE=accountUserGroupShare&ACCOUNTID="+lIACCOUNTID+"&USERNAME="+ClientUtil.EncodeString(lLoginName)+"&SYSNAME="+ClientUtil.EncodeString(lRESOURCENAME)+"&USERACCOUNT="+ClientUtil.EncodeString(lAccName);
			String lParams1 = "OPERATIONTYPE=accountUserGroupShare&ACCOUNTID="+lIACCOUNTID+"&USERNAME="+ClientUtil.EncodeString(lLoginName)+"&SYSNAME="+ClientUtil.EncodeString(lRESOURCENAME)+"&USERACCOUNT="+ClientUtil.EncodeString(lAccName);
			lAccountMenuObject.put("url",lURLs1);
			lAccountMenuObject.put("params",lParams1);
			lAccountMenuObject.put("emberAction","UserPerfShareInSlider");
			// The group-share dialog uses the user-group message and dialog builder but the same
			// account name and owner arguments as the user share.
			lDialogConfig = getUserGroupPerfDialogJson(I18NUserUtil.getMsg("java.UserViewUtils.Share_Owned_By_To_Other_User_Groups" , lAccNAme , lOwner ));
			lAccountMenuObject.put("dialogConfig",lDialogConfig);
			lAccountMenuObject.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_accounts_usergroup" , lAccNAme));
			lAccountMenuObject.put("roleName","UserAccount_Share_WithUserGroup");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_User_Groups"));
			lAccountMenuObject.put("action","invokeMenuAction");
			lAccountMenuObject.put("width","700");
			lAccountMenuObject.put("category","share");
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject = new JSONObject();
		}else{
			lAccountMenuObject.put("roleName","UserAccount_Share_WithUser");
			lAccountMenuObject.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
			lAccountMenuObject.put("onMouseOutMethod","UnTip(this);");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_Users"));
			lAccountMenuObject.put("category","share");
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject = new JSONObject();

			lAccountMenuObject.put("roleName","UserAccount_Share_WithUserGroup");
			lAccountMenuObject.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
			lAccountMenuObject.put("onMouseOutMethod","UnTip(this);");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_User_Groups"));
			lAccountMenuObject.put("category","share");
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject = new JSONObject();

			lAccountMenuObject.put("roleName","UserAccount_Delete");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg("pmp.mid.Delete_Account"));
			lAccountMenuObject.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
			lAccountMenuObject.put("onMouseOutMethod","UnTip(this);");
			lAccountMenuObject.put("category","deleteAccount");
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject = new JSONObject();

		}
		// Every entry is built whatever the user's roles, with the roleName it needs. The array
		// only passes through checkRoleNameAndExcludeMenu with the request at this point, so a new
		// entry must set roleName here to take part in that step.
		return checkRoleNameAndExcludeMenu(lAccountMenusArray,request);
	}

}
