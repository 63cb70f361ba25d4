// Stand-in for Immersive Aircraft's fire response: tells the clients where a weapon fired, for its
// muzzle flash. The stand-in's clients keep the last one, and draw nothing.
package immersive_aircraft.network.s2c;

import immersive_aircraft.cobalt.network.Message;

import net.minecraft.class_1657;

import org.joml.Vector3f;
import org.joml.Vector4f;

public class FireResponse extends Message {
    /** The last muzzle flash a client was told of. */
    public static FireResponse last;
    public final Vector4f position;
    public final Vector3f velocity;

    public FireResponse(Vector4f position, Vector3f velocity) {
        this.position = position;
        this.velocity = velocity;
    }

    @Override
    public void receive(class_1657 player) {
        last = this;
    }
}
