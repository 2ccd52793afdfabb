/*
 * Describes an approval request for changing the database connection attributes of a resource
 * type, plugging into the workflow framework through RequestTypeDefinition hooks. The constructor
 * records the type, requester and attributes and renders an HTML e-mail body listing the changed
 * attributes. Static blocks set the request-type key, subject, audit name, user-based approver and
 * notifier modes and the web, e-mail and audit channels. When the framework asks, approvers are
 * the users holding the approve-DB-attributes feature role in the current thread's organization,
 * minus the requester, and the same list is used for notifications.
 */
package com.adventnet.passtrix.workflow.approval.impl;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.dbconf.util.DBConfigurationUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.workflow.approval.RequestType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public final class DataBaseResourceTypeConfRequest extends RequestType.RequestTypeDefinition {
	private Long type_id = null;
	private String type_name = null;
	private JSONObject connAttributes = null;

	@Override
	protected void isExist() {
	}

	@Override
	protected void constructDefaultAdditionalDatum() {

		// Stores the type id, name and attributes as extra data for the request; it relies on the
		// constructor having set all three fields.
		additionalDatum = new AdditionalTableDatum(type_id, this.type_name, connAttributes);

	}

	@Override
	protected void fetchNotifierList() throws Exception {

		// Approvers are fetched lazily if not yet loaded; notifyUserIdList then points to the same
		// list object as approverUserIdList, so a change to one shows in the other.
		if (approverUserIdList == null) {
			fetchApproverList();
		}

		notifyUserIdList = approverUserIdList;
	}

	@Override
	protected void fetchApproverList() throws Exception {
		if (type_id == null) {
			throw new NullPointerException("Resource type id cannot be null.");

		}
		// the role can be approved only by users who has
		// approve_edit_resourcetype_dbattributes
		@SuppressWarnings("unchecked")
		Map<Long, String[]> users = (Map<Long, String[]>) OrganizationUtil.doThisForGivenOrg(varArgs -> {
			return PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("Approve_Edit_DBAttributes_ResourceType").roleName);
		}, MSPUtil.getOrgIdLongFromThreadLocal());
		this.approverUserIdList = new ArrayList<Long>();
		this.approverUserIdList.addAll(users.keySet());
		// remove takes the Long as an object, so the requester's id is removed by value, not by
		// index; if the requester is not an approver, the list stays unchanged.
		approverUserIdList.remove(this.requesterUserId);// removing the requesting user from the approving list
	}

	public String getAdditionalEmailMessage(JSONObject connAttributes) throws Exception {

		String messageStr = "<table border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font: 11.0px Open Sans;line-height: 20.0px;border: 1.0px solid rgb(144,196,244);\" width=\"100%\"><tbody><tr><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\" colspan=\"3\">";
		messageStr += I18NUserUtil.getMsg("pmp.mid.resourceactions.UpdatedDBAttributes");
		messageStr += "</td></tr>";
		if (true) {
			messageStr += "<tr style=\"font: 11.0px Open Sans;line-height: 20.0px;\">" + "    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">";
			messageStr += I18NUserUtil.getMsg("pdf.resourcetype");
			messageStr += "</td>"
					+ "    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;border-bottom: 1.0px solid rgb(204,204,204);\">:   ";
			messageStr += escapeHtml(type_name);
			messageStr += "</td></tr>";
		}
		// The allowed-JDBC-properties JSON supplies the "Connection Properties" and "System
		// Properties" objects used below to format the two property lists.
		org.json.JSONObject propertisJson = DBConfigurationUtil.getAllowedJDBCPropertiesJSON(null);
		// json-simple's JSONObject is a HashMap, so rows appear in hash order, not in the order
		// the attributes were added.
		Iterator iterator = connAttributes.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			if ("Connection URL ID".equals(key)) {

				messageStr += "<tr style=\"font: 11.0px Open Sans;line-height: 20.0px;\">" + "    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">";
				messageStr += "Connection URL";
				messageStr += "</td>"
						+ "    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;border-bottom: 1.0px solid rgb(204,204,204);\">:   ";
				// The stored value is an id that is resolved to the connection URL text for
				// display; it must be a Long or the cast throws.
				messageStr += DBConfigurationUtil.getConnectionURLOfId((Long) connAttributes.get(key));
				messageStr += "</td></tr>";

			} else if ("Connection Properties String".equals(key)) {

				// A comma-separated value such as "a=1,b=2" is split into ["a=1", "b=2"] before
				// formatting; a null value passes null on.
				String[] conn_props = connAttributes.get("Connection Properties String") == null ? null : connAttributes.get("Connection Properties String").toString().split(",");
				messageStr += "<tr style=\"font: 11.0px Open Sans;line-height: 20.0px;\">" + "    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">";
				messageStr += "Connection Properties";
				messageStr += "</td>"
						+ "    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;border-bottom: 1.0px solid rgb(204,204,204);\">:   ";

				messageStr += DBConfigurationUtil.getPropertiesString(propertisJson.getJSONObject("Connection Properties"), conn_props);
				messageStr += "</td></tr>";

			} else if ("System Properties String".equals(key)) {
				String[] sys_props = connAttributes.get("System Properties String") == null ? null : connAttributes.get("System Properties String").toString().split(",");
				messageStr += "<tr style=\"font: 11.0px Open Sans;line-height: 20.0px;\">" + "    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">";
				messageStr += "System Properties";
				messageStr += "</td>"
						+ "    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;border-bottom: 1.0px solid rgb(204,204,204);\">:   ";

				messageStr += DBConfigurationUtil.getPropertiesString(propertisJson.getJSONObject("System Properties"), sys_props);
				messageStr += "</td></tr>";

			} else if ("auditReason".equals(key) || "IS_RESOURCE_LEVEL_EDIT_ALLOWED".equals(key) || "Is SSL".equals(key)) {

				// these keys are not listed in the mail

			} else if (null != connAttributes.get(key)){
				// Any other key with a non-null value gets a row with both key and value
				// HTML-escaped; keys whose value is null are left out of the mail.
				messageStr += "<tr style=\"font: 11.0px Open Sans;line-height: 20.0px;\">" + "    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">";
				messageStr += escapeHtml(key);
				messageStr += "</td>"
						+ "    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;border-bottom: 1.0px solid rgb(204,204,204);\">:   ";
				messageStr += escapeHtml(connAttributes.get(key));
				messageStr += "</td></tr>";
			}

		}

		messageStr += "</table><br>";
		messageStr += "<div>";
		// The flag must be present as a Boolean. A missing key unboxes null and throws, which the
		// constructor catches, so no e-mail message is set.
		messageStr += (Boolean) connAttributes.get("IS_RESOURCE_LEVEL_EDIT_ALLOWED") ? I18NUserUtil.getMsg("java.Edit_connection_properties_ResourceType.Can_edit_at_Resource_Level") : I18NUserUtil.getMsg("java.Edit_connection_properties_ResourceType.Cannot_edit_at_Resource_Level");
		messageStr += "</div>";
		messageStr += "<br><br>";

		return messageStr;
	}

	/**
	 * Escapes the five HTML-special characters, e.g. a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. A
	 * null value renders as the text "null".
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		// The input length is only a starting capacity; the builder grows as entities lengthen the
		// text.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Private, so callers outside the class must use the main constructor, which checks the type
	 * id.
	 */
	private DataBaseResourceTypeConfRequest() {
	}

	public DataBaseResourceTypeConfRequest(Long type_id, String type_name, JSONObject connAttributes, Long requesterUserId, String ipAddress) throws Exception {
		if (type_id == null) {
			log.severe("ResourceTypeId specified is : null");
			throw new NullPointerException("ResourceTypeId is null.");
		}
		this.type_id = type_id;
		this.type_name = type_name;
		// type_name must already be set here because the e-mail body reads it from the field. A
		// failure while building the body is logged only at FINEST, and the request is still
		// created without that message.
		try {
			email_msg = getAdditionalEmailMessage(connAttributes);
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		this.requesterUserId = requesterUserId;
		operation_type = AuditConstants.dbTypeConfRequested;
		// The audit reason embeds the requester's user name, looked up from their id.
		auditReason = I18NUserUtil.getMsg("java.createResourceType.DatabaseResourceType_Configuration_Requested_By", new String[] { PersistenceHandler.getUserName(requesterUserId) });
		this.connAttributes = connAttributes;
		this.ipAddress = ipAddress;
	}

	static {
		log = Logger.getLogger(DataBaseResourceTypeConfRequest.class.getName());
		// These static assignments set fields declared in RequestTypeDefinition, and the subject
		// and audit resource name use the same message key. If loading a message fails, the error
		// is logged and the class still loads.
		requestType = "PENDING_DBRESOURCETYPE_CONF_COUNT";
		try {
			emailSubject = I18NUserUtil.getMsg("java.updated_jdbc_properties_email.subject");

			auditResName = I18NUserUtil.getMsg("java.updated_jdbc_properties_email.subject");
		} catch (Exception exe) {
			log.log(Level.SEVERE, "Exception while loading DataBaseResourceTypeConfRequest", exe);
		}

	}

	/**
	 * This static block initializes member field values. Approver List and Notifier
	 * list are using userBased mode.
	 */
	static {
		approverType = APPROVER_TYPE.USER_BASED;
		notifyType = NOTIFY_TYPE.USER_BASED;
		// Turns on the web, e-mail and audit notification channels for this request type.
		setNoficationModulesGlobally(NOTICATION_MODULES_BIT_POSITIONS.WEB, NOTICATION_MODULES_BIT_POSITIONS.EMAIL, NOTICATION_MODULES_BIT_POSITIONS.AUDIT);
	}
}
