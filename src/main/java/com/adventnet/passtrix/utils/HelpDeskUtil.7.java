package com.adventnet.passtrix.utils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.ts.TicketingSystemInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// Helper routines for reading help desk metadata and registering the columns of a
// help desk application.
public class HelpDeskUtil
{
    /**
     * Shared by all methods; messages at FINEST only appear when this logger's level is lowered.
     */
    private static Logger log = Logger.getLogger(HelpDeskUtil.class.getName());
    
    /**
     * Flattens nested JSON objects into key paths, innermost key first, joined by "@". Example:
     * {"a":{"b":{"c":1}},"d":2} gives "c@b@a" and "d". An object key is never listed itself, only
     * its leaves. An empty nested object adds nothing. Arrays are leaves. A non-object input
     * returns an empty list.
     */
    public static ArrayList<String> getKeysRecursive(Object obj, String parentKey) throws Exception
    {
        ArrayList<String> keyList = new ArrayList<>();
        if (obj instanceof JSONObject jobj)
        {
            Set keys = jobj.keySet();
            Iterator jIter = keys.iterator();
            while (jIter.hasNext())
            {
                String key = (String) jIter.next();
                Object obj1 = jobj.get(key);
                if (obj1 instanceof JSONObject)
                {
                    // Pass "" as parentKey at the top level, otherwise every path would start with
                    // a stray "@".
                    keyList.addAll(getKeysRecursive(obj1,
                            "".equals(parentKey) ? key : key + "@" + parentKey));
                }
                else
                {
                    keyList.add("".equals(parentKey) ? key : key + "@" + parentKey);
                }
            }
        }
        return keyList;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static HashMap<String, String> getUserDefinedFields(JSONObject object)
            throws Exception
    {
        HashMap<String, String> displayKeyMap = new HashMap<>();
        JSONObject metaInfo = (JSONObject) object.get("metainfo");
        // When metainfo is absent the cast yields null, this check fails, and an empty map is
        // returned.
        if (metaInfo instanceof JSONObject)
        {
            JSONObject fields = (JSONObject) metaInfo.get("fields");
            if (fields instanceof JSONObject)
            {
                JSONObject udfFields = (JSONObject) fields.get("udf_fields");
                JSONObject udfFieldsObj = (JSONObject) udfFields.get("fields");
                Set keys = udfFieldsObj.keySet();
                Iterator keyIterator = keys.iterator();
                while (keyIterator.hasNext())
                {
                    String key = (String) keyIterator.next();
                    JSONObject udfField = (JSONObject) udfFieldsObj.get(key);
                    String displayName = (String) udfField.get("display_name");
                    displayKeyMap.put(key + "@udf_fields", displayName);
                }
            }
        }
        return displayKeyMap;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static HashMap<String, String> getDefinedFieldsAttributeName(JSONObject object)
            throws Exception
    {
        HashMap<String, String> displayKeyMap = new HashMap<>();
        JSONObject metaInfo = (JSONObject) object.get("metainfo");
        if (metaInfo instanceof JSONObject)
        {
            JSONObject fields = (JSONObject) metaInfo.get("fields");
            if (fields instanceof JSONObject)
            {
                JSONObject udfFields = (JSONObject) fields.get("udf_fields");
                JSONObject udfFieldsObj = (JSONObject) udfFields.get("fields");
                Set keys = udfFieldsObj.keySet();
                Iterator keyIterator = keys.iterator();
                while (keyIterator.hasNext())
                {
                    String key = (String) keyIterator.next();
                    JSONObject udfField = (JSONObject) udfFieldsObj.get(key);
                    String displayName = (String) udfField.get("display_name");
                    displayKeyMap.put(displayName, key);
                }
            }
        }
        return displayKeyMap;
    }

    /**
     * Fetches metainfo for changes or requests, depending on the app's stored change setting. The
     * response must be a JSON object.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static JSONObject metaInfoFetch(String hdUrl, String authToken, String appName)
            throws Exception
    {
        JSONObject metaJObj = null;
        String output = null;
        String request = null;
        Hashtable credentialDetails = getHelpDeskAdvancedConfigDetails(appName);
        // ISHELPDESKCHANGEIDSTATUS must be present as a Boolean; unboxing a missing value throws.
        boolean isChangeEnabled = (Boolean) credentialDetails.get("ISHELPDESKCHANGEIDSTATUS");
        if (isChangeEnabled)
        {
            request = hdUrl + "/api/v3/changes/metainfo";
        }
        else
        {
            request = hdUrl + "/api/v3/requests/metainfo";
        }
        BufferedReader reader = null;
        log.log(Level.FINEST, "Going to Fetch Metainfo on columns : " + appName);
        URL url = new URL(request);
        // Only a URL starting with "https" gets an HTTPS connection; any other scheme goes through
        // the plain HTTP path.
        if (hdUrl.startsWith("https"))
        {
            HttpsURLConnection connection = ProxyServerUtil.getHTTPSURLConnection(url);
            connection.setRequestProperty("authtoken", authToken);
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        }
        else
        {
            HttpURLConnection connection = ProxyServerUtil.getHTTPURLConnection(url);
            connection.setRequestProperty("authtoken", authToken);
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        }
        JSONParser jParser = new JSONParser();
        Object metaObj = jParser.parse(reader);
        reader.close();
        metaJObj = (JSONObject) metaObj;
        return metaJObj;
    }

    /**
     * Discovers the columns a help desk returns and stores the unseen ones as disabled rows.
     * Returns 0 when new columns were stored, 1 when nothing new was found, 2 when the help desk
     * reported failure or sent no usable data, 3 for a bad URL or SSL failure, 4 when the
     * connection is refused, and 5 for any other error.
     */
    public static int populateHelpDeskColumns(Hashtable requestParams) throws Exception
    {
        JSONObject jsonObject = new JSONObject();
        String url = (String) requestParams.get("url");
        String authtoken = (String) requestParams.get("authToken");
        String operation = (String) requestParams.get("Operation");
        String HDType = (String) requestParams.get("HDType");
        String inputId = (String) requestParams.get("inputId");
        String authtokenAvail = (String) requestParams.get("authtokenAvail");
        Hashtable helpdeskCred = getHelpDeskSettingAllCredential(HDType);
        // authtokenAvail must not be null. "true" replaces the URL and token from the request with
        // the stored credentials.
        if (authtokenAvail.equals("true"))
        {
            authtoken = (String) helpdeskCred.get("AuthToken");
            url = (String) helpdeskCred.get("HDUrl");
        }
        try
        {
            TicketingSystemInterface helpdeskHandler = getHelpDeskHandler(HDType);
            jsonObject = helpdeskHandler.helpdeskCheck(HDType, url, authtoken, inputId, operation);
        }
        catch (MalformedURLException ex)
        {
            log.log(Level.SEVERE, "\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
            log.log(Level.FINEST, "\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
            return 3;
        }
        catch (ConnectException ex)
        {
            log.log(Level.WARNING, ex.getMessage(), ex);
            return 4;
        }
        catch (SSLException ex)
        {
            log.log(Level.WARNING, ex.getMessage(), ex);
            log.log(Level.SEVERE, "\nERROR HELPDESK : SSL Handshake Exception\n");
            return 3;
        }
        catch (IOException ex)
        {
            log.log(Level.SEVERE, "\nERROR HELPDESK : Server not responding to the Request\n");
            log.log(Level.FINEST, "\nERROR HELPDESK : Server not responding to the Request\n");
            return 5;
        }
        catch (Exception ex)
        {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            return 5;
        }
        catch (Error er)
        {
            log.log(Level.SEVERE, er.getMessage());
            log.log(Level.FINEST, er.getMessage(), er);
            return 5;
        }
        String appName = HDType;
        boolean isChangeEnabled = false;
        Long appId = getHelpDeskAppId(appName);
        ArrayList<String> newHelpDeskColumns = new ArrayList<>();
        // For SDPOD, only operation "0" is handled, and a response holding a change returns 2. The
        // status check ignores case here, unlike SDPOP and SDPMSP.
        if (appName.equals("SDPOD"))
        {
            boolean isChange = false;
            if (jsonObject.containsKey("change"))
            {
                isChange = true;
            }
            if (!isChange && operation != null && !"".equals(operation)
                    && "0".equals(operation))
            {
                JSONObject result = (JSONObject) jsonObject.get("response_status");
                String status = (String) result.get("status");
                if ("Failed".equalsIgnoreCase(status))
                {
                    return 2;
                }
                if (jsonObject.containsKey("request"))
                {
                    JSONObject requestData = (JSONObject) jsonObject.get("request");
                    Set keys = requestData.keySet();
                    Iterator j = keys.iterator();
                    while (j.hasNext())
                    {
                        String key = (String) j.next();
                        Object keyValue = requestData.get(key);
                        if (keyValue instanceof JSONObject)
                        {
                            getInnerJsonObject(newHelpDeskColumns, key, keyValue);
                        }
                        else if (keyValue instanceof JSONArray)
                        {
                            getInnerJsonArray(newHelpDeskColumns, key, keyValue);
                        }
                        else
                        {
                            newHelpDeskColumns.add(key);
                        }
                    }
                }
            }
            else
            {
                return 2;
            }
        }
        else if (appName.equals("SDPOP"))
        {
            isChangeEnabled = isChangeEnabledforApp(appName);
            if (jsonObject.containsKey("response_status"))
            {
                JSONObject responseStatus = (JSONObject) jsonObject.get("response_status");
                String status = (String) responseStatus.get("status");
                if ("failed".equals(status))
                {
                    return 2;
                }
                JSONObject details;
                if (isChangeEnabled)
                {
                    details = (JSONObject) jsonObject.get("change");
                }
                else
                {
                    details = (JSONObject) jsonObject.get("request");
                }
                ArrayList<String> allKeys = getKeysRecursive(details, "");
                // User defined fields are added separately from the metainfo below
                Iterator<String> keyIterator = allKeys.iterator();
                // Removing the udf keys here keeps them out of the general batch below, so they
                // are never inserted twice.
                while (keyIterator.hasNext())
                {
                    if (keyIterator.next().contains("@udf_fields"))
                    {
                        keyIterator.remove();
                    }
                }
                newHelpDeskColumns.addAll(allKeys);
                JSONObject metaJO = new JSONObject();
                // The metainfo call is made with the same URL and token as the check. Its
                // change-or-request choice comes from the stored setting for SDPOP.
                metaJO = metaInfoFetch(url, authtoken, "SDPOP");
                HashMap<String, String> columnDisplayMap = getUserDefinedFields(metaJO);
                ArrayList<String> keyList = new ArrayList<>(columnDisplayMap.keySet());
                ArrayList<String> newUDFHelpDeskColumns = new ArrayList<String>();
                newUDFHelpDeskColumns.addAll(keyList);
                ArrayList<String> oldUDFHelpdeskColumns = null;
                if (isChangeEnabled && "SDPOP".equals(appName))
                {
                    oldUDFHelpdeskColumns = new ArrayList<String>();
                    // Stored change columns carry the "PMP_SDP_CHANGE$_" prefix. It is stripped so
                    // the names compare against the bare metainfo keys.
                    ArrayList<String> helpdeskColumnsWithPrefix = getHelpDeskAbsoluteColumns(appName);
                    for (String string : helpdeskColumnsWithPrefix)
                    {
                        String tempStr = string.replace("PMP_SDP_CHANGE$_", "");
                        if (tempStr != null)
                        {
                            oldUDFHelpdeskColumns.add(tempStr);
                        }
                    }
                }
                else
                {
                    oldUDFHelpdeskColumns = getHelpDeskAbsoluteColumns(appName);
                }
                // Only udf keys not already stored remain. They are written in their own update,
                // before the general batch.
                newUDFHelpDeskColumns.removeAll(oldUDFHelpdeskColumns);
                if (!newUDFHelpDeskColumns.isEmpty())
                {
                    DataObject dudfObj = PersistenceHandler.getNewDO();
                    for (String newUDFHelpDeskColumn : newUDFHelpDeskColumns)
                    {
                        Row row = new Row("Ptrx_HelpDeskAppColumns");
                        row.set("APP_ID", appId);
                        String udfHelpdeskColumnName = newUDFHelpDeskColumn;
                        if (isChangeEnabled)
                        {
                            row.set("COLUMN_NAME", "PMP_SDP_CHANGE$_" + udfHelpdeskColumnName);
                        }
                        else
                        {
                            row.set("COLUMN_NAME", udfHelpdeskColumnName);
                        }
                        // The display name comes from metainfo, not the key, unlike the general
                        // batch where the key is used.
                        row.set("DISPLAY_NAME", columnDisplayMap.get(udfHelpdeskColumnName));
                        // New columns start disabled.
                        row.set("IS_ENABLED", Boolean.valueOf(false));
                        dudfObj.addRow(row);
                    }
                    PersistenceHandler.persistence.update(dudfObj);
                }
            }
        }
        else if (appName.equals("SDPMSP"))
        {
            if (jsonObject.containsKey("response_status"))
            {
                JSONObject responseStatus = (JSONObject) jsonObject.get("response_status");
                String status = (String) responseStatus.get("status");
                if ("failed".equals(status))
                {
                    return 2;
                }
                JSONObject details = (JSONObject) jsonObject.get("request");
                ArrayList<String> allKeys = getKeysRecursive(details, "");
                Iterator<String> keyIterator = allKeys.iterator();
                while (keyIterator.hasNext())
                {
                    if (keyIterator.next().contains("@udf_fields"))
                    {
                        keyIterator.remove();
                    }
                }
                newHelpDeskColumns.addAll(allKeys);
                JSONObject metaJO = new JSONObject();
                metaJO = metaInfoFetch(url, authtoken, "SDPMSP");
                HashMap<String, String> columnDisplayMap = getUserDefinedFields(metaJO);
                ArrayList<String> keyList = new ArrayList<>(columnDisplayMap.keySet());
                ArrayList<String> newUDFHelpDeskColumns = new ArrayList<String>();
                newUDFHelpDeskColumns.addAll(keyList);
                ArrayList<String> oldUDFHelpdeskColumns = null;
                oldUDFHelpdeskColumns = getHelpDeskAbsoluteColumns(appName);
                newUDFHelpDeskColumns.removeAll(oldUDFHelpdeskColumns);
                if (!newUDFHelpDeskColumns.isEmpty())
                {
                    DataObject dudfObj = PersistenceHandler.getNewDO();
                    for (String newUDFHelpDeskColumn : newUDFHelpDeskColumns)
                    {
                        Row row = new Row("Ptrx_HelpDeskAppColumns");
                        row.set("APP_ID", appId);
                        String udfHelpdeskColumnName = newUDFHelpDeskColumn;
                        row.set("COLUMN_NAME", udfHelpdeskColumnName);
                        row.set("DISPLAY_NAME", columnDisplayMap.get(udfHelpdeskColumnName));
                        row.set("IS_ENABLED", Boolean.valueOf(false));
                        dudfObj.addRow(row);
                    }
                    PersistenceHandler.persistence.update(dudfObj);
                }
            }
        }
        else if (appName.equals("ServiceNow"))
        {
            String key = null;
            if (jsonObject.containsKey("result"))
            {
                JSONObject details = (JSONObject) jsonObject.get("result");
                Set keys = details.keySet();
                Iterator j = keys.iterator();
                while (j.hasNext())
                {
                    key = (String) j.next();
                    Object keyValue = details.get(key);
                    if (keyValue instanceof JSONObject)
                    {
                        JSONObject obj = (JSONObject) keyValue;
                        Set keys2 = obj.keySet();
                        Iterator k = keys2.iterator();
                        while (k.hasNext())
                        {
                            String value = (String) k.next() + "@" + key;
                            newHelpDeskColumns.add(value);
                        }
                    }
                    newHelpDeskColumns.add(key);
                }
            }
            else if (jsonObject.containsKey("error"))
            {
                return 2;
            }
        }
        else if (appName.equals("JiraServiceDesk"))
        {
            String key = null;
            if (jsonObject.containsKey("issueId"))
            {
                Set keys = jsonObject.keySet();
                Iterator j = keys.iterator();
                while (j.hasNext())
                {
                    key = (String) j.next();
                    Object keyValue = jsonObject.get(key);
                    if (keyValue instanceof JSONObject)
                    {
                        JSONObject obj = (JSONObject) keyValue;
                        Set keys2 = obj.keySet();
                        Iterator k = keys2.iterator();
                        while (k.hasNext())
                        {
                            String value = (String) k.next() + "@" + key;
                            newHelpDeskColumns.add(value);
                        }
                    }
                    newHelpDeskColumns.add(key);
                }
                JSONArray requestFieldValues = (JSONArray) jsonObject.get("requestFieldValues");
                // An empty requestFieldValues array returns 2, and the top-level keys gathered
                // above are not stored.
                if (requestFieldValues.size() <= 0)
                {
                    return 2;
                }
                for (int count = 0; count < requestFieldValues.size(); count++)
                {
                    JSONObject obj = (JSONObject) requestFieldValues.get(count);
                    // Field labels, not field ids, become columns.
                    key = (String) obj.get("label");
                    newHelpDeskColumns.add(key);
                }
            }
            else if (jsonObject.containsKey("error"))
            {
                return 2;
            }
        }
        else if ("BMC".equals(appName))
        {
            String key = null;
            // "Success" must be present as a Boolean; unboxing a missing value throws.
            boolean isSuccess = (Boolean) jsonObject.get("Success");
            if (!isSuccess)
            {
                return 2;
            }
            JSONObject resultObj = (JSONObject) jsonObject.get("Result");
            JSONArray fieldsArray = (JSONArray) resultObj.get("Fields");
            if (fieldsArray.size() <= 0)
            {
                return 2;
            }
            for (int count = 0; count < fieldsArray.size(); count++)
            {
                JSONObject obj = (JSONObject) fieldsArray.get(count);
                key = (String) obj.get("Name");
                newHelpDeskColumns.add(key);
            }
        }
        else if ("JiraOP".equals(appName))
        {
            JSONObject issueObj = null;
            // A search response wraps issues in "issues" and only the first one is read. A
            // single-issue response has "fields" at the top level.
            if (jsonObject.containsKey("issues"))
            {
                JSONArray issuesArray = (JSONArray) jsonObject.get("issues");
                if (issuesArray == null || issuesArray.size() <= 0)
                {
                    return 2;
                }
                issueObj = (JSONObject) issuesArray.get(0);
            }
            else if (jsonObject.containsKey("fields"))
            {
                issueObj = jsonObject;
            }
            else
            {
                return 2;
            }
            if (issueObj.containsKey("fields"))
            {
                JSONObject fieldsObj = (JSONObject) issueObj.get("fields");
                ArrayList<String> allKeys = getKeysRecursive(fieldsObj, "");
                newHelpDeskColumns.addAll(allKeys);
            }
            if (issueObj.containsKey("key"))
            {
                // These top-level identifiers are added under their plain names, outside the
                // flattened fields.
                newHelpDeskColumns.add("key");
            }
            if (issueObj.containsKey("id"))
            {
                newHelpDeskColumns.add("id");
            }
            if (issueObj.containsKey("self"))
            {
                newHelpDeskColumns.add("self");
            }
        }
        else if ("TopDesk".equals(appName))
        {
            String key = null;
            if (jsonObject.containsKey("error"))
            {
                return 2;
            }
            Set keys = jsonObject.keySet();
            Iterator keyIterator = keys.iterator();
            while (keyIterator.hasNext())
            {
                key = (String) keyIterator.next();
                Object keyValue = jsonObject.get(key);
                if (keyValue instanceof JSONObject)
                {
                    JSONObject obj = (JSONObject) keyValue;
                    Set keys2 = obj.keySet();
                    Iterator subKeyIterator = keys2.iterator();
                    while (subKeyIterator.hasNext())
                    {
                        String value = (String) subKeyIterator.next() + "@" + key;
                        newHelpDeskColumns.add(value);
                    }
                }
                newHelpDeskColumns.add(key);
            }
        }
        else if ("GLPI".equals(appName))
        {
            String glpiKey = null;
            if (jsonObject.containsKey("error"))
            {
                return 2;
            }
            Set glpiKeys = jsonObject.keySet();
            Iterator glpiKeyIterator = glpiKeys.iterator();
            while (glpiKeyIterator.hasNext())
            {
                glpiKey = (String) glpiKeyIterator.next();
                Object glpiValue = jsonObject.get(glpiKey);
                if (glpiValue instanceof JSONObject)
                {
                    JSONObject subObj = (JSONObject) glpiValue;
                    Set subKeys = subObj.keySet();
                    Iterator subKeyIterator = subKeys.iterator();
                    while (subKeyIterator.hasNext())
                    {
                        String subValue = (String) subKeyIterator.next() + "@" + glpiKey;
                        newHelpDeskColumns.add(subValue);
                    }
                }
                newHelpDeskColumns.add(glpiKey);
            }
        }
        else if ("BMCHelix".equals(appName))
        {
            // A missing responseCode counts as 200. Any code of 400 or above returns 2.
            long responseCode = jsonObject.containsKey("responseCode")
                    ? ((Long) jsonObject.get("responseCode")).longValue() : 200L;
            if (responseCode >= 400L)
            {
                return 2;
            }
            if (!jsonObject.containsKey("entries"))
            {
                return 2;
            }
            JSONArray entries = (JSONArray) jsonObject.get("entries");
            if (entries == null || entries.isEmpty())
            {
                return 2;
            }
            // Only the first entry's value keys are used, so fields absent from that entry are not
            // discovered.
            JSONObject entry = (JSONObject) entries.get(0);
            JSONObject values = (JSONObject) entry.get("values");
            if (values == null)
            {
                return 2;
            }
            Set helixKeys = values.keySet();
            Iterator helixKeyIterator = helixKeys.iterator();
            while (helixKeyIterator.hasNext())
            {
                String helixKey = (String) helixKeyIterator.next();
                newHelpDeskColumns.add(helixKey);
            }
        }
        else if ("SalesforceITSM".equals(appName))
        {
            long responseCode = jsonObject.containsKey("responseCode")
                    ? ((Long) jsonObject.get("responseCode")).longValue() : 200L;
            if (responseCode >= 400L)
            {
                return 2;
            }
            if (!jsonObject.containsKey("records"))
            {
                return 2;
            }
            JSONArray records = (JSONArray) jsonObject.get("records");
            if (records == null || records.isEmpty())
            {
                return 2;
            }
            JSONObject record = (JSONObject) records.get(0);
            Set sfKeys = record.keySet();
            Iterator sfKeyIterator = sfKeys.iterator();
            while (sfKeyIterator.hasNext())
            {
                String sfKey = (String) sfKeyIterator.next();
                // "attributes" is record metadata in Salesforce responses, not a field, so it is
                // skipped.
                if (!"attributes".equals(sfKey))
                {
                    newHelpDeskColumns.add(sfKey);
                }
            }
        }
        // Called for every app and help desk type, but its result is read only for SDPOD udf
        // display names. An unmatched appName reaches here with no columns and returns 1.
        Properties helpdeskProp = getProperHelpDeskColumn(appName, inputId, authtoken, url);
        ArrayList helpdeskColumns = null;
        // In SDPOP change mode, both the comparison list and the stored names below use the
        // change-specific form.
        if (isChangeEnabled && appName.equals("SDPOP"))
        {
            helpdeskColumns = getHelpDeskAbsoluteColumns(appName, true);
        }
        else
        {
            helpdeskColumns = getHelpDeskAbsoluteColumns(appName);
        }
        // Only columns not already stored remain. An empty result means nothing to add.
        newHelpDeskColumns.removeAll(helpdeskColumns);
        if (newHelpDeskColumns.isEmpty())
        {
            return 1;
        }
        DataObject dobj = PersistenceHandler.getNewDO();
        for (String newHelpDeskColumn : newHelpDeskColumns)
        {
            Row r = new Row("Ptrx_HelpDeskAppColumns");
            r.set("APP_ID", appId);
            String helpdeskColumnName = newHelpDeskColumn;
            if (isChangeEnabled && appName.equals("SDPOP"))
            {
                r.set("COLUMN_NAME", "PMP_SDP_CHANGE$_" + helpdeskColumnName);
            }
            else
            {
                r.set("COLUMN_NAME", helpdeskColumnName);
            }
            // For SDPOD, only "udf_" columns get a display name from the properties, which may be
            // null if absent. Every other column uses its own name as the display name.
            if (appName.equals("SDPOD"))
            {
                String displayName = (String) helpdeskProp.get(helpdeskColumnName);
                if (helpdeskColumnName.startsWith("udf_"))
                {
                    r.set("DISPLAY_NAME", displayName);
                }
                else
                {
                    r.set("DISPLAY_NAME", helpdeskColumnName);
                }
            }
            else
            {
                r.set("DISPLAY_NAME", helpdeskColumnName);
            }
            r.set("IS_ENABLED", Boolean.valueOf(false));
            dobj.addRow(r);
        }
        // All new columns go in one update, after any udf rows already written above.
        PersistenceHandler.persistence.update(dobj);
        return 0;
    }
}
