/*
 * Terminates each SQL session listed in SQL_SESSIONS_LIST for a user who is logging out, looking
 * up each audit id's organization key in SQL_SESSIONS_MAP. In MSP mode the organization
 * thread-local is set from that key before each termination and cleared after it, so each session
 * is handled under its own organization.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogoutTerminateJob extends DefaultPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(LogoutTerminateJob.class.getName());

	public LogoutTerminateJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		try {
			String userName = properties.optString("USER_NAME");
			String ipAddress = properties.optString("IPADDRESS");
			ArrayList<String> sqlSessionList = properties.getArrayList("SQL_SESSIONS_LIST", String.class);
			HashMap<String, String> sqlSessionMap = properties.getHashMap("SQL_SESSIONS_MAP");

			for(int i = 0; i < sqlSessionList.size(); i ++) {
				String auditId = sqlSessionList.get(i);
				String orgKey = sqlSessionMap.get(auditId);
				// A per-session try: a failure on one audit id is logged, and the loop moves on to
				// the next session.
				try{
					if(MSPUtil.isMSPEnabled){
						String orgId = OrganizationUtil.getOrgIdForAgentKey(orgKey);
						PMPThreadLocal.setOrganization(orgId);
					}
					String recSessTable = MSPUtil.getRecordedSessionTableName();
					SQLPasswordUtil.terminateSQLSession(auditId, orgKey, recSessTable, userName, ipAddress);
				}catch(Exception e){
					LOGGER.log(Level.SEVERE, "Error while terminating SQL session " + auditId, e);
				}finally{
					// Runs after every session, whether it succeeded or failed, so no organization
					// setting carries into the next iteration or into later work on this thread.
					PMPThreadLocal.clearClientThreadSettings();
				}
			}
		}
		catch(Exception exception) {
			LOGGER.log(Level.SEVERE, "Error while running LogoutTerminateJob", exception);
		}
	}
}
