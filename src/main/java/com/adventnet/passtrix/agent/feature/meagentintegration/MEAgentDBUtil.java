/*
 * Reads and writes the PMP_ME_AGENT_INFO table, which maps an agent id to an ME agent id and an
 * auth token.
 */
package com.adventnet.passtrix.agent.feature.meagentintegration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Logger;

public class MEAgentDBUtil {
	private static final Logger LOGGER = Logger.getLogger(MEAgentDBUtil.class.getName());
	
	/**
	 * Deletes any existing rows for the agent before inserting, so each agent keeps a single
	 * mapping. The ME_AGENT_ID is then read back from the row after update; if it is null,
	 * unboxing into the long local throws NullPointerException.
	 */
	public static Long addAuthokenMappingforMEAgent(Long agentId, String authtoken) throws Exception {
		long meAgentId = -1;
		Criteria criteria = new Criteria(new Column("PMP_ME_AGENT_INFO", "AGENT_ID"), agentId, 0);
		PersistenceHandler.delete(criteria);
		DataObject agentDO = PersistenceHandler.getNewDO();
		Row agentRowEntry = new Row("PMP_ME_AGENT_INFO");
		agentRowEntry.set("AGENT_ID", agentId);
		agentRowEntry.set("AUTHTOKEN", authtoken);
		agentDO.addRow(agentRowEntry);
		PersistenceHandler.update(agentDO);
		meAgentId = (Long) agentRowEntry.get("ME_AGENT_ID");
		return meAgentId;
	}

	public static boolean validateAuthtoken(String meAgentId, String authtoken) throws Exception {
		Criteria idCriteria = new Criteria(new Column("PMP_ME_AGENT_INFO", "ME_AGENT_ID"), meAgentId, 0);
		Criteria authotkenCriteria = new Criteria(new Column("PMP_ME_AGENT_INFO", "AUTHTOKEN"), authtoken, 0);
		Criteria combinedCriteria = idCriteria.and(authotkenCriteria);
		// A count above zero means a row matches both the id and the token at once.
		long count = PersistenceHandler.getRowCount("PMP_ME_AGENT_INFO", combinedCriteria, "ME_AGENT_ID");
		if (count > 0) {
			return true;
		}
		return false;
	}

	public static Long getAssociatedAgentIdForMeAgentId(String meAgentId) {
		// -1 is returned both when no row matches and when any exception is caught and logged.
		long agentId = -1;
		try {
			Criteria idCriteria = new Criteria(new Column("PMP_ME_AGENT_INFO", "ME_AGENT_ID"), meAgentId, 0);
			DataObject agentDO = PersistenceHandler.getObjects("PMP_ME_AGENT_INFO", idCriteria);
			if (!agentDO.isEmpty()) {
				Row agentRow = agentDO.getRow("PMP_ME_AGENT_INFO");
				agentId = (Long) agentRow.get("AGENT_ID");
			}
		} catch (Exception ex) {
			LOGGER.severe(" Exception from getAssociatedAgentIdForMeAgentId " + ex);
		}
		return agentId;
	}
}
