/*
 * Renders one hand-made row through each transformer's table view with TableRendering and checks
 * the produced cells. The checks cover the shown VALUE, extra keys such as ACTUAL_VALUE,
 * ICONCSSCLASS or CSS, the headers, and attributes a transformer leaves on the request. Expected
 * text either comes from I18NUserUtil messages or is written out, and HTML is expected escaped
 * through PasstrixliteUtil. Some tests add database rows a transformer reads, and two expect
 * rendering to stop with a licence refusal.
 */
package com.adventnet.passtrix.client.transformer;

import static com.adventnet.passtrix.client.transformer.TableRendering.cells;
import static com.adventnet.passtrix.client.transformer.TableRendering.render;
import static com.adventnet.passtrix.client.transformer.TableRendering.request;
import static com.adventnet.passtrix.client.transformer.TableRendering.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each transformer renders the cells of a row the test gives, through a table view. */
class TransformersTest {

	/**
	 * The schema is applied once before any test inserts rows or renders views.
	 */
	@BeforeAll
	static void schema() throws Exception {
		TestSchema.apply();
	}

	/**
	 * Expected text is read from the same message keys the transformers use, so the checks do not
	 * depend on the locale's wording.
	 */
	private static String msg(String key) throws Exception {
		return I18NUserUtil.getMsg(key);
	}

	@Test
	void adSyncTellsTheScheduleAndTheKindOfEachSyncedEntry() throws Exception {
		// "SCHEDULE=3" shows the SCHEDULE column with icon "3". ISFROMOU is the string "true" and
		// LOGINNAME is null.
		JSONObject[] c = cells("ADSyncView", ADSyncTransformer.class, request(),
				row("SCHEDULE", "s", "DAYS", 0, "HOURS", 0, "MINS", 30, "ISFROMOU", "true", "LOGINNAME", null), "SCHEDULE=3", "ISFROMOU=6", "LOGINNAME=7");
		// With DAYS and HOURS at 0 and MINS at 30, the expected schedule is the "every" message,
		// then " 30", then the minutes message.
		assertEquals(msg("java.ADSyncTransformer.Schedule_every") + " 30" + msg("java.ADSyncTransformer._mins"), c[0].getString("VALUE"));
		assertEquals("Org.Unit", c[1].getString("VALUE"));
		// A null login name is expected to show as "-".
		assertEquals("-", c[2].getString("VALUE"));
	}

	@Test
	void accountDetailsHidesConnectForACertificateResourceOnly() throws Exception {
		long resourceId;
		long osId;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			try (ResultSet rs = st.executeQuery("INSERT INTO ptrx_resourcesystem (operatingsystem, iscertificate) VALUES ('Test Certificate', true) RETURNING osid")) {
				rs.next();
				osId = rs.getLong(1);
			}
			// Offsetting the generated osid by 4,400,000,000 gives a resource id tied to this
			// run's OS row. For osid 5 it is 4,400,000,005.
			resourceId = 4_400_000_000L + osId;
			st.executeUpdate("INSERT INTO ptrx_resourcesystemmembers (osid, resourceid) VALUES (" + osId + ", " + resourceId + ")");
		}
		try {
			Map<String, Object> row = row("Connect", "connect", "ACCOUNTNAME", "root");
			JSONObject certificate = render("PasswordGroupView", null, AccountDetailsTransformer.class, request(Map.of("RESOURCEID", String.valueOf(resourceId))), row, "Connect", "ACCOUNTNAME");
			// For the certificate resource the Connect column is left out, so ACCOUNTNAME is the
			// only header.
			assertEquals(1, certificate.getJSONArray("headers").length());
			assertEquals("ACCOUNTNAME", certificate.getJSONArray("headers").getJSONObject(0).getString("name"));
			// resourceId + 1 has no membership row, so Connect stays as the first header.
			JSONObject other = render("PasswordGroupView", null, AccountDetailsTransformer.class, request(Map.of("RESOURCEID", String.valueOf(resourceId + 1))), row, "Connect", "ACCOUNTNAME");
			assertEquals("Connect", other.getJSONArray("headers").getJSONObject(0).getString("name"));
		} finally {
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				st.executeUpdate("DELETE FROM ptrx_resourcesystemmembers WHERE osid = " + osId);
				st.executeUpdate("DELETE FROM ptrx_resourcesystem WHERE osid = " + osId);
			}
		}
	}

	@Test
	void appGatewayNamesTheTaskAndKeepsItsRawNameForTheTip() throws Exception {
		// "PasswordReset_12" is expected to show as "Password Reset", keeping the raw name in
		// ACTUAL_VALUE for the mouse-over tip.
		JSONObject task = cells("AppGatewayTasks", AppGatewayTransformer.class, request(), row("taskName", "PasswordReset_12", "status", "x"), "taskName")[0];
		assertEquals("Password Reset", task.getString("VALUE"));
		assertEquals("PasswordReset_12", task.getString("ACTUAL_VALUE"));
		assertEquals("showMessageOnTextMouseOver", task.getString("MESSAGE_DISPLAYER"));
	}

	@Test
	void auditShowsAFinishedWebsiteSessionStillProcessingAndNoResourceAsNA() throws Exception {
		// The session is not alive and its DURATION is "-", which is expected to read as
		// "Processing". An empty resource name reads "N/A".
		JSONObject[] c = cells("ACWebsiteRecordedSession", AuditTransformer.class, request(),
				row("AMP_WebsiteRecordedSessionInfo.IS_ALIVE", false, "AMP_WebsiteRecordedSessionInfo.DURATION", "-", "AMP_WebsiteRecordedSessionInfo.RESOURCE_NAME", ""),
				"AMP_WebsiteRecordedSessionInfo.IS_ALIVE", "AMP_WebsiteRecordedSessionInfo.RESOURCE_NAME");
		assertEquals("Processing", c[0].getString("VALUE"));
		assertEquals("N/A", c[1].getString("VALUE"));
	}

	@Test
	void azureAdSyncShowsTheUsersNameAndADeleteLinkForTheSync() throws Exception {
		// MIDDLE_NAME and LAST_NAME make the shown name "Ann Lee". The SYNC_ID column is expected
		// to hold a link calling deleteAzureADSync with id 7, and no ICON key.
		JSONObject[] c = cells("AzureADSyncView", AzureADSyncTransformer.class, request(), row("NAME", "ann", "MIDDLE_NAME", "Ann", "LAST_NAME", "Lee", "SYNC_ID", 7L), "NAME=0", "SYNC_ID=8");
		assertEquals("Ann Lee", c[0].getString("VALUE"));
		assertTrue(c[1].getString("VALUE").contains("deleteAzureADSync(7)"), c[1].toString());
		assertFalse(c[1].has("ICON"));
	}

	@Test
	void customAuditTrimsALongReasonBehindATip() throws Exception {
		// The reason is 34 characters. Its first 21, "rotated after the qua", plus "..." are
		// shown, and the full text goes into the Tip call. Both are HTML-attribute encoded.
		String reason = "rotated after the quarterly review";
		JSONObject cell = cells("CustomAuditReport", CustomAuditTransformer.class, request(), row("REASON", reason), "REASON")[0];
		assertEquals("<span class=hand  pam-data-mouseover=\"Tip('" + PasstrixliteUtil.encodeHTMLAttribute(reason) + "',this)\" pam-data-mouseout=\"UnTip(this)\">"
				+ PasstrixliteUtil.encodeHTMLAttribute(reason.substring(0, 21) + "...") + "</span>", cell.getString("VALUE"));
	}

	@Test
	void customReportNamesTheAccessType() throws Exception {
		// The raw access type "readwrite" is expected to read "Read Write".
		JSONObject[] c = cells("CustomReportView", CustomReportTransformer.class, request(), row("RESOURCEID", 1L, "PTRX_ATYPE", "readwrite"), "PTRX_ATYPE");
		assertEquals("Read Write", c[0].getString("VALUE"));
	}

	@Test
	void discoveryShowsAStoppedTaskAndWhoStartedIt() throws Exception {
		// TASKSTATUS 5 is expected as the Stopped message with a red clear icon. The INVOKEDBY
		// column is not in the row, and its value is expected from NAME.
		JSONObject[] c = cells("DiscoveryTaskStatus", DiscoveryTransformer.class, request(), row("TASKID", 1L, "TASKSTATUS", 5, "ISSCHEDULE", false, "NAME", "joe"), "TASKSTATUS", "INVOKEDBY");
		assertEquals(msg("Stopped"), c[0].getString("VALUE"));
		assertEquals("icon-clear fail_red iconlf", c[0].getString("ICONCSSCLASS"));
		assertEquals("joe", c[1].getString("VALUE"));
	}

	@Test
	void homeTabShowsANeverAccessedPasswordAndHandsTheRowToThePage() throws Exception {
		HttpServletRequest request = request();
		// The same request object is passed in, so the PTRX_RID and PTRX_AID values the
		// transformer stores as attributes can be read back afterwards.
		JSONObject[] c = cells("ResourceHomeView", HomeTabTransformer.class, request, row("PTRX_RID", 12L, "PTRX_AID", 13L, "PTRX_TIME", ""), "PTRX_TIME");
		// An empty PTRX_TIME is expected as the Not Accessed message.
		assertEquals(msg("java.GeneralTransformer.Not_Accessed"), c[0].getString("VALUE"));
		assertEquals(12L, request.getAttribute("AUTO_RES_ID"));
		assertEquals(13L, request.getAttribute("AUTO_ACC_ID"));
	}

	@Test
	void landingServerShowsNoAccountAsEmptyAndKeepsNotesForTheTip() throws Exception {
		// A null ACCOUNTNAME is expected as an empty string. The notes stay only in ACTUAL_VALUE,
		// with no VALUE key.
		JSONObject[] c = cells("LandingServerView", LandingServerTransformer.class, request(), row("ACCOUNTNAME", null, "NOTES", "jump host"), "ACCOUNTNAME", "NOTES");
		assertEquals("", c[0].getString("VALUE"));
		assertEquals("jump host", c[1].getString("ACTUAL_VALUE"));
		assertFalse(c[1].has("VALUE"), "the notes cell is not rendered by default");
	}

	@Test
	void landingServerAsksTheEditionForTheProtocolOfAnAssociatedResource() {
		// Any Throwable is accepted here. assertRefusal then checks that it is the licence
		// refusal.
		Throwable refused = assertThrows(Throwable.class, () -> cells("LSResAssociationView", LandingServerTransformer.class, request(), row("OPERATINGSYSTEM", "Linux"), "OPERATINGSYSTEM"));
		LicenceRefusal.assertRefusal(refused);
	}

	@Test
	void listenerNamesItsExecutionMode() throws Exception {
		// LISTENERMODE 2 is expected as the agent mode message.
		JSONObject[] c = cells("ListenerView", ListenerTransformer.class, request(), row("ListenerDetails.LISTENERMODE", 2L, "ListenerDetails.ISAPPROVED", true), "ListenerDetails.LISTENERMODE");
		assertEquals(msg("jsp.AddListenerDetails.Listener_Mode_Agent"), c[0].getString("VALUE"));
	}

	@Test
	void organizationRequestShowsTheAdministratorsFullName() throws Exception {
		// The cell shows "Ann Lee" from MIDDLE_NAME and LAST_NAME rather than the login name
		// "ann".
		JSONObject[] c = cells("OrganizationRequestList", OrganizationTransformer.class, request(), row("MANAGEDADMINID", 1L, "MIDDLE_NAME", "Ann", "LAST_NAME", "Lee", "LOGINNAME", "ann"), "MANAGEDADMINID");
		assertEquals("Ann Lee", c[0].getString("VALUE"));
	}

	@Test
	void passwordPolicyComplianceShowsTheReasonEncoded() throws Exception {
		// The reason contains '<', so it is expected HTML-encoded inside a textrow span.
		JSONObject[] c = cells("PasswordPolicyCompilance", PMPReportTransformer.class, request(),
				row("Ptrx_Account.COMPLIANTSTATUS", "NonCompliant", "Ptrx_Account.COMPLIANTREASON", "length < 8"), "Ptrx_Account.COMPLIANTREASON=2");
		assertEquals("<span class=textrow>" + PasstrixliteUtil.encodeHTML("length < 8") + "</span>", c[0].getString("VALUE"));
	}

	@Test
	void shareShowsTheTypeOfAResourceSharedWithAGroupEscaped() throws Exception {
		// The shown value starts with a 16-pixel image and ends with the type, escaped as
		// "Linux&lt;2&gt;".
		JSONObject[] c = cells("UserGrpResSharedView", PMPShareTransformer.class, request(), row("RNAME", "web1", "RTYPE", "Linux<2>"), "RTYPE=2");
		assertTrue(c[0].getString("VALUE").startsWith("<img src=\""), c[0].toString());
		assertTrue(c[0].getString("VALUE").endsWith("width=\"16px\" height=\"16px\">Linux&lt;2&gt;"), c[0].toString());
	}

	@Test
	void pciReportShowsTheResourceNameStoredAsBytesAndTheOs() throws Exception {
		// RESOURCENAME is given as UTF-8 bytes and is expected back as the text "web1".
		JSONObject[] c = cells("AccountListForPCIQueryReport", PciReportsLatestTransformer.class, request(), row("RESOURCENAME", "web1".getBytes("UTF-8"), "OPERATINGSYSTEM", "Linux", "ACCOUNTID", 1L), "RESOURCENAME=1", "OPERATINGSYSTEM=3");
		assertEquals("web1", c[0].getString("VALUE"));
		assertEquals("Linux", c[1].getString("VALUE"));
	}

	@Test
	void resourceKeepsTheOldPasswordTitleWhenTheRowsNameNoStore() throws Exception {
		// The "|Old Password" column title is expected to stay as the header's VALUE.
		JSONObject view = render("PasswordHistoryView", null, ResourceTransformer.class, request(), row("OLDPASSWORD", "x"), "OLDPASSWORD|Old Password");
		assertEquals("Old Password", view.getJSONArray("headers").getJSONObject(0).getString("VALUE"));
	}

	@Test
	void roleMarksTheSuperAdministratorAndEscapesTheName() throws Exception {
		// ISEXPORT=false gives the HTML form: the super-admin icon, then the name escaped as
		// "a&lt;b".
		JSONObject[] c = cells("UserListForRole", RoleTransformer.class, request(Map.of("ISEXPORT", "false")), row("NAME1", "a<b", "Ptrx_SuperAdmin.ISSUPERADMIN", true), "NAME1");
		assertEquals("<div class='super_user_icon'></div>&nbsp;<div style='display:inline;margin-left: 17px;'>a&lt;b</div>", c[0].getString("VALUE"));
	}

	@Test
	void sdkClientPolicyShowsNoHostWithoutHostCheckAndItsStatus() throws Exception {
		// With host checking off, DNSNAME is expected as "N/A". Enabled by the admin but not by
		// the user is expected as the Disabled message in redTxt.
		JSONObject[] c = cells("ClientPolicies", SDKTransformer.class, request(), row("ISHOSTCHECKENABLED", false, "DNSNAME", "host1", "ENABLEDBYADMIN", true, "ENABLEDBYUSER", false), "DNSNAME", "STATUS");
		assertEquals("N/A", c[0].getString("VALUE"));
		assertEquals(msg("java.PciReportUtil.Disabled"), c[1].getString("VALUE"));
		assertEquals("redTxt", c[1].getString("CSS"));
	}

	@Test
	void scheduleListStopsAtTheLicenceCheck() {
		// its first call asks StandAloneUtils whether this is the cloud edition
		Throwable refused = assertThrows(Throwable.class, () -> cells("ScheduleList", ScheduleListTransformer.class, request(Collections.emptyMap(), "ScheduleManagement"),
				row("ADMIN_STATUS", 3, "INSTANCE_ID", 1L, "DISCOVERY_SCHEDULE_NAME", "nightly"), "DISCOVERY_SCHEDULE_NAME"));
		// Passing the ScheduleManagement role does not get rendering past the licence check.
		LicenceRefusal.assertRefusal(refused);
	}

	@Test
	void userDefinedDateIsFormattedWithACopyIconOnAPage() throws Exception {
		// isEmber=false renders the view as a page view. The timestamp is expected formatted as
		// "Mar 5, 2024".
		JSONObject view = render("ResourceViewUdf", Map.of("isEmber", "false"), UserDefinedFieldsTransformer.class, request(), row("UDF_DATE1", Timestamp.valueOf("2024-03-05 10:00:00")), "UDF_DATE1");
		// The formatted date appears twice: encoded inside the copy-to-clipboard action, and as
		// the visible text after the icon.
		assertEquals("<span><div class=\"hand icon-copy icon_inline\" pam-data-action=\"CopyUserToClipBoard('" + PasstrixliteUtil.encodeHTMLAttribute("Mar 5, 2024") + "')\"></div> Mar 5, 2024</span>",
				cells(view)[0].getString("VALUE"));
	}
}
