/*
 * Binds one user element of the repository schema to Java accessors over the XMLBeans store. Every
 * accessor locks the shared monitor, checks that this object is still attached to its document,
 * then finds, adds, counts or removes children by the qualified names in the static fields. Plain
 * getters turn the first matching child into a string or return null when it is absent. X-getters
 * return that child as a live XmlToken, and setters reuse the first child or add one, so repeated
 * calls overwrite rather than append. The groups and agents children are complex objects returned
 * live, appended by the addNew methods and replaced through generatedSetterHelperImpl.
 */
package com.dalrevel.xmlrepository.impl;

import com.dalrevel.xmlrepository.Agents;
import com.dalrevel.xmlrepository.Groups;
import com.dalrevel.xmlrepository.User;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlToken;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.apache.xmlbeans.impl.values.XmlObjectBase;

/**
 * A repository "user": its name, optional attributes (names, email, phone, custom, password, PIN), groups and agents.
 */
public class UserImpl extends XmlComplexContentImpl implements User {
    /**
     * Passes the schema type to the XMLBeans base class, which ties this object to the user type's
     * content model; the casts in the accessors below rely on the store creating children under
     * that model.
     */
    public UserImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * All ten names share one namespace, and the store matches children on namespace and local
     * name together, so an element with the same local name in another namespace is not found by
     * these accessors.
     */
    private static final QName USERNAME$0 =
            new QName("http://dalrevel.com/xmlrepository", "username");
    private static final QName FIRSTNAME$2 =
            new QName("http://dalrevel.com/xmlrepository", "first-name");
    private static final QName LASTNAME$4 =
            new QName("http://dalrevel.com/xmlrepository", "last-name");
    private static final QName EMAIL$6 =
            new QName("http://dalrevel.com/xmlrepository", "email");
    private static final QName PHONE$8 =
            new QName("http://dalrevel.com/xmlrepository", "phone");
    private static final QName CUSTOM$10 =
            new QName("http://dalrevel.com/xmlrepository", "custom");
    private static final QName PASSWORD$12 =
            new QName("http://dalrevel.com/xmlrepository", "password");
    private static final QName PIN$14 =
            new QName("http://dalrevel.com/xmlrepository", "pin");
    private static final QName GROUPS$16 =
            new QName("http://dalrevel.com/xmlrepository", "groups");
    private static final QName AGENTS$18 =
            new QName("http://dalrevel.com/xmlrepository", "agents");

    /**
     * Gets the "username" element
     */
    public String getUsername() {
        // Every accessor holds the monitor shared by the XML document, so reads and writes made
        // through any object of the same tree are serialized against each other.
        synchronized (monitor()) {
            // Fails with an exception before any store access if this user has been detached from
            // its document, for example after its parent removed it.
            check_orphaned();
            SimpleValue target = null;
            // Index 0 selects the first username child; if the document carries several, only the
            // first is read here and written by the setters.
            target = (SimpleValue)get_store().find_element_user(USERNAME$0, 0);
            // An absent element yields null, which callers can tell apart from a present but empty
            // element, whose string value is the empty string.
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "username" element
     */
    public XmlToken xgetUsername() {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            // The token returned is the stored element itself, not a snapshot, so edits through it
            // change the document; it is null when the element is missing.
            target = (XmlToken)get_store().find_element_user(USERNAME$0, 0);
            return target;
        }
    }

    /**
     * Sets the "username" element
     */
    public void setUsername(String username) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            // Find first, add only if absent: calling setUsername twice leaves one username
            // element holding the second value instead of two elements.
            target = (SimpleValue)get_store().find_element_user(USERNAME$0, 0);
            if (target == null) {
                target = (SimpleValue)get_store().add_element_user(USERNAME$0);
            }
            target.setStringValue(username);
        }
    }

    /**
     * Sets (as xml) the "username" element
     */
    public void xsetUsername(XmlToken username) {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            // Same find-or-add step as setUsername, but the value comes from another XmlToken
            // through set instead of from a Java string.
            target = (XmlToken)get_store().find_element_user(USERNAME$0, 0);
            if (target == null) {
                target = (XmlToken)get_store().add_element_user(USERNAME$0);
            }
            target.set(username);
        }
    }

    /**
     * Gets the "first-name" element
     */
    public String getFirstName() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(FIRSTNAME$2, 0);
            // First name is optional: null here means no first-name element, the same condition
            // under which isSetFirstName reports false.
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "first-name" element
     */
    public XmlToken xgetFirstName() {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(FIRSTNAME$2, 0);
            return target;
        }
    }

    /**
     * True if has "first-name" element
     */
    public boolean isSetFirstName() {
        synchronized (monitor()) {
            check_orphaned();
            // Counts all first-name children, so the result is true as soon as one exists, even if
            // its text is empty.
            return get_store().count_elements(FIRSTNAME$2) != 0;
        }
    }

    /**
     * Sets the "first-name" element
     */
    public void setFirstName(String firstName) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(FIRSTNAME$2, 0);
            if (target == null) {
                // The element is created only on the first set; later calls write to the same
                // child, and setFirstName after unsetFirstName creates it again.
                target = (SimpleValue)get_store().add_element_user(FIRSTNAME$2);
            }
            target.setStringValue(firstName);
        }
    }

    /**
     * Sets (as xml) the "first-name" element
     */
    public void xsetFirstName(XmlToken firstName) {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(FIRSTNAME$2, 0);
            if (target == null) {
                target = (XmlToken)get_store().add_element_user(FIRSTNAME$2);
            }
            target.set(firstName);
        }
    }

    /**
     * Unsets the "first-name" element
     */
    public void unsetFirstName() {
        synchronized (monitor()) {
            check_orphaned();
            // Removes only the first first-name child; afterwards getFirstName returns null, and
            // an XmlToken obtained earlier from xgetFirstName is detached from the document.
            get_store().remove_element(FIRSTNAME$2, 0);
        }
    }

    /**
     * Gets the "last-name" element
     */
    public String getLastName() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LASTNAME$4, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "last-name" element
     */
    public XmlToken xgetLastName() {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(LASTNAME$4, 0);
            return target;
        }
    }

    /**
     * True if has "last-name" element
     */
    public boolean isSetLastName() {
        synchronized (monitor()) {
            check_orphaned();
            // Agrees with getLastName: count_elements is zero exactly when find_element_user at
            // index 0 returns null.
            return get_store().count_elements(LASTNAME$4) != 0;
        }
    }

    /**
     * Sets the "last-name" element
     */
    public void setLastName(String lastName) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LASTNAME$4, 0);
            if (target == null) {
                target = (SimpleValue)get_store().add_element_user(LASTNAME$4);
            }
            target.setStringValue(lastName);
        }
    }

    /**
     * Sets (as xml) the "last-name" element
     */
    public void xsetLastName(XmlToken lastName) {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(LASTNAME$4, 0);
            if (target == null) {
                target = (XmlToken)get_store().add_element_user(LASTNAME$4);
            }
            target.set(lastName);
        }
    }

    /**
     * Unsets the "last-name" element
     */
    public void unsetLastName() {
        synchronized (monitor()) {
            check_orphaned();
            // A later setLastName adds a fresh last-name child rather than reviving the removed
            // one.
            get_store().remove_element(LASTNAME$4, 0);
        }
    }

    /**
     * Gets the "email" element
     */
    public String getEmail() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(EMAIL$6, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "email" element
     */
    public XmlToken xgetEmail() {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(EMAIL$6, 0);
            return target;
        }
    }

    /**
     * True if has "email" element
     */
    public boolean isSetEmail() {
        synchronized (monitor()) {
            check_orphaned();
            // True for an email element that is present but empty, so getEmail is needed to test
            // for an actual value.
            return get_store().count_elements(EMAIL$6) != 0;
        }
    }

    /**
     * Sets the "email" element
     */
    public void setEmail(String email) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(EMAIL$6, 0);
            if (target == null) {
                target = (SimpleValue)get_store().add_element_user(EMAIL$6);
            }
            target.setStringValue(email);
        }
    }

    /**
     * Sets (as xml) the "email" element
     */
    public void xsetEmail(XmlToken email) {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(EMAIL$6, 0);
            // A missing email element is added before the value is written, so xsetEmail on a user
            // without email makes isSetEmail true.
            if (target == null) {
                target = (XmlToken)get_store().add_element_user(EMAIL$6);
            }
            target.set(email);
        }
    }

    /**
     * Unsets the "email" element
     */
    public void unsetEmail() {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(EMAIL$6, 0);
        }
    }

    /**
     * Gets the "phone" element
     */
    public String getPhone() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            // Phone follows the same optional-element pattern: absent gives null, present gives
            // its text.
            target = (SimpleValue)get_store().find_element_user(PHONE$8, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "phone" element
     */
    public XmlToken xgetPhone() {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(PHONE$8, 0);
            return target;
        }
    }

    /**
     * True if has "phone" element
     */
    public boolean isSetPhone() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(PHONE$8) != 0;
        }
    }

    /**
     * Sets the "phone" element
     */
    public void setPhone(String phone) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(PHONE$8, 0);
            if (target == null) {
                target = (SimpleValue)get_store().add_element_user(PHONE$8);
            }
            // Writes into the existing phone element when there is one, so it keeps its position
            // among the user's children.
            target.setStringValue(phone);
        }
    }

    /**
     * Sets (as xml) the "phone" element
     */
    public void xsetPhone(XmlToken phone) {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(PHONE$8, 0);
            if (target == null) {
                target = (XmlToken)get_store().add_element_user(PHONE$8);
            }
            target.set(phone);
        }
    }

    /**
     * Unsets the "phone" element
     */
    public void unsetPhone() {
        synchronized (monitor()) {
            check_orphaned();
            // Removing the phone child is the only way to make isSetPhone false; setting an empty
            // string still leaves the element in place.
            get_store().remove_element(PHONE$8, 0);
        }
    }

    /**
     * Gets the "custom" element
     */
    public String getCustom() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(CUSTOM$10, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "custom" element
     */
    public XmlToken xgetCustom() {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            // Returns the live custom element or null, so callers must check for null before
            // reading it.
            target = (XmlToken)get_store().find_element_user(CUSTOM$10, 0);
            return target;
        }
    }

    /**
     * True if has "custom" element
     */
    public boolean isSetCustom() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(CUSTOM$10) != 0;
        }
    }

    /**
     * Sets the "custom" element
     */
    public void setCustom(String custom) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(CUSTOM$10, 0);
            if (target == null) {
                target = (SimpleValue)get_store().add_element_user(CUSTOM$10);
            }
            target.setStringValue(custom);
        }
    }

    /**
     * Sets (as xml) the "custom" element
     */
    public void xsetCustom(XmlToken custom) {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(CUSTOM$10, 0);
            if (target == null) {
                target = (XmlToken)get_store().add_element_user(CUSTOM$10);
            }
            target.set(custom);
        }
    }

    /**
     * Unsets the "custom" element
     */
    public void unsetCustom() {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(CUSTOM$10, 0);
        }
    }

    /**
     * Gets the "password" element
     */
    public String getPassword() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            // Returns the password text exactly as stored in the document; this accessor applies
            // no transformation.
            target = (SimpleValue)get_store().find_element_user(PASSWORD$12, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "password" element
     */
    public XmlToken xgetPassword() {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(PASSWORD$12, 0);
            return target;
        }
    }

    /**
     * True if has "password" element
     */
    public boolean isSetPassword() {
        synchronized (monitor()) {
            check_orphaned();
            // Reports whether a password element exists, independent of its content.
            return get_store().count_elements(PASSWORD$12) != 0;
        }
    }

    /**
     * Sets the "password" element
     */
    public void setPassword(String password) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(PASSWORD$12, 0);
            if (target == null) {
                target = (SimpleValue)get_store().add_element_user(PASSWORD$12);
            }
            // Writes the given value into the document as is; setPin below does the same for the
            // pin element.
            target.setStringValue(password);
        }
    }

    /**
     * Sets (as xml) the "password" element
     */
    public void xsetPassword(XmlToken password) {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(PASSWORD$12, 0);
            if (target == null) {
                target = (XmlToken)get_store().add_element_user(PASSWORD$12);
            }
            target.set(password);
        }
    }

    /**
     * Unsets the "password" element
     */
    public void unsetPassword() {
        synchronized (monitor()) {
            check_orphaned();
            // After this, getPassword and xgetPassword both return null until a password is set
            // again.
            get_store().remove_element(PASSWORD$12, 0);
        }
    }

    /**
     * Gets the "pin" element
     */
    public String getPin() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            // Null means there is no pin element; an empty pin element returns the empty string
            // instead.
            target = (SimpleValue)get_store().find_element_user(PIN$14, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "pin" element
     */
    public XmlToken xgetPin() {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(PIN$14, 0);
            return target;
        }
    }

    /**
     * True if has "pin" element
     */
    public boolean isSetPin() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(PIN$14) != 0;
        }
    }

    /**
     * Sets the "pin" element
     */
    public void setPin(String pin) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(PIN$14, 0);
            if (target == null) {
                target = (SimpleValue)get_store().add_element_user(PIN$14);
            }
            target.setStringValue(pin);
        }
    }

    /**
     * Sets (as xml) the "pin" element
     */
    public void xsetPin(XmlToken pin) {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(PIN$14, 0);
            if (target == null) {
                target = (XmlToken)get_store().add_element_user(PIN$14);
            }
            target.set(pin);
        }
    }

    /**
     * Unsets the "pin" element
     */
    public void unsetPin() {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(PIN$14, 0);
        }
    }

    /**
     * Gets the "groups" element
     */
    public Groups getGroups() {
        synchronized (monitor()) {
            check_orphaned();
            Groups target = null;
            // Returns the live Groups child, so changes made through it land in this user's
            // document; null when there is no groups element.
            target = (Groups)get_store().find_element_user(GROUPS$16, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "groups" element
     */
    public void setGroups(Groups groups) {
        // Leaves locking and the orphan check to the base-class helper, which writes groups into
        // the groups child at index 0 and adds that child when it is missing.
        generatedSetterHelperImpl(groups, GROUPS$16, 0, XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }

    /**
     * Appends and returns a new empty "groups" element
     */
    public Groups addNewGroups() {
        synchronized (monitor()) {
            check_orphaned();
            Groups target = null;
            // Appends even when a groups element exists; getGroups and setGroups address only
            // index 0, so calling this twice leaves a second element they do not reach.
            target = (Groups)get_store().add_element_user(GROUPS$16);
            return target;
        }
    }

    /**
     * Gets the "agents" element
     */
    public Agents getAgents() {
        synchronized (monitor()) {
            check_orphaned();
            Agents target = null;
            // Unlike groups, agents can be tested and removed, through isSetAgents and
            // unsetAgents.
            target = (Agents)get_store().find_element_user(AGENTS$18, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "agents" element
     */
    public boolean isSetAgents() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(AGENTS$18) != 0;
        }
    }

    /**
     * Sets the "agents" element
     */
    public void setAgents(Agents agents) {
        // Same singleton helper as setGroups, acting on the first agents child.
        generatedSetterHelperImpl(agents, AGENTS$18, 0, XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }

    /**
     * Appends and returns a new empty "agents" element
     */
    public Agents addNewAgents() {
        synchronized (monitor()) {
            check_orphaned();
            Agents target = null;
            // Appends a new empty agents element and returns it live, so it can be filled in
            // directly.
            target = (Agents)get_store().add_element_user(AGENTS$18);
            return target;
        }
    }

    /**
     * Unsets the "agents" element
     */
    public void unsetAgents() {
        synchronized (monitor()) {
            check_orphaned();
            // Removes the first agents subtree; Agents objects obtained earlier from getAgents are
            // then detached and fail their own orphan checks.
            get_store().remove_element(AGENTS$18, 0);
        }
    }
}
