/*
 * Checks that AttributeName resolves attribute numbers to names, both built in and loaded from a
 * FreeRadius dictionary file, and that AttributeList.toString uses those names and named values in
 * its text.
 */
package com.calvilin.radserver3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvilin.radserver3.dictionary.FreeRadius;
import com.calvilin.radserver3.dictionary.GenerateJavaDictionaryTest;

import org.junit.Test;

public class AttributeNameTest
{
	@Test
	public void vendorClassesNameAttributes()
	{
		new A();
		new Cisco();
		new Microsoft();
		new WISPr();
		AttributeName an = new AttributeName();
		assertEquals("User-Name", an.lookup(0, 1));
		assertEquals("Error-Cause", an.lookup(0, 101));
		assertEquals("MS-CHAP2-SUCCESS", an.lookup(Microsoft.VENDORID, 26));
		assertEquals("cisco-avpair", an.lookup(Cisco.VENDORID, 1));
		assertEquals("Location-Name", an.lookup(WISPr.VENDORID, 2));
		// An attribute with no name falls back to Attr-26, the vendor id and the attribute number,
		// joined by dots.
		assertEquals("Attr-26.311.99", an.lookup(Microsoft.VENDORID, 99));
	}

	@Test
	public void dictionaryNamesAttributesAndValues() throws Exception
	{
		FreeRadius fr = new FreeRadius(GenerateJavaDictionaryTest.dictionaryFile());
		fr.read();
		new AttributeName().addDictionary(fr);
		AV.addDictionary(fr);
		assertEquals("the compat file's name gives way", "Service-Type", new AttributeName().lookup(0, 6));
		assertEquals("Acme-Level", new AttributeName().lookup(32473, 2));
		assertEquals("Gold", AV.lookup(32473, 2, 3));
		assertNull(AV.lookup(32473, 2, 4));

		VendorSpecific vs = new VendorSpecific(32473);
		// Four big-endian bytes carry the value 3, which the text shows as 0x00000003 followed by
		// the name Gold.
		vs.addAttribute(2, new byte[] { 0, 0, 0, 3 });
		AttributeList al = new AttributeList();
		al.addAttribute(6, 2);
		al.addAttribute(vs);
		String text = al.toString();
		// Each line takes the form name, type, " = ", eight hex digits and then the value name in
		// brackets.
		assertTrue(text, text.contains("Service-Type 6 = 0x00000002 (Framed-User)"));
		assertTrue(text, text.contains("Acme-Level 2 = 0x00000003 (Gold)"));
	}
}
