/*
 * Answers an organization search request with a JSON list of matching organizations, with the
 * user's favourites listed first and the rest after them. doGet checks the action, reads the
 * USE_ORG_NAME_IN_DDL setting into the static isOrgNameInDDL, and calls
 * getMatchingOrganizationNames. That method runs two queries cloned from one base query and turns
 * each row into an entry through getSearchObject. getSearchObject reads isOrgNameInDDL to decide
 * which name is shown, so the setting must be read before the list is built.
 */
package com.adventnet.passtrix.servlet;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientResponseUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AjaxServlet extends HttpServlet {

	private static final Logger LOGGER = Logger.getLogger(AjaxServlet.class.getName());
	/**
	 * Set on every search request and read for each entry by getSearchObject; being static, one
	 * value is shared by all requests to this servlet class.
	 */
	private static boolean isOrgNameInDDL = false;
	@Override
	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String action = request.getParameter("action");
		String search = request.getParameter("term");
		// The term is trimmed only when MSPUtil.isValid accepts it; otherwise it is passed on
		// unchanged.
		if (MSPUtil.isValid(search)) search = search.trim();

		JSONArray toRetArray = null;
		try {
			// Only the action searchOrganization, ignoring surrounding spaces, is handled; any
			// other or missing action throws here, and the catch below wraps that in the generic
			// error.
			if (action != null && action.trim().equals("searchOrganization")) {
				isOrgNameInDDL = PMPUtils.isSettingEnabled("USE_ORG_NAME_IN_DDL");
				LOGGER.log(Level.FINE, " search Organization String for {0} ", search);
				toRetArray = new JSONArray();
				getMatchingOrganizationNames(request, search, toRetArray);
				// The entries go to the client under the key "list" with status 200, even when the
				// array is empty.
				HashMap others = new HashMap();
				others.put("list", toRetArray);
				ClientResponseUtil.sendJSONResponse(response, HttpServletResponse.SC_OK, null, others);
			}else {
				throw new ServletException("action not supported." + action);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error trace..", e);
			throw new ServletException("Unable to proccess the request.",e);
		}
	}

	/**
	 * Fills the given array in place and returns that same array; the header entries, the
	 * favourites and then the other organizations are added in that order.
	 */
	private JSONArray getMatchingOrganizationNames(HttpServletRequest request,
			String searchStr, JSONArray arrToRet)
					throws Exception {

		String userName = PasstrixliteUtil.getUserName(request);
		Long userId = PersistenceHandler.getUserId(userName);
		SelectQuery selQuery1 = new SelectQueryImpl(new Table("Ptrx_OrganizationDetails"));

		// Every later condition is ANDed onto the criteria built for this user's id.
		Criteria overallCriteria = OrganizationUtil.User.managingOrgsSubQueryCriteria(userId);

		if (MSPUtil.isValid(searchStr)) {
			// The term is matched against either ORGANIZATIONNAME or LOGINURL; without a valid
			// term no name filter is added.
			Criteria orgNameCriteria = new Criteria(new Column("Ptrx_OrganizationDetails", "ORGANIZATIONNAME"), searchStr.trim(), 12, false);
			orgNameCriteria = orgNameCriteria.or(new Criteria(new Column("Ptrx_OrganizationDetails", "LOGINURL"), searchStr.trim(), 12, false));
			overallCriteria = overallCriteria.and(orgNameCriteria);
		}

		selQuery1.setCriteria(overallCriteria);

		selQuery1.addSelectColumn(new Column("Ptrx_OrganizationDetails", "ORGANIZATIONID"));
		selQuery1.addSelectColumn(new Column("Ptrx_OrganizationDetails", "ORGANIZATIONNAME"));
		selQuery1.addSelectColumn(new Column("Ptrx_OrganizationDetails", "LOGINURL"));

		// The sort is attached before the base query is cloned, so both result lists come back
		// ordered by LOGINURL.
		SortColumn sortcol2 = new SortColumn("Ptrx_OrganizationDetails", "LOGINURL", true, false);

		ArrayList<SortColumn> sortColumnsList = new ArrayList<SortColumn>();

		sortColumnsList.add(sortcol2);

		selQuery1.addSortColumns(sortColumnsList);

		// Subquery of the ORGANIZATIONIDs this user has in Ptrx_FavouriteOrganizations.
		SelectQuery favSubQuery = new SelectQueryImpl(Table.getTable("Ptrx_FavouriteOrganizations"));
		favSubQuery.addSelectColumn(Column.getColumn("Ptrx_FavouriteOrganizations", "ORGANIZATIONID"));
		favSubQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_FavouriteOrganizations", "USERID"), userId, 0));

		// favourite organizations of the user
		SelectQuery favOrgs = (SelectQuery) selQuery1.clone();
		// This clone and the one below differ only in the comparison code they apply to the
		// favourites subquery.
		favOrgs.setCriteria(
				favOrgs.getCriteria().and(
						new Criteria(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONID"),
								new DerivedColumn("ORGANIZATIONID", favSubQuery), 8) ));

		// remaining organizations
		SelectQuery notfavOrgs = (SelectQuery) selQuery1.clone();
		notfavOrgs.setCriteria(
				notfavOrgs.getCriteria().and(
						new Criteria(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONID"),
								new DerivedColumn("ORGANIZATIONID", favSubQuery), 9) ));



		// Counts every row added so far, so the header entries are added before the very first
		// organization row, whether it comes from the favourites or from the rest.
		int count = 1;
		DataObject orgDobj = PersistenceHandler.persistence.get(favOrgs);

		Iterator it = orgDobj.getRows("Ptrx_OrganizationDetails");
		String orgnDispName = null, orgnFullName = null, orgId = null, favorite = null;
		Row orgRow = null;
		while(it.hasNext()){
			orgRow = (Row)it.next();
			// LOGINURL serves as the display name and ORGANIZATIONNAME as the full name.
			orgnDispName = (String)orgRow.get("LOGINURL");
			orgnFullName = (String)orgRow.get("ORGANIZATIONNAME");
			orgId = String.valueOf(orgRow.get("ORGANIZATIONID"));
			favorite = "true";
			// For example, with 2 favourite and 3 other matches the array holds the MSP
			// organization, the localized heading, 2 entries with fav "true" and 3 with fav
			// "false": 7 in all. With no match at all, no header is added and the array stays
			// empty.
			if(count == 1) {
				String mspOrgId = OrganizationUtil.getMSPOrgId();
				String mspDispName = OrganizationUtil.getOrgDisplayName(mspOrgId);
				String mspOrgnFullName = OrganizationUtil.getOrganizationName(Long.valueOf(mspOrgId));

				arrToRet.put(getSearchObject(mspDispName, mspOrgId, mspOrgnFullName, String.valueOf(true), null));
				arrToRet.put(getSearchObject(I18NUserUtil.getMsg("jsp.index.client.orgs"), null, null, null, null));
			}
			JSONObject usrObj = getSearchObject(orgnDispName, orgId, orgnFullName, favorite, null);
			arrToRet.put(usrObj);
			count++;
		}
		orgDobj = PersistenceHandler.persistence.get(notfavOrgs);
		it = orgDobj.getRows("Ptrx_OrganizationDetails");

		while(it.hasNext()){
			orgRow = (Row)it.next();
			orgnDispName = (String)orgRow.get("LOGINURL");
			orgnFullName = (String)orgRow.get("ORGANIZATIONNAME");
			orgId = String.valueOf(orgRow.get("ORGANIZATIONID"));
			favorite = "false";
			// Reached with count 1 only when the favourites query returned no rows.
			if(count == 1) {
				String mspOrgId = OrganizationUtil.getMSPOrgId();
				String mspDispName = OrganizationUtil.getOrgDisplayName(mspOrgId);
				String mspOrgnFullName = OrganizationUtil.getOrganizationName(Long.valueOf(mspOrgId));
				arrToRet.put(getSearchObject(mspDispName, mspOrgId, mspOrgnFullName, String.valueOf(true), null));
				arrToRet.put(getSearchObject(I18NUserUtil.getMsg("jsp.index.client.orgs"), null, null, null, null));
			}
			JSONObject usrObj = getSearchObject(orgnDispName, orgId, orgnFullName, favorite, null);
			arrToRet.put(usrObj);
			count++;
		}
		return arrToRet;
	}

	/**
	 * Builds one list entry: label is HTML-encoded and fname is JavaScript-encoded, and which of
	 * the two names goes where depends on isOrgNameInDDL.
	 */
	private JSONObject getSearchObject(String label, String value, String fullName, String favorite, Map<String, Object> otherProps) throws Exception {
		if(fullName == null) {
			// The heading entry has no full name, so it carries its label in both fields.
			fullName = label;
		}
		JSONObject toRet = otherProps!=null ? new JSONObject(otherProps) : new JSONObject();
		// When the setting is on, the full organization name becomes the visible label, and the
		// display name moves to fname.
		if(isOrgNameInDDL) {
			toRet.put("fname", PasstrixliteUtil.encodeJavaScript(label));
			toRet.put("label", PasstrixliteUtil.encodeHTML(fullName));
		} else {
			toRet.put("label", PasstrixliteUtil.encodeHTML(label));
			toRet.put("fname", PasstrixliteUtil.encodeJavaScript(fullName));
		}
		toRet.put("value", value);
		toRet.put("fav", favorite);
		return toRet;
	}
}
