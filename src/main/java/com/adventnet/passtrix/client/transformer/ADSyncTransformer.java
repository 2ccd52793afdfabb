/*
 * Renders cells of Active Directory sync tables and provides static helpers for OU lookup and
 * sync-detail deletion. renderCell first lets the default transformer fill the rendered
 * attributes. It then switches on the column's ICON attribute, or on the column alias, to set
 * VALUE to a schedule description, a group or OU name, a login name or a language name, or to set
 * an applicability icon. getOrganizationUnit chains three lookups, from an ADSPATH to a domain and
 * then to an imported OU node name. deleteADSyncDetails removes OU or group sync rows, then
 * deletes their schedule once nothing else refers to it.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.sourceforge.jtds.jdbc.ClobImpl;

/**
 * This class is used to render Active Directory Synchronization related information
 */

public class ADSyncTransformer extends DefaultTransformer{
	private static Logger log = Logger.getLogger(ADSyncTransformer.class.getName());
	
	@Override
	public void renderCell(TransformerContext context) throws Exception 
	{
		// The default rendering runs first so the attribute map read below is already populated.
		super.renderCell(context);

		HashMap<String, Object> columnProperties = context.getRenderedAttributes();
		Row columRow = context.getColumnConfigRow();
		String columnAlias=(String) columRow.get("COLUMNALIAS");
		String icon=(String)columnProperties.get("ICON");
		// ICON is removed here, so only the "4" and "5" branches put an icon back into the
		// rendered output.
		columnProperties.remove("ICON");
		String group= "";
		String viewName=context.getViewContext().getUniqueId();
		// On MSSQL the jTDS driver can return ADSPATH as a CLOB, so its whole text is read out
		// starting at position 1 instead of being cast.
		if(PersistenceHandler.isMSSQL && context.getAssociatedPropertyValue("ADSPATH") instanceof ClobImpl)
		{
			ClobImpl cL = (ClobImpl) context.getAssociatedPropertyValue("ADSPATH");
			if(cL !=null)
			{
				group = cL.getSubString(Long.valueOf(1), Long.valueOf(cL.length()).intValue());
			}
		}
		else
		{
			group= (String) context.getAssociatedPropertyValue("ADSPATH");
		}
		if(group!=null)
		{
			// group is read only for this check.
			ClientUtil.validateInput("[0-9]+", group);
		}
		// This is a separate if, not part of the chain below: for "1" the value becomes NAMEINPMP,
		// or the raw ADSPATH when no name is stored, and the else-if chain is still evaluated
		// afterwards.
		if(icon.equals("1"))
		{
			String gpName = (String) context.getAssociatedPropertyValue("NAMEINPMP");
			if(gpName == null){
				gpName = (String) context.getAssociatedPropertyValue("ADSPATH");
			}
			columnProperties.put("VALUE", gpName);
		}
		if("3".equals(icon))
		{


			// The three schedule parts are compared as strings, and toString throws if any of them
			// is null.
			String days = context.getAssociatedPropertyValue("DAYS").toString();
			String hours = context.getAssociatedPropertyValue("HOURS").toString();
			String mins = context.getAssociatedPropertyValue("MINS").toString();
			String display = "";

			
			// This branch handles whole hours or days with no minutes: days 0 and hours 1 gives
			// every 1 hour; days 2 and hours 3 gives every 2 days and 3 hours. Singular or plural
			// wording depends on whether hours is 1 or 0.
			if("0".equals(mins) && !("0".equals(days) && "0".equals(hours))){
				
				if("0".equals(days) && !"0".equals(hours)){
					if("1".equals(hours))
						display = display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(hours).concat(" ").concat(I18NUserUtil.getMsg("java.scheduleinterval.hour"));
					else
						display = display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(hours).concat(" ").concat(I18NUserUtil.getMsg("java.DBCleanUpAction.hours"));
				}
				else if("1".equals(days)){
					if(!"1".equals(hours) && !"0".equals(hours))
						display = display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(days).concat(" ").concat(I18NUserUtil.getMsg("java.scheduleinterval.day.and")).concat(" ").concat(hours).concat(" ").concat(I18NUserUtil.getMsg("java.DBCleanUpAction.hours"));
					else
						display = display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(days).concat(" ").concat(I18NUserUtil.getMsg("java.scheduleinterval.day.and")).concat(" ").concat(hours).concat(" ").concat(I18NUserUtil.getMsg("java.scheduleinterval.hour"));
				}
				else if(!"1".equals(hours) && !"0".equals(hours))
					display = display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(days).concat(" ").concat(I18NUserUtil.getMsg("jsp.admin.pmpoffline.ConfigureOffline.days_and")).concat(" ").concat(hours).concat(" ").concat(I18NUserUtil.getMsg("java.DBCleanUpAction.hours"));
				else
					display = display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(days).concat(" ").concat(I18NUserUtil.getMsg("jsp.admin.pmpoffline.ConfigureOffline.days_and")).concat(" ").concat(hours).concat(" ").concat(I18NUserUtil.getMsg("java.scheduleinterval.hour"));
			}	
			else if("0".equals(days) && "0".equals(hours) && "0".equals(mins))
				display = I18NUserUtil.getMsg("java.ADSyncTransformer.Sync_schedule_is_not_enabled");
			else if("0".equals(days) && "0".equals(hours))
				display = display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(mins).concat(I18NUserUtil.getMsg("java.ADSyncTransformer._mins"));
			else if("0".equals(days) && !"0".equals(hours))
				display = display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(hours).concat(I18NUserUtil.getMsg("java.ADSyncTransformer._hours_and")).concat(" ").concat(mins).concat(I18NUserUtil.getMsg("java.ADSyncTransformer._mins"));
			else{
				// Only in this case, with days non-zero and minutes set, is the hour zero-padded
				// for an HH:mm form: days 1, hours 5, mins 30 gives 05:30.
				hours = hours.length() == 1 ? "0".concat(hours) : hours;
				
				if("1".equals(days))
					display = display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(days).concat(" ").concat(I18NUserUtil.getMsg("java.scheduleinterval.day.and")).concat(" ").concat(hours).concat(":").concat(mins).concat(I18NUserUtil.getMsg("java.ADSyncTransformer._hours"));
				else
					display = display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(days).concat(" ").concat(I18NUserUtil.getMsg("jsp.admin.pmpoffline.ConfigureOffline.days_and")).concat(" ").concat(hours).concat(":").concat(mins).concat(I18NUserUtil.getMsg("java.ADSyncTransformer._hours"));
			}
			// Text over 40 characters comes back empty from getTrimmedData, which has already
			// stored the full and trimmed forms, so VALUE keeps whatever the default renderer set.
			display = getTrimmedData(display, columnProperties, 40);
			if(display.length() != 0) {
				columnProperties.put("VALUE", display);
			}
		
		}		
		else if(icon.equals("4"))
		{
			// Any value other than a case-insensitive "true", including null, parses to false.
			boolean isFromRes =Boolean.parseBoolean((String) context.getAssociatedPropertyValue("ISFROMRES"));
			if(!isFromRes){
				columnProperties.put("ICON",CDNServerUtil.getFilePath("images/applicable.png"));
			}else{
				columnProperties.put("ICON",CDNServerUtil.getFilePath("images/na.gif"));
			}
		}
		else if(icon.equals("5"))
		{
			// This mirrors the "4" case: here the applicable icon is shown when ISFROMRES is true.
			boolean isFromRes =Boolean.parseBoolean((String) context.getAssociatedPropertyValue("ISFROMRES"));
			if(isFromRes){
				columnProperties.put("ICON",CDNServerUtil.getFilePath("images/applicable.png"));
			}else{
				columnProperties.put("ICON",CDNServerUtil.getFilePath("images/na.gif"));
			}
		}
		else if("6".equals(icon))
		{
			String value = "";
			String isFromOU = (String) context.getAssociatedPropertyValue("ISFROMOU");
			if ("true".equals(isFromOU))
			{
				value = "Org.Unit";
			}
			else
			{
				value = "Group";
			}
			columnProperties.put("VALUE", value );
		}
		else if (icon.equals("7")) // LOGIN NAME
		{
			String name = (String) context.getAssociatedPropertyValue("LOGINNAME");
			// A missing login name is shown as a dash.
			if (name == null)
			{
				name = "-";
			}
			columnProperties.put("VALUE", name);
		}
		else if("AzureADSyncScheduleView".equals(viewName) && "LANGUAGECODE".equals(columnAlias)){
			String languageCode;
			if(I18NUtil.isLanguageAllowed) {
				languageCode = (String) context.getAssociatedPropertyValue("LANGUAGECODE");
			}
			else {
				languageCode = PMPUtils.getConfiguration("DEFAULTUSERLANGUAGE");
			}
			if(!I18NUtil.langLanguageCodeMap.containsKey(languageCode))
				languageCode = "en";
			String userLanguage = I18NUtil.langLanguageCodeMap.get(languageCode);
			columnProperties.put("VALUE", userLanguage);
		}
		else if("LANGUAGECODE".equals(columnAlias)){
			String languageCode = (String) context.getAssociatedPropertyValue("LANGUAGECODE");
			// Unlike the Azure branch, there is no fallback to en for a code missing from the map.
			String userLanguage = I18NUtil.langLanguageCodeMap.get(languageCode);
			columnProperties.put("VALUE", userLanguage);
		}
	}
	
	/**
	 * Returns an empty string when the final lookup finds no imported OU.
	 */
	public static String getOrganizationUnit(String ouStr)throws Exception{
	    
	    String ou ="";
	    String domainName=null;
	    Criteria crit =  new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"), ouStr, QueryConstants.LIKE);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
        Long domainId =0l;
        if(dataObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails"))
        {
            // Only the first matching sync row supplies the domain ID; when none matches, the ID
            // stays 0 and the next lookup runs with 0.
            Row row = dataObj.getFirstRow("Ptrx_ActiveDirectoryOUSyncDetails");
            domainId = (Long)row.get("DOMAIN_ID");
        }
        crit =  new Criteria(new Column("ActiveDirectoryInfo", "AD_ID"), domainId, QueryConstants.EQUAL);
        dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo", crit);
        if(dataObj.containsTable("ActiveDirectoryInfo"))
        {
           domainName = (String)dataObj.getFirstValue("ActiveDirectoryInfo", "DEFAULTDOMAIN");
        }
         
        Criteria crit1 =  new Criteria(new Column("Ptrx_ADOUImportDetails", "ADSPATH"), ouStr, QueryConstants.EQUAL);
        // ADSPATH must match exactly, while the domain name is matched with LIKE.
        Criteria crit2 =crit1.and(new Criteria(new Column("Ptrx_ADOUImportDetails", "DOMAINNAME"), domainName, QueryConstants.LIKE));
        dataObj = PersistenceHandler.getObjects("Ptrx_ADOUImportDetails", crit2);
        if(dataObj.containsTable("Ptrx_ADOUImportDetails"))
        {
            ou = (String)dataObj.getFirstValue("Ptrx_ADOUImportDetails", "NODENAME");
        }
	    
	return ou;
	}
	
    /**
     * For example, a 45-character text with trimLength 40 stores its first 40 characters plus "
     * ..." as TRIMMED_VALUE, keeps the full text as ACTUAL_VALUE, moves any LINK to ACTION_LINK
     * and returns "". Shorter text is returned unchanged.
     */
    private String getTrimmedData(String data, Map columnProperties, int trimLength)
    {
        String trimmedContent = data;
        if(trimmedContent.length() > trimLength){
            trimmedContent = trimmedContent.substring(0, trimLength) + " ...";
            columnProperties.put("ACTUAL_VALUE", String.valueOf(data));
            columnProperties.put("MESSAGE_DISPLAYER", "showMessageOnTextMouseOver");
            columnProperties.put("TRIMMED_VALUE", trimmedContent);

            if(columnProperties.containsKey("LINK")){
                columnProperties.put("ACTION_LINK", columnProperties.remove("LINK"));
            }
            return "";
        }
        return trimmedContent;
    }
    
    /**
     * Uses the OU sync table when type is OrgUnit and the group sync table otherwise, matching
     * rows on both ADSPATH and import type.
     */
    public static void deleteADSyncDetails(Long domainId, String adsPath,String type,long importType) throws Exception {
    Criteria cr=null;
    Long schdId=0L;
    DataObject dob = null;
    if(type!=null && "OrgUnit".equals(type)){
    
			cr=new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"),adsPath,QueryConstants.EQUAL);
			cr=cr.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"),importType,QueryConstants.EQUAL));
			dob=PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails",cr);
			if(dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")){
				// Only the first matching row's SCHEDULE_ID is kept, and it stays 0 when nothing
				// matches.
				schdId=(Long)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails","SCHEDULE_ID");
			}
    }else{
		
			cr=new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH"),adsPath,QueryConstants.EQUAL);
			cr=cr.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"),importType,QueryConstants.EQUAL));
			dob=PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails",cr);
			if(dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")){
				schdId=(Long)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails","SCHEDULE_ID");
			}
    }
			// cr refers to the table chosen above, so the delete removes the same rows that were
			// just read.
			PersistenceHandler.delete(cr);
			
		// The schedule is deleted only when neither the OU nor the group sync table still
		// references it, which is why SCHEDULE_ID had to be read before the delete.
		Criteria crit =new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID"),schdId,QueryConstants.EQUAL);
		dob=PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails",crit);
		if(!dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")){
			//delete that schedule id if no sync detail uses it any more
			crit=new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails","SCHEDULE_ID"),schdId,QueryConstants.EQUAL);
			dob=PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails",crit);
			if(!dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")){
				PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(schdId,false);
			}
		}    
    }
}
