/*
 * Exercises the plug-in's helpers: the logger's hand-off to log4j, copying resources out of a
 * module jar, reading, colouring and sending configured messages, the PriorityProvider maps, and
 * news sent after a delay. Tests that need the plug-in assign it to the inherited plugin field so
 * that the shared after-each step disables it. They write any config into the temporary plugins
 * folder before start, so it is read on enable.
 */
package com.lanvavan.lostsoul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventPriority;
import org.junit.jupiter.api.Test;

import com.lanvavan.lostsoul.TestServer.TestPlayer;
import com.lanvavan.lostsoul.events.handler.PriorityProvider;
import com.lanvavan.lostsoul.files.ResourceUtils;
import com.lanvavan.lostsoul.logging.LoggerFactory;
import com.lanvavan.lostsoul.messages.ConfiguredMessages;
import com.lanvavan.lostsoul.modules.PluginModule;

class HelpersTest extends TestServer {

	/**
	 * A log4j appender on the root logger collects what a LoggerFactory logger produces. SEVERE is
	 * expected to arrive as ERROR with the same throwable, and INFO as INFO.
	 */
	@Test
	void loggerRecordsReachLog4jFormattedWithLevelTextNameAndMessage() {
		List<LogEvent> events = new ArrayList<LogEvent>();
		AbstractAppender appender = new AbstractAppender("test", null, null, true, Property.EMPTY_ARRAY) {
			public void append(LogEvent event) {
				// Keeps an immutable copy, since log4j may reuse the event object once append
				// returns.
				events.add(event.toImmutable());
			}
		};
		appender.start();
		LoggerConfig root = LoggerContext.getContext(false).getConfiguration().getRootLogger();
		root.addAppender(appender, null, null);
		Logger logger = LoggerFactory.createLogger("helpers");
		IllegalStateException cause = new IllegalStateException();
		logger.log(Level.SEVERE, "broke", cause);
		logger.info("fine");
		// Detached before the assertions, so a failing assertion can't leave the appender on the
		// shared root logger for later tests.
		root.removeAppender("test");

		assertEquals(org.apache.logging.log4j.Level.ERROR, events.get(0).getLevel());
		assertSame(cause, events.get(0).getThrown());
		assertEquals(org.apache.logging.log4j.Level.INFO, events.get(1).getLevel());
		String severe = events.get(0).getMessage().getFormattedMessage();
		String info = events.get(1).getMessage().getFormattedMessage();
		assertTrue(severe.contains("helpers") && severe.contains("broke"), severe);
		assertTrue(info.contains("helpers") && info.contains("fine"), info);
		// The text ahead of the logger's name must differ between the SEVERE and INFO lines, so
		// the level's own text is part of the formatted message.
		assertNotEquals(severe.substring(0, severe.indexOf("helpers")), info.substring(0, info.indexOf("helpers")));
	}

	/**
	 * Loads the module class through a loader of its own over the built jar, so resources are
	 * looked up in that jar; the loader is closed before the plain folder copy at the end.
	 */
	@Test
	void resourcesComeOutOfTheJarOfTheClass() throws Exception {
		Path jar = plugins.resolve("sample.jar");
		TestServer.writeModuleJar(jar);
		File out = plugins.resolve("out").toFile();
		Path yml = out.toPath().resolve("sample.yml");
		Path copy = out.toPath().resolve("copy.yml");
		out.mkdir();
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL() }, getClass().getClassLoader())) {
			Class<?> clazz = loader.loadClass("sample.SampleModule");

			ResourceUtils.extractJarEntries(clazz, out, ".yml", false);
			assertEquals("greeting: hello\n", Files.readString(yml));
			Files.writeString(yml, "mine");
			// With replace false an edited file stays. With replace true, names given after the
			// suffix are expected to be left alone, so sample.yml keeps "mine" until the call with
			// no names overwrites it.
			ResourceUtils.extractJarEntries(clazz, out, ".yml", false);
			ResourceUtils.extractJarEntries(clazz, out, ".yml", true, "sample.yml");
			assertEquals("mine", Files.readString(yml));
			ResourceUtils.extractJarEntries(clazz, out, ".yml", true);
			assertEquals("greeting: hello\n", Files.readString(yml));
			assertThrows(IllegalArgumentException.class, () -> ResourceUtils.extractJarEntries(clazz, out, "", true));

			try (InputStream stream = ResourceUtils.getResourceStream(clazz, "sample.yml")) {
				assertEquals("greeting: hello\n", new String(stream.readAllBytes()));
			}
			assertNull(ResourceUtils.getResourceStream(clazz, "missing.yml"));

			// extractResource copies one entry under a new name and follows the same replace rule;
			// an empty or missing source name throws IllegalArgumentException.
			ResourceUtils.extractResource(clazz, out, "sample.yml", "copy.yml", false);
			assertEquals("greeting: hello\n", Files.readString(copy));
			Files.writeString(copy, "mine");
			ResourceUtils.extractResource(clazz, out, "sample.yml", "copy.yml", false);
			assertEquals("mine", Files.readString(copy));
			ResourceUtils.extractResource(clazz, out, "sample.yml", "copy.yml", true);
			assertEquals("greeting: hello\n", Files.readString(copy));
			assertThrows(IllegalArgumentException.class, () -> ResourceUtils.extractResource(clazz, out, "", "x.yml", true));
			assertThrows(IllegalArgumentException.class, () -> ResourceUtils.extractResource(clazz, out, "missing.yml", "x.yml", true));
		}

		Files.createDirectories(out.toPath().resolve("sub"));
		Files.writeString(out.toPath().resolve("sub/deep.txt"), "deep");
		Files.createDirectories(plugins.resolve("tree"));
		// Expected to copy the nested sub folder as well as the files at the top.
		ResourceUtils.copyDirectory(out.toString(), plugins.resolve("tree").toString(), false);
		assertEquals("deep", Files.readString(plugins.resolve("tree/sub/deep.txt")));
		assertEquals("greeting: hello\n", Files.readString(plugins.resolve("tree/copy.yml")));
	}

	@Test
	void configuredMessagesReadTranslateReplaceAndSend() throws Exception {
		Files.createDirectories(plugins.resolve("LostSoul"));
		Files.writeString(plugins.resolve("LostSoul/config.yml"), "messages:\n  greet: '&aHello #!'\n"
				+ "texts:\n  title:\n    text: '&bTitle'\nlist: ['&ca', b]\nsingle: '&cone'\n");
		plugin = start(plugins.toFile());
		ConfiguredMessages messages = plugin.settings;
		FileConfiguration config = plugin.getConfig();
		// Each & colour code is expected to come back as the section sign, and a key absent from
		// the file gives its default, translated the same way.
		assertEquals("\u00a7aHello #!", messages.getMessage("greet", "x"));
		assertEquals("\u00a7cdefault", messages.getMessage("none", "&cdefault"));
		assertEquals("\u00a7bTitle", messages.getText("title", null));
		assertEquals("\u00a77given", messages.getText("none", "&7given"));
		assertFalse(messages.getText("none", "").isEmpty());

		TestPlayer player = new TestPlayer(false, "lostsoul.color");
		// "&aHello #!" sent with "#world" is expected to arrive as "§aHello world!"; a missing key
		// sends nothing and sendIfNotEmpty drops the empty string, so the player keeps two lines.
		messages.sendMessage(player, "greet", "#world");
		messages.sendMessage(player, "none");
		ConfiguredMessages.sendIfNotEmpty(player, "");
		ConfiguredMessages.sendIfNotEmpty(player, "sent");
		assertEquals(List.of("\u00a7aHello world!", "sent"), player.messages);
		// The player holds lostsoul.color in lower case, yet the mixed-case name still gives AQUA;
		// an op without that permission gets GRAY.
		assertEquals(ChatColor.AQUA, messages.getColor(player, "LostSoul.Color"));
		assertEquals(ChatColor.GRAY, messages.getColor(new TestPlayer(true), "lostsoul.color"));

		// Raw strings come back untranslated, and a lone string becomes a one-item list. A missing
		// key gives the trailing defaults or an empty list, and a missing string with a null
		// default stays null.
		assertEquals(List.of("&ca", "b"), ConfiguredMessages.getStringList(config, "list"));
		assertEquals(List.of("&cone"), ConfiguredMessages.getStringList(config, "single"));
		assertEquals(List.of("d"), ConfiguredMessages.getStringList(config, "none", "d"));
		assertEquals(List.of(), ConfiguredMessages.getStringList(config, "none"));
		assertEquals(List.of("\u00a7ca", "b"), ConfiguredMessages.getTranslatedList(config, "list"));
		assertEquals("\u00a7cone", ConfiguredMessages.getTranslatedString((ConfigurationSection) config, "single", null));
		assertNull(ConfiguredMessages.getTranslatedString((ConfigurationSection) config, "none", null));
	}

	@Test
	void priorityMapsKeepKeysAndRejectNulls() throws Exception {
		plugin = start(plugins.toFile());
		PluginModule module = new PluginModule(plugin) {
			protected void onEnable() {
			}
		};
		// The plug-in's settings and a bare module share one contract: setPriority returns a map
		// holding the new entry, and removing that key leaves it empty.
		for (PriorityProvider provider : new PriorityProvider[] { plugin.settings, module }) {
			assertEquals(EventPriority.HIGH, provider.setPriority("key", EventPriority.HIGH).get("key"));
			assertTrue(provider.removePriority("key").isEmpty());
			assertTrue(provider.getAll().isEmpty());
			assertThrows(IllegalArgumentException.class, () -> provider.setPriority(null, EventPriority.LOW));
			assertThrows(IllegalArgumentException.class, () -> provider.setPriority("key", null));
			assertThrows(IllegalArgumentException.class, () -> provider.removePriority(null));
		}
	}

	/**
	 * Uses messages whose loadConfig keeps nothing; nothing may be sent at once, then one level-up
	 * sound and two news lines are expected.
	 */
	@Test
	void newsIsSentAfterTheDelayWithASoundForAPlayer() throws Exception {
		plugin = start(plugins.toFile());
		ConfiguredMessages messages = new ConfiguredMessages(plugin, plugin.getConfig()) {
			protected void loadConfig(FileConfiguration configIn) {
			}
		};
		TestPlayer player = new TestPlayer(false);
		messages.showNewsDelayed(player, 2);
		assertTrue(player.messages.isEmpty());
		// Polls at most 100 times 20 ms, two seconds in all, and stops as soon as both lines have
		// arrived.
		for (int wait = 0; wait < 100 && player.messages.size() < 2; wait++) {
			Thread.sleep(20);
		}
		assertEquals(List.of(Sound.ENTITY_PLAYER_LEVELUP), player.sounds);
		assertEquals(List.of("\u00a7aFirst news", "Second news"), player.messages);
	}
}
