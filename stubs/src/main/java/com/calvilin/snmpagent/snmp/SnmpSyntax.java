/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpSyntax of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the common type of the SNMP values.
 */
package com.calvilin.snmpagent.snmp;

/**
 * An SNMP value.
 */
public interface SnmpSyntax {
	/**
	 * @return the ASN.1 tag of this value.
	 */
	byte typeId();
}
