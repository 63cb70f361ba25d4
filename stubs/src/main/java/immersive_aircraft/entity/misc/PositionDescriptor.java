// Stand-in for Immersive Aircraft's PositionDescriptor: a point in a vehicle's own frame, in blocks
// (x to the vehicle's left, y up, z forward), as its vehicle data gives it.
package immersive_aircraft.entity.misc;

public record PositionDescriptor(float x, float y, float z) {
}
