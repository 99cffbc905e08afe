/*
 * Stores and reads one user's authentication data over a JDBC connection. Each instance binds a
 * connection, a numeric user id and a username, and every method runs prepared statements keyed by
 * that id against the user row, group and agent memberships, policy flags, timestamps, alert and
 * transport targets, and two indexed string lists. Each call ends its own transaction: a commit on
 * success, or a rollback where a write's row count is wrong. SQLExceptions are logged rather than
 * thrown, and the caller gets a default instead: null, false or -1. The indexed strings are used
 * up in order: the index getter gives the lowest remaining index, and the string getter returns
 * that string and deletes it along with every lower index.
 */
package com.dalrevel.user;

import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.utility.Tuple;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

public class SwivelData {

	private static final PINsafeLogger logger = PINsafeLogger
			.getLogger(SwivelData.class);

	/**
	 * Each constant is stored as its position, 0 to 6: setGroups writes ordinal() and getGroups
	 * maps the numbers back in this same order, so reordering or inserting constants changes the
	 * meaning of rows already stored.
	 */
	public static enum Group {
		SINGLE, DUAL, TOKEN, RADIUS, ADMIN, HELPDESK, PINLESS;
	}

	/**
	 * Stored by ordinal as the TYPE column of POLICY_FLAGS, so the declaration order is part of
	 * the stored format.
	 */
	public static enum PolicyFlag {
		DISABLED, LOCKED, CHANGEPIN_FIRST_LOGIN, PIN_NEVER_EXPIRES;
	}

	/**
	 * Stored by ordinal as the TYPE column of TIMESTAMPS, so the order of constants must stay
	 * fixed once rows exist.
	 */
	public static enum Timestamp {
		CREATION, LOGIN, CHANGEPIN, SELF_RESET, PIN_RESET, PASSWORD_RESET, DISABLED, ENABLED, LOCKED, UNLOCKED;
	}

	/**
	 * Shared by every method, each of which commits or rolls back on it; close() closes it, and
	 * after that each call only logs an SQLException and returns its default.
	 */
	private Connection _conn;

	/**
	 * Bound as the user key in every statement.
	 */
	private int _id;

	/**
	 * Never used in SQL; only getUsername returns it.
	 */
	private String _username;

	public SwivelData(Connection conn, int id, String username) {
		logger.debugEntering(conn, id);
		_conn = conn;
		_id = id;
		_username = username;
		logger.debugLeaving();
	}

	/**
	 * A null or empty agent is allowed without any query. Otherwise the result is true only if
	 * USER_GROUP holds a row with this user and that name, so "" gives true, while a name with no
	 * row or a database error gives false.
	 */
	public boolean canUseAgent(String agent) {
		logger.debugEntering();
		boolean result;

		if (agent == null || agent.length() <= 0)
			result = true;
		else {
			result = false;
			PreparedStatement stat = null;
			try {
				stat = _conn
						.prepareStatement("SELECT USER_ID FROM USER_GROUP WHERE USER_ID = ? AND GROUP_NAME = ?");
				stat.setInt(1, _id);
				stat.setString(2, agent);

				ResultSet rs = stat.executeQuery();
				result = rs.next();
				rs.close();
				// The read also commits so that no transaction stays open between calls.
				_conn.commit();
			} catch (SQLException se) {
				logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
			} finally {
				// Catching Exception here also covers stat still being null when prepareStatement
				// threw, which would raise a NullPointerException on close.
				try {
					stat.close();
				} catch (Exception ignore) {
				}
			}
		}

		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Removes every alert row for the user. Failures are only logged, so the caller cannot tell
	 * whether anything was deleted.
	 */
	public void clearAlert() {
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn.prepareStatement("DELETE FROM ALERT WHERE USERID = ?");
			stat.setInt(1, _id);
			stat.executeUpdate();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving();
	}

	/**
	 * Removes every transport row for the user; setGroups calls this when the user leaves DUAL.
	 */
	public void clearTransport() {
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("DELETE FROM TRANSPORT WHERE USERID = ?");
			stat.setInt(1, _id);
			stat.executeUpdate();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving();
	}

	/**
	 * Closes the connection given to the constructor, which ends the use of this instance.
	 */
	public void close() {
		logger.debugEntering();
		try {
			_conn.close();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		}
		logger.debugLeaving();
	}

	/**
	 * The loop keeps the last row read, so if several alert rows exist the last one returned wins;
	 * null means there was no row or an error occurred.
	 */
	public Tuple getAlert() {
		Tuple result = null;
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("SELECT TRANSPORTID, DESTINATION FROM ALERT WHERE USERID = ?");
			stat.setInt(1, _id);
			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				result = new Tuple(rs.getString(1), rs.getString(2));

			}
			rs.close();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
			result = null;
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * The tuple holds the password first and the PIN second; null means there was no user row or
	 * an error occurred.
	 */
	public Tuple getCredentials() {
		Tuple result = null;
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("SELECT PASSWORD, PIN FROM USERS WHERE USERID = ?");
			stat.setInt(1, _id);
			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				result = new Tuple(rs.getString(1), rs.getString(2));

			}
			rs.close();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
			result = null;
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		// credentials are not written to the log
		logger.debugLeaving();
		return result;
	}

	/**
	 * An empty set means the user has no memberships, while null means the query failed, so
	 * callers can tell the two apart.
	 */
	public Set<Group> getGroups() {
		EnumSet<Group> groups = null;
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("SELECT GROUPID FROM MEMBERSHIP WHERE USERID = ?");
			stat.setInt(1, _id);
			ResultSet rs = stat.executeQuery();
			groups = EnumSet.noneOf(Group.class);
			while (rs.next()) {

				// Maps stored numbers back to constants by ordinal, so rows 1 and 4 give {DUAL,
				// ADMIN}; any number outside 0 to 6 matches no case and is skipped.
				switch (rs.getInt(1)) {
				case 0:
					groups.add(Group.SINGLE);
					break;
				case 1:
					groups.add(Group.DUAL);
					break;
				case 2:
					groups.add(Group.TOKEN);
					break;
				case 3:
					groups.add(Group.RADIUS);
					break;
				case 4:
					groups.add(Group.ADMIN);
					break;
				case 5:
					groups.add(Group.HELPDESK);
					break;
				case 6:
					groups.add(Group.PINLESS);
					break;
				}
			}
			rs.close();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
			groups = null;
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(groups);
		return groups;
	}

	/**
	 * Returns -1 when there is no user row or the query fails, otherwise LOCK_COUNT from the last
	 * row read.
	 */
	public int getLockCount() {
		int count = -1;
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("SELECT LOCK_COUNT FROM USERS WHERE USERID = ?");
			stat.setInt(1, _id);
			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				count = rs.getInt(1);

			}
			rs.close();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(count);
		return count;
	}

	/**
	 * A flag with no stored row reads as false, the same as a failed query, so false is the
	 * default for a flag that was never set.
	 */
	public boolean getPolicyFlag(PolicyFlag type) {
		boolean result = false;
		logger.debugEntering(type);
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("SELECT VALUE FROM POLICY_FLAGS WHERE USERID = ? AND TYPE = ?");
			stat.setInt(1, _id);
			// The flag's ordinal is the stored TYPE, for example LOCKED becomes 1.
			stat.setShort(2, (short) type.ordinal());
			ResultSet rs = stat.executeQuery();

			if (rs.next()) {
				result = rs.getBoolean(1);

			}
			rs.close();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
			result = false;
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Null covers three cases: no user row, a SQL NULL in REPOSNAME, or a failed query.
	 */
	public String getRepositoryName() {
		String name = null;
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("SELECT REPOSNAME FROM USERS WHERE USERID = ?");
			stat.setInt(1, _id);
			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				name = rs.getString(1);

			}
			rs.close();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
			name = null;
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(name);
		return name;
	}

	/**
	 * Returns -1 when there is no user row or the query fails, otherwise the stored RESET_COUNT.
	 */
	public int getResetCount() {
		int count = -1;
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("SELECT RESET_COUNT FROM USERS WHERE USERID = ?");
			stat.setInt(1, _id);
			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				count = rs.getInt(1);

			}
			rs.close();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(count);
		return count;
	}

	/**
	 * Returns null if this event was never recorded. getTimestamp yields a java.sql.Timestamp,
	 * which is a Date subclass; LOGIN, for example, is looked up as TYPE 1.
	 */
	public Date getTimestamp(Timestamp type) {
		Date result = null;
		logger.debugEntering(type);
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("SELECT TIME FROM TIMESTAMPS WHERE USERID = ? AND TYPE = ?");
			stat.setInt(1, _id);
			stat.setShort(2, (short) type.ordinal());
			ResultSet rs = stat.executeQuery();

			if (rs.next()) {
				result = rs.getTimestamp(1);

			}
			rs.close();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
			result = null;
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * MIN over the user's rows always returns one row, holding SQL NULL when the list is empty.
	 * The synchronized modifier serializes calls on this instance only.
	 */
	public synchronized int getTokenIndex() {
		int index = -1;
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("SELECT MIN (INDEX) FROM TOKEN_STRINGS WHERE USERID = ?");
			stat.setInt(1, _id);
			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				index = rs.getInt(1);
				// getInt turns SQL NULL into 0, so without this check an empty list would report
				// index 0 instead of -1.
				if (rs.wasNull())
					index = -1;

			}
			rs.close();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(index);
		return index;
	}

	/**
	 * Returns the string at the given index and, in the same transaction, deletes it along with
	 * every lower index. With indexes 0 to 4 stored, a call with 2 returns string 2 and leaves
	 * only 3 and 4. An absent index still deletes the lower rows and returns null.
	 */
	public String getTokenString(int index) {
		String secString = null;
		logger.debugEntering(index);
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("SELECT STRING FROM TOKEN_STRINGS WHERE USERID = ? AND INDEX = ?");
			stat.setInt(1, _id);
			stat.setShort(2, (short) index);
			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				secString = rs.getString(1);

			}
			rs.close();
			// The first statement is closed here because the finally block only closes whatever
			// stat refers to last.
			stat.close();

			// the fetched string and all earlier ones are used up
			stat = _conn
					.prepareStatement("DELETE FROM TOKEN_STRINGS WHERE USERID = ? AND INDEX <= ?");
			stat.setInt(1, _id);
			stat.setShort(2, (short) index);
			stat.executeUpdate();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
			secString = null;
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving();
		return secString;
	}

	/**
	 * Keeps the last row if several exist; null means there was no row or an error occurred.
	 */
	public Tuple getTransport() {
		Tuple result = null;
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("SELECT TRANSPORTID, DESTINATION FROM TRANSPORT WHERE USERID = ?");
			stat.setInt(1, _id);
			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				result = new Tuple(rs.getString(1), rs.getString(2));


			}
			rs.close();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
			result = null;
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * MIN gives one NULL row for an empty list, so wasNull turns it into -1 rather than 0, the
	 * same as getTokenIndex.
	 */
	public synchronized int getTransportIndex() {
		int index = -1;
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("SELECT MIN (INDEX) FROM TRANS_STRINGS WHERE USERID = ?");
			stat.setInt(1, _id);
			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				index = rs.getInt(1);
				if (rs.wasNull())
					index = -1;

			}
			rs.close();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(index);
		return index;
	}

	/**
	 * Works like getTokenString but trims the fetched string, and deletes the given index and
	 * every lower one in the same transaction.
	 */
	public String getTransportString(int index) {
		String secString = null;
		logger.debugEntering(index);
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("SELECT STRING FROM TRANS_STRINGS WHERE USERID = ? AND INDEX = ?");
			stat.setInt(1, _id);
			stat.setShort(2, (short) index);
			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				secString = rs.getString(1).trim();

			}
			rs.close();
			stat.close();

			// the fetched string and all earlier ones are used up
			stat = _conn
					.prepareStatement("DELETE FROM TRANS_STRINGS WHERE USERID = ? AND INDEX <= ?");
			stat.setInt(1, _id);
			stat.setShort(2, (short) index);
			stat.executeUpdate();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
			secString = null;
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving();
		return secString;
	}

	/**
	 * COUNT(*) always returns one row, so an empty list gives 0 and -1 appears only when the query
	 * fails.
	 */
	public int getUnusedTokenStrings() {
		int count = -1;
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("SELECT COUNT(*) FROM TOKEN_STRINGS WHERE USERID = ?");
			stat.setInt(1, _id);
			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				count = rs.getInt(1);

			}
			rs.close();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(count);
		return count;
	}

	/**
	 * Gives 0 for an empty list; -1 means the query failed.
	 */
	public int getUnusedTransportStrings() {
		int count = -1;
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("SELECT COUNT(*) FROM TRANS_STRINGS WHERE USERID = ?");
			stat.setInt(1, _id);
			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				count = rs.getInt(1);

			}
			rs.close();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(count);
		return count;
	}

	/**
	 * Returns the name given at construction without touching the database.
	 */
	public String getUsername() {
		logger.debugEntering();
		logger.debugLeaving(_username);
		return _username;
	}

	/**
	 * Increments and then reads back in one transaction, so the result includes this call's
	 * increment: a stored 4 becomes 5 and 5 is returned. A missing user row updates nothing and
	 * selects nothing, which gives -1.
	 */
	public int incAndGetMsgCount() {
		int count = -1;
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("UPDATE USERS SET MSG_COUNT = MSG_COUNT + 1 WHERE USERID = ?");
			stat.setInt(1, _id);
			stat.executeUpdate();
			stat.close();

			stat = _conn
					.prepareStatement("SELECT MSG_COUNT FROM USERS WHERE USERID = ?");
			stat.setInt(1, _id);
			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				count = rs.getInt(1);

			}
			rs.close();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(count);
		return count;
	}

	public void incLockCount() {
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("UPDATE USERS SET LOCK_COUNT = LOCK_COUNT + 1 WHERE USERID = ? AND LOCK_COUNT <= 32767");
			stat.setInt(1, _id);
			stat.executeUpdate();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving();
	}

	public void incResetCount() {
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("UPDATE USERS SET RESET_COUNT = RESET_COUNT + 1 WHERE USERID = ? AND RESET_COUNT <= 32767");
			stat.setInt(1, _id);
			stat.executeUpdate();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving();
	}

	/**
	 * Sets the lock count to 0 for the user; a missing user row changes nothing and raises no
	 * error.
	 */
	public void resetLockCount() {
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("UPDATE USERS SET LOCK_COUNT = 0 WHERE USERID = ?");
			stat.setInt(1, _id);
			stat.executeUpdate();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving();
	}

	/**
	 * Sets the reset count to 0 with the same silent handling of a missing row.
	 */
	public void resetResetCount() {
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("UPDATE USERS SET RESET_COUNT = 0 WHERE USERID = ?");
			stat.setInt(1, _id);
			stat.executeUpdate();
			_conn.commit();
		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving();
	}

	/**
	 * Replaces the user's agents as one transaction: delete every row, insert one per name, and
	 * commit only if the inserted rows equal the set size; otherwise the rollback also undoes the
	 * delete. An empty set deletes every row, and 0 equals 0, so it commits and returns true.
	 */
	public boolean setAgents(Set<String> agents) {
		boolean result = false;
		logger.debugEntering(agents);
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("DELETE FROM USER_GROUP WHERE USER_ID = ?");
			stat.setInt(1, _id);
			stat.executeUpdate();
			stat.close();

			// The insert relies on USER_GROUP's column order: user id first, then agent name.
			stat = _conn.prepareStatement("INSERT INTO USER_GROUP VALUES (?, ?)");
			int count = 0;
			for (String s : agents) {
				stat.setInt(1, _id);
				stat.setString(2, s);
				count += stat.executeUpdate();
			}

			if (count == agents.size()) {
				_conn.commit();
				result = true;
			} else
				_conn.rollback();

		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
			try {
				_conn.rollback();
			} catch (SQLException ignore) {
			}
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Updates the existing alert row first and inserts only when no row matched. Either path
	 * counts as success when at least one row changed.
	 */
	public boolean setAlert(String transportID, String destination) {
		boolean result = false;
		logger.debugEntering(transportID, destination);
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("UPDATE ALERT SET TRANSPORTID = ?, DESTINATION = ? WHERE USERID = ?");
			stat.setString(1, transportID);
			stat.setString(2, destination);
			stat.setInt(3, _id);
			int count = stat.executeUpdate();

			// no existing row to update, so insert one
			if (count == 0) {
				stat.close();
				stat = _conn
						.prepareStatement("INSERT INTO ALERT VALUES (?, ?, ?)");
				stat.setInt(1, _id);
				stat.setString(2, transportID);
				stat.setString(3, destination);
				count = stat.executeUpdate();
			}

			// Unlike setCredentials, a result above 1 is also accepted, so several matching rows
			// are all updated and committed.
			if (count > 0) {
				_conn.commit();
				result = true;
			} else
				_conn.rollback();

		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Only updates and never inserts: exactly one user row must match, and otherwise the change is
	 * rolled back and false is returned.
	 */
	public boolean setCredentials(String password, String pin) {
		boolean result = false;
		// credentials are not written to the log
		logger.debugEntering();
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("UPDATE USERS SET PASSWORD = ?, PIN = ? WHERE USERID = ?");
			stat.setString(1, password);
			stat.setString(2, pin);
			stat.setInt(3, _id);
			int count = stat.executeUpdate();

			if (count == 1) {
				_conn.commit();
				result = true;
			} else
				_conn.rollback();

		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Replaces memberships the same way as setAgents, storing each group's ordinal. Afterwards,
	 * the clean-up below runs whatever the membership outcome was, and each helper commits on its
	 * own, so the clean-up is not undone by the rollback above. For example, {SINGLE, TOKEN}
	 * clears the transport data but keeps the token strings.
	 */
	public boolean setGroups(Set<Group> groups) {
		boolean result = false;
		logger.debugEntering(groups);
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("DELETE FROM MEMBERSHIP WHERE USERID = ?");
			stat.setInt(1, _id);
			stat.executeUpdate();
			stat.close();

			stat = _conn
					.prepareStatement("INSERT INTO MEMBERSHIP VALUES (?, ?)");
			int count = 0;
			for (Group g : groups) {
				stat.setInt(1, _id);
				stat.setInt(2, g.ordinal());
				count += stat.executeUpdate();
			}

			if (count == groups.size()) {
				_conn.commit();
				result = true;
			} else
				_conn.rollback();

			// drop the data belonging to groups the user is no longer in
			if (!groups.contains(Group.DUAL)) {
				clearTransport();
				// An empty array deletes every row, and since 0 equals the length of 0, the helper
				// commits.
				setTransportStrings(new String[] {});
			}

			if (!groups.contains(Group.TOKEN))
				setTokenStrings(new String[] {});

		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Updates the flag row first, inserts one when none matched, and commits only when exactly one
	 * row changed.
	 */
	public boolean setPolicyFlag(PolicyFlag type, boolean value) {
		boolean result = false;
		logger.debugEntering(type, value);
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("UPDATE POLICY_FLAGS SET VALUE = ? WHERE USERID = ? AND TYPE = ?");
			stat.setBoolean(1, value);
			stat.setInt(2, _id);
			stat.setShort(3, (short) type.ordinal());
			int count = stat.executeUpdate();

			if (count == 0) {
				stat.close();
				stat = _conn
						.prepareStatement("INSERT INTO POLICY_FLAGS VALUES (?, ?, ?)");
				stat.setInt(1, _id);
				stat.setShort(2, (short) type.ordinal());
				stat.setBoolean(3, value);
				count = stat.executeUpdate();
			}

			if (count == 1) {
				_conn.commit();
				result = true;
			} else
				_conn.rollback();

		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Replaces the whole list, and each array position becomes the stored index. With {"a", "b",
	 * "c"}, getTokenIndex returns 0, getTokenString(0) returns "a" and deletes index 0, and the
	 * next getTokenIndex returns 1.
	 */
	public boolean setTokenStrings(String[] secStrings) {
		boolean result = false;
		// The cast passes the array as a single logged argument; without it, the varargs call
		// would spread the strings as separate arguments.
		logger.debugEntering((Object) secStrings);
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("DELETE FROM TOKEN_STRINGS WHERE USERID = ?");
			stat.setInt(1, _id);
			stat.executeUpdate();
			stat.close();

			stat = _conn
					.prepareStatement("INSERT INTO TOKEN_STRINGS VALUES (?, ?, ?)");
			int count = 0;
			for (int i = 0; i < secStrings.length; i++) {
				stat.setInt(1, _id);
				stat.setString(2, secStrings[i]);
				// The insert relies on the column order user id, string, index; the index is cast
				// to short.
				stat.setShort(3, (short) i);
				count += stat.executeUpdate();
			}

			if (count == secStrings.length) {
				_conn.commit();
				result = true;
			} else
				_conn.rollback();

		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
			try {
				_conn.rollback();
			} catch (SQLException ignore) {
			}
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Updates the transport row first, inserts one when none matched, and succeeds when at least
	 * one row changed.
	 */
	public boolean setTransport(String transportID, String destination) {
		boolean result = false;
		logger.debugEntering(transportID, destination);
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("UPDATE TRANSPORT SET TRANSPORTID = ?, DESTINATION = ? WHERE USERID = ?");
			stat.setString(1, transportID);
			stat.setString(2, destination);
			stat.setInt(3, _id);
			int count = stat.executeUpdate();

			if (count == 0) {
				stat.close();
				stat = _conn
						.prepareStatement("INSERT INTO TRANSPORT VALUES (?, ?, ?)");
				stat.setInt(1, _id);
				stat.setString(2, transportID);
				stat.setString(3, destination);
				count = stat.executeUpdate();
			}

			if (count > 0) {
				_conn.commit();
				result = true;
			} else
				_conn.rollback();

		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Replaces the transport list with array positions as indexes, starting at 0;
	 * getTransportString later consumes them from the lowest index up.
	 */
	public boolean setTransportStrings(String[] secStrings) {
		boolean result = false;
		logger.debugEntering((Object) secStrings);
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("DELETE FROM TRANS_STRINGS WHERE USERID = ?");
			stat.setInt(1, _id);
			stat.executeUpdate();
			stat.close();

			stat = _conn
					.prepareStatement("INSERT INTO TRANS_STRINGS VALUES (?, ?, ?)");
			int count = 0;
			for (int i = 0; i < secStrings.length; i++) {
				stat.setInt(1, _id);
				stat.setString(2, secStrings[i]);
				stat.setShort(3, (short) i);
				count += stat.executeUpdate();
			}

			if (count == secStrings.length) {
				_conn.commit();
				result = true;
			} else
				_conn.rollback();

		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
			try {
				_conn.rollback();
			} catch (SQLException ignore) {
			}
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * The time comes from the database's CURRENT_TIMESTAMP, not the JVM clock. It updates the
	 * existing row for this event or inserts one, and commits only when exactly one row changed.
	 */
	public boolean updateTimestamp(Timestamp type) {
		boolean result = false;
		logger.debugEntering(type);
		PreparedStatement stat = null;
		try {
			stat = _conn
					.prepareStatement("UPDATE TIMESTAMPS SET TIME = CURRENT_TIMESTAMP WHERE USERID = ? AND TYPE = ?");
			stat.setInt(1, _id);
			stat.setShort(2, (short) type.ordinal());
			int count = stat.executeUpdate();

			if (count == 0) {
				stat.close();
				stat = _conn
						.prepareStatement("INSERT INTO TIMESTAMPS VALUES (?, ?, CURRENT_TIMESTAMP)");
				stat.setInt(1, _id);
				stat.setShort(2, (short) type.ordinal());
				count = stat.executeUpdate();
			}

			if (count == 1) {
				_conn.commit();
				result = true;
			} else
				_conn.rollback();

		} catch (SQLException se) {
			logger.error("LOG_PINSAFEDATA_EXCEPTION", se);
		} finally {
			try {
				stat.close();
			} catch (Exception ignore) {
			}
		}
		logger.debugLeaving(result);
		return result;
	}

}
