/*
 * A Sequence whose kind picks the iterator: 0 iterates source as a List, 1 wraps this in an
 * ElementIterator, and any other kind returns source itself as the Iterator.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public final class KindIterable implements Sequence {
    public final int kind;

    public final Object source;

    public KindIterable(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        int k = this.kind;
        Object src = this.source;
        switch (k) {
            case 0:
                return ((List) src).iterator();
            case 1:
                return new ElementIterator(this);
            default:
                return (Iterator) src;
        }
    }
}
