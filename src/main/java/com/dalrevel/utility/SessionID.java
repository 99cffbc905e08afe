/*
 * Creates session identifiers by MD5-hashing six random digits, a rolling counter and the caller's
 * seed, then hex-encoding the digest bytes.
 */
package com.dalrevel.utility;

import com.dalrevel.logging.PINsafeLogger;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class SessionID
{
    /**
     * Shared by all callers; it counts from 1 up to 1000000, then wraps back to 1 on the next
     * call.
     */
    private static int internalCounter;

    private static final PINsafeLogger logger = PINsafeLogger.getLogger(SessionID.class);

    public static final String create(String seed) throws Exception
    {
        logger.debugEntering(seed);

        if (internalCounter < 1000000)
            internalCounter++;
        else
            internalCounter = 1;

        StringBuffer idBuffer = new StringBuffer();

        // The random prefix makes ids differ even for the same seed and counter.
        for (int i = 0; i < 6; i++)
            idBuffer.append(Utility.getRandomDigit());

        idBuffer.append(internalCounter);
        idBuffer.append(seed);

        // MD5 gives a 16-byte digest
        String tempSessionID = new String(DigestUtils.md5(idBuffer.toString().getBytes("UTF8")), "8859_1");

        // hex encode the hash
        tempSessionID = new String(Hex.encodeHex(tempSessionID.getBytes()));
        logger.debugLeaving(tempSessionID);
        return tempSessionID;
    }
}
