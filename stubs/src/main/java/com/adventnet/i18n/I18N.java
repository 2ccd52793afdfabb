// Stand-in for the maker's message lookup: messages of the program's ApplicationResources bundle.
package com.adventnet.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class I18N {

	private static final Logger LOGGER = Logger.getLogger(I18N.class.getName());
	private static final String BUNDLE_NAME = "resources/ApplicationResources";

	private I18N() {
	}

	/**
	 * The message of the key in the default locale with {0}, {1} … filled from the arguments; the
	 * key itself when the bundle has no such message.
	 */
	public static String getMsg(String key, Object... args) {
		String text;
		try {
			text = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault()).getString(key);
		} catch (MissingResourceException e) {
			LOGGER.log(Level.FINE, "No message for {0}", key);
			return key;
		}
		return args == null || args.length == 0 ? text : new MessageFormat(text).format(args);
	}
}
