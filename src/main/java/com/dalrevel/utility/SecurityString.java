package com.dalrevel.utility;

import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;

/**
 * Creates security strings and PINless one-time codes.
 * <p>
 * A security string holds the ten digits once each in a random order: the character under a
 * digit of "1234567890" stands for that digit of the PIN, so the characters must all differ
 * ({@link SwivelCodec#decode} finds a PIN digit by the position of its character). A one-time
 * code for a PINless user is the first characters of such a string.
 */
public class SecurityString
{
    private static final PINsafeLogger logger = PINsafeLogger.getLogger(SecurityString.class);

    /** Length of a security string, one character for each digit of "1234567890". */
    private static final int LENGTH = 10;

    /**
     * Creates a security string.
     *
     * @return ten different digits in a random order
     */
    public static String create()
    {
        return create((long) LENGTH);
    }

    /**
     * Creates a security string, or for a PINless user a one-time code of the length
     * set by policy/pin otclength.
     *
     * @param pinless whether the string is for a PINless user
     * @return the security string or one-time code
     */
    public static String create(boolean pinless)
    {
        // The otclength policy value must be 0 to 10; anything larger makes create(long) throw
        // IllegalArgumentException.
        if (pinless)
            return create(ConfigurationStore.getSection("policy").getGroup("pin").getLong("otclength").longValue());
        return create();
    }

    /**
     * Creates a string of different random digits.
     *
     * @param length the number of digits, at most ten
     * @return the string
     */
    public static String create(long length)
    {
        logger.debugEntering(length);

        // Above ten, the loop below could never finish because only ten distinct digits exist.
        // Zero returns the empty string.
        if (length < 0 || length > LENGTH)
            throw new IllegalArgumentException("length " + length);

        StringBuffer string = new StringBuffer(LENGTH);
        boolean[] used = new boolean[LENGTH];

        // Repeated digits are drawn and discarded until enough distinct ones are found. This ends
        // only because length is at most ten.
        while (string.length() < length)
        {
            char ch = Utility.getRandomDigit();

            if (!used[ch - '0'])
            {
                used[ch - '0'] = true;
                string.append(ch);
            }
        }

        // A fixed string is logged in place of the result, so the generated digits never reach the
        // debug log.
        logger.debugLeaving("xxxx");
        return string.toString();
    }

    /**
     * Creates several strings, as {@link #create(long)} does.
     *
     * @param count the number of strings
     * @param length the length of each string
     * @return the strings
     */
    public static String[] create(int count, long length)
    {
        String[] strings = new String[count];

        for (int i = 0; i < count; i++)
            strings[i] = create(length);

        return strings;
    }
}
