package com.dalrevel.message;

import com.dalrevel.logging.PINsafeLogger;

import java.io.Serializable;

/**
 * Sends a message to the user asking them to change their PIN themselves
 */
public class PinChangeRequiredAlert extends Message implements Serializable
{
  private static PINsafeLogger logger = PINsafeLogger.getLogger(PinChangeRequiredAlert.class);

  /**
   * Default Constructor
   *
   * @param username name of the user associated with the message
   * @param destination where to send the message
   */
  public PinChangeRequiredAlert(String username, String destination)
  {
    // Carries only the username and destination, with no date or code, so its text form is
    // Message's own.
    super(username, destination);
    logger.debugEntering(username, destination);

    logger.debugLeaving();
  }
}
