package com.dalrevel.utility;

/**
 * Escapes text for XML character data and attribute values.
 */
public class XmlEncoder
{
    /**
     * Replaces the markup characters &amp; &lt; &gt; &quot; and &apos; by their entities.
     *
     * @param text the text to escape
     * @return the escaped text, or the empty string for null
     */
    public static String encode(String text)
    {
        // Null becomes the empty string, so absent values can be embedded without a separate
        // check.
        if (text == null)
            return "";

        // The 16 extra characters are only a starting capacity; the buffer grows as entities are
        // added.
        StringBuffer buffer = new StringBuffer(text.length() + 16);

        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);

            // Both quote characters are escaped, so the output fits attributes in single or double
            // quotes. All other characters, control characters included, pass through unchanged.
            switch (ch)
            {
            case '&':
                buffer.append("&amp;");
                break;
            case '<':
                buffer.append("&lt;");
                break;
            case '>':
                buffer.append("&gt;");
                break;
            case '"':
                buffer.append("&quot;");
                break;
            case '\'':
                buffer.append("&apos;");
                break;
            default:
                buffer.append(ch);
            }
        }

        return buffer.toString();
    }
}
