// Stand-in for the RSA SecurID authentication agent API: no SecurID server can be reached from here, so every check is denied; it never reports success.
package com.rsa.authagent.authapi;

public class AuthSessionFactory {
    private static AuthSessionFactory instance;
    private boolean shutdown;

    public static synchronized AuthSessionFactory getInstance() {
        if (instance == null || instance.shutdown) {
            instance = new AuthSessionFactory();
        }
        return instance;
    }

    public AuthSession createUserSession() throws AuthAgentException {
        if (shutdown) {
            throw new AuthAgentException("Factory shut down");
        }
        return new AuthSession();
    }

    public void shutdown() {
        shutdown = true;
    }
}
