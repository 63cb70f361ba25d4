// Stand-in for Minecraft's World: a block grid that is flat stone ground below y = 0, unless a block
// was set, and the entities in it.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class class_1937 {
    /** isClient */
    public final boolean field_9236;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();

    protected class_1937(boolean client) {
        this.field_9236 = client;
    }

    /** isClient */
    public boolean method_8608() {
        return field_9236;
    }

    /** getBlockState */
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        if (state != null) return state;
        return (pos.method_10264() < 0 ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }

    /** setBlockState */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        blocks.put(pos, state);
        return true;
    }

    /** spawnEntity */
    public boolean method_8649(class_1297 entity) {
        entities.put(entity.method_5628(), entity);
        return true;
    }

    /** getEntityById */
    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    /** getEntities */
    public Iterable<class_1297> method_18112() {
        return new ArrayList<>(entities.values());
    }

    void removeEntity(class_1297 entity) {
        entities.remove(entity.method_5628());
    }

    /** Ticks every entity that rides nothing, then carries its passengers along. */
    public void tickEntities() {
        List<class_1297> all = new ArrayList<>(entities.values());
        for (class_1297 entity : all) {
            if (entity.method_5854() == null && !entity.method_31481()) {
                entity.method_5773();
                entity.tickPassengers();
            }
        }
    }
}
