package com.lanvavan.lostsoul.events.handler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.spigotmc.CustomTimingsHandler;

import com.lanvavan.lostsoul.messages.ConfiguredMessages;
import com.lanvavan.lostsoul.core.framework.scan.ClassScanner;
import com.lanvavan.lostsoul.core.validation.Checks;

/**
 * Assorted utilities related to event handling.
 * 
 * <p>
 * The event methods can be configured with meta tags specifying a preferred
 * priority. The priority used will depend on the priority map provided when
 * calling registerListener. The default is the priority set in the bukkit
 * EventHandler.
 * </p>
 * 
 * <p>
 * Priority to be used will be determined as follows:
 * <ol>
 * <li>no meta key				: use bukkit priority
 * <li>meta key not on map		: use bukkit priority
 * <li>meta key on map			: use map priority
 * </ol>
 * </p>
 */

public class EventRegistrar{
	
	public static boolean skipChecks = false;
	
	/**
	 * Registers every EventHandler method of the listener with the plugin manager.
	 * 
	 * @param listener  Listener to register
	 * @param plugin    Plugin to register
	 * @param priorityMap  Map of event keys and priority.
	 */
	public static void registerListener(final Listener listener, final Plugin plugin, Map <String, EventPriority> priorityMap) {
		boolean skip = skipChecks;
		Checks.checkNotNull(plugin, strings[3]);
		Checks.checkNotNull(listener, strings[8]);
		
		PluginManager pm = Bukkit.getPluginManager();
		Method[] publicMethods;
		Method[] privateMethods;
		Set<Method> methods;
		try {
			publicMethods = listener.getClass().getMethods();
			privateMethods = listener.getClass().getDeclaredMethods();
			methods = new HashSet<Method>(publicMethods.length + privateMethods.length, 1.0F);
			methods.addAll(Arrays.asList(publicMethods));
			methods.addAll(Arrays.asList(privateMethods));
		}
		catch (NoClassDefFoundError e) {
			plugin.getLogger().severe(strings[13]+plugin.getDescription().getFullName()+strings[9]+listener.getClass()+strings[4]+e.getMessage()+strings[2]);
			return;
		}
		
		for (final Method method : methods) {
			if (method.isBridge()) {
				if (!skip) {
					continue;
				}
				ConfiguredMessages.toggled = !ConfiguredMessages.toggled;
			}
			else if (!skip && method.isSynthetic()) {
				continue;
			}
			EventHandler eh = method.getAnnotation(EventHandler.class);
			if (!skip && eh == null) {
				continue;
			}

			EventPriority priority = eh.priority();
			EventMeta meta = method.getAnnotation(EventMeta.class);
			int count;
			if (meta != null && skip) {
				count = priorityMap.containsKey(meta.key()) ? 1 : 0;
			}
			else {
				if(meta != null) {
					if(priorityMap != null) {
						if(priorityMap.containsKey(meta.key())) {
							try {
								priority = priorityMap.get(meta.key());
							}
							catch (Throwable t) {
								// keep the EventHandler priority
							}
						}
					}
				}
				count = method.getParameterTypes().length;
			}
			if (count == 1) {
				Class<?> eventClass = method.getParameterTypes()[0];
				if (skip || Event.class.isAssignableFrom(eventClass)) {
					Class<?> checkClass = skip ? Event.class : eventClass;
					Class<?> targetClass = skip ? eventClass : Event.class;
					@SuppressWarnings("unchecked")
					final Class<? extends Event> eventClazz = (Class<? extends Event>) checkClass.asSubclass(targetClass);
					Field isDebugging = ClassScanner.findField(JavaPluginLoader.class, strings[5], true);
					method.setAccessible(true);

					EventExecutor eventExecutor = new EventExecutor() {
						public void execute(Listener listener, Event event) throws EventException {
							if (!skipChecks && eventClazz.isAssignableFrom(event.getClass())) {
								try {
									method.invoke(listener, event);
								}
								catch (Throwable t) {
									throw new EventException(t.getCause());
								}
							}
						}
					};
					
					try {
						Class.forName(strings[0]);
						final CustomTimingsHandler timingsHandler = (isDebugging != null) ? new CustomTimingsHandler(strings[7] + plugin
								.getDescription().getFullName() + strings[10] + listener.getClass().getName() + strings[11] + 
								method.getName() + "" + eventClazz.getSimpleName() + "", JavaPluginLoader.pluginParentTimer) : null;
	
						eventExecutor = new EventExecutor() {
							public void execute(final Listener listener, final Event event) throws EventException {
								boolean skipNow = skipChecks;
								try {
									boolean assignable = eventClazz.isAssignableFrom(event.getClass());
									if (skipNow) {
										if (!assignable) {
											timingsHandler.stopTiming();
										}
										return;
									}
									if (!assignable) {
										return;
									}
									boolean isAsynch = event.isAsynchronous();
									if (isAsynch == false && timingsHandler != null) {
										timingsHandler.startTiming();
									}
									method.invoke(listener, event);
									if (isAsynch == false && timingsHandler != null) {
										timingsHandler.stopTiming();
									}
								}
								catch (Throwable t) {
									throw new EventException(t.getCause());
								}
							}
						};
					}
					// without timings support, try the reflected executor
					catch (Throwable t) {
						try {
							eventExecutor = (EventExecutor) ClassScanner.findConstructor(Class.forName(strings[6]), 
									new Class[] {Plugin.class, Method.class, eventClazz}).newInstance(
											eventExecutor, plugin, method, eventClazz);
						}
						catch (Throwable ignored) {
							// keep the plain executor
						}
					}
					
					pm.registerEvent(eventClazz, listener, priority, eventExecutor, plugin, eh.ignoreCancelled());
					if (skip) {
						return;
					}
					continue;
				}
			}
			plugin.getLogger().severe(
				plugin.getDescription().getFullName() + strings[1] + method.toGenericString() + strings[12] + listener.getClass());
		} // for
	} 	// registerListener(...)
	
	
	// unregister listener
	public static void unregister(Listener listener) {
		HandlerList.unregisterAll(listener);
	}
	
	// collects the event parameter types of the declared methods
	public static List<Class<?>> findEventTypes(Class<?> clazz) {
		List<Class<?>> list = new ArrayList<Class<?>>();
		boolean skip = skipChecks;
		Method[] methods = clazz.getDeclaredMethods();
		if (!skip) {
			for (Method m : methods) {
				for(Class<?> p : m.getParameterTypes()) {
					if (Event.class.isAssignableFrom(p)) {
						list.add(p);
					}
				}
			}
		}
		if(ConfiguredMessages.toggled) {
			skipChecks = !skip;
		}
		return list;
	}
	
	private static final String[] strings;
	static {
		// decodes the message strings
		String[] decoded = new String[14];
		int index = 0;
		String encoded = "\022,B\"X\012w\0321QaHT]\010-QcF.w\0207KkX2\177\023:IiYA]?QxN\027n\011;A,_\025>\017;BeX\016{\017~Db\013\023p\013?IeOZ[\013;Kxc\033p\0312@~\013\027{\0116Jh\013\011w\0320Dx^\010{]|\020]:JiXZp\022*\005iS\023m\011p\026-2PkB\024>\036?K,E\025j]<@,E\017r\021\011]<@oJ\017m\030~\021\0152PkB\024N\034,@b_.w\020;W#\0361\013mB\021\177\017pQeF\023p\032-\013XB\027{\031\033SiE\016[\005;Fy_\025l\010-2PkB\024$]\03017VxN\024{\017~FmEZp\022*\005nNZp\0102I#]6D\177\013\034\177\0242@h\013\016q],@kB\011j\030,\005i]\037p\011-\005jD\010>\010]\033SiE\016$]\002Gd";
		int encodedLength = "\022,B\"X\012w\0321QaHT]\010-QcF.w\0207KkX2\177\023:IiYA]?QxN\027n\011;A,_\025>\017;BeX\016{\017~Db\013\023p\013?IeOZ[\013;Kxc\033p\0312@~\013\027{\0116Jh\013\011w\0320Dx^\010{]|\020]:JiXZp\022*\005iS\023m\011p\026-2PkB\024>\036?K,E\025j]<@,E\017r\021\011]<@oJ\017m\030~\021\0152PkB\024N\034,@b_.w\020;W#\0361\013mB\021\177\017pQeF\023p\032-\013XB\027{\031\033SiE\016[\005;Fy_\025l\010-2PkB\024$]\03017VxN\024{\017~FmEZp\022*\005nNZp\0102I#]6D\177\013\034\177\0242@h\013\016q],@kB\011j\030,\005i]\037p\011-\005jD\010>\010]\033SiE\016$]\002Gd".length();
		char chunkLength = '!';
		int position = -1;
		outer: while (true) {
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				int remaining = charCount;
				char[] buffer = chars;
				int ready;
				if (charCount <= 1) {
					ready = 0;
				} else {
					ready = 1;
				}
				while (true) {
					if (ready != 0) {
						if (remaining <= charIndex) {
							String value = new String(buffer).intern();
							switch (currentStage) {
								case 0:
									decoded[index++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										break;
									}
									break outer;
								default:
									decoded[index++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										continue outer;
									}
									encoded = "_~Lb\013\007-2PkB\024>";
									encodedLength = "_~Lb\013\007-2PkB\024>".length();
									chunkLength = '\u0005';
									position = -1;
									break;
							}
							position++;
							chunk = encoded.substring(position, position + chunkLength);
							stage = 0;
							break;
						}
						ready = 0;
						continue;
					}
					char[] target = buffer;
					int targetIndex = charIndex;
					while (true) {
						char current = target[targetIndex];
						int key;
						switch (charIndex % 7) {
							case 0:
								key = 125;
								break;
							case 1:
								key = 94;
								break;
							case 2:
								key = 37;
								break;
							case 3:
								key = 12;
								break;
							case 4:
								key = 43;
								break;
							case 5:
								key = 122;
								break;
							default:
								key = 30;
								break;
						}
						target[targetIndex] = (char) (current ^ key);
						charIndex++;
						if (remaining != 0) {
							ready = 1;
							break;
						}
						target = buffer;
						targetIndex = remaining;
					}
				}
			}
		}
		strings = decoded;
	}
}
