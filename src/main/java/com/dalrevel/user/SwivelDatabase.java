package com.dalrevel.user;

import com.dalrevel.config.PathStore;
import com.dalrevel.logging.PINsafeLogger;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The PINsafe user database: an embedded Derby database in the folder PathStore "DatabasePath"
 * (which is also Derby's home, so the PositiveID database "pid" lies beside it).
 * <p>
 * {@link #open()} starts Derby and creates the tables when they are missing, {@link #close()}
 * stops Derby. Each {@link SwivelData} returned gets its own connection, which its close()
 * releases. The sets of user names are sorted by name, ignoring case; they and the counts read
 * null and -1 when the database fails.
 */
public class SwivelDatabase {

	private static final PINsafeLogger logger = PINsafeLogger
			.getLogger(SwivelDatabase.class);

	private static final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

	private static final String JDBC_URL = "jdbc:derby:pinsafe";

	/** The tables SwivelData reads and writes; every row of a user goes with the user. */
	private static final String[] SCHEMA = {
			"CREATE TABLE USERS (USERID INT NOT NULL GENERATED ALWAYS AS IDENTITY CONSTRAINT USERS_PK PRIMARY KEY, "
					+ "USERNAME VARCHAR(256) NOT NULL CONSTRAINT USERNAME_UQ UNIQUE, REPOSNAME VARCHAR(1024), "
					+ "PASSWORD VARCHAR(256), PIN VARCHAR(256), LOCK_COUNT INT NOT NULL DEFAULT 0, "
					+ "RESET_COUNT INT NOT NULL DEFAULT 0, MSG_COUNT INT NOT NULL DEFAULT 0)",
			"CREATE TABLE USER_GROUP (USER_ID INT NOT NULL REFERENCES USERS ON DELETE CASCADE, "
					+ "GROUP_NAME VARCHAR(256) NOT NULL, PRIMARY KEY (USER_ID, GROUP_NAME))",
			"CREATE TABLE ALERT (USERID INT NOT NULL PRIMARY KEY REFERENCES USERS ON DELETE CASCADE, "
					+ "TRANSPORTID VARCHAR(256), DESTINATION VARCHAR(1024))",
			"CREATE TABLE TRANSPORT (USERID INT NOT NULL PRIMARY KEY REFERENCES USERS ON DELETE CASCADE, "
					+ "TRANSPORTID VARCHAR(256), DESTINATION VARCHAR(1024))",
			"CREATE TABLE MEMBERSHIP (USERID INT NOT NULL REFERENCES USERS ON DELETE CASCADE, "
					+ "GROUPID INT NOT NULL, PRIMARY KEY (USERID, GROUPID))",
			"CREATE TABLE POLICY_FLAGS (USERID INT NOT NULL REFERENCES USERS ON DELETE CASCADE, "
					+ "TYPE SMALLINT NOT NULL, VALUE BOOLEAN NOT NULL, PRIMARY KEY (USERID, TYPE))",
			"CREATE TABLE TIMESTAMPS (USERID INT NOT NULL REFERENCES USERS ON DELETE CASCADE, "
					+ "TYPE SMALLINT NOT NULL, TIME TIMESTAMP NOT NULL, PRIMARY KEY (USERID, TYPE))",
			"CREATE TABLE TOKEN_STRINGS (USERID INT NOT NULL REFERENCES USERS ON DELETE CASCADE, "
					+ "STRING VARCHAR(64) NOT NULL, INDEX SMALLINT NOT NULL, PRIMARY KEY (USERID, INDEX))",
			"CREATE TABLE TRANS_STRINGS (USERID INT NOT NULL REFERENCES USERS ON DELETE CASCADE, "
					+ "STRING VARCHAR(64) NOT NULL, INDEX SMALLINT NOT NULL, PRIMARY KEY (USERID, INDEX))" };

	private static final String SELECT_MEMBERS = "SELECT USERNAME FROM USERS, MEMBERSHIP "
			+ "WHERE USERS.USERID = MEMBERSHIP.USERID AND GROUPID = ? ORDER BY LOWER(USERNAME)";

	private static final String SELECT_FLAGGED = "SELECT USERNAME FROM USERS, POLICY_FLAGS "
			+ "WHERE USERS.USERID = POLICY_FLAGS.USERID AND TYPE = ? AND VALUE = TRUE ORDER BY LOWER(USERNAME)";

	private static final String COUNT_FLAGGED = "SELECT COUNT(*) FROM POLICY_FLAGS WHERE TYPE = ? AND VALUE = TRUE";

	/**
	 * Starts Derby in the folder PathStore "DatabasePath" and creates the user tables if
	 * they are missing.
	 * 
	 * @return true if the database is ready
	 */
	public static synchronized boolean open() {
		logger.debugEntering();
		boolean result = false;
		String path = PathStore.getPath("DatabasePath");
		// Derby reads derby.system.home only when the engine boots, so the folder and the property
		// must be in place before the driver is loaded below; the database "pinsafe" is then
		// created inside this folder.
		new File(path).mkdirs();
		System.setProperty("derby.system.home", path);

		Connection conn = null;
		Statement stat = null;
		try {
			// (re)starts the engine, also after close()
			Class.forName(DRIVER).getDeclaredConstructor().newInstance();
			// Only this connection has create=true. Every other method connects without it and
			// fails until open() has run once.
			conn = DriverManager.getConnection(JDBC_URL + ";create=true");
			stat = conn.createStatement();

			ResultSet rs = stat
					.executeQuery("SELECT COUNT(*) FROM SYS.SYSTABLES WHERE TABLENAME = 'USERS'");
			// Derby stores unquoted table names in upper case. Only USERS is checked, so if it
			// exists, the other tables are taken to exist as well.
			boolean exists = rs.next() && rs.getInt(1) == 1;
			rs.close();
			if (!exists) {
				// The tables are created in one transaction. If any statement fails, close() rolls
				// the others back, and the next open() tries again from scratch.
				conn.setAutoCommit(false);
				for (String sql : SCHEMA)
					stat.execute(sql);
				conn.commit();
			}
			result = true;
		} catch (Exception e) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", e);
		} finally {
			close(stat, conn);
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Stops Derby, with every database it runs.
	 */
	public static synchronized void close() {
		logger.debugEntering();
		try {
			// The empty database name shuts down the whole engine, so it also stops "pid". This
			// call always throws: XJ015 means success.
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (SQLException se) {
			// a clean shutdown is reported as XJ015
			if (!"XJ015".equals(se.getSQLState()))
				logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		}
		logger.debugLeaving();
	}

	/**
	 * Adds a user.
	 * 
	 * @param reposName
	 *            the user's name in the repository
	 * @param username
	 *            the PINsafe user name
	 * @return the new user's data, to be closed by the caller, or null if the
	 *         user could not be added (for example when the name is taken)
	 */
	public static SwivelData addUser(String reposName, String username) {
		logger.debugEntering(reposName, username);
		SwivelData data = null;
		Connection conn = null;
		PreparedStatement stat = null;
		try {
			conn = DriverManager.getConnection(JDBC_URL);
			// The insert is committed before the SwivelData is built, so the name is taken even if
			// a later step fails. The connection is passed on still in manual commit mode.
			conn.setAutoCommit(false);
			stat = conn.prepareStatement(
					"INSERT INTO USERS (USERNAME, REPOSNAME) VALUES (?, ?)",
					Statement.RETURN_GENERATED_KEYS);
			stat.setString(1, username);
			stat.setString(2, reposName);
			stat.executeUpdate();

			ResultSet rs = stat.getGeneratedKeys();
			// The single generated USERID of the inserted row.
			rs.next();
			int id = rs.getInt(1);
			rs.close();
			conn.commit();

			// The connection now belongs to data and is released by data.close(). The finally
			// block below therefore closes only the statement.
			data = new SwivelData(conn, id, username);
			data.updateTimestamp(SwivelData.Timestamp.CREATION);
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
			close(null, conn);
		} finally {
			close(stat, null);
		}
		logger.debugLeaving(data);
		return data;
	}

	/**
	 * @param username
	 *            the PINsafe user name
	 * @return whether the user is in the database
	 */
	public static boolean containsUser(String username) {
		logger.debugEntering(username);
		boolean result = false;
		SwivelData data = getUser(username);
		if (data != null) {
			result = true;
			data.close();
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Removes a user and all the user's data.
	 * 
	 * @param username
	 *            the PINsafe user name
	 */
	public static void removeUser(String username) {
		logger.debugEntering(username);
		Connection conn = null;
		PreparedStatement stat = null;
		try {
			conn = DriverManager.getConnection(JDBC_URL);
			stat = conn.prepareStatement("DELETE FROM USERS WHERE USERNAME = ?");
			stat.setString(1, username);
			// ON DELETE CASCADE removes the user's rows in every other table. An unknown name
			// deletes nothing and is not an error.
			stat.executeUpdate();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			close(stat, conn);
		}
		logger.debugLeaving();
	}

	/**
	 * @param username
	 *            the PINsafe user name, may be null
	 * @return the user's data, to be closed by the caller, or null for an
	 *         unknown user
	 */
	public static SwivelData getUser(String username) {
		logger.debugEntering(username);
		SwivelData data = null;
		if (username != null) {
			Connection conn = null;
			PreparedStatement stat = null;
			try {
				conn = DriverManager.getConnection(JDBC_URL);
				// Like addUser, the SwivelData gets a connection in manual commit mode. The commit
				// below ends this read.
				conn.setAutoCommit(false);
				stat = conn
						.prepareStatement("SELECT USERID, USERNAME FROM USERS WHERE USERNAME = ?");
				stat.setString(1, username);
				ResultSet rs = stat.executeQuery();
				if (rs.next())
					data = new SwivelData(conn, rs.getInt(1), rs.getString(2));
				rs.close();
				conn.commit();
			} catch (SQLException se) {
				logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
			} finally {
				// The connection is closed only when no user was found. Otherwise it belongs to
				// data.
				close(stat, data == null ? conn : null);
			}
		}
		logger.debugLeaving(data);
		return data;
	}

	/**
	 * @return all user names, or null if the database fails
	 */
	public static Set<String> getUsers() {
		// LOWER gives a sort that ignores case, and the LinkedHashSet keeps that order. USERNAME
		// is unique only with case, so "Bob" and "bob" are both listed.
		return getUserSet("SELECT USERNAME FROM USERS ORDER BY LOWER(USERNAME)");
	}

	/**
	 * @param search
	 *            text to find in the user names, in any case
	 * @return the names of the users whose names contain the text
	 */
	public static LinkedHashSet<String> getUsers(String search) {
		// LOCATE returns a position from 1, or 0 when the text is absent. Comparing both sides in
		// lower case makes the match ignore case.
		return getUserSet(
				"SELECT USERNAME FROM USERS WHERE LOCATE(LOWER(?), LOWER(USERNAME)) > 0 ORDER BY LOWER(USERNAME)",
				search);
	}

	/**
	 * @param offset
	 *            the number of users to skip
	 * @param count
	 *            the largest number of users to return
	 * @return a page of user names
	 */
	public static LinkedHashSet<String> getUsers(int offset, int count) {
		// A Derby error here, such as a bad offset or count, makes the result null.
		return getUserSet(
				"SELECT USERNAME FROM USERS ORDER BY LOWER(USERNAME) OFFSET ? ROWS FETCH NEXT ? ROWS ONLY",
				offset, count);
	}

	public static int getUserCount() {
		return getCount("SELECT COUNT(*) FROM USERS");
	}

	public static int getLockedUserCount() {
		// TYPE is matched against the enum ordinal. Reordering PolicyFlag (or Group, below)
		// changes which stored rows each query finds.
		return getCount(COUNT_FLAGGED, SwivelData.PolicyFlag.LOCKED.ordinal());
	}

	public static int getDisabledUserCount() {
		return getCount(COUNT_FLAGGED, SwivelData.PolicyFlag.DISABLED.ordinal());
	}

	public static LinkedHashSet<String> getLockedUsers() {
		return getUserSet(SELECT_FLAGGED, SwivelData.PolicyFlag.LOCKED.ordinal());
	}

	public static LinkedHashSet<String> getDisabledUsers() {
		return getUserSet(SELECT_FLAGGED, SwivelData.PolicyFlag.DISABLED.ordinal());
	}

	public static Set<String> getSingleUsers() {
		return getUserSet(SELECT_MEMBERS, SwivelData.Group.SINGLE.ordinal());
	}

	public static Set<String> getDualUsers() {
		return getUserSet(SELECT_MEMBERS, SwivelData.Group.DUAL.ordinal());
	}

	public static Set<String> getTokenUsers() {
		return getUserSet(SELECT_MEMBERS, SwivelData.Group.TOKEN.ordinal());
	}

	public static Set<String> getAdminUsers() {
		return getUserSet(SELECT_MEMBERS, SwivelData.Group.ADMIN.ordinal());
	}

	public static Set<String> getHelpdeskUsers() {
		return getUserSet(SELECT_MEMBERS, SwivelData.Group.HELPDESK.ordinal());
	}

	public static Set<String> getPinlessUsers() {
		return getUserSet(SELECT_MEMBERS, SwivelData.Group.PINLESS.ordinal());
	}

	// Runs a query returning one count; -1 if the database fails
	private static int getCount(String sql, Object... params) {
		logger.debugEntering(sql);
		// -1 also when the query returns no row.
		int count = -1;
		Connection conn = null;
		PreparedStatement stat = null;
		try {
			conn = DriverManager.getConnection(JDBC_URL);
			stat = prepare(conn, sql, params);
			ResultSet rs = stat.executeQuery();
			if (rs.next())
				count = rs.getInt(1);
			rs.close();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			close(stat, conn);
		}
		logger.debugLeaving(count);
		return count;
	}

	// Runs a query returning user names; null if the database fails
	private static LinkedHashSet<String> getUserSet(String sql, Object... params) {
		logger.debugEntering(sql);
		// An empty set means nothing matched; null means the query failed.
		LinkedHashSet<String> users = new LinkedHashSet<String>();
		Connection conn = null;
		PreparedStatement stat = null;
		try {
			conn = DriverManager.getConnection(JDBC_URL);
			stat = prepare(conn, sql, params);
			ResultSet rs = stat.executeQuery();
			while (rs.next())
				users.add(rs.getString(1));
			rs.close();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
			users = null;
		} finally {
			close(stat, conn);
		}
		logger.debugLeaving(users);
		return users;
	}

	private static PreparedStatement prepare(Connection conn, String sql,
			Object... params) throws SQLException {
		PreparedStatement stat = conn.prepareStatement(sql);
		// JDBC parameters count from 1. setObject lets an int ordinal bind to an INT or SMALLINT
		// column.
		for (int i = 0; i < params.length; i++)
			stat.setObject(i + 1, params[i]);
		return stat;
	}

	/**
	 * Errors are ignored so that closing never hides the caller's result. The statement is closed
	 * before its connection.
	 */
	private static void close(Statement stat, Connection conn) {
		try {
			if (stat != null)
				stat.close();
		} catch (Exception ignore) {
		}
		try {
			if (conn != null) {
				// Derby refuses to close a connection in the middle of a transaction
				if (!conn.getAutoCommit())
					conn.rollback();
				conn.close();
			}
		} catch (Exception ignore) {
		}
	}
}
