// Stand-in for the NeoForge loader SPI type ModFileDiscoveryAttributes: only the members the plug-in calls.
package net.neoforged.neoforgespi.locating;

/** How a mod file was found: here only the dependency locator that added it, or null. */
public record ModFileDiscoveryAttributes(IDependencyLocator dependencyLocator) {
    /** The attributes of a file that no locator added. */
    public static final ModFileDiscoveryAttributes DEFAULT = new ModFileDiscoveryAttributes(null);

    /** A copy that names locator as the one that found the file. */
    public ModFileDiscoveryAttributes withDependencyLocator(IDependencyLocator locator) {
        return new ModFileDiscoveryAttributes(locator);
    }
}
