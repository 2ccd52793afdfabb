/*
 * Declares ADSF operations whose bodies are all defaults, so an implementation can override only
 * the ones it supports. Without an override, each method that returns an object gives null, each
 * boolean method gives false, and each void method does nothing. Code that holds an implementation
 * with no overrides gets exactly those values back, so it must be ready for null.
 */
package com.adventnet.passtrix.integrations.ads;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public interface ADSFCommunicator 
{
	default public  String getADSFhashValue(String bulk_resource_value,String operation,HttpServletRequest request){return null;}
	default public JSONObject getProdDetails(){return null;}
	default public String getBrowserName(HttpServletRequest request){return null;}
	default public String getParentAppName(){return null;}
	/**
	 * Without an override this returns false for any name, including null, so no product counts as
	 * integrated.
	 */
	default public boolean isProductIntegrated(String parentAppNAME){return false;}
	default public ArrayList<HttpSession> getSession(String hashValue) {return null;}
	default public void updateProdSettings(HttpServletRequest request,Properties props){return;}
	default public Long getParentprodID() {return null;}
	default public String getProdURL(){return null;}
	default public String getProductURL(String prod_name){return null;}
	default public String constructURL(String ipaddress,String req_secureprotocol,int port){return null;}
	default public String getTagName(){return null;}
	default public Iterator getRows(String tableName,Criteria crit) {return null;}
	default public String getProdName() {return null;}
	default public String getlicenseLoc(String productType) {return null;}
	default public Long getProdID(String prodInstName) {return null;}
	default public void updateDo(boolean[] flag,DataObject dObj) {}
	default public void updateDoflagLess(DataObject dObj) {}
	default public String getRESTAPIresponse(Long Prod_id,String url,Properties props) {return null;}	
	default public String getMEProd(boolean isAD360) {return null;}
	/**
	 * Without an override the API key is never checked and the result is always false.
	 */
	default public boolean testConnection(String apiKey) {return false;}
	default public void updateADSFSSSOenabled() {}
}
