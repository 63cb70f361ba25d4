// Stand-in for Immersive Aircraft's WeaponMount: where a weapon sits on its vehicle (a transform in
// the vehicle's frame), and the kind of mount a weapon item needs.
package immersive_aircraft.entity.misc;

import org.joml.Matrix4f;

public record WeaponMount(Matrix4f transform) {
    public enum Type {
        FRONT, ROTATING, DROP
    }
}
