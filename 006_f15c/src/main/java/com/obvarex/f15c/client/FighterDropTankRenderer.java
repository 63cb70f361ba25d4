/*
 * Registers a handler for the drop_tank model part. The handler draws that part through
 * BBModelRenderer only when FighterDropTank.installed returns a non-empty result for the entity;
 * otherwise it draws nothing. add returns whatever handler.add returns.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.entity.FighterDropTank;

import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.entity.EngineVehicle;

/** Adds the drop tank model part, rendered only while a tank is installed. */
public final class FighterDropTankRenderer {
    private FighterDropTankRenderer() {}

    public static <T extends EngineVehicle> ModelPartRenderHandler<T>
    add(ModelPartRenderHandler<T> handler) {
        return handler.add("drop_tank", (model, object, buffers, entity, pose, light,
                time, parts) -> {
            // When the result is empty, the lambda returns without rendering, so the part is
            // skipped for that entity on that frame.
            if (!FighterDropTank.installed(entity).method_7960()) {
                BBModelRenderer.renderObjectInner(model, object, pose, buffers, light,
                        time, entity, parts, 1.0f, 1.0f, 1.0f, 1.0f);
            }
        });
    }
}
