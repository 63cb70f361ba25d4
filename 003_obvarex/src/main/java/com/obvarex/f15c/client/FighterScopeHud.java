/*
 * Runs a small radar-style scope on the left edge of the HUD while the local player rides a fleet
 * fighter. tick records which level and aircraft the cached state belongs to and turns key presses
 * into actions through BUTTON. On a per-style interval it gathers nearby aircraft as Dot records
 * and passes them to FighterArcadeScope.sample, keeping the returned View in frame. Separately,
 * the nested Bridge polls an optional missile-warning addon by reflection to fill warning and
 * bearing. draw only reads this static state, so nothing appears until tick has bound plane and
 * world.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.entity.F14Entity;
import com.obvarex.f15c.entity.F15CEntity;
import com.obvarex.f15c.entity.F16Entity;
import com.obvarex.f15c.entity.F35Entity;
import com.obvarex.f15c.entity.FA18EEntity;
import com.obvarex.f15c.entity.FighterFleet;
import com.obvarex.f15c.entity.GripenEntity;
import com.obvarex.f15c.entity.Mig29Entity;
import com.obvarex.f15c.entity.Su35Entity;
import com.obvarex.f15c.entity.TyphoonEntity;

import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.VehicleEntity;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/** Modern cockpit scope HUD for fighters. */
public final class FighterScopeHud {
    /**
     * world and plane identify which level and ridden aircraft the cached frame, selection and
     * warnings belong to; clear() resets them together.
     */
    private static ClientLevel world;
    private static AircraftEntity plane;
    private static FighterArcadeScope.View frame = new FighterArcadeScope.View(List.of(), 1);
    private static final FighterArcadeScope.Button BUTTON = new FighterArcadeScope.Button();
    private static final FighterArcadeScope.Selection SELECT = new FighterArcadeScope.Selection();
    /**
     * on is scope power, flipped by action 2; last and warningRead are level times of the latest
     * scan and warning poll, with -1 meaning none yet.
     */
    private static boolean on = true;
    private static long last = -1L;
    private static long warningRead = -1L;
    /**
     * Both hold translation-key suffixes under hud.f15c.scope., with empty meaning nothing to
     * show.
     */
    private static String warning = "", bearing = "";

    private FighterScopeHud() {}

    /**
     * Concrete classes are checked first; other entities fall back to their type's registry id, so
     * the f22, su57, mig35 and rafale paths in the f15c_immersive_aircraft namespace get styles
     * without dedicated classes, and everything else is OTHER.
     */
    private static FighterArcadeScope.Style style(Entity e) {
        if (e instanceof F15CEntity) return FighterArcadeScope.Style.EAGLE;
        if (e instanceof F16Entity) return FighterArcadeScope.Style.FALCON;
        if (e instanceof GripenEntity) return FighterArcadeScope.Style.GRIFFIN;
        if (e instanceof Mig29Entity) return FighterArcadeScope.Style.FULCRUM;
        if (e instanceof FA18EEntity) return FighterArcadeScope.Style.HORNET;
        if (e instanceof F14Entity) return FighterArcadeScope.Style.TOMCAT;
        if (e instanceof F35Entity) return FighterArcadeScope.Style.LIGHTNING;
        if (e instanceof TyphoonEntity) return FighterArcadeScope.Style.TYPHOON;
        if (e instanceof Su35Entity) return FighterArcadeScope.Style.FLANKER;
        net.minecraft.resources.ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(e.m_6095_());
        if (id != null && id.m_135827_().equals("f15c_immersive_aircraft")) return switch (id.m_135815_()) {
            case "f22" -> FighterArcadeScope.Style.RAPTOR;
            case "su57" -> FighterArcadeScope.Style.FELON;
            case "mig35" -> FighterArcadeScope.Style.FULCRUM_F;
            case "rafale" -> FighterArcadeScope.Style.RAFALE;
            default -> FighterArcadeScope.Style.OTHER;
        };
        return FighterArcadeScope.Style.OTHER;
    }
    private static FighterArcadeScope.Dot dot(Entity e, Entity observer) {
        // The friendly flag is true when the observer passes m_7307_ for e, or when e's pilot is
        // the observer or passes that test; the last field only records whether a pilot exists.
        Entity pilot = e.m_6688_();
        return new FighterArcadeScope.Dot(e.m_20148_(), e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), style(e),
            observer.m_7307_(e)
                || pilot != null && (pilot == observer || observer.m_7307_(pilot)), pilot != null);
    }

    /**
     * Also turns the scope back on, so a new aircraft or level always starts powered, with an
     * empty frame and no selection.
     */
    private static void clear() {
        world = null;
        plane = null;
        frame = new FighterArcadeScope.View(List.of(), 1);
        warningRead = -1L;
        last = -1L;
        on = true;
        bearing = warning = "";
        SELECT.reset();
        BUTTON.reset();
    }

    public static void tick(Minecraft client, KeyMapping key) {
        boolean click = false;
        while (key.m_90859_()) click = true;
        // Leaves when any precondition fails, such as the ridden entity not being a FighterFleet
        // aircraft; the world check makes clear() run once on leaving rather than every tick.
        if (client.f_91073_ == null || client.f_91074_ == null || client.f_91074_.m_5833_() || !client.f_91074_.m_6084_()
            || !(client.f_91074_.m_20202_() instanceof AircraftEntity next) || !FighterFleet.contains(next)) {
            if (world != null) clear();
            return;
        }
        // A change of level or aircraft discards the old frame before rebinding, so plots from one
        // aircraft never show on another.
        if (world != client.f_91073_ || plane != next) {
            clear();
            world = client.f_91073_;
            plane = next;
        }
        // While client.f_91080_ is set, BUTTON is reset so a held key is not carried over, and no
        // scan or warning poll runs.
        if (client.f_91080_ != null) { BUTTON.reset(); return; }
        long now = world.m_46467_();
        int action = BUTTON.step(key.m_90857_(), click);
        if (action == 2) {
            on = !on;
            SELECT.reset();
            // Setting last to -1 forces an immediate rescan with the new power state.
            last = -1L;
        }
        FighterArcadeScope.Style style = style(next);
        // Rescans when there was no scan yet, when level time went backwards, or once
        // style.refresh units have passed; with refresh 10 and last 100, time 109 keeps the old
        // frame and 110 rescans.
        if (last < 0 || now < last || now - last >= style.refresh) {
            FighterArcadeScope.Dot own = dot(next, client.f_91074_);
            last = now;
            java.util.ArrayList<FighterArcadeScope.Dot> candidates = new java.util.ArrayList<>();
            // A powered-off scope gathers nothing except on FULCRUM and FULCRUM_F, which keep a
            // short passive search.
            if (on || own.style() == FighterArcadeScope.Style.FULCRUM || own.style() == FighterArcadeScope.Style.FULCRUM_F) {
                Entity crew = next.m_6688_();
                Entity observer = crew == null ? client.f_91074_ : crew;
                // Inflation of the aircraft's box: 42 for FULCRUM_F and 30 for FULCRUM when off;
                // when on, range plus 68 for GRIFFIN and plus 20 otherwise, so a range of 100
                // searches 120 (168 for GRIFFIN).
                double bounds = !on ? (own.style() == FighterArcadeScope.Style.FULCRUM_F ? 42 : 30)
                    : own.style() == FighterArcadeScope.Style.GRIFFIN ? own.style().range + 68 : own.style().range + 20;
                for (AircraftEntity e : world.m_6443_(AircraftEntity.class, next.m_20191_().m_82400_(bounds),
                        e -> e != next && e.m_6084_() && !e.m_20145_() && !e.m_213877_()))
                    candidates.add(dot(e, observer));
            }
            frame = FighterArcadeScope.sample(own, candidates, on, now);
            // Run right after frame changes, so the selection survives only if its plot is still
            // present.
            SELECT.retain(frame.plots());
        }
        // Cycling follows any rescan, so it steps through the current plots.
        if (action == 1) SELECT.cycle(frame.plots());
        // Warnings use their own four-unit clock, apart from the scan refresh and power state;
        // they are blanked before each poll, so a threat that has gone clears the label.
        if (warningRead < 0 || now < warningRead || now - warningRead >= 4) {
            warningRead = now;
            bearing = warning = "";
            Bridge.update(next, style);
        }
    }

    /** Reflection keeps the optional missile-warning addon from becoming a hard dependency. */
    private static final class Bridge {
        /**
         * current and incoming are static lookups taking the vehicle; phase and sourceId are read
         * from current's result, and incomingEntity from findPriority's result.
         */
        private record Api(java.lang.reflect.Method current, java.lang.reflect.Method phase, java.lang.reflect.Method sourceId,
                           java.lang.reflect.Method incoming, java.lang.reflect.Method incomingEntity) {}
        /**
         * Resolved once when Bridge loads; null means the addon's classes or methods were not
         * found, and update then returns at once.
         */
        private static final Api API = discover();
        /**
         * Set on the first failed call, so a mismatched addon logs one warning and is never called
         * again.
         */
        private static boolean unavailable;

        static Api discover() {
            try {
                ClassLoader cl = FighterScopeHud.class.getClassLoader();
                // Passing false loads the class without running its static initialisation while
                // probing.
                Class<?> t = Class.forName("com.obvarex.aerial_rockets.TargetLockWarning", false, cl);
                java.lang.reflect.Method current = t.getMethod("current", VehicleEntity.class);
                Class<?> w = current.getReturnType();
                java.lang.reflect.Method incoming = Class.forName("com.obvarex.aerial_rockets.IncomingMissileTracker", false, cl)
                    .getMethod("findPriority", VehicleEntity.class);
                // phase, sourceVehicleId and missile are looked up on the declared return types,
                // so all must exist there or discovery fails as a whole.
                return new Api(current, w.getMethod("phase"), w.getMethod("sourceVehicleId"), incoming,
                    incoming.getReturnType().getMethod("missile"));
            } catch (ReflectiveOperationException | LinkageError absent) {
                return null;
            }
        }

        static void update(AircraftEntity aircraft, FighterArcadeScope.Style style) {
            if (API == null || unavailable) return;
            try {
                Object w = API.current.invoke(null, aircraft);
                Object incoming = API.incoming.invoke(null, aircraft);
                // An incoming missile outranks a lock or track; only TYPHOON adds a bearing, taken
                // from the missile entity.
                if (incoming != null) {
                    warning = "incoming";
                    if (style == FighterArcadeScope.Style.TYPHOON
                        && API.incomingEntity.invoke(incoming) instanceof Entity missile)
                        bearing = quadrant(aircraft, missile);
                } else if (w != null) {
                    // A phase named LOCKED shows locked; any other phase shows tracked.
                    warning = "LOCKED".equals(((Enum<?>) API.phase.invoke(w)).name()) ? "locked" : "tracked";
                    if (style == FighterArcadeScope.Style.TYPHOON) {
                        // The source is looked up by id in the bound level; if it is not found,
                        // the warning shows without a bearing.
                        Entity src = world.m_6815_((Integer) API.sourceId.invoke(w));
                        if (src != null) bearing = quadrant(aircraft, src);
                    }
                }
            } catch (ReflectiveOperationException | LinkageError incompatible) {
                unavailable = true;
                org.slf4j.LoggerFactory.getLogger("ModernFightersScope")
                    .warn("Optional cockpit warning bridge unavailable", incompatible);
            }
        }

        static String quadrant(Entity own, Entity displayed) {
            // Projects the offset onto two perpendicular axes from the m_146908_ angle in degrees,
            // and the larger magnitude picks the label, with ties going to front or rear. For yaw
            // 0, dx -10 and dz 3 give side 10 and forward 3, so right.
            double yaw = Math.toRadians(own.m_146908_());
            double dx = displayed.m_20185_() - own.m_20185_(), dz = displayed.m_20189_() - own.m_20189_();
            double side = -dx * Math.cos(yaw) - dz * Math.sin(yaw);
            double forward = -dx * Math.sin(yaw) + dz * Math.cos(yaw);
            return Math.abs(side) > Math.abs(forward) ? side > 0 ? "right" : "left" : forward >= 0 ? "front" : "rear";
        }
    }

    public static void draw(GuiGraphics g) {
        Minecraft client = Minecraft.m_91087_();
        // Draws only for the aircraft and level tick bound, with f_91080_ unset, f_92062_ off and
        // a GUI of at least 160 by 112.
        if (plane == null || client.f_91073_ != world || client.f_91074_ == null || client.f_91074_.m_20202_() != plane
            || client.f_91080_ != null || client.f_91066_.f_92062_ || g.m_280182_() < 160 || g.m_280206_() < 112) return;
        FighterArcadeScope.Style style = style(plane);
        // A 52-pixel square six pixels from the left, its top at mid-height minus 28 but never
        // above 16; cx and cy are its centre.
        int left = 6, top = Math.max(16, g.m_280206_() / 2 - 28), n = 52;
        int cx = left + n / 2, cy = top + n / 2;
        // The backdrop reaches 12 pixels past the square for the title and status lines.
        g.m_280509_(left - 1, top - 12, left + n + 1, top + n + 12, 0xC415252A);
        int edge = 0xCE569492, soft = 0x5C538481;
        g.m_280509_(left, top, left + n, top + 1, edge); g.m_280509_(left, top + n - 1, left + n, top + n, edge);
        g.m_280509_(left, top, left + 1, top + n, edge); g.m_280509_(left + n - 1, top, left + n, top + n, edge);
        g.m_280509_(cx, top + 2, cx + 1, top + n - 2, soft); g.m_280509_(left + 2, cy, left + n - 2, cy + 1, soft);
        g.m_280509_(cx - 1, cy - 1, cx + 2, cy + 2, 0xFFEEEEEE); g.m_280509_(cx, cy - 3, cx + 1, cy, 0xFFFFFFFF);
        // When off, FULCRUM styles show passive and others off; when on, LIGHTNING shows fusion
        // and others title.
        g.m_280614_(client.f_91062_, Component.m_237115_("hud.f15c.scope." + (!on
            ? style == FighterArcadeScope.Style.FULCRUM || style == FighterArcadeScope.Style.FULCRUM_F
                ? "passive" : "off"
            : style == FighterArcadeScope.Style.LIGHTNING
                ? "fusion" : "title")), left + 2, top - 10, 0xFFB5ECE5, false);
        for (FighterArcadeScope.Plot b : frame.plots()) {
            // side and forward scale by 22 pixels with y inverted so forward points up, e.g. side
            // 0.5 lands 11 right of cx; the clamp then pins far plots just inside the border.
            int x = cx + Math.round(b.side() * (n / 2 - 4)), y = cy - Math.round(b.forward() * (n / 2 - 4));
            x = Math.max(left + 3, Math.min(left + n - 4, x)); y = Math.max(top + 3, Math.min(top + n - 4, y));
            switch (b.mark()) {
                case FRIEND -> { g.m_280509_(x - 2, y, x + 3, y + 1, 0xFF6DDDE0); g.m_280509_(x, y - 2, x + 1, y + 3, 0xFF6DDDE0); }
                case UNKNOWN -> g.m_280509_(x - 1, y - 1, x + 2, y + 2, 0xFFFFCA75);
                case RELAY -> { g.m_280509_(x - 1, y - 1, x + 2, y, 0xFFAEBEF7); g.m_280509_(x - 1, y + 1, x + 2, y + 2, 0xFFAEBEF7); }
                case FAINT -> g.m_280509_(x, y, x + 1, y + 1, 0xFF93877B);
                case PASSIVE -> g.m_280509_(x - 1, y, x + 2, y + 1, 0xFFCCC9AA);
                default -> { }
            }
            // Brackets above and below mark the selected plot.
            if (b.id().equals(SELECT.id())) {
                g.m_280509_(x - 3, y - 3, x + 4, y - 2, 0xFFEEE9D9); g.m_280509_(x - 3, y + 3, x + 4, y + 4, 0xFFEEE9D9);
            }
        }
        // A warning replaces the plot count, and a bearing is appended after a space as its own
        // translated key.
        if (!warning.isEmpty()) {
            Component label = Component.m_237115_("hud.f15c.scope." + warning);
            if (!bearing.isEmpty()) label = label.m_6881_().m_130946_(" ").m_7220_(Component.m_237115_("hud.f15c.scope." + bearing));
            g.m_280614_(client.f_91062_, label, left + 1, top + n + 2, 0xFFFF947D, false);
        } else g.m_280614_(client.f_91062_, Component.m_237110_("hud.f15c.scope.count", frame.plots().size()),
            left + 2, top + n + 2, 0xFF9DCAC2, false);
    }
}
