/*
 * Keeps the active sessions in two static maps, username to session and session ID to username,
 * and acts as a Quartz job that drops old entries. Each create method builds a local, reset or
 * peer session, removes any existing session for the username, and then registers the new one in
 * both maps. getInstance must run before any static method, since it creates the maps. Lookups
 * work in both directions: getSession takes a username and getUsername takes a session ID.
 */
package com.dalrevel.session;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelData;
import com.dalrevel.utility.SecurityString;
import com.dalrevel.utility.SessionID;
import com.dalrevel.utility.Utility;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

public class SessionQueue implements Job
{

  private static SessionQueue _SessionQueue = null;
  private static ConfigurationGroup configGroup;
  private static final PINsafeLogger logger = PINsafeLogger
      .getLogger(SessionQueue.class);
  private static ConcurrentHashMap<String, Session> sessions = null;
  private static ConcurrentHashMap<String, String> users = null;

  /**
   * Builds a local session for a username without a user record. Utility.isPinless decides
   * pinless, and a pinless user gets a one-time code of the policy's otclength. Any exception
   * makes the method return null.
   */
  public static LocalSession createFakeSession(String username)
  {
    String sessionID, securityString;
    LocalSession session;

    try
    {
      logger.debugEntering(username);
      sessionID = SessionID.create(username);
      if (Utility.isPinless(username))
      {
        securityString = SecurityString.create(ConfigurationStore
            .getSection("policy").getGroup("pin")
            .getLong("otclength").longValue());
        session = new LocalSession(sessionID, securityString);
        session.setPinless(true);
      }
      else
      {
        securityString = SecurityString.create();
        session = new LocalSession(sessionID, securityString);
      }
      // Removing first clears the old session's ID from users, so the old ID no longer resolves to
      // this user.
      removeSession(username);
      sessions.put(username, session);
      users.put(sessionID, username);
      logger.debugLeaving(session);
      return session;
    }
    catch (Exception e)
    {
      logger.debugLeaving(null);
      return null;
    }
  }

  public static LocalSession createLocalSession(String username,
      SwivelData userData)
  {
    String sessionID, securityString;
    LocalSession session;

    try
    {
      logger.debugEntering(username);
      sessionID = SessionID.create(username);
      // A null userData is treated as not pinless and gets a standard security string.
      if (userData != null
          && userData.getGroups().contains(SwivelData.Group.PINLESS))
      {
        securityString = SecurityString.create(ConfigurationStore
            .getSection("policy").getGroup("pin")
            .getLong("otclength").longValue());
        session = new LocalSession(sessionID, securityString);
        session.setPinless(true);
      }
      else
      {
        securityString = SecurityString.create();
        session = new LocalSession(sessionID, securityString);
      }
      removeSession(username);
      sessions.put(username, session);
      users.put(sessionID, username);
      logger.debugLeaving(session);
      return session;
    }
    catch (Exception e)
    {
      logger.debugLeaving(null);
      return null;
    }
  }

  public static PeerSession createPeerSession(String username,
      String sessionID, String peerName)
  {
    PeerSession session;

    try
    {
      logger.debugEntering(username, sessionID, peerName);
      // The session ID is supplied by the caller rather than generated here.
      session = new PeerSession(sessionID, peerName);
      removeSession(username);
      sessions.put(username, session);
      users.put(sessionID, username);
      logger.debugLeaving(session);
      return session;
    }
    catch (Exception e)
    {
      logger.debugLeaving(null);
      return null;
    }
  }

  public static LocalSession createResetSession(String username,
      SwivelData userData)
  {
    String sessionID, resetCode;
    LocalSession session;

    try
    {
      logger.debugEntering(username);
      sessionID = SessionID.create(username);
      // A null userData throws here, inside the try, so the method returns null.
      if (userData.getGroups().contains(SwivelData.Group.PINLESS))
      {
        resetCode = SecurityString.create(ConfigurationStore
            .getSection("policy").getGroup("pin")
            .getLong("otclength").longValue());
        session = new LocalSession(resetCode);
        session.setPinless(true);
      }
      else
      {
        resetCode = SecurityString.create();
        session = new LocalSession(resetCode);
      }
      removeSession(username);
      sessions.put(username, session);
      users.put(sessionID, username);
      logger.debugLeaving(session);
      return session;
    }
    catch (Exception e)
    {
      logger.debugLeaving(null);
      return null;
    }
  }

  public static SessionQueue getInstance()
  {
    logger.debugEntering();
    // Lazy creation: the first call builds the instance and both maps, and later calls return that
    // same instance.
    if (_SessionQueue == null)
    {
      _SessionQueue = new SessionQueue();
      sessions = new ConcurrentHashMap<String, Session>();
      users = new ConcurrentHashMap<String, String>();
    }
    logger.debugLeaving();
    return _SessionQueue;
  }

  public static Session getSession(String username)
  {
    Session s = null;

    logger.debugEntering(username);
    // A null username returns null without touching the map.
    if (username != null)
      s = sessions.get(username);
    logger.debugLeaving(s);
    return s;
  }

  public static String getUsername(String sessionID)
  {
    // An unknown or null ID gives an empty string, not null.
    String username = "";
    logger.debugEntering(sessionID);
    if (sessionID != null && users.containsKey(sessionID))
      username = users.get(sessionID);
    logger.debugLeaving(username);
    return username;
  }

  public static void removeSession(String username)
  {
    Session sesh;
    String sessionID;
    logger.debugEntering(username);
    // A username with no session leaves both maps unchanged; otherwise the session's own ID is
    // used to drop the reverse entry.
    if (sessions.containsKey(username))
    {
      sesh = sessions.get(username);
      sessionID = sesh.getSessionID();
      sessions.remove(username);
      users.remove(sessionID);
    }
    logger.debugLeaving();
  }

  /**
   * Private, so the instance comes only from getInstance; it also reads the jobs configuration
   * group that execute uses.
   */
  private SessionQueue()
  {
    logger.debugEntering();
    configGroup = ConfigurationStore.getSection("server").getGroup("jobs");
    logger.debugLeaving();
  }

  /**
   * synchronized keeps two runs of the job on this instance from overlapping. The concurrent map's
   * key set tolerates removals during the loop.
   */
  public synchronized void execute(JobExecutionContext context)
  {
    logger.debugEntering();
    String username, sessionID;
    Session sesh;

    // sessioncleanup is a lifetime in seconds. With 300 and a current time of 10000, entries
    // created before 9700 are dropped.
    long sessionTimeout = configGroup.getLong("sessioncleanup");
    long currentTime = System.currentTimeMillis() / 1000;
    long expiryTime = currentTime - sessionTimeout;
    for (String s : users.keySet())
    {
      // Keys of users are session IDs, so here username holds a session ID and sessionID holds the
      // username it maps to; the lookup and both removals below use them that way.
      username = s;
      sessionID = users.get(username);
      if (sessionID != null)
      {
        sesh = sessions.get(sessionID);
        if (sesh != null && sesh.getCreateTime() < expiryTime)
        {
          sessions.remove(sessionID);
          users.remove(username);
        }
      }
    }
    logger.debugLeaving();
  }

  public String toString()
  {
    Enumeration<String> e;
    String tempUsername;
    String returnString = "";

    e = sessions.keys();

    while (e.hasMoreElements())
    {
      tempUsername = e.nextElement();

      // Usernames are joined with no separator, so alice and bob give alicebob, in the map's
      // iteration order.
      returnString += tempUsername.toString();
    }

    return returnString;
  }
}
