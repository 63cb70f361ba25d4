// Stand-in for Minecraft's PacketByteBuf: bytes written and read in order, here only var ints.
package net.minecraft;

import java.io.ByteArrayOutputStream;

public class class_2540 {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private byte[] bytes = new byte[0];
    private int reader;

    /** writeVarInt */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            written.write(value & 0x7F | 0x80);
            value >>>= 7;
        }
        written.write(value);
        bytes = written.toByteArray();
        return this;
    }

    /** readVarInt */
    public int method_10816() {
        int value = 0;
        // There is no five-byte limit, while Minecraft's readVarInt throws on a longer var int.
        for (int shift = 0;; shift += 7) {
            byte next = bytes[reader++];
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
    }
}
