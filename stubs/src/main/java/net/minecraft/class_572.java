// Stand-in for Minecraft's BipedEntityModel: a humanoid's head, hat, body, arms and legs, posed from
// the entity each frame. The stand-in's parts stand upright in pixels from the feet, +z ahead.
package net.minecraft;

public class class_572<T extends class_1309> {
    /** head, hat, body, rightArm, leftArm, rightLeg, leftLeg */
    public final class_630 field_3398 = part(0, 24, 0).box(-4, 0, -4, 8, 8, 8);
    public final class_630 field_3394 = part(0, 24, 0).box(-4.5F, -0.5F, -4.5F, 9, 9, 9);
    public final class_630 field_3391 = part(0, 12, 0).box(-4, 0, -2, 8, 12, 4);
    public final class_630 field_3401 = part(-5, 22, 0).box(-3, -12, -2, 4, 12, 4);
    public final class_630 field_27433 = part(5, 22, 0).box(-1, -12, -2, 4, 12, 4);
    public final class_630 field_3392 = part(-2, 12, 0).box(-2, -12, -2, 4, 12, 4);
    public final class_630 field_3397 = part(2, 12, 0).box(-2, -12, -2, 4, 12, 4);

    private static class_630 part(float x, float y, float z) {
        class_630 part = new class_630();
        part.field_3657 = x;
        part.field_3656 = y;
        part.field_3655 = z;
        return part;
    }

    /**
     * setAngles(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch): the head
     * looks where the entity looks; a rider's legs reach forward, a walker's limbs swing.
     */
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        field_3398.field_3675 = field_3394.field_3675 = (float) Math.toRadians(headYaw);
        field_3398.field_3654 = field_3394.field_3654 = (float) Math.toRadians(headPitch);
        float swing = (float) Math.sin(limbAngle) * limbDistance;
        boolean riding = entity.method_5854() != null;
        field_3392.field_3654 = riding ? -1.4F : swing;
        field_3397.field_3654 = riding ? -1.4F : -swing;
        field_3392.field_3675 = riding ? 0.3F : 0.0F;
        field_3397.field_3675 = riding ? -0.3F : 0.0F;
        field_3401.field_3654 = riding ? -0.6F : -swing;
        field_27433.field_3654 = riding ? -0.6F : swing;
        field_3401.field_3675 = field_27433.field_3675 = 0.0F;
    }

    /** render(matrices, vertices, light, overlay, red, green, blue, alpha): every part */
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, float red, float green, float blue,
            float alpha) {
        for (class_630 part : new class_630[] {field_3398, field_3394, field_3391, field_3401, field_27433, field_3392, field_3397}) {
            part.method_22699(matrices, vertices, light, overlay, red, green, blue, alpha);
        }
    }
}
