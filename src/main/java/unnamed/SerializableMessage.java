package unnamed;

import java.io.IOException;

/**
 * Base for messages that size themselves against a schema and write to a coded stream.
 */
public abstract class SerializableMessage {
    protected int memoizedHashCode = 0;

    public abstract int computeSerializedSize(MessageSchema schema);

    public abstract void writeTo(CodedOutputStream output) throws IOException;

    /** dynamicMethod(5) gives a builder of this message's type. */
    public abstract Object dynamicMethod(int method);

}
