package com.dalrevel.user;

import com.dalrevel.agent.AgentManager;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.license.LicenseStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.message.MessageDispatcher;
import com.dalrevel.radius.RadiusManager;
import com.dalrevel.thirdParty.SwivelThirdParty;
import com.dalrevel.thirdParty.ThirdPartyManager;
import com.dalrevel.transport.SwivelTransportManager;
import com.dalrevel.utility.Tuple;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * Quartz scheduler job to synchronise user information with the PINsafe database.
 */
public class UserSyncJob implements Job {

    private static final PINsafeLogger logger = PINsafeLogger.getLogger(UserSyncJob.class);

    /** Configuration for the repository */
    private static ConfigurationGroup reposGroup;

    /** Configuration group for repository user groups */
    private static ConfigurationGroup userGroupsGroup;

    /** Configuration group for policy attributes */
    private static ConfigurationGroup policyGroup;

    /**
     * Register repository configuration.
     */
    public static void registerConfiguration() {
        logger.debugEntering();
        reposGroup = ConfigurationStore.getSection("repository").getGroup("general");

        userGroupsGroup = ConfigurationStore.getSection("repository").getGroup("groups");
        userGroupsGroup.registerString("adminusergroup", "PINsafeAdministrators");
        userGroupsGroup.registerString("helpdeskusergroup", "PINsafeAdministrators");
        userGroupsGroup.registerString("swivelusergroup", "PINsafeUsers");
        userGroupsGroup.registerString("singleusergroup", "PINsafeUsers");
        userGroupsGroup.registerString("dualusergroup", "PINsafeUsers");
        userGroupsGroup.registerString("tokenusergroup", "PINsafeUsers");
        userGroupsGroup.registerString("radiususergroup", "PINsafeUsers");
        userGroupsGroup.registerString("pinlessusergroup", "PINlessUsers");

        // Register credential creation policy
        policyGroup = ConfigurationStore.getSection("policy").getGroup("general");
        // With the default of false, credentials are imported from repository attributes instead
        // of being created and sent.
        policyGroup.registerBoolean("createcredentials", false);
        logger.debugLeaving();
    }

    // Repository group configuration

    /**  Administrator user group */
    private String adminGroup;

    /**  Helpdesk user group */
    private String helpDeskGroup;

    /**  PINsafe users group */
    private String swivelUsersGroup;

    /**  Single-channel user group */
    private String singleChannelGroup;

    /**  Dual-channel user group */
    private String dualChannelGroup;

    /**  Token-channel user group */
    private String tokenChannelGroup;

    /**  RADIUS users group */
    private String radiusGroup;

    /** PINless users */
    private String pinlessGroup;

    // Groups from other classes

    /**  Agent user groups */
    private Set<String> agentGroups;

    /** Repository interface */
    private SwivelUserInterface userInterface;

    /**
     * Default constructor. Pre-loads the required groups.
     */
    public UserSyncJob() {
        logger.debugEntering();
        // Group names are read when the job is constructed. This requires registerConfiguration to
        // have run first, because userGroupsGroup is null until then.
        adminGroup = userGroupsGroup.getString("adminusergroup");
        helpDeskGroup = userGroupsGroup.getString("helpdeskusergroup");
        swivelUsersGroup = userGroupsGroup.getString("swivelusergroup");
        singleChannelGroup = userGroupsGroup.getString("singleusergroup");
        dualChannelGroup = userGroupsGroup.getString("dualusergroup");
        tokenChannelGroup = userGroupsGroup.getString("tokenusergroup");
        radiusGroup = userGroupsGroup.getString("radiususergroup");
        pinlessGroup = userGroupsGroup.getString("pinlessusergroup");
        agentGroups = AgentManager.getAgentGroups();
        agentGroups.addAll(RadiusManager.getAgentGroups());
        logger.debugLeaving();
    }

    /**
     * Synchronise repository users with PINsafe users.
     * @param context Job context.
     */
    @Override
    public void execute(final JobExecutionContext context) {
        logger.debugEntering();

        // Do not allow multiple sync tasks to run at the same time
        synchronized (getClass()) {

            // Get the repository interface
            userInterface = RepositoryManager.getRepository();
            // Returning early here skips the debugLeaving trace at the end.
            if (userInterface == null) return;

            String userAttribute = RepositoryManager.getUserAttribute();

            // Get list of PINsafe users
            HashSet<String> swivelUsers = userInterface.getGroupMembers(swivelUsersGroup);
            if (swivelUsers == null) {
                logger.error("LOG_NO_PINSAFE_USERS");
                return;
            }

            // Third party mappings
            Hashtable<String, String> swivelUserNames = new Hashtable<String, String>(swivelUsers.size());

            // Get list of PINsafe data users
            Set<String> swivelDataUsers = SwivelDatabase.getUsers();
            if (swivelDataUsers == null) {
                logger.error("LOG_PINSAFE_DATA_ERROR");
                return;
            }

            // Retrieve the list of transport groups for use later
            Set<String> transportGroups = SwivelTransportManager.getTransportGroups();
            Set<String> alertGroups = SwivelTransportManager.getAlertGroups();

            // Get disabled attribute
            boolean importDisabled = reposGroup.getBoolean("importdisabled");

            // The outer loop has two phases. First it checks every existing data user against the
            // repository. When those run out, it adds whoever is left in swivelUsers, then breaks
            // at the end of that branch. The add phase runs exactly once, and only after every
            // existing user has been seen, because it relies on the removals made in the check
            // phase.
            Iterator<String> swivelDataIterator = swivelDataUsers.iterator();
            for (;;) {

                // For each PINsafe data user, this needs to be in the PINsafe user list
                if (!swivelDataIterator.hasNext()) {
                    // The count is read once per run and then kept locally. It is increased only
                    // after a user has been fully created.
                    int userCount = SwivelDatabase.getUserCount();

                    // Retrieve the maximum number of licensed users
                    int maxUsers = LicenseStore.getMaxClients();

                    // For each PINsafe user not in the data list, add it to the PINsafe data
                    Iterator<String> reposIterator = swivelUsers.iterator();
                    for (;;) {
                        if (!reposIterator.hasNext()) break;
                        String reposName = reposIterator.next();

                        // Set up default exception handling
                        String username = null;
                        SwivelData userData = null;
                        try {

                            // Add the user to the database
                            if (userCount >= maxUsers) {
                                logger.error("LOG_LICENSE_USER_VIOLATION");
                                break;
                            }

                            // Get the PINsafe username from the repository
                            username = userInterface.getAttribute(reposName, userAttribute)[0];
                            // The mapping is recorded before addUser runs. A name whose creation
                            // fails below therefore stays mapped for the third-party step.
                            swivelUserNames.put(reposName, username);
                            userData = SwivelDatabase.addUser(reposName, username);
                            if (userData == null) {
                                logger.error("LOG_CREATE_USER_PINSAFE_DATA_FAIL", username);
                                continue;
                            }

                            // Set user group membership
                            HashSet<String> userReposGroups = userInterface.getGroups(reposName);
                            Set<SwivelData.Group> userGroups = setGroupMembership(userData, userReposGroups, agentGroups);

                            // Set up OOB state
                            boolean sendStrings = false;
                            // A new DUAL user gets a transport only if they belong to exactly one
                            // transport group. With none or several, no transport is set.
                            if (userGroups.contains(SwivelData.Group.DUAL)) {
                                HashSet<String> userTransportGroups = new HashSet<String>(userReposGroups);
                                userTransportGroups.retainAll(transportGroups);
                                if (userTransportGroups.size() == 1) {
                                    String transportGroup = userTransportGroups.iterator().next();
                                    sendStrings = setDualTransport(username, reposName, userData, transportGroup);
                                }
                                else if (userTransportGroups.size() > 1) {
                                    logger.error("LOG_USER_MULTIPLE_TRANSPORTS", username);
                                }
                            }

                            // Set up Alert state
                            HashSet<String> userAlertGroups = new HashSet<String>(userReposGroups);
                            // Alert transport is set for every user, whether or not they are DUAL.
                            userAlertGroups.retainAll(alertGroups);
                            if (userAlertGroups.size() == 1) {
                                String alertGroup = userAlertGroups.iterator().next();
                                setAlertTransport(username, reposName, userData, alertGroup);
                            }
                            else if (userAlertGroups.size() > 1) {
                                logger.error("LOG_USER_MULTIPLE_ALERT_TRANSPORTS", username);
                            }

                            // Set up user credentials
                            if (policyGroup.getBoolean("createcredentials")) {
                                MessageDispatcher.sendCredentials(userData);
                            }
                            else
                            {
                                String pwdAttribute = RepositoryManager.getPwdAttribute();
                                String pinAttribute = RepositoryManager.getPinAttribute();
                                String[] pwd = null, pin = null;

                                // An empty attribute name means no import is configured, so the
                                // lookup is skipped.
                                if (pwdAttribute.length() > 0)
                                    pwd = userInterface.getAttribute(reposName, pwdAttribute);

                                // A missing, empty or blank first value becomes an empty string,
                                // so setCredentials always receives a value.
                                if (pwd != null && pwd.length > 0 && pwd[0].length() > 0) {
                                    logger.info("LOG_IMPORT_USER_PASSWORD", username);
                                }
                                else {
                                    pwd = new String[]{""};
                                }

                                // PINLESS users never have a PIN imported, so they always get an
                                // empty PIN.
                                if (pinAttribute.length() > 0 && !userGroups.contains(SwivelData.Group.PINLESS))
                                    pin = userInterface.getAttribute(reposName, pinAttribute);

                                if (pin != null && pin.length > 0 && pin[0].length() > 0) {
                                    logger.info("LOG_IMPORT_USER_PIN", username);
                                }
                                else {
                                    pin = new String[]{""};
                                }

                                userData.setCredentials(pwd[0], pin[0]);
                                // Both reset timestamps are updated even when the imported values
                                // are empty.
                                userData.updateTimestamp(SwivelData.Timestamp.PASSWORD_RESET);
                                userData.updateTimestamp(SwivelData.Timestamp.PIN_RESET);
                            }

                            // Initialise OOB security strings
                            if (sendStrings) {
                                MessageDispatcher.sendSecurityStrings(userData);
                            }

                            // Set up policy flags if importing disabled attribute
                            if (importDisabled && userInterface.isDisabled(reposName)) {
                                userData.setPolicyFlag(SwivelData.PolicyFlag.DISABLED, true);
                                userData.updateTimestamp(SwivelData.Timestamp.DISABLED);
                                logger.info("LOG_USER_DISABLED_REPOS", username);
                            }

                            logger.info("LOG_CREATE_USER_PINSAFE_DATA", username);

                            userCount++;
                        }
                        catch (Exception e) {
                            logger.error("LOG_USER_SYNC_FAILED", reposName);
                            // Removal uses the PINsafe username, not the repository name. It
                            // undoes a record that was created but only partly set up.
                            if (username != null) SwivelDatabase.removeUser(username);
                        }
                        finally {
                            if (userData != null) {
                                // This runs on every path, including the continue and the licence
                                // break, where userData is still null.
                                userData.close();
                            }
                        }
                    }

                    break;
                }

                // For each PINsafe data user still remaining in the repository, ensure that it is still there.
                String username = swivelDataIterator.next();
                SwivelData userData = null;
                try {

                    // Lookup the user in the repository
                    userData = SwivelDatabase.getUser(username);
                    String reposName = userData.getRepositoryName();
                    String[] newUser = userInterface.getAttribute(reposName, userAttribute);

                    // If user no longer exists
                    if (!swivelUsers.contains(reposName) || !newUser[0].equals(username)) {
                        logger.info("LOG_DELETE_USER_PINSAFE_DATA", username);
                        // The record is closed and nulled before removal so that the finally block
                        // does not close it a second time.
                        userData.close();
                        userData = null;
                        SwivelDatabase.removeUser(username);
                        continue;
                    }

                    // Remove the user from the repository list.  The remaining users in the repository list are the ones to add to PINsafe
                    swivelUsers.remove(reposName);
                    swivelUserNames.put(reposName, username);

                    // Update the user's groups
                    HashSet<String> userReposGroups = userInterface.getGroups(reposName);
                    Set<SwivelData.Group> userGroups = setGroupMembership(userData, userReposGroups, agentGroups);

                    // If user has DUAL group, update transports.
                    if (userGroups.contains(SwivelData.Group.DUAL)) {
                        HashSet<String> userTransportGroups = new HashSet<String>(userReposGroups);
                        userTransportGroups.retainAll(transportGroups);
                        // For existing users, having no transport group clears the stored
                        // transport. Having several logs an error and leaves the stored transport
                        // as it was. Users without DUAL keep whatever transport they already have.
                        switch (userTransportGroups.size()) {
                            case 0:
                                userData.clearTransport();
                                break;
                            case 1:
                                String transportGroup = userTransportGroups.iterator().next();
                                boolean sendStrings = setDualTransport(username, reposName, userData, transportGroup);
                                if (sendStrings) MessageDispatcher.sendSecurityStrings(userData);
                                break;
                            default:
                                logger.error("LOG_USER_MULTIPLE_TRANSPORTS", username);
                                break;
                        }
                    }

                    // Update alert transport
                    HashSet<String> userAlertGroups = new HashSet<String>(userReposGroups);
                    userAlertGroups.retainAll(alertGroups);
                    // Having no alert group clears the alert. Having several logs an error and
                    // keeps the current alert.
                    switch (userAlertGroups.size()) {
                        case 0:
                            userData.clearAlert();
                            break;
                        case 1:
                            String alertGroup = userAlertGroups.iterator().next();
                            setAlertTransport(username, reposName, userData, alertGroup);
                            break;
                        default:
                            logger.error("LOG_USER_MULTIPLE_ALERT_TRANSPORTS", username);
                            break;
                    }

                    // Update policy flags if importing disabled attribute
                    if (importDisabled) {
                        if (userInterface.isDisabled(reposName)) {
                            if (!userData.getPolicyFlag(SwivelData.PolicyFlag.DISABLED)) {
                                userData.setPolicyFlag(SwivelData.PolicyFlag.DISABLED, true);
                                userData.updateTimestamp(SwivelData.Timestamp.DISABLED);
                                logger.info("LOG_USER_DISABLED_REPOS", username);
                            }
                        }
                        else {
                            if (userData.getPolicyFlag(SwivelData.PolicyFlag.DISABLED)) {
                                userData.setPolicyFlag(SwivelData.PolicyFlag.DISABLED, false);
                                userData.updateTimestamp(SwivelData.Timestamp.ENABLED);
                                logger.info("LOG_USER_ENABLED_REPOS", username);
                            }
                        }
                    }
                }
                catch (Exception e) {
                    logger.error("LOG_USER_SYNC_FAILED", username);
                }
                finally {
                    if (userData != null) userData.close();
                }
            }

            // Update third party users
            Hashtable<String, SwivelThirdParty> thirdParties = ThirdPartyManager.getThirdParties();
            // Only users mapped during this run are passed on: kept users, and new users whose
            // names were read. Deleted users and users that failed before mapping are left out. A
            // failure in one third party does not stop the others.
            for (String ID : thirdParties.keySet()) {
                String groupName = ThirdPartyManager.getThirdPartyGroup(ID);
                // An empty group name or a null member list skips that third party.
                if (groupName.length() == 0) continue;
                HashSet<String> tpReposUsers = userInterface.getGroupMembers(groupName);
                if (tpReposUsers == null) continue;

                HashSet<String> tpUsers = new HashSet<String>(tpReposUsers.size());
                for (String reposUser : tpReposUsers) {
                    String tpUser = swivelUserNames.get(reposUser);
                    if (tpUser != null) tpUsers.add(tpUser);
                }

                try {
                    thirdParties.get(ID).setUsers(tpUsers);
                }
                catch (Exception e) {
                    logger.error("LOG_THIRDPARTY_SYNC_FAILED", ID, e);
                }
            }
        }

        logger.debugLeaving();
    }

    /**
     * Set the alert transport for a user.
     * @param user Username to set the alert transport for.
     * @param reposName User's repository name.
     * @param userData User object to set the alert for.
     * @param transportGroup User's alert group name.
     */
    private void setAlertTransport(String user, String reposName, SwivelData userData, String transportGroup) {
        logger.debugEntering(user, reposName, userData, transportGroup);
        String transportID = SwivelTransportManager.getAlertID(transportGroup);

        // An empty ID means the group is not a known alert group.
        if (transportID.length() > 0) {
            String destinationAttr = SwivelTransportManager.getAttributeName(transportID);
            String[] destination = userInterface.getAttribute(reposName, destinationAttr);
            // A null or empty attribute result clears the alert. Otherwise only the first value is
            // used.
            if (destination == null || destination.length < 1) {
                logger.warn("LOG_NO_ALERT_ATTRIBUTE", user);
                userData.clearAlert();
            }
            else {                
                userData.setAlert(transportID, destination[0]);
            }
        }
        else {
            logger.error("LOG_USER_BAD_TRANSPORT_GROUP", user);
            userData.clearAlert();
        }

        logger.debugLeaving();
    }

    /**
     * Set dual-channel transport for a user.
     * @param user Username to set dual-channel transport for.
     * @param reposName User's repository name.
     * @param userData User object to set transport for.
     * @param transportGroup User's transport group name.
     * @return <code>true</code> if the destination has changed and security strings should be sent.
     */
    private boolean setDualTransport(String user, String reposName, SwivelData userData, String transportGroup) {
        boolean result = false;

        logger.debugEntering(user, reposName, userData, transportGroup);

        String transportID = SwivelTransportManager.getTransportID(transportGroup);

        // An empty ID means the group is not a known transport group, so any stored transport is
        // cleared.
        if (transportID.length() > 0) {
            String destinationAttr = SwivelTransportManager.getAttributeName(transportID);
            String[] destination = userInterface.getAttribute(reposName, destinationAttr);
            if (destination == null || destination.length < 1) {
                logger.warn("LOG_NO_TRANSPORT_ATTRIBUTE", user);
                userData.clearTransport();
            }
            else {

                String oldTransportID = "";
                String oldDestination = "";

                // Get the old transport
                Tuple transport = userData.getTransport();
                // With no stored transport, the old values stay empty, so any non-empty
                // destination counts as changed.
                if (transport != null) {
                    oldTransportID = (String) transport.a();
                    oldDestination = (String) transport.b();
                }

                // Check if the user's device has changed and needs to be revalidated
                if (!destination[0].equals(oldDestination)) {
                    result = true;
                }

                // If either the transport ID or destination has changed, update the user.
                if (!transportID.equals(oldTransportID) || !destination[0].equals(oldDestination)) {
                    userData.setTransport(transportID, destination[0]);
                }
            }
        }
        else {
            logger.error("LOG_USER_BAD_TRANSPORT_GROUP", user);
            userData.clearTransport();
        }

        logger.debugLeaving(result);
        return result;
    }

    /**
     * Set user group membership information.
     * @param userData User information to set group membership for.
     * @param userReposGroups User's groups from their repository.
     * @param agentGroups List of agent groups.
     * @return User's group membership.
     */
    private Set<SwivelData.Group> setGroupMembership(SwivelData userData, HashSet<String> userReposGroups, Set<String> agentGroups) {
        logger.debugEntering(userData, userReposGroups, agentGroups);

        // Get list of agents user is a member of.
        Set<String> agents = new HashSet<String>(agentGroups);
        // Agents are the agent groups that this user is actually a member of.
        agents.retainAll(userReposGroups);
        userData.setAgents(agents);

        // Groups are rebuilt from scratch on each call, so leaving a repository group drops the
        // matching role. With the registered defaults, the single, dual, token and RADIUS roles
        // all share one group name, so membership in it sets all four together. Admin and helpdesk
        // likewise share a default.
        Set<SwivelData.Group> userGroups = EnumSet.noneOf(SwivelData.Group.class);
        // Update user's group membership
        if (userReposGroups.contains(adminGroup)) {
            userGroups.add(SwivelData.Group.ADMIN);
        }

        if (userReposGroups.contains(helpDeskGroup)) {
            userGroups.add(SwivelData.Group.HELPDESK);
        }

        if (userReposGroups.contains(singleChannelGroup)) {
            userGroups.add(SwivelData.Group.SINGLE);
        }

        if (userReposGroups.contains(dualChannelGroup)) {
            userGroups.add(SwivelData.Group.DUAL);
        }

        if (userReposGroups.contains(tokenChannelGroup)) {
            userGroups.add(SwivelData.Group.TOKEN);
        }

        if (userReposGroups.contains(radiusGroup)) {
            userGroups.add(SwivelData.Group.RADIUS);
        }

        if (userReposGroups.contains(pinlessGroup)) {
            userGroups.add(SwivelData.Group.PINLESS);
        }

        userData.setGroups(userGroups);

        logger.debugLeaving(userGroups);
        return userGroups;
    }
}
