/*
 * Carries per-request context from the thread that creates a task to the thread that runs it. Each
 * factory reads PMPThreadLocal values on the calling thread at creation time and captures them in
 * the returned Thread or Runnable. It writes them back on the worker before the work runs and
 * clears them in a finally block, so pooled threads do not keep another task's organisation. MSP
 * values are restored only when MSPUtil.isMSPEnabled is true, while the SSO session id, where
 * captured, is always restored. createRunnableForAllOrgs instead runs one job once per client
 * organisation.
 */
package com.adventnet.passtrix.fw.thread;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.fw.thread.Logger.PMPThreadsLogger;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.manageengine.passtrix.framework.Threads.PMPRunnable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Threads {

    private static Logger log = Logger.getLogger(Threads.class.getName());

    /**
     * The returned thread is not started. Context is captured now on the caller's thread, so a
     * later start still uses the caller's organisation and flags as they were at this call.
     */
    public static Thread createThread(final String threadName, final PMPUtils.MethodDelegation methodCaller) {
        final String isClientCall = PMPThreadLocal.getIsClientCall();
        final String currOrgId = MSPUtil.getOrgIdFromThreadLocal();
        final String isMSPUser = PMPThreadLocal.getIsMSPUser();
        final String isMSPAdmin = PMPThreadLocal.getIsMSPAdmin();
        final String skipOrgFilter = PMPThreadLocal.getSkipOrganizationFilter();
        final String customString = PMPThreadLocal.getCustomString();
        final HashMap<String, String> customVariables = PMPThreadLocal.getCustomVariables();
        final HashMap<String, Object> customObjects = PMPThreadLocal.getCustomObjects();
        Thread returnThread = new Thread(threadName) {
            public void run() {
                if (MSPUtil.isMSPEnabled) {
                    PMPThreadLocal.setIsClientCall(isClientCall);
                    PMPThreadLocal.setOrganization(currOrgId);
                    PMPThreadLocal.setIsMSPUser(isMSPUser);
                    PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
                    PMPThreadLocal.setSkipOrganizationFilter(skipOrgFilter);
                    PMPThreadLocal.setCustomString(customString);
                    PMPThreadLocal.setCustomVariables(customVariables);
                    PMPThreadLocal.setCustomObjects(customObjects);
                }
                try {
                    // The delegate receives an array holding a single null element. Any Exception
                    // is logged with its stack trace instead of escaping the thread.
                    methodCaller.callThisMethod(new Object[]{null});
                } catch (Exception e) {
                    Threads.log.log(Level.SEVERE, e.getMessage(), e);
                } finally {
                    // Custom variables and objects are cleared whether or not MSP is enabled,
                    // while client settings are cleared only under MSP.
                    if (MSPUtil.isMSPEnabled) {
                        PMPThreadLocal.clearClientThreadSettings();
                    }
                    PMPThreadLocal.clearCustomVariablesFromThread();
                    PMPThreadLocal.clearCustomObjectsFromThread();
                }
            }
        };
        return returnThread;
    }

    /**
     * Unlike createThread, this also captures the SSO session id from PassTrixFilter's thread
     * local, which is restored and removed on every run regardless of MSP.
     */
    public static Runnable createRunnable(final Runnable runner) {

        final String isClientCall = PMPThreadLocal.getIsClientCall();
        final String currOrgId = MSPUtil.getOrgIdFromThreadLocal();
        final String isMSPUser = PMPThreadLocal.getIsMSPUser();
        final String isMSPAdmin = PMPThreadLocal.getIsMSPAdmin();
        final String skipOrgFilter = PMPThreadLocal.getSkipOrganizationFilter();
        final String customString = PMPThreadLocal.getCustomString();
        final HashMap<String, String> customVariables = PMPThreadLocal.getCustomVariables();
        final HashMap<String, Object> customObjects = PMPThreadLocal.getCustomObjects();
        final String sessionSSO = PassTrixFilter.sessionIDSSOFromCookie.get();

        Runnable returnRunnable = () -> {
            try {
                if (MSPUtil.isMSPEnabled) {
                    PMPThreadLocal.setIsClientCall(isClientCall);
                    PMPThreadLocal.setOrganization(currOrgId);
                    PMPThreadLocal.setIsMSPUser(isMSPUser);
                    PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
                    PMPThreadLocal.setSkipOrganizationFilter(skipOrgFilter);
                    PMPThreadLocal.setCustomString(customString);
                    PMPThreadLocal.setCustomVariables(customVariables);
                    PMPThreadLocal.setCustomObjects(customObjects);
                }
                PassTrixFilter.sessionIDSSOFromCookie.set(sessionSSO);
                runner.run();
            } catch (Exception exception) {
                Threads.log.log(Level.SEVERE, exception.getMessage(), exception);
            } finally {
                // Runs even when the runner throws. The org id is cleared unconditionally, so a
                // pool thread reused by a later task starts without it.
                PassTrixFilter.sessionIDSSOFromCookie.remove();
                PMPThreadLocal.clearOrgIdFromThread();
                if (MSPUtil.isMSPEnabled) {
                    PMPThreadLocal.clearClientThreadSettings();
                }
            }
        };
        return returnRunnable;
    }

    /**
     * The client organisation map is read once, when the runnable is built, so organisations added
     * later are not visited. preRun and postRun run once around the whole loop; with an empty map,
     * only they run.
     */
    public static Runnable createRunnableForAllOrgs(PMPRunnable jobObj) {
        HashMap<String, String> clientOrgDetails = OrganizationUtil.getInstance().getClientOrgDispNames();
        return () -> {
            long startTime = System.currentTimeMillis();
            jobObj.preRun();
            Iterator<String> orgKeyItr = clientOrgDetails.keySet().iterator();
            while (orgKeyItr.hasNext()) {
                String cliOrgId = orgKeyItr.next();
                // Each organisation has its own try, so a failure for one is logged and the loop
                // moves on to the next. CLIENT_ORG_ID in the job's properties is overwritten on
                // every pass and holds the last organisation afterwards.
                try {
                    // Marks a client call with the organisation filter not skipped. For example,
                    // org "5" runs with isClientCall "true", skipOrgFilter "false", org id "5" and
                    // custom string CLIENT_REPLICATION_THREAD.
                    setThreadLocal("true", "false", cliOrgId, "CLIENT_REPLICATION_THREAD");
                    jobObj.getProperties().put("CLIENT_ORG_ID", cliOrgId);
                    jobObj.run();
                } catch (Exception exp) {
                    PMPThreadsLogger.logIt(jobObj, "Exception occurrrrrrrrrrred " + exp.getMessage());
                    log.log(Level.SEVERE, exp.getMessage(), exp);
                } finally {
                    // Clearing after every organisation keeps one org's context out of the next
                    // iteration and out of later tasks on this thread.
                    PMPThreadLocal.clearOrgIdFromThread();
                    PMPThreadLocal.clearClientThreadSettings();
                    PMPThreadLocal.clearCustomStingFromThread();
                }
            }
            jobObj.postRun();
            PMPThreadsLogger.logIt(jobObj, "Task took: " + (System.currentTimeMillis() - startTime) + " milliseconds");
        };
    }

    /**
     * Clears any previous org id before setting the new one. A null customString removes the
     * existing custom string instead of storing null.
     */
    public static void setThreadLocal(String isClientCall, String skipOrgFilter, String clientOrgId,
                                      String customString) {
        PMPThreadLocal.clearOrgIdFromThread();
        PMPThreadLocal.setIsClientCall(isClientCall);
        PMPThreadLocal.setSkipOrganizationFilter(skipOrgFilter);
        PMPThreadLocal.setOrganization(clientOrgId);
        if (customString != null) {
            PMPThreadLocal.setCustomString(customString);
        } else {
            PMPThreadLocal.clearCustomStingFromThread();
        }
    }

    /**
     * Context is captured only when MSP is enabled; otherwise every field is null and nothing is
     * restored on the worker. The session id is captured either way. If capture throws, the
     * exception is logged and null is returned instead of a runnable.
     */
    public static Runnable createRunnable(final PMPRunnable runner) {

        try {
            final String isClientCall;
            final String currOrgId;
            final String isMSPUser;
            final String isMSPAdmin;
            final String skipOrgFilter;
            final String customString;
            final HashMap<String, String> customVariables;
            final HashMap<String, Object> customObjects;
            if (MSPUtil.isMSPEnabled) {
                isClientCall = PMPThreadLocal.getIsClientCall();
                currOrgId = MSPUtil.getOrgIdFromThreadLocal();
                isMSPUser = PMPThreadLocal.getIsMSPUser();
                isMSPAdmin = PMPThreadLocal.getIsMSPAdmin();
                skipOrgFilter = PMPThreadLocal.getSkipOrganizationFilter();
                customString = PMPThreadLocal.getCustomString();
                customVariables = PMPThreadLocal.getCustomVariables();
                customObjects = PMPThreadLocal.getCustomObjects();
            } else {
                isClientCall = null;
                currOrgId = null;
                isMSPUser = null;
                isMSPAdmin = null;
                skipOrgFilter = null;
                customString = null;
                customVariables = null;
                customObjects = null;
            }
            final String sessionSSO = PassTrixFilter.sessionIDSSOFromCookie.get();
            Runnable returnRunnable = () -> {
                try {
                    long startTime = System.currentTimeMillis();
                    // preRun is called before the captured context is applied, so it sees whatever
                    // the worker thread already holds.
                    runner.preRun();
                    if (MSPUtil.isMSPEnabled) {
                        PMPThreadLocal.setIsClientCall(isClientCall);
                        PMPThreadLocal.setOrganization(currOrgId);
                        PMPThreadLocal.setIsMSPUser(isMSPUser);
                        PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
                        PMPThreadLocal.setSkipOrganizationFilter(skipOrgFilter);
                        PMPThreadLocal.setCustomString(customString);
                        PMPThreadLocal.setCustomVariables(customVariables);
                        PMPThreadLocal.setCustomObjects(customObjects);
                    }
                    PassTrixFilter.sessionIDSSOFromCookie.set(sessionSSO);
                    runner.run();
                    runner.postRun();
                    PMPThreadsLogger.logIt(runner, "Task took: " + (System.currentTimeMillis() - startTime) + " milliseconds");
                } catch (Exception exception) {
                    PMPThreadsLogger.logIt(runner, "Exception occurrrrrrrrrrred " + exception.getMessage());
                    // Logged by message only, without the stack trace, unlike the Runnable
                    // overload.
                    Threads.log.log(Level.SEVERE, exception.getMessage());
                } finally {
                    PassTrixFilter.sessionIDSSOFromCookie.remove();
                    PMPThreadLocal.clearOrgIdFromThread();
                    if (MSPUtil.isMSPEnabled) {
                        PMPThreadLocal.clearClientThreadSettings();
                    }
                }
            };
            return returnRunnable;
        } catch (Exception exception) {
            Threads.log.log(Level.SEVERE, exception.getMessage());
            return null;
        }

    }
}
