package com.lanvavan.lostsoul;

import com.lanvavan.lostsoul.messages.ConfiguredMessages;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * The messages of LostSoul's config.
 *
 */
class LostSoulConfig extends ConfiguredMessages 
{

	LostSoulConfig(LostSoul plugin, FileConfiguration config)
	{
		super(plugin, config);
	}

	@Override
	protected void loadConfig(FileConfiguration configIn)
	{
		// nothing to keep: the messages are read from the plugin's config when they are asked for
	}
}
