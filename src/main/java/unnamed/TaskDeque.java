/*
 * FIFO queue on a circular array that starts at 8 slots and doubles when full; addLast writes at
 * (head + count) mod length, and removeFirst reads at head.
 */
package unnamed;

import java.util.NoSuchElementException;

/**
 * A growable ring buffer: elements[head] is the first of count elements.
 */
public final class TaskDeque {
    public Object[] elements = new Object[8];
    public int head;
    public int count;

    public boolean isEmpty() {
        return count == 0;
    }

    public void addLast(Object element) {
        if (count == elements.length) {
            Object[] grown = new Object[elements.length * 2];
            // Unrolls the wrapped contents in order from index 0; for example, head 6 in 8 slots
            // moves slots 6, 7, 0..5 to 0..7.
            for (int i = 0; i < count; i++) grown[i] = elements[(head + i) % elements.length];
            elements = grown;
            head = 0;
        }
        elements[(head + count) % elements.length] = element;
        count++;
    }

    public Object removeFirst() {
        if (count == 0) throw new NoSuchElementException("ArrayDeque is empty.");
        Object first = elements[head];
        // Nulls the slot so the array no longer holds the removed element.
        elements[head] = null;
        head = (head + 1) % elements.length;
        count--;
        return first;
    }
}
