// Stand-in for Minecraft's Block: its state properties, default state and placement state.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public class class_2248 extends class_4970 {
    /** stateManager */
    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        field_10647 = builder.build();
        defaultState = field_10647.method_11664();
    }

    /** A stand-in block of the world: air or a solid cube. */
    class_2248(boolean air) {
        this(air(air));
    }

    private static class_4970.class_2251 air(boolean air) {
        class_4970.class_2251 settings = class_4970.class_2251.method_9637();
        settings.air = air;
        return settings;
    }

    boolean isAir() {
        return settings.air;
    }

    /** appendProperties */
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    /** setDefaultState, getDefaultState */
    protected final void method_9590(class_2680 state) {
        defaultState = state;
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    /** getPlacementState */
    public class_2680 method_9605(class_1750 context) {
        return method_9564();
    }

    /** getCodec */
    protected MapCodec<? extends class_2248> method_53969() {
        return null;
    }

    /** createCodec */
    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_4970.class_2251, B> factory) {
        return new MapCodec<>() {
        };
    }
}
