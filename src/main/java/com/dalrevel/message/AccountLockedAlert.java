package com.dalrevel.message;

import com.dalrevel.logging.PINsafeLogger;

import java.io.Serializable;
import java.util.Date;

/**
 * Informs the destination that the account is now locked.
 */
public class AccountLockedAlert extends Message implements Serializable
{
  /**
   * The date is kept as given. A null date is accepted here and only fails when the alert is
   * turned into text.
   */
  Date _lockedDate;

  private static final PINsafeLogger logger = PINsafeLogger.getLogger(AccountLockedAlert.class);

  /**
   * Default Constructor
   *
   * @param username name of the user associated with the message
   * @param destination where to send the message
   * @param lockedDate when the locking event was generated
   */
  public AccountLockedAlert(String username, String destination, Date lockedDate)
  {
    super(username, destination);
    logger.debugEntering(username, destination, lockedDate);

    _lockedDate = lockedDate;

    logger.debugLeaving();
  }

  /**
   * Returns the date on which the account was locked
   *
   * @return the date
   */
  public Date getLockedDate()
  {
    logger.debugEntering();

    logger.debugLeaving(_lockedDate);
    return _lockedDate;
  }

  /**
   * A null locked date makes the append throw. The catch turns that into fixed fallback text
   * instead of an exception.
   */
  public String toString()
  {
    StringBuffer temp;
    try
    {
      temp = new StringBuffer(super.toString());
      temp.append(", Locked Date: ");
      temp.append(_lockedDate.toString());
    }
    catch (Exception e)
    {
      return "Could not display message.";
    }
    return temp.toString();
  }
}
