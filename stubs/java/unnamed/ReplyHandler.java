package unnamed;

/**
 * Stand-in for Flutter's BasicMessageChannel.Reply.
 */
public interface ReplyHandler {
    void onReply(Object reply);
}
