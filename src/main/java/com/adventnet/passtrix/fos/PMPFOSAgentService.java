/*
 * Service hooked into the server lifecycle that does failover work only when the system property
 * pmp.FOSService is set. create loads fosagent.conf and registers a shutdown hook named by its
 * fosServiceName. start then hands the optional takeover-file path to TakeoverAction, which audits
 * a fresh install or a primary-to-secondary takeover and deletes the takeover file. create must
 * run before start, because start reads the props field that create fills.
 */
package com.adventnet.passtrix.fos;

import com.adventnet.mfw.service.Service;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.FOSUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.clustering.failover.FOSAgentShutdownHook;
import com.zoho.clustering.util.MyProperties;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPFOSAgentService implements Service {
	private static Logger logger = Logger.getLogger(PMPFOSAgentService.class.getName());
	private String fosAgentConfFile;
	private MyProperties props;
	/**
	 * Set only when create fails to load its configuration, and it stops start from running the
	 * takeover step.
	 */
	private boolean failureFlag = false;

	public PMPFOSAgentService() {
		String serverhome = isValid(PasstrixliteUtil.getSystemProperty("server.dir")) ? PasstrixliteUtil.getSystemProperty("server.dir") : PasstrixliteUtil.getSystemProperty("server.home");
		String fosconfFolder = serverhome + File.separator + "fos" + File.separator + "conf" + File.separator;
		// Default path under the server home; setFosAgentConfFile must be called before create to
		// change which file is loaded.
		fosAgentConfFile = fosconfFolder + "fosagent.conf";
	}

	public String getFosAgentConfFile() {
		return this.fosAgentConfFile;
	}

	public void setFosAgentConfFile(String fosAgentConfFileArg) {
		this.fosAgentConfFile = fosAgentConfFileArg;
	}

	@Override
	public void create(DataObject dobj) throws Exception {
		try {
			if (PasstrixliteUtil.getSystemProperty("pmp.FOSService") != null) {
				logger.log(Level.INFO, "FOSAgentService.create() invoked");
				props = new MyProperties(fosAgentConfFile);
				String fosServiceName = props.value("clustering.fosagent.fosServiceName");
				logger.log(Level.INFO, "FOS Service Name : " + fosServiceName);
				// The hook is registered with the JVM, so it runs at JVM shutdown, not in stop or
				// destroy.
				Thread hook = new FOSAgentShutdownHook(fosServiceName);
				Runtime.getRuntime().addShutdownHook(hook);
			}
		} catch (Exception e) {
			failureFlag = true;
			logger.log(Level.INFO, fosAgentConfFile + " not found. The exception is " + e);
		}
	}

	@Override
	public void destroy() {
		if (PasstrixliteUtil.getSystemProperty("pmp.FOSService") != null) {
			logger.log(Level.INFO, "FOSAgentService.destroy() invoked");
		}

	}

	@Override
	public void start() throws Exception {
		// props is non-null only if create ran under the same property and did not fail, which the
		// failureFlag check also covers.
		if (PasstrixliteUtil.getSystemProperty("pmp.FOSService") != null && !failureFlag) {
			logger.log(Level.INFO, "FOSAgentService.start() invoked");
			TakeoverAction.execute(props.optionalValue("clustering.fosagent.takeoverFile"));
		}
	}

	@Override
	public void stop() {
		if (PasstrixliteUtil.getSystemProperty("pmp.FOSService") != null) {
			logger.log(Level.INFO, "FOSAgentService.stop() invoked");
		}
	}

	static boolean isValid(Object value) {
		return value != null && !value.equals("null") && !value.equals("");
	}

	private static class TakeoverAction {

		/**
		 * A null path returns at once. Later failures, including the audit calls, are logged at
		 * INFO and never rethrown.
		 */
		private static void execute(String takeoverFilePath) {
			try {
				if (takeoverFilePath == null) {
					return;
				}
				
				/** Reading the FOS agent configuration */
				
				final String serverhome = isValid(PasstrixliteUtil.getSystemProperty("server.dir")) ? PasstrixliteUtil.getSystemProperty("server.dir") : PasstrixliteUtil.getSystemProperty("server.home");
				final String fosconfFolder = serverhome + File.separator + "fos" + File.separator + "conf" + File.separator;
				final String fosAgentConfFile = fosconfFolder + "fosagent.conf";
				// Reloads fosagent.conf from the server home, not from the path held by the
				// service instance, so the setter does not affect this read.
				final MyProperties props = new MyProperties(fosAgentConfFile);
				// A missing key defaults to "false", and any value other than a case-insensitive
				// "true" parses as false.
				final String freshInstall =props.value("fos.pmp.installed.freshstart", "false");
				boolean freshStartFOS = Boolean.parseBoolean(freshInstall);

				
				/** Validation for takeoverfile */
				final File takeoverFile = new File(takeoverFilePath);
				// With no takeover file, a fresh start gets an "installed" audit with nodeId and
				// standbyId and a conf reset; otherwise nothing happens.
				if (!takeoverFile.exists())
				{
					logger.log(Level.INFO, "Takeover File doesn't exist");
					
					if(freshStartFOS)
					{
						PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),"System", ClientUtil.getServerName(), AuditConstants.failoverServiceEnabled, I18NUserUtil.getMsg("pmp.fos.installed",props.value("nodeId"),props.value("standbyId")));
						
						FOSUtils.resetFOSAgentConfFile();
					}
					return;
				}
				
				
				/** Fresh start fos Flag handling */
				
				if(freshStartFOS)
				{
					// The fresh-start reset also runs when a takeover file exists, before the
					// takeover audits.
					FOSUtils.resetFOSAgentConfFile();
				}

				logger.log(Level.INFO, "Takeover file [{0}] present", takeoverFile.getName());
				final MyProperties takeoverProps = new MyProperties(takeoverFile);

				/* Audit the primary node going down and the secondary node taking over */
				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),"System", ClientUtil.getServerName(), AuditConstants.failoverServiceDown, I18NUserUtil.getMsg("pmp.fos.PrimaryNodeDown",getStandbyIP(takeoverProps)));
				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),"System", ClientUtil.getServerName(), AuditConstants.failoverServiceAlive, I18NUserUtil.getMsg("pmp.fos.SecondaryNodeUp",getMasterIP(takeoverProps),getStandbyIP(takeoverProps)));
				
				// Deleting the file means the next start sees no takeover unless a new file is
				// written; an exception thrown earlier leaves it in place.
				if (takeoverFile.delete())
				{
					logger.log(Level.INFO, "Takeover File deleted");
				} 
				else 
				{
					logger.log(Level.INFO, "Takeover File delete FAILED - " + takeoverFile.canWrite());
				}
			} catch (Exception exp) {
				logger.log(Level.INFO, "Exception in Takeover File management. The exception is " + exp);
			}
		}
		
		
		private static String getMasterIP(final MyProperties takeoverProps)
		{
			final String masterIP = takeoverProps.value("nodeId");
			return masterIP;
		}
		private static String getStandbyIP(final MyProperties takeoverProps)
		{
			final String primaryURL = takeoverProps.value("masterURL");
			final String primaryIP = primaryURL.substring(primaryURL.indexOf("//") + 2, primaryURL.lastIndexOf(":"));
			return primaryIP;
		}
	}
}
