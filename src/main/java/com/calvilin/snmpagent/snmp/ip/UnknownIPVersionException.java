package com.calvilin.snmpagent.snmp.ip;

/**
 * Custom exception for unknown IP versions.
 */
public class UnknownIPVersionException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it.
     */
    public UnknownIPVersionException() {
    }

    public UnknownIPVersionException(String s) {
        super(s);
    }
}
