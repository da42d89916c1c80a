package com.lanvavan.lostsoul.core.util.sound;

import org.bukkit.Sound;

/**
 * Finds the server's sounds by name.
 *
 */
public class SoundLookup {

	/**
	 * @param name the name of the sound, in any case
	 * @return the sound of that name, or null if the server has none
	 */
	public static Sound find(String name) {
		for (Sound sound : Sound.values()) {
			if (sound.name().equalsIgnoreCase(name)) {
				return sound;
			}
		}
		return null;
	}
}
