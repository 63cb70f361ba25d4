/*
 * Tracks which of five ammunition kinds are present in bits 16 to 20 of a synchronised int,
 * leaving all other bits untouched. bit maps an id to one of five single bits, and item accepts
 * only non-empty stacks from the aerial_rockets namespace. presence merges cargo bits and held
 * bits, or sets all five for a creative pilot. withPresence writes the result into the int, and
 * has reads one kind back.
 */
package com.obvarex.f15c.entity;

/** Stable packed ammunition-index bits. */
public final class FighterStoreAmmo {
	/** Bits 16-20 hold ammunition presence. */
	public static final int SHIFT = 16;
	public static final int ALL = 31;
	/**
	 * MASK is 31 << 16, which equals 0x1F0000.
	 */
	public static final int MASK = ALL << SHIFT;

	private FighterStoreAmmo() {}

	public static int bit(String identifier) {
		if (identifier == null) {
			return 0;
		}
		return switch (identifier) {
			case "standard_rocket" -> 1;
			case "homing_rocket" -> 2;
			case "air_to_ground_missile" -> 4;
			case "player_seeking_missile" -> 8;
			case "coordinate_missile" -> 16;
			default -> 0;
		};
	}

	/** Presence bit for a non-empty stack of a known ammunition item. O(1), allocation-free. */
	public static int item(String namespace, String identifier, int count) {
		// The literal is compared first, so a null namespace returns 0 instead of throwing.
		if (count <= 0 || !"aerial_rockets".equals(namespace)) {
			return 0;
		}
		return bit(identifier);
	}

	/** Normalize cargo or pilot-held presence to exactly five bits. */
	public static int presence(int occupiedBits, int heldBits, boolean creativePilot) {
		// For example, occupied 1 and held 4 give 5; bits above the low five are discarded.
		return creativePilot ? ALL : (occupiedBits | heldBits) & ALL;
	}

	public static int withPresence(int synchroniserData, int presence) {
		// Bits 16 to 20 are cleared and then replaced; for example, data 0x3 with presence 5 gives
		// 0x50003.
		return synchroniserData & ~MASK | (presence & ALL) << SHIFT;
	}

	/** O(1) presence test. */
	public static boolean has(int synchronisedLoadout, String identifier) {
		int ammunition = bit(identifier);
		// An unknown or null id gives bit 0, so the result is false regardless of the loadout.
		return ammunition != 0 && ((synchronisedLoadout >>> SHIFT & ammunition) != 0);
	}
}
