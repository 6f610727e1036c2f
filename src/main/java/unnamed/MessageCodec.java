/*
 * Extends BaseValueCodec with three extra message types when kind is 0; any other kind defers
 * everything to the base codec. writeValue tags ValueType with 129 and writes its code as a long.
 * It tags StoreOptions with 130 as the list [name, flag] and StoredValue with 131 as [value,
 * type]. readValueOfType reverses each by tag, reading the payload through the base codec's
 * readValue.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.List;

public final class MessageCodec extends BaseValueCodec {
    public final int kind;

    public MessageCodec(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object readValueOfType(byte type, ByteBuffer byteBuffer) {
        int index = 0;
        switch (kind) {
            case 0:
                // getClass() on the buffer throws NullPointerException for a null buffer before
                // any read.
                byteBuffer.getClass();
                if (type == -127) {
                    // The code is read as a Long and truncated to int; a null value decodes to
                    // null.
                    Number number = (Long) readValue(byteBuffer);
                    if (number == null) return null;
                    int code = number.intValue();
                    ValueType[] values = ValueType.values();
                    int length = values.length;
                    // Linear search over the ValueType constants by code; an unknown code returns
                    // null rather than throwing.
                    while (index < length) {
                        ValueType valueType = values[index];
                        if (valueType.code != code) {
                            index++;
                        } else {
                            return valueType;
                        }
                    }
                    return null;
                } else if (type == -126) {
                    Object value = readValue(byteBuffer);
                    // Anything that is not a List decodes to null, and a list shorter than two
                    // elements throws IndexOutOfBoundsException on get.
                    List list = value instanceof List ? (List) value : null;
                    if (list == null) return null;
                    String name = (String) list.get(0);
                    Object flagValue = list.get(1);
                    // A null second element throws NullPointerException here, and a non-Boolean
                    // one throws ClassCastException on the next line.
                    flagValue.getClass();
                    boolean flag = ((Boolean) flagValue).booleanValue();
                    return new StoreOptions(name, flag);
                } else if (type == -125) {
                    Object value = readValue(byteBuffer);
                    List list = value instanceof List ? (List) value : null;
                    if (list == null) return null;
                    String key = (String) list.get(0);
                    Object typeValue = list.get(1);
                    typeValue.getClass();
                    // The second element must already have decoded as a ValueType, or this cast
                    // throws ClassCastException.
                    ValueType valueType = (ValueType) typeValue;
                    return new StoredValue(key, valueType);
                } else {
                    return super.readValueOfType(type, byteBuffer);
                }
            default:
                byteBuffer.getClass();
                return super.readValueOfType(type, byteBuffer);
        }
    }

    @Override
    public void writeValue(CodecOutputStream stream, Object value) {
        switch (kind) {
            case 0:
                if (value instanceof ValueType) {
                    ValueType valueType = (ValueType) value;
                    stream.write(129);
                    // The code is widened to long so it goes out as a long value, matching the
                    // Long cast on the read side.
                    writeValue(stream, (long) valueType.code);
                    return;
                } else if (value instanceof StoreOptions) {
                    StoreOptions options = (StoreOptions) value;
                    stream.write(130);
                    writeValue(stream, ArrayUtils.listOf(new Object[]{options.name, options.flag}));
                    return;
                } else if (value instanceof StoredValue) {
                    StoredValue storedValue = (StoredValue) value;
                    stream.write(131);
                    writeValue(stream, ArrayUtils.listOf(new Object[]{storedValue.value, storedValue.type}));
                    return;
                } else {
                    super.writeValue(stream, value);
                    return;
                }
            default:
                super.writeValue(stream, value);
                return;
        }
    }
}
