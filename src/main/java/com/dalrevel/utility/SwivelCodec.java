package com.dalrevel.utility;

import com.dalrevel.logging.PINsafeLogger;

public class SwivelCodec
{

    private static final PINsafeLogger logger = PINsafeLogger.getLogger(SwivelCodec.class);

    /**
     * Each PIN digit picks one character of securityString: digits 1 to 9 use positions 0 to 8,
     * and 0 uses position 9. PIN "1230" with "ABCDEFGHIJ" gives "ABCJ".
     */
    public static String encode(String PIN, String securityString)
    {
        logger.debugEntering("1234", "1234567890");

        int pinLength = PIN.length();
        StringBuffer otc = new StringBuffer(pinLength);

        // PINs outside 4 to 10 characters give an empty string.
        if ((pinLength >= 4) && (pinLength <= 10))
        {
            try
            {
                for (int i = 0; i < pinLength; i++)
                {
                    char charPIN = PIN.charAt(i);
                    int psn = Integer.valueOf(charPIN);
                    // Subtracting 48 turns the characters '0' to '9' into 0 to 9.
                    psn -= 48;

                    if (psn == 0)
                        psn = 10;

                    psn--;
                    otc.append(securityString.charAt(psn));
                }
            }
            catch (Exception e)
            {
                // A character whose position falls outside securityString throws; no partial code
                // is returned.
                otc.setLength(0);
            }
        }

        logger.debugLeaving("1234");
        return otc.toString();
    }

    /**
     * Takes an OTC, character by character, to work out the position of
     * each character within the String
     *
     * @param OTC
     *            A String representing an OTC
     * @param securityString
     *            A String in which each letter represents a digit
     * @return A string containing each digit of the PIN entered
     */
    public static String decode(String OTC, String securityString)
    {
        logger.debugEntering("1234", "1234567890");

        int pos;
        int otcLength = OTC.length();
        StringBuffer pin = new StringBuffer(otcLength);

        try
        {
            for (int i = 0; i < otcLength; i++)
            {
                char charOTC = OTC.charAt(i);

                // A comma or hyphen ends the code; anything after it is ignored.
                if ((charOTC == ',') || (charOTC == '-'))
                    break;

                // if position of OTC character is not found in the
                // securityString then the OTC format is incorrect and hence
                // the authentication fails
                pos = securityString.indexOf(charOTC);

                if (pos == -1)
                {
                    pin.setLength(0);
                    break;
                }

                // if the OTC character is at position number 9 within the
                // String this represents a ZERO
                if (pos == 9)
                    pin.append('0');
                else
                    pin.append(String.valueOf(pos + 1));
            }
        }
        catch (Exception e)
        {
            // Any failure yields an empty PIN, never a partial one.
            pin.setLength(0);
        }

        logger.debugLeaving("1234");
        return pin.toString();
    }
}
