package com.adventnet.passtrix.adapters;

import com.adventnet.db.adapter.DTTransformer;

/**
 * Values are stored exactly as passed in. On read they are turned back into a String, and null
 * stays null.
 */
public class MssqlJSONDTTransformer implements DTTransformer {


    @Override
    public Object transform(String paramString1, String paramString2, Object paramObject, String paramString3) throws Exception {
           return paramObject;
    }

    @Override
    public Object unTransform(String paramString1, String paramString2, Object paramObject, String paramString3) throws Exception {
        return (paramObject == null) ? null : String.valueOf(paramObject);
    }
}
