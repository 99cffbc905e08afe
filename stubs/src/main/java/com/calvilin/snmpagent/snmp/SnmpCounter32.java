/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpCounter32 of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the SNMP Counter32 value.
 */
package com.calvilin.snmpagent.snmp;

/**
 * Counter32.
 */
public class SnmpCounter32 extends SnmpUInt32 {
	public SnmpCounter32(long value) {
		super(value);
	}

	public byte typeId() {
		return 0x41;
	}
}
