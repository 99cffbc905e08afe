package com.dalrevel.thirdParty;

import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.utility.Tuple;
import com.dalrevel.utility.XmlEncoder;

import java.util.HashSet;

/**
 * Demonstrates the plugin capability of the SwivelSecure server
 * This plugin sends the configured domain and password together with the credentials of the user in question
 */
public class WindowsGINADemo implements SwivelThirdParty
  {
  /**
   * Settings are read from this group on every call to processData rather than being copied into
   * fields.
   */
  private ConfigurationGroup configGroup;
  private static final PINsafeLogger logger = PINsafeLogger.getLogger(WindowsGINADemo.class);

  /**
   * Constructor
   */
  public WindowsGINADemo()
    {
    logger.debugEntering();

    //Register user's AD domain and password
    configGroup = ConfigurationStore.getSection("thirdparty").getGroup("ginademo");

    //Optionally provide defaults for particular config settings
    configGroup.registerString("domain", "");
    // Registered as a secret, so it is read back with getSecret rather than getString.
    configGroup.registerSecret("password");

    logger.debugLeaving();
    }

  /**
   * Communicates with GINA credential provider of client machine
   * @param source Source of the request
   * @param username User login name 
   * @param action Authentication type that triggered callout 
   * @param data Optional additional data
   * @return A SwivelThirdPartyResult containing the response string
   */
  public SwivelThirdPartyResult processData(String source, String username, Auth.Action action, String data)
    {
    logger.debugEntering(source, username, action, data);

    //Return credentials to GINA client machine
    SwivelThirdPartyResult result = new SwivelThirdPartyResult(true, "");

    //Only send credentials on login with data
    if((data == null) || (action != Auth.Action.LOGIN))
      {
      // Any action other than LOGIN, or a call with null data, gets a successful result with an
      // empty string, so no credentials are sent.
      logger.debugLeaving(result);
      return result;
      }  

    // Assumes username names an existing user; the result is used without a null check.
    SwivelData swivelData = SwivelDatabase.getUser(username);
    // In the reply, a() goes into swivelpassword and b() goes into swivelpin.
    Tuple credentials = swivelData.getCredentials();
    StringBuffer xml = new StringBuffer();

    //Domain name
    xml.append("<domain>");
    // String.valueOf turns a null setting into the text "null" instead of throwing. Every value is
    // XML-escaped, so markup characters cannot break the element structure.
    xml.append(XmlEncoder.encode(String.valueOf(configGroup.getString("domain"))));
    xml.append("</domain>");

    //Active Directory windows password
    xml.append("<password>");
    xml.append(XmlEncoder.encode(String.valueOf(configGroup.getSecret("password"))));
    xml.append("</password>");

    //Swivelsecure credentials
    xml.append("<swivelpassword>" + XmlEncoder.encode(String.valueOf(credentials.a())) + "</swivelpassword>");
    // The reply is a fragment with no root element: domain, password, swivelpassword, swivelpin,
    // in that order.
    xml.append("<swivelpin>" + XmlEncoder.encode(String.valueOf(credentials.b())) + "</swivelpin>");

    result = new SwivelThirdPartyResult(true, xml.toString());

    logger.debugLeaving(result);
    return result;
    }

  /** Not used by this plugin
    * @param users A HashSet containing the usernames of all authorised GINA users
    */
  public synchronized void setUsers(HashSet<String> users)
    {
    }

  /**
   * Checks license validity
   * @param licenseKey the license text to check
   */
  public void checkLicense(String licenseKey)
    {
    }
  }
