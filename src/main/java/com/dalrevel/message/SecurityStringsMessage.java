package com.dalrevel.message;

import com.dalrevel.logging.PINsafeLogger;

import java.io.Serializable;

/**
 * Carries a batch of security strings plus the user's message order number.
 */
public class SecurityStringsMessage extends Message implements Serializable
{
  private String[] _strings;

  private int _number;

  private static final PINsafeLogger logger = PINsafeLogger.getLogger(SecurityStringsMessage.class);

  /**
   * Constructor
   *
   * @param strings an array of security strings to send
   */
  public SecurityStringsMessage(String username, String destination, String[] strings, int number)
  {
    super(username, destination);
    logger.debugEntering(username, destination, strings, Integer.valueOf(number));

    // The array is kept by reference, so later changes by the caller show up in the message.
    _strings = strings;
    _number = number;

    logger.debugLeaving();
  }

  /**
   * Returns the message content
   *
   * @return the actual security strings
   */
  public String[] getStrings()
  {
    logger.debugEntering();

    logger.debugLeaving(_strings);
    return _strings;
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
   * Returns the specially formatted security strings
   * Each string is preceded by a position line and separated by new line characters
   * When there is more than one, each string is also suffixed with a number in the range 00 => total number of strings
   *
   * @return the formatted security strings
   */
  public String getFormattedStrings()
  {
    logger.debugEntering();

    StringBuffer buffer = new StringBuffer();
    // Example with "ABCDEFGHIJ" and "KLMNOPQRST": each gets the position line, then
    // "ABCDEFGHIJ-00" and "KLMNOPQRST-01", each followed by a blank line. An empty array also
    // takes this branch and yields "".
    if (_strings.length != 1)
    { // More than one security string
      for (int i = 0; i < _strings.length; i++)
      {
        buffer.append("1234567890\r\n");
        buffer.append(_strings[i]);
        buffer.append("-");
        // Suffixes run from 00 to one less than the count. From index 100 the suffix grows to
        // three digits.
        buffer.append(String.format("%02d", new Object[] { Integer.valueOf(i) }));
        buffer.append("\r\n\r\n");
      }
    }
    else
    {
      // A single string gets no suffix and no trailing blank line.
      buffer.append("1234567890\r\n");
      buffer.append(_strings[0]);
      buffer.append("\r\n");
    }
    String text = buffer.toString();
    logger.debugLeaving(text);
    return text;
  }

  /**
   * Returns a string that represents this value for this object
   *
   * Sensitive data is partly masked
   */
  public String toString()
  {
    StringBuffer temp;
    try
    {
      temp = new StringBuffer(super.toString());
      temp.append(", Security Strings: ");
      for (int i = 0; i < _strings.length; i++)
      {
        // Shows the first five characters and masks the rest, e.g. "ABCDEFGHIJ" becomes
        // "ABCDExxxxx". A string under five characters throws, and the whole result becomes the
        // fallback text.
        temp.append(_strings[i].substring(0, 5));
        temp.append("xxxxx");
        temp.append(", ");
      }
      temp.append("Number: ");
      temp.append(_number);
    }
    catch (Exception e)
    {
      return "Could not display message.";
    }
    return temp.toString();
  }
}
