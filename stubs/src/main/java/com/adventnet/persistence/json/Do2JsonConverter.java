// Stand-in for the maker's persistence framework: a DataObject as JSON text
// ({"table": [{"COLUMN": value, ...}, ...], ...}), read back by Json2DoConverter.
package com.adventnet.persistence.json;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Do2JsonConverter {

    private Do2JsonConverter() {
    }

    public static String getSerializedJsonString(DataObject dobj) throws DataAccessException {
        JSONObject json = new JSONObject();
        for (String table : dobj.getTableNames()) {
            JSONArray rows = new JSONArray();
            Iterator<Row> it = dobj.getRows(table);
            while (it.hasNext()) {
                Row row = it.next();
                JSONObject r = row.getAsJSON();
                for (String column : row.getColumns()) {
                    Object v = row.get(column);
                    if (v instanceof java.util.Date) {
                        r.put(column, new JSONObject().put("timestamp", ((java.util.Date) v).getTime()));
                    } else if (v instanceof byte[]) {
                        r.put(column, new JSONObject().put("base64", java.util.Base64.getEncoder().encodeToString((byte[]) v)));
                    }
                }
                rows.put(r);
            }
            json.put(table, rows);
        }
        return json.toString();
    }
}
