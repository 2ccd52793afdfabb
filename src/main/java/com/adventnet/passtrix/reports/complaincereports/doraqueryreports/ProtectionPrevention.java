/*
 * Builds the one query report of the DORA "Protection and prevention" sub-module and links reports
 * with other ids into that same sub-module. constructReports replaces the static map, fills it
 * through mapReportDetails, which keeps only ids inside this module's window, and then calls
 * linkDuplicateReportToSubModule. populateReports and getReportsHashMap both rebuild the map
 * before handing it on, so each call starts from an empty map.
 */
package com.adventnet.passtrix.reports.complaincereports.doraqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class ProtectionPrevention implements QueryReportHandler {
    /**
     * Shared by all instances and replaced on each constructReports call, so a reference taken
     * earlier keeps the older map. It is null until the first build, and mapReportDetails called
     * before then throws NullPointerException.
     */
    public static HashMap<Long, CustomReportDetails> protectionPreventionReportDetailsHashMap = null;
    //report module start id
	private static final Long PROTECTION_PREVENTION_REPORT_START_ID=6750L;
	
	public static HashMap<String,int[]> uiOrderMap=new HashMap<String,int[]>();
	
	static {
    	// Runs once when the class loads; initializeReportOrderForUI is empty here.
    	QueryReportHandler object = new ProtectionPrevention();
    	object.initializeReportOrderForUI();
    }

	@Override
	public void initializeReportOrderForUI() {
	}

	@Override
	public void constructReports() {
		// Must come before the mapReportDetails call below, which writes into this field.
		protectionPreventionReportDetailsHashMap = new HashMap<Long, CustomReportDetails>();
        QueryReportHandler object = new ProtectionPrevention(); 
   	
        // Role names come from the translation row with LANGUAGEID 1, joined on the base role
        // name. ROLETYPE 1 shows as 'User Role' and any other value, e.g. 2, as 'Admin Role'. The
        // column aliases match the header array.
        object.mapReportDetails(6751L, QueryReportUtils.qrCreateCustomReportDetails("SELECT Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role Name\",  (case when Ptrx_Role.ROLETYPE=1 then 'User Role' else  'Admin Role' end) as \"Role Type\"   FROM Ptrx_Role INNER JOIN Ptrx_LanguageMapping ON Ptrx_Role.ROLENAME=Ptrx_LanguageMapping.BASELANGUAGE WHERE (  Ptrx_Role.APPROVEDBY != '' AND  Ptrx_Role.ISSELECTED = %BOOLEAN_TRUE% AND  Ptrx_LanguageMapping.LANGUAGEID = 1 )  ORDER BY Ptrx_Role.ROLENAME", "Protection and prevention",CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.DORAReportUtil.list_of_roles_available", null), 
        		CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.DORAReportUtil.list_of_roles_available.desc", null),
        		new String[]{"Role Name","Role Type"},1));
        
      // Runs after the map is filled and does not touch the map.
      object.linkDuplicateReportToSubModule();
	}

	@Override
	public void mapReportDetails(Long reportId, CustomReportDetails crd) {
		// Both bounds are exclusive: 6751 is stored, while 6750 and 6850 are dropped without
		// notice. The Long is unboxed here, so a null id throws NullPointerException.
		if (reportId > PROTECTION_PREVENTION_REPORT_START_ID && reportId < PROTECTION_PREVENTION_REPORT_START_ID + 100)
       {
        	protectionPreventionReportDetailsHashMap.put(reportId, crd);
        }
	}

	@Override
	public void populateReports() {
		constructReports();
        QueryReportsPopulator.populateReportsFromModuleHandler(protectionPreventionReportDetailsHashMap, "Report_ComplianceReport");
	}

	@Override
	public HashMap<Long, CustomReportDetails> getReportsHashMap() {
		constructReports();
		return protectionPreventionReportDetailsHashMap;
	}

	@Override
	public void linkDuplicateReportToSubModule() {

		 // These ids all lie below 6751, so mapReportDetails would drop them. Each is instead
		 // attached to the sub-module that is looked up by its name.
		 QueryReportsPopulator.mappingReportToSubModule(5601L,
					QueryReportUtils.getSubModIDBySubName("Protection and prevention"), 2);
		 
		  QueryReportsPopulator.mappingReportToSubModule(5507L,
					QueryReportUtils.getSubModIDBySubName("Protection and prevention"), 3);
		  
		  QueryReportsPopulator.mappingReportToSubModule(5513L,
					QueryReportUtils.getSubModIDBySubName("Protection and prevention"), 4);
		  
		  QueryReportsPopulator.mappingReportToSubModule(5514L,
					QueryReportUtils.getSubModIDBySubName("Protection and prevention"), 5);
		  
		  QueryReportsPopulator.mappingReportToSubModule(5512L,
					QueryReportUtils.getSubModIDBySubName("Protection and prevention"), 6);
		  
		  QueryReportsPopulator.mappingReportToSubModule(5508L,
					QueryReportUtils.getSubModIDBySubName("Protection and prevention"), 7);
		  
		  QueryReportsPopulator.mappingReportToSubModule(5509L,
					QueryReportUtils.getSubModIDBySubName("Protection and prevention"), 8);
		  
		  QueryReportsPopulator.mappingReportToSubModule(5510L,
					QueryReportUtils.getSubModIDBySubName("Protection and prevention"), 9);
		  
		  QueryReportsPopulator.mappingReportToSubModule(5511L,
					QueryReportUtils.getSubModIDBySubName("Protection and prevention"), 10);
		  

		  QueryReportsPopulator.mappingReportToSubModule(5405L,
					QueryReportUtils.getSubModIDBySubName("Protection and prevention"), 11);
		  
		  
		  QueryReportsPopulator.mappingReportToSubModule(5406L,
					QueryReportUtils.getSubModIDBySubName("Protection and prevention"), 12);
		  
		  
		  QueryReportsPopulator.mappingReportToSubModule(5617L,
					QueryReportUtils.getSubModIDBySubName("Protection and prevention"), 12);
		  
	}
}
