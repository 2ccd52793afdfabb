package com.adventnet.passtrix;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.db.persistence.metadata.util.TemplateMetaHandler;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Static helpers that resolve per-organization table names from the org id held in the thread
 * local, check that build numbers agree, and read table metadata.
 */
public class MSPUtil{
private static Logger log = Logger.getLogger(MSPUtil.class.getName());
/**
 * Read once when the class loads, so changing the system property afterwards has no effect on
 * isValidPMPBuild.
 */
private static boolean ignoreValidBuildCheck = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("ignore.valid.build.check","false"));
/**
 * Gates every per-organization table name below; while false, the shared table names are always
 * returned.
 */
public static boolean isMSPEnabled;
    /**
     * Template tables are replaced by their instances and duplicate names are skipped. On
     * MetaDataException the names gathered so far are returned.
     */
    public static List<String> getAllTableNamesFromMickeyMetaData() {
        List<String> tableList = new ArrayList<>();List<Object> tableDefnList;
		try {
			tableDefnList = MetaDataUtil.getTableDefinitions();
        TableDefinition tableDefn = null; String tableName = null;
        for (Object tdObj : tableDefnList) {
                tableDefn = (TableDefinition) tdObj;
            tableName = tableDefn.getTableName();
        if(!tableDefn.isTemplate()) {
                if(!tableList.contains(tableName)) tableList.add(tableName);
        }
        else {
        		TemplateMetaHandler templateHandler = MetaDataUtil.getTemplateHandler(tableDefn.getModuleName());
                // A null instance list adds nothing for this template, and the template's own name
                // is never added.
                List<String> templateInstances = templateHandler.getTemplateInstancesForBackUp(tableName);
                log.info(" TEMPLATE TABLE ::: "+tableName);
                if(templateInstances != null) {
                		for(int k=0; k<templateInstances.size(); k++) {
                			if(!tableList.contains(templateInstances.get(k))) tableList.add(templateInstances.get(k));
                		}
                	}
        	}
        }
        } catch (MetaDataException e) {
			e.printStackTrace();
		}
        
        log.info(" LIST of Tables : " + tableList);
        return tableList;
    
    }
    
    /**
     * Accepts anything Double.parseDouble accepts, such as "12", " 12 ", "12.5", "1e3" or "NaN". A
     * null input returns false.
     */
    public static boolean isNumeric(String str) {
        try {
          Double.parseDouble(str);
          return true;
        } catch(NullPointerException nfe) {  
          return false;  
        }catch(NumberFormatException nfe) {  
          return false;  
        }  
    }
    
    public static boolean isMobileNumeric(String str) {
    	try {
    		// Only plain spaces are removed, so "+91 98765" becomes "+9198765" and counts as
    		// numeric, while "98-765" does not.
    		str = str.replaceAll(" ", "");
    	      Double.parseDouble(str);
    	      return true;
    	    } catch(NullPointerException nfe) {  
    	      return false;  
    	    }catch(NumberFormatException nfe) {  
    	      return false;  
    	    }  
    }
    
    /**
     * Throws unless the database, support XML and bundled constant build numbers are all equal.
     * The check is skipped when the system property is set. Each value starts at 0, so one that
     * cannot be read shows up as a mismatch.
     */
    public static void isValidPMPBuild() throws Exception {
		// This generic message stays in use when none of the more specific cases below applies.
		String consoleMessage = ProductUtil.getProductName() + " build installation and Database build number does not match";
		
		Integer dbBuildNo = 0;
		Integer xmlBuildNo = 0;
		Integer javaBuildNo = 0;
		
		try{
			String dbBuildNoStr = PersistenceHandler.getProductBuildNumber();
			dbBuildNo = isNumeric(dbBuildNoStr) ? Integer.valueOf(dbBuildNoStr) : 0;
			xmlBuildNo = getBuildNumberFromFile();
			javaBuildNo = StandAloneUtils.buildNumber;
			if(FeatureEditionMapper.isRAMOnly())
			{
				// RAM-only editions compare against the AMP constant, matching the ampsupport.xml
				// that getBuildNumberFromFile reads for that edition. These two choices must
				// change together.
				javaBuildNo = StandAloneUtils.AMP_BUILD_NO;
			}
			if(!ignoreValidBuildCheck){
				if(!dbBuildNo.equals(xmlBuildNo) || !xmlBuildNo.equals(javaBuildNo) || !javaBuildNo.equals(dbBuildNo) ){
					log.info("BuildNo. present in "+ ProductUtil.getProductName() +" Database\t\t :: "+dbBuildNo+ " :: ");
					log.info("BuildNo. present in configuration file :: "+xmlBuildNo+ " :: ");
					log.info("BuildNo. present in bundled source     :: "+javaBuildNo+ " :: ");
					
					if(dbBuildNo.equals(javaBuildNo) && dbBuildNo.equals(xmlBuildNo)){
						if(!javaBuildNo.equals(xmlBuildNo) || !javaBuildNo.equals(dbBuildNo)){
							if( javaBuildNo.intValue()<xmlBuildNo.intValue() || javaBuildNo.intValue()<dbBuildNo.intValue() ){
								consoleMessage = "Older version of "+ ProductUtil.getProductName() +" library file found in lib folder.";
							}
							else if( javaBuildNo.intValue()>xmlBuildNo.intValue() || javaBuildNo.intValue()>dbBuildNo.intValue() ){
								consoleMessage = "Latest version of "+ ProductUtil.getProductName() +" library file found in lib folder.";
							}
						}
					}
					else if(dbBuildNo.intValue() > javaBuildNo.intValue() || dbBuildNo.intValue() > xmlBuildNo.intValue()){
						consoleMessage = "Old "+ ProductUtil.getProductName() +" Build installation is pointed for the latest "+ ProductUtil.getProductName() +" Database.";
					}
					else if(dbBuildNo.intValue() < javaBuildNo.intValue() || dbBuildNo.intValue() < xmlBuildNo.intValue()){
						consoleMessage = "Latest "+ ProductUtil.getProductName() +" Build installation is pointed for the old "+ ProductUtil.getProductName() +" Database.";
					}
					throw new Exception(consoleMessage);
				}
				else{
					log.info("Valid "+ ProductUtil.getProductName() +" Build Check Done.");
				}
			}
			else
			{
				log.info("Valid "+ ProductUtil.getProductName() +" Build check ignored based on system property.");
			}	
		}catch(Exception ex) {
			// Any failure, including one raised while reading the numbers, prints the current
			// message and whatever values were read. The same exception is then rethrown.
			ConsoleOut.println(consoleMessage);
			ConsoleOut.println(ProductUtil.getProductName() +" Database BuildNo\t\t:: "+dbBuildNo+ " :: ");
			ConsoleOut.println(ProductUtil.getProductName() +" support XML BuildNo\t:: "+xmlBuildNo+ " :: ");
			ConsoleOut.println(ProductUtil.getProductName() +" java constant BuildNo\t:: "+javaBuildNo+ " :: ");
			log.log(Level.SEVERE, ex.getMessage(), ex);
			throw ex;
		}
	}
    
    /**
     * Returns 0 when the file is missing or unparsable, no entry matches, or the text is not
     * numeric. Exceptions are printed, never thrown. If several entries match, the last one wins.
     */
    public static int getBuildNumberFromFile() {
		int supXmlBuildNo = 0;
		String buildNoStr = "";
		try {
			String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
			String fileName = "";
			String buildNumberStr = "";
			{
				fileName = homeDir+File.separator+"conf"+File.separator+"PassTrix"+File.separator+"support.xml";
				buildNumberStr = "buildnumber";
			}
			// Replaces both the file and the alias chosen above, so the two always come from the
			// same edition.
			if(FeatureEditionMapper.isRAMOnly()) {
				fileName = homeDir+File.separator+"conf"+File.separator+"Amp"+File.separator+"ampsupport.xml";
				buildNumberStr = "ampbuildnumber";
			}
			File supportxml = new File(fileName);
			if (!supportxml.exists()) {
				throw new FileNotFoundException("Specified File Not Found :: " + fileName);
			}
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(supportxml);

			Element root   = doc.getDocumentElement();
			NodeList colList = root.getElementsByTagName("ACColumnConfiguration");
			int length = colList.getLength();
			if( length >0){
				for(int i=0;i<length;i++){
					Element connectorEl = (Element)colList.item(i);
					if( connectorEl != null ){
						String colAlias = connectorEl.getAttribute("columnalias");
						// The DOM getAttribute returns an empty string for a missing attribute, so
						// the null test never fires and such elements simply fail to match.
						if(colAlias != null && colAlias.equals(buildNumberStr)){
							buildNoStr = connectorEl.getAttribute("static_text");
							supXmlBuildNo = isNumeric(buildNoStr) ? Integer.valueOf(buildNoStr) : 0;
						}
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return supXmlBuildNo;
	}
    public static Map<String, Object> getAllOrgSettingsThread(){
    	return PMPThreadLocal.getAllOrgSettingsThread();
    	
    }
    
    public static void setAllOrgSettingsFromThread(Map<String, Object> orgThreadProps){
    	PMPThreadLocal.setAllOrgSettingsFromThread(orgThreadProps);
	}
    
    /**
     * Maps policy id to name and leaves out the one reserved name. Any error, including a row with
     * a null NAME, ends the scan quietly and returns the entries gathered so far.
     */
    public static HashMap<Long, String> getAllPolicies(){
		DataObject allPoliciesDO = null;
		Long policyId = null;
		String policyName = null; 
		HashMap<Long, String> allPoliciesIdNames = new HashMap<Long, String>();
		try {
			allPoliciesDO = PersistenceHandler.getCustomRuleDO();
			Iterator it = allPoliciesDO.getRows("AaaPasswordRule");
			while(it.hasNext()){
				Row rw = (Row) it.next();
				policyId = (Long) rw.get("PASSWDRULE_ID");
				policyName = (String) rw.get("NAME");
				if(!policyName.equals("_PmP_GeN_Pol"))
				{
					allPoliciesIdNames.put(policyId,policyName);
				}
			}
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return allPoliciesIdNames;
	}
    
    /**
     * True only when the lookup returns rows for either criterion. Errors are printed and give
     * false.
     */
    public static boolean isCriteriaGroupWithAdditionalFields(){
		boolean result = false;
		try{
			Column col = new Column("Ptrx_CriteriaGroup","TABLENAME");
			Criteria criteria = new Criteria(col,"Ptrx_Resource@COLUMN_CHAR",12);
			criteria = criteria.or(new Criteria(col,"Ptrx_Resource@COLUMN_LONG",12));
			DataObject dobj = PersistenceHandler.getObjects("Ptrx_CriteriaGroup",criteria);
			if(dobj.containsTable("Ptrx_CriteriaGroup")){
				result = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
    
    // Restricts segregated tables in the query to the id range of the current organization
    public static SelectQuery appendQueryWithMSPCriteria(SelectQuery query){
		boolean isOrgBasedScope = false;
    	Map<String,String> tabNameVsId = MSPUtil.getInstance().getSegregatedTableNameVsId();
		if(query instanceof SelectQuery){
			Long orgId = null;
			Criteria orgBasedCrit = null;
			List tableList = query.getTableList();
			Iterator itr = tableList.iterator();
			while(itr.hasNext()){
				Table tbl = (Table)itr.next();
				String tableName = tbl.getTableName();
				String tableAlias = tbl.getTableAlias();
				if(tabNameVsId.containsKey(tableName)){
					// A numeric org id must be set on the thread before querying a segregated
					// table, or parsing throws here.
					orgId = Long.valueOf(getOrgIdFromThreadLocal());
					isOrgBasedScope = true;
					String colName =tabNameVsId.get(tableName);
					Column column = Column.getColumn(tableAlias, colName);
					HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
					// The range map is keyed by the Long org id, and its Long[] value is passed
					// whole as the criterion value.
					Long[] id = (Long[])orgIdRangeMap.get(orgId);
					orgBasedCrit = new Criteria(column,id,14);
				}
			}
			if(isOrgBasedScope){
				Criteria overallCrit = query.getCriteria();
				// ANDing keeps the caller's conditions and only narrows them by the org range.
				if(overallCrit != null){
					overallCrit =  overallCrit.and(orgBasedCrit);
				}else{
					overallCrit = orgBasedCrit;
				}
				query.setCriteria(overallCrit);
			}
		}
		return query;
    }
    
    /**
     * Org "1" and a null org use the shared table. Any other org gets a suffixed table, e.g. org
     * "7" gives PTRX_ORGSESSIONSUMMARY_7. The getters below follow the same rule.
     */
    public static String getSessionSummaryTableName(){
		String tableName = "PTRX_SESSIONSUMMARY";
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
				if(orgId != null && !"1".equals(orgId))
				   tableName = "PTRX_ORGSESSIONSUMMARY_"+orgId;
			}
		return tableName;
	}
    
    public static String getWebsiteRecordedSessionTableName() {
		String tableName = "AMP_WebsiteRecordedSessionInfo";
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
				if(orgId != null && !"1".equals(orgId)) {
					tableName = "AMP_OrgWebsiteRecordedSessionInfo_"+orgId;
			}
		}
		return tableName;
	}
    
    public static List<String> getWebsiteRecordedSessionTableNames() {
    	List<String> allRecSessionTables  = new ArrayList<String>();
    	allRecSessionTables.add("AMP_WebsiteRecordedSessionInfo");
		if(isMSPEnabled){
				// Returns the shared table followed by every per-org instance. A null result
				// leaves only the shared table.
				String[] templateTables = getTemplateTableNames("AMP_OrgWebsiteRecordedSessionInfo");
				if(templateTables !=null) {
					List<String> tempTablesList = Arrays.asList(templateTables);
					allRecSessionTables.addAll(tempTablesList);
				}
		}
		return allRecSessionTables;
	}
    
    public static String getRecordedSessionExtraInfoTableName() {
		String tableName = "Ptrx_RecordedSessionExtraInfo";
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
				if(orgId != null && !"1".equals(orgId)) {
					tableName = "Ptrx_OrgRecordedSessionExtraInfo_"+orgId;
			}
		}
		return tableName;
	}
    
    public static String getRemoteConnectRecordingSessionInfoTableName(){
		String tableName = "PAM_RemoteConnectRecordingSessionInfo";
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
				if(orgId != null && !"1".equals(orgId))
					tableName = "PAM_OrgRemoteConnectRecordingSessionInfo_"+orgId;
				}
		return tableName;
	}
    
    /**
     * Upserts the session-to-org row. A null argument or a failed update is only logged. A
     * non-numeric orgId throws NumberFormatException to the caller, because it is parsed before
     * the try.
     */
    public static void setCurrentOrgIdAgainstSessioInDB(String jSessionSSOIdCookie, String orgId){
		String loggerText = "Setting OrgId in PTRX_CURRENTORGINSESSION failed. Method Params: orgId - "+orgId;
		if(jSessionSSOIdCookie != null && orgId != null)
		{
			Long jSessionSSOId = AuditUtils.getSessionIdFromSSO(jSessionSSOIdCookie);
			Long organizationId = Long.parseLong(orgId);
			try
			{
				DataObject dataObject = null;
				Criteria criteria = new Criteria(new Column("PTRX_CURRENTORGINSESSION", "SESSION_ID"),jSessionSSOId, 0);
				dataObject = PersistenceHandler.getObjects("PTRX_CURRENTORGINSESSION", criteria);
				if( dataObject.containsTable("PTRX_CURRENTORGINSESSION")){
					Row currentOrgRow = dataObject.getFirstRow("PTRX_CURRENTORGINSESSION");
					currentOrgRow.set("ORGID",organizationId);
					dataObject.updateRow(currentOrgRow);
				}else{
					Row currentOrgRow = new Row("PTRX_CURRENTORGINSESSION");
					currentOrgRow.set("SESSION_ID", jSessionSSOId);
					currentOrgRow.set("ORGID", organizationId);
					dataObject.addRow(currentOrgRow);
				}
				// A single update persists either the modified row or the new one.
				PersistenceHandler.update(dataObject);
				return;
			}catch (Exception exception){
				log.log(Level.SEVERE, exception.getMessage());
			}
		}
		else{
			log.log(Level.SEVERE, loggerText);
		}
	}
    
    /**
     * Returns an empty string for a table that is not segregated.
     */
    public String getSegregateColumnForTable(String tableName) {
		String columnName = "";
		Map<String,String> infoMap = getSegregatedTableNameVsId();
		if(infoMap.containsKey(tableName)){
			columnName = infoMap.get(tableName);
		}
		return columnName;
	}
    
    /**
     * True only when MSP is enabled, the name contains "(MSP)", and the thread's org differs from
     * the MSP org. Any null gives false.
     */
    public static boolean isMSPUserOnOtherOrg(String userName){
		boolean result = false;
		if(isMSPEnabled){
			if(userName !=null && userName.indexOf("(MSP)") != -1 ){
				String currOrgIdInThread = getOrgIdFromThreadLocal();
				String mspOrgId = OrganizationUtil.getMSPOrgId();
				if(currOrgIdInThread != null && mspOrgId != null){
					if(!currOrgIdInThread.equals(mspOrgId)){
						result = true;
					}
				}
			}
		}
		return result;
	}
    
    public static String getWindowsSessionIdTableName() {
		String tableName = "Ptrx_WindowsSessionId";
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
				if(orgId != null && !"1".equals(orgId))
					tableName = "Ptrx_OrgWindowsSessionId_"+orgId;
				}
		return tableName;
	}
    
    public static String getSessionEventMappingsTableName() {
		// Base names come from the PAM sensor, and per-org names are that sensor's org name plus
		// "_" and the id.
		String tableName = PAMConnector.pamSensor.getSessionEventMappingsTableName();
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
				if(orgId != null && !"1".equals(orgId))
					tableName = PAMConnector.pamSensor.getOrgSessionEventMappingsTableName()+"_"+orgId;
				}
		return tableName;
	}

	public static String getAgentSessionMappingsTableName() {
		String tableName = PAMConnector.pamSensor.getAgentSessionMappingsTableName();
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
				if(orgId != null && !"1".equals(orgId))
					tableName = PAMConnector.pamSensor.getOrgAgentSessionMappingsTableName()+"_"+orgId;
				}
		return tableName;
	}
    
    public static String getSessionEventsTableName() {
		String tableName = PAMConnector.pamSensor.getSessionEventsTableName();
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
				if(orgId != null && !"1".equals(orgId))
					tableName = PAMConnector.pamSensor.getOrgSessionEventsTableName()+"_"+orgId;
				}
		return tableName;
	}
    
    public static String getSessionsMappingTableName(){
		String tableName = "Ptrx_UserRemoteSessionMapping";
		if( isMSPEnabled ){
			String orgId = getOrgIdFromThreadLocal();
			if(orgId != null && !"1".equals(orgId))
				tableName = "Ptrx_OrgUserRemoteSessionMapping_"+orgId;
		}
		return tableName;
	}
}
