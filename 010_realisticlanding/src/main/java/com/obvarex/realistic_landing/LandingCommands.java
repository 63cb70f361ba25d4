/*
 * Keeps the latest landing report for each pilot on the server and serves it through the "landing"
 * and "landing report" commands, which both run show. LandingNetworking.send fills the map through
 * remember, and clear empties it. show sends the chosen report back to the same player with open
 * set to true.
 */
package com.obvarex.realistic_landing;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class LandingCommands {
	/**
	 * Keyed by pilot UUID, so a newer report for a pilot replaces the older one; reports without a
	 * pilot are never stored.
	 */
	private static final Map<UUID, LandingReport> LAST = new ConcurrentHashMap<>();

	private LandingCommands() {}

	public static void remember(LandingReport report) {
		if (report.pilot() != null) {
			LAST.put(report.pilot(), report);
		}
	}

	public static void clear() {
		LAST.clear();
	}

	public static void register(CommandDispatcher<class_2168> dispatcher) {
		dispatcher.register(class_2170.method_9247("landing")
			.executes(context -> show(context.getSource()))
			.then(class_2170.method_9247("report")
				.executes(context -> show(context.getSource()))));
	}

	private static int show(class_2168 source) throws CommandSyntaxException {
		class_3222 pilot = source.method_9207();
		LandingReport report = LAST.get(pilot.method_5667());
		// Stays -1 when the report comes from the map instead of the current vehicle.
		int vehicle = -1;
		// Prefer the report held by the vehicle the player is currently in
		if (pilot.method_5854() instanceof LandingStateAccess access) {
			LandingReport live = access.realisticLanding$getController().lastReport();
			if (live != null && pilot.method_5667().equals(live.pilot())) {
				report = live;
				vehicle = pilot.method_5854().method_5628();
			}
		}
		// With neither a map entry nor a matching vehicle report, the player gets an error message
		// and the command returns 0.
		if (report == null) {
			source.method_9213(class_2561.method_43471("realistic_landing.report.none"));
			return 0;
		}
		LandingNetworking.send(pilot, vehicle, report, true);
		return 1;
	}
}
