/*
 * Updates a criteria-based resource group from a submitted form. Numbered condition_N, operator_N
 * and valuefield_N parameters are collected into parallel lists of column, operator and value,
 * joined by AND or OR logic. Before saving, the stored criteria are read, and both old and new
 * sets are rendered as match-all or match-any strings for the audit reason. The group's members
 * are then deleted, the group row updated and the criteria saved again. The audit, the help-desk
 * setting and, for an MSP organisation, replication to clients follow.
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
import com.adventnet.passtrix.resourcegroup.utils.ResourceGroupDBUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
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

public class EditCriteriaGroup extends DefaultViewController implements WebConstants
{
    private static Logger log = Logger.getLogger(EditCriteriaGroup.class.getName());
    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception
    {
          // GROUPID must parse as a number; the stored criteria are read with it before any other
          // check, so a bad value throws ahead of the group 1 test.
          String sysName = request.getParameter("group");
          String sysId = request.getParameter("GROUPID");
          ArrayList oldTableName = PersistenceHandler.getCriteriaTableName(new Long(sysId));
          ArrayList oldCriteria = PersistenceHandler.getGroupCriteria(new Long(sysId));
          ArrayList oldCriteriaValue = PersistenceHandler.getCriteriaValue(new Long(sysId));
          String oldLogic = ResourceGroupDBUtil.getCriteriaExpression(new Long(sysId));
          ArrayList<String> oldValues = new ArrayList<String>();
          String oldValueString = new String();
          String newValueString = new String();
          // Group 1 is never edited here; the attempt is audited as unauthorized access and a
          // forbidden response is returned.
          if(sysId.equals("1"))
          {
            AuthorizationUtil.unauthorizedAccessAudit(request);
            return WebViewAPI.sendResponse(request, response, false, AuditConstants.accessForbidden, null);
          }
          String noHelpDeskRetrievalParam = request.getParameter("NoHelpDeskRetrieval");
          boolean noHelpDeskRetrieval = false;
          // Only the exact value "on", which a checked HTML checkbox sends by default, turns
          // noHelpDeskRetrieval on.
          if(noHelpDeskRetrievalParam != null && noHelpDeskRetrievalParam.equals("on"))
          {
              noHelpDeskRetrieval = true;
          }
          boolean isSuccess = true;
          String userName = PasstrixliteUtil.getUserName(request);
          Long userId = PersistenceHandler.getUserId(request);
          String sysDesc = request.getParameter("desc");
          String policy = request.getParameter("RuleCriteria");
          String ipAddress = ClientUtil.getRemoteHost(request);
          viewCtx.getModel().getViewName();
          new Long(request.getParameter("len"));
          Set<String> paramsKeySet = request.getParameterMap().keySet();
            String patternToMatch = "condition_(\\d+)";
            Pattern pattern = Pattern.compile(patternToMatch);
            // Takes the digits after condition_ from every parameter name; condition_12 yields 12.
            // Because find() is used, any name containing condition_ followed by digits counts,
            // and repeated ids collapse to one. The comparator sets the order in which rows are
            // saved.
            List<String> validIdNumbers = paramsKeySet.stream()
                                                      .map(pattern::matcher)
                                                      .filter(Matcher::find)
                                                      .map(matcher -> matcher.group(1))
                                                      .distinct()
                                                      .sorted(new SortUtil.StringSortComparatorWithInteger())
                                                      .collect(Collectors.toList());
            /*
            Determine whether the logic is AND/OR
            */
          String logic = "and";
          String temp = request.getParameter("andor");
          // Any andor value other than "or", including a missing one, leaves the logic as AND.
          if(temp != null && temp.equals("or"))
          {
              logic = "or";
          }
            ArrayList tableName = new ArrayList();
            ArrayList criteria = new ArrayList();
            ArrayList criteriaValue = new ArrayList();
            // Parent is required. A nonzero parent takes its level from
            // NestedGroupUtils.getParentLevel, while a top-level group (0) keeps level 0.
            long parent = new Long(request.getParameter("Parent")).longValue(); 
            long level = 0;
            if( parent!= 0)
            {
                level = NestedGroupUtils.getParentLevel(parent);
            }
            ArrayList<String> newValues = new ArrayList<String>();
             for(String id : validIdNumbers)
             {
                String condition = request.getParameter("condition_"+id);
                String operator = request.getParameter("operator_"+id);
                String value = request.getParameter("valuefield_"+id);
                // The operator stored and audited is whatever PMPUtils.isValidOperatorValue
                // returns, not the raw parameter.
                operator=PMPUtils.isValidOperatorValue(operator);
                // Rows with no condition, a condition of CHOOSE in any case, or no value field are
                // skipped together. This keeps the three lists the same length and aligned by
                // index.
                if(condition != null && !"CHOOSE".equals(condition.toUpperCase()))
                {
                    if(value != null)
                      {
                        tableName.add(condition);
                        criteria.add(operator);
                        // For the long-valued resource and account columns, a non-numeric value is
                        // cleared before it is stored and audited.
                        if((condition.startsWith("Ptrx_Resource@COLUMN_LONG")||condition.startsWith("Ptrx_Account@COLUMN_LONG")) && !MSPUtil.isNumeric(value))
                        {
                          value="";
                        }
                        criteriaValue.add(value);
                        // The audit text drops everything up to and including "@"; a condition T@C
                        // with operator op and value 5 becomes "C op 5".
                        String newCriteriaString = new StringBuilder(condition.substring(condition.indexOf("@") + 1,condition.length())).append(" ").append(operator).append(" ").append(value).toString();
                        newValues.add(newCriteriaString);
                    }
                }
            }
               // The three stored lists are read by the same index, so they must be equal in
               // length. Each entry is rendered the same way as the new ones, giving a
               // like-for-like audit comparison.
               for(int index = 0; index < oldTableName.size(); index++)
               {
                   String columnName = (String)oldTableName.get(index) ;
                   columnName = columnName.substring(columnName.indexOf("@") + 1,columnName.length());
                   String oldCriteriaString = new StringBuilder(columnName).append(" ").append((String)oldCriteria.get(index)).append(" ").append((String)oldCriteriaValue.get(index)).toString();
                   oldValues.add(oldCriteriaString);
               }
             // Any stored expression other than "and", ignoring case, is shown as match-any.
             if("and".equalsIgnoreCase(oldLogic))
             {
               oldValueString = new StringBuilder(I18NUtil.getMsg("java.criteria_group.match_all")).append(" ").append(oldValues.toString()).toString();
             }
               else
             {
               oldValueString = new StringBuilder(I18NUtil.getMsg("java.criteria_group.match_any")).append(" ").append(oldValues.toString()).toString();
               }
               if("and".equalsIgnoreCase(logic))
        {
          newValueString = new StringBuilder(I18NUtil.getMsg("java.criteria_group.match_all")).append(" ").append(newValues.toString()).toString();
        }
          else
        {
          newValueString = new StringBuilder(I18NUtil.getMsg("java.criteria_group.match_any")).append(" ").append(newValues.toString()).toString();
          }
          String auditReason = I18NUtil.getMsg("java.criteria_group.criteria_changed_from_to", new String[]{oldValueString, newValueString});
            // Members are removed before the group and its criteria are rewritten. The old name is
            // read before updateGroup, so replication receives the name the group had before this
            // edit.
            PersistenceHandler.deleteCriteriaGroupMembers(sysId);
            String resGrpOldName    = PMPUtils.getGroupName(Long.valueOf(sysId));
            PersistenceHandler.updateGroup(sysName, sysDesc,policy, new Long(sysId), parent, level);
            PersistenceHandler.addGroupByCriteriaSerialized(new Long(sysId),tableName,criteria,criteriaValue,logic,ResourceGroupConstants.NEW_DYNAMIC_GROUP_CRITERIA_QUERY);
            PersistenceHandler.resourceAudit(sysName+I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"),I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceGroupModified, auditReason);
            HelpDeskUtil.updateResGroupHelpDeskDisable(Long.valueOf(sysId), noHelpDeskRetrieval, false, false, userName, ipAddress);
            // Replication runs only when MSP is enabled and the current thread carries an MSP
            // organisation. It receives the same new criteria lists that were saved locally.
            if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())
            {
                MSPReplicator.getInstance().editResourceGroupInClients(Long.valueOf(sysId), resGrpOldName, sysName, sysDesc, policy, userId, parent, level,ResourceGroupConstants.DYNAMIC_GROUP_TYPE, tableName,criteria,criteriaValue,logic,ResourceGroupConstants.NEW_DYNAMIC_GROUP_CRITERIA_QUERY);
            }
            return WebViewAPI.sendResponse(request, response, isSuccess, I18NUserUtil.getMsg("java.EditResourceGroup.Group__sysName__has", sysName), null);
    }

}
