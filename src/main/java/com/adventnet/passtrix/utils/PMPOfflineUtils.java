package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.oldquery.PMPConstantsQuery;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class PMPOfflineUtils
{
	private static Logger log = Logger.getLogger(PMPOfflineUtils.class.getName());

	/**
	 * These are shared static templates. This method only reads them through toString() and fills
	 * placeholders on the copies, so the templates keep their markers for the next export.
	 */
	private static StringBuilder topHtmlContent = new StringBuilder();
	private static StringBuilder styleContent1 = new StringBuilder();
	private static StringBuilder styleContent3 = new StringBuilder();
	private static StringBuilder styleContent4 = new StringBuilder();
	private static StringBuilder javascriptContent = new StringBuilder();
	private static StringBuilder bottomHTMLContent = new StringBuilder();

//	Exporting in offline mode
	public static Hashtable getOfflineContent(String key,String userName,Long userId,String resIds,String grpIds,String ipAddress,String reason)
	{
		final Hashtable hash = new Hashtable();
		final StringBuilder res = new StringBuilder();
		StringBuilder accIds = new StringBuilder();
		int count = 0;
		// Page labels come from this user's bundle, while audit texts use the default bundle.
		final ResourceBundle resBundle = I18NUtil.getResourceBundle(userId.longValue());

		String derivedTableName = "Ptrx_Pwds";
		// Both the query helper and the data set are closed by try-with-resources, also when an
		// exception ends the export.
		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();) {
			SelectQuery subQuery = PasswordHandler.getComputedSelectQuery(userId, false);
			// The literal "disabled resources" in grpIds is a mode flag, not a list of group ids.
			// It picks a different computed query and turns off both the group filter below and
			// the per-group export audit.
			if("disabled resources".equals(grpIds)){
				subQuery = PasswordHandler.getComputedSelectQuery(userId, false, true, null);
			}
			// Grouping on every one of these columns with no aggregate collapses rows that are
			// identical in all of them. A column selected by the subquery but missing here would
			// make most databases reject the query.
			List<GroupByColumn> subQueryGroupByList = new ArrayList<>();
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_TIME"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"),false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"),false));
			subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
			//Criteria for groupids passed
			Criteria accountIdCriteria = null;
			if(grpIds != null && !"disabled resources".equals(grpIds) )
			{
				List<Long> accountIdList = PMPNotificationUtils.getAccIdsOfGrpIdList(grpIds);
				// When the lookup returns null, no account filter is applied at all.
				if(accountIdList != null){
					accountIdCriteria = new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), accountIdList.toArray(new Long[0]), 8);
				}
			}

			//Criteria for resourceids passed
			Criteria resourceIdCriteria = null;
			if(resIds != null)
			{
				// Strip the surrounding brackets: '(a,b,c)' ==> 'a,b,c'.
				resIds = resIds.trim().replaceFirst("^\\(", "").replaceFirst("\\)$", "");
				// resIds may come wrapped in parentheses, and after stripping, "(4,7)" becomes [4,
				// 7]. A blank, space-padded or non-numeric entry throws NumberFormatException,
				// which ends the export with a null result.
				long[] resourceIdArr = Arrays.stream(resIds.split(",")).mapToLong(Long::parseLong).toArray();
				resourceIdCriteria = new Criteria(Column.getColumn(derivedTableName, "PTRX_RID"), resourceIdArr, 8);
			}
			subQuery.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), new String []{"Key Store", "File Store", "License Store"}, 9)
					.and(new Criteria(Column.getColumn(derivedTableName,"PTRX_AID"),null,1)).and(resourceIdCriteria).and(accountIdCriteria));
			// The outer query wraps the grouped subquery as PTABLE. Its sort by resource name is
			// what the grouping in the row loop relies on.
			SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable("PTABLE", subQuery));
			finalQuery.addSelectColumns(PMPConstantsQuery.getPwdGroupViewSelectCols("PTABLE"));
			finalQuery.setGroupByClause(PMPConstantsQuery.getPwdGroupViewGroupByCols());
			finalQuery.addSortColumn(new SortColumn(Column.getColumn("PTABLE","PTRX_RNAME"),true,false,null));

			JSONObject inner = new JSONObject();
			JSONArray all_ja = new JSONArray();
			JSONArray num_ja = new JSONArray();
			JSONArray a_ja = new JSONArray();
			JSONArray b_ja = new JSONArray();
			JSONArray c_ja = new JSONArray();
			JSONArray d_ja = new JSONArray();
			JSONArray e_ja = new JSONArray();
			JSONArray f_ja = new JSONArray();
			JSONArray g_ja = new JSONArray();
			JSONArray h_ja = new JSONArray();
			JSONArray i_ja = new JSONArray();
			JSONArray j_ja = new JSONArray();
			JSONArray k_ja = new JSONArray();
			JSONArray l_ja = new JSONArray();
			JSONArray m_ja = new JSONArray();
			JSONArray n_ja = new JSONArray();
			JSONArray o_ja = new JSONArray();
			JSONArray p_ja = new JSONArray();
			JSONArray q_ja = new JSONArray();
			JSONArray r_ja = new JSONArray();
			JSONArray s_ja = new JSONArray();
			JSONArray t_ja = new JSONArray();
			JSONArray u_ja = new JSONArray();
			JSONArray v_ja = new JSONArray();
			JSONArray w_ja = new JSONArray();
			JSONArray x_ja = new JSONArray();
			JSONArray y_ja = new JSONArray();
			JSONArray z_ja = new JSONArray();
			JSONArray others_ja = new JSONArray();
			JSONObject json = new JSONObject();

			JSONObject resjson = new JSONObject();
			JSONObject p_json = new JSONObject();
			JSONArray p_array = new JSONArray();
			JSONArray ja = new JSONArray();
			String tempRes = "";
			int rowId = 0;

			try(DataSet dataSet = selectQueryUtil.execute(finalQuery)){
				while (dataSet.next())
				{
					String resource = dataSet.getString("PTRX_RNAME");
					String encResource = encrypt(resource, key);
					long rId = new Long(dataSet.getString("PTRX_RID"));
					String encrptedResId = encrypt(dataSet.getString("PTRX_RID"), key);
					String account = dataSet.getString("PTRX_LNAME");
					String accId = dataSet.getString("PTRX_AID");
					String dns = dataSet.getString("PTRX_DNSN");
					String encAccount = encrypt(account, key);
					// Ten asterisks mark a password that can be shown, and "#######" marks one
					// replaced by a message.
					String tmpPass = "**********";

					String osType = dataSet.getString("PTRX_OSTYPE");
					String resourceURL = dataSet.getString("PTRX_RURL");
					boolean includePasswords = false;
					String accessType = dataSet.getString("PTRX_ATYPE");
					String password ="";

					// Rows without an account skip every access check, so PASSWD stays an empty,
					// unencrypted string.
					if(accId != null )
					{
						long passwdId = PersistenceHandler.getPasswordId(new Long(accId));
						long accessControlId = AccessControlUtils.getAccessControlId(Long.valueOf(accId).longValue());
						// The && keeps the remote-app check from running outside the PAM edition.
						boolean isRemoteAppOnlyShare = FeatureEditionMapper.isPAM() && AMPPMPIntegUtil.isRemoteAppOnlyShare(new Long(accId), userId, accessType);
						if(AccessControlUtils.isRequestRequired(accessControlId, rId, userId))
						{
							int status = AccessControlUtils.getRequestStatus(passwdId, userId);
							// A status other than the four handled here leaves the mask
							// "**********" with an empty password, and nothing is exported for the
							// row.
							if(status == AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber)
							{
								tmpPass = "#######";
								password = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Make_a_request");
							}
							else if(status == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber)
							{
								tmpPass = "#######";
								password = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Administrator_yet");
							}
							else if(status == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber)
							{
								tmpPass = "#######";
								password = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.You_are_yet");
							}
							else if(status == AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber)
							{
								boolean isHelpDesk = HelpDeskUtil.isExportPasswordHelpDeskAllowed(userId, new Long(accId));
								if(isHelpDesk)
								{
									includePasswords = false;
									tmpPass = "#######";
									password = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.You_are_not_allowed_to_helpdesk");
								}
								else
								{
									boolean isAutoLogonEnabled = PMPUtils.isSettingEnabled("AUTOLOGONHELPER");
									long osId = PersistenceHandler.getOsId(osType);
									ArrayList autoLogon = PMPUtils.getAutoLogonHelper(Long.valueOf(osId));
									boolean isUserCheck = !PMPUserUtil.isUserWithAdminTypeRole(userId);
									boolean isAutoLogon = (isAutoLogonEnabled || (autoLogon != null && autoLogon.size()>0) || ClientUtil.validateInput("(?i)(http://|https://|ftp://|www\\.).*",resourceURL));
									// In this request-required branch the password is withheld
									// whenever the PASSRETRIVEDFORAUTOLOGON option is off, for any
									// user. The branch below withholds it for that option only for
									// non-admin users on an auto-logon resource.
									if(  (isUserCheck && (isAutoLogon)) || !PMPUtils.isUserOptionEnabled(userId, "PASSRETRIVEDFORAUTOLOGON") || (isAutoLogon && PMPUtils.isPasswordMasked(userId.longValue(),Long.valueOf(rId))) )
									{
										includePasswords = false;
										tmpPass = "#######";
										password = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.You_are_not_allowed_to");
									}
									else if(isUserCheck && isRemoteAppOnlyShare)
									{
										includePasswords = false;
										tmpPass = "#######";
										password = I18NUserUtil.getMsg("java.password_not_accessable.remote_app_only_share");
									}
									else
									{
										includePasswords = true;
									}
								}
							}
						}
						else
						{
							if(AccessControlUtils.isChangePasswordAllowed(passwdId, userId.longValue()) == 4)
							{
								tmpPass = "#######";
								password = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.This_password_was_checked");
							}
							else
							{
								boolean isHelpDesk = HelpDeskUtil.isExportPasswordHelpDeskAllowed(userId, new Long(accId));
								if(isHelpDesk)
								{
									includePasswords = false;
									tmpPass = "#######";
									password = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.You_are_not_allowed_to_helpdesk");
								}
								else
								{
									boolean isAutoLogonEnabled = PMPUtils.isSettingEnabled("AUTOLOGONHELPER");
									long osId = PersistenceHandler.getOsId(osType);
									ArrayList autoLogon = PMPUtils.getAutoLogonHelper(Long.valueOf(osId));
									boolean isUserCheck = !PMPUserUtil.isUserWithAdminTypeRole(userId);
									boolean isAutoLogon = (isAutoLogonEnabled || (autoLogon != null && autoLogon.size()>0) || ClientUtil.validateInput("(?i)(http://|https://|ftp://|www\\.).*",resourceURL));
									if( (isUserCheck && (isAutoLogon) && !PMPUtils.isUserOptionEnabled(userId, "PASSRETRIVEDFORAUTOLOGON")) || (isAutoLogon && PMPUtils.isPasswordMasked(userId.longValue(),Long.valueOf(rId)) ) )
									{
										includePasswords = false;
										tmpPass = "#######";
										password = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.You_are_not_allowed_to");
									}
									else if(isUserCheck && isRemoteAppOnlyShare)
									{
										includePasswords = false;
										tmpPass = "#######";
										password = I18NUserUtil.getMsg("java.password_not_accessable.remote_app_only_share");
									}
									else
									{
										includePasswords = true;
									}
								}
							}
						}
						// Only here is the real password read. Each exported password writes its
						// own passwordRetrieved audit row, and its account id joins ACC_IDS. These
						// rows are written during the loop and stay in place even if a later step
						// fails and null is returned.
						if(includePasswords)
						{
							Long passwordId = PersistenceHandler.getPasswordId(new Long(accId));
							tmpPass = "**********";
							password = PersistenceHandler.getPassword(passwordId);
							String auditReason = "";
							// A non-empty reason is added to the audit text through the default
							// bundle. Null and "" both give the plain message.
							if( (reason != null) && !"".equals(reason) )
							{
								auditReason = I18NUtil.getMsg("java.AuditUtils.Passwords_were_Exported")+ ". " + I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.ProcessUtil.Reason__resultStr", new String[]{reason});
							}
							else
							{
								auditReason = I18NUtil.getMsg("java.AuditUtils.Passwords_were_Exported");
							}
							PersistenceHandler.resourceAudit(resource,account,userName,ipAddress,AuditConstants.passwordRetrieved, auditReason);
							// count only separates the first id from the rest. Ids 12, 15 and 20
							// give "12,15,20", and when no password is exported ACC_IDS is an
							// empty string.
							if(count == 0)
							{
								accIds = new StringBuilder(accId);
							}
							else
							{
								accIds.append(",").append(accId);
							}
							count++;
						}
						// The stored value joins the mask and the text with "__PMP__", is
						// HTML-encoded, then encrypted with key. For example, a withheld password
						// gives "#######__PMP__" followed by the message, and an exported one
						// gives "**********__PMP__" followed by the password.
						password = PasstrixliteUtil.encodeHTML(tmpPass + "__PMP__" + password);
						password =  encrypt(password, key);
					}

					// Grouping rows into mobresources depends on the sort by PTRX_RNAME.
					// Consecutive rows with the same name share one entry, so unsorted rows would
					// split one resource into several entries. Grouping is by name, not PTRX_RID,
					// so two resources with equal names are merged.
					if(resource.equals(tempRes))
					{
						p_json = new JSONObject();
						p_json.put("ACC_NAME", encAccount);
						p_json.put("PASSWD", password);
						p_array.put(p_json);
					}
					else
					{
						if (!(p_array == null || p_array.isEmpty()))
						{
							resjson.put("passwords", p_array);
							ja.put(resjson);
						}
						resjson = new JSONObject();
						p_json = new JSONObject();
						p_array = new JSONArray();
						tempRes = resource;
						resjson.put("RES_NAME", encResource);
						resjson.put("DNS_NAME", encrypt(dns, key));
						resjson.put("ROW_ID", ""+rowId);
						p_json.put("ACC_NAME", encAccount);
						p_json.put("PASSWD", password);
						p_array.put(p_json);
						rowId++;
					}

					json = new JSONObject();
					json.put("RES_NAME", encResource);
					json.put("RES_ID", encrptedResId);
					json.put("ACC_ID", encrypt(accId, key));
					String desc = dataSet.getString("PTRX_DESC");
					if(desc == null) {
						desc = "";
					}
					json.put("RES_DESC", encrypt(desc, key));
					json.put("RES_DNS", encrypt(dns, key));
					json.put("RES_TYPE", encrypt(osType, key));
					json.put("ACC_NAME", encAccount);
					String notes = dataSet.getString("PTRX_NOTES");
					if(notes == null) {
						notes = "";
					}
					json.put("ACC_NOTES", encrypt(notes, key));
					json.put("PASSWD", password);
					all_ja.put(json);
					// Every row goes into ALL and into exactly one bucket. A leading digit goes to
					// NUMBER, a leading letter a to z in either case goes to that letter, and
					// anything else goes to OTHERS.
					if(resource != null && Character.isDigit(resource.charAt(0)))
					{
						num_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("a"))
					{
						a_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("b"))
					{
						b_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("c"))
					{
						c_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("d"))
					{
						d_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("e"))
					{
						e_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("f"))
					{
						f_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("g"))
					{
						g_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("h"))
					{
						h_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("i"))
					{
						i_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("j"))
					{
						j_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("k"))
					{
						k_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("l"))
					{
						l_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("m"))
					{
						m_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("n"))
					{
						n_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("o"))
					{
						o_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("p"))
					{
						p_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("q"))
					{
						q_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("r"))
					{
						r_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("s"))
					{
						s_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("t"))
					{
						t_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("u"))
					{
						u_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("v"))
					{
						v_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("w"))
					{
						w_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("x"))
					{
						x_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("y"))
					{
						y_ja.put(json);
					}
					else if(resource != null && resource.toLowerCase().startsWith("z"))
					{
						z_ja.put(json);
					}
					else
					{
						others_ja.put(json);
					}
				}
			}
			// The loop only adds a group when a new name begins, so the last group is added here.
			// With no rows nothing is added and mobresources is an empty array.
			if (!(p_array == null || p_array.isEmpty()))
			{
				resjson.put("passwords", p_array);
				ja.put(resjson);
			}

			inner.put("mobresources", ja);
			// alpha lists the bucket keys present in inner. It always starts with ALL and keeps
			// the fixed order NUMBER, A to Z, OTHERS, and empty buckets are left out of both. For
			// example, names "10net" and "apex" give "['ALL','NUMBER','A']".
			String alpha = "['ALL'";
			inner.put("ALL", all_ja);
			if(!(num_ja == null || num_ja.isEmpty())){
				inner.put("NUMBER", num_ja);
				alpha += ",'NUMBER'";
			}
			if(!(a_ja == null || a_ja.isEmpty())){
				inner.put("A", a_ja);
				alpha += ",'A'";
			}
			if(!(b_ja == null || b_ja.isEmpty())){
				inner.put("B", b_ja);
				alpha += ",'B'";
			}
			if(!(c_ja == null || c_ja.isEmpty())){
				inner.put("C", c_ja);
				alpha += ",'C'";
			}
			if(!(d_ja == null || d_ja.isEmpty())){
				inner.put("D", d_ja);
				alpha += ",'D'";
			}
			if(!(e_ja == null || e_ja.isEmpty())){
				inner.put("E", e_ja);
				alpha += ",'E'";
			}
			if(!(f_ja == null || f_ja.isEmpty())){
				inner.put("F", f_ja);
				alpha += ",'F'";
			}
			if(!(g_ja == null || g_ja.isEmpty())){
				inner.put("G", g_ja);
				alpha += ",'G'";
			}
			if(!(h_ja == null || h_ja.isEmpty())){
				inner.put("H", h_ja);
				alpha += ",'H'";
			}
			if(!(i_ja == null || i_ja.isEmpty())){
				inner.put("I", i_ja);
				alpha += ",'I'";
			}
			if(!(j_ja == null || j_ja.isEmpty())){
				inner.put("J", j_ja);
				alpha += ",'J'";
			}
			if(!(k_ja == null || k_ja.isEmpty())){
				inner.put("K", k_ja);
				alpha += ",'K'";
			}
			if(!(l_ja == null || l_ja.isEmpty())){
				inner.put("L", l_ja);
				alpha += ",'L'";
			}
			if(!(m_ja == null || m_ja.isEmpty())){
				inner.put("M", m_ja);
				alpha += ",'M'";
			}
			if(!(n_ja == null || n_ja.isEmpty())){
				inner.put("N", n_ja);
				alpha += ",'N'";
			}
			if(!(o_ja == null || o_ja.isEmpty())){
				inner.put("O", o_ja);
				alpha += ",'O'";
			}
			if(!(p_ja == null || p_ja.isEmpty())){
				inner.put("P", p_ja);
				alpha += ",'P'";
			}
			if(!(q_ja == null || q_ja.isEmpty())){
				inner.put("Q", q_ja);
				alpha += ",'Q'";
			}
			if(!(r_ja == null || r_ja.isEmpty())){
				inner.put("R", r_ja);
				alpha += ",'R'";
			}
			if(!(s_ja == null || s_ja.isEmpty())){
				inner.put("S", s_ja);
				alpha += ",'S'";
			}
			if(!(t_ja == null || t_ja.isEmpty())){
				inner.put("T", t_ja);
				alpha += ",'T'";
			}
			if(!(u_ja == null || u_ja.isEmpty())){
				inner.put("U", u_ja);
				alpha += ",'U'";
			}
			if(!(v_ja == null || v_ja.isEmpty())){
				inner.put("V", v_ja);
				alpha += ",'V'";
			}
			if(!(w_ja == null || w_ja.isEmpty())){
				inner.put("W", w_ja);
				alpha += ",'W'";
			}
			if(!(x_ja == null || x_ja.isEmpty())){
				inner.put("X", x_ja);
				alpha += ",'X'";
			}
			if(!(y_ja == null || y_ja.isEmpty())){
				inner.put("Y", y_ja);
				alpha += ",'Y'";
			}
			if(!(z_ja == null || z_ja.isEmpty())){
				inner.put("Z", z_ja);
				alpha += ",'Z'";
			}
			if(!(others_ja == null || others_ja.isEmpty())){
				inner.put("OTHERS", others_ja);
				alpha += ",'OTHERS'";
			}
			alpha += "]";

			long logoutTime = getAutoLogoutTime();

			String pmpLogo = ConvertImageToBase64();
			res.append(topHtmlContent.toString());
			String contentStyle = styleContent1.toString();
			String bottomContent = bottomHTMLContent.toString();

			Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
			String userSkin = PMPUtils.getDefaultSkin(orgId);
			String styleContent4String = styleContent4.toString();
			JSONObject personalizeProperty = PMPUtils.getUserPersonalizeProperty(userId);
	        String skin = personalizeProperty.getString("skin");

	        // The main style takes its colour from the user's personal skin. The bottom markup and
	        // styleContent4 below use the organisation's default skin instead. An unmatched skin
	        // falls back to #7d6b5c.
	        if (skin.contains("pmp_ltpurple")) {
	            contentStyle = contentStyle.replaceAll("___user___skin___", "#9c27b0");
	        }else if (skin.contains("pmp_ltblue")) {
	            contentStyle = contentStyle.replaceAll("___user___skin___", "#039be5");
	        }else if (skin.contains("pmp_turgreen")) {
	            contentStyle = contentStyle.replaceAll("___user___skin___", "#1abc9c");
	        }else if (skin.contains("pmp_yellow")) {
	            contentStyle = contentStyle.replaceAll("___user___skin___", "#ffa800");
	        }else if (skin.contains("pmp_ltred")) {
	            contentStyle = contentStyle.replaceAll("___user___skin___", "#ef5350");
	        }else if (skin.contains("pmp_black")) {
	            contentStyle = contentStyle.replaceAll("___user___skin___", "#36404a");
	        }else if (skin.contains("pmp_purple")) {
	            contentStyle = contentStyle.replaceAll("___user___skin___", "#5b4ba0");
	        } else if (skin.contains("pmp_blue")) {
	            contentStyle = contentStyle.replaceAll("___user___skin___", "#2b79b9");
	        } else if (skin.contains("pmp_green")) {
	            contentStyle = contentStyle.replaceAll("___user___skin___", "#5b9f0e");
	        } else if (skin.contains("pmp_orange")) {
	            contentStyle = contentStyle.replaceAll("___user___skin___", "#ff6e2b");
	        } else if (skin.contains("pmp_merown")) {
	            contentStyle = contentStyle.replaceAll("___user___skin___", "#c12c2a");
	        } else {
	            contentStyle = contentStyle.replaceAll("___user___skin___", "#7d6b5c");
	        }

			if(userSkin.contains("pmp_ltpurple")){
				bottomContent = bottomContent.replaceAll("___user___skin___", "#9c27b0");
				styleContent4String = styleContent4String.replaceAll("___user___skin___", "#9c27b0");
			}else if(userSkin.contains("pmp_ltblue")){
				bottomContent = bottomContent.replaceAll("___user___skin___", "#039be5");
				styleContent4String = styleContent4String.replaceAll("___user___skin___", "#039be5");
			}else if(userSkin.contains("pmp_turgreen")){
				bottomContent = bottomContent.replaceAll("___user___skin___", "#1abc9c");
				styleContent4String = styleContent4String.replaceAll("___user___skin___", "#1abc9c");
			}else if(userSkin.contains("pmp_yellow")){
				bottomContent = bottomContent.replaceAll("___user___skin___", "#ffa800");
				styleContent4String = styleContent4String.replaceAll("___user___skin___", "#ffa800");
			}else if(userSkin.contains("pmp_ltred")){
				bottomContent = bottomContent.replaceAll("___user___skin___", "#ef5350");
				styleContent4String = styleContent4String.replaceAll("___user___skin___", "#ef5350");
			}else if(userSkin.contains("pmp_black")){
				bottomContent = bottomContent.replaceAll("___user___skin___", "#36404a");
				styleContent4String = styleContent4String.replaceAll("___user___skin___", "#36404a");
			}else if(userSkin.contains("pmp_purple")){
				bottomContent = bottomContent.replaceAll("___user___skin___", "#5b4ba0");
				styleContent4String = styleContent4String.replaceAll("___user___skin___", "#5b4ba0");
			}
			else if(userSkin.contains("pmp_blue")){
				bottomContent = bottomContent.replaceAll("___user___skin___", "#2b79b9");
				styleContent4String = styleContent4String.replaceAll("___user___skin___", "#2b79b9");
			}
			else if(userSkin.contains("pmp_green")){
				bottomContent = bottomContent.replaceAll("___user___skin___", "#5b9f0e");
				styleContent4String = styleContent4String.replaceAll("___user___skin___", "#5b9f0e");
			}
			else if(userSkin.contains("pmp_orange")){
				bottomContent = bottomContent.replaceAll("___user___skin___", "#ff6e2b");
				styleContent4String = styleContent4String.replaceAll("___user___skin___", "#ff6e2b");
			}
			else if(userSkin.contains("pmp_merown")){
				bottomContent = bottomContent.replaceAll("___user___skin___", "#c12c2a");
				styleContent4String = styleContent4String.replaceAll("___user___skin___", "#c12c2a");
			}
			else {
				bottomContent = bottomContent.replaceAll("___user___skin___", "#7d6b5c");
				styleContent4String = styleContent4String.replaceAll("___user___skin___", "#7d6b5c");
			}

			res.append(contentStyle);
			res.append(styleContent3.toString());
			res.append(styleContent4String);
			res.append(javascriptContent.toString());
			res.append("\nvar alpha = "+alpha+";\n var resources = "+inner.toString());
			// The script variable userName receives the numeric user id, not the userName
			// argument, and encUserName is that id encrypted with key.
			res.append("\nvar userName = '"+userId+"';");
			res.append("\nvar encUserName = '"+ encrypt(userId.toString(), key) +"';\n");
			res.append("\nvar auto_logout_time_interval ="+logoutTime+";\n");
			// Appending "000" multiplies the display time by 1000 in the script, so 30 becomes
			// 30000.
			res.append("\nvar auto_hide_password ="+PasswordUtils.getPasswordDisplayTime()+"000;\n");

			String loginMessage = PMPUtils.getLoginPageMessage();
			// A null custom login message falls back to the product's default login page text.
			if( loginMessage == null ) {
				loginMessage = ProductUtil.getLoginPageContent();
			}

			// Only CRLF pairs become <br>, and a lone \n is left as it is.
			loginMessage = loginMessage.replaceAll("\r\n", "<br>");

			bottomContent = bottomContent.replaceAll("___Login_Page_Text___", loginMessage);

			// The marker replacements below search the finished buffer, so they must run after the
			// bottom content has been appended.
			res.append(bottomContent);

			int startIndex = res.indexOf("_PMP_REBRAND_LOGO1_");
			// Each logo marker is 19 characters, which matches the length of
			// "_PMP_REBRAND_LOGO1_". Only the first occurrence is replaced. If a marker is absent,
			// indexOf gives -1 and replace throws, and the catch below turns that into a null
			// return.
			res.replace(startIndex, startIndex+19, pmpLogo);
			startIndex = res.indexOf("_PMP_REBRAND_LOGO2_");
			res.replace(startIndex, startIndex+19, pmpLogo);
			startIndex = res.indexOf("_PMP_REBRAND_LOGO3_");
			res.replace(startIndex, startIndex+19, pmpLogo);

			//I18n Conversion
			startIndex = res.indexOf("java.utils.PMPOfflineUtils.Invalid_Passphrase.1");
			// Markers carry a ".1" or ".2" suffix so that a label used twice in the page is found
			// once per call. The suffix counts in the replaced length (47 = 45 for the key + 2)
			// but is dropped from the bundle key. indexOf scans the whole assembled page, data
			// included, and the first match wins.
			res.replace(startIndex, startIndex+47, I18NUtil.getMsg(resBundle,"java.utils.PMPOfflineUtils.Invalid_Passphrase"));

			startIndex = res.indexOf("java.AccessControlUtils.Password_Manager_Pro");
			res.replace(startIndex, startIndex+44, I18NUtil.getMsg(resBundle,"java.AccessControlUtils.Password_Manager_Pro"));

			startIndex = res.indexOf("java.ReportUtil.Resource_Name.1");
			res.replace(startIndex, startIndex+31, I18NUtil.getMsg(resBundle,"java.ReportUtil.Resource_Name"));

			startIndex = res.indexOf("Back.1");
			res.replace(startIndex, startIndex+6, I18NUtil.getMsg(resBundle,"Back"));

			startIndex = res.indexOf("java.ReportUtil.User_Name");
			res.replace(startIndex, startIndex+25, I18NUtil.getMsg(resBundle,"java.ReportUtil.User_Name"));

			startIndex = res.indexOf("java.ChartController.Password.1");
			res.replace(startIndex, startIndex+31, I18NUtil.getMsg(resBundle,"java.ChartController.Password"));

			startIndex = res.indexOf("jsp.License.Close");
			res.replace(startIndex, startIndex+17, I18NUtil.getMsg(resBundle,"jsp.License.Close"));

			startIndex = res.indexOf("jsp.admin.pmpoffline.ConfigureOffline_Offline_password_access.1");
			res.replace(startIndex, startIndex+63, I18NUtil.getMsg(resBundle,"jsp.admin.pmpoffline.ConfigureOffline_Offline_password_access"));

			startIndex = res.indexOf("Showing.1");
			res.replace(startIndex, startIndex+9, I18NUtil.getMsg(resBundle,"Showing"));

			startIndex = res.indexOf("to.1");
			res.replace(startIndex, startIndex+4, I18NUtil.getMsg(resBundle,"to"));

			startIndex = res.indexOf("of.1");
			res.replace(startIndex, startIndex+4, I18NUtil.getMsg(resBundle,"of"));

			startIndex = res.indexOf("Page.1");
			res.replace(startIndex, startIndex+6, I18NUtil.getMsg(resBundle,"Page"));

			startIndex = res.indexOf("java.ReportUtil.Resource_Name.2");
			res.replace(startIndex, startIndex+31, I18NUtil.getMsg(resBundle,"java.ReportUtil.Resource_Name"));

			startIndex = res.indexOf("java.ReportUtil.Description");
			res.replace(startIndex, startIndex+27, I18NUtil.getMsg(resBundle,"java.ReportUtil.Description"));

			startIndex = res.indexOf("java.CriteriaGroup.User_Account");
			res.replace(startIndex, startIndex+31, I18NUtil.getMsg(resBundle,"java.CriteriaGroup.User_Account"));

			startIndex = res.indexOf("java.ChartController.Password.2");
			res.replace(startIndex, startIndex+31, I18NUtil.getMsg(resBundle,"java.ChartController.Password"));

			startIndex = res.indexOf("java.ReportUtil.DNS_Name");
			res.replace(startIndex, startIndex+24, I18NUtil.getMsg(resBundle,"java.ReportUtil.DNS_Name"));

			startIndex = res.indexOf("java.ReportUtil.Resource_Type");
			res.replace(startIndex, startIndex+29, I18NUtil.getMsg(resBundle,"java.ReportUtil.Resource_Type"));

			startIndex = res.indexOf("java.ReportUtil.Description");
			res.replace(startIndex, startIndex+38, I18NUtil.getMsg(resBundle,"java.ReportUtil.Description"));

			startIndex = res.indexOf("java.utils.PMPOfflineUtils.Enter_your_passphrase");
			res.replace(startIndex, startIndex+48, I18NUtil.getMsg(resBundle,"java.utils.PMPOfflineUtils.Enter_your_passphrase"));

			startIndex = res.indexOf("java.utils.PMPOfflineUtils.Invalid_Passphrase.2");
			res.replace(startIndex, startIndex+47, I18NUtil.getMsg(resBundle,"java.utils.PMPOfflineUtils.Invalid_Passphrase"));

			startIndex = res.indexOf(".index.Loading");
			res.replace(startIndex, startIndex+14, I18NUtil.getMsg(resBundle,".index.Loading"));

			startIndex = res.indexOf("jsp.admin.pmpoffline.ConfigureOffline_Offline_password_access.2");
			res.replace(startIndex, startIndex+63, I18NUtil.getMsg(resBundle,"jsp.admin.pmpoffline.ConfigureOffline_Offline_password_access"));

			startIndex = res.indexOf("jsp.admin.pmpoffline.ExportOffline_Passphrase");
			res.replace(startIndex, startIndex+45, I18NUtil.getMsg(resBundle,"jsp.admin.pmpoffline.ExportOffline_Passphrase"));

			startIndex = res.indexOf("jsp.CreateResource.Help");
			res.replace(startIndex, startIndex+23, I18NUtil.getMsg(resBundle,"jsp.CreateResource.Help"));

			startIndex = res.indexOf("java.utils.PMPOfflineUtils.Enter_the_same_passphrase");
			res.replace(startIndex, startIndex+52, I18NUtil.getMsg(resBundle,"java.utils.PMPOfflineUtils.Enter_the_same_passphrase"));

			startIndex = res.indexOf("java.utils.PMPOfflineUtils.Javascript_must_be_enabled");
			res.replace(startIndex, startIndex+53, I18NUtil.getMsg(resBundle,"java.utils.PMPOfflineUtils.Javascript_must_be_enabled"));

			startIndex = res.indexOf("java.utils.PMPOfflineUtils.If_this_file_is_opened_directly");
			res.replace(startIndex, startIndex+58, I18NUtil.getMsg(resBundle,"java.utils.PMPOfflineUtils.If_this_file_is_opened_directly"));

			startIndex = res.indexOf( "java.utils.PMPOfflineUtils.If_you_have_forgotten_the");
			res.replace(startIndex, startIndex+52, I18NUtil.getMsg(resBundle,"java.utils.PMPOfflineUtils.If_you_have_forgotten_the"));

			startIndex = res.indexOf("java.utils.PMPOfflineUtils.If_you_encounter_any");
			res.replace(startIndex, startIndex+47, I18NUtil.getMsg(resBundle,"java.utils.PMPOfflineUtils.If_you_encounter_any"));

			startIndex = res.indexOf("jsp.Unpack.Proceed.2");
			res.replace(startIndex, startIndex+20, I18NUtil.getMsg(resBundle,"jsp.Unpack.Proceed"));

			hash.put("HTML_CONTENT", res.toString());
			hash.put("ACC_IDS", accIds.toString());

			// Per-group audit entries are written only for a real group list with no resource
			// list, and each entry names its group when the name is found. Any other export writes
			// a single entry, carrying the reason when one is given.
			if(grpIds != null && !"disabled resources".equals(grpIds) && resIds == null)
			{
				String []resGrpIds = grpIds.split(",");
				int resGrpIdsSize = resGrpIds.length;
				if(resGrpIdsSize != 0)
				{
					for(int idx = 0; idx < resGrpIdsSize; idx++)
					{
						// A non-numeric group id throws here after the page has been built, and
						// the method then returns null.
						long groupId =Long.parseLong(resGrpIds[idx]);
						String groupName = PMPUtils.getGroupName(groupId);
						if(groupName !=null)
						{
							PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.resourceExported,I18NUtil.getMsg( I18NUtil.getDefaultResourceBundle(),"java.ExportGroupResources.Resource_belonging_to_resource_groups", new String[]{groupName}));
						}
						else
						{
							PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.resourceExported);
						}
					}
				}
			}
			else if((reason == null) || "".equals(reason))
			{
				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.resourceExported);
			}
			else
			{
				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.resourceExported,reason);
			}

			return hash;

		}
		catch (final Exception exception)
		{
			// Every failure, from query errors to a missing page marker, is logged only at FINEST
			// and yields null, so callers must treat null as a failed export.
			log.log(Level.FINEST,exception.getMessage(),exception);
		}
		return null;
	}
}
