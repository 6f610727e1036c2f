package unnamed;

import java.util.Random;

/**
 * Gives the Random to draw numbers from.
 */
public abstract class RandomSource {
    public abstract Random getRandom();
}
