package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntRangeIterator implements Iterator {
   public final int step;
   public final int end;
   public boolean hasMore;
   public int cursor;

   public IntRangeIterator(int start, int end, int step) {
      this.step = step;
      this.end = end;
      boolean notEmpty;
      if (step > 0) {
         notEmpty = start <= end;
      } else {
         notEmpty = start >= end;
      }

      this.hasMore = notEmpty;
      // An empty range parks the cursor at end with hasMore false, so next() throws at once. For
      // example, (5, 1, 1) is empty.
      this.cursor = notEmpty ? start : end;
   }

   @Override
   public boolean hasNext() {
      return this.hasMore;
   }

   @Override
   public Object next() {
      int value = this.cursor;
      // end is yielded once and then iteration stops, so (1, 5, 2) gives 1, 3, 5.
      if (value == this.end) {
         if (!this.hasMore) {
            throw new NoSuchElementException();
         }

         this.hasMore = false;
      } else {
         this.cursor = this.step + value;
      }

      return value;
   }

   @Override
   public void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
