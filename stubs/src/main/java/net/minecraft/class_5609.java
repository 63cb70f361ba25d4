// Stand-in for Minecraft's ModelData: a model's root part, before baking.
package net.minecraft;

public class class_5609 {
    private final class_5610 root = new class_5610();

    /** getRoot */
    public class_5610 method_32111() {
        return root;
    }
}
