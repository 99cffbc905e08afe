/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpTimeTicks of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the SNMP TimeTicks value.
 */
package com.calvilin.snmpagent.snmp;

/**
 * TimeTicks: hundredths of a second.
 */
public class SnmpTimeTicks extends SnmpUInt32 {
	public SnmpTimeTicks(long value) {
		super(value);
	}

	public byte typeId() {
		return 0x43;
	}
}
