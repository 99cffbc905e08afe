/*
 * Sends a session's security string to the user over their configured transport rather than in the
 * HTTP response. For a local session, writeLocal takes the string once and marks the session
 * delivered on the DUAL channel. It then picks one of four message types from the session's
 * pinless flag and context, and queues the message with SwivelTransportManager. Users or sessions
 * owned by a peer are handed to that peer's dcMessage, and the dualchannel configuration group
 * decides whether usernames are accepted and whether on-demand sending runs at all.
 */
package com.dalrevel.session;

import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.message.ContextOneTimeCodesMessage;
import com.dalrevel.message.ContextSecurityStringsMessage;
import com.dalrevel.message.Message;
import com.dalrevel.message.OneTimeCodesMessage;
import com.dalrevel.message.SecurityStringsMessage;
import com.dalrevel.peer.Peer;
import com.dalrevel.peer.PeerManager;
import com.dalrevel.transport.SwivelTransportManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.utility.Tuple;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class DCMessage extends SessionServlet
{
  /**
   * Resolved once in the static block when the class loads; each call below reads its flag from
   * this group.
   */
  private static ConfigurationGroup dualChannelGroup;
  private static final PINsafeLogger logger = PINsafeLogger
      .getLogger(DCMessage.class);

  static
  {
    dualChannelGroup = ConfigurationStore.getSection("server")
        .getGroup("dualchannel");
  }

  @Override
  protected boolean allowUsername()
  {
    boolean result;

    logger.debugEntering();
    result = dualChannelGroup.getBoolean("allowusername");
    logger.debugLeaving(result);
    return result;
  }

  @Override
  protected void writeLocal(HttpServletResponse response, String username,
      LocalSession sesh) throws IOException
  {
    logger.debugEntering(response, username, sesh);

    String securityString = null;
    SwivelData userData = null;
    try
    {
      // With ondemand off, nothing is queued and the session is left untouched, so its string
      // stays undelivered for another channel.
      if (!dualChannelGroup.getBoolean("ondemand"))
      {
        logger.info("LOG_ONDEMAND_DUAL_NOT_ENABLED");
        return;
      }
      // The delivered flag is set before any sending. A second request for the same session
      // therefore finds it delivered, leaves securityString null and queues nothing, even if the
      // first attempt found no user or transport.
      if (sesh != null && !sesh.getStringDelivered())
      {
        securityString = sesh.getSecurityString();
        sesh.setStringDelivered(true);
        sesh.setDeliveredChannel(Auth.Channel.DUAL);
      }
      if (securityString != null && securityString.length() > 0)
      {

        userData = SwivelDatabase.getUser(username);
        if (userData != null)
        {
          // The transport tuple gives the transport ID in a and the attribute passed to the
          // message in b; a user with no transport gets nothing.
          Tuple transport = userData.getTransport();
          if (transport != null)
          {
            String transportID, attribute;
            transportID = (String) transport.a();
            attribute = (String) transport.b();
            Message message;
            // Pinless sessions get one-time-code messages and others get security-string messages;
            // a non-empty session context selects the Context variant, which also carries that
            // context.
            if (sesh.isPinless())
            {
              if (sesh.getSessionContext().length() > 0)
              {
                message = new ContextOneTimeCodesMessage(username, attribute,
                    new String[]
                    { securityString },
                    userData.incAndGetMsgCount(),
                    sesh.getSessionContext());
              }
              else
                message = new OneTimeCodesMessage(username, attribute,
                    new String[]
                    { securityString }, userData.incAndGetMsgCount());
            }
            else
            {
              if (sesh.getSessionContext().length() > 0)
              {
                message = new ContextSecurityStringsMessage(username,
                    attribute, new String[]
                    { securityString }, userData.incAndGetMsgCount(),
                    sesh.getSessionContext());
              }
              else
                message = new SecurityStringsMessage(username, attribute,
                    new String[]
                    { securityString }, userData.incAndGetMsgCount());
            }
            SwivelTransportManager.queueMessage(transportID, message);
          }
        }
      }
    }
    finally
    {
      // Runs on every return, including the ondemand early exit, so a user record opened by
      // getUser is closed.
      if (userData != null)
        userData.close();
      logger.debugLeaving();
    }
  }

  @Override
  protected void writePeer(HttpServletResponse response, String username)
      throws IOException
  {
    Peer p;

    logger.debugEntering(response, username);
    p = PeerManager.getUserPeer(username);
    // Relay by username, so the session ID argument is null; with no peer for the user, nothing is
    // sent.
    if (p != null)
      p.dcMessage(null, username);
    logger.debugLeaving();
  }

  @Override
  protected void writePeer(HttpServletResponse response, String username,
      PeerSession sesh) throws IOException
  {
    Peer p;

    logger.debugEntering(response, username, sesh);
    p = PeerManager.getPeer(sesh.getPeerName());
    // Relay by session: only the session ID is passed and the username stays null.
    if (p != null)
      p.dcMessage(sesh.getSessionID(), null);
    logger.debugLeaving();
  }

}
