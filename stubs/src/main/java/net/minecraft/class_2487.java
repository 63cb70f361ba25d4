// Stand-in for Minecraft's NbtCompound: named values, with missing keys reading as 0, "" or an
// empty compound, and a binary form for payloads.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 implements class_2520 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** putInt, putString, putFloat, putBoolean, putUuid, put */
    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    public void method_10548(String key, float value) {
        values.put(key, value);
    }

    public void method_10556(String key, boolean value) {
        values.put(key, value);
    }

    public void method_25927(String key, UUID value) {
        values.put(key, value);
    }

    public class_2520 method_10566(String key, class_2520 value) {
        values.put(key, value);
        return value;
    }

    /** contains, containsUuid */
    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public boolean method_25928(String key) {
        return values.get(key) instanceof UUID;
    }

    /** getInt, getString, getFloat, getBoolean, getUuid, getCompound */
    public int method_10550(String key) {
        return values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public String method_10558(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    public float method_10583(String key) {
        return values.get(key) instanceof Number number ? number.floatValue() : 0F;
    }

    public boolean method_10577(String key) {
        return values.get(key) instanceof Boolean flag && flag;
    }

    public UUID method_25926(String key) {
        return (UUID) values.get(key);
    }

    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }

    /** The binary form: each entry as a type letter, its key and its value, then an end mark. */
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            char type = value instanceof Integer ? 'I' : value instanceof Float ? 'F' : value instanceof String ? 'S'
                    : value instanceof Boolean ? 'B' : value instanceof UUID ? 'U' : 'C';
            out.writeChar(type);
            out.writeUTF(entry.getKey());
            switch (type) {
                case 'I' -> out.writeInt((Integer) value);
                case 'F' -> out.writeFloat((Float) value);
                case 'S' -> out.writeUTF((String) value);
                case 'B' -> out.writeBoolean((Boolean) value);
                case 'U' -> {
                    out.writeLong(((UUID) value).getMostSignificantBits());
                    out.writeLong(((UUID) value).getLeastSignificantBits());
                }
                default -> ((class_2487) value).write(out);
            }
        }
        out.writeChar('E');
    }

    public static class_2487 read(DataInput in) throws IOException {
        class_2487 compound = new class_2487();
        for (char type = in.readChar(); type != 'E'; type = in.readChar()) {
            String key = in.readUTF();
            compound.values.put(key, switch (type) {
                case 'I' -> in.readInt();
                case 'F' -> in.readFloat();
                case 'S' -> in.readUTF();
                case 'B' -> in.readBoolean();
                case 'U' -> new UUID(in.readLong(), in.readLong());
                default -> read(in);
            });
        }
        return compound;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2487 compound && compound.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
