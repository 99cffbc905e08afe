package com.dalrevel.agent;

import static org.junit.Assert.*;

import com.dalrevel.PINsafeListener;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.session.LocalSession;
import com.dalrevel.session.SCText;
import com.dalrevel.session.SessionQueue;
import com.dalrevel.thirdParty.SwivelThirdParty;
import com.dalrevel.thirdParty.SwivelThirdPartyResult;
import com.dalrevel.thirdParty.ThirdPartyManager;
import com.dalrevel.transport.SwivelTransportManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelData.Group;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.utility.SwivelCodec;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The agent protocol end to end: requests from 127.0.0.1 through the AgentXML servlet of the
 * started program, for a user added to the database directly (the licence stops the user sync).
 */
public class AgentXMLTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static PINsafeListener listener;

	@BeforeClass
	public static void start()
	{
		listener = new PINsafeListener();
		listener.start(folder.getRoot().getPath());
		// Row 0 matches the address that call reports from getRemoteAddr and the secret that agent
		// sends; loadAgents runs after the rows are set so the manager reads them.
		ConfigurationList agents = ConfigurationStore.getSection("server").getGroup("agents").getList("agents");
		agents.setString(0, "name", "test");
		agents.setString(0, "ip", "127.0.0.1");
		agents.setSecret(0, "secret", "s3cret");
		AgentManager.getInstance().loadAgents();
		// alerts go to a transport that is not configured
		SwivelTransportManager.getInstance();
	}

	@AfterClass
	public static void stop()
	{
		listener.stop();
	}

	@Before
	public void addUser()
	{
		// Every user is removed first so that counters, flags and groups changed by an earlier
		// test do not carry over; alice is then added with password pw and PIN 2468, the values
		// the tests send.
		for (String user : SwivelDatabase.getUsers())
			SwivelDatabase.removeUser(user);
		SwivelData data = SwivelDatabase.addUser("cn=alice", "alice");
		data.setCredentials("pw", "2468");
		data.setGroups(EnumSet.of(Group.SINGLE, Group.TOKEN));
		data.setAlert("mail", "alice@127.0.0.1");
		data.close();
	}

	/** A third party that keeps what it was given and answers "seen". */
	public static class Recorder implements SwivelThirdParty
	{
		/**
		 * These fields are static because the manager builds its own instance from the class name
		 * in the configuration, so the test has no reference to that instance and reads what it
		 * recorded here.
		 */
		static String source, data;

		public SwivelThirdPartyResult processData(String source, String username, Auth.Action action, String data)
		{
			Recorder.source = source;
			Recorder.data = data;
			return new SwivelThirdPartyResult(true, "seen");
		}

		public void setUsers(HashSet<String> users) {}

		public void checkLicense(String licenseKey) {}
	}

	@Test
	public void ping() throws Exception
	{
		String response = call(new AgentXML(), "xml", "<SASRequest><Version>3.1</Version><RequestID>7</RequestID><Action>ping</Action></SASRequest>");
		assertEquals("PASS", value(response, "Result"));
		assertEquals("7", value(response, "RequestID"));
	}

	@Test
	public void sessionStartThenLoginWithTheSessionString() throws Exception
	{
		// The OTC is SwivelCodec.encode of the PIN over the string the session showed, and this
		// same OTC is sent three times below.
		String otc = SwivelCodec.encode("2468", sessionString());
		assertEquals("PASS", value(agent("login", "<Password>pw</Password><OTC>" + otc + "</OTC>"), "Result"));
		SwivelData data = SwivelDatabase.getUser("alice");
		assertNotNull(data.getTimestamp(SwivelData.Timestamp.LOGIN));
		data.close();
		// the session is used up
		assertEquals("AGENT_ERROR_SESSION", value(agent("login", "<Password>pw</Password><OTC>" + otc + "</OTC>"), "Error"));
		// a string never delivered cannot be answered
		agent("sessionstart", "");
		assertEquals("AGENT_ERROR_SESSION", value(agent("login", "<Password>pw</Password><OTC>" + otc + "</OTC>"), "Error"));
	}

	@Test
	public void wrongOtcFailsAndLoginTriesLockTheUser() throws Exception
	{
		// With logintries at 2, the two wrong PINs use up the allowance, so the third login fails
		// with TRIES_EXCEEDED even with the right PIN 2468, and the user is then locked. This
		// setting stays in place for the later tests of the class.
		ConfigurationStore.getSection("policy").getGroup("general").setLong("logintries", 2L);
		for (int i = 0; i < 2; i++)
		{
			String response = login("pw", "1357");
			assertEquals("FAIL", value(response, "Result"));
			// A wrong OTC is a plain FAIL with no Error element, which value reports as null.
			assertNull(value(response, "Error"));
		}
		assertEquals("AGENT_ERROR_USER_LOGIN_TRIES_EXCEEDED", value(login("pw", "2468"), "Error"));
		assertEquals("AGENT_ERROR_USER_LOCKED", value(agent("sessionstart", ""), "Error"));
		SwivelData data = SwivelDatabase.getUser("alice");
		assertTrue(data.getPolicyFlag(SwivelData.PolicyFlag.LOCKED));
		data.close();
	}

	@Test
	public void changePinFirstThenLoginWithTheNewPin() throws Exception
	{
		SwivelData data = SwivelDatabase.getUser("alice");
		// Setting the flag directly on the record makes the next login demand a PIN change first.
		data.setPolicyFlag(SwivelData.PolicyFlag.CHANGEPIN_FIRST_LOGIN, true);
		data.close();
		assertEquals("AGENT_ERROR_CHANGE_PIN_REQUIRED", value(login("pw", "2468"), "Error"));

		String string = sessionString();
		// Both OTCs are taken over the same session string: OTC with the old PIN 2468 and NewOTC
		// with the new PIN 1357, sent alongside the old and new passwords.
		String response = agent("changepin", "<Password>pw</Password><NewPassword>pw2</NewPassword><OTC>"
				+ SwivelCodec.encode("2468", string) + "</OTC><NewOTC>" + SwivelCodec.encode("1357", string) + "</NewOTC>");
		assertEquals("PASS", value(response, "Result"));
		data = SwivelDatabase.getUser("alice");
		assertEquals("1357", data.getCredentials().b());
		assertFalse(data.getPolicyFlag(SwivelData.PolicyFlag.CHANGEPIN_FIRST_LOGIN));
		assertNotNull(data.getTimestamp(SwivelData.Timestamp.CHANGEPIN));
		data.close();
		assertEquals("PASS", value(login("pw2", "1357"), "Result"));
	}

	@Test
	public void securityStringsThenTokenAndDualChannelLogins() throws Exception
	{
		// The reply holds the strings in one element, separated by semicolons; 99 are expected.
		String[] strings = value(agent("securitystrings", ""), "SecurityStrings").split(";");
		assertEquals(99, strings.length);
		// The suffix tells which string the OTC answers: ",05" goes with strings[5], and "-01"
		// below goes with the second transport string, at index 1.
		String otc = SwivelCodec.encode("2468", strings[5]) + ",05";
		assertEquals("PASS", value(agent("login", "<Password>pw</Password><OTC>" + otc + "</OTC>"), "Result"));
		// that string is used up
		assertEquals("FAIL", value(agent("login", "<Password>pw</Password><OTC>" + otc + "</OTC>"), "Result"));

		SwivelData data = SwivelDatabase.getUser("alice");
		// Moving alice to the DUAL group with two stored transport strings lets the same login
		// action be checked against those strings.
		data.setGroups(EnumSet.of(Group.DUAL));
		data.setTransportStrings(new String[] {"5820913746", "3179046285"});
		data.close();
		assertEquals("PASS", value(agent("login", "<Password>pw</Password><OTC>" + SwivelCodec.encode("2468", "3179046285") + "-01</OTC>"), "Result"));
	}

	@Test
	public void resetCodeThenReset() throws Exception
	{
		// Policy must allow self reset before resetcode passes; this setting also stays for later
		// tests.
		ConfigurationStore.getSection("policy").getGroup("selfreset").setBoolean("user_reset_allowed", true);
		assertEquals("PASS", value(agent("resetcode", ""), "Result"));
		// The reset code is read straight from alice's session in the queue instead of from a
		// delivered message.
		String code = ((LocalSession) SessionQueue.getSession("alice")).getResetCode();
		// Prefixing "x" gives a wrong code that fails without using up the real one, which then
		// passes.
		assertEquals("FAIL", value(agent("reset", "<ResetCode>x" + code + "</ResetCode>"), "Result"));
		assertEquals("PASS", value(agent("reset", "<ResetCode>" + code + "</ResetCode>"), "Result"));
		SwivelData data = SwivelDatabase.getUser("alice");
		assertNotNull(data.getTimestamp(SwivelData.Timestamp.SELF_RESET));
		// new credentials were sent by the alert transport
		assertNotNull(data.getTimestamp(SwivelData.Timestamp.PIN_RESET));
		assertEquals(0, data.getResetCount());
		data.close();
	}

	@Test
	public void unknownAgentAndUnknownUserAreRefused() throws Exception
	{
		// These requests are built by hand without a Version element. The first carries a wrong
		// secret and is refused as an agent. The second passes the agent check but names bob, who
		// is not in the database.
		String response = call(new AgentXML(), "xml", "<SASRequest><Secret>wrong</Secret><Action>sessionstart</Action><Username>alice</Username></SASRequest>");
		assertEquals("AGENT_ERROR_UNAUTHORIZED", value(response, "Error"));
		response = call(new AgentXML(), "xml", "<SASRequest><Secret>s3cret</Secret><Action>login</Action><Username>bob</Username></SASRequest>");
		assertEquals("AGENT_ERROR_NO_AUTH", value(response, "Error"));
	}

	@Test
	public void thirdPartiesGetTheAgentsSourceAndData() throws Exception
	{
		// Registers Recorder under id rec. The Thirdparty Name selects it by that id, its Data and
		// the request's Source reach processData, and the result's text comes back in the reply's
		// Data.
		ConfigurationList classes = ConfigurationStore.getSection("server").getGroup("thirdparty").getList("classes");
		classes.setString(0, "id", "rec");
		classes.setString(0, "class", Recorder.class.getName());
		classes.setString(0, "group", "recorded");
		ThirdPartyManager.getInstance().loadThirdParties();
		try
		{
			String response = agent("sessionstart", "<Source>client-1</Source><Thirdparty><Name>rec</Name><Data>hello</Data></Thirdparty>");
			assertEquals("seen", value(response, "Data"));
			assertEquals("client-1", Recorder.source);
			assertEquals("hello", Recorder.data);
		}
		finally
		{
			// Removing the row and reloading keeps the recorder out of the tests that run after
			// this one.
			classes.deleteElement(0);
			ThirdPartyManager.getInstance().loadThirdParties();
		}
	}

	// Starts a session and fetches its string as the single channel shows it
	private static String sessionString() throws Exception
	{
		String sessionID = value(agent("sessionstart", ""), "SessionID");
		// SCText is called with the session ID, and the second line of its text is the session
		// string.
		return call(new SCText(), "sessionid", sessionID).split("\n")[1];
	}

	private static String login(String password, String pin) throws Exception
	{
		String otc = SwivelCodec.encode(pin, sessionString());
		return agent("login", "<Password>" + password + "</Password><OTC>" + otc + "</OTC>");
	}

	private static String agent(String action, String elements) throws Exception
	{
		return call(new AgentXML(), "xml", "<SASRequest><Version>3.1</Version><Secret>s3cret</Secret><Action>" + action
				+ "</Action><Username>alice</Username>" + elements + "</SASRequest>");
	}

	private static String value(String xml, String element)
	{
		// The match is non-greedy, so the first and shortest element with that name wins, and the
		// name goes into the pattern unescaped. It returns null when the element is absent, which
		// the tests use to check that no Error came back.
		Matcher m = Pattern.compile("<" + element + ">(.*?)</" + element + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Sends a GET request with the given parameters from 127.0.0.1 to the servlet and returns
	 * the response's text.
	 */
	static String call(HttpServlet servlet, String... parameters) throws Exception
	{
		// Parameters come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// when the last name has no value.
		final Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < parameters.length; i += 2)
			params.put(parameters[i], parameters[i + 1]);
		final StringWriter out = new StringWriter();
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(AgentXMLTest.class.getClassLoader(),
				new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
					switch (method.getName())
					{
						case "getMethod": return "GET";
						case "getRemoteAddr": return "127.0.0.1";
						// Returns the first parameter name, such as "xml" for the single parameter
						// every caller passes; with several parameters, HashMap order would
						// decide.
						case "getQueryString": return params.keySet().iterator().next();
						case "getParameter": return params.get(args[0]);
						// Every other request method, including headers and attributes, yields
						// null.
						default: return null;
					}
				});
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(AgentXMLTest.class.getClassLoader(),
				new Class<?>[] {HttpServletResponse.class},
				(proxy, method, args) -> method.getName().equals("getWriter") ? new PrintWriter(out) : null);
		servlet.service(request, response);
		return out.toString();
	}
}
