// Stand-in for the maker's remote access module utilities: role checks go to the program's own access module, recording files lie under the server's folder.
package com.manageengine.amp.utils;

import com.adventnet.passtrix.AMPPMPIntegUtil;

public class AMPUserUtil {

    public static boolean isConnectionTypeRole(Long roleId) {
        return AMPPMPIntegUtil.isConnectionTypeRole(roleId);
    }
}
