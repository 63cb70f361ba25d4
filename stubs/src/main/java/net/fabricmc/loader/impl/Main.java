// Stand-in for the game's launcher: boots the loader, opens the flat world with one player, then
// runs console lines beginning with / as that player's commands until "stop" or the end of input.
package net.fabricmc.loader.impl;

import java.io.IOException;

import net.minecraft.class_310;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        FabricLoaderImpl.boot();
        class_310 client = class_310.method_1551();
        client.method_1576().runConsole(System.in);
        client.stop();
        System.out.println("[Loader] Stopped.");
    }
}
