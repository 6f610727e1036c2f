package unnamed;

public abstract class RefCountedTaskQueue extends CoroutineDispatcher {
   public static final int NONE = 0x0;

   // Priority references are counted in the upper 32 bits.
   public long counter;

   public boolean shutdownRequested;

   public TaskDeque taskQueue;

   abstract public long nextWakeTime();

   public final void acquire(boolean priority) {
      // Priority refs add 2^32 and plain refs add 1, so one of each gives 0x100000001.
      long p = priority ? 0x100000000L : 1L;
      counter += p;
      if (!priority) {
         shutdownRequested = true;
      }
   }

   /**
    * Runs at most one queued task; returns false when the queue is absent or empty.
    */
   public final boolean runNextTask() {
      Task task;
      TaskDeque taskQueue = this.taskQueue;
      if (taskQueue == null) {
         task = null;
      } else {
         task = taskQueue.isEmpty() ? null : (Task)taskQueue.removeFirst();
      }
      if (task == null) {
         return false;
      } else {
         task.run();
         return true;
      }
   }

   abstract public void shutdown();

   public final void release(boolean priority) {
      long p = priority ? 0x100000000L : 1L;
      counter -= p;
      // shutdown() needs the combined count at or below zero and at least one earlier plain
      // acquire.
      if (counter <= 0L && shutdownRequested) {
         shutdown();
      }
   }
}
