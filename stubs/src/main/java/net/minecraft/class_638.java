// Stand-in for Minecraft's ClientWorld: the client's copy of the world's entities; its blocks are
// the server world's, so a block placed on one side is there on the other; its block entities are
// copies of the server's, which change only by the update packets the server sends.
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

    /**
     * getBlockEntity: the client's copy of the block entity of the block there, made when first
     * looked at from what the chunk data brings (the server's toInitialChunkDataNbt), and gone with
     * its block.
     */
    @Override
    public class_2586 method_8321(class_2338 pos) {
        class_2680 state = method_8320(pos);
        class_2586 copy = super.method_8321(pos);
        if (copy != null && !copy.method_11010().method_27852(state.method_26204())) {
            method_8544(pos);
            copy = null;
        }
        class_2586 source = server.method_8321(pos);
        if (copy == null && source != null && state.method_26204() instanceof class_2343 provider) {
            copy = provider.method_10123(pos, state);
            if (copy == null) return null;
            addBlockEntity(copy);
            copy.method_58690(source.method_16887(class_7225.class_7874.STAND_IN), class_7225.class_7874.STAND_IN);
        }
        if (copy != null) copy.method_31664(state);
        return copy;
    }

    /** The client handles the block updates the server sent: each block entity's update packet. */
    void receiveBlockUpdates() {
        for (class_2338 pos : server.takeBlockUpdates()) {
            class_2586 source = server.method_8321(pos);
            if (source != null && source.method_38235() instanceof class_2622 packet) packet.apply(this);
        }
    }
}
