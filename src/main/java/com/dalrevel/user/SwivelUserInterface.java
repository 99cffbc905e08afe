package com.dalrevel.user;

import java.util.HashSet;

/**
 * A users repository that PINsafe reads its users, their groups and their attributes from.
 * Plugins are listed in the repository/general configuration and loaded by the RepositoryManager.
 *
 */
public interface SwivelUserInterface {

    /**
     * Get a repository attribute from the user object in the repository.
     * @param username the user's name in the repository
     * @param attributeName the attribute to get
     * @return the attribute's values, or null if none could be found
     */
    public String[] getAttribute(String username, String attributeName);

    /**
     * Get the names of the group's members in the users repository.
     * @param groupname the group
     * @return the members, or null if the repository could not be read
     */
    public HashSet<String> getGroupMembers(String groupname);

    /**
     * Get the names of the groups the user belongs to.
     * @param username the user's name in the repository
     * @return the group names, or null if the repository could not be read
     */
    public HashSet<String> getGroups(String username);

    /**
     * Check if the user account is disabled in the repository.
     * @param username the user's name in the repository
     * @return true if the user is disabled, false otherwise
     */
    public boolean isDisabled(String username);
}
