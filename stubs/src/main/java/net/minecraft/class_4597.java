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

    /** Immediate: buffers kept per layer, drawn (here: emptied) on draw. */
    class class_4598 implements class_4597 {
        protected final class_287 field_20952;
        protected final Map<class_1921, class_287> field_20953;

        protected class_4598(class_287 fallback, Map<class_1921, class_287> layerBuffers) {
            this.field_20952 = fallback;
            this.field_20953 = layerBuffers;
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return field_20953.getOrDefault(layer, field_20952);
        }

        /** draw */
        public void method_22993() {
            field_20953.values().forEach(class_287::clear);
            field_20952.clear();
        }
    }
}
