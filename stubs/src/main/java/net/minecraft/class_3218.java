// Stand-in for Minecraft's ServerWorld: the server's world.
package net.minecraft;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215(this);

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    /** getChunkManager */
    public class_3215 method_14178() {
        return chunkManager;
    }

    /** resetIdleTimeout: the stand-in's world never idles. */
    public void method_14197() {
    }

    /** shouldTickEntity(pos): every chunk of the stand-in world ticks its entities. */
    public boolean method_37118(class_2338 pos) {
        return true;
    }

    /** spawnEntity: the entity joins, and the mods hear of it. */
    @Override
    public boolean method_8649(class_1297 entity) {
        boolean added = super.method_8649(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return added;
    }

    /** spawnParticles: count particles spread about a point, recorded as the client would add them. */
    public int method_14199(class_2394 particle, double x, double y, double z, int count, double deltaX, double deltaY,
            double deltaZ, double speed) {
        for (int i = 0; i < count; i++) method_8406(particle, x, y, z, deltaX, deltaY, deltaZ);
        return count;
    }

    /** getServer */
    public MinecraftServer method_8503() {
        return server;
    }
}
