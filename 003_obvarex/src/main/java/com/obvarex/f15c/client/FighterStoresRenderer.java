/*
 * Swaps in a store renderer for known aerial_rockets pod items on fleet aircraft, wrapping
 * whatever renderer was registered before. That earlier renderer handles non-fleet vehicles and a
 * missing store model. The prepare method must run before rendering to install the wrappers. The
 * render method then draws a store model in the weapon's mount frame, shifts and rolls it by a
 * FighterStoreSeat fit, adds two seat pads, and hides named parts through a
 * ModelPartRenderHandler. Whether the missile part shows depends on the vehicle's
 * ReferenceFlightState ammo report.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.FighterFleet;
import com.obvarex.f15c.entity.InternalBayAircraft;
import com.obvarex.f15c.entity.ReferenceFlightState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import immersive_aircraft.WeaponRendererRegistry;
import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.client.render.entity.weaponRenderer.WeaponRenderer;
import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.weapon.Weapon;
import immersive_aircraft.resources.BBModelLoader;
import immersive_aircraft.resources.bbmodel.BBModel;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;

/** Renders aerial rocket stores on fleet aircraft with fitted seats; other aircraft keep the original renderer. */
public final class FighterStoresRenderer extends WeaponRenderer<Weapon> {
    /**
     * Renderer registered before this wrapper; every fallback path delegates to it unchanged.
     */
    private final WeaponRenderer<Weapon> original;
    private final ResourceLocation model;
    private static final ResourceLocation SEAT_PAD = F15CImmersiveAircraft.id("fighter_skin_lug");
    /**
     * Ammo key from prepare's switch; it picks the store model, the seat shape and the loaded
     * check.
     */
    private final String ammo;

    private FighterStoresRenderer(WeaponRenderer<Weapon> original, boolean guided, String ammo) {
        this.original = original;
        this.ammo = ammo;
        // Coordinate missiles have their own store model; other guided ammo shares one.
        model = F15CImmersiveAircraft.id(ammo.equals("coordinate_missile")
                ? "fighter_coordinate_store" : guided
                ? "fighter_guided_store" : "fighter_rocket_store");
    }

    /**
     * Aircraft outside the fleet are skipped, so their weapons keep whatever renderer is
     * registered.
     */
    public static void prepare(InventoryVehicleEntity aircraft) {
        if (!FighterFleet.contains(aircraft)) return;
        for (List<Weapon> list : aircraft.getWeapons().values()) {
            for (Weapon weapon : list) {
                ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(weapon.getStack().m_41720_());
                if (!id.m_135827_().equals("aerial_rockets")) continue;
                String ammo = switch (id.m_135815_()) {
                    case "rocket_pods" -> "standard_rocket";
                    case "homing_rocket_pods" -> "homing_rocket";
                    case "air_to_ground_missile_pods" -> "air_to_ground_missile";
                    case "player_seeking_missile_pods" -> "player_seeking_missile";
                    case "coordinate_missile_pods" -> "coordinate_missile";
                    default -> null;
                };
                // Only known rocket pod items get a store renderer.
                if (ammo == null) continue;

                WeaponRenderer<Weapon> current = WeaponRendererRegistry.get(weapon);
                // Skipping existing wrappers stops a second prepare call from wrapping a wrapper.
                if (current == null || current instanceof FighterStoresRenderer) continue;
                // Every ammo except standard_rocket counts as guided, so homing_rocket pods get
                // fighter_guided_store.
                WeaponRendererRegistry.register(id, new FighterStoresRenderer(
                        current, !ammo.equals("standard_rocket"), ammo));
            }
        }
    }

    @Override
    public <T extends VehicleEntity> void render(T entity, Weapon weapon, PoseStack pose, MultiBufferSource buffers, int light, float time) {
        if (!FighterFleet.contains(entity)) { original.render(entity, weapon, pose, buffers, light, time); return; }
        boolean loaded = loaded(entity);
        // Stores in an internal bay stay hidden until the doors are almost fully open.
        if (entity instanceof InternalBayAircraft fifth && fifth.bayOpening(1F) < 0.96F) {
            return;
        }
        BBModel data = BBModelLoader.MODELS.get(model);
        // Without the store model the original renderer draws instead.
        if (data == null) { original.render(entity, weapon, pose, buffers, light, time); return; }

        // Matched by the pop at the end, so the mount, seat offset and roll never leak to the
        // caller's pose.
        pose.m_85836_();
        // Move into the mount frame; the normal matrix follows the same transform.
        pose.m_252931_(weapon.getMount().transform());
        // The normal matrix gets the same mount transform, so lighting follows the store's
        // orientation.
        pose.m_85850_().m_252943_().mul(new Matrix3f(weapon.getMount().transform()));
        // These parts are suppressed; the missile is also hidden while the store is empty.
        ModelPartRenderHandler<T> manifest = new ModelPartRenderHandler<>();
        // Handlers that do nothing suppress these named parts; the same manifest also applies to
        // the seat pads.
        manifest.add("compact_mount_saddle", (m, o, b, e, p, l, t, h) -> {});
        manifest.add("slender_launch_rail", (m, o, b, e, p, l, t, h) -> {});
        if (!loaded) {
            manifest.add("loaded_missile", (m, o, b, e, p, l, t, h) -> {});
        }
        // Seat fit shape: 0 rocket pod, 1 guided store, 2 coordinate missile.
        int shape = ammo.equals("standard_rocket") ? 0 : ammo.equals("coordinate_missile") ? 2 : 1;
        // The fit is keyed by the entity type's registry path, the mount transform and the shape;
        // a null fit leaves the store at the mount origin with no pads and no roll.
        FighterStoreSeat.Fit fit = FighterStoreSeat.get(
            BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).m_135815_(),
            weapon.getMount().transform(), shape);
        if (fit != null) {
            // dx and lift are negated but dz is not.
            pose.m_252880_(-fit.dx(), -fit.lift(), fit.dz());
            // Seat pads are drawn for loaded stores and for rocket pods.
            if (loaded || shape == 0) {
                BBModel pad = BBModelLoader.MODELS.get(SEAT_PAD);
                // Pad 0 uses the a values and pad 1 the b values; each is drawn under its own push
                // and pop, so its offset and Y-only height scale do not reach the store. Nothing
                // is drawn if the pad model is not loaded.
                for (int i = 0; pad != null && i < 2; i++) {
                    pose.m_85836_();
                    pose.m_252880_(i == 0 ? fit.xa() : fit.xb(), i == 0 ? fit.ya() : fit.yb(),
                        i == 0 ? fit.za() : fit.zb());
                    pose.m_85841_(1F, i == 0 ? fit.ha() : fit.hb(), 1F);
                    BBModelRenderer.renderModel(pad, pose, buffers, light, time, entity, manifest,
                        1F, 1F, 1F, 1F);
                    pose.m_85849_();
                }
            }
            // A zero roll skips both translations as well as the rotation.
            if (fit.roll() != 0F) {
                // Roll about the fit's pivot height rather than the mount origin.
                pose.m_252880_(0F, fit.axis(), 0F);
                pose.m_252781_(Axis.f_252403_.m_252977_(fit.roll()));
                pose.m_252880_(0F, -fit.axis(), 0F);
            }
        }
        BBModelRenderer.renderModel(data, pose, buffers, light, time, entity, manifest, 1F, 1F, 1F, 1F);
        pose.m_85849_();
    }


    private boolean loaded(VehicleEntity vehicle) {
        // Vehicles without ReferenceFlightState always count as empty, so loaded_missile stays
        // hidden on them.
        return vehicle instanceof ReferenceFlightState state && state.hasVisualStoreAmmo(ammo);
    }

    protected ResourceLocation getModelId() { return model; }
}
