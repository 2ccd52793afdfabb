/*
 * Overrides cells of landing-server tables without calling the parent renderer, writing straight
 * into the rendered attribute map. Each alias check is an independent if, so only the matching
 * column is changed. Any exception is logged twice, at SEVERE with its message and at WARNING with
 * its stack trace, and is then rethrown.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LandingServerTransformer extends DefaultTransformer {

	private static Logger log = Logger.getLogger(LandingServerTransformer.class.getName());

	@Override
	public void renderCell(TransformerContext context) {
		try {
			TableTransformerContext tableContext = (TableTransformerContext) context;
			HashMap<String, Object> columnProperties = tableContext.getRenderedAttributes();

			String columnAlias = (String) context.getColumnConfigRow().get("COLUMNALIAS");
			ViewContext vc = context.getViewContext();
			String viewName = vc.getModel().getViewName();
			
			if ("NOTES".equals(columnAlias)){
			String notes = (String) context.getAssociatedPropertyValue("NOTES");
			columnProperties.put("ACTUAL_VALUE", notes);
			}
			if ("RESOURCENAME".equals(columnAlias)) {
				String resourceName = (String) context.getAssociatedPropertyValue("RESOURCENAME");
				// The icon path is resolved through CDNServerUtil.getFilePath rather than used as
				// a literal path.
				columnProperties.put("ICON", CDNServerUtil.getFilePath("/themes/passtrix/images/system-monitor.png"));
				columnProperties.put("VALUE", resourceName);
			}
			if ("ACCOUNTNAME".equals(columnAlias)) {
				// A missing account name renders as an empty string rather than null.
				Object accNameObj = context.getAssociatedPropertyValue("ACCOUNTNAME");
				String accountName = null;
				if(accNameObj != null){
					accountName = (String)accNameObj;
				}else{
					accountName = "";
				}
				columnProperties.put("VALUE", accountName);
			}
			if ("LSResAssociationView".equals(viewName) && "OPERATINGSYSTEM".equals(columnAlias))
			{
				String type = (String) context.getAssociatedPropertyValue("OPERATINGSYSTEM");
				// In RAM-only editions, Windows and WindowsDomain show as RDP and Linux shows as
				// SSH, while any other type leaves VALUE untouched. Other editions show the raw
				// type.
				if(FeatureEditionMapper.isRAMOnly())
				{
					if("Windows".equals(type) || "WindowsDomain".equals(type))
					{
						columnProperties.put("VALUE", "RDP");
					}
					else if("Linux".equals(type))
					{
						columnProperties.put("VALUE", "SSH");
					}
				}
				else
				{
					columnProperties.put("VALUE", type);
				}
			}
		} catch (Exception ex) {
			log.log(Level.SEVERE, ex.getMessage());
			log.log(Level.WARNING, ex.getMessage(), ex);
			throw ex;
		}
	}
}
