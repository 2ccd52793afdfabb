package com.adventnet.passtrix.ldap.controller.client;

import static com.adventnet.passtrix.client.transformer.TableRendering.cells;
import static com.adventnet.passtrix.client.transformer.TableRendering.request;
import static com.adventnet.passtrix.client.transformer.TableRendering.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.ldap.controller.LDAPClientDataController;
import com.adventnet.passtrix.menuhandler.MenuRendering;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequestWrapper;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The LDAP import table: its transformer's cells and its row menu; the import-groups view. */
class LdapClientTest {

	@Test
	void transformerNamesTheImportTypeAndAMissingSchedule() throws Exception {
		JSONObject[] c = cells("LdapDomainImportedDetails", LDAPDetailsTranformer.class, request(),
				row("PTRX_LDAPDOMAINIMPORTDETAILS.TYPE", 2, "TASK_INPUT.SCHEDULE_TIME", null), "PTRX_LDAPDOMAINIMPORTDETAILS.TYPE=1", "TASK_INPUT.SCHEDULE_TIME=4");
		assertEquals(I18NUserUtil.getMsg("java.LDAP.import.type.Organizational.Unit"), c[0].getString("VALUE"));
		assertEquals(I18NUserUtil.getMsg("java.LDAPSyncSchedule.No_Schedule_configured"), c[1].getString("VALUE"));
		assertFalse(c[0].has("ICON"));
	}

	@Test
	void menuOffersToEditTheSearchFilterOfASearchFilterImportOnly() throws Exception {
		JSONObject filter = MenuRendering.of(new LDAPDomainMenuHandler(), "LdapDomainImportedDetails", request(), row("PTRX_LDAPDOMAINIMPORTDETAILS.TYPE", 3))
				.options(LDAPClientConstants.EDIT_SEARCH_FILTER_MENU);
		assertEquals("hand icon-edit iconlf normal", filter.getString("menuIcon"));
		assertEquals("Tip('" + I18NUserUtil.getMsg("java.LDAPImport.LDAP_server.Import.Search_Filter.Edit") + "',this);", filter.getString("onMouseOverMethod"));
		JSONObject group = MenuRendering.of(new LDAPDomainMenuHandler(), "LdapDomainImportedDetails", request(), row("PTRX_LDAPDOMAINIMPORTDETAILS.TYPE", 1))
				.options(LDAPClientConstants.EDIT_SEARCH_FILTER_MENU);
		assertEquals("hide", group.getString("class"));
	}

	@Test
	void importGroupsViewWithoutADomainSaysTheDataCouldNotBeLoaded() throws Exception {
		JSONObject view = new JSONObject();
		LDAPClientDataController.loadGroupsOUsClientData(new HttpServletRequestWrapper(request()) {
			@Override
			public Map<String, String[]> getParameterMap() {
				return Collections.emptyMap();
			}
		}, view, "groups");
		JSONObject server = view.getJSONObject("serverDetails");
		assertEquals(0L, server.getLong("ldapId"));
		assertEquals(I18NUserUtil.getMsg("java.LDAP.loading.issue.loading.data"), server.getString("message"));
		assertFalse(server.getBoolean("loadingImage"));
	}
}
