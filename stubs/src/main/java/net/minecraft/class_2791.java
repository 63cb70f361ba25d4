// Stand-in for Minecraft's Chunk: a 16 by 16 column of a world's blocks.
package net.minecraft;

public abstract class class_2791 {
    protected final class_1937 world;
    protected final class_1923 pos;

    protected class_2791(class_1937 world, class_1923 pos) {
        this.world = world;
        this.pos = pos;
    }

    /** sampleHeightmap: the y of the highest solid block in the column at local x, z. */
    public int method_12005(class_2902.class_2903 type, int x, int z) {
        int worldX = pos.method_8326() + (x & 15);
        int worldZ = pos.method_8328() + (z & 15);
        for (int y = world.method_31600() - 1; y >= world.method_31607(); y--) {
            if (!world.method_8320(new class_2338(worldX, y, worldZ)).method_26215()) return y;
        }
        return world.method_31607() - 1;
    }
}
