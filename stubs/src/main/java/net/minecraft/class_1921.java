// Stand-in for Minecraft's RenderLayer: a named kind of geometry with its vertex format and render
// phases; the entity layers come one per texture.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds render layers from a format, draw mode and phases started and ended in order around
 * drawing; unlike Minecraft, buffer size, crumbling and translucency are dropped.
 */
public abstract class class_1921 extends class_4668 {
    private static final Map<String, class_1921> TEXTURED = new ConcurrentHashMap<>();
    private final class_293 format;
    private final class_293.class_5596 mode;

    public class_1921(String name, class_293 format, class_293.class_5596 mode, int bufferSize, boolean hasCrumbling,
            boolean translucent, Runnable startAction, Runnable endAction) {
        super(name, startAction, endAction);
        this.format = format;
        this.mode = mode;
    }

    /** MultiPhaseParameters: the phases of a layer, gathered by a builder. */
    public static final class class_4688 {
        private final List<class_4668> phases;

        private class_4688(List<class_4668> phases) {
            this.phases = phases;
        }

        /** builder */
        public static class_4689 method_23598() {
            return new class_4689();
        }
    }

    /** MultiPhaseParameters.Builder */
    public static final class class_4689 {
        private final List<class_4668> phases = new ArrayList<>();

        /**
         * Each setter appends, so setting one kind twice keeps both; Minecraft's builder replaces
         * the earlier value.
         */
        private class_4689 with(class_4668 phase) {
            phases.add(phase);
            return this;
        }

        /** program, texture, transparency, cull, depthTest, lightmap, overlay, writeMaskState, target */
        public class_4689 method_34578(class_4668 phase) {
            return with(phase);
        }

        public class_4689 method_34577(class_4668 phase) {
            return with(phase);
        }

        public class_4689 method_23615(class_4668 phase) {
            return with(phase);
        }

        public class_4689 method_23603(class_4668 phase) {
            return with(phase);
        }

        public class_4689 method_23604(class_4668 phase) {
            return with(phase);
        }

        public class_4689 method_23608(class_4668 phase) {
            return with(phase);
        }

        public class_4689 method_23611(class_4668 phase) {
            return with(phase);
        }

        public class_4689 method_23616(class_4668 phase) {
            return with(phase);
        }

        public class_4689 method_23610(class_4668 phase) {
            return with(phase);
        }

        /** build(affectsOutline) */
        public class_4688 method_23617(boolean affectsOutline) {
            // affectsOutline is ignored, unlike Minecraft.
            return new class_4688(List.copyOf(phases));
        }
    }

    private static final class MultiPhase extends class_1921 {
        final class_4688 phases;

        MultiPhase(String name, class_293 format, class_293.class_5596 mode, int bufferSize, boolean hasCrumbling,
                boolean translucent, class_4688 phases) {
            super(name, format, mode, bufferSize, hasCrumbling, translucent,
                    () -> phases.phases.forEach(class_4668::method_23516), () -> phases.phases.forEach(class_4668::method_23518));
            this.phases = phases;
        }
    }

    /** of(name, format, mode, bufferSize, hasCrumbling, translucent, phases) */
    public static class_1921 method_24049(String name, class_293 format, class_293.class_5596 mode, int bufferSize,
            boolean hasCrumbling, boolean translucent, class_4688 phases) {
        return new MultiPhase(name, format, mode, bufferSize, hasCrumbling, translucent, phases);
    }

    private static class_1921 textured(String kind, class_2960 texture) {
        // Each entity layer has only a texture phase here; Minecraft's cutout and translucent
        // layers also differ in shader, transparency and culling.
        return TEXTURED.computeIfAbsent(kind + " " + texture, name -> new MultiPhase(name, class_290.field_1580,
                class_293.class_5596.field_27382, 256, true, false, class_4688.method_23598().method_34577(new class_4683(texture, false, false)).method_23617(true)));
    }

    /** getEntityCutout, getEntityCutoutNoCull, getEntityTranslucent */
    public static class_1921 method_23576(class_2960 texture) {
        return textured("entity_cutout", texture);
    }

    public static class_1921 method_23578(class_2960 texture) {
        return textured("entity_cutout_no_cull", texture);
    }

    public static class_1921 method_23580(class_2960 texture) {
        return textured("entity_translucent", texture);
    }

    /** getEntityTranslucent(texture, affectsOutline) */
    public static class_1921 method_23592(class_2960 texture, boolean affectsOutline) {
        return textured("entity_translucent" + (affectsOutline ? "" : "_no_outline"), texture);
    }

    private static final class_1921 LINES = new MultiPhase("lines", class_290.field_29337, class_293.class_5596.field_29344, 256,
            false, false, class_4688.method_23598().method_23617(false));

    /** getLines */
    public static class_1921 method_23594() {
        return LINES;
    }

    /** getVertexFormat, getDrawMode */
    public class_293 method_23031() {
        return format;
    }

    public class_293.class_5596 method_23033() {
        return mode;
    }
}
