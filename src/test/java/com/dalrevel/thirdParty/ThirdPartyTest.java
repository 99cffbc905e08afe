package com.dalrevel.thirdParty;

import static org.junit.Assert.*;

import com.dalrevel.Instance;
import com.dalrevel.agent.AgentManager;
import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.PathStore;
import com.dalrevel.user.ActiveDirectory;
import com.dalrevel.user.RepositoryManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.utility.SwivelCodec;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SelfSignedCertificateGenerator;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.util.ObjectPair;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The four third parties at an AgentXML login of the program running under Jetty, with UnboundID's
 * in-memory directory standing in for Active Directory as the repository, over LDAPS on 127.0.0.1:636 (the
 * port WindowsGINA uses). The user is added to the database directly (no licence).
 */
public class ThirdPartyTest
{
	/**
	 * Serves as both the directory suffix and the root DSE's defaultNamingContext; the gina data
	 * expected below carries "example", the dc value of this base.
	 */
	private static final String BASE = "dc=example,dc=test";
	/**
	 * ADMIN is an extra bind credential with password "secret", not a directory entry; the
	 * activedirectory settings below log in with the same pair.
	 */
	private static final String ADMIN = "cn=pinsafe," + BASE;
	private static final String ALICE = "cn=alice," + BASE;

	/**
	 * The temporary folder holds the instance's home directory and lives for the whole class.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static InMemoryDirectoryServer directory;
	private static Instance instance;

	@BeforeClass
	public static void start() throws Exception
	{
		// A fresh self-signed JKS keystore is generated each run; the SSLUtil built from it has a
		// key manager only, because it serves just the listener side.
		ObjectPair<File, char[]> keyStore = SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate("ThirdPartyTest", "JKS");
		SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(keyStore.getFirst(), keyStore.getSecond()), null);
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		// A null schema turns off schema checking, so Active Directory object classes and
		// attributes such as sAMAccountName, pwdLastSet and unicodePwd are accepted without
		// definitions.
		config.setSchema(null);
		config.addAdditionalBindCredentials(ADMIN, "secret");
		config.setCustomRootDSEAttributes(Collections.singletonList(new Attribute("defaultNamingContext", BASE)));
		// The listener uses the fixed port 636 because the repository settings below choose port
		// "636" with usedummyssl, which matches this self-signed certificate.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("ldaps", InetAddress.getByName("127.0.0.1"), 636,
				ssl.createSSLServerSocketFactory(), null));
		directory = new InMemoryDirectoryServer(config);
		try
			{
				directory.startListening();
			}
		catch (LDAPException e)
			{
				// If the port is busy, the whole class is skipped rather than failed; stop() still
				// shuts the directory down.
				Assume.assumeNoException("port 636 on 127.0.0.1 is taken", e);
			}
		// The base entry carries the domain's password policy attributes. Alice gets pwdLastSet 0,
		// which the rotation test treats as an expired password.
		directory.add("dn: " + BASE, "objectClass: domain", "dc: example", "maxPwdAge: -36288000000000", "minPwdAge: 0",
				"minPwdLength: 7", "pwdProperties: 1");
		directory.add("dn: " + ALICE, "objectClass: user", "objectCategory: person", "sAMAccountName: alice",
				"description: desk 12", "userAccountControl: 512", "pwdLastSet: 0");

		// Every configuration, agent and repository call below acts on this running instance, so
		// the order matters: the instance starts first.
		instance = Instance.start(folder.newFolder("pinsafe"), Instance.freePort());
		// the user sync would remove alice, who is in no PINsafe group; GINA gets its users from the test
		StdSchedulerFactory.getDefaultScheduler().deleteJob("usersync", "pinsafe");
		ConfigurationList agents = ConfigurationStore.getSection("server").getGroup("agents").getList("agents");
		agents.setString(0, "name", "test");
		agents.setString(0, "ip", "127.0.0.1");
		agents.setSecret(0, "secret", "agentsecret");
		AgentManager.getInstance().loadAgents();

		ConfigurationGroup general = ConfigurationStore.getSection("repository").getGroup("general");
		ConfigurationList repositories = general.getList("classes");
		repositories.setString(0, "id", "ad");
		repositories.setString(0, "class", ActiveDirectory.class.getName());
		repositories.setString(0, "userattribute", "sAMAccountName");
		// A first load runs with the new ad row, the repository choice is then set to "ad", and a
		// second load follows the choice.
		RepositoryManager.getInstance().loadRepositories();
		general.getChoice("repository").setValue("ad");
		RepositoryManager.getInstance().loadRepositories();
		ConfigurationGroup ad = ConfigurationStore.getSection("repository").getGroup("activedirectory");
		// These settings aim the repository at the in-memory LDAPS listener with the ADMIN
		// credentials; usedummyssl accompanies the self-signed certificate that no trust store
		// holds.
		ad.setString("administrator", ADMIN);
		ad.setSecret("password", "secret");
		ad.setString("server", "127.0.0.1");
		ad.getChoice("port").setValue("636");
		ad.setBoolean("usedummyssl", true);

		ConfigurationList classes = ConfigurationStore.getSection("server").getGroup("thirdparty").getList("classes");
		// The two arrays are parallel: each index pairs an id with its class, and the group is the
		// id plus "users", for example "gina" and "ginausers". The ids are the names the login
		// response and getThirdParty use.
		Class<?>[] thirdParties = {TestThirdParty.class, RepositoryAttribute.class, WindowsGINADemo.class, WindowsGINA.class};
		String[] ids = {"test", "attr", "demo", "gina"};
		for (int i = 0; i < ids.length; i++)
			{
				classes.setString(i, "id", ids[i]);
				classes.setString(i, "class", thirdParties[i].getName());
				classes.setString(i, "group", ids[i] + "users");
			}
		// The third parties are loaded before their own settings groups, reposattr and ginademo,
		// are written.
		ThirdPartyManager.getInstance().loadThirdParties();
		// Setting attrname to description makes the attr third party return alice's "desk 12".
		ConfigurationStore.getSection("thirdparty").getGroup("reposattr").setString("attrname", "description");
		ConfigurationStore.getSection("thirdparty").getGroup("ginademo").setString("domain", "EXAMPLE");
		ConfigurationStore.getSection("thirdparty").getGroup("ginademo").setSecret("password", "demo-pw");

		// Alice goes straight into the database with password pw, PIN 2468 and group SINGLE; close
		// is called once all fields are set.
		SwivelData data = SwivelDatabase.addUser(ALICE, "alice");
		data.setCredentials("pw", "2468");
		data.setGroups(EnumSet.of(SwivelData.Group.SINGLE));
		data.close();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// The null checks let stop run after a start that failed or was skipped partway.
		if (instance != null) instance.stop();
		if (directory != null) directory.shutDown(true);
	}

	@Test
	public void loginReturnsEachThirdPartysData() throws Exception
	{
		// Putting alice in gina's user set generates a password. The assertion checks that the
		// directory's unicodePwd holds that same value, quoted and UTF-16LE encoded, as the
		// password file does.
		ThirdPartyManager.getThirdParty("gina").setUsers(new HashSet<String>(Collections.singleton("alice")));
		String password = ginaPasswords().get(ALICE);
		assertArrayEquals("set in the directory", ("\"" + password + "\"").getBytes("UTF-16LE"),
				directory.getEntry(ALICE).getAttributeValueBytes("unicodePwd"));

		// sessionstart returns a SessionID. SCText for that session yields text whose second line
		// is fed, with PIN 2468, to SwivelCodec.encode to form the one-time code.
		String sessionID = value(agent("sessionstart", ""), "SessionID");
		String otc = SwivelCodec.encode("2468", instance.get("SCText?sessionid=" + sessionID).split("\n")[1]);
		// The login sends password pw, the OTC, and a Thirdparty element naming demo with data x.
		// The response carries one Name and Data pair per third party, which data() extracts.
		String response = agent("login", "<Password>pw</Password><OTC>" + otc + "</OTC><Thirdparty><Name>demo</Name><Data>x</Data></Thirdparty>");
		assertEquals("PASS", value(response, "Result"));
		assertEquals("Hello", data(response, "test"));
		assertEquals("desk 12", data(response, "attr"));
		String credentials = "<swivelpassword>pw</swivelpassword><swivelpin>2468</swivelpin>";
		// Demo returns its configured domain EXAMPLE and password demo-pw; gina returns lowercase
		// "example" and the password it generated. Both append the Swivel password and PIN.
		assertEquals("<domain>EXAMPLE</domain><password>demo-pw</password>" + credentials, data(response, "demo"));
		assertEquals("<domain>example</domain><password>" + password + "</password>" + credentials, data(response, "gina"));
	}

	@Test
	public void ginaRotatesOnlyPasswordsExpiringBeforeTheNextUserSync() throws Exception
	{
		SwivelThirdParty gina = ThirdPartyManager.getThirdParty("gina");
		HashSet<String> users = new HashSet<String>(Collections.singleton("alice"));
		// Windows time: 100 ns since 1601
		directory.modify(ALICE, new Modification(ModificationType.REPLACE, "pwdLastSet", "" + (System.currentTimeMillis() + 11644473600000L) * 10000));
		// The first call sets a password. The second, with pwdLastSet still recent, keeps it. The
		// third, after pwdLastSet is reset to 0, must replace it.
		gina.setUsers(users);
		String password = ginaPasswords().get(ALICE);
		assertNotNull(password);
		gina.setUsers(users);
		assertEquals("set just now", password, ginaPasswords().get(ALICE));
		directory.modify(ALICE, new Modification(ModificationType.REPLACE, "pwdLastSet", "0"));
		gina.setUsers(users);
		assertNotEquals("expired", password, ginaPasswords().get(ALICE));
	}

	@Test
	public void ginaKeepsARemovalAndKnowsTheDomainAfterAReload() throws Exception
	{
		SwivelThirdParty gina = ThirdPartyManager.getThirdParty("gina");
		gina.setUsers(new HashSet<String>(Collections.singleton("alice")));
		// A new WindowsGINA that never ran setUsers is used, so the domain in its data cannot come
		// from this object's own sync.
		String data = new WindowsGINA().processData("test", "alice", Auth.Action.LOGIN, null).getMessage();
		assertTrue("domain before any user sync: " + data, data.startsWith("<domain>example</domain><password>"));
		// the last member leaves the group
		gina.setUsers(new HashSet<String>());
		// After the user set is emptied, the same lookup for alice yields an empty message.
		assertEquals("", new WindowsGINA().processData("test", "alice", Auth.Action.LOGIN, null).getMessage());
	}

	@Test
	public void ginaDemoEscapesTheValuesItSends() throws Exception
	{
		ConfigurationGroup demo = ConfigurationStore.getSection("thirdparty").getGroup("ginademo");
		// This password holds &, < and >, which the expected message shows escaped as &amp;, &lt;
		// and &gt;. The finally block restores demo-pw, because the login test expects it whatever
		// order the tests run in.
		demo.setSecret("password", "R&D<1>");
		try
			{
				assertEquals("<domain>EXAMPLE</domain><password>R&amp;D&lt;1&gt;</password><swivelpassword>pw</swivelpassword><swivelpin>2468</swivelpin>",
						ThirdPartyManager.getThirdParty("demo").processData("test", "alice", Auth.Action.LOGIN, "x").getMessage());
			}
		finally
			{
				demo.setSecret("password", "demo-pw");
			}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> ginaPasswords() throws Exception
	{
		// The file is read fresh on each call, so the map reflects gina's latest write; it is
		// keyed by user DN, for example ALICE.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(PathStore.getPath("ADPasswordFile"))))
			{
				return (Map<String, String>) in.readObject();
			}
	}

	private static String agent(String action, String elements) throws Exception
	{
		// Every request uses Version 3.1, the agent secret and user alice. The elements are
		// inserted as raw XML, so callers pass ready-made tags.
		return instance.post("AgentXML", "<SASRequest><Version>3.1</Version><Secret>agentsecret</Secret><Action>" + action
				+ "</Action><Username>alice</Username>" + elements + "</SASRequest>");
	}

	private static String data(String xml, String thirdParty)
	{
		// The non-greedy group takes only the Data that directly follows this third party's Name
		// element.
		return find(xml, "<Name>" + thirdParty + "</Name><Data>(.*?)</Data>");
	}

	private static String value(String xml, String element)
	{
		return find(xml, "<" + element + ">(.*?)</" + element + ">");
	}

	private static String find(String xml, String regex)
	{
		Matcher m = Pattern.compile(regex).matcher(xml);
		// Returns null when nothing matches, so an assertEquals on a missing element fails by
		// showing null.
		return m.find() ? m.group(1) : null;
	}
}
