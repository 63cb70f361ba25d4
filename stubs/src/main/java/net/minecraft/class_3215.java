// Stand-in for Minecraft's ServerChunkManager: the server world's chunks and the tickets that keep
// them loaded. Every chunk of the stand-in world stays loaded; the tickets held are counted.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3215 {
    private final class_3218 world;
    private final Map<String, Integer> tickets = new HashMap<>();

    public class_3215(class_3218 world) {
        this.world = world;
    }

    /** addTicket(type, pos, radius, argument), removeTicket */
    public <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) {
        tickets.merge(key(type, pos, radius, argument), 1, Integer::sum);
    }

    public <T> void method_17300(class_3230<T> type, class_1923 pos, int radius, T argument) {
        tickets.computeIfPresent(key(type, pos, radius, argument), (key, count) -> count > 1 ? count - 1 : null);
    }

    /** getWorldChunk: the loaded chunk at chunk x, z */
    public class_2818 method_21730(int x, int z) {
        return world.method_8497(x, z);
    }

    private static String key(class_3230<?> type, class_1923 pos, int radius, Object argument) {
        return type + " " + pos + " " + radius + " " + argument;
    }
}
