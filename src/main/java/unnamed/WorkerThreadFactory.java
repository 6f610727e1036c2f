/*
 * Gives each runnable a new plain Thread, which takes its priority and daemon flag from the thread
 * that creates it.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class WorkerThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable);
    }
}
