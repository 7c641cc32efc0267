/*
 * Serializes one typed table field into a growing ByteBuffer. The constructor fixes the type.
 * writeValue turns the string value into a fixed-width number, or into a short length prefix
 * followed by bytes. Bit fields write nothing here. Each writer may hand back a new, larger
 * buffer, so callers must keep using the returned one.
 */
package cmcm.infoc;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.util.Locale;

public class FieldDef {
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * A type outside the listed names is kept as given, and writeValue then writes nothing for it.
     */
    public FieldDef(String name, String type) {
        super();
        this.name = name;
        if (type.equals("bit")) {
            this.type = "bit";
        } else if (type.equals("short")) {
            this.type = "short";
        } else if (type.equals("byte")) {
            this.type = "byte";
        } else if (type.equals("int")) {
            this.type = "int";
        } else if (type.equals("int64")) {
            this.type = "int64";
        } else if (type.equals("string")) {
            this.type = "string";
        } else if (type.equals("binary")) {
            this.type = "binary";
        } else {
            this.type = type;
        }
    }

    /**
     * A null or empty value is written as 0 for numeric types. An out-of-range int is clamped to
     * the int bounds. An unparsable short becomes Short.MAX_VALUE. A byte keeps only the low 8
     * bits, so "300" is written as 44.
     */
    public ByteBuffer writeValue(ByteBuffer bb, String value) {
        ByteBuffer buf = bb;
        if (this.type.equals("int")) {
            buf = this.writeInt(buf, Utils.parseInt(TextUtils.isEmpty(value) ? "0" : value, 10));
        } else if (this.type.equals("int64")) {
            buf = this.writeLong(buf, Long.parseLong(TextUtils.isEmpty(value) ? "0" : value));
        } else if (this.type.equals("byte")) {
            buf = (writeByte(buf, Utils.parseByte(TextUtils.isEmpty(value) ? "0" : value, 10)));
        } else if (this.type.equals("bit")) {
            // bit fields are packed by TableDef
        } else if (this.type.equals("short")) {
            buf = this.writeShort(buf, Utils.parseShortOrDefault(TextUtils.isEmpty(value) ? "0" : value, 10));
        } else if (this.type.equals("string")) {
            if (TextUtils.isEmpty(value)) {
                buf = this.writeShort(buf, (short)0);
            } else {
                // getBytes uses the platform default charset, so the prefix counts bytes, not
                // characters. A length above 32767 turns negative in the short cast.
                byte[] b = value.getBytes();
                for (int k = 0, length = b.length; k < length; ++k) {
                    b[k] ^= (byte) 0x88; // obfuscate the string bytes
                }
                buf = this.writeShort(buf, (short) b.length);
                buf = this.writeBytes(buf, b);
            }
        } else if (this.type.equals("binary")) {
            if (TextUtils.isEmpty(value)) {
                buf = this.writeShort(buf, (short)0);
            } else {
                // The value is read as hex text, so "0aff" becomes the two bytes 10 and -1, with a
                // prefix of 2.
                byte[] b = hexToBytes(value.getBytes());
                buf = this.writeShort(buf, (short) b.length);
                buf = this.writeBytes(buf, b);
            }
        }
        return buf;
    }

    /**
     * Two characters make one byte. A trailing odd character is ignored, and a pair that fails to
     * parse leaves a 0 byte.
     */
    private static byte[] hexToBytes(byte[] b) {
        byte ntob[] = new byte[b.length / 2];
        for (int k = 0, length = ntob.length; k < length; ++k) {
            byte first = b[k * 2];
            byte second = b[k * 2 + 1];
            try {
                ntob[k] = Utils.parseByte(String.format(Locale.US, "%c%c", first, second), 16);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return ntob;
    }

    private static ByteBuffer ensureCapacity(ByteBuffer origin, int increment) {

        if (origin.capacity() < origin.position() + increment) {
            // The buffer grows to at least triple its size. For example, capacity 1024 at position
            // 1020 needing 8 gives max(3072, 1032) = 3072.
            int newCapacity = Math.max(origin.capacity() + origin.capacity() * 2, origin.capacity() + increment);
            ByteBuffer newBuf = ByteBuffer.allocate(newCapacity);
            newBuf.order(origin.order());
            // Flipping copies from offset 0 up to the old position, so offsets recorded before
            // growth still point at the same bytes.
            origin.flip();
            newBuf.put(origin);
            return newBuf;
        } else {
            return origin;
        }
    }

    public ByteBuffer writeByte(ByteBuffer bb, byte value) {
        ByteBuffer buf = ensureCapacity(bb, 8);
        buf.put(value);
        return buf;
    }

    public ByteBuffer writeInt(ByteBuffer bb, int value) {
        ByteBuffer buf = ensureCapacity(bb, 32);
        buf.putInt(value);
        return buf;
    }

    public ByteBuffer writeShort(ByteBuffer bb, short value) {
        ByteBuffer buf = ensureCapacity(bb, 16);
        buf.putShort(value);
        return buf;
    }

    public ByteBuffer writeLong(ByteBuffer bb, long value) {
        ByteBuffer buf = ensureCapacity(bb, 64);
        buf.putLong(value);
        return buf;
    }

    public ByteBuffer writeBytes(ByteBuffer bb, byte[] value) {
        ByteBuffer buf = ensureCapacity(bb, value.length);
        buf.put(value);
        return buf;
    }
}
