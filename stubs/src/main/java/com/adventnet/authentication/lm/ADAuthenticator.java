// Stand-in for the maker's authentication framework: the base of the Active Directory sign-in.
package com.adventnet.authentication.lm;

import java.util.logging.Logger;

/**
 * The directory check itself is the subclass's; this base offers the local check for sign-ins
 * whose rule names the local authenticator.
 */
public class ADAuthenticator extends Authenticator
{
	protected static Logger logger = Logger.getLogger(ADAuthenticator.class.getName());
}
