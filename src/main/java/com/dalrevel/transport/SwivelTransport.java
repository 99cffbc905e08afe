package com.dalrevel.transport;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.message.AccountLockedAlert;
import com.dalrevel.message.ContextOneTimeCodesMessage;
import com.dalrevel.message.ContextSecurityStringsMessage;
import com.dalrevel.message.CredentialsAlert;
import com.dalrevel.message.DeviceKeyAlert;
import com.dalrevel.message.Message;
import com.dalrevel.message.OneTimeCodesMessage;
import com.dalrevel.message.PinChangeRequiredAlert;
import com.dalrevel.message.PinChangedAlert;
import com.dalrevel.message.PinExpiryAlert;
import com.dalrevel.message.ResetCodeAlert;
import com.dalrevel.message.SecurityStringsMessage;

import java.text.DateFormat;

/**
 * Message transport base class. This is the base class for implementing your own message transport e.g. email.
 *
 */
public abstract class SwivelTransport {
	
	/** PINsafe logger object */
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(SwivelTransport.class);
	
	/** Access to this transport's configuration attributes */
	protected ConfigurationGroup configGroup;
	
	/**
	 * Creates a message transport with a configuration attribute group.
	 * 
	 * @param identifier The name of the configuration group.
	 */
	public SwivelTransport(String identifier) {
		// getName is called here, before the subclass constructor body runs. Overrides must
		// therefore not depend on subclass fields.
		logger.debugEntering(identifier);
		// Each transport's settings live in the "transport" section under the group named by its
		// identifier.
		configGroup = ConfigurationStore.getSection("transport").getGroup(identifier);
		configGroup.setTranslationName(getName());
		configGroup.setGenerated(true);
		logger.debugLeaving();
	}
	
	/**
	 * Gets the transport's name.
	 * 
	 * @return	The message transport's name.
	 */
	abstract public String getName();
	
	/**
	 * Register the default configuration attributes with the configuration group.
	 */
	protected final void registerConfig() {
		// Registers the shared single-text templates used by the default send methods. Subclasses
		// call this from their constructor, after registering their own attributes.
		logger.debugEntering();
		configGroup.registerString("credentialsmsg", "A new PINsafe account has been created for you, Username: %NAME, Password: %PASSWORD, PIN: %PIN.");
		configGroup.registerString("codesheader", "PINsafe One Time Code Message %NUMBER");
		configGroup.registerString("stringsheader", "PINsafe Security String Message %NUMBER");
		configGroup.registerString("pinexpirymsg", "Your PIN is set to expire in %DAYS days. If you do not change your PIN before it expires you will no longer be permitted to log in.");
		configGroup.registerString("pinchangerequiredmsg", "You are now required to change your PIN. If you do not change your PIN at this time you will not be permitted to log in on subsequent attempts.");
		configGroup.registerString("pinchangedmsg", "Your PINsafe PIN was changed at %TIME. If you did not perform this change please contact your system administrator immediately.");
		configGroup.registerString("accountlockedmsg", "Your PINsafe account has been locked. Please contact your system administrator for assistance.");
		configGroup.registerString("resetmsg", "PINsafe account reset code: %CODE");
		configGroup.registerString("devicemsg", "A new PositiveID device has been allocated for you, registration key: %KEY");

		logger.debugLeaving();
	}
	
	/**
	 * Send an account locked message. A descendant class can override this method to customise the message.
	 * 
	 * @param msg	The message containing details about the locked account.
	 * @return	true if sent successfully, false otherwise.
	 * @throws Exception For transport failures.
	 */
	protected boolean sendAccountLockedAlert(AccountLockedAlert msg) throws Exception {
		boolean result = false;
		logger.debugEntering(msg);
		String text = configGroup.getString("accountlockedmsg");
		// The date is formatted as a date only in the default locale. The default text has no
		// %TIME, so it is sent as configured.
		text = text.replaceAll("%TIME", DateFormat.getDateInstance().format(msg.getLockedDate()));
		// Alerts pass true as the urgent flag; code and string lists pass false.
		result = this.sendMessageText(msg.getDestination(), text, true);
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Send a PINsafe account credentials message. A descendant class can override this method to customise the message.
	 * 
	 * @param msg The credential message details.
	 * @return true if sent successfully, false otherwise.
	 * @throws Exception For transport failures.
	 */
	protected boolean sendCredentialsAlert(CredentialsAlert msg) throws Exception {
		boolean result = false;
		logger.debugEntering(msg);
		String text = configGroup.getString("credentialsmsg");
		
		// replace is literal, so every occurrence of each placeholder is substituted and the
		// values are copied as they are.
		text = text.replace("%NAME", msg.getUsername());
		text = text.replace("%PASSWORD", msg.getPassword());
		text = text.replace("%PIN", msg.getPIN());
		
		result = this.sendMessageText(msg.getDestination(), text, true);
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Send a PositiveID key allocation message. A descendant class can override this method to customise the message.
	 * 
	 * @param msg The PositiveID key allocation message.
	 * @return true if sent successfully, false otherwise.
	 * @throws Exception For transport failures.
	 */
	protected boolean sendDeviceKeyAlert(DeviceKeyAlert msg) throws Exception {
		boolean result = false;
		logger.debugEntering(msg);
		String text = configGroup.getString("devicemsg");
		text = text.replaceAll("%KEY", msg.getKey());
		result = this.sendMessageText(msg.getDestination(), text, true);
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Sends a message to the correct send method.
	 * 
	 * @param msg The message to be sent.
	 * @return true if the message was sent successfully.
	 */
	protected final boolean sendMessage(Message msg) {
		// Dispatches on the exact runtime class using ==. An instance of a subclass of any listed
		// type, or any unlisted type, falls through to false. Because each match is exact, the
		// order of the branches does not matter.
		boolean result = false;
		logger.debugEntering(msg);
		try {
			Class<?> msgClass = msg.getClass();
			if (msgClass == CredentialsAlert.class) {
				result = sendCredentialsAlert((CredentialsAlert)msg);
			} else if (msgClass == ContextSecurityStringsMessage.class) {
				result = sendContextSecurityStringsMessage((ContextSecurityStringsMessage)msg);
			} else if (msgClass == ContextOneTimeCodesMessage.class) {
				result = sendContextOneTimeCodesMessage((ContextOneTimeCodesMessage)msg);	
			} else if (msgClass == OneTimeCodesMessage.class) {
				result = sendOneTimeCodesMessage((OneTimeCodesMessage)msg);	
			} else if (msgClass == SecurityStringsMessage.class) {
				result = sendSecurityStringsMessage((SecurityStringsMessage)msg);
			} else if (msgClass == PinExpiryAlert.class) {
				result = sendPinExpiryAlert((PinExpiryAlert)msg);
			} else if (msgClass == PinChangeRequiredAlert.class) {
				result = sendPinChangeRequiredAlert((PinChangeRequiredAlert)msg);
			} else if (msgClass == PinChangedAlert.class) {
				result = sendPinChangedAlert((PinChangedAlert)msg);
			} else if (msgClass == AccountLockedAlert.class) {
				result = sendAccountLockedAlert((AccountLockedAlert)msg);
			} else if (msgClass == ResetCodeAlert.class) {
				result = sendResetCodeAlert((ResetCodeAlert)msg);
			} else if (msgClass == DeviceKeyAlert.class) {
				result = sendDeviceKeyAlert((DeviceKeyAlert)msg);
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}
		
		logger.debugLeaving(result);
		return result;
	}
	
	/**
	 * Sends a text message to a user.
	 * 
	 * @param destination The address to send the message to.
	 * @param text The message text.
	 * @param isUrgent Whether the message is an alert rather than a list of codes or strings.
	 * @return true if the message was sent successfully, false otherwise.
	 * @throws Exception For transport failures.
	 */
	abstract protected boolean sendMessageText(String destination, String text, boolean isUrgent) throws Exception;

	/**
	 * Sends a list of one time codes to a user.
	 * 
	 * @param msg The message containing the one time codes.
	 * @return true if the message was sent successfully, false otherwise.
	 * @throws Exception For transport failures.
	 */
	protected boolean sendOneTimeCodesMessage(OneTimeCodesMessage msg) throws Exception {
		boolean result = false;
		logger.debugEntering(msg);
		String header = configGroup.getString("codesheader");
		// Example: a header of "... Message %NUMBER" with number 3 becomes "... Message 3",
		// followed by CRLF and then the formatted codes.
		header = header.replaceAll("%NUMBER", String.valueOf(msg.getNumber()));
		StringBuffer text = new StringBuffer(header);
		text.append("\r\n");
		text.append(msg.getFormattedCodes());
		result = this.sendMessageText(msg.getDestination(), text.toString(), false);
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Sends a list of one time codes to a user, dependent upon context.
	 * 
	 * @param msg The message containing the one time codes.
	 * @return	true if the message was sent successfully, false otherwise.
	 * @throws Exception For transport failures.
	 */
	protected boolean sendContextOneTimeCodesMessage(ContextOneTimeCodesMessage msg) throws Exception {
		boolean result = false;
		logger.debugEntering(msg);
		// The message's context string replaces the configured header. Otherwise the layout
		// matches sendOneTimeCodesMessage.
		StringBuffer text = new StringBuffer(msg.getContextString());
		text.append("\r\n");
		text.append(msg.getFormattedCodes());
		result = this.sendMessageText(msg.getDestination(), text.toString(), false);
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Sends a PIN change message. A descendant class can override this method to customise the message.
	 * 
	 * @param msg The message containing the PIN change details.
	 * @return	true if the message was sent successfully, false otherwise.
	 * @throws Exception For transport failures.
	 */
	protected boolean sendPinChangedAlert(PinChangedAlert msg) throws Exception {
		boolean result = false;
		logger.debugEntering(msg);
		String text = configGroup.getString("pinchangedmsg");
		text = text.replaceAll("%TIME", DateFormat.getDateInstance().format(msg.getChangeDate()));
		result = this.sendMessageText(msg.getDestination(), text, true);
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Sends a PIN change required message. A descendant class can override this method to customise the message.
	 * 
	 * @param msg The pin change message details.
	 * @return true if sent successfully, false otherwise.
	 * @throws Exception For transport failures.
	 */
	protected boolean sendPinChangeRequiredAlert(PinChangeRequiredAlert msg) throws Exception {
		boolean result = false;
		logger.debugEntering(msg);
		// This template takes no placeholders.
		String text = configGroup.getString("pinchangerequiredmsg");
		result = this.sendMessageText(msg.getDestination(), text, true);
		logger.debugLeaving(result);
		return result;
	}
	
	/**
	 * Sends a PIN expiry message. A descendant class can override this method to customise the message.
	 * 
	 * @param msg The pin expiry alert details.
	 * @return	true if sent successfully, false otherwise.
	 * @throws Exception For transport failures.
	 */
	protected boolean sendPinExpiryAlert(PinExpiryAlert msg) throws Exception {
		boolean result = false;
		logger.debugEntering(msg);
		String text = configGroup.getString("pinexpirymsg");		
		// The day count is written in decimal. For example, 5 gives "expire in 5 days".
		text = text.replaceAll("%DAYS", String.valueOf(msg.getExpiryDays()));
		result = this.sendMessageText(msg.getDestination(), text, true);
		logger.debugLeaving(result);
		return result;
	}
	
	/**
	 * Sends a reset code message. A descendant class can override this method to customise the message.
	 * 
	 * @param msg The reset code message details.
	 * @return true if sent successfully, false otherwise.
	 * @throws Exception For transport failures.
	 */
	protected boolean sendResetCodeAlert(ResetCodeAlert msg) throws Exception {
		boolean result = false;
		logger.debugEntering(msg);
		String text = configGroup.getString("resetmsg");
		text = text.replaceAll("%CODE", msg.getResetCode());
		result = this.sendMessageText(msg.getDestination(), text, true);
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Sends a list of security strings to a user.
	 * 
	 * @param msg The security strings message details.
	 * @return true if sent successfully, false otherwise.
	 * @throws Exception For transport failures.
	 */
	protected boolean sendSecurityStringsMessage(SecurityStringsMessage msg) throws Exception {
		boolean result = false;
		logger.debugEntering(msg);
		String header = configGroup.getString("stringsheader");
		// This uses the same layout as the one-time codes message: header, CRLF, then the
		// formatted strings.
		header = header.replaceAll("%NUMBER", String.valueOf(msg.getNumber()));
		StringBuffer text = new StringBuffer(header);
		text.append("\r\n");
		text.append(msg.getFormattedStrings());
		result = this.sendMessageText(msg.getDestination(), text.toString(), false);
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Sends a list of security strings to a user, dependent upon context.
	 * 
	 * @param msg The security strings message details.
	 * @return true if sent successfully, false otherwise.
	 * @throws Exception For transport failures.
	 */
	protected boolean sendContextSecurityStringsMessage(ContextSecurityStringsMessage msg) throws Exception {
		boolean result = false;
		logger.debugEntering(msg);
		// The context string replaces the configured header, followed by CRLF and the strings.
		StringBuffer text = new StringBuffer(msg.getContextString());
		text.append("\r\n");
		text.append(msg.getFormattedStrings());
		result = this.sendMessageText(msg.getDestination(), text.toString(), false);
		logger.debugLeaving(result);
		return result;
	}

}
