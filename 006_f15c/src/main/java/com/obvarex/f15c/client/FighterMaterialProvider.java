/*
 * Chooses a render type for each fighter face from its texture path and owning mesh, and tells
 * FighterFastFaces which meshes and textures may join opaque runs. The gripen flag is set when the
 * aircraft name equals jas39, and adds a rule that refuses meshes whose names contain __ID.
 */
package com.obvarex.f15c.client;

import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.resources.bbmodel.BBFace;
import immersive_aircraft.resources.bbmodel.BBFaceContainer;
import immersive_aircraft.resources.bbmodel.BBMesh;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

/**
 * Material adapter that routes fighter model textures to their render types.
 */
final class FighterMaterialProvider implements BBModelRenderer.VertexConsumerProvider {
    private final String aircraft;
    private final boolean gripen;

    FighterMaterialProvider(String aircraft) {
        this.aircraft = aircraft;
        this.gripen = aircraft.equals("jas39");
    }

    boolean canUseOwner(BBFaceContainer owner) {
        // The class must match exactly, so subclasses of BBMesh are refused as run owners.
        return owner.getClass() == BBMesh.class && nativeCullRule(owner);
    }

    private boolean nativeCullRule(BBFaceContainer owner) {
        return !gripen || FighterOpaqueRuns.owner(true, owner.getName());
    }

    boolean isOpaque(class_2960 texture) {
        return FighterOpaqueRuns.texture(aircraft, texture.method_12836(), texture.method_12832());
    }

    class_1921 opaqueType(BBFaceContainer owner, class_2960 texture) {
        // Chooses by the owner's culling flag, picking method_23576 for culled owners just as
        // getBuffer does for meshes the cull rule rejects.
        return owner.enableCulling() ? class_1921.method_23576(texture)
                : class_1921.method_23578(texture);
    }

    @Override
    public class_4588 getBuffer(class_4597 source, BBFaceContainer owner, BBFace face) {
        class_2960 texture = face.texture.location;
        String name = texture.method_12832();
        // Suffix checks come first, so exhaust and canopy textures keep their special types even
        // on meshes the cull rule rejects.
        if (name.endsWith("jet_exhaust.png"))
            return source.getBuffer(FighterRenderTypes.JET_EXHAUST.apply(texture));
        if (name.endsWith("_canopy.png"))
            return FighterCanopyPass.getBuffer(source, texture);
        // Rejected jas39 meshes get method_23576 whatever their own culling flag; everything else
        // falls through to BBModelRenderer's default provider.
        if (!nativeCullRule(owner))
            return source.getBuffer(class_1921.method_23576(texture));
        return BBModelRenderer.DEFAULT_VERTEX_CONSUMER_PROVIDER
                .getBuffer(source, owner, face);
    }
}
