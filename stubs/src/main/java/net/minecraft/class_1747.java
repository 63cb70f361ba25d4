// Stand-in for Minecraft's BlockItem: placed, it sets its block's placement state where the player
// points.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        field_8003.put(block, this);
    }

    /** getBlockEntityNbt: the "BlockEntityTag" compound of the stack's data, or null. */
    public static class_2487 method_38072(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        return nbt != null && nbt.method_10573("BlockEntityTag", 10) ? nbt.method_10562("BlockEntityTag") : null;
    }

    /** getBlock */
    public class_2248 method_7711() {
        return block;
    }

    /** place: the block goes in if the place is free and hears who placed it; the stack shrinks by one. */
    public class_1269 method_7712(class_1750 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        if (!world.method_8320(pos).method_26215()) return class_1269.field_5814;
        world.method_8501(pos, block.method_9605(context));
        block.method_9567(world, pos, world.method_8320(pos), context.method_8036(), context.stack());
        context.stack().method_7934(1);
        return class_1269.field_5812;
    }
}
