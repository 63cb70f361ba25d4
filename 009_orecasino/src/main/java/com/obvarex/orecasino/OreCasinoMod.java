/*
 * Registers the casino's blocks, block items, block entity types, menu types and creative tab as
 * static final fields, so all registration happens during class initialization. Java finishes that
 * before an instance exists, and so before onInitialize runs. Fields initialize top to bottom, so
 * each item is registered after its block and each block entity type after the blocks it lists.
 * Each machine's identifier path is reused for its block, its item and its menu. onInitialize only
 * hooks the config load to server start and command registration to the command event.
 */
package com.obvarex.orecasino;

import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.obvarex.orecasino.menu.CasinoHistoryMenu;
import com.obvarex.orecasino.menu.CasinoOwnerMenu;
import com.obvarex.orecasino.menu.DerbyMachineMenu;
import com.obvarex.orecasino.menu.OreHuntMenu;
import com.obvarex.orecasino.menu.RouletteMachineMenu;
import com.obvarex.orecasino.menu.SlotMachineMenu;

import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3620;
import net.minecraft.class_3917;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7701;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/** Registrations shared by the Block Jackpot casino machines. */
public final class OreCasinoMod implements ModInitializer {
    /**
     * Namespace of every identifier made through id.
     */
    public static final String MOD_ID = "ore_casino";

    /**
     * One identifier serves both the block registry and the item registry. The block key and item
     * key are built from it, so each object's settings name the same id it is registered under.
     */
    private static final class_2960 SLOT_MACHINE_ID = id("slot_machine");
    private static final class_5321<class_2248> SLOT_MACHINE_BLOCK_KEY =
            class_5321.method_29179(class_7924.field_41254, SLOT_MACHINE_ID);
    private static final class_5321<class_1792> SLOT_MACHINE_ITEM_KEY =
            class_5321.method_29179(class_7924.field_41197, SLOT_MACHINE_ID);
    private static final class_2960 DERBY_MACHINE_ID = id("derby_machine");
    private static final class_5321<class_2248> DERBY_MACHINE_BLOCK_KEY =
            class_5321.method_29179(class_7924.field_41254, DERBY_MACHINE_ID);
    private static final class_5321<class_1792> DERBY_MACHINE_ITEM_KEY =
            class_5321.method_29179(class_7924.field_41197, DERBY_MACHINE_ID);
    private static final class_2960 ROULETTE_MACHINE_ID = id("roulette_machine");
    private static final class_5321<class_2248> ROULETTE_MACHINE_BLOCK_KEY =
            class_5321.method_29179(class_7924.field_41254, ROULETTE_MACHINE_ID);
    private static final class_5321<class_1792> ROULETTE_MACHINE_ITEM_KEY =
            class_5321.method_29179(class_7924.field_41197, ROULETTE_MACHINE_ID);
    private static final class_2960 BLACKJACK_MACHINE_ID = id("blackjack_machine");
    private static final class_5321<class_2248> BLACKJACK_MACHINE_BLOCK_KEY =
            class_5321.method_29179(class_7924.field_41254, BLACKJACK_MACHINE_ID);
    private static final class_5321<class_1792> BLACKJACK_MACHINE_ITEM_KEY =
            class_5321.method_29179(class_7924.field_41197, BLACKJACK_MACHINE_ID);
    /** The path is the machine's kind: its geometry and its menu are chosen by it. */
    private static final class_2960 ORE_HUNT_MACHINE_ID = id("ore_hunt_machine");
    private static final class_5321<class_2248> ORE_HUNT_MACHINE_BLOCK_KEY =
            class_5321.method_29179(class_7924.field_41254, ORE_HUNT_MACHINE_ID);
    private static final class_5321<class_1792> ORE_HUNT_MACHINE_ITEM_KEY =
            class_5321.method_29179(class_7924.field_41197, ORE_HUNT_MACHINE_ID);
    /**
     * The furniture part gets a block key only, since it has no item. Its identifier is reused for
     * its block entity type.
     */
    private static final class_2960 FURNITURE_PART_ID = id("furniture_part");
    private static final class_5321<class_2248> FURNITURE_PART_BLOCK_KEY =
            class_5321.method_29179(class_7924.field_41254, FURNITURE_PART_ID);

    /**
     * The returned block is kept in the field that the item below reads. The settings chain starts
     * at method_9637, sets the block key first, then the other properties; method_9629 takes 4.0F
     * and 6.0F here.
     */
    public static final class_2248 SLOT_MACHINE = class_2378.method_10230(
            class_7923.field_41175,
            SLOT_MACHINE_ID,
            new SlotMachineBlock(class_4970.class_2251.method_9637()
                    .method_63500(SLOT_MACHINE_BLOCK_KEY)
                    .method_31710(class_3620.field_16009)
                    .method_9629(4.0F, 6.0F)
                    .method_9626(class_2498.field_11533)
                    .method_22488()
                    .method_29292()));

    /**
     * Reads SLOT_MACHINE, which is already set only because it is declared above. Moving this
     * field above its block would register an item for a block that does not yet exist.
     */
    public static final class_1792 SLOT_MACHINE_ITEM = class_2378.method_10230(
            class_7923.field_41178,
            SLOT_MACHINE_ID,
            new class_1747(SLOT_MACHINE, new class_1792.class_1793().method_63686(SLOT_MACHINE_ITEM_KEY)));

    /**
     * Same chain as the slot machine, with another class_3620 value, another sound value and 3.5F
     * as the first number given to method_9629.
     */
    public static final class_2248 DERBY_MACHINE = class_2378.method_10230(
            class_7923.field_41175,
            DERBY_MACHINE_ID,
            new DerbyMachineBlock(class_4970.class_2251.method_9637()
                    .method_63500(DERBY_MACHINE_BLOCK_KEY)
                    .method_31710(class_3620.field_15996)
                    .method_9629(3.5F, 6.0F)
                    .method_9626(class_2498.field_27204)
                    .method_22488()
                    .method_29292()));

    public static final class_1792 DERBY_MACHINE_ITEM = class_2378.method_10230(
            class_7923.field_41178,
            DERBY_MACHINE_ID,
            new class_1747(DERBY_MACHINE, new class_1792.class_1793().method_63686(DERBY_MACHINE_ITEM_KEY)));

    /**
     * Uses class_3620.field_16020 and the same two numbers as the slot machine.
     */
    public static final class_2248 ROULETTE_MACHINE = class_2378.method_10230(
            class_7923.field_41175,
            ROULETTE_MACHINE_ID,
            new RouletteMachineBlock(class_4970.class_2251.method_9637()
                    .method_63500(ROULETTE_MACHINE_BLOCK_KEY)
                    .method_31710(class_3620.field_16020)
                    .method_9629(4.0F, 6.0F)
                    .method_9626(class_2498.field_27204)
                    .method_22488()
                    .method_29292()));

    public static final class_1792 ROULETTE_MACHINE_ITEM = class_2378.method_10230(
            class_7923.field_41178,
            ROULETTE_MACHINE_ID,
            new class_1747(ROULETTE_MACHINE, new class_1792.class_1793().method_63686(ROULETTE_MACHINE_ITEM_KEY)));
    /**
     * Same chain written on fewer lines, with 3.5F and class_2498.field_11547.
     */
    public static final class_2248 BLACKJACK_MACHINE = class_2378.method_10230(class_7923.field_41175,
            BLACKJACK_MACHINE_ID,
            new BlackjackMachineBlock(class_4970.class_2251.method_9637().method_63500(BLACKJACK_MACHINE_BLOCK_KEY)
                    .method_31710(class_3620.field_15995).method_9629(3.5F, 6.0F).method_9626(class_2498.field_11547)
                    .method_22488().method_29292()));
    public static final class_1792 BLACKJACK_MACHINE_ITEM = class_2378.method_10230(class_7923.field_41178,
            BLACKJACK_MACHINE_ID,
            new class_1747(BLACKJACK_MACHINE, new class_1792.class_1793().method_63686(BLACKJACK_MACHINE_ITEM_KEY)));
    /**
     * Shares the slot machine's class_3620 value, numbers and sound value; only the block class
     * differs.
     */
    public static final class_2248 ORE_HUNT_MACHINE = class_2378.method_10230(class_7923.field_41175,
            ORE_HUNT_MACHINE_ID,
            new OreHuntBlock(class_4970.class_2251.method_9637().method_63500(ORE_HUNT_MACHINE_BLOCK_KEY)
                    .method_31710(class_3620.field_16009).method_9629(4.0F, 6.0F).method_9626(class_2498.field_11533)
                    .method_22488().method_29292()));
    /**
     * Last machine item. Like the others it is built from its block field and its own item key.
     */
    public static final class_1792 ORE_HUNT_MACHINE_ITEM = class_2378.method_10230(class_7923.field_41178,
            ORE_HUNT_MACHINE_ID,
            new class_1747(ORE_HUNT_MACHINE, new class_1792.class_1793().method_63686(ORE_HUNT_MACHINE_ITEM_KEY)));
    /**
     * The invisible filler of a full-size machine's footprint. It has no item: only machines place
     * it, and breaking it breaks its machine.
     */
    public static final class_2248 FURNITURE_PART = class_2378.method_10230(class_7923.field_41175,
            FURNITURE_PART_ID,
            new FurniturePartBlock(class_4970.class_2251.method_9637().method_63500(FURNITURE_PART_BLOCK_KEY)
                    .method_9629(4.0F, 6.0F).method_22488()));

    /**
     * Block entity types come after the blocks they serve. Every owned machine block is served by
     * MACHINE_ENTITY.
     */
    public static final class_2591<CasinoMachineBlockEntity> MACHINE_ENTITY = class_2378.method_10230(
            class_7923.field_41181,
            id("casino_machine"),
            new class_2591<>(CasinoMachineBlockEntity::new, Set.of(ORE_HUNT_MACHINE)));
    /**
     * Serves FURNITURE_PART alone. Reusing FURNITURE_PART_ID does not clash, because block entity
     * types are kept in their own registry.
     */
    public static final class_2591<FurniturePartBlockEntity> FURNITURE_PART_ENTITY = class_2378.method_10230(
            class_7923.field_41181,
            FURNITURE_PART_ID,
            new class_2591<>(FurniturePartBlockEntity::new, Set.of(FURNITURE_PART)));

    /**
     * Menu types sit in another registry, so they reuse each machine's path through id instead of
     * the identifier constants. Each one pairs a constructor reference with
     * class_7701.field_40182.
     */
    public static final class_3917<SlotMachineMenu> SLOT_MACHINE_MENU = class_2378.method_10230(
            class_7923.field_41187,
            id("slot_machine"),
            new class_3917<>(SlotMachineMenu::new, class_7701.field_40182));
    public static final class_3917<DerbyMachineMenu> DERBY_MACHINE_MENU = class_2378.method_10230(
            class_7923.field_41187,
            id("derby_machine"),
            new class_3917<>(DerbyMachineMenu::new, class_7701.field_40182));
    public static final class_3917<RouletteMachineMenu> ROULETTE_MACHINE_MENU = class_2378.method_10230(
            class_7923.field_41187,
            id("roulette_machine"),
            new class_3917<>(RouletteMachineMenu::new, class_7701.field_40182));
    public static final class_3917<BlackjackMachineMenu> BLACKJACK_MACHINE_MENU = class_2378.method_10230(
            class_7923.field_41187,
            id("blackjack_machine"),
            new class_3917<>(BlackjackMachineMenu::new, class_7701.field_40182));
    public static final class_3917<OreHuntMenu> ORE_HUNT_MENU = class_2378.method_10230(
            class_7923.field_41187,
            id("ore_hunt_machine"),
            new class_3917<>(OreHuntMenu::new, class_7701.field_40182));
    /**
     * The owner and history menus have no block or item of their own; their ids exist only in the
     * menu registry.
     */
    public static final class_3917<CasinoOwnerMenu> OWNER_MENU = class_2378.method_10230(
            class_7923.field_41187,
            id("machine_owner"),
            new class_3917<>(CasinoOwnerMenu::new, class_7701.field_40182));
    public static final class_3917<CasinoHistoryMenu> HISTORY_MENU = class_2378.method_10230(
            class_7923.field_41187,
            id("machine_history"),
            new class_3917<>(CasinoHistoryMenu::new, class_7701.field_40182));

    /**
     * The icon supplier builds a new stack of the slot machine item each time it is called. The
     * title is the translation key itemGroup.ore_casino.
     */
    public static final class_1761 CASINO_MACHINES_TAB = class_2378.method_10230(
            class_7923.field_44687,
            id("casino_machines"),
            FabricItemGroup.builder()
                    .method_47320(() -> new class_1799(SLOT_MACHINE_ITEM))
                    .method_47321(class_2561.method_43471("itemGroup.ore_casino"))
                    .method_47317((context, entries) -> {
                        // The tab lists entries in the order they are added. A machine item shows
                        // in the tab only if it is added here, and the furniture part is not.
                        entries.method_45421(SLOT_MACHINE_ITEM);
                        entries.method_45421(DERBY_MACHINE_ITEM);
                        entries.method_45421(ROULETTE_MACHINE_ITEM);
                        entries.method_45421(BLACKJACK_MACHINE_ITEM);
                        entries.method_45421(ORE_HUNT_MACHINE_ITEM);
                    })
                    .method_47324());

    /**
     * Nothing here touches the registries; they were filled when the class's static fields
     * initialized.
     */
    @Override
    public void onInitialize() {
        // The config is read each time a server starts rather than once at mod init. Whatever the
        // last load set stays in the static fields between starts.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> CasinoBalanceConfig.load());
        // Each time the command event fires, only the dispatcher is passed on to CasinoCommands.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> CasinoCommands.register(dispatcher));
        System.out.println("[Block Jackpot: Casino Machines] 0.4.0 loaded.");
    }

    /**
     * Builds an identifier in the ore_casino namespace, so id("slot_machine") gives
     * ore_casino:slot_machine.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }
}
