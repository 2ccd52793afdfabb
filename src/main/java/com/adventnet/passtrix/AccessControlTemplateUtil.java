/*
 * Reads and updates the messages of access control templates stored in the
 * Ptrx_AccesscontrolTemplate table, looking each template up by its TEMPLATECONSTANTID. The lookup
 * methods run the same criteria query through PersistenceHandler.getObjects and pull TEMPLATENAME
 * or MESSAGE from the matching row. The update method rewrites MESSAGE and writes an audit entry.
 * getTemplateDetailsJson joins a stored row with the built-in default text from
 * getDefaultTemplateMsg, so a UI can show both the current message and the default it replaced.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AccessControlTemplateUtil {

	private static Logger logger = Logger.getLogger (AccessControlTemplateUtil.class.getName());

	/**
	 * Returns the TEMPLATENAME of the template whose TEMPLATECONSTANTID equals the given id, or
	 * null when no row matches or the query throws; a failure is logged at SEVERE and not
	 * rethrown.
	 */
	public static String getTemplateName (Long dummyTemplateId) throws Exception {

		String tempName = null;

		try {
			Column column = new Column ("Ptrx_AccesscontrolTemplate", "TEMPLATECONSTANTID");

			Criteria crit = new Criteria(column, dummyTemplateId, 0);

			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccesscontrolTemplate", crit);

			if (dataObj.containsTable("Ptrx_AccesscontrolTemplate")){

				Iterator tempIterator = dataObj.getRows("Ptrx_AccesscontrolTemplate");

				// Each pass overwrites tempName, so if several rows share the id, the name from
				// the last row returned wins.
				while(tempIterator.hasNext()){

					Row tempRow = (Row) tempIterator.next();
					tempName  = (String) tempRow.get("TEMPLATENAME");
				}
			}
			return tempName;
		}
		catch(Exception tempexp) {

			logger.log(Level.SEVERE, tempexp.getMessage());
			return null;
		}
	}

	/**
	 * Sets MESSAGE on the matching template and reports the outcome as {"IS_SUCCESS": true|false};
	 * errors are printed and turned into false rather than thrown.
	 */
	public static JSONObject addAccessControlTemplateDetails (Long dummyTemplateId, String message, String templateName) throws Exception {

		JSONObject updateAccessControltemplateJson = new JSONObject();

		// When the edition lacks the AccessControl_Authorize feature, the method returns false
		// before it touches the database or the audit log.
		if(!Roles.FeatureRole.get("AccessControl_Authorize").isEditionSupported()) {

			updateAccessControltemplateJson.put("IS_SUCCESS", false);
			return updateAccessControltemplateJson;
		}

		try {

			String userName = PasstrixliteUtil.getLoginName();
			String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());

			Column column = new Column ("Ptrx_AccesscontrolTemplate", "TEMPLATECONSTANTID");

			Criteria crit = new Criteria(column, dummyTemplateId, 0);

			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccesscontrolTemplate", crit);

			if (dataObj.containsTable("Ptrx_AccesscontrolTemplate")){

				// The update reuses the lookup criteria, so every row with this TEMPLATECONSTANTID
				// gets the new message.
				UpdateQueryImpl query = new UpdateQueryImpl ("Ptrx_AccesscontrolTemplate");

				query.setCriteria (crit);

				query.setUpdateColumn("MESSAGE", message);

				PersistenceHandler.persistence.update(query);
			}

			// The audit entry sits outside the containsTable check, so it is written, and
			// IS_SUCCESS is true, even when no template row matched the id.
			PersistenceHandler.resourceAudit( I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),  I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.accessControlTemplateModified, I18NUtil.getMsg (I18NUtil.getDefaultResourceBundle(),"java.AuditConstants.AccessControl_Template_Modifie_for_templateName", new String[]{templateName}));

			updateAccessControltemplateJson.put("IS_SUCCESS", true);
			return updateAccessControltemplateJson;
		}
		catch(Exception tempexp) {

			tempexp.printStackTrace();

			updateAccessControltemplateJson.put("IS_SUCCESS", false);
			return updateAccessControltemplateJson;
		}

	}

	/**
	 * Builds a JSON object with templateName, message and defaultTemplatemsg for one template id.
	 */
	public static JSONObject getTemplateDetailsJson (Long templateDummyId) throws Exception {

		JSONObject templateDetailsJson = new JSONObject ();

		String message = null;

		// This call runs before the try block, so anything it throws reaches the caller instead of
		// becoming an empty JSON result.
		String defaultTemplatemsg = getDefaultTemplateMsg (templateDummyId);

		String templateName = null;

		try {

			Column column = new Column ("Ptrx_AccesscontrolTemplate", "TEMPLATECONSTANTID");

			Criteria crit = new Criteria(column, templateDummyId, 0);

			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccesscontrolTemplate", crit);

			if (dataObj.containsTable("Ptrx_AccesscontrolTemplate")){

				Row tempRow = dataObj.getRow("Ptrx_AccesscontrolTemplate");

				message = (String) tempRow.get("MESSAGE");

				templateName = (String) tempRow.get("TEMPLATENAME");
			}

			// With org.json, putting a null value removes the key, so a missing row yields an
			// object that holds only defaultTemplatemsg.
			templateDetailsJson.put("templateName", templateName);

			templateDetailsJson.put("defaultTemplatemsg", defaultTemplatemsg);

			templateDetailsJson.put("message", message);

			return templateDetailsJson;
		}
		catch(Exception tempexp) {

			tempexp.printStackTrace();
			return templateDetailsJson;
		}
	}

	/**
	 * Returns only the stored MESSAGE of the first matching row, or null when there is none or the
	 * query fails.
	 */
	public static String getTemplateDetails (Long templateDummyId) throws Exception {

		String message = null;

		try {

			Column column = new Column ("Ptrx_AccesscontrolTemplate", "TEMPLATECONSTANTID");

			Criteria crit = new Criteria(column, templateDummyId, 0);

			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccesscontrolTemplate", crit);

			if (dataObj.containsTable("Ptrx_AccesscontrolTemplate")){

				Row tempRow = dataObj.getRow("Ptrx_AccesscontrolTemplate");

				message = (String) tempRow.get("MESSAGE");
			}

			return message;
		}
		catch(Exception tempexp) {

			logger.log(Level.SEVERE, tempexp.getMessage());
			return message;
		}
	}

	/**
	 * Maps ids 1 to 9 onto fixed AccessControlConstants texts; for example id 3 gives
	 * PASSREQAUTOAPPROVALMESS, and any other id returns null.
	 */
	public static String getDefaultTemplateMsg (Long dummyTemplateId) throws Exception {

		String templateMess = null;

		if(dummyTemplateId == 1) {
			templateMess = AccessControlConstants.PASSREQMESS;
		}
		if(dummyTemplateId == 2) {
			templateMess = AccessControlConstants.PASSREQWITHREASMESS;
		}
		if(dummyTemplateId == 3) {
			templateMess = AccessControlConstants.PASSREQAUTOAPPROVALMESS;
		}
		if(dummyTemplateId == 4) {
			templateMess = AccessControlConstants.PASSREQAUTOAPPROVALHELPDESKMESS;
		}
		if(dummyTemplateId == 5) {
			templateMess = AccessControlConstants.PASSCHKOUTNOWCASEMESS;
		}
		if(dummyTemplateId == 6) {
			templateMess = AccessControlConstants.PASSCHKOUTNOWCASEUNTIMEMESS;
		}
		if(dummyTemplateId == 7) {
			templateMess = AccessControlConstants.PASSCHKOUTLATERCASEBEFMESS;
		}
		if(dummyTemplateId == 8) {
			templateMess = AccessControlConstants.PASSCHKOUTLATERCASEAFTMESS;
		}
		if(dummyTemplateId == 9) {
			templateMess = AccessControlConstants.PASSCHKINMESS;
		}

		return templateMess;
	}

}
