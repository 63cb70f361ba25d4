// Stand-in for Minecraft's ChunkPos: the x and z of a 16 by 16 column of blocks.
package net.minecraft;

public class class_1923 {
    /** x, z */
    public final int field_9181;
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public class_1923(class_2338 pos) {
        this(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    /** getStartX, getStartZ */
    public int method_8326() {
        return field_9181 << 4;
    }

    public int method_8328() {
        return field_9180 << 4;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_1923 pos && pos.field_9181 == field_9181 && pos.field_9180 == field_9180;
    }

    @Override
    public int hashCode() {
        return field_9181 * 31 + field_9180;
    }

    @Override
    public String toString() {
        return "[" + field_9181 + ", " + field_9180 + "]";
    }
}
