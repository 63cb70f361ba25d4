// Stand-in for Minecraft's BlockHitResult: a ray cast's hit on a block, or its miss.
package net.minecraft;

public class class_3965 extends class_239 {
    private final boolean missed;
    private final class_2338 blockPos;
    private final class_2350 side;

    public class_3965(class_243 pos, class_2338 blockPos, boolean missed) {
        this(pos, class_2350.field_11036, blockPos, missed);
    }

    /**
     * Here the boolean marks a miss; the game's constructor reads it as inside-block and always
     * builds a hit.
     */
    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean missed) {
        super(pos);
        this.blockPos = blockPos;
        this.side = side;
        this.missed = missed;
    }

    /** getSide */
    public class_2350 method_17780() {
        return side;
    }

    @Override
    public class_240 method_17783() {
        return missed ? class_240.field_1333 : class_240.field_1332;
    }

    /** getBlockPos */
    public class_2338 method_17777() {
        return blockPos;
    }
}
