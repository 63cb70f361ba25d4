// Stand-in for Immersive Aircraft's fire message: the pilot's client asks the server to fire the
// weapons of one weapon slot along a direction.
package immersive_aircraft.network.c2s;

import immersive_aircraft.cobalt.network.Message;
import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.weapon.Weapon;

import java.util.List;

import net.minecraft.class_1657;

import org.joml.Vector3f;

public class FireMessage extends Message {
    private final int slot;
    private final Vector3f direction;

    public FireMessage(int slot, Vector3f direction) {
        this.slot = slot;
        this.direction = direction;
    }

    @Override
    public void receive(class_1657 player) {
        if (player.method_5854() instanceof InventoryVehicleEntity vehicle && vehicle.method_5642() == player) {
            for (Weapon weapon : vehicle.getWeapons().getOrDefault(slot, List.of())) weapon.fire(new Vector3f(direction));
        }
    }
}
