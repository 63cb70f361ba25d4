/*
 * Swaps the renderer of each recognised rocket-pod item for a wrapper that draws a store model at
 * the weapon's mount instead. The wrapper keeps the renderer it replaced and hands drawing back to
 * it for vehicles outside the fleet or when the store model is not loaded. prepare must run before
 * rendering so the registry entries are in place. The registry is keyed by item id, so one
 * registration covers every weapon of that item. render applies the mount transform and an
 * optional seat fit from FighterStoreSeat, draws two seat pads, applies an optional roll and then
 * draws the store.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.FighterFleet;
import com.obvarex.f15c.entity.InternalBayAircraft;
import com.obvarex.f15c.entity.ReferenceFlightState;

import immersive_aircraft.WeaponRendererRegistry;
import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderer;
import immersive_aircraft.client.render.entity.weaponRenderer.WeaponRenderer;
import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.weapon.Weapon;
import immersive_aircraft.resources.BBModelLoader;
import immersive_aircraft.resources.bbmodel.BBModel;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_7923;

import org.joml.Matrix3f;

/** Adds a standard BBModel store where the source aircraft's visible mount anchor already is. */
public final class FighterStoresRenderer extends WeaponRenderer<Weapon> {
	/**
	 * Renderer that was registered before this wrapper; it draws whenever the wrapper declines.
	 */
	private final WeaponRenderer<Weapon> original;
	private final class_2960 model;
	/**
	 * Pad model shared by all stores and drawn twice per mount, once on each side.
	 */
	private static final class_2960 SEAT_PAD = F15CImmersiveAircraft.id("fighter_skin_lug");
	private final String ammo;

	private FighterStoresRenderer(WeaponRenderer<Weapon> original, boolean guided, String ammo) {
		this.original = original;
		this.ammo = ammo;
		// The coordinate missile always gets its own model whatever guided says; otherwise guided
		// picks the guided store, so standard_rocket built with guided false gets the rocket
		// store.
		this.model = F15CImmersiveAircraft.id(ammo.equals("coordinate_missile") ? "fighter_coordinate_store"
				: guided ? "fighter_guided_store" : "fighter_rocket_store");
	}

	/**
	 * Leaves the registry alone for aircraft outside the fleet. The instanceof check on the
	 * current renderer stops a repeated call from wrapping a wrapper.
	 */
	public static void prepare(InventoryVehicleEntity aircraft) {
		if (!FighterFleet.contains(aircraft)) return;

		for (List<Weapon> weapons : aircraft.getWeapons().values()) {
			for (Weapon weapon : weapons) {
				class_2960 itemId = class_7923.field_41178.method_10221(weapon.getStack().method_7909());
				if (!itemId.method_12836().equals("aerial_rockets")) continue;
				// Maps the item path to an ammo name; other paths in the namespace give null and
				// are skipped.
				String ammo = switch (itemId.method_12832()) {
					case "rocket_pods" -> "standard_rocket";
					case "homing_rocket_pods" -> "homing_rocket";
					case "air_to_ground_missile_pods" -> "air_to_ground_missile";
					case "player_seeking_missile_pods" -> "player_seeking_missile";
					case "coordinate_missile_pods" -> "coordinate_missile";
					default -> null;
				};
				if (ammo == null) continue;

				WeaponRenderer<Weapon> current = WeaponRendererRegistry.get(weapon);
				if (current != null && !(current instanceof FighterStoresRenderer))
					WeaponRendererRegistry.register(itemId, new FighterStoresRenderer(current, !ammo.equals("standard_rocket"), ammo));
			}
		}
	}

	@Override
	public <T extends VehicleEntity> void render(T entity, Weapon weapon, class_4587 poseStack, class_4597 source, int packedLightIn, float delta) {
		// Vehicles outside the fleet render exactly as they would without the wrapper.
		if (!FighterFleet.contains(entity)) { original.render(entity, weapon, poseStack, source, packedLightIn, delta); return; }
		// Keep internal stores hidden until the weapon-bay doors are substantially open.
		if (entity instanceof InternalBayAircraft jet && jet.bayOpening(1F) < .96F) return;
		// If the store model is not loaded, the wrapped renderer draws instead, so the weapon
		// stays visible.
		BBModel model = BBModelLoader.MODELS.get(this.model);
		if (model == null) { original.render(entity, weapon, poseStack, source, packedLightIn, delta); return; }
		// This push is matched by the single pop at the end of the method; every return before it
		// leaves the stack untouched.
		poseStack.method_22903(); poseStack.method_34425(weapon.getMount().transform());
		// Also multiplies the normal matrix by the mount rotation, so that lighting follows the
		// rotated store.
		poseStack.method_23760().method_23762().mul(new Matrix3f(weapon.getMount().transform()));
		ModelPartRenderHandler<T> handler = new ModelPartRenderHandler<>();
		// No-op renderers hide these named parts.
		handler.add("compact_mount_saddle", (ModelPartRenderer.RenderConsumer<T>) (m, o, s, e, p, l, d, h) -> {});
		handler.add("slender_launch_rail", (ModelPartRenderer.RenderConsumer<T>) (m, o, s, e, p, l, d, h) -> {});
		boolean occupied = loaded(entity);
		if (!occupied)
			// An empty pylon hides its missile.
			handler.add("loaded_missile", (ModelPartRenderer.RenderConsumer<T>) (m, o, s, e, p, l, d, h) -> {});

		// Size code passed to the seat lookup: 0 for plain rockets, 2 for the coordinate missile
		// and 1 for every other ammo.
		int size = ammo.equals("standard_rocket") ? 0 : ammo.equals("coordinate_missile") ? 2 : 1;
		FighterStoreSeat.Fit fit = FighterStoreSeat.get(class_7923.field_41177.method_10221(entity.method_5864()).method_12832(), weapon.getMount().transform(), size);
		if (fit != null) {
			// X and lift are subtracted while z is added, which moves the store onto the fitted
			// seat.
			poseStack.method_46416(-fit.dx(), -fit.lift(), fit.dz());
			// Seat pads are drawn for occupied mounts and for plain rockets.
			if ((occupied || size == 0) && BBModelLoader.MODELS.get(SEAT_PAD) != null) {
				BBModel pad = BBModelLoader.MODELS.get(SEAT_PAD);
				// Side 0 takes the a values and side 1 the b values; each pad gets its own push
				// and pop, so one pad's offset and height scale never carry over to the other or
				// to the store.
				for (int side = 0; side < 2; side++) {
					poseStack.method_22903();
					poseStack.method_46416(side == 0 ? fit.xa() : fit.xb(), side == 0 ? fit.ya() : fit.yb(), side == 0 ? fit.za() : fit.zb());
					poseStack.method_22905(1F, side == 0 ? fit.ha() : fit.hb(), 1F);
					BBModelRenderer.renderModel(pad, poseStack, source, packedLightIn, delta, entity, handler, 1F, 1F, 1F, 1F);
					poseStack.method_22909();
				}
			}
			// Translating up by axis, rotating and translating back turns the store about a line
			// at that height rather than about the mount origin; a roll of 0 skips all three
			// steps.
			if (fit.roll() != 0F) { poseStack.method_46416(0, fit.axis(), 0); poseStack.method_22907(class_7833.field_40718.rotationDegrees(fit.roll())); poseStack.method_46416(0, -fit.axis(), 0); }
		}
		// Drawn with the same handler, so the saddle, the rail and, on an empty mount, the missile
		// stay hidden.
		BBModelRenderer.renderModel(model, poseStack, source, packedLightIn, delta, entity, handler, 1F, 1F, 1F, 1F);
		poseStack.method_22909();
	}

	/** Whether the vehicle still shows this store's ammo. */
	private boolean loaded(VehicleEntity vehicle) {
		// Vehicles that are not ReferenceFlightState always count as empty.
		return vehicle instanceof ReferenceFlightState state && state.hasVisualStoreAmmo(ammo);
	}

	protected class_2960 getModelId() { return model; }
}
