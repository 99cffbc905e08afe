package com.dalrevel.message;

import com.dalrevel.logging.PINsafeLogger;

import java.io.Serializable;

/**
 * Informs the destination of the number of days until the PIN will expire.
 */
public class PinExpiryAlert extends Message implements Serializable
{
  /**
   * Stored without checks, so zero or negative day counts pass through unchanged.
   */
  int _expiryDays;

  private static PINsafeLogger logger = PINsafeLogger.getLogger(PinExpiryAlert.class);

  /**
   * Default Constructor
   *
   * @param username name of the user associated with the message
   * @param destination where to send the message
   * @param expiryDays to send
   */
  public PinExpiryAlert(String username, String destination, int expiryDays)
  {
    super(username, destination);
    logger.debugEntering(username, destination, Integer.valueOf(expiryDays));

    _expiryDays = expiryDays;

    logger.debugLeaving();
  }

  /**
   * Returns the number of days until expiry
   *
   * @return days
   */
  public int getExpiryDays()
  {
    logger.debugEntering();

    logger.debugLeaving(Integer.valueOf(_expiryDays));
    return _expiryDays;
  }

  /**
   * Example: 5 days gives "..., PIN Expiry: 5 days". Only a failure in the base toString can reach
   * the fallback.
   */
  public String toString()
  {
    StringBuffer temp;
    try
    {
      temp = new StringBuffer(super.toString());
      temp.append(", PIN Expiry: ");
      temp.append(String.valueOf(_expiryDays));
      temp.append(" days");
    }
    catch (Exception e)
    {
      return "Could not display message.";
    }
    return temp.toString();
  }
}
