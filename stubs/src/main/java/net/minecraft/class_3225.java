// Stand-in for Minecraft's ServerPlayerInteractionManager: a player using an item on a block, and
// mining one.
package net.minecraft;

public class class_3225 {
    private final class_3222 player;

    class_3225(class_3222 player) {
        this.player = player;
    }

    /**
     * interactBlock: the block is used (unless the player sneaks with something in hand); if that
     * does nothing and the stack is a block item, its block goes against the face that was hit.
     */
    public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
        class_2338 pos = hit.method_17777();
        class_2680 state = world.method_8320(pos);
        if (!player.method_5715() || stack.method_7960()) {
            class_1269 used = state.method_26204().method_55766(state, world, pos, player, hit);
            if (used != class_1269.field_5814) return used;
        }
        if (stack.method_7909() instanceof class_1747 item) {
            class_2350 side = hit.method_17780();
            class_2338 target = new class_2338(pos.method_10263() + side.method_10148(), pos.method_10264() + side.method_10164(),
                    pos.method_10260() + side.method_10165());
            return item.method_7712(new class_1750(player, stack, target));
        }
        return class_1269.field_5814;
    }

    /** tryBreakBlock: the block hears the player break it (onBreak) and is removed; true if it was. */
    public boolean method_14266(class_2338 pos) {
        class_1937 world = player.method_37908();
        class_2680 state = world.method_8320(pos);
        state.method_26204().method_9576(world, pos, state, player);
        return world.method_8650(pos, false);
    }

    /**
     * The player holds attack on the block until it breaks: each tick of mining adds the block's
     * breaking delta for this player, and at 1 the block breaks (tryBreakBlock). False if that does
     * not happen within a minute of mining (a block refusing the player makes no progress).
     */
    public boolean mine(class_2338 pos) {
        class_1937 world = player.method_37908();
        float progress = 0.0F;
        for (int tick = 0; tick < 1200; tick++) {
            progress += world.method_8320(pos).method_26165(player, world, pos);
            if (progress >= 1.0F) return method_14266(pos);
        }
        return false;
    }
}
