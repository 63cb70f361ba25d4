// Stand-in for the NeoForge loader SPI type IModInfo: only the members the plug-in calls.
package net.neoforged.neoforgespi.language;

/** One mod declared by a mod file. */
public interface IModInfo {
    /** The mod id, such as minecraft. */
    String getModId();

    /** The mod's version. */
    String getVersion();
}
