/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpObjectId of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the SNMP OBJECT IDENTIFIER value.
 */
package com.calvilin.snmpagent.snmp;

import java.util.Arrays;

/**
 * OBJECT IDENTIFIER, ordered lexicographically (sub-identifiers unsigned).
 */
public class SnmpObjectId implements SnmpSyntax {
	private int[] ids;

	public SnmpObjectId() {
		ids = new int[0];
	}

	/**
	 * @param oid dotted form, with or without a leading '.'
	 */
	public SnmpObjectId(String oid) {
		ids = parse(oid);
	}

	public SnmpObjectId(int[] ids) {
		this.ids = ids.clone();
	}

	public SnmpObjectId(SnmpObjectId oid) {
		ids = oid.ids.clone();
	}

	private static int[] parse(String oid) {
		String s = oid.startsWith(".") ? oid.substring(1) : oid;
		if (s.length() == 0)
			return new int[0];
		String[] parts = s.split("\\.");
		int[] r = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			r[i] = (int) Long.parseLong(parts[i]);
		return r;
	}

	public void append(int[] more) {
		int[] r = Arrays.copyOf(ids, ids.length + more.length);
		System.arraycopy(more, 0, r, ids.length, more.length);
		ids = r;
	}

	public void append(String more) {
		append(parse(more));
	}

	/**
	 * @return negative, zero or positive as this OID sorts before, equal to or after <code>oid</code>.
	 */
	public int compare(SnmpObjectId oid) {
		int n = Math.min(ids.length, oid.ids.length);
		for (int i = 0; i < n; i++) {
			int c = Integer.compareUnsigned(ids[i], oid.ids[i]);
			if (c != 0)
				return c;
		}
		return ids.length - oid.ids.length;
	}

	/**
	 * @return true if <code>oid</code> equals this OID or lies under it.
	 */
	public boolean isRootOf(SnmpObjectId oid) {
		return oid.ids.length >= ids.length && Arrays.equals(ids, 0, ids.length, oid.ids, 0, ids.length);
	}

	public boolean equals(Object o) {
		return o instanceof SnmpObjectId && Arrays.equals(ids, ((SnmpObjectId) o).ids);
	}

	public int hashCode() {
		return Arrays.hashCode(ids);
	}

	public int getLength() {
		return ids.length;
	}

	public int[] getIdentifiers() {
		return ids.clone();
	}

	public byte typeId() {
		return 0x06;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int id : ids)
			sb.append('.').append(Integer.toUnsignedString(id));
		return sb.toString();
	}
}
