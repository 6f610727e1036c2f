/*
 * Each thread gets its own Random, made on that thread's first get().
 */
package unnamed;

import java.util.Random;

/**
 * One Random per thread.
 */
public final class ThreadLocalHolder extends ThreadLocal {
    @Override
    protected Object initialValue() {
        return new Random();
    }
}
