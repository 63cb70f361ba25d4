/*
 * Keeps the last landing report received on the client and passes incoming reports to the
 * vehicle's controller and, when asked, to a report screen. The cached world ties last to one
 * world instance.
 */
package com.obvarex.realistic_landing;

import net.minecraft.class_2487;
import net.minecraft.class_310;

public final class LandingClientReports {
	private static Object world;
	private static LandingReport last;

	private LandingClientReports() {}

	public static LandingReport last() {
		// A report belongs to the world it was received in
		if (world != class_310.method_1551().field_1687) {
			world = class_310.method_1551().field_1687;
			last = null;
		}
		return last;
	}

	public static void accept(int vehicle, class_2487 data, boolean open) {
		class_310 client = class_310.method_1551();
		if (data == null || client.field_1687 == null || client.field_1724 == null) return;
		// Called first so that a report from an earlier world is cleared before the new one is
		// stored.
		last();
		LandingReport landing = LandingReport.load(data);
		// Tags that load rejects are dropped, as are reports whose pilot is not this player's
		// UUID.
		if (landing == null || !client.field_1724.method_5667().equals(landing.pilot())) return;
		last = landing;
		if (client.field_1687.method_8469(vehicle) instanceof LandingStateAccess access) {
			access.realisticLanding$getController().acceptReport(landing);
		}
		// The current screen becomes the parent, so closing the report returns to it.
		if (open) client.method_1507(new LandingReportScreen(client.field_1755, landing));
	}
}
