// Stand-in for Immersive Aircraft's WeaponItem: an item that goes into a vehicle's weapon slot, on a
// mount of one kind.
package immersive_aircraft.item;

import immersive_aircraft.entity.misc.WeaponMount;

import net.minecraft.class_1792;

public class WeaponItem extends class_1792 {
    private final WeaponMount.Type mountType;

    public WeaponItem(class_1792.class_1793 settings, WeaponMount.Type mountType) {
        super(settings);
        this.mountType = mountType;
    }

    public WeaponMount.Type getMountType() {
        return mountType;
    }
}
