/*
 * Draws the fighter's extra animated and lit details by registering named part callbacks with the
 * model's handler. add reads positions, axes and panel corners once from the metadata JSON and
 * captures them in lambdas. Each callback then reads the entity and the partial-tick supplier on
 * every frame. Lights, bay doors, squadron marks and cockpit displays are built from small
 * primitives (cube, quad, markQuad and the Canvas painter) that write quads straight into render
 * buffers. State that must last between frames, such as sampled instruments, cockpit brightness
 * and parsed marks, lives in Dashboard and MarkCache objects held in weakly keyed maps.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.entity.FighterCockpitLayout;
import com.obvarex.f15c.entity.FighterCockpitLighting;
import com.obvarex.f15c.entity.FighterCockpitPower;
import com.obvarex.f15c.entity.FighterCockpitTelemetry;
import com.obvarex.f15c.entity.FighterInstrumentFrame;
import com.obvarex.f15c.entity.FighterPresentationState;
import com.obvarex.f15c.entity.ReferenceFlightState;
import com.obvarex.f15c.entity.SquadronMark;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderer;
import immersive_aircraft.entity.AircraftEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side extra rendering for the fighter model: canopy and crew control animation, nav,
 * beacon and landing lights, squadron marks, weapon bay doors and cockpit displays.
 */
public final class FighterImmersionRenderer {
    /**
     * Texture used for every plain quad; the quads sample only a small central patch of it, so the
     * vertex color decides what is seen.
     */
    private static final ResourceLocation WHITE = new ResourceLocation("minecraft", "textures/block/white_concrete.png");
    /**
     * Holds one Dashboard per aircraft; the weak keys let an entry go once its entity is no longer
     * reachable, so this code never removes entries.
     */
    private static final Map<AircraftEntity, Dashboard> DASHBOARDS = new WeakHashMap<>();

    /**
     * Glyphs for panel text: each string holds 15 digits read row by row as 5 rows of 3 columns,
     * where '1' marks a lit pixel. Characters without an entry are drawn with the blank space
     * glyph.
     */
    private static final Map<Character, String> FONT = Map.ofEntries(
            Map.entry('0', "111101101101111"), Map.entry('1', "010110010010111"),
            Map.entry('2', "111001111100111"), Map.entry('3', "111001111001111"),
            Map.entry('4', "101101111001001"), Map.entry('5', "111100111001111"),
            Map.entry('6', "111100111101111"), Map.entry('7', "111001010010010"),
            Map.entry('8', "111101111101111"), Map.entry('9', "111101111001111"),
            Map.entry('%', "101001010100101"), Map.entry('A', "010101111101101"),
            Map.entry('B', "110101110101110"), Map.entry('C', "111100100100111"),
            Map.entry('D', "110101101101110"), Map.entry('E', "111100110100111"),
            Map.entry('F', "111100110100100"), Map.entry('G', "111100101101111"),
            Map.entry('H', "101101111101101"), Map.entry('I', "111010010010111"),
            Map.entry('K', "101101110101101"), Map.entry('L', "100100100100111"),
            Map.entry('M', "101111111101101"), Map.entry('N', "101111111111101"),
            Map.entry('O', "111101101101111"), Map.entry('P', "110101110100100"),
            Map.entry('R', "110101110101101"), Map.entry('S', "111100111001111"),
            Map.entry('T', "111010010010010"), Map.entry('U', "101101101101111"),
            Map.entry('V', "101101101101010"), Map.entry('W', "101101111111101"),
            Map.entry('Y', "101101010010010"), Map.entry('+', "000010111010000"),
            Map.entry('/', "001001010100100"), Map.entry('-', "000000111000000"),
            Map.entry(' ', "000000000000000")
    );

    /**
     * Only static helpers are offered, so the class is never instantiated.
     */
    private FighterImmersionRenderer() {
    }

    /** Returns the interpolated visual canopy opening. */
    public static <T extends AircraftEntity & ReferenceFlightState> float canopy(T entity, float partial) {
        // add uses this for the canopy rotation and passes the same partial value to the lift, so
        // both follow one interpolated opening.
        return entity.getVisualCanopyOpening(partial);
    }

    /**
     * Registers the named model part callbacks described by the immersion metadata.
     */
    public static <T extends AircraftEntity & ReferenceFlightState> void add(ModelPartRenderHandler<T> model,
            JsonObject metadata, Supplier<Float> partial) {
        // The canopy, lights and displays sections are read unconditionally, so the metadata must
        // contain them; crewControls, squadron, bays and flightCombiners are optional. Everything
        // parsed here is captured by the callbacks, so it is read once per add call rather than
        // once per frame.
        JsonObject canopy = metadata.getAsJsonObject("canopy");
        float[] axis = vector(canopy.getAsJsonArray("axis"));
        float open = canopy.get("openDegrees").getAsFloat();
        // Each frame passes the visual lift as the Y value of the first pose call, then rotates
        // about the metadata axis by the opening times openDegrees, converted to radians. For
        // example, an opening of 0.5 with openDegrees 60 gives 0.5 * 60 * 0.017453292, about 0.52
        // radians.
        model.add("immersion_canopy", (ModelPartRenderer.AnimationConsumer<T>)(e, yaw, time, pose) -> {
            float openFactor = partial.get();
            pose.m_252880_(0.0F, e.getVisualCanopyLift(openFactor), 0.0F);
            pose.m_252781_(new Quaternionf().rotationAxis(canopy(e, openFactor) * open * 0.017453292F,
                    axis[0], axis[1], axis[2]));
        });

        if (metadata.has("crewControls")) {
            for (JsonElement item : metadata.getAsJsonArray("crewControls")) {
                JsonObject control = item.getAsJsonObject();
                // Any kind other than "stick" is animated as the throttle lever, which follows the
                // engine target instead of the control inputs.
                boolean stick = control.get("kind").getAsString().equals("stick");
                model.add(control.get("name").getAsString(), (ModelPartRenderer.AnimationConsumer<T>)(e, yaw, time, pose) -> {
                    // When the render budget drops mechanical detail, the callback returns without
                    // touching the pose, so the part stays in its rest position.
                    if (!FighterRenderBudget.mechanicalDetail(e)) {
                        return;
                    }
                    float f = partial.get();
                    if (stick) {
                        // Pitch and roll control, bounded to -1 and 1, tilt the stick by up to
                        // 0.24 radians about X and 0.22 radians about Z; a full roll input of 1
                        // gives 0.22 radians.
                        pose.m_252781_(new Quaternionf()
                                .rotateX(Mth.m_14036_(e.getVisualPitchControl(f), -1.0F, 1.0F) * 0.24F)
                                .rotateZ(Mth.m_14036_(e.getVisualRollControl(f), -1.0F, 1.0F) * 0.22F));
                    } else {
                        // The lever is centered at an engine target of 0.5. A target of 1 gives (1
                        // - 0.5) * 0.69 = 0.345 radians, and a target of 0 gives -0.345.
                        pose.m_252781_(new Quaternionf().rotationX((Mth.m_14036_(e.getEngineTarget(), 0.0F, 1.0F) - 0.5F) * 0.69F));
                    }
                });
            }
        }

        JsonObject lights = metadata.getAsJsonObject("lights");
        for (JsonElement item : lights.getAsJsonArray("nav")) {
            JsonObject light = item.getAsJsonObject();
            float[] p = vector(light.getAsJsonArray("center"));
            // Any color other than "red" is drawn green. The lens is pushed toward negative X for
            // red and toward positive X for green.
            boolean red = light.get("color").getAsString().equals("red");
            model.add(light.get("name").getAsString(), (ModelPartRenderer.RenderConsumer<T>)(bbModel, object, buffers, e, pose, packed, time, parts) -> {
                if (JetShaderCompat.inShadowPass()) {
                    return;
                }
                // Nav lights are lit only when FighterPresentationState.powered accepts the
                // current engine target and power; otherwise the lens shows the unlit gray.
                boolean on = FighterPresentationState.powered(e.getEngineTarget(), e.getEnginePower());
                lamp(buffers, pose, p, 0.038F, red ? 0xFFFF2920 : 0xFF26FF78, on, packed,
                        red ? -0.35F : 0.35F, 0.30F, 0.25F);
                // The strobe is an extra small white cube 0.045 above the lamp center. It uses the
                // same fixed light value as a lit lens instead of packed, and is drawn only on
                // ticks that FighterPresentationState.strobe accepts.
                if (on && FighterPresentationState.strobe(e.f_19797_)) {
                    cube(buffers, pose, p[0], p[1] + 0.045F, p[2], 0.027F, 0xFFE4F2FF, 15728880);
                }
            });
        }
        // The beacon position is captured by the immersion_beacon callback, which also paints the
        // squadron marks and bay doors, so those are drawn only through that part's callback.
        float[] beacon = vector(lights.getAsJsonArray("beacon"));

        JsonObject squadron = metadata.getAsJsonObject("squadron");
        // Without a squadron section, markA stays null and the callback skips both marks and bays.
        // The first tail quad is used as given, while the second has its winding reversed by
        // outwardMark.
        float[][] markA = squadron == null ? null : points(squadron.getAsJsonArray("tail").get(0).getAsJsonArray());
        float[][] markB = squadron == null ? null : outwardMark(points(squadron.getAsJsonArray("tail").get(1).getAsJsonArray()));
        // bays can be null even when marks exist; paintBays then returns at once.
        float[][] bays = squadron == null || !squadron.has("bays") ? null : points(squadron.getAsJsonArray("bays"));
        model.add("immersion_beacon", (ModelPartRenderer.RenderConsumer<T>)(bbModel, object, buffers, e, pose, packed, time, parts) -> {
            // Squadron marks and bay doors are skipped in the shadow pass.
            if (!JetShaderCompat.inShadowPass() && markA != null && FighterRenderBudget.mechanicalDetail(e)) {
                paintSquadron(buffers, pose, markA, markB, e, packed);
                paintBays(buffers, pose, bays, e.bayOpening(partial.get()), packed);
            }
            if (JetShaderCompat.inShadowPass()) {
                return;
            }
            // The beacon needs engine power and a flash phase that FighterPresentationState.beacon
            // accepts for the current tick. Its lens sits straight up from the center by 0.70 of
            // its size.
            boolean on = FighterPresentationState.powered(e.getEngineTarget(), e.getEnginePower())
                    && FighterPresentationState.beacon(e.f_19797_);
            lamp(buffers, pose, beacon, 0.033F, 0xFFFF342B, on, packed, 0.0F, 0.70F, 0.0F);
        });
        float[] landing = vector(lights.getAsJsonArray("landing"));
        model.add("immersion_landing_light", (ModelPartRenderer.RenderConsumer<T>)(bbModel, object, buffers, e, pose, packed, time, parts) -> {
            if (JetShaderCompat.inShadowPass()) {
                return;
            }
            // The landing lamp is drawn only once the gear is mostly extended.
            if (e.getLandingGearDeployment(partial.get()) < 0.10F) return;
            // Gear deployment is read again so that landingLight decides on or off for any
            // deployment at or above the 0.10 cutoff.
            boolean on = FighterPresentationState.landingLight(e.getLandingGearDeployment(partial.get()),
                    FighterPresentationState.powered(e.getEngineTarget(), e.getEnginePower()));
            lamp(buffers, pose, landing, 0.052F, 0xFFF5F0D8, on, packed, 0.0F, 0.0F, 0.65F);
        });

        // Entries from "displays" become solid panels. Corner order matters because Surface takes
        // the origin and edges from corners 0, 1 and 3.
        List<Display> displays = new ArrayList<>();
        for (JsonElement item : metadata.getAsJsonArray("displays")) {
            JsonObject display = item.getAsJsonObject();
            float[][] c = new float[4][];
            for (int i = 0; i < 4; i++) {
                c[i] = vector(display.getAsJsonArray("corners").get(i).getAsJsonArray());
            }
            // The "engine" kind is passed on as the firstPanel flag for FighterCockpitPower.paint;
            // every other kind passes false.
            displays.add(new Display(new Surface(c), display.get("kind").getAsString().equals("engine"), false));
        }
        if (metadata.has("flightCombiners")) {
            // Flight combiners only overlay attitude symbology.
            for (JsonElement item : metadata.getAsJsonArray("flightCombiners")) {
                JsonObject face = item.getAsJsonObject();
                // Combiner corners come from points, so any number of entries is read, but Surface
                // uses only corners 0, 1 and 3.
                displays.add(new Display(new Surface(points(face.getAsJsonArray("corners"))), false, true));
            }
        }
        model.add("immersion_instruments", (ModelPartRenderer.RenderConsumer<T>)(bbModel, object, buffers, e, pose, packed, time, parts) -> {
            if (JetShaderCompat.inShadowPass()) {
                return;
            }
            // When FighterRenderBudget.instruments declines, nothing is sampled or drawn, and the
            // dashboard is left as it was for that frame.
            if (!FighterRenderBudget.instruments(e)) {
                return;
            }
            float f = partial.get();
            // computeIfAbsent creates the aircraft's Dashboard on first draw. The profile is then
            // looked up once by FighterCockpitLayout.profile and reused on later frames.
            Dashboard dashboard = DASHBOARDS.computeIfAbsent(e, created -> new Dashboard());
            if (dashboard.profile == null) {
                dashboard.profile = FighterCockpitLayout.profile(
                        BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()).m_135815_());
            }
            // A new sample is taken only when needsSample accepts the current tick, so telemetry,
            // power, readouts and brightness advance by ticks while the frames in between only
            // interpolate. Angles are read at partial 1.0.
            if (dashboard.instruments.needsSample(e.f_19797_)) {
                Vec3 velocity = e.m_20184_();
                FighterCockpitTelemetry measured = FighterCockpitTelemetry.sample(velocity.f_82479_,
                        velocity.f_82480_, velocity.f_82481_, e.m_20186_(), e.m_5675_(1.0F), e.m_5686_(1.0F),
                        e.getRoll(1.0F), e.getEngineTarget(), e.getEnginePower(), e.isAfterburnerActive(),
                        e.getLandingGearDeployment(1.0F), e.getFuelUtilization(), e.isFuelLow());
                // This is computed before tick is overwritten, and a gap of exactly one tick
                // counts as contiguous. The long cast keeps the subtraction from overflowing while
                // tick still holds Integer.MIN_VALUE. For example, tick 99 then 100 is contiguous,
                // but a first sample or a jump from 95 to 100 is not.
                boolean contiguous = (long) e.f_19797_ - dashboard.tick == 1L;
                dashboard.instruments.update(e.f_19797_, measured);
                // Cockpit power counts as switched on only while the engine target is above 0.001,
                // so a throttle at exactly zero counts as off.
                dashboard.electrical.update(e.f_19797_, dashboard.profile, e.getEngineTarget() > 0.001F,
                        e.getEnginePower());
                // Readout strings are rebuilt only on sampled ticks and are shared by every
                // display and frame until the next sample.
                dashboard.readouts = FighterCockpitLayout.readouts(dashboard.instruments.latest());

                // World light is sampled together with the instruments and interpolated between
                // the last two samples.
                float target = FighterCockpitLighting.target(e.m_9236_().m_46468_(),
                        e.m_9236_().m_45517_(LightLayer.SKY, e.m_20183_()),
                        e.m_9236_().m_46722_(1.0F), e.m_9236_().m_46661_(1.0F));
                // After a gap, both values snap to the target, so stale light never fades in. On
                // consecutive samples the old brightness becomes the previous value and the new
                // one moves toward the target through FighterCockpitLighting.approach.
                dashboard.previousBrightness = contiguous ? dashboard.brightness : target;
                dashboard.brightness = contiguous
                        ? FighterCockpitLighting.approach(dashboard.brightness, target) : target;
                dashboard.tick = e.f_19797_;
            }
            // Between samples the telemetry is interpolated by the frame's partial tick, and
            // brightness is blended from previousBrightness to brightness with the partial bounded
            // to 0 and 1. At a partial of 0.25, going from 0.4 to 0.8 gives 0.5.
            FighterCockpitTelemetry state = dashboard.instruments.sample(f);
            float interiorBrightness = Mth.m_14179_(Mth.m_14036_(f, 0.0F, 1.0F),
                    dashboard.previousBrightness, dashboard.brightness);
            // Every display uses the same telemetry, readouts and interior brightness, plus the
            // power frame sampled at this partial tick.
            for (Display display : displays) {
                screen(buffers, pose, display, dashboard.profile, state, dashboard.readouts,
                        dashboard.electrical.sample(f), interiorBrightness, packed);
            }
        });
    }

    /**
     * Per-aircraft cockpit state. Only the instruments callback touches it: that callback fills
     * the profile lazily and updates the other fields on sampled ticks.
     */
    private static final class Dashboard {
        /**
         * Tick of the last sample. Integer.MIN_VALUE means no sample has been taken yet, so the
         * first sample is never treated as contiguous.
         */
        int tick = Integer.MIN_VALUE;
        FighterCockpitLayout.Profile profile;
        final FighterInstrumentFrame instruments = new FighterInstrumentFrame();
        final FighterCockpitPower electrical = new FighterCockpitPower();
        /**
         * Both brightness values start at 1.0 and are replaced by the target on the first sample.
         */
        float brightness = 1.0F;
        float previousBrightness = 1.0F;
        /**
         * Stays null until the first sample sets it.
         */
        String[] readouts;
    }

    /**
     * Reads the first three numbers of a JSON array as x, y and z. Extra entries are ignored, and
     * an array shorter than three throws.
     */
    private static float[] vector(JsonArray array) {
        return new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }

    /**
     * Draws a dark housing cube 1.16 times the lens size plus a lens cube shifted from the center
     * by size times each lens offset. For the red nav light with size 0.038, the housing half-size
     * is 0.04408 and the lens moves -0.0133, 0.0114 and 0.0095 along X, Y and Z.
     */
    private static void lamp(MultiBufferSource buffers, PoseStack pose, float[] center, float size,
            int active, boolean on, int packed, float lensX, float lensY, float lensZ) {
        cube(buffers, pose, center[0], center[1], center[2], size * 1.16F, 0xFF242B2E, packed);
        // When off, the lens is gray and takes the world light in packed; when on, it takes the
        // active color and the fixed light value.
        cube(buffers, pose, center[0] + size * lensX, center[1] + size * lensY, center[2] + size * lensZ,
                size, on ? active : 0xFF424949, on ? 15728880 : packed);
    }

    /**
     * Draws one display. Combiners show only the attitude symbol, while panels get a background
     * fill and, when powered, the content that FighterCockpitPower.paint draws through a fresh
     * Canvas.
     */
    private static void screen(MultiBufferSource buffers, PoseStack pose, Display display,
            FighterCockpitLayout.Profile profile, FighterCockpitTelemetry state,
            String[] readouts, FighterCockpitPower.Frame power, float brightness, int light) {
        boolean poweredCockpit = power.stage() != FighterCockpitPower.Stage.OFF;
        // The Canvas receives the interior brightness for authored colors and the power brightness
        // as its voltage, so both dim every ink color.
        Canvas canvas = new Canvas(buffers, pose, display.surface, profile, brightness, power.brightness());
        if (display.flightCombiner) {
            // The combiner only shows the attitude symbol while the cockpit is powered.
            if (power.stage() == FighterCockpitPower.Stage.OFF) {
                return;
            }
            // Pitch is bounded to ±32 and scaled by 0.29, so the symbol moves at most 9.28 panel
            // units from the center at 20. Bank is bounded to ±75 degrees before the radian
            // conversion.
            float pitchOffset = Mth.m_14036_(state.pitch(), -32.0F, 32.0F) * 0.29F;
            float bankRadians = Mth.m_14036_(state.bank(), -75.0F, 75.0F) * 0.017453292F;
            float cos = (float) Math.cos(bankRadians), sin = (float) Math.sin(bankRadians);
            // side -1 and 1 draw the two wing bars, each running from 4 to 13 units out from the
            // center along the banked direction. At zero bank and pitch, the side 1 bar runs from
            // (24, 20) to (33, 20).
            for (int side = -1; side <= 1; side += 2) {
                canvas.line(20.0F + side * 4 * cos, 20.0F + pitchOffset + side * 4 * sin,
                        20.0F + side * 13 * cos, 20.0F + pitchOffset + side * 13 * sin,
                        FighterCockpitLayout.Ink.ACCENT);
            }
            // These center marks, two short horizontal dashes and a vertical tick, stay fixed and
            // do not move with pitch or bank.
            canvas.line(16.0F, 21.0F, 19.0F, 21.0F, FighterCockpitLayout.Ink.DIM);
            canvas.line(21.0F, 21.0F, 24.0F, 21.0F, FighterCockpitLayout.Ink.DIM);
            canvas.line(20.0F, 19.0F, 20.0F, 21.0F, FighterCockpitLayout.Ink.TEXT);
            // Returning here skips the background fill, so a combiner never gets an opaque
            // backing.
            return;
        }
        // The background uses a 0.0005 normal offset while content uses 0.0025, which keeps the
        // content in front of it. An unpowered panel is a dark fill lit by the world light; a
        // powered one uses the profile background dimmed by power and the fixed light value.
        canvas.fill(0, 0, 40, 40, poweredCockpit
                ? FighterCockpitPower.color(profile.backgroundColor, power.brightness())
                : 0xFF101719, 0.0005F, poweredCockpit ? 15728880 : light);
        if (poweredCockpit) {
            FighterCockpitPower.paint(profile, display.firstPanel, power, state, readouts, canvas);
        }
    }

    /**
     * Builds an axis-aligned cube of half-size radius around (x, y, z) from eight corners and six
     * faces. Each face lists its corners in an order that makes quad's cross-product normal point
     * outward.
     */
    private static void cube(MultiBufferSource buffers, PoseStack pose, float x, float y, float z,
            float radius, int color, int packed) {
        float[][] v = {{x-radius,y-radius,z-radius},{x+radius,y-radius,z-radius},
                {x+radius,y+radius,z-radius},{x-radius,y+radius,z-radius},
                {x-radius,y-radius,z+radius},{x+radius,y-radius,z+radius},
                {x+radius,y+radius,z+radius},{x-radius,y+radius,z+radius}};
        int[][] faces = {{0,3,2,1},{4,5,6,7},{0,4,7,3},{1,2,6,5},{3,7,6,2},{0,1,5,4}};
        for (int[] f : faces) {
            quad(buffers, pose, new float[][]{v[f[0]],v[f[1]],v[f[2]],v[f[3]]}, color, packed);
        }
    }

    /**
     * Writes one colored quad into the white texture's buffer, requesting the buffer again for
     * every quad. UVs stay between 0.45 and 0.55, so only the texture's middle is sampled.
     */
    private static void quad(MultiBufferSource buffers, PoseStack pose, float[][] v, int color, int packed) {
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(WHITE));
        Vector3f e1 = new Vector3f(v[1][0]-v[0][0], v[1][1]-v[0][1], v[1][2]-v[0][2]);
        Vector3f e2 = new Vector3f(v[3][0]-v[0][0], v[3][1]-v[0][1], v[3][2]-v[0][2]);
        // The normal is the cross product of the edges from corner 0 to corners 1 and 3, so the
        // corner order decides which side faces out. It is then transformed with the current pose
        // entry.
        Vector3f normal = pose.m_85850_().m_252943_().transform(e1.cross(e2).normalize());
        for (int i = 0; i < 4; i++) {
            out.m_252986_(pose.m_85850_().m_252922_(), v[i][0], v[i][1], v[i][2]).m_193479_(color)
                    .m_7421_(i == 1 || i == 2 ? 0.55F : 0.45F, i >= 2 ? 0.55F : 0.45F)
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(packed).m_5601_(normal.x,normal.y,normal.z).m_5752_();
        }
    }

    /**
     * Works like quad but for squadron mark layers: the texture is chosen per layer, the color
     * keeps the palette RGB with a fixed alpha, and each corner's X is pushed away from zero by
     * chargeThickness.
     */
    private static void markQuad(MultiBufferSource buffers, PoseStack pose, float[][] v,
            ResourceLocation texture, int acrylic, int packed, float chargeThickness) {
        VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(texture));
        // The base coat (thickness 0) gets alpha 0xB9 and every patterned layer gets 0xD2; the
        // palette's own alpha is always replaced.
        int alpha = chargeThickness == 0.0F ? 0xB9000000 : 0xD2000000;
        int color = (acrylic & 0x00FFFFFF) | alpha;
        Vector3f e1 = new Vector3f(v[1][0]-v[0][0], v[1][1]-v[0][1], v[1][2]-v[0][2]);
        Vector3f e2 = new Vector3f(v[3][0]-v[0][0], v[3][1]-v[0][1], v[3][2]-v[0][2]);
        Vector3f normal = pose.m_85850_().m_252943_().transform(e1.cross(e2).normalize());
        for (int i = 0; i < 4; i++) {
            // copySign moves each corner away from X = 0 on its own side, so layers with growing
            // thickness stack outward on both tail surfaces. U runs from 3/128 to 41/128 and V
            // from 81/128 to 3/128, with the first two corners on the larger V.
            out.m_252986_(pose.m_85850_().m_252922_(), v[i][0] + Math.copySign(chargeThickness, v[i][0]), v[i][1], v[i][2])
                    .m_193479_(color).m_7421_((i == 0 || i == 3) ? 3.0F / 128.0F : 41.0F / 128.0F,
                            i < 2 ? 81.0F / 128.0F : 3.0F / 128.0F)
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(packed).m_5601_(normal.x,normal.y,normal.z).m_5752_();
        }
    }

    /**
     * Also used by paintBays to turn the door's offset face the opposite way from its inner face.
     */
    private static float[][] outwardMark(float[][] v) {
        // Swapping the corner pairs reverses the quad's winding so it faces the other way.
        return new float[][]{v[1], v[0], v[3], v[2]};
    }

    /**
     * Converts a JSON array of coordinate triples into one three-float array per entry, in the
     * same order. An empty JSON array gives an empty result.
     */
    private static float[][] points(JsonArray array) {
        float[][] out = new float[array.size()][];
        for (int i = 0; i < array.size(); i++) {
            out[i] = vector(array.get(i).getAsJsonArray());
        }
        return out;
    }

    /**
     * Paints the base coat and then each pattern layer on both tail quads. Parsing is cached per
     * source in MARK_CACHE and repeated only when the raw mark string changes; an empty string or
     * a null parse draws nothing.
     */
    private static void paintSquadron(MultiBufferSource buffers, PoseStack pose, float[][] markA, float[][] markB,
            ReferenceFlightState source, int packed) {
        String mark = source.squadronMark();
        if (mark.isEmpty()) return;
        MarkCache cache = MARK_CACHE.computeIfAbsent(source, cached -> new MarkCache());
        if (!mark.equals(cache.raw)) {
            cache.raw = mark;
            cache.mark = SquadronMark.parse(mark);
        }
        SquadronMark parsed = cache.mark;
        if (parsed == null) return;
        int[] palette = SquadronMark.PALETTE;
        markQuad(buffers, pose, markA, WHITE, palette[parsed.base()], packed, 0.0F);
        markQuad(buffers, pose, markB, WHITE, palette[parsed.base()], packed, 0.0F);
        // Each layer sits 0.002 further out than the one before it: the first at 0.002, the second
        // at 0.004, and so on, so later layers cover earlier ones.
        float charge = 0.002F;
        for (SquadronMark.Layer layer : parsed.layers()) {
            // Layer textures are found by pattern name under the banner texture folder and cached,
            // so each pattern's ResourceLocation is built only once.
            ResourceLocation texture = MARK_TEXTURES.computeIfAbsent(layer.pattern(),
                    pattern -> new ResourceLocation("minecraft", "textures/entity/banner/" + pattern + ".png"));
            int acrylic = palette[layer.color()];
            markQuad(buffers, pose, markA, texture, acrylic, packed, charge);
            markQuad(buffers, pose, markB, texture, acrylic, packed, charge);
            charge += 0.002F;
        }
    }

    /**
     * Each bay entry gives x, the bottom height and z. side is the sign of x, and the hinge line
     * lies 0.225 further from X = 0 than x.
     */
    private static void paintBays(MultiBufferSource buffers, PoseStack pose, float[][] bays, float opening,
            int packed) {
        if (bays == null) return;
        for (float[] bay : bays) {
            float x = bay[0], bottom = bay[1], z = bay[2];
            float side = Math.signum(x), center = x + side * 0.225F;
            // The dark cavity, 0.46 wide and 2.08 long, is drawn only once the doors are more than
            // 0.025 open.
            if (opening > 0.025F) {
                quad(buffers, pose, new float[][]{{x-0.23F,bottom,z-1.04F},{x+0.23F,bottom,z-1.04F},
                        {x+0.23F,bottom,z+1.04F},{x-0.23F,bottom,z+1.04F}}, 0xFF25292D, packed);
            }
            // An opening of 1 turns the door by 1.22 radians.
            float angle = opening * 1.22F;
            float hingeX = center, hingeY = bottom - 0.012F, hingeZ = z;
            // The door swings down about its outer hinge edge.
            float swing = side * 0.45F;
            // At angle 0 the tip lies 0.45 from the hinge toward X = 0 at the same height. At
            // angle 1.22, cos is about 0.34 and sin about 0.94, so the tip lies about 0.15 from
            // the hinge horizontally and about 0.42 below it.
            float tipX = hingeX - swing * (float)Math.cos(angle);
            float tipY = hingeY - 0.45F * (float)Math.sin(angle);
            // The door spans 2.09 along Z, a little longer than the 2.08 cavity.
            float ends = side < 0 ? -1.045F : 1.045F;
            float shadowZ0 = hingeZ + ends, shadowZ1 = hingeZ - ends;
            float shadowX1 = tipX, shadowY1 = tipY;
            float[][] shadow = {{hingeX, hingeY, shadowZ0},{hingeX, hingeY, shadowZ1},{shadowX1,shadowY1,shadowZ1},{shadowX1,shadowY1,shadowZ0}};
            // Offset a second face along the door's normal to give the door a thickness.
            float dx = side * 0.035F * (float)Math.sin(angle);
            float dy = -0.035F * (float)Math.cos(angle);
            float[][] charged = new float[4][];
            // charged copies shadow shifted by (dx, dy); at angle 0 the shift is 0.035 straight
            // down.
            for (int i = 0; i < 4; i++) charged[i] = new float[]{shadow[i][0]+dx, shadow[i][1]+dy, shadow[i][2]};
            quad(buffers, pose, shadow, 0xFF41454A, packed);
            // The offset face is drawn with reversed winding through outwardMark, so the two faces
            // point away from each other.
            quad(buffers, pose, outwardMark(charged), 0xFF555960, packed);
            for (int i = 0; i < 4; i++) {
                // & 3 wraps corner 3 back to 0, so four edge quads close the perimeter between the
                // two faces.
                int j = (i + 1) & 3;
                quad(buffers, pose, new float[][]{shadow[j],shadow[i],charged[i],charged[j]}, 0xFF484C52, packed);
            }
        }
    }

    /**
     * Holds the last raw mark string seen for a source together with its parsed result, so parsing
     * runs only when the string changes.
     */
    private static final class MarkCache {
        String raw;
        SquadronMark mark;
    }

    /**
     * Shared by all aircraft and keyed by pattern name.
     */
    private static final Map<String, ResourceLocation> MARK_TEXTURES = new HashMap<>();
    /**
     * Weakly keyed by the ReferenceFlightState passed to paintSquadron, so a cached mark can go
     * once its aircraft is unreachable.
     */
    private static final Map<Object, MarkCache> MARK_CACHE = new WeakHashMap<>();

    /**
     * firstPanel is passed through to FighterCockpitPower.paint, and flightCombiner sends screen
     * down the attitude-only path.
     */
    private record Display(Surface surface, boolean firstPanel, boolean flightCombiner) {}

    /**
     * A panel plane built from three corners: the origin is corner 0, right runs to corner 1 and
     * down runs to corner 3. Corner 2 is ignored, so panels are drawn as the parallelogram these
     * edges span.
     */
    private static final class Surface {
        final Vector3f origin, right, down, normal;

        Surface(float[][] c) {
            origin = new Vector3f(c[0][0], c[0][1], c[0][2]);
            right = new Vector3f(c[1][0], c[1][1], c[1][2]).sub(origin);
            down = new Vector3f(c[3][0], c[3][1], c[3][2]).sub(origin);
            // The normal, right × down, serves both as the vertex normal and as the direction for
            // lifting content off the panel.
            normal = new Vector3f(right).cross(down).normalize();
        }
    }

    /**
     * Painter that maps a 40 by 40 panel coordinate space onto a Surface. It draws every shape as
     * quads into the one buffer obtained when the canvas is created.
     */
    private static final class Canvas implements FighterCockpitLayout.Painter {
        final Surface surface;
        final PoseStack pose;
        final VertexConsumer out;
        final Vector3f normal;
        final FighterCockpitLayout.Profile profile;
        final float brightness;
        final float voltage;

        Canvas(MultiBufferSource buffers, PoseStack pose, Surface surface,
                FighterCockpitLayout.Profile profile, float brightness, float voltage) {
            this.surface = surface;
            this.pose = pose;
            this.profile = profile;
            this.brightness = brightness;
            this.voltage = voltage;
            out = buffers.m_6299_(RenderType.m_110458_(WHITE));
            // The normal is transformed once and shared by every vertex this canvas writes.
            normal = pose.m_85850_().m_252943_().transform(new Vector3f(surface.normal));
        }

        /**
         * Maps an ink to the profile's authored color, then applies interior brightness through
         * FighterCockpitLighting and the power level through FighterCockpitPower, in that order.
         */
        private int color(FighterCockpitLayout.Ink ink) {
            int authored = switch (ink) {
                case TEXT -> profile.textColor;
                case DIM -> profile.dimColor;
                case ACCENT -> profile.accentColor;
            };
            return FighterCockpitPower.color(FighterCockpitLighting.color(authored, brightness), voltage);
        }

        /**
         * Draws each character from its 3 by 5 glyph with one panel unit per pixel and a 4-unit
         * advance, which leaves a one-unit gap between characters. Pixels are 0.85 units, leaving
         * thin gaps between rows and between separate pixels.
         */
        @Override
        public void text(String value, float x, float y, FighterCockpitLayout.Ink ink) {
            for (int i = 0; i < value.length(); i++) {
                String glyph = FONT.getOrDefault(value.charAt(i), FONT.get(' '));
                for (int row = 0; row < 5; row++) {
                    for (int col = 0; col < 3; col++) {
                        if (glyph.charAt(row * 3 + col) == '1') {
                            int start = col;
                            // Merge a run of lit pixels in the row into one quad.
                            while (col + 1 < 3 && glyph.charAt(row * 3 + col + 1) == '1') col++;
                            // A run from start to col covers col - start + 0.85 units, so a row of
                            // three lit pixels becomes one quad 2.85 wide instead of three.
                            fill(x + start, y + row, col - start + 0.85F, 0.85F, color(ink), 0.0025F, 15728880);
                        }
                    }
                }
                x += 4.0F;
            }
        }

        /**
         * Filled at the content offset 0.0025 with the fixed light value, like all other content.
         */
        @Override
        public void rect(float x, float y, float width, float height, FighterCockpitLayout.Ink ink) {
            fill(x, y, width, height, color(ink), 0.0025F, 15728880);
        }

        /**
         * The quad is 0.48 units wide, 0.24 on each side along the segment's perpendicular. A line
         * from (16, 21) to (19, 21) spans y from 20.76 to 21.24.
         */
        @Override
        public void line(float x1, float y1, float x2, float y2, FighterCockpitLayout.Ink ink) {
            // Each line is drawn as a thin quad on the panel surface.
            float dx = x2 - x1, dy = y2 - y1;
            float length = (float) Math.sqrt(dx * dx + dy * dy);
            // Zero-length lines are dropped, which also avoids dividing by a zero length.
            if (length < 0.0001F) return;
            float px = -dy / length * 0.24F, py = dx / length * 0.24F;
            vertex(x1 + px, y1 + py, 0.0025F, color(ink), 15728880);
            vertex(x2 + px, y2 + py, 0.0025F, color(ink), 15728880);
            vertex(x2 - px, y2 - py, 0.0025F, color(ink), 15728880);
            vertex(x1 - px, y1 - py, 0.0025F, color(ink), 15728880);
        }

        /**
         * A width or height of zero or less draws nothing.
         */
        void fill(float x, float y, float width, float height, int color, float normalOffset, int packed) {
            if (width <= 0.0F || height <= 0.0F) return;
            vertex(x, y, normalOffset, color, packed);
            vertex(x + width, y, normalOffset, color, packed);
            vertex(x + width, y + height, normalOffset, color, packed);
            vertex(x, y + height, normalOffset, color, packed);
        }

        /**
         * Converts panel units to a point on the surface: x = 0 lands at the far end of the right
         * edge and x = 40 at the origin, y runs from the origin along down, and normalOffset lifts
         * the point along the normal. For x 10 and y 20, lx is 0.75 and ly is 0.5.
         */
        void vertex(float x, float y, float normalOffset, int color, int packed) {
            // Panel X runs opposite to the surface's right edge.
            float lx = 1.0F - x / 40.0F, ly = y / 40.0F;
            float wx = surface.origin.x + surface.right.x * lx + surface.down.x * ly + surface.normal.x * normalOffset;
            float wy = surface.origin.y + surface.right.y * lx + surface.down.y * ly + surface.normal.y * normalOffset;
            float wz = surface.origin.z + surface.right.z * lx + surface.down.z * ly + surface.normal.z * normalOffset;
            out.m_252986_(pose.m_85850_().m_252922_(), wx, wy, wz).m_193479_(color)
                    .m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(packed).m_5601_(normal.x, normal.y, normal.z).m_5752_();
        }
    }
}
