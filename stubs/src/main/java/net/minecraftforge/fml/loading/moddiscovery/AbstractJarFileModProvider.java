// Stand-in for Forge's AbstractJarFileModProvider: only the member the plug-in overrides.
package net.minecraftforge.fml.loading.moddiscovery;

import java.util.Map;

/** Base of the Forge providers that open mod jars. */
public abstract class AbstractJarFileModProvider {
    /** Receives the provider's arguments from the loader before it scans. */
    public abstract void initArguments(Map<String, ?> arguments);
}
