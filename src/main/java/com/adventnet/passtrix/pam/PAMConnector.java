/*
 * Holds four static shared instances: home tab and resource type helpers, and anonymous PAM access
 * and sensor objects that override nothing. The fields are non-final, so they can be reassigned.
 */
package com.adventnet.passtrix.pam;

import com.adventnet.passtrix.HomeTabViewUtils;
import com.adventnet.passtrix.agent.sensor.PAMSensorInterface;
import com.adventnet.passtrix.resourcetype.ResourceTypeUtil;

public class PAMConnector 
{
	public static HomeTabViewUtils homeTab = new HomeTabViewUtils();
	public static PAMAccessInterface pamAccess = new PAMAccessInterface() {};
	public static ResourceTypeUtil resourceTypes = new ResourceTypeUtil();
	public static PAMSensorInterface pamSensor = new PAMSensorInterface() {};


}
