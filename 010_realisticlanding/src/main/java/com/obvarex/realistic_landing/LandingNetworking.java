/*
 * Sends landing reports from the server to their pilot as a play payload, after register has added
 * the payload type and codec to the server-to-client registry. The aircraft overload needs the
 * controlling entity to be a server player who matches the report's pilot. It then records the
 * report for the commands and hands off to the player overload. That overload checks the pilot
 * again and sends only when the client can receive the type.
 */
package com.obvarex.realistic_landing;

import immersive_aircraft.entity.AirplaneEntity;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class LandingNetworking {
	private LandingNetworking() {}

	public static void register() {
		PayloadTypeRegistry.playS2C().register(ReportPacket.TYPE, ReportPacket.CODEC);
	}

	public static void send(AirplaneEntity aircraft, LandingReport report, boolean open) {
		if (!(aircraft.method_5642() instanceof class_3222 pilot) || !pilot.method_5667().equals(report.pilot())) {
			return;
		}
		// Remembering happens before the channel check, so the command can still find the report
		// when the client cannot receive the payload.
		LandingCommands.remember(report);
		send(pilot, aircraft.method_5628(), report, open);
	}

	public static void send(class_3222 pilot, int vehicle, LandingReport report, boolean open) {
		if (report == null || !pilot.method_5667().equals(report.pilot())) return;
		if (ServerPlayNetworking.canSend(pilot, ReportPacket.TYPE)) {
			ServerPlayNetworking.send(pilot, new ReportPacket(vehicle, report.save(), open));
		}
	}

	/**
	 * Carries the vehicle entity id, the report saved as a compound tag, and whether the client
	 * should open the report screen.
	 */
	public record ReportPacket(int vehicle, class_2487 report, boolean open) implements class_8710 {
		public static final class_8710.class_9154<ReportPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655(
			"immersive-aircraft-realistic-landing-addon", "landing_report"
		));
		/**
		 * The decoder reads the fields in the order the encoder writes them: vehicle, report,
		 * open. Changing one side alone corrupts every packet.
		 */
		public static final class_9139<class_9129, ReportPacket> CODEC = class_9139.method_56437(
			(buffer, packet) -> {
				buffer.method_10804(packet.vehicle);
				buffer.method_10794(packet.report);
				buffer.method_52964(packet.open);
			},
			buffer -> new ReportPacket(buffer.method_10816(), buffer.method_10798(), buffer.readBoolean())
		);

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}
}
