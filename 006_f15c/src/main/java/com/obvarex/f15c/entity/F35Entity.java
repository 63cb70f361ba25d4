/*
 * Defines a jet aircraft entity whose afterburner, landing gear, weapon bay, tail marking, reserve
 * fuel and store load are kept in synced data entries and driven from its tick. Each tick first
 * refreshes drop tanks, weapon slots, wheel contact and the FLIGHT_LOAD word, then runs the parent
 * tick, then re-evaluates the afterburner and advances the burner, gear and control-surface
 * animations. The field_9236 branch adds runway, wheel, canopy and exhaust effects.
 * updateController feeds FighterCommandDynamics into the input interpolators before the parent
 * update, then holds pitch and roll to the terrain on the ground and adds afterburner thrust.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.ModernFightersSounds;

import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.entity.misc.TrailDescriptor;
import immersive_aircraft.item.upgrade.VehicleStat;
import immersive_aircraft.util.InterpolatedFloat;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1746;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class F35Entity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState, InternalBayAircraft {
    private static final boolean REFERENCE_ANCHORS_VERIFIED = true;
    private static final float NOZZLE_X = 3.36e-05F;
    private static final float NOZZLE_Y = 1.9066098F;
    private static final float NOZZLE_Z = -4.8015003F;

    /**
     * Each synced key is created once during static initialization, in the order the declarations
     * appear, including SQUADRON_MARK and BAY_PULSE further down.
     */
    private static final class_2940<Boolean> AFTERBURNER = class_2945.method_12791(F35Entity.class, class_2943.field_13323);
    private static final class_2940<Boolean> GEAR_RETRACTED = class_2945.method_12791(F35Entity.class, class_2943.field_13323);
    private static final class_2940<Integer> RESERVE_FUEL = class_2945.method_12791(F35Entity.class, class_2943.field_13327);
    private static final class_2940<Boolean> GEAR_SNAPSHOT_READY = class_2945.method_12791(F35Entity.class, class_2943.field_13323);
    private static final class_2940<Integer> FLIGHT_LOAD = class_2945.method_12791(F35Entity.class, class_2943.field_13327);
    /**
     * Left and right ramps always receive the same target, so getCombinedAfterburnerLevel, which
     * averages them, equals either one.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0f);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0f);
    private final FighterControlActuator visualRollControl = new FighterControlActuator(8.0f);
    private final FighterControlActuator visualPitchControl = new FighterControlActuator(8.0f);
    private final FighterControlActuator visualRudderControl = new FighterControlActuator(14.0f);

    @Override
    public String squadronMark() {
        return field_6011.method_12789(SQUADRON_MARK);
    }
    /**
     * Starts at -20 so the first toggle passes the 6-tick spacing check as soon as field_6012 is
     * non-negative.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1 means fully extended and 0 fully retracted; the previous value is kept alongside so
     * getters can interpolate between ticks.
     */
    private float landingGearDeployment = 1f;
    private float previousLandingGearDeployment = 1f;
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    private final FighterGroundContact wheelContact = new FighterGroundContact();
    private static final class_2940<String> SQUADRON_MARK = class_2945.method_12791(F35Entity.class, class_2943.field_13326);
    /**
     * Records the current method_8510() value; bayOpening measures the door animation from this
     * value, and the registered default of -1 means no pulse has happened.
     */
    @Override public void pulseBay() { field_6011.method_12778(BAY_PULSE, method_37908().method_8510()); }
    // Bay doors open quickly after a pulse and close again over the 17-tick window.
    @Override public float bayOpening(float tickDelta) {
        long startedAt = field_6011.method_12789(BAY_PULSE);
        long age = method_37908().method_8510() - startedAt;
        if (startedAt < 0 || age < 0 || age >= 17) return 0;
        // Example: age 0 with tickDelta 0 gives min(0.5, 17/7) = 0.5, elapsed 1 to 10 gives 1,
        // elapsed 13 gives 4/7 ≈ 0.57, and age 17 or more returns 0.
        float elapsed = age + Math.max(0, Math.min(1, tickDelta));
        return Math.max(0, Math.min(1, Math.min((elapsed + 1) / 2, (17 - elapsed) / 7)));
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // Holding a class_1746 item never falls through to super: it either applies a marking or
        // returns field_5814.
        if (player.method_5998(hand).method_7909() instanceof class_1746) {
            // Repainting requires method_5782 false, the player passing both checks, ground or
            // wheel support, squared speed under 0.003 and engine power under 0.08.
            if (!method_5782() && !player.method_7325() && player.method_7294() && (method_24828() || hasWheelSupport()) && method_18798().method_37268() < 0.003 && getEnginePower() < 0.08f) {
                if (!method_37908().field_9236) {
                    // The mark is written only where field_9236 is false, and the synced entry
                    // carries it to the other side.
                    field_6011.method_12778(SQUADRON_MARK, FighterMarking.design(player.method_5998(hand)));
                }
                return class_1269.field_5812;
            }
            return class_1269.field_5814;
        }
        return super.method_5688(player, hand);
    }
    private final SquadronFlight.Touchdown squadronTouchdown = new SquadronFlight.Touchdown();
    private final FighterWheelDynamics wheelDynamics = new FighterWheelDynamics();
    private static final class_2940<Long> BAY_PULSE = class_2945.method_12791(F35Entity.class, class_2943.field_39965);
    private final FighterCanopyActuator canopyActuator = new FighterCanopyActuator();
    private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
    private final FighterCommandDynamics flightCommands = new FighterCommandDynamics();
    private float visualBurnerLength;
    private float previousVisualBurnerLength;

    public F35Entity(class_1299<? extends AircraftEntity> type, class_1937 world) {
        super((class_1299<AircraftEntity>)(Object)type, world, true);
        // The registered default is false, so this flag tells method_48850 that the gear state
        // came from this side.
        if (!world.field_9236) field_6011.method_12778(GEAR_SNAPSHOT_READY, true);
        // These steps are re-read from config every tick in method_5773, so a config change takes
        // effect without recreating the entity.
        int rampTicks = F15CConfig.get().afterburnerRampTicks;
        this.leftAfterburnerRamp.setSteps(rampTicks);
        this.rightAfterburnerRamp.setSteps(rampTicks);
        this.visualRollControl.setSteps(8f);
        this.visualPitchControl.setSteps(8f);
        this.visualRudderControl.setSteps(14f);
    }

    @Override
    protected void method_5693() {
        super.method_5693();
        field_6011.method_12784(AFTERBURNER, false);
        field_6011.method_12784(GEAR_RETRACTED, false);
        field_6011.method_12784(RESERVE_FUEL, 0);
        field_6011.method_12784(GEAR_SNAPSHOT_READY, false);
        field_6011.method_12784(FLIGHT_LOAD, 0);
        field_6011.method_12784(SQUADRON_MARK, "");
        field_6011.method_12784(BAY_PULSE, -1L);
    }

    public class_1792 asItem() {
        return F15CImmersiveAircraft.F35_ITEM.get();
    }

    @Override
    public void method_5865(class_1297 passenger, class_1297.class_4738 positionUpdateFunction) {
        super.method_5865(passenger, positionUpdateFunction);
        FighterPilotSeating.position(this, passenger, positionUpdateFunction);
    }

    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void method_5773() {
        // These calls come before the flight load is sampled, so refilled tanks and ejected stores
        // are reflected in FLIGHT_LOAD on the same tick.
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        sampleWheelContact();
        // Sampled before the parent tick so bit 0x4000 used just below is current, and again after
        // it so afterburner and load changes from this tick are synced.
        if (!method_37908().field_9236) updateFlightLoad();
        // Bit 0x4000 selects the profile's inputSteps; otherwise the interpolators use 10 steps.
        float inputSteps = (field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.FLIGHT_ENABLED) != 0 ? FighterProfile.LIGHTNING.inputSteps : 10f;
        this.pressingInterpolatedX.setSteps(inputSteps);
        this.pressingInterpolatedY.setSteps(inputSteps);
        this.pressingInterpolatedZ.setSteps(inputSteps);
        super.method_5773();
        if (!method_37908().field_9236) {
            updateAfterburnerState();
            updateFlightLoad();
        }

        int n = F15CConfig.get().afterburnerRampTicks;
        this.leftAfterburnerRamp.setSteps(n);
        this.rightAfterburnerRamp.setSteps(n);
        // The ramps ease toward 1 while the afterburner is active and toward 0 otherwise, over
        // afterburnerRampTicks steps.
        float ramp = this.isAfterburnerActive() ? 1.0f : 0.0f;
        this.leftAfterburnerRamp.update(ramp);
        this.rightAfterburnerRamp.update(ramp);
        exhaustEnvelope.tick(this.isAfterburnerActive());
        this.previousVisualBurnerLength = this.visualBurnerLength;
        // The old length is saved first so getAfterburnerVisualLength can interpolate from it.
        this.visualBurnerLength = EagleAfterburnerVisual.length(this.visualBurnerLength, getAfterburnerVisualLevel(1f), this.isAfterburnerActive());
        this.previousLandingGearDeployment = this.landingGearDeployment;
        // Moves the deployment toward 0 while GEAR_RETRACTED is true and toward 1 otherwise, on
        // the "f35" timeline.
        this.landingGearDeployment = FighterHydraulicTimeline.advance("f35", this.landingGearDeployment, field_6011.method_12789(GEAR_RETRACTED));
        // Without method_5782 the surfaces ease back to neutral because their target is 0.
        float authorityX = this.method_5782() ? FighterControlSurfaces.input(this.pressingInterpolatedX.getSmooth(1f)) : 0f;
        float authorityZ = this.method_5782() ? FighterControlSurfaces.input(this.pressingInterpolatedZ.getSmooth(1f)) : 0f;
        this.visualRollControl.update(authorityX);
        this.visualPitchControl.update(authorityZ);
        this.visualRudderControl.update(authorityX);
        if (this.method_37908().field_9236) {
            Vector3f forward = getForwardDirection();
            class_243 velocity = this.method_18798();

            FighterRunway.tick(this, FighterProfile.LIGHTNING, squadronTouchdown, wheelContact.contactMask(), landingGearDeployment, this.isWithinParticleRange(), F15CConfig.get().exhaustParticleDensity > 0, F15CConfig.get().engineSoundsEnabled);
            // The wheel speed is the horizontal velocity projected on the nose direction; example:
            // velocity x 0.3, z 0.4 with forward x 0, z 1 gives 0.4.
            wheelDynamics.tick("f35", velocity.field_1352 * forward.x() + velocity.field_1350 * forward.z(), wheelContact.contactMask(), landingGearDeployment);
            double horizontal = velocity.method_37267();
            boolean settled = FighterPresentationState.parked(method_24828(), horizontal, getEngineTarget(), getEnginePower(), landingGearDeployment);
            // The second argument is true while airborne or moving at 0.012 or more horizontally.
            canopyActuator.tick("f35", settled, !method_24828() || horizontal >= 0.012);
            this.emitIdleExhaust();
        }
    }

    private void updateAfterburnerState() {
        F15CConfig config = F15CConfig.get();
        boolean active = field_6011.method_12789(AFTERBURNER);
        float power = this.getEnginePower();
        // Any of these conditions forces the burner off regardless of its previous state.
        if (!config.afterburnerEnabled || !SquadronFlight.burnerAvailable(this.getHealth()) || !this.method_5782() || power <= config.afterburnerDeactivatePower) {
            active = false;
        } else if (!active && power >= config.afterburnerActivatePower) {
            active = true;
        }
        // The entry is written only when the state changes.
        if (active != this.field_6011.method_12789(AFTERBURNER)) {
            this.field_6011.method_12778(AFTERBURNER, active);
        }
    }

    @Override
    protected void updateController() {
        if (!this.method_5782()) return;
        boolean groundSupport = hasWheelSupport();
        double horizontalSpeed = this.method_18798().method_37267();
        // Captured before the parent update so the ground pitch below eases from this tick's
        // starting pitch.
        float previousPitch = this.method_36455();

        // Ground contact is set from wheel support only once the gear is more than 95% extended.
        if (this.landingGearDeployment > 0.95f) this.method_24830(groundSupport);
        boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
        // The mass input uses FLIGHT_LOAD only when bit 0x8000 is set; otherwise 0 is passed as
        // the load.
        var controls = flightCommands.update(field_6012, FighterProfile.LIGHTNING, (field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.FLIGHT_ENABLED) != 0, groundSupport, runwayOwnsPitch,
                method_18798().method_37268(), landingGearDeployment, FighterLoadModel.mass((field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.LOAD_ENABLED) != 0 ? field_6011.method_12789(FLIGHT_LOAD) : 0, FighterProfile.LIGHTNING.airframeMass), getVisualWingSweep(1f), this.pressingInterpolatedX.getValue(), this.pressingInterpolatedZ.getValue(), this.pressingInterpolatedX.getSmooth(), this.pressingInterpolatedZ.getSmooth());
        // The computed lateral and pitch commands are written into the input interpolators before
        // super.updateController reads them.
        pressingInterpolatedX.decay(controls.lateral(), 1f);
        pressingInterpolatedZ.decay(controls.pitch(), 1f);
        super.updateController();
        if (groundSupport && this.wheelContact.hasPlane() && !runwayOwnsPitch) {
            float terrainPitch = this.wheelContact.hasPlane() ? this.wheelContact.terrainPitch() : 0f;
            // Pitch becomes the terrain pitch plus an offset from F15GroundControl, using the
            // pitch difference, pitch input clamped to [-1, 1], horizontal speed and the
            // configured ground rotation speed scaled by the profile ratio.
            this.method_36457(terrainPitch + F15GroundControl.pitch(previousPitch - terrainPitch, class_3532.method_15363(this.pressingInterpolatedZ.getSmooth(), -1f, 1f), (float)horizontalSpeed, F15CConfig.get().groundRotationSpeed * FighterProfile.LIGHTNING.groundRotationRatio));
        }
        if (groundSupport && this.wheelContact.hasPlane() && !runwayOwnsPitch) {
            // Roll moves toward the terrain roll by a 0.45 factor each call.
            setZRot(FighterGroundSupport.approach(getRoll(), this.wheelContact.terrainRoll(), 0.45f));
        }
        // Applied after the parent update so the boost adds to the velocity it produced.
        this.applyAfterburnerThrust();
    }

    private void sampleWheelContact() {
        wheelContact.sample(this, FighterProfile.LIGHTNING, landingGearDeployment);
    }

    private boolean hasWheelSupport() {
        // Resamples on every call, using the current gear deployment, so each caller sees fresh
        // contact at the cost of a new sample.
        sampleWheelContact();
        return wheelContact.supported();
    }

    @Override public boolean hasVisualStoreAmmo(String ammoId) { return FighterStoreAmmo.has(field_6011.method_12789(FLIGHT_LOAD), ammoId); }
    private void updateFlightLoad() {
        FighterLoadout.Frame load = FighterLoadout.sample(this);
        // The packed load word is also read by hasVisualStoreAmmo, getTotalUpgrade and the
        // input-step choice; bits 0x4000 and 0x8000 gate parts of it.
        field_6011.method_12778(FLIGHT_LOAD, load.load());
        field_6011.method_12778(RESERVE_FUEL, load.reserveFuelState());
    }

    @Override
    public float getTotalUpgrade(VehicleStat stat) {
        float value = super.getTotalUpgrade(stat);
        // Field initializers run only after the superclass constructor, so a call made during it
        // finds wheelContact null and gets the unscaled value.
        if (wheelContact == null) return value;
        // Only ENGINE_SPEED is scaled by health; every stat then gets the loadout factor.
        if (stat == VehicleStat.ENGINE_SPEED) value *= SquadronFlight.engineScale(this.getHealth());
        float maneuverDemand = FighterLoadModel.turn(this.pressingInterpolatedX.getSmooth(), this.pressingInterpolatedZ.getSmooth());
        return value * FighterLoadout.factor(stat, field_6011.method_12789(FLIGHT_LOAD), FighterProfile.LIGHTNING, getVisualWingSweep(1f), maneuverDemand, this.method_24828(), this.method_18798().method_37268(), this.landingGearDeployment);
    }

    protected float getInputInterpolationSteps() {
        return FighterProfile.LIGHTNING.inputSteps;
    }

    @Override public float getVisualGroundCompression(float tickDelta) { return wheelContact.compression(tickDelta); }
    @Override public float getVisualWheelCompression(int wheel, float tickDelta) { return wheelContact.compression(wheel, tickDelta); }
    @Override public float getVisualNoseWheelSteer(float tickDelta) { return this.wheelContact.steering(tickDelta); }

    @Override
    public void toggleLandingGear(class_1657 rider) {
        // Toggling happens only where field_9236 is false, only for the entity returned by
        // method_5642, and at most once every 6 ticks.
        if (!this.method_37908().field_9236 && rider == this.method_5642() && this.field_6012 - this.lastGearToggleTick >= 6) {
            this.lastGearToggleTick = this.field_6012;
            boolean retracted = this.field_6011.method_12789(GEAR_RETRACTED);
            // Only retraction is checked: ground clearance is sampled up to 0.7 below the raised
            // origin, and lowering the gear is never blocked.
            if (!retracted && !EagleGearControl.canRetract(this.hasWheelSupport(), this.getGroundClearance(0.7))) {
                rider.method_7353(class_2561.method_43471("message.f15c.gear_ground_lock"), true);
                return;
            }
            this.field_6011.method_12778(GEAR_RETRACTED, !retracted);
            // The message describes the new state, so a previously retracted gear reports
            // gear_down.
            rider.method_7353(class_2561.method_43471(retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
        }
    }

    @Override
    public boolean isGearRetracted() {
        return this.field_6011.method_12789(GEAR_RETRACTED);
    }

    @Override
    public void method_48850(List<class_2945.class_7834<?>> data) {
        super.method_48850(data);
        // When gearInitialSnapshot accepts, deployment snaps to the synced gear state instead of
        // animating from the default of 1.
        if (gearInitialSnapshot.accept(method_37908().field_9236, field_6011.method_12789(GEAR_SNAPSHOT_READY))) {
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0f : 1f;
        }
    }

    @Override
    protected void method_5652(class_2487 compound) {
        super.method_5652(compound);
        // The mark key is written only when a mark is set, while the gear flag is always written.
        if (!squadronMark().isEmpty()) compound.method_10582("SquadronTail", squadronMark());
        compound.method_10556("LightningGearRetracted", isGearRetracted());
    }

    @Override
    protected void method_5749(class_2487 compound) {
        super.method_5749(compound);
        String storedMark = compound.method_10558("SquadronTail");
        // A stored mark is applied only if SquadronMark.parse accepts it; otherwise the current
        // mark is left unchanged.
        if (SquadronMark.parse(storedMark) != null) field_6011.method_12778(SQUADRON_MARK, storedMark);
        boolean retracted = compound.method_10577("LightningGearRetracted");
        field_6011.method_12778(GEAR_RETRACTED, retracted);
        // Both values are set so no gear animation plays after loading.
        landingGearDeployment = previousLandingGearDeployment = retracted ? 0f : 1f;
    }

    private double getGroundClearance(double maximumDistance) {
        // The ray starts 0.25 above the position and runs maximumDistance down, so it reaches only
        // maximumDistance − 0.25 below the position.
        class_243 origin = method_19538().method_1031(0, 0.25, 0);
        class_243 sample = origin.method_1031(0, -maximumDistance, 0);
        class_3965 hit = method_37908().method_17742(new class_3959(origin, sample, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        if (hit.method_17783() == class_239.class_240.field_1333) return Double.POSITIVE_INFINITY;
        // Clearance is measured from the position, floored at 0. Example: position y 64, hit at
        // 63.9 gives 64.25 − 63.9 − 0.25 = 0.1; with maximumDistance 0.7, anything lower than
        // 63.55 misses and returns infinity.
        return Math.max(0, origin.field_1351 - hit.method_17784().field_1351 - 0.25);
    }

    private void applyAfterburnerThrust() {
        float combined = this.getCombinedAfterburnerLevel(1.0f);
        if (combined <= 0.001f) return;

        F15CConfig config = F15CConfig.get();
        float power = this.getEnginePower();
        float baseThrust = (float)(Math.pow(power, 2.0) * this.getProperties().get(VehicleStat.ENGINE_SPEED));
        FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
        // The boost is the extra beyond base thrust: example power 1, ENGINE_SPEED 0.04,
        // multiplier 1.5, combined 1 and factor 1 give 0.04 × 0.5 = 0.02 along the nose. A
        // multiplier of 1 gives no boost.
        float boostThrust = baseThrust * (config.afterburnerThrustMultiplier - 1.0f) * combined * takeoff.thrustFactor();
        Vector3f forward = getForwardDirection().mul(boostThrust);
        // Only an upward component is scaled by the takeoff policy; a downward one is left as is.
        if (forward.y() > 0f) forward.y *= takeoff.upwardFactor();

        this.method_18799(this.method_18798().method_1031(
            forward.x(),
            forward.y(),
            forward.z()
        ));
    }

    @Override
    public float consumeFuel(float fuelUsed) {
        // The parent only sees the amount FighterDropTank.consume returns after drop tanks have
        // been drawn on.
        return super.consumeFuel(FighterDropTank.consume(this, fuelUsed, field_5974));
    }

    @Override
    public float getFuelUtilization() {
        float normal = super.getFuelUtilization();
        // Where field_9236 is set, the synced RESERVE_FUEL is used; otherwise the installed tanks
        // are read directly.
        int reserves = method_37908().field_9236
            ? field_6011.method_12789(RESERVE_FUEL)
            : FighterDropTank.fuel(FighterDropTank.installed(this));
        // Any reserve fuel reports full utilization regardless of the parent's value.
        return reserves > 0 ? 1f : normal;
    }

    @Override
    public boolean isFuelLow() {
        int reserves = method_37908().field_9236
            ? field_6011.method_12789(RESERVE_FUEL)
            : FighterDropTank.fuel(FighterDropTank.installed(this));
        // Above 900 reserve units fuel is never low; otherwise the parent decides.
        return reserves > 900 ? false : super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float base = super.getFuelConsumption();
        // Blends from 1 at no afterburner to afterburnerFuelMultiplier at full; example: level 0.5
        // with multiplier 3 gives 2.
        float multiplier = class_3532.method_16439(this.getCombinedAfterburnerLevel(1.0f), 1.0f, F15CConfig.get().afterburnerFuelMultiplier);
        return base * multiplier;
    }

    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        // Idle exhaust appears only without afterburner, every 7th tick, in particle range, above
        // 0.05 power and with positive particle density.
        if (this.isAfterburnerActive() || this.field_6012 % 7 != 0 || !this.isWithinParticleRange() || this.getEnginePower() <= 0.05F || config.exhaustParticleDensity <= 0) return;

        Matrix4f vehicleTransform = this.getVehicleTransform();
        Matrix3f normalTransform = this.getVehicleNormalTransform();
        class_243 velocity = this.method_18798();

        for (float x : new float[]{NOZZLE_X}) {
            float particleScale = 1.25F;
            // The nozzle offsets are scaled by 1.25 before being transformed into world space.
            Vector4f position = transformPosition(vehicleTransform, x * particleScale, NOZZLE_Y * particleScale, -4.8415003F * particleScale);
            Vector3f exhaust = transformVector(normalTransform, 0.0f, 0.0f, -0.055f);
            // Jitter is up to ±0.02 on x and y only.
            double jitterx = (this.field_5974.method_43058() - 0.5) * 0.04;
            double jittery = (this.field_5974.method_43058() - 0.5) * 0.04;
            this.method_37908().method_8406(
                class_2398.field_11251,
                position.x() + jitterx,
                position.y() + jittery,
                position.z(),
                exhaust.x() + velocity.field_1352,
                exhaust.y() + velocity.field_1351,
                exhaust.z() + velocity.field_1350
            );
        }
    }

    @Override
    public boolean isAfterburnerActive() {
        return this.field_6011.method_12789(AFTERBURNER);
    }

    public float getLeftAfterburnerLevel(float tickDelta) {
        return this.leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0f, 1.0f));
    }

    public float getRightAfterburnerLevel(float tickDelta) {
        return this.rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0f, 1.0f));
    }

    @Override public float getAfterburnerVisualLevel(float tickDelta) { return exhaustEnvelope.sample(EagleHandling.clamp(tickDelta, 0f, 1f)); }
    /**
     * tickDelta is clamped to [0, 1] in these getters so values outside one tick never go past the
     * stored previous and current states.
     */
    @Override public float getAfterburnerVisualLength(float tickDelta) { return class_3532.method_16439(EagleHandling.clamp(tickDelta, 0f, 1f), previousVisualBurnerLength, visualBurnerLength); }
    @Override public float getLandingGearDeployment(float tickDelta) { return class_3532.method_16439(EagleHandling.clamp(tickDelta, 0f, 1f), previousLandingGearDeployment, landingGearDeployment); }
    @Override public float getWheelRotation(float tickDelta, float radius) { return wheelDynamics.rotation(0, tickDelta, radius); }
    @Override public float getVisualWheelRotation(int wheel, float tickDelta, float radius) { return wheelDynamics.rotation(wheel, tickDelta, radius); }
    @Override public float getVisualCanopyOpening(float tickDelta) { return canopyActuator.opening(tickDelta); }
    @Override public float getVisualCanopyLift(float tickDelta) { return canopyActuator.lift("f35", tickDelta); }
    @Override public float getVisualCanopyTravel(float tickDelta) { return canopyActuator.travel(tickDelta); }
    @Override public float getVisualRollControl(float tickDelta) { return visualRollControl.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f)); }
    @Override public float getVisualPitchControl(float tickDelta) { return visualPitchControl.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f)); }
    @Override public float getVisualRudderControl(float tickDelta) { return visualRudderControl.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f)); }
    private float getCombinedAfterburnerLevel(float tickDelta) {
        return (this.getLeftAfterburnerLevel(tickDelta) + this.getRightAfterburnerLevel(tickDelta)) * 0.5f;
    }

    protected class_3414 getEngineStartSound() {
        // The start sound plays only when engine sounds are enabled with a positive volume; the
        // running engine sound is always silence and its volume is 0.
        return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0.0f ? ModernFightersSounds.START.get() : ModernFightersSounds.SILENCE.get();
    }

    protected class_3414 getEngineSound() {
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        return 0f;
    }

    protected float getEnginePitch() {
        // Example: idle power 0 gives 0.48, full power without burner 0.80, and full power with
        // full burner 0.92.
        return 0.48f + this.getEnginePower() * 0.32f + this.getCombinedAfterburnerLevel(1.0f) * 0.12f;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.LIGHTNING.engineSpoolSteps;
    }

    protected float getBaseTrailWidth(Matrix4f vehicleTransform, int trailId, TrailDescriptor trail) {
        // No trail is drawn on the wheels or within 1.0 of the ground, with clearance sampled up
        // to 1.5.
        if (hasWheelSupport() || getGroundClearance(1.5) < 1.0) return 0f;
        double speed = Math.max(this.method_18798().method_1033(), this.getSpeedVector().method_1033());
        // Uses the larger of the two speed measures; the smoothing argument crosses 0 at speed
        // 0.80 and reaches 1 at 1.35, before scaling by 0.65.
        return EagleHandling.smooth(((float)speed - 0.80f) / 0.55f) * 0.65f;
    }

    public double getZoom() {
        return FighterProfile.LIGHTNING.cameraDistance;
    }

}
