// Stand-in for the RSA SecurID authentication agent API: no SecurID server can be reached from here, so every check is denied; it never reports success.
package com.rsa.authagent.authapi;

public class AuthAgentException extends Exception {

    public AuthAgentException(String message) {
        super(message);
    }
}
