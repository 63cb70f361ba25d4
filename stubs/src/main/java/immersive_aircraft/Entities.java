// Stand-in for Immersive Aircraft's entity registrations.
package immersive_aircraft;

import immersive_aircraft.entity.BiplaneEntity;

import net.minecraft.class_1299;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class Entities {
    /**
     * Only the biplane is registered; Immersive Aircraft registers more vehicles.
     */
    public static final class_1299<BiplaneEntity> BIPLANE = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60655("immersive_aircraft", "biplane"), new class_1299<>(BiplaneEntity::new, 3.5F, 2.0F));

    private Entities() {
    }
}
