package unnamed;

/**
 * How a stored string list was found encoded; code is its number on the channel.
 */
public enum ValueType {
    PLATFORM_ENCODED(0),
    JSON_ENCODED(1),
    UNEXPECTED_STRING(2);

    public final int code;

    ValueType(int code) {
        this.code = code;
    }
}
