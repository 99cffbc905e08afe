/*
 * Sends alerts and messages as plain-text email over SMTP. The constructor registers per-transport
 * settings: the sender address and subject/body templates containing %TOKEN placeholders. The
 * server-wide host, port, auth flag and credentials come from the static smtpGroup shared by all
 * instances. Every send method follows the same order: getSession builds a fresh Session, and
 * getMessage creates a message with sender, date and recipient. The method then fills the subject
 * and text, calls saveChanges, and passes the message to sendSmtpMessage, which connects, sends
 * and closes. MessagingException and other errors propagate to the caller instead of being turned
 * into false.
 */
package com.dalrevel.transport;

import com.sun.mail.smtp.SMTPTransport;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.message.AccountLockedAlert;
import com.dalrevel.message.CredentialsAlert;
import com.dalrevel.message.DeviceKeyAlert;
import com.dalrevel.message.OneTimeCodesMessage;
import com.dalrevel.message.PinChangeRequiredAlert;
import com.dalrevel.message.PinChangedAlert;
import com.dalrevel.message.PinExpiryAlert;
import com.dalrevel.message.ResetCodeAlert;
import com.dalrevel.message.SecurityStringsMessage;

import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SmtpTransport extends SwivelTransport {
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(SmtpTransport.class);
	
	// Server-wide SMTP connection settings
	private static ConfigurationGroup smtpGroup = ConfigurationStore.getSection("server").getGroup("smtp");
	
	public SmtpTransport(String identifier) {
		super(identifier);
		
		logger.debugEntering();
		
		// Each template only has the tokens its send method replaces substituted; any other %TOKEN
		// stays literal. For example, pinexpirybdy with 5 expiry days becomes "Your PIN is set to
		// expire in 5 days. ...".
		configGroup.registerString("from", "administrator@localhost");
		configGroup.registerString("credentialssbj", "PINsafe Account Details");
		configGroup.registerString("credentialsbdy", "A new account has been created for you, Username %NAME, Password: %PASSWORD, PIN: %PIN.");
		configGroup.registerString("codessbj", "PINsafe One Time Code Message %NUMBER");
		configGroup.registerString("stringssbj", "PINsafe Security String Message %NUMBER");
		configGroup.registerString("pinexpirysbj", "PINsafe PIN Expiry Warning");
		configGroup.registerString("pinexpirybdy", "Your PIN is set to expire in %DAYS days. If you do not change your PIN before it expires you will no longer be permitted to log in.");
		configGroup.registerString("pinchangerequiredsbj", "PINsafe PIN Change Required");
		configGroup.registerString("pinchangerequiredbdy", "You are now required to change you PIN. If you do not change your PIN at this time you will not be permitted to log in on subsequent attempts.");
		configGroup.registerString("pinchangedsbj", "PINsafe PIN Changed");
		configGroup.registerString("pinchangedbdy", "Your PINsafe PIN was changed at %TIME. If you did not perform this change please contact your system adminstrator immediately.");
		configGroup.registerString("accountlockedsbj", "PINsafe Account Locked");
		configGroup.registerString("accountlockedbdy", "You PINsafe account has been locked. Please contact your system administrator for assistance.");
		configGroup.registerString("resetsbj", "PINsafe Account Reset Code");
		configGroup.registerString("resetbdy", "Reset code for your account: %CODE");
		configGroup.registerString("devicesbj", "PositiveID Device Registration");
		configGroup.registerString("devicebdy", "A new PositiveID device has been allocated for you, registration key: %KEY");
		
		logger.debugLeaving();
	}
	
	/**
	 * InternetAddress parses both addresses, so a malformed sender or destination raises an
	 * AddressException, which is a MessagingException.
	 */
	private Message getMessage(Session s, String destination) throws MessagingException {
		logger.debugEntering(s);
		
		Message msg = new MimeMessage(s);
		msg.setFrom(new InternetAddress(configGroup.getString("from")));
		msg.setSentDate(new Date());
		msg.setRecipient(RecipientType.TO, new InternetAddress(destination));
		
		logger.debugLeaving(msg);
		return msg;
	}

	@Override
	public String getName() {
		logger.debugEntering();
		
		logger.debugLeaving("smtp");
		return "smtp";
	}

	/**
	 * Called once per send, so configuration changes to smtpGroup take effect on the next message.
	 * Session.getInstance returns a new session, not the shared default one.
	 */
	private Session getSession() {
		logger.debugEntering();
		
		Properties props = new Properties();
		props.put("mail.smtp.host", smtpGroup.getString("host"));
		// Properties are read as strings, so the Long port is converted before being stored.
		props.put("mail.smtp.port", String.valueOf(smtpGroup.getLong("port")));
		// Both the connect and read timeouts are 10000 milliseconds, so a stalled server fails the
		// send instead of blocking indefinitely.
		props.put("mail.smtp.connectiontimeout", "10000");
		props.put("mail.smtp.timeout", "10000");
		// When authentication is off, mail.smtp.auth is simply absent.
		if (smtpGroup.getBoolean("authenabled")) {
			props.put("mail.smtp.auth", "true");
		}
		
		Session s = Session.getInstance(props);
		
		logger.debugLeaving(s);
		return s;
	}
	
	@Override
	protected boolean sendAccountLockedAlert(AccountLockedAlert message) throws Exception {
		boolean result = false;
		
		logger.debugEntering(message);
		Session s = getSession();
		
		Message msg = getMessage(s, message.getDestination());
		String subject = configGroup.getString("accountlockedsbj");
		// DateFormat.getDateInstance formats the date only, in the default locale, with no time of
		// day.
		subject = subject.replaceAll("%TIME", DateFormat.getDateInstance().format(message.getLockedDate()));
		msg.setSubject(subject);
		
		String content = configGroup.getString("accountlockedbdy");
		content = content.replaceAll("%TIME", DateFormat.getDateInstance().format(message.getLockedDate()));
		msg.setText(content);
		
		// saveChanges fills in the derived MIME headers before the message is handed to the
		// transport.
		msg.saveChanges();
		result = sendSmtpMessage(s, msg);
		
		logger.debugLeaving(result);
		return result;
	}
	
	@Override
	protected boolean sendCredentialsAlert(CredentialsAlert message) throws MessagingException {
		boolean result = false;
		
		logger.debugEntering(message);
		Session s = getSession();
		
		Message msg = getMessage(s, message.getDestination());
		String subject = configGroup.getString("credentialssbj");
		// String.replace matches literally and replaces every occurrence, so the account values
		// are inserted as-is.
		subject = subject.replace("%NAME", message.getUsername());
		subject = subject.replace("%PASSWORD", message.getPassword());
		subject = subject.replace("%PIN", message.getPIN());
		msg.setSubject(subject);
		
		String content = configGroup.getString("credentialsbdy");
		content = content.replace("%NAME", message.getUsername());
		content = content.replace("%PASSWORD", message.getPassword());
		content = content.replace("%PIN", message.getPIN());
		msg.setText(content);
		
		msg.saveChanges();
		result = sendSmtpMessage(s, msg);
		
		logger.debugLeaving(result);
		return result;
	}

	@Override
	protected boolean sendDeviceKeyAlert(DeviceKeyAlert message) throws Exception {
		boolean result = false;
		
		logger.debugEntering(message);
		Session s = getSession();
		
		Message msg = getMessage(s, message.getDestination());
		String subject = configGroup.getString("devicesbj");
		subject = subject.replaceAll("%KEY", message.getKey());
		msg.setSubject(subject);
		
		String content = configGroup.getString("devicebdy");
		content = content.replaceAll("%KEY", message.getKey());
		msg.setText(content);
		
		msg.saveChanges();
		result = sendSmtpMessage(s, msg);
		
		logger.debugLeaving(result);
		return result;
	}

	@Override
	protected boolean sendMessageText(String destination, String text, boolean alert) throws MessagingException {
		boolean result = false;
		
		logger.debugEntering(destination, "xxxx", alert);
		Session s = getSession();
		
		Message msg = getMessage(s, destination);
		msg.setText(text);
		
		msg.saveChanges();
		result = sendSmtpMessage(s, msg);
		
		logger.debugLeaving(result);
		return result;
	}

	@Override
	protected boolean sendOneTimeCodesMessage(OneTimeCodesMessage message) throws MessagingException {
		boolean result = false;
		
		logger.debugEntering(message);
		Session s = getSession();
		
		Message msg = getMessage(s, message.getDestination());
		String subject = configGroup.getString("codessbj");
		// getNumber is inserted as a decimal, so number 3 turns "... Message %NUMBER" into "...
		// Message 3".
		subject = subject.replaceAll("%NUMBER", String.valueOf(message.getNumber()));
		
		msg.setSubject(subject);
		// The body is the formatted codes themselves; there is no body template for this message.
		msg.setText(message.getFormattedCodes());
		msg.saveChanges();
		
		result = sendSmtpMessage(s, msg);
		
		logger.debugLeaving(result);
		return result;
	}

	@Override
	protected boolean sendPinChangedAlert(PinChangedAlert message) throws Exception {
		boolean result = false;
		
		logger.debugEntering(message);
		Session s = getSession();
		
		Message msg = getMessage(s, message.getDestination());
		String subject = configGroup.getString("pinchangedsbj");
		subject = subject.replaceAll("%TIME", DateFormat.getDateInstance().format(message.getChangeDate()));
		msg.setSubject(subject);
		
		String content = configGroup.getString("pinchangedbdy");
		content = content.replaceAll("%TIME", DateFormat.getDateInstance().format(message.getChangeDate()));
		msg.setText(content);
		
		msg.saveChanges();
		result = sendSmtpMessage(s, msg);
		
		logger.debugLeaving(result);
		return result;
	}

	@Override
	protected boolean sendPinChangeRequiredAlert(PinChangeRequiredAlert message) throws Exception {
		boolean result = false;
		
		logger.debugEntering(message);
		Session s = getSession();
		
		Message msg = getMessage(s, message.getDestination());
		// Subject and body are used exactly as configured, with no placeholder substitution.
		msg.setSubject(configGroup.getString("pinchangerequiredsbj"));
		msg.setText(configGroup.getString("pinchangerequiredbdy"));
		
		msg.saveChanges();
		result = sendSmtpMessage(s, msg);
		
		logger.debugLeaving(result);
		return result;
	}

	@Override
	protected boolean sendPinExpiryAlert(PinExpiryAlert message) throws Exception {
		boolean result = false;
		
		logger.debugEntering(message);
		Session s = getSession();
		
		Message msg = getMessage(s, message.getDestination());
		String subject = configGroup.getString("pinexpirysbj");
		subject = subject.replaceAll("%DAYS", String.valueOf(message.getExpiryDays()));
		msg.setSubject(subject);
		
		String content = configGroup.getString("pinexpirybdy");
		content = content.replaceAll("%DAYS", String.valueOf(message.getExpiryDays()));
		msg.setText(content);
		
		msg.saveChanges();
		result = sendSmtpMessage(s, msg);
		
		logger.debugLeaving(result);
		return result;
	}

	@Override
	protected boolean sendResetCodeAlert(ResetCodeAlert message) throws Exception {
		boolean result = false;
		
		logger.debugEntering(message);
		Session s = getSession();
		
		Message msg = getMessage(s, message.getDestination());
		String subject = configGroup.getString("resetsbj");
		subject = subject.replaceAll("%CODE", message.getResetCode());
		msg.setSubject(subject);
		
		String content = configGroup.getString("resetbdy");
		content = content.replaceAll("%CODE", message.getResetCode());
		msg.setText(content);
		
		msg.saveChanges();
		result = sendSmtpMessage(s, msg);
		
		logger.debugLeaving(result);
		return result;
	}

	@Override
	protected boolean sendSecurityStringsMessage(SecurityStringsMessage message) throws MessagingException {
		boolean result = false;
		
		logger.debugEntering(message);
		Session s = getSession();
		
		Message msg = getMessage(s, message.getDestination());
		String subject = configGroup.getString("stringssbj");
		subject = subject.replaceAll("%NUMBER", String.valueOf(message.getNumber()));
		
		msg.setSubject(subject);
		// As with one-time codes, the formatted strings form the whole body.
		msg.setText(message.getFormattedStrings());
		msg.saveChanges();
		
		result = sendSmtpMessage(s, msg);
		
		logger.debugLeaving(result);
		return result;
	}
	
	/**
	 * Returns true only when sendMessage completes. Any connect or send exception propagates after
	 * the finally block has closed the transport, so this method never returns false.
	 */
	private boolean sendSmtpMessage(Session s, Message msg) throws MessagingException {
		boolean result = false;
		
		logger.debugEntering(s, msg);
		
		// The cast relies on the "smtp" protocol provider being the com.sun.mail SMTP
		// implementation.
		SMTPTransport t = (SMTPTransport) s.getTransport("smtp");
		try {
			int port = smtpGroup.getLong("port").intValue();
			if (smtpGroup.getBoolean("authenabled")) {
				// With authentication on, the host, port and credentials are passed explicitly.
				// Without it, connect() uses the mail.smtp.host and mail.smtp.port properties set
				// in getSession.
				t.connect(smtpGroup.getString("host"), port, smtpGroup.getString("username"), smtpGroup.getSecret("password"));
			} else {
				t.connect();
			}
			
			// getAllRecipients holds the single TO address set in getMessage.
			t.sendMessage(msg, msg.getAllRecipients());
			result = true;
		} finally {
			try {
				t.close();
			} catch (MessagingException ignore) {
			}
		}
		
		logger.debugLeaving(result);
		return result;
	}
	
}
