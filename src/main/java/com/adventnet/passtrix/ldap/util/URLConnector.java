/*
 * Holds the primary, last-connected and secondary directory URLs and turns them into the order in
 * which connections are tried. connectionUrls stays null until createConnectionOrder runs.
 */
package com.adventnet.passtrix.ldap.util;

import java.util.ArrayList;
import java.util.List;

public class URLConnector {

    private boolean isPrimaryConnected;
    private String primaryUrl;
    private String lastConnectedUrl;
    private List<String> connectionUrls;
    private List<String> secondaryUrls;

    public List<String> getSecondaryUrls() {
        return secondaryUrls;
    }

    public void setSecondaryUrls(List<String> secondaryUrls) {
        this.secondaryUrls = secondaryUrls;
    }

    public boolean isPrimaryConnected() {
        return isPrimaryConnected;
    }

    public void setPrimaryConnected(boolean primaryConnected) {
        isPrimaryConnected = primaryConnected;
    }

    public String getPrimaryUrl() {
        return primaryUrl;
    }

    public void setPrimaryUrl(String primaryUrl) {
        this.primaryUrl = primaryUrl;
    }

    public String getLastConnectedUrl() {
        return lastConnectedUrl;
    }

    public void setLastConnectedUrl(String lastConnectedUrl) {
        this.lastConnectedUrl = lastConnectedUrl;
    }

    public List<String> getConnectionUrls() {
        return connectionUrls;
    }

    /**
     * When the primary is connected, the order is primary then last-connected. Otherwise it is
     * last-connected then primary, and the secondary URLs follow either way. Example: primary P,
     * last L and secondaries [S1] give [P, L, S1] when connected and [L, P, S1] when not.
     * Duplicates and null entries are kept, and secondaryUrls must be set before the call.
     */
    public void createConnectionOrder(){
        List<String> oderedUrls = new ArrayList<>();
        if(isPrimaryConnected){
            oderedUrls.add(primaryUrl);
            oderedUrls.add(lastConnectedUrl);
        }else {
            oderedUrls.add(lastConnectedUrl);
            oderedUrls.add(primaryUrl);
        }
        if(secondaryUrls.size()>0){
            oderedUrls.addAll(secondaryUrls);
        }
        connectionUrls = oderedUrls;
    }

}
