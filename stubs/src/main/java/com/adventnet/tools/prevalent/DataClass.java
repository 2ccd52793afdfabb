// Stand-in for the maker's licence library: there is no licence here, and no licence file is ever accepted.
package com.adventnet.tools.prevalent;

import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;

/** The contents of a read licence file (see InputFileParser: none is ever read). */
public class DataClass
{
	private final Map<String, Details> details = new HashMap<>();
	private final ArrayList<String> users = new ArrayList<>();

	public Details getDetails(String id)
	{
		return details.get(id);
	}

	public ArrayList<String> getUserList()
	{
		return users;
	}
}
