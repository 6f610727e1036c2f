package unnamed;

/**
 * Stand-in for Flutter's key event response callback.
 */
public interface ReplyCallback {
    void complete(boolean handled);
}
