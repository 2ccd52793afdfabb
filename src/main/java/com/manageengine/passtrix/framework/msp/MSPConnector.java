/*
 * Looks up organizations and users, and reads the organization set on the current thread.
 */
package com.manageengine.passtrix.framework.msp;

/**
 * Organization (MSP) lookups for the current thread; the install's implementation is
 * com.adventnet.passtrix.MSPOPImpl.
 */
public interface MSPConnector
{
	String getOrgIdFromThreadLocal();

	boolean isMSPOrgInThread();

	Long getOrgIdForGivenId(Long orgid);

	Long getUserId(String userName, Long orgId);

	Long getMSPOrgId();
}
