// Stand-in for the maker's web client framework: where the web client finds the persistence service.
package com.adventnet.client.util;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;

public class LookUpUtil {

	private LookUpUtil() {
	}

	/** The persistence service the server registered under the bean name {@code Persistence}. */
	public static Persistence getPersistence() {
		try {
			return (Persistence) BeanUtil.lookup("Persistence");
		} catch (Exception e) {
			throw new IllegalStateException("No Persistence service registered", e);
		}
	}
}
