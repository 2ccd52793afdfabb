/*
 * Checks that the Excel exports of three reports fail at the licence check inside their
 * sheet-writing code, and that an .xls request stops earlier, in the servlet. For each report, the
 * first test builds a request carrying the report's parameter and resolves the renderer from the
 * view's xlsClassName feature. It then calls generateXLS directly and rolls back any transaction
 * the failure leaves open. The second test goes through the web dispatch and inspects the
 * failure's stack trace.
 */
package com.adventnet.passtrix.client.xls;

import static com.adventnet.passtrix.WebDispatch.assertRefused;
import static com.adventnet.passtrix.WebDispatch.assertStoppedAtLicence;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.xls.XLSTheme;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.WebDispatch;
import com.adventnet.passtrix.client.controller.PasswordRuleViewContorller;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.persistence.DataAccess;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The Excel export of a report, one sheet per view that PMPReportUtils.getXlsSubView names, by the
 * renderer the report's view names (its xlsClassName feature, which the Excel servlet and
 * PciReportsUtils read), called as the scheduled report calls it: a request of the report's .xls
 * stops at the licence in the servlet before it calls the renderer.
 */
class PMPExportAsExcelTest {

	@RegisterExtension
	static final WebDispatch WEB = new WebDispatch();

	@Test
	void reportExportsStopAtTheLicenceInTheirSheets() throws Exception {
		TestSchema.apply();
		// the report, its parameter, and the class whose sheet meets the licence
		Object[][] reports = {
			// after the users sheet (UserListForRole), the features sheet that the export writes itself
			{"RoleReport", "ROLEID", RoleUtil.class},
			// the passwords sheet that the export writes itself
			{"SXlsResGrpUsersPasswordList", "RESGRPID", PasswordsInventoryAsExcel.class},
			// the policies sheet, the view XlsPasswordRule
			{"XlsPasswordCompliance", "RESGRPID", PasswordRuleViewContorller.class},
		};
		for (Object[] report : reports) {
			// The parameter name comes from the Object array, so it enters the map as an Object
			// key.
			HttpReqWrapper request = new HttpReqWrapper("/", Map.of(report[1], "1"), null);
			// The renderer is created by name from the view model, the same lookup the servlet
			// makes.
			XLSTheme renderer = (XLSTheme) WebClientUtil.createInstance(ViewContext.getViewContext((String) report[0], request).getModel().getFeatureValue("xlsClassName"));
			try {
				// The output stream is a throwaway, since only the failure and where it arose
				// matter.
				assertStoppedAtLicence(assertThrows(Throwable.class, () -> renderer.generateXLS((String) report[0], request, new ByteArrayOutputStream())), (Class<?>) report[2]);
			} finally {
				// the refusal is an Error, which the export's own rollback (of an Exception) lets through
				if (DataAccess.getTransactionManager().getTransaction() != null) {
					DataAccess.getTransactionManager().rollback();
				}
			}
		}
	}

	@Test
	void aReportsXlsRequestStopsAtTheLicenceInTheServletBeforeItsRenderer() throws Exception {
		WebDispatch.Reply reply = WEB.get("/RoleReport.xls?ROLEID=1");
		// the servlet asks StandAloneUtils, whose initialiser meets the licence, whether it runs in the cloud
		assertRefused(reply, PMPViewXLSProcessorServlet.class);
		// The whole trace is printed to a string so that the check covers the causes as well as
		// the top exception.
		StringWriter trace = new StringWriter();
		reply.thrown.printStackTrace(new PrintWriter(trace));
		// The export class must be absent from the trace, which shows the request never reached
		// the renderer.
		assertFalse(trace.toString().contains(PMPExportAsExcel.class.getName()), trace::toString);
	}
}
