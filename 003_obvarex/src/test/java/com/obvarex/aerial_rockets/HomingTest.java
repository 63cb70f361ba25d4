/*
 * End-to-end tests that boot a loader once and reuse its client, first player and world across
 * every test, simulating play through client ticks and one-tick key taps. Each test boards a
 * freshly spawned biplane through board, which first clears every non-player entity, then checks
 * outcomes through rendered text, slot counts, rockets found in a fixed box, and lock or target
 * state read from HomingLockManager. Tests write fields of the shared CONFIG, which restoreConfig
 * replaces after each one, and rivals added with rivalIn must be removed with leave. Loop bounds
 * are timeouts, not exact tick counts.
 */
package com.obvarex.aerial_rockets;

import static com.obvarex.aerial_rockets.AerialRocketsAddon.*;
import static com.obvarex.aerial_rockets.HomingLockManager.LockPhase.*;
import static com.obvarex.aerial_rockets.MissileProfile.AIRCRAFT_ONLY;
import static com.obvarex.aerial_rockets.MissileProfile.PLAYER_ONLY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import immersive_aircraft.Entities;
import immersive_aircraft.entity.BiplaneEntity;
import immersive_aircraft.entity.InventoryVehicleEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_11909;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_4597;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A pilot with homing, coordinate and countermeasure gear in the host's biplane, as in the game. */
class HomingTest {
    /**
     * Key codes handed to tap; the help screen's text lists Z, G and M as fire, next weapon and
     * next target, and F6 opens that screen in the last test.
     */
    private static final int Z = 90, G = 71, M = 77, PERIOD = 46, COMMA = 44, F6 = 295;
    /**
     * Fills slots that should stay empty so later arguments keep their index, e.g. board(NONE,
     * NONE, dispenser, ...) puts the dispenser in slot 2.
     */
    private static final class_1799 NONE = class_1799.field_8037;
    /**
     * Set once in boot and shared by every test, so world state carries over between tests unless
     * board or leave clears it.
     */
    private static class_310 client;
    private static class_3222 player;
    private static class_3218 world;

    @BeforeAll
    static void boot() {
        FabricLoaderImpl.boot();
        client = class_310.method_1551();
        // The pilot is the first entry of this player list; rivals joined later are taken out of
        // the same list by leave.
        player = client.method_1576().players().get(0);
        world = player.method_5682().method_30002();
    }

    @AfterEach
    void restoreConfig() {
        // Tests assign CONFIG fields directly, and a new instance after each one keeps those
        // overrides out of the next test.
        CONFIG = new AerialRocketsConfig();
    }

    /** A fresh biplane at the origin facing south, its slots filled from the first, the player at the controls. */
    private static BiplaneEntity board(class_1799... slots) {
        // The pilot dismounts, everything that is not a class_3222 (the player type) is removed,
        // and a tick runs before spawning, so earlier planes and rockets cannot be locked or found
        // by rockets().
        player.method_5848();
        for (class_1297 entity : world.method_18112()) if (!(entity instanceof class_3222)) entity.method_31472();
        client.tick();
        // Spawned at x 0.5, z 0.5; biplane sets y to 0, so every distance below is measured on the
        // ground plane.
        BiplaneEntity plane = biplane(0.5, 0.5, slots);
        player.method_5804(plane);
        // Callers start only after three ticks with the pilot aboard.
        ticks(3);
        return plane;
    }

    private static BiplaneEntity biplane(double x, double z, class_1799... slots) {
        BiplaneEntity plane = Entities.BIPLANE.method_5883(world);
        plane.method_5814(x, 0, z);
        world.method_8649(plane);
        // Slots fill from index 0; a shorter argument list leaves the later slots as spawned.
        for (int i = 0; i < slots.length; i++) plane.method_5447(i, slots[i]);
        return plane;
    }

    private static class_1799 stack(Supplier<class_1792> item, int count) {
        return new class_1799(item.get(), count);
    }

    private static InventoryVehicleEntity flown() {
        // The client-side vehicle, as opposed to the server plane that board returns; tests
        // compare both to prove the two sides agree.
        return (InventoryVehicleEntity) client.field_1724.method_5854();
    }

    private static void tap(int key) {
        // The key is held for exactly one tick, so each tap is one press; callers add
        // client.tick() when they need the reply.
        class_304.setKeyPressed(key, true);
        client.tick();
        class_304.setKeyPressed(key, false);
    }

    private static void ticks(int count) {
        for (int i = 0; i < count; i++) client.tick();
    }

    private static String hud() {
        // All text of one frame, including any open screen, so a single contains or matches covers
        // both the HUD and screens.
        return client.render(1).allText();
    }

    private static List<RocketEntity> rockets() {
        // Spans x and y widely and z up to 999, covering targets at z 40.5 or -59.5 and the
        // coordinate missile flying to z 900; callers take get(0) as the only rocket.
        return world.method_8390(RocketEntity.class, new class_238(-99, -64, -99, 99, 400, 999), rocket -> true);
    }

    private static void flyOut(RocketEntity missile) {
        // Stops when the missile is removed or after 60 ticks, whichever comes first.
        for (int i = 0; i < 60 && !missile.method_31481(); i++) client.tick();
    }

    private static class_3222 rivalIn(BiplaneEntity plane) {
        class_3222 rival = client.method_1576().join();
        rival.method_5804(plane);
        return rival;
    }

    private static void leave(class_3222 rival) {
        // Rivals are players, which board's cleanup spares, so they are dismounted, dropped from
        // the player list and removed here.
        rival.method_5848();
        client.method_1576().players().remove(rival);
        rival.method_31472();
    }

    @Test
    void lockRisesBeforeALaunchAndMissilesHomeUnlessDecoyed() {
        // Strength 10 is for the chaff decoy at the end of this test.
        CONFIG.chaffDecoyStrength = 10;
        BiplaneEntity plane = board(stack(HOMING_ROCKET_PODS, 1), stack(PLAYER_SEEKING_MISSILE_PODS, 1),
                stack(HOMING_ROCKET, 2), stack(PLAYER_SEEKING_MISSILE, 1));
        // Range from the pilot is sqrt(9² + 40²) = sqrt(1681) = 41 blocks, the value the HUD later
        // shows as 41 b.
        BiplaneEntity target = biplane(9.5, 40.5);
        // Fired before any lock: the HUD refuses and slot 2 still holds both homing rockets.
        tap(Z);
        client.tick();
        assertTrue(hud().contains("NO LOCK · CANNOT LAUNCH"), hud());
        assertEquals(2, plane.method_5438(2).method_7947(), "nothing fired, nothing spent");
        List<HomingLockManager.LockPhase> phases = new ArrayList<>();
        // Appends a phase only when it differs from the last one, so the list reads as the
        // sequence of phases; stops at LOCKED or after 120 ticks.
        for (int i = 0; i < 120 && !phases.contains(LOCKED); i++) {
            client.tick();
            HomingLockManager.LockPhase now = HomingLockManager.update(flown(), AIRCRAFT_ONLY).phase();
            if (phases.isEmpty() || phases.get(phases.size() - 1) != now) phases.add(now);
        }
        assertEquals(List.of(ACQUIRING, TRACKING, LOCKED), phases, "on the pilot's client");
        // Waits up to 40 ticks for CombatFeedback.current() to become null before reading the lock
        // line.
        for (int i = 0; i < 40 && CombatFeedback.current() != null; i++) client.tick();
        assertTrue(hud().contains("LOCKED · 41 b"), hud());
        tap(Z);
        RocketEntity missile = rockets().get(0);
        assertEquals(target.method_5628(), missile.targetEntityId());
        flyOut(missile);
        assertTrue(target.getHealth() < 1.0F && hud().contains("HIT"), hud());

        // Rival's slots 0 and 1 stay empty, with the dispenser in slot 2 and chaff in slot 3.
        class_3222 rival = rivalIn(biplane(-8.5, 40.5, NONE, NONE, stack(COUNTERMEASURE_DISPENSER, 1), stack(CHAFF_CARTRIDGE, 1)));
        // Switches to the player-seeking pods, which the next loop locks with PLAYER_ONLY.
        tap(G);
        for (int i = 0; i < 80 && !HomingLockManager.update(flown(), PLAYER_ONLY).locked(); i++) client.tick();
        tap(Z);
        missile = rockets().get(0);
        assertEquals(rival.method_5628(), missile.targetEntityId(), "the rival pilot");
        // The payload enters the server as if sent from the rival's client; the chaff strength set
        // above lets it pull the missile away.
        ServerPlayNetworking.receive(rival, new AerialRocketsNetworking.DeployCountermeasurePayload(1));
        flyOut(missile);
        assertTrue(hud().contains("MISSILE DECOYED"), hud());
        leave(rival);
    }

    @Test
    void targetKeyCyclesTheLockAndTheMarkerFollowsIt() {
        BiplaneEntity plane = board(stack(HOMING_ROCKET_PODS, 1));
        // Left is nearer by both measures: about 40.8 blocks and 11° off the southward nose,
        // against about 51.4 blocks and 13.5° for right.
        BiplaneEntity left = biplane(-7.5, 40.5), right = biplane(12.5, 50.5);
        ticks(5);
        assertEquals(left, HomingLockManager.selectedTarget(plane, AIRCRAFT_ONLY), "the one nearest the nose");
        assertEquals(left.method_5628(), HomingLockManager.selectedTarget(flown(), AIRCRAFT_ONLY).method_5628());
        // marker rounds to half blocks at y 0, so it matches the entity position string, e.g.
        // (-7.5, 0.0, 40.5).
        assertEquals(left.method_19538().toString(), marker(), "the ring is about the locked aircraft");
        tap(M);
        // The extra tick lets the server process the cycle before both sides are compared.
        client.tick();
        assertEquals(right, HomingLockManager.selectedTarget(plane, AIRCRAFT_ONLY), "the server cycled too");
        assertEquals(right.method_5628(), HomingLockManager.selectedTarget(flown(), AIRCRAFT_ONLY).method_5628());
        ticks(3);
        assertEquals(right.method_19538().toString(), marker());
        tap(M);
        client.tick();
        // With two targets a second tap wraps back to the first.
        assertEquals(left, HomingLockManager.selectedTarget(plane, AIRCRAFT_ONLY), "and round again");
    }

    /** The centre of the lines a frame's world pass drew, in world coordinates, at ground level. */
    private static String marker() {
        // Cleared so only draws from the next frame are searched.
        class_4597.class_4598.DRAWN.clear();
        client.render(1);
        class_238 box = class_4597.class_4598.DRAWN.stream().filter(draw -> draw.layer() == class_1921.method_23594())
                .findFirst().orElseThrow().bounds();
        // The offset added here moves the box centre into the world coordinates the comment above
        // promises.
        class_243 center = box.method_1005().method_1019(client.field_1773.method_19418().method_19326());
        // Rounds to the nearest half block and drops height, e.g. x -7.46 gives round(-14.92) =
        // -15, then -7.5.
        return new class_243(Math.round(center.field_1352 * 2) / 2.0, 0, Math.round(center.field_1350 * 2) / 2.0).toString();
    }

    @Test
    void targetedPilotIsWarnedAndFlaresDecoyWhereChaffCannot() {
        // A 5-tick cooldown lets the second key press, six ticks after the first, go through.
        CONFIG.countermeasureCooldownTicks = 5;
        CONFIG.flareDecoyStrength = CONFIG.chaffDecoyStrength = 10;
        BiplaneEntity plane = board(NONE, NONE, stack(COUNTERMEASURE_DISPENSER, 1), stack(FLARE_CARTRIDGE, 2),
                stack(CHAFF_CARTRIDGE, 2));
        // The rival sits 60 blocks north, behind the pilot, with one homing rocket.
        class_3222 rival = rivalIn(biplane(0.5, -59.5, stack(HOMING_ROCKET_PODS, 1), stack(HOMING_ROCKET, 1)));
        // Cleared so only sounds from this test are matched.
        class_1297.SOUNDS_PLAYED.clear();
        List<String> warnings = new ArrayList<>();
        // Records each warning the first time it appears, giving the order seen; stops after ENEMY
        // LOCK or 80 ticks.
        for (int i = 0; i < 80 && !warnings.contains("ENEMY LOCK"); i++) {
            client.tick();
            for (String warning : List.of("BEING TRACKED", "ENEMY LOCK"))
                if (hud().contains(warning) && !warnings.contains(warning)) warnings.add(warning);
        }
        assertEquals(List.of("BEING TRACKED", "ENEMY LOCK"), warnings);
        assertTrue(class_1297.SOUNDS_PLAYED.containsAll(List.of("aerial_rockets:tracking_warning 0.351 0.82",
                "aerial_rockets:tracking_warning 0.351 1.18")), class_1297.SOUNDS_PLAYED.toString());
        // The rival fires through the same payload its client would send.
        ServerPlayNetworking.receive(rival, new AerialRocketsNetworking.FireSelectedPayload(AIRCRAFT_ONLY.serializedId()));
        RocketEntity missile = rockets().get(0);
        ticks(2);
        assertTrue(hud().matches("(?s).*MISSILE INBOUND · \\d\\.\\d s · FLARE.*"), hud());
        assertTrue(class_1297.SOUNDS_PLAYED.stream().anyMatch(sound -> sound.startsWith("aerial_rockets:missile_warning")));
        tap(COMMA);
        ticks(6);
        // After COMMA the missile still targets the pilot, which the message ties to chaff against
        // an infrared seeker.
        assertEquals(plane.method_5628(), missile.targetEntityId(), "chaff does not fool an infrared seeker");
        tap(PERIOD);
        // PERIOD spent one flare from slot 3, two down to one.
        assertEquals(1, plane.method_5438(3).method_7947(), "the smart key: flares");
        flyOut(missile);
        assertEquals(1.0F, plane.getHealth(), "decoyed away");
        assertTrue(!hud().contains("MISSILE INBOUND"), hud());
        leave(rival);
    }

    @Test
    void coordinateScreenPastesValidatesSavesAndClears() {
        BiplaneEntity plane = board(stack(COORDINATE_MISSILE_PODS, 1));
        tap(M);
        client.tick();
        assertTrue(client.field_1755 instanceof CoordinateScreen && hud().contains("No coordinate target set"), hud());
        // The text given to client.field_1774 is what Paste coords reads: X and Z land in boxes 0
        // and 2, Y stays blank.
        client.field_1774.method_1455("Map: 300, -40");
        click("Paste coords");
        assertEquals(List.of("300", "", "-40"), boxes().stream().map(class_342::method_1882).toList());
        assertTrue(hud().contains("Map X/Z pasted. Check Y, then save."), hud());
        // Y 400 is rejected, and the next assertion shows nothing was stored.
        save("400");
        assertTrue(hud().contains("Coordinates are outside world bounds"), hud());
        assertEquals(null, CoordinateTargets.current(plane));
        save("0");
        assertTrue(hud().contains("Target saved"), hud());
        assertEquals(new CoordinateTargets.Target(new class_2338(300, 0, -40), "minecraft:overworld"),
                CoordinateTargets.current(plane), "kept in the pod's data");
        // save's five-tick spacing applies here too, before the Clear request.
        ticks(5);
        click("Clear");
        client.tick();
        assertTrue(hud().contains("No coordinate target set"), hud());
        assertEquals(List.of("", "", ""), boxes().stream().map(class_342::method_1882).toList());
        assertEquals(null, CoordinateTargets.current(plane));
        click("Done");
        assertEquals(null, client.field_1755);
    }

    /** Types Y, a few ticks after the last request, then saves and waits for the reply. */
    private static void save(String y) {
        // Waits before typing, keeping each request a few ticks after the previous one.
        ticks(5);
        // Box 1 is Y; the boxes come in X, Y, Z order, as the pasted values show.
        boxes().get(1).method_1852(y);
        click("Save target");
        client.tick();
    }

    private static List<class_342> boxes() {
        // Keeps child order, which the index-based box access relies on.
        return client.field_1755.method_25396().stream().filter(child -> child instanceof class_342).map(child -> (class_342) child)
                .toList();
    }

    private static void click(String label) {
        for (Object child : client.field_1755.method_25396()) {
            if (child instanceof class_4185 button && button.method_25369().getString().equals(label)) {
                // Clicks one pixel inside the button's top-left corner.
                client.field_1755.method_25402(new class_11909(button.method_46426() + 1, button.method_46427() + 1, 0), false);
                return;
            }
        }
        // Reached only when no button carries the label, failing the test with that label.
        throw new AssertionError(label);
    }

    @Test
    void confirmedCoordinateMissileClimbsCruisesAndDives() {
        BiplaneEntity plane = board(stack(COORDINATE_MISSILE_PODS, 1), stack(COORDINATE_MISSILE, 2));
        tap(M);
        client.tick();
        boxes().get(0).method_1852("0");
        boxes().get(2).method_1852("900");
        save("0");
        click("Done");
        ticks(5);
        tap(Z);
        client.tick();
        assertTrue(client.field_1755 instanceof CoordinateLaunchScreen && hud().contains("Take off before launching"), hud());
        click("Cancel");
        // Client and server copies are both moved to y 60 so each side sees the plane airborne.
        flown().method_5814(0.5, 60, 0.5);
        plane.method_5814(0.5, 60, 0.5);
        ticks(5);
        tap(Z);
        client.tick();
        assertTrue(hud().contains("Ready. Confirm to launch one missile.") && hud().contains("Target: 0 / 0 / 900"), hud());
        click("Cancel");
        assertEquals(null, client.field_1755);
        ticks(5);
        tap(Z);
        client.tick();
        click("Launch missile");
        client.tick();
        // The first click, right after opening, launches nothing.
        assertTrue(rockets().isEmpty(), "locked for half a second");
        ticks(10);
        click("Launch missile");
        client.tick();
        assertEquals(null, client.field_1755);
        // One of the two missiles in slot 1 was spent.
        assertEquals(1, plane.method_5438(1).method_7947());
        RocketEntity missile = rockets().get(0);
        List<CoordinateFlight.Phase> phases = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Phases are recorded only while the missile exists and only on change; the loop ends once
        // both labels are seen or after 600 ticks.
        for (int i = 0; i < 600 && labels.size() < 2; i++) {
            client.tick();
            if (!missile.method_31481() && (phases.isEmpty() || phases.get(phases.size() - 1) != missile.coordinatePhase()))
                phases.add(missile.coordinatePhase());
            // IMPACT is taken once and only before any other label, so the expected order is
            // IMPACT then TARGET REACHED.
            if (labels.isEmpty() && hud().matches("(?s).*IMPACT ~0:\\d\\d.*")) labels.add("IMPACT");
            if (hud().contains("TARGET REACHED")) labels.add("TARGET REACHED");
        }
        assertEquals(List.of(CoordinateFlight.Phase.CLIMB, CoordinateFlight.Phase.CRUISE, CoordinateFlight.Phase.DIVE), phases);
        assertEquals(List.of("IMPACT", "TARGET REACHED"), labels);
        // Must end within 4 blocks of the saved target, centred at (0.5, 0.5, 900.5).
        assertTrue(missile.method_19538().method_1022(new class_243(0.5, 0.5, 900.5)) < 4);
    }

    @Test
    void hudShowsLoadoutLockTelemetryAndCrosshair() {
        HomingClientPreferences.get().detailedHud = HomingClientPreferences.get().telemetry = true;
        // The wall goes up before boarding, and finally removes it whatever the assertions do.
        wall(class_2246.field_10340.method_9564());
        try {
            board(stack(ROCKET_PODS, 1), stack(HOMING_ROCKET_PODS, 1), stack(STANDARD_ROCKET, 4), stack(HOMING_ROCKET, 1),
                    stack(COUNTERMEASURE_DISPENSER, 1), stack(FLARE_CARTRIDGE, 2));
            assertTrue(hud().contains("STD  4  ·  F 2  C 0") && hud().contains("SGL"), hud());
            int[] at70 = crosshair();
            // The scale below treats 70 and 100 as angles: tan 35° / tan 50° ≈ 0.700 / 1.192 ≈
            // 0.59, so a 20-pixel offset at 70 should be about 11.7 at 100, within 1.5.
            client.field_1690.method_41808().method_41748(100);
            int[] at100 = crosshair();
            double scale = Math.tan(Math.toRadians(35)) / Math.tan(Math.toRadians(50));
            assertTrue(Math.abs(at100[0] - at70[0] * scale) <= 1.5 && Math.abs(at100[1] - at70[1] * scale) <= 1.5
                    && Math.abs(at70[1]) > 10, at70[1] + " then " + at100[1]);
        } finally {
            client.field_1690.method_41808().method_41748(70);
            wall(class_2246.field_10124.method_9564());
        }
        // Range is sqrt(3² + 40²) ≈ 40.1 blocks, shown as 40 b.
        biplane(3.5, 40.5);
        // Switches to the homing pods, after which the loadout line reads AIR 1.
        tap(G);
        for (int i = 0; i < 80 && !hud().contains("LOCKED"); i++) client.tick();
        assertTrue(hud().contains("LOCKED · 40 b · ") && hud().contains("AIR  1  ·  F 2  C 0"), hud());
        tap(Z);
        ticks(8);
        assertTrue(hud().contains("BOOST · TRACKING"), hud());
        HomingClientPreferences.get().detailedHud = HomingClientPreferences.get().telemetry = false;
    }

    /** A wall across the rockets' path, 9 blocks south. */
    private static void wall(net.minecraft.class_2680 block) {
        // 13 blocks wide (x -6 to 6) and 5 high, at z 9.
        for (int x = -6; x <= 6; x++) for (int y = 0; y < 5; y++) world.method_8501(new class_2338(x, y, 9), block);
    }

    /** Where the amber impact cross is drawn, from the screen's centre. */
    private static int[] crosshair() {
        // Picks the 7-pixel-wide fill in the amber colour; elements 0 to 3 are its corners and
        // element 4 its colour.
        int[] bar = client.render(1).fills.stream().filter(fill -> fill[4] == 0xFFE0C576 && fill[2] - fill[0] == 7).findFirst()
                .orElseThrow();
        // bar[0] + 3 is the middle column of the 7-pixel bar, and both coordinates are made
        // relative to the screen centre.
        return new int[] {bar[0] + 3 - class_332.WIDTH / 2, bar[1] - class_332.HEIGHT / 2};
    }

    @Test
    void helpKeyOpensThePagedGuideAndSavesSettings() throws Exception {
        Path file = Path.of("config", "homing-missiles-client.properties");
        board(stack(ROCKET_PODS, 1), NONE, stack(STANDARD_ROCKET, 1));
        try {
            // SGL is absent at first and present after the guide switches the HUD to Detailed.
            assertTrue(!hud().contains("SGL"), hud());
            tap(F6);
            assertTrue(client.field_1755 instanceof MissileHelpScreen);
            assertTrue(hud().contains("Missile guide") && hud().contains("1/2") && hud().contains("Homing rocket pods (AIR)"), hud());
            click("Next");
            assertTrue(hud().contains("2/2") && hud().contains("Fire: Z   Next weapon: G   Next target: M"), hud());
            click("Telemetry: Off");
            click("HUD: Minimal");
            // Each click advances one setting; cue volume steps from 65% to 75%.
            click("Cue volume: 65%");
            assertTrue(hud().contains("Telemetry: On") && hud().contains("HUD: Detailed") && hud().contains("Cue volume: 75%"), hud());
            String saved = Files.readString(file);
            // The file already holds the new values before Done is clicked.
            assertTrue(saved.contains("telemetry=true") && saved.contains("detailedHud=true") && saved.contains("cueVolume=0.75"), saved);
            click("Done");
            assertEquals(null, client.field_1755);
            assertTrue(hud().contains("SGL"), hud());
        } finally {
            // The file is deleted and preferences reread, so settings changed here do not stay on
            // disk for later tests.
            Files.deleteIfExists(file);
            HomingClientPreferences.load();
        }
    }
}
