// Stand-in for the maker's server framework: the persistence beans.
package com.zoho.mickey.bean;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;

public class BeanHelper
{
	public static Persistence getPersistenceBean() throws Exception
	{
		return (Persistence) BeanUtil.lookup("Persistence");
	}

	public static Persistence getPurePersistenceBean() throws Exception
	{
		return (Persistence) BeanUtil.lookup("PurePersistenceLite");
	}

	public static ReadOnlyPersistence getCachedPersistenceBean() throws Exception
	{
		return (ReadOnlyPersistence) BeanUtil.lookup("CachedPersistence");
	}
}
