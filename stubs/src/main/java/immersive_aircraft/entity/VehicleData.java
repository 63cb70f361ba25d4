// Stand-in for Immersive Aircraft's vehicle data: each vehicle type's stats, read from the file
// data/<namespace>/aircraft/<path>.json of the mod that ships it ({"properties": {"engine_speed": 0.03}}).
package immersive_aircraft.entity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import immersive_aircraft.item.upgrade.VehicleStat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2960;

public final class VehicleData {
    private static final Map<class_2960, VehicleData> LOADED = new HashMap<>();
    private final Map<VehicleStat, Float> properties = new EnumMap<>(VehicleStat.class);

    public static synchronized VehicleData of(class_2960 type) {
        return LOADED.computeIfAbsent(type, VehicleData::load);
    }

    private static VehicleData load(class_2960 type) {
        VehicleData data = new VehicleData();
        String path = "data/" + type.method_12836() + "/aircraft/" + type.method_12832() + ".json";
        try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            if (in == null) return data;
            JsonObject properties = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("properties");
            for (String name : properties.keySet()) {
                data.properties.put(VehicleStat.valueOf(name.toUpperCase(Locale.ROOT)), properties.get(name).getAsFloat());
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + path, e);
        }
        return data;
    }

    /** The stats the data file sets. */
    public Map<VehicleStat, Float> getProperties() {
        return properties;
    }
}
