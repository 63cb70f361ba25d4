// Stand-in for Brigadier's Message: only the members this project calls.
package com.mojang.brigadier;

/** A displayable message; Minecraft's Text implements it. */
@FunctionalInterface
public interface Message {
    String getString();
}
