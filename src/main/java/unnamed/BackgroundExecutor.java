package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundExecutor extends VpnHelper {
  public static volatile BackgroundExecutor instance;
  public final Object lock;
  public final ExecutorService pool;

  /**
   * Argument 1 builds an instance with a four-thread pool. Any other value builds such an instance
   * and uses it as the lock, and shares its pool.
   */
  public BackgroundExecutor(int condition) {
    super();
    switch(condition) {
      case 1:
        lock = new Object();
        pool = Executors.newFixedThreadPool(4, new WorkerThreadFactory());
        return;
      default:
        lock = new BackgroundExecutor(1);
        pool = ((BackgroundExecutor) lock).pool;
        return;
    }
  }

  /**
   * Double-checked locking: the volatile field publishes the instance to other threads, so at most
   * one is created.
   */
  public static BackgroundExecutor getInstance() {
    if(instance != null) {
      return instance;
    }
    synchronized(BackgroundExecutor.class) {
      if(instance == null) {
        instance = new BackgroundExecutor(0);
      }
    }
    return instance;
  }
}
