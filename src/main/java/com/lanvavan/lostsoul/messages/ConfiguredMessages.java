/*
 * Reads chat messages and text from the plugin's config, turns '&' colour codes into chat colours,
 * fills in replacement tokens and sends the result to command senders. Subclasses read their own
 * sections in loadConfig, which runs from the constructor and again on each reload. A lazily
 * created map of event keys to priorities backs the PriorityProvider methods. News lines come from
 * a bundled resource config that is read once and cached, and are delivered later by a scheduled
 * task. Config paths and messages are built from a static string table that is unpacked when the
 * class initialises.
 */
package com.lanvavan.lostsoul.messages;

import com.lanvavan.lostsoul.LostSoul;
import com.lanvavan.lostsoul.core.validation.Checks;
import com.lanvavan.lostsoul.events.handler.PriorityProvider;
import com.lanvavan.lostsoul.core.util.sound.SoundLookup;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.permissions.Permissible;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * This class provides a means to retrieve messages defined in the config file.
 *
 */
public abstract class ConfiguredMessages implements PriorityProvider {
	
	/**
	 * Used for config access, logging and scheduling news tasks.
	 */
	protected JavaPlugin plugin;
	/**
	 * Cache for the bundled resource config, filled on first use by getResourceConfig.
	 */
	private FileConfiguration defaultConfig;
	private Map<String, EventPriority> listeners;
		
	/**
	 * Sole constructor
	 * @param pluginIn the calling plugin
	 * @param configIn the plugin's config
	 */
	protected ConfiguredMessages(JavaPlugin pluginIn, FileConfiguration configIn) {
		// Must be set before loadConfig, since subclasses may read the plugin during loading;
		// loadConfig also runs before the subclass's own field initialisers.
		plugin = pluginIn;
		loadConfig(configIn);
	}
	
	/**
	 * Re-reads the file from disk before handing the fresh config to loadConfig.
	 */
	public void reload() {
		plugin.reloadConfig();
		loadConfig(plugin.getConfig());
	}
	
	/**
	 * This method is called from the parent class constructor and should perform any reading of the sections
	 * and options it needs.
	 * @param configIn the configuration to read messages from
	 */
	protected abstract void loadConfig(FileConfiguration configIn);
	
	/**
	 * Retrieves the message matching the key given
	 * @param keyIn the name of the message key to retrieve
	 * @param defaultIn the value to use if the key is not found
	 * @return the message or the given default if not found
	 */
	public String getMessage(String keyIn, String defaultIn) {
		// Prefixes the key with a fixed section path and reads the live plugin config, so results
		// follow the latest reload.
		return getTranslatedString(plugin.getConfig(), strings[8] + keyIn, defaultIn);
	}
	
	public String getMessage(String keyIn) {
		return getMessage(keyIn, strings[2]);
	}
	
	public String getText(String target, String defaultText) {
		// A null or empty default is swapped for a fixed fallback text, so getString always gets a
		// usable default.
		if (defaultText == null || defaultText.isEmpty()) {
			defaultText = strings[6];
		}
		
		// The path wraps the target between a fixed leading and trailing segment.
		String message = plugin.getConfig().getString(strings[11] + target + strings[5], defaultText);
		
		return ChatColor.translateAlternateColorCodes('&', message);
	}
	
	public void sendMessage(CommandSender recipientIn, String messageIn, String... replacements) {
		// The null default means an unknown key sends nothing.
		sendReplaced(recipientIn, messageIn, null, replacements);
	}
	
	public void sendReplaced(CommandSender recipientIn, String messageIn, String defaultIn, String... replacements) {
		String result = getMessage(messageIn, defaultIn);
		// Missing or empty messages are dropped silently rather than sent blank.
		if (result == null || result.isEmpty()) {
			return;
		}
		
		for (String replacementSet : replacements) {
			// Splitting on the empty pattern with limit 2 cuts off the first character as the
			// token and keeps the rest as its value, so "$Steve" replaces every "$" with "Steve".
			String[] replacement = replacementSet.split("", 2);
			// Entries of one character or none give a single part and are skipped.
			if (replacement.length > 1) {
				result = result.replace(replacement[0], replacement[1]);
			}
		}
		
		recipientIn.sendMessage(result);
	}
	
	public static boolean toggled = false;
	private ChatColor highlightColor = ChatColor.AQUA;
	private ChatColor textColor = ChatColor.GRAY;
	
	public void setHighlightColor(ChatColor colorIn) {
		highlightColor = colorIn;
	}
	
	public void setTextColor(ChatColor colorIn) {
		textColor = colorIn;
	}
	
	public ChatColor getColor(Permissible testIn, String permIn) {
		// Highlight colour when the sender holds the permission, otherwise the plain text colour.
		return checkPermission(testIn, permIn) ? highlightColor : textColor;
	}
	
	public boolean checkPermission(Permissible testIn, String permIn) {
		// Permission names are lower-cased before the check.
		return testIn.hasPermission(permIn.toLowerCase());
	}
	
	public static List<String> getStringList(ConfigurationSection sectionIn, String path, String... defaultList) {
		// A list value is returned as stored, a single string becomes a one-element mutable list,
		// and an absent path falls back to the defaults (fixed-size list) or a new empty list.
		return sectionIn.isList(path) ? sectionIn.getStringList(path) : sectionIn.isString(path) ? 
				new ArrayList<String>((sectionIn.getString(path) != null) ? Arrays.asList(sectionIn.getString(path)) : new ArrayList<String>()) 
				: ((defaultList != null && defaultList.length > 0) ? Arrays.asList(defaultList) : new ArrayList<String>());
	}
	
	public static List<String> getTranslatedList(ConfigurationSection sectionIn, String path, String... defaultList) {
		List<String> result = getStringList(sectionIn, path, defaultList);
		
		// Only non-empty results are copied, so an empty result is returned as the same list.
		if (result.size() > 0) {
			List<String> list = new ArrayList<String>();
			for (String item : result) {
				
				list.add(ChatColor.translateAlternateColorCodes('&', item));
			}
			result = list;
		}
		
		return result;
	}
	
	public static String getTranslatedString(ConfigurationSection sectionIn, String path, String defaultString) {
		String message = sectionIn.getString(path, defaultString);
		return message == null ? null : ChatColor.translateAlternateColorCodes('&', message);
	}
	
	public static void sendIfNotEmpty(CommandSender to, String message) {
		if (to != null && message != null && !message.isEmpty()) {
			to.sendMessage(message);
		}
	}
	
	/**
	 * Default has no prefix; subclasses may override it.
	 */
	protected String getPrefix() {
		return null;
	}
	
	private List<String> getNewsItems() {
		List<String> result = new ArrayList<String>();
		// News comes from the bundled resource, not the plugin's editable config.
		FileConfiguration news = getResourceConfig();
		result.addAll(getTranslatedList(news, strings[4]));
		return result;
	}
	
	private FileConfiguration getResourceConfig() {
		// Loaded at most once; a missing resource caches an empty config.
		if (defaultConfig == null) {
			try (InputStream stream = getClass().getResourceAsStream(strings[10])) {
				if (stream != null) {
					InputStreamReader reader = new InputStreamReader(stream);
					defaultConfig = YamlConfiguration.loadConfiguration(reader);
				} else {
					defaultConfig = new YamlConfiguration();
				}
			} catch (Throwable e) {
				LostSoul.logger.warning(strings[9] + plugin.getName() + strings[3]);
				e.printStackTrace();
			}
		}
		
		return defaultConfig;
	}
	
	public final void showNews(CommandSender to) {
		// Default delay of 100 server ticks.
		showNewsDelayed(to, 100);
	}
	
	public final void showNewsDelayed(final CommandSender recipient, int delay) {
		// News lines are read now, when scheduled, not when the task runs.
		final List<String> newsitems = getNewsItems();
		// Negative delays are clamped to 0.
		int newsdelay = delay >= 0 ? delay : 0;
		
		BukkitRunnable runner = new BukkitRunnable() {
			
			// Holds the sound name, unmasked once when the anonymous class initialises.
			private static final String sound;
			
			static
			{
				// the sound name is stored xor-masked
				char[] chars = "\011@\01743Xj\034B\032$\"Sj\000K\0158+Te".toCharArray();
				
				for (int i = 0; i < chars.length; i++)
				{
					// Each character is XORed with one of seven keys, chosen by its index mod 7.
					switch (i % 7)
					{
						case 0: { chars[i] = (char) (chars[i] ^ 76); break; }
						case 1: { chars[i] = (char) (chars[i] ^ 14); break; }
						case 2: { chars[i] = (char) (chars[i] ^ 91); break; }
						case 3: { chars[i] = (char) (chars[i] ^ 125); break; }
						case 4: { chars[i] = (char) (chars[i] ^ 103); break; }
						case 5: { chars[i] = (char) (chars[i] ^ 1); break; }
						default: { chars[i] = (char) (chars[i] ^ 53); }
					}
				}
				
				sound = new String(chars).intern();
			}
			
			@Override
			public void run() {
				// Only players have a location to play a sound at; other senders just get the
				// text.
				if (recipient instanceof Player) {
					((Player)recipient).playSound(((Player)recipient).getLocation(), SoundLookup.find(sound), 10, 1);
				}
				
				recipient.sendMessage(newsitems.toArray(new String[0]));
			}
		};
		
		// The delay is counted in server ticks.
		runner.runTaskLater(plugin, newsdelay);
	}
	
	public Map<String, EventPriority> getListeners() {
		// Created on first access so callers never get null.
		if (listeners == null) {
			listeners = new HashMap<String, EventPriority>();
		}
		
		return listeners;
	}

	public Map<String, EventPriority> addListener(String eventKey, EventPriority priority) {
		Checks.checkNotNull(eventKey, strings[7]);
		Checks.checkNotNull(priority, strings[0]);
		
		if (listeners == null) {
			listeners = new HashMap<String, EventPriority>();
		}
		
		// An existing key keeps its place and takes the new priority.
		listeners.put(eventKey, priority);
		
		// Returns the live map, not a copy.
		return listeners;
	}

	public Map<String, EventPriority> removeListener(String eventKey) {
		Checks.checkNotNull(eventKey, strings[1]);
		
		if (listeners == null) {
			listeners = new HashMap<String, EventPriority>();
		}

		// Removing an absent key leaves the map unchanged.
		listeners.remove(eventKey);

		return listeners;
	}

	@Override
	public Map<String, EventPriority> getAll() {
		// The PriorityProvider methods delegate to the listener methods, which share one map.
		return getListeners();
	}

	@Override
	public Map<String, EventPriority> setPriority(String eventKey, EventPriority priority) {
		return addListener(eventKey, priority);
	}

	@Override
	public Map<String, EventPriority> removePriority(String eventKey) {
		return removeListener(eventKey);
	}
	
	/**
	 * Table of path fragments and messages used by the instance methods, with twelve entries
	 * filled in the static block below.
	 */
	private static final String[] strings;
	static
	{
		// the strings are stored xor-masked in two packed blocks, each entry preceded by its length
		String[] result = new String[12];
		int count = 0;
		String packed = "FF)0,&k|Zl`;9a`G8ii3o|\016\"\177=plw\016\"e%< FF)091myO+ui>o\177Kls(>.|A80+5.|[ |\0234M\001u:#ouKl~&$.tA9~-\0232M#e%4.|A80+5.`K-tg\004|K;c\005<Z)h=\0034\031a FF)091myO+ui>o\177Kls(>.|A80+5.|[ |";
		int packedLength = packed.length();
		int partLength = 34;
		// Starts at -1 because the loop increments before reading, so the first entry begins at
		// index 0.
		int position = -1;
		boolean lastBlock = false;
		
		while (true)
		{
			position++;
			// With the first length of 34, the first entry spans indices 0 to 33, and index 34
			// holds the next length marker.
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			
			for (int i = 0; i < chars.length; i++)
			{
				// The key index restarts at 0 for each entry, since i counts within the entry.
				switch (i % 7)
				{
					case 0: { chars[i] = (char) (chars[i] ^ 18); break; }
					case 1: { chars[i] = (char) (chars[i] ^ 46); break; }
					case 2: { chars[i] = (char) (chars[i] ^ 76); break; }
					case 3: { chars[i] = (char) (chars[i] ^ 16); break; }
					case 4: { chars[i] = (char) (chars[i] ^ 73); break; }
					case 5: { chars[i] = (char) (chars[i] ^ 80); break; }
					default: { chars[i] = (char) (chars[i] ^ 14); }
				}
			}
			
			result[count++] = new String(chars).intern();
			position += partLength;
			
			if (position < packedLength)
			{
				// The next loop pass increments position past this marker to the entry's first
				// character.
				partLength = packed.charAt(position);
				continue;
			}
			
			// After the second block ends, the table is complete.
			if (lastBlock)
			{
				break;
			}
			
			// Second block, whose first entry is 9 characters long.
			packed = "\177K?c(7ka\000\014FF)0'5ya\016#vi\011=@)g:~w\177B\006fK4d:~";
			packedLength = packed.length();
			partLength = 9;
			position = -1;
			lastBlock = true;
		}
		
		strings = result;
	}
}
