/*
 * Runs each policy check of PolicyChecker against one user, alice, in a server started once for
 * the class. A failure returns Result.ERROR and leaves an error code on the checker, which
 * assertError reads back. The policy configuration section is shared and static, so a test that
 * changes a setting changes it for the tests run after it.
 */
package com.dalrevel.policy;

import static org.junit.Assert.*;

import com.dalrevel.PINsafeListener;
import com.dalrevel.agent.Auth.Channel;
import com.dalrevel.config.ConfigurationSection;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.policy.Policy.Result;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelData.Group;
import com.dalrevel.user.SwivelData.PolicyFlag;
import com.dalrevel.user.SwivelDatabase;

import java.util.EnumSet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of the six policies, as the policy checker runs them for a user of the database.
 */
public class PolicyCheckerTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static PINsafeListener listener;
	private static ConfigurationSection policy;

	/**
	 * A new checker per test, because JUnit creates the test object afresh for each test method.
	 * So getError always reflects this test's last check.
	 */
	private final PolicyChecker checker = new PolicyChecker();
	private SwivelData data;

	@BeforeClass
	public static void start()
	{
		listener = new PINsafeListener();
		listener.start(folder.getRoot().getPath());
		policy = ConfigurationStore.getSection("policy");
	}

	@AfterClass
	public static void stop()
	{
		listener.stop();
	}

	@Before
	public void addUser()
	{
		// The database outlives each test, so alice is removed before being added again. This way
		// every test starts with a user whose only group is SINGLE and whose flags and lock count
		// are unset.
		SwivelDatabase.removeUser("alice");
		data = SwivelDatabase.addUser("cn=alice", "alice");
		data.setGroups(EnumSet.of(Group.SINGLE));
	}

	@After
	public void close()
	{
		// Closing the user writes back the changes made during the test.
		data.close();
	}

	/**
	 * Checks both the ERROR result and the error code that the checker recorded for that call.
	 */
	private void assertError(String error, Result result)
	{
		assertEquals(Result.ERROR, result);
		assertEquals(error, checker.getError());
	}

	@Test
	public void lockedAndDisabledUsersCanDoNothing()
	{
		assertEquals(Result.PASS, checker.checkLogin(data, Channel.SINGLE));
		data.setPolicyFlag(PolicyFlag.DISABLED, true);
		// With DISABLED alone, session start and reset are refused as disabled.
		assertError("AGENT_ERROR_USER_DISABLED", checker.checkSessionStart(data));
		assertError("AGENT_ERROR_USER_DISABLED", checker.checkReset(data));
		data.setPolicyFlag(PolicyFlag.LOCKED, true);
		// Once LOCKED is set as well, these three checks report the lock rather than the disabled
		// state.
		assertError("AGENT_ERROR_USER_LOCKED", checker.checkLogin(data, Channel.SINGLE));
		assertError("AGENT_ERROR_USER_LOCKED", checker.checkChangePIN(data, Channel.SINGLE, "pw", "2468"));
		assertError("AGENT_ERROR_USER_LOCKED", checker.checkSecurityStrings(data));
	}

	@Test
	public void membershipAllowsOnlyTheChannelsOfTheUsersGroups()
	{
		// SINGLE membership allows a session start, but not a DUAL login or security strings.
		assertEquals(Result.PASS, checker.checkSessionStart(data));
		assertError("AGENT_ERROR_USER_NOT_IN_GROUP", checker.checkLogin(data, Channel.DUAL));
		assertError("AGENT_ERROR_USER_NOT_IN_GROUP", checker.checkSecurityStrings(data));
		data.setGroups(EnumSet.of(Group.TOKEN));
		// After the groups are replaced by TOKEN only, session start is refused and a TOKEN login
		// passes.
		assertError("AGENT_ERROR_USER_NOT_IN_GROUP", checker.checkSessionStart(data));
		assertEquals(Result.PASS, checker.checkLogin(data, Channel.TOKEN));
	}

	@Test
	public void loginTriesLockTheUserAtTheLimit()
	{
		// With a limit of 2, one failed try still passes.
		policy.getGroup("general").setLong("logintries", 2L);
		data.incLockCount();
		assertEquals(Result.PASS, checker.checkLogin(data, Channel.SINGLE));
		data.incLockCount();
		// The second try reaches the limit. The check refuses, sets the LOCKED flag and stamps the
		// lock time on the user.
		assertError("AGENT_ERROR_USER_LOGIN_TRIES_EXCEEDED", checker.checkChangePIN(data, Channel.SINGLE, "pw", "2468"));
		assertTrue(data.getPolicyFlag(PolicyFlag.LOCKED));
		assertNotNull(data.getTimestamp(SwivelData.Timestamp.LOCKED));

		// a limit of 0 disables the check
		data.setPolicyFlag(PolicyFlag.LOCKED, false);
		policy.getGroup("general").setLong("logintries", 0L);
		assertEquals(Result.PASS, checker.checkLogin(data, Channel.SINGLE));
	}

	@Test
	public void pinChangeRequiredAndPasswordEnforced()
	{
		// Both PIN-change settings are off by default, so the flag is set directly to make login
		// demand a PIN change.
		assertFalse(policy.getGroup("pin").getBoolean("changeaftercreate"));
		assertFalse(policy.getGroup("pin").getBoolean("changeafterreset"));
		data.setPolicyFlag(PolicyFlag.CHANGEPIN_FIRST_LOGIN, true);
		assertError("AGENT_ERROR_CHANGE_PIN_REQUIRED", checker.checkLogin(data, Channel.SINGLE));
		// An empty password is accepted for a PIN change while enforcepassword is off.
		assertEquals(Result.PASS, checker.checkChangePIN(data, Channel.SINGLE, "", "2468"));

		policy.getGroup("password").setBoolean("enforcepassword", true);
		assertError("AGENT_ERROR_PASSWORD_REQUIRED", checker.checkChangePIN(data, Channel.SINGLE, "", "2468"));
		assertEquals(Result.PASS, checker.checkChangePIN(data, Channel.SINGLE, "pw", "2468"));
		// Turned off again, because the policy section is shared with the other tests.
		policy.getGroup("password").setBoolean("enforcepassword", false);
	}
}
