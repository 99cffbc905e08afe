/*
 * Checks that SecurityString gives strings of distinct decimal digits, ten by default or the
 * configured pinless length, and that SwivelCodec encodes and decodes a PIN through each string.
 */
package com.dalrevel.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.PathStore;
import com.dalrevel.policy.Pinless;

import java.io.File;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityStringTest
{
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void configure()
    {
        // The conf folder is made before loadParameters, and Pinless then registers its settings
        // so otclength can be set to 5, the length create(true) is checked against.
        PathStore.getInstance().loadPaths(folder.getRoot().getPath());
        new File(folder.getRoot(), "WEB-INF/conf").mkdirs();
        ConfigurationStore.getInstance().loadParameters();
        Pinless.registerConfiguration();
        ConfigurationStore.getSection("policy").getGroup("pin").setLong("otclength", 5);
    }

    private static void assertDistinctDigits(int length, String string)
    {
        assertEquals(string, length, string.length());
        HashSet<Character> seen = new HashSet<Character>();
        for (char ch : string.toCharArray())
            assertTrue(string, Character.isDigit(ch) && seen.add(ch));
    }

    @Test
    public void securityStringsDecodeEveryPin()
    {
        for (int i = 0; i < 100; i++)
        {
            String string = SecurityString.create();
            assertDistinctDigits(10, string);
            // i % 7 picks a start from 0 to 6, giving PINs from 1234 up to 7890; for i = 9 the
            // start is 2 and the PIN is 3456.
            String pin = "1234567890".substring(i % 7, i % 7 + 4);
            assertEquals(pin, SwivelCodec.decode(SwivelCodec.encode(pin, string), string));
        }
    }

    @Test
    public void pinlessCodesHaveTheConfiguredLength()
    {
        assertDistinctDigits(5, SecurityString.create(true));
        assertDistinctDigits(10, SecurityString.create(false));
        String[] strings = SecurityString.create(3, 6L);
        assertEquals(3, strings.length);
        for (String string : strings)
            assertDistinctDigits(6, string);
    }
}
