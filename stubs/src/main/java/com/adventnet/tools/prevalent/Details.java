// Stand-in for the maker's licence library: there is no licence here, and no licence file is ever accepted.
package com.adventnet.tools.prevalent;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** One details block of a read licence file. */
public class Details
{
	private String productCategory;
	private final Map<String, Properties> components = new HashMap<>();

	public String getProductCategory()
	{
		return productCategory;
	}

	public Properties getComponentProperties(String component)
	{
		return components.get(component);
	}
}
