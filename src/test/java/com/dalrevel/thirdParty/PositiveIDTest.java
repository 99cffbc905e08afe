package com.dalrevel.thirdParty;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.PathStore;
import com.dalrevel.user.SwivelDatabase;
import com.pelnotor.pid.Device;
import com.pelnotor.pid.DeviceDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PositiveID loaded as a third party and asked through ThirdPartyChecker whether a user's device
 * authenticated lately.
 */
public class PositiveIDTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() {
		PathStore.getInstance().loadPaths(folder.getRoot().getPath());
		new File(folder.getRoot(), "WEB-INF/conf").mkdirs();
		ConfigurationStore.getInstance().loadParameters();
		assertTrue(SwivelDatabase.open());
		ThirdPartyManager.getInstance();
		ConfigurationList classes = ConfigurationStore.getSection("server").getGroup("thirdparty").getList("classes");
		classes.setString(0, "id", "positiveid");
		classes.setString(0, "class", PositiveID.class.getName());
		classes.setString(0, "group", "PositiveID");
		ThirdPartyManager.getInstance().loadThirdParties();
	}

	@AfterClass
	public static void close() {
		SwivelDatabase.close();
	}

	private static boolean login(String username, String data) {
		Hashtable<String, String> thirdPartyData = new Hashtable<String, String>();
		if (data != null) {
			thirdPartyData.put("positiveid", data);
		}
		return new ThirdPartyChecker().checkThirdParty("127.0.0.1", username, Auth.Action.LOGIN, thirdPartyData);
	}

	@Test
	public void loginNeedsARecentDeviceAuthentication() {
		ConfigurationStore.getSection("positiveid").getGroup("session").setBoolean("devicematch", true);
		PositiveID pid = (PositiveID)ThirdPartyManager.getThirdParty("positiveid");
		pid.setUsers(new HashSet<String>(Arrays.asList("alice")));
		Device device = DeviceDatabase.addDevice();
		pid.associateUser("alice", device.getID());
		String data = "<DeviceID>" + device.getID() + "</DeviceID><SessionID>s1</SessionID>";

		device.setLastAuth(System.currentTimeMillis(), "127.0.0.1", "s1");
		assertTrue(login("alice", data));
		assertFalse("an authentication is used once", login("alice", data));

		device.setLastAuth(System.currentTimeMillis() - 121000L, "127.0.0.1", "s1");
		assertFalse("older than the timeout", login("alice", data));
		device.setLastAuth(System.currentTimeMillis(), "127.0.0.1", "s2");
		assertFalse("another session", login("alice", data));
		assertFalse("no device named", login("alice", "<SessionID>s2</SessionID>"));

		assertTrue("not a PositiveID user", login("bob", null));
	}
}
