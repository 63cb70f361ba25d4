/*
 * Plays the addon inside a booted game. boot starts the loader once and keeps the client, the
 * first server player and their level in static fields that every test shares. board discards
 * other entities and empties the player's slots, spawns a biplane, puts pods in slots 0 and 1 and
 * cargo from slot 2 onward, and seats the player. Tests then tap keys, run ticks, and check
 * rockets in the world, slot counts, the sound names gathered in class_1297.SOUNDS_PLAYED and the
 * HUD text. Tests edit AerialRocketsAddon.CONFIG directly, and restoreConfig puts back the
 * defaults after each one so no setting leaks into the next.
 */
package com.obvarex.aerial_rockets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import immersive_aircraft.Entities;
import immersive_aircraft.entity.BiplaneEntity;
import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.item.WeaponItem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A pilot in the host's biplane, with pods and ammunition in its slots, uses the rockets as in the game. */
class AerialRocketsTest {
    /**
     * Codes handed to tap; USE is the host's own use input, which the use-input test shows firing
     * the selected pods.
     */
    private static final int Z = 90, G = 71, N = 78, V = 86, COMMA = 44, PERIOD = 46, USE = 1;
    private static class_310 client;
    private static class_3222 player;
    private static class_3218 world;

    @BeforeAll
    static void boot() {
        FabricLoaderImpl.boot();
        client = class_310.method_1551();
        player = client.method_1576().players().get(0);
        world = player.method_5682().method_30002();
    }

    @AfterEach
    void restoreConfig() {
        // A fresh default object, not the file: edits such as maxRange = 30 end with their test,
        // while the file on disk is left alone.
        AerialRocketsAddon.CONFIG = new AerialRocketsConfig();
    }

    /** A fresh biplane on the ground at the origin, facing south, its slots filled, the player at the controls. */
    private static BiplaneEntity board(Supplier<class_1792> pods, Supplier<class_1792> secondPods, class_1799... cargo) {
        player.method_5848();
        // Every entity but the player is discarded, so rocket and decoy counts see only what this
        // test launches.
        for (class_1297 entity : world.method_18112()) if (entity != player) entity.method_31472();
        // All 36 player slots are emptied, so rounds the pilot carried in an earlier test cannot
        // feed a launch here.
        for (int slot = 0; slot < 36; slot++) player.method_31548().method_5447(slot, class_1799.field_8037);
        // Rockets fly dead straight, so each test sees the same flight.
        AerialRocketsAddon.CONFIG.unguidedInaccuracy = 0;
        client.tick();
        BiplaneEntity plane = Entities.BIPLANE.method_5883(world);
        plane.method_5814(0.5, 0, 0.5);
        world.method_8649(plane);
        if (pods != null) plane.method_5447(0, new class_1799(pods.get()));
        if (secondPods != null) plane.method_5447(1, new class_1799(secondPods.get()));
        // Cargo fills slots 2 onward, so tests read the first cargo stack at slot 2, the second at
        // 3 and the third at 4.
        for (int i = 0; i < cargo.length; i++) plane.method_5447(2 + i, cargo[i]);
        player.method_5804(plane);
        for (int i = 0; i < 3; i++) client.tick();
        return plane;
    }

    private static InventoryVehicleEntity flown() {
        // The client's copy of the ridden aircraft, as opposed to the server entity board returns;
        // tests compare the two to see a choice reach both sides.
        return (InventoryVehicleEntity) client.field_1724.method_5854();
    }

    private static class_1799 stack(Supplier<class_1792> item, int count) {
        return new class_1799(item.get(), count);
    }

    /** A tap: the key goes down for one tick, then up. */
    private static void tap(int key) {
        // Held for exactly one tick, so the game sees a single press and not a key held down.
        class_304.setKeyPressed(key, true);
        client.tick();
        class_304.setKeyPressed(key, false);
    }

    private static void ticks(int count) {
        for (int i = 0; i < count; i++) client.tick();
    }

    private static List<RocketEntity> rockets() {
        // Only rockets within 400 blocks across and at heights from -64 to 320 are counted.
        return world.method_8390(RocketEntity.class, new net.minecraft.class_238(-400, -64, -400, 400, 320, 400), rocket -> true);
    }

    private static String hud() {
        return client.render(1).allText();
    }

    @Test
    void theThirteenItemsAreInTheAircraftTab() {
        List<String> tab = new ArrayList<>();
        for (class_1799 stack : immersive_aircraft.ImmersiveAircraft.TAB.method_47313()) {
            class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
            // Only aerial_rockets items are kept, each as its path, an x and the number read from
            // its stack, so the expected list fixes both the tab order and those numbers.
            if (id.method_12836().equals("aerial_rockets")) tab.add(id.method_12832() + "x" + stack.method_7914());
        }
        assertEquals(List.of("rocket_podsx1", "homing_rocket_podsx1", "air_to_ground_missile_podsx1",
                "player_seeking_missile_podsx1", "coordinate_missile_podsx1", "standard_rocketx16", "homing_rocketx16",
                "air_to_ground_missilex16", "player_seeking_missilex16", "coordinate_missilex16",
                "countermeasure_dispenserx1", "flare_cartridgex32", "chaff_cartridgex32"), tab);
        assertInstanceOf(WeaponItem.class, AerialRocketsAddon.AIR_TO_GROUND_MISSILE_PODS.get());
        assertEquals("Rocket Pods", AerialRocketsAddon.ROCKET_PODS.get().method_63680().getString());
    }

    @Test
    void weaponKeyCyclesTheInstalledPodsOnBothSides() {
        BiplaneEntity server = board(() -> AerialRocketsAddon.HOMING_ROCKET_PODS.get(), () -> AerialRocketsAddon.ROCKET_PODS.get(),
                stack(() -> AerialRocketsAddon.HOMING_ROCKET.get(), 3));
        assertEquals(MissileProfile.STANDARD, WeaponSelection.current(flown()), "the first installed profile");
        tap(G);
        // One more tick passes before the choice is checked on both the client copy and the server
        // one.
        client.tick();
        assertEquals(MissileProfile.AIRCRAFT_ONLY, WeaponSelection.current(flown()));
        assertEquals(MissileProfile.AIRCRAFT_ONLY, WeaponSelection.current(server), "the server keeps the pilot's choice");
        // AIR with 3: the three homing rockets loaded as cargo.
        assertTrue(hud().contains("AIR  3"), hud());
        tap(G);
        client.tick();
        assertEquals(MissileProfile.STANDARD, WeaponSelection.current(server));
        assertEquals(MissileProfile.STANDARD, WeaponSelection.current(flown()));
    }

    @Test
    void fireKeyLaunchesRocketsThatBoostSustainAndCoast() {
        BiplaneEntity server = board(() -> AerialRocketsAddon.ROCKET_PODS.get(), null, stack(() -> AerialRocketsAddon.STANDARD_ROCKET.get(), 8));
        class_1297.SOUNDS_PLAYED.clear();
        // One tap launches one rocket and spends one of the eight rounds in the aircraft's slot 2.
        tap(Z);
        assertEquals(1, rockets().size());
        assertEquals(7, server.method_5438(2).method_7947(), "one round from the aircraft");
        assertTrue(class_1297.SOUNDS_PLAYED.stream().anyMatch(sound -> sound.startsWith("aerial_rockets:launch")));
        RocketEntity rocket = rockets().get(0);
        List<RocketEntity.MotorPhase> phases = new ArrayList<>();
        double startZ = rocket.method_23321(), launchSpeed = rocket.method_18798().method_1033(), topSpeed = 0;
        // With the defaults of 3 ejection, 14 boost and 30 sustain ticks, coast starts near tick
        // 47, inside the 60-tick cap; the loop also stops if the rocket is removed.
        for (int i = 0; i < 60 && !rocket.method_31481(); i++) {
            client.tick();
            // A phase is recorded only when it differs from the last one, so the list holds each
            // phase once, in the order reached.
            if (phases.isEmpty() || phases.get(phases.size() - 1) != rocket.motorPhase()) phases.add(rocket.motorPhase());
            topSpeed = Math.max(topSpeed, rocket.method_18798().method_1033());
        }
        assertEquals(List.of(RocketEntity.MotorPhase.EJECTION, RocketEntity.MotorPhase.BOOST, RocketEntity.MotorPhase.SUSTAIN,
                RocketEntity.MotorPhase.COAST), phases);
        assertTrue(topSpeed > launchSpeed + 1, topSpeed + " vs " + launchSpeed);
        assertTrue(rocket.method_23321() - startZ > 100, "flies straight ahead, south");
    }

    @Test
    void fireModesPairAndRippleSpendFromTheAircraftThenThePilot() {
        BiplaneEntity server = board(() -> AerialRocketsAddon.ROCKET_PODS.get(), null, stack(() -> AerialRocketsAddon.STANDARD_ROCKET.get(), 3));
        player.method_31548().method_5447(0, stack(() -> AerialRocketsAddon.STANDARD_ROCKET.get(), 3));
        // The first tap of N switches the fire mode to PAIR, as the assertion below shows.
        tap(N);
        client.tick();
        assertEquals(FireModeSelection.FireMode.PAIR, FireModeSelection.current(server));
        tap(Z);
        // Five ticks cover the default ripple delay of 3 between the pair's two launches.
        ticks(5);
        assertEquals(2, rockets().size(), "a pair, the second one ripple-delay later");
        assertEquals(1, server.method_5438(2).method_7947());
        tap(N);
        // The second tap of N moves on to RIPPLE.
        ticks(25);
        assertEquals(FireModeSelection.FireMode.RIPPLE, FireModeSelection.current(server));
        tap(Z);
        ticks(15);
        // 2 from the pair plus a ripple of 4: the aircraft's last round, then the three the pilot
        // holds in slot 0.
        assertEquals(6, rockets().size(), "a ripple of four");
        assertTrue(server.method_5438(2).method_7960() && player.method_31548().method_5438(0).method_7947() == 0,
                "the aircraft's last round, then three of the pilot's");
    }

    @Test
    void useInputFiresAndRocketsExplodeOnContactBreakingTerrainOnlyWhenEnabled() {
        BiplaneEntity server = board(() -> AerialRocketsAddon.ROCKET_PODS.get(), null, stack(() -> AerialRocketsAddon.STANDARD_ROCKET.get(), 8));
        BiplaneEntity target = Entities.BIPLANE.method_5883(world);
        target.method_5814(1.7, 0, 24);
        world.method_8649(target);
        class_1297.SOUNDS_PLAYED.clear();
        tap(USE);
        assertEquals(1, rockets().size(), "the host's use input fires the selected pods");
        ticks(20);
        assertTrue(rockets().isEmpty());
        assertTrue(target.getHealth() < 1.0F, "the blast hurt the aircraft it hit");
        assertTrue(class_1297.SOUNDS_PLAYED.stream().anyMatch(sound -> sound.startsWith("aerial_rockets:explode")));
        target.method_31472();
        try {
            // Run once with terrain damage off and once with it on, each time against a freshly
            // built wall.
            for (boolean terrainDamage : new boolean[] {false, true}) {
                AerialRocketsAddon.CONFIG.terrainDamage = terrainDamage;
                wall(class_2246.field_10340);
                ticks(25);
                tap(Z);
                ticks(15);
                int wall = 0;
                for (int x = -4; x <= 6; x++) for (int y = 0; y < 4; y++) if (!world.method_8320(new class_2338(x, y, 15)).method_26215()) wall++;
                // The wall is 11 by 4, 44 blocks: with terrain damage off all 44 must remain, and
                // with it on at least one must be gone.
                assertEquals(terrainDamage, wall < 44, "wall blocks left: " + wall);
            }
        } finally {
            // Clears the wall even when an assertion fails, so later tests fly through open air.
            wall(class_2246.field_10124);
        }
        // Eight rounds, less the use-input launch and the two wall shots, leave 5.
        assertEquals(5, server.method_5438(2).method_7947(), "one round a launch");
    }

    /** A wall across the rockets' path, 15 blocks south. */
    private static void wall(net.minecraft.class_2248 block) {
        for (int x = -4; x <= 6; x++) for (int y = 0; y < 4; y++) world.method_8501(new class_2338(x, y, 15), block.method_9564());
    }

    @Test
    void rocketExplodesAtRangeAsAMiss() {
        board(() -> AerialRocketsAddon.ROCKET_PODS.get(), null, stack(() -> AerialRocketsAddon.STANDARD_ROCKET.get(), 2));
        // A 30-block range; the rocket must be gone between z 25 and 40, about where that range
        // runs out.
        AerialRocketsAddon.CONFIG.maxRange = 30;
        class_1297.SOUNDS_PLAYED.clear();
        tap(Z);
        RocketEntity rocket = rockets().get(0);
        ticks(12);
        assertTrue(rocket.method_31481());
        assertTrue(rocket.method_23321() > 25 && rocket.method_23321() < 40, "gone at about its range: " + rocket.method_23321());
        assertTrue(class_1297.SOUNDS_PLAYED.stream().anyMatch(sound -> sound.startsWith("aerial_rockets:explode")));
        assertTrue(hud().contains("MISS"), hud());
    }

    @Test
    void countermeasuresBurstBehindWithCooldownAndCartridges() {
        // No pods: slot 2 holds the dispenser, slot 3 two flare cartridges and slot 4 one chaff
        // cartridge.
        BiplaneEntity server = board(null, null, stack(() -> AerialRocketsAddon.COUNTERMEASURE_DISPENSER.get(), 1),
                stack(() -> AerialRocketsAddon.FLARE_CARTRIDGE.get(), 2), stack(() -> AerialRocketsAddon.CHAFF_CARTRIDGE.get(), 1));
        class_1297.SOUNDS_PLAYED.clear();
        tap(V);
        List<CountermeasureEntity> decoys = world.method_8390(CountermeasureEntity.class, server.method_5829().method_1014(8), decoy -> true);
        assertEquals(AerialRocketsAddon.CONFIG.countermeasureBurstSize, decoys.size());
        for (CountermeasureEntity decoy : decoys) {
            assertEquals(CountermeasureEntity.CountermeasureKind.FLARE, decoy.kind());
            assertTrue(decoy.method_23321() < server.method_23321(), "behind the aircraft, which faces south");
        }
        // A whole burst spends a single cartridge, so two flare cartridges become one.
        assertEquals(1, server.method_5438(3).method_7947(), "one flare cartridge");
        assertTrue(class_1297.SOUNDS_PLAYED.contains("aerial_rockets:countermeasure_deploy 0.8 1.08"), class_1297.SOUNDS_PLAYED.toString());
        // Tried during the cooldown, so the chaff cartridge stays and the cooldown notice shows.
        tap(COMMA);
        client.tick();
        assertEquals(1, server.method_5438(4).method_7947(), "cooling down: no chaff yet");
        assertTrue(hud().contains("COUNTERMEASURES COOLING DOWN"), hud());
        // Waits out the default 32-tick cooldown before the chaff burst.
        ticks(AerialRocketsAddon.CONFIG.countermeasureCooldownTicks);
        tap(COMMA);
        assertTrue(server.method_5438(4).method_7960());
        assertEquals(AerialRocketsAddon.CONFIG.countermeasureBurstSize, world.method_8390(CountermeasureEntity.class,
                server.method_5829().method_1014(8), decoy -> decoy.kind() == CountermeasureEntity.CountermeasureKind.CHAFF).size());
        // One tick past the decoy lifetime, every decoy, flare or chaff, is gone.
        ticks(AerialRocketsAddon.CONFIG.countermeasureLifetimeTicks + 1);
        assertTrue(world.method_8390(CountermeasureEntity.class, server.method_5829().method_1014(64), decoy -> true).isEmpty(),
                "decoys burn out");
    }

    @Test
    void noticesTellHitsMissesAndRefusals() {
        board(() -> AerialRocketsAddon.ROCKET_PODS.get(), null, stack(() -> AerialRocketsAddon.COUNTERMEASURE_DISPENSER.get(), 1));
        // Ticks up to 600 times while CombatFeedback.current() is not null, so a notice left from
        // boarding is over first.
        for (int i = 0; i < 600 && CombatFeedback.current() != null; i++) client.tick();
        tap(Z);
        client.tick();
        // The aircraft holds a dispenser but no rounds, so firing is refused.
        assertTrue(hud().contains("NOT ENOUGH AMMUNITION"), hud());
        tap(PERIOD);
        // In CombatFeedbackRules both refusals have priority 75 and only a higher one takes over,
        // so this notice waits out the first one's 50-tick lifetime, inside the 60 ticks allowed.
        for (int i = 0; i < 60 && !hud().contains("NO MISSILE TO DEFEND AGAINST"); i++) client.tick();
        assertTrue(hud().contains("NO MISSILE TO DEFEND AGAINST"), "shown once the notice before it ends: " + hud());
        // 60 ticks let the 40-tick refusal notice run out too.
        ticks(60);
        flown();
        // The server entity is looked up by the client's id so a round can be put into its slot 2.
        BiplaneEntity server = (BiplaneEntity) world.method_8469(flown().method_5628());
        server.method_5447(2, stack(() -> AerialRocketsAddon.STANDARD_ROCKET.get(), 1));
        BiplaneEntity target = Entities.BIPLANE.method_5883(world);
        target.method_5814(1.7, 0, 24);
        world.method_8649(target);
        ticks(2);
        tap(Z);
        ticks(12);
        assertTrue(hud().contains("DIRECT HIT"), hud());
        // Either form is accepted for the now empty ammunition readout.
        assertTrue(hud().contains("NO AMMUNITION") || hud().contains("STD  0"), hud());
    }

    @Test
    void rocketSavedAndLoadedKeepsItsFlight() {
        board(() -> AerialRocketsAddon.ROCKET_PODS.get(), null, stack(() -> AerialRocketsAddon.STANDARD_ROCKET.get(), 1));
        tap(Z);
        RocketEntity rocket = rockets().get(0);
        class_243 launch = rocket.method_19538();
        ticks(8);
        // Written to a fresh compound after 8 ticks of flight, then read into a new rocket entity.
        class_2487 saved = rocket.method_5647(new class_2487());
        rocket.method_31472();
        RocketEntity loaded = AerialRocketsAddon.ROCKET.get().method_5883(world);
        loaded.method_5651(saved);
        assertEquals(MissileProfile.STANDARD, loaded.profile());
        assertEquals(rocket.ageTicks(), loaded.ageTicks());
        assertEquals(rocket.method_19538().toString(), loaded.method_19538().toString());
        // The saved launch point still counts: a range just past the rocket ends its flight at once.
        AerialRocketsAddon.CONFIG.maxRange = loaded.method_19538().method_1022(launch) + loaded.method_18798().method_1033() / 2;
        world.method_8649(loaded);
        client.tick();
        assertTrue(loaded.method_31481(), "out of range, measured from where it was launched");
    }

    @Test
    void configIsPlainJsonInTheConfigFolder() throws Exception {
        // Relative to the working directory; the file must already exist, written with the
        // defaults.
        Path file = Path.of("config", "aerial_rockets.json");
        String written = Files.readString(file);
        assertTrue(written.contains("\"countermeasureBurstSize\": 4") && written.contains("\"terrainDamage\": false"), written);
        try {
            // Only two settings are given; the rest keep their field defaults, as the cooldown
            // check below shows.
            Files.writeString(file, "{\"countermeasureBurstSize\": 6, \"unguidedSalvoSize\": 2}");
            AerialRocketsAddon.CONFIG = AerialRocketsConfig.load();
            BiplaneEntity server = board(() -> AerialRocketsAddon.ROCKET_PODS.get(), null,
                    stack(() -> AerialRocketsAddon.COUNTERMEASURE_DISPENSER.get(), 1), stack(() -> AerialRocketsAddon.FLARE_CARTRIDGE.get(), 1),
                    stack(() -> AerialRocketsAddon.STANDARD_ROCKET.get(), 5));
            // A burst of the configured 6 decoys, not the default 4.
            tap(V);
            assertEquals(6, world.method_8390(CountermeasureEntity.class, server.method_5829().method_1014(8), decoy -> true).size());
            // Two taps move the fire mode to RIPPLE.
            tap(N);
            tap(N);
            tap(Z);
            ticks(10);
            assertEquals(2, rockets().size(), "a ripple of the configured two");
            assertEquals(32, AerialRocketsAddon.CONFIG.countermeasureCooldownTicks, "unlisted settings keep their defaults");
        } finally {
            // Puts back the file as it was, even on failure, so later runs read the defaults.
            Files.writeString(file, written);
        }
    }
}
