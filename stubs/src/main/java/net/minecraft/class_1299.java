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

    /** getWidth, getHeight */
    public float method_17685() {
        return width;
    }

    public float method_17686() {
        return height;
    }
}
