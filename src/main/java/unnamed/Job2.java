package unnamed;

import java.util.concurrent.CancellationException;

/**
 * A cancellable job.
 */
public interface Job2 {
    CancellationException getCancellationException();
}
