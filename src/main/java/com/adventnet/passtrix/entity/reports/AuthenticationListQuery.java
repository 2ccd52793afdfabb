/*
 * Builds a report query that lists authentication methods, each with an ISENABLED column made from
 * a constant function value. One branch reads module names from AaaPamModule under three name
 * conditions, and three more branches each emit a fixed label. The four branches are unioned,
 * wrapped in the derived table Ptrx_AuthenticationList, and re-selected by alias.
 */
package com.adventnet.passtrix.entity.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthenticationListQuery
{
	private static final Logger LOGGER = Logger.getLogger(AuthenticationListQuery.class.getName());

		public static SelectQuery getAuthenticationLisViewSQLQuery ()
		{
			try
			{
				SelectQuery subQuery = new SelectQueryImpl(new Table("AaaPamModule", "AaaPamModule"));
				subQuery.addSelectColumn(Column.getColumn("AaaPamModule", "NAME", "AUTHNAME"));

				// This constant column is built once and reused as the second select column of all
				// four branches, so they share one ISENABLED definition. Each branch lists
				// AUTHNAME first and ISENABLED second, so the union's columns line up by position.
				Column dummyCol =Column.createFunction("DUMMY_COL",new Object[]{""});
				dummyCol.setType(12);
				dummyCol.setColumnAlias("ISENABLED");
				subQuery.addSelectColumn(dummyCol);

				// The three NAME conditions, each using comparator 1, are chained with and(), so a
				// row must meet all three to appear.
				subQuery.setCriteria(new Criteria(Column.getColumn("AaaPamModule", "NAME"), "AccountValidator", 1).and(new Criteria(Column.getColumn("AaaPamModule", "NAME"), "PasswordValidator", 1)).and(new Criteria(Column.getColumn("AaaPamModule", "NAME"), "SessionAuditor", 1)));

				SelectQuery subQuery2 = new SelectQueryImpl(new Table("AaaPamModule", "AaaPamModule"));
				// This branch has no criteria, so it yields its constant label once for every
				// AaaPamModule row before the union combines the rows. The same holds for the next
				// two branches.
				Column dummyCol2 =Column.createFunction("DUMMY_COL",new Object[]{"Two Factor Authentication"});
				dummyCol2.setType(12);
				dummyCol2.setColumnAlias("AUTHNAME");
				subQuery2.addSelectColumn(dummyCol2);
				subQuery2.addSelectColumn(dummyCol);

				SelectQuery subQuery3 = new SelectQueryImpl(new Table("AaaPamModule", "AaaPamModule"));
				Column dummyCol3 =Column.createFunction("DUMMY_COL",new Object[]{"Smart Card"});
				dummyCol3.setType(12);
				dummyCol3.setColumnAlias("AUTHNAME");
				subQuery3.addSelectColumn(dummyCol3);
				subQuery3.addSelectColumn(dummyCol);



				SelectQuery subQuery4 = new SelectQueryImpl(new Table("AaaPamModule", "AaaPamModule"));
				Column dummyCol4 =Column.createFunction("DUMMY_COL",new Object[]{"SAMLAuthenticator"});
				dummyCol4.setType(12);
				dummyCol4.setColumnAlias("AUTHNAME");
				subQuery4.addSelectColumn(dummyCol4);
				subQuery4.addSelectColumn(dummyCol);


				// The result of each union() call is assigned back to union3, so each later branch
				// builds on the earlier ones.
				UnionQuery union3 = new UnionQueryImpl(subQuery,subQuery2,false);
				union3 = union3.union(subQuery3,false);
				union3 = union3.union(subQuery4,false);
				String derivedTableName = "Ptrx_AuthenticationList";

				// The outer select reads the union through its aliases, so renaming AUTHNAME or
				// ISENABLED in any branch must be matched here.
				SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName,union3));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"AUTHNAME","AUTHNAME"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"ISENABLED","ISENABLED"));

				return finalQuery;
			}
			catch(Exception e)
			{
				// On any exception the method logs and returns null instead of a query, so callers
				// must check for null.
				LOGGER.log(Level.SEVERE,"Exception occurred at getAuthenticationLisViewSQLQuery(): ", e.getMessage());
				return null;
			}

		}
}
