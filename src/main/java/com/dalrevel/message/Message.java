package com.dalrevel.message;

import com.dalrevel.logging.PINsafeLogger;

import java.io.Serializable;

/**
 * Abstract parent class
 */
public abstract class Message implements Serializable
{
  /**
   * These defaults last only until the constructor runs, which overwrites them with whatever is
   * passed, null included.
   */
  private String _username = "";

  private String _destination = "";

  /**
   * Starts at zero for every new message and only grows through incrementRetryCount. Nothing here
   * resets it.
   */
  private int _retryCount = 0;

  private static PINsafeLogger logger = PINsafeLogger.getLogger(Message.class);

  /**
   * Generic constructor
   *
   * @param username for this message
   * @param destination which to send the message
   */
  protected Message(String username, String destination)
  {
    logger.debugEntering(username, destination);

    _username = username;
    _destination = destination;
    logger.debugLeaving();
  }

  /**
   * Returns the username held in message
   * @return the username
   */
  public String getUsername()
  {
    logger.debugEntering();

    logger.debugLeaving(_username);
    return _username;
  }

  /**
   * Returns the destination held in the message
   * @return the destination
   */
  public String getDestination()
  {
    logger.debugEntering();

    logger.debugLeaving(_destination);
    return _destination;
  }

  /**
   * Returns the number of retries attempted for this message
   * @return the retry count
   */
  public int getRetryCount()
  {
    logger.debugEntering();

    logger.debugLeaving(Integer.valueOf(_retryCount));
    return _retryCount;
  }

  public void incrementRetryCount()
  {
    logger.debugEntering();

    _retryCount++;

    logger.debugLeaving();
  }

  /**
   * Message to string method
   *
   * @return the string
   */
  public String toString()
  {
    // Subclasses build on this text, e.g. "Retry Count: 2, Username: user1, Destination: 0123". A
    // null username is appended as "null".
    StringBuffer temp = new StringBuffer();

    temp.append("Retry Count: ");
    temp.append(_retryCount);

    temp.append(", Username: ");
    temp.append(_username);

    temp.append(", Destination: ");
    temp.append(_destination);

    return temp.toString();
  }
}
