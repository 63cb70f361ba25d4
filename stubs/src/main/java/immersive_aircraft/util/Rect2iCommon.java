// Stand-in for Immersive Aircraft's Rect2iCommon: a rectangle of an inventory screen's layout.
package immersive_aircraft.util;

public record Rect2iCommon(int getX, int getY, int getWidth, int getHeight) {
}
