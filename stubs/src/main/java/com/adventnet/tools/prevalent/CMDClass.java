// Stand-in for the maker's licence library: there is no licence here, and no licence file is ever accepted.
package com.adventnet.tools.prevalent;

import java.util.Vector;

public class CMDClass
{
	/** The licensed users of a licence file: none can be read, so the list is empty. */
	public Vector getUserList(String licenseFile)
	{
		return new Vector();
	}
}
