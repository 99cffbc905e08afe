package com.dalrevel.config;

import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.xmlconfig.ConfigDocument;
import com.dalrevel.xmlconfig.Group;
import com.dalrevel.xmlconfig.Section;

import java.util.Hashtable;

/**
 * ConfigurationSection provides access to one of the configuration sections contained in the XML configuration
 * document.
 */
public class ConfigurationSection
{
    /**
     * The section element inside the shared document, found or created once in the constructor and
     * used for every later group lookup or removal.
     */
    private Section _section;
    /**
     * Cache of group wrappers by name, filled only by getGroup and emptied by removeGroup.
     */
    private Hashtable<String, ConfigurationGroup> groups;
    private static final PINsafeLogger logger = PINsafeLogger.getLogger(ConfigurationSection.class);

    /**
     * ConfigurationSection constructor.  If no section with <i>name</i> is found in <i>config</i> a new section
     * will be created.
     *
     * @param config  XML configuration document
     * @param name    name of section to retrieve or create
     */
    public ConfigurationSection(ConfigDocument.Config config, String name)
    {
        logger.debugEntering(config);
        // Holding the document's lock makes search-then-add one step, so two constructors for the
        // same name cannot both add a section.
        synchronized(config.monitor())
            {
                Section sections[] = config.getSectionArray();
                // The first section with a matching name wins; any later duplicates are ignored.
                for (int i=0; i<sections.length; i++) if (sections[i].getName().equals(name))
                    {
                        _section = sections[i];
                        break;
                    }
                if (_section == null)
                    {
                        // The new section exists only in memory; it is not written to the file
                        // here.
                        _section = config.addNewSection();
                        _section.setName(name);
                    }
            }
        groups = new Hashtable<String, ConfigurationGroup>();
        logger.debugLeaving();
    }

    /**
     * Returns the ConfigurationGroup object associated with group name <i>name</i>.
     *
     * @param name    group name
     * @return        associated ConfigurationGroup object
     */
    public synchronized ConfigurationGroup getGroup(String name)
    {
        ConfigurationGroup group;

        logger.debugEntering(name);
        // The method is synchronized, so concurrent callers asking for the same name share one
        // ConfigurationGroup.
        if (groups.containsKey(name)) group = groups.get(name);
        else
            {
                group = new ConfigurationGroup(_section, name);
                groups.put(name, group);
            }
        logger.debugLeaving(group);
        return group;
    }

    /**
     * Returns whether a group with <i>name</i> already exists in this section or not.
     *
     * @param name  name to check for existence
     * @return      true if <i>name</i> exists as a group in this section, false otherwise
     */
    public boolean containsGroup(String name)
    {
        logger.debugEntering(name);
        // Only groups already requested through getGroup count, so a group present in the XML but
        // never requested reports false.
        boolean result = groups.containsKey(name);
        logger.debugLeaving(result);
        return result;
    }

    /**
     * Removes the group of <i>name</i> from the configuration section.
     * 
     * @param name  name of the group to remove
     */
    public void removeGroup(String name)
    {
        boolean save = false;

        logger.debugEntering(name);
        // The section's lock covers both the XML removal and the cache eviction, so they happen
        // together.
        synchronized(_section.monitor()){
            Group groups[] = _section.getGroupArray();
            for (int i=0; i<groups.length; i++)
                if (groups[i].getName().equals(name))
                    {
                        // Only the first group with this name is removed.
                        _section.removeGroup(i);
                        save = true;
                        break;
                    }
            // The cached wrapper is dropped even when no XML group matched.
            this.groups.remove(name);
        }
        // The file is written only when an element was removed, and outside the section lock
        // because saving takes its own locks.
        if (save) ConfigurationStore.saveParametersFile();
        logger.debugLeaving();
    }

}
