/*
 * Builds the JSON model for a client view by mapping the view name to a PassTrixClientView
 * constant and letting it produce the model. The CSRF cookie value is added to the result.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.iam.security.SecurityUtil;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.java.Log;

import org.json.JSONObject;

@Log
public class PasstrixClientViewController extends DefaultViewController {
	public static Logger logger = Logger.getLogger(PasstrixClientViewController.class.getName());
	public void updateViewModel(ViewContext viewCtx) throws Exception {
		super.updateViewModel(viewCtx);
    }

  public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
    HttpServletRequest request = viewContext.getRequest();
      String viewName = viewContext.getModel().getViewName();
      String pmpcp = SecurityUtil.getCSRFCookie(request);
      PassTrixClientView passTrixClientView = PassTrixClientView.getEnumFromViewName(viewName);
      // An unmapped view is only logged; its UNMAPPED constant still builds and returns a model.
      if (passTrixClientView.equals(PassTrixClientView.UNMAPPED)) {
          logger.info("Unmapped PasstrixClientView " + viewName);
      }
      JSONObject modelJSON = passTrixClientView.getModelJSON(new PassTrixClientRequest(viewName, request));
      // The CSRF cookie value goes out under "pmpcp" in every model, alongside whatever the view
      // itself produced.
      modelJSON.put("pmpcp", pmpcp);
      return modelJSON;
  }
}
