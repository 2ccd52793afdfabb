/*
 * Tests two ResourceTabHandler queries against the database. The helpers write resources, each
 * with an owner, an OS membership, one account and its password. They also write criteria groups
 * of one owner, shared with a user, each taking in one resource by exact name. One test builds the
 * export select for two groups and compares the resource ids it returns. The other gets the
 * computed query for a proxy request and looks for a criteria value in its text.
 */
package com.adventnet.passtrix;

import static com.adventnet.passtrix.TestSchema.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.util.QueryUtil;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * The resources of the criteria groups that the password inventory export takes in. Runs against
 * the local PostgreSQL of security.properties with schema.sql applied. Rows carry "rthtest".
 */
public class ResourceTabHandlerTest {

	/** A criteria group of the owner's, shared with the user, that takes in the resource of the given name. */
	private static long criteriaGroup(long owner, long user, String resourceName) throws Exception {
		// Read-only is the default access for a group shared this way.
		return criteriaGroup(owner, user, resourceName, "readonly");
	}

	private static long criteriaGroup(long owner, long user, String resourceName, String accessType) throws Exception {
		long group = ((Number) update("INSERT INTO Ptrx_ResourceGroup (GROUPNAME, USERID) VALUES (?, ?) RETURNING GROUPID", resourceName, owner)).longValue();
		// This share row also stores the owner in USERID.
		update("INSERT INTO Ptrx_ResGrpUser (GROUPID, SHAREDUSERID, USERID, ACCESSTYPE) VALUES (?, ?, ?, ?)", group, user, owner, accessType);
		update("INSERT INTO Ptrx_CriteriaGroup (GROUPID, TABLENAME, CRITERIA, CRITERIAVALUE) VALUES (?, 'Ptrx_Resource@RESOURCENAME', 'is', ?)", group, resourceName);
		// The logic row holds, as JSON, the same equality as the criteria row's "is" value.
		update("INSERT INTO Ptrx_CriteriaGroupLogic (GROUPID, LOGICVALUE, CRITERIAQUERY) VALUES (?, '1', ?)", group,
				QueryUtil.criteriaToJson(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), resourceName, QueryConstants.EQUAL)).toString());
		return group;
	}

	/** A resource of the owner's with one account. */
	private static long resource(long owner, String name, long osId) throws Exception {
		long resource = ((Number) update("INSERT INTO Ptrx_Resource (RESOURCENAME) VALUES (?) RETURNING RESOURCEID", name)).longValue();
		long password = ((Number) update("INSERT INTO Ptrx_Password (DESCRIPTION) VALUES ('rthtest') RETURNING PASSWDID")).longValue();
		update("INSERT INTO Ptrx_Account (RESOURCEID, LOGINNAME, PASSWDID) VALUES (?, 'rthtest', ?)", resource, password);
		update("INSERT INTO Ptrx_Owner (RESOURCEID, USERID) VALUES (?, ?)", resource, owner);
		// Every resource joins the OS id given by the caller; the test takes that id from
		// Ptrx_ResourceSystem.
		update("INSERT INTO Ptrx_ResourceSystemMembers (RESOURCEID, OSID) VALUES (?, ?)", resource, osId);
		return resource;
	}

	@Test
	void theResourcesOfEveryCriteriaGroupReachTheExport() throws Exception {
		TestSchema.apply();
		long owner = 990941L, user = 990942L;
		// Needs at least one row in Ptrx_ResourceSystem: on an empty table MIN gives null and
		// longValue throws.
		long osId = ((Number) TestSchema.value("SELECT MIN(OSID) FROM Ptrx_ResourceSystem")).longValue();
		try {
			Set<Long> expected = new TreeSet<>();
			expected.add(resource(owner, "rthtest-a", osId));
			expected.add(resource(owner, "rthtest-b", osId));
			// Group ids joined by a comma, for example "101,102"; the export must take in both
			// groups, not only the first.
			String groups = criteriaGroup(owner, user, "rthtest-a") + "," + criteriaGroup(owner, user, "rthtest-b");
			SelectQuery query = ResourceTabHandler.getCriteriaSelectQuery("t", groups, false, true);
			// Only t.resid is selected, so each result row gives one resource id.
			query.addSelectColumn(Column.getColumn("t", "resid", "resid"));
			Set<Long> found = new TreeSet<>();
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
					ResultSet rs = st.executeQuery(RelationalAPI.getInstance().getSelectSQL(query))) {
				while (rs.next()) {
					found.add(rs.getLong(1));
				}
			}
			// Sets are compared, so the order of rows and a resource repeated across groups do not
			// matter.
			assertEquals(expected, found);
		} finally {
			update("DELETE FROM Ptrx_ResourceGroup WHERE GROUPNAME LIKE 'rthtest%'");
			// These subqueries find their resources by name, so the Ptrx_Resource rows are deleted
			// last.
			update("DELETE FROM Ptrx_ResourceSystemMembers WHERE RESOURCEID IN (SELECT RESOURCEID FROM Ptrx_Resource WHERE RESOURCENAME LIKE 'rthtest%')");
			update("DELETE FROM Ptrx_Owner WHERE RESOURCEID IN (SELECT RESOURCEID FROM Ptrx_Resource WHERE RESOURCENAME LIKE 'rthtest%')");
			update("DELETE FROM Ptrx_Account WHERE LOGINNAME = 'rthtest'");
			update("DELETE FROM Ptrx_Password WHERE DESCRIPTION = 'rthtest'");
			update("DELETE FROM Ptrx_Resource WHERE RESOURCENAME LIKE 'rthtest%'");
		}
	}

	@Test
	void aUsersDisabledResourcesQueryKeepsADollarSignOfItsCriteria() throws Exception {
		TestSchema.apply();
		long owner = 990941L, user = 990943L;
		// Adds a login row under the user's id, with the name that the request gives as its remote
		// user.
		update("INSERT INTO aaalogin (user_id, name, domainname) VALUES (?, 'rthtest-user', '-')", user);
		// Answers only getRemoteUser and getParameter("GROUPID"); every other call gets null,
		// which a method with a primitive return type could not unbox.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
				(proxy, method, args) -> switch (method.getName()) {
					case "getRemoteUser" -> "rthtest-user";
					case "getParameter" -> "GROUPID".equals(args[0]) ? "disabled resources" : null;
					default -> null;
				});
		try {
			// A complete-access group whose name and criteria value are both "rthtest$1".
			criteriaGroup(owner, user, "rthtest$1", "complete");
			String query = ResourceTabHandler.getComputedQuery(request);
			assertNotNull(query);
			// In a java.util.regex replacement, "$1" is read as a group reference, so this checks
			// that the text reaches the query exactly as written.
			assertTrue(query.contains("rthtest$1"), query);
		} finally {
			update("DELETE FROM aaalogin WHERE user_id = ?", user);
			update("DELETE FROM Ptrx_ResourceGroup WHERE GROUPNAME LIKE 'rthtest%'");
		}
	}
}
