/*
 * Shows and saves the RADIUS server settings. Before rendering, the first Ptrx_AAARadiusConfig row
 * is copied into request attributes. On a view event the submitted form is written back to that
 * table, and the rbutton1 choice decides between storing the secret encrypted and keeping a linked
 * server, resource and account entry in Ptrx_RadiusConfig. Any failure turns the success message
 * key into its failure key.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RADIUSViewController extends DefaultViewController implements WebConstants {

	private static Logger logger = Logger.getLogger(RADIUSViewController.class.getName());

	public String processPreRendering(ViewContext viewCtx,HttpServletRequest request, HttpServletResponse response,String viewUrl) throws Exception {
		// With no saved configuration, each attribute is set to an empty string.
		DataObject dobj =  PersistenceHandler.persistence.get("Ptrx_AAARadiusConfig", (Criteria) null);
		String serverName ="";
		String serverPort = "";
		String serverProtocol = "";
		String serverSecret = "";
		String retries = "";
		if (dobj.containsTable("Ptrx_AAARadiusConfig")) {
		   	Row radiusRow = dobj.getFirstRow("Ptrx_AAARadiusConfig");
			serverName = (String) radiusRow.get("SERVER_NAME");
			serverPort = radiusRow.get("SERVER_PORT").toString();
			serverProtocol = (String) radiusRow.get("SERVER_PROTOCOL");
			// The stored secret is never read here. The page gets the placeholder not_to_display,
			// which processViewEvent treats as an unchanged secret.
			serverSecret = "not_to_display";
			retries = radiusRow.get("RETRIES").toString();
		}   
		request.setAttribute("SERVER_NAME", serverName);
		request.setAttribute("SERVER_PORT", serverPort);
		request.setAttribute("SERVER_PROTOCOL", serverProtocol);
		request.setAttribute("SERVER_SECRET", serverSecret);
		request.setAttribute("RETRIES", retries);
		return viewUrl;
	}

	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request,HttpServletResponse response,String eventType) throws Exception  {
		String msgKey = "java.radius.ConfigurationSuccess";
		boolean isSuccessMsg  = true;
		try  {
			DataObject ptrxRadObj =  PersistenceHandler.persistence.get("Ptrx_RadiusConfig", (Criteria) null);
			boolean isPtrxRadExists = ptrxRadObj.containsTable("Ptrx_RadiusConfig");
			DataObject  dobj =  PersistenceHandler.persistence.get("Ptrx_AAARadiusConfig", (Criteria) null);
			boolean isExists = dobj.containsTable("Ptrx_AAARadiusConfig");
			// Reusing the existing first row means later saves update it instead of adding a
			// second configuration row.
			Row radiusRow = isExists ? dobj.getFirstRow("Ptrx_AAARadiusConfig") : new Row("Ptrx_AAARadiusConfig");//Retrieving and update when there is already a confs are available
			String serverName = request.getParameter("SERVER_NAME");
			serverName = MSPUtil.isValid(serverName) ? serverName.trim() : "";
			radiusRow.set("SERVER_NAME", serverName);
			// A missing or non-numeric SERVER_PORT or RETRIES throws NumberFormatException, which
			// the catch below turns into the failure response. A missing rbutton1 ends the same
			// way through a NullPointerException.
			radiusRow.set("SERVER_PORT", new Integer(request.getParameter("SERVER_PORT")));
			radiusRow.set("SERVER_PROTOCOL", request.getParameter("SERVER_PROTOCOL"));
			radiusRow.set("RETRIES", Integer.valueOf(request.getParameter("RETRIES")));
			String secret = request.getParameter("SERVER_SECRET");

			// Choosing radiussecret deletes the Ptrx_RadiusConfig row, persisting that delete
			// before the main row is saved. It stores the submitted secret encrypted unless it is
			// the placeholder, so an untouched field keeps the old secret.
			if (request.getParameter("rbutton1").equals("radiussecret")){
			    if(isPtrxRadExists){
				ptrxRadObj.deleteRow(ptrxRadObj.getFirstRow("Ptrx_RadiusConfig"));
				PersistenceHandler.persistence.update(ptrxRadObj);
			    }
			    if(!secret.equals("not_to_display")){//not save "not_to_display" into db
				radiusRow.set("SERVER_SECRET", PasstrixCryptoUtil.encrypt(secret));
			    }
			}else if(request.getParameter("rbutton1").equals("pmpaccount")){
				Row ptrxRadiusRow = isPtrxRadExists ?  ptrxRadObj.getFirstRow("Ptrx_RadiusConfig") : new Row("Ptrx_RadiusConfig");
				ptrxRadiusRow.set("RADIUSSERVER", request.getParameter("SERVER_NAME"));
				ptrxRadiusRow.set("RESOURCEID", request.getParameter("SysName"));
				ptrxRadiusRow.set("ACCOUNTID", request.getParameter("accName"));
				if(!isExists){//saving first time configuration in db
				    if(secret != null && !secret.trim().equals("") && !secret.equals("not_to_display")){
					radiusRow.set("SERVER_SECRET",  PasstrixCryptoUtil.encrypt(secret));
				    }else{
					radiusRow.set("SERVER_SECRET",  PasstrixCryptoUtil.encrypt("not_to_display"));
				    }
				}
				if(isPtrxRadExists){
					ptrxRadObj.updateRow(ptrxRadiusRow);
					PersistenceHandler.persistence.update(ptrxRadObj);
				}else{
					ptrxRadObj =  PersistenceHandler.persistence.constructDataObject();
					ptrxRadObj.addRow(ptrxRadiusRow);
					PersistenceHandler.persistence.add(ptrxRadObj);
				}
			}
			if(isExists){
				dobj.updateRow(radiusRow);//Just Updating second time configuration
				PersistenceHandler.persistence.update(dobj);
			}else{
				dobj= PersistenceHandler.persistence.constructDataObject();
				dobj.addRow(radiusRow);
				PersistenceHandler.persistence.add(dobj);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while updating RADIUS server info ", e);
			msgKey = removeSuccessWithFailure(msgKey);
			isSuccessMsg = false;
		}
		return WebViewAPI.sendResponse(request,response,isSuccessMsg, msgKey, null);
	}
	
	/**
	 * Replaces the trailing seven characters with Failure, so java.radius.ConfigurationSuccess
	 * becomes java.radius.ConfigurationFailure. The key must end in Success, and a key shorter
	 * than seven characters throws StringIndexOutOfBoundsException.
	 */
	public static String removeSuccessWithFailure(String msgKey) {
		int length = msgKey.length();
    		int successLength = "Success".length();
    		msgKey = msgKey.substring(0,length-successLength) + "Failure";
    		return msgKey;
	}
}
