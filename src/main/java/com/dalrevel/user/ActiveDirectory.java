package com.dalrevel.user;

import com.dalrevel.config.ConfigurationChoice;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

/**
 * Plugin class for integrating into an Active Directory installation.
 *
 */
public class ActiveDirectory implements SwivelUserInterface {

    private static final long ADS_UF_ACCOUNTDISABLE = 2;
    private static final PINsafeLogger logger = PINsafeLogger.getLogger(ActiveDirectory.class);

    private static final String[] portOptions = new String[] {"389", "636", "3268", "3269"};

    /**
     * Parse the results from a search and find the cookie to use for the next search.  Return a non-null cookie to
     * signal that there could be more results or a cookie of zero length to signal that this was the last page of
     * results.
     * @param controls the response controls returned with the search results
     * @return the cookie for the next search
     * @throws NamingException if a problem occurs getting the next cookie
     */
    private static byte[] parseControls(Control[] controls) throws NamingException {
        byte[] cookie = null;
        logger.debugEntering(new Object[] {controls});
        if (controls != null) {
            for (int i = 0; i < controls.length; i++) {
                if (controls[i] instanceof PagedResultsResponseControl) {
                    PagedResultsResponseControl prrc = (PagedResultsResponseControl)controls[i];
                    cookie = prrc.getCookie();
                }
            }
        }
        if (cookie == null) {
            cookie = new byte[0];
        }
        logger.debugLeaving(cookie);
        return cookie;
    }

    /**
     * Escape a value for use inside an LDAP search filter.
     * @param value the raw value
     * @return the escaped value
     */
    private static String escapeFilterValue(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\u0000': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The Active Directory configuration group. */
    private ConfigurationGroup configGroup;

    /** The port selection choice. */
    private ConfigurationChoice portChoice;

    /** The repository search context. */
    private String searchContext = null;

    /** A cache of user group membership to avoid repeated lookups. */
    private Hashtable<String, HashSet<String>> groupsCache;

    /** A cache of group membership to avoid repeated lookups. */
    private Hashtable<String, HashSet<String>> membersCache;

    /**
     * Constructor.
     */
    public ActiveDirectory() {
        logger.debugEntering();

        this.configGroup = ConfigurationStore.getSection("repository").getGroup("activedirectory");
        this.configGroup.registerString("administrator", "");
        this.configGroup.registerSecret("password");
        this.configGroup.registerString("server", "");
        this.portChoice = this.configGroup.getChoice("port");
        this.portChoice.registerOptions(portOptions);
        this.configGroup.registerBoolean("usedummyssl", false);

        this.groupsCache = new Hashtable<String, HashSet<String>>();
        this.membersCache = new Hashtable<String, HashSet<String>>();

        logger.debugLeaving();
    }

    /**
     * Get a repository attribute from the user object in the repository.
     * @param username the user
     * @param attributeName the attribute to get
     * @return the attributes, or null if none of the values could be found
     */
    public String[] getAttribute(String username, String attributeName) {
        String[] values = null;
        logger.debugEntering(username, attributeName);

        LdapContext userctx = null;
        try {
            userctx = getLdapContext();
            username = username.replaceAll("/", "\\\\/");
            Attributes attrs = userctx.getAttributes(username, new String[] {attributeName});
            for (NamingEnumeration ae = attrs.getAll(); ae.hasMoreElements();) {
                Attribute attr = (Attribute)ae.nextElement();
                for (NamingEnumeration e = attr.getAll();;) {
                    Vector<String> tempValues = new Vector<String>();
                    while (e.hasMoreElements()) {
                        tempValues.add((String)e.nextElement());
                    }
                    values = new String[tempValues.size()];
                    tempValues.copyInto(values);
                    break;
                }
                break;
            }
        } catch (Exception e) {
            logger.error("LOG_REPOSITORY_ATTRIBUTE_EXCEPTION", username, attributeName, e);
            values = null;
        } finally {
            try {
                userctx.close();
            } catch (Exception e) {}
        }

        logger.debugLeaving(values);
        return values;
    }

    /**
     * Get the names of the group's members in the users repository.
     * @param groupname the group
     * @return the members
     */
    public HashSet<String> getGroupMembers(String groupname) {
        HashSet<String> users = null;
        logger.debugEntering(groupname);

        this.groupsCache.clear();
        this.membersCache.clear();
        this.searchContext = getSearchContext();
        if (searchContext != null) {
            LdapContext userctx = null;
            try {
                userctx = getLdapContext();
                users = getGroupMembersInternal(userctx, groupname);
            } catch (Exception e) {
                logger.error("LOG_REPOSITORY_GROUPMEMBERS_EXCEPTION", e);
            } finally {
                try {
                    userctx.close();
                } catch (Exception e) {}
            }
        }

        logger.debugLeaving(users);
        return users;
    }

    /**
     * Get the members of a group, including nested groups.
     * @param groupctx the LDAP context to use for the search
     * @param groupname the name of the group to get members of
     * @return the names of the users in the group and nested groups
     * @throws IOException if there is a problem creating the paging controls
     * @throws NamingException if there is a problem searching the catalogue
     */
    public HashSet<String> getGroupMembersInternal(LdapContext groupctx, String groupname)
        throws IOException, NamingException {
        logger.debugEntering(groupctx, groupname);

        if (this.membersCache.containsKey(groupname)) {
            HashSet<String> tempUsers = this.membersCache.get(groupname);
            logger.debugLeaving(tempUsers);
            return tempUsers;
        } else {
            this.membersCache.put(groupname, new HashSet<String>());
        }

        SearchControls searchCtls = new SearchControls();
        searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        searchCtls.setReturningAttributes(new String[] {});

        String searchFilter = "(&(objectClass=user)(objectCategory=person)(memberOf=" + escapeFilterValue(groupname) + "))";

        int pageSize = 500;
        byte[] cookie = null;
        Control[] ctls = new Control[] {new PagedResultsControl(pageSize, true)};
        groupctx.setRequestControls(ctls);
        HashSet<String> tempUsers = new HashSet<String>();
        do {
            NamingEnumeration<SearchResult> userResults = groupctx.search(searchContext, searchFilter, searchCtls);
            while (userResults.hasMoreElements()) {
                SearchResult sr = userResults.nextElement();
                tempUsers.add(sr.getNameInNamespace());
            }
            cookie = parseControls(groupctx.getResponseControls());
            groupctx.setRequestControls(new Control[] {new PagedResultsControl(pageSize, cookie, true)});
       } while (cookie != null && cookie.length != 0);
       groupctx.setRequestControls(null);

       searchFilter = "(&(objectCategory=group)(memberOf=" + escapeFilterValue(groupname) + "))";
       NamingEnumeration<SearchResult> groupResults = groupctx.search(searchContext, searchFilter, searchCtls);
       while (groupResults.hasMoreElements()) {
           SearchResult sr = groupResults.nextElement();
           tempUsers.addAll(getGroupMembersInternal(groupctx, sr.getNameInNamespace()));
       }

       this.membersCache.put(groupname, tempUsers);
       logger.debugLeaving(tempUsers);
        return tempUsers;
    }

    /**
     * Get the names of the groups the user belongs to.
     * @param username the username
     * @return the group names
     */
     public HashSet<String> getGroups(String username) {
         HashSet<String> groups = null;
         logger.debugEntering(username);
         if (this.searchContext == null) {
             this.searchContext = getSearchContext();
         }

         LdapContext userctx = null;
         try {
             userctx = getLdapContext();
             groups = getGroupsInternal(userctx, username);
         } catch (Exception e) {
             logger.error("LOG_REPOSITORY_GROUP_EXCEPTION", username, e);
             groups = null;
         } finally {
             try {
                 userctx.close();
             } catch (Exception e) {}
         }
         logger.debugLeaving(groups);
         return groups;
    }

     /**
      * Get the groups a user is a member of, including those they are a member of through nesting.
      * @param context the LDAP context to use
      * @param name the name of the user
      * @return the groups the user is a member of
      * @throws NamingException if there is a problem searching the repository
      */
    private HashSet<String> getGroupsInternal(LdapContext context, String name) throws NamingException {
        logger.debugEntering(context, name);

        if (groupsCache.containsKey(name)) {
            HashSet<String> tempGroups = groupsCache.get(name);
            logger.debugLeaving(tempGroups);
            return tempGroups;
        } else {
            groupsCache.put(name, new HashSet<String>());
        }

        String attributeName = "memberOf";
        String escapedName = name.replaceAll("/", "\\\\/");
        Attributes attrs = context.getAttributes(escapedName, new String[] {attributeName});
        HashSet<String> tempGroups = new HashSet<String>();
        for (NamingEnumeration ae = attrs.getAll(); ae.hasMoreElements();) {
            Attribute attr = (Attribute)ae.nextElement();
            String key = attr.getID();
            if (key.equals(attributeName)) {
                for (NamingEnumeration e = attr.getAll(); e.hasMoreElements(); ) {
                    tempGroups.add((String)e.nextElement());
                }
            }
        }

        HashSet<String> parentGroups = new HashSet<String>();
        for (String groupName : tempGroups) {
            if (groupName.endsWith(this.searchContext)) {
                parentGroups.addAll(getGroupsInternal(context, groupName));
            }
        }
        tempGroups.addAll(parentGroups);

        groupsCache.put(name, tempGroups);
        logger.debugLeaving(tempGroups);
        return tempGroups;
    }

    /**
     * Get an LDAP context using the repository configuration.
     * @return the context
     * @throws NamingException if the context cannot be got
     */
    private LdapContext getLdapContext() throws NamingException {
        LdapContext context = null;
        logger.debugEntering();

        String jndiURL = "ldap://" + this.configGroup.getString("server") + ":"
            + Integer.valueOf(this.portChoice.getValue()) + "/";

        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, jndiURL);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put("com.sun.jndi.ldap.connect.pool", "true");
        env.put("com.sun.jndi.ldap.connect.pool.timeout", "60000");

        String port = this.portChoice.getValue();
        if (port.equals("636") || port.equals("3269")) {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
            if (configGroup.getBoolean("usedummyssl")) {
                env.put("java.naming.ldap.factory.socket", "com.dalrevel.user.DummySSLSocketFactory");
            }
        }

        env.put(Context.SECURITY_PRINCIPAL, this.configGroup.getString("administrator"));
        env.put(Context.SECURITY_CREDENTIALS, this.configGroup.getSecret("password"));
        env.put(Context.REFERRAL, "ignore");

        context = new InitialLdapContext(env, null);

        logger.debugLeaving(context);
        return context;
    }

    /**
     * Get the search context used to search the repository.
     * @return the context
     */
    private String getSearchContext() {
        String ctx = null;
        logger.debugEntering();

        String port = this.portChoice.getValue();
        if (port.equals("3268") || port.equals("3269")) {
            // blank context for global catalogue mode
            ctx = "";
        } else {
            // get the default naming context in standard mode
            String[] tmp = getAttribute("", "defaultNamingContext");
            if (tmp != null) {
                ctx = tmp[0];
            } else {
                ctx = null;
            }
        }

        logger.debugLeaving(ctx);
        return ctx;
    }

    /**
     * Check if the user account is disabled in the repository.
     * @param username the login name of the user to check
     * @return true if the user is disabled, false otherwise
     */
    public boolean isDisabled(String username) {
        boolean result = false;
        logger.debugEntering(username);

        String[] attrValues = getAttribute(username, "userAccountControl");
        if (attrValues != null && attrValues.length > 0) {
            long userAccountControl = Long.parseLong(attrValues[0]);
            result = (userAccountControl & ADS_UF_ACCOUNTDISABLE) == ADS_UF_ACCOUNTDISABLE;
        }

        logger.debugLeaving(result);
        return result;
    }
}
