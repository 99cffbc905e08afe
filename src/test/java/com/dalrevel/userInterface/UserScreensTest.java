package com.dalrevel.userInterface;

import static org.junit.Assert.*;

import com.dalrevel.PINsafeListener;
import com.dalrevel.session.SCText;
import com.dalrevel.session.SessionQueue;
import com.dalrevel.thirdParty.PositiveID;
import com.dalrevel.thirdParty.ThirdPartyManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelData.Group;
import com.dalrevel.user.SwivelData.PolicyFlag;
import com.dalrevel.user.SwivelDatabase;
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
 * The user screens of part 2 through their servlets and views, as a helpdesk user who is not an
 * administrator; the users are added to the database directly.
 */
public class UserScreensTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final PINsafeListener program = new PINsafeListener();

	private final Browser browser = new Browser();

	@BeforeClass
	public static void start() throws Exception
	{
		AdminScreensTest.copyWebApp(folder.getRoot());
		program.start(folder.getRoot().getPath());
	}

	@AfterClass
	public static void stop()
	{
		program.stop();
	}

	@Before
	public void users()
	{
		for (String user : SwivelDatabase.getUsers()) SwivelDatabase.removeUser(user);
		add("help", EnumSet.of(Group.SINGLE, Group.HELPDESK));
		add("boss", EnumSet.of(Group.SINGLE, Group.ADMIN));
		add("bob", EnumSet.of(Group.SINGLE));
		browser.hasSession = true;
		browser.session.put("SwivelHelpDesk", "help");
	}

	private static void add(String user, EnumSet<Group> groups)
	{
		SwivelData data = SwivelDatabase.addUser("cn=" + user, user);
		data.setGroups(groups);
		data.setCredentials("pw", "1234");
		data.close();
	}

	private static SwivelData user(String name)
	{
		return SwivelDatabase.getUser(name);
	}

	@Test
	public void helpdeskLogsInThroughLocalAuth() throws Exception
	{
		Browser login = new Browser();
		login.post(new AdminLogin(), "/login", "action", "sessionstart", "username", "help", "password", "pw");
		String string = login.get(new SCText(), "/SCText?sessionid=" + SessionQueue.getSession("help").getSessionID()).body.split("\n")[1];
		String otc = SwivelCodec.encode("1234", string);
		assertEquals("/pinsafe/users", login.post(new AdminLogin(), "/login", "action", "login", "username", "help", "password", "pw", "otc", otc).redirect);
		assertEquals("help", login.session.get("SwivelHelpDesk"));
		assertNull(login.session.get("SwivelAdmin"));
	}

	@Test
	public void policyFlagsFollowTheCheckboxes() throws Exception
	{
		String page = browser.get(new UserPolicy(), "/policy/bob").body;
		assertTrue(page, page.contains("<form method=\"post\" action=\"/pinsafe/policy/bob\">"));
		assertTrue(page, page.contains("<th>Change PIN at next login</th><td><input type=\"checkbox\" name=\"changepin-first-login\"></td>"));
		assertTrue(page, page.contains("<th>Created</th><td>20"));

		page = browser.post(new UserPolicy(), "/policy/bob", "edit-apply", "Apply", "changepin-first-login", "on", "disabled", "on").body;
		assertTrue(page, page.contains("name=\"changepin-first-login\" checked"));
		SwivelData bob = user("bob");
		assertTrue(bob.getPolicyFlag(PolicyFlag.CHANGEPIN_FIRST_LOGIN) && bob.getPolicyFlag(PolicyFlag.DISABLED));
		bob.close();

		// no user list seen in this session: back to the user list itself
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
		assertNull(browser.post(new UserReset(), "/reset/bob/pin", "pin", "5678", "pin2", "5679").redirect);
		assertNull(browser.post(new UserReset(), "/reset/bob/pin", "pin", "567", "pin2", "567").redirect);
		SwivelData bob = user("bob");
		assertEquals("1234", bob.getCredentials().b());
		bob.close();

		browser.session.put("UserList", "/pinsafe/users?page=2");
		assertEquals("/pinsafe/users?page=2", browser.post(new UserReset(), "/reset/bob/pin", "pin", "5678", "pin2", "5678").redirect);
		bob = user("bob");
		assertEquals("5678", bob.getCredentials().b());
		bob.close();
	}

	@Test
	public void helpdeskCannotResetAnAdministrator() throws Exception
	{
		String page = browser.post(new UserReset(), "/reset/boss/password", "password", "new", "password2", "new").body;
		assertTrue(page, page.contains("<h1>Reset the password of boss</h1>"));
		SwivelData boss = user("boss");
		assertEquals("pw", boss.getCredentials().a());
		boss.close();
	}

	@Test
	public void pidDevicesAreRegisteredAndDeleted() throws Exception
	{
		Browser admin = new Browser();
		admin.hasSession = true;
		admin.session.put("SwivelAdmin", "admin");
		admin.post(new ConfigurationEditor(), "/config/server/thirdparty", "string.classes.0.id", "pid",
				"string.classes.0.class", PositiveID.class.getName(), "string.classes.0.group", "PositiveIDUsers");
		PositiveID pid = (PositiveID) ThirdPartyManager.getThirdPartyClass(PositiveID.class.getName());
		pid.setUsers(new HashSet<String>(Arrays.asList("bob")));

		String page = browser.post(new UserPidEdit(), "/pid/bob", "register", "Register a device").body;
		assertEquals(1, pid.getDeviceIDs("bob").size());
		int id = pid.getDeviceIDs("bob").iterator().next();
		assertTrue(page, page.contains("<td>" + id + "</td><td>Registration key: "));
		page = browser.post(new UserPidEdit(), "/pid/bob", "delete." + id, "Delete").body;
		assertTrue(pid.getDeviceIDs("bob").isEmpty());
		assertFalse(page, page.contains("delete." + id));
	}
}
