/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpAgentSession of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the UDP session of an SNMP v1/v2c agent, with the BER
 * encoding and decoding of its messages.
 */
package com.calvilin.snmpagent.snmp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

/**
 * Listens on a UDP port, decodes each v1/v2c message (SEQUENCE { version, community, PDU })
 * and hands it to the handler on the receiver thread; sends PDUs to peers.
 * <p>
 * A response sent while a request is being handled goes out in that request's version and
 * community. A trap goes out with the trap community, a set with the write community,
 * anything else with the read community, all in the peer parameters' version.
 */
public class SnmpAgentSession {
	private static final int ERROR_INVALID_PDU = -2;
	private static final int ERROR_EXCEPTION = -1;

	private final SnmpAgentHandler handler;
	private final DatagramSocket socket;

	/**
	 * Version and community of the request the receiver thread is handling.
	 */
	private final ThreadLocal<Object[]> request = new ThreadLocal<Object[]>();

	public SnmpAgentSession(SnmpAgentHandler handler, int port) throws SocketException {
		this.handler = handler;
		socket = new DatagramSocket(port);
		Thread receiver = new Thread(new Runnable() {
			public void run() {
				receive();
			}
		}, "SNMP receiver " + port);
		receiver.setDaemon(true);
		receiver.start();
	}

	private void receive() {
		byte[] buf = new byte[65535];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
			} catch (IOException e) {
				continue;
			}
			Reader msg;
			int version;
			byte[] community;
			SnmpPduPacket pdu;
			try {
				msg = new Reader(p.getData(), p.getOffset(), p.getOffset() + p.getLength()).seq(0x30);
				version = (int) msg.integer();
				if (version != 0 && version != 1)
					throw new IllegalArgumentException("version " + version);
				community = msg.content(0x04);
				pdu = decodePdu(msg);
			} catch (RuntimeException e) {
				handler.SnmpAgentSessionError(this, ERROR_INVALID_PDU, e);
				continue;
			}
			request.set(new Object[] { version, community });
			try {
				handler.snmpReceivedPdu(this, p.getAddress(), p.getPort(), new SnmpOctetString(community), pdu);
			} catch (RuntimeException e) {
				handler.SnmpAgentSessionError(this, ERROR_EXCEPTION, e);
			} finally {
				request.remove();
			}
		}
	}

	public void send(SnmpPeer peer, SnmpPduPacket pdu) throws IOException {
		send(peer, pdu, false);
	}

	/**
	 * @param trap true to send with the trap community.
	 */
	public void send(SnmpPeer peer, SnmpPduPacket pdu, boolean trap) throws IOException {
		SnmpParameters par = peer.getParameters();
		int version = par.getVersion();
		byte[] community;
		Object[] req = request.get();
		if (pdu.getCommand() == 162 && req != null) {
			version = (Integer) req[0];
			community = (byte[]) req[1];
		} else if (trap) {
			community = par.getTrapCommunity().getBytes();
		} else if (pdu.getCommand() == 163) {
			community = par.getWriteCommunity().getBytes();
		} else {
			community = par.getReadCommunity().getBytes();
		}
		byte[] b = encode(version, community, pdu);
		socket.send(new DatagramPacket(b, b.length, peer.getPeer(), peer.getPort()));
	}

	public void close() {
		socket.close();
		synchronized (this) {
			notifyAll();
		}
	}

	/*- encoding --------------------------------------------------------------------- */

	private static byte[] encode(int version, byte[] community, SnmpPduPacket pdu) {
		ByteArrayOutputStream vbs = new ByteArrayOutputStream();
		for (int i = 0; i < pdu.getLength(); i++) {
			SnmpVarBind vb = pdu.getVarBindAt(i);
			vbs.writeBytes(tlv(0x30, oid(vb.getName()), value(vb.getValue())));
		}
		long a = 0, b = 0;
		if (pdu instanceof SnmpPduBulk) {
			a = ((SnmpPduBulk) pdu).getNonRepeaters();
			b = ((SnmpPduBulk) pdu).getMaxRepititions();
		} else {
			a = ((SnmpPduRequest) pdu).getErrorStatus();
		}
		byte[] body = tlv(pdu.getCommand(), integer(0x02, pdu.getRequestId()), integer(0x02, a),
				integer(0x02, b), tlv(0x30, vbs.toByteArray()));
		return tlv(0x30, integer(0x02, version), tlv(0x04, community), body);
	}

	private static byte[] value(SnmpSyntax v) {
		if (v == null)
			return tlv(0x05);
		int tag = v.typeId() & 0xFF;
		if (v instanceof SnmpInt32)
			return integer(tag, ((SnmpInt32) v).getValue());
		if (v instanceof SnmpUInt32)
			return integer(tag, ((SnmpUInt32) v).getValue());
		if (v instanceof SnmpOctetString)
			return tlv(tag, ((SnmpOctetString) v).getString());
		if (v instanceof SnmpObjectId)
			return oid((SnmpObjectId) v);
		return tlv(tag);
	}

	private static byte[] oid(SnmpObjectId oid) {
		int[] ids = oid.getIdentifiers();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long first = (ids.length > 0 ? ids[0] : 0) * 40L + (ids.length > 1 ? ids[1] & 0xFFFFFFFFL : 0);
		base128(out, first);
		for (int i = 2; i < ids.length; i++)
			base128(out, ids[i] & 0xFFFFFFFFL);
		return tlv(0x06, out.toByteArray());
	}

	private static void base128(ByteArrayOutputStream out, long v) {
		int n = 1;
		while (n < 10 && (v >>> (7 * n)) != 0)
			n++;
		for (int i = n - 1; i >= 0; i--)
			out.write((int) ((v >>> (7 * i)) & 0x7F) | (i > 0 ? 0x80 : 0));
	}

	private static byte[] integer(int tag, long v) {
		int n = 1;
		while (n < 8 && (v >> (8 * n - 1)) != 0 && (v >> (8 * n - 1)) != -1)
			n++;
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[n - 1 - i] = (byte) (v >> (8 * i));
		return tlv(tag, b);
	}

	private static byte[] tlv(int tag, byte[]... parts) {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (byte[] p : parts)
			content.writeBytes(p);
		int len = content.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		if (len < 0x80) {
			out.write(len);
		} else {
			int n = len < 0x100 ? 1 : len < 0x10000 ? 2 : 3;
			out.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--)
				out.write(len >> (8 * i));
		}
		out.writeBytes(content.toByteArray());
		return out.toByteArray();
	}

	/*- decoding --------------------------------------------------------------------- */

	private static SnmpPduPacket decodePdu(Reader msg) {
		int cmd = msg.peekTag();
		if (cmd < 0xA0 || cmd > 0xA8 || cmd == 0xA4)
			throw new IllegalArgumentException("PDU type " + cmd);
		Reader r = msg.seq(cmd);
		int requestId = (int) r.integer();
		int a = (int) r.integer();
		int b = (int) r.integer();
		SnmpPduPacket pdu;
		if (cmd == 165) {
			pdu = new SnmpPduBulk(a, b, null);
		} else {
			pdu = new SnmpPduRequest(cmd);
			((SnmpPduRequest) pdu).setErrorStatus(a);
		}
		pdu.setRequestId(requestId);
		Reader vbs = r.seq(0x30);
		while (vbs.more()) {
			Reader vb = vbs.seq(0x30);
			SnmpObjectId name = decodeOid(vb.content(0x06));
			int tag = vb.peekTag();
			pdu.addVarBind(new SnmpVarBind(name, decodeValue(tag, vb.content(tag))));
		}
		return pdu;
	}

	/**
	 * @return the value, or null for NULL, noSuchInstance and types the agent does not serve.
	 */
	private static SnmpSyntax decodeValue(int tag, byte[] c) {
		switch (tag) {
			case 0x02: return new SnmpInt32((int) signed(c));
			case 0x04: return new SnmpOctetString(c);
			case 0x06: return decodeOid(c);
			case 0x40: return new SnmpIPAddress(c);
			case 0x41: return new SnmpCounter32(signed(c));
			case 0x42: return new SnmpUInt32(signed(c));
			case 0x43: return new SnmpTimeTicks(signed(c));
			case 0x44: return new SnmpOpaque(c);
			case 0x80: return new SnmpNoSuchObject();
			case 0x82: return new SnmpEndOfMibView();
			default: return null;
		}
	}

	private static SnmpObjectId decodeOid(byte[] c) {
		int[] ids = new int[c.length + 1];
		int n = 0;
		long v = 0;
		for (byte x : c) {
			v = (v << 7) | (x & 0x7F);
			if ((x & 0x80) != 0)
				continue;
			if (n == 0) {
				long first = Math.min(v / 40, 2);
				ids[n++] = (int) first;
				ids[n++] = (int) (v - 40 * first);
			} else {
				ids[n++] = (int) v;
			}
			v = 0;
		}
		return new SnmpObjectId(Arrays.copyOf(ids, n));
	}

	private static long signed(byte[] c) {
		if (c.length == 0 || c.length > 8)
			throw new IllegalArgumentException("integer of " + c.length + " bytes");
		long v = c[0] < 0 ? -1 : 0;
		for (byte x : c)
			v = (v << 8) | (x & 0xFF);
		return v;
	}

	/**
	 * Reads the TLVs of one constructed value.
	 */
	private static final class Reader {
		private final byte[] b;
		private int pos;
		private final int end;

		Reader(byte[] b, int pos, int end) {
			this.b = b;
			this.pos = pos;
			this.end = end;
		}

		boolean more() {
			return pos < end;
		}

		int peekTag() {
			if (pos >= end)
				throw new IllegalArgumentException("truncated");
			return b[pos] & 0xFF;
		}

		Reader seq(int tag) {
			int start = header(tag);
			return new Reader(b, start, pos);
		}

		byte[] content(int tag) {
			int start = header(tag);
			return Arrays.copyOfRange(b, start, pos);
		}

		long integer() {
			return signed(content(0x02));
		}

		/**
		 * Reads tag and length, moves past the content and returns where it starts.
		 */
		private int header(int tag) {
			if (peekTag() != tag || pos + 2 > end)
				throw new IllegalArgumentException("expected tag " + tag + " at " + pos);
			pos++;
			int len = b[pos++] & 0xFF;
			if (len > 0x7F) {
				int n = len & 0x7F;
				if (n > 3 || pos + n > end)
					throw new IllegalArgumentException("length at " + pos);
				for (len = 0; n > 0; n--)
					len = (len << 8) | (b[pos++] & 0xFF);
			}
			if (len > end - pos)
				throw new IllegalArgumentException("truncated at " + pos);
			int start = pos;
			pos += len;
			return start;
		}
	}
}
