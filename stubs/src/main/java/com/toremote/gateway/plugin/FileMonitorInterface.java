// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.gateway.plugin;

import com.toremote.gateway.client.SessionInformation;

/**
 * File transfers in a session.
 */
public interface FileMonitorInterface {

    enum Operation {
        UPLOAD, DOWNLOAD, CREATE, REMOVE, RENAME
    }

    void onFileOperation(String fileName, Operation operation, SessionInformation sessionInformation);
}
