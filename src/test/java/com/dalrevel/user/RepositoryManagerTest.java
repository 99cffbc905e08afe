/*
 * Checks that the repository manager picks its active repository from the repository/general
 * settings. Paths, the conf folder and the configuration are set up first, and two repository
 * class rows are filled in. loadRepositories is then called once before a repository is chosen and
 * once after "xml" is chosen.
 */
package com.dalrevel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.PathStore;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The repository chosen in repository/general among the classes listed there.
 */
public class RepositoryManagerTest {

	/**
	 * A new folder is made for each test and deleted after it, so no configuration is left over
	 * between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void selectsTheConfiguredXmlRepository() {
		// PathStore resolves everything under the temporary root, and WEB-INF/conf is created
		// there before loadParameters reads or writes the configuration.
		PathStore.getInstance().loadPaths(folder.getRoot().getPath());
		new File(folder.getRoot(), "WEB-INF/conf").mkdirs();
		ConfigurationStore.getInstance().loadParameters();
		RepositoryManager manager = RepositoryManager.getInstance();
		ConfigurationGroup general = ConfigurationStore.getSection("repository").getGroup("general");
		ConfigurationList classes = general.getList("classes");
		classes.setString(0, "id", "xml");
		classes.setString(0, "class", XmlRepository.class.getName());
		classes.setString(0, "userattribute", "username");
		classes.setString(0, "pinattribute", "pin");
		// Row 1 names a class that is not on the classpath, so this row cannot produce a
		// repository.
		classes.setString(1, "id", "missing");
		classes.setString(1, "class", "com.dalrevel.user.NoSuchRepository");
		classes.setString(1, "userattribute", "username");

		// No repository value has been chosen yet, so loading leaves the repository null and its
		// name "none".
		manager.loadRepositories();
		assertNull(RepositoryManager.getRepository());
		assertEquals("none", RepositoryManager.getRepositoryName());
		assertEquals("a class that fails to load is not offered",
				ConfigurationStore.SetResult.NOT_FOUND, general.getChoice("repository").setValue("missing"));

		// Once "xml" is chosen, the second load creates an XmlRepository and takes its user and
		// PIN attribute names from row 0.
		general.getChoice("repository").setValue("xml");
		manager.loadRepositories();
		assertTrue(RepositoryManager.getRepository() instanceof XmlRepository);
		assertEquals("xml", RepositoryManager.getRepositoryName());
		assertEquals("username", RepositoryManager.getUserAttribute());
		assertEquals("pin", RepositoryManager.getPinAttribute());
	}
}
