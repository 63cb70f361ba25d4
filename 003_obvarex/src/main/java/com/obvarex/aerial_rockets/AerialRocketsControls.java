/*
 * Turns aircraft weapon keys and mouse buttons into client actions while the local player is
 * controlling an InventoryVehicleEntity. register creates eight bindings. input marks matching
 * presses as bits in pendingActions, and tick reads those bits once at the end of each client tick
 * to cycle weapons, fire, cycle targets or fire mode, deploy countermeasures or open help. Shared
 * static flags carry state between the two paths: heldFire and coordinateFireLatched follow the
 * fire key across press and release, and helpRequested defers the help screen to tick. register
 * must run first, since input and tick return early while fireMissiles is null.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.class_3675;

import immersive_aircraft.entity.InventoryVehicleEntity;

import java.lang.reflect.Method;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1297;

import org.lwjgl.glfw.GLFW;

public final class AerialRocketsControls {
    /**
     * Every binding stays null until register runs, and the null checks on fireMissiles stand in
     * for all of them.
     */
    private static class_304 fireMissiles;
    private static class_304 cycleTarget;
    private static class_304 cycleSeeker;
    private static class_304 cycleFireMode;
    private static class_304 deploySmartCountermeasure;
    private static class_304 deployFlares;
    private static class_304 deployChaff;
    private static class_304 helpKey;
    /**
     * Holds one bit per position in actions(); pressing cycleFireMode at index 3 sets 1 << 3 = 8.
     * input never sets bit 7, because help goes through helpRequested instead.
     */
    private static int pendingActions;
    /**
     * Stays true from the fire key's press through its repeats until release, so tick fires on
     * every tick while the key is held.
     */
    private static boolean heldFire;
    /**
     * Keeps the coordinate launch screen from reopening on every tick while fire is held; pressing
     * or releasing fire clears it.
     */
    private static boolean coordinateFireLatched;
    private static boolean helpRequested;
    /**
     * The class lookup runs once only; if it fails, remoteCameraMethod stays null and remoteCamera
     * always answers false.
     */
    private static boolean cameraChecked;
    private static Method remoteCameraMethod;

    public static void register() {
        fireMissiles = new class_304("key.aerial_rockets.fire_missiles", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Z, "key.categories.aerial_rockets");
        cycleTarget = new class_304("key.aerial_rockets.cycle_target", class_3675.class_307.field_1668, GLFW.GLFW_KEY_M, "key.categories.aerial_rockets");
        cycleSeeker = new class_304("key.aerial_rockets.cycle_seeker", class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, "key.categories.aerial_rockets");
        cycleFireMode = new class_304("key.aerial_rockets.cycle_fire_mode", class_3675.class_307.field_1668, GLFW.GLFW_KEY_N, "key.categories.aerial_rockets");
        deploySmartCountermeasure = new class_304("key.aerial_rockets.deploy_smart_countermeasure", class_3675.class_307.field_1668, GLFW.GLFW_KEY_PERIOD, "key.categories.aerial_rockets");
        deployFlares = new class_304("key.aerial_rockets.deploy_flares", class_3675.class_307.field_1668, GLFW.GLFW_KEY_V, "key.categories.aerial_rockets");
        deployChaff = new class_304("key.aerial_rockets.deploy_chaff", class_3675.class_307.field_1668, GLFW.GLFW_KEY_COMMA, "key.categories.aerial_rockets");
        helpKey = new class_304("key.aerial_rockets.help", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F6, "key.categories.aerial_rockets");
        // Preferences load here, before any binding is registered, so they are present before the
        // first tick.
        HomingClientPreferences.load();
        KeyBindingHelper.registerKeyBinding(helpKey);
        KeyBindingHelper.registerKeyBinding(fireMissiles);
        KeyBindingHelper.registerKeyBinding(cycleTarget);
        KeyBindingHelper.registerKeyBinding(cycleSeeker);
        KeyBindingHelper.registerKeyBinding(cycleFireMode);
        KeyBindingHelper.registerKeyBinding(deploySmartCountermeasure);
        KeyBindingHelper.registerKeyBinding(deployFlares);
        KeyBindingHelper.registerKeyBinding(deployChaff);
    }

    /**
     * Returns true only when the player exists, method_5805 is true, field_1755 is null, no remote
     * guidance is active, and the ridden InventoryVehicleEntity returns the player itself from
     * method_5642.
     */
    public static boolean aircraftContext() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || !client.field_1724.method_5805() || client.field_1755 != null || remoteCamera()) {
            return false;
        }
        return client.field_1724.method_5854() instanceof InventoryVehicleEntity vehicle && vehicle.method_5642() == client.field_1724;
    }

    private static boolean remoteCamera() {
        if (!cameraChecked) {
            cameraChecked = true;
            try {
                remoteCameraMethod = Class.forName("net.codex.guidedairstrike.client.GuidanceClientController")
                        .getMethod("isGuiding");
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Optional extension is not installed.
            }
        }
        try {
            // Invokes the static isGuiding on every call; any reflective or linkage failure counts
            // as not guiding.
            return remoteCameraMethod != null && Boolean.TRUE.equals(remoteCameraMethod.invoke(null));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * The array order sets the index used both for pendingActions bits and for available, so
     * reordering it changes what each bit means. A new array is built on every call.
     */
    private static class_304[] actions() {
        return new class_304[] {
                fireMissiles,
                cycleTarget,
                cycleSeeker,
                cycleFireMode,
                deploySmartCountermeasure,
                deployFlares,
                deployChaff,
                helpKey
        };
    }

    /**
     * A binding whose action does not apply is skipped in input, so its key passes through
     * unconsumed. For example, index 1 needs a guided or coordinateGuided weapon, index 3 needs
     * STANDARD, and indexes 4 to 6 need a dispenser.
     */
    private static boolean available(int index, InventoryVehicleEntity vehicle) {
        MissileProfile weapon = WeaponSelection.current(vehicle);
        return switch (index) {
            case 0, 2 -> weapon != null;
            case 1 -> weapon != null && (weapon.guided() || weapon.coordinateGuided());
            case 3 -> weapon == MissileProfile.STANDARD;
            case 4, 5, 6 -> CountermeasureSystem.hasDispenser(vehicle);
            default -> true;
        };
    }

    public static boolean handleKey(long window, int key, int scanCode, int action) {
        return input(window, key, scanCode, action, false);
    }

    public static boolean handleMouse(long window, int button, int action) {
        // Mouse buttons carry no scan code, so 0 is passed and matching goes through method_1433
        // instead.
        return input(window, button, 0, action, true);
    }

    private static boolean input(long window, int code, int scanCode, int action, boolean mouse) {
        class_310 client = class_310.method_1551();
        if (window != client.method_22683().method_4490() || fireMissiles == null) {
            return false;
        }
        // A fire release is handled before the context check, so leaving the aircraft with the key
        // held cannot leave heldFire stuck at true.
        if (action == GLFW.GLFW_RELEASE && (mouse ? fireMissiles.method_1433(code) : fireMissiles.method_1417(code, scanCode))) {
            heldFire = false;
            coordinateFireLatched = false;
        }
        if (!aircraftContext()) {
            return false;
        }
        InventoryVehicleEntity vehicle = (InventoryVehicleEntity) client.field_1724.method_5854();
        class_304[] actions = actions();
        for (int index = 0; index < actions.length; index++) {
            class_304 binding = actions[index];
            if (binding == null || !available(index, vehicle)) {
                continue;
            }
            if (mouse ? binding.method_1433(code) : binding.method_1417(code, scanCode)) {
                // Only a press sets bit 0 and clears the latch; a repeat just keeps heldFire true.
                if (index == 0) {
                    if (action == GLFW.GLFW_PRESS) {
                        coordinateFireLatched = false;
                    }
                    heldFire = action != GLFW.GLFW_RELEASE;
                    if (action == GLFW.GLFW_PRESS) {
                        pendingActions |= 1;
                    }
                } else if (action == GLFW.GLFW_PRESS) {
                    // Help is handled in tick, where it takes priority over every other action.
                    if (index == 7) {
                        helpRequested = true;
                    } else {
                        pendingActions |= 1 << index;
                    }
                }
                // Swallow the input for any vanilla binding sharing this key.
                for (class_304 option : client.field_1690.field_1839) {
                    if (mouse ? option.method_1433(code) : option.method_1417(code, scanCode)) {
                        option.method_23481(false);
                        while (option.method_1436()) { }
                    }
                }
                // Only the first binding that matches is acted on, and returning true lets the
                // mouse handler cancel the event.
                return true;
            }
        }
        return false;
    }

    public static void tick(class_310 client) {
        // The HUD ticks even before bindings exist or outside an aircraft.
        RocketHud.tick();
        if (fireMissiles == null) {
            return;
        }
        // Clearing the state and queued presses here stops old presses from firing when the player
        // takes control again.
        if (!aircraftContext()) {
            heldFire = false;
            pendingActions = 0;
            helpRequested = false;
            drainKeys();
            return;
        }
        InventoryVehicleEntity vehicle = (InventoryVehicleEntity) client.field_1724.method_5854();
        // A help request wins over everything else: it discards the other pending actions and
        // stops fire.
        if (helpRequested) {
            helpRequested = false;
            pendingActions = 0;
            heldFire = false;
            client.method_1507(new MissileHelpScreen(null));
            drainKeys();
            return;
        }
        // The bits are taken and cleared first, then clicks queued on the bindings themselves are
        // merged in. Index 0 is skipped, because fire is handled through heldFire and method_1434.
        int actions = pendingActions;
        pendingActions = 0;
        class_304[] bindings = actions();
        for (int index = 1; index < bindings.length; index++) {
            if (bindings[index] != null && bindings[index].method_1436()) {
                actions |= 1 << index;
            }
        }

        if ((actions & (1 << 7)) != 0) {
            client.method_1507(new MissileHelpScreen(null));
            return;
        }

        // Weapon cycling runs before firing, so a fire in the same tick uses the newly selected
        // weapon.
        if ((actions & (1 << 2)) != 0) {
            MissileProfile weapon = WeaponSelection.cycle(vehicle, 1);
            if (weapon != null) {
                AerialRocketsClientNetworking.selectWeapon(weapon);
            }
        }
        boolean fireRequested = (actions & 1) != 0;
        if (fireRequested || heldFire || fireMissiles.method_1434()) {
            // The coordinate weapon opens its launch screen once per press instead of firing, and
            // the return skips the remaining actions for this tick.
            if (WeaponSelection.current(vehicle) == MissileProfile.COORDINATE) {
                heldFire = false;
                drainKeys();
                if (!coordinateFireLatched) {
                    coordinateFireLatched = true;
                    CoordinateLaunchScreen.open(vehicle);
                }
                return;
            }
            RocketPodWeapon.clientFireSelected(vehicle, client.field_1724);
        }
        if ((actions & (1 << 1)) != 0) {
            MissileProfile weapon = WeaponSelection.current(vehicle);
            if (weapon == MissileProfile.COORDINATE) {
                client.method_1507(new CoordinateScreen(vehicle));
                return;
            }
            if (weapon != null && weapon.guided()) {
                // The local lock is updated first so the client shows the next target at once; the
                // server is then told to cycle too.
                var current = HomingLockManager.selectedTarget(vehicle, weapon);
                class_1297 next = HomingTargeting.cycleTarget(vehicle, weapon, current, 1);
                HomingLockManager.selectTarget(vehicle, weapon, next);
                AerialRocketsClientNetworking.cycleTarget(weapon, 1);
            }
        }
        // The weapon is checked again because the cycle above may have changed it during this
        // tick.
        if ((actions & (1 << 3)) != 0 && WeaponSelection.current(vehicle) == MissileProfile.STANDARD) {
            AerialRocketsClientNetworking.setFireMode(FireModeSelection.cycle(vehicle));
        }
        // Only one countermeasure goes out per tick, with smart before flare before chaff; if
        // smart and flare are pressed together, only smart is sent.
        if ((actions & (1 << 4)) != 0) {
            AerialRocketsClientNetworking.deployRecommendedCountermeasure();
        } else if ((actions & (1 << 5)) != 0) {
            AerialRocketsClientNetworking.deployCountermeasure(CountermeasureEntity.CountermeasureKind.FLARE);
        } else if ((actions & (1 << 6)) != 0) {
            AerialRocketsClientNetworking.deployCountermeasure(CountermeasureEntity.CountermeasureKind.CHAFF);
        }
    }

    /**
     * fireMissiles is not drained here, and the other bindings are not null-checked. This holds
     * because every caller runs only after tick has found fireMissiles set.
     */
    private static void drainKeys() {
        if (helpKey != null) {
            while (helpKey.method_1436()) { }
        }
        while (cycleTarget.method_1436()) { }
        while (cycleSeeker.method_1436()) { }
        while (cycleFireMode.method_1436()) { }
        while (deploySmartCountermeasure.method_1436()) { }
        while (deployFlares.method_1436()) { }
        while (deployChaff.method_1436()) { }
    }

    /**
     * Returns "--" for an unknown control name or before register runs. Otherwise it shortens
     * modifier names, so "Left Shift" becomes "LSHIFT" and text that does not match passes through
     * unchanged.
     */
    public static String keyLabel(String control) {
        class_304 mapping = switch (control) {
            case "fire" -> fireMissiles;
            case "target" -> cycleTarget;
            case "select" -> cycleSeeker;
            case "mode" -> cycleFireMode;
            case "smart" -> deploySmartCountermeasure;
            case "flare" -> deployFlares;
            case "chaff" -> deployChaff;
            case "help" -> helpKey;
            default -> null;
        };
        if (mapping == null) {
            return "--";
        }
        return mapping.method_16007().getString()
                .replace("Left Control", "LCTRL")
                .replace("Right Control", "RCTRL")
                .replace("Left Shift", "LSHIFT")
                .replace("Right Shift", "RSHIFT")
                .replace("Left Alt", "LALT")
                .replace("Right Alt", "RALT");
    }
}
