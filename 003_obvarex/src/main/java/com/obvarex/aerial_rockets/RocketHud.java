/*
 * Provides the pilot's rocket HUD on the client. Called from the HUD render callback, it draws the
 * shared flight HUD and then an impact crosshair. Its static initializer registers rows
 * as the "homing" provider with SharedFlightHud. The public tick method advances lock warnings,
 * combat feedback and coordinate flight state and drives the lock audio; with no piloted vehicle
 * it clears the row cache and all audio. rows builds status lines through a static per-vehicle
 * cache. Each line is a map of text, ARGB colour and a priority, where a higher number means a
 * more urgent line, such as 120 for an inbound missile.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_1792;

public final class RocketHud {
    /**
     * Shared row cache; tick empties it whenever the player is not piloting a vehicle.
     */
    private static final HudPresentationCache.Rows<InventoryVehicleEntity> DISPLAY = new HudPresentationCache.Rows<>();
    /**
     * The colours are ARGB with full alpha, as the leading FF shows.
     */
    private static final int TEXT = 0xFFE1E7E9;
    private static final int MUTED = 0xFFA5B5C1;
    private static final int GREEN = 0xFF88C9A2;
    private static final int AMBER = 0xFFE0C576;
    private static final int RED = 0xFFF08B8B;

    static {
        // Runs once, when RocketHud is first initialized, so the provider exists only after
        // something has touched this class.
        SharedFlightHud.registerProvider("homing", RocketHud::rows);
    }

    private RocketHud() {
    }

    public static void draw(final class_332 graphics) {
        // The shared HUD is drawn first, so the impact crosshair ends up on top of it.
        SharedFlightHud.render(graphics);
        drawImpactPredictor(graphics);
    }

    /**
     * Returns a vehicle only when a player and a world exist, the player is alive, and the player
     * is the controlling passenger of an InventoryVehicleEntity. Passengers who are not piloting
     * get null.
     */
    private static InventoryVehicleEntity pilotedVehicle() {
        final class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null || !client.field_1724.method_5805()) return null;
        return client.field_1724.method_5854() instanceof final InventoryVehicleEntity vehicle
                && vehicle.method_5642() == client.field_1724 ? vehicle : null;
    }

    public static void tick() {
        TargetLockWarning.tick();
        CombatFeedback.tick();
        CoordinateFlightHud.tick();
        final InventoryVehicleEntity vehicle = pilotedVehicle();
        // Leaving the vehicle drops the cached rows and all warning and seeker audio, and skips
        // the lock update.
        if (vehicle == null) {
            DISPLAY.clear();
            HomingLockAudio.clear();
            return;
        }
        final MissileProfile profile = WeaponSelection.current(vehicle);
        // Only guided profiles update the lock manager. STANDARD and COORDINATE, or no selected
        // weapon, just silence the seeker tone.
        if (profile != null && profile.guided()) {
            final HomingLockManager.LockSnapshot lock = HomingLockManager.update(vehicle, profile);
            HomingLockAudio.update(vehicle, lock);
        } else {
            HomingLockAudio.clearSeeker();
        }
        final IncomingMissileTracker.Threat threat = IncomingMissileTracker.findPriority(vehicle);
        HomingLockAudio.updateWarning(vehicle, threat);
        // The tracking tone gets a warning only when no inbound missile exists, so the missile
        // alert always takes precedence over being tracked.
        HomingLockAudio.updateTrackingWarning(vehicle,
                threat == null ? TargetLockWarning.current(vehicle) : null);
    }

    public static List<Map<String, Object>> rows() {
        // An empty list means no rows at all: the HUD is disabled in config or the player is
        // outside the aircraft context.
        if (!AerialRocketsAddon.CONFIG.hudEnabled || !AerialRocketsControls.aircraftContext()) return List.of();
        final InventoryVehicleEntity vehicle = pilotedVehicle();
        if (vehicle == null) return List.of();
        final HomingClientPreferences preferences = HomingClientPreferences.get();
        // Packs the two preferences into bits: detailedHud is bit 0 and telemetry is bit 1, so
        // both on gives 3. The cache receives this number together with the vehicle and the
        // world's game time, with buildRows as the builder.
        final int preferenceFlags = (preferences.detailedHud ? 1 : 0)
                | (preferences.telemetry ? 2 : 0);
        return DISPLAY.get(vehicle, vehicle.method_37908().method_8510(), preferenceFlags,
                RocketHud::buildRows);
    }

    /**
     * Builds up to five rows, in order: threat or enemy-lock warning, loadout, feedback or weapon
     * status, and telemetry.
     */
    private static List<Map<String, Object>> buildRows(final InventoryVehicleEntity vehicle) {
        final List<Map<String, Object>> rows = new ArrayList<>(2);
        final MissileProfile profile = WeaponSelection.current(vehicle);
        final IncomingMissileTracker.Threat threat = IncomingMissileTracker.findPriority(vehicle);
        // An inbound missile replaces the lock warning. It names the recommended countermeasure,
        // or EVADE when there is none, at the top priority of 120.
        if (threat != null) {
            final String counter = threat.recommendedCountermeasure() == null ? "EVADE"
                    : threat.recommendedCountermeasure().name();
            rows.add(row(SharedFlightHudPolicy.inboundLabel(threat.timeToImpactSeconds(), counter),
                    RED, 120));
        } else {
            final TargetLockWarning.Warning warning = TargetLockWarning.current(vehicle);
            // A warning in the SEARCHING phase shows nothing; LOCKED shows ENEMY LOCK and any
            // other phase shows BEING TRACKED.
            if (warning != null && warning.phase() != HomingLockManager.LockPhase.SEARCHING) {
                rows.add(row(warning.phase() == HomingLockManager.LockPhase.LOCKED
                        ? "ENEMY LOCK" : "BEING TRACKED", AMBER, 105));
            }
        }
        final boolean dispenser = CountermeasureSystem.hasDispenser(vehicle);
        final boolean creative = vehicle.isPilotCreative();
        // Creative pilots skip the count and see an infinity sign. Their ammunition stays 0, but
        // the NO AMMUNITION check below excludes creative pilots.
        final int ammunition = profile == null || creative ? 0 : count(vehicle, profile.ammunitionItem());
        String loadout = profile == null ? "" : profile.hudName() + "  "
                + (creative ? "∞" : ammunition);
        if (dispenser) {
            // With a dispenser, the loadout reads, for example, "AIR  3  ·  F 2  C 0". Without a
            // selected profile it starts directly at "F".
            loadout += (loadout.isEmpty() ? "" : "  ·  ") + "F "
                    + stock(vehicle, AerialRocketsAddon.FLARE_CARTRIDGE.get()) + "  C "
                    + stock(vehicle, AerialRocketsAddon.CHAFF_CARTRIDGE.get());
        }
        if (!loadout.isEmpty()) rows.add(row(loadout, TEXT, 45));
        final CombatFeedback.Snapshot feedback = CombatFeedback.current();
        // A pending combat feedback message takes the place of the whole weapon-status row.
        if (feedback != null) {
            rows.add(row(feedback.text(), feedback.color(), feedback.priority()));
        } else if (profile != null) {
            if (!creative && ammunition == 0) {
                rows.add(row("NO AMMUNITION", RED, 80));
            } else if (profile.coordinateGuided()) {
                final CoordinateNetworking.FlightState flight = CoordinateFlightHud.latest(vehicle);
                final CoordinateTargets.Target target = CoordinateTargets.current(vehicle);
                if (flight != null) {
                    // An outcome value of 2 colours the flight label amber; any other value shows
                    // it muted.
                    rows.add(row(CoordinateFlightHud.label(flight), flight.outcome() == 2 ? AMBER : MUTED, 55));
                } else if (target != null) {
                    // The distance runs from the vehicle's position to the centre of the target
                    // block.
                    final double distance = vehicle.method_19538().method_1022(target.block().method_46558());
                    // The checks run in order: beyond the client range, then below the configured
                    // minimum, and only then the ready line, which appears only on the detailed
                    // HUD.
                    if (distance > CoordinateTargets.clientRange(vehicle)) {
                        rows.add(row("OUT OF RANGE", AMBER, 55));
                    } else if (distance < AerialRocketsAddon.CONFIG.coordinateMinimumRange) {
                        rows.add(row("TARGET TOO CLOSE", AMBER, 55));
                    } else if (HomingClientPreferences.get().detailedHud) {
                        rows.add(row("COORDINATES READY · " + Math.round(distance) + " b", GREEN, 50));
                    }
                } else if (HomingClientPreferences.get().detailedHud) {
                    rows.add(row("NO COORDINATE TARGET", MUTED, 50));
                }
            } else if (profile.guided()) {
                // Reads the lock through HomingLockManager.update, the same call tick makes for
                // guided profiles.
                final HomingLockManager.LockSnapshot lock = HomingLockManager.update(vehicle, profile);
                if (lock.target() != null) {
                    // LOCKED if locked, OBSCURED when the signal is at or below zero, otherwise
                    // ACQUIRING. The distance is rounded to whole blocks, for example "LOCKED ·
                    // 143 b".
                    final String state = lock.locked() ? "LOCKED"
                            : lock.signal() <= 0.0F ? "OBSCURED" : "ACQUIRING";
                    final String targetName = lock.target().method_5477().getString();
                    String text = state + " · " + Math.round(vehicle.method_5739(lock.target())) + " b";
                    if (HomingClientPreferences.get().detailedHud) {
                        text += " · " + targetName
                                + " · " + LaunchEnvelope.assess(vehicle, lock).label();
                    }
                    rows.add(row(text, lock.locked() ? GREEN : AMBER, 55));
                }
            } else if (HomingClientPreferences.get().detailedHud) {
                rows.add(row(FireModeSelection.current(vehicle).hudLabel(), MUTED, 50));
            }
        }
        if (HomingClientPreferences.get().telemetry) {
            final MissileTelemetry.Snapshot data = MissileTelemetry.latest(vehicle);
            if (data != null) rows.add(row(data.motorPhase().name() + " · "
                    + data.seekerState().name(), MUTED, 52));
        }
        return rows;
    }

    private static Map<String, Object> row(final String text, final int color, final int priority) {
        // Map.of rejects null keys and values, so every row needs non-null text.
        return Map.of("text", text, "color", color, "priority", priority);
    }

    private static int count(final InventoryVehicleEntity vehicle, final class_1792 item) {
        return CountermeasureSystem.count(vehicle, item);
    }

    private static String stock(final InventoryVehicleEntity vehicle, final class_1792 item) {
        // Creative pilots always see an infinity sign instead of a cartridge count.
        return vehicle.isPilotCreative() ? "∞" : Integer.toString(count(vehicle, item));
    }

    private static void drawImpactPredictor(final class_332 graphics) {
        final class_310 client = class_310.method_1551();
        // No crosshair when the HUD or the predictor is disabled in config, when the option flag
        // field_1842 is set, when field_1755 is non-null, or outside the aircraft context.
        if (!AerialRocketsAddon.CONFIG.hudEnabled || !AerialRocketsAddon.CONFIG.showImpactPredictor
                || client.field_1690.field_1842 || client.field_1755 != null
                || !AerialRocketsControls.aircraftContext()) return;
        final InventoryVehicleEntity vehicle = pilotedVehicle();
        // Only unguided STANDARD rockets get an impact predictor.
        if (vehicle == null || WeaponSelection.current(vehicle) != MissileProfile.STANDARD) return;
        final RocketImpactPredictor.Prediction prediction = RocketImpactPredictor.predict(vehicle);
        if (prediction == null) return;
        final HudProjection.ScreenPoint point = HudProjection.project(client.field_1773.method_19418(),
                prediction.position(), graphics.method_51421(), graphics.method_51443(), 12);
        if (point.onScreen()) {
            // Two filled rectangles form a plus sign: a 7-pixel horizontal bar from x-3 to x+4 and
            // a 7-pixel vertical bar from y-3 to y+4.
            graphics.method_25294(point.x() - 3, point.y(), point.x() + 4, point.y() + 1, AMBER);
            graphics.method_25294(point.x(), point.y() - 3, point.x() + 1, point.y() + 4, AMBER);
        }
    }
}
