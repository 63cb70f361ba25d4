// Stand-in for Minecraft's ParticleEffect: a particle to show, named by its type's id.
package net.minecraft;

public interface class_2394 {
    /** The particle type's id. */
    String id();
}
