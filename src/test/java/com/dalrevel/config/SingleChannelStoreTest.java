/*
 * Loads the single channel store from a folder holding one background and no fonts. It then checks
 * the registered settings, the background and font the store picks, and where it places characters
 * on the image.
 */
package com.dalrevel.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The single channel fonts, backgrounds and settings, on a web application folder holding the
 * shipped placeholder background and no fonts.
 */
public class SingleChannelStoreTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void load() throws Exception
	{
		File backgrounds = new File(folder.getRoot(), "WEB-INF/singleChannel/backgrounds");
		backgrounds.mkdirs();
		// The background is copied from the source tree by a relative path, so the tests must run
		// from the project root.
		Files.copy(new File("src/main/webapp/WEB-INF/singleChannel/backgrounds/blank.png").toPath(),
				new File(backgrounds, "blank.png").toPath());
		new File(folder.getRoot(), "WEB-INF/conf").mkdirs();
		PathStore.getInstance().loadPaths(folder.getRoot().getPath());
		// Configuration is loaded before the store, so the settings checked below can be
		// registered in server/singlechannel.
		ConfigurationStore.getInstance().loadParameters();
		SingleChannelStore.getInstance().loadFiles();
	}

	@Test
	public void registersSettingsAndLoadsBackgroundAndFallbackFont()
	{
		ConfigurationGroup group = ConfigurationStore.getSection("server").getGroup("singlechannel");
		assertFalse(group.getBoolean("allowusername"));
		assertFalse(group.getBoolean("rotateletters"));
		assertNotNull(SingleChannelStore.getRandomFont());
		// With one background file, every pick returns the same image whatever the flag, sized
		// WIDTH by HEIGHT; choosing blank.png explicitly changes nothing.
		Image image = SingleChannelStore.getRandomBackground(false);
		assertEquals(SingleChannelStore.WIDTH, image.getWidth(null));
		assertEquals(SingleChannelStore.HEIGHT, image.getHeight(null));
		assertSame(image, SingleChannelStore.getRandomBackground(true));
		assertEquals(ConfigurationStore.SetResult.SUCCEEDED, group.getChoice("file").setValue("blank.png"));
		assertSame(image, SingleChannelStore.getRandomBackground(false));
	}

	@Test
	public void charactersSitInTheirColumnsUnderTheDigitsOrInTheMiddle()
	{
		// Coordinates come as x, y pairs, one pair per character, so 10 characters give 20 values.
		int[] pin = SingleChannelStore.getRandomCoordinates(false, 10);
		int[] pinless = SingleChannelStore.getRandomCoordinates(true, 6);
		assertEquals(20, pin.length);
		for (int i = 0; i < 10; i++)
		{
			// Character i must lie in column i of the width split into 10; with a width of 200, x
			// from 40 to 59 gives column 2. Its y must lie strictly in the lower half.
			assertEquals(i, pin[2 * i] * 10 / SingleChannelStore.WIDTH);
			assertTrue(pin[2 * i + 1] > SingleChannelStore.HEIGHT / 2 && pin[2 * i + 1] < SingleChannelStore.HEIGHT);
		}
		for (int i = 0; i < 6; i++)
		{
			// Without a PIN, the 6 characters share the width in 6 columns and sit within a
			// quarter of the height of the middle line.
			assertEquals(i, pinless[2 * i] * 6 / SingleChannelStore.WIDTH);
			assertTrue(Math.abs(pinless[2 * i + 1] - SingleChannelStore.HEIGHT / 2) < SingleChannelStore.HEIGHT / 4);
		}
	}
}
