// Stand-in for the maker's remote access module utilities: role checks go to the program's own access module, recording files lie under the server's folder.
package com.manageengine.amp.websessionrecording.utils;

import java.io.File;

/**
 * Web session recordings are saved as "&lt;id&gt;.mp4" under server.home/webSessionRecording, or
 * under the folder named by the system property "websession.recording.secondary.dir".
 */
public class WebSessionUtils {

    public static String constructFileName(Long recordingId, boolean isSecondaryLocation) {
        String folder = isSecondaryLocation && System.getProperty("websession.recording.secondary.dir") != null
                ? System.getProperty("websession.recording.secondary.dir")
                : System.getProperty("server.home", ".") + File.separator + "webSessionRecording";
        return folder + File.separator + recordingId + ".mp4";
    }
}
