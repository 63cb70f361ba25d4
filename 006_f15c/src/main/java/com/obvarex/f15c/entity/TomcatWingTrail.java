/*
 * Builds the trail list for an F14Entity. The first two off-center descriptors get trails whose
 * points move with the wing sweep. Each add reads the owner's visual sweep and vehicle transform.
 * With no sweep, points pass through unchanged. Otherwise the body-frame shift that
 * TomcatWingSweep.point gives the descriptor's position is transformed into world space and added
 * to the points.
 */
package com.obvarex.f15c.entity;

import immersive_aircraft.entity.misc.Trail;
import immersive_aircraft.entity.misc.TrailDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Offsets the Tomcat's wing-tip trails so they follow the wing sweep. */
public final class TomcatWingTrail extends Trail {
    private final F14Entity owner;
    private final TrailDescriptor descriptor;
    private final int side;

    private TomcatWingTrail(F14Entity owner, TrailDescriptor descriptor) {
        super(descriptor.length(), descriptor.gray());
        this.owner = owner;
        this.descriptor = descriptor;
        // The sign of the descriptor's x picks the wing side and so the pivot.
        side = descriptor.x() < 0.0F ? -1 : 1;
    }

    static List<Trail> create(F14Entity owner, List<TrailDescriptor> descriptors) {
        List<Trail> trails = new ArrayList<>(descriptors.size());
        for (int i = 0; i < descriptors.size(); i++) {
            TrailDescriptor descriptor = descriptors.get(i);
            // Only indices 0 and 1 with nonzero x follow the sweep. The rest stay plain trails.
            trails.add(i < 2 && descriptor.x() != 0.0F
                    ? new TomcatWingTrail(owner, descriptor)
                    : new Trail(descriptor.length(), descriptor.gray()));
        }
        return trails;
    }

    @Override
    public void add(Vector4f start, Vector4f end, float gray) {
        float sweep = owner.getVisualWingSweep(1.0F);
        if (sweep <= 0.0F) {
            super.add(start, end, gray);
            return;
        }
        Matrix4f transform = owner.getVehicleTransform();
        // For non-rotating descriptors, start and end are shifted separately at x−size and x+size,
        // so each edge follows its own rotated position. Rotating descriptors share one shift
        // computed at x.
        if (descriptor.rotate() == 0.0F) {
            super.add(
                    correct(start, descriptor.x() - descriptor.size(), transform, sweep),
                    correct(end, descriptor.x() + descriptor.size(), transform, sweep),
                    gray);
            return;
        }
        Vector4f displacement = displacement(descriptor.x(), transform, sweep);
        // Copies keep the caller's vectors unchanged.
        super.add(new Vector4f(start).add(displacement), new Vector4f(end).add(displacement), gray);
    }

    private Vector4f displacement(double particleX, Matrix4f transform, float sweep) {
        double[] rotated = TomcatWingSweep.point(
                particleX, descriptor.y(), descriptor.z(), side, sweep);
        // w = 0 makes the transform apply rotation and scale but no translation, so only a
        // direction offset is produced.
        return transform.transform(new Vector4f(
                (float) (rotated[0] - particleX),
                (float) (rotated[1] - descriptor.y()),
                (float) (rotated[2] - descriptor.z()),
                0.0F));
    }

    private Vector4f correct(Vector4f point, double particleX, Matrix4f transform, float sweep) {
        return new Vector4f(point).add(displacement(particleX, transform, sweep));
    }
}
