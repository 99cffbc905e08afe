/*
 * Exercises the configuration store against a file in a temporary folder. Items registered in a
 * group are validated on set, written to the configuration file, and read back after
 * loadParameters reloads it. After each reload the test registers the items again before reading
 * them. Separate tests cover deleting list rows, an invalid file, and a legacy file migrated to
 * the current schema.
 */
package com.dalrevel.config;

import static org.junit.Assert.*;

import com.dalrevel.xmlconfig.ConfigDocument;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationStoreTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File config;

	@Before
	public void setUp() throws Exception
	{
		// Paths are loaded from the temporary root and the conf folder is created first, because
		// the config file path comes from PathStore and the file is written there.
		PathStore.getInstance().loadPaths(folder.getRoot().getPath());
		new File(folder.getRoot(), "WEB-INF/conf").mkdirs();
		config = new File(PathStore.getPath("ConfigFile"));
	}

	private boolean load()
	{
		return ConfigurationStore.getInstance().loadParameters();
	}

	@Test
	public void startsEmptyWithoutFileAndSavesValidFile() throws Exception
	{
		// With no file present the load still succeeds. Registering a single item is enough for
		// the file to be written, and it must validate against the ConfigDocument schema.
		assertTrue(load());
		ConfigurationStore.getSection("server").getGroup("test").registerBoolean("flag", true);
		assertTrue(config.isFile());
		assertTrue(ConfigDocument.Factory.parse(config).validate());
	}

	@Test
	public void itemsAreValidatedSavedAndReadBack() throws Exception
	{
		assertTrue(load());
		ConfigurationGroup group = ConfigurationStore.getSection("server").getGroup("test");
		group.registerBoolean("flag", false);
		// Count defaults to 5 within 1 to 10 and name to "abc" matching [a-z]+. So 11 and "ABC"
		// below are refused with VALIDATION_FAILED, while 7 and "xyz" pass.
		group.registerLong("count", 5L, 1L, 10L);
		group.registerString("name", "abc", "[a-z]+");
		group.registerSecret("password");
		ConfigurationChoice choice = group.getChoice("mode");
		choice.registerOptions(new String[] {"one", "two"});
		choice.setDefault("one");
		ConfigurationList list = group.getList("rows");
		list.registerString("id", "");
		list.registerLong("port", 80L, 1L, 65535L);

		assertEquals(5L, group.getLong("count").longValue());
		assertEquals(ConfigurationStore.SetResult.VALIDATION_FAILED, group.setLong("count", 11L));
		assertEquals(ConfigurationStore.SetResult.VALIDATION_FAILED, group.setString("name", "ABC"));
		assertEquals(ConfigurationStore.SetResult.SUCCEEDED, group.setLong("count", 7L));
		assertEquals(ConfigurationStore.SetResult.SUCCEEDED, group.setString("name", "xyz"));
		assertEquals(ConfigurationStore.SetResult.SUCCEEDED, group.setBoolean("flag", true));
		assertEquals(ConfigurationStore.SetResult.SUCCEEDED, group.setSecret("password", "s3cret"));
		assertEquals(ConfigurationStore.SetResult.SUCCEEDED, choice.setValue("two"));
		// Setting a value in row 0 of an empty list creates that row, giving length 1.
		assertEquals(ConfigurationStore.SetResult.SUCCEEDED, list.setString(0, "id", "first"));
		assertEquals(ConfigurationStore.SetResult.SUCCEEDED, list.setLong(0, "port", 1812L));
		assertEquals(1, list.length());

		// After the reload every item is registered again with the same defaults, and the values
		// read back are the ones set above. The choice gets no setDefault this time and still
		// reads "two".
		assertTrue(load());
		group = ConfigurationStore.getSection("server").getGroup("test");
		group.registerBoolean("flag", false);
		group.registerLong("count", 5L, 1L, 10L);
		group.registerString("name", "abc", "[a-z]+");
		group.registerSecret("password");
		choice = group.getChoice("mode");
		choice.registerOptions(new String[] {"one", "two"});
		list = group.getList("rows");
		list.registerString("id", "");
		list.registerLong("port", 80L, 1L, 65535L);
		assertTrue(group.getBoolean("flag"));
		assertEquals(7L, group.getLong("count").longValue());
		assertEquals("xyz", group.getString("name"));
		assertEquals("s3cret", group.getSecret("password"));
		assertEquals("two", choice.getValue());
		assertEquals("first", list.getString(0, "id"));
		assertEquals(1812L, list.getLong(0, "port").longValue());
		// deleteElement removes the only row, leaving length 0.
		assertEquals(ConfigurationStore.SetResult.SUCCEEDED, list.deleteElement(0));
		assertEquals(0, list.length());
	}

	@Test
	public void deletingARowShiftsLaterRowsWithItemsNotRegistered() throws Exception
	{
		assertTrue(load());
		ConfigurationList list = ConfigurationStore.getSection("server").getGroup("test").getList("rows");
		list.registerString("id", "");
		list.registerLong("port", 80L, 1L, 65535L);
		list.setString(0, "id", "first");
		list.setString(1, "id", "second");
		list.setLong(1, "port", 1812L);

		// This reload registers only id, not port, so the deletion must also shift row 1's
		// unregistered port value; the test checks that id "second" now sits in row 0.
		assertTrue(load());
		list = ConfigurationStore.getSection("server").getGroup("test").getList("rows");
		list.registerString("id", "");
		assertEquals(ConfigurationStore.SetResult.SUCCEEDED, list.deleteElement(0));
		assertEquals(1, list.length());
		assertEquals("second", list.getString(0, "id"));
	}

	@Test
	public void invalidFileFallsBackToOldCopy() throws Exception
	{
		assertTrue(load());
		ConfigurationGroup group = ConfigurationStore.getSection("server").getGroup("test");
		group.registerString("name", "default");
		group.setString("name", "kept");
		// The explicit save comes before the overwrite. The reload is then expected to recover
		// "kept", although the file now holds an element the schema does not allow.
		ConfigurationStore.saveParametersFile();
		Files.write(config.toPath(), "<config xmlns=\"http://dalrevel.com/xmlconfig\"><bad/></config>".getBytes("UTF-8"));

		assertTrue(load());
		group = ConfigurationStore.getSection("server").getGroup("test");
		group.registerString("name", "default");
		assertEquals("kept", group.getString("name"));
	}

	@Test
	public void legacyFileIsMigrated() throws Exception
	{
		// Copies the legacy resource over the config path, so the load meets the older format. The
		// save then writes it in the current one, which must validate.
		Files.copy(getClass().getResourceAsStream("/legacy-config.xml"), config.toPath(), StandardCopyOption.REPLACE_EXISTING);
		assertTrue(load());
		ConfigurationStore.saveParametersFile();
		ConfigDocument doc = ConfigDocument.Factory.parse(config);
		assertTrue(doc.validate());
		String xml = doc.xmlText();
		assertTrue(xml.contains("<section name=\"policy\">"));
		assertTrue(xml.contains("<group name=\"pin\">"));
		assertTrue(xml.contains("<group name=\"smtp\">"));
		assertTrue(xml.contains("<string name=\"usersync\">"));
		// Settings dropped in the migration, such as sendsecuritystring, hostname and formatting,
		// must not appear anywhere in the saved file.
		assertFalse(xml.contains("sendsecuritystring"));
		assertFalse(xml.contains("hostname"));
		assertFalse(xml.contains("formatting"));
		assertTrue(xml.contains("<choice name=\"serialport\">"));
		// the SMTP settings of the first transport moved to server/smtp
		assertFalse(xml.replaceAll("(?s)^.*<group name=\"gsm1\">", "").contains("authenabled"));
	}
}
