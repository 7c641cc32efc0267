/*
 * Holds the 10-byte packet header: 2-byte length, version, client type, 2-byte field count and
 * 4-byte checksum. writeTo appends it at the current position. writeToFixed overwrites offsets 0
 * to 9 without moving the position.
 */
package cmcm.infoc;

import java.nio.ByteBuffer;

public class PacketHeader {
    public short length = 0;
    public byte version = 0;
    public byte clientType = 0;
    public short fieldCount = 0;
    public int checksum = 0;

    public ByteBuffer writeTo(ByteBuffer mByteBuffer) {
        mByteBuffer.putShort(length);
        mByteBuffer.put(version);
        mByteBuffer.put(clientType);
        mByteBuffer.putShort(fieldCount);
        mByteBuffer.putInt(checksum);
        return mByteBuffer;
    }

    /**
     * Writes the header at fixed offsets at the start of the buffer.
     */
    public ByteBuffer writeToFixed(ByteBuffer mByteBuffer) {
        ByteBuffer.allocate(2);
        mByteBuffer.putShort(0, length);
        mByteBuffer.put(2, version);
        mByteBuffer.put(3, clientType);
        mByteBuffer.putShort(4, fieldCount);
        mByteBuffer.putInt(6, checksum);

        return mByteBuffer;
    }

}
