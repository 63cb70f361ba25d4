// Stand-in for Minecraft's Click: a mouse click at a position, with its button.
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, int button) implements class_11907 {
}
