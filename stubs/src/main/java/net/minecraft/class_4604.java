// Stand-in for Minecraft's Frustum: what the camera sees. The stand-in sees everything.
package net.minecraft;

public class class_4604 {
    /** isVisible */
    public boolean method_23093(class_238 box) {
        return true;
    }
}
