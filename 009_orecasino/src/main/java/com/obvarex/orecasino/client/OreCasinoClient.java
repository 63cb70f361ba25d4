/*
 * Pairs each of seven OreCasinoMod menu types with its screen constructor through
 * class_3929.method_17542 when the client initialises.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.OreCasinoMod;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_3929;

public final class OreCasinoClient implements ClientModInitializer {
    @Override public void onInitializeClient() {
        // Each constructor reference takes (menu, inventory, title), as DerbyMachineScreen's
        // constructor does.
        class_3929.method_17542(OreCasinoMod.SLOT_MACHINE_MENU, SlotMachineScreen::new);
        class_3929.method_17542(OreCasinoMod.DERBY_MACHINE_MENU, DerbyMachineScreen::new);
        class_3929.method_17542(OreCasinoMod.ROULETTE_MACHINE_MENU, RouletteMachineScreen::new);
        class_3929.method_17542(OreCasinoMod.BLACKJACK_MACHINE_MENU, BlackjackMachineScreen::new);
        class_3929.method_17542(OreCasinoMod.ORE_HUNT_MENU, OreHuntScreen::new);
        class_3929.method_17542(OreCasinoMod.OWNER_MENU, CasinoOwnerScreen::new);
        class_3929.method_17542(OreCasinoMod.HISTORY_MENU, CasinoHistoryScreen::new);
    }
}
