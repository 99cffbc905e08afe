package com.dalrevel.userInterface;

import com.dalrevel.agent.AgentManager;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.radius.RadiusManager;
import com.dalrevel.thirdParty.ThirdPartyManager;
import com.dalrevel.transport.SwivelTransportManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.user.SwivelUserAdminInterface;
import com.dalrevel.utility.XmlEncoder;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.NDC;

/**
 * User edit servlet
 *
 * <p>This servlet provides the interface that displays and changes the details
 * of a single user.  It gathers and saves details from the repository, transports,
 * alerts and agents.
 *
 */
public class UserEdit extends InterfaceServlet {

    private static ConfigurationGroup groupsGroup;

    static {
        // Holds the configured names of the built-in server groups, such as the admin and helpdesk
        // groups.
        groupsGroup = ConfigurationStore.getSection("repository").getGroup("groups");
    }


    private static final PINsafeLogger logger = PINsafeLogger.getLogger(UserEdit.class);

    // Return the correct edit XML to the specified connection
    private void displayEdit(HttpServletRequest req, HttpServletResponse res,
            SwivelUserAdminInterface repos, String username) throws IOException {
        logger.debugEntering(req, res);
        if (repos == null) {
            // With no repository there is nothing to edit, so the browser returns to the user list
            // saved in the session.
            res.sendRedirect((String)req.getSession().getAttribute("UserList"));
        }
        else {
            String xml = editXml(repos, username);
            displayXml(req, res, "UserEditTemplateFile", xml, null);
        }
        logger.debugLeaving();
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        req.setCharacterEncoding("UTF8");
        // Add the remote IP address to the NDC for the following log entries
        NDC.push(req.getRemoteAddr());
        logger.debugEntering(req, res);
        String remoteUser = getHelpDesk(req);
        if (remoteUser == null) {
            // Not Found - error or redirect to ContextPath, which loads page
            res.sendRedirect(req.getContextPath());
        } else {
            // Add the remote user to the NDC for the following log entries
            NDC.push(remoteUser);
            // A null username here means the add-user form, which shows empty attributes.
            displayEdit(req, res, getRepositoryAdmin(), getUsername(req));
        }
        logger.debugLeaving();
        NDC.clear();
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
        req.setCharacterEncoding("UTF8");
        // Add the remote IP address to the NDC for the following log entries
        NDC.push(req.getRemoteAddr());
        logger.debugEntering(req, res);
        String remoteUser = getHelpDesk(req);
        if (remoteUser == null) {
            // Not Found - error or redirect to ContextPath, which loads page
            res.sendRedirect(req.getContextPath());
        } else {
            // Add the remote user to the NDC for the following log entries
            NDC.push(remoteUser);
            SwivelUserAdminInterface repos = getRepositoryAdmin();
            String username = getUsername(req);
            String userList = (String)req.getSession().getAttribute("UserList");
            // If editing is cancelled or there is no repository return to the user list
            if (req.getParameter("cancel") != null || repos == null) {
                res.sendRedirect(userList);
                // Every early return must repeat the leaving log and NDC clear, because the end of
                // the method is not reached.
                logger.debugLeaving();
                NDC.clear();
                return;
            }

            // Add a new user if there is none supplied
            boolean add = false;
            if (username == null) {
                username = req.getParameter("username");
                // An empty name, or one the repository refuses to add, sends the browser back to a
                // blank add form. Nothing is logged.
                if (username == null || username.length() <= 0 || !repos.addUser(username)) {
                    // If the add fails, redirect to add a new user
                    res.sendRedirect(req.getContextPath()+"/edit");
                    logger.debugLeaving();
                    NDC.clear();
                    return;
                }
                // Log the addition of a new user
                logger.info("LOG_USER_ADD", username);
                add = true;
            } else {
                // Avoid allowing a helpdesk to edit an administrator
                SwivelData user = null;
                // A helpdesk login may not change a member of the ADMIN or HELPDESK group. The
                // page is redisplayed unchanged, and the finally block closes the user on that
                // return too.
                try {
                    user = SwivelDatabase.getUser(username);
                    if (user != null && getAdmin(req) == null &&
                            (user.getGroups().contains(SwivelData.Group.ADMIN) || user.getGroups().contains(SwivelData.Group.HELPDESK))) {
                        displayEdit(req, res, getRepositoryAdmin(), username);
                        logger.debugLeaving();
                        NDC.clear();
                        return;
                    }
                }
                finally {
                    if (user != null)
                        user.close();
                }
            }

            // If the edits are OK or applied then modify the user
            String editOk = req.getParameter("edit-ok");
            String editApply = req.getParameter("edit-apply");
            // Changes are applied only for OK or Apply. Any other post just redirects or
            // redisplays.
            if (editOk != null || editApply != null) {
                // Modify repository modifiable attributes
                List<String> repositoryAttributes = repos.getAttributeList();
                for (String key : repositoryAttributes) {
                    // A missing attribute counts as "", so an untouched blank field does not
                    // register as a change. Only the first stored value is compared.
                    String oldValue = "";
                    String tmp[] = repos.getAttribute(username, key);
                    if (tmp != null && tmp.length > 0)
                        oldValue = tmp[0];
                    // A parameter absent from the form leaves the attribute as it is.
                    String newValue = req.getParameter(key);
                    // If the attribute has changed update it.
                    if (newValue != null && !oldValue.equals(newValue)) {
                        repos.setAttribute(username, key, newValue);
                        logger.info("LOG_USER_ATTRIBUTE_CHANGE", username, oldValue, newValue);
                    }
                }

                // Get the groups and agents the user is currently in
                HashSet<String> oldGroups = repos.getGroups(username);
                Set<String> oldAgents = repos.getAgents(username);
                // Remove the agent groups if the repository includes them
                oldGroups.removeAll(oldAgents);

                Map paramMap = req.getParameterMap();
                Set paramKeys = paramMap.keySet();
                HashSet<String> newGroups = new HashSet<String>();
                Set<String> newAgents = new HashSet<String>();
                // Go through all form values and extract changes to group and agent membership
                Iterator<String> i = paramKeys.iterator();
                while (i.hasNext()) {
                    String key = i.next();
                    String value;
                    if ((value = getParameter(paramMap, key)) != null) {
                        // Only names with exactly one dot count. For example, "group.sales" adds
                        // "sales" and "agent.vpn" adds "vpn", while "group.a.b" is ignored.
                        String keys[] = key.split("\\.");
                        if (keys.length == 2) {
                            if (keys[0].equals("group"))
                                newGroups.add(keys[1]);
                            else if (keys[0].equals("agent"))
                                newAgents.add(keys[1]);
                        }
                    }
                }

                // Transport and alert group are a select so may not be in the
                // the key-values
                String transport = req.getParameter("transport");
                // An empty selection means the user gets no transport group.
                if (transport != null && transport.length() > 0)
                    newGroups.add(transport);
                String alert = req.getParameter("alert");
                if (alert != null && alert.length() > 0)
                    newGroups.add(alert);

                // A helpdesk submission can never place a user in the admin or helpdesk group.
                if (getAdmin(req) == null) {
                    newGroups.remove(groupsGroup.getString("adminusergroup"));
                    newGroups.remove(groupsGroup.getString("helpdeskusergroup"));
                }

                // Log the groups removed and added
                i = oldGroups.iterator();
                while (i.hasNext()) {
                    String group = i.next();
                    if (!newGroups.contains(group))
                        logger.info("LOG_USER_GROUP_REMOVE", username, group);
                }
                i = newGroups.iterator();
                while (i.hasNext()) {
                    String group = i.next();
                    if (!oldGroups.contains(group))
                        logger.info("LOG_USER_GROUP_ADD", username, group);
                }

                // Log the agents removed and added
                i = oldAgents.iterator();
                while (i.hasNext()) {
                    String agent = i.next();
                    if (!newAgents.contains(agent))
                        logger.info("LOG_AGENT_GROUP_REMOVE", username, agent);
                }
                i = newAgents.iterator();
                while (i.hasNext()) {
                    String agent = i.next();
                    if (!oldAgents.contains(agent))
                        logger.info("LOG_AGENT_GROUP_ADD", username, agent);
                }

                // Update the user's groups and agents
                repos.setGroups(username, newGroups);
                repos.setAgents(username, newAgents);

                // Flush all these changes
                repos.flush();
            }

            // After Apply on a newly added user, the browser is redirected to that user's own edit
            // URL, so the next post edits the user instead of adding again.
            if (editOk != null) {
                // Return to the calling user list
                res.sendRedirect(userList);
            }
            else if (add) {
                // If added then redirect to show just edited user
                res.sendRedirect(req.getContextPath()+"/edit/"+URLEncoder
                        .encode(username, "UTF8"));
            }
            else {
                // Redisplay edit page with any changes made
                displayEdit(req, res, repos, username);
            }
        }
        logger.debugLeaving();
        NDC.clear();
    }

    @SuppressWarnings("unchecked")
    private String editXml(SwivelUserAdminInterface repos, String username) {
        logger.debugEntering(repos, username);

        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xml.append("<user-edit xmlns=\"http://dalrevel.com/user-edit\">");
        // if we're editing a user show details, otherwise this is add new user
        if (username != null)
            xml.append("<username>"+XmlEncoder.encode(username)+"</username>");
        if (repos != null) {
            xml.append("<attributes>");
            List<String> attrlist = repos.getAttributeList();
            for (String attr : attrlist) {
                // Attribute names become element names, so they must be valid XML names. Only the
                // values are encoded.
                xml.append("<"+attr+">");
                if (username != null) {
                    String tmp[] = repos.getAttribute(username, attr);
                    if (tmp != null && tmp.length > 0)
                        xml.append(XmlEncoder.encode(tmp[0]));
                }
                xml.append("</"+attr+">");
            }
            xml.append("</attributes>");
            Set<String> agentGroups = AgentManager.getAgentGroups();
            // Agent groups from both the agent and RADIUS managers are listed together.
            agentGroups.addAll(RadiusManager.getAgentGroups());
            Set<String> userAgents;
            if (username != null)
                userAgents = repos.getAgents(username);
            else
                userAgents = new HashSet<String>(0);
            HashSet<String> userGroups;
            if (username != null)
                userGroups = repos.getGroups(username);
            else
                userGroups = new HashSet<String>(0);
            // Insertion order fixes the display order. Duplicate names, where several settings
            // name the same group, appear only once.
            LinkedHashSet<String> serverGroups = new LinkedHashSet<String>();
            serverGroups.add(groupsGroup.getString("adminusergroup"));
            serverGroups.add(groupsGroup.getString("helpdeskusergroup"));
            serverGroups.add(groupsGroup.getString("swivelusergroup"));
            serverGroups.add(groupsGroup.getString("singleusergroup"));
            serverGroups.add(groupsGroup.getString("dualusergroup"));
            serverGroups.add(groupsGroup.getString("tokenusergroup"));
            serverGroups.add(groupsGroup.getString("radiususergroup"));
            serverGroups.add(groupsGroup.getString("pinlessusergroup"));
            List<String> thirdPartyGroups = new ArrayList<String>(ThirdPartyManager.getThirdPartyGroups());
            // Third-party groups are sorted and then appended after the built-in groups.
            Collections.sort(thirdPartyGroups);
            serverGroups.addAll(thirdPartyGroups);
            List<String> transportGroups = new ArrayList<String>(SwivelTransportManager.getTransportGroups());
            Collections.sort(transportGroups);
            List<String> alertGroups = new ArrayList<String>(SwivelTransportManager.getAlertGroups());
            Collections.sort(alertGroups);
            // Transport and alert groups are left out of the general list because they appear in
            // their own sections.
            serverGroups.removeAll(transportGroups);
            serverGroups.removeAll(alertGroups);

            xml.append("<groups>");
            Iterator<String> i = serverGroups.iterator();
            while (i.hasNext()) {
                String groupname = i.next();
                // An empty name, such as an unset group setting, is skipped.
                if (groupname.length() > 0) {
                    xml.append("<group");
                    if (userGroups.contains(groupname))
                        xml.append(" member=\"true\"");
                    xml.append(">"+XmlEncoder.encode(groupname)+"</group>");
                }
            }
            xml.append("</groups>");
            xml.append("<transport-groups>");
            i = transportGroups.iterator();
            while (i.hasNext()) {
                String groupname = i.next();
                if (groupname.length() > 0) {
                    xml.append("<group");
                    if (userGroups.contains(groupname))
                        xml.append(" member=\"true\"");
                    if (alertGroups.contains(groupname))
                        xml.append(" alert=\"true\"");
                    xml.append(">"+XmlEncoder.encode(groupname)+"</group>");
                }
            }
            xml.append("</transport-groups>");
            alertGroups.removeAll(transportGroups);
            xml.append("<alert-groups>");
            i = alertGroups.iterator();
            while (i.hasNext()) {
                String groupname = i.next();
                if (groupname.length() > 0) {
                    xml.append("<group");
                    if (userGroups.contains(groupname))
                        xml.append(" member=\"true\"");
                    xml.append(">"+XmlEncoder.encode(groupname)+"</group>");
                }
            }
            xml.append("</alert-groups>");
            xml.append("<agent-groups>");
            i = agentGroups.iterator();
            while (i.hasNext()) {
                String groupname = i.next();
                // Agent names are not filtered for empty values, unlike the group lists.
                xml.append("<agent");
                if (userAgents.contains(groupname))
                    xml.append(" member=\"true\"");
                xml.append(">"+XmlEncoder.encode(groupname)+"</agent>");
            }
            xml.append("</agent-groups>");
        }

        xml.append("</user-edit>");
        String xmlString = xml.toString();
        logger.debugLeaving(xmlString);
        return xmlString;
    }

}
