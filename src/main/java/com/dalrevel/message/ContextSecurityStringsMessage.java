/*
 * Adds to a security-strings message a context string that defaults to empty and is capped at
 * MAXLENGTH characters. The cap is applied only by setContextString, which the longer constructor
 * calls after the base message is built.
 */
package com.dalrevel.message;

public class ContextSecurityStringsMessage extends SecurityStringsMessage
{
  private String context = "";
  
  public final static int MAXLENGTH = 130; //string length limit
  
  public ContextSecurityStringsMessage(String username, String destination, String[] strings, int number)
  {
    super(username, destination, strings, number);
  }

  public ContextSecurityStringsMessage(String username, String destination, String[] strings, int number, String contextString)
  {
    this(username, destination, strings, number);
    setContextString(contextString);
   }

  public void setContextString(String con)
  {
    // A string of exactly 130 characters is kept whole, and one of 131 loses its last character.
    if(con.length() > MAXLENGTH)
    {
      context = con.substring(0, MAXLENGTH);
    }
    else
    {
      context = con;
    }
  }
  
  public String getContextString()
  {
    return context;
  }
}
