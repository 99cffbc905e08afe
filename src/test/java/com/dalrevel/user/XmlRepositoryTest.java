/*
 * Tests XmlRepository on its file under WEB-INF/data, in a fresh temporary folder for each test.
 * Users edited through one instance are read back by a new instance, and paging and search follow
 * the order in which users were added. A file that is not accepted leaves the repository unusable.
 * A file written by another process is picked up by an instance that already exists.
 */
package com.dalrevel.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrevel.config.PathStore;
import com.dalrevel.test.TestRepository;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The XML file repository on WEB-INF/data/repository.xml in a temporary folder.
 */
public class XmlRepositoryTest {

	/**
	 * A new folder for each test means each one starts with no repository file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File data;

	/**
	 * Paths are loaded before every test so each new XmlRepository works in this test's folder.
	 */
	@Before
	public void paths() {
		PathStore.getInstance().loadPaths(folder.getRoot().getPath());
		data = new File(folder.getRoot(), "WEB-INF/data");
	}

	private static HashSet<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	@Test
	public void editedUsersAreSavedAndReloaded() {
		XmlRepository repos = new XmlRepository();
		assertEquals(0, repos.getUserCount());
		assertTrue(repos.addUser("alice"));
		assertTrue(repos.addUser("bob"));
		// addUser returns false for a name that is already present.
		assertFalse("name taken", repos.addUser("alice"));
		repos.setAttribute("alice", "email", "alice@127.0.0.1");
		repos.setAttribute("alice", "pin", "2468");
		repos.setAttribute("bob", "phone", "0123");
		repos.setGroups("alice", set("PINsafeUsers", "Dual"));
		repos.setAgents("alice", set("vpn"));
		repos.flush();
		// bob is removed after the flush, yet the reloaded repository holds only alice, so the
		// removal reaches the file without another flush.
		repos.removeUser("bob");

		repos = new XmlRepository();
		assertEquals(1, repos.getUserCount());
		// getGroups returns null for a user that is not in the repository.
		assertNull(repos.getGroups("bob"));
		// The username is itself an attribute, and attributes come back as arrays of values.
		assertArrayEquals(new String[] {"alice"}, repos.getAttribute("alice", "username"));
		assertArrayEquals(new String[] {"alice@127.0.0.1"}, repos.getAttribute("alice", "email"));
		assertArrayEquals(new String[] {"2468"}, repos.getAttribute("alice", "pin"));
		// An attribute that was never set reads as null.
		assertNull(repos.getAttribute("alice", "phone"));
		// Agents are stored as groups, so getGroups includes "vpn" and getGroupMembers("vpn")
		// finds alice.
		assertEquals("groups include the agents", set("PINsafeUsers", "Dual", "vpn"), repos.getGroups("alice"));
		assertEquals(set("vpn"), repos.getAgents("alice"));
		assertEquals(set("alice"), repos.getGroupMembers("vpn"));
		// A group with no members gives an empty set rather than null.
		assertEquals(set(), repos.getGroupMembers("Other"));

		// An empty value removes the attribute, and an empty agent set removes "vpn" from the
		// groups once saved.
		repos.setAttribute("alice", "email", "");
		repos.setAgents("alice", set());
		repos.flush();
		repos = new XmlRepository();
		assertNull(repos.getAttribute("alice", "email"));
		assertEquals(set("PINsafeUsers", "Dual"), repos.getGroups("alice"));
	}

	@Test
	public void pagesAndSearchInFileOrder() {
		XmlRepository repos = new XmlRepository();
		// Insertion order is carol, Alice, bob, alfred, dave.
		for (String name : new String[] {"carol", "Alice", "bob", "alfred", "dave"})
			repos.addUser(name);
		// getUsers(1, 2) skips carol and returns the next two in file order; getUsers(4, 10)
		// returns only dave, the one user from index 4 onward.
		assertEquals(Arrays.asList("Alice", "bob"), Arrays.asList(repos.getUsers(1, 2).toArray()));
		assertEquals(Arrays.asList("dave"), Arrays.asList(repos.getUsers(4, 10).toArray()));
		// Search is a case-insensitive substring match in file order: "AL" gives Alice and then
		// alfred.
		assertEquals(Arrays.asList("Alice", "alfred"), Arrays.asList(repos.getUsers("AL").toArray()));
	}

	@Test
	public void invalidFileIsNotUsed() throws Exception {
		data.mkdirs();
		File file = new File(data, "repository.xml");
		// The file holds one user with a username and no groups, and the repository does not
		// accept it.
		Files.write(file.toPath(), ("<users xmlns=\"http://dalrevel.com/xmlrepository\">"
				+ "<user><username>nogroups</username></user></users>").getBytes());
		XmlRepository repos = new XmlRepository();
		// getGroupMembers returns null instead of an empty set; addUser then fails and the count
		// stays 0.
		assertNull("unreadable, so the user sync removes nobody", repos.getGroupMembers("PINsafeUsers"));
		assertFalse(repos.addUser("alice"));
		assertEquals(0, repos.getUserCount());
	}

	@Test
	public void readsTheFileTestRepositoryWrites() throws Exception {
		XmlRepository repos = new XmlRepository();
		// The instance is made while the file does not yet exist.
		assertEquals(0, repos.getUserCount());

		// TestRepository.main writes repository.xml into its working folder
		data.mkdirs();
		// TestRepository runs in a separate JVM with this classpath and the data folder as its
		// working directory; inheritIO shows its output here.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), TestRepository.class.getName())
				.directory(data).inheritIO().start();
		// An exit code of 0 shows the file was written without error.
		assertEquals(0, p.waitFor());

		// The same instance now counts 2001 users, so it reads the file again after the file
		// changes.
		assertEquals("read again once changed", 2001, repos.getUserCount());
		assertArrayEquals(new String[] {"1234"}, repos.getAttribute("admin", "pin"));
		assertEquals(set("PINsafeAdministrators", "PINsafeUsers"), repos.getGroups("admin"));
		assertArrayEquals(new String[] {"pass7"}, repos.getAttribute("testuser7", "password"));
		assertArrayEquals(new String[] {"User7"}, repos.getAttribute("testuser7", "last-name"));
		assertEquals(2001, repos.getGroupMembers("PINsafeUsers").size());
	}
}
