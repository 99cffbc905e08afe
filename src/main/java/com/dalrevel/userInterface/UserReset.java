/*
 * Handles help-desk resets of a single user's PIN or password: GET shows a reset form and POST
 * applies the new value. Both handlers need getHelpDesk to return a caller name, otherwise they
 * redirect to the context root. The credential kind comes from the third path segment via
 * getCredential. In one POST the user record is fetched from SwivelDatabase, updated, timestamped
 * and closed. Success, cancel and missing data redirect to the URL stored in the session attribute
 * UserList, while invalid entries redisplay the form through displayReset.
 */
package com.dalrevel.userInterface;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.utility.Tuple;
import com.dalrevel.utility.XmlEncoder;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.NDC;

public class UserReset extends InterfaceServlet
{
    /**
     * Policy groups are looked up once when the class is initialised; pin supplies pinsize and
     * changeafterreset, password supplies enforcepassword.
     */
    private static ConfigurationGroup pinGroup = ConfigurationStore.getSection("policy").getGroup("pin");
    private static ConfigurationGroup passwordGroup = ConfigurationStore.getSection("policy").getGroup("password");

    private static final PINsafeLogger logger = PINsafeLogger.getLogger(UserReset.class);

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // The encoding must be set before any parameter is read, or it has no effect on how
        // parameters are decoded.
        request.setCharacterEncoding("UTF8");
        // The remote address, and further down the help-desk name, label every log line of this
        // request until NDC.clear at the end.
        NDC.push(request.getRemoteAddr());
        logger.debugEntering(request, response);
        String admin = getHelpDesk(request);

        if(admin == null)
        {
            response.sendRedirect(request.getContextPath());
        }
        else
        {
            NDC.push(admin);

            displayReset(request, response, getUsername(request), getCredential(request));
        }
        logger.debugLeaving();
        NDC.clear();
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        request.setCharacterEncoding("UTF8");
        NDC.push(request.getRemoteAddr());
        logger.debugEntering(request, response);
        String admin = getHelpDesk(request);

        if(admin != null)
        {
            NDC.push(admin);

            String username = getUsername(request);
            String credential = getCredential(request);
            String userList = (String) request.getSession().getAttribute("UserList");

            // Cancel, or a URL that lacks the username or the credential, returns to the user list
            // without touching the database.
            if ((request.getParameter("cancel") != null) || (username == null) || (credential == null))
            {
                response.sendRedirect(userList);
                logger.debugLeaving();
                NDC.clear();
                return;
            }

            SwivelData userData = null;

            try
            {
                userData = SwivelDatabase.getUser(username);

                if (userData == null)
                {
                    response.sendRedirect(userList);
                    logger.debugLeaving();
                    NDC.clear();
                    return;
                }

                // A caller for whom getAdmin gives null may not reset members of the ADMIN or
                // HELPDESK groups; the form is simply shown again.
                if ((getAdmin(request) == null) && (userData.getGroups().contains(SwivelData.Group.ADMIN) || userData.getGroups().contains(SwivelData.Group.HELPDESK)))
                {
                    displayReset(request, response, username, credential);
                    logger.debugLeaving();
                    NDC.clear();
                    return;
                }

                // The stored pair is split so that only one part changes: a PIN reset keeps the
                // first slot and replaces the second, and a password reset does the reverse.
                Tuple credentials = userData.getCredentials();

                if (credential.equals("pin"))
                {
                    String newPin = request.getParameter("pin");
                    String newPin2 = request.getParameter("pin2");

                    // Example: with pinsize 4, the entries 123/123 or 1234/1243 redisplay the
                    // form, while 1234/1234 is saved.
                    if ((newPin == null) || (newPin == null) || !newPin.equals(newPin2) || (newPin.length() < pinGroup.getLong("pinsize")))
                    {
                        displayReset(request, response, username, credential);
                    }
                    else
                    {
                        logger.info("LOG_USER_PIN_RESET", username);
                        userData.setCredentials((String) credentials.a(), newPin);
                        userData.updateTimestamp(SwivelData.Timestamp.PIN_RESET);
                        // When changeafterreset is set, the user is flagged to change the PIN at
                        // the next login.
                        if(pinGroup.getBoolean("changeafterreset"))
                            userData.setPolicyFlag(SwivelData.PolicyFlag.CHANGEPIN_FIRST_LOGIN, true);
                        response.sendRedirect(userList);
                    }
                }
                else if (credential.equals("password"))
                {
                    String newPassword = request.getParameter("password");
                    String newPassword2 = request.getParameter("password2");

                    // Both entries must be present and equal; an empty password passes only while
                    // enforcepassword is false.
                    if ((newPassword == null) || (newPassword2 == null) || !newPassword.equals(newPassword2) || ((newPassword.length() <= 0) && passwordGroup.getBoolean("enforcepassword")))
                    {
                        displayReset(request, response, username, credential);
                    }
                    else
                    {
                        logger.info("LOG_USER_PASSWORD_RESET", username);
                        userData.setCredentials(newPassword, (String) credentials.b());
                        userData.updateTimestamp(SwivelData.Timestamp.PASSWORD_RESET);
                        response.sendRedirect(userList);
                    }
                }
            }
            finally
            {
                // Closing in finally releases the record even if a redirect or an update throws.
                if (userData != null)
                    userData.close();
            }
        }
        else
            response.sendRedirect(request.getContextPath());

        logger.debugLeaving();
        NDC.clear();
    }

    /**
     * Display the user reset form
     */
    private void displayReset(HttpServletRequest request, HttpServletResponse response, String username, String credential) throws IOException
    {
        logger.debugEntering();

        // The form is shown only for a user that still exists; otherwise, or when either value is
        // missing, the caller returns to the user list.
        if ((username != null) && (credential != null) && SwivelDatabase.containsUser(username))
        {
            String xml = resetXml(username, credential);
            displayXml(request, response, "UserResetTemplateFile", xml, null);
        }
        else
        {
            response.sendRedirect((String)request.getSession().getAttribute("UserList"));
        }

        logger.debugLeaving();
    }

    /**
     * Builds the small document used by the reset template; both values are XML-encoded so that
     * markup in a username cannot break its structure.
     */
    private String resetXml(String username, String credential)
    {
        logger.debugEntering(username, credential);

        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xml.append("<user-reset xmlns=\"http://dalrevel.com/user-reset\">");
        xml.append("<credential>" + XmlEncoder.encode(credential) + "</credential>");
        xml.append("<username>" + XmlEncoder.encode(username) + "</username>");
        xml.append("</user-reset>");

        String xmlString = xml.toString();

        logger.debugLeaving(xmlString);
        return xmlString;
    }

    private String getCredential(HttpServletRequest request)
    {
        String credential = null;

        logger.debugEntering(request);

        try
        {
            String requestURI = request.getRequestURI();
            // Example: context /app and URI /app/reset/alice/pin give reset/alice/pin, which
            // splits into three parts with pin as the credential; fewer parts leave null.
            String pathInfo = requestURI.substring(request.getContextPath().length() + 1);

            if (pathInfo != null)
            {
                String[] pathInfoParts = pathInfo.split("/");

                if (pathInfoParts.length >= 3)
                {
                    credential = pathInfoParts[2];
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a URI shorter than the context path, yields null, so callers
            // redirect instead of failing.
            credential = null;
        }

        logger.debugLeaving(credential);
        return credential;
    }
}
