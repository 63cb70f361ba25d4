// Stand-in for Minecraft's WorldBorder: the square the world ends at, 29,999,984 blocks out.
package net.minecraft;

public class class_2784 {
    /** contains(pos) */
    public boolean method_11952(class_2338 pos) {
        return Math.abs(pos.method_10263()) < 29_999_984 && Math.abs(pos.method_10260()) < 29_999_984;
    }
}
