/*
 * Names the keys of a multifactor API setting, such as URL, HTTP method, params, vendor and
 * request header; every constant is built with the same value.
 */
package com.adventnet.passtrix.twofactor.multifactor.constants;

public enum APISettings {
	APISETTINGS (""),
	HTTPMETHOD (""),
	PARAMS(""),
	URL(""),
	VENDOR(""),
	GET(""),
	POST(""),
	CUSTOM_MESSAGE(""),
	REQUEST_HEADER("");
	
    private final String value;

    private APISettings(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
