/*
 * Exports a user's permitted passwords as a self-contained offline HTML page and handles the work
 * around that export: global, per-user and per-user-group offline settings, stored exported files,
 * and uploads to Dropbox, Box and Amazon S3. getOfflineContent does the core work. It queries the
 * user's accounts, decides for each account whether the real password may go in, encrypts every
 * value with encrypt under the caller's passphrase, and splices the resulting JSON between the
 * static template fragments. The three upload methods call it once per resource group, or once for
 * a resource list. Each then pushes the page to its service, writes an empty marker row through
 * storeHTMLFile and, when a delete interval applies, replaces an Offline_Sync schedule. Permission
 * checks generally consult the global Ptrx_OfflineSettings row first, then the user's
 * Ptrx_OfflineUserSettings row, then the rows of the user's groups in Ptrx_OfflineUGSettings.
 */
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
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.apache.commons.codec.binary.Base64;
import java.util.Iterator;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuth;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.TokenAccessType;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.oauth.DbxOAuthException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.FullAccount;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.io.IOUtils;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.runnable.GettingOfflineContentJob;
import com.dropbox.core.v2.files.Metadata;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.Types;
import javax.imageio.ImageIO;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.box.sdk.BoxAPIConnection;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import org.apache.commons.io.FileUtils;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.box.sdk.BoxFile;
import com.box.sdk.BoxFolder;
import com.dropbox.core.oauth.DbxRefreshResult;


public class PMPOfflineUtils
{
	private static Logger log = Logger.getLogger(PMPOfflineUtils.class.getName());

	/**
	 * Template fragments shared by every caller of the class. getOfflineContent only reads them
	 * through toString and emits them in this order: top, style 1, style 3, style 4, script, then
	 * bottom. It replaces the ___user___skin___ colour marker only in its own string copies of
	 * style 1, style 4 and bottom, so the shared builders are never changed by an export.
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
		// Builds one offline page and returns it under HTML_CONTENT. ACC_IDS holds the
		// comma-joined ids of accounts whose real passwords went in. The method returns null if
		// any step throws, and that includes a template marker that cannot be found. grpIds is
		// either a comma list of group ids or the literal 'disabled resources'. resIds, when
		// given, is a parenthesised comma list of resource ids. Every exported value is encrypted
		// with key through encrypt.
		final Hashtable hash = new Hashtable();
		final StringBuilder res = new StringBuilder();
		StringBuilder accIds = new StringBuilder();
		// Counts granted passwords so that the first granted account id starts accIds and each
		// later one is appended after a comma.
		int count = 0;
		// This bundle is chosen from userId and feeds only the template labels. Audit texts below
		// go through the no-bundle or default-bundle lookups instead.
		final ResourceBundle resBundle = I18NUtil.getResourceBundle(userId.longValue());

		// Table alias used for every column reference in the sub query's grouping and criteria
		// below.
		String derivedTableName = "Ptrx_Pwds";
		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();) {
			// The literal grpIds value 'disabled resources' switches to the variant of the
			// computed query built with the extra true flag. The same value also suppresses the
			// group criteria and the per-group export audit further down.
			SelectQuery subQuery = PasswordHandler.getComputedSelectQuery(userId, false);
			if("disabled resources".equals(grpIds)){
				subQuery = PasswordHandler.getComputedSelectQuery(userId, false, true, null);
			}
			// Grouping by every listed column folds rows that agree on all of them into one. Under
			// SQL rules, any column the sub query selects without aggregation must also appear in
			// this list.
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
			// For a real group list, the account ids of those groups become a criteria on
			// PTRX_AID. When getAccIdsOfGrpIdList returns null, accountIdCriteria stays null and
			// is handed to and() as it is.
			if(grpIds != null && !"disabled resources".equals(grpIds) )
			{
				List<Long> accountIdList = PMPNotificationUtils.getAccIdsOfGrpIdList(grpIds);
				if(accountIdList != null){
					accountIdCriteria = new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), accountIdList.toArray(new Long[0]), 8);
				}
			}

			//Criteria for resourceids passed
			Criteria resourceIdCriteria = null;
			// Only a resource list adds a resource criteria. Example: '(12,15)' is stripped to
			// '12,15' and parsed to [12, 15]. A list with a space after a comma, such as '(12,
			// 15)', fails in parseLong, and the whole method then returns null.
			if(resIds != null)
			{
				// Strip the surrounding brackets: '(a,b,c)' ==> 'a,b,c'.
				resIds = resIds.trim().replaceFirst("^\\(", "").replaceFirst("\\)$", "");
				long[] resourceIdArr = Arrays.stream(resIds.split(",")).mapToLong(Long::parseLong).toArray();
				resourceIdCriteria = new Criteria(Column.getColumn(derivedTableName, "PTRX_RID"), resourceIdArr, 8);
			}
			// Excludes the Key Store, File Store and License Store types by name, adds a PTRX_AID
			// condition against null, then ANDs in the optional resource and group criteria.
			subQuery.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), new String []{"Key Store", "File Store", "License Store"}, 9)
					.and(new Criteria(Column.getColumn(derivedTableName,"PTRX_AID"),null,1)).and(resourceIdCriteria).and(accountIdCriteria));
			// The outer query wraps the grouped sub query as PTABLE and takes the select and
			// group-by columns of the password group view. Sorting by PTRX_RNAME is what lets the
			// loop treat consecutive rows with the same resource name as one resource.
			SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable("PTABLE", subQuery));
			finalQuery.addSelectColumns(PMPConstantsQuery.getPwdGroupViewSelectCols("PTABLE"));
			finalQuery.setGroupByClause(PMPConstantsQuery.getPwdGroupViewGroupByCols());
			finalQuery.addSortColumn(new SortColumn(Column.getColumn("PTABLE","PTRX_RNAME"),true,false,null));

			// inner becomes the resources object written into the page. It holds mobresources,
			// ALL, and one array per first-character bucket that received entries.
			JSONObject inner = new JSONObject();
			// One array per first-character bucket of the resource name: all rows, digits, each
			// letter a to z, and everything else.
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

			// State for the mobresources list. resjson is the resource being filled, p_array holds
			// its accounts, tempRes is its name, and rowId numbers the resources in sorted order
			// from 0.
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
					// The resource name, resource id and account name are encrypted once per row
					// here. Each row is encrypted again for every field placed in the ALL and
					// bucket records.
					String encResource = encrypt(resource, key);
					long rId = new Long(dataSet.getString("PTRX_RID"));
					String encrptedResId = encrypt(dataSet.getString("PTRX_RID"), key);
					String account = dataSet.getString("PTRX_LNAME");
					String accId = dataSet.getString("PTRX_AID");
					String dns = dataSet.getString("PTRX_DNSN");
					String encAccount = encrypt(account, key);
					// tmpPass is later joined to the password text before encryption. It stays
					// '**********' for a granted password and becomes '#######' whenever a
					// localized message takes the password's place.
					String tmpPass = "**********";

					String osType = dataSet.getString("PTRX_OSTYPE");
					String resourceURL = dataSet.getString("PTRX_RURL");
					// Stays false unless a branch below grants the password. A request status
					// outside the four checked values therefore leaves password empty with the
					// starred mask.
					boolean includePasswords = false;
					String accessType = dataSet.getString("PTRX_ATYPE");
					String password ="";

					// Rows without an account id skip the whole access decision. Their PASSWD
					// stays the plain empty string rather than a ciphertext, and their ACC_ID is
					// encrypt(null), which is also empty.
					if(accId != null )
					{
						long passwdId = PersistenceHandler.getPasswordId(new Long(accId));
						long accessControlId = AccessControlUtils.getAccessControlId(Long.valueOf(accId).longValue());
						// The remote-app-only check runs only when isPAM() is true; otherwise the
						// flag is false and the remote-app branches below never fire.
						boolean isRemoteAppOnlyShare = FeatureEditionMapper.isPAM() && AMPPMPIntegUtil.isRemoteAppOnlyShare(new Long(accId), userId, accessType);
						// When the account needs an access request, the request status decides.
						// Only PASSWORD_CAN_BE_USED can lead to the real password; the other three
						// checked statuses each substitute their own message.
						if(AccessControlUtils.isRequestRequired(accessControlId, rId, userId))
						{
							int status = AccessControlUtils.getRequestStatus(passwdId, userId);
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
								// A true result from isExportPasswordHelpDeskAllowed withholds the
								// password and shows the helpdesk message.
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
									// In this approved-request branch, the password is withheld in
									// three cases. One is a user without an admin-type role who
									// has auto-logon. Another is the PASSRETRIVEDFORAUTOLOGON user
									// option being off, for any user. The third is auto-logon
									// applying while the password is masked for this user and
									// resource.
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
							// Without a request requirement, a return value of 4 from
							// isChangePasswordAllowed replaces the password with the message keyed
							// This_password_was_checked. Any other value goes on to the same
							// helpdesk and auto-logon checks.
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
									// Here the user option matters only for a user without an
									// admin-type role who has auto-logon: that user is blocked
									// when PASSRETRIVEDFORAUTOLOGON is off. An admin-type user is
									// blocked only by the masked-password clause. Example: an
									// admin-type user with a URL starting with https, the option
									// off and no masking gets the password.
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
						// Only granted accounts read the stored password. Each one writes its own
						// passwordRetrieved audit entry, with the reason appended when it is
						// non-empty, and adds its id to accIds.
						if(includePasswords)
						{
							Long passwordId = PersistenceHandler.getPasswordId(new Long(accId));
							tmpPass = "**********";
							password = PersistenceHandler.getPassword(passwordId);
							String auditReason = "";
							if( (reason != null) && !"".equals(reason) )
							{
								auditReason = I18NUtil.getMsg("java.AuditUtils.Passwords_were_Exported")+ ". " + I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.ProcessUtil.Reason__resultStr", new String[]{reason});
							}
							else
							{
								auditReason = I18NUtil.getMsg("java.AuditUtils.Passwords_were_Exported");
							}
							PersistenceHandler.resourceAudit(resource,account,userName,ipAddress,AuditConstants.passwordRetrieved, auditReason);
							// Example: granted accounts 101 and then 205 give accIds '101,205'. No
							// grant at all leaves the initial empty builder.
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
						// The mask and the text are joined with '__PMP__', HTML-encoded, then
						// encrypted. A granted secret therefore becomes the encryption of the
						// encoded '**********__PMP__secret'. A withheld one becomes the encryption
						// of '#######__PMP__' followed by the message.
						password = PasstrixliteUtil.encodeHTML(tmpPass + "__PMP__" + password);
						password =  encrypt(password, key);
					}

					// Consecutive rows of the same resource add an account to the current entry.
					// Example: rows (A, acc1), (A, acc2), (B, acc3) end up as A with ROW_ID 0 and
					// two accounts, and B with ROW_ID 1 and one account.
					if(resource.equals(tempRes))
					{
						p_json = new JSONObject();
						p_json.put("ACC_NAME", encAccount);
						p_json.put("PASSWD", password);
						p_array.put(p_json);
					}
					else
					{
						// A new name first flushes the finished previous resource into ja. The
						// empty p_array before the first row is never flushed.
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
						// ROW_ID is written as a string and counts distinct resources, not rows.
						resjson.put("ROW_ID", ""+rowId);
						p_json.put("ACC_NAME", encAccount);
						p_json.put("PASSWD", password);
						p_array.put(p_json);
						rowId++;
					}

					// Every row, including accounts of a repeated resource, also gets a flat
					// record for ALL and for exactly one bucket.
					json = new JSONObject();
					json.put("RES_NAME", encResource);
					json.put("RES_ID", encrptedResId);
					json.put("ACC_ID", encrypt(accId, key));
					String desc = dataSet.getString("PTRX_DESC");
					// Replacing null with an empty string makes encrypt return a nonce-only
					// ciphertext. The field therefore always carries an encrypted value rather
					// than an empty string.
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
					// The bucket is picked from the first character of the resource name. A digit
					// goes to NUMBER, a letter a to z after lowercasing goes to its own letter,
					// and anything else goes to OTHERS. Example: 'Router' lands in r_ja, '#lab' in
					// others_ja. An empty name throws at charAt(0), and the method returns null.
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
			// Flushes the last resource, which the in-loop flush never reaches because no later
			// name follows it.
			if (!(p_array == null || p_array.isEmpty()))
			{
				resjson.put("passwords", p_array);
				ja.put(resjson);
			}

			inner.put("mobresources", ja);
			// alpha is a JavaScript array literal: ALL first, then every non-empty bucket in fixed
			// order. With only '7zip' and 'Router' rows it reads ['ALL','NUMBER','R'].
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

			// Milliseconds, as computed by getAutoLogoutTime; the value is written into the page
			// as auto_logout_time_interval.
			long logoutTime = getAutoLogoutTime();

			// Base64 image text, inserted later at all three logo markers.
			String pmpLogo = ConvertImageToBase64();
			res.append(topHtmlContent.toString());
			String contentStyle = styleContent1.toString();
			String bottomContent = bottomHTMLContent.toString();

			// The page uses two colour sources. The user's personal skin colours style fragment 1,
			// while the organisation's default skin colours style fragment 4 and the bottom
			// fragment.
			Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
			String userSkin = PMPUtils.getDefaultSkin(orgId);
			String styleContent4String = styleContent4.toString();
			JSONObject personalizeProperty = PMPUtils.getUserPersonalizeProperty(userId);
	        String skin = personalizeProperty.getString("skin");

	        // The first skin name contained in the value wins. A skin matching none of the names
	        // gets #7d6b5c.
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

			// Same colour table as above, applied to the organisation default skin and written
			// into both fragment copies.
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
			// The JSON and settings are emitted as JavaScript variables between the script and
			// bottom fragments. The variable called userName receives the numeric userId, and
			// encUserName receives the same id encrypted with key.
			res.append("\nvar alpha = "+alpha+";\n var resources = "+inner.toString());
			res.append("\nvar userName = '"+userId+"';");
			res.append("\nvar encUserName = '"+ encrypt(userId.toString(), key) +"';\n");
			res.append("\nvar auto_logout_time_interval ="+logoutTime+";\n");
			// The password display time gets three zeros appended as text, so a value of 30 is
			// written as 30000.
			res.append("\nvar auto_hide_password ="+PasswordUtils.getPasswordDisplayTime()+"000;\n");

			// A null configured login page message falls back to the product's login content.
			String loginMessage = PMPUtils.getLoginPageMessage();
			if( loginMessage == null ) {
				loginMessage = ProductUtil.getLoginPageContent();
			}

			// Windows line breaks become <br> before the text goes into the bottom fragment.
			// 'Line1\r\nLine2' becomes 'Line1<br>Line2', while a bare \n is left as it is.
			loginMessage = loginMessage.replaceAll("\r\n", "<br>");

			bottomContent = bottomContent.replaceAll("___Login_Page_Text___", loginMessage);

			res.append(bottomContent);

			// Each logo marker is 19 characters long and is replaced at its first occurrence. A
			// marker absent from the template gives index -1, replace throws, and the method
			// returns null.
			int startIndex = res.indexOf("_PMP_REBRAND_LOGO1_");
			res.replace(startIndex, startIndex+19, pmpLogo);
			startIndex = res.indexOf("_PMP_REBRAND_LOGO2_");
			res.replace(startIndex, startIndex+19, pmpLogo);
			startIndex = res.indexOf("_PMP_REBRAND_LOGO3_");
			res.replace(startIndex, startIndex+19, pmpLogo);

			//I18n Conversion
			startIndex = res.indexOf("java.utils.PMPOfflineUtils.Invalid_Passphrase.1");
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

			// Short markers such as to.1 and of.1 match their first occurrence anywhere in the
			// page, including the JSON already appended. Text that comes earlier must not contain
			// those sequences.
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

			// java.ReportUtil.Description appears twice without a suffix. The earlier replacement
			// removed the first occurrence, so this second search finds the next one.
			startIndex = res.indexOf("java.ReportUtil.Description");
			res.replace(startIndex, startIndex+27, I18NUtil.getMsg(resBundle,"java.ReportUtil.Description"));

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

			// Both entries are set only after every marker was replaced. Any failure above returns
			// null, not a partial page.
			hash.put("HTML_CONTENT", res.toString());
			hash.put("ACC_IDS", accIds.toString());

			// The overall resourceExported audit is written once per listed group only for a real
			// group list without a resource list. Every other call writes one entry.
			if(grpIds != null && !"disabled resources".equals(grpIds) && resIds == null)
			{
				// Each group gets its own audit entry naming the group. A group id whose name
				// lookup returns null gets a plain entry instead.
				String []resGrpIds = grpIds.split(",");
				int resGrpIdsSize = resGrpIds.length;
				if(resGrpIdsSize != 0)
				{
					for(int idx = 0; idx < resGrpIdsSize; idx++)
					{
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
				// Calls with a resource list, with 'disabled resources' or with no groups write a
				// single resourceExported entry. The reason is attached only when it is non-empty.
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
			// Failures are logged only at FINEST, and callers see just the null return.
			log.log(Level.FINEST,exception.getMessage(),exception);
		}
		return null;
	}
  /**
   * Shared generator for the 16-bit random part of each nonce built in encrypt.
   */
  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * Encrypt offline password with key
   * The key bytes, padded to 32 bytes, are used as AES key to encrypt their own
   * first block with AES/ECB/NoPadding; that block, repeated twice, is the AES key
   * used to encrypt the data in counter mode. The result is the 8 byte nonce
   * followed by the ciphertext, Base64 encoded.
   */
  public static String encrypt(String data, String key) throws Exception{
        // A null value gives the empty string, so nullable columns can be passed straight in. An
        // empty string still yields the 8-byte nonce encoded as 12 Base64 characters.
        if(data == null){
            return "";
        }
        // use the exact UTF-8 bytes of the data and the key
        byte[] plaintext = data.getBytes(StandardCharsets.UTF_8);
        // Lengths below are counted in UTF-8 bytes, not characters: a passphrase containing 'é'
        // spends two bytes on it. A null key throws here.
        byte[] password = key.getBytes(StandardCharsets.UTF_8);

        // use the original password bytes as the seed
        int KEY_SIZE = 32;
        // The key bytes are cut or zero-filled to 32. A 40-byte passphrase keeps bytes 0 to 31; a
        // 10-byte one keeps bytes 0 to 9 followed by 22 zero bytes.
        byte[] pwBytes = new byte[KEY_SIZE];
        System.arraycopy(password, 0, pwBytes, 0, Math.min(password.length, KEY_SIZE));

        // use the AES raw cipher on a block of the seed
        Cipher keyCipher = Cipher.getInstance("AES/ECB/NoPadding");
        keyCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(pwBytes, "AES"));
        // Only the first 16 padded bytes are enciphered, and they are enciphered under the full
        // 32-byte padded key, giving one 16-byte block.
        byte[] derived = keyCipher.doFinal(Arrays.copyOf(pwBytes, 16));
        byte[] cipherKey = new byte[KEY_SIZE];

        // repeat the result, if the key size is bigger the block size
        System.arraycopy(derived, 0, cipherKey, 0, 16);
        System.arraycopy(derived, 0, cipherKey, 16, 16);

        // retrieve current system time as a baseline for the nonce
        long t = System.currentTimeMillis(); 

        // calculate and store milliseconds
        int ms = (int) (t % 1000);

        // calculate and store seconds
        int sec = (int) (t / 1000);

        // generate a 16 bit random value for the nonce
        int rnd = RANDOM.nextInt(0x10000);

        // generate the nonce in little endian
        byte[] iv = new byte[8];
        // The nonce bytes are derived from the current time and the random value. With t = 5123
        // ms, ms is 123 and sec is 5. That gives bytes 123, 0, then the random value low byte
        // first, then 5, 0, 0, 0.
        iv[0] = (byte) ms;
        iv[1] = (byte) (ms >>> 8);
        iv[2] = (byte) rnd;
        iv[3] = (byte) (rnd >>> 8);
        iv[4] = (byte) sec;
        iv[5] = (byte) (sec >>> 8);
        iv[6] = (byte) (sec >>> 16);
        iv[7] = (byte) (sec >>> 24);

        // get the full IV block
        byte[] ivbyte = new byte[16];
        // The 8 nonce bytes open the 16-byte counter block. The last 8 bytes start at zero and
        // advance as the block counter while the data is enciphered.
        System.arraycopy(iv, 0, ivbyte, 0, iv.length);

        // encrypt the data with AES in Counter mode
        Cipher ctrCipher = Cipher.getInstance("AES/CTR/NoPadding");
        ctrCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cipherKey, "AES"), new IvParameterSpec(ivbyte));

        // get the encrypted data
        byte[] ct = ctrCipher.doFinal(plaintext);

        // prefix the nonce to the encrypted data
        byte[] output = new byte[iv.length + ct.length];
        // The output is 8 nonce bytes followed by ciphertext exactly as long as the plaintext,
        // since counter mode adds no padding. A 5-byte input becomes 13 bytes, which Base64 writes
        // as 20 characters.
        System.arraycopy(iv, 0, output, 0, iv.length);
        System.arraycopy(ct, 0, output, iv.length, ct.length);

        // base64 encode the result
        return Base64.encodeBase64String(output);
    }

    /**
     * Saves the global offline choices into the Ptrx_OfflineSettings row: it inserts a row when
     * the table comes back empty and otherwise updates the first row. String flags go through
     * Boolean.valueOf, so only 'true' in any letter case gives true and null gives false.
     * logoutTime must parse as a long, or the call throws before saving. Cloud export flags are
     * not touched here; updateExportSettings handles them.
     */
    public static void updateOfflineSettings(String isXLS, String isPassword, String isCert, String isHTML, String policy, String logoutTime, boolean isHome, boolean isResource, boolean isResourceGroup) throws Exception{
        // The rule is resolved from its policy name before any row is built.
        long passwdRuleId = PMPUtils.getPolicyId(policy);
        DataObject dataObj= PersistenceHandler.getObjects("Ptrx_OfflineSettings",null);
        if(!dataObj.containsTable("Ptrx_OfflineSettings")){
            Row row = new Row("Ptrx_OfflineSettings");
            row.set("IS_XLS", Boolean.valueOf(isXLS));
            row.set("IS_PASSWORD", Boolean.valueOf(isPassword));
            row.set("IS_CERT",Boolean.valueOf(isCert));
            row.set("IS_HTML", Boolean.valueOf(isHTML));
            row.set("PASSWDRULEID", Long.valueOf(passwdRuleId));
            row.set("AUTO_LOGOUT", new Long(logoutTime));
            row.set("ISVISIBLE_HOMETAB",Boolean.valueOf(isHome));
            row.set("ISVISIBLE_RESOURCETAB",Boolean.valueOf(isResource));
            row.set("ISVISIBLE_RGTAB",Boolean.valueOf(isResourceGroup));
            dataObj.addRow(row);
            PersistenceHandler.persistence.update(dataObj);
        }
        else{
            Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            row.set("IS_XLS", Boolean.valueOf(isXLS));
            row.set("IS_PASSWORD", Boolean.valueOf(isPassword));
            row.set("IS_CERT",Boolean.valueOf(isCert));
            row.set("IS_HTML", Boolean.valueOf(isHTML));
            row.set("PASSWDRULEID", Long.valueOf(passwdRuleId));
            row.set("AUTO_LOGOUT", new Long(logoutTime));
            row.set("ISVISIBLE_HOMETAB",Boolean.valueOf(isHome));
            row.set("ISVISIBLE_RESOURCETAB",Boolean.valueOf(isResource));
            row.set("ISVISIBLE_RGTAB",Boolean.valueOf(isResourceGroup));
            dataObj.updateRow(row);
            PersistenceHandler.persistence.update(dataObj);
        }
    }

    /**
     * Inserts or updates one settings row. isUserGroup switches both the table and the key column,
     * and userId then means a user group id. The four day and hour strings must parse as longs, or
     * the call throws before saving. sync and resetSync land in IS_DROPBOX and IS_RESET_DROPBOX.
     */
    public static void updateOfflineUserSettings(boolean isUserGroup, long userId, String xls, String reason, String password, String isCert, String html, String reset, String resetDays, String resetHours, String sync, String delete, String deleteDays, String deleteHours, String resetSync) throws Exception{
        String tableName = "Ptrx_OfflineUserSettings";
        String columnName = "USERID";
        if(isUserGroup){
            tableName = "Ptrx_OfflineUGSettings";
            columnName = "USERGROUPID";
        }
        DataObject dataObj = PersistenceHandler.getObjects(tableName,columnName,Long.valueOf(userId));
        if(!dataObj.containsTable(tableName)){
            Row row = new Row(tableName);
            row.set(columnName,Long.valueOf(userId));
            row.set("IS_XLS",Boolean.valueOf(xls));
            row.set("IS_REASON",Boolean.valueOf(reason));
            row.set("IS_PASSWORD", Boolean.valueOf(password));
            row.set("IS_CERT", Boolean.valueOf(isCert));
            row.set("IS_HTML",Boolean.valueOf(html));
            row.set("IS_RESET_HTML",Boolean.valueOf(reset));
            row.set("RESET_DAYS", new Long(resetDays));
            row.set("RESET_HOURS", new Long(resetHours));
            row.set("IS_DROPBOX",Boolean.valueOf(sync));
            row.set("IS_DELETE",Boolean.valueOf(delete));
            row.set("DELETE_DAYS", new Long(deleteDays));
            row.set("DELETE_HOURS", new Long(deleteHours));
            row.set("IS_RESET_DROPBOX",Boolean.valueOf(resetSync));
            dataObj.addRow(row);
            PersistenceHandler.persistence.update(dataObj);
        }
        else{
            Row row = dataObj.getFirstRow(tableName);
            row.set("IS_XLS",Boolean.valueOf(xls));
            row.set("IS_REASON",Boolean.valueOf(reason));
            row.set("IS_PASSWORD", Boolean.valueOf(password));
            row.set("IS_CERT", Boolean.valueOf(isCert));
            row.set("IS_HTML",Boolean.valueOf(html));
            row.set("IS_RESET_HTML",Boolean.valueOf(reset));
            row.set("RESET_DAYS", new Long(resetDays));
            row.set("RESET_HOURS", new Long(resetHours));
            row.set("IS_DROPBOX",Boolean.valueOf(sync));
            row.set("IS_DELETE",Boolean.valueOf(delete));
            row.set("DELETE_DAYS", new Long(deleteDays));
            row.set("DELETE_HOURS", new Long(deleteHours));
            row.set("IS_RESET_DROPBOX",Boolean.valueOf(resetSync));
            dataObj.updateRow(row);
            PersistenceHandler.persistence.update(dataObj);
        }
    }

    /**
     * Switches the Dropbox, Box and S3 export flags. With no settings row yet, the row is created
     * from getDefaultOfflineSettings plus the given cloud flags, and no audit is written.
     * Otherwise each flag that actually changes is stored and audited as offlineAccessConfigured
     * with an enabled or disabled message. Unchanged flags write no audit.
     */
    public static void updateExportSettings(boolean isDropbox, boolean isBox, boolean isAmazonS3, String loginUser, String ipAddress) throws Exception{
        String reason = null;
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings",null);
        if(!dataObj.containsTable("Ptrx_OfflineSettings")){
            Hashtable hash = getDefaultOfflineSettings();
            Row row = new Row("Ptrx_OfflineSettings");
            row.set("IS_XLS",hash.get("IS_XLS"));
            row.set("IS_PASSWORD",hash.get("IS_PASSWORD"));
            // A row created here always starts with certificate export off, whatever the defaults
            // table says.
            row.set("IS_CERT",Boolean.valueOf(false));
            row.set("IS_HTML",hash.get("IS_HTML"));
            row.set("IS_DROPBOX",Boolean.valueOf(isDropbox));
            row.set("IS_AMAZONS3",Boolean.valueOf(isAmazonS3));
            row.set("IS_BOX",Boolean.valueOf(isBox));
            row.set("PASSWDRULEID",hash.get("PASSWDRULEID"));
            row.set("AUTO_LOGOUT",hash.get("AUTO_LOGOUT"));
            row.set("ISVISIBLE_HOMETAB",hash.get("IS_HOME"));
            row.set("ISVISIBLE_RESOURCETAB",hash.get("IS_RES"));
            row.set("ISVISIBLE_RGTAB",hash.get("IS_RG"));
            row.set("ISVISIBLE_RGTAB",hash.get("IS_RG"));
            row.set("ISVISIBLE_RGTAB",hash.get("IS_RG"));
            dataObj.addRow(row);
            PersistenceHandler.persistence.update(dataObj);
        }
        else{
            Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            // The three comparisons run independently, so turning two services on in one call
            // writes two separate audit entries.
            if(((Boolean)row.get("IS_DROPBOX")).booleanValue() != isDropbox){
                if(Boolean.valueOf(isDropbox)){
                    reason = I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_to_Dropbox");
                }
                else{
                    reason = I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_to_Dropbox_disabled");
                }
                row.set("IS_DROPBOX",Boolean.valueOf(isDropbox));
                PersistenceHandler.userAudit("Not Applicable",loginUser ,ipAddress,AuditConstants.offlineAccessConfigured,reason);
            }
            if(((Boolean)row.get("IS_BOX")).booleanValue() != isBox){
                if(Boolean.valueOf(isBox)){
                    reason = I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_to_Box");
                }
                else{
                    reason = I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_to_Box_disabled");
                }
                row.set("IS_BOX",Boolean.valueOf(isBox));
                PersistenceHandler.userAudit("Not Applicable",loginUser ,ipAddress,AuditConstants.offlineAccessConfigured,reason);
            }
            if(((Boolean)row.get("IS_AMAZONS3")).booleanValue() != isAmazonS3){
                if(Boolean.valueOf(isAmazonS3)){
                    reason = I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_to_AmazonS3");
                }
                else{
                    reason = I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_to_AmazonS3_disabled");
                }
                row.set("IS_AMAZONS3",Boolean.valueOf(isAmazonS3));
                PersistenceHandler.userAudit("Not Applicable",loginUser ,ipAddress,AuditConstants.offlineAccessConfigured,reason);
            }
            // The row is saved even when no flag changed.
            dataObj.updateRow(row);
            PersistenceHandler.persistence.update(dataObj);
        }
    }

    /**
     * Effective settings for one user. Each value from the user's row passes through only where
     * the global setting allows it; otherwise a fixed off value is used. Without a global row,
     * XLS, password and HTML count as allowed, while cloud and certificate export count as not
     * allowed. The method returns null when the user has no row or a lookup throws.
     */
    public static Hashtable getOfflineUserSettings(long userId) throws Exception{
        Hashtable hash = new Hashtable();
        Hashtable gSettings = PMPOfflineUtils.getOfflineSettings();
        boolean isGlobalXLS = true;
        boolean isGlobalPasswd = true;
        boolean isGlobalHTML = true;
        boolean isGlobalCloudExport = false;
        boolean isGlobalCert = false;
        if(gSettings != null && !gSettings.isEmpty()){
            isGlobalXLS = (Boolean)gSettings.get("IS_XLS");
            isGlobalPasswd = (Boolean)gSettings.get("IS_PASSWORD");
            isGlobalHTML = (Boolean)gSettings.get("IS_HTML");
            // Any one of Dropbox, Box or S3 being on globally counts as cloud export. S3 is read
            // under the key IS_AMAZON that getOfflineSettings uses.
            if((Boolean)gSettings.get("IS_DROPBOX") || (Boolean)gSettings.get("IS_BOX") || (Boolean)gSettings.get("IS_AMAZON")){
                isGlobalCloudExport = true;
            }
            isGlobalCert = (Boolean)gSettings.get("IS_CERT");
        }
        try{
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings","USERID",Long.valueOf(userId));
            if(!dataObj.containsTable("Ptrx_OfflineUserSettings")){
                return null;
            }
            Row row = dataObj.getFirstRow("Ptrx_OfflineUserSettings");
            if(isGlobalXLS){
                hash.put("IS_XLS",row.get("IS_XLS"));
                hash.put("IS_REASON",row.get("IS_REASON"));
            }
            else{
                hash.put("IS_XLS",false);
                hash.put("IS_REASON",false);
            }
            // Password and certificate export ride on XLS. Example: global XLS off with global
            // password on still yields IS_PASSWORD false.
            if(isGlobalPasswd && isGlobalXLS){
                hash.put("IS_PASSWORD",row.get("IS_PASSWORD"));
            }
            else{
                hash.put("IS_PASSWORD",false);
            }
            if(isGlobalXLS && isGlobalCert){
                hash.put("IS_CERT",row.get("IS_CERT"));
            }else{
            	hash.put("IS_CERT",false);
            }
            if(isGlobalHTML){
                hash.put("IS_HTML",row.get("IS_HTML")); 
                hash.put("IS_RESET",row.get("IS_RESET_HTML")); 
                hash.put("RESET_DAYS",row.get("RESET_DAYS")); 
                hash.put("RESET_HOURS",row.get("RESET_HOURS")); 
            }
            else{
                // When a feature is off globally, the interval falls back to 1 day and 0 hours
                // with the flag off.
                hash.put("IS_HTML",false); 
                hash.put("IS_RESET",false); 
                hash.put("RESET_DAYS",1L); 
                hash.put("RESET_HOURS",0L); 
            }
            if(isGlobalCloudExport){
                // IS_SYNC is set to true outright rather than read from the row. The delete and
                // reset values still come from the user's row.
                hash.put("IS_SYNC",isGlobalCloudExport); 
                hash.put("IS_DELETE",row.get("IS_DELETE")); 
                hash.put("DELETE_DAYS",row.get("DELETE_DAYS")); 
                hash.put("DELETE_HOURS",row.get("DELETE_HOURS"));
                hash.put("IS_RESET_SYNC",row.get("IS_RESET_DROPBOX"));
            }
            else{
                hash.put("IS_SYNC",false); 
                hash.put("IS_DELETE",false); 
                hash.put("DELETE_DAYS",1L); 
                hash.put("DELETE_HOURS",0L);
                hash.put("IS_RESET_SYNC",false);
            }
            return hash;
        }
        catch(Exception e){
            log.log(Level.INFO,e.getMessage(),e);
            return null;
        }
    }

    /**
     * Same shape as getOfflineUserSettings, for a user group row; the parameter is a user group
     * id. Differences: only the global Dropbox flag gates the sync values, and IS_SYNC is read
     * from the row's IS_DROPBOX. The method returns null when the group has no row or a lookup
     * throws.
     */
    public static Hashtable getOfflineUserGroupSettings(long userId) throws Exception{
        Hashtable hash = new Hashtable();
        Hashtable gSettings = PMPOfflineUtils.getOfflineSettings();
        boolean isGlobalXLS = true;
        boolean isGlobalPasswd = true;
        boolean isGlobalHTML = true;
        boolean isGlobalDropbox = false;
        boolean isGlobalCert = false;
        if(gSettings != null && !gSettings.isEmpty()){
            isGlobalXLS = (Boolean)gSettings.get("IS_XLS");
            isGlobalPasswd = (Boolean)gSettings.get("IS_PASSWORD");
            isGlobalHTML = (Boolean)gSettings.get("IS_HTML");
            isGlobalDropbox = (Boolean)gSettings.get("IS_DROPBOX");
            isGlobalCert =(Boolean)gSettings.get("IS_CERT");
        }
        try{
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings","USERGROUPID",Long.valueOf(userId));
            if(!dataObj.containsTable("Ptrx_OfflineUGSettings")){
                return null;
            }
            Row row = dataObj.getFirstRow("Ptrx_OfflineUGSettings");
            if(isGlobalXLS){
                hash.put("IS_XLS",row.get("IS_XLS"));
                hash.put("IS_REASON",row.get("IS_REASON"));
            }
            else{
                hash.put("IS_XLS",false);
                hash.put("IS_REASON",false);
            }
            if(isGlobalPasswd && isGlobalXLS){
                hash.put("IS_PASSWORD",row.get("IS_PASSWORD"));
            }
            else{
                hash.put("IS_PASSWORD",false);
            }
            if(isGlobalXLS && isGlobalCert){
                hash.put("IS_CERT",row.get("IS_CERT"));
            }else{
            	hash.put("IS_CERT",false);
            }
            if(isGlobalHTML){
                hash.put("IS_HTML",row.get("IS_HTML")); 
                hash.put("IS_RESET",row.get("IS_RESET_HTML")); 
                hash.put("RESET_DAYS",row.get("RESET_DAYS")); 
                hash.put("RESET_HOURS",row.get("RESET_HOURS")); 
            }
            else{
                hash.put("IS_HTML",false); 
                hash.put("IS_RESET",false); 
                hash.put("RESET_DAYS",1L); 
                hash.put("RESET_HOURS",0L); 
            }
            if(isGlobalDropbox){
                hash.put("IS_SYNC",row.get("IS_DROPBOX")); 
                hash.put("IS_DELETE",row.get("IS_DELETE")); 
                hash.put("DELETE_DAYS",row.get("DELETE_DAYS")); 
                hash.put("DELETE_HOURS",row.get("DELETE_HOURS"));
                hash.put("IS_RESET_SYNC",row.get("IS_RESET_DROPBOX"));
            }
            else{
                hash.put("IS_SYNC",false); 
                hash.put("IS_DELETE",false); 
                hash.put("DELETE_DAYS",1L); 
                hash.put("DELETE_HOURS",0L);
                hash.put("IS_RESET_SYNC",false);
            }
            return hash;
        }
        catch(Exception e){
            log.log(Level.INFO,e.getMessage(),e);
            return null;
        }
    }

    /**
     * Settings shown for a user who has no row yet. Every feature the global row allows is on, the
     * reason prompt and all reset and delete options are off, and intervals are 1 day and 0 hours.
     */
    public static Hashtable getDefaultUserSettings() throws Exception{
        Hashtable gSettings = PMPOfflineUtils.getOfflineSettings();
        boolean isGlobalXLS = true;
        boolean isGlobalPasswd = true;
        boolean isGlobalHTML = true;
        boolean isGlobalDropbox = false;
        if(gSettings != null && !gSettings.isEmpty()){
            isGlobalXLS = (Boolean)gSettings.get("IS_XLS");
            isGlobalPasswd = (Boolean)gSettings.get("IS_PASSWORD");
            isGlobalHTML = (Boolean)gSettings.get("IS_HTML");
            isGlobalDropbox = (Boolean)gSettings.get("IS_DROPBOX");
        }
        Hashtable hash = new Hashtable();
        if(isGlobalXLS){
            hash.put("IS_XLS",true);
        }
        else{
            hash.put("IS_XLS",false);
        }
        hash.put("IS_REASON",false);
        if(isGlobalPasswd && isGlobalXLS){
            hash.put("IS_PASSWORD",true);
        }
        else{
            hash.put("IS_PASSWORD",false);
        }
        if(isGlobalHTML){
            hash.put("IS_HTML",true);
        }
        else{
            hash.put("IS_HTML",false);
        }
        hash.put("IS_RESET",false);
        hash.put("RESET_DAYS",1L);
        hash.put("RESET_HOURS",0L);
        if(isGlobalDropbox){
            hash.put("IS_SYNC",true);
        }
        else{
            hash.put("IS_SYNC",false);
        }
        hash.put("IS_DELETE",false);
        hash.put("DELETE_DAYS",1L);
        hash.put("DELETE_HOURS",0L);
        hash.put("IS_RESET_SYNC",false);
        return hash;
    }

    /**
     * Copies the global row into a table whose keys partly differ from the column names:
     * IS_AMAZONS3 becomes IS_AMAZON, and the three ISVISIBLE columns become IS_HOME, IS_RES and
     * IS_RG. The method returns null when no row exists or the read throws.
     */
    public static Hashtable getOfflineSettings() throws Exception {
        Hashtable hash = new Hashtable();
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (!dataObj.containsTable("Ptrx_OfflineSettings")) {
            	return null;
            }
            Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            hash.put("IS_XLS", row.get("IS_XLS"));
            hash.put("IS_PASSWORD", row.get("IS_PASSWORD"));
            hash.put("IS_HTML", row.get("IS_HTML"));
            hash.put("IS_DROPBOX", row.get("IS_DROPBOX"));
            hash.put("IS_BOX", row.get("IS_BOX"));
            hash.put("IS_AMAZON", row.get("IS_AMAZONS3"));
            hash.put("PASSWDRULEID", row.get("PASSWDRULEID"));
            hash.put("AUTO_LOGOUT", row.get("AUTO_LOGOUT"));
            hash.put("IS_HOME", row.get("ISVISIBLE_HOMETAB"));
            hash.put("IS_RES", row.get("ISVISIBLE_RESOURCETAB"));
            hash.put("IS_RG", row.get("ISVISIBLE_RGTAB"));
            hash.put("IS_CERT", row.get("IS_CERT"));
            return hash;
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
            return null;
        }
    }


    /**
     * Values used when no global row exists. updateExportSettings reads IS_XLS, IS_PASSWORD,
     * IS_HTML, PASSWDRULEID, AUTO_LOGOUT, IS_HOME, IS_RES and IS_RG from it when it creates the
     * row.
     */
    public static Hashtable getDefaultOfflineSettings() throws Exception {
        Hashtable hash = new Hashtable();
        hash.put("IS_XLS", true);
        hash.put("IS_PASSWORD", true);
        hash.put("IS_HTML", true);
        hash.put("IS_DROPBOX", false);
        hash.put("IS_AMAZONS3", false);
        hash.put("IS_BOX", false);
        hash.put("PASSWDRULEID", getDefaultOfflinePolicy());
        hash.put("AUTO_LOGOUT", 20L);
        hash.put("IS_HOME", true);
        hash.put("IS_RES", true);
        hash.put("IS_RG", true);
        return hash;
    }

    public static Long getDefaultOfflinePolicy() throws Exception {
        // The policy named 'Offline Password File' is preferred; if its lookup returns null, the
        // default password rule id is used.
        Long ruleId = PMPUtils.getPolicyId("Offline Password File");
        if (ruleId == null) {
        	ruleId = PersistenceHandler.getDefaultPasswordRuleId();
        }
        return ruleId;
    }

    /**
     * Reset interval for the user's offline HTML. The user's own row wins when it has
     * IS_RESET_HTML set. Otherwise the shortest interval among the user's groups with reset
     * enabled is returned, as an empty table if no group qualifies. The method returns null when
     * the group list is null or a lookup throws.
     */
    public static Hashtable getResetTimeInterval(long userId) throws Exception {
        Hashtable hash = new Hashtable();
        try {
            Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
            cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_RESET_HTML"), true, 0));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
            if (dataObj.containsTable("Ptrx_OfflineUserSettings")) {
                Row row = dataObj.getFirstRow("Ptrx_OfflineUserSettings");
                hash.put("RESET_DAYS", row.get("RESET_DAYS"));
                hash.put("RESET_HOURS", row.get("RESET_HOURS"));
                return hash;
            } else {
            	ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
            	if(userGroupIds == null) {
            		return null;
            	}
            	Long[] ugIds = userGroupIds.toArray(new Long[0]);
            	cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
            	cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_RESET_HTML"), true, 0));
            	DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
            	Iterator it = dObj.getRows("Ptrx_OfflineUGSettings");
            	// Starting values act as an upper sentinel: only intervals under 100000 days, or
            	// exactly 100000 days with fewer than 100000 hours, can be picked.
            	long prevResetDays = 100000;
            	long prevResetHours = 100000;
            	// keep the shortest interval among the user's groups
            	while(it.hasNext()) {
            		Row row = (Row)it.next();
            		long resetDays = (long)row.get("RESET_DAYS");
            		long resetHours = (long)row.get("RESET_HOURS");
            		// Fewer days wins, and hours break a tie. For groups at (2 days, 5 h), (1, 10)
            		// and (1, 3), the result is (1, 3).
            		if(resetDays < prevResetDays || ((resetDays == prevResetDays) && (resetHours < prevResetHours))) { 
            			hash.put("RESET_DAYS", resetDays);
            			hash.put("RESET_HOURS", resetHours);
            			prevResetDays = resetDays;
            			prevResetHours = resetHours;
            		}
            	}
            	return hash;
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Delete interval for cloud-uploaded files, chosen exactly like getResetTimeInterval but keyed
     * on IS_DELETE. The upload methods read it, and a 0-day, 0-hour result means no deletion
     * schedule.
     */
    public static Hashtable getDeleteTimeInterval(long userId) throws Exception {
        Hashtable hash = new Hashtable();
        try {
            Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
            cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_DELETE"), true, 0));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
            if (dataObj.containsTable("Ptrx_OfflineUserSettings")) {
               Row row = dataObj.getFirstRow("Ptrx_OfflineUserSettings");
               hash.put("DELETE_DAYS", row.get("DELETE_DAYS"));
               hash.put("DELETE_HOURS", row.get("DELETE_HOURS"));
               return hash;
            } else {
            	ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
            	if(userGroupIds == null) {
            		return null;
            	}
            	Long[] ugIds = userGroupIds.toArray(new Long[0]);
            	cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
            	cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_DELETE"), true, 0));
            	DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
            	Iterator it = dObj.getRows("Ptrx_OfflineUGSettings");
            	long prevDeleteDays = 100000;
            	long prevDeleteHours = 100000;
            	// keep the shortest interval among the user's groups
            	while(it.hasNext()) {
            		Row row = (Row)it.next();
            		long deleteDays = (long)row.get("DELETE_DAYS");
            		long deleteHours = (long)row.get("DELETE_HOURS");
            		if(deleteDays < prevDeleteDays || ((deleteDays == prevDeleteDays) && (deleteHours < prevDeleteHours))) { 
            			hash.put("DELETE_DAYS", deleteDays);
            			hash.put("DELETE_HOURS", deleteHours);
            			prevDeleteDays = deleteDays;
            			prevDeleteHours = deleteHours;
            		}
            	}
            	return hash;
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
            return null;
        }
    }

    /**
     * With no global row, or when the read fails, the home tab counts as visible. The resource and
     * group tab checks below follow the same rule.
     */
    public static boolean isHomeTabEnabled() throws Exception {
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (!dataObj.containsTable("Ptrx_OfflineSettings")) {
            	return true;
            }
            Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            boolean isHomeTabEnabled = (Boolean) row.get("ISVISIBLE_HOMETAB");
            return isHomeTabEnabled;
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
            return true;
        }
    }

    public static boolean isResourceTabEnabled() throws Exception {
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (!dataObj.containsTable("Ptrx_OfflineSettings")) {
            	return true;
            }
            Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            boolean isResourceTabEnabled = (Boolean) row.get("ISVISIBLE_RESOURCETAB");
            return isResourceTabEnabled;
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
            return true;
        }
    }

    public static boolean isRGTabEnabled() throws Exception {
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (!dataObj.containsTable("Ptrx_OfflineSettings")) {
            	return true;
            }
            Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            boolean isRGTabEnabled = (Boolean) row.get("ISVISIBLE_RGTAB");
            return isRGTabEnabled;
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
            return true;
        }
    }

    /**
     * Converts the SESSION_TIME_OUT configuration value from minutes to milliseconds. 15 becomes
     * 15 x 60 x 1000 = 900000. A missing row or a non-numeric value keeps the fallback of 1200000
     * ms, which is 20 minutes.
     */
    public static long getAutoLogoutTime() throws Exception {
        long logoutTime = new Long(1200000L).longValue();
        try {
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_Configuration", "CONFKEY"), "SESSION_TIME_OUT",
                    0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", criteria);
            if (dataObj.containsTable("Ptrx_Configuration")) {
                Row row = dataObj.getFirstRow("Ptrx_Configuration");
                logoutTime = Long.parseLong(row.getString("CONFVALUE"));
                // configured value is in minutes
                logoutTime = ((logoutTime * 60) * 1000L);
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
        }
        return logoutTime;
    }

    /**
     * True when the user's row or any row of the user's groups has IS_REASON set, so a single
     * group can turn the reason prompt on.
     */
    public static boolean isXLSReasonEnabled(long userId) throws Exception {
        Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
        cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_REASON"), true, 0));
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
        if (dObj.containsTable("Ptrx_OfflineUserSettings")) {
            return true;
        } else {
        	ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        	if(userGroupIds != null) {
				Long[] ugIds = userGroupIds.toArray(new Long[0]);
				cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_REASON"), true, 0));
				dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
            	if(dObj.containsTable("Ptrx_OfflineUGSettings")) {
            		return true;
            	} else {
            		return false;
            	}
        	} else {
        		return false;
        	}
        }
    }
    
    /**
     * Certificate export needs the global IS_CERT flag; a missing global row means no certificate
     * export.
     */
    public static boolean isCertExportEnabled(long userId) throws Exception {
    		boolean isCertGlobal = false;
    		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (dataObj.containsTable("Ptrx_OfflineSettings")) {
            	Row row = dataObj.getFirstRow("Ptrx_OfflineSettings"); 
            	isCertGlobal = (Boolean)row.get("IS_CERT");
            }
            if(!isCertGlobal) {
            	return false;
            }
    	
        // Restriction wins. A user row with IS_CERT false refuses, otherwise any group row with
        // false refuses, and having no rows at all means allowed. The three checks below use the
        // same pattern.
        Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
        cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_CERT"), false, 0));
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
        if (dObj.containsTable("Ptrx_OfflineUserSettings")) {
            return false;
        } else {
        	ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        	if(userGroupIds != null) {
				Long[] ugIds = userGroupIds.toArray(new Long[0]);
				cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_CERT"), false, 0));
				dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
            	if(dObj.containsTable("Ptrx_OfflineUGSettings")) {
            		return false;
            	} else {
            		return true;
            	}
			} else {
				return true;
			} 
        }
    }

    /**
     * Unlike certificates, a missing global row does not block: only a global IS_PASSWORD that is
     * false refuses up front.
     */
    public static boolean isXLSPasswordsEnabled(long userId) throws Exception {
    
    		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (dataObj.containsTable("Ptrx_OfflineSettings")) {
            	Row row = dataObj.getFirstRow("Ptrx_OfflineSettings"); 
            	boolean isPassword = (Boolean)row.get("IS_PASSWORD");
            	if(!isPassword) {
            		return false;
            	}
            }
    	
        Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
        cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_PASSWORD"), false, 0));
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
        if (dObj.containsTable("Ptrx_OfflineUserSettings")) {
            return false;
        } else {
        	ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        	if(userGroupIds != null) {
				Long[] ugIds = userGroupIds.toArray(new Long[0]);
				cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_PASSWORD"), false, 0));
				dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
            	if(dObj.containsTable("Ptrx_OfflineUGSettings")) {
            		return false;
            	} else {
            		return true;
            	}
			} else {
				return true;
			} 
        }
    }

    /**
     * Same denial-wins check for XLS export: global flag first, then the user's row, then the
     * group rows.
     */
    public static boolean isExportToXLSEnabled(long userId) throws Exception {
    	
    		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (dataObj.containsTable("Ptrx_OfflineSettings")) {
            	Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            	boolean isXls = (Boolean)row.get("IS_XLS");
            	if(!isXls) {
            		return false;
            	}
            }
        Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
        cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_XLS"), false, 0));
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
        if (dObj.containsTable("Ptrx_OfflineUserSettings")) {
            return false;
        } else {
        	ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        	if(userGroupIds != null) {
				Long[] ugIds = userGroupIds.toArray(new Long[0]);
				cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_XLS"), false, 0));
				dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
            	if(dObj.containsTable("Ptrx_OfflineUGSettings")) {
            		return false;
            	} else {
            		return true;
            	}
        	} else {
        		return true;
        	}
        }
    }

    /**
     * Same denial-wins check for HTML export; a user with no row and no groups is allowed.
     */
    public static boolean isExportToHTMLEnabled(long userId) throws Exception {
    	
    		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (dataObj.containsTable("Ptrx_OfflineSettings")) {
            	Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            	boolean isHTML = (Boolean)row.get("IS_HTML");
            	if(!isHTML) {
            		return false;
            	}
            }
        Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
        cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_HTML"), false, 0));
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
        if (dObj.containsTable("Ptrx_OfflineUserSettings")) {
            return false;
        } else {
        	ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        	if(userGroupIds != null) {
				Long[] ugIds = userGroupIds.toArray(new Long[0]);
				cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_HTML"), false, 0));
				dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
            	if(dObj.containsTable("Ptrx_OfflineUGSettings")) {
            		return false;
            	} else {
            		return true;
            	}
			} else {
				return true;
			}
        }
    }

    /**
     * appType names a column of the global row, such as IS_DROPBOX, IS_BOX or IS_AMAZONS3, and it
     * alone picks which service flag is read. The user and group refusal checks always use the
     * IS_DROPBOX column. With no global row the result is false.
     */
    public static boolean isUploadToOfflineDeviceEnabled(long userId, String appType) throws Exception {
    	
    		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (dataObj.containsTable("Ptrx_OfflineSettings")) {
            	Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            	boolean isUploadAllowed = (Boolean)row.get(appType);
            	if(!isUploadAllowed) {
            		return false;
            	} else {
	
                Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
                cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_DROPBOX"), false, 0));
                DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
                if (dObj.containsTable("Ptrx_OfflineUserSettings")) {
                    return false;
                } else {
                	ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
                	if(userGroupIds != null) {
        				Long[] ugIds = userGroupIds.toArray(new Long[0]);
        				cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
        				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_DROPBOX"), false, 0));
        				dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
                    	if(dObj.containsTable("Ptrx_OfflineUGSettings")) {
                    		return false;
                    	} else {
                    		return true;
                    	}
        			} else {
        				return true;
        			} 
                }
            	}
            }
            return false;
    }

	
	/**
	 * All three of IS_DROPBOX, IS_DELETE and IS_RESET_DROPBOX must be set in the same row,
	 * checking the user's row first and then any group row.
	 */
	public static boolean isResetEnabledAfterFileDelete(long userId) throws Exception {
		Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
		cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_DROPBOX"), true, 0));
		cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_DELETE"), true, 0));
		cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_RESET_DROPBOX"), true, 0));
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
		if (dObj.containsTable("Ptrx_OfflineUserSettings")) {
			return true;
		} else {
			ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
			if(userGroupIds != null) {
				Long[] ugIds = userGroupIds.toArray(new Long[0]);
				cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_DROPBOX"), true, 0));
				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_DELETE"), true, 0));
				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_RESET_DROPBOX"), true, 0));
				dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
				if (dObj.containsTable("Ptrx_OfflineUGSettings")) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
			
		}
	}
	/**
	 * App credentials for the Dropbox OAuth flow and token refresh. Every Dropbox method here
	 * picks the pam360 pair when isPAM() is true and this pair otherwise.
	 */
	private static String appKey = "YOUR_DROPBOX_APP_KEY";
        private static String appSecret = "YOUR_DROPBOX_APP_SECRET";
	
	private static String pam360AppKey = "YOUR_PAM360_DROPBOX_APP_KEY";
	private static String pam360AppSecret = "YOUR_PAM360_DROPBOX_APP_SECRET";
	
	/**
	 * True when the user's row, or any of the user's group rows, has both HTML export and
	 * reset-after-export set.
	 */
	public static boolean isResetEnabledAfterExport(long userId) throws Exception
	{
		Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), (Object) userId, 0);
		cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_HTML"), (Object) true, 0));
		cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_RESET_HTML"), (Object) true, 0));
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
		if(dObj.containsTable("Ptrx_OfflineUserSettings"))
		{
			return true;
		}
		else
		{
			ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
	        if (userGroupIds != null)
	        {
	            Long[] ugIds = userGroupIds.toArray(new Long[0]);
	            cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
	            cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_HTML"), (Object)true, 0));
	            cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_RESET_HTML"), (Object)true, 0));
	            dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
	            if (dObj.containsTable("Ptrx_OfflineUGSettings")) 
	            {
	                return true;
	            }
	        }

		}
		return false;
	}
	
	/**
	 * Returns the stored Dropbox access token as text, or an empty string when the user has no
	 * Ptrx_OfflineUsers row. The stream column is read through safeToByteArray with the size limit
	 * 4111111.
	 */
	public static String getDBAccessToken(long userId) throws Exception
	{
		DataObject dataObj = null;
		Row row = null;
		String al=new String();
		dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", "USERID", (Object)userId);
		if (dataObj.containsTable("Ptrx_OfflineUsers")) {
			row = dataObj.getFirstRow("Ptrx_OfflineUsers");
			InputStream tokenStream = (InputStream)row.get("DB_ACCESSTOKEN");
			String dbKey = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(tokenStream,4111111L));
			if(dbKey!= null)
			{
				al=dbKey;
			}
		}
		return al;
	}
	
	/**
	 * Builds the Dropbox authorization URL for the edition's app. The request uses no redirect, so
	 * the user brings back a code by hand, and offline access, so the later code exchange also
	 * yields a refresh token. Any failure returns the literal 'FAILURE'.
	 */
	public static String getDBRequestAuthURL(HttpServletRequest request, long userId) throws Exception
	{
		try{
			DbxAppInfo appInfo = null;
			DbxRequestConfig requestConfig = null;
			if(FeatureEditionMapper.isPAM()) {
				appInfo = new DbxAppInfo(pam360AppKey, pam360AppSecret);
				requestConfig=new DbxRequestConfig("PAM");
			} else {
				appInfo = new DbxAppInfo(appKey, appSecret);
				requestConfig=new DbxRequestConfig("PMP");
			}
			DbxWebAuth webAuth = new DbxWebAuth(requestConfig, appInfo);
			DbxWebAuth.Request webAuthRequest = DbxWebAuth.newRequestBuilder().withNoRedirect().withTokenAccessType(TokenAccessType.OFFLINE).build();
			String url = webAuth.authorize(webAuthRequest);
			return url;	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "FAILURE";	
	}
	
	/**
	 * Exchanges an authorization code for Dropbox tokens once the session signals completion. Both
	 * tokens are stored as UTF-8 streams in the user's Ptrx_OfflineUsers row, which is inserted or
	 * updated. Errors are printed rather than thrown.
	 */
	public static void setDBAccessTokens(HttpServletRequest request, String code, long userId) throws Exception
	{
		try{
			// Polling starts only when DB_AUTH_STATUS is already present in the session; if it is
			// absent, the method returns at once and stores nothing.
			String dbAuthStatus = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "DB_AUTH_STATUS");
			if(dbAuthStatus != null)
			{
				// Wait up to 120 seconds for the authorization to be completed
				for (int i = 0; i < 120; i++) 
				{
					Thread.sleep(1000);
					dbAuthStatus = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "DB_AUTH_STATUS");
					if (dbAuthStatus != null && dbAuthStatus.equals("true")) 
					{
						DbxRequestConfig requestConfig = null;
						DbxAppInfo appInfo = null;
						if(FeatureEditionMapper.isPAM()) {
							requestConfig=new DbxRequestConfig("PAM");
							appInfo = new DbxAppInfo(pam360AppKey, pam360AppSecret);
						} else {
							requestConfig=new DbxRequestConfig("PMP");
							appInfo = new DbxAppInfo(appKey, appSecret);
						}
						
						DbxWebAuth auth = new DbxWebAuth(requestConfig,appInfo);
						DbxAuthFinish authFinish = auth.finishFromCode(code);
						String token = authFinish.getAccessToken();		
						String refreshToken = authFinish.getRefreshToken();		
						// Both tokens must come back; with either one missing, the loop still ends
						// and nothing is written.
						if(token != null && refreshToken != null)
						{
							InputStream tokenStream = new ByteArrayInputStream(token.getBytes("UTF-8"));
							InputStream refreshTokenStream = new ByteArrayInputStream(refreshToken.getBytes("UTF-8"));
							Row row = null;
							DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", "USERID", (Object)userId);
							if (!dataObj.containsTable("Ptrx_OfflineUsers")) 
							{
								row = new Row("Ptrx_OfflineUsers");
								row.set("DB_ACCESSTOKEN", tokenStream);
								row.set("USERID", new Long(userId));
								row.set("DB_REFRESHTOKEN", refreshTokenStream);
	           	    					dataObj.addRow(row);
	           		    				PersistenceHandler.persistence.update(dataObj);
							}
							else
							{
								row = dataObj.getFirstRow("Ptrx_OfflineUsers");
								row.set("DB_ACCESSTOKEN", tokenStream);
								row.set("DB_REFRESHTOKEN", refreshTokenStream);
								dataObj.updateRow(row);
	           		    				PersistenceHandler.persistence.update(dataObj);
							}
						}
						// The loop ends after the first 'true' status whether or not tokens were
						// stored, so a code is exchanged at most once per call.
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Probes the stored Dropbox tokens by fetching the current account. The result is true only
	 * when that call succeeds, possibly after one refresh. Both the access token and the refresh
	 * token must be non-empty, or the result is false without any network call.
	 */
	public static boolean isDropboxConfigured(long userId)
	{
		DbxRequestConfig requestConfig;
		DbxCredential dbxCredential;
		boolean isSuccess = false;
		try
		{
			String accessTokens = getDBAccessToken(userId);
			String refreshToken = getDBRefreshToken(userId);
			String dbKey="";
			String dbSecret="";
			FullAccount account = null;
			if(accessTokens != null && !accessTokens.isEmpty() && refreshToken != null && !refreshToken.isEmpty())
			{
				dbKey = accessTokens;
				DbxClientV2 client = null;
				requestConfig = null;
				dbxCredential = null;
				if(FeatureEditionMapper.isPAM()) {
					requestConfig=new DbxRequestConfig("PAM");
					// The credential is built with expiry -1.
					dbxCredential = new DbxCredential(dbKey, -1L, refreshToken, pam360AppKey, pam360AppSecret);
				} else {
					requestConfig=new DbxRequestConfig("PMP");
					dbxCredential = new DbxCredential(dbKey, -1L, refreshToken, appKey, appSecret);
				}
				client = new DbxClientV2(requestConfig, dbxCredential);
				Long accessTokenLife = dbxCredential.getExpiresAt();				
				// Because the expiry is -1, this proactive refresh is skipped. Refreshing happens
				// only after the service rejects the token below.
				if(accessTokenLife >= 0 && dbxCredential.aboutToExpire()) {
					refreshDBAccessToken(client, userId);
				}
				try
				{
					account = client.users().getCurrentAccount();
					isSuccess = true;
				} catch(InvalidAccessTokenException iate) {
					log.log(Level.INFO,"Checking if Access Token Expired... "+iate.getMessage());
					try {
						refreshDBAccessToken(client, userId);
						account = client.users().getCurrentAccount();
						isSuccess = true;
					} catch(DbxException dbxe) {
						dbxe.printStackTrace();
					}
				}
				catch(DbxOAuthException dboxe)
				{
					log.log(Level.SEVERE,"Exception in Authorization... "+dboxe.getMessage());
				}
				catch(DbxException dbxe){
					dbxe.printStackTrace();
				}
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	/**
	 * Uploads offline pages to the user's Dropbox. Each listed group gets its own page, and with
	 * no groups a single page is built. The method returns a localized status message: the queued
	 * message on success, a not-configured message without an access token, or an error message
	 * together with an offlineFileSyncFailed audit when an exception escapes. Upload errors inside
	 * the loops are only printed, so the queued message can still be returned.
	 */
	public static String uploadFileToDB(String passphrase, String userName, long userId, String resIds, String groupId, String ipAddress, String reason) throws Exception
	{
		String message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Offline_file_will_be_uploaded");
		try{
			// Delete interval in days and hours; 0 and 0 means no deletion schedule is created
			// after upload.
			Hashtable hash = getDeleteTimeInterval(userId);
			int hours = 0;
			int days = 0;
			if(hash != null && !hash.isEmpty()) {
			    long dys = (long)hash.get("DELETE_DAYS");
			    long hrs = (long)hash.get("DELETE_HOURS");
			    hours = (int)hrs;
			    days = (int)dys;
			}
			String accessTokens = getDBAccessToken(userId);
			String refreshToken = getDBRefreshToken(userId);
			String dbKey="";
			// Only the access token is checked here; the refresh token goes into the credential as
			// read, even when it is null.
			if(accessTokens != null && !accessTokens.isEmpty())
			{
				dbKey = accessTokens;
				DbxRequestConfig requestConfig;
				DbxCredential dbxCredential;
				requestConfig = null;
				dbxCredential = null;
				if(FeatureEditionMapper.isPAM()) {
					requestConfig=new DbxRequestConfig("PAM");
					dbxCredential = new DbxCredential(dbKey, -1L, refreshToken, pam360AppKey, pam360AppSecret);
				} else {
					requestConfig=new DbxRequestConfig("PMP");
					dbxCredential = new DbxCredential(dbKey, -1L, refreshToken, appKey, appSecret);
				}
				DbxClientV2 client = new DbxClientV2(requestConfig, dbxCredential);				
				if(groupId != null)
				{
					String[] resGrpIds = groupId.split(",");
					int resGrpIdsSize = resGrpIds.length;
					if(resGrpIdsSize != 0) {
						for(int i=0; i<resGrpIdsSize; i++)
						{
	            		    			String groupName = PMPUtils.getGroupName(new Long (resGrpIds[i]));
	            		    			// Each group is exported separately. The page therefore
	            		    			// holds only that group's accounts, and getOfflineContent
	            		    			// also writes its own audit entries for the export.
	            		    			Hashtable htmlhash = getOfflineContent(passphrase, userName, userId, resIds, resGrpIds[i], ipAddress, reason);
	            		    			if(htmlhash != null && !htmlhash.isEmpty()) {
	            		    				String fileContents =(String) htmlhash.get("HTML_CONTENT");
	            		    				String accIds = (String) htmlhash.get("ACC_IDS");
	            		    				ByteArrayInputStream inputStream = new ByteArrayInputStream(fileContents.getBytes("UTF-8"));
	            		    				String fileName = null, monDateYr = MSPUtil.getTodaysMonthDateYear();
	            		    				// Files are named '/<group
	            		    				// name>_<getTodaysMonthDateYear text>', with '_<org
	            		    				// display name>' added when isMSPEnabled is set and
	            		    				// isMSPOrgInThread is false, and always ending in
	            		    				// '.html'.
	            		    				fileName = fileName = "/" + groupName + "_" + monDateYr;
	            		    				if( MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()){
												String orgId = MSPUtil.getOrgIdFromThreadLocal();
												String orgName = OrganizationUtil.getOrgDisplayName(orgId);
												fileName = fileName + "_" + orgName;
											}
											fileName = fileName + ".html";
	            		    				try
	            		    				{
											// WriteMode.OVERWRITE replaces a file already at the
											// same path.
											FileMetadata metadata = client.files().uploadBuilder(fileName).withMode(WriteMode.OVERWRITE).withAutorename(true).uploadAndFinish(inputStream);
											// A successful upload is audited as offlineFileSynced
											// naming the group. storeHTMLFile then adds a row with
											// empty content, DB_STATUS 'true' and drive 0, which
											// getOfflineFileStatus counts as a Dropbox sync.
											PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName, ipAddress, AuditConstants.offlineFileSynced,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ExportGroupResources.Resource_belonging_to_resource_groups", new String[] { groupName }));
											//Clear the previously stored html content
											storeHTMLFile(userId, "", "-1", "true", 0l);
	            		    				if (!(days == 0 && hours == 0)) {
	            		    					// An earlier schedule named OFFLINE_SYNC_<group
	            		    					// id>_<user id> is removed before a new one is
	            		    					// created, so each group and user keeps one pending
	            		    					// Offline_Sync job. getOfflineSyncDO receives the
	            		    					// instance id, group id, account ids and '/<group
	            		    					// name>.html'.
	            		    					PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("OFFLINE_SYNC_" + resGrpIds[i] + "_" + userId, false, 0);
	            		    					ScheduleUtil util = new ScheduleUtil();
	            		    					ScheduleContext shC = util.constructMessageBoardSchedule(days, ("" + hours));
				                        		shC.setScheduleName("OFFLINE_SYNC_" + resGrpIds[i] + "_" + userId);
				                        		shC.setWorkFlowName("Offline_Sync");
				                        		Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
				                        		util.getOfflineSyncDO(instanceID,new Long(resGrpIds[i]), userId, accIds, "/" + groupName + ".html");
	            		    					}
											}
			                        		catch(FileNotFoundException fne){fne.printStackTrace();}
			                        		catch(IOException ioe){ioe.printStackTrace();}
			                        		catch(DbxException dbxe){dbxe.printStackTrace();} 
	            		    			}
						}
					}
				}
				else {
					// Without groups, the single page covers the resource list, or everything the
					// query returns when resIds is also null.
					Hashtable htmlhash = getOfflineContent(passphrase, userName, userId, resIds, groupId, ipAddress, reason);
            		    			if(htmlhash != null && !htmlhash.isEmpty()) {
            		    				String fileContents = (String) htmlhash.get("HTML_CONTENT");
            		    				String accIds = (String) htmlhash.get("ACC_IDS");
            		    				String fileName = null, monDateYr = MSPUtil.getTodaysMonthDateYear();
            		    				fileName = fileName = "/PMPOffline" + "_" + monDateYr;
            		    				if( MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()){
											String orgId = MSPUtil.getOrgIdFromThreadLocal();
											String orgName = OrganizationUtil.getOrgDisplayName(orgId);
											fileName = fileName + "_" + orgName;
										}
										fileName = fileName + ".html";
            		    				ByteArrayInputStream inputStream = new ByteArrayInputStream(fileContents.getBytes("UTF-8"));
            		    				try
            		    				{
            		    					FileMetadata metadata = client.files().uploadBuilder(fileName).withMode(WriteMode.OVERWRITE).withAutorename(true).uploadAndFinish(inputStream);
            		    					PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName, ipAddress, AuditConstants.offlineFileSynced);
											//Clear the previously stored html content
											storeHTMLFile(userId, "", "-1", "true", 0l);
											if (!(days == 0 && hours == 0)) {
	            		    					// Group id -1 appears in both the schedule name and
	            		    					// the record when no groups were given.
	            		    					PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("OFFLINE_SYNC_-1_" + userId, false, 0);
	            		    					ScheduleUtil util = new ScheduleUtil();
	            		    					ScheduleContext shC = util.constructMessageBoardSchedule(days, ("" + hours));
				                        		shC.setScheduleName("OFFLINE_SYNC_-1_" + userId);
				                        		shC.setWorkFlowName("Offline_Sync");
				                        		Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
				                        		util.getOfflineSyncDO(instanceID, new Long(-1), userId, accIds, "/PMPOffline.html");
	            		    				}
            		    				}
            		    				catch(FileNotFoundException fne){fne.printStackTrace();}
			                        		catch(IOException ioe){ioe.printStackTrace();}
			                        		catch(DbxException dbxe){dbxe.printStackTrace();} 
            		    			}
                   	
				}
			}
			else
			{
				message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Dropbox_is_not_configured_Configure");
			} 
		}
		catch(Exception e)
		{
			e.printStackTrace();
			message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Error_occurred_while");
			PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName, ipAddress, AuditConstants.offlineFileSyncFailed);
		}
		return message;
	}
	
	/**
	 * Reports whether the URL can be opened within the timeouts. Both timeouts default to 10000 ms
	 * and are replaced by the connection.timeout and read.timeout system properties when those
	 * consist of digits only.
	 */
	public static boolean isInternetAccessible(String urlStr) throws Exception
	{
		try
		{
			URLConnection connection = null;
			URL getDiffUrl = new URL(urlStr);
			int connTimeOut = 10000;
			String cTimeout = PasstrixliteUtil.getSystemProperty("connection.timeout");
			if (cTimeout != null && ClientUtil.validateInput("[0-9]+", cTimeout))
			{
				connTimeOut = Integer.parseInt(cTimeout);
			}
			int readTimeOut = 10000;
			String rTimeout = PasstrixliteUtil.getSystemProperty("read.timeout");
			if (rTimeout != null && ClientUtil.validateInput("[0-9]+", rTimeout))
			{
				readTimeOut = Integer.parseInt(rTimeout);
			}
			connection = ProxyServerUtil.getHTTPSURLConnection(getDiffUrl);
			connection.setConnectTimeout(connTimeOut);
			connection.setReadTimeout(readTimeOut);
			connection.setDoInput(true);
			// Opening the input stream performs the request. Any exception, including a timeout or
			// an HTTP error status, makes the result false.
			connection.getInputStream();
		}
		catch(Exception e) 
		{
			log.log(Level.INFO,e.getMessage(),e);
			return false;
		}
		return true;
	}
	
	/**
	 * Offline access counts as enabled when a global row exists and either HTML export or Dropbox
	 * export is on. HTML off with Dropbox on gives true; no row, or both off, gives false.
	 */
	public static boolean isOfflineAccessEnabled() throws Exception
	{	 
	     try
	     {
	     	DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
	        if (dataObj.containsTable("Ptrx_OfflineSettings")) 
	        {
	            Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
	            boolean isHtml = (boolean)row.get("IS_HTML");
	            boolean isDropbox = (boolean)row.get("IS_DROPBOX");  
	            if(!(isHtml || isDropbox))
	            {
	            	return false;  
	            }      
	        }
	        else
	        {
	            return false;
	        }        
	    }catch(Exception e)
		{
			log.log(Level.INFO,e.getMessage(),e);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns FILENAME, ACC_IDS, USER_ID and GROUP_ID for a scheduled sync instance, or null when
	 * the instance has no row or the read throws.
	 */
	public static Hashtable getOfflineSyncDetails(Long instanceId) throws Exception
	{
		Hashtable hash = new Hashtable();
		try
		{
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSyncDetails", "INSTANCE_ID", (Object)instanceId);
	        if (dataObj.containsTable("Ptrx_OfflineSyncDetails")) 
	        {
	            Row row = dataObj.getFirstRow("Ptrx_OfflineSyncDetails");
	            hash.put("FILENAME",row.get("FILENAME"));
	            hash.put("ACC_IDS",row.get("ACCOUNT_IDS"));
	            hash.put("USER_ID",row.get("USER_ID"));
	            hash.put("GROUP_ID",row.get("GROUP_ID"));         
	        }
	        else
	        {
	            return null;
	        }        
	    }catch(Exception e)
		{
			log.log(Level.INFO,e.getMessage(),e);
			return null;
		}
		return hash;
	}


    /**
     * Deletes a file by path from the user's Dropbox. The result is true only if the delete call
     * returned, either first time or after one refresh and retry.
     */
    public static boolean deleteFileFromDropbox(long userId, String fileName) throws Exception {
        boolean isSuccess = false;
        String dbAccessToken = getDBAccessToken(userId);
        String dbKey = "";
        String dbSecret = "";
        Metadata metadata = null;
        if (dbAccessToken != null) {
            dbKey = dbAccessToken;
            DbxRequestConfig requestConfig = null;
            if (FeatureEditionMapper.isPAM()) {
                requestConfig = new DbxRequestConfig("PAM");
            } else {
                requestConfig = new DbxRequestConfig("PMP");
            }
            // This client is built from the access token alone, without the refresh token or the
            // app credentials used elsewhere.
            DbxClientV2 client = new DbxClientV2(requestConfig, dbKey);
            try {
                // Deleting the file from Dropbox; an expired token is refreshed and the delete retried
                metadata = client.files().delete(fileName);
                isSuccess = true;
            } catch (InvalidAccessTokenException iate) {
                log.log(Level.INFO, "Checking if Access Token expired... : " + iate.getMessage());
                try {
                    refreshDBAccessToken(client, userId);
                    metadata = client.files().delete(fileName);
                    isSuccess = true;
                } catch (DbxException dbxe) {
                    dbxe.printStackTrace();
                }
            } catch (DbxException dbxe) {
                dbxe.printStackTrace();
            }
        }
        return isSuccess;
    }

    /* Users who already enabled the PMP offline feature*/
    public static ArrayList getEnabledUsers() throws Exception {
        // Any Ptrx_OfflineUsers row counts, including rows created only to hold Box or S3
        // credentials, because those methods write to the same table. On an error, the ids
        // gathered so far are returned.
        ArrayList offlineEnabledUser = new ArrayList();
        try {
            DataObject obj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", null);
            Iterator it = obj.getRows("Ptrx_OfflineUsers");
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                Long userId = (Long) rw.get("USERID");
                offlineEnabledUser.add(userId);
            }
            return offlineEnabledUser;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offlineEnabledUser;
    }

    // Posts a job that builds the offline content for the given resources and groups
    public static String triggerHTMLFileCreation(String key, String userName, Long userId, String resIds, String grpIds, String ipAddress, String reason) throws Exception {
        // Packs the export arguments under fixed keys such as KEY, USER_ID and RESOURCE_GROUP_LIST
        // for GettingOfflineContentJob. The method always returns null, so callers get no result
        // from the job here.
        PMPJSON jsonProperties = new PMPJSON();
        jsonProperties.put("KEY", key);
        jsonProperties.put("USER_NAME", userName);
        jsonProperties.put("USER_ID", userId);
        jsonProperties.put("RESOURCE_ID_LIST", resIds);
        jsonProperties.put("RESOURCE_GROUP_LIST", grpIds);
        jsonProperties.put("IPADDRESS", ipAddress);
        jsonProperties.put("REASON", reason);
        GettingOfflineContentJob gettingOfflineContentJob = new GettingOfflineContentJob(jsonProperties);
        PasstrixAPIFactory.getThreadsApi().postNewJob(gettingOfflineContentJob, 1L);
        return null;
    }

    /* Store the created HTML file in DB */
    public static void storeHTMLFile(Long userId, String htmlContent, String accIds, String isDropbox, Long driveId) throws Exception {
        //Check existing count
        int fileCount = getOfflineFileNumber(userId, 1L);
        // fileCount, the next number among the user's unsynced HTML files, becomes FILE_NAME,
        // which getOfflineFileStatus turns into PMPOffline(n).html. The upload methods call this
        // with empty content, account ids '-1', DB_STATUS 'true' and their drive id (0 Dropbox, 1
        // Box, 2 S3) to leave a synced marker row.
        DataObject dataObj = PersistenceHandler.getNewDO();
        Row row = new Row("Ptrx_OfflineUserFiles");
        row.set("USERID", userId);
        // The page is stored encrypted with the server-side crypto, and getExportedOfflineFile
        // decrypts it on download.
        htmlContent = PasstrixCryptoUtil.encrypt(htmlContent);
        // MSSQL gets the encrypted text as a UTF-8 stream. Other databases get String.getBytes()
        // in the platform default charset, and the reader decodes both as UTF-8.
        if (PersistenceHandler.isMSSQL) {
            try {
                InputStream is = null;
                is = new ByteArrayInputStream(htmlContent.getBytes("UTF-8"));
                row.set("OFFLINE_FILE", is);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            row.set("OFFLINE_FILE", htmlContent.getBytes());
        }
        row.set("ACCOUNT_IDS", accIds);
        row.set("FILE_NAME", fileCount);
        row.set("DB_STATUS", isDropbox);
        row.set("OFFLINE_DRIVE", driveId);
        row.set("IS_CERTFILE", false);
        dataObj.addRow(row);
        PersistenceHandler.persistence.update(dataObj);
    }


    /* To get the last inserted file count */
    public static int getOfflineFileNumber(Long userID, Long fileType) {
        // Computes MAX(FILE_NAME) + 1 over the user's unsynced files of the given type. Existing
        // numbers 0, 1 and 2 give 3. The result is 0 when the query yields no row or throws.
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_OfflineUserFiles", "Ptrx_OfflineUserFiles"));
        Column fileNameMaxColumn = Column.getColumn("Ptrx_OfflineUserFiles", "FILE_NAME").maximum();
        fileNameMaxColumn.setType(Types.BIGINT);
        fileNameMaxColumn.setColumnAlias("FILE_COUNT");
        Column fileNameColumn = Column.createOperation(Operation.operationType.ADD, fileNameMaxColumn, 1);
        fileNameColumn.setType(Types.BIGINT);
        fileNameColumn.setColumnAlias("FILE_COUNT");
        query.addSelectColumn(fileNameColumn);
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_OfflineUserFiles", "DB_STATUS"), "false", 0)
                .and(new Criteria(Column.getColumn("Ptrx_OfflineUserFiles", "USERID"), userID, 0)).and(new Criteria(Column.getColumn("Ptrx_OfflineUserFiles", "FILE_TYPE"), fileType, 0)));
        int fileContent = 0;
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             DataSet dataSet = selectQueryUtil.execute(query, true);) {
            while (dataSet.next()) {
                fileContent = dataSet.getResultSetAdapter().getInt("FILE_COUNT");
            }
        } catch (Exception exception) {
            log.log(Level.INFO, exception.getMessage(), exception);
        }
        return fileContent;
    }

    /**
     * Any row counts, including the empty synced marker rows written after cloud uploads.
     */
    public static boolean isOfflineFileExported(Long userID) throws Exception {
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUserFiles", "USERID", userID);
        if (dataObj.containsTable("Ptrx_OfflineUserFiles")) {
            return true;
        }
        return false;
    }

    /**
     * Removes every stored file row of the user, synced markers included; the overload below
     * removes just one.
     */
    public static void deleteExportedFile(Long userID) throws Exception {
        Criteria criteria = new Criteria(new Column("Ptrx_OfflineUserFiles", "USERID"), userID, 0);
        PersistenceHandler.delete(criteria);
    }

    public static void deleteExportedFile(Long offLineID, Long userID) throws Exception {
        Criteria criteria = new Criteria(new Column("Ptrx_OfflineUserFiles", "USERID"), userID, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_OfflineUserFiles", "OFFLINE_ID"), offLineID, 0));
        PersistenceHandler.delete(criteria);
    }

    /**
     * Removes only the synced marker rows, which is what clears the cloud-sync section of
     * getOfflineFileStatus.
     */
    public static void clearSyncStatus(Long userId) throws Exception {
        Criteria criteria = new Criteria(new Column("Ptrx_OfflineUserFiles", "USERID"), userId, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_OfflineUserFiles", "DB_STATUS"), "true", 0));
        PersistenceHandler.delete(criteria);
    }

    //Reads and decrypts the exported file, schedules the offline sync and removes the stored file
    public static String getExportedOfflineFile(Long offlineId, Long userID) throws Exception {
        // One-time download of a stored page. It reads and decrypts the content, optionally
        // schedules the reset job, then deletes the row. It returns 'FAILURE' when no row matches
        // the id and user, and also when the decrypted text is itself that word.
        String fileContent = "FAILURE";
        String accIds = null;
        // Getting scheduler reset hours and days details
        Hashtable hash = getResetTimeInterval(userID);
        int hours = 0, days = 0;
        if (hash != null && !hash.isEmpty()) {
            long dys = (Long) hash.get("RESET_DAYS");
            long hrs = (Long) hash.get("RESET_HOURS");
            hours = (int) hrs;
            days = (int) dys;
        }
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_OfflineUserFiles", "Ptrx_OfflineUserFiles"));
        query.addSelectColumn(Column.getColumn("Ptrx_OfflineUserFiles", "OFFLINE_FILE"));
        query.addSelectColumn(Column.getColumn("Ptrx_OfflineUserFiles", "ACCOUNT_IDS"));
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_OfflineUserFiles", "OFFLINE_ID"), offlineId, 0)
                .and(new Criteria(Column.getColumn("Ptrx_OfflineUserFiles", "USERID"), userID, 0)));
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             DataSet dataSet = selectQueryUtil.execute(query, true);) {
            while (dataSet.next()) {
                byte[] offlineFileByteArr = dataSet.getResultSetAdapter().getBytes("OFFLINE_FILE");
                fileContent = new String(offlineFileByteArr, StandardCharsets.UTF_8);
                fileContent = PasstrixCryptoUtil.decrypt(fileContent);
                accIds = dataSet.getString("ACCOUNT_IDS");
            }
            // A schedule named OFFLINE_HTML_<offline id>_<user id> is created only when the row
            // supplied account ids and the interval is not 0 days and 0 hours. It is recorded with
            // group -1 and an empty file name.
            if (accIds != null && (days != 0 || hours != 0)) {
                //Create a new scheduler
                ScheduleUtil util1 = new ScheduleUtil();
                ScheduleContext shC1 = util1.constructMessageBoardSchedule(days, "" + hours);
                shC1.setScheduleName("OFFLINE_HTML_" + offlineId + "_" + userID);
                shC1.setWorkFlowName("Offline_Sync");
                Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC1);
                util1.getOfflineSyncDO(instanceID, new Long(-1), userID, accIds, "");
            }
            // The row is deleted after reading, so a second request for the same id returns
            // 'FAILURE'.
            deleteExportedFile(offlineId, userID);
        } catch (Exception exception) {
            log.log(Level.INFO, exception.getMessage(), exception);
        }
        return fileContent;
    }

    /**
     * Builds the HTML status panel. Unsynced files appear as download links, followed by a summary
     * of HTML files synced to a cloud drive. With withRowCount, '__PMP__' and the total row count
     * are appended for the caller to split off.
     */
    public static String getOfflineFileStatus(Long userId, boolean withRowCount) throws Exception {
        String fileStatus = "";
        // Getting all the exported files that are not synced to a drive.
        Criteria criteria = new Criteria(new Column("Ptrx_OfflineUserFiles", "USERID"), userId, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_OfflineUserFiles", "DB_STATUS"), "false", 0));
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUserFiles", criteria);
        Iterator it = dataObj.getRows("Ptrx_OfflineUserFiles");
        int i = 0;
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            long offlineId = (Long) rw.get("OFFLINE_ID");
            long fileCount = (Long) rw.get("FILE_NAME");
            long file_Type = (Long) rw.get("FILE_TYPE");
            boolean isZIPNeed = (rw.getBoolean("IS_CERTFILE") || PrivacySettingUtil.isEncryptExportEnabled());
            // Type 1 rows are HTML pages; other types are export workbooks, zipped when the row is
            // a certificate file or encrypted export is enabled. Type 1 with number 0 gives
            // 'PMPOffline.html', and type 2 with number 3, unzipped, gives
            // 'ExportResources(3).xls'.
            String file_name = file_Type == 1 ? (fileCount == 0L ? "PMPOffline.html" : "PMPOffline(" + fileCount + ").html") : ((fileCount == 0L ? "ExportResources" : "ExportResources(" + fileCount + ")") + (isZIPNeed ? ".zip" : ".xls"));
            if (fileCount == 0L) {
                fileStatus = fileStatus + "<span><a href=\"jsp/xmlhttp/AjaxResponse.jsp?RequestType=DownloadOfflineFile&OFFLINEID=" + offlineId + "&FILE_NAME=" + file_name + "\">" + file_name + "</a></span>";
            } else {
                fileStatus = fileStatus + "<span><a href=\"jsp/xmlhttp/AjaxResponse.jsp?RequestType=DownloadOfflineFile&OFFLINEID=" + offlineId + "&FILE_NAME=" + file_name + "\">" + file_name + "</a></span>";
            }
            i++;
        }
        // The header uses the plural label for more than one download link and the singular label
        // for exactly one. With no unsynced files there is neither a header nor a close button.
        if (i > 1) {
            fileStatus = "<div class=\"alrtit\" id=\"exported_html_file_id\"><b>" + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Exported_Files") + "</b></div> <div class=\"clbt\" pam-data-action=\"closeExportStatus()\"></div>" + fileStatus;
        } else if (i != 0) {
            fileStatus = "<div class=\"alrtit\" id=\"exported_html_file_id\"><b>" + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Exported_File") + "</b></div> <div class=\"clbt\" pam-data-action=\"closeExportStatus()\"></div>" + fileStatus;
        }

        // Only synced rows of file type 1 count toward the cloud summary, and each one also raises
        // the running total i.
        criteria = new Criteria(new Column("Ptrx_OfflineUserFiles", "USERID"), userId, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_OfflineUserFiles", "DB_STATUS"), "true", 0));
        criteria = criteria.and(new Criteria(new Column("Ptrx_OfflineUserFiles", "FILE_TYPE"), 1L, 0));
        dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUserFiles", criteria);
        Iterator itd = dataObj.getRows("Ptrx_OfflineUserFiles");
        int count = 0;
        long driverDetails = 0;
        String dbText = "";
        while (itd.hasNext()) {
            Row r = (Row) itd.next();
            if (count != 0) {
                dbText = dbText + "<span></span>";
            }
            // The drive of the last synced row decides which service site the summary links to: 0
            // Dropbox, 1 Box, 2 Amazon S3. Other values add no link.
            driverDetails = (Long) r.get("OFFLINE_DRIVE");
            count++;
            i++;
        }
        if (count != 0) {
            fileStatus = fileStatus + "<div class=\"alrtit\"><b>" + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Dropbox_Status") + "</b></div>";
            // i equals count only when no download links were listed, and only then does the cloud
            // section get its own close button.
            if (i == count) {
                fileStatus = fileStatus + "<div class=\"clbt\" pam-data-action=\"closeExportStatus()\"></div>";
            }
            if (count == 1) {
                if (driverDetails == 0) {
                    fileStatus = fileStatus + "<span><a href=\"https://dropbox.com\" target=\"_blank\" pam-data-action=\"clearSyncStatus()\">" + count + " " + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.files_synced_to_Dropbox") + "</a></span>" + dbText;
                } else if (driverDetails == 1) {
                    fileStatus = fileStatus + "<span><a href=\"https://box.net\" target=\"_blank\" pam-data-action=\"clearSyncStatus()\">" + count + " " + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.files_synced_to_Dropbox") + "</a></span>" + dbText;
                } else if (driverDetails == 2) {
                    fileStatus = fileStatus + "<span><a href=\"https://aws.amazon.com/s3\" target=\"_blank\" pam-data-action=\"clearSyncStatus()\">" + count + " " + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.files_synced_to_Dropbox") + "</a></span>" + dbText;
                }
            } else {
                if (driverDetails == 0) {
                    fileStatus = fileStatus + "<span><a href=\"https://dropbox.com\" target=\"_blank\" pam-data-action=\"clearSyncStatus()\">" + count + " " + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.files_synced_to_Dropbox") + "</a></span>" + dbText;
                } else if (driverDetails == 1) {
                    fileStatus = fileStatus + "<span><a href=\"https://box.net\" target=\"_blank\" pam-data-action=\"clearSyncStatus()\">" + count + " " + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.files_synced_to_Dropbox") + "</a></span>" + dbText;
                } else if (driverDetails == 2) {
                    fileStatus = fileStatus + "<span><a href=\"https://aws.amazon.com/s3\" target=\"_blank\" pam-data-action=\"clearSyncStatus()\">" + count + " " + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.files_synced_to_Dropbox") + "</a></span>" + dbText;
                }
            }
        }
        // Example: two unsynced files and one synced marker give a suffix of '__PMP__3'.
        if (withRowCount) {
            fileStatus = fileStatus + "__PMP__" + i;
        }
        return fileStatus;
    }

    /* Encodes the given image as a base64 PNG string */
    public static String ConvertImageToBase64(BufferedImage image) {
        // Encodes the image as PNG and returns the Base64 text, or null if encoding throws.
        String encodedString = null;
        try {
            new Base64();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(image, "png", baos);
            String encodedImage = new String(Base64.encodeBase64(baos.toByteArray()));
            if (encodedImage == null) {
                return encodedString;
            }
            return encodedImage;
        } catch (Exception e) {
            e.printStackTrace();
            return encodedString;
        }
    }

    /* The default logo, base64: the plainest image, one transparent PNG pixel (no logo file ships) */
    private static final String pmpLogoBase64 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    /* Encodes the configured logo file as base64, falling back to the default logo */
    public static String ConvertImageToBase64() {
        // The logo path is IMAGES_DIR joined with getLogoFileName. Any failure, such as a missing
        // file or an unreadable image, falls back to the built-in Base64 logo.
        try {
            String filename = MSPUtil.getLogoFileName();
            String pmpLogo = MSPConstants.IMAGES_DIR + filename;
            Base64 encoder = new Base64();
            BufferedImage image = ImageIO.read(new File(pmpLogo));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The format name is the text after the last dot: 'logo.png' gives 'png'.
            String fileFormat = filename.substring(filename.lastIndexOf(".") + 1);
            ImageIO.write(image, fileFormat, baos);
            String encodedImage = new String(encoder.encode(baos.toByteArray()));
            // ImageIO.write returns false when no writer supports the format. The stream then
            // stays empty, and the empty string is returned rather than the fallback.
            if (encodedImage != null) {
                return encodedImage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pmpLogoBase64;
    }

    /* Localized message for the key, or the key itself on failure */
    public static String getMsg(String key) {
        // Returns the localized text for the key, or the key itself when the lookup throws.
        try {
            return I18NUserUtil.getMsg(key);
        } catch (Exception e) {
            e.printStackTrace();
            return key;
        }
    }

    //Add export html schedule Details in ptrx_exportgrppwdsettings
    public static void addExportHTMLSchedule(String groupId, String passPhrase, String destinationDir, String fileCount) throws Exception {
        // Keeps one schedule row per group by deleting any existing row before the insert. The
        // passphrase is stored encrypted, and groupId and fileCount must parse as longs.
        Criteria criteria = new Criteria(new Column("Ptrx_ExportGrpPwdSettings", "GROUPID"), groupId, 0);
        PersistenceHandler.delete(criteria);
        DataObject dataObj = PersistenceHandler.getNewDO();
        Row row = new Row("Ptrx_ExportGrpPwdSettings");
        row.set("GROUPID", new Long(groupId));
        row.set("PASSPHRASE", PasstrixCryptoUtil.encrypt(passPhrase));
        row.set("DESTINATION_DIR", destinationDir);
        row.set("FILE_COUNT", new Long(fileCount));
        dataObj.addRow(row);
        PersistenceHandler.update(dataObj);
    }

    /**
     * Reads a group's export schedule settings. Without a row, the defaults are an empty
     * passphrase, the EncryptedFiles folder under the backup path, and 10 files to keep. The table
     * is returned even when the read fails, possibly empty.
     */
    public static Hashtable getExportHTMLScheduleDetails(long groupId) throws Exception {
        Hashtable hash = new Hashtable();
        String passPhrase = "";
        String destinationDir = PMPUtils.getBackUpPath() + File.separator + "EncryptedFiles";
        long fileCount = 10L;
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ExportGrpPwdSettings", "GROUPID", Long.valueOf(groupId));
            if (dataObj.containsTable("Ptrx_ExportGrpPwdSettings")) {
                Row row = dataObj.getFirstRow("Ptrx_ExportGrpPwdSettings");
                passPhrase = (String) row.get("PASSPHRASE");
                if (passPhrase != null) {
                    passPhrase = PasstrixCryptoUtil.decrypt(passPhrase);
                } else {
                    passPhrase = "";
                }
                destinationDir = (String) row.get("DESTINATION_DIR");
                fileCount = (Long) row.get("FILE_COUNT");
            }
            hash.put("PASSPHRASE", passPhrase);
            hash.put("DESTINATION_DIR", destinationDir);
            hash.put("FILE_COUNT", fileCount);
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
        }
        return hash;
    }


    /**
     * Reports the status of the schedule named Export_HTML_Group_<group id>. The default 'no
     * schedule' message stays when no next run exists or the group has no row in
     * Ptrx_ExportGrpPwdSchedule.
     */
    public static String getCurrentScheduleStatus(Long rescgroupId) throws Exception {
        String message = I18NUserUtil.getMsg("java.PasswordRotationUtil.No_schedule_available_for_this_0");
        String schName = "Export_HTML_Group_"+rescgroupId;
        if (PasswordRotationUtil.isNextScheduleAvailable(rescgroupId, schName)) {
        	DataObject rotationDO=PersistenceHandler.getObjects("Ptrx_ExportGrpPwdSchedule","GROUPID",rescgroupId);
        	String schType = "Once";
        	if(!rotationDO.containsTable("Ptrx_ExportGrpPwdSchedule")) {
                return message;
            }
            Row row = rotationDO.getFirstRow("Ptrx_ExportGrpPwdSchedule");
            schType = (String)row.get("SCHEDULETYPE");
            message = PasswordRotationUtil.getScheduleStatus(schName,schType);
       		}
        return message;
    }

    /**
     * Same lookup for the schedule named RESGRPINTEGRITYCHECKSCHEDULE_<group id>, with its type
     * taken from Ptrx_ResourceGroupIntegrityCheck.
     */
    public static String getCurrentScheduleStatusOfIntegrity(Long rescgroupId) throws Exception {
        String message = I18NUserUtil.getMsg("java.PasswordRotationUtil.No_schedule_available_for_this_0");
        String schName = "RESGRPINTEGRITYCHECKSCHEDULE_"+rescgroupId;
        if (PasswordRotationUtil.isNextScheduleAvailable(rescgroupId, schName)) {
            DataObject rotationDO=PersistenceHandler.getObjects("Ptrx_ResourceGroupIntegrityCheck","GROUPID",rescgroupId);
            String schType = "Once";
            if(!rotationDO.containsTable("Ptrx_ResourceGroupIntegrityCheck")) {
                return message;
            }
            Row row = rotationDO.getFirstRow("Ptrx_ResourceGroupIntegrityCheck");
            schType = (String)row.get("SCHEDULETYPE");
            message = PasswordRotationUtil.getScheduleStatus(schName,schType);
        }
        return message;
    }
    
    /**
     * Writes a timestamped offline page for one group into its configured folder as the group's
     * owner, then prunes older copies. Failures inside the try are audited as resourceExportFailed
     * for the owner.
     */
    public static void backupEncryptedHTMLFiles(Long resgrpIds ) throws Exception {
    	Hashtable hash = getExportHTMLScheduleDetails(resgrpIds);
        Long userId = PasswordRotationUtil.getOwnerForGroup(resgrpIds);
        String groupOwner = PMPUtils.getUserName(userId);
        try {
        if(hash != null && !hash.isEmpty()) {	        
        	String passPhrase = (String)hash.get("PASSPHRASE");
        	String destinationDir = (String)hash.get("DESTINATION_DIR");
        	long fileCount = (Long)hash.get("FILE_COUNT");
        	String gId = resgrpIds.toString();
			Date today = Calendar.getInstance().getTime();
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			String datenewformat = formatter.format(today);
			String groupName = PMPUtils.getGroupName(resgrpIds);
			// The file name is '<group name>_<group id>_<yyyy-MM-dd-HH-mm-ss>.html' inside the
			// destination folder.
			String fileName = destinationDir + File.separator +groupName +"_"+resgrpIds+"_"+  datenewformat +".html";
			String fileContents = "";
			File file = new File(fileName);
            // Parent folders are created only for paths inside the home directory. A path that
            // fails the access check stops the backup with an exception, which is audited below.
            if (PMPCodeViolationCheck.isFileInsideHomeDir(destinationDir, file.getPath())) {
                file.getParentFile().mkdirs();
            }
            if (!PMPCodeViolationCheck.isFileAccessAllowed(destinationDir, file.getPath(), false)) {
                log.log(Level.INFO, "Incorrect path or correct access permission for file absent");
                throw new Exception("Incorrect path or correct access permission for file absent");
            }
			// An empty file is written first. If getOfflineContent then returns null or an empty
			// table, that empty file is what remains.
			FileUtils.writeStringToFile(file, fileContents,"UTF-8");
			// The export runs for the group alone, with no resource list, 'localhost' as the
			// address and a fixed localized reason.
			Hashtable htmlhash = getOfflineContent( passPhrase, groupOwner, userId, null, gId, "localhost", I18NUserUtil.getMsg("java.PMPOfflineUtils.reason_export_passwords"));
			if(htmlhash != null && !htmlhash.isEmpty()) {
    			fileContents = (String)htmlhash.get("HTML_CONTENT"); 
    			// Store the HTML file in the destination folder
    			FileUtils.writeStringToFile(file, fileContents,"UTF-8");
			}
			// Older backups are matched by the prefix '<group name>_<group id>', and the newest
			// FILE_COUNT of them are kept.
			deleteOldFiles(destinationDir, (int)fileCount, groupName +"_"+resgrpIds);
        	}
        }
    	catch(Exception e) {
    	  PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),groupOwner,"localhost",AuditConstants.resourceExportFailed, I18NUtil.getMsg("java.PMPOfflineUtils.failed_reason_export_passwords"));
      	  e.printStackTrace();
        }
    }
    
    
    /**
     * Deletes the oldest files in the folder whose names start with grpName, keeping the newest
     * noOfFiles. Returns true on completion and false when anything throws, for example when
     * listFiles returns null for a missing folder.
     */
    public static boolean deleteOldFiles(final String backupDir, final int noOfFiles,final String grpName) throws IOException {
    	File directory = new File(backupDir);
    	final String groupName = grpName;
        try{
            File[] fileArray = directory.listFiles(new FilenameFilter() {
            	
                public boolean accept(File directory, String name) {
                	return name.startsWith(groupName);
                }
            });
            // Sorted by modification time, oldest first, so the lowest indexes are the ones
            // deleted.
            Arrays.sort(fileArray, new Comparator(){
                public int compare(final Object o1, final Object o2) {
                    final long n = ((File)o1).lastModified() - ((File)o2).lastModified();
                    if (n > 0L) {
                        return 1;
                    }
                    if (n < 0L) {
                        return -1;
                    }
                    return 0;
                }
            });
            final int size = fileArray.length;

            // Oldest files come first; delete all but the newest noOfFiles
            for (int i = 0; noOfFiles < size && i < size - noOfFiles; ++i) {
                // With 12 matching files and noOfFiles 10, i runs over 0 and 1 and removes the two
                // oldest. With 8 files nothing is removed. Files that have vanished since listing
                // are skipped.
                if (!fileArray[i].exists()) {
                    continue;
                }
                log.log(Level.FINE, "Deleting a backup file {0}  : Status : {1}", new Object[] { fileArray[i].toString(), fileArray[i].delete() });
            }
            return true;
        }
        catch(Exception e) {
            log.log(Level.FINEST,e.getMessage(),e);
            log.log(Level.SEVERE,"Exception occurred while deleting older backup files - Expception {0}",new Object[]{e});
        }
        return false;
    }

    /**
     * Returns the Box app id and secret from the BOXNET integration row, or empty strings when
     * there is no row. Only a failed read leaves the table empty, which is the case
     * updateBoxNetAuthCode tests for.
     */
    public static Hashtable getBoxAccountDetails()
    {
		Hashtable hash = new Hashtable();
		try
		{
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_IntegrationAppDetails", "APPNAME", "BOXNET");
			if(dataObj.containsTable("Ptrx_IntegrationAppDetails"))
			{
				Row row = dataObj.getFirstRow("Ptrx_IntegrationAppDetails");
				// SALT holds the app id and APPTOKEN holds the app secret
				hash.put("APPID",(String)row.get("SALT"));
				hash.put("APPSECRET",(String)row.get("APPTOKEN"));
			}
			else
			{
				hash.put("APPID","");
				hash.put("APPSECRET","");
			}
		}
		catch(Exception e)
		{
			log.log(Level.INFO,e.getMessage(),e);
		}
		return hash;
    }

    /**
     * Stores S3 credentials for the user only after getBucketAcl succeeds with them. It inserts or
     * updates the user's Ptrx_OfflineUsers row and returns false without saving when the check
     * fails.
     */
    public static boolean updateAmazonS3Credentials(String key,String secret,String bucketName, Long userId) throws Exception
	{
		Boolean isAmazonAuthSuccess = isAmazonS3Configured(key,secret,bucketName);
		if(isAmazonAuthSuccess) {  
				DataObject dataObj = null;
				dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", "USERID", userId);
				if (!dataObj.containsTable("Ptrx_OfflineUsers")) {
					Row row = new Row("Ptrx_OfflineUsers");
					row.set("AMAZON_KEY",key);
					row.set("AMAZON_SECRET",secret);
					row.set("AMAZON_BUCKETNAME",bucketName);
					row.set("USERID",userId);
					dataObj.addRow(row);        
					PersistenceHandler.persistence.update(dataObj);
				}
				else {
					Row row =  dataObj.getFirstRow("Ptrx_OfflineUsers");
					row.set("AMAZON_KEY",key);
					row.set("AMAZON_SECRET",secret);
					row.set("AMAZON_BUCKETNAME",bucketName);
					dataObj.updateRow(row);   
					PersistenceHandler.persistence.update(dataObj);
				}
				return true;
			}
		return false;
	}
    
    /**
     * Returns [key, secret, bucket] only when all three are stored, otherwise an empty list. The
     * callers' size check followed by get(2) relies on this all-or-nothing shape.
     */
    public static ArrayList getAmazonAuthCredentials(long userId) throws Exception {
	       ArrayList al = new ArrayList();
	   	   DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", "USERID",userId);
	        if(dataObj.containsTable("Ptrx_OfflineUsers")) {
	            Row row = dataObj.getFirstRow("Ptrx_OfflineUsers");
	            String key = (String) row.get("AMAZON_KEY");
	            String secret = (String) row.get("AMAZON_SECRET");
	            String bucketName = (String) row.get("AMAZON_BUCKETNAME");
	            if(key != null  && secret != null && bucketName != null){
	            	al.add(key);
	            	al.add(secret);
	            	al.add(bucketName);
	            }
	        }
	        return al;
	    }
    
    /**
     * Replaces the single BOXNET integration row: any existing row is deleted before the new one
     * is added. Returns false on any error.
     */
    public static boolean updateBoxAccountDetaits(String appId,String appSecretKey,Long userId)
    {
		try
		{
			/*
			 * APPNAME - BOXNET
			 * APPPORT - 0
			 * APPURL - ""
			 * APPTOKEN - APPSECRET
			 * SALT - APPID
			 * USERID
			 */
			DataObject dataObj = null;
			dataObj = PersistenceHandler.getObjects("Ptrx_IntegrationAppDetails", "APPNAME", "BOXNET");
			if(dataObj.containsTable("Ptrx_IntegrationAppDetails"))
			{
				Row row = dataObj.getFirstRow("Ptrx_IntegrationAppDetails");
				dataObj.deleteRow(row);	         
				PersistenceHandler.update(dataObj);
			}
			DataObject dobj = PersistenceHandler.getNewDO();
			Row actionRow = new Row("Ptrx_IntegrationAppDetails");
			actionRow.set("APPNAME","BOXNET");
			actionRow.set("APPPORT",0);
			actionRow.set("APPURL","");
			actionRow.set("APPTOKEN",appSecretKey);
			actionRow.set("SALT",appId);
			actionRow.set("USERID",userId);
			dobj.addRow(actionRow);
			PersistenceHandler.persistence.add(dobj);
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
    }
    
    /**
     * Exchanges a Box authorization code for tokens with the stored app id and secret, then saves
     * them for the user. Exceptions from the exchange propagate to the caller.
     */
    public static boolean updateBoxNetAuthCode(String code,Long userId) throws Exception
	{
		Hashtable hash = getBoxAccountDetails();
		if(hash.isEmpty())
		{
			return false;
		}
		String appId = (String)hash.get("APPID");
		String appSecretKey = (String)hash.get("APPSECRET");
		BoxAPIConnection api = new BoxAPIConnection(appId, appSecretKey,code);
		String accessToken = api.getAccessToken();
		String refreshToken = api.getRefreshToken();
		updateBoxNetCredentials(accessToken,refreshToken,userId); 
		return true;
	}
    
    /**
     * Inserts or updates the user's Ptrx_OfflineUsers row with the Box access and refresh tokens,
     * leaving the Dropbox and S3 columns as they are.
     */
    public static void updateBoxNetCredentials(String accessToken,String refreshToken,Long userId) throws Exception
    {
    	DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", "USERID", userId);
		if (!dataObj.containsTable("Ptrx_OfflineUsers")) {
			Row row = new Row("Ptrx_OfflineUsers");
			row.set("BOX_ACCESSTOKEN",accessToken);
			row.set("BOX_REFRESHTOKEN",refreshToken);
			row.set("USERID",userId);
			dataObj.addRow(row);        
			PersistenceHandler.persistence.update(dataObj);
		} 
		else {
			Row row = dataObj.getFirstRow("Ptrx_OfflineUsers");
			row.set("BOX_ACCESSTOKEN",accessToken);
			row.set("BOX_REFRESHTOKEN",refreshToken);
			dataObj.updateRow(row);		       
			PersistenceHandler.persistence.update(dataObj);
		}
    }
    
    /**
     * Returns the access token, then the refresh token, each only if stored. Callers require a
     * size above one, which means both are present.
     */
    public static ArrayList getBoxNetAuthCredentials(long userId) throws Exception {
        ArrayList al = new ArrayList();
    	DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", "USERID",userId);
        if(dataObj.containsTable("Ptrx_OfflineUsers")) {
            Row row = dataObj.getFirstRow("Ptrx_OfflineUsers");
            String accessToken = (String) row.get("BOX_ACCESSTOKEN");
            if(accessToken != null){
            	al.add(accessToken);
            }
            String refrehToken = (String) row.get("BOX_REFRESHTOKEN");
            if(refrehToken != null){
            	al.add(refrehToken);
            }
        }
        return al;
    }
    
    /**
     * Uploads offline pages into a Box folder, one per listed group or a single page otherwise,
     * and returns a localized status message. The tokens are re-read from a fresh connection and
     * saved before uploading. Without app details or both tokens, the queued message is returned
     * and nothing is uploaded.
     */
    public static String uploadFileToBoxNet(String passphrase,String userName,long userId,String resIds, String groupId,String ipAddress,String reason) throws Exception {
		String message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Offline_file_will_be_uploaded");
		try {
			Hashtable hash = getDeleteTimeInterval(userId);
			int hours = 0;
			int days = 0;
			if(hash != null && !hash.isEmpty()) {	        
				long dys = (Long)hash.get("DELETE_DAYS");
				long hrs = (Long)hash.get("DELETE_HOURS");
				hours = (int)hrs;
				days = (int)dys;
			}
			Hashtable boxHash = getBoxAccountDetails();
			if(!boxHash.isEmpty()) {
				String appId = (String)boxHash.get("APPID");
				String appSecretKey = (String)boxHash.get("APPSECRET");
				ArrayList accessTokens = getBoxNetAuthCredentials(userId);
				String accessToken = "";
				String refreshToken = "";
				if(accessTokens != null && accessTokens.size() > 1) 
				{
					accessToken = accessTokens.get(0).toString();
					refreshToken = accessTokens.get(1).toString();
					// Obtain the current access and refresh tokens and store them
					BoxAPIConnection api = new BoxAPIConnection(appId, appSecretKey,accessToken,refreshToken);
					accessToken = api.getAccessToken();
					refreshToken = api.getRefreshToken();
					// Saving right away keeps the stored pair equal to whatever the connection now
					// holds, before any upload can fail.
					updateBoxNetCredentials(accessToken,refreshToken,userId);
					if(groupId != null) {
						String[] resGrpIds = groupId.split(",");
						int resGrpIdsSize = resGrpIds.length;
						if(resGrpIdsSize != 0 )
						{
							for(int i=0;i<resGrpIdsSize;i++)
							{
								String groupName=PMPUtils.getGroupName(new Long(resGrpIds[i]));
								Hashtable htmlhash = getOfflineContent( passphrase, userName, userId, resIds, resGrpIds[i], ipAddress, reason);
								if(htmlhash != null && !htmlhash.isEmpty()) {
									String fileContents = (String)htmlhash.get("HTML_CONTENT");
									String accIds = (String)htmlhash.get("ACC_IDS");
									try {					    		  
										String monDateYr = MSPUtil.getTodaysMonthDateYear();
										String fileName="";
										// Box names have no leading slash: '<group name>_<date
										// text>', plus '_<org display name>' under the MSP
										// condition, then '.html'.
										fileName = fileName + groupName +"_"+monDateYr;
										if(MSPUtil.isMSPEnabled) {
											if(!MSPUtil.isMSPOrgInThread()) {
												String orgId=MSPUtil.getOrgIdFromThreadLocal();
												String orgName = OrganizationUtil.getOrgDisplayName(orgId);

												fileName=fileName+"_"+orgName;
											}
										}
										fileName = fileName+".html";
										String fileId = "";
                                        // The top folder name depends on isPAM();
                                        // uploadFileToBoxFolder creates that folder or reuses it.
                                        if(FeatureEditionMapper.isPAM()) {
                                            fileId = uploadFileToBoxFolder("PAM360", fileName, fileContents, api);
                                        }else{
                                            fileId = uploadFileToBoxFolder("Password Manager Pro", fileName, fileContents, api);
                                        }
										// In the group branch, auditing, the marker row and the
										// schedule happen only when an upload id came back.
										if(fileId != null) {
											PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress, AuditConstants.offlineFileSynced,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.ExportGroupResources.Resource_belonging_to_resource_groups",new String[]{groupName}));
											storeHTMLFile(userId,"","-1","true", 1L);
				
											if (days != 0 || hours != 0)
											{
												PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("OFFLINE_BOX_SYNC_" + resGrpIds[i] + "_"+ userId, false, 0);
				
												ScheduleUtil util1 = new ScheduleUtil();
												ScheduleContext shC1 = util1.constructMessageBoardSchedule(days, "" + hours);
												shC1.setScheduleName("OFFLINE_BOX_SYNC_" + resGrpIds[i] + "_"+ userId);
												shC1.setWorkFlowName("Offline_Sync");
				
												Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC1);
												// The Box file id is recorded in the sync details.
												// deleteFileFromBoxFolder later passes its fileName
												// argument to BoxFile as an id.
												util1.getOfflineSyncDO(instanceID, new Long(resGrpIds[i]), userId, accIds, fileId);
											}
										}
									}
									catch(Exception e) {
										e.printStackTrace();
										message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Error_occurred_while");
										PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress, AuditConstants.offlineFileSyncFailed);
									}
								}
							}
						}
					}
					else {						
						Hashtable htmlhash = getOfflineContent( passphrase, userName, userId, resIds, groupId, ipAddress, reason);
						if(htmlhash != null && !htmlhash.isEmpty()) {
							String fileContents = (String)htmlhash.get("HTML_CONTENT");
							String accIds = (String)htmlhash.get("ACC_IDS");
							try {					    		  
								String monDateYr = MSPUtil.getTodaysMonthDateYear();
								String fileName="";
								fileName = fileName + "PMPOffline" +"_"+monDateYr;
								if(MSPUtil.isMSPEnabled) {
									if(!MSPUtil.isMSPOrgInThread()) {
										String orgId=MSPUtil.getOrgIdFromThreadLocal();
										String orgName = OrganizationUtil.getOrgDisplayName(orgId);
										fileName=fileName+"_"+orgName;
									}
								}
								fileName = fileName+".html";
								String fileId = "";
                                if(FeatureEditionMapper.isPAM()) {
                                    fileId = uploadFileToBoxFolder("PAM360", fileName, fileContents, api);
                                }else{
                                    fileId = uploadFileToBoxFolder("Password Manager Pro", fileName, fileContents, api);
                                }
								// In the single-page branch, the audit and marker row are written
								// even if the upload returned a null id.
								PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress, AuditConstants.offlineFileSynced);
								storeHTMLFile(userId,"","-1","true", 1L);
		
								if (days != 0 || hours != 0)
								{
									// The schedule name here is OFFLINE_BOX_SYNC_-1_<user id>, and
									// any earlier one of that name is removed first.
									PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("OFFLINE_BOX_SYNC_" + -1 + "_"+ userId, false, 0);
		
									ScheduleUtil util1 = new ScheduleUtil();
									ScheduleContext shC1 = util1.constructMessageBoardSchedule(days, "" + hours);
									shC1.setScheduleName("OFFLINE_BOX_SYNC_" + -1 + "_"+ userId);
									shC1.setWorkFlowName("Offline_Sync");
		
									Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC1);
									util1.getOfflineSyncDO(instanceID, new Long(-1), userId, accIds, fileId);
								}
							}
							catch(Exception e) {
								e.printStackTrace();
								message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Error_occurred_while");
								PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress, AuditConstants.offlineFileSyncFailed);
							}
						}
					}
				}			
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Error_occurred_while");
			PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress, AuditConstants.offlineFileSyncFailed);
		}
		return message;
	}
	
	/**
	 * Uploads the content into the named top-level folder and returns the new file's id, or null
	 * when the upload fails for a reason other than a name conflict.
	 */
	public static String uploadFileToBoxFolder(String folderName,String fileName, String fileContents, BoxAPIConnection api) throws IOException{
		String fileId = null;
        BoxFolder rootFolder = BoxFolder.getRootFolder(api); 
        String id = null;
        ByteArrayInputStream inputStream = null;
        try
        {
            BoxFolder.Info in = rootFolder.createFolder(folderName); 
            id = in.getID();
        }
        catch(Exception e) {
            // The folder already exists: take its id from the error message
            String message = e.getMessage();
            // A name conflict is recognised by its message text, and the existing folder's id is
            // cut from the quoted id field. For a message containing "id":"123", the text after
            // the 6-character marker is read up to the next quote, giving 123.
            if(message.contains("tem with the same name already exists")) {
                message = message.substring(message.indexOf("\"id\":\"")+6,message.length());
                id = message.substring(0,message.indexOf("\""));
            }
        }
		rootFolder = new BoxFolder(api,id); 
		inputStream = new ByteArrayInputStream(fileContents.getBytes("UTF-8"));
		try{
			BoxFile.Info newFileInfo = rootFolder.uploadFile(inputStream, fileName); 
			fileId = newFileInfo.getID();
		}
		catch(Exception e){
			// The file already exists: delete it and upload it again
			String message =  e.getMessage();
			// A file name conflict deletes the existing file by the id parsed the same way and
			// uploads again, so the returned id belongs to the new file.
			if(message.contains("tem with the same name already exists")) {
				message = message.substring(message.indexOf("\"id\":\"")+6,message.length());
		        id = message.substring(0,message.indexOf("\""));
		        BoxFile file = new BoxFile(api, id);
		        file.delete();
		        inputStream = new ByteArrayInputStream(fileContents.getBytes("UTF-8"));
		        BoxFile.Info newFileInfo = rootFolder.uploadFile(inputStream, fileName);
		        fileId = newFileInfo.getID();
			}
			return fileId;
		}
		finally{
			// Closes the last stream created, which is the retry stream when a conflict occurred.
			if(inputStream != null){
				inputStream.close();
			}
		}
		return fileId;
	}
	
	/**
	 * Deletes a Box file by id after refreshing and saving the user's tokens. Returns false
	 * without app details, without both tokens, or on any error.
	 */
	public static boolean deleteFileFromBoxFolder(long userId,String fileName) throws Exception{
		Hashtable boxHash = getBoxAccountDetails();
		if(!boxHash.isEmpty()) {
			String appId = (String) boxHash.get("APPID");
			String appSecretKey = (String) boxHash.get("APPSECRET");
			ArrayList accessTokens = getBoxNetAuthCredentials(userId);
			String accessToken = "";
			String refreshToken = "";
			try{
				if(accessTokens!=null && accessTokens.size() > 1){
					accessToken = accessTokens.get(0).toString();
					refreshToken = accessTokens.get(1).toString();
					BoxAPIConnection api = new BoxAPIConnection(appId, appSecretKey, accessToken, refreshToken);
					accessToken = api.getAccessToken();
					refreshToken = api.getRefreshToken();
					updateBoxNetCredentials(accessToken, refreshToken, userId);
					BoxFile file = new BoxFile(api, fileName);
					file.delete();
					return true;
				}
			}
			catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Deletes an S3 object by key from the user's bucket. Returns false when credentials are
	 * missing or the delete throws.
	 */
	public static boolean deleteFileFromAmazon(long userId,String fileName) throws Exception{
		ArrayList accessTokens = getAmazonAuthCredentials(userId);
		String key="";
		String secret="";
		String bucketName="";
		if(accessTokens!=null && accessTokens.size() > 1)
		{
			key = accessTokens.get(0).toString();
			secret = accessTokens.get(1).toString();
			bucketName = accessTokens.get(2).toString();
			AWSCredentials credentials = new BasicAWSCredentials(key, secret);
			AmazonS3Client s3client = new AmazonS3Client(credentials);
			try{
				s3client.deleteObject(bucketName, fileName);
				return true;
			}
			catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Credentials count as working when reading the bucket's ACL succeeds; any exception means not
	 * configured.
	 */
	public static boolean isAmazonS3Configured(String key,String secret,String bucketName){
		AWSCredentials credentials = new BasicAWSCredentials(key, secret);
		AmazonS3Client s3client = new AmazonS3Client(credentials);
		try{
			s3client.getBucketAcl(bucketName);
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns true unless building the Box connection, reading its tokens or saving them throws.
	 * On success, the tokens read back are stored for the user.
	 */
	public static boolean isBoxConfigured(String accessToken,String refreshToken,String appId,String appSecretKey,Long userId){
		try{
			BoxAPIConnection api = new BoxAPIConnection(appId, appSecretKey, accessToken, refreshToken);
			accessToken = api.getAccessToken();
	    	refreshToken = api.getRefreshToken();
				updateBoxNetCredentials(accessToken, refreshToken, userId);
				return true;
		}
		catch(Exception  e){
			e.printStackTrace();
			return false;
		}		
	}
	
	/**
	 * Uploads offline pages to the user's S3 bucket, one object per listed group or a single
	 * object otherwise, and returns a localized status message. Without stored credentials nothing
	 * is uploaded and the queued message is returned.
	 */
	public static String uploadFileToAmazon(String passphrase,String userName,long userId,String resIds,String groupId,String ipAddress,String reason) throws Exception
	{
		String message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Offline_file_will_be_uploaded");
		try{
			Hashtable hash = getDeleteTimeInterval(userId);
			int hours =0;
			int days = 0;
			if(hash!=null && !hash.isEmpty())
			{
				long dys = (Long) hash.get("DELETE_DAYS");
				long hrs = (Long) hash.get("DELETE_HOURS");
				hours = (int)hrs;
				days = (int)dys;
			}
			ArrayList accessTokens = getAmazonAuthCredentials(userId);
			String key="";
			String secret="";
			String bucketName="";
			if(accessTokens!=null && accessTokens.size() > 1)
			{
				key = accessTokens.get(0).toString();
				secret = accessTokens.get(1).toString();
				bucketName = accessTokens.get(2).toString();
				AWSCredentials credentials = new BasicAWSCredentials(key, secret);
				AmazonS3Client s3client = new AmazonS3Client(credentials);
				if(groupId != null)
				{
					String[] resGrpIds = groupId.split(",");
					int resGrpIdsSize = resGrpIds.length;
					if(resGrpIdsSize!=0){
							for(int i=0;i<resGrpIdsSize;i++){
							String groupName = PMPUtils.getGroupName(new Long(resGrpIds[i]));
							Hashtable htmlhash = getOfflineContent(passphrase, userName, userId, resIds, resGrpIds[i], ipAddress, reason);
							if(htmlhash!=null && !htmlhash.isEmpty()){
								String fileContents = (String) htmlhash.get("HTML_CONTENT");
								String accIds = (String) htmlhash.get("ACC_IDS");
								try{
									ByteArrayInputStream inputStream = new ByteArrayInputStream(fileContents.getBytes("UTF-8"));
									ObjectMetadata metaData = new ObjectMetadata();
									// The content length is set from the UTF-8 byte count so the
									// client can send the stream without buffering it to learn its
									// size.
									metaData.setContentLength(fileContents.getBytes("UTF-8").length);
					        		String monDateYr = MSPUtil.getTodaysMonthDateYear();
					        		String fileName = groupName + "_" +monDateYr;
					        		if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()){
					        			String orgId = MSPUtil.getOrgIdFromThreadLocal();
					        			String orgName = OrganizationUtil.getOrgDisplayName(orgId);
					        			fileName = fileName + "_" +orgName;
					        		}
					        		fileName = fileName + ".html";
									// A put to an existing key replaces that object.
									s3client.putObject(new PutObjectRequest(bucketName, fileName, inputStream, metaData));
									PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.offlineFileSynced,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ExportGroupResources.Resource_belonging_to_resource_groups",new String[]{groupName}));
									// The marker row records drive 2, so getOfflineFileStatus
									// links the summary to the S3 site.
									storeHTMLFile(userId,"","-1","true",2L);
									if(days != 0 || hours != 0)
									{
				    		    		PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("OFFLINE_AMAZON_SYNC_"+resGrpIds[i]+"_"+userId ,false,0);
				    		    		ScheduleUtil util1 = new ScheduleUtil();
				    		    		ScheduleContext shC1 =  util1.constructMessageBoardSchedule(days,hours+"");
				    		    		shC1.setScheduleName("OFFLINE_AMAZON_SYNC_"+resGrpIds[i]+"_"+userId);
				    		    		shC1.setWorkFlowName("Offline_Sync");
				    		    		Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC1);
				    		    		// The sync record gets '<group name>.html', while the
				    		    		// object was stored under the dated name built above.
				    		    		util1.getOfflineSyncDO(instanceID,new Long(resGrpIds[i]),userId, accIds,groupName+".html");
									}
								}
								catch(Exception e){
									e.printStackTrace();
									message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Error_occurred_while");
									PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.offlineFileSyncFailed);
								}
							}
						}
					}
				}
				else{
					Hashtable htmlhash = getOfflineContent(passphrase, userName, userId, resIds, groupId, ipAddress, reason);
					if(htmlhash!=null && !htmlhash.isEmpty()){
						String fileContents = (String) htmlhash.get("HTML_CONTENT");
						String accIds = (String) htmlhash.get("ACC_IDS");
						try{
							ByteArrayInputStream inputStream = new ByteArrayInputStream(fileContents.getBytes("UTF-8"));
							ObjectMetadata metaData = new ObjectMetadata();
							metaData.setContentLength(fileContents.getBytes("UTF-8").length);
			        		String monDateYr = MSPUtil.getTodaysMonthDateYear();
			        		String fileName = "PMPOffline_" +monDateYr;
			        		if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()){
			        			String orgId = MSPUtil.getOrgIdFromThreadLocal();
			        			String orgName = OrganizationUtil.getOrgDisplayName(orgId);
			        			fileName = fileName + "_" +orgName;
			        		}
			        		fileName = fileName + ".html";
							s3client.putObject(new PutObjectRequest(bucketName, fileName, inputStream, metaData));
							PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.offlineFileSynced);
							storeHTMLFile(userId,"","-1","true",2L);
							if(days != 0 || hours != 0)
							{
		    		    		PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("OFFLINE_AMAZON_SYNC_-1_"+userId,false,0);
		    		    		ScheduleUtil util1 = new ScheduleUtil();
		    		    		ScheduleContext shC1 =  util1.constructMessageBoardSchedule(days,hours+"");
		    		    		shC1.setScheduleName("OFFLINE_AMAZON_SYNC_-1_"+userId);
		    		    		shC1.setWorkFlowName("Offline_Sync");
		    		    		Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC1);
		    		    		util1.getOfflineSyncDO(instanceID,new Long(-1),userId, accIds,"PMPOffline"+".html");
							}
						}
						catch(Exception e){
							e.printStackTrace();
							message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Error_occurred_while");
							PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.offlineFileSyncFailed);
						}
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Error_occurred_while");
			PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.offlineFileSyncFailed);
		}
		return message;
	}

    //DROPBOX Related Methods
    public static String getDBRefreshToken(long userId) throws Exception
    {
    	// Returns null when the user has no row, unlike getDBAccessToken, which returns an empty
    	// string. isDropboxConfigured checks both cases.
    	log.log(Level.INFO,"In get DB Refresh Token");
        String refreshToken = null;
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", "USERID",Long.valueOf(userId));
        if(dataObj.containsTable("Ptrx_OfflineUsers"))
        {
            Row row = dataObj.getFirstRow("Ptrx_OfflineUsers");
            InputStream refreshTokenStream = (InputStream)row.get("DB_REFRESHTOKEN");
            refreshToken = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(refreshTokenStream, 4111111L));
            log.log(Level.INFO,"refreshToken read");
        }
         
        return refreshToken;
    }
   
    public static void refreshDBAccessToken(DbxClientV2 client, Long userId) throws DbxException
    {
        // Refreshes through the client's credential and persists only the new access token; the
        // stored refresh token is kept.
        DbxRefreshResult dbxRefResult=client.refreshAccessToken();
        setNewDBAccessToken(dbxRefResult.getAccessToken(),userId);  
    }

    public static void setNewDBAccessToken(String newAccessToken,Long userId)
    {
        // Only an existing row is updated; a user without a Ptrx_OfflineUsers row gets nothing
        // stored, and errors are printed, not thrown.
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", "USERID", userId);
            if (dataObj.containsTable("Ptrx_OfflineUsers")) {
                Row row = dataObj.getFirstRow("Ptrx_OfflineUsers");
                InputStream tokenStream = new ByteArrayInputStream(newAccessToken.getBytes("UTF-8"));
                row.set("DB_ACCESSTOKEN", tokenStream);
                dataObj.updateRow(row);
                PersistenceHandler.persistence.update(dataObj);
            }
        }
        catch (Exception excep)
        {
            excep.printStackTrace();
        }
    }
}
