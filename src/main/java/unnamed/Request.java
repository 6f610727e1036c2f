package unnamed;

/**
 * A suspending function of one argument, called with the caller's continuation.
 */
public interface Request {
    Object invoke(Object argument, Object completion);
}
