// Stand-in for Immersive Aircraft's model loader: the Blockbench models loaded from the resource
// packs, by id: assets/<namespace>/objects/<name>.bbmodel becomes <namespace>:<name>, read when the
// loader is first used. Its textures are <namespace>:textures/entity/<texture name>; its meshes'
// faces (a triangle repeats its last corner), group origins and positions go from Blockbench pixels
// to blocks; a group holds the elements and groups the outliner puts in it.
package immersive_aircraft.resources;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import immersive_aircraft.resources.bbmodel.BBBone;
import immersive_aircraft.resources.bbmodel.BBFace;
import immersive_aircraft.resources.bbmodel.BBMesh;
import immersive_aircraft.resources.bbmodel.BBModel;
import immersive_aircraft.resources.bbmodel.BBObject;
import immersive_aircraft.resources.bbmodel.BBTexture;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import org.joml.Vector3f;

public final class BBModelLoader {
    public static final Map<class_2960, BBModel> MODELS = new HashMap<>();

    static {
        for (Map.Entry<class_2960, class_3298> file : new class_3300()
                .method_14488("objects", id -> id.method_12832().endsWith(".bbmodel")).entrySet()) {
            String path = file.getKey().method_12832();
            class_2960 id = new class_2960(file.getKey().method_12836(),
                    path.substring("objects/".length(), path.length() - ".bbmodel".length()));
            try (Reader reader = new InputStreamReader(file.getValue().method_14482(), StandardCharsets.UTF_8)) {
                MODELS.put(id, read(id, JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Invalid model " + file.getKey(), e);
            }
        }
    }

    private BBModelLoader() {
    }

    private static BBModel read(class_2960 id, JsonObject json) {
        BBModel model = new BBModel(id);
        List<BBTexture> textures = new ArrayList<>();
        for (JsonElement texture : array(json, "textures")) {
            textures.add(new BBTexture(new class_2960(id.method_12836(), "textures/entity/" + texture.getAsJsonObject().get("name").getAsString())));
        }
        Map<String, BBObject> byUuid = new HashMap<>();
        // Each element is read as a mesh, so an element with no "vertices" (a cube, for example)
        // makes the whole load fail here. The library's own loader also reads cubes, locators and
        // null objects.
        for (JsonElement element : array(json, "elements")) {
            JsonObject object = element.getAsJsonObject();
            BBMesh mesh = new BBMesh();
            place(mesh, object);
            JsonObject corners = object.getAsJsonObject("vertices");
            for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("faces").entrySet()) {
                JsonObject face = entry.getValue().getAsJsonObject();
                JsonArray keys = face.getAsJsonArray("vertices");
                BBFace.BBVertex[] vertices = new BBFace.BBVertex[4];
                for (int i = 0; i < 4; i++) {
                    String key = keys.get(Math.min(i, keys.size() - 1)).getAsString();
                    BBFace.BBVertex vertex = vertices[i] = new BBFace.BBVertex();
                    Vector3f at = vector(corners.getAsJsonArray(key)).div(16.0F);
                    vertex.x = at.x;
                    vertex.y = at.y;
                    vertex.z = at.z;
                    JsonArray uv = face.has("uv") ? face.getAsJsonObject("uv").getAsJsonArray(key) : null;
                    vertex.u = uv == null ? 0.0F : uv.get(0).getAsFloat() / 16.0F;
                    vertex.v = uv == null ? 0.0F : uv.get(1).getAsFloat() / 16.0F;
                }
                Vector3f normal = new Vector3f(vertices[1].x - vertices[0].x, vertices[1].y - vertices[0].y, vertices[1].z - vertices[0].z)
                        .cross(vertices[2].x - vertices[0].x, vertices[2].y - vertices[0].y, vertices[2].z - vertices[0].z).normalize();
                for (BBFace.BBVertex vertex : vertices) {
                    vertex.nx = normal.x;
                    vertex.ny = normal.y;
                    vertex.nz = normal.z;
                }
                BBFace built = new BBFace(vertices);
                built.texture = textures.get(face.has("texture") ? face.get("texture").getAsInt() : 0);
                mesh.faces.add(built);
            }
            byUuid.put(object.get("uuid").getAsString(), mesh);
        }
        for (JsonElement entry : array(json, "outliner")) model.root.add(outline(entry, byUuid, model));
        // Only the name of each animation is kept, while the library's loader also reads each
        // animation's keyframes.
        for (JsonElement animation : array(json, "animations")) model.animations.add(animation.getAsJsonObject().get("name").getAsString());
        return model;
    }

    /** An outliner entry: an element's uuid, or a group with its children. */
    private static BBObject outline(JsonElement entry, Map<String, BBObject> byUuid, BBModel model) {
        BBObject object;
        if (entry.isJsonPrimitive()) {
            object = byUuid.get(entry.getAsString());
        } else {
            BBBone bone = new BBBone();
            place(bone, entry.getAsJsonObject());
            for (JsonElement child : array(entry.getAsJsonObject(), "children")) bone.children.add(outline(child, byUuid, model));
            object = bone;
        }
        model.objectsByName.putIfAbsent(object.name, object);
        return object;
    }

    private static void place(BBObject object, JsonObject json) {
        object.name = json.get("name").getAsString();
        if (json.has("visibility")) object.visibility = json.get("visibility").getAsBoolean();
        if (json.has("export")) object.export = json.get("export").getAsBoolean();
        if (json.has("origin")) object.origin = vector(json.getAsJsonArray("origin")).div(16.0F);
        if (json.has("rotation")) object.rotation = vector(json.getAsJsonArray("rotation"));
    }

    private static Vector3f vector(JsonArray values) {
        return new Vector3f(values.get(0).getAsFloat(), values.get(1).getAsFloat(), values.get(2).getAsFloat());
    }

    private static JsonArray array(JsonObject json, String name) {
        return json.has(name) ? json.getAsJsonArray(name) : new JsonArray();
    }
}
