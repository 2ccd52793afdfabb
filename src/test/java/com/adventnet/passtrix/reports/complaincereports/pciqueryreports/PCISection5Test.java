/*
 * Seeds one resource named "pcis5test" with an operating system, a membership row and a
 * remote-application mapping. It then builds report 5404 through PCISection5 and runs that
 * report's PostgreSQL query. constructReports is expected to be refused at the licence check, but
 * only after 5404 is in the static pciSection5ReportDetailsHashMap, and that is how the test gets
 * the report. For the seeded row, the values of the columns in displayColumnList are compared with
 * the four seeded values.
 */
package com.adventnet.passtrix.reports.complaincereports.pciqueryreports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.QueryReportUtils;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The remote application report (5404) runs as the server runs it, against the local PostgreSQL of
 * security.properties with schema.sql applied.
 */
public class PCISection5Test {

	@BeforeAll
	static void resource() throws Exception {
		TestSchema.apply();
		clean();
		// Each text column gets a distinct value, so a column filled from the wrong field shows up
		// in the assertion.
		Object resourceId = TestSchema.update("INSERT INTO ptrx_resource (resourcename, resourcedesc, location) VALUES ('pcis5test', 'pcis5test description', 'pcis5test location') RETURNING resourceid");
		Object osId = TestSchema.update("INSERT INTO ptrx_resourcesystem (operatingsystem) VALUES ('pcis5test os') RETURNING osid");
		TestSchema.update("INSERT INTO ptrx_resourcesystemmembers (osid, resourceid) VALUES (?, ?)", osId, resourceId);
		TestSchema.update("INSERT INTO amp_remote_applications_mapping (resource_id) VALUES (?)", resourceId);
	}

	@AfterAll
	static void clean() throws Exception {
		// Dependent rows are found through the resource name, because the ids generated while
		// seeding are not kept.
		TestSchema.update("DELETE FROM amp_remote_applications_mapping WHERE resource_id IN (SELECT resourceid FROM ptrx_resource WHERE resourcename = 'pcis5test')");
		TestSchema.update("DELETE FROM ptrx_resourcesystemmembers WHERE resourceid IN (SELECT resourceid FROM ptrx_resource WHERE resourcename = 'pcis5test')");
		TestSchema.update("DELETE FROM ptrx_resourcesystem WHERE operatingsystem = 'pcis5test os'");
		TestSchema.update("DELETE FROM ptrx_resource WHERE resourcename = 'pcis5test'");
	}

	@Test
	void theRemoteApplicationReportFillsEveryColumnItsHeaderNames() throws Exception {
		// The build stops at the edition's licence check after 5404 is in the map.
		LicenceRefusal.assertRefusal(() -> new PCISection5().constructReports());
		CustomReportDetails report = PCISection5.pciSection5ReportDetailsHashMap.get(5404L);
		String query = QueryReportUtils.replaceSQLExpressionsAndAddSPCriteria(report.pgSqlQuery, null, null, false);
		List<String> values = new ArrayList<String>();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) {
				if ("pcis5test".equals(rs.getString("Resource Name"))) {
					// Columns are read by their display names in list order, so the expected list
					// follows displayColumnList: name, operating system, location, description.
					for (Object column : report.displayColumnList) {
						values.add(rs.getString((String) column));
					}
				}
			}
		}
		assertEquals(List.of("pcis5test", "pcis5test os", "pcis5test location", "pcis5test description"), values);
	}
}
