package com.obvarex.camera_zoom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import immersive_aircraft.Entities;
import immersive_aircraft.entity.BiplaneEntity;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_243;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_5498;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The player sits in a biplane in third person and uses the zoom keys, as in the game. */
class CameraZoomTest {
	private static class_310 client;
	private static class_3222 player;
	private BiplaneEntity plane;

	@BeforeAll
	static void boot() {
		FabricLoaderImpl.boot();
		client = class_310.method_1551();
		player = client.method_1576().players().get(0);
		client.field_1690.method_31043(class_5498.field_26665);
	}

	/** A fresh biplane on the ground at the origin, facing south, with the player in it, zoom reset. */
	@BeforeEach
	void seat() {
		remount();
		tap(GLFW.GLFW_KEY_HOME);
		ticks(40);
	}

	private void remount() {
		player.method_5848();
		client.tick();
		plane = Entities.BIPLANE.method_5883(player.method_37908());
		plane.method_5814(0.5, 0, 0.5);
		player.method_37908().method_8649(plane);
		player.method_5804(plane);
		client.tick();
	}

	private static void ticks(int count) {
		for (int i = 0; i < count; i++) client.tick();
	}

	private static void tap(int key) {
		class_304.setKeyPressed(key, true);
		client.tick();
		class_304.setKeyPressed(key, false);
	}

	private static double cameraBack() {
		client.render(1);
		class_243 camera = client.field_1773.method_19418().method_19326();
		return client.field_1724.method_23321() - camera.field_1350;
	}

	@Test
	void zoomKeysStepOnTapMoveOnHoldAndClamp() {
		tap(GLFW.GLFW_KEY_PAGE_UP);
		assertEquals(0.5, CameraZoomClient.getManualOffset(), 1e-9);
		tap(GLFW.GLFW_KEY_PAGE_DOWN);
		assertEquals(0.0, CameraZoomClient.getManualOffset(), 1e-9);
		class_304.setKeyPressed(GLFW.GLFW_KEY_PAGE_UP, true);
		ticks(6);
		assertEquals(0.5, CameraZoomClient.getManualOffset(), 1e-9, "nothing more during the hold delay");
		ticks(2);
		assertEquals(0.8, CameraZoomClient.getManualOffset(), 1e-9);
		ticks(200);
		class_304.setKeyPressed(GLFW.GLFW_KEY_PAGE_UP, false);
		assertEquals(CameraZoomClient.CONFIG.maximumOffset, CameraZoomClient.getManualOffset(), 1e-9);
	}

	@Test
	void resetKeyAndPresetCycleWrap() {
		tap(GLFW.GLFW_KEY_PAGE_UP);
		tap(GLFW.GLFW_KEY_HOME);
		assertEquals(CameraZoomClient.CONFIG.standardPreset, CameraZoomClient.getManualOffset(), 1e-9);
		String[] labels = {"wide", "cinematic", "close", "standard"};
		double[] offsets = {3.0, 6.0, -1.5, 0.0};
		for (int i = 0; i < labels.length; i++) {
			tap(GLFW.GLFW_KEY_END);
			assertEquals(offsets[i], CameraZoomClient.getManualOffset(), 1e-9);
			assertEquals("hud.immersive_aircraft_camera_zoom." + labels[i], CameraZoomClient.getHudLabelKey());
		}
		player.method_5848();
		tap(GLFW.GLFW_KEY_END);
		remount();
		assertEquals(CameraZoomClient.CONFIG.standardPreset, CameraZoomClient.getManualOffset(), 1e-9, "End on foot does nothing");
	}

	@Test
	void offsetRememberedPerAircraftAndSavedDebouncedAndOnStop() throws Exception {
		Path file = FabricLoader.getInstance().getConfigDir().resolve("immersive-aircraft-camera-zoom-addon.json");
		Files.deleteIfExists(file);
		tap(GLFW.GLFW_KEY_END);
		ticks(19);
		assertTrue(Files.notExists(file), "the save waits 20 ticks");
		ticks(2);
		assertTrue(Files.readString(file).contains("\"immersive_aircraft:biplane\": 3.0"));
		remount();
		assertEquals(3.0, CameraZoomClient.getManualOffset(), 1e-9);
		assertEquals("hud.immersive_aircraft_camera_zoom.wide", CameraZoomClient.getHudLabelKey());
		tap(GLFW.GLFW_KEY_PAGE_UP);
		client.stop();
		assertTrue(Files.readString(file).contains("\"immersive_aircraft:biplane\": 3.5"));
		assertEquals(3.5, CameraZoomConfig.load().offsetFor("immersive_aircraft:biplane"), 1e-9);
		tap(GLFW.GLFW_KEY_HOME);
		ticks(21);
	}

	/** Holds the client's biplane at a speed southwards, level, for some ticks. */
	private static void fly(double speed, int count) {
		BiplaneEntity flown = (BiplaneEntity) client.field_1724.method_5854();
		for (int i = 0; i < count; i++) {
			flown.method_18799(new class_243(0, 0, speed));
			client.tick();
		}
	}

	@Test
	void autoZoomOutWithSpeedWhileAirborneFrozenAfterManualChange() {
		client.field_1724.method_5854().method_5814(0.5, 30, 0.5);
		fly(1.5, 3);
		assertEquals(0.0, CameraZoomClient.getDynamicOffset(), 1e-9, "four airborne ticks count as flying");
		fly(1.5, 80);
		double flying = CameraZoomClient.getDynamicOffset();
		assertTrue(flying > 1.5 && flying < CameraZoomClient.CONFIG.dynamicZoomStrength, "auto offset " + flying);
		tap(GLFW.GLFW_KEY_PAGE_DOWN);
		assertTrue(client.render(1).allText().contains("auto +2."));
		fly(3.0, 20);
		assertEquals(flying, CameraZoomClient.getDynamicOffset(), 1e-9);
		fly(0, 1);
		client.field_1724.method_5854().method_5814(0.5, 0, 0.5);
		ticks(200);
		assertEquals(0.0, CameraZoomClient.getDynamicOffset(), 1e-9, "back to zero once landed");
	}

	@Test
	void renderedOffsetApproachesSmoothlyAndInterpolates() {
		tap(GLFW.GLFW_KEY_END);
		double first = CameraZoomClient.getRenderedOffset(1);
		assertTrue(first > 0 && first < 3.0, "one tick moves part of the way: " + first);
		client.tick();
		double second = CameraZoomClient.getRenderedOffset(1);
		assertTrue(second > first && second < 3.0);
		assertEquals((first + second) / 2, CameraZoomClient.getRenderedOffset(0.5F), 1e-9);
		ticks(60);
		assertEquals(3.0, CameraZoomClient.getRenderedOffset(1), 1e-9);
	}

	@Test
	void cameraMovesBackByOffsetPulledInByBlocksThenEasedOut() throws Exception {
		tap(GLFW.GLFW_KEY_END);
		ticks(60);
		assertEquals(6.0 + 3.0, cameraBack(), 0.01, "vehicle zoom 6 plus offset 3");
		for (int x = -3; x <= 3; x++) {
			for (int y = 0; y <= 6; y++) player.method_37908().method_8501(new class_2338(x, y, -6), class_2246.field_10340.method_9564());
		}
		double blocked = cameraBack();
		assertTrue(blocked < 6.6, "pulled in before the wall: " + blocked);
		for (int x = -3; x <= 3; x++) {
			for (int y = 0; y <= 6; y++) player.method_37908().method_8501(new class_2338(x, y, -6), class_2246.field_10124.method_9564());
		}
		assertEquals(6.0, cameraBack(), 0.01, "the zoom-out is held back just after the wall is gone");
		Thread.sleep(CameraZoomClient.CONFIG.obstacleClearHoldMs + 50L);
		for (int i = 0; i < 12; i++) {
			cameraBack();
			Thread.sleep(50);
		}
		assertEquals(9.0, cameraBack(), 0.05, "eased back out");
		client.field_1690.method_31043(class_5498.field_26664);
		assertEquals(0.0, cameraBack(), 1e-9, "first person: no zoom");
		client.field_1690.method_31043(class_5498.field_26665);
	}

	@Test
	void hudPanelShownAfterChangeAtItsAnchorThenFades() {
		ticks(80);
		assertEquals("", client.render(1).allText(), "faded out after a while");
		tap(GLFW.GLFW_KEY_PAGE_UP);
		ticks(30);
		class_332 frame = client.render(1);
		assertTrue(frame.allText().contains("Camera\nmanual\nCustom\n6.5m\n"), frame.allText());
		int width = 112;
		assertEquals(class_332.WIDTH - width - 8 + 14, frame.texts.get(0).x(), "top right, 8 px in");
		assertEquals(8 + 4, frame.texts.get(0).y());
		CameraZoomClient.CONFIG.hudAnchor = CameraZoomConfig.HudAnchor.BOTTOM_CENTER;
		frame = client.render(1);
		assertEquals(class_332.HEIGHT - 30 - 8 + 4, frame.texts.get(0).y());
		CameraZoomClient.CONFIG.hudAnchor = CameraZoomConfig.HudAnchor.TOP_RIGHT;
		client.field_1690.field_1842 = true;
		assertEquals("", client.render(1).allText(), "hidden with the GUI hidden");
		client.field_1690.field_1842 = false;
	}
}
