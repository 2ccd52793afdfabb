/*
 * Turns a theme file path into a served path: https URLs pass through unchanged, and other paths
 * are prefixed and then handed to CDNServerUtil.getFilePath.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.client.themes.web.ThemesAPI;
import com.adventnet.passtrix.CDNServerUtil;

public class ThemesAPIImpl extends ThemesAPI {
    public static String handlePath(String filePath, String contextPath,String themeDir) {
        if(filePath == null){
            return null;
        }
        if(filePath.startsWith("https://")){
            return filePath;
        }
        // An empty path throws here; "/x.css" becomes contextPath + "/x.css".
        if (filePath.charAt(0) == '/') {
            filePath = contextPath + filePath;
        }
        else {
            filePath = themeDir + "/" + filePath;
        }
		return CDNServerUtil.getFilePath(filePath);
	}
}
