// Stand-in for the maker's persistence framework: a custom data type (its checks and conversions); the program defines one for JSON.
package com.adventnet.db.persistence.metadata;

public interface DataTypeMetaInfo {

    void validate(Object value, int maxLength, int precision);

    Object convert(String text);

    boolean isEncrypted();
}
