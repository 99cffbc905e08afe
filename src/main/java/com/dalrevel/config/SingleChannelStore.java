package com.dalrevel.config;

import com.dalrevel.logging.PINsafeLogger;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * This class holds the fonts and background images that the single channel image of a
 * security string is drawn with, and registers the settings of server/singlechannel.
 *
 * Fonts are the TrueType files in the fonts folder (FontsPath), or the JVM's logical
 * sans serif font when the folder holds none.  Backgrounds are the images in the
 * backgrounds folder (BackgroundsPath), all WIDTH by HEIGHT pixels: for users with a PIN
 * each character sits under its digit of a "1234567890" row in the top half of the image;
 * PINless users get the images of its "pinless" sub folder, or the others if it is empty.
 * The choice "file" selects one background, or "random" for any of them.
 */
public class SingleChannelStore
{
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(SingleChannelStore.class);

	/** The width of the backgrounds that the coordinates assume. */
	public static final int WIDTH = 300;

	/** The height of the backgrounds that the coordinates assume. */
	public static final int HEIGHT = 80;

	/**
	 * Point size of the fonts. JITTER is the most pixels a character is moved either way.
	 */
	private static final float FONT_SIZE = 24f;
	private static final int JITTER = 4;
	private static final String RANDOM = "random";

	private static SingleChannelStore store = null;
	/**
	 * Shared by the font, background and position choices.
	 */
	private static final SecureRandom random = new SecureRandom();

	private ConfigurationGroup group;
	private List<Font> fonts = new ArrayList<Font>();
	private LinkedHashMap<String, Image> backgrounds = new LinkedHashMap<String, Image>();
	private List<Image> pinlessBackgrounds = new ArrayList<Image>();

	private SingleChannelStore()
	{
	}

	public static SingleChannelStore getInstance()
	{
		if (store == null)
		{
			store = new SingleChannelStore();
		}
		return store;
	}

	/**
	 * Registers the settings of server/singlechannel and loads the fonts and backgrounds.
	 */
	public void loadFiles()
	{
		logger.debugEntering();

		group = ConfigurationStore.getSection("server").getGroup("singlechannel");
		group.registerBoolean("allowusername", false);
		group.registerBoolean("rotateletters", false);

		// The lists are cleared first so that calling loadFiles again replaces entries rather than
		// duplicating them.
		fonts.clear();
		for (File file : listFiles(PathStore.getPath("FontsPath")))
		{
			try
			{
				fonts.add(Font.createFont(Font.TRUETYPE_FONT, file).deriveFont(Font.BOLD, FONT_SIZE));
			} catch (Exception e)
			{
				logger.warn("LOG_SINGLECHANNEL_LOAD_FAILED", file, e);
			}
		}
		// Keeps the list non-empty, as getRandomFont cannot pick from an empty one.
		if (fonts.isEmpty())
		{
			fonts.add(new Font(Font.SANS_SERIF, Font.BOLD, (int) FONT_SIZE));
		}

		backgrounds.clear();
		pinlessBackgrounds.clear();
		for (File file : listFiles(PathStore.getPath("BackgroundsPath")))
		{
			Image image = readImage(file);
			if (image != null)
			{
				backgrounds.put(file.getName(), image);
			}
		}
		for (File file : listFiles(PathStore.getPath("BackgroundsPath") + "pinless"))
		{
			Image image = readImage(file);
			if (image != null)
			{
				pinlessBackgrounds.add(image);
			}
		}

		// The options are "random" and each background file name, which is also the key
		// getRandomBackground looks it up by.
		ConfigurationChoice choice = group.getChoice("file");
		choice.registerOption(RANDOM);
		choice.setDefault(RANDOM);
		for (String name : backgrounds.keySet())
		{
			choice.registerOption(name, true);
		}

		logger.debugLeaving();
	}

	private static List<File> listFiles(String path)
	{
		List<File> result = new ArrayList<File>();
		// A missing or unreadable folder gives null here, and so an empty list.
		File[] files = new File(path).listFiles();
		if (files != null)
		{
			// Sorting keeps the order, and so the choice options, the same across loads, as
			// listFiles returns files in no set order.
			Arrays.sort(files);
			for (File file : files)
			{
				if (file.isFile())
				{
					result.add(file);
				}
			}
		}
		return result;
	}

	private static Image readImage(File file)
	{
		Image image = null;
		try
		{
			image = ImageIO.read(file);
		} catch (Exception e)
		{
			logger.warn("LOG_SINGLECHANNEL_LOAD_FAILED", file, e);
		}
		return image;
	}

	/**
	 * @return one of the fonts, chosen at random
	 */
	public static Font getRandomFont()
	{
		logger.debugEntering();
		// Needs loadFiles to have run; otherwise store is null.
		Font font = store.fonts.get(random.nextInt(store.fonts.size()));
		logger.debugLeaving(font);
		return font;
	}

	/**
	 * @return the colour the characters are drawn in
	 */
	public static Color getFontColor()
	{
		return Color.BLACK;
	}

	/**
	 * Returns the background selected by the "file" choice, or one chosen at random.
	 *
	 * @param pinless
	 *  whether the image is for a PINless user, whose background has no digit row
	 * @return the background, or null if there is none
	 */
	public static Image getRandomBackground(boolean pinless)
	{
		logger.debugEntering(pinless);
		List<Image> images = new ArrayList<Image>(store.backgrounds.values());
		// "random" names no background unless a file is so called, so it gives null and one is
		// picked below.
		Image image = store.backgrounds.get(store.group.getChoice("file").getValue());
		// PINless users ignore the "file" choice whenever the pinless folder has images.
		if (pinless && !store.pinlessBackgrounds.isEmpty())
		{
			images = store.pinlessBackgrounds;
			image = null;
		}
		if (image == null && !images.isEmpty())
		{
			image = images.get(random.nextInt(images.size()));
		}
		logger.debugLeaving(image);
		return image;
	}

	/**
	 * Returns where to centre each character of a string: in a row across the background,
	 * under the digit row for a user with a PIN and in the middle for a PINless user,
	 * moved a few pixels at random.
	 *
	 * @param pinless
	 *  whether the string is for a PINless user
	 * @param len
	 *  the length of the string
	 * @return the x and y of each character in turn
	 */
	public static int[] getRandomCoordinates(boolean pinless, int len)
	{
		logger.debugEntering(pinless, len);
		int[] coords = new int[2 * len];
		// 40 for PINless users, otherwise 60, the middle of the bottom half.
		int y = pinless ? HEIGHT / 2 : HEIGHT * 3 / 4;
		for (int i = 0; i < len; i++)
		{
			// Each character is centred in its own equal slice of the width. For len 4 the centres
			// are 37, 112, 187 and 262, before a jitter of -4 to 4. A len of 0 gives an empty
			// array.
			coords[2 * i] = (2 * i + 1) * WIDTH / (2 * len) + random.nextInt(2 * JITTER + 1) - JITTER;
			coords[2 * i + 1] = y + random.nextInt(2 * JITTER + 1) - JITTER;
		}
		logger.debugLeaving();
		return coords;
	}
}
