package com.dalrevel.thirdParty;

import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.PathStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.RepositoryManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.user.SwivelUserInterface;
import com.dalrevel.utility.Tuple;
import com.dalrevel.utility.XmlEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;

/**
 * Processes messages from GINA credential providers
 * This plugin is only intended to work with Microsoft Active Directory servers
 */
public class WindowsGINA implements SwivelThirdParty
  {
  private ConfigurationGroup activeDirGroup;
  private ConfigurationGroup jobGroup;

  /**
   * Maps repository names to their generated plain passwords. It stays null when neither file
   * loads, and processData then rejects every request until setUsers creates a map.
   */
  private ConcurrentHashMap<String, String> passwords = null;

  private String domainName = null;

  // ADS_USERFLAG_ENUM
  private static final long ADS_UF_SCRIPT = 0x0001;
  private static final long ADS_UF_ACCOUNTDISABLE = 0x0002;
  private static final long ADS_UF_HOMEDIR_REQUIRED = 0x0008;
  private static final long ADS_UF_LOCKOUT = 0x0010;
  private static final long ADS_UF_PASSWD_NOTREQD = 0x0020;
  private static final long ADS_UF_PASSWD_CANT_CHANGE = 0x0040;
  private static final long ADS_UF_ENCRYPTED_TEXT_PASSWORD_ALLOWED = 0x0080;
  private static final long ADS_UF_TEMP_DUPLICATE_ACCOUNT = 0x0100;
  private static final long ADS_UF_NORMAL_ACCOUNT = 0x0200;
  private static final long ADS_UF_INTERDOMAIN_TRUST_ACCOUNT = 0x0800;
  private static final long ADS_UF_WORKSTATION_TRUST_ACCOUNT = 0x1000;
  private static final long ADS_UF_SERVER_TRUST_ACCOUNT = 0x2000;
  private static final long ADS_UF_DONT_EXPIRE_PASSWD = 0x10000;
  private static final long ADS_UF_MNS_LOGON_ACCOUNT = 0x20000;
  private static final long ADS_UF_SMARTCARD_REQUIRED = 0x40000;
  private static final long ADS_UF_TRUSTED_FOR_DELEGATION = 0x80000;
  private static final long ADS_UF_NOT_DELEGATED = 0x100000;
  private static final long ADS_UF_USE_DES_KEY_ONLY = 0x200000;
  private static final long ADS_UF_DONT_REQUIRE_PREAUTH = 0x400000;
  private static final long ADS_UF_PASSWORD_EXPIRED = 0x800000;
  private static final long ADS_UF_TRUSTED_TO_AUTHENTICATE_FOR_DELEGATION = 0x1000000;

  // DOMAIN_PASSWORD_INFORMATION
  private static final long DOMAIN_PASSWORD_COMPLEX = 0x01;
  private static final long DOMAIN_PASSWORD_NO_ANON_CHANGE = 0x02;
  private static final long DOMAIN_PASSWORD_NO_CLEAR_CHANGE = 0x04;
  private static final long DOMAIN_LOCKOUT_ADMINS = 0x08;
  private static final long DOMAIN_PASSWORD_STORE_CLEARTEXT = 0x10;
  private static final long DOMAIN_REFUSE_PASSWORD_CHANGE = 0x20; 

  //Length of temporary passwords
  private static final long DEFAULT_PWD_LENGTH = 20;

  /**
   * Shared by all instances and created by the first one. It falls back to Random when SHA1PRNG is
   * unavailable.
   */
  private static Random rand = null;

  //Location of password file
  private String origPath = "";
  private String backupPath = "";

  private static final PINsafeLogger logger = PINsafeLogger.getLogger(WindowsGINA.class);

  /**
   * Constructor, loads password file
   */
  public WindowsGINA()
    {
    logger.debugEntering();

    //Read config settings
    activeDirGroup = ConfigurationStore.getSection("repository").getGroup("activedirectory");
    jobGroup = ConfigurationStore.getSection("server").getGroup("jobs");

    //Create the random number generator
    if(rand == null)
      {
      try
        {
        rand = SecureRandom.getInstance("SHA1PRNG");
        }
      catch(Exception e)
        {
        logger.error("LOG_SECURERANDOM_FAILED", e);
        rand = new Random();
        }
      }


    //Load existing password file
    origPath = PathStore.getPath("ADPasswordFile");
    backupPath = origPath + ".old";
    File orig =  new File(origPath);
    File backup = new File(backupPath);

    // Falls back to the ".old" copy when the main file fails to load.
    if(orig.exists())
      {
      if(!load(orig))
        load(backup);
      }
    else
      {
      if(backup.exists())
        load(backup);
      else
        passwords = new ConcurrentHashMap<String, String>();
      }

    logger.debugLeaving();
    }

  /**
   * Reads stored passwords from file
   *
   * @param file file to read data from.
   * @return true if successful, false otherwise
   */
  private synchronized boolean load(File file)
    {
    boolean result = false;
    logger.debugEntering(file);

    try
      {
      FileInputStream in = new FileInputStream(file);
      // The file must hold a serialized ConcurrentHashMap. Any other type fails the cast and is
      // reported as a load failure.
      ObjectInputStream is = new ObjectInputStream(in);

      //Read password data from file
      @SuppressWarnings("unchecked")
      ConcurrentHashMap<String, String> temp = (ConcurrentHashMap<String, String>)is.readObject();
      passwords = temp;
      is.close();
      in.close();
      result = true;
      }
    catch(Exception e)
      {
      logger.error("LOG_GINA_PASSWORD_LOAD_FAILED", e);
      }

    logger.debugLeaving(result);
    return result;
    }

  /**
   * Writes stored passwords to file
   * Does nothing if unable to write to file
   */
  private synchronized void save()
    {
    logger.debugEntering();
    File orig = new File(origPath);
    File backup = new File(backupPath);

    // Keep backup file in case one gets corrupted 
    if(orig.exists())
      {
      if(backup.exists())
        {
        backup.delete();
        }

      if(!orig.renameTo(backup))
        {
        logger.error("LOG_FILE_RENAME_FAILED", orig.getPath(), backup.getPath());
        }
      }

    try
      {
      FileOutputStream out = new FileOutputStream(orig);
      ObjectOutputStream os = new ObjectOutputStream(out);

      //Write password data to file
      os.writeObject(passwords);

      os.flush();
      os.close();
      out.close();
      }
    catch(Exception e)
      {
      logger.error("LOG_GINA_PASSWORD_SAVE_FAILED", e);
      }

    logger.debugLeaving();
    }

  /**
   * Generates a AD DirContext for user info lookup
   * This DirContext uses the administrator account defined in the config to perform operations
   * The caller is responsible for closing the context
   *
   * @return Active directory context
   * @throws NamingException If the context can not be created
   */
  private DirContext getDirContext() throws NamingException
    {
    DirContext context = null;
    logger.debugEntering();

    // Port 636: LDAP over SSL.
    String jndiURL = "ldap://" + activeDirGroup.getString("server") + ":636/";

    //Setup environment with connection pooling over SSL
    Hashtable<String, String> env = new Hashtable<String, String>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, jndiURL);
    env.put(Context.SECURITY_AUTHENTICATION, "simple");
    // Pooled connections return to the pool only when the context is closed.
    env.put("com.sun.jndi.ldap.connect.pool", "true");
    env.put("java.naming.security.protocol", "ssl");
    
    if(activeDirGroup.getBoolean("usedummyssl"))
      env.put("java.naming.ldap.factory.socket", "com.dalrevel.user.DummySSLSocketFactory"); 
  
    env.put(Context.SECURITY_PRINCIPAL, activeDirGroup.getString("administrator"));
    env.put(Context.SECURITY_CREDENTIALS, activeDirGroup.getSecret("password"));
    env.put(Context.REFERRAL, "ignore");

    //Create LDAP connection
    context = new InitialDirContext(env);

    logger.debugLeaving(context);
    return context;
    }
  /**
   * @param ctx A DirContext.
   * @param name The object to search for.
   * @param attributeNames Names of attributes to return.
   * @return Array of attributes corresponding to attributeNames, or null if attribute not found.
   */
  private String[] getAttributes(DirContext ctx, String name, String[] attributeNames)
    {
    String[] attrValues = null;
    logger.debugEntering(name, attributeNames);

    //Get the attribute
    try
      {
      // The result lines up with attributeNames, holding null for any attribute not returned. The
      // whole result is null when no attributes come back or on error.
      Attributes attrs = ctx.getAttributes(name, attributeNames);

      //Get the attribute from the result
      if(attrs.size() > 0)
        {
        Hashtable<String, String> tempValues = new Hashtable<String, String>(attrs.size());

        NamingEnumeration ae = attrs.getAll();
        while(ae.hasMore())
          {
          Attribute attr = (Attribute)ae.next();

          // Only the first value of each attribute is kept.
          tempValues.put(attr.getID(), (String)attr.get());
          }

        //Return values in same order as requested attribute names
        attrValues = new String[attributeNames.length];

        for(int i = 0; i < attrValues.length; i++)
          attrValues[i] = tempValues.get(attributeNames[i]);
        }
      }
    catch(Exception e)
      {
      logger.error("LOG_GINA_ATTRIBUTE_FAILED", e);

      attrValues = null;
      }

    logger.debugLeaving(attrValues);

    return attrValues;
    }

  /**
   * Resets a user's password according to AD policy requirements (length etc)
   * @param userctx An ActiveDirectory user context with permission to change password
   * @param username The user to reset the password for
   * @param minPwdLength The length of the password to use
   * @param pwdProperties a bitmask describing the content requirements of the new password
   * @return true on success, false otherwise
   */
  private boolean resetPassword(DirContext userctx, String username, long minPwdLength, long pwdProperties)
    {
    boolean result = false;
    logger.debugEntering(username, minPwdLength, pwdProperties);

    // Clamps the length to the range 20 to 127. For example, 7 gives 20, 30 gives 30 and 200 gives
    // 127.
    long length = Math.min(Math.max(minPwdLength, DEFAULT_PWD_LENGTH), 127);
    boolean hadUpper = false;
    boolean hadLower = false;
    boolean hadDigit = false;

    //Generate a new password
    StringBuffer newPassword = new StringBuffer();

    //Try and meet length and complexity requirements
    while(true)
      {
      // Repeats until the password is long enough and holds an uppercase letter, a lowercase
      // letter and a digit. Past 127 characters it starts over.
      if((newPassword.length() >= length) && hadUpper && hadLower && hadDigit)
        {
        //Keep passwords in the correct length
        if(newPassword.length() <= 127)
          break;
        //Too long, start again
        newPassword.setLength(0);
        hadUpper = false;
        hadLower = false;
        hadDigit = false;
        continue;
        }

      //Generate a random character
      char randChar = (char) rand.nextInt(256);
    
      if(Character.isUpperCase(randChar))
        {
        newPassword.append(randChar);
        hadUpper = true;
        }
      else if(Character.isLowerCase(randChar))
        {
        newPassword.append(randChar);
        hadLower = true;
        }
      else if(Character.isDigit(randChar))
        {
        newPassword.append(randChar);
        hadDigit = true;
        }
      }

    //Update the stored password
    try
      {
      //Create the modification item to change the pwd
      ModificationItem[] mods = new ModificationItem[1];

      //Active directory password must be a properly formatted UTF-16 string surrounded by quotes
      String newQuotedPassword = "\"" + newPassword + "\"";
      byte[] newUnicodePassword = newQuotedPassword.getBytes("UTF-16LE");

      //Add the modification item and save
      mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("unicodePwd", newUnicodePassword));
      userctx.modifyAttributes(username, mods);

      // The password is stored and saved only after the directory accepts the change. The stored
      // copy has no quotes.
      passwords.put(username, newPassword.toString());

      result = true;
      }
    catch(Exception e)
      {
      logger.error("LOG_GINA_PASSWORD_RESET_FAILED", e);
      result = false;
      }

    if(result)
      {
      logger.info("LOG_GINA_PASSWORD_RESET", username);

      save();
      }

    logger.debugLeaving(result);
    return result;
    }

  /**
   * Reads the domain name from the directory
   */
  private synchronized void loadDomainName()
    {
    logger.debugEntering();

    // Reads defaultNamingContext from the root entry, then that entry's dc. On failure domainName
    // stays null and the next login retries.
    DirContext ctx = null;
    try
      {
      ctx = getDirContext();
      String[] rootAttrs = getAttributes(ctx, "", new String[] {"defaultNamingContext"});
      domainName = getAttributes(ctx, rootAttrs[0], new String[] {"dc"})[0];
      }
    catch(Exception e)
      {
      logger.error("LOG_GINA_ATTRIBUTE_FAILED", e);
      }
    finally
      {
      try{ctx.close();}catch(Exception e) {}
      }

    logger.debugLeaving(domainName);
    }

  /**
   * Communicates with GINA credential provider of client machine
   * @param source Source of the request
   * @param username User login name 
   * @param action Authentication type that triggered callout 
   * @param data Optional additional data
   * @return A SwivelThirdPartyResult containing the response string
   */
  @Override
  public SwivelThirdPartyResult processData(String source, String username, Auth.Action action, String data)
    {
    SwivelThirdPartyResult result = null;
    logger.debugEntering(source, username, action, data);

    //Password list not available
    if(this.passwords == null)
      {
      result = new SwivelThirdPartyResult(false, "");
      logger.debugLeaving(result);

      return result;
      }

    SwivelData swivelData = SwivelDatabase.getUser(username);

    //User doesn't exist
    if(swivelData == null)
      {
      result = new SwivelThirdPartyResult(false, "");
      logger.debugLeaving(result);

      return result;
      }

    String distName = swivelData.getRepositoryName();

    // A user with no stored password passes only when no data is supplied.
    if(!passwords.containsKey(distName))
      {
      //No stored password for this user
      if(data == null)
        result = new SwivelThirdPartyResult(true, "");
      else
        result = new SwivelThirdPartyResult(false, "");
     
      swivelData.close();
      logger.debugLeaving(result);

      return result;
      }

    if(action == Auth.Action.LOGIN)
      {
      Tuple credentials = swivelData.getCredentials();
       
      //Send back a valid password and swivelsecure credentials
      StringBuffer xml = new StringBuffer();

      //Domain name
      if(domainName == null)
        loadDomainName();
      // String.valueOf gives "null" if the domain still could not be read.
      xml.append("<domain>" + XmlEncoder.encode(String.valueOf(domainName)) + "</domain>");

      //Stored AD password
      xml.append("<password>" + passwords.get(distName) + "</password>");

      //Swivelsecure credentials
      xml.append("<swivelpassword>" + XmlEncoder.encode(String.valueOf(credentials.a())) + "</swivelpassword>");
      xml.append("<swivelpin>" + XmlEncoder.encode(String.valueOf(credentials.b())) + "</swivelpin>");

      result = new SwivelThirdPartyResult(true, xml.toString());
      }
    else
      {
      result = new SwivelThirdPartyResult(true, "");
      }

    swivelData.close();
    // Only the result flag is logged, so the returned passwords stay out of the debug log.
    logger.debugLeaving(result.getResult());
    return result;
    }

  /** Syncs the list of user passwords 
    * @param users A HashSet containing the usernames of all authorised GINA users
    */
  @Override
  public synchronized void setUsers(HashSet<String> users)
    {
    logger.debugEntering(users);

    //Only supported with the Active Directory repository
    SwivelUserInterface repos = RepositoryManager.getRepository();

    // Any other repository class returns before anything changes.
    Class repoClass = repos.getClass();
    if(!repoClass.getName().equals("com.dalrevel.user.ActiveDirectory"))
      {
      return;
      }

    //Create the password list if not instantiated
    if(this.passwords == null)
      {
      this.passwords = new ConcurrentHashMap<String, String>();
      }

    // A null set leaves the stored passwords unchanged.
    if(users == null)
      {
      return;
      }

    DirContext ctx = null;
    try
      {
      ctx = getDirContext();

      //Get the root context
      String[] rootAttrs = getAttributes(ctx, "", new String[] {"defaultNamingContext"});
      String defaultNamingContext = rootAttrs[0];

      //Get domain attributes
      String[] domainAttrs = getAttributes(ctx, defaultNamingContext, new String[] {"dc",  "maxPwdAge", "minPwdAge", "minPwdLength", "pwdProperties"});
      domainName = domainAttrs[0];

      // A missing attribute reaches parseLong as null and throws, which aborts the whole sync into
      // the catch below.
      long maxPwdAge = Long.parseLong(domainAttrs[1]);
      long minPwdAge = Long.parseLong(domainAttrs[2]);
      long minPwdLength = Long.parseLong(domainAttrs[3]);
      long pwdProperties = Long.parseLong(domainAttrs[4]);

      //Convert times from 100ns intervals to milliseconds
      maxPwdAge = Math.abs(maxPwdAge / 10000);
      minPwdAge = Math.abs(minPwdAge / 10000);

      //Generate a Date which has an acceptable password last set date
      long runTime = new org.quartz.CronExpression(jobGroup.getString("usersync")).getNextValidTimeAfter(new Date()).getTime() - System.currentTimeMillis();
      Date cutoffDate = new Date(System.currentTimeMillis() + runTime - maxPwdAge);

      //Convert Swivelsecure usernames to AD accounts
      HashSet<String> ginaUsers = new HashSet<String>(users.size());
      for(String user : users)
        {
        SwivelData userData = SwivelDatabase.getUser(user);

        if(userData != null)
          {
          ginaUsers.add(userData.getRepositoryName());
          userData.close();
          }
        }

      //Remove or add GINA users
      if(passwords.keySet().retainAll(ginaUsers))
        save();

      for(String username : ginaUsers)
        {
        //Add users if do not already exist, or if password time has expired
        if(!passwords.containsKey(username))
          {
          //Generate password resets for new users
          resetPassword(ctx, username, minPwdLength, pwdProperties);
          }
        else
          {
          String[] userAttrs = getAttributes(ctx, username, new String[] {"pwdLastSet", "userAccountControl"});

          //User doesn't exist
          if(userAttrs == null)
            continue;
            
          long userAccountControl = Long.parseLong(userAttrs[1]);  

          WindowsDate pwdLastSet = new WindowsDate(Long.parseLong(userAttrs[0]));

          //Reset expired passwords, or ones due to expire before the next sync unless they never expire
          if(((userAccountControl & ADS_UF_PASSWORD_EXPIRED) != 0) || 
          (((userAccountControl & ADS_UF_DONT_EXPIRE_PASSWD) == 0) && pwdLastSet.before(cutoffDate)))
            {
            //Reset the users password to force users to log in with new records
            resetPassword(ctx, username, minPwdLength, pwdProperties);
            }
          }
        }
      }
    catch(Exception e)
      {
      logger.error("LOG_GINA_SYNC_FAILED", e);
      }
    finally
      {
      //Close the resources
      try{ctx.close();}catch(Exception e) {}
      }

    logger.debugLeaving();
    }

  /**
   * Checks license validity
   * @param licenseKey the license text to check
   */
  public void checkLicense(String licenseKey)
    {
    // No license check is made; the call is only logged.
    logger.debugEntering(licenseKey);
    logger.debugLeaving();
    }
  }
