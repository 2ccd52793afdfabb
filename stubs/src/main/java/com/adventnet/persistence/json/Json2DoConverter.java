// Stand-in for the maker's persistence framework: a DataObject from the JSON text Do2JsonConverter
// writes; its rows are new rows (to be added).
package com.adventnet.persistence.json;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.Reader;
import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Json2DoConverter {

    private Json2DoConverter() {
    }

    /** The flag (whether to resolve values that refer to other rows) has nothing to act on here. */
    public static DataObject transform(Reader reader, boolean resolveDynamicValues) throws DataAccessException {
        try {
            JSONObject json = new JSONObject(new JSONTokener(reader));
            DataObject dobj = new WritableDataObject();
            for (String table : json.keySet()) {
                JSONArray rows = json.getJSONArray(table);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject r = rows.getJSONObject(i);
                    Row row = new Row(table);
                    for (String column : r.keySet()) {
                        row.set(column, value(r.get(column)));
                    }
                    dobj.addRow(row);
                }
            }
            return dobj;
        } catch (JSONException e) {
            throw new DataAccessException("Cannot read the data object's JSON: " + e.getMessage(), e);
        }
    }

    private static Object value(Object v) {
        if (v == JSONObject.NULL) {
            return null;
        }
        if (v instanceof JSONObject && ((JSONObject) v).has("timestamp")) {
            return new Timestamp(((JSONObject) v).getLong("timestamp"));
        }
        if (v instanceof JSONObject && ((JSONObject) v).has("base64")) {
            return java.util.Base64.getDecoder().decode(((JSONObject) v).getString("base64"));
        }
        if (v instanceof Integer) {
            return Long.valueOf((Integer) v);
        }
        return v;
    }
}
