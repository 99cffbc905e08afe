/*
 * Checks authentications for users enrolled in a device database. A request is accepted only when
 * one of the user's linked devices has recently authenticated and still meets the configured
 * source, device and session rules. The constructor registers settings and, on first run, creates
 * the USERS and USERDEVICES tables in an embedded Derby database; every other database method
 * opens its own JDBC connection to it. setUsers reconciles enrolment, and processData combines the
 * stored user-device links with device state from DeviceDatabase to decide each request.
 */
package com.dalrevel.thirdParty;

import com.pelnotor.pid.Device;
import com.pelnotor.pid.DeviceDatabase;
import com.pelnotor.pid.LicenseStore;
import com.pelnotor.pid.PolicyChecker;
import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashSet;

public class PositiveID implements SwivelThirdParty {
    private ConfigurationGroup configGroup;
    private LicenseStore ls;

    private static final String JDBC_URL = "jdbc:derby:pid";
    private static final PINsafeLogger logger = PINsafeLogger.getLogger(PositiveID.class);

    public PositiveID() {
        logger.debugEntering();
        configGroup = ConfigurationStore.getSection("positiveid").getGroup("session");
        // processData multiplies the timeout by 1000 to get milliseconds, so it is in seconds; the
        // default 120 gives a two-minute window, and the lower bound is 1.
        configGroup.registerLong("timeout", 120, 1, Long.MAX_VALUE);
        // checksessionstart chooses which action is checked: when true, session starts are checked
        // and logins pass; when false, the reverse.
        configGroup.registerBoolean("checksessionstart", false);
        configGroup.registerBoolean("sourcematch", false);
        configGroup.registerBoolean("devicematch", false);
        configGroup.registerBoolean("sessionmatch", false);
        ls = LicenseStore.getInstance();
        PolicyChecker.getInstance();
        try {
            DeviceDatabase.getInstance();
            logger.info("LOG_DEVICE_DATABASE_STARTED");
        } catch(Exception e) {
            logger.error("LOG_DEVICE_DATABASE_FAILED", e);
        }
        Connection conn = null;
        Statement stat = null;
        try {
            // Only this connection supplies the boot password; later methods use the bare URL and
            // rely on the database having been booted here.
            conn = DriverManager.getConnection(JDBC_URL + ";bootPassword=" + DeviceDatabase.BOOT_PASSWORD);
            stat = conn.createStatement();

            ResultSet rs = stat.executeQuery("SELECT COUNT(*) FROM SYS.SYSTABLES WHERE TABLENAME = 'USERS'");
            // Creates the tables only when SYS.SYSTABLES shows no USERS table; USERDEVICES
            // references a DEVICES table, which must already exist for the second statement to
            // succeed.
            if(!rs.next() || !(rs.getInt(1) == 1)) {
                stat.execute("CREATE TABLE USERS (USERID INT NOT NULL GENERATED ALWAYS AS IDENTITY CONSTRAINT USERS_PK PRIMARY KEY, USERNAME VARCHAR(128) NOT NULL CONSTRAINT USERNAME_UQ UNIQUE)");
                // Because of the cascading deletes, removing a USERS row also removes its device
                // links, and setUsers depends on this.
                stat.execute("CREATE TABLE USERDEVICES (USERID INT NOT NULL CONSTRAINT USERDEVICES_USER_FK REFERENCES USERS ON DELETE CASCADE ON UPDATE RESTRICT, " +
                		                              "DEVICEID INT NOT NULL CONSTRAINT USERDEVICES_DEVICE_FK REFERENCES DEVICES ON DELETE CASCADE ON UPDATE RESTRICT, " +
                		                              "CONSTRAINT USERDEVICES_PK PRIMARY KEY (USERID, DEVICEID) )");
            }
            rs.close();
        } catch(SQLException se) {
            logger.error("LOG_DEVICEDATABASE_EXCEPTION", se);
        } finally {
            try {
                conn.close();
            } catch(Exception e) {;}
        }
        logger.debugLeaving();
    }

    /**
     * Returns an empty set if the query fails, since errors are only logged.
     */
    public HashSet<String> getUsers() {
        HashSet<String> users = new HashSet<String>();
        logger.debugEntering();
        Connection conn = null;
        PreparedStatement stat = null;
        try {
            conn = DriverManager.getConnection(JDBC_URL);
            stat = conn.prepareStatement("SELECT USERNAME FROM USERS");
            ResultSet rs = stat.executeQuery();
            while(rs.next()) {
                users.add(rs.getString(1));
            }
            rs.close();
        } catch(SQLException se) {
            logger.error("LOG_DEVICEDATABASE_EXCEPTION", se);
        } finally {
            try {
                stat.close();
                conn.close();
            } catch(Exception e) {;}
        }
        logger.debugLeaving(users);
        return users;
    }

    public boolean containsUser(String username) {
        boolean result = false;
        logger.debugEntering(username);

        Connection conn = null;
        PreparedStatement stat = null;
        try {
            conn = DriverManager.getConnection(JDBC_URL);
            stat = conn.prepareStatement("SELECT COUNT(*) FROM USERS WHERE USERNAME = ?");
            stat.setString(1, username);
            ResultSet rs = stat.executeQuery();
            // USERNAME is unique, so the count is 0 or 1; a query error also yields false.
            if(rs.next() && rs.getInt(1) == 1) {
                result = true;
            }
            rs.close();
        } catch(SQLException se) {
            logger.error("LOG_DEVICEDATABASE_EXCEPTION", se);
            result = false;
        } finally {
            try {
                stat.close();
                conn.close();
            } catch(Exception e) {;}
        }
        logger.debugLeaving(result);
        return result;
    }

    public boolean associateUser(String username, int id) {
        boolean result = false;
        logger.debugEntering(username, id);
        Connection conn = null;
        PreparedStatement stat = null;
        try {
            conn = DriverManager.getConnection(JDBC_URL);
            // The sub-select resolves the username to its USERID. An unknown username yields NULL
            // for a NOT NULL column, and a duplicate pair breaks the primary key; either failure
            // is logged and returns false.
            stat = conn.prepareStatement("INSERT INTO USERDEVICES (USERID, DEVICEID) VALUES ((SELECT USERID FROM USERS WHERE USERNAME = ?), ?)");
            stat.setString(1, username);
            stat.setInt(2, id);
            int count = stat.executeUpdate();
            if(count == 1) {
                result = true;
            }
        } catch(SQLException se) {
            logger.error("LOG_DEVICEDATABASE_EXCEPTION", se);
        } finally {
            try {
                stat.close();
                conn.close();
            } catch(Exception e) {;}
        }
        logger.debugLeaving(result);
        return result;
    }

    public HashSet<Integer> getDeviceIDs(String username) {
        HashSet<Integer> ids = new HashSet<Integer>();
        logger.debugEntering(username);
        Connection conn = null;
        PreparedStatement stat = null;
        try {
            conn = DriverManager.getConnection(JDBC_URL);
            // Joins the link table to USERS by ID; an unknown user or a failed query gives an
            // empty set.
            stat = conn.prepareStatement("SELECT DEVICEID FROM USERDEVICES, USERS WHERE USERDEVICES.USERID = USERS.USERID AND USERNAME = ?");
            stat.setString(1, username);
            ResultSet rs = stat.executeQuery();
            while(rs.next()) {
                ids.add(rs.getInt(1));
            }
            rs.close();
        } catch(SQLException se) {
            logger.error("LOG_DEVICEDATABASE_EXCEPTION", se);
        } finally {
            try {
                stat.close();
                conn.close();
            } catch(Exception e) {;}
        }
        logger.debugLeaving(ids);
        return ids;
    }

    public void disassociateUser(String username, int deviceID) {
        logger.debugEntering(username, deviceID);

        Connection conn = null;
        PreparedStatement stat = null;
        try {
            conn = DriverManager.getConnection(JDBC_URL);
            // Deletes at most one row, since (USERID, DEVICEID) is the primary key; SQL errors are
            // discarded without logging.
            stat = conn.prepareStatement("DELETE FROM USERDEVICES WHERE USERID = (SELECT USERID FROM USERS WHERE USERNAME = ?) AND DEVICEID = ?");
            stat.setString(1, username);
            stat.setInt(2, deviceID);
            stat.executeUpdate();
        } catch(SQLException e1) {
        } finally {
            try {
                stat.close();
                conn.close();
            } catch(Exception e) {;}
        }
        logger.debugLeaving();
    }
    
    /**
     * Decides in this order: unenrolled users, enrolled users asking for security strings, the
     * action not selected for checking, then the source, device and session rules, device
     * ownership, and finally the device's last authentication. Each early exit returns its own
     * result, and only the final success clears device state.
     */
    public SwivelThirdPartyResult processData(String source, String username, Auth.Action action, String data) {
        SwivelThirdPartyResult result = null;
        logger.debugEntering(source, username, action, data);
        
        // A user absent from USERS passes only when no device data was sent; sending data for an
        // unenrolled user fails.
        if(!containsUser(username)) {
            if(data == null) {
                result = new SwivelThirdPartyResult(true, "");
            } else {
                result = new SwivelThirdPartyResult(false, "");
            }
            logger.debugLeaving(result);
            return result;
        } else {
            if(action == Auth.Action.SECURITYSTRINGS) {
                result = new SwivelThirdPartyResult(true, "");
                logger.debugLeaving(result);
                return result;
            }
        }
        // checks from here on - user data set, authenticating
        long sessionTimeout = configGroup.getLong("timeout");
        boolean checkOnSessionStart = configGroup.getBoolean("checksessionstart");
        boolean requireSourceMatch = configGroup.getBoolean("sourcematch");
        boolean requireDeviceMatch = configGroup.getBoolean("devicematch");
        boolean requireSessionMatch = configGroup.getBoolean("sessionmatch");
        // The action not chosen by checksessionstart passes unchecked; actions other than LOGIN
        // and SESSIONSTART are checked in either mode.
        if(checkOnSessionStart && action == Auth.Action.LOGIN ||
           !checkOnSessionStart && action == Auth.Action.SESSIONSTART) {
            result = new SwivelThirdPartyResult(true, "");
            logger.debugLeaving(result);
            return result;
        }
        if(requireSourceMatch && (source == null || source.length() == 0)) {
            result = new SwivelThirdPartyResult(false, "");
            logger.debugLeaving(result);
            return result;
        }
        int deviceID = -1;
        String sessionID = "";
        // Offsets 10 and 11 skip the opening tags <DeviceID> and <SessionID>. Example: data
        // <DeviceID>42</DeviceID><SessionID>s1</SessionID> gives deviceID 42 and sessionID s1,
        // while a non-numeric device value leaves -1.
        if(data != null && data.length() > 0) {
            int deviceStart = data.indexOf("<DeviceID>");
            int deviceEnd = data.indexOf("</DeviceID>");
            if(deviceStart >= 0 && deviceEnd > 0) {
                try {
                    deviceID = Integer.valueOf(data.substring(deviceStart + 10, deviceEnd));
                } catch(Exception e) {
                }
            }
            int sessionStart = data.indexOf("<SessionID>");
            int sessionEnd = data.indexOf("</SessionID>");
            if(sessionStart >= 0 && sessionEnd > 0) {
                sessionID = data.substring(sessionStart + 11, sessionEnd);
            }
        }
        // With devicematch set, a missing or unparsable device ID fails; with sessionmatch set, an
        // empty session ID fails.
        if(requireDeviceMatch && deviceID == -1) {
            result = new SwivelThirdPartyResult(false, "");
            logger.debugLeaving(result);
            return result;
        }
        if(requireSessionMatch && sessionID.length() == 0) {
            result = new SwivelThirdPartyResult(false, "");
            logger.debugLeaving(result);
            return result;
        }
        // check for device/user associations
        HashSet<Integer> deviceIDs = getDeviceIDs(username);
        // A user with no linked devices always fails.
        if(deviceIDs == null || deviceIDs.size() == 0) {
            result = new SwivelThirdPartyResult(false, "");
            logger.debugLeaving(result);
            return result;
        }
        // find the most recently used device for this user (if already assigned)
        Device device = null;
        // Without a device ID, this picks the linked device with the latest last-authentication
        // time; because the comparison is strictly greater-than, a device whose time is 0 is never
        // chosen.
        if(deviceID == -1) {
            long time = 0L;
            for(int id : deviceIDs) {
                Device d = DeviceDatabase.getDevice(id);
                if(d != null && d.getLastAuthTime() > time) {
                    device = d;
                    time = d.getLastAuthTime();
                }
            }
        } else {
            // An explicit device ID must be one of the user's linked devices.
            if(!deviceIDs.contains(deviceID)) {
                result = new SwivelThirdPartyResult(false, "");
                logger.debugLeaving(result);
                return result;
            }
            device = DeviceDatabase.getDevice(deviceID);
        }
        // Passes only when the device exists, any session ID sent equals its last session ID, its
        // last authentication is within the timeout, and, if required, its last source equals this
        // source. Example: with timeout 120, an authentication at time T is accepted until T +
        // 120000 ms.
        if(device == null ||
           !(sessionID.length() <= 0 || device.getLastAuthSessionID().equals(sessionID)) ||
           !(device.getLastAuthTime() + 1000 * sessionTimeout >= System.currentTimeMillis()) ||
           !(!requireSourceMatch || device.getLastAuthSource().equals(source))) {
            result = new SwivelThirdPartyResult(false, "");
            logger.debugLeaving(result);
            return result;
        } else {
            // Resets the device's last authentication to time 0, so a repeat request relying on
            // the same authentication fails the timeout check.
            device.setLastAuth(0L, "", "");
            result = new SwivelThirdPartyResult(true, "");
            logger.debugLeaving(result);
            return result;
        }
    }

    /**
     * Synchronized so that overlapping reconciliations on this instance do not interleave. The
     * passed set is modified: names already in USERS are removed from it and whatever remains is
     * inserted, while stored names missing from it are deleted along with their devices. An empty
     * set deletes every user.
     */
    public synchronized void setUsers(HashSet<String> users) {
        logger.debugEntering(users);

        Connection conn = null;
        PreparedStatement deleteStat = null;
        PreparedStatement insertStat = null;
        try {
            conn = DriverManager.getConnection(JDBC_URL);
            deleteStat = conn.prepareStatement("DELETE FROM USERS WHERE USERNAME = ?");
            insertStat = conn.prepareStatement("INSERT INTO USERS (USERNAME) VALUES (?)");

            HashSet<String> currentUsers = getUsers();
            
            for(String user : currentUsers) {
                if(users.contains(user)) {
                    // user exists in current DB, no need to add, repeat for others
                    users.remove(user);
                } else {
                    // Device IDs are read before the delete because the cascade removes the link
                    // rows.
                    HashSet<Integer> userDevices = getDeviceIDs(user);
                    deleteStat.setString(1, user);
                    deleteStat.executeUpdate();
                    for(int deviceID : userDevices) {
                        DeviceDatabase.removeDevice(deviceID);
                    }
                }
            }
            // add 
            for(String user : users) {
                insertStat.setString(1, user);
                insertStat.executeUpdate();
            }
        } catch(SQLException se) {
            logger.error("LOG_DEVICEDATABASE_EXCEPTION", se);
        } finally {
            try {
                deleteStat.close();
                insertStat.close();
                conn.close();
            } catch(Exception e) {;}
        }
        logger.debugLeaving();
    }

    public void checkLicense(String licenseKey) {
        logger.debugEntering(licenseKey);
        // An empty key only logs a warning. Otherwise the key is decoded, and if it is valid the
        // client name, user limit and expiry are logged, with the expiry formatted as weekday,
        // month, day and year.
        if(licenseKey.length() > 0) {
            ls.decodeLicense(licenseKey);
            if(ls.isValid()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd yyyy");
                logger.info("LOG_POSITIVEID_LICENSE_VALID", ls.getClientName(), String.valueOf(ls.getMaxUsers()), dateFormat.format(ls.getExpiryDate()));
            } else {
                logger.error("LOG_POSITIVEID_LICENSE_INVALID");
            }
        } else {
            logger.warn("LOG_POSITIVEID_LICENSE_NOTFOUND");
        }
        logger.debugLeaving();
    }
}
