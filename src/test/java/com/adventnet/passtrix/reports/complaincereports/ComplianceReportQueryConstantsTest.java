/*
 * Seeds a read-only server, an audit operation type with its language mapping for language 1, and
 * two user audit rows dated 5 and 200 days back, all marked "crqtest". The test expands
 * LIST_OF_RO_SERVER_USER_AUDIT through QueryReportUtils, runs it as plain SQL and keeps only the
 * rows whose Reason is "crqtest". clean runs before seeding, to drop rows left by an earlier run,
 * and again after all tests.
 */
package com.adventnet.passtrix.reports.complaincereports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.reports.QueryReportUtils;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The read-only server user audit runs as the server runs query reports, against the local
 * PostgreSQL of security.properties with schema.sql applied.
 */
public class ComplianceReportQueryConstantsTest {

	@BeforeAll
	static void audit() throws Exception {
		TestSchema.apply();
		clean();
		Object serverId = TestSchema.update("INSERT INTO ptrx_serverinfo (server_dns, server_type) VALUES ('crqtest-ro', 'roserver') RETURNING serverid");
		Object confId = TestSchema.update("INSERT INTO ptrx_auditconfiguration (operation_type) VALUES ('crqtest user audit') RETURNING conf_id");
		TestSchema.update("INSERT INTO ptrx_languagemapping (baselanguage, languageid, translatedlanguage) VALUES ('crqtest user audit', 1, 'crqtest user audit')");
		// The ?::interval cast lets the age be passed as a string such as "5 days", so the
		// database computes lastaccessedtime from its own now().
		String insert = "INSERT INTO ptrx_useraudit (username, resourcename, operatedby, operationtype, server_id, reason, lastaccessedtime) VALUES (?, 'N/A', 'admin', ?, ?, 'crqtest', now() - ?::interval)";
		TestSchema.update(insert, "crqtest_recent", confId, serverId, "5 days");
		TestSchema.update(insert, "crqtest_old", confId, serverId, "200 days");
	}

	@AfterAll
	static void clean() throws Exception {
		// Audit rows are deleted first, then the mapping and the configuration, and the server
		// they point to last.
		TestSchema.update("DELETE FROM ptrx_useraudit WHERE reason = 'crqtest'");
		TestSchema.update("DELETE FROM ptrx_languagemapping WHERE baselanguage = 'crqtest user audit'");
		TestSchema.update("DELETE FROM ptrx_auditconfiguration WHERE operation_type = 'crqtest user audit'");
		TestSchema.update("DELETE FROM ptrx_serverinfo WHERE server_dns = 'crqtest-ro'");
	}

	@Test
	void theReadOnlyServerUserAuditListsOnlyTheLastNinetyDays() throws Exception {
		String query = QueryReportUtils.replaceSQLExpressionsAndAddSPCriteria(ComplianceReportQueryConstants.LIST_OF_RO_SERVER_USER_AUDIT, null, null, false);
		List<String> users = new ArrayList<String>();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) {
				if ("crqtest".equals(rs.getString("Reason"))) {
					users.add(rs.getString("User Name"));
				}
			}
		}
		// Only the 5-day row is expected, because the 200-day row lies outside the ninety days.
		assertEquals(List.of("crqtest_recent"), users);
	}
}
