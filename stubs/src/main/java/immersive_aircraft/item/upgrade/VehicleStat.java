// Stand-in for Immersive Aircraft's VehicleStat: the stats a vehicle's data and upgrades set, with
// the value a vehicle has when its data names none.
package immersive_aircraft.item.upgrade;

public enum VehicleStat {
    ENGINE_SPEED(0.03F),
    PUSH_SPEED(0.03F),
    ACCELERATION(1.0F),
    LIFT(0.15F),
    MASS(1.0F),
    FRICTION(0.02F),
    HORIZONTAL_DECAY(0.97F),
    GROUND_FRICTION(0.99F),
    BRAKE_FACTOR(3.0F),
    YAW_SPEED(3.0F),
    PITCH_SPEED(2.0F),
    ROLL_FACTOR(30.0F);

    public final float defaultValue;

    VehicleStat(float defaultValue) {
        this.defaultValue = defaultValue;
    }
}
