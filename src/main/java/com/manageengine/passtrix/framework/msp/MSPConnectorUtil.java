/*
 * Gives static access to one MSPOPImpl, which is built when the class loads. Each static method
 * passes straight through to it.
 */
package com.manageengine.passtrix.framework.msp;

import com.adventnet.passtrix.MSPOPImpl;

/**
 * Static access to the install's MSP connector.
 */
public class MSPConnectorUtil
{
	private static final MSPConnector CONNECTOR = new MSPOPImpl();

	public static MSPConnector getMSPConnector()
	{
		return CONNECTOR;
	}

	public static String getOrgIdFromThreadLocal()
	{
		return CONNECTOR.getOrgIdFromThreadLocal();
	}

	public static boolean isMSPOrgInThread()
	{
		return CONNECTOR.isMSPOrgInThread();
	}

	public static Long getOrgIdForGivenId(Long orgId)
	{
		return CONNECTOR.getOrgIdForGivenId(orgId);
	}

	public static Long getUserId(String userName, Long orgId)
	{
		return CONNECTOR.getUserId(userName, orgId);
	}

	public static Long getMSPOrgId()
	{
		return CONNECTOR.getMSPOrgId();
	}
}
