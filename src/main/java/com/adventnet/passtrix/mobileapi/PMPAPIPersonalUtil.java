package com.adventnet.passtrix.mobileapi;

import java.util.logging.Logger;

public class PMPAPIPersonalUtil {

	private static Logger logger = Logger.getLogger(PMPAPIPersonalUtil.class.getName());

	private static PMPAPIPersonalUtil instance = null;

	private PMPAPIPersonalUtil() {
	}

	public static synchronized PMPAPIPersonalUtil getInstance() {
		if (instance == null) {
			instance = new PMPAPIPersonalUtil();
		}
		return instance;
	}
}
