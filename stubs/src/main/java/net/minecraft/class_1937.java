// Stand-in for Minecraft's World: a block grid that is flat stone ground below y = 0, unless a block
// was set, and the entities in it.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public abstract class class_1937 implements class_4538 {
    /** OVERWORLD: the key of the one world of the stand-in */
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60655("minecraft", "overworld"));
    private final class_2784 worldBorder = new class_2784();
    /** isClient */
    public final boolean field_9236;
    /** random */
    public final class_5819 field_9229 = new class_5819();
    private long time;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    /** Where blocks or block entities changed since the client last heard. */
    private final java.util.Set<class_2338> blockUpdates = new java.util.LinkedHashSet<>();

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

    /**
     * setBlockState: on the server the block replaced hears of it (onStateReplaced, which takes its
     * block entity away when another block comes); a block with a block entity gets a new one, or
     * keeps its own, which takes the new state; the client hears of the change. False when the
     * block there is already that state.
     */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        class_2680 old = method_8320(pos);
        if (old.equals(state)) return false;
        blocks.put(pos, state);
        if (!field_9236) old.method_26204().method_9536(old, this, pos, state, false);
        if (state.method_26204() instanceof class_2343 provider) {
            class_2586 blockEntity = method_8321(pos);
            if (blockEntity == null) {
                blockEntity = provider.method_10123(pos, state);
                if (blockEntity != null) addBlockEntity(blockEntity);
            } else {
                blockEntity.method_31664(state);
            }
        }
        blockUpdates.add(pos);
        return true;
    }

    /** setBlockState(pos, state, flags) */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return method_8501(pos, state);
    }

    /** spawnEntity: the entity joins, and its removal will be told to this world. */
    public boolean method_8649(class_1297 entity) {
        entities.put(entity.method_5628(), entity);
        entity.method_31471(new class_5569() {
            @Override
            public void method_31487() {
            }

            @Override
            public void method_31488(class_1297.class_5529 reason) {
                removeEntity(entity);
            }
        });
        return true;
    }

    /** getRegistryKey, getWorldBorder */
    public class_5321<class_1937> method_27983() {
        return field_25179;
    }

    public class_2784 method_8621() {
        return worldBorder;
    }

    /** getBottomY, getTopY (the first height above the world), isOutOfHeightLimit */
    public int method_31607() {
        return -64;
    }

    public int method_31600() {
        return 320;
    }

    public boolean method_31606(class_2338 pos) {
        return pos.method_10264() < method_31607() || pos.method_10264() >= method_31600();
    }

    /** getChunk(x, z): every chunk of the stand-in world is loaded */
    public class_2818 method_8497(int x, int z) {
        return new class_2818(this, new class_1923(x, z));
    }

    /** getEntitiesByClass: the entities of a class whose box meets the box and that pass the test */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (type.isInstance(entity) && !entity.method_31481() && entity.method_5829().method_994(box)
                    && predicate.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    /** getOtherEntities: the entities but one whose box meets the box and that pass the test */
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> found = method_8390(class_1297.class, box, predicate);
        found.remove(except);
        return found;
    }

    /** sendEntityStatus: from the server, the event reaches the client's copy of the entity. */
    public void method_8421(class_1297 entity, byte status) {
        class_310 client = class_310.method_1551();
        if (field_9236 || client == null || client.field_1687 == null) return;
        class_1297 copy = client.field_1687.method_8469(entity.method_5628());
        if (copy != null) copy.method_5711(status);
    }

    /** ExplosionSourceType: NONE, BLOCK, MOB, TNT; only NONE spares the blocks */
    public enum class_7867 {
        field_40888,
        field_40889,
        field_40890,
        field_40891
    }

    /**
     * createExplosion, on the server: entities within twice the power take damage and a push that
     * fall off with distance and need a clear line to the blast; unless the source type is NONE, rays
     * from the blast break the blocks they get through, each block costing the ray by its resistance
     * (every solid block of the stand-in resists as stone does).
     */
    public void method_8437(class_1297 source, double x, double y, double z, float power, boolean createFire, class_7867 type) {
        if (field_9236) return;
        class_243 center = new class_243(x, y, z);
        double reach = power * 2.0;
        for (class_1297 entity : new ArrayList<>(entities.values())) {
            if (entity == source || entity.method_31481() || entity.method_5659()) continue;
            double distance = Math.sqrt(entity.method_5649(x, y, z)) / reach;
            if (distance > 1.0) continue;
            class_243 target = entity.method_5829().method_1005();
            if (method_17742(new class_3959(center, target, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, entity))
                    .method_17783() != class_239.class_240.field_1333) continue;
            double impact = 1.0 - distance;
            entity.method_5643(new class_1282("explosion"), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            class_243 push = target.method_1020(center).method_1029().method_1021(impact);
            entity.method_18799(entity.method_18798().method_1019(push));
        }
        if (type == class_7867.field_40888) return;
        java.util.Set<class_2338> broken = new java.util.HashSet<>();
        for (int i = 0; i < 16; i++) for (int j = 0; j < 16; j++) for (int k = 0; k < 16; k++) {
            if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
            class_243 step = new class_243(i / 15.0 * 2.0 - 1.0, j / 15.0 * 2.0 - 1.0, k / 15.0 * 2.0 - 1.0).method_1029().method_1021(0.3);
            double intensity = power * (0.7 + field_9229.method_43057() * 0.6);
            for (class_243 at = center; intensity > 0.0; at = at.method_1019(step)) {
                class_2338 pos = class_2338.method_49637(at.field_1352, at.field_1351, at.field_1350);
                if (!method_8320(pos).method_26215()) {
                    intensity -= (6.0 + 0.3) * 0.3;
                    if (intensity > 0.0) broken.add(pos);
                }
                intensity -= 0.225;
            }
        }
        for (class_2338 pos : broken) method_8501(pos, class_2246.field_10124.method_9564());
    }

    /** Every particle added in a world, oldest first, as "id x y z". */
    public static final List<String> PARTICLES_ADDED = new ArrayList<>();

    /** addParticle: recorded in PARTICLES_ADDED; nothing is drawn. */
    public void method_8406(class_2394 particle, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        PARTICLES_ADDED.add(particle.id() + " " + x + " " + y + " " + z);
    }

    /** getTimeOfDay, getRainGradient, getThunderGradient: clear skies. */
    public long method_8532() {
        return time;
    }

    public float method_8430(float delta) {
        return 0.0F;
    }

    public float method_8478(float delta) {
        return 0.0F;
    }

    /** isChunkLoaded(pos): the stand-in's world is loaded everywhere. */
    public boolean method_22340(class_2338 pos) {
        return true;
    }

    /** playSound(x, y, z, sound, category, volume, pitch, useDistance): on the client, recorded like an entity's. */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch,
            boolean useDistance) {
        if (field_9236) class_1297.SOUNDS_PLAYED.add(sound.id() + " " + volume + " " + pitch);
    }

    /** getLightLevel: daylight everywhere. */
    public int method_8314(class_1944 type, class_2338 pos) {
        return type == class_1944.field_9284 ? 15 : 0;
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

    /** getEntity(uuid), iterateEntities */
    public class_1297 method_14190(UUID uuid) {
        for (class_1297 entity : entities.values()) if (entity.method_5667().equals(uuid)) return entity;
        return null;
    }

    public Iterable<class_1297> method_27909() {
        return new ArrayList<>(entities.values());
    }

    void removeEntity(class_1297 entity) {
        entities.remove(entity.method_5628());
    }

    /** getBlockEntity */
    @Override
    public class_2586 method_8321(class_2338 pos) {
        class_2586 blockEntity = blockEntities.get(pos);
        return blockEntity == null || blockEntity.method_11015() ? null : blockEntity;
    }

    void addBlockEntity(class_2586 blockEntity) {
        blockEntity.method_31662(this);
        blockEntities.put(blockEntity.method_11016(), blockEntity);
    }

    /** removeBlockEntity */
    public void method_8544(class_2338 pos) {
        class_2586 blockEntity = blockEntities.remove(pos);
        if (blockEntity != null) blockEntity.method_11012();
    }

    /** removeBlock: air takes its place. */
    public boolean method_8650(class_2338 pos, boolean move) {
        return method_8501(pos, class_2246.field_10124.method_9564());
    }

    /** updateListeners: on the server, the client will hear of the block there (its block entity's update packet). */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        if (!field_9236) blockUpdates.add(pos);
    }

    /** The positions the client has not heard of yet; it hears of them now. */
    java.util.Set<class_2338> takeBlockUpdates() {
        java.util.Set<class_2338> taken = new java.util.LinkedHashSet<>(blockUpdates);
        blockUpdates.clear();
        return taken;
    }

    /** getPlayerByUuid */
    public class_1657 method_18470(UUID uuid) {
        for (class_1297 entity : entities.values()) {
            if (entity instanceof class_1657 player && player.method_5667().equals(uuid)) return player;
        }
        return null;
    }

    /** isInBuildLimit: within the height limit and 30,000,000 blocks of the centre */
    public boolean method_24794(class_2338 pos) {
        return !method_31606(pos) && Math.abs(pos.method_10263()) < 30_000_000 && Math.abs(pos.method_10260()) < 30_000_000;
    }

    /** canPlayerModifyAt: anywhere inside the world border (the stand-in's spawn is not protected) */
    public boolean method_8505(class_1657 player, class_2338 pos) {
        return method_8621().method_11952(pos);
    }

    /** doesNotIntersectEntities: no entity (but the one excepted) is in the shape, placed in the world. */
    public boolean method_8611(class_1297 except, class_265 shape) {
        for (class_1297 entity : entities.values()) {
            if (entity == except || entity.method_31481()) continue;
            for (class_238 box : shape.method_1090()) {
                if (box.method_994(entity.method_5829())) return false;
            }
        }
        return true;
    }

    /** Ticks the block entities whose block has a ticker for them. */
    public void tickBlockEntities() {
        for (class_2586 blockEntity : new ArrayList<>(blockEntities.values())) {
            if (!blockEntity.method_11015()) tickBlockEntity(blockEntity);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends class_2586> void tickBlockEntity(T blockEntity) {
        class_2338 pos = blockEntity.method_11016();
        class_2680 state = method_8320(pos);
        if (!(state.method_26204() instanceof class_2343 provider)) return;
        class_5558<T> ticker = provider.method_31645(this, state, (class_2591<T>) blockEntity.method_11017());
        if (ticker != null) ticker.method_31703(this, pos, state, blockEntity);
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
