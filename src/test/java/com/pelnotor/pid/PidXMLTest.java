/*
 * Calls PidXML.doPost directly with java.lang.reflect.Proxy implementations of the servlet request
 * and response, feeding it URL-encoded PIDRequest XML and reading back its XML reply. The tests
 * register devices created in DeviceDatabase and authenticate them with their sub-device keys.
 * They check the Result, DeviceID, SessionID and Error elements with a regular expression.
 */
package com.pelnotor.pid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.PathStore;
import com.dalrevel.user.SwivelDatabase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Devices registering and authenticating through PidXML, with PIDRequests posted URL-encoded as
 * the servlet expects.
 */
public class PidXMLTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		PathStore.getInstance().loadPaths(folder.getRoot().getPath());
		new File(folder.getRoot(), "WEB-INF/conf").mkdirs();
		ConfigurationStore.getInstance().loadParameters();
		assertTrue(SwivelDatabase.open());
		DeviceDatabase.getInstance();
	}

	@AfterClass
	public static void close() {
		SwivelDatabase.close();
	}

	private static String post(String xml) throws Exception {
		return send(xml, false, false);
	}

	// A POST of the URL-encoded request (of unknown length when chunked), or a GET with it in the parameter xml
	private static String send(final String xml, final boolean get, final boolean chunked) throws Exception {
		// URL encoding as UTF-8 turns spaces into plus signs and a plus into %2B, so the servlet
		// has to decode the body before parsing it.
		final byte[] body = URLEncoder.encode(xml, "UTF8").getBytes("UTF8");
		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		final StringWriter out = new StringWriter();
		// Only these request methods answer, and all others return null. A proxy may return null
		// only for object return types, so any primitive-returning method other than
		// getContentLength would throw NullPointerException if the servlet called it. For a GET
		// the query string holds the encoded form and getParameter the decoded one.
		InvocationHandler request = (proxy, method, args) -> {
			switch (method.getName()) {
			// -1 is the servlet API's value for an unknown length, which a chunked request has.
			case "getContentLength": return chunked ? -1 : body.length;
			case "getRemoteAddr": return "127.0.0.1";
			case "getQueryString": return get ? "xml=" + new String(body, "UTF8") : null;
			case "getParameter": return get ? xml : null;
			case "getInputStream": return new ServletInputStream() {
				public int read() {
					return in.read();
				}
			};
			default: return null;
			}
		};
		// PrintWriter over a Writer adds no buffer of its own, so out holds everything written
		// even if the servlet never flushes.
		InvocationHandler response = (proxy, method, args) -> method.getName().equals("getWriter") ? new PrintWriter(out) : null;
		new PidXML().doPost((HttpServletRequest)Proxy.newProxyInstance(PidXMLTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class }, request),
		                    (HttpServletResponse)Proxy.newProxyInstance(PidXMLTest.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class }, response));
		return out.toString();
	}

	/**
	 * Builds a request with two sub-devices in which only the BIOS key varies; the serial number
	 * X1 + 2 checks that a plus sign and spaces survive the URL encoding.
	 */
	private static String request(String action, String idElement, String biosKey) {
		return "<?xml version=\"1.0\" ?><PIDRequest><Action>" + action + "</Action>" + idElement + "<SubDevices>" +
		       "<SubDevice><ID>BIOS_0</ID><Key>" + biosKey + "</Key><Attribute><Name>SerialNumber</Name><Value>X1 + 2</Value></Attribute></SubDevice>" +
		       "<SubDevice><ID>Network_Adapter_0</ID><Key>00:11:22:33:44:55</Key></SubDevice>" +
		       "</SubDevices></PIDRequest>";
	}

	private static String element(String xml, String name) {
		// The greedy group runs from the first opening tag to the last closing one and cannot
		// cross a line break, so it suits replies with one such element on one line; null means
		// the element is absent.
		Matcher m = Pattern.compile("<" + name + ">(.*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void registeredDeviceAuthenticatesOnlyWithItsHardware() throws Exception {
		String key = DeviceDatabase.addDevice().getRegistrationKey();
		String registered = post(request("register", "<RegistrationKey>" + key + "</RegistrationKey>", "bios/key+1"));
		assertEquals(registered, "PASS", element(registered, "Result"));
		String deviceID = element(registered, "DeviceID");
		assertEquals("X1 + 2", DeviceDatabase.getDevice(Integer.parseInt(deviceID)).getSubDevices().get("BIOS_0").getAttributes().get("SerialNumber"));

		String authenticated = post(request("authenticate", "<DeviceID>" + deviceID + "</DeviceID>", "bios/key+1"));
		assertEquals(authenticated, "PASS", element(authenticated, "Result"));
		Device device = DeviceDatabase.getDevice(Integer.parseInt(deviceID));
		assertEquals(element(authenticated, "SessionID"), device.getLastAuthSessionID());
		assertEquals("127.0.0.1", device.getLastAuthSource());
		// The same request sent as a GET in the parameter xml authenticates too.
		assertEquals("PASS", element(send(request("authenticate", "<DeviceID>" + deviceID + "</DeviceID>", "bios/key+1"), true, false), "Result"));

		// the BIOS must match by default
		assertEquals("FAIL", element(post(request("authenticate", "<DeviceID>" + deviceID + "</DeviceID>", "other")), "Result"));
	}

	@Test
	public void unknownOrUsedKeysAndBadRequestsAreRefused() throws Exception {
		String refused = post(request("register", "<RegistrationKey>nosuchkey</RegistrationKey>", "k"));
		assertEquals("FAIL", element(refused, "Result"));
		assertEquals(null, element(refused, "DeviceID"));

		String key = DeviceDatabase.addDevice().getRegistrationKey();
		assertEquals("PASS", element(post(request("register", "<RegistrationKey>" + key + "</RegistrationKey>", "k")), "Result"));
		// A key works once: registering with it a second time fails.
		assertEquals("FAIL", element(post(request("register", "<RegistrationKey>" + key + "</RegistrationKey>", "k")), "Result"));

		assertEquals("PID_ERROR_XML", element(post("<PIDRequest><Action>register"), "Error"));
		assertEquals("PID_ERROR_ACTION", element(post(request("unregister", "", "k")), "Error"));
		// Although k is not an issued key, the reply names the missing sub-device ID rather than
		// the key.
		assertEquals("PID_ERROR_NO_SUBDEVICE_ID", element(post(request("register", "<RegistrationKey>k</RegistrationKey>", "k").replace("<ID>BIOS_0</ID>", "")), "Error"));
	}

	@Test
	public void requestOfUnknownLengthIsRead() throws Exception {
		String key = DeviceDatabase.addDevice().getRegistrationKey();
		// chunked makes getContentLength return -1, so the body has to be read to the end of the
		// stream.
		String registered = send(request("register", "<RegistrationKey>" + key + "</RegistrationKey>", "k"), false, true);
		assertEquals(registered, "PASS", element(registered, "Result"));
	}
}
