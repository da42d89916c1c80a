/*
 * Drives /lostsoul from the console through the plug-in manager and from players through the
 * command's execute. It checks help filtered by permission, debug switching limited to ops and the
 * console, reloading of the config file, and the line logged on disable.
 */
package com.lanvavan.lostsoul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import com.lanvavan.lostsoul.TestServer.TestConsole;
import com.lanvavan.lostsoul.TestServer.TestPlayer;

class LostSoulTest extends TestServer {

	/**
	 * The help expected from the plug-in's own config; a sender without lostsoul.reload sees only
	 * the first two lines.
	 */
	private static final List<String> HELP = List.of("\u00a7e/lostsoul help \u00a77- shows this help (LostSoul 1.0)",
			"\u00a7e/lostsoul debug true|false \u00a77- turns debug logging on or off",
			"\u00a7e/lostsoul reload \u00a77- reloads this config");

	private List<String> run(TestConsole console, String line) {
		Bukkit.getPluginManager().dispatchCommand(console, line);
		return console.messages;
	}

	private List<String> run(TestPlayer player, String... args) {
		plugin.getCommand("lostsoul").execute(player, "lostsoul", args);
		// Both helpers return the sender's whole message list, so a second call on the same player
		// also shows what the first one sent.
		return player.messages;
	}

	@Test
	void startsAnswersAndLogsItsDisableLine() throws Exception {
		plugin = TestServer.start(plugins.toFile());
		assertTrue(Files.isRegularFile(plugins.resolve("LostSoul/config.yml")));
		assertTrue(Files.isDirectory(plugins.resolve("LostSoul/modules")));
		assertEquals(HELP, run(new TestConsole(), "lostsoul"));

		Bukkit.getPluginManager().disablePlugin(plugin);
		// Cleared so the after-each step doesn't disable the plug-in a second time.
		plugin = null;
		String last = TestServer.log.get(TestServer.log.size() - 1);
		assertTrue(last.startsWith("LostSoul") && last.contains("1.0"), last);
	}

	@Test
	void helpShowsAnEntryOnlyToASenderWithItsPermission() throws Exception {
		plugin = TestServer.start(plugins.toFile());
		assertEquals(HELP.subList(0, 2), run(new TestPlayer(false), "help"));
		// With no arguments the command is expected to answer as help does.
		assertEquals(HELP, run(new TestPlayer(false, "lostsoul.reload")));
	}

	@Test
	void helpWithoutItsSectionSendsTheBuiltInLine() throws Exception {
		Files.createDirectories(plugins.resolve("LostSoul"));
		Files.writeString(plugins.resolve("LostSoul/config.yml"), "messages: {}\n");
		plugin = TestServer.start(plugins.toFile());
		List<String> lines = run(new TestConsole(), "lostsoul help");
		assertEquals(1, lines.size());
		assertTrue(lines.get(0).contains("1.0"), lines.get(0));
	}

	@Test
	void debugIsSetByAnOpOrTheConsoleOnly() throws Exception {
		plugin = TestServer.start(plugins.toFile());
		// LostSoul.debug is static and outlives a test, so it is set true here before a non-op is
		// shown unable to clear it.
		run(new TestConsole(), "lostsoul debug true");
		assertTrue(LostSoul.debug);
		assertTrue(TestServer.log.get(TestServer.log.size() - 1).endsWith("true"));
		run(new TestPlayer(false), "debug", "false");
		assertTrue(LostSoul.debug);
		run(new TestPlayer(true), "debug", "false");
		assertFalse(LostSoul.debug);
	}

	@Test
	void reloadReadsTheFileAgainAndSendsItsMessage() throws Exception {
		plugin = TestServer.start(plugins.toFile());
		File config = new File(plugin.getDataFolder(), "config.yml");
		Files.writeString(config.toPath(), "help-entries:\n  only:\n    message: '&aedited'\n");

		TestPlayer refused = new TestPlayer(false);
		// Without a reload the edited file is not read: the refused player gets no reply and still
		// sees the old help.
		assertEquals(List.of(), run(refused, "reload"));
		assertEquals(HELP.subList(0, 2), run(refused, "help"));

		TestPlayer allowed = new TestPlayer(false, "lostsoul.reload");
		List<String> sent = run(allowed, "reload");
		assertEquals(1, sent.size());
		assertFalse(sent.get(0).isEmpty());
		// The reloaded file has no messages section, so the reply can't be the text that the
		// earlier config held.
		assertFalse(sent.get(0).equals("\u00a7aLostSoul config reloaded."), "the message of the config, which is gone");
		assertEquals(List.of("\u00a7aedited"), run(new TestConsole(), "lostsoul"));

		Files.writeString(config.toPath(), "messages:\n  reload: '&bdone'\n");
		// Rewriting the file again shows that the reload reply is read from the freshly loaded
		// config.
		assertEquals(List.of("\u00a7bdone"), run(new TestConsole(), "lostsoul reload"));
	}
}
