/*
 * Keeps one application-wide record of which user repository is active and which attribute names
 * it uses. The single instance listens to the "general" group of the "repository" configuration
 * section and registers the settings it reads there. Each reload rebuilds the repository choice's
 * options from the "classes" list, creates each named class once by reflection, and copies the
 * selected entry's instance and attribute names into static fields. The static getters only read
 * those fields, so they return null until `loadRepositories` has run. `getInstance` must be called
 * first because it sets up `repositoryChoice` and `repositoryList`.
 */
package com.dalrevel.user;

import com.dalrevel.config.ConfigurationChoice;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationListener;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;

import java.util.Hashtable;

/**
 * Manages a repository of users.
 *
 */
public class RepositoryManager implements ConfigurationListener {

    private static RepositoryManager manager = null;
    private static ConfigurationList repositoryList;
    private static ConfigurationChoice repositoryChoice;
    private static SwivelUserInterface _repository = null;
    private static String _repositoryName = null;
    private static String _userAttribute = null;
    private static String _pinAttribute = null;
    private static String _pwdAttribute = null;

    /**
     * Instances keyed by fully qualified class name, so list entries sharing a class share one
     * object. Later reloads reuse that object, and no entry is ever removed.
     */
    private static Hashtable<String, SwivelUserInterface> reposClasses;

    private static class RepositoryData {
        public String id;
        public String reposClass;
        public String userAttribute;
        public String pinAttribute;
        public String pwdAttribute;
    }

    private static final PINsafeLogger logger = PINsafeLogger.getLogger(RepositoryManager.class);

    /**
     * Private constructor to hinder direct instantiation, use getInstance method.
     * Used to allow RepositoryManager class to register itself as a listener.
     */
    private RepositoryManager() {
        logger.debugEntering();

        ConfigurationGroup configGroup = ConfigurationStore.getSection("repository").getGroup("general");
        // Registering as a listener makes every reload of this group call `reloadConfiguration`,
        // which rebuilds everything through `loadRepositories`.
        configGroup.addListener(this);
        repositoryChoice = configGroup.getChoice("repository");
        configGroup.registerBoolean("importdisabled", false);
        repositoryList = configGroup.getList("classes");
        repositoryList.registerString("id", "");
        repositoryList.registerString("class", "");
        repositoryList.registerString("userattribute", "");
        repositoryList.registerString("pinattribute", "");
        repositoryList.registerString("pwdattribute", "");

        reposClasses = new Hashtable<String, SwivelUserInterface>();

        logger.debugLeaving();
    }

    /**
     * Returns this class since it is a singleton.
     * @return the singleton
     */
    public static RepositoryManager getInstance() {
        logger.debugEntering();
        if (manager == null) {
            manager = new RepositoryManager();
        }
        logger.debugLeaving(manager);
        return manager;
    }

    public void reloadConfiguration(ConfigurationGroup group) {
        logger.debugEntering(group);
        loadRepositories();
        logger.debugLeaving();
    }

    /**
     * Create a list of all the repositories configured.
     */
    public synchronized void loadRepositories() {
        logger.debugEntering();

        // The current selection is read before the options are cleared so it can be put back once
        // the options are rebuilt. "none" is registered first in every pass, so the choice is
        // never left without an option.
        String oldValue = repositoryChoice.getValue();
        if (oldValue != null) {
            repositoryChoice.clearOptions();
        }
        repositoryChoice.registerOption("none");

        int reposCount = repositoryList.length();
        Hashtable<String, RepositoryData> reposData = new Hashtable<String, RepositoryData>(reposCount);
        for (int i = 0; i < reposCount; i++) {
            String id = repositoryList.getString(i, "id");
            String reposClass = repositoryList.getString(i, "class");
            String userAttr = repositoryList.getString(i, "userattribute");
            String pinAttr = repositoryList.getString(i, "pinattribute");
            String pwdAttr = repositoryList.getString(i, "pwdattribute");
            // The first entry with a given id wins. For example, a second entry with id "ad" is
            // logged and skipped, even if its class differs.
            if (reposData.containsKey(id)) {
                logger.error("LOG_DUPLICATE_REPOSITORY_ID", id);
            } else if (id.length() > 0 && reposClass.length() > 0 && userAttr.length() > 0) {
                RepositoryData data = new RepositoryData();
                SwivelUserInterface reposClassInstance;
                if (reposClasses.containsKey(reposClass)) {
                    reposClassInstance = reposClasses.get(reposClass);
                } else {
                    try {
                        // Runs the class's no-argument constructor, so for `ActiveDirectory` the
                        // constructor registers its own configuration settings at this point.
                        reposClassInstance = (SwivelUserInterface)Class.forName(reposClass).newInstance();
                    } catch (Exception e) {
                        logger.error("LOG_REPOSITORY_LOAD_FAILED", reposClass, e);
                        // Skipping here keeps an id whose class cannot be loaded out of the
                        // options. Nothing is cached for it, so the next reload tries again.
                        continue;
                    }
                    reposClasses.put(reposClass, reposClassInstance);
                }

                repositoryChoice.registerOption(id, true);
                data.id = id;
                data.reposClass = reposClass;
                data.userAttribute = userAttr;
                data.pinAttribute = pinAttr;
                data.pwdAttribute = pwdAttr;
                reposData.put(id, data);
            }
        }

        // Reapplies the earlier selection to the rebuilt options, so a reload does not by itself
        // reset which repository is chosen.
        if (oldValue != null) {
            repositoryChoice.setValue(oldValue);
        }

        String newValue = repositoryChoice.getValue();
        if (newValue.equals("none")) {
            _repository = null;
            _repositoryName = "none";
            _userAttribute = null;
        } else {
            // The entry is looked up in the map built during this pass, so only ids registered
            // above can resolve here.
            RepositoryData data = reposData.get(newValue);
            _repository = reposClasses.get(data.reposClass);
            _repositoryName = data.id;
            _userAttribute = data.userAttribute;
            _pinAttribute = data.pinAttribute;
            _pwdAttribute = data.pwdAttribute;
        }

        logger.debugLeaving();
    }

    /**
     * Get the current repository object.
     * @return the repository
     */
    public static SwivelUserInterface getRepository() {
        // Returns null while "none" is selected and before the first load.
        logger.debugEntering();
        logger.debugLeaving(_repository);
        return _repository;
    }

    /**
     * Get the name of the current repository.
     * @return the name
     */
    public static String getRepositoryName() {
        logger.debugEntering();
        logger.debugLeaving(_repositoryName);
        return _repositoryName;
    }

    /**
     * Get the user attribute for this repository.
     * @return the user attribute
     */
    public static String getUserAttribute() {
        logger.debugEntering();
        logger.debugLeaving(_userAttribute);
        return _userAttribute;
    }

    /**
     * Get the PIN attribute for the repository.
     * @return the PIN attribute
     */
    public static String getPinAttribute() {
        logger.debugEntering();
        logger.debugLeaving(_pinAttribute);
        return _pinAttribute;
    }

    /**
     * Get the attribute for the repository in which to save the user's passwords.
     * @return the password attribute in the repository the passwords can be saved to
     */
    public static String getPwdAttribute() {
        logger.debugEntering();
        logger.debugLeaving(_pwdAttribute);
        return _pwdAttribute;
    }
}
