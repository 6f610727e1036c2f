/*
 * Contract for a typed key-value store: getters and setters for strings, booleans, longs, doubles
 * and string lists by key, plus bulk getAll, getAllKeys and clear over a list of names. Every call
 * takes StoreOptions, and the codec constant exposes the shared companion instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface KeyValueApi {
    KeyValueApiCompanion codec = KeyValueApiCompanion.INSTANCE;
    
    List getAllKeys(List names, StoreOptions options);
    
    Map getAll(List names, StoreOptions options);
    
    void setString(String key, String value, StoreOptions options);
    
    Double getDouble(String key, StoreOptions options);
    
    void setBoolean(String key, boolean value, StoreOptions options);

    void setStringList(String key, List value, StoreOptions options);

    ArrayList getStringList(String key, StoreOptions options);
    
    void clear(List names, StoreOptions options);
    
    /**
     * getValue returns a StoredValue, the type MessageCodec writes as a value paired with a
     * ValueType.
     */
    StoredValue getValue(String key, StoreOptions options);
    
    String getString(String key, StoreOptions options);
    
    void putString(String key, String value, StoreOptions options);
    
    void setLong(String key, long value, StoreOptions options);
    
    Boolean getBoolean(String key, StoreOptions options);
    
    Long getLong(String key, StoreOptions options);

    void setDouble(String key, double value, StoreOptions options);
}
