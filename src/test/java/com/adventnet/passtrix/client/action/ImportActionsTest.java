/*
 * Drives the web client's import actions through WebDispatch. Each test uploads a generated file
 * and checks which view the action goes on to, or that the action is refused, and that the first
 * step writes no rows. One test instead calls ImportOptions.processCSVFile on a proxy request
 * backed by a map, to read the parsed rows. Setup and teardown leave the shared logging state and
 * the logs folder as they found them.
 */
package com.adventnet.passtrix.client.action;

import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.WebDispatch.assertRefused;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.passtrix.WebDispatch.Reply;
import com.adventnet.passtrix.WebDispatch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.linguafranca.pwdb.kdbx.KdbxCreds;
import org.linguafranca.pwdb.kdbx.jackson.JacksonDatabase;
import org.linguafranca.pwdb.kdbx.jackson.JacksonEntry;

/**
 * The web client's import actions, each given the file its form uploads. The CSV imports point
 * the server log back at server.home/logs/serverout0.txt after their first step, as on an
 * installed server: the test makes that folder when it is missing and takes the log handlers
 * they add away afterwards.
 */
class ImportActionsTest {

	/**
	 * JUnit extension through which each test uploads to an action path.
	 */
	@RegisterExtension
	static final WebDispatch web = new WebDispatch();
	private static File logs;
	private static boolean madeLogs;
	/**
	 * Root log handlers present before the tests; stop removes any others.
	 */
	private static List<Handler> handlers;

	@BeforeAll
	static void start() throws Exception {
		logs = new File(System.getProperty("server.home", "."), "logs");
		// mkdirs returns true only when it created the folder, so a logs folder that already
		// existed is never deleted.
		madeLogs = logs.mkdirs();
		// getHandlers returns an array, so this list is a snapshot of the handlers at start.
		handlers = Arrays.asList(Logger.getLogger("").getHandlers());
	}

	@AfterAll
	static void stop() throws Exception {
		for (Handler handler : Logger.getLogger("").getHandlers()) {
			if (!handlers.contains(handler)) {
				Logger.getLogger("").removeHandler(handler);
				// Closing releases whatever the handler holds, such as an open log file, before
				// the folder is deleted.
				handler.close();
			}
		}
		if (madeLogs) {
			for (File f : logs.listFiles()) {
				f.delete();
			}
			logs.delete();
		}
	}

	private static byte[] csv(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The view an action goes on to, read from the viewName field of its JSON reply.
	 */
	private static String view(Reply reply) {
		return reply.json().getString("viewName");
	}

	@Test
	void customImportResourcesActionReadsTheCsvAndGoesOnToTheColumnMapping() throws Exception {
		assertEquals("ImportResource", view(web.upload("/CustomImportResourcesAction.do", "importStep=one", "CSV_FILE", "resources.csv",
				csv("Resource Name,DNS Name,Resource Type,User Account,Password\nepa-imp,10.0.0.7,Linux,root,Pw-1\n"))));
		// The first step only reads the file, so the resource is not created yet.
		assertNull(value("SELECT resourceid FROM ptrx_resource WHERE resourcename = 'epa-imp'"));
	}

	@Test
	void customImportResourcesActionKeepsATabSeparatedRowWhoseLastFieldIsEmpty() throws Exception {
		// The data row ends in a tab with nothing after it, and the step must still go on to the
		// mapping view.
		assertEquals("ImportResource", view(web.upload("/CustomImportResourcesAction.do", "importStep=one&tabSeparated=true", "CSV_FILE", "resources.tsv",
				csv("Resource Name\tDNS Name\tResource Type\tUser Account\tPassword\nepa-imp\t10.0.0.7\tLinux\troot\t\n"))));
	}

	@Test
	void aCommaSeparatedRowKeepsAnUnquotedDistinguishedNameInOneColumn() throws Exception {
		// the rows that the first step keeps (IMP_FILE) are not in its reply: read through a request that keeps its attributes
		Map<String, Object> attributes = new HashMap<>();
		// A header and one row whose last field is a distinguished name holding commas without
		// quotes.
		attributes.put("FILE", new ByteArrayInputStream(csv("Resource Name,User Account,Distinguished Name\nepa-ad,ann,CN=Ann,OU=Sales,DC=example,DC=com\n")));
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpSession.class}, (proxy, method, args) -> null);
		// getSession gives the session that answers null to everything; setAttribute and
		// getAttribute go through the map, and every other call returns null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
				(proxy, method, args) -> "getSession".equals(method.getName()) ? session : "setAttribute".equals(method.getName()) ? attributes.put((String) args[0], args[1])
						: "getAttribute".equals(method.getName()) ? attributes.get(args[0]) : null);
		ImportOptions.processCSVFile(request, null);
		// Entry 1 is the data row: three columns, with the distinguished name kept whole rather
		// than split at its commas.
		assertEquals(Arrays.asList("epa-ad", "ann", "CN=Ann,OU=Sales,DC=example,DC=com"), ((Map<?, ?>) attributes.get("IMP_FILE")).get(1));
	}

	@Test
	void importOrganizationsActionReadsTheCsvAndGoesOnToTheColumnMapping() throws Exception {
		assertEquals("ImportOrganization", view(web.upload("/ImportOrganizationsAction.do", "importStep=one", "CSV_FILE", "orgs.csv", csv("Organization,Display Name\nepa-org,Epa Org\n"))));
	}

	@Test
	void importUdfAccountsActionReadsTheCsvAndGoesOnToTheColumnMapping() throws Exception {
		assertEquals("ImportUDFAccounts", view(web.upload("/ImportUDFAccountsAction.do", "importStep=one&categorySelected=1", "CSV_FILE", "accounts.csv", csv("Account Name,Password\nepa-udf,Pw-1\n"))));
	}

	@Test
	void customImportUsersActionMeetsTheLicenceReadingTheDefaultPasswordPolicy() throws Exception {
		assertRefused(web.upload("/CustomImportUsersAction.do", "importStep=one", "CSV_FILE", "users.csv", csv("First Name,Last Name,User Name,E-Mail Address\nEpa,User,epa-user,epa@localhost\n")));
		// The refusal comes before any login row for epa-user is written.
		assertNull(value("SELECT login_id FROM aaalogin WHERE name = 'epa-user'"));
	}

	@Test
	void keepassImportActionOpensTheDatabaseThenMeetsTheLicenceImportingItsFirstEntry() throws Exception {
		JacksonDatabase database = new JacksonDatabase();
		JacksonEntry entry = database.newEntry();
		entry.setTitle("epa-keepass-host");
		entry.setUsername("kp-admin");
		entry.setPassword("Kp-pass-1");
		database.getRootGroup().addEntry(entry);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// Saved under master key "master-1", the same key the upload's MASTER_KEY gives, so the
		// file opens and the refusal comes when its entry is imported.
		database.save(new KdbxCreds("master-1".getBytes(StandardCharsets.UTF_8)), file);
		assertRefused(web.upload("/KeepassImportAction.do", "version=2&MASTER_KEY=master-1", "KEEPASS_FILE", "vault.kdbx", file.toByteArray()));
		// No resource is made for the entry's title.
		assertNull(value("SELECT resourceid FROM ptrx_resource WHERE resourcename = 'epa-keepass-host'"));
	}

	@Test
	void importRootCertMeetsTheLicenceAuditingItsRefusedScriptsPath() throws Exception {
		// the certificate goes to server.dir/scripts, which the test's home has not: the action audits the refused path
		assertRefused(web.upload("/ImportRootCert.do", "", "CARoot", "root.cer", csv("-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----\n")));
	}
}
