package com.lanvavan.lostsoul.modules;

import com.lanvavan.lostsoul.LostSoul;
import com.lanvavan.lostsoul.core.validation.Checks;
import com.lanvavan.lostsoul.core.framework.scan.ClassScanner;
import com.lanvavan.lostsoul.events.handler.EventRegistrar;
import com.lanvavan.lostsoul.events.handler.PriorityProvider;
import com.lanvavan.lostsoul.files.ResourceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Defines "pluggable" chunks of code that can be enabled and disabled
 * at will.  This provides utility methods used when creating modules
 * within LostSoul.  By default, modules are capable of simply listening
 * to Bukkit events and acting upon them; more features can be added by
 * the individual implementation by overriding the
 * {@link #onEnable() onEnable} and {@link #disable() disable} methods
 * to tack on more functionality when the module is enabled and disabled.
 * <p>
 * Modules are registered through the
 * {@link #registerModules(JavaPlugin, PluginModule...) registerModules}
 * method, which takes the given instances and also instantiates every
 * module class found by the class scanner.  Scanned modules <b>MUST</b>
 * extend this class and provide a constructor that takes a
 * {@link Plugin}.
 */
public abstract class PluginModule implements Listener, PriorityProvider {
    /**
     * The modules of every plugin, keyed by plugin and then by module
     * name.
     */
    private static Map<JavaPlugin, Map<String, PluginModule>> modulesByPlugin;
    /**
     * The module names, keyed by module class.
     */
    private static Map<Class, String> namesByClass;
    /**
     * The plugin that owns this module.
     */
    protected Plugin plugin;
    /**
     * The configuration loaded from this module's configuration file,
     * or {@code null} if none was found.
     */
    protected FileConfiguration config;
    /**
     * The {@link EventPriority} levels, keyed by name.
     */
    protected Map<String, EventPriority> priorities;
    
    /**
     * Initializes the module and loads its configuration.
     */
    protected PluginModule(Plugin plugin) {
        this.plugin = plugin;
        config = loadConfig(this.plugin, getClass());
    }

    protected String defaultName() {
        return strings[3];
    }
        
    // =======================
    // PLUGIN-SPECIFIC METHODS
    // =======================
    
    /**
     * Returns a map of all registered modules that belong to the given
     * plugin, creating an empty one if there is none yet.
     * 
     * @param plugin The plugin whose modules should be returned.
     * @return The modules the plugin has.
     */
    public static Map<String, PluginModule> getModules(JavaPlugin plugin) {
        if(modulesByPlugin == null) modulesByPlugin = new HashMap<>();
        Map<String, PluginModule> modules = modulesByPlugin.get(plugin);
        if(modules == null) {
            modules = new HashMap<>();
            modulesByPlugin.put(plugin, modules);
        }
        return modules;
    }

    /**
     * Returns a single module belonging to the given plugin.
     *
     * @param plugin The plugin to search.
     * @param name The name of the module.
     * @return The module that matches the name.
     */
    public static PluginModule getModule(JavaPlugin plugin, String name) {
        return getModules(plugin).get(name);
    }
    
    /**
     * Enables all registered modules for the given plugin.
     * 
     * @param plugin The plugin whose modules should be enabled.
     */
    public static void enableAll(JavaPlugin plugin) {
        Map<String, PluginModule> modules = getModules(plugin);
        for(PluginModule module : modules.values()) {
            module.enable();
        }
    }
    
    /**
     * Disables all registered modules for the given plugin.
     * 
     * @param plugin The plugin whose modules should be disabled.
     */
    public static void disableAll(JavaPlugin plugin) {
        Map<String, PluginModule> modules = getModules(plugin);
        for(PluginModule module : modules.values()) {
            module.disable();
        }
    }

    /**
     * Replaces the plugin's registered modules with the given ones and
     * with every module class the class scanner finds in the plugin's
     * module folder.  Nothing is registered if that folder can't be
     * created.
     */
    public static void registerModules(JavaPlugin plugin,
                                       PluginModule... modules) {
        File moduleFolder = new File(plugin.getDataFolder(), strings[10]);
        if(!moduleFolder.exists()) {
            try {
                moduleFolder.mkdir();
            } catch(Exception e) {
                return;
            }
        }
        Map<String, PluginModule> map = getModules(plugin);
        map.clear();
        for(PluginModule module : modules) {
            registerName(module.getClass(), module.defaultName());
            LostSoul.logger
                .info(strings[6] + module.defaultName());
            map.put(module.defaultName(), module);
        }
        List<Class<PluginModule>> moduleClasses = ClassScanner.scan
            (PluginModule.class, PluginModule.class, moduleFolder);
        LostSoul.logger.info(strings[11] + moduleClasses.size()
                                    + strings[2]);
        for(Class<PluginModule> clazz : moduleClasses) {
            try {
                LostSoul.logger
                    .info(strings[4] + clazz.getSimpleName());
                PluginModule module = clazz.getConstructor(Plugin.class)
                    .newInstance(plugin);
                registerName(clazz, module.defaultName());
                map.put(module.defaultName(), module);
            } catch(Throwable t) {
                LostSoul.logger
                    .info(strings[5] + clazz.getSimpleName()
                          + strings[7]);
                t.printStackTrace();
            }
        }
    }
    
    /**
     * Adds the name of a class along with the class itself.
     *
     * @param clazz The class of the module.
     * @param name The name of the module.
     */
    private static void registerName(Class clazz, String name) {
        if(namesByClass == null) namesByClass = new HashMap<>();
        namesByClass.put(clazz, name);
    }

    public static String nameOf(Class clazz) {
        return namesByClass == null ? null : namesByClass.get(clazz);
    }
    
    /**
     * Enables the module by registering it as an event listener and
     * then calling {@link #onEnable onEnable}.  Does nothing if the
     * module has no plugin.  The {@link #disable() disable} function
     * should be overridden to remove any added functionality.
     */
    public void enable() {
        if(plugin == null) return;
        EventRegistrar.unregister(this);
        EventRegistrar.registerListener(this, plugin, getPriorities());
        onEnable();
    }
    
    /**
     * Called by {@link #enable enable} after the module has been
     * registered as a listener.
     */
    protected abstract void onEnable();
    
    /**
     * Disables the module; this removes core functionality added when
     * the module is {@link #enable() enabled}.  Base functionality
     * involves removing the module from the event listeners.
     */
    public void disable() {
        EventRegistrar.unregister(this);
    }
    
    /**
     * Reloads the configuration file.
     */
    public void reloadConfig() {
        config = loadConfig(plugin, getClass());
    }
    
    /**
     * Loads the configuration file associated with the given class by
     * extracting it if necessary and then loading it up in memory.
     * Returns {@code null} if the class is {@code null} or the file
     * can't be found.
     */
    private FileConfiguration loadConfig(Plugin plugin, Class clazz) {
        FileConfiguration config = null;
        if(clazz != null) {
            String name = defaultName() + strings[9];
            File dataFolder = new File(plugin.getDataFolder(), strings[12]);
            if(!dataFolder.exists()) {
                try {
                    dataFolder.mkdir();
                } catch(Throwable t) {}
            }
            File configFile = new File(dataFolder, name);
            if(configFile == null || !configFile.exists()) {
                try {
                    ResourceUtils.extractResource(clazz, dataFolder, name, name, false);
                    configFile = new File(dataFolder, name);
                } catch(Throwable t) {}
            }
            if(configFile != null && configFile.exists()) {
                config = YamlConfiguration.loadConfiguration(configFile);
            }
        }
        return config;
    }
    
    // ================
    //      EVENTS
    // ================
    
    /**
     * Executes when a command is executed.  The default implementation
     * does nothing and returns {@code true}.
     * 
     * @param sender The sender of the command.
     * @param command A reference to the command sent.
     * @param label The name of the command as sent, whether it's an
     * alias or not.
     * @param args The arguments that the command has.
     */
    public boolean onCommand(CommandSender sender, Command command, 
                             String label, String[] args) {
        return true;
    }
    
    // ==================
    //   UTILITY METHODS
    // ==================
    
    /**
     * Returns the simple name of the class that declares this method.
     *
     * @return The simple name of the declaring class.
     */
    public final String moduleName() {
        return new Object(){}.getClass().getEnclosingClass()
            .getSimpleName();
    }

    public Map<String, EventPriority> getPriorities() {
        if(priorities == null) priorities = new HashMap<>();
        return priorities;
    }
    
    public Map<String, EventPriority> addPriority(String key, EventPriority priority) {
        Checks.checkNotNull(key, strings[1]);
        Checks.checkNotNull(priority, strings[8]);
        Map<String, EventPriority> priorities = getPriorities();
        priorities.put(key, priority);
        return priorities;
    }
    
    @Override
    public Map<String, EventPriority> removePriority(String key) {
        Checks.checkNotNull(key, strings[0]);
        Map<String, EventPriority> priorities = getPriorities();
        priorities.remove(key);
        return priorities;
    }

    @Override
    public Map<String, EventPriority> getAll() {
        return getPriorities();
    }

    @Override
    public Map<String, EventPriority> setPriority(String key, EventPriority priority) {
        return addPriority(key, priority);
    }

    private static final String[] strings;

    // Decodes the XOR-masked string table when the class is loaded.
    static {
        String[] decoded = new String[13];
        int count = 0;
        String encoded = "_(:\0064\005Vd26R=WTn9\177E%\031\030\177`=Cd\031Jg,\036_(:\0064\005Vd26R=WTn9\177E%\031\030\177`=Cd\031Jg,%+-0B1\033Z+#3G7\004Zx`6Hd\003Wn`2I \002Sn3\177@+\033[n2\006f/;S(\022\017G/>B-\031X+-0B1\033Z+\007F/;S(\022\037\023Y%8O7\003Zy)1Ad\032Po53Cd";
        int encodedLength = "_(:\0064\005Vd26R=WTn9\177E%\031\030\177`=Cd\031Jg,\036_(:\0064\005Vd26R=WTn9\177E%\031\030\177`=Cd\031Jg,%+-0B1\033Z+#3G7\004Zx`6Hd\003Wn`2I \002Sn3\177@+\033[n2\006f/;S(\022\017G/>B-\031X+-0B1\033Z+\007F/;S(\022\037\023Y%8O7\003Zy)1Ad\032Po53Cd"
                .length();
        char partLength = '\u001e';
        int position = -1;
        decode: while (true) {
            position++;
            String part = encoded.substring(position, position + partLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = part.toCharArray();
                int length = chars.length;
                int index = 0;
                int end = length;
                char[] target = chars;
                int checkEnd;
                if (length <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (end <= index) {
                            String value = new String(target).intern();
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += partLength) < encodedLength) {
                                        partLength = encoded.charAt(position);
                                        break;
                                    }
                                    strings = decoded;
                                    break decode;
                                default:
                                    decoded[count++] = value;
                                    if ((position += partLength) < encodedLength) {
                                        partLength = encoded.charAt(position);
                                        continue decode;
                                    }
                                    encoded = "+7>Ud\031P\177`3I%\023Zo`wU!\022\037i%3I3^ _(:\006!\001Ze4\177V6\036Py)+_d\024^eg+\006&\022\037e53J\004%92J\007f/;S(\022L\006M/*H W\007h/1@-\020L";
                                    encodedLength = "+7>Ud\031P\177`3I%\023Zo`wU!\022\037i%3I3^ _(:\006!\001Ze4\177V6\036Py)+_d\024^eg+\006&\022\037e53J\004%92J\007f/;S(\022L\006M/*H W\007h/1@-\020L"
                                            .length();
                                    partLength = '\u001b';
                                    position = -1;
                                    break;
                            }
                            position++;
                            part = encoded.substring(position, position + partLength);
                            mode = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    char[] work = target;
                    int slot = index;
                    while (true) {
                        char current = work[slot];
                        int key;
                        switch (index % 7) {
                            case 0:
                                key = 11;
                                break;
                            case 1:
                                key = 64;
                                break;
                            case 2:
                                key = 95;
                                break;
                            case 3:
                                key = 38;
                                break;
                            case 4:
                                key = 68;
                                break;
                            case 5:
                                key = 119;
                                break;
                            default:
                                key = 63;
                                break;
                        }
                        work[slot] = (char) (current ^ key);
                        index++;
                        if (end != 0) {
                            checkEnd = 1;
                            break;
                        }
                        work = target;
                        slot = end;
                    }
                }
            }
        }
    }
}
