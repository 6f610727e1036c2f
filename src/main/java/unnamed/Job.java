/*
 * Lets a job be asked for the exception that describes its cancellation.
 */
package unnamed;

import java.util.concurrent.CancellationException;

/**
 * A cancellable job.
 */
public interface Job {
    CancellationException getCancellationException();
}
