/*
 * A single shared context that holds nothing; its toString gives its name for logs.
 */
package unnamed;

public final class EmptyCoroutineContext implements CoroutineContext {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
