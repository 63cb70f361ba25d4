// Stand-in for Minecraft's TrackedDataHandler: the type of a tracked value.
package net.minecraft;

public record class_2941<T>(Class<T> type) {
}
