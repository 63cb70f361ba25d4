// Stand-in for Immersive Aircraft's weapon registry: the weapon each weapon item mounts, by the
// item's id, made for a vehicle from the stack in one of its weapon slots on one of its mounts.
package immersive_aircraft;

import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.misc.WeaponMount;
import immersive_aircraft.entity.weapon.Weapon;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class WeaponRegistry {
    private static final Map<class_2960, WeaponConstructor> WEAPONS = new HashMap<>();

    private WeaponRegistry() {
    }

    @FunctionalInterface
    public interface WeaponConstructor {
        Weapon create(VehicleEntity entity, class_1799 stack, WeaponMount mount, int slot);
    }

    public static void register(class_2960 id, WeaponConstructor constructor) {
        WEAPONS.put(id, constructor);
    }

    /** The constructor of the stack's item, or null when its item mounts no weapon. */
    public static WeaponConstructor get(class_1799 stack) {
        return stack.method_7960() ? null : WEAPONS.get(class_7923.field_41178.method_10221(stack.method_7909()));
    }
}
