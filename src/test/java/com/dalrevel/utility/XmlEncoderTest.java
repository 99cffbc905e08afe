/*
 * Checks that XmlEncoder turns the five markup characters into entities, leaves other text as it
 * is, and maps null to an empty string.
 */
package com.dalrevel.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlEncoderTest
{
    @Test
    public void markupCharactersBecomeEntities()
    {
        assertEquals("&lt;a href=&quot;x?a=1&amp;b=2&quot;&gt;Tom&apos;s&lt;/a&gt; ok",
                XmlEncoder.encode("<a href=\"x?a=1&b=2\">Tom's</a> ok"));
        assertEquals("", XmlEncoder.encode(null));
    }
}
