/*
 * Supplies the serverURL variable for the organization list SQL view as a single-quoted,
 * SQL-escaped literal, and passes every other variable to the parent. The URL comes from the
 * ACCESSURL configuration entry, with a fallback built from the server's own name and port.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberSqlViewController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Logger;

public class OrganizationListViewController extends PMPEmberSqlViewController {

	 Logger log = Logger.getLogger(OrganizationListViewController.class.getName());

	
	 @Override
	  public String getVariableValue( ViewContext viewCtx, String variableName)
	  {
         String url="";
		  try {
               if(variableName!=null && variableName.equals("serverURL"))
               { 
            	   // Looks up the configuration row keyed ACCESSURL; its CONFVALUE is used as the
            	   // URL when it is set.
            	   DataObject dataObj  =  PersistenceHandler.getObjects("Ptrx_Configuration","CONFKEY","ACCESSURL");
                   if(dataObj.containsTable("Ptrx_Configuration"))
                   {
                           Row rw  =  dataObj.getRow("Ptrx_Configuration");
                                   url  =  (String) rw.get("CONFVALUE");
                   }
                  if(url==null || url.equals(""))
                   {
                               String serverName=PasstrixliteUtil.getServerName();
                               String serverPort=ClientUtil.getServerPort();
                               url="https://"+serverName+":"+serverPort+"/";
                   }
 		  	    // The URL always ends with a slash, so a configured value without a trailing slash
 		  	    // gains one.
 		  	    if(!url.endsWith("/"))
 		  	    {
 		  	    	url=url+"/";
 		  	    }
                }
               else
               {
                   return super.getVariableValue(viewCtx, variableName);
               }
		         	           
		  } catch (Exception e) {
			// Errors are swallowed, and the method still returns a quoted literal built from
			// whatever url held when the error occurred.
			e.printStackTrace();
		}
          // Escaping and the surrounding single quotes let the value be substituted into the SQL
          // text as a string literal.
          url=ClientUtil.checkAndEscapeSQLValueString(url);
		  return "'"+url+"'";
	  }
	
	
	
}
