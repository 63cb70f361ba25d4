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

    /**
     * A boolean stays a Boolean, so getInt and contains(key, 99) miss it, while Minecraft stores a
     * byte that reads as 1 or 0.
     */
    public void method_10556(String key, boolean value) {
        values.put(key, value);
    }

    public void method_25927(String key, UUID value) {
        values.put(key, value);
    }

    /** putLong, putDouble */
    public void method_10544(String key, long value) {
        values.put(key, value);
    }

    public void method_10549(String key, double value) {
        values.put(key, value);
    }

    /** remove */
    public void method_10551(String key) {
        values.remove(key);
    }

    /** copy: a deep copy */
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        // Only nested compounds are copied, so lists and int arrays stay shared, unlike
        // Minecraft's deep copy.
        values.forEach((key, value) -> copy.values.put(key, value instanceof class_2487 compound ? compound.method_10553() : value));
        return copy;
    }

    public class_2520 method_10566(String key, class_2520 value) {
        values.put(key, value);
        // Returns the new value, while Minecraft's put returns the element the key held before, or
        // null.
        return value;
    }

    /** contains, containsUuid */
    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public boolean method_25928(String key) {
        return values.get(key) instanceof UUID;
    }

    /** contains(key, type): 99 stands for any number, 10 for a compound, 8 for a string. */
    public boolean method_10573(String key, int type) {
        Object value = values.get(key);
        return switch (type) {
            case 99 -> value instanceof Number;
            case 10 -> value instanceof class_2487;
            case 8 -> value instanceof String;
            // Any other type number matches any present value, while Minecraft requires that exact
            // type.
            default -> value != null;
        };
    }

    /** getLong, getDouble */
    public long method_10537(String key) {
        return values.get(key) instanceof Number number ? number.longValue() : 0L;
    }

    public double method_10574(String key) {
        return values.get(key) instanceof Number number ? number.doubleValue() : 0.0;
    }

    /** getList(key, type): the list under the key, or an empty one. */
    public class_2499 method_10554(String key, int type) {
        // The type is ignored, while Minecraft gives an empty list when the list holds another
        // element type.
        return values.get(key) instanceof class_2499 list ? list : new class_2499();
    }

    /** putIntArray, getIntArray: an empty array where there is none */
    public void method_10539(String key, int[] value) {
        values.put(key, value.clone());
    }

    public int[] method_10561(String key) {
        return values.get(key) instanceof int[] array ? array : new int[0];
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
        // A missing key gives null, while Minecraft's getUuid throws instead.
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
                    : value instanceof Boolean ? 'B' : value instanceof UUID ? 'U' : value instanceof Long ? 'L'
                    : value instanceof Double ? 'D' : 'C';
            out.writeChar(type);
            out.writeUTF(entry.getKey());
            switch (type) {
                case 'I' -> out.writeInt((Integer) value);
                case 'F' -> out.writeFloat((Float) value);
                case 'S' -> out.writeUTF((String) value);
                case 'B' -> out.writeBoolean((Boolean) value);
                case 'L' -> out.writeLong((Long) value);
                case 'D' -> out.writeDouble((Double) value);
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
                case 'L' -> in.readLong();
                case 'D' -> in.readDouble();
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
