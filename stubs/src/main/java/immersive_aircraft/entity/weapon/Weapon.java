// Stand-in for Immersive Aircraft's Weapon: a weapon item mounted on a vehicle, from the stack in its
// weapon slot; it fires along a direction when the pilot asks.
package immersive_aircraft.entity.weapon;

import immersive_aircraft.cobalt.network.NetworkHandler;
import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.misc.WeaponMount;
import immersive_aircraft.network.c2s.FireMessage;

import net.minecraft.class_1799;

import org.joml.Matrix3f;
import org.joml.Vector3f;

public abstract class Weapon {
    private final VehicleEntity entity;
    private final class_1799 stack;
    private final WeaponMount mount;
    /** The weapon slot it is mounted from; -1 when it is not from one. */
    private int slot = -1;
    /** Seconds until it may fire again. */
    private float cooldown;

    protected Weapon(VehicleEntity entity, class_1799 stack, WeaponMount mount) {
        this.entity = entity;
        this.stack = stack;
        this.mount = mount;
    }

    protected Weapon(VehicleEntity entity, class_1799 stack, WeaponMount mount, int slot) {
        this(entity, stack, mount);
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }

    /** Each tick: the cooldown runs down. */
    public void tick() {
        cooldown = Math.max(0.0F, cooldown - 1.0F / 20.0F);
    }

    /** Seconds until it may fire again. */
    public float getCooldown() {
        return cooldown;
    }

    /**
     * On the pilot's client, when the host's fire input is held: once off its cooldown, it asks the
     * server to fire its slot along the mount's forward axis, and waits a second.
     */
    public void clientFire(int index) {
        if (getCooldown() > 0.0F) return;
        cooldown = 1.0F;
        Vector3f direction = new Vector3f(0.0F, 0.0F, 1.0F);
        direction.mul(new Matrix3f(getMount().transform()));
        direction.mul(getEntity().getVehicleNormalTransform());
        NetworkHandler.sendToServer(new FireMessage(slot, direction));
    }

    /** Poses its model for the frame; the stand-in draws nothing. */
    public void setAnimationVariables(VehicleEntity entity, float time) {
    }

    public VehicleEntity getEntity() {
        return entity;
    }

    public class_1799 getStack() {
        return stack;
    }

    public WeaponMount getMount() {
        return mount;
    }

    /** Fires along the direction. */
    public void fire(Vector3f direction) {
    }
}
