/*
 * Creates a dynamic resource group whose members are chosen by criteria rows posted as numbered
 * condition_N, operator_N and valuefield_N parameters. It rejects a group name the current user
 * already has, and parses each usable row into three parallel lists. It then stores the group
 * first so the returned record id can key the serialized criteria, the audit entry and the
 * help-desk setting. When MSP mode applies, it replays the same group definition to client
 * organizations.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddGroupByCriteria extends DefaultViewController implements WebConstants
{
	
	private static Logger log = Logger.getLogger(AddGroupByCriteria.class.getName());
	
	@Override
	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest req, HttpServletResponse res, String eventName) throws Exception
	{
		// Boolean.parseBoolean gives false for a missing parameter or for any value other than
		// "true" (case ignored).
		boolean noHelpDeskRetrieval = Boolean.parseBoolean(req.getParameter("NoHelpDeskRetrieval"));
		String sysName = req.getParameter("critgroup");
		boolean isSuccess = true;
		String sysDesc = req.getParameter("critdesc");
		String policy = req.getParameter("RuleCriteria");
		// A missing or non-numeric ParentCriteria throws NumberFormatException here, before
		// anything is stored. A value of 0 means the group has no parent.
		long parent = new Long(req.getParameter("ParentCriteria")).longValue();
		String userName = PasstrixliteUtil.getUserName(req);
		Long user_id = PasstrixliteUtil.getUserId();
		String ip = ClientUtil.getRemoteHost(req);
		// "len" must still be a valid number
		new Long(req.getParameter("len"));
		
		Set<String> paramsKeySet = req.getParameterMap().keySet();
		// find() matches anywhere in the key. For keys condition_2, condition_10 and operator_2,
		// the ids are "2" and "10"; distinct() drops repeats, and the custom comparator fixes the
		// order in which rows are added.
		String patternToMatch = "condition_(\\d+)";
		Pattern pattern = Pattern.compile(patternToMatch);
		List<String> validIdNumbers = paramsKeySet.stream()
			.map(pattern::matcher)
			.filter(Matcher::find)
			.map(match -> match.group(1))
			.distinct()
			.sorted(new SortUtil.StringSortComparatorWithInteger())
			.collect(Collectors.toList());
		
		// Conditions are joined with "or" only when the parameter is exactly "or". Every other
		// value, including null, gives "and".
		String andor = "and";
		String temp = req.getParameter("andor");
		if(temp!=null && temp.equals("or"))
		{
			andor="or";
		}
		// These three lists are filled together, one entry each per accepted row, so index i in
		// all three describes the same condition.
		ArrayList tablename = new ArrayList();
		ArrayList criteria = new ArrayList();
		ArrayList criteriavalue = new ArrayList();
		long level = 0L;
		int rc = 0;
		// The name check is scoped to the current user id. A duplicate goes to the failure
		// response in the else branch and stores nothing.
		boolean isExists = PersistenceHandler.ResourceGroupCheck(sysName,user_id);
		String actionName = viewCtx.getModel().getViewName();
		if(parent !=0 )
		{
			// The nesting level stays 0 for a top-level group. Otherwise it comes from the parent
			// group.
			level = NestedGroupUtils.getParentLevel(parent);	
		}
			if (!isExists)
			{
				for(String id : validIdNumbers)
					{
						String condition=req.getParameter("condition_"+id);
						String operator=req.getParameter("operator_"+id);
						String value=req.getParameter("valuefield_"+id);
						// A row is skipped if its condition is missing or is the placeholder
						// "CHOOSE" in any case, or if its operator or value is missing.
						if(condition!=null && !"CHOOSE".equals(condition.toUpperCase()) && value != null && operator != null)
						{
							// The operator stored is whatever PMPUtils.isValidOperatorValue
							// returns, not the raw request value.
							operator = PMPUtils.isValidOperatorValue(operator);
							tablename.add(condition);
							criteria.add(operator);
							// For the long-valued resource and account columns, a non-numeric
							// value is stored as an empty string, so the row is kept but its value
							// is blanked.
							if((condition.startsWith("Ptrx_Resource@COLUMN_LONG") || condition.startsWith("Ptrx_Account@COLUMN_LONG")) && !MSPUtil.isNumeric(value))
							{
								value="";
							}

							criteriavalue.add(value);
						}
				
                    }

			// The lists grow together, so they are all empty exactly when no row was accepted. The
			// method then aborts with an exception instead of creating a group with no criteria.
			if(tablename.isEmpty() || criteria.isEmpty() || criteriavalue.isEmpty()){
				log.severe("Error while adding criteria group as condition or operator or value is empty.");
				throw new Exception("Harmful content has been detected.");//NoI18N
			}
   				// addGroup must run first, because its record id keys the criteria, the help-desk
   				// update and nothing else here has that id.
   				Long recordid = PersistenceHandler.addGroup(sysName,sysDesc,policy,user_id,parent,level,ResourceGroupConstants.DYNAMIC_GROUP_TYPE);
   				PersistenceHandler.addGroupByCriteriaSerialized(recordid,tablename,criteria,criteriavalue,andor,ResourceGroupConstants.NEW_DYNAMIC_GROUP_CRITERIA_QUERY);
   		        PersistenceHandler.resourceAudit(sysName+I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"),I18NUtil.getMsg("java.AddAccountAction.NA"),userName,ip,AuditConstants.resourceGroupAdded);
   		        HelpDeskUtil.updateResGroupHelpDeskDisable(recordid, noHelpDeskRetrieval, false, false, userName, ip); //No I18N
                // Replication to clients happens only when MSP is enabled and the current thread
                // carries an MSP organization. It reuses the already filtered lists.
                if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())
                {
                    MSPReplicator.getInstance().addResourceGroupInClients(sysName, sysDesc, policy, user_id, parent, level, ResourceGroupConstants.DYNAMIC_GROUP_TYPE, tablename, criteria, criteriavalue, andor, ResourceGroupConstants.NEW_DYNAMIC_GROUP_CRITERIA_QUERY);
                }                   		
				return WebViewAPI.sendResponse(req, res,isSuccess,I18NUserUtil.getMsg("java.AddUserGroup.Group__sysName_has_been",sysName),null);
			}
		
		else
		{
			return WebViewAPI.sendResponse(req, res,false,I18NUserUtil.getMsg("java.AddUserGroup.Group__sysName_already_exists",sysName),null);
		}
	}	
}
