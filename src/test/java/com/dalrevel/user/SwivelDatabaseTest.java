/*
 * Exercises the user database on a database created under a class-wide temporary folder. Paths and
 * configuration are loaded and the database is opened once before all tests and closed after them.
 * Each test starts by removing every user. addUser and getUser return an open SwivelData record
 * whose setters and getters work on that user's rows, and every record is closed after use. The
 * group, lock and disable queries are read through SwivelDatabase's static methods.
 */
package com.dalrevel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.PathStore;
import com.dalrevel.user.SwivelData.Group;
import com.dalrevel.user.SwivelData.PolicyFlag;
import com.dalrevel.user.SwivelData.Timestamp;

import java.io.File;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The user database on a Derby database in a temporary folder; users are added directly, as
 * the licence stops the user sync from adding any.
 */
public class SwivelDatabaseTest {

	/**
	 * One folder is shared by the whole class so the database opened once survives between tests,
	 * and it is deleted after the class.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() {
		PathStore.getInstance().loadPaths(folder.getRoot().getPath());
		new File(folder.getRoot(), "WEB-INF/conf").mkdirs();
		ConfigurationStore.getInstance().loadParameters();
		// open returns whether the database could be opened; failing here fails every test in the
		// class.
		assertTrue(SwivelDatabase.open());
	}

	@AfterClass
	public static void close() {
		SwivelDatabase.close();
	}

	@Before
	public void empty() {
		// All tests share one database, so each starts empty by removing every user that getUsers
		// lists.
		for (String user : SwivelDatabase.getUsers())
			SwivelDatabase.removeUser(user);
	}

	/**
	 * Creates each user under repository name "cn=" plus the username and closes the returned
	 * record at once; add("bob") stores username "bob" with repository name "cn=bob".
	 */
	private static void add(String... users) {
		for (String user : users)
			SwivelDatabase.addUser("cn=" + user, user).close();
	}

	@Test
	public void addGetContainsRemove() {
		SwivelData data = SwivelDatabase.addUser("cn=alice,dc=test", "alice");
		data.setAlert("mail", "alice@127.0.0.1");
		data.close();
		// addUser returns null when the username already exists, even under a different repository
		// name.
		assertNull("name taken", SwivelDatabase.addUser("cn=other", "alice"));
		// getUser returns null both for a null name and for a name not in the database.
		assertNull(SwivelDatabase.getUser(null));
		assertNull(SwivelDatabase.getUser("bob"));
		assertFalse(SwivelDatabase.containsUser("bob"));

		data = SwivelDatabase.getUser("alice");
		assertEquals("alice", data.getUsername());
		assertEquals("cn=alice,dc=test", data.getRepositoryName());
		assertNotNull(data.getTimestamp(Timestamp.CREATION));
		data.close();
		assertTrue(SwivelDatabase.containsUser("alice"));

		SwivelDatabase.removeUser("alice");
		assertFalse(SwivelDatabase.containsUser("alice"));
		// the user's rows went with the user
		data = SwivelDatabase.addUser("cn=alice", "alice");
		// getAlert returns null when the user has no alert row.
		assertNull(data.getAlert());
		data.close();
	}

	@Test
	public void countsPagesAndSearch() {
		// Names are added out of order and in mixed case so that sorting and case handling show in
		// the results.
		add("dave", "Carol", "bob", "alice", "eve");
		assertEquals(5, SwivelDatabase.getUserCount());
		// The no-argument getUsers is compared as an unordered set of all five names.
		assertEquals(new HashSet<String>(Arrays.asList("alice", "bob", "Carol", "dave", "eve")), SwivelDatabase.getUsers());
		// Paging sorts without regard to case: the order is alice, bob, Carol, dave, eve, so (0,
		// 2) gives alice and bob, and (4, 2) gives only eve because one name is left after index
		// 4.
		assertEquals(Arrays.asList("alice", "bob"), new java.util.ArrayList<String>(SwivelDatabase.getUsers(0, 2)));
		assertEquals(Arrays.asList("eve"), new java.util.ArrayList<String>(SwivelDatabase.getUsers(4, 2)));
		// Search is a case-insensitive substring match: "CAR" finds Carol, and "a" finds alice,
		// Carol and dave but not bob or eve.
		assertEquals(new LinkedHashSet<String>(Arrays.asList("Carol")), SwivelDatabase.getUsers("CAR"));
		assertEquals(new LinkedHashSet<String>(Arrays.asList("alice", "Carol", "dave")), SwivelDatabase.getUsers("a"));
	}

	@Test
	public void groupLockedAndDisabledSets() {
		add("alice", "bob", "carol");
		SwivelData alice = SwivelDatabase.getUser("alice");
		alice.setGroups(EnumSet.of(Group.SINGLE, Group.ADMIN));
		alice.setPolicyFlag(PolicyFlag.LOCKED, true);
		alice.close();
		SwivelData bob = SwivelDatabase.getUser("bob");
		bob.setGroups(EnumSet.of(Group.DUAL, Group.TOKEN, Group.HELPDESK, Group.PINLESS));
		bob.setPolicyFlag(PolicyFlag.DISABLED, true);
		bob.setPolicyFlag(PolicyFlag.LOCKED, true);
		// Locking and then unlocking bob leaves him disabled but not locked, so the locked set
		// holds alice only.
		bob.setPolicyFlag(PolicyFlag.LOCKED, false);
		bob.close();

		// Each group query returns the users whose group set holds that group; carol has no groups
		// and appears in none.
		assertEquals(new HashSet<String>(Arrays.asList("alice")), SwivelDatabase.getSingleUsers());
		assertEquals(new HashSet<String>(Arrays.asList("alice")), SwivelDatabase.getAdminUsers());
		assertEquals(new HashSet<String>(Arrays.asList("bob")), SwivelDatabase.getDualUsers());
		assertEquals(new HashSet<String>(Arrays.asList("bob")), SwivelDatabase.getTokenUsers());
		assertEquals(new HashSet<String>(Arrays.asList("bob")), SwivelDatabase.getHelpdeskUsers());
		assertEquals(new HashSet<String>(Arrays.asList("bob")), SwivelDatabase.getPinlessUsers());
		assertEquals(new LinkedHashSet<String>(Arrays.asList("alice")), SwivelDatabase.getLockedUsers());
		assertEquals(new LinkedHashSet<String>(Arrays.asList("bob")), SwivelDatabase.getDisabledUsers());
		assertEquals(1, SwivelDatabase.getLockedUserCount());
		assertEquals(1, SwivelDatabase.getDisabledUserCount());
	}

	@Test
	public void swivelDataKeepsWhatItsSettersWrite() {
		SwivelData data = SwivelDatabase.addUser("cn=alice", "alice");
		// The two credential values come back as a() and b() of the pair that getCredentials
		// returns.
		data.setCredentials("secret", "1234");
		data.setGroups(EnumSet.of(Group.DUAL, Group.TOKEN));
		data.setAgents(new HashSet<String>(Arrays.asList("vpn")));
		data.setPolicyFlag(PolicyFlag.CHANGEPIN_FIRST_LOGIN, true);
		data.updateTimestamp(Timestamp.LOGIN);
		data.setTransport("sms", "+447700900123");
		data.setAlert("mail", "alice@127.0.0.1");
		data.setTokenStrings(new String[] {"1234567890", "0987654321", "5678901234"});
		data.setTransportStrings(new String[] {"1357924680", "2468013579"});
		// Two increments leave the lock count at 2. incAndGetMsgCount returns the count after
		// adding one, so after this first call the call made after reopening returns 2.
		data.incLockCount();
		data.incLockCount();
		data.incResetCount();
		data.incAndGetMsgCount();
		data.close();

		data = SwivelDatabase.getUser("alice");
		assertEquals("secret", data.getCredentials().a());
		assertEquals("1234", data.getCredentials().b());
		assertEquals(EnumSet.of(Group.DUAL, Group.TOKEN), data.getGroups());
		assertTrue(data.canUseAgent("vpn"));
		assertFalse(data.canUseAgent("radius"));
		assertTrue(data.getPolicyFlag(PolicyFlag.CHANGEPIN_FIRST_LOGIN));
		assertFalse(data.getPolicyFlag(PolicyFlag.LOCKED));
		assertNotNull(data.getTimestamp(Timestamp.LOGIN));
		// A timestamp that was never updated reads as null.
		assertNull(data.getTimestamp(Timestamp.CHANGEPIN));
		assertEquals("+447700900123", data.getTransport().b());
		assertEquals("mail", data.getAlert().a());
		assertEquals(2, data.getLockCount());
		assertEquals(1, data.getResetCount());
		assertEquals(2, data.incAndGetMsgCount());

		// getTokenIndex is the index of the next unused token string, 0 before any string is read.
		assertEquals(0, data.getTokenIndex());
		// Reading index 1 of the three strings moves the index to 2, which leaves 3 - 2 = 1
		// unused.
		assertEquals("0987654321", data.getTokenString(1));
		// that string and the ones before it are used up
		assertEquals(2, data.getTokenIndex());
		assertEquals(1, data.getUnusedTokenStrings());
		// Transport strings count the same way: reading index 0 of two leaves one unused.
		assertEquals("1357924680", data.getTransportString(0));
		assertEquals(1, data.getUnusedTransportStrings());

		// leaving the dual group drops the transport and its strings
		data.setGroups(EnumSet.of(Group.SINGLE));
		// The token strings are gone as well once the groups no longer include TOKEN.
		assertNull(data.getTransport());
		assertEquals(0, data.getUnusedTransportStrings());
		assertEquals(0, data.getUnusedTokenStrings());
		// resetLockCount sets the lock count back to 0.
		data.resetLockCount();
		assertEquals(0, data.getLockCount());
		data.close();
	}

	@Test
	public void aFailedSetterKeepsTheRowsItWouldReplace() {
		SwivelData data = SwivelDatabase.addUser("cn=alice", "alice");
		data.setAgents(new HashSet<String>(Arrays.asList("vpn")));
		data.setTokenStrings(new String[] {"1234567890"});
		data.setTransportStrings(new String[] {"1357924680"});
		// Values of 300 characters make each of the three setters below return false.
		char[] tooLong = new char[300];
		Arrays.fill(tooLong, 'x');
		assertFalse(data.setAgents(new HashSet<String>(Arrays.asList(new String(tooLong)))));
		assertFalse(data.setTokenStrings(new String[] {new String(tooLong)}));
		assertFalse(data.setTransportStrings(new String[] {new String(tooLong)}));
		// the next write commits on the same connection
		data.incLockCount();
		// The agent, token and transport rows written before the failed calls are all still there.
		assertTrue(data.canUseAgent("vpn"));
		assertEquals(1, data.getUnusedTokenStrings());
		assertEquals(1, data.getUnusedTransportStrings());
		data.close();
	}
}
