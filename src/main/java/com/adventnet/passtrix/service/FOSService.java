/*
 * Service lifecycle hook that runs a failover agent only on Windows when the pmp.FOSService system
 * property is ON. It does no work for RAM-only editions, and in create and start it also does no
 * work in cloud mode. create stores the OS and property checks in static flags that destroy, start
 * and stop read later, so create must run first. When the agent is not enabled on a Windows
 * install, start instead reads the agent config file for a fresh-start marker, writes an uninstall
 * audit entry and resets that file.
 */
package com.adventnet.passtrix.service;

import com.adventnet.mfw.service.Service;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fos.PMPFOSAgentService;
import com.adventnet.passtrix.utils.FOSUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.clustering.util.MyProperties;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FOSService implements Service {

	private static Logger logger = Logger.getLogger(FOSService.class.getName());
	private static PMPFOSAgentService fos_service;
	private static boolean isWindows = false;
	private static boolean isFOSEnabled = false;

	@Override
	public void create(DataObject dobj) throws Exception {
		if(FeatureEditionMapper.isRAMOnly() || StandAloneUtils.IS_CLOUD)return;
		String osname = PasstrixliteUtil.getSystemProperty("os.name");
		Boolean isAMP = FeatureEditionMapper.isRAMOnly();
		if(isAMP)return;

		logger.log(Level.INFO, "FOS Service" + osname);
		// Matching ignores case: an os.name such as "Windows Server" lowercases to text that
		// contains "windows".
		osname = osname.toLowerCase();
		if(osname.indexOf("windows") != -1) {
			logger.log(Level.INFO, "FOS Service - Windows Installation");
			isWindows = true;
		}
		
		String fosService = PasstrixliteUtil.getSystemProperty("pmp.FOSService");
        logger.log(Level.INFO, "FOS Service - "+fosService);
        // Only the exact, case-sensitive value ON enables the agent; a missing property or "on"
        // leaves it off.
        if(fosService != null && fosService.equals("ON")) {
        	logger.log(Level.INFO, "FOS Service Enabled");
        	isFOSEnabled = true;
        }
		
		// fos_service is assigned only here, so the later lifecycle methods call it only under
		// these same two flags.
		if(isWindows && isFOSEnabled) {
			fos_service = new PMPFOSAgentService();
			fos_service.create(dobj);
		}
	}

	@Override
	public void destroy() throws Exception {
		if(FeatureEditionMapper.isRAMOnly())return;
		// In cloud mode create returned before setting either flag, so this check alone keeps
		// destroy from touching the agent.
		if(isWindows && isFOSEnabled) {
			fos_service.destroy();
		}
	}
	
	/**
	 * Treats null, the literal text "null" and the empty string as absent, so a blank server.dir
	 * falls back to server.home.
	 */
	static boolean isValid(Object value) {
		return(value!= null && !value.equals("null")&& !value.equals(""));
	}

	@Override
	public void start() throws Exception {
		if(FeatureEditionMapper.isRAMOnly() || StandAloneUtils.IS_CLOUD)return;
		if(isWindows && isFOSEnabled) {
			fos_service.start();
		}else if(isWindows){
			String serverhome = isValid(PasstrixliteUtil.getSystemProperty("server.dir")) ? PasstrixliteUtil.getSystemProperty("server.dir") : PasstrixliteUtil.getSystemProperty("server.home");
			String fosconfFolder = serverhome+File.separator+"fos"+File.separator+"conf"+File.separator;
			String fosAgentConfFile = fosconfFolder + "fosagent.conf";
			MyProperties props = new MyProperties(fosAgentConfFile);
			// A missing key defaults to "false", and parseBoolean yields true only for "true" in
			// any letter case, so every other value skips the audit and reset.
			String freshInstall = props.value("fos.pmp.uninstalled.freshstart", "false");
			boolean freshStartFOS = Boolean.parseBoolean(freshInstall);
			if (freshStartFOS) {
				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", ClientUtil.getServerName(), AuditConstants.failoverServiceDisabled, I18NUserUtil.getMsg("pmp.fos.uninstalled", props.value("nodeId")));
				FOSUtils.resetFOSAgentConfFile();
			}
		}
	}

	@Override
	public void stop() throws Exception {
		if(FeatureEditionMapper.isRAMOnly())return;
		if(isWindows && isFOSEnabled) {
			fos_service.stop();
		}
	}
}
