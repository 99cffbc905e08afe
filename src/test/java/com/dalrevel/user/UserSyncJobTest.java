/*
 * Runs one UserSyncJob against an XmlRepository chosen as the active repository and checks how the
 * user database changes. Setup loads the paths and configuration and opens the database. It starts
 * the agent, RADIUS, transport and third-party managers, adds a "gateway" agent in group vpn,
 * registers the job's configuration, and then registers and selects the xml repository class. The
 * test writes users into the repository, adds others to the database directly and runs the job
 * once.
 */
package com.dalrevel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrevel.agent.AgentManager;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.PathStore;
import com.dalrevel.radius.RadiusManager;
import com.dalrevel.thirdParty.ThirdPartyManager;
import com.dalrevel.transport.SwivelTransportManager;
import com.dalrevel.user.SwivelData.Group;

import java.io.File;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The user sync between the XML repository and the user database. With no licence it adds no
 * user, so the users it updates and removes are added to the database directly.
 */
public class UserSyncJobTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() {
		PathStore.getInstance().loadPaths(folder.getRoot().getPath());
		new File(folder.getRoot(), "WEB-INF/conf").mkdirs();
		ConfigurationStore.getInstance().loadParameters();
		SwivelDatabase.open();
		AgentManager.getInstance();
		// Agent row 0 is given the group "vpn", which is the agent group the repository grants
		// later.
		ConfigurationList agents = ConfigurationStore.getSection("server").getGroup("agents").getList("agents");
		agents.setString(0, "name", "gateway");
		agents.setString(0, "ip", "127.0.0.1");
		agents.setString(0, "group", "vpn");
		RadiusManager.getInstance();
		SwivelTransportManager.getInstance();
		ThirdPartyManager.getInstance().loadThirdParties();
		UserSyncJob.registerConfiguration();

		ConfigurationList classes = ConfigurationStore.getSection("repository").getGroup("general").getList("classes");
		RepositoryManager.getInstance();
		classes.setString(0, "id", "xml");
		classes.setString(0, "class", XmlRepository.class.getName());
		classes.setString(0, "userattribute", "username");
		// Loading with the class row filled in lets the repository choice accept "xml". Loading
		// again after that choice creates the XmlRepository that the test casts and fills.
		RepositoryManager.getInstance().loadRepositories();
		ConfigurationStore.getSection("repository").getGroup("general").getChoice("repository").setValue("xml");
		RepositoryManager.getInstance().loadRepositories();
	}

	@AfterClass
	public static void stop() {
		SwivelDatabase.close();
	}

	@Test
	public void updatesAndRemovesUsersButAddsNoneUnlicensed() {
		XmlRepository repos = (XmlRepository) RepositoryManager.getRepository();
		repos.addUser("alice");
		repos.setGroups("alice", new HashSet<String>(Arrays.asList("PINsafeUsers", "PINsafeAdministrators")));
		repos.setAgents("alice", new HashSet<String>(Arrays.asList("vpn")));
		repos.addUser("carol");
		repos.setGroups("carol", new HashSet<String>(Arrays.asList("PINsafeUsers")));
		// flush writes the repository file so the job reads what was just set up.
		repos.flush();
		// alice is in both stores, bob only in the database, and carol only in the repository.
		SwivelDatabase.addUser("alice", "alice").close();
		SwivelDatabase.addUser("bob", "bob").close();

		// execute receives a null job context here.
		new UserSyncJob().execute(null);

		SwivelData alice = SwivelDatabase.getUser("alice");
		// alice's two repository groups, PINsafeUsers and PINsafeAdministrators, give these six
		// database groups after the sync.
		assertEquals(EnumSet.of(Group.ADMIN, Group.HELPDESK, Group.SINGLE, Group.DUAL, Group.TOKEN, Group.RADIUS),
				alice.getGroups());
		// The repository's vpn agent entry lets alice use the agent group that the gateway agent
		// was put in.
		assertTrue(alice.canUseAgent("vpn"));
		alice.close();
		// bob is removed because the repository no longer lists him, while carol is not added at
		// all.
		assertFalse("gone from the repository", SwivelDatabase.containsUser("bob"));
		assertFalse("not licensed", SwivelDatabase.containsUser("carol"));
	}
}
