/*
 * Checks module loading end to end. A jar in LostSoul/modules, next to a file that is not a jar,
 * should give a module named sample, with its config copied into LostSoul/configs, events handled
 * in priority order and commands forwarded until the plug-in is disabled. The broken module and
 * the handler with wrong parameters are each logged. A second test checks ClassScanner's
 * reflection lookups.
 */
package com.lanvavan.lostsoul.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.jupiter.api.Test;

import com.lanvavan.lostsoul.TestServer;
import com.lanvavan.lostsoul.TestServer.TestConsole;
import com.lanvavan.lostsoul.core.framework.scan.ClassScanner;
import com.lanvavan.lostsoul.events.handler.EventRegistrar;

class ModulesTest extends TestServer {

	private static List<String> logged(String prefix) {
		// The captured log lines that start with the prefix, in the order they were logged.
		return TestServer.log.stream().filter(line -> line.startsWith(prefix)).collect(Collectors.toList());
	}

	@Test
	void aModuleJarIsLoadedWithItsConfigGetsEventsAndCommandsUntilDisabled() throws Exception {
		TestServer.writeModuleJar(plugins.resolve("LostSoul/modules/sample.jar"));
		Files.writeString(plugins.resolve("LostSoul/modules/notes.txt"), "not a jar");
		plugin = TestServer.start(plugins.toFile());
		PluginManager manager = Bukkit.getPluginManager();

		PluginModule module = PluginModule.getModule(plugin, "sample");
		assertNotNull(module);
		assertEquals("sample", PluginModule.nameOf(module.getClass()));
		assertTrue(Files.isRegularFile(plugins.resolve("LostSoul/configs/sample.yml")));
		assertEquals(List.of("sample enabled, greeting hello"), logged("sample enabled"));
		assertEquals(1, logged("Module BrokenModule").size(), "the broken module is logged");
		assertTrue(TestServer.log.stream().anyMatch(line -> line.contains("wrong(")), "the handler with wrong parameters is logged");
		assertEquals(3, EventRegistrar.findEventTypes(module.getClass()).size());

		manager.callEvent(new ServerCommandEvent(new TestConsole(), "hi"));
		// The handler given its priority by @EventMeta is expected to log before the other one.
		assertEquals(List.of("early hi", "late hi"), TestServer.log.stream()
				.filter(line -> line.endsWith(" hi")).collect(Collectors.toList()), "@EventMeta's priority runs first");

		manager.dispatchCommand(new TestConsole(), "lostsoul debug false");
		manager.dispatchCommand(new TestConsole(), "lostsoul anything");
		assertEquals(List.of("command debug false", "command anything"), logged("command"));

		manager.disablePlugin(plugin);
		// Cleared so the after-each step doesn't disable again; after disabling, the module's
		// handler must no longer see events.
		plugin = null;
		manager.callEvent(new ServerCommandEvent(new TestConsole(), "gone"));
		assertEquals(List.of(), logged("early gone"));
	}

	/**
	 * The private field sits in the superclass, so findField has to walk up from Derived to reach
	 * it.
	 */
	static class Base {
		@SuppressWarnings("unused")
		private String hidden = "found";
	}

	static class Derived extends Base {
		/**
		 * Private, so newInstance works only because findConstructor made it accessible.
		 */
		private Derived(String name) {
		}
	}

	@Test
	void findsFieldsAndConstructorsOrGivesNull() throws Exception {
		assertEquals("found", ClassScanner.findField(Derived.class, "hidden", true).get(new Derived("x")));
		// Asked with accessible false, the field is still found; it is just not opened.
		assertNotNull(ClassScanner.findField(JavaPluginLoader.class, "pluginParentTimer", false));
		assertNull(ClassScanner.findField(Derived.class, "missing", true));
		assertNotNull(ClassScanner.findConstructor(Derived.class, new Class[] { String.class }).newInstance("x"));
		// Parameter types must match exactly, so asking with Integer finds no String constructor
		// and gives null.
		assertNull(ClassScanner.findConstructor(Derived.class, new Class[] { Integer.class }));
	}
}
