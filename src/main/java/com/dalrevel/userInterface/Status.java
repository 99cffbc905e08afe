/*
 * Shows a server and license status page to an administrator or helpdesk user, and sends anyone
 * else to the context path. It gathers license, user-count, repository, RADIUS and host details
 * into one status XML document and renders it with the "StatusTemplateFile" template. The log
 * context holds the remote IP, then the user, for the whole request.
 */
package com.dalrevel.userInterface;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.LanguageStore;
import com.dalrevel.license.LicenseStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.RepositoryManager;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.utility.XmlEncoder;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.NDC;

/**
 * Servlet containing the main server and license status display
 *
 */
public class Status extends InterfaceServlet {

    /**
     * Loaded once when the class loads; only its "enabled" flag is read, on each request.
     */
    private static ConfigurationGroup radiusGroup;

    static {
        radiusGroup = ConfigurationStore.getSection("radius").getGroup("server");
    }


    private static final PINsafeLogger logger = PINsafeLogger.getLogger(Status.class);

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        req.setCharacterEncoding("UTF8");
        // Add the remote IP address to the NDC for the following log entries
        NDC.push(req.getRemoteAddr());
        logger.debugEntering(req, res);
        // Admin is tried first, with helpdesk as the fallback; either role is enough to see the
        // page.
        String remoteUser = getAdmin(req);
        if (remoteUser == null)
            remoteUser = getHelpDesk(req);
        if (remoteUser == null) {
            // Not Found - error or redirect to ContextPath, which loads page
            res.sendRedirect(req.getContextPath());
        } else {
            // Add the remote user to the NDC for the following log entries
            NDC.push(remoteUser);
            String radius;
            // The flag becomes the key "true" or "false", which is then swapped for its localized
            // phrase; that phrase goes into the XML without encoding.
            if (radiusGroup.getBoolean("enabled"))
                radius = "true";
            else
                radius = "false";
            radius = LanguageStore.getPhrase(radius);
            String hostname = "";
            // Any lookup failure is swallowed and leaves the hostname empty, so the page still
            // renders.
            try {
                hostname = InetAddress.getLocalHost().getHostName();
                // A loopback name such as "localhost" says nothing useful, so the name the request
                // was addressed to is used instead.
                if (hostname.equals("localhost") || hostname.equals("localhost.localdomain"))
                    hostname = req.getLocalName();
            }
            catch (Exception ex) {
            }
            StringBuffer xml = new StringBuffer();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            xml.append("<status xmlns=\"http://dalrevel.com/status\">");
            xml.append("<item name=\"client_name\">"+XmlEncoder.encode(LicenseStore.getClientName())+"</item>");
            xml.append("<item name=\"licensed_user_count\">"+LicenseStore.getMaxClients()+"</item>");
            xml.append("<item name=\"user_count\">"+SwivelDatabase.getUserCount()+"</item>");
            // The link attributes let the template point to the user list filtered to locked or
            // disabled users.
            xml.append("<item name=\"locked_user_count\" link=\"users?filter=locked\">"+SwivelDatabase.getLockedUserCount()+"</item>");
            xml.append("<item name=\"disabled_user_count\" link=\"users?filter=disabled\">"+SwivelDatabase.getDisabledUserCount()+"</item>");
            xml.append("<item name=\"repository_name\">"+XmlEncoder.encode(RepositoryManager.getRepositoryName())+"</item>");
            xml.append("<item name=\"radius_enabled\">"+radius+"</item>");
            xml.append("<item name=\"ip_address\">"+req.getLocalAddr()+"</item>");
            xml.append("<item name=\"hostname\">"+XmlEncoder.encode(hostname)+"</item>");
            xml.append("</status>");
            displayXml(req, res, "StatusTemplateFile", xml.toString(), null);
        }
        logger.debugLeaving();
        // Clears both pushed entries, on the redirect path as well as after rendering.
        NDC.clear();
    }
}
