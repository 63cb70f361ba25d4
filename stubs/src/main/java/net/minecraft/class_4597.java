// Stand-in for Minecraft's VertexConsumerProvider: the vertex consumer of each render layer.
package net.minecraft;

import java.util.Map;

@FunctionalInterface
public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** getBuffer, by its newer name */
    default class_4588 method_73477(class_1921 layer) {
        return getBuffer(layer);
    }

    /** immediate(layerBuffers, fallback) */
    static class_4598 method_22992(Map<class_1921, class_287> layerBuffers, class_287 fallback) {
        return new class_4598(fallback, layerBuffers);
    }

    /**
     * Immediate: buffers kept per layer; any other layer takes the fallback buffer, whose vertices
     * are drawn when another such layer asks for it. A draw is recorded in DRAWN, then the buffer
     * is emptied; nothing is drawn.
     */
    class class_4598 implements class_4597 {
        /** Every draw, oldest first: the layer, its vertex count and the box they span. */
        public static final java.util.List<Draw> DRAWN = new java.util.ArrayList<>();

        public record Draw(class_1921 layer, int vertices, class_238 bounds) {
        }

        protected final class_287 field_20952;
        protected final Map<class_1921, class_287> field_20953;
        private class_1921 fallbackLayer;

        protected class_4598(class_287 fallback, Map<class_1921, class_287> layerBuffers) {
            this.field_20952 = fallback;
            this.field_20953 = layerBuffers;
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            class_287 own = field_20953.get(layer);
            if (own != null) return own;
            if (fallbackLayer != layer) {
                if (fallbackLayer != null) draw(fallbackLayer, field_20952);
                fallbackLayer = layer;
            }
            return field_20952;
        }

        /** draw */
        public void method_22993() {
            if (fallbackLayer != null) draw(fallbackLayer, field_20952);
            fallbackLayer = null;
            field_20953.forEach(class_4598::draw);
        }

        private static void draw(class_1921 layer, class_287 buffer) {
            if (buffer.vertices() > 0) DRAWN.add(new Draw(layer, buffer.vertices(), buffer.bounds()));
            buffer.clear();
        }
    }
}
