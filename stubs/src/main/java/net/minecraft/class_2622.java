// Stand-in for Minecraft's BlockEntityUpdateS2CPacket: a block entity's update tag, sent to the
// client's copy of it, which reads it.
package net.minecraft;

public class class_2622 implements class_2596<Object> {
    private final class_2338 pos;
    private final class_2591<?> type;
    private final class_2487 nbt;

    private class_2622(class_2338 pos, class_2591<?> type, class_2487 nbt) {
        this.pos = pos;
        this.type = type;
        this.nbt = nbt;
    }

    /** create: the block entity's toInitialChunkDataNbt */
    public static class_2622 method_38585(class_2586 blockEntity) {
        return new class_2622(blockEntity.method_11016(), blockEntity.method_11017(),
                blockEntity.method_16887(class_7225.class_7874.STAND_IN));
    }

    /** The client handles it: its copy of the block entity there, if of this type, reads the tag. */
    void apply(class_1937 clientWorld) {
        class_2586 copy = clientWorld.method_8321(pos);
        if (copy != null && copy.method_11017() == type) copy.method_58690(nbt, class_7225.class_7874.STAND_IN);
    }
}
