/*
 * Narrows the report-list query that the parent controller supplies, based on the view name. Views
 * whose names start with ComplainceReportLV_AllSections_ get an inner join against a derived table
 * of report IDs that belong to the module in the MODID request parameter. Views whose names start
 * with QueryReportLV_ get criteria built from the login user, the current user ID and the SUBMODID
 * parameter. Any other view gets the cloned query back unchanged.
 */
package com.adventnet.passtrix.client.table.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.CSRTableControllerImpl;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class QueryReportsTableListController extends CSRTableControllerImpl implements WebConstants{

    private static Logger log =Logger.getLogger(QueryReportsTableListController.class.getName());

	@Override
	protected SelectQuery fetchAndCacheSelectQuery (ViewContext viewCtx) throws Exception {


				String viewName = viewCtx.getModel().getViewName();
				HttpServletRequest request = viewCtx.getRequest();
				Long userId = PersistenceHandler.getUserId(request);
				// Cloning first means the joins and criteria added below go onto a copy, not onto
				// the query object the superclass returns.
				SelectQuery query =  (SelectQuery)super.fetchAndCacheSelectQuery(viewCtx).clone();

				String loginUser = AuthUtil.getUserCredential().getLoginName();

				//For filtering based on module...
				if(viewName.startsWith("ComplainceReportLV_AllSections_")){


					// The alias t1 must match the name given to the DerivedTable below, or this
					// REPORTID reference will not resolve.
					Criteria crit3 = new Criteria(Column.getColumn("t1","REPORTID"), Column.getColumn("Ptrx_DefaultQueryReports","REPORTID"), QueryConstants.EQUAL);

					// The subquery collects distinct REPORTIDs whose submodule belongs to the
					// module in MODID, reached through two inner joins from submodule to module.
					SelectQuery query1 = new SelectQueryImpl(new Table("Ptrx_ComplainceModuleQueryReports"));
					Criteria crit4 = new Criteria(Column.getColumn("Ptrx_ComplainceModuleQueryReports","SUBMODULE_ID"), Column.getColumn("Ptrx_CRSubModule","SUBMODULE_ID"), 0);
					Join join4 = new Join(new Table("Ptrx_ComplainceModuleQueryReports"), new Table("Ptrx_CRSubModule"),crit4, Join.INNER_JOIN);
					query1.addJoin(join4);

					Criteria crit5 = new Criteria(Column.getColumn("Ptrx_CRSubModule","MODULE_ID"), Column.getColumn("Ptrx_CRModule","MODULE_ID"), 0);
					Join join5 = new Join(new Table("Ptrx_ComplainceModuleQueryReports"), new Table("Ptrx_CRModule"),crit5, Join.INNER_JOIN);
					query1.addJoin(join5);

					query1.setDistinct(true);
					query1.addSelectColumn(Column.getColumn("Ptrx_ComplainceModuleQueryReports","REPORTID"));
					query1.setCriteria(new Criteria(Column.getColumn("Ptrx_CRModule","MODULE_ID"), request.getParameter("MODID"), QueryConstants.EQUAL));

					DerivedTable dtab0 = new DerivedTable("t1", query1);
					Join join3 = new Join(new Table("Ptrx_CRViewCreated"),dtab0,crit3, Join.INNER_JOIN);
					query.addJoin(join3);
					// Returning early means this branch adds only the join and leaves the clone's
					// existing criteria as they are.
					return query;
				}
				//If its report Leftside navigation view
				else if(viewName.startsWith("QueryReportLV_")){

					String submodid = request.getParameter("SUBMODID");
					
					Criteria userIdCriteria = new Criteria(new Column("Ptrx_CRViewCreated", "PRIVACY"),1, QueryConstants.EQUAL);
					Criteria createdbyCriteria = new Criteria(new Column("Ptrx_CRViewCreated", "CREATEDBY"),loginUser, QueryConstants.EQUAL);
					Criteria isSavedCriteria = new Criteria(new Column("Ptrx_CRViewCreated","ISCRSAVED"), true, QueryConstants.EQUAL);
					Criteria reportType = new Criteria(new Column("Ptrx_CRViewCreated", "REPORTTYPE"), 2, QueryConstants.EQUAL);
					// The chained calls apply the or first and then both ands: a report is listed
					// if it has PRIVACY 1 or was created by the login user, and it is also saved
					// and has REPORTTYPE 2.
					Criteria criteria = userIdCriteria.or(createdbyCriteria).and(isSavedCriteria).and(reportType);

					// The favourites view filters by the current user's ID, while every other
					// QueryReportLV_ view filters by the SUBMODID parameter.
					if("QueryReportLV_FavouriteView".equals(viewName)){
						criteria = criteria.and(new Criteria(new Column("Ptrx_FavouriteReports", "USER_ID"), userId, QueryConstants.EQUAL));
					}else{
						criteria = criteria.and(new Criteria(new Column("Ptrx_CRViewCreated", "SUBMODULE_ID"), submodid, QueryConstants.EQUAL));
					}
					// setCriteria replaces any criteria the clone already carried.
					query.setCriteria(criteria);
				}
				
				return query;
		}    
  
}
