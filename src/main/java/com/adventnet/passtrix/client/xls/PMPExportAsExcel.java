/*
 * Builds an .xlsx workbook with one sheet for each sub-view that PMPReportUtils.getXlsSubView
 * returns, or for the requested view alone when that list is empty, and writes it to the servlet
 * response or to a caller's OutputStream. Each view name picks how its sheet is filled:
 * password-inventory views go to PasswordsInventoryAsExcel with user, resource-group or resource
 * filters, the role-features view lists feature names in one column, and any other view renders
 * its table model through the inherited generateHeaders and generateRows. A transaction is begun
 * first and committed only after the workbook is written, and any failure rolls it back.
 */
package com.adventnet.passtrix.client.xls;

import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.components.table.xls.ExportAsExcel;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.fw.tree.NaryTreeNode;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.role.RoleTree;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.PersistenceException;

import java.io.OutputStream;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.json.simple.JSONObject;

public class PMPExportAsExcel extends ExportAsExcel
{
	private int startRow;

	/**
	 * The response argument must be an HttpServletResponse or an OutputStream. Any exception,
	 * including a failed cast or a bad numeric parameter, rolls back the transaction and is
	 * rethrown as a PersistenceException wrapping the cause.
	 */
	public void generateXLS(String origView, HttpServletRequest request, Object response) throws Exception
	{
		Connection connection = null;
		try
		{
			DataAccess.getTransactionManager().begin();
			connection = RelationalAPI.getInstance().getConnection();

			ArrayList xlsSubView = PMPReportUtils.getXlsSubView(origView, request); 

			// With no sub-views, the requested view itself becomes the only sheet.
			if(xlsSubView.size() == 0)
			{
					xlsSubView.add(origView);
			}
			int size = xlsSubView.size();
			// The streaming workbook keeps a window of 100 rows in memory and flushes older rows
			// to temporary files, which dispose() later removes.
			SXSSFWorkbook wb = new SXSSFWorkbook(100);
			wb.setZip64Mode(Zip64Mode.AsNeeded);//For Big datas Zip64Mode has to be set like this

			for(int i=0;i<size;i++)
			{
				String viewName = (String)xlsSubView.get(i);
				// When SUBMODULENAME is sent, every sheet takes its name from it instead of from
				// its own view name.
				String subModuleName = request.getParameter("SUBMODULENAME");
				String sheetName = "";
				if(subModuleName!= null){
					sheetName = MSPUtil.getSheetName(subModuleName);
				}else {
					sheetName = MSPUtil.getSheetName(viewName);
				}
				// Excel allows at most 31 characters in a sheet name, so long names are shortened
				// first.
				sheetName = shortenSheetName(sheetName);
				// Matched by prefix; repeated RESGRPID values are joined, e.g. 3 and 7 become
				// "3,7", and a null user list is passed.
				if(viewName.startsWith("XlsResGrpPasswordList") || viewName.startsWith("XlsResGrpUsersPasswordList")){
					String[] resid = request.getParameterValues("RESGRPID");
					String resGroupId = StringUtils.join(resid,',');
					ArrayList userIds = null;
					PasswordsInventoryAsExcel exportxls = new PasswordsInventoryAsExcel();
					wb = exportxls.generateWorkBook(wb, sheetName, userIds, resGroupId, null);
				}
				else if(viewName.startsWith("XlsInactiveUserList")){
					Calendar now = Calendar.getInstance();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

					Calendar working = (Calendar) now.clone();
					// The window is the last 90 days: midnight 90 days back through 23:59:59
					// today, with Calendar handling month and year rollover.
					working.add(Calendar.DAY_OF_YEAR, -90);
					String startDate = formatter.format(working.getTime());
					String endDate = formatter.format(now.getTime());
					startDate = startDate+" 00:00:00";
					endDate = endDate+" 23:59:59";
					ArrayList userIds = PMPReportUtils.getInActiveUserIds(startDate,endDate, true);
					PasswordsInventoryAsExcel exportxls = new PasswordsInventoryAsExcel();
					wb = exportxls.generateWorkBook(wb, sheetName, userIds, null, null);
				}
				else if(viewName.equals("XlsResAccessPasswordList")){
					// A missing or non-numeric RESOURCEID throws NumberFormatException here.
					Long resId = Long.parseLong(request.getParameter("RESOURCEID"));
					ArrayList userIds = null;
					PasswordsInventoryAsExcel exportxls = new PasswordsInventoryAsExcel();
					wb = exportxls.generateWorkBook(wb, sheetName, userIds, null, resId);
				}
				else if(viewName.equals("XlsUsersPasswordList")){
					ArrayList userIds = PMPReportUtils.getPmpUserIds();
					PasswordsInventoryAsExcel exportxls = new PasswordsInventoryAsExcel();
					wb = exportxls.generateWorkBook(wb, sheetName, userIds, null, null);
				}
				else if("XlsRoleFeaturesList".equals(viewName))
				{
					Long roleId = Long.parseLong(request.getParameter("ROLEID"));
					// This localized title replaces the sheet name computed above.
					sheetName = I18NUserUtil.getMsg("java.role.Role_features");
					SXSSFSheet sheet = wb.createSheet(sheetName);
					// Widths are in 1/256 of a character, so 10000 is about 39 characters.
					sheet.setColumnWidth(0, 10000);
					// Row 0 holds the bold heading, and features start at row 1.
					int startRow = 0;
					XSSFCellStyle cellStyle = (XSSFCellStyle) wb.createCellStyle(); 
					XSSFFont font = (XSSFFont) wb.createFont();  
					font.setBold(true);
					font.setFontName("Open Sans");
					cellStyle.setFont(font); 
					SXSSFRow row = sheet.createRow(startRow);
					SXSSFCell cell = row.createCell(0);
					cell.setCellStyle(cellStyle);
					cell.setCellValue(I18NUserUtil.getMsg("java.role.Role_categories"));
					startRow++;

					JSONObject viewRole = RoleUtil.getUserRole(roleId,false);
					Long [] longindices =  (Long[]) viewRole.get("CATEGORYIDS");
					List<Long> indices = Arrays.asList(longindices);
					NaryTreeNode<RoleConstants.TreeNodeData> role_tree = RoleTree.getRoleTree();
					ArrayList features=new ArrayList();
					// The feature list is built from the role tree, filtered by the role's
					// category ids, and each entry is written as a String, one per row.
					features = PMPReportUtils.getXlsRoleFeaturesList(role_tree,indices,features);
					for(int j=0; j<features.size(); j++)
					{
						row = sheet.createRow(startRow);
						cell = row.createCell(0);
						cell.setCellValue((String) features.get(j));
						startRow++;
					}
				}
				else{
					ViewContext originalVC = ViewContext.getViewContext(viewName, request);
					// 6: XLS render type
					originalVC.setRenderType(6);
					ViewContext viewCtx = ViewContext.getViewContext(viewName, request);
					// The view's query reuses the connection opened inside this transaction.
					viewCtx.setTransientState("CONNECTION", connection);
					TableViewModel viewmodel = (TableViewModel) viewCtx.getViewModel(false);
					SXSSFSheet sheet = wb.createSheet(sheetName);
					sheet.setColumnWidth(0, 10000);
					sheet.setColumnWidth(1, 10000);
					sheet.setColumnWidth(2, 10000);
					sheet.setColumnWidth(3, 10000);
					sheet.setColumnWidth(4, 10000);
					// Headers are written before the data rows.
					generateHeaders(viewmodel, sheet, wb);
					generateRows(viewCtx, viewmodel, sheet, wb);
				}
			}
			OutputStream os = null;
			if(response instanceof HttpServletResponse)
			{
				os = ((HttpServletResponse) response).getOutputStream();
			} 
			else
			{
				os = (OutputStream)response;
			}
			// The stream is closed here, so a caller's stream ends up closed too. dispose() runs
			// only if writing succeeds.
			wb.write(os);
			os.flush();
			os.close();
			wb.dispose();
			DataAccess.getTransactionManager().commit();
		}
		catch(Exception ex)
		{
			try{
				// Rollback runs only while a transaction exists, and a rollback failure is only
				// printed, so the original error is still thrown.
				if(DataAccess.getTransactionManager().getTransaction() != null)
				{
					DataAccess.getTransactionManager().rollback();
				}
			}catch(Exception e)
			{
				e.printStackTrace(); 
			}
			throw new PersistenceException (ex.getMessage(), ex);
		}
		finally
		{
			try
			{
				if(connection != null)
				{
					connection.close();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Replaces the first "Organization" with "Org", e.g. "Organization Users" becomes "Org Users".
	 * replaceFirst reads the key as a regex, which is harmless for this literal.
	 */
	private String shortenSheetName(String sheetName)
	{
		Map<String, String> replacement = new HashMap<String, String>();
		replacement.put("Organization", "Org");
		for(Map.Entry<String, String> searchString : replacement.entrySet()) {
			sheetName = sheetName.replaceFirst(searchString.getKey(), searchString.getValue());
		}
		return sheetName;
	}
}
