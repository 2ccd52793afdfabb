/*
 * Imports uploaded KeePass databases into the resource store, using the legacy KDB loader when the
 * version parameter is "1" and the KDBX loader for any other value, with the master key as the
 * credential. Each database's group tree is walked depth first. Each entry becomes a resource and
 * account after a license-count check and harmful-content screening. Each group then becomes, or
 * extends, a static resource group holding the imported resources that the requesting user owns,
 * and is also replicated to MSP client organizations when MSP applies. One response carries the
 * overall success flag and a localized message.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.linguafranca.pwdb.Credentials;
import org.linguafranca.pwdb.Database;
import org.linguafranca.pwdb.Entry;
import org.linguafranca.pwdb.Group;
import org.linguafranca.pwdb.kdb.KdbCredentials;
import org.linguafranca.pwdb.kdb.KdbDatabase;
import org.linguafranca.pwdb.kdbx.KdbxCreds;
import org.linguafranca.pwdb.kdbx.jackson.JacksonDatabase;

public class KeepassImportAction extends Action
{
	private static final Logger LOG = Logger.getLogger(KeepassImportAction.class.getName());

	@Override
	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		boolean isSuccess = false;
		String message = "";
		int numberOfResourceImported = 0;
		String masterKey = request.getParameter("MASTER_KEY") == null ? "" : request.getParameter("MASTER_KEY");
		String version = request.getParameter("version");
		String overWrite = request.getParameter("OVER_WRITE");
		String userName = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		// A value of -1 disables the per-entry license check in addResourcesAndGroups.
		Long allowedCount = PMPLicenseUtil.getAllowedLicensedResourceCount();

		try
		{
			if (!(request.getAttribute("MULTIPART_FORM_REQUEST") == null))
			{
				ArrayList<UploadedFileItem> filesList = (ArrayList)request.getAttribute("MULTIPART_FORM_REQUEST");
				for (UploadedFileItem uploadedFileItem : filesList)
				{
					File f = uploadedFileItem.getUploadedFile();

					InputStream fileContents = new FileInputStream(f);

					// Any version other than "1" takes the KDBX branch, so a missing or unexpected
					// value is treated as KDBX.
					if (version.equals("1"))
					{
						Credentials credentials = new KdbCredentials.Password(masterKey.getBytes());

						Database database = KdbDatabase.load(credentials, fileContents);

						Group group = database.getRootGroup();

						numberOfResourceImported = addResourcesAndGroups(group, allowedCount, userName, ipAddress, overWrite, request,version);
						isSuccess = true;
						message = I18NUtil.getMsg("java.ImportResourcesAction.Resources_successfully_imported");
					}
					else
					{
						Credentials credentials = new KdbxCreds(masterKey.getBytes());

						Database database = JacksonDatabase.load(credentials, fileContents);

						Group group = database.getRootGroup();

						numberOfResourceImported = addResourcesAndGroups(group, allowedCount, userName, ipAddress, overWrite, request,version);
						isSuccess = true;
						message = I18NUtil.getMsg("java.ImportResourcesAction.Resources_successfully_imported");
					}
				}
			}

			// Only the message changes here: isSuccess keeps its earlier value, so a database that
			// loads but yields no importable entries is still sent back as a success carrying this
			// warning text.
			if (numberOfResourceImported == 0)
			{
				message = I18NUtil.getMsg("java.ImportResourcesAction.No_resources_added_Check_resource");
			}
		}
		catch(IllegalStateException e)
		{
			// Only IllegalStateException is handled; it is audited as a failed import, and any
			// other exception type leaves execute without a response being sent from here.
			message = I18NUtil.getMsg("java.ImportResourcesAction.Import_Resource_failed");
			PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") ,I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.importFailed, I18NUtil.getMsg("java.ImportResourcesAction.Import_Resource_failed_Master"));
			e.printStackTrace();
		}

		WebViewAPI.sendResponse(request, response, isSuccess, message, null);
	}

	/**
	 * Imports the entries of one group, creates or extends the matching resource group, then
	 * recurses into subgroups. The returned count covers this group's own entries and those
	 * imported from its subgroups.
	 */
	private int addResourcesAndGroups(final Group group, Long allowedCount, String userName, String ipAddress, String overWrite, HttpServletRequest request, String version) throws Exception
	{
		int numberOfResourceImported = 0;

		// Resource ids are held as strings, each listed once, for the later call that adds them to
		// this group's resource group.
		ArrayList<String> ids = new ArrayList<String>();

		Long userId = PersistenceHandler.getUserId(request);

		// Returning before the entry loop and the recursion skips a KDB "backup" group together
		// with all of its subgroups.
		if(group.getName().equalsIgnoreCase("backup") && version.equals("1"))
		{
			return numberOfResourceImported;
		}

		for (Object resourceObj : group.getEntries())
		{
			Entry resource = (Entry) resourceObj;

			// The resource count is re-read for every entry, so resources imported earlier in this
			// run count too. Example: with an allowed count of 10 and 9 stored, one entry imports;
			// at the next entry 10 <= 10 holds, and the method returns at once, skipping this
			// group's remaining entries, its group creation and its subgroups.
			if (allowedCount != -1)
			{
				Long resourceCount = PersistenceHandler.resourceCount();

				if (allowedCount <= resourceCount)
				{
					PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") ,I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, AuditConstants.importFailed, I18NUtil.getMsg("java.ImportResourcesAction.Only_10_resources_are_allowed"));
					return numberOfResourceImported;
				}
			}

			String osType = "Unknown";

			String resourceName = resource.getTitle();

			resourceName = resourceName != null ? resourceName : "";

			// Title, username, URL and notes each get null replaced by "" and then the same
			// screening; a match writes a user audit and a resource audit and skips only this
			// entry. The password is passed on without either step.
			if (ClientUtil.isWhiteListed(resourceName) || ClientUtil.isBlackListed(resourceName))
			{
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") , userName, ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + resourceName);

				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") ,I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.importFailed, I18NUtil.getMsg("java.PMPAPIUtils.PMP_detected_harmful_content_in") + resourceName);
				continue;
			}

			String accName = resource.getUsername();

			accName = accName != null ? accName : "";

			if (ClientUtil.isWhiteListed(accName) || ClientUtil.isBlackListed(accName))
			{
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") , userName, ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + accName);

				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") ,I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.importFailed, I18NUtil.getMsg("java.PMPAPIUtils.PMP_detected_harmful_content_in") + accName);
				continue;
			}

			String password = resource.getPassword();

			String resourceUrl = resource.getUrl();

			resourceUrl = resourceUrl != null ? resourceUrl : "";

			if (ClientUtil.isWhiteListed(resourceUrl) || ClientUtil.isBlackListed(resourceUrl))
			{
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") , userName, ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + resourceUrl);

				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") ,I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.importFailed, I18NUtil.getMsg("java.PMPAPIUtils.PMP_detected_harmful_content_in") + resourceUrl);
				continue;
			}

			// Any non-empty URL marks the resource as a web site account; otherwise it stays
			// "Unknown".
			if (!resourceUrl.equals(""))
			{
				osType = "Web Site Accounts";
			}

			String accDesc = resource.getNotes();

			accDesc = accDesc != null ? accDesc : "";

			if (ClientUtil.isWhiteListed(accDesc) || ClientUtil.isBlackListed(accDesc))
			{
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") , userName, ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + accDesc);

				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") ,I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.importFailed, I18NUtil.getMsg("java.PMPAPIUtils.PMP_detected_harmful_content_in") + accDesc);
				continue;
			}
			String message = "";
			String dnsName = "";

			// The title is reused as the DNS name only if it matches the dotted-IPv4 pattern or
			// consists solely of letters, digits, underscores, dots and hyphens. Example:
			// "web-01.local" is kept, while "My Server" yields "".
			if (resourceName.matches("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?).){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$") || resourceName.matches("^[A-Za-z0-9_.-]+$"))
				dnsName = resourceName;

			else
				dnsName = "";

			String[] accCustLabel = new String[20],
					resCustLabel = new String[20];

			// Custom-field labels are fetched once per entry; the two value arrays below are
			// passed to getHashFromArray without being filled.
			HashMap<String, String> extraResCol = UserDefinedFields.getCustomFieldLabels("Ptrx_ResCustAtri", false);

			HashMap<String, String> extraAccCol = UserDefinedFields.getCustomFieldLabels("Ptrx_AccountCustomAttribute", false);

			resCustLabel = UserDefinedFields.getCustomLabelNames(extraResCol);

			accCustLabel = UserDefinedFields.getCustomLabelNames(extraAccCol);

			String[] resCustInfo = new String[20],
					accCustInfo = new String[20];

			HashMap importHash = UserDefinedFields.getHashFromArray(resCustLabel, accCustLabel, resCustInfo, accCustInfo);

			// Any non-null OVER_WRITE value, including an empty one, selects the update path.
			if (overWrite == null)
			{
				message = PersistenceHandler.importResource(resourceName, dnsName, I18NUtil.getMsg("java.KeepassImportAction.Resource_imported_from_keepass"), "", "", osType, accName, password, "", accDesc, userName, ipAddress, importHash, resourceUrl, new HashMap<String, String>(), "", null, "Keepass", null, null);
			}

			else
			{
				String oldResType = "Unknown";

				Long resId = PersistenceHandler.getResourceId(resourceName, null);

				if (resId != null)
				{
					oldResType = PersistenceHandler.getOSType(resId);
				}

				// OLDRESTYPE carries the OS type of an existing resource with the same name, or
				// "Unknown" when getResourceId finds none.
				Hashtable ldapDnHash = new Hashtable<String, String>();

				ldapDnHash.put("LDAPACCOUNTDN", "");

				ldapDnHash.put("OLDRESTYPE", oldResType);

				message = PersistenceHandler.importResourceUpdate(resourceName, dnsName, I18NUtil.getMsg("java.KeepassImportAction.Resource_imported_from_keepass"), "", "", osType, accName, password, "", accDesc, userName, ipAddress, importHash, resourceUrl, new HashMap<String, String>(), ldapDnHash, null, "Keepass", null, null);
			}

			// A null result or "SUCCESS" counts as imported; any other string is treated as the
			// failure text and audited.
			if (message == null || message.equals("SUCCESS"))
			{
				// Collect the user's own imported resources so they can be added to the group.
				numberOfResourceImported++;
				// Only resources owned by the requesting user are queued for the group, and the
				// contains check stops two entries with the same title from adding one id twice.
				Long ownerId =  PMPUtils.getResourceOwnerId(PersistenceHandler.getResourceId(resourceName, null));
				if(!ids.contains(PersistenceHandler.getResourceId(resourceName, null).toString()) && ownerId.equals(userId)){
					ids.add(PersistenceHandler.getResourceId(resourceName, null).toString());
				}
			}

			else
			{
				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") ,I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.importFailed, message);
			}
		}

		boolean isRootGroup = group.isRootGroup() ;
		long parent = 0;
		long level = 0;
		String policy = PersistenceHandler.getDefaultRule();
		boolean isExists = PersistenceHandler.isResourceGroupExists(group.getName(), userId);
		// For KDB, children of the root get parent 0 so they sit at the top level. For KDBX, every
		// non-root group looks its parent up by name, including the root itself. The lookup relies
		// on the parent's resource group having been created before the recursion reached this
		// child.
		if ( (isRootGroup == false) && (group.getParent().isRootGroup() == false) && version.equals("1"))
		{
			parent = MSPUtil.getResourceGroupId(group.getParent().getName(), userId);
		}
		else if(isRootGroup == false && !version.equals("1"))
		{
			parent = MSPUtil.getResourceGroupId(group.getParent().getName(), userId);
		}
		if (parent != 0) { level = NestedGroupUtils.getParentLevel(parent); }
		// GLOBALTREE forces parent to 0, but the level already derived from the parent is kept.
		if(PMPUtils.isSettingEnabled("GLOBALTREE"))
			parent = 0L;
		String[] resourceIds = new String[ids.size()];
		resourceIds = ids.toArray(resourceIds);
		// For KDB the root group never becomes a resource group; for KDBX the root is created like
		// any other group when absent.
		if (isExists == false && (isRootGroup == false) && version.equals("1"))	// If root don't create group (Default Grp)
		{
			Long groupId = PersistenceHandler.addGroup(group.getName(), "", policy, userId, parent, level, ResourceGroupConstants.STATIC_GROUP_TYPE);

			PersistenceHandler.addGroup(groupId, resourceIds); 
			PersistenceHandler.resourceAudit(group.getName() + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA") , userName, ipAddress, AuditConstants.resourceGroupAdded, I18NUtil.getMsg("java.PersistenceHandler.Imported_from_Keepass"));
			
			if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())
				MSPReplicator.getInstance().addResourceGroupInClients(group.getName(), "", policy, userId, parent, level, ResourceGroupConstants.STATIC_GROUP_TYPE, null, null, null, null,null);
		
		}else if(isExists == false && !version.equals("1")){
			Long groupId = PersistenceHandler.addGroup(group.getName(), "", policy, userId, parent, level, ResourceGroupConstants.STATIC_GROUP_TYPE);

			PersistenceHandler.addGroup(groupId, resourceIds); 
			PersistenceHandler.resourceAudit(group.getName() + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA") , userName, ipAddress, AuditConstants.resourceGroupAdded, I18NUtil.getMsg("java.PersistenceHandler.Imported_from_Keepass"));
			if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())
				MSPReplicator.getInstance().addResourceGroupInClients(group.getName(), "", policy, userId, parent, level, ResourceGroupConstants.STATIC_GROUP_TYPE, null, null, null, null,null);
		
		}
		else if(isExists == true){
			// An existing group is modified and audited only when this pass produced at least one
			// owned resource id.
			if(resourceIds.length >= 1){
				Long groupId = MSPUtil.getResourceGroupId(group.getName(), userId) ; 
				PersistenceHandler.addGroup(groupId, resourceIds);
				PersistenceHandler.resourceAudit(group.getName() + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA") , userName, ipAddress, AuditConstants.resourceGroupModified, I18NUtil.getMsg("java.PersistenceHandler.Imported_from_Keepass"));
				
				if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())
					MSPReplicator.getInstance().addResourceGroupInClients(group.getName(), "", policy, userId, parent, level, ResourceGroupConstants.STATIC_GROUP_TYPE, null, null, null, null,null);
			
			}
		}

		// Subgroups are handled after this group's resource group exists, so their parent-by-name
		// lookup can find it; their counts add to this group's.
		for (Object grpObj : group.getGroups())
		{
			Group grp = (Group) grpObj;

			numberOfResourceImported += addResourcesAndGroups(grp, allowedCount, userName, ipAddress, overWrite, request,version);
		}

		return numberOfResourceImported;
	}
}
