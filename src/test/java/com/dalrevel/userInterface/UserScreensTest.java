/*
 * Starts the whole program once over a web application copied into a temporary folder and
 * configures it through the configuration editor. Before each test it empties the user database
 * and the repository, then adds three users again. Each test drives one servlet through a Browser
 * whose session marks help as logged in, then checks fragments of the returned HTML or the
 * redirect, and then the stores directly. The session entry UserList is the address that the edit,
 * policy and reset pages return to after OK, Cancel or a successful reset.
 */
package com.dalrevel.userInterface;

import static org.junit.Assert.*;

import com.dalrevel.PINsafeListener;
import com.dalrevel.session.SCText;
import com.dalrevel.session.SessionQueue;
import com.dalrevel.thirdParty.PositiveID;
import com.dalrevel.thirdParty.ThirdPartyManager;
import com.dalrevel.transport.SmtpTransport;
import com.dalrevel.user.RepositoryManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelData.Group;
import com.dalrevel.user.SwivelData.PolicyFlag;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.user.SwivelUserAdminInterface;
import com.dalrevel.user.XmlRepository;
import com.dalrevel.utility.SwivelCodec;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The user screens of part 2 through their servlets and views, with the XML file repository, a mail
 * transport and an agent set up through the configuration editor, as a helpdesk user who is not an
 * administrator. The users are added to the repository and the database directly (the licence stops the
 * user sync from adding any).
 */
public class UserScreensTest
{
	/**
	 * As a class rule the folder exists before start runs and is deleted after stop, so the
	 * program and its configuration are shared by every test in the class.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final PINsafeListener program = new PINsafeListener();

	/**
	 * Set in start once the XML repository is chosen; tests use it to add, remove and inspect
	 * users without going through the servlets.
	 */
	private static SwivelUserAdminInterface repository;

	/**
	 * JUnit makes a new instance per test, so each test gets a fresh Browser, which users() then
	 * gives the session of help.
	 */
	private final Browser browser = new Browser();

	@BeforeClass
	public static void start() throws Exception
	{
		AdminScreensTest.copyWebApp(folder.getRoot());
		// The program starts from the folder the web application was just copied into.
		program.start(folder.getRoot().getPath());
		// A separate browser with SwivelAdmin in its session drives the configuration editor, so
		// the test browser's session holds only help.
		Browser admin = new Browser();
		admin.hasSession = true;
		admin.session.put("SwivelAdmin", "admin");
		// Registers XmlRepository under the id xml, keyed by the username attribute; the next post
		// chooses that id, so the class entry exists before it is selected.
		admin.post(new ConfigurationEditor(), "/config/repository/general", "string.classes.0.id", "xml",
				"string.classes.0.class", XmlRepository.class.getName(), "string.classes.0.userattribute", "username");
		admin.post(new ConfigurationEditor(), "/config/repository/general", "choice.repository", "xml");
		// The mail transport reads the email attribute and uses MailUsers and MailAlerts, which
		// appear later as the transport and alert options of the edit page.
		admin.post(new ConfigurationEditor(), "/config/transport/general", "string.classes.0.id", "mail",
				"string.classes.0.class", SmtpTransport.class.getName(), "string.classes.0.attribute", "email",
				"string.classes.0.group", "MailUsers", "string.classes.0.alertgroup", "MailAlerts");
		admin.post(new ConfigurationEditor(), "/config/server/agents", "string.agents.0.name", "local",
				"string.agents.0.ip", "127.0.0.1", "string.agents.0.group", "LocalAgents");
		// Fetched after the repository choice above; the cast fails with ClassCastException if the
		// configured repository does not implement SwivelUserAdminInterface.
		repository = (SwivelUserAdminInterface) RepositoryManager.getRepository();
	}

	@AfterClass
	public static void stop()
	{
		program.stop();
	}

	@Before
	public void users()
	{
		// Both stores are emptied before each test, because tests delete bob, add new user and add
		// fifty more names; the range 0 to Integer.MAX_VALUE asks for all repository users.
		for (String user : SwivelDatabase.getUsers()) SwivelDatabase.removeUser(user);
		for (String user : repository.getUsers(0, Integer.MAX_VALUE)) repository.removeUser(user);
		// help holds the helpdesk group and is the browser's user, boss is an administrator, and
		// bob is the plain single-channel user most tests act on.
		add("help", EnumSet.of(Group.SINGLE, Group.HELPDESK));
		add("boss", EnumSet.of(Group.SINGLE, Group.ADMIN));
		add("bob", EnumSet.of(Group.SINGLE));
		// The session marks help as logged in at the helpdesk, and UserList starts as the plain
		// list, which the list page later replaces with its last search.
		browser.hasSession = true;
		browser.session.put("SwivelHelpDesk", "help");
		browser.session.put("UserList", "/pinsafe/users");
	}

	/**
	 * Each user goes into the repository first, which is flushed, and then into the database under
	 * the same name with the given groups and the credentials pw, posted as the password at login,
	 * and 1234, which the login test encodes into its one-time code.
	 */
	private static void add(String user, EnumSet<Group> groups)
	{
		repository.addUser(user);
		repository.flush();
		SwivelData data = SwivelDatabase.addUser("cn=" + user, user);
		data.setGroups(groups);
		data.setCredentials("pw", "1234");
		// Every SwivelData taken in this class is closed once it has been changed or read, as
		// here.
		data.close();
	}

	private static SwivelData user(String name)
	{
		return SwivelDatabase.getUser(name);
	}

	@Test
	public void userListPagesSearchesAndFilters() throws Exception
	{
		// With no search or filter all three users show; bob's row has an empty status cell,
		// Single channel as groups, and action links with the user name in the path, and its
		// delete button is named bob.delete.
		String page = browser.get(new UserList(), "/users").body;
		assertTrue(page, page.contains("<td>bob</td><td>Single channel </td><td></td><td><a href=\"/pinsafe/edit/bob\">Edit</a> "
				+ "<a href=\"/pinsafe/policy/bob\">Policy</a> <a href=\"/pinsafe/reset/bob/pin\">Reset PIN</a> "
				+ "<a href=\"/pinsafe/reset/bob/password\">Reset password</a> <input type=\"submit\" name=\"bob.delete\""));
		assertTrue(page, page.contains("<a href=\"/pinsafe/edit\">Add a user</a>"));
		// Three users fit on one page, so no link to a second page appears.
		assertFalse(page, page.contains("users?page=2"));

		// The search bo matches boss and bob but not help, and the list stores its own address
		// with the query in UserList so that edit pages return to this view.
		page = browser.get(new UserList(), "/users?search=bo").body;
		assertTrue(page, page.contains("<td>boss</td><td>Single channel Administrator </td>") && page.contains("<td>bob</td>"));
		assertFalse(page, page.contains("<td>help</td>"));
		assertEquals("/pinsafe/users?search=bo", browser.session.get("UserList"));

		// Locking bob directly in the database makes the locked filter show him alone, with a
		// Locked status and an unlock button named bob.unlock.
		SwivelData bob = user("bob");
		bob.setPolicyFlag(PolicyFlag.LOCKED, true);
		bob.close();
		page = browser.get(new UserList(), "/users?filter=locked").body;
		assertTrue(page, page.contains("<td>bob</td><td>Single channel </td><td>Locked </td>") && page.contains("name=\"bob.unlock\""));
		assertFalse(page, page.contains("<td>boss</td>"));

		// Fifty repository-only names bring the count to 53. Two pages, while three users fitted
		// on one, put the page size between 27 and 52: a size of 26 or less would need a third
		// page for 53 users, and 53 or more would need only one.
		for (int i = 0; i < 50; i++) repository.addUser("user" + (100 + i));
		repository.flush();
		page = browser.get(new UserList(), "/users").body;
		assertTrue(page, page.contains(" 1 / 2 <a href=\"/pinsafe/users?page=2\">&gt;</a>"));
		page = browser.get(new UserList(), "/users?page=2").body;
		assertTrue(page, page.contains("<td>user149</td>") && !page.contains("<td>bob</td>"));
	}

	@Test
	public void userListUnlocksDeletesAndSynchronises() throws Exception
	{
		SwivelData bob = user("bob");
		bob.setPolicyFlag(PolicyFlag.LOCKED, true);
		bob.close();
		// Buttons are named user.action; unlocking bob, the only locked user, brings the locked
		// count to zero.
		browser.post(new UserList(), "/users", "bob.unlock", "Unlock");
		assertEquals(0, SwivelDatabase.getLockedUserCount());
		// Delete removes bob from both the database and the repository, and the list returned by
		// the post no longer shows him.
		String page = browser.post(new UserList(), "/users", "bob.delete", "Delete").body;
		assertFalse(SwivelDatabase.containsUser("bob"));
		assertFalse(repository.getUsers("bob").contains("bob"));
		assertFalse(page, page.contains("<td>bob</td>"));
		// Synchronise returns a list that still shows help, who is in both stores.
		assertTrue(browser.post(new UserList(), "/users", "synchronise", "Synchronise").body.contains("<td>help</td>"));
	}

	@Test
	public void userIsAddedAndEdited() throws Exception
	{
		// The add form posts to /pinsafe/edit/ with a trailing slash, and the new name comes back
		// in the redirect URL-encoded with a plus for the space; the test then opens it with %20.
		String page = browser.get(new UserEdit(), "/edit").body;
		assertTrue(page, page.contains("<form method=\"post\" action=\"/pinsafe/edit/\"><table><tr><th>Username</th><td><input type=\"text\" name=\"username\">"));
		assertEquals("/pinsafe/edit/new+user", browser.post(new UserEdit(), "/edit/", "username", "new user").redirect);

		page = browser.get(new UserEdit(), "/edit/new%20user").body;
		// The edit page offers the mail transport's email attribute, group checkboxes, the
		// transport groups as options and the agent groups as checkboxes.
		assertTrue(page, page.contains("<th>email</th><td><input type=\"text\" name=\"email\" value=\"\">"));
		assertTrue(page, page.contains("<input type=\"checkbox\" name=\"group.PINsafeUsers\">"));
		assertTrue(page, page.contains("<select name=\"transport\"><option value=\"\"></option><option value=\"MailUsers\">MailUsers</option></select>"));
		assertTrue(page, page.contains("<input type=\"checkbox\" name=\"agent.LocalAgents\">"));

		// Apply keeps the page open; the chosen transport MailUsers, alert MailAlerts and agent
		// LocalAgents are stored as groups of the user, next to PINsafeUsers.
		page = browser.post(new UserEdit(), "/edit/new%20user", "edit-apply", "Apply", "email", "new@127.0.0.1",
				"group.PINsafeUsers", "on", "group.PINsafeAdministrators", "on", "agent.LocalAgents", "on",
				"transport", "MailUsers", "alert", "MailAlerts").body;
		assertEquals("new@127.0.0.1", repository.getAttribute("new user", "email")[0]);
		// a helpdesk user who is not an administrator cannot make administrators
		assertEquals(new HashSet<String>(Arrays.asList("PINsafeUsers", "MailUsers", "MailAlerts", "LocalAgents")), repository.getGroups("new user"));
		assertTrue(page, page.contains("<option value=\"MailAlerts\" selected>MailAlerts</option>"));
		assertTrue(page, page.contains("<input type=\"checkbox\" name=\"agent.LocalAgents\" checked>"));
		// Cancel redirects to the UserList address set in users().
		assertEquals("/pinsafe/users", browser.post(new UserEdit(), "/edit/new%20user", "cancel", "Cancel").redirect);
	}

	@Test
	public void helpdeskCannotEditAnAdministrator() throws Exception
	{
		// With help alone in the session the post changes nothing, so the email of boss stays
		// unset.
		browser.post(new UserEdit(), "/edit/boss", "edit-ok", "OK", "email", "boss@127.0.0.1");
		assertNull(repository.getAttribute("boss", "email"));
		// Adding SwivelAdmin to the same session makes the identical post take effect, so the
		// check rests on that entry and not on the user name.
		browser.session.put("SwivelAdmin", "help");
		browser.post(new UserEdit(), "/edit/boss", "edit-ok", "OK", "email", "boss@127.0.0.1");
		assertEquals("boss@127.0.0.1", repository.getAttribute("boss", "email")[0]);
	}

	@Test
	public void helpdeskLogsInThroughLocalAuth() throws Exception
	{
		Browser login = new Browser();
		// sessionstart creates a session for help in SessionQueue, and the SCText output for that
		// session has the security string on its second line; encoding 1234 with it gives the
		// one-time code that the login step needs.
		login.post(new AdminLogin(), "/login", "action", "sessionstart", "username", "help", "password", "pw");
		String string = login.get(new SCText(), "/SCText?sessionid=" + SessionQueue.getSession("help").getSessionID()).body.split("\n")[1];
		String otc = SwivelCodec.encode("1234", string);
		// A helpdesk login lands on the user list and sets SwivelHelpDesk but not SwivelAdmin.
		assertEquals("/pinsafe/users", login.post(new AdminLogin(), "/login", "action", "login", "username", "help", "password", "pw", "otc", otc).redirect);
		assertEquals("help", login.session.get("SwivelHelpDesk"));
		// the edit pages return to the user list even before it has been shown
		assertEquals("/pinsafe/users", login.session.get("UserList"));
		assertNull(login.session.get("SwivelAdmin"));
	}

	@Test
	public void policyFlagsFollowTheCheckboxes() throws Exception
	{
		String page = browser.get(new UserPolicy(), "/policy/bob").body;
		assertTrue(page, page.contains("<form method=\"post\" action=\"/pinsafe/policy/bob\">"));
		assertTrue(page, page.contains("<th>Change PIN at next login</th><td><input type=\"checkbox\" name=\"changepin-first-login\"></td>"));
		// Only the start of the Created cell is checked, since the rest depends on when the user
		// was created.
		assertTrue(page, page.contains("<th>Created</th><td>20"));

		// Apply with both boxes ticked sets both flags and renders the form again with the box
		// checked.
		page = browser.post(new UserPolicy(), "/policy/bob", "edit-apply", "Apply", "changepin-first-login", "on", "disabled", "on").body;
		assertTrue(page, page.contains("name=\"changepin-first-login\" checked"));
		SwivelData bob = user("bob");
		assertTrue(bob.getPolicyFlag(PolicyFlag.CHANGEPIN_FIRST_LOGIN) && bob.getPolicyFlag(PolicyFlag.DISABLED));
		bob.close();

		// OK posted with no checkbox clears both flags, since an unticked box sends no parameter,
		// and then redirects to the user list.
		assertEquals("/pinsafe/users", browser.post(new UserPolicy(), "/policy/bob", "edit-ok", "OK").redirect);
		bob = user("bob");
		assertFalse(bob.getPolicyFlag(PolicyFlag.CHANGEPIN_FIRST_LOGIN) || bob.getPolicyFlag(PolicyFlag.DISABLED));
		bob.close();
	}

	@Test
	public void pinResetNeedsTwoEqualEntriesOfPinSize() throws Exception
	{
		String page = browser.get(new UserReset(), "/reset/bob/pin").body;
		assertTrue(page, page.contains("<h1>Reset the PIN of bob</h1>"));
		assertTrue(page, page.contains("name=\"pin2\""));
		// A mismatched pair and a three-digit pair are both refused with no redirect, and the
		// stored credentials keep 1234; four digits, the length of 1234, are accepted.
		assertNull(browser.post(new UserReset(), "/reset/bob/pin", "pin", "5678", "pin2", "5679").redirect);
		assertNull(browser.post(new UserReset(), "/reset/bob/pin", "pin", "567", "pin2", "567").redirect);
		SwivelData bob = user("bob");
		assertEquals("1234", bob.getCredentials().b());
		bob.close();

		// A successful reset redirects to whatever address UserList holds, here the second page.
		browser.session.put("UserList", "/pinsafe/users?page=2");
		assertEquals("/pinsafe/users?page=2", browser.post(new UserReset(), "/reset/bob/pin", "pin", "5678", "pin2", "5678").redirect);
		bob = user("bob");
		assertEquals("5678", bob.getCredentials().b());
		bob.close();
	}

	@Test
	public void helpdeskCannotResetAnAdministrator() throws Exception
	{
		// The reset page for boss comes back instead of a redirect, and the stored pw is
		// unchanged.
		String page = browser.post(new UserReset(), "/reset/boss/password", "password", "new", "password2", "new").body;
		assertTrue(page, page.contains("<h1>Reset the password of boss</h1>"));
		SwivelData boss = user("boss");
		assertEquals("pw", boss.getCredentials().a());
		boss.close();
	}

	@Test
	public void pidDevicesAreRegisteredAndDeleted() throws Exception
	{
		// PositiveID is configured through an administrator browser as in start; the instance is
		// then fetched by class name and given bob as its only user.
		Browser admin = new Browser();
		admin.hasSession = true;
		admin.session.put("SwivelAdmin", "admin");
		admin.post(new ConfigurationEditor(), "/config/server/thirdparty", "string.classes.0.id", "pid",
				"string.classes.0.class", PositiveID.class.getName(), "string.classes.0.group", "PositiveIDUsers");
		PositiveID pid = (PositiveID) ThirdPartyManager.getThirdPartyClass(PositiveID.class.getName());
		pid.setUsers(new HashSet<String>(Arrays.asList("bob")));

		// Register a device gives bob exactly one device, and the page lists its ID and
		// registration key; the button delete.ID removes it again.
		String page = browser.post(new UserPidEdit(), "/pid/bob", "register", "Register a device").body;
		assertEquals(1, pid.getDeviceIDs("bob").size());
		int id = pid.getDeviceIDs("bob").iterator().next();
		assertTrue(page, page.contains("<td>" + id + "</td><td>Registration key: "));
		page = browser.post(new UserPidEdit(), "/pid/bob", "delete." + id, "Delete").body;
		assertTrue(pid.getDeviceIDs("bob").isEmpty());
		assertFalse(page, page.contains("delete." + id));
	}
}
