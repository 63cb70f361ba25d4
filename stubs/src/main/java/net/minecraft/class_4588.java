// Stand-in for Minecraft's VertexConsumer: where a model's vertices go, one attribute at a time.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public interface class_4588 {
    /** vertex, color, texture, overlay, light, normal, next, fixedColor, unfixColor */
    class_4588 method_22912(double x, double y, double z);

    class_4588 method_1336(int red, int green, int blue, int alpha);

    class_4588 method_22913(float u, float v);

    class_4588 method_22917(int u, int v);

    class_4588 method_22921(int u, int v);

    class_4588 method_22914(float x, float y, float z);

    void method_1344();

    void method_22901(int red, int green, int blue, int alpha);

    void method_35666();

    /** vertex(matrix, x, y, z) */
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector4f position = matrix.transform(new Vector4f(x, y, z, 1.0F));
        return method_22912(position.x, position.y, position.z);
    }

    /** color(argb) */
    default class_4588 method_39415(int argb) {
        return method_1336(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }

    /** color(red, green, blue, alpha), each 0 to 1 */
    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return method_1336((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
    }

    /** normal(matrix, x, y, z): the normal turned by the normal matrix */
    default class_4588 method_23763(org.joml.Matrix3f matrix, float x, float y, float z) {
        org.joml.Vector3f normal = matrix.transform(new org.joml.Vector3f(x, y, z));
        return method_22914(normal.x, normal.y, normal.z);
    }

    /** overlay(packed), light(packed) */
    default class_4588 method_22922(int overlay) {
        return method_22917(overlay & 0xFFFF, overlay >> 16 & 0xFFFF);
    }

    default class_4588 method_22916(int light) {
        return method_22921(light & 0xFFFF, light >> 16 & 0xFFFF);
    }

    /** vertex(x, y, z, red, green, blue, alpha, u, v, overlay, light, normalX, normalY, normalZ) */
    default void method_23919(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v,
            int overlay, int light, float normalX, float normalY, float normalZ) {
        method_22912(x, y, z);
        method_1336((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
        method_22913(u, v);
        method_22922(overlay);
        method_22916(light);
        method_22914(normalX, normalY, normalZ);
        method_1344();
    }
}
