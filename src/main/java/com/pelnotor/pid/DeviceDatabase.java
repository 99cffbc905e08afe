/*
 * Keeps devices, their sub-devices and the sub-devices' attributes in three tables of an embedded,
 * encrypted Derby database, and exposes static helpers that each open and close their own
 * DriverManager connection. getInstance must run first, because only it connects with create=true
 * and creates the tables; the other methods connect to an existing database. SQL errors inside the
 * helpers are logged and swallowed, so callers see null or nothing at all. Device objects call the
 * package-private setters to write their changes through.
 */
package com.pelnotor.pid;

import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.utility.Utility;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * The PositiveID devices: the encrypted embedded Derby database "pid" in Derby's home (the
 * user database's folder, set by SwivelDatabase.open()). The third party PositiveID keeps its
 * users and their devices in the same database.
 */
public class DeviceDatabase {

	/** The database's boot password; PositiveID opens the database with it too. */
	public static final String BOOT_PASSWORD = "pelnotor-pid-devices";

	/**
	 * Every connection names the embedded database pid, resolved against Derby's system home, and
	 * carries the boot password that unlocks the encrypted files.
	 */
	private static final String JDBC_URL = "jdbc:derby:pid;bootPassword=" + BOOT_PASSWORD;
	private static final int KEY_LENGTH = 12;
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(DeviceDatabase.class);

	/**
	 * Set only after the start in getInstance has succeeded; the object holds no state, since
	 * every operation is static.
	 */
	private static DeviceDatabase instance = null;

	private DeviceDatabase() {
	}

	/**
	 * Starts the database, creating it and its tables if they are missing.
	 * @return the device database
	 * @throws Exception if the database cannot be started
	 */
	public static synchronized DeviceDatabase getInstance() throws Exception {
		// create=true makes the database on first start and dataEncryption=true encrypts it at
		// creation; on an existing database Derby just boots it with the boot password.
		Connection conn = DriverManager.getConnection(JDBC_URL + ";create=true;dataEncryption=true");
		Statement stat = null;
		try {
			stat = conn.createStatement();
			// SYS.SYSTABLES stores unquoted names in upper case, so 'DEVICES' matches; only this
			// table is checked, and when it exists the other two are taken as present.
			ResultSet rs = stat.executeQuery("SELECT COUNT(*) FROM SYS.SYSTABLES WHERE TABLENAME = 'DEVICES'");
			if(!rs.next() || !(rs.getInt(1) == 1)) {
				// REGKEY is unique but nullable, so any number of registered devices can hold NULL
				// while pending keys stay distinct.
				stat.execute("CREATE TABLE DEVICES (DEVICEID INT NOT NULL GENERATED ALWAYS AS IDENTITY CONSTRAINT DEVICES_PK PRIMARY KEY, " +
				                                   "REGKEY VARCHAR(64) CONSTRAINT REGKEY_UQ UNIQUE, LASTAUTHTIME BIGINT NOT NULL DEFAULT 0, " +
				                                   "LASTAUTHSOURCE VARCHAR(256) NOT NULL DEFAULT '', LASTAUTHSESSIONID VARCHAR(256) NOT NULL DEFAULT '')");
				// ON DELETE CASCADE removes a device's sub-devices with it, and the attribute
				// table's own cascade removes their attributes in turn.
				stat.execute("CREATE TABLE SUBDEVICES (DEVICEID INT NOT NULL CONSTRAINT SUBDEVICES_DEVICE_FK REFERENCES DEVICES ON DELETE CASCADE, " +
				                                      "SUBDEVICEID VARCHAR(128) NOT NULL, SUBKEY VARCHAR(1024) NOT NULL, " +
				                                      "CONSTRAINT SUBDEVICES_PK PRIMARY KEY (DEVICEID, SUBDEVICEID))");
				stat.execute("CREATE TABLE SUBDEVICE_ATTRIBUTES (DEVICEID INT NOT NULL, SUBDEVICEID VARCHAR(128) NOT NULL, " +
				                                                "ATTRNAME VARCHAR(128) NOT NULL, ATTRVALUE VARCHAR(1024) NOT NULL, " +
				                                                "CONSTRAINT ATTRIBUTES_PK PRIMARY KEY (DEVICEID, SUBDEVICEID, ATTRNAME), " +
				                                                "CONSTRAINT ATTRIBUTES_SUBDEVICE_FK FOREIGN KEY (DEVICEID, SUBDEVICEID) REFERENCES SUBDEVICES ON DELETE CASCADE)");
			}
			rs.close();
		} finally {
			// Auto-commit is on here, so close does no rollback and the created tables remain.
			close(stat, conn);
		}
		if (instance==null) {
			instance = new DeviceDatabase();
		}
		return instance;
	}

	/**
	 * Adds a device with a new random registration key.
	 * @return the device, or null if the database fails
	 */
	public static Device addDevice() {
		logger.debugEntering();
		Device device = null;
		// Builds a 12-character key from random alphanumerics, well within REGKEY's 64 characters.
		StringBuffer key = new StringBuffer(KEY_LENGTH);
		for(int i=0; i<KEY_LENGTH; i++) {
			key.append(Utility.getRandomAlphaNumeric());
		}
		Connection conn = null;
		PreparedStatement stat = null;
		try {
			conn = DriverManager.getConnection(JDBC_URL);
			// RETURN_GENERATED_KEYS hands back the identity DEVICEID that Derby assigns.
			stat = conn.prepareStatement("INSERT INTO DEVICES (REGKEY) VALUES (?)", Statement.RETURN_GENERATED_KEYS);
			stat.setString(1, key.toString());
			stat.executeUpdate();
			ResultSet rs = stat.getGeneratedKeys();
			if(rs.next()) {
				// Last-auth values 0 and empty strings match the column defaults the insert left
				// in place.
				device = new Device(rs.getInt(1), key.toString(), 0L, "", "");
			}
			rs.close();
		} catch(SQLException se) {
			logger.error("LOG_DEVICEDATABASE_EXCEPTION", se);
		} finally {
			close(stat, conn);
		}
		logger.debugLeaving(device);
		return device;
	}

	/**
	 * @param id the device id
	 * @return the device, or null if there is none with this id
	 */
	public static Device getDevice(int id) {
		return findDevice("DEVICEID = ?", Integer.valueOf(id));
	}

	/**
	 * @param registrationKey the key a device has not yet registered with
	 * @return the device, or null if no unregistered device has this key
	 */
	public static Device getDevice(String registrationKey) {
		// Registered devices hold NULL in REGKEY, and NULL never equals a parameter, so only
		// unregistered devices can match.
		return findDevice("REGKEY = ?", registrationKey);
	}

	/**
	 * Removes a device with its sub-devices and its users' links to it.
	 * @param id the device id
	 */
	public static void removeDevice(int id) {
		logger.debugEntering(id);
		update("DELETE FROM DEVICES WHERE DEVICEID = ?", Integer.valueOf(id));
		logger.debugLeaving();
	}

	static void removeRegistrationKey(int id) {
		update("UPDATE DEVICES SET REGKEY = NULL WHERE DEVICEID = ?", Integer.valueOf(id));
	}

	static void setLastAuth(int id, long time, String source, String sessionID) {
		update("UPDATE DEVICES SET LASTAUTHTIME = ?, LASTAUTHSOURCE = ?, LASTAUTHSESSIONID = ? WHERE DEVICEID = ?",
				Long.valueOf(time), source, sessionID, Integer.valueOf(id));
	}

	/**
	 * Loads each sub-device of the device together with its attributes, which a second prepared
	 * statement fetches per sub-device row.
	 */
	static Hashtable<String, SubDevice> getSubDevices(int id) {
		logger.debugEntering(id);
		Hashtable<String, SubDevice> subDevices = null;
		Connection conn = null;
		PreparedStatement stat = null;
		PreparedStatement attrStat = null;
		try {
			conn = DriverManager.getConnection(JDBC_URL);
			stat = conn.prepareStatement("SELECT SUBDEVICEID, SUBKEY FROM SUBDEVICES WHERE DEVICEID = ?");
			attrStat = conn.prepareStatement("SELECT ATTRNAME, ATTRVALUE FROM SUBDEVICE_ATTRIBUTES WHERE DEVICEID = ? AND SUBDEVICEID = ?");
			stat.setInt(1, id);
			ResultSet rs = stat.executeQuery();
			while(rs.next()) {
				String subDeviceID = rs.getString(1);
				Hashtable<String, String> attributes = new Hashtable<String, String>();
				attrStat.setInt(1, id);
				attrStat.setString(2, subDeviceID);
				ResultSet attrs = attrStat.executeQuery();
				while(attrs.next()) {
					attributes.put(attrs.getString(1), attrs.getString(2));
				}
				attrs.close();
				// The map is created only for the first row, so a device without sub-devices
				// returns null, the same as a failed read.
				if(subDevices==null) {
					subDevices = new Hashtable<String, SubDevice>();
				}
				subDevices.put(subDeviceID, new SubDevice(subDeviceID, rs.getString(2), attributes));
			}
			rs.close();
		} catch(SQLException se) {
			logger.error("LOG_DEVICEDATABASE_EXCEPTION", se);
			// Any partly filled map is dropped so that a failure never returns an incomplete set.
			subDevices = null;
		} finally {
			close(attrStat, null);
			close(stat, conn);
		}
		logger.debugLeaving(subDevices);
		return subDevices;
	}

	static void setSubDevices(int id, Hashtable<String, SubDevice> subDevices) {
		logger.debugEntering(id, subDevices);
		Connection conn = null;
		PreparedStatement stat = null;
		PreparedStatement attrStat = null;
		try {
			conn = DriverManager.getConnection(JDBC_URL);
			// With auto-commit off, the delete and all inserts form one transaction.
			conn.setAutoCommit(false);
			stat = conn.prepareStatement("DELETE FROM SUBDEVICES WHERE DEVICEID = ?");
			stat.setInt(1, id);
			// Cascading from SUBDEVICES, this also clears the device's old attribute rows.
			stat.executeUpdate();
			stat.close();
			stat = conn.prepareStatement("INSERT INTO SUBDEVICES (DEVICEID, SUBDEVICEID, SUBKEY) VALUES (?, ?, ?)");
			attrStat = conn.prepareStatement("INSERT INTO SUBDEVICE_ATTRIBUTES (DEVICEID, SUBDEVICEID, ATTRNAME, ATTRVALUE) VALUES (?, ?, ?, ?)");
			// Only the values are stored, each under its own getID; two values with the same ID
			// violate the primary key, the insert fails and the transaction is rolled back.
			for(SubDevice subDevice : subDevices.values()) {
				stat.setInt(1, id);
				stat.setString(2, subDevice.getID());
				stat.setString(3, subDevice.getKey());
				stat.executeUpdate();
				// A sub-device with null attributes gets no attribute rows.
				if(subDevice.getAttributes()!=null) {
					for(String name : subDevice.getAttributes().keySet()) {
						attrStat.setInt(1, id);
						attrStat.setString(2, subDevice.getID());
						attrStat.setString(3, name);
						attrStat.setString(4, subDevice.getAttributes().get(name));
						attrStat.executeUpdate();
					}
				}
			}
			// If anything fails before this commit, close rolls the transaction back, so the old
			// sub-devices stay.
			conn.commit();
		} catch(SQLException se) {
			logger.error("LOG_DEVICEDATABASE_EXCEPTION", se);
		} finally {
			close(attrStat, null);
			close(stat, conn);
		}
		logger.debugLeaving();
	}

	private static Device findDevice(String condition, Object value) {
		logger.debugEntering(condition, value);
		Device device = null;
		Connection conn = null;
		PreparedStatement stat = null;
		try {
			// A null value returns null without opening a connection.
			if(value!=null) {
				conn = DriverManager.getConnection(JDBC_URL);
				stat = conn.prepareStatement("SELECT DEVICEID, REGKEY, LASTAUTHTIME, LASTAUTHSOURCE, LASTAUTHSESSIONID FROM DEVICES WHERE " + condition);
				stat.setObject(1, value);
				ResultSet rs = stat.executeQuery();
				// Only the first row is read; DEVICEID and REGKEY are both unique, so at most one
				// row matches.
				if(rs.next()) {
					device = new Device(rs.getInt(1), rs.getString(2), rs.getLong(3), rs.getString(4), rs.getString(5));
				}
				rs.close();
			}
		} catch(SQLException se) {
			logger.error("LOG_DEVICEDATABASE_EXCEPTION", se);
		} finally {
			close(stat, conn);
		}
		logger.debugLeaving(device);
		return device;
	}

	/**
	 * Binds params in order to the placeholders 1, 2, …; for setLastAuth, time, source, sessionID
	 * and id go to 1 through 4. Failures are only logged, so callers cannot tell.
	 */
	private static void update(String sql, Object... params) {
		Connection conn = null;
		PreparedStatement stat = null;
		try {
			conn = DriverManager.getConnection(JDBC_URL);
			stat = conn.prepareStatement(sql);
			for(int i=0; i<params.length; i++) {
				stat.setObject(i + 1, params[i]);
			}
			stat.executeUpdate();
		} catch(SQLException se) {
			logger.error("LOG_DEVICEDATABASE_EXCEPTION", se);
		} finally {
			close(stat, conn);
		}
	}

	/**
	 * Each close step has its own try, so a failing statement close still closes the connection.
	 */
	private static void close(Statement stat, Connection conn) {
		try {
			if(stat!=null) stat.close();
		} catch(Exception e) {;}
		try {
			if(conn!=null) {
				// Discards uncommitted work when auto-commit is off, as after a failed
				// setSubDevices; after a commit nothing is left to undo.
				if(!conn.getAutoCommit()) conn.rollback();
				conn.close();
			}
		} catch(Exception e) {;}
	}

}
