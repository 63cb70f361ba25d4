// Stand-in for Minecraft's Window: only its handle, the id its input events carry.
package net.minecraft;

public class class_1041 {
    /** getHandle */
    public long method_4490() {
        return 1L;
    }
}
