/*
 * Adds a context string to a one-time-codes message. The five-argument constructor builds the base
 * message first and then sets the context, so without it the context stays empty.
 */
package com.dalrevel.message;

public class ContextOneTimeCodesMessage extends OneTimeCodesMessage 
{
  private String context = "";
  
  public final static int MAXLENGTH = 130; //string length limit
  
  /**
   * Constructor
   *
   * @param codes an array of one time codes to send
   */
  public ContextOneTimeCodesMessage(String username, String destination, String[] codes, int number)
  {
    super(username, destination, codes, number);
  }

  public ContextOneTimeCodesMessage(String username, String destination, String[] codes, int number, String contextString)
  {
    this(username, destination, codes, number);
    setContextString(contextString);
   }

  public void setContextString(String con)
  {
    // Longer input keeps only its first 130 characters, so 150 characters become 130. Null input
    // throws a NullPointerException.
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
