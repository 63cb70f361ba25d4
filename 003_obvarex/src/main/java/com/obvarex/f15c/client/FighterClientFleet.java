/*
 * Keeps one shared list per tick of the fighter aircraft in the client level, built by
 * FighterTickSnapshot with the FIGHTER filter, so several client effects read the same sample and
 * do not each scan the level.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.entity.FighterFleet;
import com.obvarex.f15c.entity.FighterTickSnapshot;

import immersive_aircraft.entity.AircraftEntity;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

/**
 * Per-tick snapshot of the fighter aircraft in the client level, shared by client-only effects.
 */
public final class FighterClientFleet {
	private static final FighterTickSnapshot<Entity> SNAPSHOT = new FighterTickSnapshot<>();
	private static final Predicate<Entity> FIGHTER = entity -> entity instanceof AircraftEntity
			&& FighterFleet.contains(entity);

	private FighterClientFleet() {
	}

	public static List<Entity> sample(ClientLevel world) {
		// With no level the snapshot is emptied, so it keeps no entities from a level that has
		// gone away.
		if (world == null) {
			SNAPSHOT.clear();
			return List.of();
		}
		return SNAPSHOT.sample(world, world.m_46467_(), world.m_104735_(), FIGHTER);
	}

	public static void clear() {
		SNAPSHOT.clear();
	}
}
