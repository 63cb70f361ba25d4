// Stand-in for Immersive Aircraft's AircraftItem: used while looking at the ground within reach, it
// places its vehicle there, facing the way the player faces, and is used up.
package immersive_aircraft.item;

import immersive_aircraft.entity.VehicleEntity;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public class AircraftItem extends class_1792 {
    /** How far the player reaches, in blocks. */
    private static final double REACH = 5.0;
    private final AircraftConstructor constructor;

    @FunctionalInterface
    public interface AircraftConstructor {
        VehicleEntity create(class_1937 world);
    }

    public AircraftItem(class_1792.class_1793 settings, AircraftConstructor constructor) {
        super(settings);
        this.constructor = constructor;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        class_243 eye = user.method_33571();
        class_3965 hit = world.method_17742(new class_3959(eye, eye.method_1019(user.method_5720().method_1021(REACH)),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, user));
        if (hit.method_17783() == class_239.class_240.field_1333) return class_1271.method_22430(stack);
        if (!world.field_9236) {
            VehicleEntity vehicle = constructor.create(world);
            class_243 at = hit.method_17784();
            vehicle.method_5814(at.field_1352, at.field_1351, at.field_1350);
            vehicle.method_36456(user.method_36454());
            world.method_8649(vehicle);
            if (!user.method_7337()) stack.method_7934(1);
        }
        return class_1271.method_29237(stack, world.field_9236);
    }
}
