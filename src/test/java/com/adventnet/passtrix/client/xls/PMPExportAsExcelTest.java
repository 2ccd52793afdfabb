package com.adventnet.passtrix.client.xls;

import static com.adventnet.passtrix.WebDispatch.assertStoppedAtLicence;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.client.controller.PasswordRuleViewContorller;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.persistence.DataAccess;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The Excel export of a report, one sheet per view that PMPReportUtils.getXlsSubView names, called
 * as the scheduled report calls it (no request of the program reaches it before the licence check).
 */
class PMPExportAsExcelTest {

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
			try {
				assertStoppedAtLicence(assertThrows(Throwable.class, () -> new PMPExportAsExcel().generateXLS((String) report[0],
						new HttpReqWrapper("/", Map.of(report[1], "1"), null), new ByteArrayOutputStream())), (Class<?>) report[2]);
			} finally {
				// the refusal is an Error, which the export's own rollback (of an Exception) lets through
				if (DataAccess.getTransactionManager().getTransaction() != null) {
					DataAccess.getTransactionManager().rollback();
				}
			}
		}
	}
}
