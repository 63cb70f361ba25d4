// Stand-in for Minecraft's Items: the items the mods name, registered under their ids.
package net.minecraft;

/**
 * Every item here gets default settings and so stacks to 64, where in Minecraft ender pearls and
 * banners stack to 16, and totems and minecarts to 1.
 */
public final class class_1802 {
    /** AIR */
    public static final class_1792 field_8162 = register("air");
    /** COAL, COPPER_INGOT, IRON_INGOT, GOLD_INGOT, REDSTONE, LAPIS_LAZULI, DIAMOND, EMERALD, NETHERITE_INGOT */
    public static final class_1792 field_8713 = register("coal");
    public static final class_1792 field_27022 = register("copper_ingot");
    public static final class_1792 field_8620 = register("iron_ingot");
    public static final class_1792 field_8695 = register("gold_ingot");
    public static final class_1792 field_8725 = register("redstone");
    public static final class_1792 field_8759 = register("lapis_lazuli");
    public static final class_1792 field_8477 = register("diamond");
    public static final class_1792 field_8687 = register("emerald");
    public static final class_1792 field_22020 = register("netherite_ingot");
    /** APPLE, BREAD, SLIME_BALL, ENDER_PEARL, BLAZE_ROD, GOLDEN_APPLE, TOTEM_OF_UNDYING */
    public static final class_1792 field_8279 = register("apple");
    public static final class_1792 field_8229 = register("bread");
    public static final class_1792 field_8777 = register("slime_ball");
    public static final class_1792 field_8634 = register("ender_pearl");
    public static final class_1792 field_8894 = register("blaze_rod");
    public static final class_1792 field_8463 = register("golden_apple");
    public static final class_1792 field_8288 = register("totem_of_undying");
    /** MINECART, CHEST_MINECART, FURNACE_MINECART, TNT_MINECART */
    public static final class_1792 field_8045 = register("minecart");
    public static final class_1792 field_8388 = register("chest_minecart");
    public static final class_1792 field_8063 = register("furnace_minecart");
    public static final class_1792 field_8069 = register("tnt_minecart");
    /** TNT */
    public static final class_1792 field_8626 = register("tnt");
    /** WHITE_BANNER */
    public static final class_1792 field_8539 = register("white_banner", new class_1746(class_1767.field_7952, new class_1792.class_1793()));

    private class_1802() {
    }

    private static class_1792 register(String path) {
        return register(path, new class_1792());
    }

    private static class_1792 register(String path, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", path), item);
    }
}
