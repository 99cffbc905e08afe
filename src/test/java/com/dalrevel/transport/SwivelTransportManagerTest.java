/*
 * Tests SwivelTransportManager by sending PIN expiry alerts through each kind of transport to
 * local servers. start() launches a PINsafeListener in a temporary folder, adds a log4j appender
 * that queues log messages, and runs an HTTP server whose answer() records each request and
 * replies as the replies map says for that path. A test registers a transport with add(), queues
 * an alert, runs the queue job with execute(null), and waits in await() for the log line saying
 * whether the alert was sent, retried or removed. retrycount in the shared general group is 0
 * unless a test raises it and restores it in finally.
 */
package com.dalrevel.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrevel.PINsafeListener;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.message.CredentialsAlert;
import com.dalrevel.message.PinExpiryAlert;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.subethamail.smtp.server.SMTPServer;
import org.subethamail.smtp.server.Session;
import org.subethamail.smtp.server.SessionHandler;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * Each transport sends through SwivelTransportManager and its queue to a stand-in on 127.0.0.1.
 */
public class SwivelTransportManagerTest
{
	/**
	 * Root folder handed to the listener; the saved queue file is looked for under it.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Tests look for these digits without the "+", whose encoding varies by gateway.
	 */
	private static final String NUMBER = "+447700900123";
	private static final PINsafeListener listener = new PINsafeListener();
	/** Gateway path to its reply: "status delay-ms body" */
	private static final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	/** "path query-or-body" of each gateway request */
	private static final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	/**
	 * Rendered messages in arrival order; never cleared, so await skips over lines left by earlier
	 * tests.
	 */
	private static final BlockingQueue<String> log = new LinkedBlockingQueue<String>();
	private static HttpServer gateway;
	private static ConfigurationGroup general;

	@BeforeClass
	public static void start() throws Exception
	{
		listener.start(folder.getRoot().getPath());
		Logger.getRootLogger().addAppender(new AppenderSkeleton()
		{
			protected void append(LoggingEvent event)
			{
				// Only INFO and higher is kept.
				if (event.getLevel().isGreaterOrEqual(Level.INFO)) log.add(event.getRenderedMessage());
			}

			public void close()
			{
			}

			public boolean requiresLayout()
			{
				// No layout is needed because only the rendered message is queued.
				return false;
			}
		});
		// Port 0 gives a free port, which url() reads back.
		gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gateway.createContext("/", SwivelTransportManagerTest::answer);
		gateway.start();
		// Shared with the tests that raise retrycount; each of them sets it back to 0 in finally.
		general = ConfigurationStore.getSection("transport").getGroup("general");
		// With no retries, a failed send is removed at once, which the failure case of
		// assertGateway expects.
		general.setLong("retrycount", 0L);
	}

	@AfterClass
	public static void stop()
	{
		listener.stop();
		gateway.stop(0);
	}

	@Before
	public void clear()
	{
		// Only the recorded requests are reset; replies and log carry over between tests.
		requests.clear();
	}

	private static void answer(HttpExchange exchange) throws java.io.IOException
	{
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// Recorded before the reply, so a test sees a request whose reply is still delayed; a
		// missing query is recorded as "null".
		requests.add(path + " " + exchange.getRequestURI().getRawQuery() + " " + body);
		// Every path a transport calls needs a reply set first. Split at most twice, so the body
		// may hold spaces: "503 1000 busy" answers 503 with body "busy" after 1000 ms.
		String[] reply = replies.get(path).split(" ", 3);
		try
			{
				// An interruption only shortens the delay.
				Thread.sleep(Long.parseLong(reply[1]));
			}
		catch (InterruptedException e)
			{
			}
		byte[] bytes = reply[2].getBytes(StandardCharsets.UTF_8);
		// The length given is the body's exact byte count.
		exchange.sendResponseHeaders(Integer.parseInt(reply[0]), bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String url(String path)
	{
		return "http://127.0.0.1:" + gateway.getAddress().getPort() + path;
	}

	/**
	 * Adds a row for transport <i>id</i> to transport/general, reloads the transports as a configuration
	 * change does, and returns the transport's group.
	 */
	private static ConfigurationGroup add(String id, Class<?> transportClass)
	{
		ConfigurationList classes = general.getList("classes");
		// The new row goes after the existing ones, at index length().
		int i = classes.length();
		classes.setString(i, "id", id);
		classes.setString(i, "class", transportClass.getName());
		// The transport sends to the user attribute "mobile" for members of the group named after
		// the id plus "users".
		classes.setString(i, "attribute", "mobile");
		classes.setString(i, "group", id + "users");
		// Reloading makes the manager take up the new row.
		SwivelTransportManager.getInstance().reloadConfiguration(general);
		// The returned group is where tests set the gateway URL and other settings.
		return ConfigurationStore.getSection("transport").getGroup(id);
	}

	/**
	 * Queues a PIN expiry alert for <i>user</i> on transport <i>id</i>, wakes the queues, and returns
	 * the log line that tells whether it was sent or dropped.
	 */
	private static String send(String id, String user, String destination, boolean wake) throws Exception
	{
		// The 3 is the number of days to expiry that appears in the message text.
		SwivelTransportManager.queueMessage(id, new PinExpiryAlert(user, destination, 3));
		// execute(null) runs the queue job now; with wake false the test relies on the scheduled
		// run instead.
		if (wake) SwivelTransportManager.getInstance().execute(null);
		// Either outcome ends the wait, and the line is returned for the caller to compare.
		return await("LOG_MESSAGE_SENT, " + user, "LOG_MESSAGE_REMOVED, " + user);
	}

	private static String await(String... starts) throws InterruptedException
	{
		// One 20-second deadline covers the whole wait; each poll waits only for the time that
		// remains.
		long end = System.currentTimeMillis() + 20000;
		String line;
		while ((line = log.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
			{
				for (String start : starts)
					{
						// Lines that match none of the prefixes are discarded.
						if (line.startsWith(start)) return line;
					}
			}
		// On timeout, the first prefix names what was missing.
		throw new AssertionError("no log line " + starts[0]);
	}

	/**
	 * Sends through gateway transport <i>id</i> with its success reply, then with its failure reply.
	 */
	private static void assertGateway(String id, String path, String success, String failure) throws Exception
	{
		replies.put(path, success);
		// The user names id plus "ok" and id plus "fail" keep the two log lines apart.
		assertEquals("LOG_MESSAGE_SENT, " + id + "ok, " + NUMBER, send(id, id + "ok", NUMBER, true));
		// The first recorded request to this path; if there is none, the path itself fails the
		// next assertion.
		String request = requests.stream().filter(r -> r.startsWith(path)).findFirst().orElse(path);
		// Both the number and the alert text must reach the gateway.
		assertTrue(request, request.contains("447700900123") && request.contains("expire"));
		replies.put(path, failure);
		// With retrycount 0, the failure reply drops the message.
		assertEquals("LOG_MESSAGE_REMOVED, " + id + "fail, " + NUMBER, send(id, id + "fail", NUMBER, true));
	}

	@Test
	public void testTransportPrintsWhenTheTransportJobFires() throws Exception
	{
		add("test", TestTransport.class);
		// the queue thread waits: only the job wakes it
		while (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("PINsafe.test") && t.getState() == Thread.State.WAITING))
			{
				Thread.sleep(10);
			}
		// stdout is captured only around the send and restored in finally.
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try
			{
				assertEquals("LOG_MESSAGE_SENT, testuser, " + NUMBER, send("test", "testuser", NUMBER, false));
			}
		finally
			{
				System.setOut(out);
			}
		// TestTransport prints the destination and the alert text.
		assertTrue(bytes.toString().contains("Send: " + NUMBER + ", Your PIN is set to expire in 3 days."));
	}

	@Test
	public void smtpMailsThroughTheServerSmtpSettings() throws Exception
	{
		// Wiser listens on a free loopback port.
		Wiser wiser = Wiser.create(SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress()));
		wiser.start();
		try
			{
				ConfigurationGroup smtp = ConfigurationStore.getSection("server").getGroup("smtp");
				// The SMTP transport takes host and port from the server's smtp group, so they are
				// set before it is added.
				smtp.setString("host", "127.0.0.1");
				smtp.setLong("port", wiser.getServer().getPortAllocated());
				add("smtp", SmtpTransport.class);
				assertEquals("LOG_MESSAGE_SENT, smtpuser, alice@example.com", send("smtp", "smtpuser", "alice@example.com", true));
				// The first message this Wiser received.
				WiserMessage mail = wiser.getMessages().get(0);
				assertEquals("alice@example.com", mail.getEnvelopeReceiver());
				assertTrue(new String(mail.getData(), StandardCharsets.UTF_8).contains("Subject: PINsafe PIN Expiry Warning"));
			}
		finally
			{
				wiser.stop();
			}
	}

	@Test
	public void smtpClosesItsConnectionAfterSending() throws Exception
	{
		final CountDownLatch ended = new CountDownLatch(1);
		// The session handler accepts every session and counts down when one ends.
		Wiser wiser = Wiser.create(SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress()).sessionHandler(new SessionHandler()
		{
			public SessionAcceptance accept(Session session)
			{
				return SessionAcceptance.success();
			}

			public void onSessionEnd(Session session)
			{
				ended.countDown();
			}
		}));
		wiser.start();
		try
			{
				ConfigurationGroup smtp = ConfigurationStore.getSection("server").getGroup("smtp");
				smtp.setString("host", "127.0.0.1");
				smtp.setLong("port", wiser.getServer().getPortAllocated());
				add("smtpclose", SmtpTransport.class);
				assertEquals("LOG_MESSAGE_SENT, closeuser, bob@example.com", send("smtpclose", "closeuser", "bob@example.com", true));
				// The transport must end its SMTP session within 5 seconds of sending.
				assertTrue("SMTP session still open", ended.await(5, TimeUnit.SECONDS));
			}
		finally
			{
				wiser.stop();
			}
	}

	@Test
	public void credentialsWithADollarSign() throws Exception
	{
		// Both the user name and the password contain '$' signs.
		add("credentials", MacrokioskTransport.class).setString("url", url("/credentials"));
		// Status 200, no delay, body "200".
		replies.put("/credentials", "200 0 200");
		SwivelTransportManager.queueMessage("credentials", new CredentialsAlert("svc$1", NUMBER, "pa$$", "1234"));
		SwivelTransportManager.getInstance().execute(null);
		assertEquals("LOG_MESSAGE_SENT, svc$1, " + NUMBER, await("LOG_MESSAGE_SENT, svc$1", "LOG_MESSAGE_REMOVED, svc$1"));
	}

	@Test
	public void itagg() throws Exception
	{
		add("itagg", ITaggTransport.class).setString("standardurl", url("/itagg"));
		assertGateway("itagg", "/itagg", "200 0 ==\n0|sent|1234\n", "200 0 ==\n11|Invalid login|\n");
	}

	@Test
	public void macrokiosk() throws Exception
	{
		add("macrokiosk", MacrokioskTransport.class).setString("url", url("/macrokiosk"));
		assertGateway("macrokiosk", "/macrokiosk", "200 0 200,1234\n", "200 0 401,Invalid user\n");
		// The first request since clear() is the successful send, and its "+" must travel as %2B.
		assertTrue("a + in a form value is a space", requests.peek().contains("&to=%2B447700900123&"));
	}

	@Test
	public void txtTools() throws Exception
	{
		ConfigurationGroup txtTools = add("txttools", txtToolsTransport.class);
		txtTools.setString("url", url("/txttools"));
		// The password contains "&", which must appear XML-escaped in the request once it is
		// URL-decoded.
		txtTools.setSecret("password", "p&w");
		assertGateway("txttools", "/txttools", "200 0 <Response/>", "500 0 error");
		assertTrue(URLDecoder.decode(requests.peek(), "UTF-8").contains("<Password>p&amp;w</Password>"));
	}

	@Test
	public void win() throws Exception
	{
		add("win", WinTransport.class).setString("standardurl", url("/win"));
		assertGateway("win", "/win", "200 0 <REQUESTID>1234_R0</REQUESTID>", "200 0 <REQUESTID>1234_R7</REQUESTID>");
	}

	@Test
	public void valueFirst() throws Exception
	{
		add("valuefirst", ValueFirstTransport.class).setString("url", url("/valuefirst"));
		assertGateway("valuefirst", "/valuefirst", "200 0 <MESSAGEACK><GUID GUID=\"g1\" ID=\"1\"></GUID></MESSAGEACK>",
				"200 0 <MESSAGEACK><Err Desc=\"ERROR\" CODE=\"65535\"/></MESSAGEACK>");
	}

	@Test
	public void mblox() throws Exception
	{
		add("mblox", MBloxTransport.class).setString("url1", url("/mblox"));
		String result = "<NotificationRequestResult><NotificationResultHeader><RequestResultCode>%s</RequestResultCode></NotificationResultHeader>"
				+ "<NotificationResultList><NotificationResult><NotificationResultCode>0</NotificationResultCode>"
				+ "<SubscriberResult><SubscriberResultCode>0</SubscriberResultCode></SubscriberResult></NotificationResult></NotificationResultList></NotificationRequestResult>";
		assertGateway("mblox", "/mblox", "200 0 " + String.format(result, "0"), "200 0 " + String.format(result, "2"));
	}

	@Test
	public void clickatell() throws Exception
	{
		add("clickatell", ClickatellTransport.class).setString("url", url("/clickatell/"));
		// The transport's auth path is answered separately; assertGateway checks only the sendmsg
		// request.
		replies.put("/clickatell/auth", "200 0 OK: session1");
		assertGateway("clickatell", "/clickatell/sendmsg", "200 0 ID: 1234", "200 0 ERR: 114, Cannot route message");
	}

	@Test
	public void gsmModemOnASerialPort() throws Exception
	{
		// A Python script on a pseudo-terminal answers the transport's AT commands.
		File modem = folder.newFile("modem.py");
		// The script prints the pty's device name and reads commands ending in CR; after AT+CMGS=
		// it reads the message text up to Ctrl-Z. It replies "> " to AT+CMGS and OK to anything
		// else, and prints "SMS <number> <text>".
		Files.write(modem.toPath(), String.join("\n",
				"import os, pty",
				"master, slave = pty.openpty()",
				"print(os.ttyname(slave), flush=True)",
				"data, text = b'', False",
				"while True:",
				"    data += os.read(master, 1024)",
				"    while True:",
				"        end = data.find(b'\\x1a' if text else b'\\r')",
				"        if end < 0: break",
				"        line, data = data[:end].decode(), data[end + 1:]",
				"        if text: print('SMS ' + number + ' ' + line, flush=True)",
				"        if line.startswith('AT+CMGS='): number = line[8:]",
				"        text = line.startswith('AT+CMGS=')",
				"        os.write(master, b'\\r\\n> ' if text else b'\\r\\nOK\\r\\n')",
				"").getBytes(StandardCharsets.UTF_8));
		Process process = new ProcessBuilder("python3", modem.getPath()).start();
		try
			{
				BufferedReader modemOut = new BufferedReader(new InputStreamReader(process.getInputStream()));
				// The script's first line of output is the serial device name.
				String port = modemOut.readLine();
				// Lets the serial library list the pty as a port.
				System.setProperty("javax.comm.serialports", port);
				ConfigurationGroup group = add("gsm", GsmTransport.class);
				group.getChoice("serialport").setValue(port);
				// Sets the transport's timeout setting to 5.
				group.setLong("timeout", 5L);
				assertEquals("LOG_MESSAGE_SENT, gsmuser, " + NUMBER, send("gsm", "gsmuser", NUMBER, true));
				// The number keeps its quotes because the script takes everything after
				// "AT+CMGS=".
				assertEquals("SMS \"" + NUMBER + "\" Your PIN is set to expire in 3 days. If you do not change your PIN before it expires you will no longer be permitted to log in.", modemOut.readLine());
			}
		finally
			{
				process.destroy();
			}
	}

	@Test
	public void failedSendIsRetriedRetrycountTimesThenDropped() throws Exception
	{
		add("retry", MacrokioskTransport.class).setString("url", url("/retry"));
		// Every send fails with status 503.
		replies.put("/retry", "503 0 busy");
		// retrycount 2 means one send plus two retries, three requests in all, then removal.
		general.setLong("retrycount", 2L);
		try
			{
				// each run of the transport job sends it once more
				SwivelTransportManager.queueMessage("retry", new PinExpiryAlert("retryuser", NUMBER, 3));
				String line;
				// The job runs again after each RETRY line until a REMOVED line ends the loop.
				do
					{
						SwivelTransportManager.getInstance().execute(null);
					}
				while ((line = await("LOG_MESSAGE_RETRY, retryuser", "LOG_MESSAGE_REMOVED, retryuser")).startsWith("LOG_MESSAGE_RETRY"));
				assertEquals("LOG_MESSAGE_REMOVED, retryuser, " + NUMBER, line);
			}
		finally
			{
				general.setLong("retrycount", 0L);
			}
		// requests was cleared before this test, so it holds only these three sends.
		assertEquals(3, requests.size());
	}

	@Test
	public void failedSendWaitsForTheNextRunOfTheTransportJob() throws Exception
	{
		add("nextrun", MacrokioskTransport.class).setString("url", url("/nextrun"));
		replies.put("/nextrun", "503 0 busy");
		general.setLong("retrycount", 1L);
		// With the scheduled queue trigger paused, only the explicit execute calls send.
		listener.getScheduler().pauseTrigger("messagequeue", "pinsafe");
		try
			{
				SwivelTransportManager.queueMessage("nextrun", new PinExpiryAlert("nextrunuser", NUMBER, 3));
				SwivelTransportManager.getInstance().execute(null);
				// Blocks until the first send reaches the gateway.
				requests.take();
				await("LOG_MESSAGE_RETRY, nextrunuser");
				// No second request within a second shows that the retry waits for the next run of
				// the job.
				assertNull("retried before the next run", requests.poll(1, TimeUnit.SECONDS));
				replies.put("/nextrun", "200 0 200");
				SwivelTransportManager.getInstance().execute(null);
				assertEquals("LOG_MESSAGE_SENT, nextrunuser, " + NUMBER, await("LOG_MESSAGE_SENT, nextrunuser", "LOG_MESSAGE_REMOVED, nextrunuser"));
			}
		finally
			{
				listener.getScheduler().resumeTrigger("messagequeue", "pinsafe");
				general.setLong("retrycount", 0L);
			}
	}

	@Test
	public void unloadSavesTheQueueAndLoadSendsIt() throws Exception
	{
		add("saved", MacrokioskTransport.class).setString("url", url("/saved"));
		// The 1000 ms delay keeps the message pending while the transports unload.
		replies.put("/saved", "503 1000 busy");
		general.setLong("retrycount", 1L);
		try
			{
				SwivelTransportManager.queueMessage("saved", new PinExpiryAlert("saveduser", NUMBER, 3));
				SwivelTransportManager.getInstance().execute(null);
				// Waits until the send is in flight before unloading.
				requests.take();
				SwivelTransportManager.getInstance().unloadTransports();
				// The pending queue is written under WEB-INF/data in the listener's root, in a
				// file named after the transport id.
				assertTrue(new File(folder.getRoot(), "WEB-INF/data/messagequeue.saved.obj").isFile());
				replies.put("/saved", "200 0 200");
				// After loading, the next run sends the restored message against the success
				// reply.
				SwivelTransportManager.getInstance().loadTransports();
				SwivelTransportManager.getInstance().execute(null);
				assertEquals("LOG_MESSAGE_SENT, saveduser, " + NUMBER, await("LOG_MESSAGE_SENT, saveduser", "LOG_MESSAGE_REMOVED, saveduser"));
			}
		finally
			{
				general.setLong("retrycount", 0L);
			}
	}
}
