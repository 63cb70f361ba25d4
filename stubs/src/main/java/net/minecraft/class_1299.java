// Stand-in for Minecraft's EntityType: a factory and the entity's size.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    /** PLAYER */
    public static final class_1299<class_1657> field_6097 = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60655("minecraft", "player"), new class_1299<>(null, 0.6F, 1.8F));

    /** EntityFactory */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    /** Builder: an entity type made from its factory and settings. */
    public static final class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;

        private class_1300(class_4049<T> factory) {
            this.factory = factory;
        }

        /** create(factory, spawnGroup) */
        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) {
            // The spawn group is dropped here; Minecraft's built type keeps it and returns it from
            // getSpawnGroup.
            return new class_1300<>(factory);
        }

        /** dimensions */
        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** maxTrackingRange, trackingTickInterval, makeFireImmune: the stand-in tracks everything every tick. */
        public class_1300<T> method_27299(int range) {
            return this;
        }

        public class_1300<T> method_27300(int interval) {
            return this;
        }

        public class_1300<T> method_19947() {
            return this;
        }

        /** build(id) */
        public class_1299<T> method_5905(String id) {
            return new class_1299<>(factory, width, height);
        }
    }

    private final class_4049<T> factory;
    private final float width;
    private final float height;

    public class_1299(class_4049<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** create */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.create(this, world);
    }

    /** isIn(tag): its id is in the entity type tag */
    public boolean method_20210(class_6862<class_1299<?>> tag) {
        return tag.contains(class_7923.field_41177.method_10221(this));
    }

    /** getWidth, getHeight */
    public float method_17685() {
        return width;
    }

    public float method_17686() {
        return height;
    }
}
