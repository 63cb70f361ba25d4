/*
 * Registers the three payloads of coordinate targeting beside the mod's others and provides their
 * senders. A Command carries an action and three integers from client to server. The server runs
 * it through CoordinateTargets.command and answers every action except 5 with a Response to the
 * same player. Responses go to CoordinateScreen.receive. FlightState is pushed to one pilot for
 * CoordinateFlightHud.
 */
package com.obvarex.aerial_rockets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class CoordinateNetworking {
    public record Command(int action, int x, int y, int z) implements class_8710 {
        public static final class_8710.class_9154<Command> TYPE = AerialRocketsNetworking.type("coordinate_command");

        @Override
        public class_8710.class_9154<Command> method_56479() { return TYPE; }
    }

    public record Response(CoordinateTargets.Result result) implements class_8710 {
        public static final class_8710.class_9154<Response> TYPE = AerialRocketsNetworking.type("coordinate_response");

        @Override
        public class_8710.class_9154<Response> method_56479() { return TYPE; }
    }

    public record FlightState(int missile, int vehicle, int phase, int seconds,
                              boolean waiting, int outcome) implements class_8710 {
        public static final class_8710.class_9154<FlightState> TYPE = AerialRocketsNetworking.type("coordinate_flight");

        @Override
        public class_8710.class_9154<FlightState> method_56479() { return TYPE; }
    }

    private CoordinateNetworking() {}

    public static void register() {
        // Each payload type is registered once. Each decoder must read fields in exactly the order
        // its encoder wrote them, or every later field is misread.
        PayloadTypeRegistry.playS2C().register(FlightState.TYPE, AerialRocketsNetworking.codec(
                (packet, buffer) -> {
                    buffer.method_10804(packet.missile());
                    buffer.method_10804(packet.vehicle());
                    buffer.method_10804(packet.phase());
                    buffer.writeInt(packet.seconds());
                    buffer.writeBoolean(packet.waiting());
                    buffer.method_10804(packet.outcome());
                },
                buffer -> new FlightState(buffer.method_10816(),
                        buffer.method_10816(), buffer.method_10816(), buffer.readInt(),
                        buffer.readBoolean(), buffer.method_10816())));
        PayloadTypeRegistry.playC2S().register(Command.TYPE, AerialRocketsNetworking.codec(
                (packet, buffer) -> {
                    buffer.method_10804(packet.action());
                    buffer.writeInt(packet.x()); buffer.writeInt(packet.y());
                    buffer.writeInt(packet.z());
                },
                buffer -> new Command(buffer.method_10816(), buffer.readInt(), buffer.readInt(), buffer.readInt())));
        ServerPlayNetworking.registerGlobalReceiver(Command.TYPE, (packet, context) -> {
                    var player = context.player();
                    // Commands without a sending player are ignored.
                    if (player == null) return;
                    // The command runs even for action 5, so the cancel still takes effect on the
                    // server although no reply follows.
                    var result = CoordinateTargets.command(player, packet.action(), packet.x(), packet.y(), packet.z());
                    // Action 5 (cancel) gets no reply
                    if (packet.action() != 5) {
                        // The reply goes only to the player who sent the command.
                        ServerPlayNetworking.send(player, new Response(result));
                    }
                });
        PayloadTypeRegistry.playS2C().register(Response.TYPE, AerialRocketsNetworking.codec(
                (packet, buffer) -> {
                    var result = packet.result();
                    buffer.method_10804(result.vehicle()); buffer.method_10804(result.status());
                    buffer.writeInt(result.x()); buffer.writeInt(result.y());
                    buffer.writeInt(result.z()); buffer.method_10804(result.range());
                    buffer.method_10804(result.token());
                    buffer.method_10804(result.expiresIn());
                },
                buffer -> new Response(new CoordinateTargets.Result(
                        buffer.method_10816(), buffer.method_10816(), buffer.readInt(),
                        buffer.readInt(), buffer.readInt(), buffer.method_10816(),
                        buffer.method_10816(), buffer.method_10816()))));
    }

    public static void send(int action, int x, int y, int z) {
        // Called on the client. The command goes to the connected server.
        ClientPlayNetworking.send(new Command(action, x, y, z));
    }

    /**
     * Called on the server. Sends one flight update to that pilot alone.
     */
    public static void sendFlight(class_3222 pilot, FlightState state) {
        ServerPlayNetworking.send(pilot, state);
    }
}
