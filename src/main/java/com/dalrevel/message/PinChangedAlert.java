package com.dalrevel.message;

import com.dalrevel.logging.PINsafeLogger;

import java.io.Serializable;
import java.util.Date;

/**
 * Sends a message to the user when their PIN has been changed.
 *
 */
public class PinChangedAlert extends Message implements Serializable
{
  /**
   * The date is stored as given. sendPinChanged passes the current time, and a null date makes
   * toString return the fallback text.
   */
  Date _changeDate;

  private static PINsafeLogger logger = PINsafeLogger.getLogger(PinChangedAlert.class);

  /**
   * Default Constructor
   *
   * @param username name of the user associated with the message
   * @param destination where to send the message
   * @param changeDate the timestamp when the change occured
   */
  public PinChangedAlert(String username, String destination, Date changeDate)
  {
    super(username, destination);
    logger.debugEntering(username, destination, changeDate);

    _changeDate = changeDate;

    logger.debugLeaving();
  }

  /**
   * Returns the date of the change held in the alert
   *
   * @return the date
   */
  public Date getChangeDate()
  {
    logger.debugEntering();

    logger.debugLeaving(_changeDate);
    return _changeDate;
  }

  /**
   * Any exception, including one from a null change date, yields "Could not display message."
   * instead of an error.
   */
  public String toString()
  {
    StringBuffer temp;
    try
    {
      temp = new StringBuffer(super.toString());
      temp.append(", Change Date: ");
      temp.append(_changeDate.toString());
    }
    catch (Exception e)
    {
      return "Could not display message.";
    }
    return temp.toString();
  }
}
