/*
 * Draws a rocket pod model on a vehicle and shows one missile part per round of ammunition that is
 * available to fire. render applies the weapon's mount transform and looks up the model by id. It
 * then renders through a part handler chosen by the visible round count. The handlers are built
 * once and shared by every instance, with one handler for each count from 0 to RAILS.
 */
package com.obvarex.aerial_rockets;

import com.mojang.blaze3d.vertex.PoseStack;

import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.DeferredRenderBuffer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.client.render.entity.weaponRenderer.WeaponRenderer;
import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.resources.BBModelLoader;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * Renders a rocket pod by showing one BBModel group (missile_1..missile_4)
 * per visible round and hiding the empty slots.
 */
public final class RocketPodRenderer extends WeaponRenderer<RocketPodWeapon> {
    /**
     * Number of missile groups in the model, and the upper bound for both the visible count and
     * the handler index.
     */
    private static final int RAILS = 4;
    // Indexed by visible count 0..RAILS. Each handler hides every missile_* except
    // the first `count` rails.
    private static final List<ModelPartRenderHandler<VehicleEntity>> HANDLERS = handlers();

    /**
     * Key into BBModelLoader.MODELS, looked up on every render call.
     */
    private final Identifier modelId;

    public RocketPodRenderer(Identifier modelId) {
        this.modelId = modelId;
    }

    @Override
    public <T extends VehicleEntity> void render(T vehicle, RocketPodWeapon weapon, PoseStack matrices, DeferredRenderBuffer vertices, int light, float delta) {
        // The pop sits in finally so the early return for a missing model still leaves the pose
        // stack balanced.
        matrices.pushPose();
        try {
            matrices.mulPose(weapon.getMount().transform());
            var model = BBModelLoader.MODELS.get(modelId);
            if (model == null) {
                return;
            }
            weapon.setAnimationVariables(vehicle, delta);
            // This index depends on visibleRounds staying within 0..RAILS.
            var handler = HANDLERS.get(visibleRounds(vehicle, weapon.profile()));
            BBModelRenderer.renderModel(model, matrices, vertices, light, delta, vehicle, handler, 1, 1, 1, 1);
        } finally {
            matrices.popPose();
        }
    }

    private static List<ModelPartRenderHandler<VehicleEntity>> handlers() {
        var list = new ArrayList<ModelPartRenderHandler<VehicleEntity>>(RAILS + 1);
        for (int count = 0; count <= RAILS; count++) {
            var handler = new ModelPartRenderHandler<VehicleEntity>();
            // For example, count 1 registers no-op handlers for missile_2 to missile_4, and count
            // RAILS registers none.
            for (int slot = count + 1; slot <= RAILS; slot++) {
                // Empty handler: the part is not rendered.
                handler.add("missile_" + slot, (model, part, vertices, e, m, l, d, r) -> {});
            }
            list.add(handler);
        }
        return List.copyOf(list);
    }

    private static int visibleRounds(VehicleEntity vehicle, MissileProfile profile) {
        // A creative pilot always sees all rails filled, whatever the inventory holds.
        if (vehicle.isPilotCreative()) {
            return RAILS;
        }
        Item ammunition = profile.ammunitionItem();
        // Count ammunition in the vehicle inventory first, then top up from the pilot's.
        int rounds = vehicle instanceof InventoryVehicleEntity inv
                ? AircraftLoadout.countUpTo(inv.getInventory(), ammunition, RAILS) : 0;
        // The pilot is asked only for the shortfall: if the vehicle supplies 1 round, at most 3
        // more are counted from the pilot.
        if (rounds < RAILS && vehicle.getControllingPassenger() instanceof Player pilot) {
            rounds += AircraftLoadout.countUpTo(pilot.getInventory(), ammunition, RAILS - rounds);
        }
        return rounds;
    }

    protected Identifier getModelId() {
        return modelId;
    }
}
