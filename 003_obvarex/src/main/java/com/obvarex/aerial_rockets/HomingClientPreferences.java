/*
 * Loads and saves three client preferences in a properties file. Changes are merged into whatever
 * is on disk, so keys edited elsewhere survive. The saved fields remember the values last read or
 * written, and save rewrites only the keys that differ from them, writing to a temporary file that
 * is then moved over the original. An unreadable file is never written. A malformed file is
 * salvaged record by record, and the first save afterwards backs up its exact bytes and writes
 * every key.
 */
package com.obvarex.aerial_rockets;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Properties;

/** Installation-local display and warning preferences. */
public final class HomingClientPreferences {
    private static final Path PATH = Path.of("config/homing-missiles-client.properties");
    private static final float DEFAULT_CUE_VOLUME = 0.65F;
    /**
     * Holds defaults until load runs. Load replaces the whole instance, so a caller holding an
     * older reference keeps the stale one.
     */
    private static HomingClientPreferences value = new HomingClientPreferences();

    public boolean telemetry;
    public boolean detailedHud;
    public float cueVolume = DEFAULT_CUE_VOLUME;
    /**
     * These are the values last read from or written to disk, compared on save to decide which
     * keys changed.
     */
    private boolean savedTelemetry;
    private boolean savedHud;
    private float savedVolume = DEFAULT_CUE_VOLUME;
    /**
     * Holds the exact bytes of a damaged file as read at load. Save only proceeds if the disk
     * still holds these bytes.
     */
    private byte[] repairSnapshot;
    /**
     * Set when reading failed; it makes every save fail without touching the file.
     */
    private boolean unreadable;

    private HomingClientPreferences() {
    }

    public static HomingClientPreferences get() {
        return value;
    }

    public static void load() {
        value = load(PATH);
    }

    public static void save() {
        value.save(PATH);
    }

    /**
     * A missing file gives null, which decode turns into an empty property set. Other read errors
     * propagate.
     */
    private static byte[] readOptional(Path path) throws IOException {
        try {
            return Files.readAllBytes(path);
        } catch (NoSuchFileException missing) {
            return null;
        }
    }

    private static Properties decode(byte[] bytes) throws IOException {
        Properties result = new Properties();
        if (bytes != null) {
            result.load(new ByteArrayInputStream(bytes));
        }
        return result;
    }

    /**
     * Salvages what it can from a file that Properties rejected, by splitting it into logical
     * records and loading each one separately. The bytes are decoded as ISO-8859-1, the encoding
     * Properties.load uses for streams.
     */
    private static Properties recover(byte[] bytes) throws IOException {
        Properties result = new Properties();
        BufferedReader input = new BufferedReader(new StringReader(
                new String(bytes, StandardCharsets.ISO_8859_1)));
        StringBuilder record = new StringBuilder();
        String line;
        while ((line = input.readLine()) != null) {
            // Blank and comment lines are skipped only at the start of a record; inside a
            // continuation they are appended to the record.
            if (record.length() == 0) {
                int pos = 0;
                while (pos < line.length() && " \t\f".indexOf(line.charAt(pos)) >= 0) pos++;
                if (pos == line.length() || "#!".indexOf(line.charAt(pos)) >= 0) continue;
            }
            record.append(line).append('\n');
            // An odd number of trailing backslashes means the line continues. For example, "a=1\"
            // continues, while "a=1\\" ends in an escaped backslash and closes the record.
            int tail = line.length();
            while (tail > 0 && line.charAt(tail - 1) == '\\') tail--;
            if (((line.length() - tail) & 1) == 0) absorb(record, result);
        }
        // A last record left open by a trailing continuation is still loaded.
        if (record.length() > 0) absorb(record, result);
        return result;
    }

    private static void absorb(StringBuilder record, Properties result) throws IOException {
        try {
            result.load(new StringReader(record.toString()));
        } catch (IllegalArgumentException invalidLine) {
            // A damaged, skippable record must not block later readable settings.
        }
        // The buffer is cleared in every case, so a rejected record is not parsed again together
        // with the next one.
        record.setLength(0);
    }

    /**
     * Never throws. An IO or permission failure gives defaults flagged unreadable, and a malformed
     * file gives the salvaged values plus a repair snapshot.
     */
    static HomingClientPreferences load(Path path) {
        HomingClientPreferences parsed = new HomingClientPreferences();
        try {
            byte[] bytes = readOptional(path);
            Properties properties;
            try {
                properties = decode(bytes);
            } catch (IllegalArgumentException malformed) {
                properties = recover(bytes);
                // Kept so that save can confirm the damaged file is unchanged and back it up
                // before replacing it.
                parsed.repairSnapshot = bytes;
                System.err.println("Homing Missiles [IA]: recovered readable client preferences; "
                        + "the original will be backed up on save.");
            }
            parsed.adopt(properties);
        } catch (IOException | SecurityException exception) {
            // Do not erase a file because its current state is temporarily unreadable.
            parsed.unreadable = true;
            System.err.println("Homing Missiles [IA]: cannot read client preferences; "
                    + "using session defaults and leaving the file alone.");
        }
        return parsed;
    }

    /**
     * Missing or non-boolean flags read as false. A missing, non-numeric, NaN or infinite volume
     * becomes 0.65, and other volumes are clamped, so 1.7 becomes 1.0. The results also become the
     * saved baseline.
     */
    private void adopt(Properties properties) {
        savedTelemetry = telemetry = Boolean.parseBoolean(
                properties.getProperty("telemetry", "").trim());
        savedHud = detailedHud = Boolean.parseBoolean(
                properties.getProperty("detailedHud", "").trim());
        try {
            cueVolume = normalize(Float.parseFloat(properties.getProperty("cueVolume", "")));
        } catch (NumberFormatException invalidVolume) {
            cueVolume = DEFAULT_CUE_VOLUME;
        }
        savedVolume = cueVolume;
    }

    private static float normalize(float v) {
        return Float.isFinite(v) ? Math.max(0F, Math.min(1F, v)) : DEFAULT_CUE_VOLUME;
    }

    private static void preserveOriginal(Path path, byte[] bytes) throws IOException {
        final String digest;
        try {
            digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException unavailable) {
            throw new IOException("SHA-256 unavailable", unavailable);
        }
        // The backup name contains the SHA-256 of the content, so each distinct damaged file gets
        // its own backup, and a repeated save finds the same name.
        Path backup = path.resolveSibling(path.getFileName() + ".corrupt-" + digest + ".bak");
        try {
            // CREATE_NEW never replaces a file. An existing backup is accepted only if it is a
            // regular file with identical bytes; otherwise the save is aborted.
            Files.write(backup, bytes, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
        } catch (FileAlreadyExistsException existing) {
            if (!Files.isRegularFile(backup, LinkOption.NOFOLLOW_LINKS)
                    || !Arrays.equals(bytes, Files.readAllBytes(backup))) {
                throw new IOException("Previous backup differs; refusing to overwrite", existing);
            }
        }
    }

    /**
     * Returns false on any IO, parse or permission failure, without replacing the file. The
     * in-memory values stay as set for the session.
     */
    boolean save(Path path) {
        Path pending = null;
        try {
            if (unreadable) throw new IOException("Original file could not be read");
            byte[] disk = readOptional(path);
            boolean repair = repairSnapshot != null;
            // If the damaged file was changed or deleted after load, writing would discard content
            // the recovery never saw, so the save refuses.
            if (repair && !Arrays.equals(repairSnapshot, disk)) {
                throw new IOException("Damaged file has changed; reload first");
            }
            // Re-reads the current file, so keys not changed here keep their on-disk values.
            Properties properties = repair ? recover(disk) : decode(disk);
            // A new or repaired file gets all three keys written, not only the changed ones.
            boolean initialize = disk == null || repair;
            boolean changeTelemetry = initialize || telemetry != savedTelemetry;
            boolean changeHud = initialize || detailedHud != savedHud;
            // Volume is compared after the same clamping used on load, so setting 1.5 while 1.0 is
            // saved counts as unchanged.
            boolean changeVolume = initialize || normalize(cueVolume) != savedVolume;
            if (!changeTelemetry && !changeHud && !changeVolume) {
                // With nothing to write, the in-memory values and the baseline are refreshed from
                // the file as it stands now.
                adopt(properties);
                return true;
            }
            if (changeTelemetry) properties.setProperty("telemetry", Boolean.toString(telemetry));
            if (changeHud) properties.setProperty("detailedHud", Boolean.toString(detailedHud));
            if (changeVolume) {
                properties.setProperty("cueVolume", Float.toString(normalize(cueVolume)));
            }
            Path parent = path.toAbsolutePath().getParent();
            Files.createDirectories(parent);
            // The temp file sits beside the target, so the final move stays within one directory
            // and can be atomic.
            pending = Files.createTempFile(parent, "homing-missiles-client-", ".tmp");
            try (OutputStream output = Files.newOutputStream(pending)) {
                properties.store(output, "Homing Missiles [IA] local display and warning cues");
            }
            // The backup is made after the new content is fully written and before the damaged
            // file is replaced, so a failed backup aborts the save with the original intact.
            if (repair) preserveOriginal(path, disk);
            // Falls back to a plain replacing move when the file system cannot move atomically.
            try {
                Files.move(pending, path, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException unsupported) {
                Files.move(pending, path, StandardCopyOption.REPLACE_EXISTING);
            }
            // Once replaced, the file is no longer damaged, so later saves take the normal merge
            // path.
            repairSnapshot = null;
            adopt(properties);
            return true;
        } catch (IOException | IllegalArgumentException | SecurityException exception) {
            System.err.println("Homing Missiles [IA]: could not save client preferences; "
                    + "changes apply for this session.");
            return false;
        } finally {
            // After a successful move the temp path no longer exists, so this only removes
            // leftovers from a failed save.
            if (pending != null) {
                try {
                    Files.deleteIfExists(pending);
                } catch (IOException | SecurityException ignored) {
                    // Leave an inaccessible sibling temp file rather than destroy data.
                }
            }
        }
    }
}
