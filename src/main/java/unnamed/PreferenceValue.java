/*
 * Keeps one shared, field-less PreferenceValue, which defaultInstance returns on every call.
 */
package unnamed;

/**
 * A stored preference's value message.
 */
public final class PreferenceValue {
    public static final PreferenceValue DEFAULT_INSTANCE = new PreferenceValue();

    public static PreferenceValue defaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
