/*
 * Runs the server's service lifecycle: create reads the configured database type into
 * PersistenceHandler flags and decides whether this node sets ignore.scheduler, start runs the
 * startup sequence, stop shuts down SSHD and destroy records API user login activity. Start
 * branches three ways: cloud returns at once, isROServer nodes run only doJobsForROServerAndSDMS,
 * and others run commonForColdAndWarmStart, coldStartAtBegin, warmStart and coldStartAtEnd in that
 * order, with the cold-start steps guarded by PersistenceInitializer.isColdStart. The static
 * isMSPEdition flag and the PersistenceHandler flags are written early and read by later steps, so
 * create must run before start and the step order must be kept.
 */
package com.adventnet.passtrix.service;

import com.adventnet.cli.CLIResourceManager;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.Starter;
import com.adventnet.mfw.service.Service;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPDetails;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.UpdateCommandSequence;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
import com.adventnet.passtrix.appgateway.agMonitor.AppGatewayMonitor;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.client.controller.LicenseController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.db.HandlePostgresSuperUserPassword;
import com.adventnet.passtrix.dbconf.util.DBConfigurationUtil;
import com.adventnet.passtrix.diagnostictool.DiagnosticToolUtils;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.thread.Threads;
import com.adventnet.passtrix.integrations.ads.ADSFConnector;
import com.adventnet.passtrix.integrations.ads.ADSIntegrationUtil;
import com.adventnet.passtrix.notification.types.bellnotification.ConcurrentSessionUsersCount;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.role.RoleTree;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.schedule.TaskInputDBListener;
import com.adventnet.passtrix.sdk.SDKUtil;
import com.adventnet.passtrix.security.PMPSecurityUtil;
import com.adventnet.passtrix.security.score.ServerHardeningUtil;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.tasks.JVMMemoryHikeTimerTask;
import com.adventnet.passtrix.tasks.NotificationExecutor;
import com.adventnet.passtrix.threads.PMPThreadUtil;
import com.adventnet.passtrix.usages.Usages;
import com.adventnet.passtrix.user.handler.UserLoginActivityHandler;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.passtrix.utils.ADSyncDetails;
import com.adventnet.passtrix.utils.ActiveDirectoryUtil;
import com.adventnet.passtrix.utils.BackupUtil;
import com.adventnet.passtrix.utils.ConcurrentLoginUtil;
import com.adventnet.passtrix.utils.FOSUtils;
import com.adventnet.passtrix.utils.HAUtils;
import com.adventnet.passtrix.utils.LicenseUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.PMPBridge;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.passtrix.zerotrust.ZeroTrustDBListener;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.manageengine.ads.fw.util.ProductDataProvider;
import com.manageengine.appgateway.cli.service.ApplicationGatewayCliService;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.pmp.adsf.ADSFAccessImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PassTrixService implements Service {

	private static Logger out = Logger.getLogger(PassTrixService.class.getName());
	/**
	 * Written by commonForColdAndWarmStart from the license and read by coldStartAtBegin; it stays
	 * false until the first of these runs.
	 */
	private static boolean isMSPEdition = false;

	@Override
	public void create(DataObject serviceDO) throws Exception
    {
		out.log(Level.INFO, "Entering PassTrixService CreateService ");
		try {
			String dbType = PersistenceInitializer.getConfigurationValue("DBName");
			// The MSSQL match is case-sensitive after trimming while the Postgres match ignores
			// case, so "MSSQL" leaves isMSSQL false but "Postgres" sets isPGSQL.
			if((dbType != null) && dbType.trim().equals("mssql")){
				PersistenceHandler.isMSSQL = true;
			}
			if((dbType != null) && dbType.trim().equalsIgnoreCase("postgres")){
				PersistenceHandler.isPGSQL = true;
			}
			// isROServer and the slave flags are read right after this call.
			ClientUtil.serverStatus();
			out.log(Level.INFO, "isROServer = "+ClientUtil.isROServer);
			if(!ClientUtil.isROServer && !StandAloneUtils.IS_CLOUD){
				ServerUtil.verifyServerInfo();
			}
			// The scheduler is switched off on slave, MSSQL slave or isROServer nodes, and in
			// single-DB multi-server mode on a non-head server whose database is MSSQL or a
			// Postgres that is not bundled; a non-head server on bundled Postgres keeps it.
			if(ClientUtil.isSlave() || ClientUtil.isMSSQLSlave || ClientUtil.isROServer || ( (ServerUtil.isSingleDBMultiServerEnabled()) && !(ServerUtil.isHeadServer()) && ((PersistenceHandler.isPGSQL && !RelationalAPI.getInstance().getDBAdapter().isBundledDB()) || PersistenceHandler.isMSSQL)) )
			{
				System.setProperty("ignore.scheduler","true");
				out.log(Level.SEVERE, "ignore scheduler : "+PasstrixliteUtil.getSystemProperty("ignore.scheduler"));
			}
		} 
		catch(Exception ex)
		{
			// Only a message containing "Server starting Not Allowed" stops creation, rethrown as
			// a RuntimeException carrying the message alone; any other failure is logged and
			// create returns normally with whatever flags were set before it.
			if(ex!=null && ex.getMessage()!=null && ex.getMessage().indexOf("Server starting Not Allowed")!= -1){
				throw new RuntimeException(ex.getMessage());

			}
			out.log(Level.INFO, "Error while fetching HTTP  port ", ex);
		}
	}

	public void destroy() throws Exception
    {
		out.log(Level.INFO, "Entering PassTrixService DestroyService ");
		UserLoginActivityHandler.getInstance().updateAPIUserLoginActivity();
	}


	/**
	 * Builds the exception message and one line per stack frame of exp itself, replacing every
	 * occurrence of the database data key string with asterisks; causes are not walked. If the key
	 * cannot be fetched or is blank, text is written unmasked, and if building fails both traces
	 * are printed and "" is returned.
	 */
	public static String stackTraceToString(Exception exp){

		try {
			StringBuilder sBuilder=new StringBuilder();
			String dataBaseKey = "";
			try {
				dataBaseKey = PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()) ;
			} catch(Exception exception){
				out.log(Level.WARNING,exception.getMessage(),exception);
			}
			// remove db key from all stack trace elements
			if(dataBaseKey!=null && !dataBaseKey.trim().isEmpty()) {
				// String.valueOf turns a null message into "null" before replace is called on it.
				sBuilder.append(String.valueOf(exp.getMessage()).replace(dataBaseKey,"*********"));
			}
			else {
				sBuilder.append(exp.getMessage());
			}
			sBuilder.append("\n");
			for(StackTraceElement element : exp.getStackTrace())
			{
				if(dataBaseKey!=null && !dataBaseKey.trim().isEmpty()) {
					sBuilder.append(element.toString().replace(dataBaseKey,"*********"));
					sBuilder.append("\n");
				}
				else {
					sBuilder.append(element.toString());
					sBuilder.append("\n");
				}
			}
			return sBuilder.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			exp.printStackTrace();
			return "";
		}
	}

	@Override
	public void stop() throws Exception
    {
		out.log(Level.INFO, "Entering PassTrixService StopService ");
		out.log(Level.FINER, "Stop Service called for SSHD Service ");
		PMPAPIUtils.shutdownSSHD();
	}

	public void start() throws Exception
    {
		// Runs before the cloud check, so it happens on every start.
		PasstrixAPIFactory.getThreadsApi().onStart();
		// Cloud starts skip every startup step below, the webclient.conf write and the version
		// update.
		if(StandAloneUtils.IS_CLOUD){
			ClientUtil.setUserPerf();
			return ;
		}
		PMPBridge.createObject();
		try 
		{
			out.log(Level.INFO, "Entering PassTrixService StartService ");
			if(!ClientUtil.isROServer){
				// Order matters: the common step assigns state such as isMSPEdition and
				// ADSFConnector.meoneAccess that the later steps and the code after this block
				// read.
				commonForColdAndWarmStart();
				coldStartAtBegin();
				warmStart();
				coldStartAtEnd();
			}
			else{
				doJobsForROServerAndSDMS();
			}
		}
		catch (Exception ex)
		{
			// The masked trace is logged and a plain Exception with only the message is thrown;
			// the finally block still runs first.
			out.log(Level.SEVERE, stackTraceToString(ex));
			throw new Exception(ex.getMessage());
		}finally{
			// Edition changes are written to the database even when startup threw, but never on an
			// isROServer node.
			if(!ClientUtil.isROServer){
				LicenseController.setEditionChangesInDB();
			}
		}
		if(!(FeatureEditionMapper.isPAM())){
			FileOutputStream fos = null;
			String clientURL="https://"+ClientUtil.SERVERNAME.toLowerCase()+":"+ClientUtil.SERVERPORT+"/";
			System.setProperty("connect.protocol","https");
			System.setProperty("http.port", ClientUtil.SERVERPORT);
			if(MSPUtil.isMSPEnabled){
				clientURL = clientURL+OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getMSPOrgId());
			}
			try{
				System.setProperty("clientURL",clientURL);
				// The file in server.home/conf is overwritten on each start with the URL bytes in
				// the platform default charset; the web client opens only if that write succeeded,
				// since both share this try.
				fos = new FileOutputStream(new File(PasstrixliteUtil.getSystemProperty("server.home") +File.separator+ "conf" +File.separator+ "webclient.conf"));
				byte[] b = clientURL.getBytes();
				fos.write(b);
				fos.close();
				Starter.openWebClient();

			}
			catch(Exception e) {
				// A failed write or launch is only printed, so startup carries on to the
				// integration checks.
				e.printStackTrace();
			}
			finally {
				if(fos!=null) {
					try {
						fos.close();
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}

			// getMEProd is asked with true on non-PAM editions and with false on PAM ones; either
			// integration forces the IPv4 stack for the JVM.
			if(ADSIntegrationUtil.isADSFProductIntegrated(ADSFConnector.meoneAccess.getMEProd(true))){
				System.setProperty("java.net.preferIPv4Stack", "true");
				out.log(Level.INFO, "Loading -> java.net.preferIPv4Stack property as true as needed for AD360 integration");
			}   
		}
		if(FeatureEditionMapper.isPAM() && ADSIntegrationUtil.isADSFProductIntegrated(ADSFConnector.meoneAccess.getMEProd(false))){
			System.setProperty("java.net.preferIPv4Stack", "true");
			out.log(Level.INFO, "Loading -> java.net.preferIPv4Stack property as true as needed for Log360 integration");
		}
		// Reached only when nothing above threw, including on isROServer nodes.
		ServerUtil.updateServerStartUpVersion(ClientUtil.getServerName());
	}

	private void commonForColdAndWarmStart() throws Exception{
		// Security checks run before anything else in the startup sequence; on cold start the I18N
		// data and the bundled Postgres superuser password are set before PMPAPI.initializePMPED.
		PMPSecurityUtil.doSecurityChecks();
		if(PersistenceInitializer.isColdStart()){
			AuditUtils.populateI18NData();
			if(PersistenceHandler.isPGSQL && RelationalAPI.getInstance().getDBAdapter().isBundledDB()){
				HandlePostgresSuperUserPassword.setSuperUserPassword(HandlePostgresSuperUserPassword.getSuperUserPasswordFromDB());
			}
		}
		PMPAPI.initializePMPED();
		PKIDataIntegrationUtil.addServerCertificates();
		isMSPEdition = PMPLicenseUtil.isMSPEdition();
		if(isMSPEdition){
			MSPUtil.setIsMSP(true);
		}
		PrivacySettingUtil.clearTempFolders();
		if(!ClientUtil.isDemo){
			JVMMemoryHikeTimerTask.startJVMMemoryHikeTimerTask();
		}
		// start reads this field after the startup steps finish, when checking product
		// integrations.
		ADSFConnector.meoneAccess = new ADSFAccessImpl();
		DBConfigurationUtil.createDBDriverFolder();
		// The gateway monitor starts only when an app gateway is present and uses the CLI
		// service's shared cache provider.
		if (AppGatewayServerUtils.isAppGatewayPresent()) {
			AppGatewayMonitor appGatewayMonitor = new AppGatewayMonitor(ApplicationGatewayCliService.cacheProvider);
			appGatewayMonitor.startMonitor();
		} 
		
	}

	/**
	 * Every step here is skipped on a warm start; it runs before warmStart so the populated
	 * defaults exist when warmStart reads them.
	 */
	private void coldStartAtBegin() throws Exception{
		if(PersistenceInitializer.isColdStart())
		{
			out.log(Level.INFO,"PassTrixService - COLD START");
			
			if(!StandAloneUtils.IS_CLOUD){
				HAUtils.updatePMPArchitecture();
			}

			if(isMSPEdition){
				UserDefinedFields.updateUserListViewWithOrgName();
			}
			AuditUtils.populateMspI18NData(true);
			PersistenceHandler.handleScharXmlPopulatedValues(); 
			HandlePostgresSuperUserPassword.encryptSuperUserPassword();
			PersistenceHandler.populateCustomDB(null);
			// Maps each authenticator name to the class that handles it.
			PersistenceHandler.updateAuthConfig("ADAuthenticator" , "com.adventnet.passtrix.utils.PassTrixADAuthenticator");
			PersistenceHandler.updateAuthConfig("RadiusAuthenticator" , "com.adventnet.passtrix.utils.PassTrixRadiusAuthenticator");
			PersistenceHandler.updateAuthConfig("Authenticator" , "com.adventnet.passtrix.utils.PMPAuthenticator");
			ViewScheduleDetails.addArchiveLogFilesSch(); 
			PrivacySettingUtil.populatePrivacySettingsXMLOnColdStart();
			RecordingAutoLogonUtil.generateRecSessKey();	
			UpdateCommandSequence.updateSequence();
			ServerHardeningUtil.addMspJson(0L);
			ServerHardeningUtil.addMspJson(1L);
			SDKUtil.generateClientIdSecret();
			if(!ClientUtil.isDemo){
				DiagnosticToolUtils.addDirectoryLoadDetails();
			}
			AppGatewayServerUtils.generateAppGatewayEncKey();
		}
	}

	/**
	 * Runs on every non-isROServer start, cold or warm; database and keystore credentials are
	 * encrypted and validated before role, license and scheduler work.
	 */
	private void warmStart() throws Exception{
		String dbName = PersistenceInitializer.getConfigurationValue("DBName");
		String dbType = ResourceUtils.getDBVersionString(dbName);
		//prints DB and PMP details
		PMPDetails.printPMPDetails(dbType);

		PassTrixDBOnPremUtil.encryptDatabaseUserPassword();
		PassTrixDBOnPremUtil.encryptMSSQLMasterKey();
		PassTrixDBOnPremUtil.checkMssqlMasterKeyIntegrity();
		PassTrixDBOnPremUtil.updatePostgresSuperUserPassword();
		PassTrixOnPremUtil.encryptServerKeystorePassword();
		PassTrixOnPremUtil.validateServerKeyStore();
		
		// performThisOnlyOnHeadServer guards the jobs that must run once across servers sharing a
		// database.
		if(ServerUtil.performThisOnlyOnHeadServer()){
			ScheduleUtil.createMickeyThreadPools();
		}
		
		roleAndLicenseOperations();
		// The backup job is started only for a bundled database or MSSQL.
		if(RelationalAPI.getInstance().getDBAdapter().isBundledDB() || PersistenceHandler.isMSSQL){
			BackupUtil.startupDbBackUpJob();
		}
		if(ServerUtil.performThisOnlyOnHeadServer()) {
			OrganizationUtil.getInstance().updateOrgAlphaNumKeyForOrganizations();
		}
		TwoFactorAuthUtils.setGlobalTFA();

		// The .NET check runs on any Windows install; the MSSQL and FOS checks are also skipped on
		// cloud.
		if(ClientUtil.isWindows){
			ResourceUtils.checkDotNetVersion();
			if(!StandAloneUtils.IS_CLOUD){
				HAUtils.isMssqlAllowed();
				FOSUtils.checkUninstallFOSService();
				FOSUtils.checkValidStart();
			}
		}
		PasstrixAPIFactory.getSchedulerAPI().scheduleLicenceExpiryNotification();
		PersistenceHandler.updateDatabase(dbType);
		ResourceUtils.eraseCheckEntryFetch();
		
		if(!StandAloneUtils.IS_CLOUD){
			if(ServerUtil.performThisOnlyOnHeadServer()) {
				ProductDataProvider productDataProvider = new ProductDataProvider();
				productDataProvider.regenerateADSSecretKeys();
			}
		}
		ClientUtil.setUserPerf();								
		PMPUtils.createSuperAdminScopeConfig();
		if(ServerUtil.performThisOnlyOnHeadServer()){
			new NotificationExecutor();
		}
		privilegedAccessJobs();
		remoteAccessJobs();
		
		// Unimportant jobs
		Threads.createThread("PassTrix Start Unimportant Job Thread",arg -> {
			runUnimpJobsInThread();
			return null;
		}).start();
		Threads.createThread("PassTrix Start Web Notification Thread",arg -> {
			migrateWebNotification();
			return null;
		}).start();
		failproofFallBackCases();
		thisVersionRelatedStartupJob();
		ServerUtil.startAppScalingTimeStampThread();

		if(FeatureEditionMapper.isPAM()){
			zeroTrustDBListener();
		}
		PMPUtils.addResetPropertiesEntry();

		// These two schedules are marked to skip their missed runs.
		ArrayList<String> scheNames = new ArrayList<>();
		scheNames.add("Audit_Purge");
		scheNames.add("AUDIT_COUNT_UPDATE");
		PasstrixAPIFactory.getSchedulerAPI().updateSkipMissedScheduleStatus(true,scheNames);

		PMPThreadUtil.startTimerTasks();
		Usages.createUsagesLog();
		
		if(ServerUtil.performThisOnlyOnHeadServer()){
			AuditUtils.updateAuditStatusInProgressToFailed();
		}
		
		if(ServerUtil.performThisOnlyOnHeadServer())
		{
			LicenseUtil.storeProductInstallationAndLicenseDetails();
		}
		ScheduleUtil.updateNoTransactionTime();
		taskInputDBListener();
		UserUtil.addOrRemoveSuperAdminProfileFilters();
		// The role id map is refreshed on non-head servers of a single-DB multi-server setup and
		// on slave servers.
		if((ServerUtil.isSingleDBMultiServerEnabled() && (!ServerUtil.isHeadServer())) || (ClientUtil.isSlaveServer())){
			RoleTree.updateRoleIdMap();
		}
		ConcurrentLoginUtil.invalidateStaleRemoteConnectSessions();
		ConcurrentSessionUsersCount.updateBadgeCount();
		ADSFAccessImpl.getInstance().updateADSFSSSOenabled();
	}

	/**
	 * Runs after warmStart on cold start only; any existing AGENT_OPERATION_CLEANUP schedule is
	 * deleted before scheduleAgentOperationCleanup adds it again.
	 */
	private void coldStartAtEnd() throws Exception{
		if(PersistenceInitializer.isColdStart()) {
			ClientUtil.setPMPInstalledTime();
			PassTrixDBOnPremUtil.setKeyRotationTime();
			PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("AGENT_OPERATION_CLEANUP",true,8);
			AgentDBUtil.scheduleAgentOperationCleanup();
		}
	}

	private void privilegedAccessJobs(){
		AccessControlUtils.checkOutPasswordAtServerStart();
		AccessControlUtils.delegateLSPActiveSession();
		AccessControlUtils.deleteOldAccessControlTableData();
	}

	private void zeroTrustDBListener() throws Exception{
		ZeroTrustDBListener ztListener = new ZeroTrustDBListener();
		ztListener.initialize();
		out.log(Level.INFO,"Initializing ZeroTrustDBListener");
	}

	private void remoteAccessJobs() throws Exception{
		PersistenceHandler.sparkGatewayPort = PMPUtils.getGatewayPort();
		RecordingAutoLogonUtil.readdShellScripts();
		// Sets a system-wide cap of 10 CLI connections and a maximum of 5 through the shared
		// manager.
		CLIResourceManager.getInstance().setSystemWideMaxConnections(10);
		CLIResourceManager.getInstance().setMaxConnections(5);
		RecordingAutoLogonUtil.updateActiveSessionsAsDead();
		RecordingAutoLogonUtil.startExportThread();
		RecordingAutoLogonUtil.startSaveRecSessionPrimaryThread();
		RecordingAutoLogonUtil.initilaizaeCliDebug();
		RecordingAutoLogonUtil.initializeCLILicense();
	}

	/**
	 * The old edition and product model are read from the database before role startup operations
	 * run; when the edition number differs on the head server, roles, features, schedules and
	 * two-factor settings are reassigned. License startup operations run in every case.
	 */
	private void roleAndLicenseOperations() throws Exception{
		String oldEditionFromDB = LicenseController.getEditionFromDB();
		String oldProductModelString = LicenseController.getProductModelFromDB();

		// A missing model string gives 0, so the flag passed to assignRolesBasedOnLicense is true
		// unless the current product components are also 0.
		byte oldProductModel = (oldProductModelString!=null)?FeatureEditionMapper.getProductModelFromString(oldProductModelString):0;

		if(ServerUtil.performThisOnlyOnHeadServer())
			RoleUtil.startUpRoleOperations();

		byte oldEditionNumber = FeatureEditionMapper.getEditionNumber(oldEditionFromDB);
		byte currentEditionNumber = FeatureEditionMapper.getCurrentEdition();

		if(oldEditionNumber != currentEditionNumber && ServerUtil.performThisOnlyOnHeadServer()){
			LicenseController.assignRolesBasedOnLicense(oldProductModel != FeatureEditionMapper.getCurrentProductModel().productComponents);
			LicenseController.assignFeatures(oldEditionFromDB);
			LicenseController.assignSchedulesBasedOnLicense();
			LicenseController.enableOrDisableTwoFactorAuthenticationBasedOnFeatureEdition();
		}

		LicenseUtil.licenseBasedStartUpOperations();
	}

	/**
	 * Regenerates the recording and gateway keys on the head server on every start, not just cold
	 * start; the contact-info step is guarded by isHeadServer rather than
	 * performThisOnlyOnHeadServer.
	 */
	private void failproofFallBackCases() throws Exception
	{
		if(ServerUtil.performThisOnlyOnHeadServer()){
			RecordingAutoLogonUtil.generateRecSessKey();
			AppGatewayServerUtils.generateAppGatewayEncKey();
		}
		MSPUtil.validateTemplateTables();
		
		if(ServerUtil.isHeadServer()){
			PMPUtils.addRemaindedEmailInContactInfo();
		}
	}

	/**
	 * Runs on its own thread from warmStart; the user, resource and AD import statuses are reset
	 * to NOTSTARTED so imports cut off by the restart show as not started.
	 */
	private static void runUnimpJobsInThread(){

		ActiveDirectoryUtil.discoverDomainsForWindowsInstallation();
		PasstrixAPIFactory.getSchedulerAPI().removeCompletedSchedules();
		AgentPasswordResetHandler.performAgentKeyOperAtServerStart();
		PMPUtils.doTempFilesDeleteOfFileUploads();
		PersistenceHandler.resetImportUserStatus("NOTSTARTED");
		PersistenceHandler.resetResImportStatus("NOTSTARTED");
		PersistenceHandler.resetADImportUserStatus(null, "NOTSTARTED");

		if(ServerUtil.performThisOnlyOnHeadServer()){  
			PMPReportUtils.resetIntegrityCheck();
		}
		PMPUtils.startMETrackThread();
		ServerUtil.cacheClearTimer();
		if(ServerUtil.performThisOnlyOnHeadServer()){
			AuditUtils.updateTaskAuditInterrupted_ServerRestart();
		}
		ServerUtil.nodeModelTimer();
	}

	private static void migrateWebNotification(){
		if(ServerUtil.performThisOnlyOnHeadServer()){
			PushNotificationUtil.serverStartUpNotification();
		}
	}

	private void thisVersionRelatedStartupJob() throws Exception{
		ADSyncDetails.populateADSchedule();
		AuditUtils.reconfigureAuditSchedules();
	}

	/**
	 * Called from start only when isROServer is true; encryption is initialized only once a master
	 * key exists, and no cold-start, license or scheduler steps run on this path.
	 */
	private void doJobsForROServerAndSDMS() throws Exception{
		if(ClientUtil.isROServer)
		{
			if(PassTrixDBOnPremUtil.isMasterKeyGenerated())
				PMPAPI.initializePMPED();
		}
		String dbName = PersistenceInitializer.getConfigurationValue("DBName");
		String dbType = ResourceUtils.getDBVersionString(dbName);
		
		//prints DB and PMP details
		PMPDetails.printPMPDetails(dbType);
		PassTrixOnPremUtil.encryptServerKeystorePassword();
		PassTrixOnPremUtil.validateServerKeyStore();

		// The gateway port is cached before the recording threads and CLI setup that follow.
		PersistenceHandler.sparkGatewayPort = PMPUtils.getGatewayPort();
		RecordingAutoLogonUtil.startSaveRecSessionPrimaryThread();
		RecordingAutoLogonUtil.storeRecordedSessionOnRORestart();
		RecordingAutoLogonUtil.initilaizaeCliDebug();
		RecordingAutoLogonUtil.initializeCLILicense();
		ServerUtil.cacheClearTimer();
		ServerUtil.addOrUpdateROServerEntry();
	}

	/**
	 * Creates and initializes the task input listener; it is called near the end of warmStart,
	 * after the timer tasks have started.
	 */
	private void taskInputDBListener() throws Exception{
		TaskInputDBListener taskInputListener = new TaskInputDBListener();
		taskInputListener.initialize();
	}

}
