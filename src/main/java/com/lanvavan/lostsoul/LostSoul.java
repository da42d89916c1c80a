/*
 * Serves as the Bukkit entry point: it loads the config, binds the command to a CommandHandler and
 * drives the module lifecycle through PluginModule. Other classes in the package read its static
 * state directly: the debug flag, the shared logger and the paused flag. The logger is created
 * during class loading, so it exists before any lifecycle call.
 */
package com.lanvavan.lostsoul;

import com.lanvavan.lostsoul.messages.ConfiguredMessages;
import com.lanvavan.lostsoul.modules.PluginModule;
import com.lanvavan.lostsoul.logging.LoggerFactory;

import java.util.logging.Logger;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * LostSoul extends the JavaPlugin class.
 *
 */
public class LostSoul extends JavaPlugin 
{

	static boolean debug;
	public static Logger logger;
	LostSoulConfig settings;
	/**
	 * Built during construction with this plugin, but it only touches the plugin's config and
	 * settings when a command runs, after onEnable has set them.
	 */
	private final CommandHandler executor = new CommandHandler(this);
	/**
	 * When true, CommandHandler ignores all commands.
	 */
	public static boolean paused;
	private static final String[] strings;

	static {
		// Decodes the string table: every chunk is XORed with a repeating seven-value key
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "M\003\0276Da$\014\010\010sD";
		int encodedLength = encoded.length();
		int chunkLength = 12;
		int position = -1;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0: key = 109; break;
					case 1: key = 106; break;
					case 2: key = 100; break;
					case 3: key = 22; break;
					case 4: key = 32; break;
					case 5: key = 8; break;
					default: key = 87; break;
				}
				chars[index] = (char) (chars[index] ^ key);
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encoded = "!\005\027bsg\"\001\010\001\005\027bSg\"\001\011M\034\001dSa8\003J";
			encodedLength = encoded.length();
			// The second string starts with an 8-character chunk, unlike the 12 of the first.
			chunkLength = 8;
			position = -1;
			lastBlock = true;
		}
		strings = decoded;
		debug = false;
		// Must follow the table assignment, since the logger name is read from it.
		logger = LoggerFactory.createLogger(strings[1]);
	}

    @Override
    public void onDisable()
    {
    	PluginModule.disableAll(this);
    	PluginDescriptionFile pdfFile = this.getDescription();
    	logger.info( pdfFile.getName() + strings[3] + pdfFile.getVersion() + strings[0]  );
    	// The pause flag is flipped only when ConfiguredMessages.toggled is set, so each such
    	// disable inverts it rather than setting a fixed value.
    	if (!ConfiguredMessages.toggled) {
    		return;
    	}
    	paused = !paused;
    }

    @Override
    public void onEnable()
    {
        // Writes the bundled config only if no file exists, so getConfig below sees the user's
        // file or the defaults.
        this.saveDefaultConfig();
        settings = new LostSoulConfig(this, this.getConfig());
        // getCommand returns null when the name is missing from the plugin description, so that
        // name must be declared there.
        this.getCommand(strings[2]).setExecutor(executor);
        // Modules must be registered before enableAll runs over them.
        PluginModule.registerModules(this);
        PluginModule.enableAll(this);
    }
}
