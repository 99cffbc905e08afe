/*
 * Configures one test transport, then queues messages for two users who differ only by the PINLESS
 * group, and checks each user's message in the captured standard output. The transport entry is
 * written and reloaded before output is redirected, so the capture holds only what follows. After
 * the transport manager runs, the test polls the capture until two "Send:" entries appear or about
 * 20 seconds pass. Only then does it read back the strings stored on each user.
 */
package com.dalrevel.message;

import static org.junit.Assert.assertTrue;

import com.dalrevel.PINsafeListener;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.transport.SwivelTransportManager;
import com.dalrevel.transport.TestTransport;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelDatabase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.EnumSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MessageDispatcher queues security strings, or one-time codes for a PINless user, on the user's
 * transport; users are added to the database directly, as the licence stops the user sync.
 */
public class MessageDispatcherTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Gives the user the "sms" transport at the destination and queues their strings at once, so
	 * each user's message is pending before the transport manager runs.
	 */
	private static SwivelData user(String name, String destination, EnumSet<SwivelData.Group> groups)
	{
		SwivelData data = SwivelDatabase.addUser("cn=" + name, name);
		data.setGroups(groups);
		data.setTransport("sms", destination);
		MessageDispatcher.sendSecurityStrings(data);
		return data;
	}

	@Test
	public void securityStringsOrOneTimeCodesByTheUsersGroup() throws Exception
	{
		PINsafeListener listener = new PINsafeListener();
		listener.start(folder.getRoot().getPath());
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
			{
				ConfigurationGroup general = ConfigurationStore.getSection("transport").getGroup("general");
				ConfigurationList classes = general.getList("classes");
				// Entry 0 of the transport class list maps the "sms" id used by user() to
				// TestTransport, so messages for that id are printed rather than sent.
				classes.setString(0, "id", "sms");
				classes.setString(0, "class", TestTransport.class.getName());
				classes.setString(0, "attribute", "mobile");
				classes.setString(0, "group", "smsusers");
				SwivelTransportManager.getInstance().reloadConfiguration(general);
				// Autoflush is on, so each println lands in the byte buffer as soon as it is
				// written, and the polling loop can see it.
				System.setOut(new PrintStream(bytes, true));

				SwivelData alice = user("alice", "+447700900001", EnumSet.of(SwivelData.Group.DUAL));
				SwivelData bob = user("bob", "+447700900002", EnumSet.of(SwivelData.Group.DUAL, SwivelData.Group.PINLESS));
				// Runs the transport manager once, which sends the messages that user() queued.
				SwivelTransportManager.getInstance().execute(null);
				// Splitting on "Send:" gives at least three parts once two messages have been
				// printed, so the loop stops as soon as both users' messages are out. At most 200
				// waits of 100 ms gives about 20 seconds.
				for (int i = 0; i < 200 && bytes.toString().split("Send:").length < 3; i++)
					{
						Thread.sleep(100);
					}
				String sent = bytes.toString();
				// Transport string 0 is read back after sending, so the assertions compare against
				// what was actually stored for each user.
				String string = alice.getTransportString(0);
				String code = bob.getTransportString(0);
				alice.close();
				bob.close();
				// DUAL alone gives a 10-character security string under the fixed first line
				// "1234567890". PINLESS gives a 6-character one-time code with no such line. The
				// captured output is the failure message, so a mismatch shows what was sent.
				assertTrue(sent, string.length() == 10 && sent.contains("Send: +447700900001, PINsafe Security String Message 1\r\n1234567890\r\n" + string + "\r\n, false"));
				assertTrue(sent, code.length() == 6 && sent.contains("Send: +447700900002, PINsafe One Time Code Message 1\r\n" + code + "\r\n, false"));
			}
		finally
			{
				// Restores the real standard output before stopping the listener, so later output,
				// and any failure, is not swallowed by the buffer.
				System.setOut(out);
				listener.stop();
			}
	}
}
