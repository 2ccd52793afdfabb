/*
 * start runs its steps in a fixed order: logging, then settings, so later steps see server.home
 * and the ports; then the schema, whose cold-start answer PersistenceInitializer gets before the
 * program starts; then the program's startup; and last the Tomcat host. The tables SERVLETS,
 * FILTERS, JERSEY, DWR_CLASSES and LISTENERS drive the wiring. Each class name goes through load,
 * which returns null instead of throwing, and a null skips that row. The static load and call
 * helpers serve both startup and DwrClasses.
 */
package com.adventnet.passtrix.server;

import com.adventnet.authentication.PAM;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.Starter;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.message.DataObjectFilter;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.mfw.service.Service;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.db.persistence.PMPDBAuditPopulator;
import com.adventnet.passtrix.ro.RODataListener;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.zoho.yali.pushnotification.PushNotificationEndpoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.jasper.servlet.JasperInitializer;
import org.apache.tomcat.util.descriptor.web.ErrorPage;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.apache.tomcat.websocket.server.WsSci;
import org.directwebremoting.Container;
import org.directwebremoting.create.NewCreator;
import org.directwebremoting.extend.Configurator;
import org.directwebremoting.extend.CreatorManager;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Starts the server: the settings (security.properties, each key overridable by a system property
 * of the same name), the database and its schema, the program's own startup work, and embedded
 * Tomcat on http.port with every part of the program joined to it.
 * <p>
 * Every part is named by class in the tables below and joins when its class is in the build; a
 * class that is not is skipped with one log line.
 */
public class SecurityServer {

	private static final Logger LOGGER = Logger.getLogger(SecurityServer.class.getName());

	/**
	 * Servlets: class, then URL patterns, then init parameters (name=value). Where the code shows no
	 * URL of its own, a servlet sits at /servlet/&lt;its name&gt;, the form of the code's own servlet
	 * URLs (/servlet/HealthCheckServlet, /servlet/AgentPasswordResetServlet).
	 */
	static final String[][] SERVLETS = {
		{"com.adventnet.authentication.SmartCardServlet", "/servlet/SmartCardServlet"},
		// PassTrixUrlRewriteFilter lets /captcha/j_captcha (the image) and /Captcha.cc pass the captcha check
		{"com.adventnet.passtrix.CaptchaServlet", "/captcha/j_captcha"},
		// AgentOperation: /agents/changepassword/<id>; PassTrixFilter lets "/agents/" pass
		{"com.adventnet.passtrix.agent.servlet.PAMAgentServlet", "/agents/*"},
		{"com.adventnet.passtrix.agent.servlet.PAMAgentWebServlet", "/servlet/PAMAgentWebServlet"},
		{"com.adventnet.passtrix.client.util.ForgotPasswordServlet", "/servlet/ForgotPasswordServlet"},
		{"com.adventnet.passtrix.diagnostictool.DiagnosticToolServlet", "/servlet/DiagnosticToolServlet"},
		{"com.adventnet.passtrix.helpdesk.HelpDeskFilter", "/servlet/HelpDeskFilter"},
		// HelpDeskUtil: OAuth redirect URIs <server>/jiraAuth/saveJiraAccessToken, <server>/sdpodAuth/saveSDPODRefreshAndAccessTokens
		{"com.adventnet.passtrix.helpdesk.JiraOAuthServlet", "/jiraAuth/*"},
		{"com.adventnet.passtrix.helpdesk.SDPODOAuthServlet", "/sdpodAuth/*"},
		{"com.adventnet.passtrix.ldap.controller.LDAPFilter", "/servlet/LDAPFilter"},
		// PMPSecurityProvider: /api/json/request; the servlet reads json/, firstauth, secondauth from the path
		{"com.adventnet.passtrix.mobileapi.PMPAPIServlet", "/api/*"},
		// redirects to the relative "AuthenticationHandler?smartSignIn=true", a root-level URL
		{"com.adventnet.passtrix.qrLogin.QRLoginServlet", "/QRLoginServlet"},
		// OAuthAppUtils.getRedirectURLForOAuth: <access url>/pmpredirect/AzureOAuth; the servlet switches on the path
		{"com.adventnet.passtrix.redirect.PMPRedirectServlet", "/pmpredirect/*"},
		// SAMLUtil: the assertion consumer path "saml2"; its logout path is saml/SamlLogoutResponseServlet
		{"com.adventnet.passtrix.saml.SAMLServlet", "/saml2"},
		{"com.adventnet.passtrix.saml.SamlLogoutRequestServlet", "/saml/SamlLogoutRequestServlet"},
		{"com.adventnet.passtrix.saml.webapi.SamlWebApiServlet", "/servlet/SamlWebApiServlet"},
		{"com.adventnet.passtrix.servlet.AjaxServlet", "/servlet/AjaxServlet"},
		{"com.adventnet.passtrix.servlet.JasperExportServlet", "/servlet/JasperExportServlet"},
		{"com.adventnet.passtrix.sessionrecording.NativeSessionRecordingServlet", "/servlet/NativeSessionRecordingServlet"},
		{"com.adventnet.passtrix.user.controller.UserFilter", "/servlet/UserFilter"},
		// the web terminal: MVirtualTerminalConnectionAction includes "/t", and PassTrixUrlRewriteFilter takes a URI ending in "/t" for its poll
		{"com.adventnet.passtrix.virtualterminal.WebTerminalController", "/t"},
		{"com.adventnet.passtrix.client.pdf.PMPViewPDFProcessorServlet", "*.pdf"},
		{"com.adventnet.passtrix.client.xls.PMPViewXLSProcessorServlet", "*.xls"},
		{"com.adventnet.passtrix.client.PMPViewCSVProcessorServlet", "*.csv"},
		{"com.adventnet.client.view.web.WebClientDispatcher", "*.ma", "*.do", "*.cc", "*.ec", "*.ve", "/STATE_ID/*"},
		{"org.directwebremoting.servlet.DwrServlet", "/dwr/*", "customConfigurator=" + SecurityServer.DwrClasses.class.getName(), "activeReverseAjaxEnabled=true"},
		{"org.apache.jsp.jsp.SecurityWarning_jsp", "/jsp/SecurityWarning.jsp"},
		{"org.apache.jsp.jsp._400_jsp", "/jsp/400.jsp"},
		{"org.apache.jsp.jsp.CSSError_jsp", "/jsp/CSSError.jsp"},
		{"org.apache.jsp.jsp.admin.bookmarklet_jsp", "/jsp/admin/bookmarklet.jsp"},
		{"org.apache.jsp.jsp.admin.rail_jsp", "/jsp/admin/rail.jsp"},
		{"org.apache.jsp.jsp.admin.mobilerail_jsp", "/jsp/admin/mobilerail.jsp"},
		{"org.apache.jsp.jsp.admin.ssh_jsp", "/jsp/admin/ssh.jsp"},
		{"org.apache.jsp.jsp.admin.vnc_jsp", "/jsp/admin/vnc.jsp"},
		{"org.apache.jsp.jsp.xmlhttp.AjaxResponse_jsp", "/jsp/xmlhttp/AjaxResponse.jsp"},
	};

	/** Filters in the order of the chain: class, then URL patterns. */
	static final String[][] FILTERS = {
		{"com.adventnet.passtrix.client.PassTrixUrlRewriteFilter", "/*"},
		{"com.adventnet.passtrix.client.PassTrixFilter", "/*"},
		{"com.adventnet.passtrix.client.MSPOrganizationFilter", "/*"},
		{"com.adventnet.passtrix.restapi.PMPAPIFilter", "/restapi/*", "/scim/*"},
		// the agent's downloads, e.g. /agent/setup.zip
		{"com.adventnet.passtrix.agent.filter.MEAgentRequestFilter", "/agent/*"},
		// answers every /webapi/<name>?requestType=<name> itself (PassTrixFilter names /webapi/isSAMLEnabled …)
		{"com.adventnet.passtrix.webapi.PMPWebAPIFilter", "/webapi/*"},
	};

	/** Jersey: URL pattern, the program's ResourceConfig, the package it scans (used when that class is not in the build). */
	static final String[][] JERSEY = {
		{"/restapi/*", "com.adventnet.passtrix.restapi.PAMRestAPIResourceConfig", "com.adventnet.passtrix.restapi"},
		{"/scim/*", "com.adventnet.passtrix.scim.PAMScimResourceConfig", "com.adventnet.passtrix.scim"},
	};

	/** The classes DWR remotes (DBListener, the fifth class of the dwr package, is DWRChat's message listener). */
	static final String[] DWR_CLASSES = {
		"com.adventnet.passtrix.dwr.DWRAuditFeed",
		"com.adventnet.passtrix.dwr.DWRChat",
		"com.adventnet.passtrix.dwr.DWRPasswordReportsChart",
		"com.adventnet.passtrix.dwr.DWRUserActivityChart",
	};

	/** Data-change listeners that subscribe themselves in initialize(). */
	static final String[] LISTENERS = {
		"com.adventnet.passtrix.DMNotificationListener",
		"com.adventnet.passtrix.notification.PushNotificationListener",
		"com.adventnet.passtrix.websocket.utils.PMPWebSocketManager",
	};

	/**
	 * Kept out of SERVLETS because it is handed to WsSci as a WebSocket endpoint class, not mapped
	 * as a servlet.
	 */
	static final String WEBSOCKET_ENDPOINT = "com.adventnet.passtrix.qrLogin.LoginConnectionServlet";
	/**
	 * Must equal the dispatcher's class name in SERVLETS. Servlets are named by class, and webHost
	 * finds this one by that name to add security-provider.
	 */
	static final String DISPATCHER = "com.adventnet.client.view.web.WebClientDispatcher";
	/**
	 * Passed to the dispatcher only as a class name, after webHost checks that it loads.
	 */
	static final String SECURITY_PROVIDER = "com.adventnet.passtrix.security.PMPSecurityProvider";
	/**
	 * Also the name of a SERVLETS row. The 400 error page is registered only when that servlet was
	 * added.
	 */
	static final String ERROR_PAGE_400 = "org.apache.jsp.jsp._400_jsp";

	public static void main(String[] args) throws Exception {
		Tomcat tomcat = start();
		// returns on the shutdown command at the shutdown port
		tomcat.getServer().await();
		// System.exit ends the JVM even when threads the program started are still running, and it
		// triggers the deleteOnExit that removes bin/.lock.
		tomcat.stop();
		System.exit(0);
	}

	/** Brings the server up and returns the started host. */
	public static Tomcat start() throws Exception {
		// Logging is configured first, so every later step logs through it.
		logging();
		// settings sets the properties that the later steps read, such as http.port and
		// shutdown.port in webHost, so it must run before them.
		File home = settings();
		// The cold-start flag is set before startProgram, so the program's startup can see whether
		// the schema was new.
		PersistenceInitializer.setColdStart(applySchema());
		try {
			startProgram();
		} catch (Exception | LinkageError e) {
			// the program's own startup stops at its licence check while no valid licence is installed: the host still serves, and each job meets that check
			LOGGER.log(Level.SEVERE, "The program's startup stopped", e);
		}
		// The host is built and started even when the program's startup failed above.
		Tomcat tomcat = webHost(home);
		tomcat.start();
		LOGGER.log(Level.INFO, "Serving on port {0}", String.valueOf(tomcat.getConnector().getLocalPort()));
		return tomcat;
	}

	/** Reads the logging configuration of the class path (logging.properties) unless the JVM was given its own file. */
	static void logging() throws Exception {
		// A JVM given -Djava.util.logging.config.file keeps that file. Otherwise readConfiguration
		// replaces the whole LogManager setup with the class path file.
		if (System.getProperty("java.util.logging.config.file") == null) {
			try (InputStream in = SecurityServer.class.getClassLoader().getResourceAsStream("logging.properties")) {
				LogManager.getLogManager().readConfiguration(in);
			}
		}
	}

	/**
	 * Sets the settings as system properties, server.home absolute and server.dir to it, and writes
	 * conf/server.xml (read at start by the keystore checks; its Server port is the shutdown port),
	 * conf/pmped.conf, conf/database_params.conf, conf/scim-config.json and conf/PassTrix/msptables.xml when the home has none.
	 */
	public static File settings() throws Exception {
		// Loads the settings into system properties before anything below reads them; each file
		// written here takes its values from them.
		Starter.loadSystemProperties();
		// server.home is made absolute so later paths do not depend on the working directory; when
		// it is unset, "." resolves to the working directory.
		File home = new File(System.getProperty("server.home", ".")).getAbsoluteFile();
		System.setProperty("server.home", home.getPath());
		// server.dir is only defaulted. A value given beforehand is kept, and startProgram reads
		// conf/customer-config.xml from that directory.
		if (System.getProperty("server.dir") == null) {
			System.setProperty("server.dir", home.getPath());
		}
		File serverXml = new File(home, "conf" + File.separator + "server.xml");
		// Each file below is written only when absent, so an edited file is never overwritten. It
		// also means a setting changed later does not reach a file that already exists.
		if (!serverXml.isFile()) {
			serverXml.getParentFile().mkdirs();
			// Example: shutdown.port 8005 and http.port 8080 give a Server element on port 8005
			// with one HTTP/1.1 Connector on 8080.
			Files.write(serverXml.toPath(), ("<Server port=\"" + System.getProperty("shutdown.port") + "\" shutdown=\"SHUTDOWN\">\n\t<Service name=\"Catalina\">\n\t\t<Connector port=\"" + System.getProperty("http.port")
					+ "\" protocol=\"HTTP/1.1\"/>\n\t</Service>\n</Server>\n").getBytes(StandardCharsets.UTF_8));
		}
		// the encryption engine's class (ed/PassTrixOnPremUtil reads EDCLASS): the program's default cryptography
		File edConf = new File(home, "conf" + File.separator + "pmped.conf");
		if (!edConf.isFile()) {
			Files.write(edConf.toPath(), "EDCLASS=com.adventnet.passtrix.ed.PMPEncryptDecryptImpl\n".getBytes(StandardCharsets.UTF_8));
		}
		// the program's own database settings (PassTrixDBOnPremUtil.getDatabaseConnProperties and the command-line tools read them)
		File databaseParams = new File(home, "conf" + File.separator + "database_params.conf");
		if (!databaseParams.isFile()) {
			Files.write(databaseParams.toPath(), ("url=jdbc:postgresql://" + System.getProperty("db.host") + ":" + System.getProperty("db.port") + "/" + System.getProperty("db.name")
					+ "\nusername=" + System.getProperty("db.user") + "\npassword=" + System.getProperty("db.password") + "\ndrivername=org.postgresql.Driver\n").getBytes(StandardCharsets.UTF_8));
		}
		// the SCIM service's description (ScimUtils.loadSCIMConfigJSON)
		File scimConfig = new File(home, "conf" + File.separator + "scim-config.json");
		if (!scimConfig.isFile()) {
			// The copy bundled on the class path is copied out once; later starts read the copy in
			// the home directory.
			try (InputStream in = SecurityServer.class.getClassLoader().getResourceAsStream("conf/scim-config.json")) {
				Files.copy(in, scimConfig.toPath());
			}
		}
		// the tables kept apart by organization (MSPUtil and PmpLongSequenceGenerator read them; PMPPGSQLGenerator scopes them)
		File mspTables = new File(home, "conf" + File.separator + "PassTrix" + File.separator + "msptables.xml");
		if (!mspTables.isFile()) {
			// conf/PassTrix is created here. conf itself already exists from the server.xml step.
			mspTables.getParentFile().mkdirs();
			try (InputStream in = SecurityServer.class.getClassLoader().getResourceAsStream("conf/PassTrix/msptables.xml")) {
				Files.copy(in, mspTables.toPath());
			}
		}
		return home;
	}

	/**
	 * Runs schema.sql (every statement of it runs again harmlessly) when one of its tables is
	 * missing; true, a cold start, when none was there.
	 */
	static boolean applySchema() throws Exception {
		String sql;
		try (InputStream in = SecurityServer.class.getClassLoader().getResourceAsStream("schema.sql")) {
			sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		List<String> tables = new ArrayList<String>();
		// The table names come from the script itself, so a table added to schema.sql is counted
		// with no other change. Only statements spelled exactly this way, with single spaces and a
		// bare word name, are collected.
		Matcher m = Pattern.compile("CREATE TABLE IF NOT EXISTS (\\w+)").matcher(sql);
		while (m.find()) {
			tables.add(m.group(1));
		}
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT count(*) FROM pg_tables WHERE schemaname = current_schema() AND tablename = ANY (?)")) {
			// All the names go as one text[] parameter to = ANY, so a single query counts them
			// within the current schema.
			ps.setArray(1, conn.createArrayOf("text", tables.toArray()));
			int present;
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				present = rs.getInt(1);
			}
			// Example: with 40 tables in the script and 38 present, the whole script runs; with
			// all 40 present, nothing runs.
			if (present < tables.size()) {
				LOGGER.log(Level.INFO, "Applying schema.sql: {0} of {1} tables present", new Object[] {present, tables.size()});
				try (Statement statement = conn.createStatement()) {
					// The whole script goes in one execute call, with several statements separated
					// by semicolons.
					statement.execute(sql);
				}
			}
			// present was counted before the script ran. 0 means a fresh database and so a cold
			// start; a partly present schema is completed but is not a cold start.
			return present == 0;
		}
	}

	/**
	 * The program's startup work: the gateway's handlers, the program's service (PassTrixService
	 * runs the startup jobs, the daemons, listeners and security checks), the task engine with the
	 * enabled schedules, and the login modules the program configured.
	 */
	@SuppressWarnings("unchecked")
	static void startProgram() throws Exception {
		// the program's database functions, before its services start (PMPDBAuditPopulator reads the database's kind from conf/customer-config.xml)
		File customerConfig = new File(System.getProperty("server.dir"), "conf" + File.separator + "customer-config.xml");
		if (!customerConfig.isFile()) {
			Files.write(customerConfig.toPath(), "<extended-configurations>\n\t<configuration name=\"DBName\" value=\"postgres\"/>\n</extended-configurations>\n".getBytes(StandardCharsets.UTF_8));
		}
		new PMPDBAuditPopulator().preStartProcess();
		// the organization-kept tables of conf/PassTrix/msptables.xml, as data of the database too: an organization's delete reads them there (DeleteOrganization)
		if (PersistenceHandler.persistence.get("Ptrx_MSPSeggregatedTables", (Criteria) null).isEmpty()) {
			// Rows are added only while Ptrx_MSPSeggregatedTables is empty, so a restart does not
			// add the same rows again. The file read is the copy settings wrote out.
			PersistenceHandler.persistence.add(Xml2DoConverter.transform(new File(System.getProperty("server.home"), "conf" + File.separator + "PassTrix" + File.separator + "msptables.xml")));
		}
		// call invokes nothing when the class cannot be loaded. An exception from the method
		// itself ends startProgram, which start logs before carrying on.
		call("com.adventnet.passtrix.appgateway.general.AppGatewayDefaultRuntimeConfig", "addFallbackHandlers");
		Class<?> agApi = load("com.manageengine.appgateway.cli.AgAPI");
		Class<?> passwordProvider = load("com.adventnet.passtrix.appgateway.general.AgAccountPasswordProvider");
		// Both classes must load. AgAPI exposes registerPasswordFetcher as a static Consumer
		// field, and a new provider instance is passed to it.
		if (agApi != null && passwordProvider != null) {
			((Consumer<Object>) agApi.getField("registerPasswordFetcher").get(null)).accept(passwordProvider.getDeclaredConstructor().newInstance());
		}
		Class<?> serviceClass = load("com.adventnet.passtrix.service.PassTrixService");
		if (serviceClass != null) {
			Service service = (Service) serviceClass.getDeclaredConstructor().newInstance();
			service.create(null);
			// create() reads the server's state; a read-only server's listener hears the audit and recorded-session rows it adds, the staging rows of start()'s recorded-session work among them
			if (ClientUtil.isROServer()) {
				DataObjectFilter filter = new DataObjectFilter();
				// The filter limits RODataListener to rows of these five tables.
				filter.setTableList(Arrays.asList("Ptrx_UserAudit", "PKIAudit", "CIEM_AUDIT", "Ptrx_RecordedSessionInfo", "Ptrx_RORecordedSessionInfo"));
				Messenger.subscribe("DataModelTopic", new RODataListener(), true, filter);
			}
			service.start();
		}
		// the program's message listeners that nothing else starts; PMPServiceStarter takes the start notice
		for (String className : LISTENERS) {
			Class<?> listener = load(className);
			// Each listener subscribes itself in initialize, so constructing it and making that
			// one call is all that is needed; a class that cannot be loaded is skipped.
			if (listener != null) {
				((MessageListener) listener.getDeclaredConstructor().newInstance()).initialize();
			}
		}
		Class<?> starter = load("com.adventnet.passtrix.PMPServiceStarter");
		// onMessage(null) delivers the start notice directly, after the listeners above have been
		// initialized.
		if (starter != null) {
			((MessageListener) starter.getDeclaredConstructor().newInstance()).onMessage(null);
		}
		// the service switches the scheduler off on slave and read-only servers
		if (!"true".equals(System.getProperty("ignore.scheduler")) && load("com.adventnet.taskengine.Scheduler") != null) {
			// Setting ignore.scheduler to true skips this. Otherwise the ScheduleExecutorNT bean
			// is looked up only when the task engine's Scheduler class loads.
			BeanUtil.lookup("ScheduleExecutorNT");
		}
		PAM.init();
		// PersistenceHandler.updateAuthConfig keeps the program's authenticators as AUTH_<name> settings
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT confkey, confvalue FROM ptrx_configuration WHERE confkey LIKE ?")) {
			// The pattern escapes the underscore, which LIKE would otherwise take as any one
			// character: AUTH_LDAP matches, AUTHXLDAP does not.
			ps.setString(1, "AUTH\\_%");
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A row whose class name is null or cannot be loaded is skipped. The module
					// name is the key without its AUTH_ prefix, so AUTH_LDAP registers LDAP.
					if (rs.getString(2) != null && load(rs.getString(2)) != null) {
						PAM.setLoginModule(rs.getString(1).substring("AUTH_".length()), rs.getString(2));
					}
				}
			}
		}
	}

	/** Embedded Tomcat on http.port, serving server.home/webapps/&lt;the program's home directory&gt;, with every part in the build. */
	static Tomcat webHost(File home) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(home.getPath());
		// http.port must hold a number; an unset or non-numeric value makes parseInt throw before
		// the host exists.
		tomcat.setPort(Integer.parseInt(System.getProperty("http.port")));
		// getConnector creates the default HTTP connector on the port just set; Tomcat builds it
		// only when this is first called.
		tomcat.getConnector();
		// the shutdown port of conf/server.xml: main awaits the shutdown command on it, and the tools see the running server there
		tomcat.getServer().setPort(Integer.parseInt(System.getProperty("shutdown.port")));
		// the tools take bin/.lock for a running server: held while it runs, gone when it stops
		File lock = new File(home, "bin" + File.separator + ".lock");
		lock.getParentFile().mkdirs();
		// createNewFile leaves an existing file in place and returns false, which is ignored here.
		// deleteOnExit removes the lock only on a normal JVM exit, not when the process is killed.
		lock.createNewFile();
		lock.deleteOnExit();
		Object homeDirectory = null;
		try {
			homeDirectory = call("com.adventnet.passtrix.ProductUtil", "getHomeDirectory");
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "No home directory of the program's own", e);
		}
		// When getHomeDirectory fails, or ProductUtil cannot be loaded, the webapp falls back to
		// webapps/ROOT.
		File docBase = new File(home, "webapps" + File.separator + (homeDirectory != null ? homeDirectory : "ROOT"));
		docBase.mkdirs();
		// The empty path makes this the root context, so every mapping below is relative to /.
		Context ctx = tomcat.addContext("", docBase.getPath());
		// the program's classes come from the loader of this class (the class path, or Maven's under exec:java)
		ctx.setParentClassLoader(SecurityServer.class.getClassLoader());
		// the JSPs come compiled: no tag library descriptors to look for on the class path
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
		// JasperInitializer sets up the JSP runtime that the precompiled JSP servlets in SERVLETS
		// run on.
		ctx.addServletContainerInitializer(new JasperInitializer(), null);
		Class<?> endpoint = load(WEBSOCKET_ENDPOINT);
		// the push notification library's endpoint: the browser's connection for the program's push notices
		Set<Class<?>> endpoints = new HashSet<Class<?>>(Collections.<Class<?>>singleton(PushNotificationEndpoint.class));
		if (endpoint != null) {
			endpoints.add(endpoint);
		}
		// WsSci deploys the classes in this set: the library's endpoint always, and the login
		// endpoint only when it loads.
		ctx.addServletContainerInitializer(new WsSci(), endpoints);

		// DefaultServlet at / serves docBase's static files for any URL that no other mapping
		// takes.
		Tomcat.addServlet(ctx, "default", new DefaultServlet());
		ctx.addServletMappingDecoded("/", "default");
		// Each servlet is registered under its class name. Within a row, a cell holding = is an
		// init parameter and any other cell is a URL pattern.
		for (String[] row : SERVLETS) {
			if (load(row[0]) != null) {
				Wrapper servlet = Tomcat.addServlet(ctx, row[0], row[0]);
				for (int i = 1; i < row.length; i++) {
					if (row[i].contains("=")) {
						// Splits at the first =, so activeReverseAjaxEnabled=true gives the name
						// activeReverseAjaxEnabled and the value true; a value may itself contain
						// =.
						servlet.addInitParameter(row[i].substring(0, row[i].indexOf('=')), row[i].substring(row[i].indexOf('=') + 1));
					} else {
						ctx.addServletMappingDecoded(row[i], row[0]);
					}
				}
			}
		}
		// The parameter is added only when the dispatcher's row was registered and the provider
		// class loads; findChild looks the servlet up by its class name.
		if (ctx.findChild(DISPATCHER) != null && load(SECURITY_PROVIDER) != null) {
			((Wrapper) ctx.findChild(DISPATCHER)).addInitParameter("security-provider", SECURITY_PROVIDER);
		}
		if (ctx.findChild(ERROR_PAGE_400) != null) {
			// the page the web client's security check sends a refused request to
			ErrorPage page = new ErrorPage();
			page.setErrorCode(400);
			page.setLocation("/jsp/400.jsp");
			ctx.addErrorPage(page);
		}
		for (String[] row : JERSEY) {
			// When the program's ResourceConfig class cannot be loaded, a plain ResourceConfig
			// scans row[2] and registers multipart and Jackson support instead.
			Class<?> config = load(row[1]);
			ResourceConfig resources = config != null ? (ResourceConfig) config.getDeclaredConstructor().newInstance()
					: new ResourceConfig().packages(row[2]).register(MultiPartFeature.class).register(JacksonFeature.class);
			// the SCIM resources read their request's body themselves (request.getReader()) after Jersey has taken its stream: their reader reads that stream
			Tomcat.addServlet(ctx, row[1], !"/scim/*".equals(row[0]) ? new ServletContainer(resources) : new ServletContainer(resources) {
				private static final long serialVersionUID = 1L;

				@Override
				public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
					// Every SCIM request is wrapped. Only getReader changes; every other call
					// passes through to the original request.
					super.service(new HttpServletRequestWrapper(request) {
						@Override
						public BufferedReader getReader() throws IOException {
							// The reader wraps the same input stream Jersey uses, decoded with the
							// request's encoding, or UTF-8 when none is named.
							return new BufferedReader(new InputStreamReader(getInputStream(), getCharacterEncoding() != null ? getCharacterEncoding() : "UTF-8"));
						}
					}, response);
				}
			});
			// The servlet's name is row[1], the ResourceConfig class name, whether or not that
			// class loaded.
			ctx.addServletMappingDecoded(row[0], row[1]);
		}
		for (String[] row : FILTERS) {
			if (load(row[0]) != null) {
				FilterDef def = new FilterDef();
				def.setFilterName(row[0]);
				def.setFilterClass(row[0]);
				ctx.addFilterDef(def);
				FilterMap map = new FilterMap();
				map.setFilterName(row[0]);
				for (int i = 1; i < row.length; i++) {
					map.addURLPatternDecoded(row[i]);
				}
				ctx.addFilterMap(map);
			}
		}
		// the web terminal's context listener: it stores a recorded terminal session's file when that session closes
		if (load("com.adventnet.passtrix.virtualterminal.WebSessionListener") != null) {
			ctx.addApplicationListener("com.adventnet.passtrix.virtualterminal.WebSessionListener");
		}
		return tomcat;
	}

	/** The class of that name, or null (with one log line) when it is not in the build yet. */
	static Class<?> load(String className) {
		try {
			// With initialize set to false, the class is located without running its static
			// initializer, so probing a class has no side effects. LinkageError is caught as well,
			// for a class whose dependencies cannot be linked.
			return Class.forName(className, false, SecurityServer.class.getClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			LOGGER.log(Level.INFO, "Not in the build yet, skipped: {0}", className);
			return null;
		}
	}

	/** Calls a static method without arguments of a class of the build; null when the class is not in it. */
	static Object call(String className, String method) throws Exception {
		Class<?> c = load(className);
		// Only a class that cannot be loaded gives null. A missing method is thrown to the caller,
		// and an exception inside the method arrives wrapped in InvocationTargetException.
		return c != null ? c.getMethod(method).invoke(null) : null;
	}

	/** DWR's custom configurator (init parameter customConfigurator): remotes each class of DWR_CLASSES that is in the build. */
	public static class DwrClasses implements Configurator {
		@Override
		public void configure(Container container) {
			// Gets the CreatorManager from DWR's container, which receives one NewCreator for each
			// class that loads.
			CreatorManager creators = container.getBean(CreatorManager.class);
			for (String className : DWR_CLASSES) {
				if (load(className) != null) {
					NewCreator creator = new NewCreator();
					creator.setClass(className);
					// The JavaScript name is the simple class name, so
					// com.adventnet.passtrix.dwr.DWRChat is exposed as DWRChat.
					creator.setJavascript(className.substring(className.lastIndexOf('.') + 1));
					creators.addCreator(creator);
				}
			}
		}
	}
}
