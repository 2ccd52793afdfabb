// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.gateway.client;

public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(Throwable cause) {
        super(cause);
    }
}
