package com.dalrevel.userInterface;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.LanguageStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.session.LocalSession;
import com.dalrevel.session.SessionQueue;
import com.dalrevel.user.LocalAuth;
import com.dalrevel.user.RepositoryManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.utility.SessionID;
import com.dalrevel.utility.SwivelCodec;
import com.dalrevel.utility.XmlEncoder;

import java.io.IOException;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.NDC;

/**
 * The AdminLogin servlet authenticates either the local administrator (when no
 * repository is configured) or a user known to the user database.
 * </p><p>
 * A successfully authenticated user is granted access if they are a member of
 * the administration or helpdesk group.
 */
public class AdminLogin extends InterfaceServlet {
    
    // Define logging interface
    private static final PINsafeLogger log = PINsafeLogger.getLogger(AdminLogin.class);
    
    /**
     * The doGet method displays the login page, or redirects to the status
     * page if an administrator or helpdesk user is already logged in to the
     * browser session.
     * 
     * @param request HTTP servlet request object
     * @param response HTTP servlet response object
     * 
     * @throws IOException 
     */
    @Override
    public void doGet(HttpServletRequest request,
            HttpServletResponse response) throws IOException {

        // Handle non latin characters - speak UTF8
        request.setCharacterEncoding("UTF8");

        // Push Remote IP address onto logging NDC
        NDC.push(request.getRemoteAddr());
        
        // Record debugging information
        log.debugEntering(request, response);

        // Check to see if administrator or helpdesk state exists in session
        HttpSession session = request.getSession(false);
        if ((session == null) ||
            ((session.getAttribute ("SwivelAdmin") == null) &&
             (session.getAttribute ("SwivelHelpDesk") == null))) {
            // Display login page
            displayLogin(request, response, "", "", "");
            
        } else {
            // Redirect to Administrator Status page
            response.sendRedirect(request.getContextPath() + "/status");
        }
        
        // Record debugging information
        log.debugLeaving();
        
        // Remove Remote IP address from logging NDC
        NDC.clear();
    }
    
    /**
     * The doPost method provides an interface to the HelpDesk login process
     * and also starts a session in order to obtain the session ID to pass to
     * the login page.
     * 
     * @param request HTTP servlet request object
     * @param response HTTP servlet response object
     * 
     * @throws IOException 
     */
    @Override
    public void doPost(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        
        String sessionID = "";

        // Handle non latin characters - speak UTF8
        request.setCharacterEncoding("UTF8");

        // Push Remote IP address onto logging NDC
        NDC.push(request.getRemoteAddr());
        
        // Record debugging information
        log.debugEntering(request, response);
        
        String username = "";
        if (request.getParameter("username") != null) {
            username = request.getParameter("username");
        }
        // Push username onto logging NDC
        if (username.length() > 0) {
            NDC.push(username);
        }
        String password = "";
        if (request.getParameter("password") != null) {
            password = request.getParameter("password");
        }
        String OTC = "";
        if (request.getParameter("otc") != null) {
            OTC = request.getParameter("otc");
        }
        String action = "";
        if (request.getParameter("action") != null) {
            action = request.getParameter("action");
        }
        
        if (action.equals("login")) {
            /**
             * Perform login check
             */
            if ((username.length() > 0) &&
                (OTC.length() > 0)) {
                /**
                 * Handle the local administrator account
                 */
                if ((username.equals("admin")) &&
                    (RepositoryManager.getRepository() == null)) {
                    
                    // The local administrator's PIN is a setting, 1234 until it is changed
                    ConfigurationGroup adminGroup = ConfigurationStore.getSection("server").getGroup("admin");
                    adminGroup.registerString("pin", "1234");
                    LocalSession localSession = null;
                    try {
                        localSession = (LocalSession)SessionQueue.getSession(username);
                    } catch (Exception e) {
                    }
                    if (localSession != null) {
                        String securityString = localSession.getSecurityString();
                        SessionQueue.removeSession(username);
                        String PIN = SwivelCodec.decode(OTC, securityString);
                            
                        if (PIN.equals(adminGroup.getString("pin"))) {
                            log.info("LOG_ADMIN_LOGIN_PASS");
                            HttpSession oldSession = request.getSession(false);
                            if (oldSession != null) {
                                oldSession.invalidate();
                            }
                            request.getSession(true).setAttribute ("SwivelAdmin", "admin");
                            request.getSession(true).setAttribute ("SwivelHelpDesk", "admin");
                            request.getSession(true).setAttribute ("UserList", request.getContextPath() + "/users");
                            response.sendRedirect(request.getContextPath() + "/status");

                            // Record debugging information
                            log.debugLeaving();

                            // Remove username from logging NDC
                            // Remove Remote IP address from logging NDC
                            NDC.clear();
                            
                            return;
                        } else {
                            log.info("LOG_ADMIN_LOGIN_FAIL");
                        }
                    } else {
                        // Display error page
                        log.info("LOG_ADMIN_LOGIN_ERROR", LanguageStore.getPhrase("AGENT_ERROR_SESSION"));
                    }
                    
                } else {

                    // Login the user
                    LocalAuth auth = new LocalAuth();
                    if (auth.login(request.getRemoteAddr(),
                                   username,
                                   password,
                                   OTC,
                                   null)) {
                        HttpSession oldSession = request.getSession(false);
                        if (oldSession != null) {
                            oldSession.invalidate();
                        }

                        // Check the administration group and the helpdesk group
                        // the user is in
                        SwivelData data = SwivelDatabase.getUser(username);
                        if (data != null) {

                            boolean admin = false;
                            username = data.getUsername();
                            Set<SwivelData.Group> groups = data.getGroups();

                            // Check the administration group the user is in
                            if (groups.contains(SwivelData.Group.ADMIN)) {
                                // Grant access rights
                                admin = true;
                                request.getSession(true).setAttribute ("SwivelAdmin", username);
                            } else {
                                // Revoke access rights
                                request.getSession(true).removeAttribute("SwivelAdmin");
                            }

                            // Check the helpdesk group the user is in
                            if (groups.contains(SwivelData.Group.HELPDESK)) {
                                // Grant access rights
                                admin = true;
                                request.getSession(true).setAttribute ("SwivelHelpDesk", username);
                                request.getSession(true).setAttribute ("UserList", request.getContextPath() + "/users");
                            } else {
                                // Revoke access rights
                                request.getSession(true).removeAttribute("SwivelHelpDesk");
                            }

                            if (admin) {
                                log.info("LOG_ADMIN_LOGIN_PASS");
                                if (!groups.contains(SwivelData.Group.ADMIN)) {
                                    // Redirect to helpdesk user page
                                    response.sendRedirect(request.getContextPath() + "/users");
                                } else {
                                    // Redirect to Administrator Status page
                                    response.sendRedirect(request.getContextPath() + "/status");
                                }
                                data.close();

                                // Record debugging information
                                log.debugLeaving();

                                // Remove username from logging NDC
                                // Remove Remote IP address from logging NDC
                                NDC.clear();

                                return;

                            } else {
                                log.info("LOG_ADMIN_LOGIN_NOT_ADMIN");
                            }
                            data.close();

                        } else {
                            // Display error page
                            log.info("LOG_ADMIN_LOGIN_ERROR", LanguageStore.getPhrase("AGENT_ERROR_NO_PINSAFE_USER_DATA"));
                        }
                    } else {
                        String error = auth.getError();
                        if (error.length() > 0) {
                            // Display error page
                            log.info("LOG_ADMIN_LOGIN_ERROR", LanguageStore.getPhrase(error));
                        } else {
                            log.info("LOG_ADMIN_LOGIN_FAIL");
                        }
                    }
                }
            }

        } else if (action.equals("sessionstart")) {
            /**
             * Perform session start
             */
            if (username.length() > 0) {
                /**
                 * Handle the local administrator account
                 */
                if ((username.equals("admin")) &&
                    (RepositoryManager.getRepository() == null)) {
                    
                    LocalSession sesh = null;
                    try {
                        sesh =
                            SessionQueue.createLocalSession(username, null);
                    } catch (Exception e) {
                    }
                    if (sesh != null) {
                        // Get session ID
                        sessionID = sesh.getSessionID();
                        log.info("LOG_ADMIN_SESSION_START_PASS");
                    } else {
                        log.info("LOG_ADMIN_SESSION_START_FAIL");
                    }
                    
                } else {

                    /* Start a session to obtain the session ID to pass to
                     * the login page.
                     */
                    LocalAuth auth = new LocalAuth();
                    sessionID = auth.sessionStart(request.getRemoteAddr(),
                                                  username,
                                                  null);
                    if (sessionID.length() > 0) {
                        log.info("LOG_ADMIN_SESSION_START_PASS");
                    } else {
                        log.info("LOG_ADMIN_SESSION_START_FAIL", LanguageStore.getPhrase(auth.getError()));
                    }
                }
            }
            /* If no session ID could be obtained for a given username, then
             * create one from the username.
             */
            if ((username.length() > 0) &&
                (sessionID.length() == 0)) {
                try {
                    sessionID = SessionID.create(username);
                } catch (Exception e) {
                }
            }
        }
        
        // Display login page
        displayLogin(request, response, username, password, sessionID);

        // Record debugging information
        log.debugLeaving();
        
        // Remove username and Remote IP address from logging NDC
        NDC.clear();
    }

    /**
     * The displayLogin method displays the login screen
     * 
     * @param request HTTP servlet request object
     * @param response HTTP servlet response object
     * @param username The username to pass to the login page
     * @param password The password to pass to the login page
     * @param sessionID The session ID to pass to the login page
     * 
     * @throws IOException 
     */
    private void displayLogin (HttpServletRequest request,
                               HttpServletResponse response,
                               String username,
                               String password,
                               String sessionID) throws IOException {
        
        // Record debugging information
        log.debugEntering(request, response, username, sessionID);
        
        // Get XML data to pass to the XSLT template
        String xml = loginXml(username, password, sessionID);

        // Display the administrator login page
        displayXml(request, response, "LoginTemplateFile", xml, null);

        // Record debugging information
        log.debugLeaving();
    }

    /**
     * The loginXml method generates login's XML data to pass to the XSLT
     * template to display the HelpDesk login page.
     * 
     * @param username The username to pass to the login page
     * @param password The password to pass to the login page
     * @param sessionID The session ID to pass to the login page
     * @return The generated XML
     */
    private String loginXml (String username,
                             String password,
                             String sessionID) {
        
        // Record debugging information (the password is not logged)
        log.debugEntering(username, sessionID);
        
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xml.append("<login xmlns=\"http://dalrevel.com/login\">");
        if (username.length() > 0) {
            xml.append("<username>" + XmlEncoder.encode(username) + "</username>");
        }
        if (password.length() > 0) {
            xml.append("<password>" + XmlEncoder.encode(password) + "</password>");
        }
        if (sessionID.length() > 0) {
            xml.append("<sessionid>" + XmlEncoder.encode(sessionID) + "</sessionid>");
        }
        xml.append("</login>");
        
        // Record debugging information (the XML may hold the password)
        log.debugLeaving();
        
        return xml.toString();
    }
}
