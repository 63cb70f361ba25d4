/*
 * Aircraft-mounted rocket pod that launches rocket entities under one of three MissileProfile
 * rules: unguided salvos, guided shots that need a homing lock, and coordinate-guided shots that
 * fire only through launchCoordinateConfirmed. A launch passes from fire (called directly or
 * wrapped by launchCoordinateConfirmed, which raises coordinateApproved around it) through the
 * selection and guidance checks, then spendRounds, then launchRound, which builds the projectile
 * with getBullet. The extra rounds of a salvo are held in queuedRounds, queuedDirection and
 * queueDelay, and tick releases them one at a time on the server. nextSecondaryTick is a per-pod
 * throttle that clientFireSelected sets and getCooldown reports.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.cobalt.network.NetworkHandler;
import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.misc.WeaponMount;
import immersive_aircraft.entity.weapon.HeavyCrossbow;
import immersive_aircraft.network.s2c.FireResponse;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_7923;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

import org.joml.Matrix3f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Aircraft-side rocket pod with separately chosen unguided, guided, and coordinate-guided firing rules. */
public final class RocketPodWeapon extends HeavyCrossbow {
    /**
     * Fixed at construction; decides the launch speed, the inaccuracy, the number of rounds per
     * trigger and which guidance checks fire applies.
     */
    private final MissileProfile profile;
    /**
     * One-entry map from the ammunition item's registry id string to 1, used only for the
     * inherited ammo check on vehicles without an inventory.
     */
    private final Map<String, Integer> ammunition;
    private final class_1792 ammunitionItem;
    /**
     * coordinateApproved is true only while launchCoordinateConfirmed runs;
     * coordinateLaunchSucceeded lets fire report back that a coordinate round was paid for and
     * launched.
     */
    private boolean coordinateApproved, coordinateLaunchSucceeded;
    /**
     * Rounds still owed by the current salvo and ticks until the next one; while queuedRounds is
     * above zero, new triggers are ignored.
     */
    private int queuedRounds, queueDelay;
    private Vector3f queuedDirection;
    /**
     * Vehicle tick from which clientFireSelected may request this pod again; it also lengthens
     * getCooldown.
     */
    private int nextSecondaryTick;

    public RocketPodWeapon(VehicleEntity entity, class_1799 weapon, WeaponMount mount, int itemIndex, MissileProfile profile) {
        // Guided and coordinate-guided profiles pass 1.12 and zero inaccuracy; unguided profiles
        // pass 2.35 and the configured inaccuracy.
        super(entity, weapon, mount, itemIndex,
                profile.guided() || profile.coordinateGuided() ? 1.12f : 2.35f,
                profile.guided() || profile.coordinateGuided() ? 0f : (float) AerialRocketsAddon.CONFIG.unguidedInaccuracy);
        this.profile = profile;
        this.ammunitionItem = profile.ammunitionItem();
        this.ammunition = Map.of(class_7923.field_41178.method_10221(ammunitionItem).toString(), 1);
    }

    public MissileProfile profile() { return profile; }

    /**
     * Returns true when the press was handled, meaning a matching pod exists or the coordinate
     * screen opened. The fire request itself goes out only if at least one matching pod is off its
     * throttle.
     */
    public static boolean clientFireSelected(InventoryVehicleEntity vehicle, class_1297 passenger) {
        // Client-side pre-checks before requesting a fire; the server validates the launch again.
        if (vehicle.method_5642() != passenger || !(passenger instanceof class_1657 player)
                || !AerialRocketsNetworking.canControl(player, vehicle)) return false;
        var selected = WeaponSelection.current(vehicle);
        if (selected == null) return false;
        // The coordinate profile never fires from this key; it opens the launch screen instead,
        // and the press counts as handled.
        if (selected == MissileProfile.COORDINATE) {
            CoordinateLaunchScreen.open(vehicle);
            return true;
        }
        boolean found = false, ready = false;
        for (var group : vehicle.getWeapons().values()) {
            for (var weapon : group) {
                if (weapon instanceof RocketPodWeapon pod && pod.profile == selected) {
                    found = true;
                    // Each matching pod allows one request per 20 ticks. For example, a press at
                    // tick 100 blocks the next until tick 120. Every ready pod is covered by a
                    // single network request.
                    if (vehicle.field_6012 >= pod.nextSecondaryTick) {
                        pod.nextSecondaryTick = vehicle.field_6012 + 20;
                        ready = true;
                    }
                }
            }
        }
        if (ready) AerialRocketsClientNetworking.fireSelected(selected);
        return found;
    }

    @Override
    public float getCooldown() {
        // Returns the cooldown in seconds as the larger of the inherited value and the remaining
        // throttle ticks divided by 20; for example, 10 ticks left gives 0.5.
        return Math.max(super.getCooldown(), Math.max(0, nextSecondaryTick - getEntity().field_6012) / 20f);
    }

    @Override
    protected boolean spentAmmo(Map<String, Integer> ignored, int required) {
        // The inherited ammo map is ignored, and at least one round of this pod's own item is
        // always charged.
        return spendRounds(Math.max(1, required));
    }

    /**
     * Checks the combined count in the vehicle and the player pilot before taking anything, so a
     * shortfall removes no items. Creative pilots pay nothing.
     */
    private boolean spendRounds(int required) {
        if (getEntity().isPilotCreative()) return true;
        var pilot = getEntity().method_5642();
        // A vehicle without an inventory falls back to the inherited check, using the one-entry
        // ammunition map.
        if (!(getEntity() instanceof InventoryVehicleEntity vehicle)) return super.spentAmmo(ammunition, required);
        int available = AircraftLoadout.count(vehicle.getInventory(), ammunitionItem)
                + (pilot instanceof class_1657 controller ? AircraftLoadout.count(controller.method_31548(), ammunitionItem) : 0);
        if (available < required) {
            if (pilot instanceof class_1657 controller) CombatStatus.send(controller, 37);
            return false;
        }
        int remaining = consumeFrom(vehicle.getInventory(), required);
        // The vehicle inventory is drained first. For example, needing 3 rounds with 2 in the
        // vehicle takes those 2, then 1 from the pilot.
        if (remaining > 0 && pilot instanceof class_1657 controller) remaining = consumeFrom(controller.method_31548(), remaining);
        if (remaining > 0) return false;
        // The reload sound plays only after the full amount has been taken.
        getEntity().method_5783(AerialRocketsAddon.RELOAD.get(), 0.52f, 0.9f);
        return true;
    }

    /**
     * Walks the slots in order, taking from each stack of the ammunition item until nothing is
     * owed, and returns how much is still owed.
     */
    private int consumeFrom(class_1263 inventory, int remaining) {
        for (int slot = 0; slot < inventory.method_5439() && remaining > 0; ++slot) {
            var stack = inventory.method_5438(slot);
            if (stack.method_7960() || stack.method_7909() != ammunitionItem) continue;
            int used = Math.min(remaining, stack.method_7947());
            stack.method_7934(used);
            remaining -= used;
            // The container is marked changed after each slot it takes from.
            inventory.method_5431();
        }
        return remaining;
    }

    public class_3414 getSound() { return AerialRocketsAddon.LAUNCH.get(); }

    /**
     * On the server, each time queueDelay runs out one queued round fires, and the delay resets to
     * at least one tick even if the config is zero or negative. Guided pods also refresh and sync
     * their lock every tick while their profile is selected, or always when the vehicle has no
     * inventory.
     */
    @Override public void tick() {
        super.tick();
        if (!getEntity().method_37908().field_9236 && queuedRounds > 0) {
            if (queueDelay > 0) --queueDelay;
            if (queueDelay <= 0 && queuedDirection != null) {
                // A copy is passed so the stored salvo direction stays the same for later rounds.
                launchRound(new Vector3f(queuedDirection));
                --queuedRounds;
                queueDelay = Math.max(1, AerialRocketsAddon.CONFIG.rippleDelayTicks);
                if (queuedRounds == 0) queuedDirection = null;
            }
        }
        if (profile.guided() && (!(getEntity() instanceof InventoryVehicleEntity vehicle)
                || WeaponSelection.current(vehicle) == profile)) {
            var lock = HomingLockManager.update(getEntity(), profile);
            AerialRocketsNetworking.syncLock(getEntity(), profile, lock);
        }
    }

    /**
     * Server-only trigger. It rejects directions that are non-finite or nearly zero, pods whose
     * profile is not selected (unless a coordinate launch is approved), and triggers that arrive
     * during an unfinished salvo.
     */
    public void fire(Vector3f direction) {
        if (getEntity().method_37908().field_9236
                || !Float.isFinite(direction.x()) || !Float.isFinite(direction.y())
                || !Float.isFinite(direction.z()) || direction.lengthSquared() < 0.00000001f) return;
        if (!coordinateApproved && getEntity() instanceof InventoryVehicleEntity selectedVehicle
                && WeaponSelection.current(selectedVehicle) != profile) return;
        if (queuedRounds > 0) return;
        // A coordinate profile fires only inside an approved launch, with a server player pilot
        // who can control the vehicle and no target error. A nonzero error is sent to the pilot as
        // 64 plus the error.
        if (profile.coordinateGuided()) {
            if (!coordinateApproved) return;
            if (!(getEntity() instanceof InventoryVehicleEntity vehicle)
                    || !(vehicle.method_5642() instanceof class_3222 pilot)
                    || !AerialRocketsNetworking.canControl(pilot, vehicle)) return;
            int error = CoordinateTargets.launchError(vehicle);
            if (error != 0) {
                CombatStatus.send(pilot, 64 + error);
                return;
            }
        }
        // A guided profile refreshes its lock here and refuses to launch, spending nothing, unless
        // HomingLockManager allows the launch.
        if (profile.guided()) {
            var lock = HomingLockManager.update(getEntity(), profile);
            if (!HomingLockManager.canLaunch(getEntity(), profile, lock)) {
                if (getEntity().method_5642() instanceof class_1657 pilot) CombatStatus.send(pilot, 36);
                return;
            }
        }
        // The whole salvo is paid up front, then the first round flies at once and the rest are
        // queued. For example, PAIR spends 2, launches 1 and leaves queuedRounds at 1 for tick.
        int rounds = roundsPerTrigger();
        if (!spendRounds(rounds)) return;
        // Set after payment and before the launch, so launchCoordinateConfirmed can tell a paid
        // launch from an early return.
        coordinateLaunchSucceeded = profile == MissileProfile.COORDINATE;
        var first = new Vector3f(direction).normalize();
        launchRound(new Vector3f(first));
        queuedRounds = rounds - 1;
        queuedDirection = queuedRounds > 0 ? first : null;
        queueDelay = Math.max(1, AerialRocketsAddon.CONFIG.rippleDelayTicks);
    }

    /** Fires a confirmed coordinate launch along the live barrel axis. */
    boolean launchCoordinateConfirmed(class_3222 pilot) {
        // Raises coordinateApproved only for the single fire call and clears both flags in
        // finally, so no later trigger inherits the approval. Returns whether that call paid for
        // and launched a round.
        if (profile != MissileProfile.COORDINATE
                || !(getEntity() instanceof InventoryVehicleEntity vehicle)
                || !AerialRocketsNetworking.canControl(pilot, vehicle)) return false;
        coordinateApproved = true;
        coordinateLaunchSucceeded = false;
        try {
            // Local +Z is rotated by the mount transform and then by the vehicle's normal
            // transform to give the barrel direction in world space.
            var direction = new Vector3f(0, 0, 1);
            direction.mul(new Matrix3f(getMount().transform()));
            direction.mul(vehicle.getVehicleNormalTransform());
            fire(direction);
            return coordinateLaunchSucceeded;
        } finally {
            coordinateApproved = false;
            coordinateLaunchSucceeded = false;
        }
    }

    /**
     * Guided pods, coordinate pods and pods on vehicles without an inventory fire one round.
     * Unguided pods follow the vehicle's fire mode, and RIPPLE uses the configured salvo size.
     */
    private int roundsPerTrigger() {
        if (profile.guided() || profile.coordinateGuided() || !(getEntity() instanceof InventoryVehicleEntity vehicle)) return 1;
        return switch (FireModeSelection.current(vehicle)) {
            case SINGLE -> 1;
            case PAIR -> 2;
            case RIPPLE -> AerialRocketsAddon.CONFIG.unguidedSalvoSize;
        };
    }

    /**
     * The muzzle is the barrel offset carried through the mount and vehicle transforms, then
     * pushed along the direction by the barrel length (1.72).
     */
    private void launchRound(Vector3f direction) {
        var entity = getEntity();
        var transform = getBarrelOffset();
        transform.mul(getMount().transform());
        transform.mul(entity.getVehicleTransform());
        var speed = entity.getSpeedVector();
        float length = getBarrelLength();
        transform.add(direction.x() * length, direction.y() * length, direction.z() * length, 0);
        var bullet = getBullet(entity, new Vector4f(transform), new Vector3f(direction));
        // The rocket's velocity gains the vehicle's speed vector, so it leaves relative to the
        // moving aircraft.
        bullet.method_18799(bullet.method_18798().method_1019(speed));
        entity.method_37908().method_8649(bullet);
        // Tracking players receive the muzzle position and a particle velocity of a quarter of the
        // direction plus the vehicle's speed.
        var particleVelocity = new Vector3f(direction).mul(0.25f).add((float) speed.field_1352, (float) speed.field_1351, (float) speed.field_1350);
        NetworkHandler.sendToTrackingPlayers(new FireResponse(new Vector4f(transform), particleVelocity), entity);
        // The launch pitch varies randomly between 0.94 and 1.04.
        entity.method_5783(getSound(), 1.15f, 0.94f + ThreadLocalRandom.current().nextFloat() * 0.1f);
    }

    /**
     * Passes the client action on only for the currently selected, non-coordinate profile, and
     * only when ControllerFireCompatibility reports that it owns the aircraft fire input.
     */
    @Override public void clientFire(int action) {
        if (!profile.coordinateGuided() && ControllerFireCompatibility.ownsAircraftFireInput()
                && (!(getEntity() instanceof InventoryVehicleEntity vehicle)
                        || WeaponSelection.current(vehicle) == profile)) super.clientFire(action);
    }

    protected float getBarrelLength() { return 1.72f; }
    protected int getBulletCount() { return 1; }

    /**
     * Creates the rocket with zero damage and this profile, places it at the muzzle, ties it to
     * the pilot and the vehicle, and shoots it with the pod's velocity and inaccuracy. Coordinate
     * rounds take the vehicle's current target block, and guided rounds take the locked target if
     * a lock exists.
     */
    protected class_1297 getBullet(class_1297 shooter, Vector4f transform, Vector3f direction) {
        var rocket = AerialRocketsAddon.ROCKET.get().method_5883(getEntity().method_37908());
        if (rocket == null) throw new IllegalStateException("Could not create Homing Missiles projectile");
        rocket.setDamage(0);
        rocket.setProfile(profile);
        rocket.method_5814(transform.x(), transform.y(), transform.z());
        rocket.method_7432(getEntity().method_5642());
        rocket.setSourceVehicle(getEntity());
        rocket.method_7485(direction.x(), direction.y(), direction.z(), getVelocity(), getInaccuracy());
        if (profile.coordinateGuided() && getEntity() instanceof InventoryVehicleEntity vehicle) {
            var target = CoordinateTargets.current(vehicle);
            if (target != null) rocket.setCoordinateTarget(target.block());
        }
        if (profile.guided()) {
            var lock = HomingLockManager.update(getEntity(), profile);
            if (lock.locked()) rocket.setHomingTarget(lock.target());
        }
        return rocket;
    }
}
