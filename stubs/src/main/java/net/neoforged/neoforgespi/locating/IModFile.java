// Stand-in for the NeoForge loader SPI type IModFile: only the members the plug-in calls.
package net.neoforged.neoforgespi.locating;

import java.util.List;

import net.neoforged.neoforgespi.language.IModInfo;

/** A mod file found by discovery. */
public interface IModFile {
    /** The mods this file declares. */
    List<IModInfo> getModInfos();
}
