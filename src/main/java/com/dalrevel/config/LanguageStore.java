/*
 * Loads one locale's phrase file and serves phrases from it with numbered substitutions. The
 * singleton constructor registers the store as a listener on the "language" group of the "server"
 * section, with "en" as the default value, and reloadConfiguration calls loadLanguageFile. That
 * method builds the file path from the configured locale and hands a UTF-8 reader to the SAX
 * parser, with this object as the handler. The handler callbacks collect each element's text and
 * pair every phraseidentifier with the phrasecontent that follows it in the static phrases map.
 * getPhrase reads that map, and getLanguages scans the language directory separately with DOM.
 */
package com.dalrevel.config;

import com.dalrevel.logging.PINsafeLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class LanguageStore extends DefaultHandler implements ConfigurationListener {
	private static LanguageStore store = null;
	private static ConfigurationGroup configGroup;
	private static String _locale = "";
	private static String _languageFilename = "";
	/**
	 * Static and replaced as a whole on each parse, so every caller of getPhrase sees the most
	 * recently loaded file; it stays null until the first parse.
	 */
	private static ConcurrentHashMap<String, String> phrases = null;
	
	/**
	 * Holds the last identifier read until its phrasecontent element arrives.
	 */
	private String phraseID = "";
	private String phraseContents = "";
	
	private String currentElement;
	
	/**
	 * Null between elements; it collects the text of the element that is currently open.
	 */
	private StringBuffer textBuffer;

	private static final PINsafeLogger logger = PINsafeLogger.getLogger(LanguageStore.class);

	
	private LanguageStore() {
		logger.debugEntering();
		configGroup = ConfigurationStore.getSection ("server").getGroup ("language");
		configGroup.addListener (this);
		configGroup.registerString ("language", "en");
		logger.debugLeaving();
	}
	
	public static LanguageStore getInstance() {
		logger.debugEntering();
		if (store == null) {
			store = new LanguageStore();
		}
		logger.debugLeaving(store);
		return store;
	}

	public void reloadConfiguration (ConfigurationGroup group) {
		logger.debugEntering(group);
		loadLanguageFile();
		logger.debugLeaving();
	}

	
	/**
	 * The locale and filename fields are updated before the file is opened, so they keep the new
	 * values even when loading fails. For locale "fr" the file read is LanguagePath followed by
	 * "language.fr.xml". Any exception is logged and gives false; only a SAXParseException raised
	 * inside parse reaches this catch that way.
	 */
	public boolean loadLanguageFile() {
		boolean result = false;
		logger.debugEntering();
		try {
			_locale = configGroup.getString ("language");
			_languageFilename = PathStore.getPath("LanguagePath") + "language." + _locale + ".xml";
			
			FileInputStream file = new FileInputStream(new File(_languageFilename));
			InputStreamReader isr = new InputStreamReader(file, "UTF8");
			BufferedReader reader = new BufferedReader(isr);
			
			parse(reader);
			result = true;	
		} catch (Exception e) {
			logger.error("LOG_LANGUAGE_LOAD_FAILED", e);
			result = false;
		}
		logger.debugLeaving(result);
		return result;
	}
	
	public static String getLanguage() {
		logger.debugEntering();
		logger.debugLeaving(_locale);
        return _locale;
    }
	
	/**
	 * Returns "locale|name" pairs for every XML file that parses, joined with "|". For example,
	 * files for en/English and fr/French give "en|English|fr|French". Each file's values come from
	 * the first Language element's first LocalName and Locale children. A file without them fails
	 * and is skipped after its message is printed, and pairs with an empty part are left out.
	 */
	public static String getLanguages() {
		String languages = "";
		logger.debugEntering();
		File tempDir = new File(PathStore.getPath("LanguagePath"));
		File[] filesAndDirs = tempDir.listFiles();
		List filesDirs = Arrays.asList(filesAndDirs);

		Iterator filesIter = filesDirs.iterator();
		File file = null;
		while (filesIter.hasNext()) {
			file = (File)filesIter.next();
			String currentFile = file.getName();
			if (file.isFile()) {
				if (currentFile.endsWith(".xml")) {
					try {
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document doc = db.parse(PathStore.getPath("LanguagePath") + currentFile);
						
						
						NodeList languageElements = doc.getElementsByTagName("Language");
						
						String language = ((Element)languageElements.item(0)).getElementsByTagName("LocalName").item(0).getFirstChild().getNodeValue();
						String locale = ((Element)languageElements.item(0)).getElementsByTagName("Locale").item(0).getFirstChild().getNodeValue();
						
						if (language.length() > 0 && locale.length() > 0) {
							if (languages.length() == 0) {
								languages = locale + "|" + language;
							} else {
								languages += "|" + locale + "|" + language;
							}
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				}
			}
		}
        logger.debugLeaving(languages);
        return languages;
    }
	
	public static String getLanguageFilename() {
		logger.debugEntering();
		logger.debugLeaving(_languageFilename);
		return _languageFilename;
	}
	
	/**
	 * Replaces "%1", "%2", … with the substitutions in order, and a null substitution becomes
	 * "null". If the ID is unknown or maps to empty text, the result is the ID followed by each
	 * substitution after ", ". For example, getPhrase("X", 1, null) gives "X, 1, null".
	 */
	public static String getPhrase(String phraseID, Object... subs) {
		String retPhrase = null;
		if (phrases != null && phrases.containsKey(phraseID)) {
			retPhrase = phrases.get(phraseID);
			if (retPhrase != null && retPhrase.length() > 0) {
				int i = 1;
				for (Object sub : subs) {
					if (sub == null) {
						sub = "null";
					}
					String subString = sub.toString();
					// replaceAll gives backslash and dollar a special meaning in the replacement,
					// so both are escaped. A value "$5" is then inserted literally as "$5" and is
					// not read as a group reference.
					subString = subString.replaceAll("\\\\", "\\\\\\\\");
					subString = subString.replaceAll("\\$", "\\\\\\$");
					retPhrase = retPhrase.replaceAll("%"+i, subString);
					i++;
				}
			}
		}

		// Fall back to the phrase ID followed by the substitutions
		if (retPhrase == null || retPhrase.length() == 0) {
			retPhrase = phraseID;
			for (Object sub : subs) {
				retPhrase += ", " + String.valueOf(sub);
			}
			return retPhrase;
		}
		return retPhrase;
	}
	
	private void parse (BufferedReader XMLData) throws Exception {
		logger.debugEntering(XMLData);
		
		if (XMLData == null) {
			logger.debugLeaving();
			return;
		}
		
		// Old phrases are dropped before parsing starts, so a file that fails partway through
		// leaves only the phrases read before the error.
		phrases = new ConcurrentHashMap<String, String>();
		
		// Initialize the XML parser object and parse the language file
		SAXParserFactory factory = SAXParserFactory.newInstance();
		
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();

			saxParser.parse(new InputSource(XMLData), this);
		}
	    catch(SAXParseException spe) {
	        String strError = "Parsing error, line " +
	                    spe.getLineNumber() + ", uri " + spe.getSystemId() +
	                    spe.getMessage();
	        throw new Exception(strError);
	    }	
		catch (java.lang.Throwable t) {
			t.printStackTrace ();
		}
		logger.debugLeaving();
	}
	
	public void startDocument () throws org.xml.sax.SAXException {
	}
	
	public void endDocument () throws org.xml.sax.SAXException {
	}
	
	public void startElement (java.lang.String namespaceURI, java.lang.String sName, java.lang.String qName, org.xml.sax.Attributes attrs) throws org.xml.sax.SAXException {
		// Lower-casing makes the tag matching in endElement case-insensitive.
		currentElement = qName.toLowerCase();
	
		textBuffer = null;
	}
	
	public void endElement (java.lang.String namespaceURI, java.lang.String sName, java.lang.String qName) throws org.xml.sax.SAXException {
		try {
			String data = "";
			if (textBuffer != null) {
				data = textBuffer.toString().trim ();
			}
			
			// A duplicate identifier overwrites the earlier phrase. A phrasecontent with no
			// preceding identifier is stored under the last ID seen, or "" at first.
			if (currentElement.equals ("phraseidentifier")) {
				phraseID = data;
			} else if (currentElement.equals ("phrasecontent")) {
				phraseContents = data;
				phrases.put(phraseID, phraseContents);
			}
			
			// Clearing the name means the end tag of an enclosing element, seen right after,
			// matches neither case and stores nothing.
			currentElement = "";
			textBuffer = null;
		} catch (Exception e) {
		}		
	}
	
	/**
	 * SAX may deliver one text node in several chunks, so they are appended rather than replaced.
	 */
	public void characters (char[] buf, int offset, int len) throws org.xml.sax.SAXException {
		String str = new String (buf, offset, len);
		if (textBuffer == null) {
			textBuffer = new StringBuffer (str);
		}	else {
			textBuffer.append (str);
		}	
	}
	
	/**
	 * Throwing on recoverable errors stops the parse, and the exception then reaches the
	 * SAXParseException branch in parse.
	 */
	public void error (org.xml.sax.SAXParseException e) throws org.xml.sax.SAXParseException {
		throw e;
	}
	
	/**
	 * Renders each phrase as a bold ID line followed by its content, as HTML.
	 */
	public String toString() {
		String temp = "";
		try {
			String tempName;
			String phrase;
			
			Enumeration<String> e = phrases.keys ();
	
			while (e.hasMoreElements()) {
				tempName = e.nextElement();
				phrase = phrases.get(tempName);
				
				temp += "<b>" + tempName + "</b><br/>";
				temp += phrase + "<br/>";
			}
		} catch (Exception e) {
			temp = "Could not retrieve Configuration Parameters.";
		}
		return temp;
	}
}
