/*
 * Wraps one Sequence so that only the first iterator() call reaches it. The reference is cleared
 * atomically, so even threads that race get a single iterator between them.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Lets its sequence be iterated once; a second iteration throws.
 */
public final class OnceSequence implements Sequence {
    public final AtomicReference source;

    public OnceSequence(Sequence sequence) {
        this.source = new AtomicReference(sequence);
    }

    @Override
    public Iterator iterator() {
        // getAndSet hands back the old value and leaves null in one step, so a caller that sees
        // null either came second or lost the race.
        Sequence sequence = (Sequence) source.getAndSet(null);
        if (sequence == null) throw new IllegalStateException("This sequence can be consumed only once.");
        return sequence.iterator();
    }
}
