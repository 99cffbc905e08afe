/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpPduRequest of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the PDUs other than GetBulk (requests, responses, v2 traps).
 */
package com.calvilin.snmpagent.snmp;

/**
 * Get, GetNext, Set, Response and v2 trap PDUs, with an error status.
 */
public class SnmpPduRequest extends SnmpPduPacket {
	private int errorStatus;

	public SnmpPduRequest(int command) {
		super(command, null);
	}

	public SnmpPduRequest(int command, SnmpVarBind[] vars) {
		super(command, vars);
	}

	public int getErrorStatus() {
		return errorStatus;
	}

	public void setErrorStatus(int errorStatus) {
		this.errorStatus = errorStatus;
	}
}
