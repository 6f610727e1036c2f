package unnamed;

/**
 * What a channel operation gives back.
 */
public abstract class ChannelResult {
}
