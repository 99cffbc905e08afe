/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpVarBind of the SNMP library bundled with the
 * RADIUS server (no registry serves it): a variable binding, a name and its value.
 */
package com.calvilin.snmpagent.snmp;

/**
 * A variable binding. A value of null stands for NULL (as in requests).
 */
public class SnmpVarBind {
	private final SnmpObjectId name;
	private SnmpSyntax value;

	public SnmpVarBind(SnmpObjectId name) {
		this(name, null);
	}

	public SnmpVarBind(SnmpObjectId name, SnmpSyntax value) {
		this.name = name;
		this.value = value;
	}

	public SnmpObjectId getName() {
		return name;
	}

	public SnmpSyntax getValue() {
		return value;
	}

	public void setValue(SnmpSyntax value) {
		this.value = value;
	}
}
