// Stand-in for Minecraft's Blocks: the blocks the mods name, registered under their ids. Every block
// but air is a full solid cube.
package net.minecraft;

public final class class_2246 {
    /** AIR, STONE */
    public static final class_2248 field_10124 = register("air", true);
    public static final class_2248 field_10340 = register("stone", false);
    /** GRASS_BLOCK, DIRT, COARSE_DIRT, ROOTED_DIRT, PODZOL, MYCELIUM */
    public static final class_2248 field_10219 = register("grass_block", false);
    public static final class_2248 field_10566 = register("dirt", false);
    public static final class_2248 field_10253 = register("coarse_dirt", false);
    public static final class_2248 field_28685 = register("rooted_dirt", false);
    public static final class_2248 field_10520 = register("podzol", false);
    public static final class_2248 field_10402 = register("mycelium", false);
    /** SAND, RED_SAND, GRAVEL, MUD, SOUL_SAND */
    public static final class_2248 field_10102 = register("sand", false);
    public static final class_2248 field_10534 = register("red_sand", false);
    public static final class_2248 field_10255 = register("gravel", false);
    public static final class_2248 field_37576 = register("mud", false);
    public static final class_2248 field_10114 = register("soul_sand", false);
    /** SNOW, SNOW_BLOCK, POWDER_SNOW */
    public static final class_2248 field_10477 = register("snow", false);
    public static final class_2248 field_10491 = register("snow_block", false);
    public static final class_2248 field_27879 = register("powder_snow", false);
    /** ICE, PACKED_ICE, BLUE_ICE, FROSTED_ICE */
    public static final class_2248 field_10295 = register("ice", false);
    public static final class_2248 field_10225 = register("packed_ice", false);
    public static final class_2248 field_10384 = register("blue_ice", false);
    public static final class_2248 field_10110 = register("frosted_ice", false);
    /** SMOOTH_STONE */
    public static final class_2248 field_10360 = register("smooth_stone", false);
    /** DIRT_PATH */
    public static final class_2248 field_10194 = register("dirt_path", false);

    private class_2246() {
    }

    private static class_2248 register(String path, boolean air) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", path), new class_2248(air));
    }
}
