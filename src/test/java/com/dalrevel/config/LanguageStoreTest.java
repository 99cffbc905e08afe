/*
 * Writes an English language file with one phrase, loads configuration and languages from a
 * temporary folder, and checks phrase lookup, argument substitution and the language listing.
 */
package com.dalrevel.config;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LanguageStoreTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void phrasesAreLookedUpWithSubstitutions() throws Exception
	{
		PathStore.getInstance().loadPaths(folder.getRoot().getPath());
		new File(folder.getRoot(), "WEB-INF/conf").mkdirs();
		File languages = new File(folder.getRoot(), "WEB-INF/languages");
		languages.mkdirs();
		Files.write(new File(languages, "language.en.xml").toPath(), ("<Language><LocalName>English</LocalName><Locale>en</Locale>"
				+ "<Phrase><PhraseIdentifier>GREETING</PhraseIdentifier><PhraseContent>Hello %1, you have %2 $ left</PhraseContent></Phrase>"
				+ "</Language>").getBytes("UTF-8"));
		assertTrue(ConfigurationStore.getInstance().loadParameters());
		assertTrue(LanguageStore.getInstance().loadLanguageFile());

		// %1 and %2 are replaced by the arguments as plain text: the backslash and "$5" come
		// through unchanged, and so does the phrase's own "$".
		assertEquals("Hello C:\\bob, you have $5 $ left", LanguageStore.getPhrase("GREETING", "C:\\bob", "$5"));
		// An unknown identifier comes back as itself followed by each argument, joined with ", ",
		// with null written as "null".
		assertEquals("UNKNOWN, 1, null", LanguageStore.getPhrase("UNKNOWN", 1, null));
		// Each language is listed as its locale and local name joined by "|".
		assertEquals("en|English", LanguageStore.getLanguages());
	}
}
