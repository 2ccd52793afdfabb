/*
 * Security provider that makes the filter build PMPActionRule objects and sends authorization to
 * AuthorizationWorkFlow. API paths go to scope authorization. Other requests with a logged-in
 * principal get the full workflow, with an input bundle of the request, response, rule and user.
 * It also lets a local-file upload raise the allowed upload size.
 */
package com.adventnet.passtrix.security;

import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.DefaultSecurityProvider;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityProvider;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.virtualterminal.UploadSCP;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class PMPSecurityProvider extends DefaultSecurityProvider {

	private static final Logger LOG = Logger.getLogger(PMPSecurityProvider.class.getName());

    /**
     * Prefixes the message with the rule's path, and with the operation value when there is one.
     */
    private static void printLog(PMPActionRule rule,Level level,String message) {
        String operationValue = rule.getOperationValue();
        if(operationValue != null) {
            LOG.log(level ,"["+rule.getPath()+"]["+operationValue+"]"+message);
        }
        else {
            LOG.log(level,"["+rule.getPath()+"]"+message);
        }
    }

	public void init(SecurityProvider securityprovider) {
		super.init(securityprovider);
	}

	@Override
	public void authorize(HttpServletRequest request, HttpServletResponse response, ActionRule rule) {
		// API paths skip the principal check and go to scope authorization. The cast holds because
		// getActionRule creates every rule as a PMPActionRule.
		if("/api/json/request".equals(rule.getPath()) || rule.getPath().startsWith("/restapi/json/")) {
			AuthorizationWorkFlow.getInstance().scopeAuthorization(null, request, response, (PMPActionRule)rule);
			return;
		}
		    // Requests with no authenticated principal return without any authorization work here.
		    if (request.getUserPrincipal() == null) {
		    	return;
		    }
		    AuthorizationWorkFlow.AuthorizationInputData authInput = new AuthorizationWorkFlow.AuthorizationInputData();
			authInput.currentRequest = request;
			authInput.currentResponse = response;
			authInput.rule = (PMPActionRule)rule;
			authInput.loggedInUserId = PersistenceHandler.getUserId(request);
			// If the user id cannot be found from the request, the LOGGEDINUSERID request
			// attribute is used instead. That attribute must hold a Long, or the cast throws.
			if(authInput.loggedInUserId == null){
				authInput.loggedInUserId = (Long) request.getAttribute("LOGGEDINUSERID");
			}
			// Each request starts with its own empty maps, so no entity data carries over between
			// requests.
			authInput.entityParamValues = new HashMap<>();
			authInput.entityParamNames = new HashMap<>();
			authInput.entityTypeValues = new HashMap<>();
			authInput.loggedInUserName = PasstrixliteUtil.getUserName(request);
			AuthorizationWorkFlow.getInstance().authorizationWorkFlow(authInput);
	}


	public ActionRule getActionRule(SecurityFilterProperties filterProperties, Element el) {
		 return new PMPActionRule(filterProperties, el);
	}

	@Override
	public long getMaximumUploadSize(HttpServletRequest request, ActionRule actionRule) {
	    // For local file uploads the rule's limit is replaced by the SFTP limit before it is read
	    // back. For example, 100 MB becomes 102400.
	    if("uploadLocalFile".equals(request.getParameter("requestType"))) {
	        actionRule.setFileUploadMaxSize(UploadSCP.getSFTPFileSizeLimitInMB() * 1024L);
	    }
		return actionRule.getFileUploadMaxSizeInKB();
	}
}
