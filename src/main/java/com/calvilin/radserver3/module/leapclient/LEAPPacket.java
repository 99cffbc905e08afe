/*
 * Wraps an EAP packet whose type data holds a three-byte LEAP header (version, an unused byte, a
 * payload count) followed by the payload. Reading strips that header on first use and caches the
 * payload. Building writes the header and stores the result as EAP type 17 with the given code and
 * identifier.
 */
package com.calvilin.radserver3.module.leapclient;

import com.calvilin.radserver3.AttributeList;
import com.calvilin.radserver3.EAPException;
import com.calvilin.radserver3.EAPPacket;
import com.calvilin.radserver3.radutil.RadRand;

/**
 * <b>Title:</b> LEAPPacket<br>
 * <b>Description:</b> This class provides access to an LEAP packet
 * embedded in an EAP-Message packet. It is just a wrapper
 * around the core EAPPacket.<br>
 *
 */

public class LEAPPacket extends EAPPacket
{
    static final int VERSION_POSN = 0;
    static final int UNUSED_POSN = 1;
    static final int COUNT_POSN = 2;
    static final int PAYLOAD_POSN = 3;

    static final int LEAP_HEADER_LENGTH = 3;
    static final byte LEAP_VERSION = 1;
    static final int HEADER_LENGTH = 3;
    static final int PEER_CHALLENGE_LENGTH = 8;

    private byte[] leapPayloadData;
    private RadRand rand = new RadRand();
    byte[] challenge;

    public LEAPPacket( AttributeList al ) throws EAPException
    {
        super( al );
        // Parses at once so the payload cache is filled before any caller reads it.
        getLEAPData();
    }

    public LEAPPacket( int ident, int code, byte[] data )
    {
        setLEAPData( ident, code, data );
    }

    public LEAPPacket()
    {
    }

    public byte[] getLEAPData() throws EAPException
    {
        // The payload is computed once; later calls return the same array.
        if( leapPayloadData == null )
        {
            byte[] theData = super.getData();
            // Data shorter than the header gives an empty payload, which is cached too.
            if( theData.length < LEAP_HEADER_LENGTH )
            {
                leapPayloadData = new byte[0];
                return leapPayloadData;
            }
            // For example, 11 bytes of EAP data give an 8-byte payload copied from offset 3.
            leapPayloadData = new byte[theData.length - LEAP_HEADER_LENGTH];
            System.arraycopy(theData, PAYLOAD_POSN, leapPayloadData, 0, leapPayloadData.length);
        }
        return leapPayloadData;
    }
    
    public byte[] getChallenge() {
        return challenge;
    }

    public void setLEAPData( int id, int code, byte[] data )
    {
        // An 8-byte payload gives an 11-byte array; byte 1 stays zero from array initialisation.
        int totalLen = LEAP_HEADER_LENGTH + data.length;

        byte[] newData = new byte[ totalLen ];

        newData[ VERSION_POSN ] = LEAP_VERSION;

        // The cast keeps only the low eight bits of the length, so 300 is stored as 44.
        newData[ COUNT_POSN ] = ( byte ) data.length;

        System.arraycopy( data, 0, newData, PAYLOAD_POSN, data.length );

        // EAP type 17 is LEAP
        super.setData( 17, newData );
        super.setCode( code );
        super.setPacketIdentifier( id );
    }
}
