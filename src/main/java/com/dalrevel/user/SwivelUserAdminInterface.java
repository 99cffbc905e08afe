package com.dalrevel.user;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A users repository that the administration pages can also change: users, attributes, groups and agents.
 * The user list and the user editor use it when the selected repository implements it.
 *
 */
public interface SwivelUserAdminInterface extends SwivelUserInterface {

    /**
     * Add a user to the repository.
     * @param username the new user
     * @return true if the user was added, false otherwise (for example when the name is taken)
     */
    public boolean addUser(String username);

    /**
     * Remove a user from the repository.
     * @param username the user
     */
    public void removeUser(String username);

    /**
     * @return the number of users in the repository
     */
    public int getUserCount();

    /**
     * Get a page of the repository's users.
     * @param start the number of users to skip
     * @param count the largest number of users to return
     * @return the user names, in the repository's order
     */
    public LinkedHashSet<String> getUsers(int start, int count);

    /**
     * Get the users whose names match the search.
     * @param search the text to look for
     * @return the matching user names
     */
    public LinkedHashSet<String> getUsers(String search);

    /**
     * @return the names of the user attributes the administrator may edit
     */
    public List<String> getAttributeList();

    /**
     * Set a user attribute.
     * @param username the user
     * @param attributeName the attribute, one of {@link #getAttributeList()}
     * @param value the new value
     */
    public void setAttribute(String username, String attributeName, String value);

    /**
     * Get the agent groups of a user; {@link #getGroups(String)} includes them.
     * @param username the user
     * @return the agent group names
     */
    public Set<String> getAgents(String username);

    /**
     * Replace the (non agent) groups of a user.
     * @param username the user
     * @param groups the new group names
     */
    public void setGroups(String username, Set<String> groups);

    /**
     * Replace the agent groups of a user.
     * @param username the user
     * @param agents the new agent group names
     */
    public void setAgents(String username, Set<String> agents);

    /**
     * Write the changes made so far to the repository's store.
     */
    public void flush();
}
