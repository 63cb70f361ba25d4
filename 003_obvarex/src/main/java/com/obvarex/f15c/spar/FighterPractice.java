/*
 * Runs pilot-versus-pilot practice matches for fighter aircraft: a spar command lets seated pilots
 * challenge, accept and leave, and each server keeps one FighterSparBook in BOOKS. command creates
 * a book on first use, and tick expires entries, drops stale invites and ends matches, then
 * removes the book once it is idle. Weapon code calls training and safe, which read the same book.
 * A point is scored either from a homing lock read by reflection in LockRead or, without one, from
 * a clear sight line to the rival's aircraft.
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
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

public final class FighterPractice {
    /**
     * Holds one book per server; the map is weak, so a discarded server does not keep its book
     * alive. The map is not synchronized.
     */
    private static final Map<MinecraftServer, FighterSparBook> BOOKS = new WeakHashMap<>();

    private FighterPractice() {
    }

    /**
     * Returns null unless p passes every check: its vehicle must be non-null and pass m_6084_, the
     * vehicle's m_6688_ must be p itself, and FighterFleet must contain the vehicle. The Pilot
     * built here records the player UUID, the vehicle UUID and the level's m_46472_ string.
     */
    static FighterSparBook.Pilot pilot(ServerPlayer p) {
        if (p == null || !p.m_6084_() || p.m_5833_() || p.m_20202_() == null || !p.m_20202_().m_6084_() ||
                p.m_20202_().m_6688_() != p || !FighterFleet.contains(p.m_20202_())) return null;
        return new FighterSparBook.Pilot(p.m_20148_(), p.m_20202_().m_20148_(),
                p.m_9236_().m_46472_().toString());
    }

    /**
     * Looks the stored player up again and rebuilds their Pilot. The result is true only if that
     * Pilot equals the stored one, so a pilot who fails pilot() now, or whose vehicle or level
     * string has changed, is invalid. If the lookup gives null, pilot returns null and equals
     * fails.
     */
    static boolean valid(MinecraftServer s, FighterSparBook.Pilot p) {
        return p.equals(pilot(s.m_6846_().m_11259_(p.id())));
    }

    static MinecraftServer server(ServerPlayer p) {
        return ((ServerLevel) p.m_9236_()).m_7654_();
    }

    /**
     * Skips a null player, so both() still works when one side cannot be found. Keys are prefixed,
     * so "end" becomes "spar.f15c.end".
     */
    static void msg(ServerPlayer p, String key, Object... args) {
        if (p != null) p.m_213846_(Component.m_237110_("spar.f15c." + key, args));
    }

    static void both(MinecraftServer s, FighterSparBook.Match m, String key, Object... args) {
        msg(s.m_6846_().m_11259_(m.a.id()), key, args);
        msg(s.m_6846_().m_11259_(m.b.id()), key, args);
    }

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("spar")
                .executes(c -> {
                    msg(c.getSource().m_81375_(), "help");
                    return 1;
                })
                .then(Commands.m_82127_("challenge").then(Commands.m_82129_("pilot", EntityArgument.m_91466_())
                        .executes(c -> command(c.getSource().m_81375_(),
                                EntityArgument.m_91474_(c, "pilot"), false))))
                .then(Commands.m_82127_("accept").then(Commands.m_82129_("pilot", EntityArgument.m_91466_())
                        .executes(c -> command(c.getSource().m_81375_(),
                                EntityArgument.m_91474_(c, "pilot"), true))))

                .then(Commands.m_82127_("leave").executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    MinecraftServer s = server(p);
                    FighterSparBook b = BOOKS.get(s);
                    // A null match, whether from having no book or because leave ended nothing,
                    // falls through to the "cancel" message for the caller alone.
                    FighterSparBook.Match m = b == null ? null : b.leave(p.m_20148_(), s.m_129921_());
                    if (m != null) both(s, m, "end", m.aScore, m.bScore);
                    else msg(p, "cancel");
                    return 1;
                })));
    }

    static int command(ServerPlayer player, ServerPlayer other, boolean accept) {
        FighterSparBook.Pilot a = pilot(player), b = pilot(other);
        MinecraftServer server = server(player);
        // A player cannot spar with themselves, and both players must be pilots and share the same
        // level object.
        if (a == null || b == null || player == other || player.m_9236_() != other.m_9236_()) {
            msg(player, "pilots");
            return 0;
        }
        // The book is created here lazily; tick removes it again once idle.
        FighterSparBook book = BOOKS.computeIfAbsent(server, s -> new FighterSparBook());
        long now = server.m_129921_();
        if (accept) {
            // Accepting needs an invite that the book recognises between a and b. A null result
            // means none was found.
            FighterSparBook.Match m = book.accept(a, b, now);
            if (m == null) {
                msg(player, "no_invite");
                return 0;
            }
            both(server, m, "begin");
        } else {
            // A false result is reported as "busy", and no message reaches the other player.
            if (!book.challenge(a, b, now)) {
                msg(player, "busy");
                return 0;
            }
            msg(player, "sent", other.m_7755_());
            // The invite key receives the challenger's name as both of its arguments.
            msg(other, "invite", player.m_7755_(), player.m_7755_());
        }
        return 1;
    }

    public static void tick(MinecraftServer s) {
        FighterSparBook b = BOOKS.get(s);
        if (b == null) {
            return;
        }
        long now = s.m_129921_();
        // Expiry runs before the idle check, so a book whose last entries just expired is dropped
        // on this same tick.
        b.expire(now);
        if (b.idle()) {
            BOOKS.remove(s);
            return;
        }
        b.dropInvalidInvites(p -> valid(s, p));
        for (FighterSparBook.Match m : b.matches()) {
            // A match ends when either side stops being valid or when more than 12000 units of
            // m_129921_ have passed since it started. For example, a match that started at 1000
            // ends at 13001. The final scores are sent to both players.
            if (!valid(s, m.a) || !valid(s, m.b) || now - m.started > 12_000L) {
                b.leave(m.a.id(), now);
                both(s, m, "end", m.aScore, m.bScore);
            }
        }
    }

    /**
     * True only when v is on a ServerLevel whose server has a book, and that book reports v's UUID
     * as safe at the current m_129921_ value.
     */
    public static boolean safe(Entity v) {
        return v != null && v.m_9236_() instanceof ServerLevel l && BOOKS.get(l.m_7654_()) != null &&
                BOOKS.get(l.m_7654_()).safe(v.m_20148_(), l.m_7654_().m_129921_());
    }

    /**
     * Returns whether the pod's vehicle is in a practice match. A scored lock
     * pulses the internal bay and announces the point to both pilots.
     */
    public static boolean training(Weapon pod) {
        VehicleEntity v = pod.getEntity();
        // safe() already proved a book exists, so b below is never null.
        if (!safe(v)) return false;
        // Once the vehicle counts as safe the method returns true on every path. Only scoring
        // depends on the checks that follow.
        if (!(v.m_6688_() instanceof ServerPlayer p)) return true;
        MinecraftServer s = server(p);
        FighterSparBook b = BOOKS.get(s);
        FighterSparBook.Match m = b.match(v.m_20148_());
        FighterSparBook.Pilot actor = pilot(p);
        if (m == null || actor == null || !valid(s, m.a) || !valid(s, m.b)) return true;
        ServerPlayer rival = s.m_6846_().m_11259_(m.rival(p.m_20148_()).id());
        UUID tag = LockRead.target(v, pod);
        // Without a homing lock, a clear sight line to the rival's aircraft counts as a hit
        if (tag == null && rival != null && p.m_7307_(rival) && rival.m_20202_() != null &&
                LockRead.selected(v, pod)) {
            Entity other = rival.m_20202_();
            // eye and end bound the segment that is tested against the rival vehicle's m_20191_
            // box. The end is derived from p.m_20154_() and 64.0.
            Vec3 eye = p.m_146892_(), end = eye.m_82549_(p.m_20154_().m_82490_(64.0));
            var contact = other.m_20191_().m_82371_(eye, end);
            if (contact.isPresent()) {
                // A second trace runs from the eye to the contact point using block colliders and
                // ignoring fluids. Only a MISS, meaning no block lies in between, turns the sight
                // line into a hit.
                var block = v.m_9236_().m_45547_(new ClipContext(eye, contact.get(), ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, p));
                if (block.m_6662_() == HitResult.Type.MISS) tag = other.m_20148_();
            }
        }
        // The book decides whether this tag earns a point for actor. Without a point, nothing is
        // pulsed, announced or spawned.
        if (tag == null || !b.score(m, actor, tag, s.m_129921_())) return true;
        if (v instanceof InternalBayAircraft bay) bay.pulseBay();
        both(s, m, "point", p.m_7755_(), m.aScore, m.bScore);
        // Particles are spawned only when the rival is online and still has a vehicle.
        if (rival != null && rival.m_20202_() != null) { Entity e = rival.m_20202_();
            ((ServerLevel)e.m_9236_()).m_8767_(ParticleTypes.f_123810_, e.m_20185_(), e.m_20186_() + 1.3,
                    e.m_20189_(), 9, .7, .25, .7, .025); }
        return true;
    }

    /**
     * Reaches the homing-lock classes only through reflection, so this class links even when they
     * are absent. When they are absent, every lookup reports no selection and no target.
     */
    private static final class LockRead {
        private record Api(Method profile, Method guided, Method update, Method target, Method locked,
                           Method canLaunch, Method selected) {
        }

        /**
         * Resolved once, when the class is first initialised. A null value disables lock reading
         * for the life of the class.
         */
        private static final Api api = find();

        static Api find() {
            try {
                ClassLoader cl = FighterPractice.class.getClassLoader();
                String n = "com.obvarex.aerial_rockets.";
                Class<?> pod = Class.forName(n + "RocketPodWeapon", false, cl),
                        prof = Class.forName(n + "MissileProfile", false, cl),
                        manager = Class.forName(n + "HomingLockManager", false, cl);
                Method upd = manager.getMethod("update", VehicleEntity.class, prof);
                // The snapshot type is not named here; it is taken from update's return type and
                // then used to resolve canLaunch, target and locked.
                Class<?> snap = upd.getReturnType();
                Method permit = manager.getDeclaredMethod("canLaunch", VehicleEntity.class, prof, snap);
                // canLaunch is fetched as a declared method, so it may be non-public and needs
                // access forced before invoke.
                permit.setAccessible(true);
                Method sel = Class.forName(n + "WeaponSelection", false, cl)
                        .getMethod("current", InventoryVehicleEntity.class);
                return new Api(pod.getMethod("profile"), prof.getMethod("guided"), upd, snap.getMethod("target"),
                                snap.getMethod("locked"), permit, sel);
            } catch (ReflectiveOperationException | LinkageError bad) {
                LoggerFactory.getLogger("FighterPractice").warn("Practice rounds disabled: unavailable Homing lock view", bad);
                return null;
            }
        }

        static boolean selected(VehicleEntity v, Weapon w) {
            if (api == null || !(v instanceof InventoryVehicleEntity inv)) return false;
            try {
                Object profile = api.profile.invoke(w);
                // The pod's profile must be guided, and the vehicle's current selection must be
                // that same object, compared by identity. Any reflective failure yields false.
                return Boolean.TRUE.equals(api.guided.invoke(profile)) && api.selected.invoke(null, inv) == profile;
            } catch (ReflectiveOperationException | LinkageError bad) { return false; }
        }

        static UUID target(VehicleEntity v, Weapon w) {
            if (api == null || !(v instanceof InventoryVehicleEntity inv)) return null;
            try {
                Object profile = api.profile.invoke(w);
                // The same guided and selected checks as selected() apply before a lock snapshot
                // is requested.
                if (!Boolean.TRUE.equals(api.guided.invoke(profile)) || api.selected.invoke(null, inv) != profile) return null;
                Object snap = api.update.invoke(null, v, profile);
                var e = api.target.invoke(snap);
                // A UUID comes back only when the snapshot's target is an Entity and both locked
                // and canLaunch return TRUE. A null or non-Boolean result counts as false.
                return e instanceof Entity gameEntity && Boolean.TRUE.equals(api.locked.invoke(snap)) &&
                        Boolean.TRUE.equals(api.canLaunch.invoke(null, v, profile, snap)) ? gameEntity.m_20148_() : null;
            } catch (ReflectiveOperationException | LinkageError bad) { return null; }
        }
    }
}
