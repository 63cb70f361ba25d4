// Stand-in for Immersive Aircraft's main entrypoint: it registers the host's entities.
package immersive_aircraft;

import java.util.Objects;

import net.fabricmc.api.ModInitializer;

public final class ImmersiveAircraft implements ModInitializer {
    @Override
    public void onInitialize() {
        // Loading the class registers the entity types.
        Objects.requireNonNull(Entities.BIPLANE);
    }
}
