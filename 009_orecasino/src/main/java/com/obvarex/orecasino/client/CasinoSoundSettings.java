/*
 * Keeps one machine volume percentage, loaded lazily from a JSON file under config and cached in a
 * static field. volume() reads the file on its first call, cycle() steps the value and writes it
 * back, and play() scales each machine sound by it or skips the sound at zero.
 */
package com.obvarex.orecasino.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;

/** Client-only machine volume setting, stored in a small JSON config file. */
public final class CasinoSoundSettings {
    private static final Path FILE = Path.of(
            "config", "block-jackpot-client.json");
    /**
     * -1 marks the file as not read yet; every loaded or cycled value lies within 0 to 100.
     */
    private static int volume = -1;

    private CasinoSoundSettings() {
    }

    public static int volume() {
        if (volume < 0) {
            // The default is set before reading, so a missing file, a missing machineVolume key or
            // a parse error all leave 100.
            volume = 100;
            if (Files.isRegularFile(FILE)) {
                try (var reader = Files.newBufferedReader(FILE)) {
                    volume = Math.max(0, Math.min(100,
                            JsonParser.parseReader(reader)
                                    .getAsJsonObject()
                                    .get("machineVolume")
                                    .getAsInt()));
                } catch (Exception exception) {
                    System.err.println(
                            "[Block Jackpot] Cannot read client sound settings: "
                                    + exception);
                }
            }
        }
        return volume;
    }

    public static void cycle() {
        // Steps 100 to 50 to 0 and back to 100; any other stored value, such as 75 from a
        // hand-edited file, jumps to 100.
        volume = volume() == 100 ? 50 : volume() == 50 ? 0 : 100;
        try {
            Files.createDirectories(FILE.getParent());
            var data = new JsonObject();
            data.addProperty("machineVolume", volume);
            try (var writer = Files.newBufferedWriter(FILE)) {
                new GsonBuilder()
                        .setPrettyPrinting()
                        .create()
                        .toJson(data, writer);
            }
        } catch (Exception exception) {
            // A failed save only logs, and the new volume still applies in memory.
            System.err.println("[Block Jackpot] Cannot save client sound settings: "
                    + exception);
        }
    }

    public static void play(class_3414 sound, float pitch) {
        if (volume() == 0) {
            return;
        }
        // The percentage becomes the float volume argument, so 50 plays at 0.5F.
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(sound, pitch, volume() / 100.0F));
    }
}
