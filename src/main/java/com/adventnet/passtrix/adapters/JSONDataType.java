/*
 * Describes a JSON column type to the persistence metadata layer. Values are validated by parsing
 * them into a JSONObject, and they are kept as plain strings. Comparisons, criteria and
 * allowed-value lists are refused for this type. Arrays of this type are String arrays, which
 * matches convert handing back the input text unchanged.
 */
package com.adventnet.passtrix.adapters;

import com.adventnet.db.persistence.metadata.AllowedValues;
import com.adventnet.db.persistence.metadata.DataTypeMetaInfo;
import com.adventnet.ds.query.Column;

import java.util.List;

import org.json.JSONObject;

public class JSONDataType implements DataTypeMetaInfo {


    /**
     * Length and precision are ignored, so only JSON validity is checked.
     */
    public void validate(Object obj, int maxLength, int precision) {
        validate(obj);
    }

    public void validate(Object obj) {
        // A string must parse as a JSON object or the JSONObject constructor throws; any other
        // object goes through JSONObject's bean constructor.
        if (obj instanceof String) {
            new JSONObject((String) obj);
        } else {
            new JSONObject(obj);
        }
    }

    public Object convert(String objectStr) {
        return objectStr;
    }

    /**
     * Always false, so no in-memory match ever succeeds for this type.
     */
    public boolean matches(int op, Object src, Object value) {
        return false;
    }

    public boolean isEncrypted() {
        return true;
    }

    public boolean processInput() {
        return true;
    }

    public boolean processCheckConstraint() {
        return false;
    }

    public int getMaxLength(int length) {
        return length;
    }

    public int getPrecision(int precision) {
        return precision;
    }

    public boolean matches(int i, Object srcValue, Object destValue, boolean isCaseSensitive) {
        return false;
    }

    /**
     * Any criteria on a column of this type is refused when it is validated, whatever the
     * comparator.
     */
    public void validateCriteriaInput(Column srcColumn, Object value, int comparator, boolean isCaseSensitive) {
        throw new IllegalArgumentException("Comparator is not supported");
    }

    public void validateAllowedValues(AllowedValues allowedAttributeValues) {
        throw new IllegalArgumentException("Allowed Values are not supported for column type KJSON");
    }

    public void validateValueForAllowedValues(AllowedValues allowedAttributeValues, Object value) {
        throw new IllegalArgumentException("Allowed Values are not supported for column type KJSON");
    }

    public Object getValueHolder() {
        return null;
    }

    public boolean isReferenceable() {
        return true;
    }

    public List<String> referenceableTypes() {
        return null;
    }

    public boolean isPartialIndexSupported() {
        return false;
    }

    public Object[] createDataTypeArray(int size) {
        return new String[size];
    }
}
