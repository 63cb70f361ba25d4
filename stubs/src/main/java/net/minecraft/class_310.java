// Stand-in for Minecraft's MinecraftClient: the client, its integrated server, its player and world,
// its ticks (client tick start events, server tick, then the client's copy of the world, then client
// tick end events) and frames (camera, then the world pass's events around its entities, then HUD,
// then screen, drawn into a DrawContext that records what was drawn).
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

public class class_310 {
    private static class_310 instance;
    private static final WorldRenderContext WORLD_RENDER_CONTEXT = new WorldRenderContext() { };
    private static final net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext OLD_RENDER_CONTEXT =
            new net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext() { };
    /** player, world, currentScreen, options, textRenderer, gameRenderer */
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    /** interactionManager */
    public final class_636 field_1761 = new class_636();
    /** keyboard, mouse: where the window's key and button events go */
    public final class_309 field_1774 = new class_309();
    public final class_312 field_1729 = new class_312();
    private final class_1041 window = new class_1041();
    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060();
    private final class_3300 resourceManager = new class_3300();
    private final class_634 networkHandler = new class_634();
    /** worldRenderer */
    public final class_761 field_1769 = new class_761();
    private final class_898 entityRenderDispatcher = new class_898();
    private MinecraftServer server;

    public class_310() {
        instance = this;
    }

    /** getWindow, getSoundManager */
    public class_1041 method_22683() {
        return window;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    /** getTextureManager, getResourceManager */
    public class_1060 method_1531() {
        return textureManager;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    /** getEntityRenderDispatcher */
    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    /** getCameraEntity: the camera follows the player. */
    public class_1297 method_1560() {
        return field_1724;
    }

    /** isPaused: the stand-in's game never pauses. */
    public boolean method_1493() {
        return false;
    }

    /** isFabulousGraphicsOrBetter: the stand-in runs on plain graphics. */
    public static boolean method_29611() {
        return false;
    }

    /** getNetworkHandler: the connection, while in a world */
    public class_634 method_1562() {
        return field_1687 == null ? null : networkHandler;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** getServer: the integrated server */
    public MinecraftServer method_1576() {
        return server;
    }

    /** setScreen */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, class_332.WIDTH, class_332.HEIGHT);
    }

    /** The server opened a menu: the client builds its copy of it and shows its screen. */
    <T extends class_1703> T openHandledScreen(class_3917<T> type, int syncId, class_2561 title) {
        T menu = type.create(syncId, field_1724.method_31548());
        field_1724.field_7512 = menu;
        method_1507(class_3929.create(type, menu, field_1724.method_31548(), title));
        return menu;
    }

    /** The server closed the menu with this id: its screen closes. */
    void closeHandledScreen(int syncId) {
        if (field_1724 != null && field_1724.field_7512 != null && field_1724.field_7512.field_7763 == syncId) {
            field_1724.field_7512 = null;
            method_1507(null);
        }
    }

    /** Opens the flat world on the integrated server; the player joins on both sides. */
    public void startWorld() {
        server = new MinecraftServer();
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        field_1687 = new class_638(server.method_30002());
        class_3222 joined = server.join();
        field_1724 = new class_746(field_1687);
        field_1724.method_5838(joined.method_5628());
        field_1724.method_5826(joined.method_5667());
        field_1724.method_5814(joined.method_23317(), joined.method_23318(), joined.method_23321());
        field_1687.method_8649(field_1724);
        syncWorld();
    }

    /**
     * One game tick: client tick start events, the server ticks, the client moves what its player
     * controls, the two copies of the world meet, the client handles what the server sent, then
     * client tick end events.
     */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        server.tick();
        field_1687.tickEntities();
        syncWorld();
        ClientPlayNetworking.handleReceived(this);
        soundManager.tick();
        if (field_1755 != null) field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /**
     * One frame: the camera follows the player, the world pass draws the entities the camera
     * sees, then the HUD and the open screen are drawn.
     */
    public class_332 render(float tickDelta) {
        class_5498 perspective = field_1690.method_31044();
        field_1773.method_19418().method_19321(field_1687, field_1724, !perspective.method_31034(), perspective.method_31035(), tickDelta);
        WorldRenderEvents.START_MAIN.invoker().startMain(WORLD_RENDER_CONTEXT);
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(OLD_RENDER_CONTEXT);
        field_1769.renderEntities(this, field_1773.method_19418(), !perspective.method_31034(), tickDelta);
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.LAST.invoker().onLast(OLD_RENDER_CONTEXT);
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.END.invoker().onEnd(OLD_RENDER_CONTEXT);
        class_332 context = new class_332();
        HudRenderCallback.EVENT.invoker().onHudRender(context, ignoreFreeze -> tickDelta);
        if (field_1755 != null) field_1755.method_25394(context, 0, 0, tickDelta);
        return context;
    }

    /** The client shuts down, then its integrated server. */
    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
        server.stop();
    }

    /**
     * The client's world hears of the server's block updates, and copies the server's entities:
     * spawns, riding, tracked data, and motion, which goes the other way for what the client moves
     * itself.
     */
    private void syncWorld() {
        field_1687.receiveBlockUpdates();
        class_3218 source = server.method_30002();
        for (class_1297 entity : source.method_18112()) {
            class_1297 copy = field_1687.method_8469(entity.method_5628());
            if (copy == null) {
                copy = entity.method_5864().method_5883(field_1687);
                if (copy == null) continue;
                copy.method_5838(entity.method_5628());
                copy.method_5826(entity.method_5667());
                copy.method_5814(entity.method_23317(), entity.method_23318(), entity.method_23321());
                copy.copyMotion(entity);
                field_1687.method_8649(copy);
                // The client's player starts tracking the entity.
                for (class_3222 player : server.players()) {
                    if (player.method_5628() == field_1724.method_5628() && player != entity) {
                        entity.method_5837(player);
                        net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(entity, player);
                    }
                }
            }
        }
        for (class_1297 copy : field_1687.method_18112()) {
            class_1297 entity = source.method_8469(copy.method_5628());
            if (entity == null) {
                copy.method_31472();
                continue;
            }
            class_1297 vehicle = entity.method_5854() == null ? null : field_1687.method_8469(entity.method_5854().method_5628());
            if (copy.method_5854() != vehicle) {
                copy.method_5848();
                if (vehicle != null) copy.method_5804(vehicle);
            }
        }
        for (class_1297 copy : field_1687.method_18112()) {
            class_1297 entity = source.method_8469(copy.method_5628());
            if (copy.method_5787()) entity.copyMotion(copy);
            else copy.copyMotion(entity);
            copy.copyTracked(entity);
            copy.method_37908().setTime(source.method_75260());
        }
        // The player's own inventory comes from the server, as the player's screen handler sends it.
        if (source.method_8469(field_1724.method_5628()) instanceof class_3222 player) {
            for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
                field_1724.method_31548().method_5447(slot, player.method_31548().method_5438(slot).method_7972());
            }
        }
    }
}
