/*
 * Always throws IllegalStateException; the second method uses prefix then value as the message.
 */
package unnamed;

public abstract class Errors {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail(Object value, String prefix) {
        throw new IllegalStateException(prefix + value);
    }
}
