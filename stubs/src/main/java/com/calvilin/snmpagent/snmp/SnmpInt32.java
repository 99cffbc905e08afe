/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpInt32 of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the SNMP INTEGER value.
 */
package com.calvilin.snmpagent.snmp;

/**
 * INTEGER (Integer32).
 */
public class SnmpInt32 implements SnmpSyntax {
	private final int value;

	public SnmpInt32(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public byte typeId() {
		return 0x02;
	}
}
