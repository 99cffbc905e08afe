package com.dalrevel.xmlconfig.impl;

import org.apache.xmlbeans.SchemaType;

/**
 * An XML section(@http://dalrevel.com/xmlconfig).
 *
 * This is a complex type.
 */
public class SectionImpl extends ItemBaseImpl implements com.dalrevel.xmlconfig.Section {

  /**
   * Every "group" accessor finds its children in the store by this qualified name, so the
   * namespace must match the schema or nothing is found.
   */
  private static final javax.xml.namespace.QName GROUP$0 = new javax.xml.namespace.QName("http://dalrevel.com/xmlconfig", "group");
  /**
   * Constructor for the impl class.
   */
  public SectionImpl(SchemaType sType) {
    super(sType);
  }

  /**
   * Gets array of all "group" elements.
   *
   * @return An array containing all the "group" elements that are in this section.
   */
  public com.dalrevel.xmlconfig.Group[] getGroupArray() {
    // The store's monitor is held so the search and the copy into the array see one consistent set
    // of children.
    synchronized (monitor()) {
      // Fails straight away if this object has been detached from its document.
      check_orphaned();
      java.util.List targetList = new java.util.ArrayList();
      // Children are collected in document order. With no "group" elements the result is an empty
      // array, never null.
      get_store().find_all_element_users(GROUP$0, targetList);
      com.dalrevel.xmlconfig.Group[] resultArray = new com.dalrevel.xmlconfig.Group[targetList.size()];
      targetList.toArray(resultArray);
      return resultArray;
    }
  }

  /**
   * Gets the ith "group" element.
   *
   * @param i The index of the "group".
   * @return The Group at the given index in this section.
   */
  public com.dalrevel.xmlconfig.Group getGroupArray(int i) {
    synchronized (monitor()) {
      check_orphaned();
      com.dalrevel.xmlconfig.Group target = null;
      // The index is zero-based and counts only "group" children.
      target = (com.dalrevel.xmlconfig.Group) get_store().find_element_user(GROUP$0, i);
      // The store gives null when no element sits at that index, and this becomes
      // IndexOutOfBoundsException.
      if (target == null) {
        throw new IndexOutOfBoundsException();
      }
      return target;
    }
  }

  /**
   * Returns the number of "group" elements.
   *
   * @return The number of "group" elements in this section. 
   */
  public int sizeOfGroupArray() {
    synchronized (monitor()) {
      check_orphaned();
      return get_store().count_elements(GROUP$0);
    }
  }

  /**
   * Sets the array of Group objects, creating or destroying "group" elements as necessary.
   */
  public void setGroupArray(com.dalrevel.xmlconfig.Group[] groupArray) {
    synchronized (monitor()) {
      check_orphaned();
      arraySetterHelper(groupArray, GROUP$0);
    }
  }

  /**
   * Sets the given Group object at the position "i". 
   * 
   * @param i The index of the "group" that will be set.
   */
  public void setGroupArray(int i, com.dalrevel.xmlconfig.Group group) {
    synchronized (monitor()) {
      check_orphaned();
      com.dalrevel.xmlconfig.Group target = null;
      target = (com.dalrevel.xmlconfig.Group) get_store().find_element_user(GROUP$0, i);
      if (target == null) {
        throw new IndexOutOfBoundsException();
      }
      // Copies the contents of group into the element already in place; the object passed in is
      // not inserted itself.
      target.set(group);
    }
  }

  /**
   * Inserts a new "group" element.
   *
   * @param i the position in the array to insert the new "group".
   * @return The new Group.
   */
  public com.dalrevel.xmlconfig.Group insertNewGroup(int i) {
    synchronized (monitor()) {
      check_orphaned();
      com.dalrevel.xmlconfig.Group target = null;
      // Existing elements from index i onward move up by one. The returned element is empty and
      // already belongs to this section.
      target = (com.dalrevel.xmlconfig.Group) get_store().insert_element_user(GROUP$0, i);
      return target;
    }
  }

  /**
   * Adds a Group to the end of the array of "group" elements.
   *
   * @return The newly added Group.
   */
  public com.dalrevel.xmlconfig.Group addNewGroup() {
    synchronized (monitor()) {
      check_orphaned();
      com.dalrevel.xmlconfig.Group target = null;
      target = (com.dalrevel.xmlconfig.Group) get_store().add_element_user(GROUP$0);
      return target;
    }
  }

  /**
   * Removes the ith "group".
   *
   * @param i The index of the Group to remove.
   */
  public void removeGroup(int i) {
    synchronized (monitor()) {
      check_orphaned();
      // Later "group" elements move down by one, so their indices drop.
      get_store().remove_element(GROUP$0, i);
    }
  }
}
