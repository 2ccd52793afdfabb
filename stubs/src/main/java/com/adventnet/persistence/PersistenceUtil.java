// Stand-in for the maker's persistence framework: helpers of the persistence layer (log file of a
// command-line tool, port of a database URL, the database password in database_params.conf).
package com.adventnet.persistence;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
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

    /**
     * Writes the password, as given (plain or encrypted), as the password key of the database's
     * settings file, database_params.conf: in place of the key's line, else as a line of its own.
     */
    public static void updatePasswordInDBConf(String password) throws IOException {
        Path file = Paths.get(PersistenceInitializer.getDBParamsFilePath());
        List<String> lines = new ArrayList<String>();
        boolean written = false;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().matches("password\\s*[=:\\s].*")) {
                if (written) {
                    continue;
                }
                line = "password=" + password.replace("\\", "\\\\");
                written = true;
            }
            lines.add(line);
        }
        if (!written) {
            lines.add("password=" + password.replace("\\", "\\\\"));
        }
        Files.write(file, lines, StandardCharsets.UTF_8);
    }
}
