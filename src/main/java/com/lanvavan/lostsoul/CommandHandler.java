/*
 * Routes the plugin's command. It answers help requests itself and handles two built-in
 * sub-commands. It then hands the same arguments to every registered module that is itself a
 * CommandExecutor. Its text constants live in a static table built once at class load. All
 * handling reads the owning plugin's config and settings and the static flags through the
 * reference given at construction, and the plugin's paused flag cuts off every call.
 */
package com.lanvavan.lostsoul;

import com.lanvavan.lostsoul.modules.PluginModule;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Handles the plugin's command and passes it on to the modules.
 *
 */
class CommandHandler implements CommandExecutor 
{

	private LostSoul plugin;
	/**
	 * Filled once by the static block below; handlers index into it by fixed position, so the
	 * order of the decoded chunks must not change.
	 */
	private static final String[] strings;

	static {
		// Decodes the string table: every chunk is XORed with a repeating seven-value key
		String[] decoded = new String[17];
		int count = 0;
		String encoded = "HAPiLl\037TVU|\022\011\005RYk\022`\036N\001\005DA^l\006\012{hSj\025Z\036UHa\017LKOm\022f\004L\012N|\015f\020D\005DA^l\006\031lKOm2f\004L\004_v\017o\030G\004N|\015f\020DAX7\006RAPv\000m\004HAPi\011\000RYk\022`\036N\004-\000\013Pv\022}\002OQP9:a\024LT\034eAm\024BQ[9\025{\004EXZx\015z\024\000X\034k\004e\036A@a\001\032\010\016IYj\022h\026E\013\016TYk\014`\002SMSw";
		int encodedLength = encoded.length();
		int chunkLength = 12;
		// Starts at -1 so the increment at the top of the loop reads the first chunk from index 0;
		// on later passes that same increment steps over the length character.
		int position = -1;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				// The key cycle restarts at zero for each chunk, so position 7 of a chunk reuses
				// the key of position 0.
				switch (index % 7) {
					case 0: key = 32; break;
					case 1: key = 36; break;
					case 2: key = 60; break;
					case 3: key = 25; break;
					case 4: key = 97; break;
					case 5: key = 9; break;
					default: key = 113; break;
				}
				chars[index] = (char) (chars[index] ^ key);
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				// The character that follows each chunk gives the next chunk's length, so chunks
				// can differ in size.
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Once the first string is used up, the same loop runs over this second string exactly
			// once, appending to the same table.
			encoded = "dA^l\006)\034O@Y#A\014HAPiLl\037TVU|\022\006RAPv\000m";
			encodedLength = encoded.length();
			chunkLength = 12;
			position = -1;
			lastBlock = true;
		}
		strings = decoded;
	}

	CommandHandler(LostSoul plugin)
	{
		this.plugin = plugin;
	}

    private boolean hasPermission(CommandSender sender, String permissionNode) 
    {
        if ( sender.hasPermission(permissionNode) ) {
            return true;
        } else {
            return false;
        }
    }
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		// While paused, every command is swallowed; returning true keeps Bukkit from printing the
		// usage text.
		if(LostSoul.paused){ return true; }

		if ( args == null || args.length == 0
				|| (args.length == 1 && args[0].equalsIgnoreCase(strings[8])) ) {
			sendHelp(sender);
			return true;
		}

		String sub = args[0].toLowerCase();
		if ( sub.equals(strings[2]) ) {
			setDebug(sender, args);
		} else if ( sub.equals(strings[7]) ) {
			reload(sender);
		}

		// Pass the command on to every module that handles commands
		for ( PluginModule currentModule : PluginModule.getModules(plugin).values() ) {
			if ( currentModule instanceof CommandExecutor ) {
				currentModule.onCommand(sender, command, label, args);
			}
		}

		// Always true, so the usage message from the plugin description is never shown.
		return true;
	}

    private void sendHelp(CommandSender sender)
    {
   		FileConfiguration config = plugin.getConfig();
		config.addDefault(strings[15], null);
		ConfigurationSection configSection = plugin.getConfig().getConfigurationSection(strings[0]);
		if (configSection != null) {
			// Each direct child key is one help line; getKeys(false) leaves out nested keys.
			for(String currentCommand : configSection.getKeys(false)) {
				String perm = configSection.getString(currentCommand + strings[13], null);
				// A line with no permission entry is shown to everyone; otherwise it is shown only
				// to senders holding that node.
				if ((perm == null) || hasPermission(sender, perm)) {
					// Ampersand codes become colour codes, and the placeholder held in strings[1]
					// is replaced by the plugin version.
					sender.sendMessage(ChatColor.translateAlternateColorCodes
							('&', configSection.getString(currentCommand + strings[12])).
							replace(strings[1], plugin.getDescription().getVersion()));
				}
			}
		} else {
			// Without a configured help section, a single built-in line with the version is sent
			// instead.
			sender.sendMessage(strings[3] + ChatColor.YELLOW + "" + ChatColor.GREEN + strings[9] + plugin.getDescription().getVersion() + 
					"" + ChatColor.YELLOW + strings[11] + ChatColor.RESET 
					+ strings[10]);
		}
    }

    private void setDebug(CommandSender sender, String[] args)
    {
    	// Only opped players and the console may switch debugging; anyone else gets no reply.
    	if (!((sender instanceof Player && sender.isOp()) || sender instanceof ConsoleCommandSender)) {
    		return;
    	}
    	if (args.length <= 1 || !args[0].equalsIgnoreCase(strings[5])) {
    		return;
    	}
		// Boolean.parseBoolean gives true only for the text true in any case, so an argument of
		// yes or 1 turns debugging off.
		LostSoul.debug = Boolean.parseBoolean(args[1]);
	    LostSoul.logger.info(strings[14] + LostSoul.debug);
    }

    private void reload(CommandSender sender) 
    {
    	// Players need the permission held in strings[4] and the console always passes; other
    	// senders, such as command blocks, are silently ignored.
    	if (!((sender instanceof Player && hasPermission(sender, strings[4])) || sender instanceof ConsoleCommandSender)) {
    		return;
    	}

		plugin.settings.reload();
	    // The configured reply falls back to the default in strings[6]; an empty result sends
	    // nothing.
	    String message = plugin.settings.getMessage(strings[16], strings[6]);
	    if (message != null && !message.isEmpty()) {
	    	sender.sendMessage(message);
	    }
    }

}
