/*
 * Runnable job that withdraws the agent key: it revokes the install key tied to the stored
 * AGENT_KEY value, sets AGENT_KEY to None and clears AGENT_KEY_ENDTIME in Ptrx_Configuration, then
 * cancels its own scheduled job by the KEY property.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.agent.AgentUtil;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentKeyDeletionTask extends DefaultPMPRunnable {
    String key;
    private static final Logger LOGGER = Logger.getLogger(AgentKeyDeletionTask.class.getName());
    public AgentKeyDeletionTask(PMPJSON properties) {
        super(properties);
    }

    @Override
    public void run() {
        // KEY defaults to null when absent; it is read before the try so the cancel call at the
        // end still has it if the updates fail.
        key = this.getProperties().optString("KEY", null);
        try {

            //SaaS Agent operations: GPO - starts here
            AgentUtil.getInstance().revokeInstallKeybyGPOKey(AgentPasswordResetHandler.getAgentKey("AGENT_KEY"));
            //SaaS Agent operations: GPO - ends here
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");

            Column column = new Column("Ptrx_Configuration", "CONFKEY");

            // 0: EQUAL comparison
            Criteria crit = new Criteria(column, "AGENT_KEY", 0);
            query.setCriteria(crit);
            query.setUpdateColumn("CONFVALUE", "None");
            PersistenceHandler.persistence.update(query);

            UpdateQueryImpl queryForInterval = new UpdateQueryImpl("Ptrx_Configuration");

            Column columnForInterval = new Column("Ptrx_Configuration", "CONFKEY");

            // The second update clears the key's end time, so no expiry remains stored once the
            // key is gone.
            Criteria critForInterval = new Criteria(columnForInterval, "AGENT_KEY_ENDTIME", 0);
            queryForInterval.setCriteria(critForInterval);
            queryForInterval.setUpdateColumn("CONFVALUE", "");
            PersistenceHandler.persistence.update(queryForInterval);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage());
        }
        // This call sits outside the try, so the job is cancelled whether or not the key removal
        // succeeded.
        PasstrixAPIFactory.getThreadsApi().cancelJobWithStrictTime(key);

    }
}
