// Stand-in for the maker's configuration library: told when a setting changes.
package com.zoho.conf;

public interface ConfigurationListener
{
	void valueChanged(String key, String value);
}
