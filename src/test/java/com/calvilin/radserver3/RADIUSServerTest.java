/*
 * Runs a RADIUS server end to end over loopback UDP. start() brings up target server "b", then
 * server "a". Server "a" knows the test's NAS, proxies realm "b" to the target, and runs
 * accounting and DM/CoA listeners; stop() shuts both down. Tests play the NAS, either through
 * RADIUSClient or by building raw packets on a DatagramSocket, and check replies and SNMP
 * counters. TestAccess and TestAccounting make the decisions and fill static fields that the tests
 * read back, so start() must run first, and a test that changes the shared servers puts them back.
 */
package com.calvilin.radserver3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvilin.radserver3.bouncycastle.MD5Digest;
import com.calvilin.radserver3.dmcoaserver.SendDMCOA;
import com.calvilin.radserver3.eap.EAPMD5Auth;
import com.calvilin.radserver3.module.LEAP;
import com.calvilin.radserver3.radutil.HMAC_MD5;
import com.calvilin.radserver3.radutil.Util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RADIUSServer on 127.0.0.1, with RADIUSClient as the NAS. Server "a" serves user alice and proxies
 * realm "b" to a second RADIUSServer, which also sends it Disconnect-Requests.
 */
public class RADIUSServerTest
{
	/**
	 * Shared by server "a" and the NAS clients; the tests that build packets by hand also use it
	 * to compute authenticators and to hide User-Password.
	 */
	private static final String SECRET = "nas-secret";
	/**
	 * Shared by "a" and its proxy targets, and used by the client that acts as target "b" when it
	 * sends Disconnect-Requests to the DM/CoA port.
	 */
	private static final String PROXY_SECRET = "proxy-secret";
	/**
	 * The single password that every check in TestAccess compares against, as UTF-8 bytes.
	 */
	private static final byte[] PASSWORD = Util.toUTF8("wonderland");
	private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

	/**
	 * Static so that the class-level stop() can shut down both servers that start() created.
	 */
	private static RADIUSServer server, target;
	private static int authPort, acctPort, dmcoaPort;
	/**
	 * Written on server or helper threads and read on the test thread, hence volatile:
	 * accountedSession comes from TestAccounting, nasReceived from answerDisconnect.
	 */
	private static volatile String accountedSession;
	private static volatile AttributeList nasReceived;

	@BeforeClass
	public static void start() throws Exception
	{
		// Only the target's auth port is used afterwards; its accounting port is allocated but
		// never started.
		int targetAuth = freePort();
		target = create("b", LOCAL, targetAuth, freePort());
		// Requests that "a" proxies come from loopback, so the target registers that address as
		// NAS "a" with the proxy secret.
		target.addNAS(new NAS(LOCAL, "a", PROXY_SECRET));
		target.startAuthenticationServer();

		// the own entry of "a" must not take the target's address; 127.0.0.2 only wakes its receivers at the stop
		server = create("a", InetAddress.getByName("127.0.0.2"), authPort = freePort(), acctPort = freePort());
		server.addNAS(new NAS(LOCAL, "nas1", SECRET));
		ProxyTarget b = new ProxyTarget("b", LOCAL, targetAuth, 0, PROXY_SECRET);
		// Set on the entry whose secret disconnectRequestRelayedToNAS uses when it sends a
		// Disconnect-Request.
		b.enableDMRequests(true);
		server.addProxyTarget(b);
		// The factory is set before startAccountingServer, so accounting requests reach
		// TestAccounting.
		server.setAccountingImplFactory(TestAccounting::new);
		server.startAuthenticationServer();
		server.startAccountingServer();
		// The DM/CoA listener gets its own free port, kept in dmcoaPort for the disconnect test.
		server.startDMCOAServer(dmcoaPort = freePort());
	}

	/**
	 * Configures each server the same way: SNMP counters on, both logs discarded through QuietLog,
	 * and TestAccess deciding access. The caller adds NAS entries and starts the listeners.
	 */
	private static RADIUSServer create(String name, InetAddress address, int auth, int acct) throws Exception
	{
		RADIUSServer rs = new RADIUSServer();
		rs.startSNMP();
		rs.setServerLogImplFactory(QuietLog::new);
		rs.setDebugLogImplFactory(QuietLog::new);
		rs.setServerInfo(address, name, auth, acct);
		rs.setAccessImplFactory(TestAccess::new);
		return rs;
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stopServer();
		target.stopServer();
	}

	/**
	 * Asks the OS for an unused UDP port on loopback by binding port 0, then closes the socket and
	 * returns the number for a server to bind later.
	 */
	private static int freePort() throws IOException
	{
		try (DatagramSocket s = new DatagramSocket(0, LOCAL))
		{
			return s.getLocalPort();
		}
	}

	private static RADIUSClient client(int port, String secret) throws SocketException
	{
		return new RADIUSClient(LOCAL, port, secret, 3000);
	}

	private static AttributeList user(String name)
	{
		AttributeList al = new AttributeList();
		al.addAttribute(AttributeType.UserName, Util.toUTF8(name));
		return al;
	}

	private static AttributeList pap(String name, String password)
	{
		AttributeList al = user(name);
		al.addAttribute(Attribute.USER_PASSWORD, Util.toUTF8(password));
		return al;
	}

	/** An Access-Request carrying an EAP packet, with its Message-Authenticator and, if given, the State. */
	private static AttributeList eap(String user, int code, int id, int type, byte[] data, byte[] state)
	{
		EAPPacket p = new EAPPacket();
		p.setCode(code);
		p.setPacketIdentifier(id);
		p.setData(type, data);
		// The EAP packet becomes the request's first attributes; the user name,
		// Message-Authenticator and optional State follow it.
		AttributeList al = p.toServerAttributeList();
		al.addAttribute(AttributeType.UserName, Util.toUTF8(user));
		// Attribute 80 (Message-Authenticator) goes in as 16 zero bytes, the form over which RFC
		// 3579 computes it.
		al.addAttribute(80, new byte[16]);
		// State is sent only on later rounds, echoing the value that the previous Access-Challenge
		// returned.
		if (state != null)
			al.addAttribute(Attribute.STATE, state);
		return al;
	}

	private static VendorSpecific microsoft(int tag, byte[] value)
	{
		VendorSpecific vs = new VendorSpecific(Microsoft.VENDORID);
		vs.addAttribute(tag, value);
		return vs;
	}

	/**
	 * Appends the parts in order, growing the result once per part. For example, {9} and a 16-byte
	 * digest give 17 bytes, and no parts give an empty array.
	 */
	private static byte[] concat(byte[]... parts)
	{
		byte[] out = new byte[0];
		for (byte[] p : parts)
		{
			int n = out.length;
			out = Arrays.copyOf(out, n + p.length);
			System.arraycopy(p, 0, out, n, p.length);
		}
		return out;
	}

	@Test
	public void papAndChapAcceptedWrongPasswordRejected() throws Exception
	{
		RADIUSClient rc = client(authPort, SECRET);
		assertEquals(PacketType.ACCESS_ACCEPT, rc.authenticate(1, pap("alice", "wonderland")));
		assertEquals(PacketType.ACCESS_REJECT, rc.authenticate(1, pap("alice", "looking-glass")));

		// CHAP: the response is MD5 over identifier 9, the password and a random 16-byte
		// challenge; CHAP-Password is that identifier followed by the 16-byte digest, 17 bytes in
		// all.
		byte[] challenge = RADIUSEncrypt.genAuthenticator();
		MD5Digest md5 = new MD5Digest();
		md5.update(new byte[] { 9 });
		md5.update(PASSWORD);
		md5.update(challenge);
		AttributeList al = user("alice");
		al.addAttribute(AttributeType.CHAPPassword, concat(new byte[] { 9 }, md5.digest()));
		// Attribute 60 is CHAP-Challenge, so the server hashes this value rather than the request
		// authenticator.
		al.addAttribute(60, challenge);
		assertEquals(PacketType.ACCESS_ACCEPT, rc.authenticate(1, al));
	}

	@Test
	public void stateOfAChallengeResponseHoldsOnlyItsStateAttribute() throws Exception
	{
		// The request carries a State as if it answered a challenge. TestAccess then echoes only
		// that State, so the Accept holds State but no User-Name.
		AttributeList al = pap("alice", "wonderland");
		al.addAttribute(Attribute.STATE, Util.toUTF8("round2"));
		RADIUSClient rc = client(authPort, SECRET);
		assertEquals(PacketType.ACCESS_ACCEPT, rc.authenticate(1, al));
		assertArrayEquals(Util.toUTF8("round2"), rc.getAttributes().getBinaryAttribute(Attribute.STATE));
		assertFalse(rc.getAttributes().exists(AttributeType.UserName));
	}

	@Test
	public void msChapWithMPPEKeysAndMsChapV2WithAuthenticatorResponse() throws Exception
	{
		RADIUSClient rc = client(authPort, SECRET);
		MSChap v1 = new MSChap();
		byte[] challenge = v1.createChallenge();
		// MS-CHAP-Response is 50 bytes: identifier, flags, a 24-byte LM response left zero, and
		// the 24-byte NT response at offset 26.
		byte[] response = new byte[50];
		response[1] = 1;	// use the NT response
		System.arraycopy(v1.NtChallengeResponse(challenge, PASSWORD, false), 0, response, 26, 24);
		AttributeList al = user("alice");
		al.addAttribute(microsoft(Microsoft.MS_CHAP_CHALLENGE, challenge));
		al.addAttribute(microsoft(Microsoft.MS_CHAP_RESPONSE, response));
		assertEquals(PacketType.ACCESS_ACCEPT, rc.authenticate(1, al));
		// TestAccess adds MPPE keys to every non-EAP Accept; for MS-CHAP they arrive as one
		// 32-byte value.
		assertEquals(32, rc.getAttributes().getVendorSpecific(Microsoft.VENDORID, Microsoft.MS_CHAP_MPPE_KEYS)[0].getAttributeData().length);

		MSChapV2 v2 = new MSChapV2();
		byte[] authChallenge = RADIUSEncrypt.genAuthenticator();
		byte[] peerChallenge = RADIUSEncrypt.genAuthenticator();
		byte[] nt = v2.GenerateNTResponse(authChallenge, peerChallenge, Util.toUTF8("alice"), PASSWORD, false);
		al = user("alice");
		al.addAttribute(microsoft(Microsoft.MS_CHAP_CHALLENGE, authChallenge));
		// MS-CHAP2-Response: identifier and flags (2 bytes), the 16-byte peer challenge, 8
		// reserved bytes and the 24-byte NT response, 50 bytes in all.
		al.addAttribute(microsoft(Microsoft.MS_CHAP2_RESPONSE, concat(new byte[2], peerChallenge, new byte[8], nt)));
		assertEquals(PacketType.ACCESS_ACCEPT, rc.authenticate(1, al));
		// The first byte of MS-CHAP2-Success is the identifier; the rest is compared as text with
		// the authenticator response computed locally.
		byte[] success = rc.getAttributes().getVendorSpecific(Microsoft.VENDORID, Microsoft.MS_CHAP2_SUCCESS)[0].getAttributeData();
		assertEquals(v2.GenerateAuthenticatorResponse(PASSWORD, false, nt, peerChallenge, authChallenge, Util.toUTF8("alice")),
			Util.toUTF8(Arrays.copyOfRange(success, 1, success.length)));
	}

	@Test
	public void eapMD5OverAccessChallenge() throws Exception
	{
		RADIUSClient rc = client(authPort, SECRET);
		// An EAP Identity response opens the exchange and must get an Access-Challenge carrying
		// the EAP-MD5 request and a State.
		assertEquals(PacketType.ACCESS_CHALLENGE, rc.authenticate(1, eap("alice", EAPPacket.RESPONSE, 5, EAPPacket.IDENTITY, Util.toUTF8("alice"), null)));
		EAPPacket request = new EAPPacket(rc.getAttributes());
		// The request data is a value-size byte and then the challenge; everything after the first
		// byte is taken as the challenge.
		byte[] challenge = Arrays.copyOfRange(request.getData(), 1, request.getData().length);
		MD5Digest md5 = new MD5Digest();
		// EAP-MD5 response = MD5(identifier || password || challenge); the data is the size 16
		// followed by the digest.
		md5.update(concat(new byte[] { (byte) request.getPacketIdentifier() }, PASSWORD, challenge));
		byte[] data = concat(new byte[] { 16 }, md5.digest());

		// The identifier and the State of the challenge are echoed, which ties this response to
		// the first round.
		AttributeList al = eap("alice", EAPPacket.RESPONSE, request.getPacketIdentifier(), EAPPacket.MD5_CHALLENGE, data, rc.getAttributes().getBinaryAttribute(Attribute.STATE));
		assertEquals(PacketType.ACCESS_ACCEPT, rc.authenticate(1, al));
		assertEquals(EAPPacket.SUCCESS, new EAPPacket(rc.getAttributes()).getCode());

		// a wrong password: the reject carries EAP-Failure and a Message-Authenticator (RFC 3579 3.2)
		assertEquals(PacketType.ACCESS_CHALLENGE, rc.authenticate(1, eap("alice", EAPPacket.RESPONSE, 6, EAPPacket.IDENTITY, Util.toUTF8("alice"), null)));
		request = new EAPPacket(rc.getAttributes());
		// A digest of 16 zero bytes is sent in place of the MD5 value, so the password check
		// fails.
		al = eap("alice", EAPPacket.RESPONSE, request.getPacketIdentifier(), EAPPacket.MD5_CHALLENGE, concat(new byte[] { 16 }, new byte[16]), rc.getAttributes().getBinaryAttribute(Attribute.STATE));
		assertEquals(PacketType.ACCESS_REJECT, rc.authenticate(1, al));
		assertEquals(EAPPacket.FAILURE, new EAPPacket(rc.getAttributes()).getCode());
		byte[] ma = rc.getAttributes().getBinaryAttribute(80);
		// The Message-Authenticator must be present and must not still be all zeros.
		assertFalse("no Message-Authenticator", ma == null || Arrays.equals(new byte[16], ma));
	}

	@Test
	public void leap() throws Exception
	{
		RADIUSClient rc = client(authPort, SECRET);
		byte[] name = Util.toUTF8("leap");
		// TestAccess picks LEAP for user "leap"; the identity response yields the server's LEAP
		// challenge.
		assertEquals(PacketType.ACCESS_CHALLENGE, rc.authenticate(1, eap("leap", EAPPacket.RESPONSE, 7, EAPPacket.IDENTITY, name, null)));
		EAPPacket request = new EAPPacket(rc.getAttributes());
		MSChap ms = new MSChap();
		// LEAP request data: version 1, an unused byte, count 8, then the 8-byte challenge at
		// offsets 3 to 10, which the NT challenge response answers.
		byte[] response = ms.NtChallengeResponse(Arrays.copyOfRange(request.getData(), 3, 11), PASSWORD, false);
		byte[] state = rc.getAttributes().getBinaryAttribute(Attribute.STATE);
		// EAP type 17 is LEAP. Its response data is version 1, unused 0, count 24, the 24-byte
		// response and the user name.
		assertEquals(PacketType.ACCESS_ACCEPT, rc.authenticate(1, eap("leap", EAPPacket.RESPONSE, request.getPacketIdentifier(), 17, concat(new byte[] { 1, 0, 24 }, response, name), state)));
		assertEquals(EAPPacket.SUCCESS, new EAPPacket(rc.getAttributes()).getCode());

		// the access point's challenge: answered with the password hash's hash and the session key
		byte[] apChallenge = ms.createChallenge();
		state = rc.getAttributes().getBinaryAttribute(Attribute.STATE);
		// Roles reverse here: an EAP Request with identifier 8 carries the peer's 8-byte
		// challenge, and the server answers it inside an Accept.
		assertEquals(PacketType.ACCESS_ACCEPT, rc.authenticate(1, eap("leap", EAPPacket.REQUEST, 8, 17, concat(new byte[] { 1, 0, 8 }, apChallenge, name), state)));
		byte[] expected = ms.ChallengeResponse(apChallenge, ms.HashNtPasswordHash(ms.NtPasswordHash(ms.toUnicode(PASSWORD))));
		assertEquals(EAPPacket.RESPONSE, new EAPPacket(rc.getAttributes()).getCode());
		// The server's 24-byte answer follows the three header bytes of the LEAP data.
		assertArrayEquals(expected, Arrays.copyOfRange(new EAPPacket(rc.getAttributes()).getData(), 3, 27));
		// The session key is expected in exactly one vendor-specific attribute of vendor 9.
		assertEquals(1, rc.getAttributes().getVendorSpecific(9).length);
	}

	@Test
	public void unknownNASDropped() throws Exception
	{
		// The loopback NAS entry is removed for this test only; finally puts it back so that the
		// other tests on the shared server are still answered.
		NAS nas = server.getClientNAS(LOCAL);
		server.removeNAS(nas);
		try
		{
			// A short wait is enough because no reply should come; authenticate throwing
			// ClientReceiveException is the passing case.
			new RADIUSClient(LOCAL, authPort, SECRET, 500).authenticate(1, pap("alice", "wonderland"));
			fail("answered a NAS it does not know");
		}
		catch (ClientReceiveException e)
		{
		}
		finally
		{
			server.addNAS(nas);
		}
		// The dropped request is counted once as invalid.
		assertEquals(1, server.getSNMPStats().radiusAuthServTotalInvalidRequests);
	}

	@Test
	public void accountingAnswered() throws Exception
	{
		AttributeList al = user("alice");
		// Attribute 44 below is Acct-Session-Id, which TestAccounting copies into
		// accountedSession.
		al.addAttribute(40, 1);		// Acct-Status-Type Start
		al.addAttribute(44, Util.toUTF8("session-1"));
		// Code 4 is Accounting-Request and 5 is its Accounting-Response.
		assertEquals(5, client(acctPort, SECRET).authenticate(4, al));
		assertEquals("session-1", accountedSession);
	}

	/** Send a packet twice from one socket; the first must be answered. @return whether the second was */
	private static boolean secondAnswered(byte[] pkt, int port) throws IOException
	{
		// Both sends leave from this one socket with the same bytes, so the server sees a true
		// retransmission from the same source port.
		try (DatagramSocket s = new DatagramSocket())
		{
			DatagramPacket request = new DatagramPacket(pkt, pkt.length, LOCAL, port);
			DatagramPacket reply = new DatagramPacket(new byte[4096], 4096);
			// 3000 ms for the first reply, which must arrive.
			s.setSoTimeout(3000);
			s.send(request);
			s.receive(reply);
			// Only 500 ms for the second, since its absence is the expected result.
			s.setSoTimeout(500);
			s.send(request);
			s.receive(reply);
			return true;
		}
		catch (SocketTimeoutException e)
		{
			// A timeout on either receive ends here, so a lost first reply also reads as false.
			return false;
		}
	}

	@Test
	public void duplicateRequestDropped() throws Exception
	{
		// The Request Authenticator is random, and User-Password is hidden with the shared secret
		// and that authenticator, as in RFC 2865.
		byte[] auth = RADIUSEncrypt.genAuthenticator();
		AttributeList al = user("alice");
		al.addAttribute(Attribute.USER_PASSWORD, RADIUSEncrypt.encrypt(PASSWORD, Util.toUTF8(SECRET), auth));
		// Header: code 1 (Access-Request), identifier 42, and a two-byte length filled in next.
		byte[] pkt = concat(new byte[] { 1, 42, 0, 0 }, auth, al.createRadiusAttributeBlock());
		// Only the low length byte is written, which holds while the packet stays under 256 bytes.
		pkt[3] = (byte) pkt.length;
		assertFalse(secondAnswered(pkt, authPort));
		// Both the server-wide duplicate counter and the row of the sending NAS count the second
		// copy.
		assertEquals(1, server.getSNMPStats().radiusAuthServTotalDupAccessRequests);
		assertEquals("the client's row", 1, server.getSNMPStats().getAuthNAS(server.getClientNAS(LOCAL)).radiusAuthServDupAccessRequests);
	}

	@Test
	public void duplicateAccountingDroppedByNASPortAndId() throws Exception
	{
		// A separate server "c" is used, so its NAS-port-and-id duplicate setting leaves the
		// shared server untouched.
		int port = freePort();
		RADIUSServer rs = create("c", LOCAL, freePort(), port);
		rs.setDuplicateDetectionMethod(RADIUSServer.DUPLICATE_DETECTION_NASPORTID);
		rs.addNAS(new NAS(LOCAL, "nas1", SECRET));
		rs.setAccountingImplFactory(TestAccounting::new);
		rs.startAccountingServer();
		try
		{
			// Accounting-Request, code 4 and identifier 43, with its authenticator zeroed before
			// hashing.
			byte[] pkt = concat(new byte[] { 4, 43, 0, 0 }, new byte[16], user("alice").createRadiusAttributeBlock());
			pkt[3] = (byte) pkt.length;
			MD5Digest md5 = new MD5Digest();
			md5.update(pkt);
			md5.update(Util.toUTF8(SECRET));
			// Accounting Request Authenticator = MD5(packet with zero authenticator || secret), as
			// in RFC 2866. It is computed after the length is set because the length is hashed
			// too.
			System.arraycopy(md5.digest(), 0, pkt, 4, 16);
			assertFalse(secondAnswered(pkt, port));
		}
		finally
		{
			// stopServer runs in finally, so the ports are released even when the assertion fails.
			rs.stopServer();
		}
	}

	/**
	 * Starting on a taken port must throw; the server must then start on the freed port and stop
	 * without hanging, and the 10000 ms limit catches a hang.
	 */
	@Test(timeout = 10000)
	public void failedStartCanBeRetriedAndStopped() throws Exception
	{
		// Kept out of try-with-resources because it is closed halfway through to free its port.
		DatagramSocket authTaken = new DatagramSocket(0, LOCAL);
		try (DatagramSocket acctTaken = new DatagramSocket(0, LOCAL))
		{
			RADIUSServer rs = create("d", LOCAL, authTaken.getLocalPort(), acctTaken.getLocalPort());
			rs.setAccountingImplFactory(TestAccounting::new);
			try
			{
				rs.startAuthenticationServer();
				fail("auth port is taken");
			}
			catch (RADIUSServerException expected)
			{
			}
			// Freeing the port lets the retried start of the auth server succeed.
			authTaken.close();
			rs.startAuthenticationServer();
			try
			{
				rs.startAccountingServer();
				fail("acct port is taken");
			}
			catch (RADIUSServerException expected)
			{
			}
			// Stops a server that has one running and one failed listener.
			rs.stopServer();
		}
	}

	@Test
	public void duplicateTableRemovesOnlyWhatItHolds()
	{
		HashAuthenticator h = new HashAuthenticator(2); // three slots; the fourth key goes to the overflow table
		// Five 16-byte keys that differ only in byte 1 (0 to 4) and share byte 15.
		byte[][] keys = new byte[5][16];
		for (int i = 0; i < 5; i++)
		{
			keys[i][1] = (byte) i;
			keys[i][15] = 7;
		}
		for (int i = 0; i < 4; i++)
			h.add(keys[i]);
		// add reports false for a key it already holds.
		assertFalse("held already", h.add(keys[0]));
		// remove reports false for a key that was never added.
		assertFalse("never added", h.remove(keys[4]));
		for (int i = 0; i < 4; i++)
		{
			// Each of the four, including the one in the overflow table, is removed once and then
			// no longer found.
			assertTrue(h.remove(keys[i]));
			assertFalse(h.contains(keys[i]));
		}
	}

	@Test
	public void proxiedToTargetAndReplyRelayed() throws Exception
	{
		RADIUSClient rc = client(authPort, SECRET);
		// The realm after "@" routes alice to target "b", whose TestAccess decides; both the
		// Accept and the Reject come back through "a".
		assertEquals(PacketType.ACCESS_ACCEPT, rc.authenticate(1, pap("alice@b", "wonderland")));
		assertEquals(PacketType.ACCESS_REJECT, rc.authenticate(1, pap("alice@b", "looking-glass")));
		// the target counts its reply after sending it
		for (int i = 0; i < 100 && (target.getSNMPStats().radiusAuthServTotalAccessAccepts < 1 || target.getSNMPStats().radiusAuthServTotalAccessRejects < 1); i++) Thread.sleep(20);
		assertEquals(1, target.getSNMPStats().radiusAuthServTotalAccessAccepts);
		assertEquals(1, target.getSNMPStats().radiusAuthServTotalAccessRejects);

		// MS-CHAP: the MPPE keys of the relayed Accept are hidden with our secret and Request Authenticator
		MSChap ms = new MSChap();
		byte[] challenge = ms.createChallenge();
		byte[] response = new byte[50];
		response[1] = 1;
		System.arraycopy(ms.NtChallengeResponse(challenge, PASSWORD, false), 0, response, 26, 24);
		AttributeList al = user("alice@b");
		al.addAttribute(microsoft(Microsoft.MS_CHAP_CHALLENGE, challenge));
		al.addAttribute(microsoft(Microsoft.MS_CHAP_RESPONSE, response));
		byte[] auth = RADIUSEncrypt.genAuthenticator();
		// The packet is built by hand so the Request Authenticator, needed to unhide the keys, is
		// known; identifier 44.
		byte[] pkt = concat(new byte[] { 1, 44, 0, 0 }, auth, al.createRadiusAttributeBlock());
		pkt[3] = (byte) pkt.length;
		DatagramPacket reply = new DatagramPacket(new byte[4096], 4096);
		try (DatagramSocket s = new DatagramSocket())
		{
			s.setSoTimeout(3000);
			s.send(new DatagramPacket(pkt, pkt.length, LOCAL, authPort));
			s.receive(reply);
		}
		AttributeList got = new AttributeList();
		// Attributes start after the 20-byte header.
		got.loadRadiusAttributes(reply.getData(), 20, reply.getLength() - 20, true);
		// Decrypting with the NAS secret and this request's authenticator shows that "a" re-hid
		// the keys for this hop.
		byte[] keys = RADIUSEncrypt.decrypt(got.getVendorSpecific(Microsoft.VENDORID, Microsoft.MS_CHAP_MPPE_KEYS)[0].getAttributeData(), Util.toUTF8(SECRET), auth);
		// Bytes 8 to 23 of the decrypted keys must equal the hash of the NT password hash.
		assertArrayEquals(ms.HashNtPasswordHash(ms.NtPasswordHash(ms.toUnicode(PASSWORD))), Arrays.copyOfRange(keys, 8, 24));
	}

	@Test
	public void proxiedEAPReplyWithProxyStateFirstRelayed() throws Exception
	{
		try (DatagramSocket other = new DatagramSocket(0, InetAddress.getByName("127.0.0.3")))
		{
			server.addProxyTarget(new ProxyTarget("e", other.getLocalAddress(), other.getLocalPort(), 0, PROXY_SECRET));
			// A daemon thread, so a receive that never returns cannot keep the JVM alive.
			Thread t = new Thread(() -> answerEAPSuccess(other));
			t.setDaemon(true);
			t.start();
			AttributeList al = eap("alice@e", EAPPacket.RESPONSE, 9, EAPPacket.IDENTITY, Util.toUTF8("alice@e"), null);
			// The identity response for realm "e" goes to the socket above, and the Accept that
			// socket sends must reach the client.
			assertEquals(PacketType.ACCESS_ACCEPT, client(authPort, SECRET).authenticate(1, al));
		}
	}

	/** A target that answers with an EAP-Success, its Proxy-State echoed first and a Message-Authenticator. */
	private static void answerEAPSuccess(DatagramSocket other)
	{
		// An I/O failure ends the thread without an answer; the test then fails on the client's
		// timeout.
		try
		{
			DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
			other.receive(p);
			byte[] req = p.getData();
			AttributeList in = new AttributeList();
			in.loadRadiusAttributes(req, 20, p.getLength() - 20, true);
			// The request's Proxy-State attributes are copied first, in order, before any other
			// attribute.
			AttributeList out = new AttributeList(in.getAttributeArray(Attribute.PROXY_STATE));
			// Attribute 79 (EAP-Message) holds an EAP Success: code 3, identifier 9 to match the
			// request, length 4.
			out.addAttribute(79, new byte[] { 3, 9, 0, 4 });
			// Message-Authenticator is the last attribute and stays zero while the HMAC is
			// computed.
			out.addAttribute(80, new byte[16]);
			// Access-Accept (code 2) with the request's identifier and, in bytes 4 to 19, the
			// request's authenticator, over which RFC 3579 computes the HMAC.
			byte[] resp = concat(new byte[] { 2, req[1], 0, 0 }, Arrays.copyOfRange(req, 4, 20), out.createRadiusAttributeBlock());
			resp[3] = (byte) resp.length;
			HMAC_MD5 hmac = new HMAC_MD5(Util.toUTF8(PROXY_SECRET));
			hmac.addData(resp);
			// As the last attribute, its value is the last 16 bytes of the packet.
			System.arraycopy(hmac.sign(), 0, resp, resp.length - 16, 16);
			MD5Digest md5 = new MD5Digest();
			md5.update(resp);
			md5.update(Util.toUTF8(PROXY_SECRET));
			// The Response Authenticator, MD5(packet || secret), is written over bytes 4 to 19
			// only after the HMAC is in place; the reverse order would break both checks.
			System.arraycopy(md5.digest(), 0, resp, 4, 16);
			other.send(new DatagramPacket(resp, resp.length, p.getSocketAddress()));
		}
		catch (IOException e)
		{
		}
	}

	@Test
	public void disconnectRequestRelayedToNAS() throws Exception
	{
		DatagramSocket nasDMCOA = null;
		try
		{
			// the DM/CoA server sends to a NAS's port 3799 (RFC 5176)
			nasDMCOA = new DatagramSocket(RADIUSServer.DMCOA_PORT, LOCAL);
		}
		catch (SocketException e)
		{
			// If port 3799 is in use, the test is skipped rather than failed.
			Assume.assumeNoException("port 3799 is taken", e);
		}
		// try-with-resources closes the socket however the test ends.
		try (DatagramSocket nas = nasDMCOA)
		{
			// the NAS's request teaches the DM/CoA router its NAS-Identifier
			AttributeList al = pap("alice", "wonderland");
			al.addAttribute(AttributeType.NASIdentifier, Util.toUTF8("nas1"));
			assertEquals(PacketType.ACCESS_ACCEPT, client(authPort, SECRET).authenticate(1, al));
			Thread t = new Thread(() -> answerDisconnect(nas));
			t.setDaemon(true);
			t.start();

			AttributeList dm = user("alice");
			dm.addAttribute(AttributeType.NASIdentifier, Util.toUTF8("nas1"));
			// Sent as target "b" with the proxy secret; 41 is Disconnect-ACK.
			assertEquals(41, client(dmcoaPort, PROXY_SECRET).authenticate(PacketType.DISCONNECT_REQUEST, dm));
			// The relayed request reached the NAS with alice's User-Name.
			assertEquals("alice", nasReceived.getStringAttribute(AttributeType.UserName));

			// and one sent by the library itself carries its Event-Timestamp
			SendDMCOA send = new SendDMCOA(PacketType.DISCONNECT_REQUEST, server.getClientNAS(LOCAL));
			send.setRequestAttributes(dm);
			assertEquals(41, send.send());
			// Attribute 55 (Event-Timestamp) is four bytes long.
			assertEquals(4, nasReceived.getBinaryAttribute(55).length);
		}
	}

	/** The NAS: answer two Disconnect-Requests with a Disconnect-ACK echoing their Proxy-State. */
	private static void answerDisconnect(DatagramSocket nas)
	{
		// A failed round is swallowed and the loop goes on to the next one.
		for (int i = 0; i < 2; i++) try
		{
			DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
			nas.receive(p);
			byte[] req = p.getData();
			// Replaced on each request, so after the second round it holds the library's own
			// Disconnect-Request.
			nasReceived = new AttributeList();
			nasReceived.loadRadiusAttributes(req, 20, p.getLength() - 20, true);
			// Disconnect-ACK (code 41) with the request's identifier and authenticator, followed
			// only by the Proxy-State attributes.
			byte[] resp = concat(new byte[] { 41, req[1], 0, 0 }, Arrays.copyOfRange(req, 4, 20),
				new AttributeList(nasReceived.getAttributeArray(Attribute.PROXY_STATE)).createRadiusAttributeBlock());
			resp[3] = (byte) resp.length;
			MD5Digest md5 = new MD5Digest();
			md5.update(resp);
			md5.update(Util.toUTF8(SECRET));
			// Response Authenticator = MD5(packet with request authenticator || SECRET), the
			// secret that "a" holds for this NAS.
			System.arraycopy(md5.digest(), 0, resp, 4, 16);
			nas.send(new DatagramPacket(resp, resp.length, p.getSocketAddress()));
		}
		catch (IOException e)
		{
		}
	}

	@Test
	public void toolMainsRun() throws Exception
	{
		// The directory or jar holding the server classes, used as the classpath of each child
		// JVM.
		String classes = RADIUSServer.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		for (String main : new String[] { "HashAuthenticator", "PersistentSession", "Duplicate" })
		{
			// Runs each named class's main in a new JVM from this JVM's java, with stderr merged
			// into stdout.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes, "com.calvilin.radserver3." + main)
				.redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			// Exit code 0 is required; the output serves as the failure message.
			assertEquals(out, 0, p.waitFor());
			// Output that mentions "Exception" also fails the test.
			assertFalse(out, out.contains("Exception"));
		}
	}

	/**
	 * Accepts alice with PAP, CHAP, MS-CHAP (with MPPE keys), MS-CHAPv2 and EAP-MD5, and user leap with LEAP.
	 */
	static class TestAccess extends AccessImpl
	{
		public void logs(LogImpl svrLog, LogImpl dbgLog)
		{
		}

		/**
		 * Routes by request: EAP from "leap" goes to the LEAP module, any other EAP to EAP-MD5,
		 * and everything else through the name check and then password checks.
		 */
		public void authenticate(AuthInfo ai) throws AccessRejectException, AccessDropException
		{
			try
			{
				if (ai.getEAP() != null && ai.getName().equals("leap"))
				{
					LEAP leap = (LEAP) ai.getModule("LEAP", ai);
					// Parameters are set only while the module is in its initial state, that is,
					// on the first round of the exchange.
					if (leap.getState() == LEAP.STATE_INITIALIZE)
						leap.setParameters(ai.getName(), null, PASSWORD);
					leap.process(ai);
					return;
				}
				if (ai.getEAP() != null)
				{
					new EAPMD5Auth(ai, ai.getEAP().getPacket()).MD5(PASSWORD);
					return;
				}
			}
			catch (EAPException | RADIUSServerException e)
			{
				// EAP and server errors drop the request, so the NAS gets no reply at all.
				throw new AccessDropException(e.getMessage());
			}
			boolean ok;
			// Only alice is accepted, checked by MS-CHAP first, then CHAP, and otherwise PAP,
			// which compares the decoded password after trim.
			if (!ai.getName().equals("alice"))
				ok = false;
			else if (ai.testForMSCHAP() != AuthInfo.AUTHENTICATION_NEITHER)
				ok = ai.cmpMSCHAP(PASSWORD);
			else if (ai.getRequestAttributeList().exists(AttributeType.CHAPPassword))
				ok = ai.cmpCHAP(PASSWORD);
			else
				ok = Arrays.equals(PASSWORD, ai.trim(ai.getDecodedUserPassword()));
			if (!ok)
				throw new AccessRejectException("wrong password");
			// On a challenge response the request's State is echoed back in the Accept.
			if (ai.isAccessChallengeResponse())
				ai.appendResponseAttributes(ai.getState());
			// MPPE keys are added to every non-EAP Accept, whatever method passed.
			ai.appendResponseAttributes(ai.createMPPEKeys(PASSWORD, AuthInfo.PLAINTEXT_PASSWORD));
			ai.setAccessAccept();
		}
	}

	static class TestAccounting extends AccountingImpl
	{
		public void logs(LogImpl svrLog, LogImpl dbgLog)
		{
		}

		public void accounting(AccountingInfo ai)
		{
			// Keeps the Acct-Session-Id of the last request for accountingAnswered.
			accountedSession = ai.getRequestAttributeList().getStringAttribute(44);
		}
	}

	/**
	 * Discards all log output, so the servers write nothing.
	 */
	static class QuietLog extends LogImpl
	{
		public void open()
		{
		}

		public void close()
		{
		}

		public void write(String str)
		{
		}

		public void write(String tag, String msg)
		{
		}
	}
}
