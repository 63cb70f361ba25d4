// Stand-in for Fabric API's older WorldRenderEvents: before the entities of a frame are drawn, after
// them, last in the world pass, and at its end.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/**
 * Fabric API has more world render events than these four, and this stub lacks them, for example
 * START, AFTER_SETUP, AFTER_TRANSLUCENT and the block outline and debug events.
 */
public final class WorldRenderEvents {
    public static final Event<BeforeEntities> BEFORE_ENTITIES = EventFactory.createArrayBacked(BeforeEntities.class,
            handlers -> context -> {
                for (BeforeEntities handler : handlers) handler.beforeEntities(context);
            });
    public static final Event<AfterEntities> AFTER_ENTITIES = EventFactory.createArrayBacked(AfterEntities.class,
            handlers -> context -> {
                for (AfterEntities handler : handlers) handler.afterEntities(context);
            });
    public static final Event<Last> LAST = EventFactory.createArrayBacked(Last.class, handlers -> context -> {
        for (Last handler : handlers) handler.onLast(context);
    });
    public static final Event<End> END = EventFactory.createArrayBacked(End.class, handlers -> context -> {
        for (End handler : handlers) handler.onEnd(context);
    });

    private WorldRenderEvents() {
    }

    @FunctionalInterface
    public interface BeforeEntities {
        void beforeEntities(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface Last {
        void onLast(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface End {
        void onEnd(WorldRenderContext context);
    }
}
