package com.dalrevel.user;

import com.dalrevel.config.PathStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.xmlrepository.Agents;
import com.dalrevel.xmlrepository.User;
import com.dalrevel.xmlrepository.UsersDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;

/**
 * Plugin class for a users repository kept in an XML file, PathStore "RepositoryFile"
 * (namespace http://dalrevel.com/xmlrepository, as com.dalrevel.test.TestRepository writes it).
 * The administration pages add, remove and edit its users. The file is read again when it changes;
 * a file that is not valid is not used.
 *
 */
public class XmlRepository implements SwivelUserAdminInterface {

    private static final PINsafeLogger logger = PINsafeLogger.getLogger(XmlRepository.class);

    /** The user attributes the administrator may edit, as the elements of a user are named. */
    private static final List<String> attributeNames = Arrays.asList(new String[] {
        "first-name", "last-name", "email", "phone", "custom", "password", "pin"});

    /** The repository file. */
    private File file;

    /** The modification time of the file when it was last read or written. */
    private long fileTime = -1;

    /** The users document, or null if the file could not be read. */
    private UsersDocument document = null;

    /** The users by name, in the file's order. */
    private LinkedHashMap<String, User> users = new LinkedHashMap<String, User>();

    /**
     * Constructor.
     */
    public XmlRepository() {
        logger.debugEntering();
        // The path is read once. A later change to "RepositoryFile" needs a new instance.
        this.file = new File(PathStore.getPath("RepositoryFile"));
        load();
        logger.debugLeaving();
    }

    /**
     * Read the file if it changed since it was last read or written. A missing file reads as no users.
     */
    private void load() {
        // lastModified is 0 for a missing file and fileTime starts at -1, so the first call always
        // reads. Two writes within one clock tick of the file system look like no change.
        if (file.lastModified() == fileTime) {
            return;
        }
        logger.debugEntering(file);
        // The time is taken before parsing, so a write made during the parse is seen on the next
        // call.
        fileTime = file.lastModified();
        // Cleared first, so a file that fails to read or validate leaves no users and a null
        // document. addUser and flush then do nothing.
        users.clear();
        document = null;
        try {
            UsersDocument doc;
            if (file.exists()) {
                doc = UsersDocument.Factory.parse(file);
            } else {
                // A missing file gives an empty document in memory. Nothing is written until a
                // change is saved.
                doc = UsersDocument.Factory.newInstance();
                doc.addNewUsers();
            }
            ArrayList<XmlError> errorList = new ArrayList<XmlError>();
            XmlOptions options = new XmlOptions();
            options.setErrorListener(errorList);
            if (doc.validate(options)) {
                for (User user : doc.getUsers().getUserArray()) {
                    // When a name occurs twice, the first user in the file wins. Later ones stay
                    // in the document but cannot be found by name.
                    if (!users.containsKey(user.getUsername())) {
                        users.put(user.getUsername(), user);
                    }
                }
                document = doc;
            } else {
                for (XmlError err : errorList) {
                    logger.error("LOG_REPOSITORY_FILE_INVALID", file.getPath(), err.getMessage(), String.valueOf(err.getLine()));
                }
            }
        } catch (Exception e) {
            logger.error("LOG_REPOSITORY_FILE_LOAD_FAILED", file.getPath(), e);
        }
        logger.debugLeaving(document != null);
    }

    /**
     * Write the users document to the file.
     */
    private void save() {
        logger.debugEntering(file);
        try {
            XmlOptions options = new XmlOptions();
            options.setSavePrettyPrint();
            options.setUseDefaultNamespace();
            // Creates the folder when the file is written for the first time.
            file.getParentFile().mkdirs();
            document.save(file, options);
            // Records the time of the repository's own write, so the next load() does not parse
            // the file again and replace the User objects.
            fileTime = file.lastModified();
        } catch (Exception e) {
            logger.error("LOG_REPOSITORY_FILE_SAVE_FAILED", file.getPath(), e);
        }
        logger.debugLeaving();
    }

    /**
     * Get the user, reading the file again if it changed.
     * @param username the user
     * @return the user, or null if it is not in the repository
     */
    private User getUser(String username) {
        load();
        // Also null while the file is invalid, because users is then empty.
        return users.get(username);
    }

    /**
     * Get a repository attribute of the user: its name or one of {@link #getAttributeList()}.
     * @param username the user
     * @param attributeName the attribute to get
     * @return the attribute's value, or null if the user or the attribute is missing
     */
    public synchronized String[] getAttribute(String username, String attributeName) {
        String[] values = null;
        logger.debugEntering(username, attributeName);

        User user = getUser(username);
        if (user != null) {
            String value = null;
            // "username" can be read but is not in the editable list. Any other unknown name gives
            // null.
            if (attributeName.equals("username")) value = user.getUsername();
            else if (attributeName.equals("first-name")) value = user.getFirstName();
            else if (attributeName.equals("last-name")) value = user.getLastName();
            else if (attributeName.equals("email")) value = user.getEmail();
            else if (attributeName.equals("phone")) value = user.getPhone();
            else if (attributeName.equals("custom")) value = user.getCustom();
            else if (attributeName.equals("password")) value = user.getPassword();
            else if (attributeName.equals("pin")) value = user.getPin();
            if (value != null) {
                values = new String[] {value};
            }
        }

        logger.debugLeaving(values);
        return values;
    }

    /**
     * Set a user attribute; an empty value removes it.
     * @param username the user
     * @param attributeName the attribute, one of {@link #getAttributeList()}
     * @param value the new value
     */
    public synchronized void setAttribute(String username, String attributeName, String value) {
        logger.debugEntering(username, attributeName, value);

        User user = getUser(username);
        if (user != null) {
            // A null or empty value removes the element. An unknown attribute is ignored. The
            // change stays in memory until flush(); if the file changes first, load() discards it.
            boolean set = value != null && value.length() > 0;
            if (attributeName.equals("first-name")) {
                if (set) user.setFirstName(value); else if (user.isSetFirstName()) user.unsetFirstName();
            } else if (attributeName.equals("last-name")) {
                if (set) user.setLastName(value); else if (user.isSetLastName()) user.unsetLastName();
            } else if (attributeName.equals("email")) {
                if (set) user.setEmail(value); else if (user.isSetEmail()) user.unsetEmail();
            } else if (attributeName.equals("phone")) {
                if (set) user.setPhone(value); else if (user.isSetPhone()) user.unsetPhone();
            } else if (attributeName.equals("custom")) {
                if (set) user.setCustom(value); else if (user.isSetCustom()) user.unsetCustom();
            } else if (attributeName.equals("password")) {
                if (set) user.setPassword(value); else if (user.isSetPassword()) user.unsetPassword();
            } else if (attributeName.equals("pin")) {
                if (set) user.setPin(value); else if (user.isSetPin()) user.unsetPin();
            }
        }

        logger.debugLeaving();
    }

    /**
     * @return the names of the user attributes the administrator may edit
     */
    public List<String> getAttributeList() {
        logger.debugEntering();
        logger.debugLeaving(attributeNames);
        return attributeNames;
    }

    /**
     * Get the names of the group's members: the users with the group among their groups or agents.
     * @param groupname the group
     * @return the members, or null if the file could not be read
     */
    public synchronized HashSet<String> getGroupMembers(String groupname) {
        HashSet<String> members = null;
        logger.debugEntering(groupname);

        load();
        if (document != null) {
            members = new HashSet<String>();
            for (User user : users.values()) {
                if (getGroups(user).contains(groupname)) {
                    members.add(user.getUsername());
                }
            }
        }

        logger.debugLeaving(members);
        return members;
    }

    /**
     * Get the names of the groups the user belongs to, with its agent groups.
     * @param username the user
     * @return the group names, or null if the user is not in the repository
     */
    public synchronized HashSet<String> getGroups(String username) {
        HashSet<String> groups = null;
        logger.debugEntering(username);

        User user = getUser(username);
        if (user != null) {
            groups = getGroups(user);
        }

        logger.debugLeaving(groups);
        return groups;
    }

    /**
     * @return the groups and agents of the user
     */
    private HashSet<String> getGroups(User user) {
        // Every user is expected to have a groups element; addUser always creates one.
        HashSet<String> groups = new HashSet<String>(Arrays.asList(user.getGroups().getGroupArray()));
        if (user.isSetAgents()) {
            groups.addAll(Arrays.asList(user.getAgents().getAgentArray()));
        }
        return groups;
    }

    /**
     * Get the agent groups of a user.
     * @param username the user
     * @return the agent group names, or null if the user is not in the repository
     */
    public synchronized Set<String> getAgents(String username) {
        Set<String> agents = null;
        logger.debugEntering(username);

        User user = getUser(username);
        if (user != null) {
            agents = new HashSet<String>();
            if (user.isSetAgents()) {
                agents.addAll(Arrays.asList(user.getAgents().getAgentArray()));
            }
        }

        logger.debugLeaving(agents);
        return agents;
    }

    /**
     * Replace the groups of a user.
     * @param username the user
     * @param groups the new group names
     */
    public synchronized void setGroups(String username, Set<String> groups) {
        logger.debugEntering(username, groups);

        User user = getUser(username);
        if (user != null) {
            // Replaces all groups, in the set's order. Like setAttribute, this is written only on
            // flush().
            user.getGroups().setGroupArray(groups.toArray(new String[groups.size()]));
        }

        logger.debugLeaving();
    }

    /**
     * Replace the agent groups of a user.
     * @param username the user
     * @param agents the new agent group names
     */
    public synchronized void setAgents(String username, Set<String> agents) {
        logger.debugEntering(username, agents);

        User user = getUser(username);
        if (user != null) {
            // An empty set removes the agents element rather than writing an empty one.
            if (agents.isEmpty()) {
                if (user.isSetAgents()) user.unsetAgents();
            } else {
                Agents userAgents = user.isSetAgents() ? user.getAgents() : user.addNewAgents();
                userAgents.setAgentArray(agents.toArray(new String[agents.size()]));
            }
        }

        logger.debugLeaving();
    }

    /**
     * The file holds no disabled flag.
     * @param username the user
     * @return false
     */
    public boolean isDisabled(String username) {
        logger.debugEntering(username);
        logger.debugLeaving(false);
        return false;
    }

    /**
     * Add a user with no groups and write the file.
     * @param username the new user
     * @return true if the user was added, false if the name is taken or the file could not be read
     */
    public synchronized boolean addUser(String username) {
        boolean result = false;
        logger.debugEntering(username);

        // getUser() runs load(), which may reset document, so document must be checked after it. A
        // null or empty name is refused.
        if (username != null && username.length() > 0 && getUser(username) == null && document != null) {
            User user = document.getUsers().addNewUser();
            user.setUsername(username);
            user.addNewGroups();
            // Put in the map at once, so lookups find the user without reading the file again.
            users.put(username, user);
            save();
            result = true;
        }

        logger.debugLeaving(result);
        return result;
    }

    /**
     * Remove a user and write the file.
     * @param username the user
     */
    public synchronized void removeUser(String username) {
        logger.debugEntering(username);

        User user = getUser(username);
        if (user != null) {
            User[] userArray = document.getUsers().getUserArray();
            for (int i = 0; i < userArray.length; i++) {
                // Compared by identity, so the exact element found by name is removed even when
                // duplicates exist. A duplicate of the same name reappears on the next reload.
                if (userArray[i] == user) {
                    document.getUsers().removeUser(i);
                    break;
                }
            }
            users.remove(username);
            save();
        }

        logger.debugLeaving();
    }

    /**
     * @return the number of users in the repository
     */
    public synchronized int getUserCount() {
        logger.debugEntering();
        load();
        int count = users.size();
        logger.debugLeaving(count);
        return count;
    }

    /**
     * Get a page of the repository's users.
     * @param start the number of users to skip
     * @param count the largest number of users to return
     * @return the user names, in the file's order
     */
    public synchronized LinkedHashSet<String> getUsers(int start, int count) {
        LinkedHashSet<String> result = new LinkedHashSet<String>();
        logger.debugEntering(start, count);

        load();
        int i = 0;
        for (String username : users.keySet()) {
            // A count of 0 or less gives an empty page. A start beyond the end gives an empty
            // page, and a negative start acts as 0.
            if (result.size() >= count) break;
            if (i++ >= start) result.add(username);
        }

        logger.debugLeaving(result);
        return result;
    }

    /**
     * Get the users whose names contain the search text, in any case.
     * @param search the text to look for
     * @return the matching user names, in the file's order
     */
    public synchronized LinkedHashSet<String> getUsers(String search) {
        LinkedHashSet<String> result = new LinkedHashSet<String>();
        logger.debugEntering(search);

        load();
        // An empty search matches every user.
        String lowerSearch = search.toLowerCase();
        for (String username : users.keySet()) {
            if (username.toLowerCase().contains(lowerSearch)) result.add(username);
        }

        logger.debugLeaving(result);
        return result;
    }

    /**
     * Write the changes made so far to the file.
     */
    public synchronized void flush() {
        logger.debugEntering();
        // A file that could not be read is never overwritten.
        if (document != null) {
            save();
        }
        logger.debugLeaving();
    }
}
