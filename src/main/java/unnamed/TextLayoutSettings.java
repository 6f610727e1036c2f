package unnamed;

/**
 * A text layout's settings, as kept in a TextPair.
 */
public final class TextLayoutSettings {
}
