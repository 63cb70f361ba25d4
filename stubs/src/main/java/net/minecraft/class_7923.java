// Stand-in for Minecraft's Registries: only the registries the mods read.
package net.minecraft;

public final class class_7923 {
    /** ENTITY_TYPE */
    public static final class_2378<class_1299<?>> field_41177 = new class_2370<>();
    /** BLOCK */
    public static final class_2378<class_2248> field_41175 = new class_2370<>();
    /** ITEM, SCREEN_HANDLER, ITEM_GROUP */
    public static final class_2378<class_1792> field_41178 = new class_2370<>();
    /** SOUND_EVENT */
    public static final class_2378<class_3414> field_41172 = new class_2370<>();
    public static final class_2378<class_3917<?>> field_41187 = new class_2370<>();
    public static final class_2378<class_1761> field_44687 = new class_2370<>();
    /** BLOCK_ENTITY_TYPE */
    public static final class_2378<class_2591<?>> field_41181 = new class_2370<>();

    private class_7923() {
    }
}
