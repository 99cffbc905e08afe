package com.dalrevel.message;

import com.dalrevel.logging.PINsafeLogger;

import java.io.Serializable;

/**
 * Communicates a device registration key to the destination.
 */
public class DeviceKeyAlert extends Message implements Serializable
{

  private String _key;

  private static final PINsafeLogger logger = PINsafeLogger.getLogger(DeviceKeyAlert.class);

  /**
   * Default Constructor
   *
   * @param username name of the user associated with the message
   * @param destination where to send the message
   * @param key device key to send as a message
   */
  public DeviceKeyAlert(String username, String destination, String key)
  {
    super(username, destination);
    // The key is never passed to the logger, and "xxxx" is logged instead.
    logger.debugEntering(username, destination, "xxxx");

    _key = key;
    logger.debugLeaving();
  }

  /**
   * Returns the key held in this alert
   *
   * @return the key
   */
  public String getKey()
  {
    logger.debugEntering();

    // The key is masked in the log, but callers receive the real key.
    logger.debugLeaving("xxxx");
    return _key;
  }

  /**
   * Returns a string that represents this value for this object
   *
   * Sensitive data is masked
   */
  public String toString()
  {
    // Only a failure in the base toString can reach the fallback, since the appended text here is
    // fixed.
    StringBuffer temp;
    try
    {
      temp = new StringBuffer(super.toString());
      temp.append(", DeviceKey: ");
      temp.append("xxxx");
    }
    catch (Exception e)
    {
      return "Could not display message.";
    }
    return temp.toString();
  }
}
