/*
 * Runs the dictionary generator on a dictionary resource with a vendor name, capturing the Java
 * source it prints. The test checks two constant lines in it, writes it into a temporary package
 * folder and compiles it against the library's classes. It then loads the class to check field
 * values and count.
 */
package com.calvilin.radserver3.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvilin.radserver3.VendorSpecific;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateJavaDictionaryTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Resolves the classpath resource to a file path, since the generator is given a path.
	 */
	public static String dictionaryFile() throws Exception
	{
		return new File(GenerateJavaDictionaryTest.class.getResource("/freeradius/dictionary").toURI()).getPath();
	}

	@Test
	public void generatesCompilableVendorClassFromDictionaryFile() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The generator prints to stdout; the finally block restores stdout whatever happens.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try
		{
			GenerateJavaDictionary.main(new String[] { dictionaryFile(), "Acme" });
		}
		finally
		{
			System.setOut(stdout);
		}
		String source = out.toString("UTF-8");
		assertTrue(source, source.contains("public static final int Acme_Tunnel_Id = 4;\t// tunnel & string"));
		assertTrue(source, source.contains("public static final int Acme_Expiry = 5;\t// date"));

		Path dir = tmp.newFolder("src", "com", "calvilin", "radserver3").toPath();
		Path java = Files.write(dir.resolve("Acme.java"), source.getBytes(StandardCharsets.UTF_8));
		String classes = new File(VendorSpecific.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		File outDir = tmp.newFolder("classes");
		// The system compiler returns 0 only on success; the class path lets the generated source
		// resolve library types.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d", outDir.getPath(), java.toString()));

		// The test class loader is the parent, so library classes resolve from there.
		try (URLClassLoader loader = new URLClassLoader(new java.net.URL[] { outDir.toURI().toURL() }, getClass().getClassLoader()))
		{
			Class<?> acme = loader.loadClass("com.calvilin.radserver3.Acme");
			assertEquals(32473, acme.getField("VENDORID").getInt(null));
			assertEquals(2, acme.getField("Acme_Level").getInt(null));
			assertEquals(7, acme.getField("Acme_Old_Style").getInt(null));
			// Exactly seven public fields.
			assertEquals(7, acme.getFields().length);
		}
	}
}
