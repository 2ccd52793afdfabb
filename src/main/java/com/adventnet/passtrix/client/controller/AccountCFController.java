/*
 * Handles the save of the account custom-field form: the fields are rebuilt in the current
 * organization and, for an MSP organization, pushed on to its client organizations, and the
 * resulting message goes back in the view response.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.UserDefinedFields;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Saves the account custom-field configuration, then replicates it to client organisations when
 * running in an MSP organisation. The account counterpart of ResourceCFController.
 */
public class AccountCFController extends DefaultViewController implements WebConstants {

	private static Logger log = Logger.getLogger(AccountCFController.class.getName());

	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception {

		// The message is computed before any replication, so it reflects the local save only.
		String message = addAccAdditionalFields(request);

		// Replication runs whatever the local outcome, since addAccAdditionalFields reports a
		// failure as a message instead of throwing.
		if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
			MSPReplicator.getInstance().configureAccAdditionalFieldsInClientOrgs(request);
		}
		return WebViewAPI.sendResponse(request, response, true, message, null);
	}

	/**
	 * Old label maps and view columns are cleared before the new columns are added, and the cache
	 * is cleared last. A failure is logged and returned as a failure message.
	 */
	public static String addAccAdditionalFields(HttpServletRequest request) throws Exception {
		try {
			PersistenceHandler.populateCustomDB(null);

			UserDefinedFields.deleteLabelMapsAdditionalAccountFileFields();

			UserDefinedFields.updateCustomFieldTable("Ptrx_AccountCustomAttribute", request, false, false);

			// All account UDF columns are dropped from the views first and then added back from
			// the request, so this pair must stay in this order.
			UserDefinedFields.deleteAccountUDFColumnsFromAllViews();

			UserDefinedFields.addNewAccountUDFColumnsForAllViews(request);

			UserDefinedFields.disableAccAddnlFileFields();

			PMPUtils.clearCacheRepository();
			return I18NUserUtil.getMsg("java.UserDefinedFields.Custom_Fields_for_viewType_has", I18NUserUtil.getMsg(".index.Accounts"));
		} catch (Exception ex) {
			log.log(Level.SEVERE, " Exception occured while adding Account Additional Fields.", ex);
			return I18NUserUtil.getMsg("java.AccountCFController.AddAccAdditionalFields_Failure_Message");
		}
	}
}
