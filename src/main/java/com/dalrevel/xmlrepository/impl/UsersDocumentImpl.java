package com.dalrevel.xmlrepository.impl;

import com.dalrevel.xmlrepository.User;
import com.dalrevel.xmlrepository.UsersDocument;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * A document containing one "users" element.
 *
 * This is a complex type.
 */
public class UsersDocumentImpl extends XmlComplexContentImpl implements UsersDocument {

    /**
     * Element name used to find and append the root child in the store; both the namespace and the
     * local part must match for a lookup to hit.
     */
    private static final QName USERS$0
            = new QName("http://dalrevel.com/xmlrepository", "users");

    public UsersDocumentImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Gets the "users" element
     */
    @Override
    public Users getUsers() {
        synchronized (monitor()) {
            check_orphaned();
            Users target = null;
            // Index 0 asks for the first "users" child; the store yields null when there is none,
            // and that null is passed on to the caller.
            target = (Users) get_store().find_element_user(USERS$0, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "users" element
     */
    @Override
    public void setUsers(Users users) {
        synchronized (monitor()) {
            check_orphaned();
            Users target = null;
            target = (Users) get_store().find_element_user(USERS$0, 0);
            // Appends a root element only when none exists, so setUsers overwrites an existing
            // root in place and does not create a second one.
            if (target == null) {
                target = (Users) get_store().add_element_user(USERS$0);
            }
            // Replaces the stored element's content with that of users.
            target.set(users);
        }
    }

    /**
     * Appends and returns a new empty "users" element
     */
    @Override
    public Users addNewUsers() {
        Users target = null;
        synchronized (monitor()) {
            check_orphaned();
            // Unlike setUsers, this appends without checking whether a "users" element already
            // exists.
            target = (Users) get_store().add_element_user(USERS$0);
            return target;
        }
    }

    /**
     * An XML "users" element.
     *
     * This is a complex type.
     */
    public static class UsersImpl extends XmlComplexContentImpl implements Users {

        private static final QName USER$0
                = new QName("http://dalrevel.com/xmlrepository", "user");

        public UsersImpl(SchemaType sType) {
            super(sType);
        }

        /**
         * Gets a List of "user" elements
         */
        @Override
        public List<User> getUserList() {
            synchronized (monitor()) {
                check_orphaned();
                // This view holds no elements of its own: each call reads or writes the current
                // XML, so edits made elsewhere show through it. AbstractList builds iteration and
                // the remaining list operations on these five overrides.
                final class UserList extends AbstractList<User> {
                    @Override
                    public User get(int i) {
                        return getUserArray(i);
                    }

                    @Override
                    public User set(int i, User o) {
                        User old = getUserArray(i);
                        setUserArray(i, o);
                        return old;
                    }

                    @Override
                    public void add(int i, User o) {
                        // Inserts an empty element at i, which shifts the later elements, then
                        // fills it with o's content. For example, add(1, u) on three users makes u
                        // the second of four.
                        insertNewUser(i).set(o);
                    }

                    @Override
                    public User remove(int i) {
                        // The element is read before it is removed so that it can be returned, as
                        // the List contract requires.
                        User old = getUserArray(i);
                        removeUser(i);
                        return old;
                    }

                    @Override
                    public int size() {
                        return sizeOfUserArray();
                    }
                }
                ;
                return new UserList();
            }
        }

        /**
         * Gets array of all "user" elements
         */
        @Override
        public User[] getUserArray() {
            synchronized (monitor()) {
                check_orphaned();
                List targetList = new ArrayList();
                // Collects every "user" child in document order; the array built from the list is
                // fixed in size, so later additions or removals do not change it.
                get_store().find_all_element_users(USER$0, targetList);
                User[] result = new User[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }

        /**
         * Gets ith "user" element
         */
        @Override
        public User getUserArray(int i) {
            synchronized (monitor()) {
                check_orphaned();
                User target = null;
                target = (User) get_store().find_element_user(USER$0, i);
                // A null result means there is no element at position i, for example i = 3 when
                // there are three users; this is reported as IndexOutOfBoundsException.
                if (target == null) {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }

        /**
         * Returns number of "user" element
         */
        @Override
        public int sizeOfUserArray() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().count_elements(USER$0);
            }
        }

        /**
         * Sets array of all "user" element
         */
        @Override
        public void setUserArray(User[] userArray) {
            synchronized (monitor()) {
                check_orphaned();
                // Hands the replacement of the whole set of "user" children with userArray to the
                // XMLBeans helper.
                arraySetterHelper(userArray, USER$0);
            }
        }

        /**
         * Sets ith "user" element
         */
        @Override
        public void setUserArray(int i, User user) {
            synchronized (monitor()) {
                check_orphaned();
                User target = null;
                target = (User) get_store().find_element_user(USER$0, i);
                // Same bounds rule as getUserArray(int): an existing element is overwritten in
                // place, and a new one is never appended.
                if (target == null) {
                    throw new IndexOutOfBoundsException();
                }
                target.set(user);
            }
        }

        /**
         * Inserts and returns a new empty value (as xml) as the ith "user" element
         */
        @Override
        public User insertNewUser(int i) {
            User target = null;
            synchronized (monitor()) {
                check_orphaned();
                // Inserts an empty element before the current ith one; the returned object is
                // live, so filling it edits the document.
                target = (User) get_store().insert_element_user(USER$0, i);
                return target;
            }
        }

        /**
         * Appends and returns a new empty value (as xml) as the last "user"
         * element
         */
        @Override
        public User addNewUser() {
            User target = null;
            synchronized (monitor()) {
                check_orphaned();
                target = (User) get_store().add_element_user(USER$0);
                return target;
            }
        }

        /**
         * Removes the ith "user" element
         */
        @Override
        public void removeUser(int i) {
            synchronized (monitor()) {
                check_orphaned();
                // Each later element moves down one index.
                get_store().remove_element(USER$0, i);
            }
        }
    }
}
