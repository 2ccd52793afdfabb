package com.adventnet.passtrix.menuhandler;

import static com.adventnet.passtrix.client.transformer.TableRendering.request;
import static com.adventnet.passtrix.client.transformer.TableRendering.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;

import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each menu handler is asked about the menu items of a row the test gives. */
class MenuHandlersTest {

	@BeforeAll
	static void schema() throws Exception {
		TestSchema.apply();
	}

	private static String msg(String key) throws Exception {
		return I18NUserUtil.getMsg(key);
	}

	@Test
	void accountMenuAsksTheEditionForEveryItem() throws Exception {
		// initMenuHandler reads the resource; then each item starts with FeatureEditionMapper.isPAM()
		MenuRendering menu = MenuRendering.of(new AccountMenuHandler(), "UserAccountView", request(Map.of("RESOURCEID", "44400000001", "ACCESSTYPE", "complete")), row("ACCOUNTID", 1L));
		LicenceRefusal.assertRefusal(() -> menu.item("AddAccountMenu"));
	}

	@Test
	void adminMenuOffersToAssociateADisassociatedAgentAndItsOptionsStopAtTheLicenceCheck() throws Exception {
		MenuRendering menu = MenuRendering.of(new AdminMenuHandler(), "ZTAgentListTable", request(), row("AGENT_ID", 5L, "IS_DISASSOCIATED", true));
		assertEquals(MenuRendering.HIDDEN, menu.item("DisassociateAgentMenuItem"));
		// the options of every item start from the default password policy, read through
		// PMPUtils.getConfiguration, which the licence guards
		LicenceRefusal.assertRefusal(() -> menu.item("AssociateAgentMenuItem"));
	}

	@Test
	void auditActionsOpenTheSummaryOfTheRowsAudit() throws Exception {
		JSONObject summary = MenuRendering.of(new AuditActionsMenuHandler(), "ResourceAudit", request(), row("AUDITID", 77L)).options("OpenSummaryMenuItem");
		assertEquals(77L, summary.getLong("auditId"));
		assertEquals("ResourceAudit", summary.getString("viewName"));
		assertEquals("openAuditSlider", summary.getString("emberActionName"));
	}

	@Test
	void auditDropDownOpensTheSummaryOfTheRowsAudit() throws Exception {
		JSONObject summary = MenuRendering.of(new AuditDropDownMenuHandler(), "ResourceAudit", request(), row("AUDITID", 78L, "TYPE", "RDP")).options("OpenSummaryMenuItem");
		assertEquals("openAuditSlider", summary.getString("action"));
		assertEquals(78L, summary.getLong("auditId"));
	}

	@Test
	void auditMenuTerminatesSqlSessionsWithTheSqlItemOnly() throws Exception {
		assertEquals(MenuRendering.HIDDEN, MenuRendering.of(new AuditMenuHandler(), "ACRecordedSession", request(), row("AUDITID", 79L, "TYPE", "RDP")).item("TerminateSessionSql"));
		assertEquals(MenuRendering.HIDDEN, MenuRendering.of(new AuditMenuHandler(), "ACRecordedSession", request(), row("AUDITID", 79L, "TYPE", "SQL")).item("TerminateSessionRdp"));
	}

	@Test
	void generalMenuStopsAtTheLicenceCheck() throws Exception {
		// the first thing it asks is the edition's role for editing resources
		MenuRendering menu = MenuRendering.of(new GeneralMenuHandler(), "ResourceView", request(), row("RESOURCEID", 1L));
		LicenceRefusal.assertRefusal(() -> menu.item("AddResourceMenu"));
	}

	@Test
	void grantShareOffersNoFullAccessToAnAccountAndChangesAnExistingShare() throws Exception {
		MenuRendering menu = MenuRendering.of(new GrantShareMenuHandler(), "AccountToUserSharedFilterTable", request(), row("USER_ID", 2L, "ACCESSTYPE", "readonly"));
		JSONObject complete = menu.options("CompleteShareMenu");
		assertEquals("disable", complete.getString("cssClass"));
		assertEquals("", complete.getString("action"));
		assertEquals("invokeMenuAction", menu.options("ReadOnlyShareMenu").getString("action"));
		assertEquals(msg("pmp.usersharing.Change"), menu.menu().getString("displayName"));
	}

	@Test
	void homeMenuDisablesConnectingWhenThePasswordHasNoAccount() throws Exception {
		JSONObject connect = MenuRendering.of(new HomeMenuHandler(), "GroupPasswords", request(), row("PTRX_RID", 1L, "PTRX_AID", null, "PTRX_RNAME", "web1")).options("connectAutoLogonMenuItem");
		assertEquals("Tip('" + msg("java.favoutrites.NoAccount_available") + "',this);", connect.getString("onMouseOverMethod"));
		assertTrue(connect.getString("class").endsWith(" disable"), connect.toString());
	}

	@Test
	void integrationMenuEditsAndDeletesTheRowsApplication() throws Exception {
		MenuRendering menu = MenuRendering.of(new IntegrationMenuHandler(), "AppTableView", request(), row("APPID", 3L, "SERVERNAME", "itom1"));
		assertEquals("/MEIntegrationDialogView.ec?APPNAME=ITOM&APPID=3", menu.options("EditAppMenuItem").getString("url"));
		assertEquals(3L, menu.options("DeleteAppMenuItem").getLong("APPID"));
	}

	@Test
	void queryReportMenuRefusesToEditTheDefaultCategory() throws Exception {
		JSONObject edit = MenuRendering.of(new QueryReportMenuHandler(), "QueryReport_ManageCategory", request(), row("SUBMODULE_ID", 44400000001L, "SUBMODULE_NAME", "Mine", "MODULE_TYPE", 1))
				.options("EditReportCategoryMenuItem");
		assertEquals("disable", edit.getString("class"));
		assertEquals("Tip('" + msg("java.DisableCategory.Default_catogory_edit") + "',this);", edit.getString("onMouseOverMethod"));
	}

	@Test
	void resetHandlerMenuOffersToSuspendAnotherOwnersApprovedHandler() throws Exception {
		JSONObject approved = MenuRendering.of(new ResetHandlerMenuHandler(), "ResetHandlerList", request(),
				row("ResetHandlerDetails.PLUGINID", 3L, "ResetHandlerDetails.ISAPPROVED", true, "ResetHandlerDetails.OWNER", 44400000009L)).options("IsResetHandlerApprovedMenuItem");
		assertEquals("[" + msg("java.ListenerTransformer.Suspend") + "]", approved.getString("displayName"));
		assertEquals("jsp/xmlhttp/AjaxResponse.jsp?RequestType=toggleResetHandlerStatus&PLUGINID=3&ISAPPROVED=true", approved.getString("url"));
	}

	@Test
	void resourceGroupMenuOffersToAddOnlyAResourceNotInTheGroup() throws Exception {
		assertEquals(MenuRendering.HIDDEN, MenuRendering.of(new ResourceGroupMenuHandler(), "ResourcesOfGroup", request(), row("RESOURCEGROUPID", 9L)).item("AddResourceToGroupColumn"));
		JSONObject add = MenuRendering.of(new ResourceGroupMenuHandler(), "ResourcesOfGroup", request(), row("RESOURCEGROUPID", null)).options("AddResourceToGroupColumn");
		assertEquals("hand grant", add.getString("cssClass"));
	}

	@Test
	void resourceMenuLetsAShareBeRemoved() throws Exception {
		JSONObject remove = MenuRendering.of(new ResourceMenuHandler(), "ResourceToUserSharedFilterTable", request(), row("USER_ID", 2L)).options("RemoveShareMenu");
		assertEquals("hand", remove.getString("cssClass"));
		assertEquals("invokeMenuAction", remove.getString("action"));
	}

	@Test
	void tableMenusStopAtTheLicenceCheck() throws Exception {
		// the first thing it asks is the edition's role for editing resource groups
		MenuRendering menu = MenuRendering.of(new TableMenusMenuHandler(), "GroupView", request(), row("GROUPID", 1L));
		LicenceRefusal.assertRefusal(() -> menu.item("BulkEditResourceGroupMenu"));
	}

	@Test
	void userMenuOffersToAddAUserNotInTheGroupAndToRemoveAMember() throws Exception {
		assertEquals(MenuRendering.HIDDEN, MenuRendering.of(new UserMenuHandler(), "UserGroupMembers", request(), row("USER_ID", 2L, "GROUPMEMBERID", 5L)).item("AddUserToGroupColumn"));
		assertEquals(MenuRendering.HIDDEN, MenuRendering.of(new UserMenuHandler(), "UserGroupMembers", request(), row("USER_ID", 2L, "GROUPMEMBERID", null)).item("RemoveUserFromGroupColumn"));
	}
}
