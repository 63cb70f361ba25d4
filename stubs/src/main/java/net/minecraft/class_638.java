// Stand-in for Minecraft's ClientWorld: the client's copy of the world's entities; its blocks are
// the server world's, so a block placed on one side is there on the other.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_1937 server;

    public class_638(class_1937 server) {
        super(true);
        this.server = server;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return server.method_8320(pos);
    }

    @Override
    public boolean method_8501(class_2338 pos, class_2680 state) {
        return server.method_8501(pos, state);
    }
}
