/*
 * Dispatches a view-data request: the servlet request and view name are taken from the property
 * map, the name is mapped to a PassTrixClientView constant, and that constant's getViewData builds
 * the result. Unmapped names are logged and still delegated, through the UNMAPPED constant.
 */
package com.adventnet.passtrix.client.dataUtility;

import com.adventnet.passtrix.client.controller.PassTrixClientView;

import java.util.HashMap;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.java.Log;

import org.json.JSONObject;

@Log
public class PasstrixClientDataController {

    public static JSONObject getViewData (HashMap<String, Object> requestProperties) throws Exception{
        HttpServletRequest request =  (HttpServletRequest) requestProperties.get("requestObject");
        String viewName = (String) requestProperties.get("viewName");

        PassTrixClientView passTrixClientView = PassTrixClientView.getEnumFromViewName(viewName);
        if(passTrixClientView.equals(PassTrixClientView.UNMAPPED)){
            log.log(Level.INFO, "Unmapped PasstrixClientView " + viewName);
        }
        return passTrixClientView.getViewData(request);
    }
}
