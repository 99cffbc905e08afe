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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The appenders the start creates write the XML log file and send syslog lines.
 */
public class PINsafeLogManagerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void infoGoesToTheXmlLogAndToSyslogOverUdp() throws Exception
	{
		PINsafeListener listener = new PINsafeListener();
		listener.start(folder.getRoot().getPath());
		try (DatagramSocket syslog = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
			{
				syslog.setSoTimeout(10000);
				ConfigurationGroup group = ConfigurationStore.getSection("logging").getGroup("syslog");
				group.setString("sysloghost", "127.0.0.1:" + syslog.getLocalPort());
				group.getChoice("sysloglevel").setValue("INFO");
				PINsafeLogManager.getInstance().reloadConfiguration(group);

				PINsafeLogger.getLogger(PINsafeLogManagerTest.class).info("LOG_TEST_LINE", "alice");

				DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
				syslog.receive(packet);
				// facility LOCAL0 (16) * 8 + severity informational (6)
				assertEquals("<134>PINsafe[main]: INFO   - LOG_TEST_LINE, alice", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
			}
		finally
			{
				listener.stop();
			}
		String xml = new String(Files.readAllBytes(new File(folder.getRoot(), "WEB-INF/logs/pinsafe.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("level=\"INFO\"") && xml.contains("<log4j:message><![CDATA[LOG_TEST_LINE, alice]]></log4j:message>"));
	}
}
