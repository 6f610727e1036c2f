package unnamed;

import java.util.Random;

public final class RandomHolderSource extends RandomSource {
   public final ThreadLocalHolder holder = new ThreadLocalHolder();

   @Override
   public final Random getRandom() {
      // The cast throws ClassCastException if the holder yields anything other than a Random.
      return (Random)this.holder.get();
   }
}
