package com.dalrevel.message;

import com.dalrevel.logging.PINsafeLogger;

import java.io.Serializable;

/**
 * Carries the code of a newly created reset session to the user's alert destination.
 */
public class ResetCodeAlert extends Message implements Serializable
{

  private String _resetCode;

  private static final PINsafeLogger logger = PINsafeLogger.getLogger(ResetCodeAlert.class);

  /**
   * Default Constructor
   *
   * @param username name of the user associated with the message
   * @param destination where to send the message
   * @param resetCode to communicate
   */
  public ResetCodeAlert(String username, String destination, String resetCode)
  {
    super(username, destination);
    // Only fixed mask text is logged, so the reset code stays out of the debug log.
    logger.debugEntering(username, destination, "xxxx", "1234");

    _resetCode = resetCode;
    logger.debugLeaving();
  }

  /**
   * Returns the reset code associated with the alert
   *
   * @return the reset code
   */
  public String getResetCode()
  {
    logger.debugEntering();

    // Callers get the real code. Only the log sees the mask.
    logger.debugLeaving("xxxx");
    return _resetCode;
  }

  public String toString()
  {
    StringBuffer temp;
    try
    {
      temp = new StringBuffer(super.toString());
      temp.append(", Reset Code: ");
      temp.append("xxxx");
    }
    catch (Exception e)
    {
      return "Could not display message.";
    }
    return temp.toString();
  }
}
