// Stand-in for Minecraft's integrated server: one flat overworld, its players and its commands.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3218 overworld = new class_3218(this);
    private final class_2170 commandManager = new class_2170();
    private final List<class_3222> players = new ArrayList<>();
    private int ticks;

    /** getOverworld */
    public class_3218 method_30002() {
        return overworld;
    }

    /** getCommandManager */
    public class_2170 method_3734() {
        return commandManager;
    }

    /** A player joins, standing on the ground at the world's origin. */
    public class_3222 join() {
        class_3222 player = new class_3222(this, overworld);
        player.method_5814(0.5, 0, 0.5);
        overworld.method_8649(player);
        players.add(player);
        return player;
    }

    private boolean stopped;

    public List<class_3222> players() {
        return players;
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return new class_3324(players);
    }

    /** getTicks: server ticks run so far. */
    public int method_3780() {
        return ticks;
    }

    /** isRunning: until it stops */
    public boolean method_3806() {
        return !stopped;
    }

    /** execute: the stand-in runs on one thread, so the task runs at once. */
    public void execute(Runnable task) {
        task.run();
    }

    /** The server stops. */
    public void stop() {
        stopped = true;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** One server tick. */
    public void tick() {
        overworld.setTime(overworld.method_75260() + 1);
        overworld.tickEntities();
        overworld.tickBlockEntities();
        for (class_3222 player : players) {
            if (player.field_7512 != null) player.field_7512.method_7623();
        }
        ticks++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Runs console lines beginning with / as the first player's commands, until "stop" or the end. */
    public void runConsole(InputStream input) throws IOException {
        class_3222 player = players.get(0);
        System.out.println("[Server] Flat world open; player " + player.method_5628() + " stands at " + player.method_19538()
                + ". Type /<command>, or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
            line = line.trim();
            if (line.startsWith("/")) commandManager.method_44252(player.method_64396(), line);
            else if (!line.isEmpty()) System.out.println("[Server] Commands begin with /; stop ends the game.");
        }
    }
}
