/*
 * Filters lazily: hasNext pulls from the source until the step's answer matches the kind, and
 * caches that element; next hands it over and clears ready, so repeated hasNext calls skip
 * nothing.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a StepSequence, looking one kept element ahead.
 */
public final class StepIterator implements Iterator {
    public final StepSequence sequence;
    public final Iterator source;
    public Object next;
    public boolean ready;

    public StepIterator(StepSequence sequence) {
        this.sequence = sequence;
        this.source = sequence.source.iterator();
    }

    @Override
    public boolean hasNext() {
        while (!ready && source.hasNext()) {
            Object item = source.next();
            // An item is kept when its answer equals (kind == 1), so with kind 0 an item answered
            // false is kept and one answered true is skipped.
            if ((Boolean) sequence.step.map(item) == (sequence.kind == 1)) {
                next = item;
                ready = true;
            }
        }
        return ready;
    }

    @Override
    public Object next() {
        if (!hasNext()) throw new NoSuchElementException();
        // Clearing ready makes the following hasNext pull a new element.
        ready = false;
        return next;
    }
}
