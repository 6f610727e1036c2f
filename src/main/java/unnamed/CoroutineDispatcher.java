package unnamed;

/**
 * Decides which thread coroutines run on.
 */
public abstract class CoroutineDispatcher {
}
