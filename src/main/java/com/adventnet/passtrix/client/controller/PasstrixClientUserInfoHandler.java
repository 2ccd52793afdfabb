/*
 * Supplies USER_ID from the cloud user store when StandAloneUtils.IS_CLOUD is set, otherwise from
 * the authentication layer.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.components.tpl.UserInfoHandler;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.authentication.AuthenticationUtil;

public class PasstrixClientUserInfoHandler extends UserInfoHandler{
	public String getVariableValue(String variableName, int variablePosition, Object handlerContext){
		if("USER_ID".equals(variableName)){
			if(StandAloneUtils.IS_CLOUD ) {
			return String.valueOf(PasstrixliteUtil.getUserId());
			} else {
				return String.valueOf(AuthenticationUtil.getUserID());
			}
		}
		// For any other name the parent's result is discarded and a RuntimeException naming the
		// variable is thrown.
		super.getVariableValue(variableName, variablePosition, handlerContext);
		throw new RuntimeException("Unknown variable "+variableName);
	}
}
