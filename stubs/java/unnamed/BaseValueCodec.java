/*
 * Unlike Flutter's standard codec, which also carries big integers (type 5) and typed arrays (8 to
 * 11 and 14), this one reads those type bytes as "Message corrupted".
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flutter's standard message codec. Encodes values as a type byte then the value:
 * 0 null, 1 true, 2 false, 3 int, 4 long, 6 double (8-byte aligned), 7 UTF-8 string, 12 list,
 * 13 map. Subclasses add types from 128 on.
 */
public class BaseValueCodec {
    public Object readValue(ByteBuffer byteBuffer) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        if (!byteBuffer.hasRemaining()) throw new IllegalArgumentException("Message corrupted");
        return readValueOfType(byteBuffer.get(), byteBuffer);
    }

    public static int readSize(ByteBuffer byteBuffer) {
        int size = byteBuffer.get() & 0xff;
        return size < 254 ? size : size == 254 ? byteBuffer.getChar() : byteBuffer.getInt();
    }

    public Object readValueOfType(byte type, ByteBuffer byteBuffer) {
        switch (type) {
            case 0:
                return null;
            case 1:
                return true;
            case 2:
                return false;
            case 3:
                return byteBuffer.getInt();
            case 4:
                return byteBuffer.getLong();
            case 6:
                byteBuffer.position((byteBuffer.position() + 7) & ~7);
                return byteBuffer.getDouble();
            case 7:
                byte[] bytes = new byte[readSize(byteBuffer)];
                byteBuffer.get(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            case 12:
                int count = readSize(byteBuffer);
                List list = new ArrayList(count);
                for (int i = 0; i < count; i++) list.add(readValue(byteBuffer));
                return list;
            case 13:
                int entries = readSize(byteBuffer);
                Map map = new HashMap();
                for (int i = 0; i < entries; i++) map.put(readValue(byteBuffer), readValue(byteBuffer));
                return map;
            default:
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    /**
     * Short, Byte, Float and arrays throw here. Flutter's codec writes Short and Byte as int,
     * Float as double and arrays as typed arrays.
     */
    public void writeValue(CodecOutputStream stream, Object value) {
        if (value == null) {
            stream.write(0);
        } else if (value instanceof Boolean) {
            stream.write((Boolean) value ? 1 : 2);
        } else if (value instanceof Integer) {
            stream.write(3);
            stream.writeLong((Integer) value, 4);
        } else if (value instanceof Long) {
            stream.write(4);
            stream.writeLong((Long) value, 8);
        } else if (value instanceof Double) {
            stream.write(6);
            while (stream.size() % 8 != 0) stream.write(0);
            stream.writeLong(Double.doubleToLongBits((Double) value), 8);
        } else if (value instanceof String) {
            byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
            stream.write(7);
            stream.writeSize(bytes.length);
            stream.write(bytes, 0, bytes.length);
        } else if (value instanceof List) {
            List list = (List) value;
            stream.write(12);
            stream.writeSize(list.size());
            for (Object item : list) writeValue(stream, item);
        } else if (value instanceof Map) {
            Map map = (Map) value;
            stream.write(13);
            stream.writeSize(map.size());
            for (Object entry : map.entrySet()) {
                writeValue(stream, ((Map.Entry) entry).getKey());
                writeValue(stream, ((Map.Entry) entry).getValue());
            }
        } else {
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }
}
