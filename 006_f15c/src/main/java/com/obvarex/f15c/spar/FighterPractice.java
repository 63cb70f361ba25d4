/*
 * Runs one-on-one practice matches between pilots of fleet aircraft on a server. The /spar
 * commands send challenges and acceptances through command, which builds Pilot snapshots and
 * records them in a per-server FighterSparBook held in BOOKS. tick must be called with the server:
 * it expires invites and cooldowns, drops stale invites and ends matches whose pilots are no
 * longer valid or that ran past 12000 clock units. When a weapon pod is used, training reports
 * whether its aircraft is protected. It also awards a point for tagging the rival's aircraft,
 * using the optional homing-lock view or a ray test along the pilot's view.
 */
package com.obvarex.f15c.spar;

import com.obvarex.f15c.entity.FighterFleet;
import com.obvarex.f15c.entity.InternalBayAircraft;
import com.mojang.brigadier.CommandDispatcher;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.weapon.Weapon;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import org.slf4j.LoggerFactory;

public final class FighterPractice {
    /**
     * One book per server. The weak keys let the book of a discarded server object be collected,
     * and tick removes a book once it is idle, so a later challenge starts a fresh one.
     */
    private static final Map<MinecraftServer, FighterSparBook> BOOKS = new WeakHashMap<>();
    private FighterPractice() {}

    /**
     * Yields a snapshot only when every check passes: the player is non-null, passes method_5805
     * and fails method_7325, and has a method_5854 entity that passes method_5805, has the player
     * as method_5642 and is in FighterFleet. The record holds player id, aircraft id and the level
     * key's text, so switching aircraft or dimension gives an unequal Pilot.
     */
    static FighterSparBook.Pilot pilot(class_3222 p) {
        return p == null || !p.method_5805() || p.method_7325() || p.method_5854() == null || !p.method_5854().method_5805() || p.method_5854().method_5642() != p || !FighterFleet.contains(p.method_5854()) ? null : new FighterSparBook.Pilot(p.method_5667(), p.method_5854().method_5667(), p.method_37908().method_27983().toString());
    }
    /**
     * Re-derives the pilot from the online player with the same id and compares records. An
     * offline player yields null and so false, as does a changed aircraft or dimension.
     */
    static boolean valid(MinecraftServer s, FighterSparBook.Pilot p) { return p.equals(pilot(s.method_3760().method_14602(p.id()))); }
    /**
     * Requires the player's level to be a class_3218, or the cast throws.
     */
    static MinecraftServer server(class_3222 p) { return ((class_3218)p.method_37908()).method_8503(); }
    /**
     * A null player, such as an offline lookup, is ignored, which both relies on.
     */
    static void msg(class_3222 p, String key, Object... args) { if (p != null) p.method_43496(class_2561.method_43469("spar.f15c." + key, args)); }
    // Sends the message to both pilots of the match; offline pilots are skipped.
    static void both(MinecraftServer s, FighterSparBook.Match m, String key, Object... args) {
        msg(s.method_3760().method_14602(m.a.id()), key, args);
        msg(s.method_3760().method_14602(m.b.id()), key, args);
    }
    public static void register(CommandDispatcher<class_2168> d) {
        // challenge and accept share command and differ only in the accept flag. The bare command
        // only sends the help text.
        d.register(class_2170.<class_2168>method_9247("spar").executes(c -> { msg(c.getSource().method_9207(), "help"); return 1; })
            .then(class_2170.<class_2168>method_9247("challenge").then(class_2170.method_9244("pilot", class_2186.method_9305()).executes(c -> command(c.getSource().method_9207(), class_2186.method_9315(c, "pilot"), false))))
            .then(class_2170.<class_2168>method_9247("accept").then(class_2170.method_9244("pilot", class_2186.method_9305()).executes(c -> command(c.getSource().method_9207(), class_2186.method_9315(c, "pilot"), true))))
            .then(class_2170.method_9247("leave").executes(c -> {
                class_3222 p = c.getSource().method_9207(); MinecraftServer s = server(p); FighterSparBook b = BOOKS.get(s);
                FighterSparBook.Match m = b == null ? null : b.leave(p.method_5667(), s.method_3780());
                // leave also clears invites from or to the pilot, so "cancel" is sent both when
                // only an invite was withdrawn and when nothing existed.
                if (m == null) msg(p, "cancel"); else both(s, m, "end", m.aScore, m.bScore);
                return 1;
            })));
    }
    static int command(class_3222 player, class_3222 other, boolean accept) {
        FighterSparBook.Pilot a = pilot(player), b = pilot(other); MinecraftServer server = server(player);
        // Both must be valid pilots, distinct, and in the same level object; the book then applies
        // its own rules.
        if (a == null || b == null || player == other || player.method_37908() != other.method_37908()) { msg(player, "pilots"); return 0; }
        // The book is created on the first valid command, so tick does nothing for a server until
        // then.
        FighterSparBook book = BOOKS.computeIfAbsent(server, s -> new FighterSparBook()); long now = server.method_3780();
        if (accept) {
            // The caller is the accepter and the named player must be the one who challenged them.
            FighterSparBook.Match m = book.accept(a, b, now);
            if (m == null) { msg(player, "no_invite"); return 0; }
            both(server, m, "begin");
        } else {
            if (!book.challenge(a, b, now)) { msg(player, "busy"); return 0; }
            msg(player, "sent", other.method_5477()); msg(other, "invite", player.method_5477(), player.method_5477());
        }
        return 1;
    }
    public static void tick(MinecraftServer s) {
        // expire runs first so idle() sees only live invites and cooldowns.
        FighterSparBook book = BOOKS.get(s); if (book == null) return; long now = s.method_3780(); book.expire(now);
        if (book.idle()) { BOOKS.remove(s); return; }
        // Invites where either side is no longer a valid pilot are dropped every tick.
        book.dropInvalidInvites(p -> valid(s, p));
        // End matches whose pilots are no longer valid or that ran past the time limit.
        for (FighterSparBook.Match m : book.matches())
            if (!valid(s, m.a) || !valid(s, m.b) || now - m.started > 12_000L) {
                // leave with either id tears down the whole match and starts the cooldown for both
                // aircraft. matches() returns a copy, so ending matches inside this loop does not
                // disturb iteration.
                book.leave(m.a.id(), now); both(s, m, "end", m.aScore, m.bScore);
            }
    }
    /** True while the aircraft is in a practice match or its post-match cooldown. */
    public static boolean safe(class_1297 v) {
        // Only server-side levels can hold a book; a null entity or any other level gives false.
        if (v != null && v.method_37908() instanceof class_3218 level) {
            MinecraftServer s = level.method_8503(); FighterSparBook b = BOOKS.get(s);
            return b != null && b.safe(v.method_5667(), s.method_3780());
        }
        return false;
    }
    public static boolean training(Weapon pod) {
        // Returns false only when the pod's aircraft is unprotected; otherwise it returns true
        // whether or not a point was scored.
        VehicleEntity v = pod.getEntity(); if (!safe(v)) return false;
        if (v.method_5642() instanceof class_3222 p) {
            MinecraftServer s = server(p); FighterSparBook b = BOOKS.get(s);
            // b is non-null here because safe just found it for the same server.
            FighterSparBook.Match m = b.match(v.method_5667()); FighterSparBook.Pilot actor = pilot(p);
            if (m == null || actor == null || !valid(s, m.a) || !valid(s, m.b)) return true;
            // rival is null when the rival is offline, which disables the ray fallback and the
            // particles.
            class_3222 rival = s.method_3760().method_14602(m.rival(p.method_5667()).id());
            // Prefer the homing lock target; otherwise ray-trace the rival's aircraft along the pilot's view.
            UUID tag = LockRead.target(v, pod);
            // The fallback needs the rival online, passing method_5722 from the pilot (a teammate,
            // whom aerial_rockets' seekers do not lock unless friendly fire is on), mounted, and
            // the guided pod currently selected.
            if (tag == null && rival != null && p.method_5722(rival) && rival.method_5854() != null && LockRead.selected(v, pod)) {
                class_1297 other = rival.method_5854(); class_243 eye = p.method_33571();
                // Clips the segment from the eye to 64 units along the look vector against the
                // rival vehicle's box.
                Optional<class_243> contact = other.method_5829().method_992(eye, eye.method_1019(p.method_5720().method_1021(64.0)));
                if (contact.isPresent()) {
                    // A block ray from the eye to the contact point must report field_1333 for the
                    // tag to count, so terrain in between stops it.
                    class_3965 block = v.method_37908().method_17742(new class_3959(eye, contact.get(), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
                    if (block.method_17783() == class_239.class_240.field_1333) tag = other.method_5667();
                }
            }
            // score enforces point spacing and that the tag is the rival's aircraft, so a lock on
            // any other entity scores nothing.
            if (tag != null && b.score(m, actor, tag, s.method_3780())) {
                if (v instanceof InternalBayAircraft bay) bay.pulseBay();
                both(s, m, "point", p.method_5477(), m.aScore, m.bScore);
                // Shows particles 1.3 above the rival's vehicle, only when the rival is online and
                // mounted.
                if (rival != null && rival.method_5854() != null) { class_1297 e = rival.method_5854();((class_3218)e.method_37908()).method_14199(class_2398.field_11207, e.method_23317(), e.method_23318() + 1.3, e.method_23321(), 9, .7, .25, .7, .025); }
            }
            return true;
        }
        return true;
    }
    /**
     * Resolved once when the class loads; a null api makes both lookups return false or null.
     */
    private static final class LockRead {
        private record Api(Method profile, Method guided, Method update, Method target, Method locked, Method canLaunch, Method selected) {}
        private static final Api api = find();
        static Api find() {
            try {
                // Aerial Rockets is optional, so its lock API is resolved reflectively.
                ClassLoader cl = FighterPractice.class.getClassLoader();
                String n = "com.obvarex.aerial_rockets.";
                Class<?> pod = Class.forName(n + "RocketPodWeapon", false, cl), prof = Class.forName(n + "MissileProfile", false, cl),
                    manager = Class.forName(n + "HomingLockManager", false, cl);
                Method upd = manager.getMethod("update", VehicleEntity.class, prof);
                // The snapshot type is whatever update returns, so canLaunch, target and locked
                // are looked up on that class.
                Class<?> snap = upd.getReturnType();
                Method permit = manager.getDeclaredMethod("canLaunch", VehicleEntity.class, prof, snap);
                // getDeclaredMethod also finds non-public methods, and setAccessible lets them be
                // invoked.
                permit.setAccessible(true);
                Method sel = Class.forName(n + "WeaponSelection", false, cl).getMethod("current", InventoryVehicleEntity.class);
                return new Api(pod.getMethod("profile"), prof.getMethod("guided"), upd, snap.getMethod("target"), snap.getMethod("locked"), permit, sel);
            } catch (ReflectiveOperationException | LinkageError bad) {
                LoggerFactory.getLogger("FighterPractice")
                    .warn("Practice rounds disabled: unavailable Homing lock view", bad);
                return null;
            }
        }
        /**
         * True only when the pod's profile is guided and is the very object the selection reports
         * as current. Non-inventory vehicles or reflective failures give false.
         */
        static boolean selected(VehicleEntity v, Weapon w) {
            if (api == null || !(v instanceof InventoryVehicleEntity inv)) return false;
            try {
                Object profile = api.profile.invoke(w);
                return Boolean.TRUE.equals(api.guided.invoke(profile)) && api.selected.invoke(null, inv) == profile;
            } catch (ReflectiveOperationException | LinkageError bad) { return false; }
        }
        static UUID target(VehicleEntity v, Weapon w) {
            if (api == null || !(v instanceof InventoryVehicleEntity inv)) return null;
            try {
                Object profile = api.profile.invoke(w);
                if (!Boolean.TRUE.equals(api.guided.invoke(profile)) || api.selected.invoke(null, inv) != profile) return null;
                // After the same selection test as selected, this asks the manager for a fresh
                // snapshot.
                Object snap = api.update.invoke(null, v, profile), e = api.target.invoke(snap);
                // A UUID is returned only when the target is a class_1297, the snapshot is locked
                // and canLaunch agrees.
                return e instanceof class_1297 gameEntity && Boolean.TRUE.equals(api.locked.invoke(snap)) && Boolean.TRUE.equals(api.canLaunch.invoke(null, v, profile, snap)) ? gameEntity.method_5667() : null;
            } catch (ReflectiveOperationException | LinkageError bad) { return null; }
        }
    }
}
