/*
 * Runs queries through RelationalAPI on one connection that is opened on first use and reused
 * across calls, keeping only the latest DataSet open. Each execute closes the previous result, so
 * callers must finish reading a DataSet before the next execute. Instances suit
 * try-with-resources, where close releases the open DataSet and then the connection.
 */
package com.adventnet.passtrix.fw.query;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.passtrix.organization.OrganizationUtil;

import java.sql.Connection;
import java.sql.SQLException;

public class SelectQueryUtil implements AutoCloseable {
	private Connection conn = null;
	private DataSet dataset = null;

	@Override
	public void close() throws SQLException {
		if (dataset != null) {
			dataset.close();
		}

		if (conn != null) {
			conn.close();
		}
	}

	public DataSet execute(final SelectQuery query) throws SQLException, QueryConstructionException {
		return executeQuery(query);
	}

	public DataSet execute(final UnionQuery query) throws SQLException, QueryConstructionException {
		return executeQuery(query);
	}

	/**
	 * The connection is fetched on the first execute and kept; later calls reuse it until close.
	 */
	private DataSet executeQuery(final Query query) throws SQLException, QueryConstructionException {
		RelationalAPI relapi = RelationalAPI.getInstance();
		if (this.conn == null) {
			this.conn = relapi.getConnection();
		}

		// Closing here invalidates any DataSet returned by an earlier call on this instance.
		if (this.dataset != null) {
			this.dataset.close();
		}

		this.dataset = relapi.executeQuery(query, this.conn);

		return this.dataset;
	}

	@Deprecated
	public DataSet execute(final String query) throws SQLException, QueryConstructionException {
		RelationalAPI relapi = RelationalAPI.getInstance();
		if (this.conn == null) {
			this.conn = relapi.getConnection();
		}

		if (this.dataset != null) {
			this.dataset.close();
		}

		this.dataset = relapi.executeQuery(query, this.conn);

		return this.dataset;
	}

	/**
	 * A null orgId returns null without touching the database. Otherwise the lambda calls the
	 * SelectQuery overload inside OrganizationUtil.doThisForGivenOrg with orgId, and the result is
	 * cast back to DataSet.
	 */
	public DataSet execute(final SelectQuery query, final Long orgId) throws Exception {
		if (orgId == null) {
			return null;
		}

		final SelectQuery finalQuery = query;
		return (DataSet) OrganizationUtil.doThisForGivenOrg(
				varArgs -> {
					return SelectQueryUtil.this.execute(finalQuery);
				},
				orgId
			);
	}

	/**
	 * With false this is a plain execute. With true the same query runs inside
	 * OrganizationUtil.doThisWhileSkippingOrganizationFilter.
	 */
	public DataSet execute(final SelectQuery query, final boolean skipMspCriteria) throws Exception {
		if (!skipMspCriteria) {
			return execute(query);
		}

		final SelectQuery finalQuery = query;
		return (DataSet) OrganizationUtil.doThisWhileSkippingOrganizationFilter(
				varArgs -> {
					return SelectQueryUtil.this.execute(finalQuery);
				}
		);
	}
}
