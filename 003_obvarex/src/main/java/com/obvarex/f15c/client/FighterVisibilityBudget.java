/*
 * Decides whether a known fighter can skip rendering because it lies outside the view frustum. The
 * check sweeps a box with a per-model radius over the aircraft's current and previous positions.
 * The mayBeVisible method returns true, meaning draw it, in every doubtful case. It returns false
 * only when that box misses the frustum, no weapons are mounted, no trail is live, and the shipped
 * model and rig files still hash to the pinned SHA-256 digests. The hash result is cached per
 * instance and tied to the resource manager and model object it was computed for.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.ReferenceFlightState;

import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.misc.Trail;
import immersive_aircraft.entity.weapon.Weapon;
import immersive_aircraft.resources.BBModelLoader;
import immersive_aircraft.resources.bbmodel.BBModel;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.AABB;

// Conservative visibility radii for the shipped fighter assets, each pinned by
// model and rig hash. Unknown or changed assets are never culled.
final class FighterVisibilityBudget {
	/**
	 * The burner radius is used whenever any afterburner flame shows; for example, f22 grows from
	 * 11.0 to 17.5.
	 */
	private record Bound(double body, double burner, String modelHash, String rigHash) {}
	/**
	 * Keyed by the aircraft id path; a path not listed here gets a null bound and is never culled.
	 */
	private static final Map<String, Bound> BOUNDS = Map.ofEntries(
		// Radius without and with afterburner, then model and rig SHA-256:
		Map.entry("f22", new Bound(11.0, 17.5,
		"55f21e050623fe2c7a4f5650940d51383c6356dc84eeffc1d2e6809cf86d3b95",
		"1374e2cbad3e198fbb63fe535e01085f4b6d6e71d768f8ed463a90a962c2cd52")),
		Map.entry("mig35", new Bound(10.25, 16.25,
		"5d622e15554f955bb227a1ff8eda354c2b28e571a011002c1f7535e56011cbd5",
		"cf9d63c9201977b324bc4b205723680abc967d807766d5d78b213e1e8331171a")),
		Map.entry("su57", new Bound(11.25, 19.0,
		"3089fcbe1286ced28e8c0091a2d1a973b5b14b8d8d9a76c81d432b59e1d263c6",
		"10b2bf3f2712927b7caebf78bdad5b37405f46a01e088d6846f8461b197a2fa6")),
		Map.entry("rafale", new Bound(10.5, 16.0,
		"2fd3103a096912d80138a2aca55885bdd342f30c2e30b28aef12c1dc2bb0dda4",
		"28609f6fc38b7caf2e102e355233d09e819cd0342f669d40bba23654896eaeee")),
		Map.entry("f14", new Bound(17.75, 17.75,
		"f8bcc47e6713792f713bebea8b67cd412a545d9ac20a9e540f6137f28fc2859e",
		"f03edddc270732118d48de4a7c1442d7759bc40a725cd205b0b240554e1b5a99")),
		Map.entry("f15c", new Bound(13.5, 15.5,
		"a97ab7f669a047a3262d014f51899f299d72ac96cc4aeb997b6714b3e68b581a",
		"9118715c908f3dc865a12d4f14e1df6f3a61c35a351bb9871f5f63e3021e94d4")),
		Map.entry("f16", new Bound(12.5, 14.75,
		"5a655305245cae217fe0f90fb36cb8c76b1439b7817de23ebc069bd7f73954e8",
		"88c8e96fc0e4d743d458c4d301b4f6cf825ac34cc36f9913e7d9aed8b87f268e")),
		Map.entry("f35", new Bound(11.25, 13.25,
		"3a5d8c79833533b8ff9b20c3558978968c13ea537ef2561b9de1dffa86a919e8",
		"9aeeac59d45b8048dc549de76f0f9f4b8ab0756c2016db22f5ccda803867cb5f")),
		Map.entry("fa18e", new Bound(14.75, 15.0,
		"4efe95f964d9cb162647c9dc443ac85c7e61e871536318e1173c4c94b9469b94",
		"0746d8613de9eca4272268657033ae55acf703642a9ca703933009333fc8f2c9")),
		Map.entry("jas39", new Bound(13.75, 13.75,
		"2e9f2fbff2177176abfaf8a675a574a62278177294d153e536fff869ccf45d1d",
		"5199112a8e937f842b5b7ae4c80979b699e1c3a8783211e639ad618f7ae18f06")),
		Map.entry("mig29", new Bound(15.0, 15.25,
		"0a70d1e8d7034f7d245a244c78cd301e2f52a0569e6748ee1f8f2080e406a1df",
		"6683930005ad7a64126f6e2ffa960eb8558cce901721d655e2919c0d183c3507")),
		Map.entry("su35", new Bound(21.0, 21.0,
		"695eb7b42fc8933f7d76e06fa75f46e444ea71c2f66428e1c70191d143a07166",
		"aca62a22b3cf8411671438dcd9e4691a88b117f9a2829f617a324f87d7d29a02")),
		Map.entry("typhoon", new Bound(14.0, 14.0,
		"4ad787c78b8ca287f580aa2b8a503debd09c821401499cfc9fc82991075ba87b",
		"0d6ce82b0a4a07425778df207111482a67a510d1d91e4515064fb5b5c6f3b3fb")));

	/**
	 * Asset locations come from the id path, so f16 resolves to objects/f16.bbmodel and
	 * rigs/f16.json through F15CImmersiveAircraft.id.
	 */
	private final ResourceLocation id, modelAsset, rigAsset;
	private final Bound bound;
	/**
	 * These two fields record the resource manager and model instance for which exactAssets was
	 * last computed.
	 */
	private ResourceManager checkedResources;
	private BBModel checkedModel;
	private boolean exactAssets;

	FighterVisibilityBudget(ResourceLocation id) {
		this.id = id;
		String path = id.m_135815_();
		bound = BOUNDS.get(path);
		modelAsset = F15CImmersiveAircraft.id("objects/" + path + ".bbmodel");
		rigAsset = F15CImmersiveAircraft.id("rigs/" + path + ".json");
	}

	<T extends AircraftEntity & ReferenceFlightState> boolean mayBeVisible(T vehicle, Frustum frustum) {
		if (bound == null) return true;
		var config = F15CConfig.get();
		// No culling when optimizations are off, when vehicle.f_19811_ or m_8077_() is set, in
		// crew view, or during a shader shadow pass.
		if (!config.performanceOptimizationsEnabled || vehicle.f_19811_ || vehicle.m_8077_()
			|| FighterRenderBudget.isCrewView(vehicle) || JetShaderCompat.inShadowPass()) return true;
		// A non-finite coordinate in any of the three position sets keeps the aircraft visible,
		// because a box built from NaN or infinite values cannot bound it.
		double x = vehicle.m_20185_(); if (!finitePosition(x, vehicle.m_20186_(), vehicle.m_20189_())) return true;
		if (!finitePosition(vehicle.f_19790_, vehicle.f_19791_, vehicle.f_19792_)) return true;
		if (!finitePosition(vehicle.f_19854_, vehicle.f_19855_, vehicle.f_19856_)) return true;
		double z = vehicle.m_20189_();
		float previousFlame = vehicle.getAfterburnerVisualLevel(0F);
		float flame = vehicle.getAfterburnerVisualLevel(1F);
		// If either endpoint is not finite, include the exhaust instead of risking
		// a bound that was too small.
		boolean includeFlame = vehicle.isAfterburnerActive() || !Float.isFinite(previousFlame)
			|| !Float.isFinite(flame) || Math.max(previousFlame, flame) > 0.00001F;
		double radius = includeFlame ? bound.burner : bound.body;
		// Sweep the box over the current and both interpolation endpoints.
		AABB movedVolume = new AABB(
			Math.min(x, Math.min(vehicle.f_19790_, vehicle.f_19854_)) - radius,
			Math.min(vehicle.m_20186_(), Math.min(vehicle.f_19791_, vehicle.f_19855_)) - radius,
			Math.min(z, Math.min(vehicle.f_19792_, vehicle.f_19856_)) - radius,
			Math.max(x, Math.max(vehicle.f_19790_, vehicle.f_19854_)) + radius,
			Math.max(vehicle.m_20186_(), Math.max(vehicle.f_19791_, vehicle.f_19855_)) + radius,
			Math.max(z, Math.max(vehicle.f_19792_, vehicle.f_19856_)) + radius);
		// An intersecting box returns true at once, before any asset hashing is done.
		if (frustum.m_113029_(movedVolume)) return true;
		// Aircraft with mounted weapons or live trails are never culled here.
		if (vehicle.getWeapons().values().stream().anyMatch(weapons -> !weapons.isEmpty())) return true;
		for (Trail trail : vehicle.getTrails()) {
			// A trail counts as live when it has more than one entry, a size above one, and fewer
			// null entries than its size.
			if (trail.entries > 1 && trail.size > 1 && trail.nullEntries < trail.size) return true;
		}
		// Culling happens only when the assets are verified; unverified assets keep the aircraft
		// visible.
		return !usingExactAssets();
	}

	private boolean usingExactAssets() {
		ResourceManager resources = Minecraft.m_91087_().m_91098_();
		// The model is looked up under the aircraft id itself, not under modelAsset.
		BBModel active = BBModelLoader.MODELS.get(id);
		// Without a loaded model the assets count as unverified; hashes are
		// rechecked whenever the resource manager or model changes.
		if (active == null) return false;
		if (checkedResources != resources || checkedModel != active) {
			// Because of the short-circuit, the model file is read only when the rig hash matches.
			exactAssets = matches(resources, rigAsset, bound.rigHash)
				&& matches(resources, modelAsset, bound.modelHash);
			// These fields are stored even after a mismatch, so a failed check is not repeated
			// until the resource manager or model instance changes.
			checkedResources = resources; checkedModel = active;
		}
		return exactAssets;
	}

	private static boolean matches(ResourceManager resources, ResourceLocation asset, String expected) {
		// Any lookup or read failure counts as a mismatch.
		try (InputStream input = resources.m_215593_(asset).m_215507_()) {
			MessageDigest hash = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[16_384];
			for (int read; (read = input.read(buffer)) != -1; ) hash.update(buffer, 0, read);
			return expected.equals(HexFormat.of().formatHex(hash.digest()));
		} catch (IOException | NoSuchAlgorithmException | RuntimeException unavailable) {
			return false;
		}
	}

	private static boolean finitePosition(double x, double y, double z) {
		return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
	}
}
