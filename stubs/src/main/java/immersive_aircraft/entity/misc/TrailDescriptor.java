// Stand-in for Immersive Aircraft's TrailDescriptor: where a vehicle leaves a trail (a point in its
// own frame), the trail's half width (size), how many points it keeps (length), its shade (gray)
// and, when not 0, how fast the ribbon turns about the flight path (rotate, degrees a tick).
package immersive_aircraft.entity.misc;

public record TrailDescriptor(float x, float y, float z, float size, int length, float gray, float rotate) {
}
