package com.calvilin.radserver3;

import com.calvilin.misc.ByteIterator;
import com.calvilin.radserver3.bouncycastle.MD5Digest;
import com.calvilin.radserver3.radutil.HMAC_MD5;
import com.calvilin.radserver3.radutil.RadRand;
import com.calvilin.radserver3.radutil.Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Date;

/**
 * A RADIUS client: sends a request to a server and waits for the response whose Response
 * Authenticator checks out (RFC 2865 section 3). Accounting (RFC 2866), Disconnect and CoA
 * (RFC 5176) requests carry the Request Authenticator computed over the packet.
 */
public class RADIUSClient
{
	public static final int NO_ERROR = 0;
	public static final int TIMEOUT = 1;
	public static final int BAD_AUTHENTICATOR = 2;
	public static final int MALFORMED = 3;

	private DatagramSocket socket;
	private InetAddress address;
	private int port;
	private byte[] secret;
	private int identifier;
	private RadRand rand = new RadRand();
	private AttributeList attributes;
	private int error;
	private String errorString;
	private boolean debug;
	private PrintStream debugOut = System.err;

	/**
	 * @param address the server
	 * @param port its UDP port
	 * @param secret the shared secret
	 * @param timeout how long to wait for a response, in milliseconds
	 */
	public RADIUSClient(InetAddress address, int port, String secret, int timeout) throws SocketException
	{
		this.address = address;
		this.port = port;
		this.secret = Util.toUTF8(secret);
		identifier = rand.nextInt(256);
		socket = new DatagramSocket();
		socket.setSoTimeout(timeout);
	}

	/**
	 * Send a request and wait for its response. A User-Password in an Access-Request is sent hidden;
	 * a Message-Authenticator (RFC 3579), whatever its value, is sent computed.
	 * @param code the request's packet code
	 * @param request its attributes
	 * @return the response's packet code; its attributes are in {@link #getAttributes()}
	 * @throws ClientReceiveException if no valid response came in time
	 * @throws ClientSendException if the request could not be sent
	 */
	public int authenticate(int code, AttributeList request) throws ClientReceiveException, ClientSendException, IOException
	{
		// The low 8 bits are the packet Identifier, so the counter wraps from 255 to 0.
		int id = identifier++ & 0xff;
		// Codes 4, 40 and 43 (Accounting, Disconnect and CoA requests) get an authenticator
		// computed over the packet. For them, auth stays zero-filled until that hash, as RFC 2866
		// and RFC 5176 require.
		boolean computed = code == 4 || code == 40 || code == 43;
		byte[] auth = new byte[16];
		if (!computed)
			rand.nextBytes(auth);

		AttributeList al = new AttributeList(request.getAttributes());
		// Only an Access-Request password is hidden, and the random Request Authenticator is the
		// first input of its chain.
		if (code == 1 && al.exists(Attribute.USER_PASSWORD))
			al.setAttribute(Attribute.USER_PASSWORD, RADIUSEncrypt.encrypt(al.getBinaryAttribute(Attribute.USER_PASSWORD), secret, auth));
		// The Message-Authenticator is zeroed so the HMAC below is taken over 16 zero bytes in its
		// place (RFC 3579).
		if (al.exists(80))
			al.setAttribute(80, new byte[16]);
		byte[] attrs = al.createRadiusAttributeBlock();
		byte[] pkt = new byte[20 + attrs.length];
		ByteIterator bi = new ByteIterator(pkt, false);
		bi.writeByte((byte) code);
		bi.writeByte((byte) id);
		bi.writeShort((short) pkt.length);
		bi.write(auth);
		bi.write(attrs);
		// The HMAC covers the whole packet. It is written 2 bytes past the attribute's start,
		// after its type and length bytes. It must be in place before the MD5 below, which covers
		// it.
		if (al.exists(80))
		{
			HMAC_MD5 hmac = new HMAC_MD5(secret);
			hmac.addData(pkt);
			bi.seek(20 + al.findPosition(80) + 2);
			bi.write(hmac.sign());
		}
		// The hash replaces auth so the response is checked against the authenticator actually
		// sent.
		if (computed)
		{
			MD5Digest md5 = new MD5Digest();
			md5.update(pkt);
			md5.update(secret);
			auth = md5.digest();
			bi.seek(4);
			bi.write(auth);
		}

		try
		{
			socket.send(new DatagramPacket(pkt, pkt.length, address, port));
		}
		catch (IOException e)
		{
			throw new ClientSendException(e.getMessage());
		}
		logToDebug("Sent " + new PacketType().getName(code) + " id " + id + " to " + address.getHostAddress() + ":" + port);

		// 4096 bytes is the largest packet RFC 2865 allows.
		byte[] buf = new byte[4096];
		// Each receive gets the full socket timeout again, so stray datagrams can stretch the
		// total wait.
		while (true)
		{
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			try
			{
				socket.receive(dp);
			}
			catch (SocketTimeoutException e)
			{
				// After dropped responses, the timeout reports the reason for the last drop rather
				// than TIMEOUT. The error is cleared only by reset().
				if (error == NO_ERROR)
					setError(TIMEOUT, "No response from " + address.getHostAddress() + ":" + port);
				throw new ClientReceiveException(errorString);
			}
			// The length is taken from bytes 2-3, big-endian. A datagram under 20 bytes gets 0 and
			// is dropped. Bytes past len are ignored.
			int len = dp.getLength() < 20 ? 0 : ((buf[2] & 0xff) << 8) | (buf[3] & 0xff);
			if (len < 20 || len > dp.getLength() || (buf[1] & 0xff) != id)
			{
				setError(MALFORMED, "Response dropped: bad length or identifier");
				continue;
			}
			// A dropped datagram leaves its error set, and the loop keeps waiting for a valid
			// response.
			if (!checkAuthenticator(buf, len, auth, secret))
			{
				setError(BAD_AUTHENTICATOR, "Response dropped: Response Authenticator is incorrect");
				continue;
			}
			AttributeList received = new AttributeList();
			try
			{
				// A malformed attribute block shows up as ArrayIndexOutOfBoundsException and drops
				// only this datagram.
				received.loadRadiusAttributes(buf, 20, len - 20, true);
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				setError(MALFORMED, "Response dropped: " + e.getMessage());
				continue;
			}
			attributes = received;
			logToDebug("Received " + new PacketType().getName(buf[0] & 0xff) + " id " + id);
			return buf[0] & 0xff;
		}
	}

	/**
	 * Check a response's Response Authenticator: MD5(Code + Identifier + Length + Request Authenticator + Attributes + Secret).
	 * @param pkt the response
	 * @param len its length
	 * @param reqAuth the Request Authenticator of the request
	 * @param secret the shared secret
	 */
	public static boolean checkAuthenticator(byte[] pkt, int len, byte[] reqAuth, byte[] secret)
	{
		// len must be at least 20. The response's own authenticator field is replaced in the hash
		// by the request's.
		MD5Digest md5 = new MD5Digest();
		md5.update(pkt, 0, 4);
		md5.update(reqAuth);
		md5.update(pkt, 20, len - 20);
		md5.update(secret);
		return Util.cmp(md5.digest(), 0, pkt, 4, 16);
	}

	/**
	 * @return the attributes of the last response, or null
	 */
	public AttributeList getAttributes()
	{
		return attributes;
	}

	/**
	 * @return why the last response was not received: NO_ERROR, TIMEOUT, BAD_AUTHENTICATOR or MALFORMED
	 */
	public int getError()
	{
		return error;
	}

	public String getErrorString()
	{
		return errorString;
	}

	/**
	 * Forget the last response and error, before sending again.
	 */
	public void reset()
	{
		attributes = null;
		error = NO_ERROR;
		errorString = null;
	}

	public void setDebug(boolean on)
	{
		debug = on;
	}

	/**
	 * Turn debug messages on or off, appending them to a file.
	 */
	public void setDebug(boolean on, String fileName) throws IOException
	{
		debug = on;
		debugOut = new PrintStream(new FileOutputStream(fileName, true), true);
	}

	public void logToDebug(String msg)
	{
		if (debug)
			debugOut.println(new Date() + " RADIUSClient: " + msg);
	}

	private void setError(int code, String msg)
	{
		error = code;
		errorString = msg;
		logToDebug(msg);
	}
}
