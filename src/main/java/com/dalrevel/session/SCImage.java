/*
 * Serves a single-channel image of a security string as an uncached JPEG. For a local session,
 * writeLocal uses the session's undelivered string once or otherwise generates a fresh one. It
 * draws each character over a random background at random coordinates from SingleChannelStore,
 * optionally rotating each letter, before encoding the result. For peer-owned users or sessions,
 * the peer's image stream is copied through writeImage, and any peer failure falls back to a
 * locally generated image tied to no session.
 */
package com.dalrevel.session;

import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.SingleChannelStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.peer.Peer;
import com.dalrevel.peer.PeerManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.utility.SecurityString;
import com.dalrevel.utility.Utility;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

public class SCImage extends SessionServlet
{

  private static final PINsafeLogger logger = PINsafeLogger
      .getLogger(SCImage.class);
  private static ConfigurationGroup singleChannelGroup = ConfigurationStore
      .getSection("server").getGroup("singlechannel");

  @Override
  protected boolean allowUsername()
  {
    boolean result;

    logger.debugEntering();
    result = singleChannelGroup.getBoolean("allowusername");
    logger.debugLeaving(result);
    return result;
  }

  /**
   * Copies the peer's stream to the response in 1 KB chunks until read reports end of stream, then
   * closes both streams. The no-store, no-cache and zero Expires headers keep the image out of
   * caches.
   */
  private void writeImage(HttpServletResponse response, InputStream is)
      throws IOException
  {
    logger.debugEntering(response, is);
    response.setContentType("image/jpeg");
    response.setHeader("Cache-Control", "no-store");
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "0");
    OutputStream os = response.getOutputStream();
    byte[] buf = new byte[1024];
    int read;
    while ((read = is.read(buf, 0, buf.length)) > 0)
      os.write(buf, 0, read);
    is.close();
    os.flush();
    os.close();
    logger.debugLeaving();
  }

  @Override
  protected void writeLocal(HttpServletResponse response, String username,
      LocalSession sesh) throws IOException
  {
    logger.debugEntering(response, username, sesh);

    boolean pinless = false;
    String securityString = null;
    // Only an undelivered session yields its string; because it is marked delivered here, a reload
    // gets a newly generated string instead.
    if (sesh != null && !sesh.getStringDelivered())
    {
      securityString = sesh.getSecurityString();
      sesh.setStringDelivered(true);
      sesh.setDeliveredChannel(Auth.Channel.SINGLE);
      pinless = sesh.isPinless();
    }
    // With a missing or empty string, the pinless flag comes from the user's groups when the user
    // is found and from Utility.isPinless otherwise; the flag picks both the kind of string and
    // the background.
    if (securityString == null || securityString.length() == 0)
    {
      SwivelData d = SwivelDatabase.getUser(username);
      if (d != null)
      {
        pinless = d.getGroups().contains(SwivelData.Group.PINLESS);
      }
      else
        pinless = Utility.isPinless(username);
      securityString = SecurityString.create(pinless);
    }
    Font font = SingleChannelStore.getRandomFont();
    Color color = SingleChannelStore.getFontColor();
    Image image = SingleChannelStore.getRandomBackground(pinless);

    int width = image.getWidth(null);
    int height = image.getHeight(null);
    // The canvas takes the background's size, and the background is drawn first so the characters
    // land on top.
    BufferedImage buffer = new BufferedImage(width, height,
        BufferedImage.TYPE_INT_RGB);
    Graphics2D g2 = buffer.createGraphics();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    g2.drawImage(image, 0, 0, width, height, null);

    BufferedImage fontImage = null;
    Graphics2D fontGraphics = null;
    AffineTransform atRotate = new AffineTransform();
    AffineTransform noTransform = null;
    if (singleChannelGroup.getBoolean("rotateletters"))
    {
      // A 100 by 100 transparent tile on which each letter is drawn rotated about its centre (50,
      // 50); noTransform saves its untransformed state.
      fontImage = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
      fontGraphics = (Graphics2D) fontImage.getGraphics();
      fontGraphics.setFont(font);
      fontGraphics.setColor(color);
      fontGraphics.setBackground(Color.WHITE);
      fontGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);
      noTransform = fontGraphics.getTransform();
    }
    g2.setFont(font);
    g2.setColor(color);
    // Holds one x,y pair per character: character i uses coords[2i] and coords[2i+1].
    int coords[] = SingleChannelStore.getRandomCoordinates(pinless,
        securityString.length());
    // Half the ascent and, below, half the character width centre a glyph on its coordinate. For
    // the point (120, 40), a width of 20 and an ascent of 30, the glyph starts at (110, 55).
    int fontWidth, fontHeight =
     g2.getFontMetrics(font).getAscent() / 2;
    char currentChar[] = new char[1];
    int l = securityString.length();
    for (int i = 0; i < l; i++)
    {
      currentChar[0] = securityString.charAt(i);
      fontWidth = g2.getFontMetrics(font).charWidth(currentChar[0]) / 2;
      if (singleChannelGroup.getBoolean("rotateletters"))
      {
        // Gives a random angle in [-π/4, π/4), which is up to 45 degrees either way.
        double revolution = Math.random() * Math.PI / 2;
        revolution -= Math.PI / 4;
        atRotate.setToRotation(revolution, 50, 50);
        fontGraphics.transform(atRotate);
        // The CLEAR composite wipes the letter left on the tile from the previous pass, then
        // SrcOver is restored for drawing.
        fontGraphics.setComposite(AlphaComposite.getInstance(
            AlphaComposite.CLEAR, 1));
        fontGraphics.fillRect(0, 0, 100, 100);
        fontGraphics.setComposite(AlphaComposite.SrcOver);
        fontGraphics.drawChars(currentChar, 0, 1, 50 - fontWidth, 50
            + fontHeight);
        // Offsetting by 50 puts the tile's centre, where the letter sits, on the character's
        // coordinate.
        g2.drawImage(fontImage, null, coords[2 * i] - 50, coords[2 * i + 1]
            - 50);
        // transform() composes with the current transform, so resetting here keeps the rotations
        // from adding up across letters.
        fontGraphics.setTransform(noTransform);
      }
      else
      {
      g2.drawChars(currentChar, 0, 1, coords[2 * i] - fontWidth, coords[2 * i + 1]
          + fontHeight);
      }
    }
    response.setHeader("Cache-Control", "no-store");
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "0");
    response.setContentType("image/jpeg");
    OutputStream os = response.getOutputStream();
    ImageIO.write(buffer, "jpg", os);
    os.close();
    logger.debugLeaving();
  }

  @Override
  protected void writePeer(HttpServletResponse response, String username)
      throws IOException
  {
    logger.debugEntering(response, username);
    Peer p = PeerManager.getUserPeer(username);
    InputStream is;
    if (p != null)
    {
      is = p.scImage(null, username);
      // A null stream means the peer request failed. The warning logs the peer's error, and the
      // user gets a local image instead.
      if (is == null)
      {
        logger.warn("LOG_PEER_SCIMAGE_REQUEST_FAILED", p.getName(), p.getError());
        writeLocal(response, null, null);
      }
      else
        writeImage(response, is);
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
    Peer p = PeerManager.getPeer(sesh.getPeerName());
    InputStream is;
    if (p != null)
    {
      is = p.scImage(sesh.getSessionID(), null);
      if (is == null)
      {
        logger.warn("LOG_PEER_SCIMAGE_REQUEST_FAILED", p.getName(), p.getError());
        writeLocal(response, null, null);
      }
      else
        writeImage(response, is);
    }
    else
      writeLocal(response, null, null);
    logger.debugLeaving();
  }

}
