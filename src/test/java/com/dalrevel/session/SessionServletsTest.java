/*
 * Calls the SCText, SCImage and DCMessage servlets directly through call(), which builds proxy
 * request and response objects and collects whatever the servlet writes. A Recorder transport puts
 * each sent message on a shared queue, so DCMessage's output can be awaited. The user alice is in
 * the SINGLE and DUAL groups and sends on "rec". SCImage needs a background image in the program's
 * folder, so start copies one there before starting the listener.
 */
package com.dalrevel.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrevel.PINsafeListener;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.SingleChannelStore;
import com.dalrevel.transport.SwivelTransport;
import com.dalrevel.transport.SwivelTransportManager;
import com.dalrevel.user.LocalAuth;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelData.Group;
import com.dalrevel.user.SwivelDatabase;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SCText, SCImage and DCMessage of the started program, called with requests from 127.0.0.1,
 * for a user added to the database directly (the licence stops the user sync).
 */
public class SessionServletsTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final String NUMBER = "+447700900123";
	/**
	 * Shared between the static Recorder and the tests; a message is one string of destination, a
	 * space and the text.
	 */
	private static final BlockingQueue<String> sent = new LinkedBlockingQueue<String>();
	private static PINsafeListener listener;

	/** A transport that keeps the destination and text of each message it sends. */
	public static class Recorder extends SwivelTransport
	{
		public Recorder(String id)
		{
			super(id);
			// Constructs with the id given by the transport manager and registers this transport's
			// configuration.
			registerConfig();
		}

		public String getName()
		{
			return "recorder";
		}

		protected boolean sendMessageText(String destination, String text, boolean transactional)
		{
			// Records the message rather than sending it. add on an unbounded queue returns true,
			// so every send counts as sent.
			return sent.add(destination + " " + text);
		}
	}

	@BeforeClass
	public static void start() throws Exception
	{
		// The background must exist under the program's root before the listener starts.
		File backgrounds = new File(folder.getRoot(), "WEB-INF/singleChannel/backgrounds");
		backgrounds.mkdirs();
		Files.copy(new File("src/main/webapp/WEB-INF/singleChannel/backgrounds/blank.png").toPath(),
				new File(backgrounds, "blank.png").toPath());
		listener = new PINsafeListener();
		listener.start(folder.getRoot().getPath());
		SwivelTransportManager manager = SwivelTransportManager.getInstance();
		ConfigurationList transports = ConfigurationStore.getSection("transport").getGroup("general").getList("classes");
		transports.setString(0, "id", "rec");
		transports.setString(0, "class", Recorder.class.getName());
		transports.setString(0, "attribute", "mobile");
		// Entry 0 maps the "rec" id to Recorder for the "dualusers" group, and loadTransports
		// builds it from that entry.
		transports.setString(0, "group", "dualusers");
		manager.loadTransports();
		SwivelData data = SwivelDatabase.addUser("cn=alice", "alice");
		data.setCredentials("pw", "2468");
		data.setGroups(EnumSet.of(Group.SINGLE, Group.DUAL));
		data.setTransport("rec", NUMBER);
		data.close();
	}

	@AfterClass
	public static void stop()
	{
		SwivelTransportManager.getInstance().unloadTransports();
		listener.stop();
	}

	private static String sessionString()
	{
		// The current security string of alice's local session, read after the servlet has run so
		// it matches what the servlet used.
		return ((LocalSession) SessionQueue.getSession("alice")).getSecurityString();
	}

	@Test
	public void scTextGivesTheSessionString() throws Exception
	{
		String sessionID = new LocalAuth().sessionStart("127.0.0.1", "alice", null);
		// The response is the fixed first line, then the session string, each followed by "\n".
		assertEquals("1234567890\n" + sessionString() + "\n", new String(call(new SCText(), "sessionid", sessionID)));
	}

	@Test
	public void scImageByUsernameIsAJpegOfTheBackgroundWithTheCharactersDrawn() throws Exception
	{
		ConfigurationGroup singleChannel = ConfigurationStore.getSection("server").getGroup("singlechannel");
		singleChannel.setBoolean("allowusername", true);
		// Both rotation settings are tried, because rotated and upright letters are drawn
		// differently.
		for (boolean rotate : new boolean[] {false, true})
		{
			singleChannel.setBoolean("rotateletters", rotate);
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(call(new SCImage(), "username", "alice")));
			assertEquals(SingleChannelStore.WIDTH, image.getWidth());
			assertEquals(SingleChannelStore.HEIGHT, image.getHeight());
			// A pixel counts as dark when its low byte, the blue component, is below 128. More
			// than 100 dark pixels shows characters were drawn on the background.
			int dark = 0;
			for (int x = 0; x < image.getWidth(); x++)
				for (int y = 0; y < image.getHeight(); y++)
					if ((image.getRGB(x, y) & 0xff) < 128) dark++;
			assertTrue("rotate " + rotate + ": " + dark, dark > 100);
			// Fetching the image by username marks the string of alice's session as delivered.
			assertTrue(((LocalSession) SessionQueue.getSession("alice")).getStringDelivered());
		}
	}

	@Test
	public void dcMessageQueuesTheStringOnTheUsersTransportOnlyWhenOnDemand() throws Exception
	{
		ConfigurationGroup dualChannel = ConfigurationStore.getSection("server").getGroup("dualchannel");
		dualChannel.setBoolean("allowusername", true);
		// With ondemand off, the DCMessage call by session ID is expected to queue nothing. The
		// final empty poll checks that.
		dualChannel.setBoolean("ondemand", false);
		call(new DCMessage(), "sessionid", new LocalAuth().sessionStart("127.0.0.1", "alice", null));
		dualChannel.setBoolean("ondemand", true);
		call(new DCMessage(), "username", "alice");
		// Runs the transports so the queued message reaches the Recorder; the poll then waits up
		// to 10 seconds.
		SwivelTransportManager.getInstance().execute(null);
		String message = sent.poll(10, TimeUnit.SECONDS);
		assertTrue(message, message.startsWith(NUMBER + " ") && message.contains("1234567890\r\n" + sessionString()));
		// Only one message was queued, which shows the earlier call sent nothing.
		assertNull(sent.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void requestsWithoutParametersGetAStringOfNobody() throws Exception
	{
		String[] lines = new String(call(new SCText())).split("\n");
		assertEquals("1234567890", lines[0]);
		// With no session ID or username, SCText still gives a string of 10 digits.
		assertTrue(lines[1], lines[1].matches("[0-9]{10}"));
		assertEquals(SingleChannelStore.WIDTH, ImageIO.read(new ByteArrayInputStream(call(new SCImage()))).getWidth());
		// DCMessage writes nothing when given no parameters.
		assertEquals(0, call(new DCMessage()).length);
	}

	/**
	 * Sends a GET request with the given parameters from 127.0.0.1 to the servlet and returns
	 * the bytes of the response.
	 */
	private static byte[] call(HttpServlet servlet, final String... parameters) throws Exception
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The request proxy answers only the method name, remote address and parameter lookups.
		// Every other call returns null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClassLoader(),
				new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
					switch (method.getName())
					{
						case "getMethod": return "GET";
						case "getRemoteAddr": return "127.0.0.1";
						case "getParameter":
							// Parameters come as name and value pairs. For example, call(servlet,
							// "username", "alice") makes getParameter("username") return "alice"
							// and any other name return null.
							for (int i = 0; i < parameters.length; i += 2)
								if (parameters[i].equals(args[0])) return parameters[i + 1];
							return null;
						default: return null;
					}
				});
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClassLoader(),
				new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> {
					switch (method.getName())
					{
						// Text and binary output both go to the same buffer. The writer is never
						// flushed here, so only text that the servlet flushes lands in the buffer.
						case "getWriter": return new PrintWriter(out);
						case "getOutputStream": return new ServletOutputStream()
						{
							public void write(int b)
							{
								out.write(b);
							}
						};
						default: return null;
					}
				});
		// service dispatches on getMethod, so "GET" sends the call to the servlet's doGet.
		servlet.service(request, response);
		return out.toByteArray();
	}

	private static ClassLoader getClassLoader()
	{
		return SessionServletsTest.class.getClassLoader();
	}
}
