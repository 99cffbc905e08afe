package com.dalrevel.message;

import com.pelnotor.pid.Device;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.session.LocalSession;
import com.dalrevel.session.SessionQueue;
import com.dalrevel.transport.SwivelTransportManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.utility.SecurityString;
import com.dalrevel.utility.Tuple;
import com.dalrevel.utility.Utility;

import java.util.Date;

/**
 * Static entry points that build alert and security-string messages and queue them on a transport.
 * registerConfiguration must run before any send method.
 */
public class MessageDispatcher
{
  /**
   * These groups stay null until registerConfiguration runs, so calling a send method earlier
   * throws NullPointerException.
   */
  private static ConfigurationGroup alertsGroup;

  private static ConfigurationGroup dualChannelGroup;

  private static final PINsafeLogger logger = PINsafeLogger.getLogger(MessageDispatcher.class);

  private static ConfigurationGroup passwordGroup;

  private static ConfigurationGroup pinGroup;

  /**
   * Loads parameters from configuration
   */
  public static void registerConfiguration()
  {
    logger.debugEntering();

    // Registers defaults so later lookups find a value. Every alert switch and the on-demand
    // switch default to false.
    dualChannelGroup = ConfigurationStore.getSection("server").getGroup("dualchannel");
    dualChannelGroup.registerBoolean("ondemand", false);
    dualChannelGroup.registerBoolean("allowusername", false);

    passwordGroup = ConfigurationStore.getSection("policy").getGroup("password");
    // Default mask for generated passwords. Utility.getRandomPassword interprets its format.
    passwordGroup.registerString("passwordmask", "adasaada");

    // No defaults are registered here. The PIN settings used by sendCredentials are read from this
    // group at send time.
    pinGroup = ConfigurationStore.getSection("policy").getGroup("pin");

    alertsGroup = ConfigurationStore.getSection("transport").getGroup("alerts");
    alertsGroup.registerBoolean("sendpinchanged", false);
    alertsGroup.registerBoolean("sendpinchangerequired", false);
    alertsGroup.registerBoolean("sendpinexpiry", false);
    alertsGroup.registerBoolean("sendaccountlocked", false);
    alertsGroup.registerBoolean("senddevicekey", false);

    logger.debugLeaving();
  }

  /**
   * Sends the AccountLockedAlert.
   *
   * <BR>
   *
   * You must ensure that the SwivelData object has an appropriate transport
   * @param userData for the target user, this must contain the alert values
   */
  public static void sendAccountLocked(SwivelData userData) {
    logger.debugEntering(userData);

    // Each alert type has its own switch. When it is off nothing is sent and no warning is logged,
    // even for users without an alert transport.
    if (alertsGroup.getBoolean("sendaccountlocked")) {
      String username = userData.getUsername();
      // The tuple holds the transport ID first and the destination second. Null means the user has
      // no alert transport.
      Tuple alert = userData.getAlert();

      if (alert != null) {
        String transportID = (String) alert.a();
        String destination = (String) alert.b();

        // The time of sending is used as the locked date.
        Message message = new AccountLockedAlert(username, destination, new Date());
        SwivelTransportManager.queueMessage(transportID, message);
      } else {
        logger.warn("LOG_NO_ALERT_TRANSPORT", username);
      }
    }

    logger.debugLeaving();
  }

  /**
   * Creates a password, if passwords are enforced, and sends it via the
   * alert transport.
   *
   * <BR>
   * <BR>
   *
   * Will generate in addition a pin for the user (unless the user is PINless).
   * The pin is communicated using the same method as the password.
   *
   * <BR>
   * <BR>
   *
   * Will only log a warning if the userData does not have an alert transport, as there is
   * no way to communicate the information.
   *
   * @param userData for the user to receive credentials
   */
  public static void sendCredentials(SwivelData userData)
  {
    logger.debugEntering(userData);

    String username = userData.getUsername();
    Tuple alert = userData.getAlert();

    // No alert switch gates credentials. Without an alert transport the user's credentials are
    // left unchanged, since they could not be delivered.
    if (alert != null)
    { // user has an alert transport, send the message
      boolean pinless = userData.getGroups().contains(SwivelData.Group.PINLESS);

      String transportID = (String) alert.a();
      String destination = (String) alert.b();

      // Stays empty when passwords are not enforced, and that empty password is still stored and
      // sent.
      String password = "";

      if (passwordGroup.getBoolean("enforcepassword"))
      {
        password = Utility.getRandomPassword(passwordGroup.getString("passwordmask"));
      }

      // PINless users get an empty PIN. Others get a PIN built from the configured size, repeat
      // limit and pattern setting, with the long values cast to int.
      String pin = ((!pinless) ? Utility.getCompliantPIN((int) pinGroup.getLong("pinsize").longValue(), (int) pinGroup.getLong("maxrepeats").longValue(), pinGroup.getBoolean("patternsok")) : "");

      // Credentials and both reset timestamps are updated before queueing, so the stored values
      // match what is sent.
      userData.setCredentials(password, pin);
      userData.updateTimestamp(SwivelData.Timestamp.PASSWORD_RESET);
      userData.updateTimestamp(SwivelData.Timestamp.PIN_RESET);

      // The change-on-first-login flag is set only for users who actually received a PIN.
      if ((!pinless) && (pinGroup.getBoolean("changeaftercreate")))
      {
        userData.setPolicyFlag(SwivelData.PolicyFlag.CHANGEPIN_FIRST_LOGIN, true);
      }

      logger.info("LOG_CREATE_CREDENTIALS", username);

      Message message = new CredentialsAlert(username, destination, password, pin);
      SwivelTransportManager.queueMessage(transportID, message);
    }
    else
    {
      // User has no alert details, so log a warning.
      logger.warn("LOG_NO_ALERT_TRANSPORT", username);
    }
    logger.debugLeaving();
  }

  /**
   * Send the device registration key via the alert transport
   * @param userData for the user to receive information
   * @param device for the mobile phone solution
   */
  public static void sendDeviceKey(SwivelData userData, Device device)
  {
    logger.debugEntering(userData, device);

    // The device is read only when this switch is on and an alert transport exists.
    if (alertsGroup.getBoolean("senddevicekey"))
    {
      String username = userData.getUsername();
      Tuple alert = userData.getAlert();

      if (alert != null)
      {
        String transportID = (String) alert.a();
        String destination = (String) alert.b();

        // The key is passed as is. Masking happens only in the alert's log and toString output.
        Message message = new DeviceKeyAlert(username, destination, device.getRegistrationKey());
        SwivelTransportManager.queueMessage(transportID, message);
      }
      else
      {
        // User has no alert details, so log a warning.
        logger.warn("LOG_NO_ALERT_TRANSPORT", username);
      }
    }
    logger.debugLeaving();
  }

  /**
   * Sends the PinChangedAlert.
   *
   * <BR>
   *
   * You must ensure that the SwivelData object has an appropriate transport
   *
   * @param userData for the target user, this must contain the alert values
   */
  public static void sendPinChanged(SwivelData userData)
  {
    logger.debugEntering(userData);

    // Same pattern as sendAccountLocked: a switch that is off means silence, and a missing
    // transport means a warning.
    if (alertsGroup.getBoolean("sendpinchanged"))
    {
      String username = userData.getUsername();
      Tuple alert = userData.getAlert();

      if (alert != null)
      {
        String transportID = (String) alert.a();
        String destination = (String) alert.b();

        Message message = new PinChangedAlert(username, destination, new Date());
        SwivelTransportManager.queueMessage(transportID, message);
      }
      else
      {
        // User has no alert details, so log a warning.
        logger.warn("LOG_NO_ALERT_TRANSPORT", username);
      }
    }
    logger.debugLeaving();
  }

  /**
   * Sends the PinChangeRequiredAlert.
   *
   * <BR>
   *
   * You must ensure that the SwivelData object has an appropriate transport.
   *
   * @param userData for the target user, this must contain the alert values
   */
  public static void sendPinChangeRequired(SwivelData userData)
  {
    logger.debugEntering(userData);

    if (alertsGroup.getBoolean("sendpinchangerequired"))
    {
      String username = userData.getUsername();
      Tuple alert = userData.getAlert();

      if (alert != null)
      {
        String transportID = (String) alert.a();
        String destination = (String) alert.b();

        Message message = new PinChangeRequiredAlert(username, destination);
        SwivelTransportManager.queueMessage(transportID, message);
      }
      else
      {
        // User has no alert details, so log a warning.
        logger.warn("LOG_NO_ALERT_TRANSPORT", username);
      }
    }
    logger.debugLeaving();
  }

  /**
   * Sends the PinExpiryAlert.
   *
   * <BR>
   *
   * You must ensure that the SwivelData object has an appropriate transport.
   *
   * @param userData for the target user, this must contain the alert values
   * @param expiryDays days until the PIN will expire
   */
  public static void sendPinExpiry(SwivelData userData, int expiryDays)
  {
    logger.debugEntering(userData);

    if (alertsGroup.getBoolean("sendpinexpiry"))
    {
      String username = userData.getUsername();
      Tuple alert = userData.getAlert();

      if (alert != null)
      {
        String transportID = (String) alert.a();
        String destination = (String) alert.b();

        // expiryDays is passed on unchecked, so zero or negative values are sent as given.
        Message message = new PinExpiryAlert(username, destination, expiryDays);
        SwivelTransportManager.queueMessage(transportID, message);
      }
      else
      {
        // User has no alert details, so log a warning.
        logger.warn("LOG_NO_ALERT_TRANSPORT", username);
      }
    }
    logger.debugLeaving();
  }

  /**
   * Creates a reset session and sends its reset code via the alert transport.
   *
   * <BR>
   * <BR>
   *
   * Will only log a warning if the userData does not have an alert transport, as there is
   * no way to communicate the information.
   *
   * @param userData for the user to receive credentials
   * @return false if no reset session could be created, otherwise true
   */
  public static boolean sendResetCode(SwivelData userData)
  {
    logger.debugEntering(userData);

    String username = userData.getUsername();
    // The session is created before the transport is checked. A user without an alert transport
    // still gets a session, but its code is never sent.
    LocalSession newSession = SessionQueue.createResetSession(username, userData);

    if (newSession != null)
    {
      Tuple alert = userData.getAlert();

      if (alert != null)
      {
        String transportID = (String) alert.a();
        String destination = (String) alert.b();

        logger.info("LOG_CREATE_RESETCODE", username);

        Message message = new ResetCodeAlert(username, destination, newSession.getResetCode());
        SwivelTransportManager.queueMessage(transportID, message);
      }
      else
      {
        // User has no alert details, so log a warning.
        logger.warn("LOG_NO_ALERT_TRANSPORT", username);
      }
      // True means a session exists, not that the code was queued.
      logger.debugLeaving(Boolean.valueOf(true));
      return true;
    }
    else
    {
      logger.debugLeaving(Boolean.valueOf(false));
      return false;
    }

  }

  /**
   * If required, creates security strings (or one time codes for PINless users)
   * and sends them via the user's transport.
   *
   * <BR>
   * <BR>
   *
   * Will do nothing if the userData does not have a transport or if strings are sent on demand.
   * In addition, if the user still has unused transport strings, will not do anything.
   *
   * @param userData for the user to receive credentials
   */
  public static void sendSecurityStrings(SwivelData userData)
  {
    logger.debugEntering(userData);

    // Nothing happens while strings are sent on demand or unused strings remain, so a new batch
    // only replaces an exhausted one.
    if ((!dualChannelGroup.getBoolean("ondemand")) && (userData.getUnusedTransportStrings() == 0))
    {
      String username = userData.getUsername();
      // Uses the user's main transport, not the alert transport. A missing transport is skipped
      // with no warning.
      Tuple transport = userData.getTransport();

      if (transport != null)
      {
        String transportID = (String) transport.a();
        String destination = (String) transport.b();

        // Only create codes if the transport sends any.
        int count = SwivelTransportManager.getStringCount(transportID);

        // A count of zero or less means the transport carries no strings, and nothing is created
        // or stored.
        if (count > 0)
        {
          String[] securityStrings;
          Message message;

          if (userData.getGroups().contains(SwivelData.Group.PINLESS))
          {
            // PINless users get one-time codes created with the configured otclength. Everyone
            // else gets strings created with a fixed 10.
            securityStrings = SecurityString.create(count, ConfigurationStore.getSection("policy").getGroup("pin").getLong("otclength").longValue());
            // incAndGetMsgCount advances the user's counter each time a batch is built, so every
            // message carries the next order number.
            message = new OneTimeCodesMessage(username, destination, securityStrings, userData.incAndGetMsgCount());
          }
          else
          {
            securityStrings = SecurityString.create(count, 10L);
            message = new SecurityStringsMessage(username, destination, securityStrings, userData.incAndGetMsgCount());
          }
          // The strings are stored on the user before queueing, so the stored batch is exactly the
          // one in the message.
          userData.setTransportStrings(securityStrings);

          logger.info("LOG_CREATE_SECURITY_STRINGS", username);

          SwivelTransportManager.queueMessage(transportID, message);
        }

      }

    }
    logger.debugLeaving();
  }
}
