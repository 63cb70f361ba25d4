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
    /** random */
    public final class_5819 field_9229 = new class_5819();
    private long time;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();

    protected class_1937(boolean client) {
        this.field_9236 = client;
    }

    /** isClient */
    public boolean method_8608() {
        return field_9236;
    }

    /** getTime, and its newer name */
    public long method_8510() {
        return time;
    }

    public long method_75260() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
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

    /** setBlockState(pos, state, flags) */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return method_8501(pos, state);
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

    /** raycast: the first solid block along the ray, hit where the ray enters it. */
    public class_3965 method_17742(class_3959 context) {
        class_243 delta = context.end.method_1020(context.start);
        double length = delta.method_1033();
        for (double travelled = 0; length > 0 && travelled <= length; travelled += 0.05) {
            class_243 point = context.start.method_1019(delta.method_1021(travelled / length));
            class_2338 pos = class_2338.method_49637(point.field_1352, point.field_1351, point.field_1350);
            if (method_8320(pos).method_26215()) continue;
            double[] start = {context.start.field_1352, context.start.field_1351, context.start.field_1350};
            double[] direction = {delta.field_1352, delta.field_1351, delta.field_1350};
            int[] cell = {pos.method_10263(), pos.method_10264(), pos.method_10260()};
            double enter = 0;
            for (int axis = 0; axis < 3; axis++) {
                if (direction[axis] == 0) continue;
                double near = ((direction[axis] > 0 ? cell[axis] : cell[axis] + 1) - start[axis]) / direction[axis];
                enter = Math.max(enter, near);
            }
            return new class_3965(context.start.method_1019(delta.method_1021(enter)), pos, false);
        }
        return new class_3965(context.end, class_2338.method_49637(context.end.field_1352, context.end.field_1351, context.end.field_1350), true);
    }

    void removeEntity(class_1297 entity) {
        entities.remove(entity.method_5628());
    }

    /**
     * Ticks every entity that rides nothing, then carries its passengers along. The client ticks only
     * what it moves itself: what its own player controls.
     */
    public void tickEntities() {
        List<class_1297> all = new ArrayList<>(entities.values());
        for (class_1297 entity : all) {
            if (entity.method_5854() == null && !entity.method_31481() && (!field_9236 || entity.method_5787())) {
                entity.method_5773();
                entity.tickPassengers();
            }
        }
    }
}
