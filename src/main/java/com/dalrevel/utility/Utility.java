package com.dalrevel.utility;

import com.dalrevel.logging.PINsafeLogger;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * This class contains Utility methods used across the PINsafe code
 */
public class Utility
{
    private static final PINsafeLogger logger = PINsafeLogger.getLogger(Utility.class);

    private static Random rand = null;
    
    /** Used to generate random tokens. */
    private static char[] tokenAlphaLower = {'a', 'b', 'c', 'd', 'e', 'f', 'g',
                                             'h', 'i', 'j', 'k', 'l', 'm', 'n',
                                             'o', 'p', 'q', 'r', 's', 't', 'u',
                                             'v', 'w', 'x', 'y', 'z',};
    private static char[] tokenAlphaNumeric = {'2', '3', '4', '5', '6', '7',
                                               '8', '9', 'A', 'C', 'E', 'F',
                                               'H', 'J', 'K', 'L', 'M', 'N',
                                               'P', 'R', 'T', 'U', 'V', 'W',
                                               'X', 'Y',};
    private static char[] tokenAlphaUpper = {'A', 'B', 'C', 'D', 'E', 'F', 'G',
                                             'H', 'I', 'J', 'K', 'L', 'M', 'N',
                                             'O', 'P', 'Q', 'R', 'S', 'T', 'U',
                                             'V', 'W', 'X', 'Y', 'Z',};
    private static char[] tokenDigit = {'0', '1', '2', '3', '4', '5', '6', '7',
                                        '8', '9',};
    private static char[] tokenSpecial = {'!', '\"', '#', '$', '%', '&', '\'',
                                          '(', ')', '*', '+', '-', '/', '<',
                                          '>', '?', '@', '[', ']', '^', '_',
                                          '~'};

    static
    {
        try
        {
            // If the named algorithm is unavailable, the default SecureRandom is used instead, so
            // rand is never null once the class is loaded. All generators below share this one
            // instance.
            rand = SecureRandom.getInstance("SHA1PRNG");
        }
        catch (NoSuchAlgorithmException e)
        {
            logger.error("LOG_SECURERANDOM_FAILED", e);
            rand = new SecureRandom();
        }
    }
    
    /**
     * Extract the two digit index is present (2 = 2-factor)
     *
     * @param combined
     *            is the password + PIN + XX
     * @return index is the 2-factor token index, or -1 is none is present
     */
    public static int extractIndex(String combined)
    {
        int index = -1;

        logger.debugEntering("1234,01");

        // Example: "secret1234,01" has length 13, position 10 is ',', and "01" parses to 1. Two
        // non-digits after the separator throw NumberFormatException, and input of two characters
        // or fewer returns -1.
        int psn = combined.length();

        if (psn > 2)
        {
            char ch = combined.charAt(psn - 3);

            if ((ch == '-') || (ch == ','))
                index = Integer.parseInt(combined.substring(psn - 2));
        }

        logger.debugLeaving(1);
        return index;
    }

    /**
     * Extract the OTC portion from the combined string, making sure not to
     * include the XX index
     *
     * @param combined
     *            is the password + PIN + XX
     * @paran pinLength is the length of the OTC
     * @return OTC the dynamic code
     */
    public static String extractOTC(String combined, int pinLength)
    {
        logger.debugEntering("password1234", pinLength);

        if (pinLength <= 0)
        {
            logger.debugLeaving("");
            return "";
        }

        String OTC = "";
        int index = 0;
        int psn = combined.length();

        // combined must be at least three characters long, or charAt throws
        // StringIndexOutOfBoundsException.
        char ch = combined.charAt(psn - 3);

        if ((ch == '-') || (ch == ','))
            index = psn - 3;

        // A separator at position 0 leaves index at 0, so it is treated as no index.
        if (index > 0)
            psn = index - pinLength;
        else
            psn -= pinLength;

        OTC = combined.substring(psn);

        logger.debugLeaving("1234");
        return OTC;
    }
    
    /**
     * Extract the password portion of the combined string
     * @param combined is the password + PIN + XX
     * @return password is the password portion
     */
    public static String extractPassword(String combined)
    {
        logger.debugEntering("xxx");
        
        // Walks back over the trailing run of digits, commas and hyphens, so digits ending the
        // password itself are removed too. For example, "abc12" + "3456" gives "abc", and an
        // all-digit input gives "".
        int psn = combined.length() - 1;
        
        for (int i = psn; i >= 0; i--)
        {
            char currentChar = combined.charAt(i);
            
            if (((currentChar >= '0') && (currentChar <= '9')) || (currentChar == ',') || (currentChar == '-'))
            {
                psn--;
                continue;
            }
            
            break;
        }
        
        String password = combined.substring(0, psn + 1);
        
        logger.debugLeaving("password");
        return password;
    }

    /**
     * Extract the password portion from the combined string, making sure not
     * to include the XX index or the OTC portion
     *
     * @param combined
     *            is the password + PIN + XX
     * @paran pinLength is the length of the OTC
     * @return password
     */
    public static String extractPassword(String combined, int pinLength)
    {
        logger.debugEntering("xxx", pinLength);

        if (pinLength <= 0)
            return extractPassword(combined);

        String password = "";
        int index = 0;
        int psn = combined.length();

        char ch = combined.charAt(psn - 3);

        // Example: "password1234,01" with pinLength 4 gives index 12, psn 8 and password
        // "password". "password1234" without an index also gives psn 8.
        if ((ch == '-') || (ch == ','))
            index = psn - 3;

        if (index > 0)
            psn = index - pinLength;
        else
            psn -= pinLength;

        password = combined.substring(0, psn);

        logger.debugLeaving("password");
        return password;
    }
        
    /**
     * Creates a compliant random PIN
     * 
     * @param size
     * @param nRepeats
     * @param patternsOk
     * @return compliant random PIN, or the empty string
     */
    public static String getCompliantPIN(int size, int nRepeats, boolean patternsOk)
    {
        logger.debugEntering(size, nRepeats, patternsOk);
        
        // Get token constraints.
        int tokens = tokenDigit.length;
        
        while (true)
        {
            // Get new pin.
            StringBuffer pin = new StringBuffer(size);
            
            // Track coincidences.
            boolean[] seen = new boolean[tokens];
            
            for (int i = 0; i < size; i++)
            {               
                // pick a unique random character
                // If repeats are allowed, but we have no repeats left, then character is not unique
                // so reroll &c.
                int d;
                // A digit already used is redrawn while no repeats remain. With nRepeats of 1 or
                // more, a used digit is accepted and costs one repeat.
                do
                {
                    d = rand.nextInt(tokens);
                }
                while (seen[d] && (nRepeats < 1));
                
                // If the character is not unique...                
                if (seen[d]) 
                {
                    nRepeats--;
                } 
                else 
                {
                    seen[d] = true;
                }
                
                pin.append(tokenDigit[d]);               
            }
            
            // Sequences such as "1234", "9753" or "1111" are redrawn in full unless patternsOk.
            // PINs of two digits or fewer never count as sequences.
            if (patternsOk || !isSequence(pin))
            {
                logger.debugLeaving("1234");                
                return pin.toString();                
            }
        }
    }
    
    /**
     * Generate a random alphanumeric character.
     * 
     * @return A random character.
     */
    public static char getRandomAlphaNumeric()
    {
        logger.debugEntering();

        char c = tokenAlphaNumeric[rand.nextInt(tokenAlphaNumeric.length)];

        logger.debugLeaving('x');
        
        return c;
    }
    
    /**
     * Generate a random decimal digit, [0-9].
     * 
     * @return A random digit.
     */
    public static char getRandomDigit()
    {
        logger.debugEntering();
        
        char c = tokenDigit[rand.nextInt(tokenDigit.length)];

        logger.debugLeaving('x');
        
        return c;
    }
    
    /**
     * Generate a random alphabetic character.
     * 
     * @return A random lower-case alpha character.
     */
    public static char getRandomLowerAlpha()
    {
        logger.debugEntering();
        
        char c = tokenAlphaLower[rand.nextInt(tokenAlphaLower.length)];

        logger.debugLeaving('x');
        
        return c;
    }
    
    /**
     * Generate a random alphabetic character (mixed case).
     * 
     * @return A random alpha character.
     */
    public static char getRandomMixedAlpha()
    {
        logger.debugEntering();
        
        char c;
        // A single draw over all 52 letters keeps every letter equally likely; picking the case
        // first would give the same result.
        int n = rand.nextInt(tokenAlphaLower.length + tokenAlphaUpper.length);
        
        if (n < tokenAlphaLower.length)
        {
            c = tokenAlphaLower[n];
        }
        else
        {
            c = tokenAlphaUpper[n - tokenAlphaLower.length];
        }

        logger.debugLeaving('x');
        
        return c;
    }
    
    /**
     * Generate a random password conforming to the given pattern.
     * 
     * @param mask Mask specifying the password pattern.
     * @return Random password.
     */
    public static String getRandomPassword(String mask)
    {
        logger.debugEntering(mask);
        
        StringBuffer password = new StringBuffer(mask.length());
        // Mask letters are case-insensitive. Characters other than a, d and s add nothing, so
        // "a-dd" yields three characters.
        mask = mask.toLowerCase();
        
        for (int i = 0; i < mask.length(); i++)
        {
            if (mask.charAt(i) == 'a')
                password.append(Utility.getRandomMixedAlpha());
            else if (mask.charAt(i) == 'd')
                password.append(Utility.getRandomDigit());
            else if (mask.charAt(i) == 's')
                password.append(Utility.getRandomSpecial());
        }

        logger.debugLeaving("xxxx");
        
        return password.toString(); 
    }
    
    /**
     * Generates a random digit PIN.
     * 
     * @param size
     * @return Random PIN.
     */
    public static String getRandomPIN(int size)
    {
        logger.debugEntering(size);
                
        StringBuffer pin = new StringBuffer(size);
        
        int l = tokenDigit.length;
        
        for (int i = 0; i < size; i++)
            pin.append(tokenDigit[rand.nextInt(l)]);        
        
        logger.debugLeaving("1234");
        return pin.toString();
    }
    
    /**
     * Generate a random special character, [!"#$%&'()*+-/<>?@[]^_~].
     * @return A random character.
     */
    public static char getRandomSpecial()
    {
        logger.debugEntering();
        
        char c = tokenSpecial[rand.nextInt(tokenSpecial.length)];

        logger.debugLeaving('x');
        
        return c;
    }
    
    /**
     * Generate a random alphabetic character (upper case).
     * 
     * @return A random upper-case alpha character.
     */
    public static char getRandomUpperAlpha()
    {
        logger.debugEntering();
        
        char c = tokenAlphaUpper[rand.nextInt(tokenAlphaUpper.length)];

        logger.debugLeaving('X');
        
        return c;
    }
    
    /**
     * Arbitrary function to determine if the given user requires a PIN.
     * 
     * @param username Name of user.
     * @return True if pinless, false otherwise.
     */
    public static boolean isPinless(String username)
    {
        // The result depends only on the lower-cased name, so it is the same on every call and for
        // any letter case. For example, "a" hashes to 97, which is odd, so it is pinless.
        return username != null && ((simpleHash(username.toLowerCase()) & 1) == 1);
    }
    
    /**
     * Evaluate whether the given PIN is a sequence.
     * 
     * @param PIN
     * @return True iff the PIN is a sequence.
     */
    public static boolean isSequence(String PIN)
    {
        logger.debugEntering("1234");
        
        int l;
        int delta;
        boolean sequence = true;
        
        if ((l = PIN.length()) > 2)
        {
            // Example: "7890" gives delta -1. The pair 9,0 gives 57 - 48 = 9, and the zero
            // adjustment makes it -1, so it is a sequence.
            delta = PIN.charAt(0) - PIN.charAt(1);
            
            for (int i = 1, l2 = l - 1; (i < l2) && sequence; i++)
            {
                int newDelta = (PIN.charAt(i) - PIN.charAt(i + 1));
                                
                // Zero counts as ten.
                if (PIN.charAt(i) == '0')
                    newDelta += 10;
                if (PIN.charAt(i + 1) == '0')
                    newDelta -= 10;
                
                // One differing step ends the loop through the sequence flag.
                if (newDelta != delta)
                    sequence = false;                
            }
        }
        else
        {
            sequence = false;
        }

        logger.debugLeaving(sequence);
        
        return sequence;
    }
    
    /**
     * Evaluate whether the given PIN is a sequence.
     * 
     * @param PIN
     * @return True if the PIN is a sequence.
     */
    public static boolean isSequence(StringBuffer PIN)
    {
        return isSequence(PIN.toString());        
    }
    
    /**
     * Simple polynomial string hash (multiplier 37).
     * 
     * @param s String to be hashed.
     * @return Non-cryptographic hash.
     */
    private static int simpleHash(String s)
    {
        int h = 0;
        int i = 0;
        int l = s.length();
        
        // Overflow wraps silently; only the lowest bit is used by isPinless, and that is
        // unaffected.
        while (i < l)
            h = ((h * 37) + s.charAt(i++));

        return h;
    }
}
