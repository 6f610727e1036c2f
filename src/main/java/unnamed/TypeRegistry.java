/*
 * Holds one shared MapEntryTypes of string keys and message values, defaulting to
 * PreferenceValue's default instance.
 */
package unnamed;

public abstract class TypeRegistry {
    public static final MapEntryTypes registry = new MapEntryTypes(FieldType.STRING, FieldType.MESSAGE, PreferenceValue.defaultInstance());
}
