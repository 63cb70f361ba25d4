// Stand-in for Fabric API's EntityTrackingEvents: a player's client starts tracking an entity.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

/**
 * Fabric API's class also has STOP_TRACKING, which this stub lacks.
 */
public final class EntityTrackingEvents {
    public static final Event<StartTracking> START_TRACKING = EventFactory.createArrayBacked(StartTracking.class,
            handlers -> (trackedEntity, player) -> {
                for (StartTracking handler : handlers) handler.onStartTracking(trackedEntity, player);
            });

    private EntityTrackingEvents() {
    }

    @FunctionalInterface
    public interface StartTracking {
        void onStartTracking(class_1297 trackedEntity, class_3222 player);
    }
}
