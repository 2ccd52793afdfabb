// Stand-in for the maker's persistence framework: helpers of the persistence layer (log file of a
// command-line tool, port of a database URL, the database password in the settings).
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersistenceUtil {

    private PersistenceUtil() {
    }

    /** Sends the log of this process also to the file. */
    private static final Set<String> LOG_FILES = ConcurrentHashMap.newKeySet();

    /** Logs to the file (its folder made when missing), once a file however often it is called. */
    public static void initLog(String logFile) throws IOException {
        File file = new File(logFile).getAbsoluteFile();
        if (!LOG_FILES.add(file.getPath())) {
            return;
        }
        file.getParentFile().mkdirs();
        FileHandler handler = new FileHandler(file.getPath(), true);
        handler.setFormatter(new SimpleFormatter());
        Logger.getLogger("").addHandler(handler);
    }

    /** The port of a JDBC URL (jdbc:x://host:port/...), or -1 when it names none. */
    public static int getPort(String url) {
        Matcher m = Pattern.compile("//[^/:]+:(\\d+)").matcher(url);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** New connections log in with this password (the settings file itself is left as it is). */
    public static void updatePasswordInDBConf(String password) {
        RelationalAPI.getInstance().setPassword(password);
    }
}
