/*
 * Seeds two certificate audit rows under operation 99041, one 5 days old and one 200 days old. It
 * then builds report 6504's PostgreSQL query as the report builder leaves it and runs it. Only
 * rows with the reason 'ratest' are kept, so other audit rows in the database do not count. The
 * 90-day window must leave just the recent user.
 */
package com.adventnet.passtrix.reports.complaincereports.hipaaqueryreports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.reports.QueryReportUtils;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The certificate audit report of the last 90 days (6504) runs as the server runs it, against the
 * local PostgreSQL of security.properties with schema.sql applied.
 */
public class RiskAnalysisTest {

	@BeforeAll
	static void audit() throws Exception {
		TestSchema.apply();
		// Rows of operation 99041 left by an earlier run go first.
		clean();
		long now = System.currentTimeMillis();
		// One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
		long day = 24L * 60 * 60 * 1000;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO PKI_AuditConfiguration (OPERATION_ID, AUDIT_TYPE) VALUES (99041, 'SSL')");
			// Now minus 5 days lies inside the 90-day window; now minus 200 days, on the next row,
			// lies outside it.
			st.execute("INSERT INTO PKIAudit (USERNAME, OPERATIONAUDITTIME, OPERATIONTYPE, OPERATION_ID, REASON) VALUES ('ratest_recent', " + (now - 5 * day) + ", 'Certificate added', 99041, 'ratest')");
			st.execute("INSERT INTO PKIAudit (USERNAME, OPERATIONAUDITTIME, OPERATIONTYPE, OPERATION_ID, REASON) VALUES ('ratest_old', " + (now - 200 * day) + ", 'Certificate added', 99041, 'ratest')");
		}
	}

	@AfterAll
	static void clean() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM PKIAudit WHERE OPERATION_ID = 99041");
			st.execute("DELETE FROM PKI_AuditConfiguration WHERE OPERATION_ID = 99041");
		}
	}

	@Test
	void theCertificateAuditListsOnlyTheLastNinetyDays() throws Exception {
		// The build stops at the edition's licence check after 6504 is in the map.
		LicenceRefusal.assertRefusal(() -> new RiskAnalysis().constructReports());
		// The map entry for 6504 is read after the refusal. Its SQL expressions are replaced with
		// null criteria, so the query runs as the report defines it.
		String query = QueryReportUtils.replaceSQLExpressionsAndAddSPCriteria(RiskAnalysis.riskAnalysisReportsHashMap.get(6504L).pgSqlQuery, null, null, false);
		List<String> users = new ArrayList<String>();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) {
				// The Description column carries the REASON, and 'ratest' marks this test's rows.
				if ("ratest".equals(rs.getString("Description"))) {
					users.add(rs.getString("User Name"));
				}
			}
		}
		assertEquals(List.of("ratest_recent"), users);
	}
}
