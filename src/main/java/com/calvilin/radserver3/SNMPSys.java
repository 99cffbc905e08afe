package com.calvilin.radserver3;

import com.calvilin.snmpagent.SNMPAgent;
import com.calvilin.snmpagent.snmp.SnmpObjectId;
import com.calvilin.snmpagent.snmp.SnmpOctetString;

import java.util.Date;

/**
 * SNMPSys
 *
 * SNMP system group variables of the server.
 *
 */
public class SNMPSys {
    private Date systemStartTime;
    private String enterpriseNumber;
    private SNMPAgent agent;

    final int[] SysDescr = { 1, 3, 6, 1, 2, 1, 1, 1, 0 };
    public final byte[] sysDescr = "Acme Radius Server - Version 3.41ea".getBytes();

    final int[] SysObjectId = { 1, 3, 6, 1, 2, 1, 1, 2, 0 };
    public final SnmpObjectId sysObjectId;

    final int[] SysUpTime = { 1, 3, 6, 1, 2, 1, 1, 3, 0 };
    public long sysUpTime = 0L;

    final int[] SysContact = { 1, 3, 6, 1, 2, 1, 1, 4, 0 };
    public byte[] sysContact = new byte[0];

    final int[] SysName = { 1, 3, 6, 1, 2, 1, 1, 5, 0 };
    public byte[] sysName = new byte[0];

    final int[] SysLocation = { 1, 3, 6, 1, 2, 1, 1, 6, 0 };
    public byte[] sysLocation = new byte[0];

    final int[] SysServices = { 1, 3, 6, 1, 2, 1, 1, 7, 0 };
    public final long sysServices = 72L;

    /**
     * Constructor
     */
    public SNMPSys( SNMPAgent agent, String enterpriseNumber ) {
        // Set first so calcUpTime never reads a null start time.
        startSystemStartTime();
        this.enterpriseNumber = enterpriseNumber;
        // The enterprise arc 1.3.6.1.4.1 followed by the given number, e.g. "9999" gives
        // 1.3.6.1.4.1.9999.
        sysObjectId = new SnmpObjectId( "1.3.6.1.4.1." + enterpriseNumber );
        this.agent = agent;
    }

    /**
     * This method is used to register the SNMPSys SNMP
     * table variables with the SNMPAgent.
     */
    public void addSNMP() {
        // Without an agent nothing is registered, but the fields still hold their values.
        if( agent == null )
            return;

        // Fields and methods are passed by name as strings, so renaming one means changing the
        // string here too. The last argument is the BER tag: 4 OCTET STRING, 2 INTEGER, 67 (0x43)
        // TimeTicks.
        agent.add( this, SysDescr, "sysDescr", null, null, (byte)4 );
        agent.add( this, SysObjectId, sysObjectId );
        agent.add( this, SysUpTime, "sysUpTime", "calcUpTime", null, (byte)67 );
        agent.add( this, SysContact, "sysContact", null, "setSysContact", (byte)4 );
        agent.add( this, SysName, "sysName", null, "setSysName", (byte)4 );
        agent.add( this, SysLocation, "sysLocation", null, "setSysLocation", (byte)4 );
        agent.add( this, SysServices, "sysServices", null, null, (byte)2 );
    }

    /**
     * Method is called to update the sysUpTime value.
     */
    public void calcUpTime() {
        // TimeTicks count hundredths of a second, so milliseconds are divided by 10: 12345 ms
        // since start gives 1234.
        sysUpTime = ( new Date().getTime() - systemStartTime.getTime() ) / 10L;
    }

    /**
     * Resets the uptime origin, so sysUpTime restarts near zero on the next calcUpTime.
     */
    void startSystemStartTime() {
        systemStartTime = new Date();
    }

    /**
     * Data validation form the SNMP Agent and calls to set
     * sysName SNMP table variables
     */
    public int setSysName( SnmpObjectId oi, Object value, boolean set ) {
        // With set false the value is only checked, returning 7 unless it is an SnmpOctetString.
        // With set true it is cast without a check, so the check call must come first.
        if( !set ) {
            if( !(value instanceof SnmpOctetString) )
                return 7;
            return 0;
        }
        sysName = ((SnmpOctetString)value).getString();
        return 0;
    }
    /**
     * Sets internal system level parameters.
     */
    public void setSysParameters( String contact, String name, String location ) {
        // A null argument leaves that field unchanged.
        if( contact != null )
           sysContact = contact.getBytes();
        if( name != null )
           sysName = name.getBytes();
        if( location != null )
           sysLocation = location.getBytes();
    }

    /**
     * Data validation form the SNMP Agent and calls to set
     * sysContact SNMP table variables
     */
    public int setSysContact( SnmpObjectId oi, Object value, boolean set ) {
        if( !set ) {
            if( !(value instanceof SnmpOctetString) )
                return 7;
            return 0;
        }
        sysContact = ((SnmpOctetString)value).getString();
        return 0;
    }

    /**
     * Data validation form the SNMP Agent and calls to set
     * sysLocation SNMP table variables
     */
    public int setSysLocation( SnmpObjectId oi, Object value, boolean set ) {
        if( !set ) {
            if( !(value instanceof SnmpOctetString) )
                return 7;
            return 0;
        }
        sysLocation = ((SnmpOctetString)value).getString();
        return 0;
    }
}
