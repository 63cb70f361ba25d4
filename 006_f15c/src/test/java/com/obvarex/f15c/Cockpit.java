package com.obvarex.f15c;

import immersive_aircraft.entity.AirplaneEntity;

import java.util.function.Supplier;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;

/** What a player does with a jet: place it from its item, fuel it, board it, work the keys, fly. */
abstract class Cockpit {
	static final int LEFT = 65, THROTTLE = 32, PUSH = 87, PULL = 83, GEAR = 72;
	static class_310 client;
	static class_3222 player;

	static void boot() {
		FabricLoaderImpl.boot();
		client = class_310.method_1551();
		player = client.method_1576().players().get(0);
	}

	/** The jet placed from its item on the ground ahead, with coal in its boiler, the player aboard; the server's jet. */
	static AirplaneEntity board(Supplier<class_1792> item) {
		for (int key : new int[] {LEFT, THROTTLE, PUSH, PULL, GEAR}) class_304.setKeyPressed(key, false);
		player.method_5848();
		for (class_1297 e : player.method_37908().method_18112()) if (e instanceof AirplaneEntity) e.method_31472();
		client.tick();
		player.method_5814(0.5, 0, 0.5);
		player.method_36456(0);
		player.method_36457(40);
		player.method_31548().method_5447(0, new class_1799(item.get(), 1));
		player.method_5998(class_1268.field_5808).method_7909().method_7836(player.method_37908(), player, class_1268.field_5808);
		AirplaneEntity jet = null;
		for (class_1297 e : player.method_37908().method_18112()) if (e instanceof AirplaneEntity a) jet = a;
		jet.method_5447(0, new class_1799(class_1802.field_8713, 64));
		jet.method_5688(player, class_1268.field_5808);
		ticks(2);
		return jet;
	}

	/** The client's copy of the jet the player flies. */
	static AirplaneEntity flown() {
		return (AirplaneEntity) client.field_1724.method_5854();
	}

	static void key(int code, boolean down) {
		class_304.setKeyPressed(code, down);
	}

	static void ticks(int n) {
		for (int i = 0; i < n; i++) client.tick();
	}

	/** Full throttle; the stick rotates at speed, climbs at 10 degrees to the altitude, then holds level. */
	static void fly(int n, double altitude) {
		key(THROTTLE, true);
		for (int i = 0; i < n; i++) {
			AirplaneEntity jet = flown();
			boolean rolling = jet.method_18798().method_1033() > 1.05;
			float wanted = !rolling ? 0 : jet.method_23318() < altitude ? -10 : 0;
			key(PULL, rolling && jet.method_36455() > wanted + 1);
			key(PUSH, jet.method_36455() < wanted - 1);
			client.tick();
		}
		key(PULL, false);
		key(PUSH, false);
	}
}
