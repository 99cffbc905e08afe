/*
 * Starts the listener once for the class and checks the appenders it sets up. An info line must
 * reach a syslog receiver over UDP and the XML log file. Errors and policy warnings must be mailed
 * through the server SMTP settings, and mail must log in when those settings turn on
 * authentication. Each test points the configuration at a local receiver on a free loopback port
 * and calls reloadConfiguration with a changed group. Settings a test changes stay for the tests
 * after it.
 */
package com.dalrevel.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrevel.PINsafeListener;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.auth.UsernamePasswordValidator;
import org.subethamail.smtp.server.SMTPServer;
import org.subethamail.wiser.Wiser;

/**
 * The appenders the start creates write the XML log file, send syslog lines and mail errors and policy warnings.
 */
public class PINsafeLogManagerTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final PINsafeListener listener = new PINsafeListener();

	@BeforeClass
	public static void start()
	{
		listener.start(folder.getRoot().getPath());
	}

	@AfterClass
	public static void stop()
	{
		listener.stop();
	}

	@Test
	public void infoGoesToTheXmlLogAndToSyslogOverUdp() throws Exception
	{
		try (DatagramSocket syslog = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
			{
				// Port 0 lets the system pick a free loopback port, read back with getLocalPort.
				// The 10 second timeout makes receive fail instead of hanging if nothing arrives.
				syslog.setSoTimeout(10000);
				ConfigurationGroup group = ConfigurationStore.getSection("logging").getGroup("syslog");
				// sysloghost takes the host and port together as host:port.
				group.setString("sysloghost", "127.0.0.1:" + syslog.getLocalPort());
				group.getChoice("sysloglevel").setValue("INFO");
				PINsafeLogManager.getInstance().reloadConfiguration(group);

				// The key and its arguments come out joined with ", ", as both the syslog line and
				// the file show.
				PINsafeLogger.getLogger(PINsafeLogManagerTest.class).info("LOG_TEST_LINE", "alice");

				DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
				syslog.receive(packet);
				// facility LOCAL0 (16) * 8 + severity informational (6)
				assertEquals("<134>PINsafe[main]: INFO   - LOG_TEST_LINE, alice", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
			}
		File log = new File(folder.getRoot(), "WEB-INF/logs/pinsafe.log");
		String xml = "";
		// The file may be written after the log call returns, so it is read up to 100 times,
		// sleeping 100 ms after each miss: about 10 seconds in all.
		for (int i = 0; i < 100 && !xml.contains("LOG_TEST_LINE"); i++, Thread.sleep(100))
			{
				xml = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			}
		assertTrue(xml, xml.contains("level=\"INFO\"") && xml.contains("<log4j:message><![CDATA[LOG_TEST_LINE, alice]]></log4j:message>"));
	}

	@Test
	public void errorsAndPolicyWarningsAreMailedThroughTheServerSmtpSettings() throws Exception
	{
		// Wiser is an in-process SMTP server that keeps every message it receives; port 0 picks a
		// free one, read back with getPortAllocated.
		Wiser wiser = Wiser.create(SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress()));
		wiser.start();
		try
			{
				ConfigurationGroup server = ConfigurationStore.getSection("server").getGroup("smtp");
				server.setString("host", "127.0.0.1");
				server.setLong("port", wiser.getServer().getPortAllocated());
				ConfigurationGroup mail = ConfigurationStore.getSection("logging").getGroup("smtp");
				mail.setBoolean("senderrors", true);
				mail.setString("toerrors", "errors@example.com");
				mail.setBoolean("sendpolicy", true);
				mail.setString("topolicy", "policy@example.com");
				// Reloading with the logging smtp group applies both mail settings, while the host
				// and port come from the server smtp group set just above.
				PINsafeLogManager.getInstance().reloadConfiguration(mail);

				// A warning on a logger under com.dalrevel.policy is expected to go to the policy
				// address with the Account Locked subject. The error is expected to go to the
				// errors address.
				PINsafeLogger.getLogger("com.dalrevel.policy.Test").warn("LOG_TEST_LOCKED", "bob");
				PINsafeLogger.getLogger(PINsafeLogManagerTest.class).error("LOG_TEST_ERROR", "carol");

				// Mail may arrive after the log calls return, so this waits up to about 10 seconds
				// for both messages.
				for (int i = 0; i < 100 && wiser.getMessages().size() < 2; i++)
					{
						Thread.sleep(100);
					}
				String mails = "";
				for (org.subethamail.wiser.WiserMessage message : wiser.getMessages())
					{
						// Each mail's envelope receiver and raw text are joined into one string,
						// so each check can look for address, subject and message together.
						mails += message.getEnvelopeReceiver() + " " + new String(message.getData(), StandardCharsets.UTF_8);
					}
				assertTrue(mails, mails.contains("policy@example.com") && mails.contains("Subject: PINsafe Account Locked") && mails.contains("LOG_TEST_LOCKED, bob"));
				assertTrue(mails, mails.contains("errors@example.com") && mails.contains("Subject: PINsafe Error") && mails.contains("LOG_TEST_ERROR, carol"));
			}
		finally
			{
				wiser.stop();
			}
	}

	@Test
	public void errorMailsLogInWhenTheServerSmtpSettingsEnableAuthentication() throws Exception
	{
		// This server requires a login, and its validator accepts only user pinsafe with password
		// s3cret, the values set in the server smtp group below.
		Wiser wiser = Wiser.create(SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress()).requireAuth()
				.authenticationHandlerFactory(new EasyAuthenticationHandlerFactory(new UsernamePasswordValidator()
					{
						public void login(String username, String password, MessageContext context) throws LoginFailedException
						{
							if (!username.equals("pinsafe") || !password.equals("s3cret"))
								{
									throw new LoginFailedException();
								}
						}
					})));
		wiser.start();
		ConfigurationGroup server = ConfigurationStore.getSection("server").getGroup("smtp");
		try
			{
				server.setString("host", "127.0.0.1");
				server.setLong("port", wiser.getServer().getPortAllocated());
				server.setBoolean("authenabled", true);
				server.setString("username", "pinsafe");
				server.setSecret("password", "s3cret");
				ConfigurationGroup mail = ConfigurationStore.getSection("logging").getGroup("smtp");
				mail.setBoolean("senderrors", true);
				mail.setString("toerrors", "errors@example.com");
				// The group passed here is the server one, which holds the changed authentication
				// settings.
				PINsafeLogManager.getInstance().reloadConfiguration(server);

				PINsafeLogger.getLogger(PINsafeLogManagerTest.class).error("LOG_TEST_ERROR", "dave");

				for (int i = 0; i < 100 && wiser.getMessages().isEmpty(); i++)
					{
						Thread.sleep(100);
					}
				// Exactly one message shows that the error mail logged in and was accepted.
				assertEquals(1, wiser.getMessages().size());
			}
		finally
			{
				// Authentication is turned off and reloaded again so that later sends to an open
				// server are not made to log in.
				server.setBoolean("authenabled", false);
				PINsafeLogManager.getInstance().reloadConfiguration(server);
				wiser.stop();
			}
	}
}
