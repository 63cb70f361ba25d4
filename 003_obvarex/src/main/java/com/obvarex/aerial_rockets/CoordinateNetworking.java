/*
 * Registers the three messages of coordinate targeting on the shared channel and provides their
 * senders. A Command carries an action and three integers from client to server. The server runs
 * it through CoordinateTargets.command and answers every action except 5 with a Response to the
 * same player. Responses go to CoordinateScreen.receive. FlightState is pushed to one pilot for
 * CoordinateFlightHud.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;

public final class CoordinateNetworking {
    public record Command(int action, int x, int y, int z) {}

    public record Response(CoordinateTargets.Result result) {}

    public record FlightState(int missile, int vehicle, int phase, int seconds,
                              boolean waiting, int outcome) {}

    private CoordinateNetworking() {}

    public static void register() {
        // Each discriminator (9, 7, 8) must be unique on the channel. Each decoder must read
        // fields in exactly the order its encoder wrote them, or every later field is misread.
        AerialRocketsNetworking.CHANNEL.messageBuilder(
                        FlightState.class, 9, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((packet, buffer) -> {
                    buffer.m_130130_(packet.missile());
                    buffer.m_130130_(packet.vehicle());
                    buffer.m_130130_(packet.phase());
                    buffer.writeInt(packet.seconds());
                    buffer.writeBoolean(packet.waiting());
                    buffer.m_130130_(packet.outcome());
                })
                .decoder(buffer -> new FlightState(buffer.m_130242_(),
                        buffer.m_130242_(), buffer.m_130242_(), buffer.readInt(),
                        buffer.readBoolean(), buffer.m_130242_()))
                .consumerMainThread((packet, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT, () -> () -> CoordinateFlightHud.receive(packet)))
                .add();
        AerialRocketsNetworking.CHANNEL.messageBuilder(Command.class, 7, NetworkDirection.PLAY_TO_SERVER)
                .encoder((packet, buffer) -> {
                    buffer.m_130130_(packet.action());
                    buffer.writeInt(packet.x()); buffer.writeInt(packet.y());
                    buffer.writeInt(packet.z());
                })
                .decoder(buffer -> new Command(buffer.m_130242_(), buffer.readInt(), buffer.readInt(), buffer.readInt()))
                .consumerMainThread((packet, context) -> {
                    var player = context.get().getSender();
                    // Commands without a sending player are ignored.
                    if (player == null) return;
                    // The command runs even for action 5, so the cancel still takes effect on the
                    // server although no reply follows.
                    var result = CoordinateTargets.command(player, packet.action(), packet.x(), packet.y(), packet.z());
                    // Action 5 (cancel) gets no reply
                    if (packet.action() != 5) {
                        // The reply goes only to the player who sent the command.
                        AerialRocketsNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Response(result));
                    }
                }).add();
        AerialRocketsNetworking.CHANNEL.messageBuilder(Response.class, 8, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((packet, buffer) -> {
                    var result = packet.result();
                    buffer.m_130130_(result.vehicle()); buffer.m_130130_(result.status());
                    buffer.writeInt(result.x()); buffer.writeInt(result.y());
                    buffer.writeInt(result.z()); buffer.m_130130_(result.range());
                    buffer.m_130130_(result.token());
                    buffer.m_130130_(result.expiresIn());
                })
                .decoder(buffer -> new Response(new CoordinateTargets.Result(
                        buffer.m_130242_(), buffer.m_130242_(), buffer.readInt(),
                        buffer.readInt(), buffer.readInt(), buffer.m_130242_(),
                        buffer.m_130242_(), buffer.m_130242_())))
                .consumerMainThread((packet, context) -> DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT, () -> () -> CoordinateScreen.receive(packet.result())))
                .add();
    }

    public static void send(int action, int x, int y, int z) {
        // Called on the client. The command goes to the connected server.
        AerialRocketsNetworking.CHANNEL.sendToServer(new Command(action, x, y, z));
    }

    /**
     * Called on the server. Sends one flight update to that pilot alone.
     */
    public static void sendFlight(ServerPlayer pilot, FlightState state) {
        AerialRocketsNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(
                () -> pilot), state);
    }
}
