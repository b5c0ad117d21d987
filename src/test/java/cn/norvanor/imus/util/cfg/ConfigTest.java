/*
 * Checks ConfigManager's shared default config, read from config.properties on the class path,
 * including from a directory whose path holds a space. It also checks that PropertiesConfig
 * reloads a changed file, tells its listeners, and treats a missing file as empty.
 */
package cn.norvanor.imus.util.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.junit.Test;

public class ConfigTest {

	@Test
	public void defaultConfigReadsConfigPropertiesWithDefaults() {
		Config cfg = ConfigManager.getDefaultConfig();
		// The default config is created once and returned again.
		assertSame(cfg, ConfigManager.getDefaultConfig());
		// config.properties sets this to 10, so the default 3 is not used.
		assertEquals(10, cfg.getInt("anonymous.username.minlen", 3));
		assertEquals("imus", cfg.get("db.name"));
		// db.name is imus, not a number, so getInt falls back to the default 3.
		assertEquals(3, cfg.getInt("db.name", 3));
		assertEquals(5L, cfg.getLong("no.such.key", 5L));
		assertNull(cfg.get("no.such.key"));
		// Without a default, a missing key reads as 0.
		assertEquals(0, cfg.getInt("no.such.key"));
		assertTrue(cfg.getBool("no.such.key", true));
		// A value other than true reads as false.
		assertFalse(cfg.getBool("db.name"));
	}

	@Test
	public void classPathConfigIsFoundUnderAPathWithSpaces() throws Exception {
		File dir = Files.createTempDirectory("imus conf").toFile();
		dir.deleteOnExit();
		File file = new File(dir, "config.properties");
		file.deleteOnExit();
		Files.write(file.toPath(), "db.name=spaced\n".getBytes(StandardCharsets.ISO_8859_1));
		// The parent is the system loader's parent, so ConfigManager and log4j load anew from the
		// listed locations and find the temp directory's config.properties.
		URLClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL(),
				ConfigManager.class.getProtectionDomain().getCodeSource().getLocation(),
				Logger.class.getProtectionDomain().getCodeSource().getLocation() },
				ClassLoader.getSystemClassLoader().getParent());
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// Set only for the call, so a lookup through the context class loader sees the temp
		// directory, then restored at once.
		Thread.currentThread().setContextClassLoader(loader);
		// Called by reflection because this ConfigManager is a different class from the one the
		// test was compiled against.
		Object cfg = loader.loadClass(ConfigManager.class.getName()).getMethod("getDefaultConfig").invoke(null);
		Thread.currentThread().setContextClassLoader(old);
		assertEquals("spaced", cfg.getClass().getMethod("get", String.class).invoke(cfg, "db.name"));
		loader.close();
	}

	@Test
	public void changedFileIsReloadedAndHandedToListeners() throws Exception {
		File file = File.createTempFile("imus", ".properties");
		file.deleteOnExit();
		Files.write(file.toPath(), "a=1\nflag=true\n".getBytes(StandardCharsets.ISO_8859_1));
		Config cfg = new PropertiesConfig(file.getPath(), 100);
		assertEquals(1, cfg.getInt("a"));
		assertTrue(cfg.getBool("flag"));
		BlockingQueue<Config> reloaded = new ArrayBlockingQueue<Config>(10);
		cfg.registerListener(reloaded::add);

		Files.write(file.toPath(), "a=2\n".getBytes(StandardCharsets.ISO_8859_1));
		// Moves the modification time 2 seconds on, so the change is noticed even when the rewrite
		// lands within the same timestamp.
		file.setLastModified(file.lastModified() + 2000);
		// Listeners get the reloaded Config itself.
		assertSame(cfg, reloaded.poll(5, TimeUnit.SECONDS));
		assertEquals(2L, cfg.getLong("a"));
		// flag is gone from the new file and reads false, so a reload replaces the old values
		// rather than merging them.
		assertFalse(cfg.getBool("flag"));
	}

	@Test
	public void missingFileGivesEmptyConfig() {
		// A missing file gives no error, and every key falls back to its default.
		Config cfg = new PropertiesConfig("/no/such/dir/imus.properties", 60000);
		assertEquals("x", cfg.get("a", "x"));
	}
}
