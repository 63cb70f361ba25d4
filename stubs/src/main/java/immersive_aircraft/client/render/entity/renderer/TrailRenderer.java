// Stand-in for Immersive Aircraft's TrailRenderer: draws a trail as a ribbon, one quad between each
// two neighbouring points where it is on, into the translucent layer of the trail texture.
package immersive_aircraft.client.render.entity.renderer;

import immersive_aircraft.entity.misc.Trail;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

public final class TrailRenderer {
    private static final class_2960 TEXTURE = class_2960.method_12829("immersive_aircraft:textures/entity/trail.png");

    private TrailRenderer() {
    }

    /** Trail points are in the world; the entry takes them to where they are drawn. */
    public static void render(Trail trail, class_4597 vertexConsumers, class_4587.class_4665 matrices) {
        class_4588 buffer = null;
        for (int back = 0; back + 1 < trail.entries; back++) {
            float[] near = trail.point(back), far = trail.point(back + 1);
            if (near == null || far == null) continue;
            if (buffer == null) buffer = vertexConsumers.getBuffer(class_1921.method_23592(TEXTURE, true));
            vertex(buffer, matrices, far, 0, 0.0F);
            vertex(buffer, matrices, far, 3, 1.0F);
            vertex(buffer, matrices, near, 3, 1.0F);
            vertex(buffer, matrices, near, 0, 0.0F);
        }
    }

    private static void vertex(class_4588 buffer, class_4587.class_4665 matrices, float[] point, int edge, float u) {
        int alpha = Math.max(0, Math.min(255, Math.round(point[6] * 255.0F)));
        buffer.method_22918(matrices.method_23761(), point[edge], point[edge + 1], point[edge + 2]).method_1336(255, 255, 255, alpha)
                .method_22913(u, 0.0F).method_22922(class_4608.field_21444).method_22916(15728880).method_22914(0.0F, 1.0F, 0.0F).method_1344();
    }
}
