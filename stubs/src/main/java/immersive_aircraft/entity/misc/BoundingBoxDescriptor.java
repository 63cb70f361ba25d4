// Stand-in for Immersive Aircraft's BoundingBoxDescriptor: one hitbox of a vehicle, its width and
// height, centred on a point of the vehicle's own frame.
package immersive_aircraft.entity.misc;

public record BoundingBoxDescriptor(float width, float height, float x, float y, float z) {
}
