package unnamed;

import java.util.Iterator;

/**
 * The elements of source that step answers true for (kind 1) or false for (kind 0).
 */
public final class StepSequence implements Sequence {
    public final Sequence source;
    public final Mapper step;
    public final int kind;

    public StepSequence(Sequence source, Mapper step, int kind) {
        this.source = source;
        this.step = step;
        this.kind = kind;
    }

    @Override
    public Iterator iterator() {
        return new StepIterator(this);
    }
}
