/*
 * Drives the domain account discovery pages through the shared web dispatch extension: a schedule
 * toggle dialog whose enabled flag follows the admin status, the date on which a monthly schedule
 * starts, and a schedule detail table filtered to one resource. Rows are inserted straight into
 * the database and removed in a finally block, so a failed assertion leaves no groups behind.
 */
package com.adventnet.passtrix.domainaccounts;

import static com.adventnet.passtrix.TestSchema.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.WebDispatch;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The domain account discovery dialogs, through the web client dispatch. */
class DiscoverDomainAccountsControllerTest {

	/**
	 * Static, so one dispatch server serves every test of the class.
	 */
	@RegisterExtension
	static final WebDispatch server = new WebDispatch();

	@Test
	void scheduleToggleDialogIsEnabledOnlyForAdminStatusThree() throws Exception {
		JSONObject on = server.get("/EnableOrDisableDomainAccountsSchedule.cc?instanceId=970301&adminStatus=3").json();
		assertTrue(on.getBoolean("isEnabled"));
		assertEquals("970301", on.getString("instanceId"));
		assertEquals("components/domain-account-schedule-enable-disable", on.getString("layoutName"));
		assertFalse(server.get("/EnableOrDisableDomainAccountsSchedule.cc?instanceId=970301&adminStatus=4").json().getBoolean("isEnabled"));
	}

	@Test
	void monthlyScheduleStartsOnTheChosenDayOfThisMonth() {
		String thisMonth = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
		assertEquals(thisMonth + "-15", DiscoverDomainAccounts.convertDayOfMonthToDate(15));
	}

	@Test
	void scheduleDetailsListTheGroupsOfTheChosenResource() throws Exception {
		// Two groups under different resources, so the table must keep one and drop the other to
		// pass.
		update("INSERT INTO ptrx_domainaccount_groups (groupid, groupname, adspath, resourceid) VALUES (970311, 'vc2-mine', 'CN=vc2-mine,DC=test', 970301), (970312, 'vc2-other', 'CN=vc2-other,DC=test', 970302)");
		try {
			String rows = server.table("/DomainAccountScheduleDetailView.cc?RESOURCEID=970301").getJSONArray("rows").toString();
			// The rows JSON is the failure message, so a failure shows what the table actually
			// held.
			assertTrue(rows.contains("vc2-mine") && !rows.contains("vc2-other"), rows);
		} finally {
			update("DELETE FROM ptrx_domainaccount_groups WHERE groupid IN (970311, 970312)");
		}
	}
}
