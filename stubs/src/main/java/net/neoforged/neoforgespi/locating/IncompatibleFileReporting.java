// Stand-in for the NeoForge loader SPI type IncompatibleFileReporting: only the members the plug-in calls.
package net.neoforged.neoforgespi.locating;

/** What discovery does with an offered file that does not fit the running game. */
public enum IncompatibleFileReporting {
    /** Reports the file as an error. */
    ERROR
}
