package unnamed;

/**
 * Where a producer sends values, each with the source it comes from.
 */
public interface SendScope {
    void send(EventSource source, Object value);
}
