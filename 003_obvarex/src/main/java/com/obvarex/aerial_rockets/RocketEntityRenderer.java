/*
 * Draws an in-flight rocket pointed along its motion. Each frame it blends the position change
 * since the last tick with the current velocity and turns that vector into a yaw and pitch for the
 * pose. If a Blockbench model named after the profile is loaded, that model is drawn. Otherwise a
 * fallback box model is drawn; those models are built once per renderer instance, one per profile.
 * Fallback textures are resolved once into a static map, and coordinate missiles reuse the
 * general-entity texture.
 */
package com.obvarex.aerial_rockets;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.resources.BBModelLoader;
import immersive_aircraft.resources.bbmodel.BBModel;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public final class RocketEntityRenderer extends EntityRenderer<RocketEntity> {
    private static final Map<MissileProfile, ResourceLocation> TEXTURES = createTextures();
    /**
     * createModels fills this map with every profile, so the STANDARD fallback in the render
     * method only guards against a missing entry.
     */
    private final Map<MissileProfile, ModelPart> models = createModels();

    public RocketEntityRenderer(final EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(final RocketEntity rocket,
                        final float entityYaw,
                        final float partialTick,
                        final PoseStack pose,
                        final MultiBufferSource buffers,
                        final int packedLight) {
        final Vec3 velocity = interpolatedVelocity(rocket, partialTick);
        // Squared speeds under 1.0E-4 (below 0.01 blocks per tick) give no usable heading for
        // atan2. Returning here, before the push, keeps the pose stack balanced but also skips the
        // base renderer call at the end.
        if (velocity.m_82556_() < 1.0E-4) return;

        pose.m_85836_();
        final double horizontal = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
        // Yaw about Y is atan2(x, z); pitch about X is the negated atan2 of vertical over
        // horizontal speed. Together they turn the model's +Z nose to face the velocity. For
        // example, straight-up velocity (0, 1, 0) gives a horizontal speed of 0 and a rotation of
        // -pi/2, which points +Z upward.
        pose.m_252781_(new Quaternionf()
                .rotateY((float) Math.atan2(velocity.f_82479_, velocity.f_82481_))
                .rotateX((float) -Math.atan2(velocity.f_82480_, horizontal)));
        pose.m_85841_(0.88F, 0.88F, 0.88F);
        // The lookup runs every frame under "missile_" plus the lower-cased profile name, for
        // example missile_aircraft_only. Locale.ROOT keeps that lower-casing independent of the
        // user's locale.
        final BBModel blockbenchModel = BBModelLoader.MODELS.get(
                AerialRocketsAddon.id("missile_" + rocket.profile().name().toLowerCase(Locale.ROOT)));
        if (blockbenchModel != null) {
            BBModelRenderer.renderModel(blockbenchModel, pose, buffers, packedLight, partialTick,
                    null, null, 1.0F, 1.0F, 1.0F, 1.0F);
        } else {
            // The fallback path renders the baked box model with the texture chosen by m_5478_ for
            // this rocket.
            final VertexConsumer vertices = buffers.m_6299_(RenderType.m_110452_(m_5478_(rocket)));
            models.getOrDefault(rocket.profile(), models.get(MissileProfile.STANDARD)).m_104306_(
                    pose, vertices, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
        // The pose is popped before the base call, so the base renderer works in the unrotated,
        // unscaled entity space.
        pose.m_85849_();
        super.m_7392_(rocket, entityYaw, partialTick, pose, buffers, packedLight);
    }

    /**
     * Picks a heading vector from two sources: the position change since the previous tick, and
     * the entity's current velocity.
     */
    private static Vec3 interpolatedVelocity(final RocketEntity rocket, final float partialTick) {
        final Vec3 currentVelocity = rocket.m_20184_();
        final Vec3 renderedMotion = new Vec3(rocket.m_20185_() - rocket.f_19854_,
                rocket.m_20186_() - rocket.f_19855_,
                rocket.m_20189_() - rocket.f_19856_);
        // If the rocket has not moved since the last tick, the velocity is the only direction
        // available.
        if (renderedMotion.m_82556_() < 1.0E-6) return currentVelocity;
        // A zero velocity falls back to the observed movement. A movement more than three times
        // the speed is ignored in favour of velocity: for example, a 1.0-block step against a 0.3
        // velocity gives 1.0 > 0.09 * 9 = 0.81.
        if (currentVelocity.m_82556_() < 1.0E-6
                || renderedMotion.m_82556_() > currentVelocity.m_82556_() * 9.0) {
            return currentVelocity.m_82556_() < 1.0E-6 ? renderedMotion : currentVelocity;
        }
        // Linear blend with the partial tick clamped to 0..1. At 0.25 the result is 75% observed
        // movement plus 25% velocity.
        final double blend = Math.max(0.0, Math.min(1.0, partialTick));
        return renderedMotion.m_82490_(1.0 - blend).m_82549_(currentVelocity.m_82490_(blend));
    }

    private static Map<MissileProfile, ModelPart> createModels() {
        final Map<MissileProfile, ModelPart> result = new EnumMap<>(MissileProfile.class);
        for (final MissileProfile profile : MissileProfile.values()) result.put(profile, createModel(profile));
        return result;
    }

    /**
     * Builds the fallback mesh: a long body along Z, a collar, nose sections, a tail cap and four
     * tail fins.
     */
    private static ModelPart createModel(final MissileProfile profile) {
        CubeListBuilder body = CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-2.0F, -2.0F, -7.0F, 4.0F, 4.0F, 11.0F)
                .m_171514_(0, 16).m_171481_(-2.1F, -2.1F, 0.0F, 4.2F, 4.2F, 1.0F)
                .m_171514_(0, 8).m_171481_(-1.5F, -1.5F, 4.0F, 3.0F, 3.0F, 2.0F)
                .m_171514_(0, 8).m_171481_(-0.75F, -0.75F, 6.0F, 1.5F, 1.5F, 1.5F)
                .m_171514_(16, 0).m_171481_(-1.25F, -1.25F, -8.0F, 2.5F, 2.5F, 1.0F)
                .m_171514_(16, 8).m_171481_(-4.0F, -0.5F, -6.5F, 2.0F, 1.0F, 3.5F)
                .m_171514_(16, 8).m_171481_(2.0F, -0.5F, -6.5F, 2.0F, 1.0F, 3.5F)
                .m_171514_(16, 8).m_171481_(-0.5F, -4.0F, -6.5F, 1.0F, 2.0F, 3.5F)
                .m_171514_(16, 8).m_171481_(-0.5F, 2.0F, -6.5F, 1.0F, 2.0F, 3.5F);
        // guided() is false for COORDINATE, so this extra test is what gives coordinate missiles
        // the four small mid-body fins too; only STANDARD is built without them.
        if (profile.guided() || profile.coordinateGuided()) {
            body.m_171514_(16, 16).m_171481_(-3.0F, -0.35F, 1.5F, 1.0F, 0.7F, 2.0F)
                    .m_171514_(16, 16).m_171481_(2.0F, -0.35F, 1.5F, 1.0F, 0.7F, 2.0F)
                    .m_171514_(16, 16).m_171481_(-0.35F, -3.0F, 1.5F, 0.7F, 1.0F, 2.0F)
                    .m_171514_(16, 16).m_171481_(-0.35F, 2.0F, 1.5F, 0.7F, 1.0F, 2.0F);
        }
        if (profile == MissileProfile.PLAYER_ONLY) {
            // Extra nose tip marks the player-seeking variant.
            body.m_171514_(24, 16).m_171481_(-0.5F, -0.5F, 7.5F, 1.0F, 1.0F, 0.75F);
        }
        final MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("missile", body, PartPose.f_171404_);
        // The layer is baked with a 32x32 texture size, which is the space the UV offsets above
        // are given in.
        return LayerDefinition.m_171565_(mesh, 32, 32).m_171564_();
    }

    private static Map<MissileProfile, ResourceLocation> createTextures() {
        final Map<MissileProfile, ResourceLocation> result = new EnumMap<>(MissileProfile.class);
        for (final MissileProfile profile : MissileProfile.values()) {
            // COORDINATE borrows the general_entity texture. Every other profile uses its
            // lower-cased name, for example textures/entity/missile_player_only.png.
            final String suffix = profile.coordinateGuided() ? "general_entity"
                    : profile.name().toLowerCase(Locale.ROOT);
            result.put(profile, AerialRocketsAddon.id("textures/entity/missile_" + suffix + ".png"));
        }
        return result;
    }

    @Override
    public ResourceLocation m_5478_(final RocketEntity rocket) {
        return TEXTURES.getOrDefault(rocket.profile(), TEXTURES.get(MissileProfile.STANDARD));
    }
}
