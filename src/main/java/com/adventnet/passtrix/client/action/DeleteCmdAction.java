/*
 * Deletes the custom CLI commands whose ids arrive in the cmd_id request parameters and answers
 * through WebViewAPI with a success flag and a message. The ids are parsed to Long and their names
 * are collected for the audit entry. A lookup on Ptrx_Command_Sequence then decides whether any
 * Ptrx_Commands rows are deleted. Any exception, including one from a non-numeric id, is logged
 * and turned into a failed response that carries the exception message.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("rawtypes")
public class DeleteCmdAction extends Action {

	/**
	 * Log records go under AddResourceAction's logger name, not this class's.
	 */
	private static Logger log = Logger.getLogger(AddResourceAction.class.getName());

	@Override
	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {

		boolean isSuccess = false;
		String message = "";
		// The results of these three calls are not kept.
		ClientUtil.getRemoteHost(request);
		PasstrixliteUtil.getUserName(request);
		PersistenceHandler.getUserId(request);
		try
		{
			String cmdIdArr[] = AuthorizationUtil.getParameterValues(request, "cmd_id");
			StringBuilder cmdName=new StringBuilder();
			// A missing cmd_id parameter skips all work, leaving isSuccess false and the message
			// empty.
			if( cmdIdArr != null)
			{
				int l = cmdIdArr.length;
				Long cmdId[] = new Long[l];
				Long t;
				int j=0;
				for(int i = 0; i < l; i++)
				{
					t = Long.parseLong(cmdIdArr[i]);
					cmdId[i] = t;
					// Names are joined with a trailing space each, so two ids give "nameA nameB ".
					// That text is used both as the audit resource name and as the start of the
					// audit message.
					cmdName.append(CLICommandsUtil.getCmdName(t)+" ");
				}

				SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Command_Sequence"));
				query.addSelectColumn(Column.getColumn("Ptrx_Command_Sequence","SEQ_ID"));
				// 8 is the IN comparator
				query.setCriteria(new Criteria(Column.getColumn("Ptrx_Command_Sequence", "CMD_ID"), cmdId, 8));
				DataObject dataObject = PersistenceHandler.persistence.get(query);
				// isSuccess is still false at this point, so any Ptrx_Command_Sequence row that
				// references one of the ids stops the delete. The response then goes out with
				// false and an empty message.
				boolean doDelete = true;
				if(dataObject.containsTable("Ptrx_Command_Sequence") && !isSuccess)
					doDelete = false;

				if(doDelete)
				{	
					// All listed commands are removed with one IN criteria. After that the success
					// message and a single audit entry covering every collected name are produced.
					PersistenceHandler.delete(new Criteria(Column.getColumn("Ptrx_Commands", "CMD_ID"), cmdId, 8));
					isSuccess = true;
					message = I18NUserUtil.getMsg("java.CustomCli.cmdSet.delete", "Command");
					PersistenceHandler.resourceAudit(cmdName.toString(),PMPUtils.getAccountName(PasstrixliteUtil.getAccountID()),PasstrixliteUtil.getLoginName(),
							ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName()),AuditConstants.commandDeleted,cmdName.toString()+" "+
									I18NUtil.getMsg("java.CustomCli.cmdSet.delete", new String[]{"Command(s)"}));
				}
			}
		} catch(Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			isSuccess = false;
			message = e.getMessage();
		}
		
		WebViewAPI.sendResponse(request, response, isSuccess, message, null);
	}

}
