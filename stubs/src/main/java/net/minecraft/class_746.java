// Stand-in for Minecraft's ClientPlayerEntity: the client's own player.
package net.minecraft;

public class class_746 extends class_1657 {
    public class_746(class_638 world) {
        super(world);
    }

    @Override
    public boolean method_7340() {
        return true;
    }

    /** The client moves its own player. */
    @Override
    public boolean method_5787() {
        return true;
    }
}
