package unnamed;

/**
 * Stand-in for Flutter's EventChannel.EventSink.
 */
public interface EventSink {
    void success(Object event);
}
