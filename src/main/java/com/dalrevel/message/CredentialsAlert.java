package com.dalrevel.message;

import com.dalrevel.logging.PINsafeLogger;

import java.io.Serializable;

/**
 * Informs the destination of newly created credentials.
 */
public class CredentialsAlert extends Message implements Serializable
{
  private static final PINsafeLogger logger = PINsafeLogger.getLogger(CredentialsAlert.class);

  private String _password;

  private String _pin;

  /**
   * Default Constructor
   *
   * @param username name of the user associated with the message
   * @param destination where to send the message
   * @param password to communicate
   * @param pin to communicate
   */
  public CredentialsAlert(String username, String destination, String password, String pin)
  {
    super(username, destination);
    // Fixed mask text is logged in place of the password and PIN, so neither secret reaches the
    // debug log.
    logger.debugEntering(username, destination, "xxxx", "1234");

    _password = password;
    _pin = pin;
    logger.debugLeaving();
  }

  /**
   * Returns the password held in this alert
   *
   * @return the password
   */
  public String getPassword()
  {
    logger.debugEntering();

    // Only the mask is logged. Callers still receive the real password.
    logger.debugLeaving("xxxx");
    return _password;
  }

  /**
   * Returns the pin associated with the alert
   *
   * @return the pin
   */
  public String getPIN()
  {
    logger.debugEntering();

    // Only the mask is logged. Callers still receive the real PIN.
    logger.debugLeaving("1234");
    return _pin;
  }

  /**
   * Password and PIN always appear masked. Only the base fields from Message are shown as they
   * are.
   */
  public String toString()
  {
    StringBuffer temp;
    try
    {
      temp = new StringBuffer(super.toString());
      temp.append(", Password: ");
      temp.append("xxxx");
      temp.append(", PIN: ");
      temp.append("1234");
    }
    catch (Exception e)
    {
      return "Could not display message.";
    }
    return temp.toString();
  }
}
