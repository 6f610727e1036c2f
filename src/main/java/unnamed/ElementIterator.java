package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the elements of the array that the sequence holds as its source.
 */
public final class ElementIterator implements Iterator {
    public final Object[] elements;
    public int index;

    public ElementIterator(KindIterable sequence) {
        this.elements = (Object[]) sequence.source;
    }

    @Override
    public boolean hasNext() {
        return index < elements.length;
    }

    @Override
    public Object next() {
        if (index >= elements.length) throw new NoSuchElementException();
        return elements[index++];
    }
}
