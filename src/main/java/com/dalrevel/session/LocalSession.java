/*
 * Holds the state of a session created on this server: its security string or reset code, whether
 * the string has been handed out and over which channel, and whether the user is pinless. The
 * servlets read the string once and then set the delivered flag and the channel. Later requests on
 * the same session see the flag and skip the stored string.
 */
package com.dalrevel.session;

import com.dalrevel.agent.Auth;
import com.dalrevel.logging.PINsafeLogger;

public class LocalSession extends Session
{

  private Auth.Channel _channel;
  private String _resetCode;
  private String _securityString;
  /**
   * Starts false and is set once a servlet has handed out the security string.
   */
  private boolean _stringDelivered = false;
  private static final PINsafeLogger logger = PINsafeLogger
      .getLogger(LocalSession.class);

  public LocalSession()
  {
    super();
    logger.debugEntering();
    logger.debugLeaving();
  }

  /**
   * Used for reset sessions. No session ID is passed to Session, so the ID stays empty, and the
   * security string is set to empty.
   */
  public LocalSession(String resetCode)
  {
    logger.debugEntering();
    _securityString = "";
    _resetCode = resetCode;
    logger.debugLeaving();
  }

  public LocalSession(String sessionID, String securityString)
  {
    super(sessionID);
    logger.debugEntering(sessionID);
    _securityString = securityString;
    _resetCode = "";
    logger.debugLeaving();
  }

  private boolean _pinless;

  public Auth.Channel getDeliveredChannel()
  {
    logger.debugEntering();
    logger.debugLeaving(_channel);
    return _channel;
  }

  public String getResetCode()
  {
    logger.debugEntering();
    logger.debugLeaving();
    return _resetCode;
  }

  public String getSecurityString()
  {
    logger.debugEntering();
    logger.debugLeaving();
    return _securityString;
  }

  public boolean getStringDelivered()
  {
    logger.debugEntering();
    logger.debugLeaving(_stringDelivered);
    return _stringDelivered;
  }

  public boolean isPinless()
  {
    return _pinless;
  }

  public void setDeliveredChannel(Auth.Channel channel)
  {
    logger.debugEntering(channel);
    _channel = channel;
    logger.debugLeaving();
  }

  public void setPinless(boolean pinless)
  {
    this._pinless = pinless;
  }

  public void setStringDelivered(boolean stringDelivered)
  {
    logger.debugEntering(stringDelivered);
    _stringDelivered = stringDelivered;
    logger.debugLeaving();
  }

}
