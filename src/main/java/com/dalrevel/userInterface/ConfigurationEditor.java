package com.dalrevel.userInterface;

import com.dalrevel.config.ConfigurationChoice;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationListener;
import com.dalrevel.config.ConfigurationSection;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.PathStore;
import com.dalrevel.logging.PINsafeLogger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.NDC;

/**
 * The Servlet class is responsible for receiving requests and returning responses.
 */
public class ConfigurationEditor extends InterfaceServlet {
    private static final PINsafeLogger logger = PINsafeLogger.getLogger(ConfigurationEditor.class);
    /**
     * Sets up the correct transform file and stream redirect.
     * 
     * @param request the servlet request
     * @param response the servlet response
     * @param sectionName the configuration section name
     * @param groupName the configuration group name
     * @param groupTranslationName the configuration group translations key
     * 
     * @throws IOException if there is a problem writing to the ServletOutputStream
     */
    private void displayConfig(HttpServletRequest request, HttpServletResponse response, 
            String sectionName, String groupName, String groupTranslationName) throws IOException {
        logger.debugEntering(request, response, sectionName, groupName, groupTranslationName);
        // An empty or missing translation key falls back to the group name, so the template always
        // gets a key to look up.
        if (groupTranslationName == null || groupTranslationName.length() == 0) {
            groupTranslationName = groupName;
        }
        Hashtable<String, Object> params = new Hashtable<String, Object>(3);
        params.put("sectionName", sectionName);
        params.put("groupName", groupName);
        params.put("groupTranslationName", groupTranslationName);
        // The whole configuration file is transformed each time, and the three parameters pick out
        // the section and group to render. Empty names are passed through unchanged.
        displayXml(request, response, "ConfigTemplateFile", 
                new StreamSource(PathStore.getPath("ConfigFile")), params);
        logger.debugLeaving();
    }
    /**
     * Handle get requests by returning the configuration options.
     * @param request the servlet request
     * @param response the servlet response
     * 
     * @throws ServletException if there is a problem with the servlet
     * @throws IOException if there is a problem writing to the ServletOutputStream
     * @throws MalformedURLException if there is a problem with the url
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException,
            MalformedURLException {
        // set the interface character set
        request.setCharacterEncoding("UTF8");
        NDC.push(request.getRemoteAddr());
        logger.debugEntering(request, response);
        String admin = getAdmin(request);
        if (admin == null) {
            response.sendRedirect(request.getContextPath());
        } else {
            NDC.push(admin);
            ConfigurationGroup group = null;
            String sectionName = "", groupName = "", groupTranslationName = "";
            // Only the presence of the parameter counts; any value, even an empty one, selects the
            // download.
            if (request.getParameter("download") != null) {
                // download configuration file
                String filename = PathStore.getPath("ConfigFile");
                File f = new File(filename);

                response.setContentType("text/xml; charset=UTF-8");
                response.setContentLength((int) f.length());
                // The browser is always offered the name config.xml, whatever the file is called
                // on disk.
                response.setHeader("Content-Disposition", "attachment; filename=\"config.xml\"");

                byte[] bbuf = new byte[1024];
                DataInputStream in = new DataInputStream(new FileInputStream(f));

                ServletOutputStream out = response.getOutputStream();

                int length = 0;
                while ((in != null) && ((length = in.read(bbuf)) != -1)) {
                    out.write(bbuf, 0, length);
                }

                in.close();
                out.flush();
                out.close();

                logger.info("LOG_CONFIG_DOWNLOAD");
            } else {
                // display configuration file
                String pathInfo = request.getPathInfo();
                if (pathInfo != null) {
                    // With a limit of 4, "/sec/grp" splits to ["", "sec", "grp"]. The leading
                    // slash yields an empty first element, so the section is at index 1.
                    // "/sec/grp/a/b" gives ["", "sec", "grp", "a/b"], keeping any extra path in
                    // one ignored element.
                    String[] pathInfoParts = request.getPathInfo().split("/", 4);
                    // With fewer than three parts the names stay empty, getGroup returns null and
                    // the request is sent to the status page.
                    if (pathInfoParts.length >= 3) {
                        sectionName = pathInfoParts[1];
                        groupName = pathInfoParts[2];
                    }
                    group = getGroup(sectionName, groupName);
                    // This early return skips the shared exit below, so it must leave the log
                    // method and clear the NDC itself.
                    if (group == null) {
                        response.sendRedirect(request.getContextPath() + "/status");
                        logger.debugLeaving();
                        NDC.clear();
                        return;
                    } else {
                        groupTranslationName = group.getTranslationName();
                    }
                }
                // Without path info the names and translation key stay empty, and the page is
                // rendered with no group selected.
                displayConfig(request, response, sectionName, groupName, groupTranslationName);
            }
        }
        logger.debugLeaving(null);
        NDC.clear();
    }
    /**
     * Handles post requests by saving the new values.
     * @param request the servlet request
     * @param response the servlet response
     * 
     * @throws ServletException if there is a problem with the servlet
     * @throws IOException if there is a problem writing to the ServletOutputStream
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String admin = null;
        // set the interface character set
        request.setCharacterEncoding("UTF8");
        NDC.push(request.getRemoteAddr());
        logger.debugEntering(request, response);
        // Passing false does not create a session, so a request without one is treated as not
        // logged in.
        HttpSession session = request.getSession(false);
        if (session != null) {
            // get the username from the HTTP session if it exists
            admin = (String) session.getAttribute("SwivelAdmin");
        }
        if (admin == null) {
            response.sendRedirect(request.getContextPath());
        } else {
            NDC.push(admin);
            ConfigurationGroup group = null;
            String sectionName = "", groupName = "";
            // find the group named in the path info
            String pathInfo = request.getPathInfo();
            if (pathInfo != null) {
                String[] pathInfoParts = request.getPathInfo().split("/", 4);
                if (pathInfoParts.length >= 3) {
                    sectionName = pathInfoParts[1];
                    groupName = pathInfoParts[2];
                }
                group = getGroup(sectionName, groupName);
                if (group == null) {
                    response.sendRedirect(request.getContextPath() + "/status");
                    logger.debugLeaving();
                    NDC.clear();
                    return;
                }
            }
            logger.info("LOG_CONFIG_EDITOR_APPLY", sectionName, groupName);
            // The group is null only when there is no path info. Nothing is saved then, and the
            // page is redisplayed with empty names.
            if (group != null) {
                Map paramMap = request.getParameterMap();
                Set paramKeys = paramMap.keySet();
                // first set all individual variables
                for (Object key : paramKeys) {
                    String name = (String) key;
                    String value = getParameter(paramMap, name);
                    if (value != null) {
                        // Parameter names encode the target. "type.name" (2 parts) is a group
                        // variable, for example "long.timeout". "type.list.index.field" (4 parts)
                        // is a list field, for example "string.servers.0.group".
                        // "delete.list.index" (3 parts) is handled in the next loop. Other shapes
                        // are ignored.
                        String[] nameParts = name.split("\\.");
                        if (nameParts.length == 2) {
                            setItem(admin, group, nameParts, value);
                        } else if (nameParts.length == 4) {
                            setListElement(admin, group, nameParts, value);
                        }
                    }
                }
                // then lists:
                // delete items (this has to be done last)
                for (Object key : paramKeys) {
                    String[] nameParts = ((String) key).split("\\.");
                    if (nameParts.length == 3 && nameParts[0].equals("delete")) {
                        if (group.containsList(nameParts[1])) {
                            ConfigurationList list = group.getList(nameParts[1]);
                            int index = Integer.valueOf(nameParts[2]);
                            if (index < list.length()) {
                                list.deleteElement(index);
                            }
                            // Only one deletion is applied per request. Which one depends on the
                            // order the parameter map yields its keys.
                            break;
                        }
                    }
                }
                // Listeners are told once, after all sets and the deletion, so a reload sees the
                // complete batch of edits.
                for (ConfigurationListener listener : group.getListeners()) {
                    // ensure the configuration is reloaded in the server
                    listener.reloadConfiguration(group);
                }
            }
            // The page is redrawn from the configuration file, so it shows the values as they
            // stand after the save.
            displayConfig(request, response, sectionName, groupName,
                    group != null ? group.getTranslationName() : "");
        }
        logger.debugLeaving(null);
        NDC.clear();
    }
    /**
     * Find the configuration group for the specified names.
     * @param sectionName the configuration section name
     * @param groupName the configuration group name
     * @return the group, or null if it is not found
     */
    private ConfigurationGroup getGroup(String sectionName, String groupName) {
        ConfigurationGroup group = null;
        logger.debugEntering(sectionName, groupName);
        // Empty names short-circuit before any store lookup, and an unknown section or group gives
        // null rather than an exception.
        if (sectionName.length() > 0 && ConfigurationStore.containsSection(sectionName)) {
            ConfigurationSection section = ConfigurationStore.getSection(sectionName);
            if (groupName.length() > 0 && section.containsGroup(groupName)) {
                group = section.getGroup(groupName);
            }
        }
        logger.debugLeaving(group);
        return group;
    }
    /**
     * Sets a single variable in a group.
     * @param admin the current admin user
     * @param group the group containing the variable
     * @param nameParts an array containing the configuration variable name and type
     * @param value the configuration value to set
     */
    private void setItem(String admin, ConfigurationGroup group, String[] nameParts, String value) {
        logger.debugEntering(group, nameParts, value);
        // The first name part selects the type. An unrecognised type is ignored. In every branch a
        // value is written only when the current value exists and differs, so a form field cannot
        // create a new variable. A change is logged only when the store reports SUCCEEDED.
        if (nameParts[0].equals("boolean")) {
            // find original value
            Boolean oldValue = group.getBoolean(nameParts[1]);
            // Only the exact, case-sensitive text "true" means true. Any other value, including an
            // unchecked box, means false.
            boolean newValue = value.equals("true");
            if (oldValue != null && oldValue.booleanValue() != newValue) {
                ConfigurationStore.SetResult result = group.setBoolean(nameParts[1], newValue);
                if (result == ConfigurationStore.SetResult.SUCCEEDED) {
                    logger.info("LOG_CONFIG_EDITOR_CHANGE_ITEM", nameParts[1], oldValue.toString(),
                            String.valueOf(newValue));
                }
            }
        } else if (nameParts[0].equals("long")) { // integer
            // find original value
            Long oldValue = group.getLong(nameParts[1]);

            // A value that is not a valid long leaves the variable unchanged, without any error
            // shown.
            try {
                long newValue = Long.valueOf(value);
                if (oldValue != null && oldValue.longValue() != newValue) {
                    ConfigurationStore.SetResult result = group.setLong(nameParts[1], newValue);
                    if (result == ConfigurationStore.SetResult.SUCCEEDED) {
                        logger.info("LOG_CONFIG_EDITOR_CHANGE_ITEM", nameParts[1], oldValue.toString(),
                                String.valueOf(newValue));
                    }
                }
            } catch (Exception e) {
                // can't parse new value, so do nothing.
            }
        } else if (nameParts[0].equals("string")) { // string
            // find original value
            String oldValue = group.getString(nameParts[1]);

            if (oldValue != null && !oldValue.equals(value)) {
                ConfigurationStore.SetResult result = group.setString(nameParts[1], value);
                if (result == ConfigurationStore.SetResult.SUCCEEDED) {
                    logger.info("LOG_CONFIG_EDITOR_CHANGE_ITEM", nameParts[1], oldValue, value);
                }
            }
        } else if (nameParts[0].equals("secret")) { // string
            // find original value
            String oldValue = group.getSecret(nameParts[1]);

            if (oldValue != null && !oldValue.equals(value)) {
                ConfigurationStore.SetResult result = group.setSecret(nameParts[1], value);
                if (result == ConfigurationStore.SetResult.SUCCEEDED) {
                    // The change is logged with placeholders so the secret value never reaches the
                    // log.
                    logger.info("LOG_CONFIG_EDITOR_CHANGE_ITEM", nameParts[1], "xxxx", "xxxx");
                }
            }
        } else if (nameParts[0].equals("choice")) {
            // find original value
            if (group.containsChoice(nameParts[1])) {
                ConfigurationChoice choice = group.getChoice(nameParts[1]);
                String oldValue = choice.getValue();
                if (!oldValue.equals(value)) {
                    ConfigurationStore.SetResult result = choice.setValue(value);
                    if (result == ConfigurationStore.SetResult.SUCCEEDED) {
                        logger.info("LOG_CONFIG_EDITOR_CHANGE_ITEM", nameParts[1], oldValue, value);
                    }
                }
            }
        }
        logger.debugLeaving();
    }
    /**
     * Sets a single variable in a configuration list.
     * @param admin the current admin user
     * @param group the group containing the list
     * @param nameParts an array containing the list name, type, index and variable name
     * @param value the configuration value to set
     */
    private void setListElement(String admin, ConfigurationGroup group, String[] nameParts, String value) {
        logger.debugEntering(group, nameParts, value);
        if (group.containsList(nameParts[1])) {
            ConfigurationList list = group.getList(nameParts[1]);
            // A non-numeric index throws NumberFormatException out of doPost.
            int index = Integer.valueOf(nameParts[2]);
            if (index <= list.length()) {
                if (nameParts[0].equals("boolean")) {
                    Boolean oldValue = list.getBoolean(index, nameParts[3]);
                    boolean newValue = value.equals("true");
                    if (oldValue != null && oldValue.booleanValue() != newValue) {
                        ConfigurationStore.SetResult result = list.setBoolean(index, nameParts[3], newValue);
                        if (result == ConfigurationStore.SetResult.SUCCEEDED) {
                            logger.info("LOG_CONFIG_EDITOR_CHANGE_LIST", nameParts[1], nameParts[2], nameParts[3],
                                    oldValue.toString(), String.valueOf(newValue));
                        }
                    }
                } else if (nameParts[0].equals("long")) { // integer
                    // find original value
                    Long oldValue = list.getLong(index, nameParts[3]);

                    try {
                        long newValue = Long.valueOf(value);
                        if (oldValue != null && oldValue.longValue() != newValue) {
                            ConfigurationStore.SetResult result = list.setLong(index, nameParts[3], newValue);
                            if (result == ConfigurationStore.SetResult.SUCCEEDED) {
                                logger.info("LOG_CONFIG_EDITOR_CHANGE_LIST", nameParts[1], nameParts[2], nameParts[3],
                                        oldValue.toString(), String.valueOf(newValue));
                            }
                        }
                    } catch (Exception e) {
                        // can't parse new value, so do nothing.
                    }
                } else if (nameParts[0].equals("string")) { // string
                    // find original value
                    String oldValue = list.getString(index, nameParts[3]);

                    if (oldValue != null && !oldValue.equals(value)) {
                        ConfigurationStore.SetResult result = list.setString(index, nameParts[3], value);
                        // This runs whenever a differing value was submitted, before the result is
                        // checked, so cached transforms are dropped even if the set did not
                        // succeed.
                        if (nameParts[3].equals("group")) {
                            clearTransformerCache();
                        }
                        if (result == ConfigurationStore.SetResult.SUCCEEDED) {
                            logger.info("LOG_CONFIG_EDITOR_CHANGE_LIST", nameParts[1], nameParts[2], nameParts[3],
                                    oldValue, value);
                        }
                    }
                } else if (nameParts[0].equals("secret")) { // string
                    // find original value
                    String oldValue = list.getSecret(index, nameParts[3]);

                    if (oldValue != null && !oldValue.equals(value)) {
                        ConfigurationStore.SetResult result = list.setSecret(index, nameParts[3], value);
                        if (result == ConfigurationStore.SetResult.SUCCEEDED) {
                            // Placeholders keep the secret value out of the log.
                            logger.info("LOG_CONFIG_EDITOR_CHANGE_LIST", nameParts[1], nameParts[2], nameParts[3],
                                    "xxxx", "xxxx");
                        }
                    }
                }
            }
        }
        logger.debugLeaving();
    }

}
