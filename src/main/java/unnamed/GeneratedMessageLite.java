package unnamed;

/**
 * A generated message; dynamicMethod(4) makes a new mutable instance, dynamicMethod(5) a builder.
 */
public abstract class GeneratedMessageLite extends SerializableMessage {
    public UnknownFieldStorage unknownFields = new UnknownFieldStorage(0, new int[0], new Object[0], true);

    public GeneratedMessageLite newMutableInstance() {
        return (GeneratedMessageLite) dynamicMethod(4);
    }
}
