/*
 * Draws a rocket pod's model at its weapon mount and hides the missile parts on rails that have no
 * round to fire. At each frame it counts the ammunition available, treating creative pilots as
 * having a full pod. It then picks one of five prebuilt part handlers by that count, so no handler
 * is built per frame.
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
import immersive_aircraft.resources.bbmodel.BBModel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/** Count-aware pod body renderer: rails beyond the available rounds are hidden. */
public final class RocketPodRenderer extends WeaponRenderer<RocketPodWeapon> {
    private static final int RAILS = 4;
    /**
     * Indexed by visible round count, so entry n hides every part named missile_(n+1) through
     * missile_4.
     */
    private static final List<ModelPartRenderHandler<VehicleEntity>> HANDLERS = handlers();
    private final Identifier modelId;

    public RocketPodRenderer(Identifier model) { modelId = model; }

    @Override
    public <T extends VehicleEntity> void render(
            T vehicle, RocketPodWeapon weapon, PoseStack poseStack, DeferredRenderBuffer buffers, int light, float pt
    ) {
        // The finally block pops the pose even if rendering throws, so the mount transform never
        // leaks into later draws.
        poseStack.pushPose();
        try {
            poseStack.mulPose(weapon.getMount().transform());
            BBModel model = BBModelLoader.MODELS.get(modelId);
            if (model != null) {
                weapon.setAnimationVariables(vehicle, pt);
                // For example, two rounds found selects HANDLERS.get(2), which hides missile_3 and
                // missile_4; the count must stay within 0 to RAILS or get throws.
                BBModelRenderer.renderModel(model, poseStack, buffers, light, pt, vehicle,
                        HANDLERS.get(visibleRounds(vehicle, weapon.profile())), 1, 1, 1, 1);
            }
        } finally { poseStack.popPose(); }
    }

    private static List<ModelPartRenderHandler<VehicleEntity>> handlers() {
        var result = new ArrayList<ModelPartRenderHandler<VehicleEntity>>(RAILS + 1);
        // Runs RAILS + 1 times so that both the empty pod (0) and the full pod (4) get a handler.
        for (int rounds = 0; rounds <= RAILS; rounds++) {
            var handler = new ModelPartRenderHandler<VehicleEntity>();
            // Empty part renderers suppress the missiles on rails that have no round.
            for (int index = rounds + 1; index <= RAILS; index++) handler.add("missile_" + index, (m, o, b, v, p, l, pt, r) -> {});
            result.add(handler);
        }
        return List.copyOf(result);
    }

    private static int visibleRounds(VehicleEntity vehicle, MissileProfile profile) {
        if (vehicle.isPilotCreative()) return RAILS;
        Item ammo = profile.ammunitionItem(); int rounds = 0;
        // Counts the vehicle's own inventory first, capped at RAILS.
        if (vehicle instanceof InventoryVehicleEntity inventory) rounds = AircraftLoadout.countUpTo(inventory.getInventory(), ammo, RAILS);
        // Takes only the shortfall from the pilot's inventory: three rounds in the vehicle allows
        // at most one more from the pilot, which keeps the total at or under RAILS.
        if (rounds < RAILS && vehicle.getControllingPassenger() instanceof Player pilot) rounds += AircraftLoadout.countUpTo(pilot.getInventory(), ammo, RAILS - rounds);
        return rounds;
    }

    protected Identifier getModelId() { return modelId; }
}
