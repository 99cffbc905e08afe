/*
 * Treats an OTC as valid only when it is non-null and non-empty.
 */
package com.dalrevel.utility;

public class Validate
{

    public static boolean validateOTC(String OTC)
    {
        if (OTC == null)
            return false;

        if (OTC.length() == 0)
            return false;

        return true;
    }

}
