// Stand-in for Immersive Aircraft's vehicle data: each vehicle type's stats, seats, trails, hitboxes
// and inventory layout, read from the file data/<namespace>/aircraft/<path>.json of the mod that
// ships it:
//   "properties": {"engine_speed": 0.03, ...}                    stats by VehicleStat name
//   "passenger_positions": [[{"x":0,"y":1,"z":0}], [...]]        one row per rider count
//   "trails": [{"x","y","z","size","length","gray","rotate"}]    trail origins in the vehicle frame
//   "bounding_boxes": [{"width","height","x","y","z"}]          hitboxes in the vehicle frame
//   "inventory": {"slots": [{"type","index","x","y"}], "rectangles": [{"x","y","width","height"}]}
//   "weapon_mounts": {"<weapon slot index>": [{"x","y","z"}]}    where that slot's weapons sit
// Everything but the stats may be left out.
package immersive_aircraft.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.entity.inventory.slots.SlotDescription;
import immersive_aircraft.entity.misc.BoundingBoxDescriptor;
import immersive_aircraft.entity.misc.PositionDescriptor;
import immersive_aircraft.entity.misc.TrailDescriptor;
import immersive_aircraft.entity.misc.WeaponMount;
import immersive_aircraft.item.upgrade.VehicleStat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2960;

public final class VehicleData {
    private static final Map<class_2960, VehicleData> LOADED = new HashMap<>();
    private final Map<VehicleStat, Float> properties = new EnumMap<>(VehicleStat.class);
    private final List<List<PositionDescriptor>> passengerPositions = new ArrayList<>();
    private final List<TrailDescriptor> trails = new ArrayList<>();
    private final List<BoundingBoxDescriptor> boundingBoxes = new ArrayList<>();
    private final VehicleInventoryDescription inventoryDescription = new VehicleInventoryDescription();
    private final Map<Integer, List<WeaponMount>> weaponMounts = new HashMap<>();

    public static synchronized VehicleData of(class_2960 type) {
        return LOADED.computeIfAbsent(type, VehicleData::load);
    }

    private static VehicleData load(class_2960 type) {
        VehicleData data = new VehicleData();
        String path = "data/" + type.method_12836() + "/aircraft/" + type.method_12832() + ".json";
        try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            if (in == null) return data.build();
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject properties = root.getAsJsonObject("properties");
            for (String name : properties.keySet()) {
                data.properties.put(VehicleStat.valueOf(name.toUpperCase(Locale.ROOT)), properties.get(name).getAsFloat());
            }
            for (JsonElement row : array(root, "passenger_positions")) {
                List<PositionDescriptor> seats = new ArrayList<>();
                for (JsonElement seat : row.getAsJsonArray()) {
                    JsonObject point = seat.getAsJsonObject();
                    seats.add(new PositionDescriptor(number(point, "x"), number(point, "y"), number(point, "z")));
                }
                data.passengerPositions.add(seats);
            }
            for (JsonElement element : array(root, "trails")) {
                JsonObject trail = element.getAsJsonObject();
                data.trails.add(new TrailDescriptor(number(trail, "x"), number(trail, "y"), number(trail, "z"),
                        number(trail, "size"), (int) number(trail, "length"), trail.has("gray") ? number(trail, "gray") : 1.0F,
                        number(trail, "rotate")));
            }
            for (JsonElement element : array(root, "bounding_boxes")) {
                JsonObject box = element.getAsJsonObject();
                data.boundingBoxes.add(new BoundingBoxDescriptor(number(box, "width"), number(box, "height"),
                        number(box, "x"), number(box, "y"), number(box, "z")));
            }
            JsonObject inventory = root.has("inventory") ? root.getAsJsonObject("inventory") : new JsonObject();
            for (JsonElement element : array(inventory, "slots")) {
                JsonObject slot = element.getAsJsonObject();
                data.inventoryDescription.addSlot(new SlotDescription(slot.get("type").getAsString(), (int) number(slot, "index"),
                        (int) number(slot, "x"), (int) number(slot, "y"), slot));
            }
            JsonObject mounts = root.has("weapon_mounts") ? root.getAsJsonObject("weapon_mounts") : new JsonObject();
            for (String slot : mounts.keySet()) {
                List<WeaponMount> list = new ArrayList<>();
                for (JsonElement element : mounts.getAsJsonArray(slot)) {
                    JsonObject point = element.getAsJsonObject();
                    list.add(new WeaponMount(new org.joml.Matrix4f().translation(number(point, "x"), number(point, "y"), number(point, "z"))));
                }
                data.weaponMounts.put(Integer.parseInt(slot), list);
            }
            for (JsonElement element : array(inventory, "rectangles")) {
                JsonObject rectangle = element.getAsJsonObject();
                data.inventoryDescription.addRectangle((int) number(rectangle, "x"), (int) number(rectangle, "y"),
                        (int) number(rectangle, "width"), (int) number(rectangle, "height"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + path, e);
        }
        return data.build();
    }

    private VehicleData build() {
        inventoryDescription.build();
        return this;
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }

    private static float number(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsFloat() : 0.0F;
    }

    /** The stats the data file sets. */
    public Map<VehicleStat, Float> getProperties() {
        return properties;
    }

    /** Seat points, one row per number of riders: row n seats n + 1 riders. */
    public List<List<PositionDescriptor>> getPassengerPositions() {
        return passengerPositions;
    }

    public List<TrailDescriptor> getTrails() {
        return trails;
    }

    public List<BoundingBoxDescriptor> getBoundingBoxes() {
        return boundingBoxes;
    }

    /** Where the weapons of a weapon slot sit; a slot the data gives none has one at the origin. */
    public List<WeaponMount> getWeaponMounts(int slot) {
        return weaponMounts.getOrDefault(slot, List.of(new WeaponMount(new org.joml.Matrix4f())));
    }

    public VehicleInventoryDescription getInventoryDescription() {
        return inventoryDescription;
    }
}
