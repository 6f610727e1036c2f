package unnamed;

public abstract class ProtoUtil {
    /**
     * Throws ClassCastException for anything that is not a generated message.
     */
    public static void checkMessage(Object message) {
        GeneratedMessageLite.class.cast(message);
    }
}
