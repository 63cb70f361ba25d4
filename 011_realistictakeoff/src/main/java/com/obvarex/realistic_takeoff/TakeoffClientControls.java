/*
 * Polls the training key binding each client tick and, for each press it reports, toggles the
 * training HUD on the controller of the entity the player is riding, as long as that entity
 * implements TakeoffStateAccess.
 */
package com.obvarex.realistic_takeoff;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/** Client key binding that toggles the training HUD for the ridden aircraft. */
public final class TakeoffClientControls {
    public static final class_304 TRAINING = new class_304("key.realistic_takeoff.training", class_3675.field_16237.method_1444(), "key.categories.immersive_aircraft");

    private TakeoffClientControls() {}

    public static void tick(class_310 client) {
        while (TRAINING.method_1436()) {
            if (client.field_1755 != null || client.field_1724 == null
                    || !(client.field_1724.method_5854() instanceof TakeoffStateAccess access)) continue;
            TakeoffHud.toggleTraining(access.realisticTakeoff$getController());
        }
    }
}
