/*
 * Fills the display value of domain account table cells, choosing by column alias: group name, the
 * first CN value of an ADS path, import type, a formatted schedule time, or an Enabled/Disabled
 * label for admin status. Each branch reads the row's value for the same column and stores the
 * text under VALUE in the rendered attributes map. Columns that match no branch are left as the
 * map already holds them.
 */
package com.adventnet.passtrix.domainaccounts.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.passtrix.ViewScheduleDetails;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;

public class DomainAccountTransformer extends DefaultTransformer{
	private static Logger log = Logger.getLogger(DomainAccountTransformer.class.getName()) ;
	
    @Override
    public void renderCell(TransformerContext tcontext) throws Exception  {
    	String columnAlias = tcontext.getPropertyName() ; 
        TableTransformerContext tctx = (TableTransformerContext)tcontext ;
        HashMap<String, Object> columnProperties = tctx.getRenderedAttributes() ;
        if( "GROUPNAME".equals(columnAlias))
        {
        	String groupName =  (String) tcontext.getAssociatedPropertyValue("GROUPNAME") ;
        	columnProperties.put("VALUE", groupName);
        }
        else if("ADSPATH".equals(columnAlias)) 
        {
            String adspath =  (String) tcontext.getAssociatedPropertyValue("ADSPATH") ;
            // Takes the text from the first "CN=" up to the first comma; for example
            // "CN=Admins,OU=Groups" gives "CN=Admins" (indexes 0 to 9). If the path has no comma,
            // or its first comma comes before "CN=", substring throws.
            String groupName = adspath.substring(adspath.indexOf("CN="),adspath.indexOf(","));
            // Strips the "CN=" prefix, so the example becomes "Admins".
            groupName=groupName.replaceAll("CN=", "");
            columnProperties.put("VALUE", groupName);
        }
        else if("IMPORTTYPE".equals(columnAlias))
        {
            String importType =  (String) tcontext.getAssociatedPropertyValue("IMPORTTYPE") ;
            columnProperties.put("VALUE", importType);
        }
        else if ( "SCHEDULE_TIME".equals(columnAlias)) {
            Date startTime = (Date) tcontext.getAssociatedPropertyValue("SCHEDULE_TIME") ;
            // The stored value must really be a Timestamp, or this cast throws ClassCastException.
            String startDateTime =  ViewScheduleDetails.getScheduleExecutionTime((Timestamp)startTime);
            columnProperties.put("VALUE", startDateTime);
        }
        else if("ADMIN_STATUS".equals(columnAlias)){
            // Unboxing throws NullPointerException if the row has no admin status.
            int  adminStatus = (Integer)  tcontext.getAssociatedPropertyValue("ADMIN_STATUS") ;
            // Only the value 3 is shown as Enabled; any other value, including 0, is shown as
            // Disabled.
            if(adminStatus == 3){
                columnProperties.put("VALUE", "Enabled");
            }
            else{
                columnProperties.put("VALUE", "Disabled");
            }
        }
    }
}
