// Stand-in for Minecraft's DyeColor: only the colour the stand-in banners use, and its id.
package net.minecraft;

public enum class_1767 {
    /** WHITE */
    field_7952(0);

    private final int id;

    class_1767(int id) {
        this.id = id;
    }

    /** getId */
    public int method_7789() {
        return id;
    }
}
