// Stand-in for Minecraft's ModelPart: a baked model part; the stand-in draws nothing.
package net.minecraft;

public class class_630 {
    /** render(matrices, vertices, light, overlay, red, green, blue, alpha) */
    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, float red, float green, float blue,
            float alpha) {
    }
}
