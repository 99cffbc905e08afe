/*
 * Base session state shared by local and peer sessions: an ID, an optional context string and the
 * creation time in whole seconds, which SessionQueue's cleanup job compares against its timeout.
 */
package com.dalrevel.session;

import com.dalrevel.logging.PINsafeLogger;

public class Session
{
  protected long _createTime;
  private String _sessionID;
  private String _sessionContext;
  private static final PINsafeLogger logger = PINsafeLogger
      .getLogger(Session.class);

  public Session()
  {
    logger.debugEntering();
    // The time is kept in seconds, not milliseconds, because currentTimeMillis is divided by 1000.
    _createTime = System.currentTimeMillis() / 1000;
    _sessionID = "";
    // The context defaults to empty rather than null; DCMessage calls length() on it to choose the
    // message type.
    _sessionContext = "";
    logger.debugLeaving();
  }

  public Session(String sessionID)
  {
    logger.debugEntering(sessionID);
    _createTime = System.currentTimeMillis() / 1000;
    _sessionID = sessionID;
    _sessionContext = "";
    logger.debugLeaving();
  }
  
  public String getSessionID()
  {
    logger.debugEntering();
    logger.debugLeaving(_sessionID);
    return _sessionID;
  }
  
  public String getSessionContext()
  {
    logger.debugEntering();
    logger.debugLeaving(_sessionContext);
    return _sessionContext;
  }
  
  public void setSessionContext(String context){
    logger.debugEntering();
    logger.debugLeaving(context);
    this._sessionContext = context;
  }

  public long getCreateTime()
  {
    logger.debugEntering();
    logger.debugLeaving(new Long(_createTime));
    return _createTime;
  }
}
