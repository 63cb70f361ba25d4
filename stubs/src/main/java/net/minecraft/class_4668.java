// Stand-in for Minecraft's RenderPhase: one named piece of render state, with what sets it up and
// tears it down; the phases the mods name, and the kinds they build themselves. Nothing is drawn.
package net.minecraft;

public class class_4668 {
    /** ENTITY_TRANSLUCENT_PROGRAM, ENTITY_TRANSLUCENT_EMISSIVE_PROGRAM */
    protected static final class_4668 field_29407 = new class_4668("entity_translucent_program", () -> { }, () -> { });
    protected static final class_4668 field_38344 = new class_4668("entity_translucent_emissive_program", () -> { }, () -> { });
    /** TRANSLUCENT_TRANSPARENCY */
    protected static final class_4668 field_21370 = new class_4668("translucent_transparency", () -> { }, () -> { });
    /** ENABLE_CULLING, DISABLE_CULLING */
    protected static final class_4668 field_21344 = new class_4668("cull", () -> { }, () -> { });
    protected static final class_4668 field_21345 = new class_4668("no_cull", () -> { }, () -> { });
    /** LEQUAL_DEPTH_TEST */
    protected static final class_4668 field_21348 = new class_4668("depth_test", () -> { }, () -> { });
    /** ALL_MASK, COLOR_MASK */
    protected static final class_4668 field_21349 = new class_4668("write_mask_all", () -> { }, () -> { });
    protected static final class_4668 field_21350 = new class_4668("write_mask_color", () -> { }, () -> { });
    /** TRANSLUCENT_TARGET, ITEM_ENTITY_TARGET */
    protected static final class_4668 field_21358 = new class_4668("translucent_target", () -> { }, () -> { });
    protected static final class_4668 field_25643 = new class_4668("item_entity_target", () -> { }, () -> { });
    /** ENABLE_LIGHTMAP, ENABLE_OVERLAY_COLOR */
    protected static final class_4668 field_21383 = new class_4668("lightmap", () -> { }, () -> { });
    protected static final class_4668 field_21385 = new class_4668("overlay", () -> { }, () -> { });

    protected final String name;
    private final Runnable beginAction;
    private final Runnable endAction;

    public class_4668(String name, Runnable beginAction, Runnable endAction) {
        this.name = name;
        this.beginAction = beginAction;
        this.endAction = endAction;
    }

    /** startDrawing, endDrawing */
    public void method_23516() {
        beginAction.run();
    }

    public void method_23518() {
        endAction.run();
    }

    @Override
    public String toString() {
        return name;
    }

    /** Texture: a texture, blurred or mipmapped. */
    public static class class_4683 extends class_4668 {
        public class_4683(class_2960 id, boolean blur, boolean mipmap) {
            super("texture " + id, () -> { }, () -> { });
        }
    }

    /** Transparency: a blend set up and torn down. */
    public static class class_4685 extends class_4668 {
        public class_4685(String name, Runnable beginAction, Runnable endAction) {
            super(name, beginAction, endAction);
        }
    }
}
