// Stand-in for Fabric API's PacketSender: where a receiver may answer. Nothing the mods send.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
