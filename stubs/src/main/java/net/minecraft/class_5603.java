// Stand-in for Minecraft's ModelTransform: where a model part sits in its parent.
package net.minecraft;

public class class_5603 {
    /** NONE */
    public static final class_5603 field_27701 = new class_5603();
}
