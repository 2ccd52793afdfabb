// Stand-in for the maker's authentication framework: the RADIUS sign-in's base (the program's subclass does the RADIUS exchange).
package com.adventnet.authentication.radius;

import com.adventnet.authentication.lm.Authenticator;

public class RadiusAuthenticator extends Authenticator
{
}
