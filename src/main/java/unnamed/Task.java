package unnamed;

/**
 * A task queued to run on an event loop.
 */
public interface Task extends Runnable {
}
