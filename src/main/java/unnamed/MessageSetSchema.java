/*
 * Message schema for message-set form, where every field is held as an unknown field. Size, hash,
 * equality and merge all work on the message's unknown-field storage through the helper, and
 * newInstance makes new messages from the stored default message. getSerializedSize caches its
 * result on that storage.
 */
package unnamed;

public final class MessageSetSchema implements MessageSchema {
  public final UnknownFieldsHelper unknownFieldsHelper;
  public final FieldInfoSet fieldInfo;
  public final SerializableMessage messageDefault;

  public MessageSetSchema(
      UnknownFieldsHelper unknownFieldsHelper, FieldInfoSet fieldInfo, SerializableMessage messageDefault) {
    this.unknownFieldsHelper = unknownFieldsHelper;
    if (fieldInfo == null) {
      throw new NullPointerException();
    }
    this.fieldInfo = fieldInfo;
    this.messageDefault = messageDefault;
  }

  @Override
  public final int unknownHashCode(GeneratedMessageLite message) {
    unknownFieldsHelper.getClass();
    // The hash depends only on the unknown fields.
    return message.unknownFields.hashCode();
  }

  @Override
  public final void mergeUnknown(Object target, Object source) {
    SchemaUtil.mergeUnknownFields(unknownFieldsHelper, target, source);
  }

  @Override
  public final void makeImmutable(Object targetMessage) {
    unknownFieldsHelper.getClass();
    UnknownFieldStorage unknownFields = ((GeneratedMessageLite) targetMessage).unknownFields;
    // Clears the mutable flag so the unknown-field storage is frozen.
    if (unknownFields.mutable) {
      unknownFields.mutable = false;
    }
    fieldInfo.getClass();
    ProtoUtil.checkMessage(targetMessage);
    throw null;
  }

  @Override
  public final int getSerializedSize(GeneratedMessageLite message) {
    unknownFieldsHelper.getClass();
    final UnknownFieldStorage unknownFields = message.unknownFields;
    int size = unknownFields.memoizedSize;
    // A memoized size of -1 means the size has not been computed yet.
    if (size != -1) {
      return size;
    }

    size = 0;
    for (int i = 0; i < unknownFields.count; i++) {
      final int tag = unknownFields.tags[i];
      // The low three bits hold the wire type, so for example tag 80 gives field number 10.
      int fieldNumber = tag >>> 3;
      Object value = unknownFields.values[i];
      // Each entry counts as a message-set item: a start and an end tag for field 1, a tag for
      // field 2 with the field number as a varint, and the value as bytes in field 3.
      size +=
          CodedOutputStream.computeTagSize(1) * 2
              + CodedOutputStream.computeTagSize(2)
              + CodedOutputStream.computeUInt32SizeNoTag(fieldNumber)
              + CodedOutputStream.computeBytesSize(3, (FieldValue) value);
    }
    // Cached, so later calls return it without walking the fields again.
    unknownFields.memoizedSize = size;
    return size;
  }

  @Override
  public final boolean isInitialized(Object message) {
    fieldInfo.getClass();
    ProtoUtil.checkMessage(message);
    throw null;
  }

  @Override
  public final void writeUnknown(Object message, FieldWriter writer) {
    fieldInfo.getClass();
    ProtoUtil.checkMessage(message);
    throw null;
  }

  @Override
  public final boolean equalsUnknown(GeneratedMessageLite message, GeneratedMessageLite other) {
    unknownFieldsHelper.getClass();
    // Two messages are equal here only when their unknown-field storage is equal.
    if (!message.unknownFields.equals(other.unknownFields)) {
      return false;
    }
    return true;
  }

  @Override
  public final void mergeFromStream(
      Object message, FieldReader input, ExtensionRegistry extensionRegistry) {
    unknownFieldsHelper.getClass();
    UnknownFieldsHelper.mutableUnknownFields(message);
    fieldInfo.getClass();
    message.getClass();
    throw new ClassCastException();
  }

  @Override
  public final GeneratedMessageLite newInstance() {
    SerializableMessage m = messageDefault;
    // A generated default instance copies itself directly; any other default message builds a new
    // one through its builder.
    if (m instanceof GeneratedMessageLite) {
      return ((GeneratedMessageLite) m).newMutableInstance();
    } else {
      return ((AbstractBuilder) m.dynamicMethod(5))
          .build();
    }
  }
}
