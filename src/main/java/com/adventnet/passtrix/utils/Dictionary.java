/*
 * Caches dictionary word sets in a static map keyed by dictionary id, used by password policy
 * checks. Id 1 is read from a text file under the web application's resources, other ids except -1
 * come from PasswordPolicyUtil, and a byte array is loaded under -11. getDictionary loads on first
 * use and returns an empty set when loading fails. Words are lowercased and trimmed, so lookups
 * must use the same form.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Dictionary {

    private static Map<Long, Set<String>> dictionaries = new HashMap<>();
    private static Logger logger = Logger.getLogger(Dictionary.class.getName());
    private static Map<Long, String> dictionaryIdName = new HashMap<>();
    /**
     * Built once when the class loads, from the server.dir property; the file actually read is
     * this path with ".txt" appended.
     */
    private static String dictionaryPath = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + "resources" + File.separator + "dictionary" + File.separator + "default";

    public static String getDefaultDictionaryPath() {
		return dictionaryPath;
	}

	public static void loadDictionary(long dictionaryId) {
    	loadDictionary(dictionaryId, false);
    }
    
    public static void loadDictionary(long dictionaryID, boolean forceLoad) {
        // A cached id is not read again unless forceLoad is set.
        if (!forceLoad && dictionaries.containsKey(dictionaryID)) {
            return;
        }

        if (dictionaryID == 1) {
            File dictionaryFile = new File(dictionaryPath);
            if (dictionaryFile.exists() && !dictionaryFile.isDirectory()) {
                logger.log(Level.SEVERE,"Default dictionary is not a valid file");
                return;
            }

            try (FileInputStream fileInputStream = new FileInputStream(dictionaryFile + ".txt"); BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"))) {
                Set<String> words = new HashSet<>();
                String line;
                long readSize = 0L;
                // The limit counts each line's UTF-8 bytes without line endings; the first line
                // that pushes the total over 6291456 bytes ends reading, and the words read before
                // it are kept.
                long maxAllowedLimit = 6 * 1024 * 1024; // 6 MB

                while ((line = bufferedReader.readLine()) != null) {
                    readSize += line.getBytes("UTF-8").length;
                    if (readSize > maxAllowedLimit) {
                        break;
                    }
                    line = line.toLowerCase().trim();
                    // The default dictionary keeps only entries of three or more characters, so "
                    // Ab " becomes "ab" and is dropped, while other dictionaries keep any
                    // non-empty line.
                    if (line.length() >= 3) {
                        words.add(line);
                    }
                }
                dictionaries.put(dictionaryID, words);

            } catch (Exception e) {
                logger.log(Level.FINEST ,"Error reading default dictionary", e);
                // An empty set is cached on failure, so getDictionary does not retry the default
                // dictionary until a forced load.
                dictionaries.put(dictionaryID, new HashSet<>());
            }
        } else if (dictionaryID != -1L) {
            try (ByteArrayInputStream inStream = PasswordPolicyUtil.getDictionaryStream(dictionaryID); BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"))) {
                Set<String> words = new HashSet<>();
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.toLowerCase().trim();
                    if (line.length() > 0) {
                        words.add(line);
                    }
                }
                dictionaries.put(dictionaryID, words);

            } catch (IOException e) {
            	logger.log(Level.SEVERE,"Error reading dictionary", e);
            } catch (Exception e) {
                logger.log(Level.SEVERE,"Error Loading dictionary", e);
            }
        }
    }

    /**
     * Reads words from raw bytes in the platform default charset and stores them under -11,
     * replacing any earlier set.
     */
    public static void loadDictionary(byte[] files) {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(files)))) {
            Set<String> words = new HashSet<>();
            String line;
            while ((line = br.readLine()) != null) {
                line = line.toLowerCase().trim();
                if (line.length() > 0) {
                    words.add(line);
                }
            }
            dictionaries.put(-11L, words);

        } catch (Exception e) {
        	logger.log(Level.SEVERE,e.getMessage(),e);
        }
    }

    /**
     * After removal, the next getDictionary call for this id reads the dictionary again.
     */
    public static void removeDictionary(long id) {
        dictionaries.remove(id);
    }

    /**
     * Returns the cached set itself, not a copy; when loading fails, a new empty set is returned
     * and nothing is cached for that id.
     */
    public static Set<String> getDictionary(Long dictID) {
        if (dictionaries.get(dictID) == null) {
            loadDictionary(dictID.longValue());
        }

        if (dictionaries.get(dictID) == null) {
        	logger.log(Level.SEVERE,"Unable to load dictionary with Id" + dictID);
            return new HashSet<>();
        }

        return dictionaries.get(dictID);
    }

}
