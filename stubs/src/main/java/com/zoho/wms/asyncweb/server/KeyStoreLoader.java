// Stand-in for the maker's web server: how the server gets its TLS key store's file name and password.
package com.zoho.wms.asyncweb.server;

public interface KeyStoreLoader
{
	String getKeyStoreName(String keyStorePath);

	String getKeyStorePass(String keyStorePass);
}
