// Stand-in for Minecraft's BlockEntity: the data a block keeps at its position, in a world, saved
// and loaded through NBT and sent to the client's copy in its update packet.
package net.minecraft;

public abstract class class_2586 {
    private final class_2591<?> type;
    /** world, pos */
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    private class_2680 cachedState;
    private boolean removed;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos;
        this.cachedState = state;
    }

    /** getType, getWorld, setWorld, getPos */
    public class_2591<?> method_11017() {
        return type;
    }

    public class_1937 method_10997() {
        return field_11863;
    }

    public void method_31662(class_1937 world) {
        this.field_11863 = world;
    }

    public class_2338 method_11016() {
        return field_11867;
    }

    /** getCachedState, setCachedState: the state of its block */
    public class_2680 method_11010() {
        return cachedState;
    }

    public void method_31664(class_2680 state) {
        this.cachedState = state;
    }

    /** isRemoved, markRemoved */
    public boolean method_11015() {
        return removed;
    }

    public void method_11012() {
        removed = true;
    }

    /** markDirty: its chunk is to be saved; the stand-in world saves nothing to disk. */
    public void method_5431() {
    }

    /** writeNbt, readNbt: what a kind of block entity saves and loads of its own */
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
    }

    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
    }

    /** createNbt: the saved form; read: loads it */
    public final class_2487 method_38244(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        method_11007(nbt, registries);
        return nbt;
    }

    public final void method_58690(class_2487 nbt, class_7225.class_7874 registries) {
        method_11014(nbt, registries);
    }

    /** toInitialChunkDataNbt: what the client's copy starts from; toUpdatePacket: none by default */
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return new class_2487();
    }

    public class_2596<?> method_38235() {
        return null;
    }
}
