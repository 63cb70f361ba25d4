/*
 * Registers the blockjackpot command with claim, transfer and unclaim branches, each taking a
 * block position, with transfer also taking a target player. Each executor gets the executing
 * player and the machine at that position, then leaves the decision to the matching
 * CasinoMachineBlockEntity method. A refusal and a missing machine both end in the same DENIED
 * error. On success the source gets a translated feedback message.
 */
package com.obvarex.orecasino;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class CasinoCommands {
    /**
     * Every failure path throws this one exception, so a refused action and a position without a
     * machine look the same to the caller.
     */
    private static final SimpleCommandExceptionType DENIED =
        new SimpleCommandExceptionType(class_2561.method_43471("business.ore_casino.command_denied"));

    /**
     * Only the claim branch is filtered in the tree, by the level 2 check in requires. transfer
     * and unclaim stay visible to every source and are refused later by canManage inside the
     * machine.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("blockjackpot")
                .then(class_2170.method_9247("claim")
                    .requires(s -> s.method_9259(2))
                    .then(class_2170.method_9244("pos", class_2262.method_9698())
                        .executes(context -> claim(context))))
                .then(class_2170.method_9247("transfer")
                    .then(class_2170.method_9244("pos", class_2262.method_9698())
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(context -> transfer(context)))))
                .then(class_2170.method_9247("unclaim")
                    .then(class_2170.method_9244("pos", class_2262.method_9698())
                        .executes(context -> unclaim(context))))
        );
    }

    private static int transfer(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        class_3222 actor = context.getSource().method_9207();
        class_3222 player = class_2186.method_9315(context, "player");
        CasinoMachineBlockEntity machine = machine(context.getSource(), class_2262.method_9696(context, "pos"));
        // The permission check and the owner change happen in one call, so the feedback below is
        // sent only after the machine has accepted the new owner.
        if (!machine.transfer(actor, player)) {
            throw DENIED.create();
        }
        context.getSource().method_9226(
            () -> class_2561.method_43469("business.ore_casino.transferred", player.method_5476()),
            true
        );
        // Brigadier takes the returned value as the success count. A refusal never gets here
        // because it throws.
        return 1;
    }

    private static int claim(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 actor = context.getSource().method_9207();
        CasinoMachineBlockEntity machine = machine(context.getSource(), class_2262.method_9696(context, "pos"));
        if (!machine.claimLegacy(actor)) {
            throw DENIED.create();
        }
        context.getSource().method_9226(
            () -> class_2561.method_43471("business.ore_casino.claimed"),
            true
        );
        return 1;
    }

    private static int unclaim(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 actor = context.getSource().method_9207();
        CasinoMachineBlockEntity machine = machine(context.getSource(), class_2262.method_9696(context, "pos"));
        if (!machine.unclaim(actor)) {
            throw DENIED.create();
        }
        context.getSource().method_9226(
            () -> class_2561.method_43471("business.ore_casino.unclaimed"),
            true
        );
        return 1;
    }

    private static CasinoMachineBlockEntity machine(class_2168 source, class_2338 pos)
            throws CommandSyntaxException {
        // A null block entity also fails instanceof, so an empty position or another block ends in
        // DENIED, never in a null machine.
        if (source.method_9225().method_8321(pos) instanceof CasinoMachineBlockEntity machine) {
            return machine;
        }
        throw DENIED.create();
    }
}
