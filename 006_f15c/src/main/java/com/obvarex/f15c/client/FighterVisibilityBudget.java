/*
 * Decides whether a bundled fighter may be skipped for frustum culling, erring toward drawing it.
 * mayBeVisible returns true at once for unknown variants, for disabled optimisations, for some
 * entity states, for crew view and during shadow passes. It also returns true for non-finite
 * positions and whenever a radius-padded box over the entity's three stored positions meets the
 * frustum. Aircraft with any weapons or a live trail stay visible. Culling happens only when
 * SHA-256 hashes of the variant's rig and model resources match the table, and that check is
 * cached per resource manager and model instance.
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

import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_4604;

/**
 * Culls only bundled aircraft whose source models and rigs match known hashes.
 * Aircraft with weapons or live trails are never culled.
 */
final class FighterVisibilityBudget {
	/**
	 * Body is the culling radius for the airframe alone; burner is used while the afterburner may
	 * show. The two strings are lowercase SHA-256 hex of the model and rig files.
	 */
	private record Bound(double body, double burner, String modelHash, String rigHash) {}

	/**
	 * Keyed by the path of the aircraft id; a variant missing here is never culled.
	 */
	private static final Map<String, Bound> BOUNDS = Map.ofEntries(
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

	private final class_2960 id;
	private final class_2960 modelAsset;
	private final class_2960 rigAsset;
	private final Bound bound;
	/**
	 * These three fields cache the hash result together with the resource manager and model it was
	 * computed against.
	 */
	private class_3300 checkedResources;
	private BBModel checkedModel;
	private boolean exactAssets;

	FighterVisibilityBudget(class_2960 general) {
		id = general;
		String variant = id.method_12832();
		// For example, variant f16 gives objects/f16.bbmodel and rigs/f16.json in this mod's
		// namespace.
		bound = BOUNDS.get(variant); modelAsset = F15CImmersiveAircraft.id("objects/" + variant + ".bbmodel");
		rigAsset = F15CImmersiveAircraft.id("rigs/" + variant + ".json");
	}

	<T extends AircraftEntity & ReferenceFlightState> boolean mayBeVisible(T entity, class_4604 frustum) {
		if (bound == null || !F15CConfig.get().performanceOptimizationsEnabled || entity.field_5985 || entity.method_16914() || FighterRenderBudget.isCrewView(entity) || JetShaderCompat.inShadowPass()) return true;
		double x = entity.method_23317();
		double y = entity.method_23318();
		double z = entity.method_23321();
		// All three position triples feed the box, so a non-finite value in any of them means the
		// box can't be trusted.
		if (!finitePosition(x, y, z) || !finitePosition(entity.field_6038, entity.field_5971, entity.field_5989) || !finitePosition(entity.field_6014, entity.field_6036, entity.field_5969)) return true;
		float previousBurner = entity.getAfterburnerVisualLevel(0F);
		float currentBurner = entity.getAfterburnerVisualLevel(1F);
		// The burner radius is also used when a level is non-finite, or when either partial-tick
		// level is above 1e-5.
		boolean burnerMayBeVisible = entity.isAfterburnerActive() || !Float.isFinite(previousBurner) || !Float.isFinite(currentBurner) || Math.max(previousBurner, currentBurner) > 1e-5F;
		double radius = burnerMayBeVisible ? bound.burner : bound.body;
		// For f15c without the burner, with x values 0, 2 and 1 and radius 13.5, the box spans x
		// from -13.5 to 15.5, so movement between ticks stays covered.
		class_238 swept = new class_238(
				Math.min(x, Math.min(entity.field_6038, entity.field_6014)) - radius,
				Math.min(y, Math.min(entity.field_5971, entity.field_6036)) - radius,
				Math.min(z, Math.min(entity.field_5989, entity.field_5969)) - radius,
				Math.max(x, Math.max(entity.field_6038, entity.field_6014)) + radius,
				Math.max(y, Math.max(entity.field_5971, entity.field_6036)) + radius,
				Math.max(z, Math.max(entity.field_5989, entity.field_5969)) + radius);
		if (frustum.method_23093(swept)) return true;
		for (List<Weapon> weapons : entity.getWeapons().values()) if (!weapons.isEmpty()) return true;
		// A trail counts as live with more than one entry, a size above 1 and not every slot null.
		for (Trail trail : entity.getTrails()) if (trail.entries > 1 && trail.size > 1 && trail.nullEntries < trail.size) return true;
		return !usingExactAssets();
	}

	/**
	 * Returns false when no model is loaded, which keeps the aircraft drawn. The rig is hashed
	 * first and && skips the model hash on a mismatch. Hashing runs again only after a resource
	 * reload or a model change.
	 */
	private boolean usingExactAssets() {
		class_3300 resources = class_310.method_1551().method_1478();
		BBModel model = BBModelLoader.MODELS.get(id);
		if (model == null) return false;
		if (checkedResources != resources || checkedModel != model) {
			exactAssets = matches(resources, rigAsset, bound.rigHash) && matches(resources, modelAsset, bound.modelHash);
			checkedResources = resources;
			checkedModel = model;
		}
		return exactAssets;
	}

	/**
	 * Reads the resource in 16 KiB chunks and compares lowercase hex. Any read, lookup or digest
	 * failure returns false, which disables culling.
	 */
	private static boolean matches(class_3300 resources, class_2960 asset, String digestHex) {
		try (InputStream input = resources.getResourceOrThrow(asset).method_14482()) {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[16_384]; int read;
			while ((read = input.read(buffer)) != -1) digest.update(buffer, 0, read);
			return digestHex.equals(HexFormat.of().formatHex(digest.digest()));
		} catch (IOException | NoSuchAlgorithmException | RuntimeException ignored) { return false; }
	}

	private static boolean finitePosition(double x, double y, double z) { return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z); }
}
