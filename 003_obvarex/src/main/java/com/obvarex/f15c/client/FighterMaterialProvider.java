/*
 * Supplies vertex consumers for the model of one aircraft id, and answers emit's questions about
 * owners, opacity and opaque render types. getBuffer sends exhaust and canopy textures to their
 * own passes. It forces a fixed render type for owners that fail the cull rule, and otherwise
 * defers to the default provider. For "jas39", the cull rule also depends on the owner's name.
 */
package com.obvarex.f15c.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.resources.bbmodel.BBFace;
import immersive_aircraft.resources.bbmodel.BBFaceContainer;
import immersive_aircraft.resources.bbmodel.BBMesh;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

final class FighterMaterialProvider implements BBModelRenderer.VertexConsumerProvider {

  private final String aircraft;
  private final boolean gripen;

  FighterMaterialProvider(String aircraft) {
    this.aircraft = aircraft;
    this.gripen = aircraft.equals("jas39");
  }

  /**
   * Requires the owner's class to be exactly BBMesh, not a subclass, and to pass the cull rule.
   */
  boolean canUseOwner(BBFaceContainer owner) {
    return owner.getClass() == BBMesh.class && nativeCullRule(owner);
  }

  private boolean nativeCullRule(BBFaceContainer owner) {
    // For any id other than "jas39", every owner passes.
    return !gripen || FighterOpaqueRuns.owner(true, owner.getName());
  }

  boolean isOpaque(ResourceLocation texture) {
    return FighterOpaqueRuns.texture(aircraft, texture.m_135827_(), texture.m_135815_());
  }

  /**
   * Chooses between two RenderType factories depending on whether the owner enables culling.
   */
  RenderType opaqueType(BBFaceContainer owner, ResourceLocation texture) {
    return owner.enableCulling()
        ? RenderType.m_110452_(texture)
        : RenderType.m_110458_(texture);
  }

  @Override
  public VertexConsumer getBuffer(
      MultiBufferSource source, BBFaceContainer owner, BBFace face) {
    var texture = face.texture.location;
    var name = texture.m_135815_();
    // Order matters: a texture name that matched both suffixes would go to the exhaust pass, and
    // both checks come before the cull rule.
    if (name.endsWith("jet_exhaust.png")) {
      return source.m_6299_(FighterRenderTypes.JET_EXHAUST.apply(texture));
    }
    if (name.endsWith("_canopy.png")) {
      return FighterCanopyPass.getBuffer(source, texture);
    }
    if (!nativeCullRule(owner)) {
      return source.m_6299_(RenderType.m_110452_(texture));
    }
    return BBModelRenderer.DEFAULT_VERTEX_CONSUMER_PROVIDER.getBuffer(source, owner, face);
  }
}
