// Stand-in for Minecraft's ClientPlayerEntity: the client's own player.
package net.minecraft;

public class class_746 extends class_742 {
    public class_746(class_638 world) {
        super(world);
    }

    @Override
    public boolean method_7340() {
        return true;
    }

    /** closeHandledScreen: the server's menu closes, then the screen. */
    @Override
    public void method_7346() {
        class_3222 server = (class_3222) class_310.method_1551().method_1576().method_30002().method_8469(method_5628());
        if (server.field_7512 != null && field_7512 != null && server.field_7512.field_7763 == field_7512.field_7763) {
            server.method_7346();
        }
        field_7512 = null;
        class_310.method_1551().method_1507(null);
    }

    /** The client moves its own player. */
    @Override
    public boolean method_5787() {
        return true;
    }
}
