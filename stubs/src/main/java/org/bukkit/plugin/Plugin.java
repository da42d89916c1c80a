// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {

	File getDataFolder();

	PluginDescriptionFile getDescription();

	Logger getLogger();
}
