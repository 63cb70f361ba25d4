/*
 * Draws a rocket pod weapon from its Blockbench model and hides the rockets on rails that would be
 * empty. Five render masks are built once, one for each loaded-round count from 0 to 4. Each mask
 * swaps the render of the rails above its count for a no-op. Every frame, the selected profile's
 * ammunition is counted from the vehicle inventory and then the pilot's, limited to four, and that
 * count picks the mask.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.class_4587;

import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.client.render.entity.weaponRenderer.WeaponRenderer;
import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.resources.BBModelLoader;
import immersive_aircraft.resources.bbmodel.BBModel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_4597;
import net.minecraft.class_2960;
import net.minecraft.class_1657;
import net.minecraft.class_1792;

public final class RocketPodRenderer extends WeaponRenderer<RocketPodWeapon> {
    private static final int RAILS = 4;
    private static final List<ModelPartRenderHandler<VehicleEntity>> MODEL_MASKS = modelMasks();
    /**
     * The Blockbench model key given at construction and returned by getModelId.
     */
    private final class_2960 modelId;

    public RocketPodRenderer(final class_2960 modelId) {
        this.modelId = modelId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends VehicleEntity> void render(final T vehicle,
                                                 final RocketPodWeapon weapon,
                                                 final class_4587 matrices,
                                                 final class_4597 vertices,
                                                 final int packedLight,
                                                 final float delta) {
        final BBModel model = BBModelLoader.MODELS.get(getModelId());
        // If the model is not loaded, nothing is drawn; returning before the push keeps the pose
        // stack balanced.
        if (model == null) return;
        matrices.method_22903();
        // The finally block pops the pose even if rendering throws, so later renderers never
        // inherit the pod's transform.
        try {
            // The mount transform and the animation variables must be set before renderModel reads
            // them.
            matrices.method_34425(weapon.getMount().transform());
            weapon.setAnimationVariables(vehicle, delta);
            // The result stays within 0..RAILS, so it is always a valid index into the five masks.
            final int rounds = visibleRounds(vehicle, weapon.profile());
            BBModelRenderer.renderModel(model, matrices, vertices, packedLight, delta, vehicle,
                    MODEL_MASKS.get(rounds), 1.0F, 1.0F, 1.0F, 1.0F);
        } finally {
            matrices.method_22909();
        }
    }

    private static List<ModelPartRenderHandler<VehicleEntity>> modelMasks() {
        final List<ModelPartRenderHandler<VehicleEntity>> masks = new ArrayList<>(RAILS + 1);
        for (int rounds = 0; rounds <= RAILS; rounds++) {
            final ModelPartRenderHandler<VehicleEntity> mask = new ModelPartRenderHandler<>();
            // Rails past the loaded round count get a no-op render consumer,
            // which hides the rockets that are not loaded.
            for (int rail = rounds + 1; rail <= RAILS; rail++) {
                // For example, rounds = 1 hides missile_2 to missile_4, while rounds = 4 hides
                // nothing.
                mask.add("missile_" + rail, (model, object, source, entity, stack, light, partialTick, self) -> {});
            }
            masks.add(mask);
        }
        return List.copyOf(masks);
    }

    private static int visibleRounds(final VehicleEntity vehicle, final MissileProfile profile) {
        // Creative pilots always see all four rails loaded.
        if (vehicle.isPilotCreative()) return RAILS;
        final class_1792 ammunition = profile.ammunitionItem();
        int rounds = 0;
        if (vehicle instanceof InventoryVehicleEntity inventoryVehicle) {
            rounds = AircraftLoadout.countUpTo(inventoryVehicle.getInventory(), ammunition, RAILS);
        }
        // The pilot's inventory only tops up what remains, with a limit of RAILS - rounds. For
        // example, a vehicle count of 1 asks the pilot's inventory for at most 3 more.
        if (rounds < RAILS && vehicle.method_5642() instanceof class_1657 pilot) {
            rounds += AircraftLoadout.countUpTo(pilot.method_31548(), ammunition, RAILS - rounds);
        }
        return rounds;
    }

    @Override
    protected class_2960 getModelId() {
        return this.modelId;
    }
}
