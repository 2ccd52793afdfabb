// Stand-in for the maker's web client framework: supplies the signed-in user's values to view templates.
package com.adventnet.client.components.tpl;

/**
 * Resolves a variable of a view template; the base knows none and answers null.
 */
public class UserInfoHandler {

	public String getVariableValue(String variableName, int variablePosition, Object handlerContext) {
		return null;
	}
}
