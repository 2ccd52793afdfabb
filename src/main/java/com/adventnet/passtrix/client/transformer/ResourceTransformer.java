/*
 * Adjusts table headers and reads account attributes for resources. renderHeader renames the "Old
 * Password" header to match the resource's OS type, such as a license, file or key store.
 * getUserAccountAttributesList is a standalone lookup that turns an account's attribute row into
 * Properties of non-empty values.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class ResourceTransformer extends DefaultTransformer{
	
	 @Override
	 public void renderHeader(TransformerContext context){
		       try{
			     HashMap<String,Object> columnProperties = context.getRenderedAttributes();
			     // The header text is read only after the base renderer has set VALUE. If VALUE is
			     // null, the equals call throws, the catch prints the trace, and the put below is
			     // skipped.
			     super.renderHeader(context);
			     String org_ColValue = (String)columnProperties.get("VALUE");
			     Long resourceId = (Long)context.getAssociatedPropertyValue("Ptrx_Account.RESOURCEID");
				 // The OS type is looked up for every header, but it is only used when the header
				 // is "Old Password"; any OS type not listed keeps that label.
				 String osType = PersistenceHandler.getOSType(resourceId);
			     if(org_ColValue.equals("Old Password")){
			    	 if(osType != null && osType.equals("License Store")){
			    		 org_ColValue ="Old License";
			    	 }else if(osType != null && osType.equals("File Store")){
			    		 org_ColValue ="Old File";
			    	 }else if(osType != null && osType.equals("Key Store")){
			    		 org_ColValue ="Old Key";
			    	 }
				 }
		         columnProperties.put("VALUE",org_ColValue);
	       	   }catch(Exception e){
	       		   e.printStackTrace();
	       	   }
	      }
	
	/**
	 * Queries Ptrx_UserAccountAttributes for accId and copies the row's column names and values,
	 * paired by index, into Properties. Null, empty and "Not Described" values are skipped, as is
	 * the ACCOUNTID column. If there is no row or the query fails, the result is empty or holds
	 * only what was copied before the failure.
	 */
	public static Properties getUserAccountAttributesList(long accId){
		DataObject d=null;
		Properties accAttribs = new Properties();
		try{
			Table accAttribTable=new Table("Ptrx_UserAccountAttributes");  
 		    SelectQuery sq = new SelectQueryImpl(accAttribTable);  
 		    Column col=new Column("Ptrx_UserAccountAttributes","*");
 		    sq.addSelectColumn(col);
 		    Criteria cri=new Criteria(new Column("Ptrx_UserAccountAttributes","ACCOUNTID"),Long.valueOf(accId),QueryConstants.EQUAL);
 		    sq.setCriteria(cri);
 		    
 		    Persistence per=PasstrixliteUtil.getPersistence();
 		    d= per.get(sq);
 		    Row r=d.getRow("Ptrx_UserAccountAttributes");
 		    if(r!=null){
 				List colNames=r.getColumns();
 				// Values come from getOriginalValues and are matched to getColumns by position, so
 				// both lists must be in the same column order.
 				List colValues=r.getOriginalValues();
 				Object[] colNam=colNames.toArray();
 				Object[] colVal=colValues.toArray();
 				for(int i=0;i<colNam.length;i++){  
 					if(colVal[i] !=null && (!(colVal[i].toString()).equals("")) && (!(colVal[i].toString()).equalsIgnoreCase("Not Described")) && !colNam[i].toString().equalsIgnoreCase("ACCOUNTID")){
 					   accAttribs.setProperty(colNam[i].toString(),colVal[i].toString());
 				    }
 				}
 		    }
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return accAttribs;
	}
}
