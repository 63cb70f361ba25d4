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

import com.mojang.blaze3d.platform.InputConstants;

import immersive_aircraft.entity.InventoryVehicleEntity;

import java.lang.reflect.Method;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "aerial_rockets", value = Dist.CLIENT)
public final class AerialRocketsControls {
    /**
     * Every binding stays null until register runs, and the null checks on fireMissiles stand in
     * for all of them.
     */
    private static KeyMapping fireMissiles;
    private static KeyMapping cycleTarget;
    private static KeyMapping cycleSeeker;
    private static KeyMapping cycleFireMode;
    private static KeyMapping deploySmartCountermeasure;
    private static KeyMapping deployFlares;
    private static KeyMapping deployChaff;
    private static KeyMapping helpKey;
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

    public static void register(RegisterKeyMappingsEvent event) {
        fireMissiles = new KeyMapping("key.aerial_rockets.fire_missiles", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, "key.categories.aerial_rockets");
        cycleTarget = new KeyMapping("key.aerial_rockets.cycle_target", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, "key.categories.aerial_rockets");
        cycleSeeker = new KeyMapping("key.aerial_rockets.cycle_seeker", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, "key.categories.aerial_rockets");
        cycleFireMode = new KeyMapping("key.aerial_rockets.cycle_fire_mode", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, "key.categories.aerial_rockets");
        deploySmartCountermeasure = new KeyMapping("key.aerial_rockets.deploy_smart_countermeasure", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_PERIOD, "key.categories.aerial_rockets");
        deployFlares = new KeyMapping("key.aerial_rockets.deploy_flares", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, "key.categories.aerial_rockets");
        deployChaff = new KeyMapping("key.aerial_rockets.deploy_chaff", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_COMMA, "key.categories.aerial_rockets");
        helpKey = new KeyMapping("key.aerial_rockets.help", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F6, "key.categories.aerial_rockets");
        // Preferences load here, before any binding is registered, so they are present before the
        // first tick.
        HomingClientPreferences.load();
        event.register(helpKey);
        event.register(fireMissiles);
        event.register(cycleTarget);
        event.register(cycleSeeker);
        event.register(cycleFireMode);
        event.register(deploySmartCountermeasure);
        event.register(deployFlares);
        event.register(deployChaff);
    }

    /**
     * Returns true only when the player exists, m_6084_ is true, f_91080_ is null, no remote
     * guidance is active, and the ridden InventoryVehicleEntity returns the player itself from
     * m_6688_.
     */
    public static boolean aircraftContext() {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null || !client.f_91074_.m_6084_() || client.f_91080_ != null || remoteCamera()) {
            return false;
        }
        return client.f_91074_.m_20202_() instanceof InventoryVehicleEntity vehicle && vehicle.m_6688_() == client.f_91074_;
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
    private static KeyMapping[] actions() {
        return new KeyMapping[] {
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
        // Mouse buttons carry no scan code, so 0 is passed and matching goes through m_90830_
        // instead.
        return input(window, button, 0, action, true);
    }

    private static boolean input(long window, int code, int scanCode, int action, boolean mouse) {
        Minecraft client = Minecraft.m_91087_();
        if (window != client.m_91268_().m_85439_() || fireMissiles == null) {
            return false;
        }
        // A fire release is handled before the context check, so leaving the aircraft with the key
        // held cannot leave heldFire stuck at true.
        if (action == GLFW.GLFW_RELEASE && (mouse ? fireMissiles.m_90830_(code) : fireMissiles.m_90832_(code, scanCode))) {
            heldFire = false;
            coordinateFireLatched = false;
        }
        if (!aircraftContext()) {
            return false;
        }
        InventoryVehicleEntity vehicle = (InventoryVehicleEntity) client.f_91074_.m_20202_();
        KeyMapping[] actions = actions();
        for (int index = 0; index < actions.length; index++) {
            KeyMapping binding = actions[index];
            if (binding == null || !available(index, vehicle)) {
                continue;
            }
            if (mouse ? binding.m_90830_(code) : binding.m_90832_(code, scanCode)) {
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
                for (KeyMapping option : client.f_91066_.f_92059_) {
                    if (mouse ? option.m_90830_(code) : option.m_90832_(code, scanCode)) {
                        option.m_7249_(false);
                        while (option.m_90859_()) { }
                    }
                }
                // Only the first binding that matches is acted on, and returning true lets the
                // mouse handler cancel the event.
                return true;
            }
        }
        return false;
    }

    public static void tick(Minecraft client) {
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
        InventoryVehicleEntity vehicle = (InventoryVehicleEntity) client.f_91074_.m_20202_();
        // A help request wins over everything else: it discards the other pending actions and
        // stops fire.
        if (helpRequested) {
            helpRequested = false;
            pendingActions = 0;
            heldFire = false;
            client.m_91152_(new MissileHelpScreen(null));
            drainKeys();
            return;
        }
        // The bits are taken and cleared first, then clicks queued on the bindings themselves are
        // merged in. Index 0 is skipped, because fire is handled through heldFire and m_90857_.
        int actions = pendingActions;
        pendingActions = 0;
        KeyMapping[] bindings = actions();
        for (int index = 1; index < bindings.length; index++) {
            if (bindings[index] != null && bindings[index].m_90859_()) {
                actions |= 1 << index;
            }
        }

        if ((actions & (1 << 7)) != 0) {
            client.m_91152_(new MissileHelpScreen(null));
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
        if (fireRequested || heldFire || fireMissiles.m_90857_()) {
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
            RocketPodWeapon.clientFireSelected(vehicle, client.f_91074_);
        }
        if ((actions & (1 << 1)) != 0) {
            MissileProfile weapon = WeaponSelection.current(vehicle);
            if (weapon == MissileProfile.COORDINATE) {
                client.m_91152_(new CoordinateScreen(vehicle));
                return;
            }
            if (weapon != null && weapon.guided()) {
                // The local lock is updated first so the client shows the next target at once; the
                // server is then told to cycle too.
                var current = HomingLockManager.selectedTarget(vehicle, weapon);
                Entity next = HomingTargeting.cycleTarget(vehicle, weapon, current, 1);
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

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Acting only in the END phase keeps tick to one run per client tick.
        if (event.phase == TickEvent.Phase.END) {
            tick(Minecraft.m_91087_());
        }
    }

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        // The result is ignored, so keyboard events are never cancelled; only vanilla bindings on
        // the same key are emptied.
        handleKey(Minecraft.m_91087_().m_91268_().m_85439_(), event.getKey(),
                event.getScanCode(), event.getAction());
    }

    @SubscribeEvent
    public static void mouse(InputEvent.MouseButton.Pre event) {
        if (handleMouse(Minecraft.m_91087_().m_91268_().m_85439_(), event.getButton(),
                event.getAction())) {
            event.setCanceled(true);
        }
    }

    /**
     * fireMissiles is not drained here, and the other bindings are not null-checked. This holds
     * because every caller runs only after tick has found fireMissiles set.
     */
    private static void drainKeys() {
        if (helpKey != null) {
            while (helpKey.m_90859_()) { }
        }
        while (cycleTarget.m_90859_()) { }
        while (cycleSeeker.m_90859_()) { }
        while (cycleFireMode.m_90859_()) { }
        while (deploySmartCountermeasure.m_90859_()) { }
        while (deployFlares.m_90859_()) { }
        while (deployChaff.m_90859_()) { }
    }

    /**
     * Returns "--" for an unknown control name or before register runs. Otherwise it shortens
     * modifier names, so "Left Shift" becomes "LSHIFT" and text that does not match passes through
     * unchanged.
     */
    public static String keyLabel(String control) {
        KeyMapping mapping = switch (control) {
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
        String label = mapping.m_90863_().getString();
        return label
                .replace("Left Control", "LCTRL")
                .replace("Right Control", "RCTRL")
                .replace("Left Shift", "LSHIFT")
                .replace("Right Shift", "RSHIFT")
                .replace("Left Alt", "LALT")
                .replace("Right Alt", "RALT");
    }
}
