// Stand-in for Fabric API's WorldRenderEvents: only the start of the main world pass, once a frame.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
    public static final Event<StartMain> START_MAIN = EventFactory.createArrayBacked(StartMain.class, handlers -> context -> {
        for (StartMain handler : handlers) handler.startMain(context);
    });

    private WorldRenderEvents() {
    }

    @FunctionalInterface
    public interface StartMain {
        void startMain(WorldRenderContext context);
    }
}
