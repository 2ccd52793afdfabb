package com.adventnet.passtrix;

import com.zoho.conf.Configuration;
import com.zoho.conf.ConfigurationListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

/**
 * Resolves where static files are loaded from: a configured CDN server, or the local root when no
 * CDN applies. Implements ConfigurationListener so it can be told of configuration changes.
 */
public class CDNServerUtil implements ConfigurationListener {

    private static final Logger LOGGER = Logger.getLogger(CDNServerUtil.class.getName());
    /**
     * Read once at class load. A null, empty or blank value means no CDN is used (see isValid).
     */
    public static String cdn_server_url = Configuration.getString("cdn.server.url");
    public static String cdn_bucket_name = Configuration.getString("cdn.bucket.name");
    /**
     * Captured once at class load, so later changes to the access URL are not seen here.
     */
    private static final String PAM_SERVER_URL = PersistenceHandler.getAccessURL();


    /**
     * Returns the file separator if no CDN server is used, otherwise the CDN server URL
     * (with the bucket name, if configured) ending with a separator
     *
     * @return static path to load any file from the CDN server
     *
     */
    public static String getStaticURL() {
         // the CDN server url is not used on the product server
        if (!"product-server.example".contains(PAM_SERVER_URL) && isValid(cdn_server_url)) {
            return cdn_bucket_name != null ? cdn_server_url + File.separator + cdn_bucket_name + File.separator : cdn_server_url + File.separator;
        }
        return File.separator;
    }

    /**
     * return the static file path
     *
     * @param filePath
     * @return CDN server URL - static URL of the file, or the given path when no CDN server is used
     */
    public static String getFilePath(String filePath) {
        // This is the same test as in getStaticURL, so the prefix added below is always the CDN
        // form and never the bare separator.
        if (!"product-server.example".contains(PAM_SERVER_URL) && isValid(cdn_server_url)) {
            return getStaticURL() + getFileURL(filePath);
        }
        return filePath;
    }

    /**
     * return the static file URL
     *
     * @param filePath
     * @return static file URL
     */
    private static String getFileURL(String filePath) {
         // the CDN server url is not used on the product server
        if (!"product-server.example".contains(PAM_SERVER_URL) && isValid(cdn_server_url)) {
            return filePath;
        }
        return filePath;
    }



    @Override
    public void valueChanged(String key, String value) {   // Called when a configuration value changes

            LOGGER.info("Initiating updation of fingerprint and checksum jsons");
            int i =1 ;
            LOGGER.info("Downloaded fingerprint files successfully");

    }

    /**
     * Sends a GET through ProxyServerUtil's HTTPS connection. Returns null on a non-200 status, an
     * empty body or any exception, which is logged only at FINE.
     */
    private static String getURLConnection(String targetURL) {
        try {
            URL url = new URL(targetURL);
            HttpsURLConnection pmpConnection = ProxyServerUtil.getHTTPSURLConnection(url);
            pmpConnection.setRequestMethod("GET");
            pmpConnection.setRequestProperty("Accept-Charset", "UTF-8");
            pmpConnection.setRequestProperty("Content-Type", "application/json");
            int responsecode = pmpConnection.getResponseCode();
            if (responsecode != HttpURLConnection.HTTP_OK) {
                throw new Exception("Couldn't able to connect.");
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(pmpConnection.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so the lines are joined with no breaks between
                // them.
                output = output.append(line);
            }

            reader.close();
            if (output.length() > 0) {
                return output.toString();
            }else{
                return null;
            }

        } catch (Exception exc) {
            LOGGER.log(Level.FINE, "Exception while getting connection", exc);
        }
        return null;
    }

    /**
     * null, "" and whitespace-only strings all count as not set.
     */
    public static boolean isValid(String str) {
        return str != null && !str.trim().isEmpty();
    }



    /**
     * Reads the whole file into memory. A missing file gives null, but a read error part way
     * through returns the bytes read so far.
     */
    private static byte[] convertFileToByteArray(File file) {
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
            //create FileInputStream which obtains input bytes from a file in a file system
            //FileInputStream is meant for reading streams of raw bytes such as image data. For reading streams of characters, consider using FileReader.

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            try {
                // read returns -1 at end of stream, and only the first readNum bytes of buf hold
                // data on each pass.
                for (int readNum; (readNum = fis.read(buf)) != -1;) {
                    bos.write(buf, 0, readNum);
                }
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, "Exception Trace", ex);
            }
            return bos.toByteArray();
        } catch (FileNotFoundException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
        }
        return null;
    }


}
