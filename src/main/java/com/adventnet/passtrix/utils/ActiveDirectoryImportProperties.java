/*
 * Carries whether an Active Directory import came through the REST API, and the API user name; the
 * defaults are false and an empty name.
 */
package com.adventnet.passtrix.utils;

public class ActiveDirectoryImportProperties {
	
    private boolean isFromRestApi=false;
    private String restApiUserName="";
    
    public void setFromRestApi(boolean isFromAPI){
        this.isFromRestApi=isFromAPI;
    }
    
    public void setRestApiUserName(String userName){
        this.restApiUserName=userName;
    }
    
    public boolean isFromRestApi(){
        return isFromRestApi;
    }
    
    public String getRestApiUserName(){
        return restApiUserName;
    }

}
