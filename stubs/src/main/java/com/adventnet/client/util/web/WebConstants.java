// Stand-in for the maker's web client framework: names shared by the web client's classes.
package com.adventnet.client.util.web;

public interface WebConstants {

	/** Session attribute holding the single sign-on id of the signed-in user. */
	String SSOID = "SSOID";
}
