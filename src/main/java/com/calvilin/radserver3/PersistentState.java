/*
 * Carries RADIUS State attribute values that point to server-side objects. Each 5-byte entry is a
 * one-byte code followed by a 4-byte big-endian key into the PersistentSession. addStateObject
 * stores an object and prepends its entry to stateData, which getStateAttribute wraps for the
 * reply. decodeState parses an incoming State attribute, fetches each referenced object, removes
 * it from the session and keeps it in stateList for getStateObject. reset clears both for reuse.
 */
package com.calvilin.radserver3;

import java.util.ArrayList;
import java.util.Iterator;

public class PersistentState
{
    // State codes identifying the kind of object referenced by a state entry.
    public static final byte STATE_AUTHINFO = 1;
    public static final byte STATE_EAP = 2;
    public static final byte STATE_TEST = 3;
    public static final byte STATE_EAPTLS = 4;
    public static final byte STATE_EAPFRAG = 5;
    public static final byte STATE_LEAP = 6;
    public static final byte STATE_EXTENDEDINFO = 7;

    private static final int SA_CODE_POSN = 0;
    private static final int SA_ID_POSN = 1;
    public static final int SA_LENGTH = 5;

    private byte[] stateData;
    private ArrayList stateList;
    private PersistentSession stateSession;

    public PersistentState(PersistentSession ps)
    {
        stateSession = ps;
    }

    public void decodeState(NAS nas, AttributeList al) 
    {
        // Once any entry has been encoded, incoming State is no longer decoded.
        if (stateData != null)
            return;

        byte[] bState = al.getBinaryAttribute(Attribute.STATE);
        if (bState == null)
            return;

        stateList = new ArrayList();
        int len = bState.length;
        // A length that is not a multiple of 5 is ignored entirely, leaving stateList empty; 10
        // bytes give two entries, 7 bytes give none.
        if ( (len % PersistentState.SA_LENGTH) == 0)
        {
            for (int x = 0; x < len; x += SA_LENGTH)
            {
                byte code = bState[x + SA_CODE_POSN];
                // Big-endian rebuild; the top byte needs no mask because the shift by 24 drops its
                // sign extension. Bytes 00 00 01 02 give 258.
                int id = (bState[x + SA_ID_POSN] << 24) |
                           (bState[x + SA_ID_POSN + 1] & 255) << 16 |
                           (bState[x + SA_ID_POSN + 2] & 255) << 8 |
                           (bState[x + SA_ID_POSN + 3] & 255);
                
                try
                {
                    // get throws when the key is absent or timed out; the catch skips that entry.
                    Object obj = stateSession.get(id);
                    stateList.add(new SD(code, obj));
                    // Removing after a successful get means each stored object can be fetched
                    // through State only once.
                    stateSession.remove(id);
                } catch (RADIUSServerException rse) {}
            }
        }
    }

    public Attribute getStateAttribute()
    {
        if (stateData == null)
            return null;

        return new Attribute(Attribute.STATE, stateData);
    }

    protected int getStateLength()
    {
        // 2 bytes for the attribute type and length octets.
        return stateData == null ? 0 : 2 + stateData.length;
    }

    public void addStateObject(byte code, NAS nas, Object obj)
    {
        // The session picks a fresh key; a disabled session returns -1, which is then encoded as
        // the key.
        encode(code, stateSession.put(obj));
    }

    /**
     * Prepends a code and session id entry to the state data,
     * expanding the state array as needed.
     */

    private void encode(byte stateCode, int id)
    {
        if (stateData != null)
        {
            // Earlier entries shift right by SA_LENGTH, so the newest entry is always first.
            byte[] sd = new byte[stateData.length + SA_LENGTH];
            System.arraycopy(stateData, 0, sd, SA_LENGTH, stateData.length);
            stateData = sd;
        } else
            stateData = new byte[SA_LENGTH];

        stateData[SA_CODE_POSN] = stateCode;
        // Written with unsigned shifts in the same big-endian order that decodeState reads.
        stateData[SA_ID_POSN] = (byte)(id >>> 24);
        stateData[SA_ID_POSN + 1] = (byte)(id >>> 16);
        stateData[SA_ID_POSN + 2] = (byte)(id >>> 8);
        stateData[SA_ID_POSN + 3] = (byte)id;
    }

    public Object getStateObject(byte code)
    {
        if (stateList == null)
            return null;

        // The first entry with the code wins; later entries with the same code are never returned.
        for (Iterator it = stateList.iterator(); it.hasNext();)
        {
            SD sd = (SD)it.next();
            if (sd.code == code)
                return sd.obj;
        }
        return null;
    }

    static class SD
    {
        byte code;
        Object obj;

        SD(byte c, Object v)
        {
            code = c;
            obj = v;
        }
    }

    public void reset()
    {
        // Clearing stateData also re-enables decodeState, which skips its work while stateData is
        // set.
        stateData = null;
        stateList = null;
    }
}
