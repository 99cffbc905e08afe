package com.dalrevel.message;

import com.dalrevel.logging.PINsafeLogger;

import java.io.Serializable;

/**
 * A message carrying one-time codes and an order number, on top of the username and destination
 * held by Message.
 */
public class OneTimeCodesMessage extends Message implements Serializable
{
  private static final PINsafeLogger logger = PINsafeLogger.getLogger(OneTimeCodesMessage.class);

  private String[] _codes;

  private int _number;

  /**
   * Constructor
   *
   * @param codes an array of one time codes to send
   */
  public OneTimeCodesMessage(String username, String destination, String[] codes, int number)
  {
    super(username, destination);
    logger.debugEntering(username, destination, Integer.valueOf(number));

    _codes = codes;
    _number = number;

    logger.debugLeaving();
  }

  /**
   * Returns the specially formatted codes
   * Each code is separated by new line characters
   * When there is more than one, each code is also suffixed with a number in the range 00 => total number of codes
   *
   * @return the formatted codes
   */
  public String getFormattedCodes()
  {
    logger.debugEntering();

    StringBuffer buffer = new StringBuffer();
    // Zero codes also take this branch and give an empty string.
    if (_codes.length != 1)
    { // More than one code
      for (int i = 0; i < _codes.length; i++)
      {
        // Suffixes count from 00, so {"ab", "cd"} gives "ab-00\r\n\r\ncd-01\r\n\r\n". From the
        // 101st code on, the suffix has three digits.
        buffer.append(_codes[i]).append("-").append(String.format("%02d", new Object[] { Integer.valueOf(i) })).append("\r\n\r\n");
      }
    }
    else
    {
      buffer.append(_codes[0]).append("\r\n");
    }
    String text = buffer.toString();
    logger.debugLeaving();
    return text;
  }

  /**
   * Returns the order number of this message
   *
   * @return the order number
   */
  public int getNumber()
  {
    logger.debugEntering();

    logger.debugLeaving(Integer.valueOf(_number));
    return _number;
  }

  /**
   * Returns the message content
   *
   * @return the actual codes
   */
  public String[] getCodes()
  {
    logger.debugEntering();

    logger.debugLeaving();
    // This is the array passed to the constructor, not a copy.
    return _codes;
  }

  /**
   * Returns a string that represents this value for this object
   *
   * Sensitive data is partly masked
   */
  public String toString()
  {
    StringBuffer temp = new StringBuffer();

    try
    {
      temp.append(super.toString());

      temp.append(", One Time Codes: ");
      if (_codes.length > 0)
      {
        // The first code's length sets both parts. For 6 characters each code shows its first 3
        // characters and then "xxx, "; for 7 it shows its first 3 and then "xxxx, ".
        int n = _codes[0].length();
        int l = n >> 1;
        final String mask = "xxxxxxxxxx".substring(0, n + 1 >> 1) + ", ";
        // A first code over 20 characters, or a later one shorter than half the first, throws
        // here, and the fallback text is returned.
        for (int i = 0; i < _codes.length; temp.append(_codes[(i++)].substring(0, l)).append(mask));
      }
      temp.append("Number: ").append(_number);
    }
    catch (Exception e)
    {
      return "Could not display message.";
    }
    return temp.toString();
  }
}
