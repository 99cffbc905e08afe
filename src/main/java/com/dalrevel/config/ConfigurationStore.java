package com.dalrevel.config;

import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.xmlconfig.ConfigDocument;
import com.dalrevel.xmlconfig.ItemBase;
import com.dalrevel.xmlconfig.LongItem;
import com.dalrevel.xmlconfig.StringItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;

/**
 * ConfigurationStore is used to load the parameters XML file.
 */
public class ConfigurationStore
{
    public enum SetResult
    {
        NOT_FOUND, VALIDATION_FAILED, SUCCEEDED
    };

    /**
     * Both are set by loadParameters; saveParametersFile dereferences them, so a load must come
     * first.
     */
    private static File orig, backup;
    private static final PINsafeLogger logger = PINsafeLogger.getLogger(ConfigurationStore.class);
    private static final String NAMESPACE = "http://dalrevel.com/xmlconfig";
    private static final String NAMESPACE_DECL = "declare namespace cfg='" + NAMESPACE + "';";
    /**
     * Created by getInstance; the static methods below dereference it, so getInstance and
     * loadParameters must run before them.
     */
    private static ConfigurationStore store = null;
    private ConfigDocument configDoc;
    private Hashtable<String, ConfigurationSection> sections;

    /**
     * Returns whether a configuration section with <i>name</i> already exists in this module or not.
     * 
     * @param name name to check for existence
     * @return true if <i>name</i> exists, false otherwise
     */
    public static boolean containsSection(String name)
    {
        logger.debugEntering(name);
        // Only sections already requested through getSection count, not every section in the
        // document.
        boolean result = store.sections.containsKey(name);
        logger.debugLeaving(result);
        return result;
    }
    
    /**
     * Returns the ConfigurationStore instance.
     * 
     * @return the ConfigurationStore instance
     */
    public static ConfigurationStore getInstance()
    {
        logger.debugEntering();
        if (store == null) store = new ConfigurationStore();
        logger.debugLeaving(store);
        return store;
    }

    /**
     * Returns the ItemBase entry with name <i>name</i> from the ItemBase array <i>items</i>
     *
     * @param items  ItemBase array to search
     * @param name   name of ItemBase to lookup
     * @return       ItemBase object with <i>name</i>
     */
    public static ItemBase getItem(ItemBase[] items, String name)
    {
        ItemBase item = null;

        logger.debugEntering(items, name);
        // The first item with a matching name is returned, or null if none matches; items must not
        // be null.
        for (int i=0; i<items.length; i++) if (items[i].getName().equals(name))
            {
                item = items[i];
                break;
            }
        logger.debugLeaving(item);
        return item;
    }


    /**
     * Returns the ConfigurationSection object associated with the name <i>name</i>. If a section with this name exists
     * in the config document then that is returned. Otherwise a new section is added to the config document and
     * returned.
     *
     * @param name    section name
     * @return        associated ConfigurationSection object
     */
    public static synchronized ConfigurationSection getSection(String name)
    {
        ConfigurationSection section;

        logger.debugEntering(name);
        // The class lock makes check-then-put atomic, so each name maps to a single
        // ConfigurationSection.
        if (store.sections.containsKey(name)) section = store.sections.get(name);
        else
            {
                section = new ConfigurationSection(store.configDoc.getConfig(), name);
                store.sections.put(name, section);
            }
        logger.debugLeaving(section);
        return section;
    }
    
    /**
     * Writes out the parameters file. The existing file is first renamed to a backup with the suffix <i>.old</i>.
     */
    public static synchronized void saveParametersFile()
    {
        logger.debugEntering();
        // The old backup is deleted first so the rename below has a free target.
        if (backup.isFile()) backup.delete();
        // A failed rename is only logged and the save still goes ahead; the earlier backup is
        // already gone at this point.
        if (!orig.renameTo(backup)) logger.error("LOG_FILE_RENAME_FAILED", orig.getPath(), backup.getPath());
        try
            {
                XmlOptions opts = new XmlOptions();
                opts.setSavePrettyPrint();
                opts.setUseDefaultNamespace();
                // The document lock keeps other threads from changing the XML while it is
                // serialised.
                synchronized(store.configDoc.monitor()){
                    store.configDoc.save(orig, opts);
                }
            }
        catch(Exception ex)
            {
                // A failed save is logged, not thrown. If the rename had succeeded, only the .old
                // file now holds the configuration, and loadParameters will restore from it.
                logger.error("LOG_XML_CONFIG_SAVE_FAILED", orig.getPath(), ex);
            }
        logger.debugLeaving(null);
    }
    
    /**
     * Updates <i>longItem</i> with the min/max entries <i>min</i> and <i>max</i> respectively.
     * Setting an entry to <i>min/max</i> value to <i>{@value java.lang.Long#MIN_VALUE}/{@value java.lang.Long#MAX_VALUE}</i> effectively removes that setting from the validation item.
     *
     * @param longItem    long item to set
     * @param min         minimum value
     * @param max         maximum value
     *
     * @return 			  true if save options required
     */
    public static boolean updateLongValidation(LongItem longItem, long min, long max)
    {
        boolean save = false;

        logger.debugEntering(longItem, min, max);
        // Long.MIN_VALUE means no minimum, so any larger value is stored and the sentinel unsets
        // it.
        if (min > Long.MIN_VALUE)
            {
                // The item is written and a save flagged only when the value actually changes, so
                // repeating the same call returns false.
                if (!longItem.isSetMin() || longItem.getMin() != min)
                    {
                        longItem.setMin(min);
                        save = true;
                    }
            }
        else
            if (longItem.isSetMin())
                {
                    longItem.unsetMin();
                    save = true;
                }
        // Long.MAX_VALUE means no maximum, mirroring the minimum handling.
        if (max < Long.MAX_VALUE)
            {
                if (!longItem.isSetMax() || longItem.getMax() != max)
                    {
                        longItem.setMax(max);
                        save = true;
                    }
            }
        else
            if (longItem.isSetMax())
                {
                    longItem.unsetMax();
                    save = true;
                }
        logger.debugLeaving(save);
        return save;
    }

    /**
     * Updates regular expression entry of <i>stringItem</i> to <i>regexp</i>.<br/>
     * Setting <i>regexp</i> to <i>null</i> effectively removes that setting from the validation item.
     *
     * @param stringItem  string item to update
     * @param regexp      regular expresssion string
     *
     * @return 			  true if save is required
     */
    public static boolean updateStringValidation(StringItem stringItem, String regexp)
    {
        boolean save = false;

        logger.debugEntering(stringItem, regexp);
        // A null regexp means no pattern, so the element is unset rather than set to an empty
        // value.
        if (regexp != null)
            {
                if (!stringItem.isSetRegexp() || !stringItem.getRegexp().equals(regexp))
                    {
                        stringItem.setRegexp(regexp);
                        save = true;
                    }
            }
        else
            if (stringItem.isSetRegexp())
                {
                    stringItem.unsetRegexp();
                    save = true;
                }
        logger.debugLeaving(save);
        return save;
    }
    
    private ConfigurationStore()
    {
        logger.debugEntering();
        // No document is loaded here; configDoc stays null until loadParameters succeeds or
        // creates a default.
        sections = new Hashtable<String, ConfigurationSection>();
        logger.debugLeaving();
    }

    // Replaces each long element at path by a string element of the same name, keeping its value
    private void convertLongToString(String path, String name)
    {
        logger.debugEntering(path, name);
        XmlCursor cursor = configDoc.newCursor();
        cursor.selectPath(path);
        String value;
        while (cursor.toNextSelection())
            {
                value = null;
                // The value is read only when the value child begins with text. The two toParent
                // calls step from the text to the value element, then back to the long element.
                if (cursor.toChild(new QName(NAMESPACE, "value")) && cursor.hasNextToken() && cursor.toNextToken() == XmlCursor.TokenType.TEXT)
                    {
                        value = cursor.getTextValue();
                        cursor.toParent();
                        cursor.toParent();
                    }
                // After removeXml the cursor sits where the long element was. beginElement inserts
                // the string element there and leaves the cursor inside it, so the attribute and
                // children below go into it.
                cursor.removeXml();
                cursor.beginElement(new QName(NAMESPACE, "string"));
                cursor.insertAttributeWithValue("name", name);
                // An empty default is always written; a value element is added only if the old
                // element had one.
                cursor.insertElement(new QName(NAMESPACE, "default"));
                if (value != null) cursor.insertElementWithText(new QName(NAMESPACE, "value"), value);
                saveParametersFile();
            }
        cursor.dispose();
        logger.debugLeaving();
    }

    // Replaces each string element at path by a choice element whose single option is the string's value
    private void convertStringToChoice(String path, String name)
    {
        logger.debugEntering(path, name);
        XmlCursor cursor = configDoc.newCursor();
        cursor.selectPath(path);
        String value;
        while (cursor.toNextSelection())
            {
                // A value child is preferred over a default child. If neither starts with text,
                // the string element is left unconverted.
                if ((cursor.toChild(new QName(NAMESPACE, "value")) || cursor.toChild(new QName(NAMESPACE, "default"))) && cursor.hasNextToken() && cursor.toNextToken() == XmlCursor.TokenType.TEXT)
                    {
                        value = cursor.getTextValue();
                        cursor.toParent();
                        cursor.toParent();
                        cursor.removeXml();
                        cursor.beginElement(new QName(NAMESPACE, "choice"));
                        cursor.insertAttributeWithValue("name", name);
                        cursor.beginElement(new QName(NAMESPACE, "option"));
                        // The option text is the old string's value, so the current setting stays
                        // selectable.
                        cursor.insertChars(value);
                        saveParametersFile();
                    }
            }
        cursor.dispose();
        logger.debugLeaving();
    }
    
    private boolean elementExists(String path)
    {
        logger.debugEntering(path);
        XmlCursor cursor = configDoc.newCursor();
        cursor.selectPath(path);
        // True when the path selects at least one element.
        boolean result = cursor.toNextSelection();
        cursor.dispose();
        logger.debugLeaving(result);
        return result;
    }

    /**
     * Reads in the parameters file.<br/>Will attempt to failover to the previous configuration saved in the <i>.old</i> backup file.
     * 
     * @return whether valid parameters file was found
     */
    public boolean loadParameters()
    {
        boolean result = false;
        XmlCursor cursor;

        logger.debugEntering();
        // Cached wrappers point at elements of the previous document, so they are dropped before a
        // reload.
        sections.clear();
        // The file fields must be set before the migrations below, since those call
        // saveParametersFile.
        String filename = PathStore.getPath("ConfigFile");
        orig = new File(filename);
        backup = new File(filename + ".old");
        if (orig.isFile())
            {
                // If the main file fails to parse or validate, the .old backup is tried, and the
                // main file is left on disk as it is.
                if (loadParametersFile(orig)) result = true;
                else if (backup.isFile() && loadParametersFile(backup)) result = true;
            }
        else if (backup.isFile())
            {
                // When only the backup exists, it is renamed back so later saves have a main file
                // to rotate.
                if (loadParametersFile(backup))
                    {
                        result = true;
                        if (!backup.renameTo(orig)) logger.error("LOG_FILE_RENAME_FAILED", backup.getPath(), orig.getPath());
                    }
            }
        else
            {
                // With neither file present an empty document is used and the load still counts as
                // successful.
                configDoc = ConfigDocument.Factory.newInstance();
                configDoc.addNewConfig();
                logger.error("LOG_XML_CONFIG_DEFAULT");
                result = true;
            }
        // The migrations run on every successful load. Each is guarded by an existence check or
        // removes only what matches, so a document already migrated is left unchanged. Their order
        // matters: the logging section is placed after the policy section.
        if (result)
            {
                removeElements(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='transport']/cfg:group[@name='formatting']");
                removeElements(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='radius']/cfg:group[@name='server']/cfg:string[@name='hostname']");
                
                if (!elementExists(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='server']/cfg:group[@name='dualchannel']"))
                    {
                        cursor = configDoc.newCursor();
                        cursor.selectPath(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='server']/cfg:group[@name='singlechannel']");
                        // The new group is inserted before the element that follows singlechannel,
                        // placing it right after singlechannel; if singlechannel is the last
                        // child, nothing is added.
                        if (cursor.toNextSelection() && cursor.toNextSibling())
                            {
                                cursor.beginElement(new QName(NAMESPACE, "group"));
                                cursor.insertAttributeWithValue("name", "dualchannel");
                            }
                        cursor.dispose();
                    }
                
                if (!elementExists(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='policy']"))
                {
                    cursor = configDoc.newCursor();
                    cursor.selectPath(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='server']");
                    // The policy section goes straight after the server section and is added only
                    // if something follows it.
                    if (cursor.toNextSelection() && cursor.toNextSibling())
                    {
                        cursor.beginElement(new QName(NAMESPACE, "section"));
                        cursor.insertAttributeWithValue("name", "policy");
                        // beginElement leaves the cursor inside the new element, so the group
                        // nests in the section and the moved elements land in the group.
                        cursor.beginElement(new QName(NAMESPACE, "group"));
                        cursor.insertAttributeWithValue("name", "general");
                        String policyPath = NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='server']/cfg:group[@name='policy']/";
                        moveElements(policyPath+"cfg:choice[@name='security_string_type']", cursor);
                        moveElements(policyPath+"cfg:boolean[@name='createcredentials']", cursor);
                        moveElements(policyPath+"cfg:boolean[@name='casesensitiveuser']", cursor);
                        moveElements(policyPath+"cfg:long[@name='logintries']", cursor);
                        
                        cursor.toNextToken();  // step out of the group just filled
                        cursor.beginElement(new QName(NAMESPACE, "group"));
                        cursor.insertAttributeWithValue("name", "pin");
                        moveElements(policyPath+"cfg:long[@name='pinsize']", cursor);
                        
                        cursor.toNextToken();
                        cursor.beginElement(new QName(NAMESPACE, "group"));
                        cursor.insertAttributeWithValue("name", "password");
                        moveElements(policyPath+"cfg:boolean[@name='enforcepassword']", cursor);
                        moveElements(policyPath+"cfg:string[@name='passwordmask']", cursor);
                        
                        cursor.toNextToken();
                        cursor.beginElement(new QName(NAMESPACE, "group"));
                        cursor.insertAttributeWithValue("name", "selfreset");
                        moveElements(policyPath+"cfg:boolean[@name='user_reset_allowed']", cursor);
                        moveElements(policyPath+"cfg:long[@name='reset_tries']", cursor);
                        
                        // remove old "policy" group
                        removeElements(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='server']/cfg:group[@name='policy']");
                    }
                    cursor.dispose();
                }
                
                if (!elementExists(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='logging']"))
                {
                    cursor = configDoc.newCursor();
                    cursor.selectPath(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='policy']");
                    if (cursor.toNextSelection() && cursor.toNextSibling())
                    {
                        cursor.beginElement(new QName(NAMESPACE, "section"));
                        cursor.insertAttributeWithValue("name", "logging");
                        cursor.beginElement(new QName(NAMESPACE, "group"));
                        cursor.insertAttributeWithValue("name", "xml");
                        
                        String srcPath = NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='server']/cfg:group[@name='logging']/*";
                        // Every child of the old server logging group moves, whatever its type.
                        moveElements(srcPath, cursor);
                        
                        // remove the options of the "level" choice, then the old "logging" group from the server section
                        removeElements(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='logging']/cfg:group[@name='xml']/cfg:choice[@name='level']/cfg:option");
                        removeElements(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='server']/cfg:group[@name='logging']");
                    }
                    cursor.dispose();
                }
                
                // Nest SMTP parameters
                if (!elementExists(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='server']/cfg:group[@name='smtp']"))
                {
                    cursor = configDoc.newCursor();
                    
                    // Insert a new server:smtp group after server:jobs
                    cursor.selectPath(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='server']/cfg:group[@name='jobs']");
                    
                    if (cursor.toNextSelection() && cursor.toNextSibling())
                    {
                        cursor.beginElement(new QName(NAMESPACE, "group"));
                        cursor.insertAttributeWithValue("name", "smtp");
                        // The empty smtp group is saved before any settings are moved into it.
                        saveParametersFile();
                        
                        // Move the SMTP settings out of the transport groups
                        XmlCursor transportAuthEnabledCursor = configDoc.newCursor();
                        
                        transportAuthEnabledCursor.selectPath(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='transport']/cfg:group/cfg:boolean[@name='authenabled']");
                        
                        // the first transport's settings are moved, those of later transports are removed
                        boolean moveFlag = true;
                        // Each selected authenabled element marks one transport group holding SMTP
                        // settings.
                        while (transportAuthEnabledCursor.toNextSelection())
                        {                    
                            // move to parent node of "authenabled" xml element and move to 1st child
                            transportAuthEnabledCursor.toParent();
                            // The scan restarts at the first child of that transport group so
                            // every sibling is examined.
                            transportAuthEnabledCursor.toFirstChild();
                            
                            // run through each group WRT to each transport and select the related 
                            // smtp properties for migration
                            do{
                                // Children without a name attribute give null and are skipped.
                                String attName = transportAuthEnabledCursor.getAttributeText(new QName("name"));
                                
                                if( attName != null && (
                                        attName.equals("host") ||
                                        attName.equals("port") ||
                                        attName.equals("authenabled") ||
                                        attName.equals("username") ||
                                        attName.equals("password"))
                                ){
                                    if(moveFlag){
                                        // The cursor stays inside the new smtp group, so moved
                                        // settings are placed there.
                                        transportAuthEnabledCursor.moveXml(cursor);
                                    }
                                    else{
                                        transportAuthEnabledCursor.removeXml();
                                    }
                                }
                            }while(transportAuthEnabledCursor.toNextSibling());
                            
                            // Settings of later transports are removed rather than merged, so the
                            // smtp group gets exactly one set.
                            moveFlag = false;
                        }
                        transportAuthEnabledCursor.dispose();
                    }
                    cursor.dispose();
                }

                // Add stub "peers" group after server:agents
                if (!elementExists(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='server']/cfg:group[@name='peers']"))
                {
                    cursor = configDoc.newCursor();
                    cursor.selectPath(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='server']/cfg:group[@name='agents']");
                    if (cursor.toNextSelection() && cursor.toNextSibling())
                        {
                            cursor.beginElement(new QName(NAMESPACE, "group"));
                            cursor.insertAttributeWithValue("name", "peers");
                        }
                    cursor.dispose();
                }
                
                // Remove obsolete sendsecuritystring boolean from server:singlechannel
                removeElements(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='server']/cfg:group[@name='singlechannel']/cfg:boolean[@name='sendsecuritystring']");
                
                // Convert string settings that have been replaced by choices
                convertStringToChoice(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='transport']/cfg:group/cfg:string[@name='serialport']", "serialport");
                convertStringToChoice(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='server']/cfg:group[@name='singlechannel']/cfg:string[@name='file']", "file");
            
                // Convert long settings that are now strings
                convertLongToString(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='server']/cfg:group[@name='jobs']/cfg:long[@name='usersync']", "usersync");
                
                // remove obsolete level choice from alerts if it still exists
                removeElements(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='transport']/cfg:group[@name='alerts']/cfg:choice[@name='level']");
                
                // remove obsolete default transport choice from alerts if it still exists
                removeElements(NAMESPACE_DECL + "$this/cfg:config/cfg:section[@name='transport']/cfg:group[@name='alerts']/cfg:choice[@name='defaulttransport']");
            }
        logger.debugLeaving(result);
        return result;
    }
    
    private boolean loadParametersFile(File file)
    {
        boolean result = false;

        logger.debugEntering(file);
        try
            {
                // configDoc is assigned before validation, so a failed load leaves the parsed but
                // invalid document in place.
                configDoc = ConfigDocument.Factory.parse(file);
                XmlOptions options = new XmlOptions();
                ArrayList errorList = new ArrayList();
                options.setErrorListener(errorList);
                // Schema errors go to errorList and are logged only when validation fails.
                result = configDoc.validate(options);
                if (!result) for (int i=0; i<errorList.size(); i++)
                    {
                        XmlError err = (XmlError)errorList.get(i);
                        logger.error("LOG_XML_VALIDATION_ERROR", file.getPath(), err.getMessage(), String.valueOf(err.getLine()));
                    }
            }
        catch(Exception e)
            {
                // Parse and I/O errors also report false, letting the caller try the backup.
                logger.error("LOG_XML_CONFIG_LOAD_FAILED", file.getPath(), e);
                result = false;
            }
        logger.debugLeaving(result);
        return result;
    }
    
    // Moves every element selected by path to the destination cursor, saving after each move
    private void moveElements(String path, XmlCursor destinationCursor)
    {
        logger.debugEntering(path, destinationCursor);
        XmlCursor sourceCursor = configDoc.newCursor();
        sourceCursor.selectPath(path);
        while (sourceCursor.toNextSelection())
            {
                sourceCursor.moveXml(destinationCursor);
                // Saving after each move means the file on disk reflects every completed step.
                saveParametersFile();
            }
        sourceCursor.dispose();
        logger.debugLeaving();
    }
    
    // Removes every element selected by path, saving after each removal
    private void removeElements(String path)
    {
        logger.debugEntering(path);
        XmlCursor cursor = configDoc.newCursor();
        cursor.selectPath(path);
        while (cursor.toNextSelection())
            {
                cursor.removeXml();
                // The file is written once per removed element and not at all when nothing
                // matches.
                saveParametersFile();
            }
        cursor.dispose();
        logger.debugLeaving(null);
    }

}
