// Stand-in for Minecraft's BlockState: a block and whether it is air.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;
    private final boolean air;

    class_2680(class_2248 block, boolean air) {
        this.block = block;
        this.air = air;
    }

    /** getBlock */
    public class_2248 method_26204() {
        return block;
    }

    /** isOf */
    public boolean method_27852(class_2248 block) {
        return this.block == block;
    }

    /** isIn: whether the block is listed in the tag. */
    public boolean method_26164(class_6862<class_2248> tag) {
        return tag.contains(class_7923.field_41175.method_10221(block));
    }

    /** isAir */
    public boolean method_26215() {
        return air;
    }
}
