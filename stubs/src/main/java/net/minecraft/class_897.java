// Stand-in for Minecraft's EntityRenderer: draws one kind of entity, with its shadow's radius, when
// the camera sees it.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    /** shadowRadius */
    protected float field_4673;

    protected class_897(class_5617.class_5618 context) {
    }

    /** render: the stand-in draws nothing. */
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }

    /** shouldRender: whether the camera sees the entity's box. */
    public boolean method_3933(T entity, class_4604 frustum, double x, double y, double z) {
        return entity.field_5985 || frustum.method_23093(entity.method_5829().method_1014(0.5));
    }

    /** getTexture */
    public class_2960 method_3931(T entity) {
        return null;
    }
}
