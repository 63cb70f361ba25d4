// Stand-in for Immersive Aircraft's config: only whether vehicles burn fuel in creative mode.
package immersive_aircraft.config;

public final class Config {
    private static final Config INSTANCE = new Config();
    public boolean burnFuelInCreative;

    public static Config getInstance() {
        return INSTANCE;
    }
}
