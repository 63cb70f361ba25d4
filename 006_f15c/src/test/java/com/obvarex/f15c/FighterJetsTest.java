/*
 * Boards and flies the thirteen fighter jets through the Cockpit helpers and checks their
 * behaviour: placement and per-type stats, the afterburner's on and off thresholds with its thrust
 * and fuel cost, the flight-refinement and load-effect switches, damage, ground handling, idle
 * smoke and contrails, the F-14's wing sweep with save and load, engine sounds by type, and seat
 * and camera positions. state() and nativeFuel() read the jet through the ReferenceFlightState and
 * EngineVehicleFuelAccess interfaces it is cast to. Tests that change an F15CConfig flag end with
 * it set to true.
 */
package com.obvarex.f15c;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvarex.f15c.entity.F14Entity;
import com.obvarex.f15c.entity.ManualGearAircraft;
import com.obvarex.f15c.entity.ReferenceFlightState;
import com.obvarex.f15c.mixin.EngineVehicleFuelAccess;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.entity.inventory.slots.SlotDescription;
import immersive_aircraft.item.upgrade.VehicleStat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_5498;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A player places, boards and flies the thirteen jets with the host's keys. */
class FighterJetsTest extends Cockpit {
	@BeforeAll
	static void start() throws Exception {
		Files.deleteIfExists(Path.of("config", "f15c-immersive-aircraft.json"));
		boot();
	}

	private static ReferenceFlightState state(AirplaneEntity jet) {
		return (ReferenceFlightState) jet;
	}

	private static int nativeFuel(AirplaneEntity jet) {
		int sum = 0;
		// Totals the array from the accessor; callers take the difference of two readings, so only
		// the amount burnt between them matters.
		for (int value : ((EngineVehicleFuelAccess) jet).modernFighters$getNativeFuel()) sum += value;
		return sum;
	}

	@Test
	void eachJetIsPlacedFromItsItemAndFliesOnItsOwnStats() {
		List<Supplier<class_1792>> items = List.of(F15CImmersiveAircraft.F15C_ITEM, F15CImmersiveAircraft.F16_ITEM,
				F15CImmersiveAircraft.GRIFFIN_ITEM, F15CImmersiveAircraft.MIG29_ITEM, F15CImmersiveAircraft.FA18E_ITEM,
				F15CImmersiveAircraft.F14_ITEM, F15CImmersiveAircraft.F35_ITEM, F15CImmersiveAircraft.TYPHOON_ITEM,
				F15CImmersiveAircraft.SU35_ITEM, F15CImmersiveAircraft.F22_ITEM, F15CImmersiveAircraft.MIG35_ITEM,
				F15CImmersiveAircraft.SU57_ITEM, F15CImmersiveAircraft.RAFALE_ITEM);
		Set<String> ids = new HashSet<>();
		Set<Long> distances = new HashSet<>();
		for (Supplier<class_1792> item : items) {
			AirplaneEntity jet = board(item);
			// The entity type's registry path must equal the item's, so each item places its own
			// jet.
			String id = class_7923.field_41177.method_10221(jet.method_5864()).method_12832();
			assertEquals(class_7923.field_41178.method_10221(item.get()).method_12832(), id);
			assertTrue(jet.getVehicleData().getProperties().get(VehicleStat.ENGINE_SPEED) > 0.03F, id);
			assertEquals(player, jet.method_5642(), id + " is flown by the player");
			class_243 start = flown().method_19538();
			key(THROTTLE, true);
			ticks(80);
			key(THROTTLE, false);
			// Releasing the key leaves the engine target at 1.0.
			assertEquals(1.0F, flown().getEngineTarget(), id);
			double distance = flown().method_19538().method_1020(start).method_1033();
			assertTrue(distance > 3, id + " rolled " + distance);
			ids.add(id);
			// Distances are rounded to hundredths; 10 distinct values among 13 jets show different
			// stats while allowing a few to tie.
			distances.add(Math.round(distance * 100));
		}
		assertEquals(13, ids.size());
		assertTrue(distances.size() >= 10, "each jet accelerates on its own stats: " + distances);
	}

	@Test
	void afterburnerLightsWithHysteresisAddsThrustBurnsMoreFuelAndGoesOutUnpiloted() {
		double[] speed = new double[2];
		int[] burnt = new int[2];
		AirplaneEntity jet = null;
		for (int run = 0; run < 2; run++) {
			// Run 0 is dry and run 1 has the burner enabled; jet keeps the run-1 jet for the
			// threshold checks after the loop.
			F15CConfig.get().afterburnerEnabled = run == 1;
			jet = board(F15CImmersiveAircraft.F15C_ITEM);
			key(THROTTLE, true);
			int fuel = 0;
			for (int i = 0; i < 260; i++) {
				float power = jet.getEnginePower();
				// Power and the lit flag are read before the tick, so a tick that lights the
				// burner must carry power from below 0.86 to 0.86 or above.
				boolean wasLit = state(jet).isAfterburnerActive();
				ticks(1);
				if (!wasLit && state(jet).isAfterburnerActive()) {
					assertTrue(power < 0.86F && jet.getEnginePower() >= 0.86F, "lights at 86 % power: " + jet.getEnginePower());
				}
				// The snapshot is taken after 201 ticks, so burnt covers the last 59 ticks at full
				// throttle.
				if (i == 200) fuel = nativeFuel(jet);
			}
			burnt[run] = fuel - nativeFuel(jet);
			speed[run] = flown().method_18798().method_1033();
		}
		assertTrue(state(jet).isAfterburnerActive());
		assertTrue(speed[1] > speed[0] * 1.1, "burner thrust: " + speed[1] + " dry " + speed[0]);
		assertTrue(burnt[1] > 1.8 * burnt[0], "burner fuel: " + burnt[1] + " dry " + burnt[0]);
		key(THROTTLE, false);

		// Between the thresholds it stays lit; at 80 % power it goes out.
		flown().setEngineTarget(0.83F);
		ticks(240);
		assertTrue(jet.getEnginePower() < 0.86F && state(jet).isAfterburnerActive(), "stays lit at " + jet.getEnginePower());
		flown().setEngineTarget(0.6F);
		// Every tick while power is still above 0.80 the burner must be lit, and once the loop
		// exits it must be out.
		while (jet.getEnginePower() > 0.80F) {
			assertTrue(state(jet).isAfterburnerActive());
			ticks(1);
		}
		assertFalse(state(jet).isAfterburnerActive());

		flown().setEngineTarget(1.0F);
		// Relit at full target within 300 ticks, then method_5848 leaves the jet without a pilot.
		for (int i = 0; i < 300 && !state(jet).isAfterburnerActive(); i++) ticks(1);
		assertTrue(state(jet).isAfterburnerActive());
		player.method_5848();
		ticks(2);
		assertFalse(state(jet).isAfterburnerActive(), "no pilot, no burner");
	}

	@Test
	void flightRefinementShapesTheStickAndLoadsSlowTheJetWhenEnabled() {
		// The Tomcat's stick input follows over 18 ticks with refinement on, 10 without.
		double[] yaw = new double[2];
		for (int run = 0; run < 2; run++) {
			// Run 0 has refinement on and run 1 off; after a 3-tick LEFT press the shaped yaw must
			// be under 80 % of the unshaped one.
			F15CConfig.get().flightRefinementEnabled = run == 0;
			board(F15CImmersiveAircraft.F14_ITEM);
			float before = flown().method_36454();
			key(LEFT, true);
			ticks(3);
			key(LEFT, false);
			yaw[run] = Math.abs(flown().method_36454() - before);
		}
		F15CConfig.get().flightRefinementEnabled = true;
		assertTrue(yaw[0] > 0 && yaw[0] < yaw[1] * 0.8, "shaped " + yaw[0] + " native " + yaw[1]);

		// Two drop tanks in the upgrade slots make the Falcon heavier and slower, unless load effects are off.
		double[] speed = new double[4];
		float[] mass = new float[4];
		for (int run = 0; run < 4; run++) {
			// Runs 0 and 1 have load effects on, runs 2 and 3 off; the odd runs carry tanks, so
			// each pair is empty against loaded.
			F15CConfig.get().loadEffectsEnabled = run < 2;
			AirplaneEntity jet = board(F15CImmersiveAircraft.F16_ITEM);
			if (run % 2 == 1) {
				// Every upgrade slot the F-16 has gets one drop tank.
				for (SlotDescription slot : jet.getInventoryDescription().getSlots(VehicleInventoryDescription.UPGRADE)) {
					jet.method_5447(slot.index(), new class_1799(F15CImmersiveAircraft.DROP_TANK_ITEM.get(), 1));
				}
			}
			key(THROTTLE, true);
			ticks(100);
			speed[run] = flown().method_18798().method_1033();
			mass[run] = jet.getProperties().get(VehicleStat.MASS);
		}
		F15CConfig.get().loadEffectsEnabled = true;
		assertTrue(mass[1] > mass[0] * 1.05F && speed[1] < speed[0] * 0.97, "loaded " + mass[1] + " " + speed[1] + ", empty " + mass[0] + " " + speed[0]);
		// With load effects off the tanks change neither mass nor speed beyond 0.01.
		assertEquals(mass[2], mass[3], 1e-6, "load effects off");
		assertEquals(speed[2], speed[3], 0.01, "load effects off");
	}

	@Test
	void damageCutsEnginePowerAndTheBurner() {
		double[] speed = new double[2];
		boolean[] lit = new boolean[2];
		for (int run = 0; run < 2; run++) {
			AirplaneEntity jet = board(F15CImmersiveAircraft.F15C_ITEM);
			// Only the second run takes 16 damage before the throttle, so run 0 is the undamaged
			// baseline for both the burner and the speed.
			if (run == 1) jet.method_5643(jet.method_48923().method_48827(), 16.0F);
			key(THROTTLE, true);
			for (int i = 0; i < 260; i++) {
				ticks(1);
				// lit collects over all 260 ticks, so a burner lit at any moment counts.
				lit[run] |= state(jet).isAfterburnerActive();
				if (i == 200) speed[run] = flown().method_18798().method_1033();
			}
		}
		assertTrue(lit[0] && !lit[1], "a jet at a fifth of its health has no burner");
		assertTrue(speed[1] < speed[0] * 0.9, "damaged " + speed[1] + " whole " + speed[0]);
	}

	@Test
	void groundHandlingRidesTheWheelsAndRotatesOnlyAboveRotationSpeed() {
		AirplaneEntity jet = board(F15CImmersiveAircraft.F15C_ITEM);
		ticks(5);
		assertTrue(flown().method_24828(), "on its wheels");
		assertTrue(state(flown()).getVisualGroundCompression(1) > 0.3F, "suspension takes the weight");
		key(LEFT, true);
		key(THROTTLE, true);
		// LEFT with throttle for 10 ticks must turn the nose wheel's visual steer positive.
		ticks(10);
		key(LEFT, false);
		assertTrue(state(flown()).getVisualNoseWheelSteer(1) > 0, "the nose wheel steers");
		key(PULL, true);
		ticks(40);
		// 40 ticks of PULL at taxi speed leave pitch at 0 within 0.01.
		assertEquals(0, flown().method_36455(), 0.01, "no rotation at taxi speed");
		key(PULL, false);
		while (flown().method_18798().method_1033() < 1.1) ticks(1);
		key(PULL, true);
		float previous = flown().method_36455();
		ticks(1);
		float first = flown().method_36455();
		// Negative pitch is nose up, as the -5 check below shows; 0.61 leaves a little slack over
		// the 0.6 degrees a tick.
		assertTrue(first < previous && previous - first <= 0.61F, "nose rises at most 0.6 degrees a tick: " + (previous - first));
		ticks(20);
		assertTrue(flown().method_36455() < -5, "rotated: " + flown().method_36455());
		key(PULL, false);
		key(THROTTLE, false);
		// Roll stays within 0.5 of zero on flat ground.
		assertEquals(0, jet.getRoll(), 0.5, "level on flat ground");
	}

	@Test
	void idleEnginesSmokeFromEachNozzleAndFastJetsDrawContrails() {
		int[] puffs = new int[2];
		List<Supplier<class_1792>> jets = List.of(F15CImmersiveAircraft.F15C_ITEM, F15CImmersiveAircraft.F16_ITEM);
		for (int run = 0; run < 2; run++) {
			board(jets.get(run));
			key(THROTTLE, true);
			ticks(2);
			key(THROTTLE, false);
			ticks(20);
			// Particles are cleared after 20 idle ticks and counted over the next 70: one puff
			// every 7th tick gives 10 per nozzle, so 20 for the F-15's two and 10 for the F-16's
			// one.
			class_1937.PARTICLES_ADDED.clear();
			ticks(70);
			puffs[run] = (int) class_1937.PARTICLES_ADDED.stream().filter(p -> p.startsWith("minecraft:smoke")).count();
		}
		assertEquals(20, puffs[0], "two nozzles, every 7th tick");
		assertEquals(10, puffs[1], "one nozzle");

		board(F15CImmersiveAircraft.F15C_ITEM);
		fly(60, 20);
		// At fly(60, 20) the jet is still on its wheels and the first trail has no point; at 300
		// it has one whose index 6 exceeds 0.1.
		assertNull(flown().getTrails().get(0).latest(), "no contrail on the wheels");
		fly(300, 20);
		float[] point = flown().getTrails().get(0).latest();
		assertNotNull(point, "contrail in the air at " + flown().method_18798().method_1033());
		assertTrue(point[6] > 0.1F);
	}

	@Test
	void tomcatWingsSweepWithSpeedOnceTheGearIsUpAndTheSweepIsSyncedSavedAndFlown() {
		AirplaneEntity jet = board(F15CImmersiveAircraft.F14_ITEM);
		fly(260, 25);
		assertEquals(0, state(jet).getVisualWingSweep(1), 0.001, "gear down, wings spread");
		float spreadLift = jet.getProperties().get(VehicleStat.LIFT);
		// The tip's reach is the largest box's field_1320 minus the jet's x, compared later with
		// the swept tip.
		double spreadTip = tipBox(jet).field_1320 - jet.method_23317();
		key(GEAR, true);
		ticks(1);
		key(GEAR, false);
		assertTrue(((ManualGearAircraft) jet).isGearRetracted());
		fly(400, 25);
		float sweep = state(jet).getVisualWingSweep(1);
		assertTrue(sweep > 0.5F, "swept " + sweep + " at " + flown().method_18798().method_1033());
		// flown() gives the jet the message calls the client's; its sweep must match the boarded
		// jet's within 0.1.
		assertEquals(sweep, state(flown()).getVisualWingSweep(1), 0.1F, "the client sees the sweep");
		assertTrue(jet.getProperties().get(VehicleStat.LIFT) < spreadLift, "less lift swept");
		assertTrue(tipBox(jet).field_1320 - jet.method_23317() < spreadTip - 1.0, "the wing tip's box swings in");
		assertTrue(class_1297.SOUNDS_PLAYED.stream().anyMatch(s -> s.startsWith("f15c_immersive_aircraft:sweep_mechanism")), "sweep heard");

		// The jet is written to a class_2487 and read into a fresh F14Entity; the sweep within
		// 0.05 and the retracted gear must survive.
		class_2487 saved = jet.method_5647(new class_2487());
		F14Entity loaded = F15CImmersiveAircraft.F14_ENTITY.get().method_5883(jet.method_37908());
		loaded.method_5651(saved);
		assertEquals(sweep, loaded.getVisualWingSweep(1), 0.05F);
		assertTrue(loaded.isGearRetracted());
	}

	/** The wing tip's box on the +x side. */
	private static class_238 tipBox(AirplaneEntity jet) {
		class_238 tip = null;
		// Keeps the box with the largest field_1320; null only if getHitboxes is empty.
		for (class_238 box : jet.getHitboxes()) if (tip == null || box.field_1320 > tip.field_1320) tip = box;
		return tip;
	}

	@Test
	void enginesAndMechanismsSoundByType() {
		// Each pair is an item id and the prefix its engine loops carry.
		String[][] types = {{"f15c", "eagle"}, {"f14", "tomcat"}, {"rafale", "rafale"}};
		for (String[] type : types) {
			class_1297.SOUNDS_PLAYED.clear();
			board(() -> class_7923.field_41178.method_10223(F15CImmersiveAircraft.id(type[0])));
			key(THROTTLE, true);
			ticks(60);
			for (String layer : new String[] {"rumble", "turbine", "afterburner"}) {
				String loop = "f15c_immersive_aircraft:" + type[1] + "_" + layer;
				assertTrue(class_1297.SOUNDS_PLAYED.stream().anyMatch(s -> s.startsWith(loop + " ")), loop + " in " + class_1297.SOUNDS_PLAYED);
			}
			// SOUNDS_PLAYED is cleared for each type, so jet_start must sound exactly once per
			// start-up.
			assertEquals(1, class_1297.SOUNDS_PLAYED.stream().filter(s -> s.startsWith("f15c_immersive_aircraft:jet_start ")).count());
		}
		key(THROTTLE, false);
	}

	@Test
	void pilotsSitInTheirSeatsAndTheCameraStandsBackByType() {
		board(F15CImmersiveAircraft.F15C_ITEM);
		// The pilot sits 1.5 up and 2.25 forward of the F-15's origin, on its centreline.
		class_243 seat = client.field_1724.method_19538().method_1020(flown().method_19538());
		assertEquals(0, seat.field_1352, 0.01);
		assertEquals(1.5, seat.field_1351, 0.01);
		assertEquals(2.25, seat.field_1350, 0.01);
		client.field_1690.method_31043(class_5498.field_26665);
		client.render(1);
		class_243 camera = client.field_1773.method_19418().method_19326();
		// The camera stands 18.75 from the point method_33571 gives for the player.
		assertEquals(18.75, camera.method_1020(client.field_1724.method_33571()).method_1033(), 0.05, "F-15 camera distance");

		board(F15CImmersiveAircraft.F14_ITEM);
		// second, from client.method_1576().join(), is put in the Tomcat's rear seat through
		// method_5688.
		var second = client.method_1576().join();
		AirplaneEntity tomcat = (AirplaneEntity) player.method_5854();
		tomcat.method_5688(second, class_1268.field_5808);
		ticks(2);
		class_243 rear = second.method_19538().method_1020(tomcat.method_19538());
		assertEquals(1.6, rear.field_1351, 0.01, "rear seat");
		// The rear seat lies 2.475 - 1.4 = 1.075 forward of the origin, 1.4 behind the pilot.
		assertEquals(2.475 - 1.4, rear.field_1350, 0.01, "rear seat behind the pilot");
		client.render(1);
		camera = client.field_1773.method_19418().method_19326();
		assertEquals(21.25, camera.method_1020(client.field_1724.method_33571()).method_1033(), 0.05, "F-14 camera distance");
		// The perspective is set back to field_26664 and the second rider leaves, so the next test
		// starts with the jet to the player alone.
		client.field_1690.method_31043(class_5498.field_26664);
		second.method_5848();
	}
}
