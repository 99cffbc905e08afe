/*
 * Records a session held by another server, identified by its session ID plus the name of the
 * owning peer, which the servlets pass to PeerManager to reach that peer.
 */
package com.dalrevel.session;

import com.dalrevel.logging.PINsafeLogger;

public class PeerSession extends Session
{

  private String _peerName;
  private static final PINsafeLogger logger = PINsafeLogger
      .getLogger(PeerSession.class);

  public PeerSession(String sessionID, String peerName)
  {
    super(sessionID);
    logger.debugEntering();
    _peerName = peerName;
    logger.debugLeaving();
  }

  public String getPeerName()
  {
    logger.debugEntering();
    logger.debugLeaving(_peerName);
    return _peerName;
  }
}
