package com.dalrevel.peer;

import static org.junit.Assert.*;

import com.dalrevel.Instance;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.user.SwivelDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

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
	private static final String SECRET = "peersecret";

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static Instance a, b;

	@BeforeClass
	public static void startBoth() throws Exception
	{
		int portA = Instance.freePort(), portB = Instance.freePort();
		b = Instance.fork(portB, PeerTest.class, folder.newFolder("b").getPath(), "" + portB, "" + portA, "bob");
		a = Instance.start(folder.newFolder("a"), portA);
		setUp(portB, "alice");
	}

	@AfterClass
	public static void stopBoth() throws Exception
	{
		if (a != null) a.stop();
		if (b != null) b.stop();
	}

	/** B: folder, port, A's port, B's user. */
	public static void main(String[] args) throws Exception
	{
		Instance b = Instance.start(new File(args[0]), Integer.parseInt(args[1]));
		setUp(Integer.parseInt(args[2]), args[3]);
		b.serveUntilParentCloses();
	}

	/** Adds the local <i>user</i> and the peer on <i>peerPort</i>, and loads the peers. */
	private static void setUp(int peerPort, String user)
	{
		SwivelDatabase.addUser("cn=" + user, user).close();
		ConfigurationList peers = ConfigurationStore.getSection("server").getGroup("peers").getList("peers");
		peers.setString(0, "name", "peer");
		peers.setString(0, "host", "127.0.0.1");
		peers.setLong(0, "httpport", peerPort);
		peers.setSecret(0, "secret", SECRET);
		PeerManager.getInstance().loadPeers();
	}

	@Test
	public void getUsersAndSetUsers() throws Exception
	{
		assertTrue("B's user, from B's PeerXML getusers", PeerAuth.handlesUser("bob"));
		assertFalse(PeerAuth.handlesUser("alice"));

		// this test calls from B's address with the peer secret, so A takes it for B
		Peer asB = new Peer("a", "127.0.0.1", a.port, false, "pinsafe", SECRET);
		assertEquals(new HashSet<String>(Arrays.asList("alice")), asB.getUsers());
		assertTrue(asB.setUsers(Arrays.asList("bob", "zed")));
		assertTrue(PeerAuth.handlesUser("zed"));
		assertEquals("peer", PeerManager.getUserPeer("zed").getName());

		Peer stranger = new Peer("a", "127.0.0.1", a.port, false, "pinsafe", "wrong");
		assertNull(stranger.getUsers());
		assertEquals("PEER_ERROR_UNAUTHORIZED", stranger.getError());
	}
}
