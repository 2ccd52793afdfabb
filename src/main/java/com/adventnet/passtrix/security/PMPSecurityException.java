/*
 * Security exception that can also flag the current request, so later code can tell that
 * authorization failed.
 */
package com.adventnet.passtrix.security;

import com.adventnet.iam.security.IAMSecurityException;

public class PMPSecurityException extends IAMSecurityException{
	public PMPSecurityException(){
	};

	public PMPSecurityException(AuthorizationWorkFlow.AuthorizationInputData auditInfo){
		// Sets the request attribute to "true". The no-argument constructor leaves the request
		// unmarked.
		auditInfo.currentRequest.setAttribute(AuthorizationUtil.EntityName.SECURITY_EXCEPTION.name, "true");
	}
}
