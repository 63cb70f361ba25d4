// Stand-in for Immersive Aircraft's weapon renderer registry: the renderer of each weapon item, by
// the item's id.
package immersive_aircraft;

import immersive_aircraft.client.render.entity.weaponRenderer.WeaponRenderer;
import immersive_aircraft.entity.weapon.Weapon;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class WeaponRendererRegistry {
    private static final Map<class_2960, WeaponRenderer<? extends Weapon>> RENDERERS = new HashMap<>();

    private WeaponRendererRegistry() {
    }

    public static void register(class_2960 itemId, WeaponRenderer<? extends Weapon> renderer) {
        RENDERERS.put(itemId, renderer);
    }

    /** The renderer of the weapon's item, or null. */
    @SuppressWarnings("unchecked")
    public static <W extends Weapon> WeaponRenderer<W> get(W weapon) {
        return (WeaponRenderer<W>) RENDERERS.get(class_7923.field_41178.method_10221(weapon.getStack().method_7909()));
    }
}
