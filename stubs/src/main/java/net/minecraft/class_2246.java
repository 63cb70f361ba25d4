// Stand-in for Minecraft's Blocks: the blocks the stand-in world is built of.
package net.minecraft;

public final class class_2246 {
    /** AIR */
    public static final class_2248 field_10124 = new class_2248(true);
    /** STONE */
    public static final class_2248 field_10340 = new class_2248(false);

    private class_2246() {
    }
}
