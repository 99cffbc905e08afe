package com.dalrevel.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.PathStore;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.LDAPException;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ActiveDirectory against UnboundID's in-memory directory on 127.0.0.1:389 standing in for
 * Active Directory: root-DSE defaultNamingContext, users and groups with static memberOf and
 * userAccountControl.
 */
public class ActiveDirectoryTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final String BASE = "dc=example,dc=test";
	private static final String USERS = "cn=pinsafeusers,ou=groups," + BASE;
	/**
	 * DUAL is itself a member of USERS through memberOf, so bob, who is in DUAL, is a nested
	 * member of USERS.
	 */
	private static final String DUAL = "cn=dual,ou=groups," + BASE;

	private static InMemoryDirectoryServer server;

	@BeforeClass
	public static void start() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.setSchema(null);
		config.addAdditionalBindCredentials("cn=pinsafe," + BASE, "secret");
		config.setCustomRootDSEAttributes(Collections.singletonList(new Attribute("defaultNamingContext", BASE)));
		// ActiveDirectory only offers the Active Directory ports
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getByName("127.0.0.1"), 389, null));
		server = new InMemoryDirectoryServer(config);
		try {
			server.startListening();
		} catch (LDAPException e) {
			// A busy port skips the whole class rather than failing it; stop still shuts the
			// server down.
			Assume.assumeNoException("port 389 on 127.0.0.1 is taken", e);
		}
		server.add("dn: " + BASE, "objectClass: domain", "dc: example");
		server.add("dn: ou=groups," + BASE, "objectClass: organizationalUnit", "ou: groups");
		server.add("dn: ou=people," + BASE, "objectClass: organizationalUnit", "ou: people");
		server.add("dn: " + USERS, "objectClass: group", "objectCategory: group", "cn: pinsafeusers");
		server.add("dn: " + DUAL, "objectClass: group", "objectCategory: group", "cn: dual", "memberOf: " + USERS);
		// Alice (512) is directly in USERS and bob (514) is in DUAL. Carol's group has no entry
		// and is not nested in USERS, so she must not be counted.
		addUser("alice", 512, USERS);
		addUser("bob", 514, DUAL);
		addUser("carol", 512, "cn=other,ou=groups," + BASE);

		// Paths are loaded from the folder root, and WEB-INF/conf is created under it before the
		// parameters load.
		PathStore.getInstance().loadPaths(folder.getRoot().getPath());
		new File(folder.getRoot(), "WEB-INF/conf").mkdirs();
		ConfigurationStore.getInstance().loadParameters();
	}

	private static void addUser(String name, int userAccountControl, String group) throws Exception {
		server.add("dn: " + dn(name), "objectClass: user", "objectCategory: person", "cn: " + name,
				"sAMAccountName: " + name, "mail: " + name + "@127.0.0.1",
				"userAccountControl: " + userAccountControl, "memberOf: " + group);
	}

	private static String dn(String name) {
		return "cn=" + name + ",ou=people," + BASE;
	}

	@AfterClass
	public static void stop() {
		if (server != null) server.shutDown(true);
	}

	private static ActiveDirectory configured() {
		// The object is created first and the settings written afterward; only administrator,
		// password and server are set here.
		ActiveDirectory repos = new ActiveDirectory();
		ConfigurationGroup group = ConfigurationStore.getSection("repository").getGroup("activedirectory");
		group.setString("administrator", "cn=pinsafe," + BASE);
		group.setSecret("password", "secret");
		group.setString("server", "127.0.0.1");
		return repos;
	}

	@Test
	public void readsUsersNestedGroupsAttributesAndDisabledFlag() {
		ActiveDirectory repos = configured();
		assertEquals("members of the group and of the groups in it",
				new HashSet<String>(Arrays.asList(dn("alice"), dn("bob"))), repos.getGroupMembers(USERS));
		assertEquals(new HashSet<String>(Arrays.asList(DUAL, USERS)), repos.getGroups(dn("bob")));
		assertArrayEquals(new String[] {"alice"}, repos.getAttribute(dn("alice"), "sAMAccountName"));
		assertArrayEquals(new String[] {"bob@127.0.0.1"}, repos.getAttribute(dn("bob"), "mail"));
		// Bob's 514 is expected to read as disabled, alice's 512 as enabled.
		assertTrue(repos.isDisabled(dn("bob")));
		assertFalse(repos.isDisabled(dn("alice")));
	}

	@Test
	public void membersOfAGroupWithACommaInItsName() throws Exception {
		// The comma in the cn is escaped as "\," in the DN, while the cn value itself holds a
		// plain comma.
		String group = "cn=sales\\, eu,ou=groups," + BASE;
		server.add("dn: " + group, "objectClass: group", "objectCategory: group", "cn: sales, eu");
		addUser("dave", 512, group);
		assertEquals(Collections.singleton(dn("dave")), configured().getGroupMembers(group));
	}

	@Test
	public void groupsOfTwoUsersInAGroupWithASlashInItsName() throws Exception {
		String parent = "cn=parent,ou=groups," + BASE;
		String group = "cn=sales/eu,ou=groups," + BASE;
		server.add("dn: " + parent, "objectClass: group", "objectCategory: group", "cn: parent");
		server.add("dn: " + group, "objectClass: group", "objectCategory: group", "cn: sales/eu", "memberOf: " + parent);
		addUser("erin", 512, group);
		addUser("frank", 512, group);
		ActiveDirectory repos = configured();
		// The member lookup on the parent runs first and its result is unused. The assertions then
		// check that both users in the slash-named group report it and its parent.
		repos.getGroupMembers(parent);
		HashSet<String> groups = new HashSet<String>(Arrays.asList(group, parent));
		assertEquals(groups, repos.getGroups(dn("erin")));
		assertEquals("the second user gets the group's parent too", groups, repos.getGroups(dn("frank")));
	}
}
