/*
 * Sends a combat feedback code to the pilot, silently skipping pilots that are not server-side
 * players.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

public final class CombatStatus {
    private CombatStatus() {
    }

    public static void send(class_1657 pilot, int message) {
        if (pilot instanceof class_3222 player) {
            AerialRocketsNetworking.sendCombatFeedback(player, message);
        }
    }
}
