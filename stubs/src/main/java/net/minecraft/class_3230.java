// Stand-in for Minecraft's ChunkTicketType: a named kind of ticket that keeps chunks loaded.
package net.minecraft;

import java.util.Comparator;

public class class_3230<T> {
    private final String name;

    private class_3230(String name) {
        this.name = name;
    }

    /** create(name, argumentComparator, expiryTicks) */
    public static <T> class_3230<T> method_14291(String name, Comparator<T> comparator, int expiryTicks) {
        return new class_3230<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
