/*
 * Customizes cells of an Azure AD sync table after the default rendering. It picks the content by
 * the ICON attribute left in the rendered attributes and removes ICON so it is not emitted. Icon
 * "8" renders a delete link that calls deleteAzureADSync with the row's SYNC_ID. Icon "0" renders
 * a name from MIDDLE_NAME and LAST_NAME, surname first when the base language is Japanese. Any
 * exception, including a missing ICON, is logged at INFO and the cell keeps the default rendering.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AzureADSyncTransformer extends DefaultTransformer
{

	private static Logger log = Logger.getLogger(ADSyncTransformer.class.getName());
	
	@Override
	public void renderCell(TransformerContext context)
	{
		try
		{
			super.renderCell(context);

			TableTransformerContext tableContext = (TableTransformerContext)context;
			HashMap columnProperties = tableContext.getRenderedAttributes();
			
			String icon = (String)columnProperties.get("ICON");
			columnProperties.remove("ICON");
			
		    if(icon.equals("8")){

				String org_ColValue = tableContext.getAssociatedPropertyValue("SYNC_ID").toString();
				String colValue = "";
				// SYNC_ID is placed directly into the action attribute, and the mouse-over tip
				// uses the localized Delete_Sync message.
				colValue = "<a pam-data-style-bluelink  pam-data-action=\"deleteAzureADSync("+org_ColValue+")\">"
						+ "<img src=\"/themes/passtrix/images/delete_ico.gif\" style=\"margin-left:5px;\" class=\"hand\" pam-data-mouseout=\"UnTip(this)\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("pmp.mid.Delete_Sync")+"',this)\" >"
						+ "</a>";
		        columnProperties.put("VALUE",colValue);
			}
		    else if(icon.equals("0"))
		    {
		    	String firstName = tableContext.getAssociatedPropertyValue("MIDDLE_NAME").toString();
		    	String lastName = tableContext.getAssociatedPropertyValue("LAST_NAME").toString();
		    	String colValue = firstName+" "+lastName;
		    	if("ja".equals(I18NUtil.getBaseLanguageCode())) {
					colValue = lastName.concat(" ").concat(firstName);
				}
		    	columnProperties.put("VALUE",colValue);
		    }
		}
		catch(Exception e)
		{
			log.log(Level.INFO,e.getMessage(),e);
		}
	}
}
