// Stand-in for the maker's server framework: named beans (the persistence beans, the task scheduler).
package com.adventnet.mfw.bean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A bean is either registered by its provider, or made on first lookup from the class its name
 * is mapped to (public no-argument constructor), once per name.
 */
public class BeanUtil
{
	private static final Map<String, Object> BEANS = new ConcurrentHashMap<>();
	private static final Map<String, String> CLASSES = new HashMap<>();

	static
	{
		String persistence = "com.adventnet.persistence.StandAlonePersistence";
		CLASSES.put("Persistence", persistence);
		CLASSES.put("Persistence-NT", persistence);
		CLASSES.put("PurePersistenceLite", persistence);
		CLASSES.put("CachedPersistence", persistence);
		CLASSES.put("PurecachedPersistence", persistence);
		CLASSES.put("ScheduleExecutorNT", "com.adventnet.taskengine.Scheduler");
	}

	public static void register(String beanName, Object bean)
	{
		BEANS.put(beanName, bean);
	}

	public static Object lookup(String beanName) throws Exception
	{
		Object bean = BEANS.get(beanName);
		if (bean != null)
		{
			return bean;
		}
		String className = CLASSES.get(beanName);
		if (className == null)
		{
			throw new IllegalArgumentException("No bean named " + beanName);
		}
		synchronized (BEANS)
		{
			bean = BEANS.get(beanName);
			if (bean == null)
			{
				bean = Class.forName(className).getDeclaredConstructor().newInstance();
				BEANS.put(beanName, bean);
			}
		}
		return bean;
	}
}
