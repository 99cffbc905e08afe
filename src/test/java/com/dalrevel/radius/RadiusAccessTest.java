package com.dalrevel.radius;

import static org.junit.Assert.*;

import com.dalrevel.PINsafeListener;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.RadiusLog;
import com.dalrevel.logging.RadiusLogFactory;
import com.dalrevel.peer.PeerManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelData.Group;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.utility.SwivelCodec;
import com.calvilin.radserver3.AccessImpl;
import com.calvilin.radserver3.AccessRejectException;
import com.calvilin.radserver3.Attribute;
import com.calvilin.radserver3.AttributeList;
import com.calvilin.radserver3.AttributeType;
import com.calvilin.radserver3.AuthInfo;
import com.calvilin.radserver3.ClientReceiveException;
import com.calvilin.radserver3.LogImpl;
import com.calvilin.radserver3.NAS;
import com.calvilin.radserver3.PacketType;
import com.calvilin.radserver3.RADIUSClient;
import com.calvilin.radserver3.RADIUSServer;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;
import java.util.EnumSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RADIUS in the started program: Access-Requests from a NAS on 127.0.0.1 for users added to the
 * database directly (the licence stops the user sync), accounting, and a peer's user proxied to a
 * second RADIUSServer standing in for the peer.
 */
public class RadiusAccessTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();
	private static PINsafeListener listener;
	private static RADIUSServer peer;
	private static int authPort, acctPort;
	/**
	 * The token strings given to every local user. Index i is "1234567890" when i is even and
	 * "0987654321" when odd. Tests pick a different index each time, because a used string is
	 * refused again.
	 */
	private static String[] strings = new String[99];

	@BeforeClass
	public static void start() throws Exception
	{
		int peerPort = freePort();
		peer = new RADIUSServer();
		peer.startSNMP();
		peer.setServerLogImplFactory(new RadiusLogFactory(RadiusLog.Type.SERVER));
		peer.setDebugLogImplFactory(new RadiusLogFactory(RadiusLog.Type.DEBUG));
		peer.setServerInfo(LOCAL, "peer", peerPort, freePort());
		peer.addNAS(new NAS(LOCAL, "pinsafe", "peersecret"));
		peer.setAccessImplFactory(() -> new AccessImpl()
		{
			public void logs(LogImpl svrLog, LogImpl dbgLog) {}

			public void authenticate(AuthInfo ai) throws AccessRejectException
			{
				// The decoded password is trimmed before comparison; anything but dave with davepw
				// is rejected.
				if (!"dave".equals(ai.getName()) || !"davepw".equals(new String(ai.trim(ai.getDecodedUserPassword()))))
					throw new AccessRejectException("not dave");
				ai.setAccessAccept();
			}
		});
		peer.startAuthenticationServer();

		listener = new PINsafeListener();
		listener.start(folder.getRoot().getPath());
		ConfigurationGroup server = ConfigurationStore.getSection("radius").getGroup("server");
		server.setBoolean("enabled", true);
		server.setString("hostip", "127.0.0.1");
		// Each port is recorded while it is written, so access() and the accounting test send to
		// the same ports the server binds.
		server.setLong("authorizationport", authPort = freePort());
		server.setLong("accountingport", acctPort = freePort());
		ConfigurationList nas = ConfigurationStore.getSection("radius").getGroup("nas").getList("nas");
		nas.setString(0, "name", "gateway");
		nas.setString(0, "ip", "127.0.0.1");
		nas.setSecret(0, "secret", "testing123");
		// The NAS group "vpn" matches the agent set given to each user in addUser.
		nas.setString(0, "group", "vpn");
		ConfigurationList peers = ConfigurationStore.getSection("server").getGroup("peers").getList("peers");
		peers.setString(0, "name", "peer");
		peers.setString(0, "host", "127.0.0.1");
		// The peer's HTTP port is just a free port; only radiusauthport matters for proxying.
		peers.setLong(0, "httpport", freePort());
		peers.setLong(0, "radiusauthport", peerPort);
		peers.setSecret(0, "secret", "peersecret");
		PeerManager.getInstance().loadPeers();
		// Sets the peer's user list directly, so "dave" is taken as the peer's user without asking
		// the peer over HTTP.
		PeerManager.setPeerUsers("peer", Collections.singleton("dave"));
		// Loads the RADIUS server configuration only after the NAS and peer entries are written,
		// so it starts with them.
		RadiusManager.getInstance().loadServerConfiguration();

		// Alternating values mean consecutive indexes never share a string. For example,
		// strings[3] and strings[5] are both "0987654321", but strings[4] is "1234567890".
		for (int i = 0; i < strings.length; i++)
			strings[i] = (i % 2 == 0) ? "1234567890" : "0987654321";
		addUser("alice", EnumSet.of(Group.RADIUS, Group.TOKEN));
		addUser("bob", EnumSet.of(Group.TOKEN));
	}

	@AfterClass
	public static void stop() throws Exception
	{
		listener.stop();
		peer.stopServer();
	}

	@Test
	public void rightCodeAcceptedWrongCodeAndNonRadiusUserRejected() throws Exception
	{
		// The password is "pw", then the one-time code, then "," and the two-digit index of the
		// token string. Here PIN 2468 is encoded against strings[3] with the suffix ",03".
		assertEquals(PacketType.ACCESS_ACCEPT, access("alice", "pw" + SwivelCodec.encode("2468", strings[3]) + ",03"));
		// The same code and index a second time gets 3, the RADIUS Access-Reject code, since that
		// string is used.
		assertEquals("a used string", 3, access("alice", "pw" + SwivelCodec.encode("2468", strings[3]) + ",03"));
		// A code built from the wrong PIN, 1357, is rejected.
		assertEquals(PacketType.ACCESS_REJECT, access("alice", "pw" + SwivelCodec.encode("1357", strings[5]) + ",05"));
		assertEquals(PacketType.ACCESS_REJECT, access("alice", "pw"));
		// Bob has the right PIN and string but is not in the RADIUS group, so he is rejected.
		assertEquals(PacketType.ACCESS_REJECT, access("bob", "pw" + SwivelCodec.encode("2468", strings[7]) + ",07"));
	}

	@Test
	public void peerUserProxiedToThePeer() throws Exception
	{
		assertEquals(PacketType.ACCESS_ACCEPT, access("dave", "davepw"));
		assertEquals(PacketType.ACCESS_REJECT, access("dave", "wrong"));
	}

	@Test
	public void accountingAnswered() throws Exception
	{
		AttributeList al = new AttributeList();
		al.addAttribute(AttributeType.UserName, "alice".getBytes());
		// Attribute 40 is Acct-Status-Type, with 1 meaning Start, and 44 is Acct-Session-Id.
		al.addAttribute(40, 1);
		al.addAttribute(44, "session-1".getBytes());
		// Code 4 is Accounting-Request and 5 is Accounting-Response, sent to the accounting port.
		assertEquals(5, new RADIUSClient(LOCAL, acctPort, "testing123", 5000).authenticate(4, al));
	}

	@Test
	public void unknownNasDropped() throws Exception
	{
		ConfigurationList nas = ConfigurationStore.getSection("radius").getGroup("nas").getList("nas");
		nas.setString(0, "ip", "127.0.0.9");
		RadiusManager.getInstance().reloadConfiguration(ConfigurationStore.getSection("radius").getGroup("nas"));
		try
		{
			// No answer comes for an unknown NAS, so the client gives up after its 2-second
			// timeout and throws ClientReceiveException.
			access("alice", "pw" + SwivelCodec.encode("2468", strings[9]) + ",09");
			fail("answered an unknown NAS");
		}
		catch (ClientReceiveException expected)
		{
		}
		finally
		{
			// Puts the NAS back and reloads, so tests run after this one are answered again.
			nas.setString(0, "ip", "127.0.0.1");
			RadiusManager.getInstance().reloadConfiguration(ConfigurationStore.getSection("radius").getGroup("nas"));
		}
	}

	private static int access(String user, String password) throws Exception
	{
		AttributeList al = new AttributeList();
		al.addAttribute(AttributeType.UserName, user.getBytes());
		al.addAttribute(Attribute.USER_PASSWORD, password.getBytes());
		// Code 1 is Access-Request. The client waits 2 seconds for an answer, and the returned int
		// is the packet type of the reply.
		return new RADIUSClient(LOCAL, authPort, "testing123", 2000).authenticate(1, al);
	}

	private static void addUser(String name, EnumSet<Group> groups)
	{
		// Unlike the other tests, the DN here is just the name.
		SwivelData data = SwivelDatabase.addUser(name, name);
		data.setCredentials("pw", "2468");
		data.setGroups(groups);
		// Allows the user only through agents in the "vpn" group, which the NAS entry belongs to.
		data.setAgents(Collections.singleton("vpn"));
		data.setTokenStrings(strings);
		data.close();
	}

	private static int freePort() throws Exception
	{
		// Binds an ephemeral UDP port on loopback and closes it at once, returning a port that was
		// free at that moment.
		try (DatagramSocket s = new DatagramSocket(0, LOCAL))
		{
			return s.getLocalPort();
		}
	}
}
