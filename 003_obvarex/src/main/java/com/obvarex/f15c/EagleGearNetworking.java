/*
 * Defines one client-to-server packet that carries an entity ID, and registers its handler, which
 * toggles the landing gear on the sender's aircraft. The client only names an entity. The server
 * resolves the aircraft from the sender's own vehicle and never looks the ID up by itself.
 */
package com.obvarex.f15c;

import com.obvarex.f15c.entity.ManualGearAircraft;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Payload channel for landing-gear toggles; the server ignores any ID that is not the sender's current vehicle. */
public final class EagleGearNetworking {
	private EagleGearNetworking() {}

	public record ToggleGear(int entityId) implements CustomPacketPayload {
		public static final Type<ToggleGear> TYPE = new Type<>(F15CImmersiveAircraft.id("toggle_gear"));
		/**
		 * The entity ID is written as a variable-length int, so small IDs take fewer bytes, and
		 * the record constructor rebuilds the payload on decode.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, ToggleGear> CODEC =
				StreamCodec.composite(ByteBufCodecs.VAR_INT.cast(), ToggleGear::entityId, ToggleGear::new);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/** Registers the server-bound gear toggle payload under protocol version "1". */
	public static void register(RegisterPayloadHandlersEvent event) {
		event.registrar("1").playToServer(ToggleGear.TYPE, ToggleGear.CODEC, (ToggleGear payload, IPayloadContext ctx) -> {
			Entity vehicle = ctx.player().getVehicle();
			// If the player is on foot, getVehicle yields null and the instanceof test fails, so
			// the packet is dropped without any reply to the client.
			if (vehicle instanceof ManualGearAircraft fighter && vehicle.getId() == payload.entityId()) {
				fighter.toggleLandingGear(ctx.player());
			}
		});
	}
}
