// Stand-in for Immersive Aircraft's AirplaneEntity: plain fixed-wing flight. Thrust pulls along the
// nose, the wings turn the motion toward the nose and carry the weight in proportion to the square of
// the speed, gravity pulls down, and on the ground the wheels roll with friction and brakes while
// the nose stays near level until the wings take the weight. A heavier aircraft (its mass stat)
// gains speed more slowly and needs more speed to fly.
package immersive_aircraft.entity;

import immersive_aircraft.item.upgrade.VehicleStat;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_243;

public abstract class AirplaneEntity extends AircraftEntity {
    private static final double GRAVITY = 0.04;
    /** Degrees: the highest nose on the wheels, and how fast it settles back. */
    private static final float GROUND_NOSE_UP = 30.0F;
    private static final float GROUND_SETTLE = 1.5F;

    protected AirplaneEntity(class_1299<? extends AircraftEntity> type, class_1937 world, boolean canExplodeOnCrash) {
        super(type, world, canExplodeOnCrash);
    }

    @Override
    protected void updateVelocity() {
        applyFriction();
        VehicleProperties properties = getProperties();
        class_243 direction = getFlightDirection();
        float mass = Math.max(0.1F, properties.get(VehicleStat.MASS));
        class_243 velocity = method_18798().method_1019(direction.method_1021(getEnginePower() * properties.get(VehicleStat.ENGINE_SPEED) / mass));
        double speed = velocity.method_1033();
        float lift = properties.get(VehicleStat.LIFT);
        if (method_24828()) {
            double rolling = 1.0 - (1.0 - properties.get(VehicleStat.GROUND_FRICTION)) * getBrakeFactor();
            velocity = new class_243(velocity.field_1352 * rolling, velocity.field_1351, velocity.field_1350 * rolling);
        } else {
            velocity = velocity.method_1019(direction.method_1021(speed).method_1020(velocity).method_1021(lift));
        }
        double carried = weightCarried(Math.hypot(velocity.field_1352, velocity.field_1350));
        method_18800(velocity.field_1352, velocity.field_1351 - GRAVITY * (1.0 - carried), velocity.field_1350);
    }

    /** The share of the weight the wings carry: all of it at 0.1 * sqrt(mass) / lift blocks a tick. */
    private double weightCarried(double horizontalSpeed) {
        VehicleProperties properties = getProperties();
        float mass = Math.max(0.1F, properties.get(VehicleStat.MASS));
        return Math.min(1.0, Math.pow(horizontalSpeed * properties.get(VehicleStat.LIFT) / 0.1, 2) / mass);
    }

    /** The direction thrust and lift act along: the nose. */
    protected class_243 getFlightDirection() {
        var forward = getForwardDirection();
        return new class_243(forward.x, forward.y, forward.z);
    }

    /** How much harder the wheels brake while the pilot holds back on the ground. */
    protected float getBrakeFactor() {
        return pressingZ < 0 ? getProperties().get(VehicleStat.BRAKE_FACTOR) : 1.0F;
    }

    @Override
    protected void updateController() {
        super.updateController();
        VehicleProperties properties = getProperties();
        method_36456(method_36454() - pressingInterpolatedX.getSmooth() * properties.get(VehicleStat.YAW_SPEED));
        // The push lowers the nose and the pull raises it.
        float noseUpBefore = -method_36455();
        method_36457(Math.max(-90.0F, Math.min(90.0F, method_36455() + pressingInterpolatedZ.getSmooth() * properties.get(VehicleStat.PITCH_SPEED))));
        // On its wheels the nose stays at or above level and rises only as far as the wings carry
        // the weight: near level at taxi speed, freely at rotation speed. Above that it settles back.
        if (method_24828()) {
            double speed = Math.hypot(method_18798().field_1352, method_18798().field_1350);
            float limit = GROUND_NOSE_UP * (float) weightCarried(speed);
            float noseUp = -method_36455();
            if (noseUp > limit) noseUp = Math.max(limit, Math.min(noseUp, noseUpBefore - GROUND_SETTLE));
            method_36457(-Math.max(0.0F, noseUp));
        }
        // On the ground at low throttle the pilot pushes the aircraft along by hand.
        if (method_24828() && pressingZ > 0 && getEngineTarget() < 0.5F) {
            var forward = getForwardDirection();
            float push = pressingZ * properties.get(VehicleStat.PUSH_SPEED);
            var velocity = method_18798();
            method_18800(velocity.field_1352 + forward.x * push, velocity.field_1351, velocity.field_1350 + forward.z * push);
        }
    }
}
