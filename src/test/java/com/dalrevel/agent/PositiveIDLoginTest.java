/*
 * Checks that a PositiveID third party gates agent logins. Alice's device is registered through
 * PidXML and tied to her, and her login passes only when its Thirdparty data names that device and
 * a fresh, unused authentication session. The class start registers the agent, the third party and
 * two users with the same credentials. Only alice is given to the third party as a user, so bob's
 * login without third party data is expected to pass.
 */
package com.dalrevel.agent;

import static org.junit.Assert.assertEquals;

import com.dalrevel.PINsafeListener;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.session.SCText;
import com.dalrevel.thirdParty.PositiveID;
import com.dalrevel.thirdParty.ThirdPartyManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelData.Group;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.utility.SwivelCodec;
import com.dalrevel.utility.XmlEncoder;
import com.pelnotor.pid.DeviceDatabase;
import com.pelnotor.pid.PidXML;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PositiveID at agent login in the started program: alice's device registers and authenticates
 * through PidXML, and her login through AgentXML passes only on a recent, unused authentication
 * of that device. Users are added to the databases directly (the licence stops the user sync).
 */
public class PositiveIDLoginTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static PINsafeListener listener;
	private static String deviceID;

	@BeforeClass
	public static void start() throws Exception
	{
		listener = new PINsafeListener();
		listener.start(folder.getRoot().getPath());
		ConfigurationList agents = ConfigurationStore.getSection("server").getGroup("agents").getList("agents");
		agents.setString(0, "name", "test");
		agents.setString(0, "ip", "127.0.0.1");
		agents.setSecret(0, "secret", "s3cret");
		AgentManager.getInstance().loadAgents();
		ConfigurationList classes = ConfigurationStore.getSection("server").getGroup("thirdparty").getList("classes");
		classes.setString(0, "id", "positiveid");
		classes.setString(0, "class", PositiveID.class.getName());
		classes.setString(0, "group", "PositiveID");
		ThirdPartyManager.getInstance().loadThirdParties();
		// The checks below that omit or change the DeviceID run with this devicematch setting on.
		ConfigurationStore.getSection("positiveid").getGroup("session").setBoolean("devicematch", true);

		for (String user : new String[] {"alice", "bob"})
		{
			SwivelData data = SwivelDatabase.addUser("cn=" + user, user);
			data.setCredentials("pw", "2468");
			data.setGroups(EnumSet.of(Group.SINGLE));
			data.close();
		}
		PositiveID pid = (PositiveID) ThirdPartyManager.getThirdParty("positiveid");
		// Only alice is put in the third party's user set; bob is left out.
		pid.setUsers(new HashSet<String>(Arrays.asList("alice")));
		// The device is added straight to the device database to get its registration key, then
		// registered through PidXML. The reply gives the numeric device ID, which is parsed with
		// Integer.parseInt here and below.
		String key = DeviceDatabase.addDevice().getRegistrationKey();
		deviceID = value(pid("register", "<RegistrationKey>" + key + "</RegistrationKey>"), "DeviceID");
		pid.associateUser("alice", Integer.parseInt(deviceID));
	}

	@AfterClass
	public static void stop()
	{
		listener.stop();
	}

	@Test
	public void loginNeedsARecentUnusedDeviceAuthentication() throws Exception
	{
		// Each authenticate returns a new session ID, which is sent with the device ID as a
		// login's third party data.
		String session = value(pid("authenticate", "<DeviceID>" + deviceID + "</DeviceID>"), "SessionID");
		String data = "<DeviceID>" + deviceID + "</DeviceID><SessionID>" + session + "</SessionID>";
		assertEquals("PASS", value(login("alice", data), "Result"));
		// Sending the same session data a second time fails with the third party error.
		assertEquals("used once", "AGENT_ERROR_THIRDPARTY", value(login("alice", data), "Error"));

		session = value(pid("authenticate", "<DeviceID>" + deviceID + "</DeviceID>"), "SessionID");
		// A fresh session is fetched because the previous one is used up. It is tried first with
		// no DeviceID and then a DeviceID paired with a wrong session, and each attempt fails.
		assertEquals("no device named", "AGENT_ERROR_THIRDPARTY", value(login("alice", "<SessionID>" + session + "</SessionID>"), "Error"));
		assertEquals("another session", "AGENT_ERROR_THIRDPARTY", value(login("alice", "<DeviceID>" + deviceID + "</DeviceID><SessionID>x</SessionID>"), "Error"));
		// Moves the device's last authentication, with this session, to 121 seconds before now,
		// which the test expects to be past the timeout.
		DeviceDatabase.getDevice(Integer.parseInt(deviceID)).setLastAuth(System.currentTimeMillis() - 121000L, "127.0.0.1", session);
		data = "<DeviceID>" + deviceID + "</DeviceID><SessionID>" + session + "</SessionID>";
		assertEquals("older than the timeout", "AGENT_ERROR_THIRDPARTY", value(login("alice", data), "Error"));

		assertEquals("not a PositiveID user", "PASS", value(login("bob", null), "Result"));
	}

	private static String pid(String action, String element) throws Exception
	{
		// Every PidXML request carries the same two sub-devices with fixed keys, so authenticate
		// presents the sub-devices the registration gave.
		return AgentXMLTest.call(new PidXML(), "xml", "<PIDRequest><Action>" + action + "</Action>" + element + "<SubDevices>"
				+ "<SubDevice><ID>BIOS_0</ID><Key>b105</Key></SubDevice><SubDevice><ID>Keyboard_0</ID><Key>kb</Key></SubDevice>"
				+ "</SubDevices></PIDRequest>");
	}

	private static String login(String username, String data) throws Exception
	{
		String request = "<SASRequest><Version>3.1</Version><Secret>s3cret</Secret><Username>" + username + "</Username>";
		// Each login starts its own session and answers its string with PIN 2468, so only the
		// third party data differs between calls.
		String sessionID = value(AgentXMLTest.call(new AgentXML(), "xml", request + "<Action>sessionstart</Action></SASRequest>"), "SessionID");
		String otc = SwivelCodec.encode("2468", AgentXMLTest.call(new SCText(), "sessionid", sessionID).split("\n")[1]);
		// The third party data is itself XML, so XmlEncoder escapes it to travel as the text of
		// the Data element; null leaves the Thirdparty element out.
		String thirdParty = (data == null) ? "" : "<Thirdparty><Name>positiveid</Name><Data>" + XmlEncoder.encode(data) + "</Data></Thirdparty>";
		return AgentXMLTest.call(new AgentXML(), "xml", request + "<Action>login</Action><Password>pw</Password><OTC>" + otc + "</OTC>" + thirdParty + "</SASRequest>");
	}

	private static String value(String xml, String element)
	{
		// Returns the first, shortest match, or null when the element is absent.
		Matcher m = Pattern.compile("<" + element + ">(.*?)</" + element + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
