/*
 * Checks that the criteria built for a dynamic resource group, as a user the group is shared with
 * sees them, accept a resource named by any of the group's logic rows. The test writes a group
 * owned by one id, a complete-access share to another id, a criteria row and two logic rows. Each
 * logic row holds one resource-name equality as JSON, and the test matches in-memory rows against
 * the built criteria.
 */
package com.adventnet.passtrix;

import static com.adventnet.passtrix.TestSchema.update;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.persistence.Row;

import org.junit.jupiter.api.Test;

/**
 * The criteria of a dynamic resource group as a user it is shared with sees them. Runs against
 * the local PostgreSQL of security.properties with schema.sql applied. Rows carry "pghtest".
 */
public class PasswordGroupHandlerTest {

	/**
	 * Serialises an equality on Ptrx_Resource.RESOURCENAME to the JSON text that a CRITERIAQUERY
	 * column holds.
	 */
	private static String resourceNamed(String name) {
		return QueryUtil.criteriaToJson(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), name, QueryConstants.EQUAL)).toString();
	}

	@Test
	void aResourceOfTheFirstCriteriaRowStaysForAUserTheGroupIsSharedWith() throws Exception {
		TestSchema.apply();
		long owner = 990931L, user = 990932L;
		long group = ((Number) update("INSERT INTO Ptrx_ResourceGroup (GROUPNAME, USERID) VALUES ('pghtest', ?) RETURNING GROUPID", owner)).longValue();
		try {
			update("INSERT INTO Ptrx_ResGrpUser (GROUPID, SHAREDUSERID, ACCESSTYPE) VALUES (?, ?, 'complete')", group, user);
			update("INSERT INTO Ptrx_CriteriaGroup (GROUPID, TABLENAME, CRITERIA, CRITERIAVALUE) VALUES (?, 'Ptrx_Resource@RESOURCENAME', 'is', 'pghtest')", group);
			// Both logic rows carry the same LOGICVALUE, so criteria kept from only the last row
			// would refuse pghtest-a.
			update("INSERT INTO Ptrx_CriteriaGroupLogic (GROUPID, LOGICVALUE, CRITERIAQUERY) VALUES (?, '1', ?)", group, resourceNamed("pghtest-a"));
			update("INSERT INTO Ptrx_CriteriaGroupLogic (GROUPID, LOGICVALUE, CRITERIAQUERY) VALUES (?, '1', ?)", group, resourceNamed("pghtest-b"));
			Criteria criteria = PasswordGroupHandler.getCriteriaQuery(user, group, Column.getColumn("Ptrx_Owner", "USERID"), "Ptrx_ResGrpUser");
			for (String name : new String[] {"pghtest-a", "pghtest-b"}) {
				Row resource = new Row("Ptrx_Resource");
				resource.set("RESOURCENAME", name);
				Row resourceOwner = new Row("Ptrx_Owner");
				resourceOwner.set("USERID", owner);
				Row share = new Row("Ptrx_ResGrpUser");
				share.set("GROUPID", group);
				share.set("ACCESSTYPE", "complete");
				// The three rows stand for the resource, its owner and the share; the message
				// carries the criteria text so that a refusal shows what was built.
				assertTrue(criteria.matches(resource, resourceOwner, share), name + " in " + criteria);
			}
		} finally {
			// Runs even when an assertion fails, so no "pghtest" group is left behind for a later
			// run.
			update("DELETE FROM Ptrx_ResourceGroup WHERE GROUPNAME = 'pghtest'");
		}
	}
}
