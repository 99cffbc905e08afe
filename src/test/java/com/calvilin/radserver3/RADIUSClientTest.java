/*
 * Runs RADIUSClient against a loopback UDP socket that a background thread serves once: the thread
 * records the request in received and returns the packet that response builds. Each test then
 * checks the client's result and decodes the recorded request, so respond must be called before
 * the client sends.
 */
package com.calvilin.radserver3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * RADIUSClient against a one-packet UDP responder on 127.0.0.1.
 */
public class RADIUSClientTest
{
	private static final String SECRET = "s3cret";
	private DatagramSocket server;
	/**
	 * Volatile so that the test thread sees the bytes the responder thread stores.
	 */
	private volatile byte[] received;

	@After
	public void close()
	{
		if (server != null)
			server.close();
	}

	/** Start a responder answering one request with this code and attributes, signed with this secret. */
	private int respond(int code, byte[] attrs, String secret) throws Exception
	{
		// Port 0 lets the system choose a free port, which is returned for the client to use.
		server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try
			{
				DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
				server.receive(p);
				received = Arrays.copyOf(p.getData(), p.getLength());
				byte[] out = response(received, code, attrs, secret);
				server.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
			}
			catch (Exception e)
			{
			}
		});
		// A daemon thread, so a responder that is still waiting cannot keep the JVM running.
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	/** A response with the given code and attributes, signed over the request authenticator. */
	private static byte[] response(byte[] request, int code, byte[] attrs, String secret) throws Exception
	{
		byte[] out = new byte[20 + attrs.length];
		out[0] = (byte) code;
		// The response echoes the request identifier; only byte 3 of the length is set, so attrs
		// must stay under 236 bytes.
		out[1] = request[1];
		out[3] = (byte) out.length;
		// The request authenticator goes in first because the MD5 below runs over code,
		// identifier, length, request authenticator, attributes and then the secret; its digest
		// then replaces bytes 4 to 19.
		System.arraycopy(request, 4, out, 4, 16);
		System.arraycopy(attrs, 0, out, 20, attrs.length);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(out);
		System.arraycopy(md5.digest(secret.getBytes()), 0, out, 4, 16);
		return out;
	}

	@Test
	public void accessRequestHidesPasswordAndReadsAccept() throws Exception
	{
		// 0x12 is type 18, and 7 = 2 header bytes + the 5 bytes of "hello".
		int port = respond(2, Hex.bytes("1207 68656c6c6f"), SECRET);
		RADIUSClient rc = new RADIUSClient(InetAddress.getLoopbackAddress(), port, SECRET, 5000);
		AttributeList al = new AttributeList();
		al.addAttribute(AttributeType.UserName, "nemo".getBytes());
		al.addAttribute(Attribute.USER_PASSWORD, "arctangent".getBytes());

		assertEquals(PacketType.ACCESS_ACCEPT, rc.authenticate(1, al));
		assertEquals("hello", rc.getAttributes().getStringAttribute(18));
		AttributeList sent = new AttributeList();
		// The attributes of the recorded request start after its 20-byte header.
		sent.loadRadiusAttributes(received, 20, received.length - 20, false);
		// The password is unhidden with the request authenticator, which is bytes 4 to 19 of the
		// sent packet.
		byte[] pw = RADIUSEncrypt.decrypt(sent.getBinaryAttribute(Attribute.USER_PASSWORD), SECRET.getBytes(), Arrays.copyOfRange(received, 4, 20));
		assertArrayEquals("arctangent".getBytes(), RADIUSEncrypt.trim(pw));
	}

	@Test
	public void coaRequestCarriesComputedAuthenticator() throws Exception
	{
		int port = respond(44, new byte[0], SECRET);
		RADIUSClient rc = new RADIUSClient(InetAddress.getLoopbackAddress(), port, SECRET, 5000);
		AttributeList al = new AttributeList();
		al.addAttribute(44, "session-1".getBytes());

		assertEquals(44, rc.authenticate(PacketType.COA_REQUEST, al));
		// The request authenticator must be the MD5 of the packet with that field zeroed, followed
		// by the secret.
		byte[] zeroed = received.clone();
		Arrays.fill(zeroed, 4, 20, (byte) 0);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(zeroed);
		assertArrayEquals(md5.digest(SECRET.getBytes()), Arrays.copyOfRange(received, 4, 20));
	}

	@Test
	public void responseWithWrongSecretIsDropped() throws Exception
	{
		int port = respond(41, new byte[0], "other");
		// The reply is signed with "other", so the client must reject it and record
		// BAD_AUTHENTICATOR as its error.
		RADIUSClient rc = new RADIUSClient(InetAddress.getLoopbackAddress(), port, SECRET, 500);
		try
		{
			rc.authenticate(PacketType.DISCONNECT_REQUEST, new AttributeList());
			throw new AssertionError("accepted a badly signed response");
		}
		catch (ClientReceiveException expected)
		{
		}
		assertEquals(RADIUSClient.BAD_AUTHENTICATOR, rc.getError());
	}
}
