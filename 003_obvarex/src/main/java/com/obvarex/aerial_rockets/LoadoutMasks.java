/*
 * Gives each MissileProfile one bit by its ordinal and precomputes, for every possible mask, the
 * immutable list of profiles that mask contains, in enum order.
 */
package com.obvarex.aerial_rockets;

import java.util.ArrayList;
import java.util.List;

/** Bit-mask representation of a finite, stably ordered missile-profile set. */
final class LoadoutMasks {
	static final List<MissileProfile> ORDERED_PROFILES = List.of(MissileProfile.values());
	/**
	 * Holds the bit of every profile whose guided() is true. With the current constants that is
	 * ordinals 1, 2 and 3, so the mask is 2 + 4 + 8 = 14.
	 */
	static final int GUIDED = guidedMask();
	private static final List<List<MissileProfile>> PROFILE_LISTS = profileLists();

	private LoadoutMasks() {}

	static int bit(MissileProfile profile) {
		return 1 << profile.ordinal();
	}

	static List<MissileProfile> profiles(int mask) {
		// Only masks from 0 up to one less than 2 to the power of the profile count are stored;
		// any other value throws from List.get.
		return PROFILE_LISTS.get(mask);
	}

	private static int guidedMask() {
		int mask = 0;
		for (MissileProfile profile : ORDERED_PROFILES) {
			if (profile.guided()) mask |= bit(profile);
		}
		return mask;
	}

	private static List<List<MissileProfile>> profileLists() {
		int combinations = 1 << ORDERED_PROFILES.size();
		var lists = new ArrayList<List<MissileProfile>>(combinations);
		for (int mask = 0; mask < combinations; mask++) {
			var selected = new ArrayList<MissileProfile>();
			for (MissileProfile profile : ORDERED_PROFILES) {
				if ((mask & bit(profile)) != 0) selected.add(profile);
			}
			lists.add(List.copyOf(selected));
		}
		return List.copyOf(lists);
	}
}
