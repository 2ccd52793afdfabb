/*
 * Supplies the JSON model for compliance report pages. For the SectionsReport view it resolves
 * module and submodule names from the MODID and SUBMODID request parameters and checks the user's
 * feature role for that module. It then fills a JSON object with the report rows and extra data
 * for one section, or for all sections, plus the layoutName the page renders with. PCI DSS 4.0 and
 * NIS2 are handled section by section here, while other modules listed in the populator's role map
 * go through ComplianceReportsController. The editAuthorInfo view instead returns the PCI report
 * author fields for an edit dialog.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.hsm.PMPHSMUtils;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.complaincereports.ComplianceReportsUtils;
import com.adventnet.passtrix.reports.complaincereports.pciqueryreports.PCISection1;
import com.adventnet.passtrix.reports.complaincereports.pciqueryreports.PCISection7;
import com.adventnet.passtrix.reports.complaincereports.pciqueryreports.PciReportsUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.security.score.ServerHardeningUtil;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class PciReportsController extends DefaultViewController {

	@Override
	public void updateViewModel(ViewContext viewCtx) throws Exception {
		super.updateViewModel(viewCtx);
	}

	/**
	 * Returns an empty JSON object when the view name, the parameters or the role check match none
	 * of the branches, for example when both MODID and SUBMODID are missing or the user lacks the
	 * module's report role.
	 */
	public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
		HttpServletRequest request = viewContext.getRequest();
		String viewName = viewContext.getModel().getViewName();
		JSONObject menuDetails = new JSONObject();
		if ("SectionsReport".equals(viewName)) {
			String subId = request.getParameter("SUBMODID");
			String modId = request.getParameter("MODID");
			// Either id is enough to look up the module name, but the Long.valueOf(subId) calls in
			// the PCI and NIS2 sections need SUBMODID to hold a number.
			if(subId != null || modId != null) {
				String moduleName = PciReportsUtils.getModuleNameByModuleId(subId, modId);
				if ("PCI DSS 4.0".equals(moduleName) && request.isUserInRole(Roles.FeatureRole.get("Report_PciReport").roleName)) {
					String subName = PciReportsUtils.getSubModuleNameBySubModuleId(subId, modId);
					// A switch on a String throws NullPointerException if the submodule name
					// lookup returns null. Each named requirement loads its report rows by
					// submodule id and picks its own layout. Requirements 2, 3, 8 and 10 let
					// PciReportsUtils add their fields and keep the object that call returns.
					switch (subName) {
						case "Requirement 1":								
							DataObject dataObject = ComplianceReportsUtils.getReportsBySubModuleId(Long.valueOf(subId));
							// Requirements 1 and 7 pass their section's uiOrderMap along with the
							// rows, while the other sections pass only the rows.
							menuDetails.put("Section1", ComplianceReportsUtils.getReportsDetailsJSON(PCISection1.uiOrderMap, dataObject));
							String layoutName = "components/PCISection1GenerateView";
							menuDetails.put("layoutName", layoutName);
							break;

						case "Requirement 2":							
							dataObject = ComplianceReportsUtils.getReportsBySubModuleId(Long.valueOf(subId));
							menuDetails = PciReportsUtils.getReportGenerateDetailsPCISection2(menuDetails,dataObject);
							layoutName = "components/PCISection2GenerateView";
							menuDetails.put("layoutName", layoutName);
							break;

						case "Requirement 3":
							dataObject = ComplianceReportsUtils.getReportsBySubModuleId(Long.valueOf(subId));
							menuDetails = PciReportsUtils.getReportGenerateDetailsPCISection3(menuDetails,dataObject);
							layoutName = "components/PCISection3GenerateView";
							menuDetails.put("layoutName", layoutName);
							break;

						case "Requirement 4":
							dataObject = ComplianceReportsUtils.getReportsBySubModuleId(Long.valueOf(subId));
							menuDetails = PciReportsUtils.sslCertificateDetails(menuDetails);
							// Each score call is made once to test for a content field and again
							// to read it. With no content the value is null, and org.json's put
							// with a null value leaves the key out of the object.
							menuDetails.put("PAM_Server_Hardening_Server", ServerHardeningUtil.serverScore(true, request).has("content") ? ServerHardeningUtil.serverScore(true, request).get("content") : null);
							menuDetails.put("PAM_Server_Hardening_Application", ServerHardeningUtil.mspScore(false, request).has("content") ?  ServerHardeningUtil.mspScore(false, request).get("content") : null);
							menuDetails.put("Section4", ComplianceReportsUtils.getReportsDetailsJSON(dataObject));
							layoutName = "components/PCISection4GenerateView";
							menuDetails.put("layoutName", layoutName);
							break;

						case "Requirement 5":
							dataObject = ComplianceReportsUtils.getReportsBySubModuleId(Long.valueOf(subId));
							menuDetails.put("Section5", ComplianceReportsUtils.getReportsDetailsJSON(dataObject));
							layoutName = "components/PCISection5GenerateView";
							menuDetails.put("layoutName", layoutName);
							break;

						case "Requirement 7":
							dataObject = ComplianceReportsUtils.getReportsBySubModuleId(Long.valueOf(subId));
							menuDetails.put("Section7", ComplianceReportsUtils.getReportsDetailsJSON(PCISection7.uiOrderMap,dataObject));
							layoutName = "components/PCISection7GenerateView";
							menuDetails.put("layoutName", layoutName);
							break;

						case "Requirement 8":
							dataObject = ComplianceReportsUtils.getReportsBySubModuleId(Long.valueOf(subId));
							menuDetails = PciReportsUtils.getReportGenerateDetailsPCISection8(menuDetails,dataObject);
							layoutName = "components/PCISection8GenerateView";
							menuDetails.put("layoutName", layoutName);
							break;

						case "Requirement 10":
							dataObject = ComplianceReportsUtils.getReportsBySubModuleId(Long.valueOf(subId));
							menuDetails = PciReportsUtils.getReportGenerateDetailsPCISection10(menuDetails, dataObject);
							layoutName = "components/PCISection10GenerateView";
							menuDetails.put("layoutName", layoutName);
							break;

						case "Requirement 12":
							dataObject = ComplianceReportsUtils.getReportsBySubModuleId(Long.valueOf(subId));
							menuDetails.put("Section12", ComplianceReportsUtils.getReportsDetailsJSON(dataObject));
							layoutName = "components/PCISection12GenerateView";
							menuDetails.put("layoutName", layoutName);
							break;	

						default:
							// Any other submodule name replaces the object with the all-sections
							// view built from the request.
							menuDetails =  PciReportsUtils.getALLSectionsGenerateView(request);
							layoutName = "components/PCIAllsectionGenerateView";
							menuDetails.put("layoutName", layoutName);							
							break;		
					}
				}else if ("NIS2".equals(moduleName) && request.isUserInRole(Roles.FeatureRole.get("Report_NISReport").roleName)) {							
					String subName = PciReportsUtils.getSubModuleNameBySubModuleId(subId, modId);	
					switch (subName) {
						case "Cyber Hygiene-Infrastructure":
							DataObject dataObject = ComplianceReportsUtils.getReportsBySubModuleId(Long.valueOf(subId));						
							menuDetails.put("CyberHygieneInfrastructure", ComplianceReportsUtils.getReportsDetailsJSON(dataObject));
							// Only in an MSP organization thread does the infrastructure section
							// also carry the backup path and the database backup details.
							if(MSPUtil.isMSPOrgInThread()) {
								String bPath = PMPUtils.getBackUpPath();
								menuDetails.put("FBack_up_path", bPath);
								menuDetails = ComplianceReportsUtils.getDBBackUpDetails(menuDetails);
							}
							String layoutName = "components/Cyber-Hygiene-infrastructure";
							menuDetails.put("layoutName", layoutName);
							break;

						case "Cyber Hygiene-Users":
							dataObject = ComplianceReportsUtils.getReportsBySubModuleId(Long.valueOf(subId));
							menuDetails.put("CyberHygieneUsers", ComplianceReportsUtils.getReportsDetailsJSON(dataObject));
							layoutName = "components/Cyber-Hygiene-users";
							menuDetails.put("layoutName", layoutName);
							break;

						case "Ransomware Protection":
							dataObject = ComplianceReportsUtils.getReportsBySubModuleId(Long.valueOf(subId));
							menuDetails.put("RansomwareProtection", ComplianceReportsUtils.getReportsDetailsJSON(dataObject));
							layoutName= "components/RansomwareProtection";
							menuDetails.put("layoutName", layoutName);
							break;

						case "Supply Chain Security":
							dataObject = ComplianceReportsUtils.getReportsBySubModuleId(Long.valueOf(subId));
							menuDetails.put("SupplyChainSecurity", ComplianceReportsUtils.getReportsDetailsJSON(dataObject));
							menuDetails.put("ExternalIntegrationAppDetails", ComplianceReportsUtils.getExternalIntegrationJson());
							layoutName ="components/SupplyChainSecurity";
							menuDetails.put("layoutName", layoutName);						
							break;

						case "Encryption Technology":
							dataObject = ComplianceReportsUtils.getReportsBySubModuleId(Long.valueOf(subId));
							menuDetails.put("EncryptionTechnology", ComplianceReportsUtils.getReportsDetailsJSON(dataObject));
							// HSM tile data is fetched for three fixed HSM types and stored under
							// the same names.
							menuDetails.put("Luna", PMPHSMUtils.getHSMTileData("Luna"));
							menuDetails.put("nShield", PMPHSMUtils.getHSMTileData("nShield"));
							menuDetails.put("AWS", PMPHSMUtils.getHSMTileData("AWS"));
							layoutName = "components/EncryptionTechnology";
							menuDetails.put("layoutName", layoutName);
							break;

						case "Incident Reporting":
							dataObject = ComplianceReportsUtils.getReportsBySubModuleId(Long.valueOf(subId));
							menuDetails.put("IncidentReporting", ComplianceReportsUtils.getReportsDetailsJSON(dataObject));
							layoutName = "components/IncidentReporting"; 
							menuDetails.put("layoutName", layoutName);												
							break;
						default:
							menuDetails = PciReportsUtils.getNISALLSectionsGenerateView(request);
							layoutName = "components/NISAllsectionGenerateView";
							menuDetails.put("layoutName", layoutName);
							break;
					}
				}else if( QueryReportsPopulator.moduleToFeatureRoleMap.get(moduleName)!= null && request.isUserInRole(Roles.FeatureRole.get(QueryReportsPopulator.moduleToFeatureRoleMap.get(moduleName)).roleName)) {
					// With a submodule id, the section is rendered by the
					// ComplianceReportsController constant matched from the submodule name, which
					// also supplies the layout. Without one, every submodule of the module in the
					// default category is rendered together.
					if(subId != null) {
						String subName = PciReportsUtils.getSubModuleNameBySubModuleId(subId, modId);
						ComplianceReportsController passTrixClientView = ComplianceReportsController.getEnumFromViewName(subName);
						menuDetails = passTrixClientView.getModelJSON(request, Long.valueOf(subId),  new JSONObject());
						menuDetails.put("layoutName", passTrixClientView.getLayoutName());
					}else {
						ArrayList list = QueryReportUtils.getSubModuleDetails(Long.valueOf(modId), new Long[]{QueryReportUtils.DEFAULT_CATEGORY});
						menuDetails = ComplianceReportsController.getAllSectionModelJson(request, list);
						// The layout name is built from the module name, so a module named Foo
						// uses components/FooAllSectionGenerateView.
						String layoutName = "components/" + moduleName +"AllSectionGenerateView";
						menuDetails.put("layoutName", layoutName);
						menuDetails.put("isAllSectionView", true);
					}
				}
			}
		}else if ("editAuthorInfo".equals(viewName)){
			String reportName = request.getParameter("Report");
			// The CSRF cookie value is returned as pmpcp alongside the author fields.
			String pmpcp = SecurityUtil.getCSRFCookie(request);
			String createdBy = null;
			String createdFor = null;
			// Author fields are read only for PCIReport. For any other report both stay null, and
			// since put with null drops a key, the response then carries no createdBy or
			// createdFor.
			if("PCIReport".equals(reportName)) {
				createdBy = PMPReportUtils.getConfigurationValue("PCICREATEDBY");
				createdFor = PMPReportUtils.getConfigurationValue("PCICREATEDFOR");
			}
			menuDetails.put("createdBy", createdBy);
			menuDetails.put("createdFor", createdFor);
			menuDetails.put("pmpcp", pmpcp);
			menuDetails.put("templateName", "components/editAuthorInfoDialog");
			menuDetails.put("layoutName", "components/editAuthorinfo");																	
		}
		return menuDetails;

	}

}
