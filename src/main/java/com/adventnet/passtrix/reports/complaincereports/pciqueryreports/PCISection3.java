/*
 * Builds the "Requirement 3" compliance report definitions: two SQL queries with localized names
 * and column labels. They are stored in a static map keyed at 5200 plus their sequence number, and
 * each build replaces the whole map. After rebuilding, populateReports passes the map to
 * QueryReportsPopulator under "Report_ComplianceReport", while getReportsHashMap returns it.
 */
package com.adventnet.passtrix.reports.complaincereports.pciqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class PCISection3 implements QueryReportHandler{

	/**
	 * Null until the first build, and replaced rather than cleared by each constructReports call.
	 */
	public static HashMap<Long, CustomReportDetails> pciSection3ReportDetailsHashMap = null;

	/**
	 * The IDs come out as 5201 and 5202, and mapReportDetails accepts only 5201 through 5299.
	 */
	private static Long PCI_SECTION3_REPORT_START_ID = 5200L;

	public void constructReports(){

		pciSection3ReportDetailsHashMap = new HashMap<Long, CustomReportDetails>();

		// mapReportDetails called on this new instance still fills the static map created above.
		QueryReportHandler object = new PCISection3();

		String reportCategory = "Requirement 3";		
		int id = 1;

		String reportName = CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.reports.List_of_all_stored_certiificates",null);
		
		String reportDesc = CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.reports.List_of_all_stored_certiificates.desc",null);
		
		// The inner joins keep only certificates that have details, issuer and WHOIS rows for the
		// same resource ID. Rows are sorted by common name.
		String defaultQuery = "SELECT PKI_WHOISDATA.COMMONNAME as \"Common Name\",PKI_SSLCertificateDetails.SANS as \"SAN Names\",PKI_SSLIssuerDetails.ISSUER_NAME as \"Issuer Name\", PKI_SSLCertificateDetails.EXPIRY_DATE as \"Valid To\",PKI_SSLCertificateDetails.days_to_expiry as \"Days\",PKI_SSLCertificateDetails.KEY_STRENGTH as \"Key Size\" FROM PKI_SSLCoreCertData INNER JOIN PKI_SSLCertificateDetails ON PKI_SSLCoreCertData.SSL_RESOURCEID=PKI_SSLCertificateDetails.SSL_RESOURCEID INNER JOIN PKI_SSLIssuerDetails ON PKI_SSLCertificateDetails.SSL_RESOURCEID=PKI_SSLIssuerDetails.SSL_RESOURCEID inner JOIN PKI_WHOISDATA ON PKI_SSLCoreCertData.SSL_RESOURCEID=PKI_WHOISDATA.SSLRESOURCEID order by PKI_WHOISDATA.COMMONNAME ";
		String displayName = defaultQuery;
		String[] customColumnNames = new String[]{"Common Name","SAN Names","Issuer Name","Valid To","Days","Key Size"};

		CustomReportDetails customReportDetails = QueryReportUtils.qrCreateCustomReportDetails(defaultQuery,displayName,reportCategory,reportName,reportDesc,customColumnNames,id);

		object.mapReportDetails((id+PCI_SECTION3_REPORT_START_ID), customReportDetails);

		id = 2;
		reportName = CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.PciRequirement.file_store_and_key_store",null);
		
		reportDesc = CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.PciRequirement.file_store_and_key_store",null);
		
		// These like patterns have no wildcards, so the filter keeps only the three resource type
		// names as whole values.
		defaultQuery = "select Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" from Ptrx_Account inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where (Ptrx_ResourceSystem.OPERATINGSYSTEM like 'File Store' or Ptrx_ResourceSystem.OPERATINGSYSTEM like 'Key Store' or Ptrx_ResourceSystem.OPERATINGSYSTEM like 'License Store') order by Ptrx_Resource.RESOURCENAME";
		displayName = defaultQuery;
		customColumnNames = new String[]{"Account Name","Resource Name","Resource Type"};

		customReportDetails = QueryReportUtils.qrCreateCustomReportDetails(defaultQuery,displayName,reportCategory,reportName,reportDesc,customColumnNames,id);

		// 2 + 5200 gives the ID 5202.
		object.mapReportDetails((id+PCI_SECTION3_REPORT_START_ID), customReportDetails);
	}

	public void mapReportDetails(Long reportId,CustomReportDetails crd){
		// Both bounds are exclusive, so sequence numbers outside 1 to 99 are dropped silently. A
		// null reportId fails when it is unboxed for the comparison.
		if(reportId > PCI_SECTION3_REPORT_START_ID && reportId < PCI_SECTION3_REPORT_START_ID +100)
			pciSection3ReportDetailsHashMap.put(reportId, crd);
	}

	public void populateReports(){

		constructReports();

		QueryReportsPopulator.populateReportsFromModuleHandler(pciSection3ReportDetailsHashMap,"Report_ComplianceReport");
	}

	public HashMap<Long, CustomReportDetails> getReportsHashMap(){
		// Every call rebuilds the map, so callers receive a new map object each time.
		constructReports();
		return pciSection3ReportDetailsHashMap;
	}
}
