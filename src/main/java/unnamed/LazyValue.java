package unnamed;

import java.util.function.Supplier;

/**
 * Computes its value once, on the first getValue, under its own lock.
 */
public final class LazyValue {
    public Supplier initializer;
    public Object value;

    public LazyValue(Supplier initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (initializer != null) {
            value = initializer.get();
            initializer = null;
        }
        return value;
    }
}
