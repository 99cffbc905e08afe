/*
 * Checks DeviceDatabase from end to end: a device added with a registration key is found by key or
 * by ID, stores sub-devices and last-authentication data, loses its key and is removed. It also
 * checks that PositiveID removes a user's devices when that user leaves its user set. The user
 * database is opened before DeviceDatabase.getInstance, and both tests share it.
 */
package com.pelnotor.pid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.PathStore;
import com.dalrevel.thirdParty.PositiveID;
import com.dalrevel.user.SwivelDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PositiveID devices in the encrypted Derby database "pid", beside the user database.
 */
public class DeviceDatabaseTest {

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

	@Test
	public void devicesRegisterAuthenticateAndGo() {
		Device added = DeviceDatabase.addDevice();
		String key = added.getRegistrationKey();
		assertEquals(added.getID(), DeviceDatabase.getDevice(key).getID());
		// A device found by ID before registration has null sub-devices, not an empty table.
		assertNull("unregistered", DeviceDatabase.getDevice(added.getID()).getSubDevices());

		Hashtable<String, String> attributes = new Hashtable<String, String>();
		// The serial number holds a space and markup characters, so the stored attributes must
		// come back unchanged despite them.
		attributes.put("SerialNumber", "X1 <2>");
		Hashtable<String, SubDevice> subDevices = new Hashtable<String, SubDevice>();
		subDevices.put("BIOS_0", new SubDevice("BIOS_0", "k0", attributes));
		subDevices.put("Keyboard_0", new SubDevice("Keyboard_0", "k1", new Hashtable<String, String>()));
		Device device = DeviceDatabase.getDevice(key);
		device.setSubDevices(subDevices);
		// No save call follows these setters, yet the values are read back from a fresh getDevice
		// below; once the key is removed, looking it up gives null.
		device.removeRegistrationKey();
		device.setLastAuth(1234L, "127.0.0.1", "s1");

		assertNull(DeviceDatabase.getDevice(key));
		device = DeviceDatabase.getDevice(added.getID());
		assertNull(device.getRegistrationKey());
		Hashtable<String, SubDevice> stored = device.getSubDevices();
		assertEquals(subDevices.keySet(), stored.keySet());
		assertEquals("k0", stored.get("BIOS_0").getKey());
		assertEquals(attributes, stored.get("BIOS_0").getAttributes());
		assertEquals(1234L, device.getLastAuthTime());
		assertEquals("127.0.0.1", device.getLastAuthSource());
		assertEquals("s1", device.getLastAuthSessionID());

		DeviceDatabase.removeDevice(added.getID());
		assertNull(DeviceDatabase.getDevice(added.getID()));
	}

	@Test
	public void positiveIDKeepsUsersDevicesInTheSameDatabase() {
		PositiveID pid = new PositiveID();
		pid.setUsers(new HashSet<String>(Arrays.asList("alice")));
		Device device = DeviceDatabase.addDevice();
		assertTrue(pid.associateUser("alice", device.getID()));
		assertEquals(new HashSet<Integer>(Arrays.asList(device.getID())), pid.getDeviceIDs("alice"));

		// a user who leaves takes the devices along
		pid.setUsers(new HashSet<String>());
		assertNull(DeviceDatabase.getDevice(device.getID()));
	}
}
