package com.calvilin.radserver3.dictionary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a dictionary in the FreeRADIUS format: VENDOR, ATTRIBUTE (with a vendor name or flags such as
 * has_tag after the type), VALUE, BEGIN-VENDOR / END-VENDOR and $INCLUDE (relative to the including file).
 * Attributes numbered within others (TLVs, extended attributes) are skipped.
 */
public class FreeRadius extends RADIUSDictionary
{
	private String fileName;

	public FreeRadius(String fileName)
	{
		this.fileName = fileName;
	}

	public void read() throws IOException
	{
		read(new File(fileName));
	}

	private void read(File file) throws IOException
	{
		// Vendor 0 holds the standard attributes. It applies to this file only, so an included
		// file starts at 0 again.
		int vendor = 0;
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				int comment = line.indexOf('#');
				// A blank or comment-only line gives a single empty field, which matches no
				// keyword.
				String[] f = (comment < 0 ? line : line.substring(0, comment)).trim().split("\\s+");
				if (f[0].equals("$INCLUDE") && f.length > 1)
				{
					File include = new File(f[1]);
					// A relative include path is resolved against the directory of the including
					// file.
					read(include.isAbsolute() ? include : new File(file.getParentFile(), f[1]));
				}
				else if (f[0].equals("VENDOR") && f.length > 2 && number(f[2]) != null)
					addVendor(f[1], number(f[2]));
				else if (f[0].equals("BEGIN-VENDOR") && f.length > 1)
					vendor = getVendorId(f[1]);
				else if (f[0].equals("END-VENDOR"))
					vendor = 0;
				else if (f[0].equals("ATTRIBUTE") && f.length > 3 && number(f[2]) != null)
				{
					int type = type(f[3]);
					int attrVendor = vendor;
					// A fifth field naming a known vendor sets the attribute's vendor. Otherwise
					// it is read as flags, and has_tag adds the TUNNEL bit.
					if (f.length > 4 && getVendorId(f[4]) >= 0)
						attrVendor = getVendorId(f[4]);
					else if (f.length > 4 && f[4].contains("has_tag"))
						type |= TUNNEL;
					addAttribute(f[1], attrVendor, number(f[2]), type);
				}
				else if (f[0].equals("VALUE") && f.length > 3 && number(f[3]) != null)
					addValue(f[1], f[2], number(f[3]));
			}
		}
		finally
		{
			in.close();
		}
	}

	private static int type(String name)
	{
		name = name.toLowerCase();
		// Signed, unsigned and 64-bit integer types are all reported as INTEGER.
		if (name.equals("integer") || name.equals("byte") || name.equals("short") || name.equals("signed") || name.startsWith("uint") || name.equals("integer64"))
			return INTEGER;
		if (name.equals("string") || name.equals("text"))
			return STRING;
		if (name.equals("date"))
			return DATE;
		// Any other type name, such as ipaddr, is kept as OCTETS.
		return OCTETS;
	}

	/**
	 * @return the decimal or hex (0x) number, or null if it is not one
	 */
	private static Integer number(String s)
	{
		try
		{
			// Long.decode also takes "#" hex and a leading 0 as octal. The cast keeps the low 32
			// bits, so 4294967295 becomes -1.
			return (int) Long.decode(s).longValue();
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}
