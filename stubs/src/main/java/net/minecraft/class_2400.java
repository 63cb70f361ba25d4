// Stand-in for Minecraft's SimpleParticleType (DefaultParticleType): a particle with no options.
package net.minecraft;

public record class_2400(String id) implements class_2394 {
}
