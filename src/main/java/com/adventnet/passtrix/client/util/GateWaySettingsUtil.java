/*
 * Reads and writes the gateway properties file and merges it over built-in defaults to drive a
 * settings form. getData returns three JSON objects in a fixed order: file keys marked checked,
 * the merged values, and default keys missing from the file marked disabled. saveGatewaySettings
 * walks the default keys, applies the form's key+"Check" and key+"Text" parameters, and rewrites
 * the file. defaultValues is shared static state that getData overwrites with file values. A value
 * read once therefore stays as the default after it is removed from the file, and its key stays in
 * the set that saving walks.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GateWaySettingsUtil {

    private static final Logger LOG = Logger.getLogger(GateWaySettingsUtil.class.getName());
    /**
     * The key set of this map is the full list of settings the form shows and that saving
     * considers.
     */
    private static Properties defaultValues;
    /**
     * Evaluated once at class load and used only to pick the default port.
     */
    static boolean isAMP=FeatureEditionMapper.isRAMOnly();
        static{
            defaultValues=new Properties();
            defaultValues.put("port", isAMP ?"9293" : "8283");
            defaultValues.put("ssl", "true");
            defaultValues.put("credSSP", "true");
           defaultValues.put("backlog","50");
            defaultValues.put("directoryIndex", "rdp.html");
            defaultValues.put("license", "../licenses/LICENSE_SPARKGATEWAY");
            defaultValues.put("logfile", "../logs/gateway.log");
            defaultValues.put("maxbytes","30720000");
            defaultValues.put("maxfiles", "99");
            defaultValues.put("logHttpHeader", "false");
            defaultValues.put("showMessage","false");
            defaultValues.put("stderrLog", "true");
            defaultValues.put("recording", "1");
            defaultValues.put("recdir", "../rec");
            defaultValues.put("sslProtocols", "TLSv1,TLSv1.1,TLSv1.2");
            defaultValues.put("recwarning", "true");
            defaultValues.put("keyStore", "conf/server.keystore");
            defaultValues.put("keyStorePassword", "/hAp1R/BkYIoeaLg94e8rhvTSF8pLOcr48bAYdVkoXE=");
            defaultValues.put("keyStoreType", "JKS");
            defaultValues.put("passwordEncryptd", "true");
        }
    /**
     * The caller relies on the list order: index 0 is checked, 1 is values, 2 is disabled. If the
     * file cannot be read, the list comes back empty.
     */
    public static List<JSONObject> getData(){
        List<JSONObject> allData = new ArrayList<>();
        JSONObject checkData = new JSONObject();
        JSONObject data = null;
        JSONObject disabledData = new JSONObject();
        try{
            Properties props = new Properties();
            // The path is resolved against the process working directory.
            props.load(new FileInputStream("../conf/gateway.conf"));
            Set keySet = props.keySet();
            keySet.forEach(key -> {

                // Writes file values into the shared defaults. This changes what later calls and
                // saveGatewaySettings see.
                defaultValues.put("" + key, props.get(key));
                checkData.put("" + key, "checked");
            });

            // After the merge every file key is also a default key, so disabledData lists exactly
            // the defaults absent from the file.
            keySet=defaultValues.keySet();
            keySet.forEach(key -> {
                if(!props.containsKey(key)){
                    disabledData.put("" + key, "disabled");
                }
            });
            // The values object holds every default key, with file values in place of built-in
            // ones where present.
            data = new JSONObject(defaultValues);
            allData.add(checkData);
            allData.add(data);
            allData.add(disabledData);
        }catch(JSONException | IOException e){
            e.printStackTrace();
        }
        return allData;
    }

    /**
     * Returns true only after the file has been written and closed. Any read, write or null
     * failure is logged at FINEST and returns false.
     */
    public static boolean saveGatewaySettings(HttpServletRequest request){
        FileOutputStream out = null;
        try {
            String home=PasstrixliteUtil.getSystemProperty("server.home");
            String separator=File.separator;
            Properties props = new Properties();
            props.load(new FileInputStream("../conf/gateway.conf"));
            // Only keys known to defaultValues are read from the request. Other form fields are
            // ignored.
            Set attributes = defaultValues.keySet();
            attributes.forEach(key -> {
                String isChecked = request.getParameter(key + "Check");
                // A missing Check parameter leaves the key untouched. "on" with a Text value sets
                // it, so portCheck=on with portText=9000 stores port=9000. "on" without Text
                // changes nothing, and any other Check value removes the key.
                if (isChecked != null) {
                    if ("on".equals(isChecked)) {
                        String value = request.getParameter(key + "Text");
                        if (value != null) {
                            props.remove(key);
                            props.setProperty("" + key, value);
                        }
                    } else {
                        props.remove(key);
                    }
                }
            });

            // The output path is built from the server.home system property, so a null home yields
            // a "null" path prefix.
            out = new FileOutputStream(new File(home+separator+"conf"+separator+"gateway.conf"));
            // With a null comment, Properties.store writes only its date line before the entries.
            // Key order in the file is not preserved.
            props.store(out,null);
            out.close();
            return true;
        } catch (IOException | NullPointerException e) {
            try {
                LOG.log(Level.FINEST, e.getMessage(), e);
                if (out != null) {
                    out.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            }

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            }catch (IOException e1){
                LOG.log(Level.FINEST, e1.getMessage(), e1);
            }
        }

        return false;

    }

}
