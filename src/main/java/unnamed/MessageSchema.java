/*
 * One schema per message type groups the operations on its messages: creation, unknown-field
 * equality, hashing, merging and writing, stream parsing, freezing, initialization checks and
 * sizing.
 */
package unnamed;

/**
 * How messages of one type are made, sized, compared, merged and written.
 */
public interface MessageSchema {
    GeneratedMessageLite newInstance();

    boolean equalsUnknown(GeneratedMessageLite message, GeneratedMessageLite other);

    int unknownHashCode(GeneratedMessageLite message);

    void mergeUnknown(Object target, Object source);

    void mergeFromStream(Object message, FieldReader input, ExtensionRegistry extensionRegistry);

    void writeUnknown(Object message, FieldWriter writer);

    void makeImmutable(Object message);

    boolean isInitialized(Object message);

    int getSerializedSize(GeneratedMessageLite message);
}
