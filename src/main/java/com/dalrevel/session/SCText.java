/*
 * Serves a single-channel security string as uncached plain text. writeLocal uses a local
 * session's undelivered string once and marks it delivered on the SINGLE channel, or generates a
 * new string when none is available. Peer-owned users and sessions get the peer's text, and a
 * local string is the fallback when there is no peer or it returns nothing.
 */
package com.dalrevel.session;

import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.peer.Peer;
import com.dalrevel.peer.PeerManager;
import com.dalrevel.utility.SecurityString;
import com.dalrevel.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

public class SCText extends SessionServlet
{
  private static final PINsafeLogger logger = PINsafeLogger
      .getLogger(SCText.class);
  private static ConfigurationGroup singleChannelGroup = ConfigurationStore
      .getSection("server").getGroup("singlechannel");

  @Override
  protected boolean allowUsername()
  {
    logger.debugEntering();
    boolean result = singleChannelGroup.getBoolean("allowusername");
    logger.debugLeaving(result);
    return result;
  }

  @Override
  protected void writeLocal(HttpServletResponse response, String username,
      LocalSession sesh) throws IOException
  {
    logger.debugEntering(response, username, sesh);
    boolean pinless = false;
    String securityString = null;
    if (sesh != null && !sesh.getStringDelivered())
    {
      securityString = sesh.getSecurityString();
      sesh.setStringDelivered(true);
      sesh.setDeliveredChannel(Auth.Channel.SINGLE);
      pinless = sesh.isPinless();
    }
    // Without a session string, the pinless flag comes only from Utility.isPinless, whereas
    // SCImage checks the user's groups first.
    if (securityString == null || securityString.length() == 0)
    {
      pinless = Utility.isPinless(username);
      securityString = SecurityString.create(pinless);
    }
    // Non-pinless output puts the digit row 1234567890 above the string, so a string X gives
    // "1234567890\nX\n"; pinless output is just "X\n".
    String text = (pinless ? "" : "1234567890\n") + securityString + "\n";
    writeText(response, text);
    logger.debugLeaving();
  }

  @Override
  protected void writePeer(HttpServletResponse response, String username)
      throws IOException
  {
    logger.debugEntering(response, username);
    String text;
    Peer p = PeerManager.getUserPeer(username);
    if (p != null)
    {
      text = p.scText(null, username);
      // Null text means the peer call failed; writeLocal with no username or session then produces
      // a freshly generated string.
      if (text == null)
      {
        logger.warn("LOG_PEER_SCTEXT_REQUEST_FAILED", p.getName(), p.getError());
        writeLocal(response, null, null);
      }
      else
        writeText(response, text);
    }
    else
      writeLocal(response, null, null);
    logger.debugLeaving();
  }

  @Override
  protected void writePeer(HttpServletResponse response, String username,
      PeerSession sesh) throws IOException
  {
    logger.debugEntering(response, username, sesh);
    String text;
    Peer p = PeerManager.getPeer(sesh.getPeerName());
    if (p != null)
    {
      // Only the session ID is sent; the username argument is null.
      text = p.scText(sesh.getSessionID(), null);
      if (text == null)
      {
        logger.warn("LOG_PEER_SCTEXT_REQUEST_FAILED", p.getName(), p.getError());
        writeLocal(response, null, null);
      }
      else
        writeText(response, text);
    }
    else
      writeLocal(response, null, null);
    logger.debugLeaving();
  }

  /**
   * Sends the text with caching disabled and closes the writer, so nothing more can be written to
   * the response afterwards.
   */
  private void writeText(HttpServletResponse response, String text)
      throws IOException
  {
    logger.debugEntering(response);
    response.setHeader("Cache-Control", "no-store");
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "0");
    response.setContentType("text/plain");
    PrintWriter responseWriter = response.getWriter();
    responseWriter.print(text);
    responseWriter.flush();
    responseWriter.close();
    logger.debugLeaving();
  }

}
