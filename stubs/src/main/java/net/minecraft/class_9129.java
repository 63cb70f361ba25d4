// Stand-in for Minecraft's RegistryByteBuf: the bytes of one payload, written then read.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class class_9129 {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    /** Switches from writing to reading what was written. */
    public void flip() {
        in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    public int size() {
        return bytes.size();
    }

    /** writeVarInt: seven bits a byte, low bits first. */
    public class_9129 method_10804(int value) {
        try {
            while ((value & ~0x7F) != 0) {
                out.writeByte(value & 0x7F | 0x80);
                value >>>= 7;
            }
            out.writeByte(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** readVarInt */
    public int method_10816() {
        try {
            int value = 0;
            for (int shift = 0; ; shift += 7) {
                // Reading works only after flip() and sees only what was written before it; a
                // Netty buffer reads and writes in one, and running out throws
                // IndexOutOfBoundsException, not this UncheckedIOException.
                int b = in.readUnsignedByte();
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) return value;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** writeNbt, readNbt */
    public class_9129 method_10794(class_2520 nbt) {
        try {
            out.writeBoolean(nbt != null);
            // A flag byte marks null here and only compounds pass the cast, unlike Minecraft,
            // which writes any NBT element and marks null with an end tag.
            if (nbt != null) ((class_2487) nbt).write(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public class_2487 method_10798() {
        try {
            return in.readBoolean() ? class_2487.read(in) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** writeBoolean, readBoolean */
    public class_9129 method_52964(boolean value) {
        try {
            out.writeBoolean(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** writeBoolean, writeInt, readInt, writeFloat, readFloat: as the byte buffer underneath has them */
    public class_9129 writeBoolean(boolean value) {
        return method_52964(value);
    }

    public class_9129 writeInt(int value) {
        try {
            out.writeInt(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public int readInt() {
        try {
            return in.readInt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public class_9129 writeFloat(float value) {
        try {
            out.writeFloat(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public float readFloat() {
        try {
            return in.readFloat();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean readBoolean() {
        try {
            return in.readBoolean();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
