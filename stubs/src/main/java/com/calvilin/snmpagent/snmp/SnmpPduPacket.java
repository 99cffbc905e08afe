/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpPduPacket of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the common part of the SNMP PDUs.
 */
package com.calvilin.snmpagent.snmp;

import java.util.ArrayList;

/**
 * A PDU: its command (the ASN.1 tag: 160 get, 161 getNext, 162 response, 163 set,
 * 165 getBulk, 166 inform, 167 v2 trap), request id and variable bindings.
 */
public abstract class SnmpPduPacket {
	private final int command;
	private int requestId;
	private final ArrayList<SnmpVarBind> vars = new ArrayList<SnmpVarBind>();

	protected SnmpPduPacket(int command, SnmpVarBind[] vars) {
		this.command = command;
		if (vars != null) {
			for (SnmpVarBind vb : vars)
				this.vars.add(vb);
		}
	}

	public int getCommand() {
		return command;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public int getLength() {
		return vars.size();
	}

	public SnmpVarBind getVarBindAt(int index) {
		return vars.get(index);
	}

	public void addVarBind(SnmpVarBind vb) {
		vars.add(vb);
	}
}
