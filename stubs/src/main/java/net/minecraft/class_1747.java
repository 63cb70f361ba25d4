// Stand-in for Minecraft's BlockItem: placed, it sets its block's placement state where the player
// points.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
    }

    /** getBlock */
    public class_2248 method_7711() {
        return block;
    }

    /** place: the block goes in if the place is free; the stack shrinks by one. */
    public class_1269 method_7712(class_1750 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        if (!world.method_8320(pos).method_26215()) return class_1269.field_5814;
        world.method_8501(pos, block.method_9605(context));
        context.stack().method_7934(1);
        return class_1269.field_5812;
    }
}
