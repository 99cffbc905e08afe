/*
 * Tests the administrator web screens end to end by copying the web application into a temporary
 * folder, starting the program there once for the whole class, and calling each servlet through an
 * in-process Browser that keeps a session map. The login tests post a session start, read the
 * security string that SCText shows, and answer with a code that SwivelCodec derives from a PIN.
 * The other tests fake a logged-in administrator by filling the session map directly. All tests
 * share the static program and the global ConfigurationStore, SessionQueue and SwivelDatabase, so
 * a setting or user that a test changes outlives that test unless the test puts it back.
 */
package com.dalrevel.userInterface;

import static org.junit.Assert.*;

import com.dalrevel.PINsafeListener;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.PathStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.session.SCText;
import com.dalrevel.session.SessionQueue;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.userInterface.Browser.Page;
import com.dalrevel.utility.SwivelCodec;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The admin screens of part 1 (login, status, configuration editor, log viewer, logout) through their servlets
 * and views, on the program started in a copy of src/main/webapp with no repository.
 */
public class AdminScreensTest
{
	/**
	 * As a class rule, the folder is created before start runs and deleted after stop, so the
	 * program's root lasts for every test.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Static, so one running program serves every test; start and stop bracket it.
	 */
	private static final PINsafeListener program = new PINsafeListener();

	/**
	 * JUnit builds a new instance for each test method, so each test begins with its own empty
	 * session.
	 */
	private final Browser browser = new Browser();

	@BeforeClass
	public static void start() throws Exception
	{
		// The copy must come before start, because the program is started on this root path.
		copyWebApp(folder.getRoot());
		program.start(folder.getRoot().getPath());
	}

	@AfterClass
	public static void stop()
	{
		program.stop();
	}

	/** Copies src/main/webapp into <i>target</i>. */
	static void copyWebApp(File target) throws Exception
	{
		Path source = Paths.get("src/main/webapp");
		try (Stream<Path> files = Files.walk(source))
			{
				// Files.walk yields the source directory itself first and each directory before
				// its contents, so createDirectories always runs before any file is copied into
				// it. Files.copy throws if the target already holds that file.
				for (Path file : (Iterable<Path>) files::iterator)
					{
						// Converting to a string lets the relative path resolve against the
						// target; for the source itself it is empty, which resolves to the target
						// root.
						Path copy = target.toPath().resolve(source.relativize(file).toString());
						if (Files.isDirectory(file)) Files.createDirectories(copy);
						else Files.copy(file, copy);
					}
			}
	}

	/** What a logged-in local administrator's session holds. */
	private void logIn()
	{
		// These are the same keys that a real login fills, and the Status, ConfigurationEditor,
		// LogViewer and AdminLogout servlets read them.
		browser.hasSession = true;
		browser.session.put("SwivelAdmin", "admin");
		browser.session.put("SwivelHelpDesk", "admin");
	}

	private static String read(String pathKey) throws Exception
	{
		// PathStore maps a key such as "ConfigFile" or "LogFile" to the file the program writes.
		return new String(Files.readAllBytes(Paths.get(PathStore.getPath(pathKey))), "UTF-8");
	}

	/** Starts the local administrator's session; returns the security string that SCText shows. */
	private String startSession() throws Exception
	{
		// The empty password is accepted, and the reply must carry the image for the new session
		// id and a hidden action of "login", which shows the first step succeeded.
		String page = browser.post(new AdminLogin(), "/login", "action", "sessionstart", "username", "admin", "password", "").body;
		String id = SessionQueue.getSession("admin").getSessionID();
		assertTrue(page, page.contains("<img src=\"/pinsafe/SCImage?sessionid=" + id + "\""));
		assertTrue(page, page.contains("<input type=\"hidden\" name=\"action\" value=\"login\">"));
		// The security string is on the second line of the SCText body, so a single-line body
		// would throw here.
		return browser.get(new SCText(), "/SCText?sessionid=" + id).body.split("\n")[1];
	}

	@Test
	public void localAdminLogsInWithTheCodeOfPin1234() throws Exception
	{
		assertTrue(browser.get(new AdminLogin(), "").body.contains("<input type=\"hidden\" name=\"action\" value=\"sessionstart\">"));
		String string = startSession();
		Page page = browser.post(new AdminLogin(), "/login", "action", "login", "username", "admin", "password", "",
				"otc", SwivelCodec.encode("1234", string));
		assertEquals("/pinsafe/status", page.redirect);
		assertEquals("admin", browser.session.get("SwivelAdmin"));
		// Once logged in, visiting the login page again sends the browser straight to status.
		assertEquals("/pinsafe/status", browser.get(new AdminLogin(), "").redirect);
	}

	@Test
	public void wrongCodeShowsTheLoginAgain() throws Exception
	{
		String string = startSession();
		Page page = browser.post(new AdminLogin(), "/login", "action", "login", "username", "admin", "password", "",
				"otc", SwivelCodec.encode("4321", string));
		// A failed code gives no redirect and shows the form again with the username kept.
		assertNull(page.redirect);
		assertTrue(page.body, page.body.contains("<input type=\"text\" name=\"username\" value=\"admin\""));
		assertNull(browser.session.get("SwivelAdmin"));
	}

	@Test
	public void localAdminPinIsASetting() throws Exception
	{
		ConfigurationGroup admin = ConfigurationStore.getSection("server").getGroup("admin");
		// Registering makes sure the setting exists before it is changed, then the old PIN must
		// fail and the new one pass; the finally block restores 1234 for the other login tests.
		admin.registerString("pin", "1234");
		admin.setString("pin", "5678");
		try
			{
				Page page = browser.post(new AdminLogin(), "/login", "action", "login", "username", "admin", "password", "",
						"otc", SwivelCodec.encode("1234", startSession()));
				assertNull(page.redirect);
				page = browser.post(new AdminLogin(), "/login", "action", "login", "username", "admin", "password", "",
						"otc", SwivelCodec.encode("5678", startSession()));
				assertEquals("/pinsafe/status", page.redirect);
			}
		finally
			{
				admin.setString("pin", "1234");
			}
	}

	@Test
	public void statusShowsTheCountsAndRepository() throws Exception
	{
		// Without a session, status sends the visitor back to the login page.
		assertEquals("/pinsafe", browser.get(new Status(), "/status").redirect);
		SwivelDatabase.addUser("cn=bob", "bob").close();
		logIn();
		String page = browser.get(new Status(), "/status").body;
		// Expecting exactly one user assumes no other test has left a user behind; bob is removed
		// only if these assertions pass.
		assertTrue(page, page.contains("<th>Users</th><td>1</td>"));
		assertTrue(page, page.contains("<th>Locked users</th><td><a href=\"/pinsafe/users?filter=locked\">0</a></td>"));
		assertTrue(page, page.contains("<th>Repository</th><td>none</td>"));
		assertTrue(page, page.contains("<th>RADIUS enabled</th><td>No</td>"));
		SwivelDatabase.removeUser("bob");
	}

	@Test
	public void configurationChangeReachesListenerAndConfigFile() throws Exception
	{
		logIn();
		List<String> reloaded = new ArrayList<String>();
		ConfigurationGroup xml = ConfigurationStore.getSection("logging").getGroup("xml");
		// The listener records each group it is told about, so one save must produce exactly one
		// entry.
		xml.addListener(group -> reloaded.add(group.getName()));
		String page = browser.get(new ConfigurationEditor(), "/config/logging/xml").body;
		assertTrue(page, page.contains("<option value=\"INFO\" selected>INFO</option>"));
		assertTrue(page, page.contains("<a href=\"/pinsafe/config/server/smtp\">smtp</a>"));

		// Each form field is prefixed with its type, such as choice, boolean or long, followed by
		// the setting's name.
		page = browser.post(new ConfigurationEditor(), "/config/logging/xml", "choice.level", "WARN", "boolean.debug", "true",
				"long.files", "3").body;
		assertEquals("[xml]", reloaded.toString());
		assertTrue(page, page.contains("<option value=\"WARN\" selected>WARN</option>"));
		assertTrue(page, page.contains("<select name=\"boolean.debug\"><option value=\"true\" selected>"));
		String config = read("ConfigFile");
		assertTrue(config, config.contains("<option selected=\"true\">WARN</option>"));
		assertEquals(3L, (long) xml.getLong("files"));
		// The download returns the stored configuration file byte for byte.
		assertEquals(config, browser.get(new ConfigurationEditor(), "/config?download=true").body);
	}

	@Test
	public void configurationSecretsAndListRows() throws Exception
	{
		logIn();
		ConfigurationGroup smtp = ConfigurationStore.getSection("server").getGroup("smtp");
		// The ampersand checks that the secret is HTML-escaped when it is written back into the
		// form.
		smtp.setSecret("password", "pw&1");
		ConfigurationList rows = ConfigurationStore.getSection("server").getGroup("test").getList("rows");
		// Registering a name and a key defines the columns of each row in the list.
		rows.registerString("name", "");
		rows.registerSecret("key");
		// an untouched secret field posts its value back
		assertTrue(browser.get(new ConfigurationEditor(), "/config/server/smtp").body.contains("name=\"secret.password\" value=\"pw&amp;1\""));

		// Posting row 0 creates it, and the page then shows that row with its delete button plus
		// an empty row 1 for adding another.
		String page = browser.post(new ConfigurationEditor(), "/config/server/test", "string.rows.0.name", "a", "secret.rows.0.key", "k").body;
		assertEquals("a", rows.getString(0, "name"));
		assertTrue(page, page.contains("name=\"string.rows.0.name\" value=\"a\""));
		assertTrue(page, page.contains("name=\"delete.rows.0\""));
		assertTrue(page, page.contains("name=\"string.rows.1.name\" value=\"\""));
		// Deleting row 0 while row 1 stays empty must leave no rows, so a blank new row is not
		// stored.
		browser.post(new ConfigurationEditor(), "/config/server/test", "string.rows.0.name", "a", "secret.rows.0.key", "k",
				"string.rows.1.name", "", "delete.rows.0", "Delete");
		assertEquals(0, rows.length());
	}

	@Test
	public void logViewerListsEventsOfTheChosenLevel() throws Exception
	{
		PINsafeLogger.getLogger("test").warn("LOG_USER_LOCKED", "carol", "test");
		// The event reaches the log file after a delay, so this polls up to 50 times 100 ms, about
		// five seconds, and then goes on either way.
		for (int i = 0; i < 50 && !read("LogFile").contains("User carol locked"); i++) Thread.sleep(100);
		logIn();
		String page = browser.get(new LogViewer(), "/log?filter=WARN&index=0").body;
		assertTrue(page, page.contains("<td>WARN</td><td></td><td>User carol locked: test</td>"));
		assertFalse(page, page.contains("<td>INFO</td>"));
		// The option marked selected shows the page index that was asked for.
		assertTrue(page, page.contains("<option value=\"0\" selected>0</option>"));
		// With no filter, lower levels such as INFO appear as well.
		assertTrue(browser.get(new LogViewer(), "/log").body.contains("<td>INFO</td>"));
	}

	/**
	 * Class.forName throws for any name it cannot load, which fails the test.
	 */
	@Test
	public void webXmlNamesOnlyClassesThatExist() throws Exception
	{
		// a class missing from the build stops Jetty from starting the whole web application
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<(servlet|listener)-class>([^<]+)<")
				.matcher(new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/web.xml")), "UTF-8"));
		while (m.find()) Class.forName(m.group(2));
	}

	@Test
	public void logoutEndsTheSession() throws Exception
	{
		logIn();
		// Logout must clear both session keys and offer a link back to the login page.
		String page = browser.get(new AdminLogout(), "/logout").body;
		assertTrue(page, page.contains("<h1>Logged out</h1>"));
		assertTrue(page, page.contains("<a href=\"/pinsafe/login\">Log in again</a>"));
		assertNull(browser.session.get("SwivelAdmin"));
		assertNull(browser.session.get("SwivelHelpDesk"));
	}

	@Test
	public void pagesRenderedAtOnceEachShowTheirOwnGroup() throws Exception
	{
		// A Vector, because all four threads add to it at once.
		final List<String> wrong = new java.util.Vector<String>();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++)
			{
				// Even-numbered threads render the logging group and odd-numbered threads the smtp
				// group, so two groups are rendered concurrently, and each page must hold its own
				// group's field.
				final String path = (t % 2 == 0) ? "/config/logging/xml" : "/config/server/smtp";
				final String field = (t % 2 == 0) ? "name=\"choice.level\"" : "name=\"secret.password\"";
				threads[t] = new Thread(() -> {
					Browser b = new Browser();
					b.hasSession = true;
					b.session.put("SwivelAdmin", "admin");
					for (int i = 0; i < 50; i++)
						{
							try
								{
									String page = b.get(new ConfigurationEditor(), path).body;
									if (!page.contains(field)) wrong.add(path + ": " + page);
								}
							catch (Exception e)
								{
									// Exceptions are recorded here because a failure inside a
									// thread would not fail the test.
									wrong.add(path + ": " + e);
								}
						}
				});
				threads[t].start();
			}
		// Join every thread before checking, and report the first wrong page as the message.
		for (Thread thread : threads) thread.join();
		assertTrue(wrong.isEmpty() ? "" : wrong.get(0), wrong.isEmpty());
	}
}
