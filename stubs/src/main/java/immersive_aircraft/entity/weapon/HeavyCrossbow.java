// Stand-in for Immersive Aircraft's HeavyCrossbow: a weapon that shoots a bullet entity from the end
// of its barrel at a speed and spread, paid for with ammunition from the vehicle's inventory.
package immersive_aircraft.entity.weapon;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.misc.WeaponMount;

import java.util.Map;

import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

import org.joml.Vector3f;
import org.joml.Vector4f;

public abstract class HeavyCrossbow extends Weapon {
    private static final class_3414 SHOOT = class_3414.method_47908(class_2960.method_60655("minecraft", "item.crossbow.shoot"));
    private final float velocity;
    private final float inaccuracy;

    public HeavyCrossbow(VehicleEntity entity, class_1799 stack, WeaponMount mount, int slot, float velocity, float inaccuracy) {
        super(entity, stack, mount, slot);
        this.velocity = velocity;
        this.inaccuracy = inaccuracy;
    }

    public float getVelocity() {
        return velocity;
    }

    public float getInaccuracy() {
        return inaccuracy;
    }

    /** The muzzle in the mount's frame, a fresh point. */
    protected Vector4f getBarrelOffset() {
        return new Vector4f(0.0F, 0.0F, 0.0F, 1.0F);
    }

    protected float getBarrelLength() {
        return 1.0F;
    }

    protected int getBulletCount() {
        return 1;
    }

    /** The bullet, at the muzzle and flying along the direction. */
    protected abstract class_1297 getBullet(class_1297 shooter, Vector4f position, Vector3f direction);

    public class_3414 getSound() {
        return SHOOT;
    }

    /**
     * Takes the ammunition for the required shots: the ammunition map gives, per item id, how many
     * shots one item pays for. A creative pilot pays nothing; the vehicle's inventory pays first,
     * and nothing is taken unless it holds enough.
     */
    protected boolean spentAmmo(Map<String, Integer> ammunition, int required) {
        if (getEntity().isPilotCreative()) return true;
        if (!(getEntity() instanceof InventoryVehicleEntity vehicle)) return false;
        class_1263 inventory = vehicle.getInventory();
        int shots = 0;
        for (int slot = 0; slot < inventory.method_5439(); slot++) shots += shots(ammunition, inventory.method_5438(slot));
        if (shots < required) return false;
        for (int slot = 0; slot < inventory.method_5439() && required > 0; slot++) {
            class_1799 stack = inventory.method_5438(slot);
            int each = shots(ammunition, stack) / Math.max(1, stack.method_7947());
            while (each > 0 && required > 0 && !stack.method_7960()) {
                stack.method_7934(1);
                required -= each;
            }
        }
        inventory.method_5431();
        return true;
    }

    private static int shots(Map<String, Integer> ammunition, class_1799 stack) {
        if (stack.method_7960()) return 0;
        return ammunition.getOrDefault(class_7923.field_41178.method_10221(stack.method_7909()).toString(), 0) * stack.method_7947();
    }
}
