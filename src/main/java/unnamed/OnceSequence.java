package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Lets its sequence be iterated once; a second iteration throws.
 */
public final class OnceSequence implements Sequence2 {
    public final AtomicReference source;

    public OnceSequence(Sequence2 sequence) {
        this.source = new AtomicReference(sequence);
    }

    @Override
    public Iterator iterator() {
        Sequence2 sequence = (Sequence2) source.getAndSet(null);
        if (sequence == null) throw new IllegalStateException("This sequence can be consumed only once.");
        return sequence.iterator();
    }
}
