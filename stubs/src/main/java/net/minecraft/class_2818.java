// Stand-in for Minecraft's WorldChunk: a loaded chunk of a world; every chunk of the stand-in world
// is loaded.
package net.minecraft;

public class class_2818 extends class_2791 {
    public class_2818(class_1937 world, class_1923 pos) {
        super(world, pos);
    }
}
