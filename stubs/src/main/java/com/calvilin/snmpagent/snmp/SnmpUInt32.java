/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpUInt32 of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the SNMP Unsigned32 (Gauge32) value, base of Counter32 and TimeTicks.
 */
package com.calvilin.snmpagent.snmp;

/**
 * Unsigned32: an unsigned 32-bit value; larger values wrap.
 */
public class SnmpUInt32 implements SnmpSyntax {
	private final long value;

	public SnmpUInt32(long value) {
		this.value = value & 0xFFFFFFFFL;
	}

	public long getValue() {
		return value;
	}

	public byte typeId() {
		return 0x42;
	}
}
