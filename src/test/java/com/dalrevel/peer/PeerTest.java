package com.dalrevel.peer;

import static org.junit.Assert.*;

import com.dalrevel.Instance;
import com.dalrevel.agent.AgentManager;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.session.LocalSession;
import com.dalrevel.session.PeerSession;
import com.dalrevel.session.SessionQueue;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.utility.SwivelCodec;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two copies of the program, each the other's peer with the same secret: A in this JVM, B in a child JVM
 * (see {@link #main}). B starts first, so its users reach A through getusers when A loads its peers; A's
 * users reach B only through PeerSyncJob. Users are added to the databases directly (no licence).
 */
public class PeerTest
{
	/**
	 * Peer secret on both sides. PeerTest's own Peer objects use it to pass as B, and a different
	 * value is refused.
	 */
	private static final String SECRET = "peersecret";

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A is the copy started in this JVM and B the forked copy. Both are static, so each test sees
	 * the same pair.
	 */
	private static Instance a, b;

	@BeforeClass
	public static void startBoth() throws Exception
	{
		// Both ports are picked before either copy starts, because each copy must be told the
		// other's port in its peer entry.
		int portA = Instance.freePort(), portB = Instance.freePort();
		// B is forked first, with its folder, its port, A's port and its user "bob", so that B is
		// already serving when A loads its peers and fetches B's users.
		b = Instance.fork(portB, PeerTest.class, folder.newFolder("b").getPath(), "" + portB, "" + portA, "bob");
		a = Instance.start(folder.newFolder("a"), portA);
		setUp(portB, "alice");
	}

	@AfterClass
	public static void stopBoth() throws Exception
	{
		// Each copy is stopped only if it was started, so a failed fork or start in startBoth does
		// not add a NullPointerException here.
		if (a != null) a.stop();
		if (b != null) b.stop();
	}

	/** B: folder, port, A's port, B's user. */
	public static void main(String[] args) throws Exception
	{
		Instance b = Instance.start(new File(args[0]), Integer.parseInt(args[1]));
		setUp(Integer.parseInt(args[2]), args[3]);
		// Keeps B serving until the parent JVM closes the link, so B lives as long as A's test
		// class.
		b.serveUntilParentCloses();
	}

	/** Adds the local <i>user</i>, this test as an agent and the peer on <i>peerPort</i>, and loads the peers. */
	private static void setUp(int peerPort, String user)
	{
		addUser(user);
		ConfigurationList agents = ConfigurationStore.getSection("server").getGroup("agents").getList("agents");
		agents.setString(0, "name", "test");
		agents.setString(0, "ip", "127.0.0.1");
		agents.setSecret(0, "secret", "agentsecret");
		AgentManager.getInstance().loadAgents();
		ConfigurationList peers = ConfigurationStore.getSection("server").getGroup("peers").getList("peers");
		peers.setString(0, "name", "peer");
		peers.setString(0, "host", "127.0.0.1");
		peers.setLong(0, "httpport", peerPort);
		peers.setSecret(0, "secret", SECRET);
		PeerManager.getInstance().loadPeers();
	}

	private static void addUser(String user)
	{
		SwivelData data = SwivelDatabase.addUser("cn=" + user, user);
		// Password "pw" and PIN "2468" are what the login tests encode one-time codes with.
		data.setCredentials("pw", "2468");
		data.setGroups(EnumSet.of(SwivelData.Group.SINGLE));
		data.close();
	}

	@Test
	public void getUsersAndSetUsers() throws Exception
	{
		assertTrue("B's user, from B's PeerXML getusers", PeerAuth.handlesUser("bob"));
		assertFalse(PeerAuth.handlesUser("alice"));

		// this test calls from B's address with the peer secret, so A takes it for B
		Peer asB = new Peer("a", "127.0.0.1", a.port, false, "pinsafe", SECRET);
		// A answers getusers from this Peer with its local user alice, because the caller's
		// address and secret match A's peer entry.
		assertTrue(asB.getUsers().contains("alice"));
		// Pushes B's user list to A. "zed" has no account anywhere, but A records it as handled by
		// its peer named "peer".
		assertTrue(asB.setUsers(Arrays.asList("bob", "zed")));
		assertTrue(PeerAuth.handlesUser("zed"));
		assertEquals("peer", PeerManager.getUserPeer("zed").getName());

		Peer stranger = new Peer("a", "127.0.0.1", a.port, false, "pinsafe", "wrong");
		// With a wrong secret, getUsers returns null and the Peer keeps the error code that A
		// answered with.
		assertNull(stranger.getUsers());
		assertEquals("PEER_ERROR_UNAUTHORIZED", stranger.getError());
	}

	@Test
	public void loginOfThePeersUserIsForwardedWithItsStringFromThePeer() throws Exception
	{
		String sessionID = value(agent(a, "sessionstart", "bob", ""), "SessionID");
		// Starting a session on A for B's user gives a PeerSession, so the session and its string
		// come from B.
		assertTrue(SessionQueue.getSession("bob") instanceof PeerSession);
		String text = a.get("SCText?sessionid=" + sessionID);
		// The body holds the fixed first line and a 10-character string on the second line.
		assertTrue(text, text.matches("1234567890\n\\S{10}\n"));
		// The one-time code is the PIN "2468" encoded against that string.
		String otc = SwivelCodec.encode("2468", text.split("\n")[1]);
		assertEquals("FAIL", value(agent(a, "login", "bob", "<Password>no</Password><OTC>" + otc + "</OTC>"), "Result"));
		// A fresh session is started after the failed login, so the second one-time code is built
		// from a new string.
		sessionID = value(agent(a, "sessionstart", "bob", ""), "SessionID");
		otc = SwivelCodec.encode("2468", a.get("SCText?sessionid=" + sessionID).split("\n")[1]);
		assertEquals("PASS", value(agent(a, "login", "bob", "<Password>pw</Password><OTC>" + otc + "</OTC>"), "Result"));
	}

	@Test
	public void imageOfThePeersUserIsFetchedFromThePeer() throws Exception
	{
		String sessionID = value(agent(a, "sessionstart", "bob", ""), "SessionID");
		// The image is read through A's SCImage for a session of B's user, so A must fetch it from
		// B.
		HttpURLConnection image = (HttpURLConnection) new URL("http://127.0.0.1:" + a.port + "/pinsafe/SCImage?sessionid=" + sessionID).openConnection();
		assertEquals("image/jpeg", image.getContentType());
		assertNotNull(ImageIO.read(image.getInputStream()));
	}

	@Test
	public void peerSyncJobPushesANewLocalUser() throws Exception
	{
		addUser("carol");
		try
			{
				// Before the sync, B knows nothing of carol, who was added only on A.
				assertEquals("AGENT_ERROR_NO_AUTH", value(agent(b, "sessionstart", "carol", ""), "Error"));
				new PeerSyncJob().execute(null);
				// After PeerSyncJob runs on A, B accepts carol. It sends the session start on to
				// A, where the session is a LocalSession.
				assertEquals("PASS", value(agent(b, "sessionstart", "carol", ""), "Result"));
				assertTrue("the session is A's", SessionQueue.getSession("carol") instanceof LocalSession);
			}
		finally
			{
				// Removes carol from A so the other tests, which share both copies, see only their
				// own users.
				SwivelDatabase.removeUser("carol");
			}
	}

	private static String agent(Instance instance, String action, String user, String elements) throws Exception
	{
		// Every AgentXML request uses version 3.1 and the agent secret from setUp. elements is
		// spliced in after the username, so it carries the action's extra fields.
		return instance.post("AgentXML", "<SASRequest><Version>3.1</Version><Secret>agentsecret</Secret><Action>" + action
				+ "</Action><Username>" + user + "</Username>" + elements + "</SASRequest>");
	}

	private static String value(String xml, String element)
	{
		// The match is non-greedy and only the first occurrence counts. For example,
		// value("<Result>PASS</Result>", "Result") gives "PASS". A missing element gives null.
		Matcher m = Pattern.compile("<" + element + ">(.*?)</" + element + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
