package unnamed;

/**
 * A suspended call's saved frame.
 */
public final class Frame {
}
