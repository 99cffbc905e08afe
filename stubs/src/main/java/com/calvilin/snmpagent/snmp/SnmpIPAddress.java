/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpIPAddress of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the SNMP IpAddress value.
 */
package com.calvilin.snmpagent.snmp;

/**
 * IpAddress: four octets, printed dotted ("a.b.c.d").
 */
public class SnmpIPAddress extends SnmpOctetString {
	public SnmpIPAddress(byte[] address) {
		super(address);
	}

	public byte typeId() {
		return 0x40;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		byte[] a = getString();
		for (int i = 0; i < a.length; i++) {
			sb.append(i == 0 ? "" : ".").append(a[i] & 0xFF);
		}
		return sb.toString();
	}
}
