package com.dalrevel.userInterface;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.LanguageStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.RepositoryManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.user.SwivelUserInterface;
import com.dalrevel.utility.Tuple;
import com.dalrevel.utility.XmlEncoder;

import java.io.IOException;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.NDC;

/**
 * The AdminLogout servlet performs a logout of a previously authenticated
 * administrator or helpdesk user.
 */
public class AdminLogout extends InterfaceServlet {

    // Define configuration
    private static ConfigurationGroup pinGroup = ConfigurationStore.getSection("policy").getGroup("pin");
    /**
     * The groups are fetched once per class load, but their values are read on every logout
     * request.
     */
    private static ConfigurationGroup passwordGroup = ConfigurationStore.getSection("policy").getGroup("password");
    
    // Define logging interface
    private static final PINsafeLogger log = PINsafeLogger.getLogger(AdminLogout.class);
    
    /**
     * The doGet method logs out the current administrator or helpdesk user and
     * displays the logout page.
     * </p><p> 
     * When a repository is configured, a check is performed to ensure there is
     * at least one administrator in an authentication group who has a PIN of
     * the minimum size and, if enforced, a password.
     * </p><p>
     * If none is found a warning page is issued to the user to confirm they wish
     * to proceed with the logout. The logout is then only performed if the
     * "force" parameter is supplied.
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
        
        // An admin login takes precedence; a helpdesk login is the fallback. Either one allows
        // logout.
        String admin = getAdmin(request);
        if (admin == null) {
            admin = getHelpDesk(request);
        }
        // With neither attribute there is nothing to log out, so the browser is sent to the
        // context root.
        if (admin == null) {
            // Redirect browser (probably to the login page)
            response.sendRedirect(request.getContextPath());
        } else {
            
            // Push username onto logging NDC
            NDC.push(admin);
            
            // Look for at least one administrator who:
            // 1. is in an authentication group
            // 2. has a PIN of the minimum size
            // 3. has a password set (if enforced)
            boolean validAdmin = false;
            // With no repository, the check is skipped and logout always proceeds.
            SwivelUserInterface repos = RepositoryManager.getRepository();
            if (repos == null) {
                // Non-repository mode, so assume at least the local administrator
                // is configured as required
                validAdmin = true;
            } else {
                // Repository mode, so check at least one defined administrator
                Set<String> adminUsers = SwivelDatabase.getAdminUsers();
                // A null set is handled like an empty one: validAdmin stays false and the warning
                // page is shown.
                if (adminUsers != null) {
                    for (String adminUser : adminUsers) {
                        // Users with no database record are skipped.
                        SwivelData data = SwivelDatabase.getUser(adminUser);
                        if (data != null) {
                            Set<SwivelData.Group> groups = data.getGroups();
                            // The user must be in an authentication group
                            if ((groups.contains(SwivelData.Group.SINGLE)) ||
                                (groups.contains(SwivelData.Group.DUAL)) ||
                                (groups.contains(SwivelData.Group.TOKEN))) {
                                // Going by the casts, a() holds the password and b() holds the
                                // PIN.
                                Tuple credentials = data.getCredentials();
                                String password = (String) credentials.a();
                                String pin = (String) credentials.b();
                                // The PIN must meet minimum length
                                if (pin.length() >= pinGroup.getLong("pinsize")) {
                                    // If the password is enforced, a password
                                    // must exist, otherwise the password is
                                    // not necessary
                                    if (!passwordGroup.getBoolean("enforcepassword") ||
                                        password.length() > 0) {
                                        // The record is closed here because the break skips the
                                        // close after this block.
                                        validAdmin = true;
                                        data.close();
                                        break;
                                    }
                                }
                            }
                            // This closes records for users who did not qualify.
                            data.close();
                        }
                    }
                }
            }

            // Logout
            String contextPath = request.getContextPath();
            // Any value of force counts, including an empty one; only its presence is checked.
            if ((validAdmin) || (request.getParameter("force") != null)) {
                // Get user's session
                HttpSession session = request.getSession(true);
                // Only the two access attributes are removed; the session itself and any other
                // attributes remain.
                session.removeAttribute("SwivelAdmin");
                session.removeAttribute("SwivelHelpDesk");

                // Display the logout page
                displayLogout(request, response,
                              LanguageStore.getPhrase("logout_title"),
                              LanguageStore.getPhrase("logout_msg", contextPath + "/login"));
                log.info("LOG_ADMIN_LOGOUT");
            } else {
                
                // Display warning message to cancel the logout
                displayLogout(request, response,
                              LanguageStore.getPhrase("logout_warning_title"),
                              LanguageStore.getPhrase("logout_warning_msg", contextPath + "/logout?force=true"));
            }
        }

        // Record debugging information
        log.debugLeaving();
        
        // Remove username and Remote IP address from logging NDC
        NDC.clear();
    }

    /**
     * The displayLogout method is used to display the Logout page and takes a
     * title string and message to display to the user.
     * 
     * @param request HTTP servlet request object
     * @param response HTTP servlet response object
     * @param title The Logout page's title
     * @param message The Logout page's message
     * 
     * @throws IOException 
     */
    private void displayLogout (HttpServletRequest request,
                                HttpServletResponse response,
                                String title,
                                String message) throws IOException {
        
        // Record debugging information
        log.debugEntering(request, response, title, message);
        
        // Get XML data to pass to the XSLT template
        String xml = logoutXml(title, message);

        // Display the administrator Logout page
        displayXml(request, response, "LogoutTemplateFile", xml, null);

        // Record debugging information
        log.debugLeaving();
    }

    /**
     * The logoutXml method generates Logout's XML data to pass to the XSLT
     * template to display the Logout page.
     * 
     * @param title Main title of Logout page.
     * @param message Message to enter into Logout page's contents.
     * @return The generated XML
     */
    private String logoutXml (String title,
                              String message) {

        // Record debugging information
        log.debugEntering(title, message);

        // The title and message are always written, each passed through XmlEncoder.
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xml.append("<logout xmlns=\"http://dalrevel.com/logout\">");
        xml.append("<title>" + XmlEncoder.encode(title) + "</title>");
        xml.append("<message>" + XmlEncoder.encode(message) + "</message>");
        xml.append("</logout>");

        // Record debugging information
        log.debugLeaving(xml.toString());

        return xml.toString();
    }
}
