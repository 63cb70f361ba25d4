// Stand-in for Immersive Aircraft's BBTexture: a Blockbench model's texture, by its location.
package immersive_aircraft.resources.bbmodel;

import net.minecraft.class_2960;

public class BBTexture {
    public final class_2960 location;

    public BBTexture(class_2960 location) {
        this.location = location;
    }
}
