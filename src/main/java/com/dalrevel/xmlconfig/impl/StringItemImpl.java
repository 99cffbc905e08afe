package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.StringItem;

import org.apache.xmlbeans.SchemaType;

/**
 * An XML stringItem.(@http://dalrevel.com/xmlconfig).
 *
 * This is a complex type.
 */
public class StringItemImpl extends ItemBaseImpl implements StringItem {
  /**
   * Each lookup, count and removal below matches children by these namespace and local-name pairs,
   * so a child with the same local name in another namespace is not seen by any accessor.
   */
  private static final javax.xml.namespace.QName VALUE$0 =
      new javax.xml.namespace.QName("http://dalrevel.com/xmlconfig", "value");
  private static final javax.xml.namespace.QName DEFAULT$2 =
      new javax.xml.namespace.QName("http://dalrevel.com/xmlconfig", "default");
  private static final javax.xml.namespace.QName REGEXP$4 =
      new javax.xml.namespace.QName("http://dalrevel.com/xmlconfig", "regexp");
  private static final javax.xml.namespace.QName DEPENDS$6 =
      new javax.xml.namespace.QName("http://dalrevel.com/xmlconfig", "depends");

  /**
   * Constructor.
   */
  public StringItemImpl(SchemaType sType) {
    super(sType);
  }


  /**
   * Gets the "value" element.
   */
  public java.lang.String getValue() {
    // Holding the monitor across the find and the read stops another caller from removing or
    // replacing the child between the lookup and getStringValue.
    synchronized (monitor()) {
      // Fails before the store is touched if this object has been detached from its document.
      check_orphaned();
      org.apache.xmlbeans.SimpleValue target = null;
      target = (org.apache.xmlbeans.SimpleValue) get_store()
          .find_element_user(VALUE$0, 0);
      // An absent "value" child yields null, so null means not set; a present but empty element
      // returns "" instead.
      if (target == null) {
        return null;
      } else {
        return target.getStringValue();
      }
    }
  }

  /**
   * Gets (as xml) the "value" element.
   */
  @Override
  public org.apache.xmlbeans.XmlString xgetValue() {
    synchronized (monitor()) {
      check_orphaned();
      org.apache.xmlbeans.XmlString target = null;
      target = (org.apache.xmlbeans.XmlString) get_store()
          .find_element_user(VALUE$0, 0);
      // Returns the XmlString held in the store itself, so changes to it change the document; null
      // when the child is absent.
      return target;
    }
  }

  /**
   * True if has "value" element.
   */
  @Override
  public boolean isSetValue() {
    synchronized (monitor()) {
      check_orphaned();
      // Presence test only: an empty value element still counts as set, and this is false exactly
      // when getValue returns null.
      return get_store().count_elements(VALUE$0) != 0;
    }
  }

  /**
   * Sets the "value" element.
   */
  @Override
  public void setValue(java.lang.String value) {
    synchronized (monitor()) {
      check_orphaned();
      org.apache.xmlbeans.SimpleValue target = null;
      target = (org.apache.xmlbeans.SimpleValue) get_store()
          .find_element_user(VALUE$0, 0);
      // Find-then-add keeps a single child: setValue("a") then setValue("b") leaves one value
      // element containing "b", not two.
      if (target == null) {
        target = (org.apache.xmlbeans.SimpleValue) get_store()
            .add_element_user(VALUE$0);
      }
      target.setStringValue(value);
    }
  }

  /**
   * Sets (as xml) the "value" element.
   */
  @Override
  public void xsetValue(org.apache.xmlbeans.XmlString value) {
    synchronized (monitor()) {
      check_orphaned();
      org.apache.xmlbeans.XmlString target = null;
      target = (org.apache.xmlbeans.XmlString) get_store()
          .find_element_user(VALUE$0, 0);
      if (target == null) {
        target = (org.apache.xmlbeans.XmlString) get_store()
            .add_element_user(VALUE$0);
      }
      // set copies the argument's content into the stored child; the argument itself is not
      // attached to this document.
      target.set(value);
    }
  }

  /**
   * Unsets the "value" element.
   */
  @Override
  public void unsetValue() {
    synchronized (monitor()) {
      check_orphaned();
      // Removes only the first "value" child; if several exist, the next one becomes the one the
      // getters report.
      get_store().remove_element(VALUE$0, 0);
    }
  }

  /**
   * Gets the "default" element.
   */
  @Override
  public java.lang.String getDefault() {
    synchronized (monitor()) {
      check_orphaned();
      org.apache.xmlbeans.SimpleValue target = null;
      target = (org.apache.xmlbeans.SimpleValue) get_store()
          .find_element_user(DEFAULT$2, 0);
      if (target == null) {
        return null;
      } else {
        return target.getStringValue();
      }
    }
  }

  /**
   * Gets (as xml) the "default" element.
   */
  @Override
  public org.apache.xmlbeans.XmlString xgetDefault() {
    synchronized (monitor()) {
      check_orphaned();
      org.apache.xmlbeans.XmlString target = null;
      target = (org.apache.xmlbeans.XmlString) get_store()
          .find_element_user(DEFAULT$2, 0);
      return target;
    }
  }

  /**
   * Sets the "default" element.
   */
  @Override
  public void setDefault(java.lang.String value) {
    synchronized (monitor()) {
      check_orphaned();
      org.apache.xmlbeans.SimpleValue target = null;
      target = (org.apache.xmlbeans.SimpleValue) get_store()
          .find_element_user(DEFAULT$2, 0);
      if (target == null) {
        target = (org.apache.xmlbeans.SimpleValue) get_store()
            .add_element_user(DEFAULT$2);
      }
      target.setStringValue(value);
    }
  }

  /**
   * Sets (as xml) the "default" element.
   */
  @Override
  public void xsetDefault(org.apache.xmlbeans.XmlString value) {
    synchronized (monitor()) {
      check_orphaned();
      org.apache.xmlbeans.XmlString target = null;
      target = (org.apache.xmlbeans.XmlString) get_store()
          .find_element_user(DEFAULT$2, 0);
      if (target == null) {
        target = (org.apache.xmlbeans.XmlString) get_store()
            .add_element_user(DEFAULT$2);
      }
      target.set(value);
    }
  }

  /**
   * Gets the "regexp" element.
   */
  @Override
  public java.lang.String getRegexp() {
    synchronized (monitor()) {
      check_orphaned();
      org.apache.xmlbeans.SimpleValue target = null;
      target = (org.apache.xmlbeans.SimpleValue) get_store()
          .find_element_user(REGEXP$4, 0);
      if (target == null) {
        return null;
      } else {
        return target.getStringValue();
      }
    }
  }

  /**
   * Gets (as xml) the "regexp" element.
   */
  @Override
  public org.apache.xmlbeans.XmlString xgetRegexp() {
    synchronized (monitor()) {
      check_orphaned();
      org.apache.xmlbeans.XmlString target = null;
      target = (org.apache.xmlbeans.XmlString) get_store()
          .find_element_user(REGEXP$4, 0);
      return target;
    }
  }

  /**
   * True if has "regexp" element.
   */
  @Override
  public boolean isSetRegexp() {
    synchronized (monitor()) {
      check_orphaned();
      // Same presence rule as isSetValue, here for "regexp"; getRegexp returns null exactly when
      // this is false.
      return get_store().count_elements(REGEXP$4) != 0;
    }
  }

  /**
   * Sets the "regexp" element.
   */
  @Override
  public void setRegexp(java.lang.String regexp) {
    synchronized (monitor()) {
      check_orphaned();
      org.apache.xmlbeans.SimpleValue target = null;
      target = (org.apache.xmlbeans.SimpleValue) get_store()
          .find_element_user(REGEXP$4, 0);
      if (target == null) {
        target = (org.apache.xmlbeans.SimpleValue) get_store()
            .add_element_user(REGEXP$4);
      }
      // The pattern is stored as plain text; nothing here compiles or checks it.
      target.setStringValue(regexp);
    }
  }

  /**
   * Sets (as xml) the "regexp" element.
   */
  @Override
  public void xsetRegexp(org.apache.xmlbeans.XmlString regexp) {
    synchronized (monitor()) {
      check_orphaned();
      org.apache.xmlbeans.XmlString target = null;
      target = (org.apache.xmlbeans.XmlString) get_store()
          .find_element_user(REGEXP$4, 0);
      if (target == null) {
        target = (org.apache.xmlbeans.XmlString) get_store()
            .add_element_user(REGEXP$4);
      }
      target.set(regexp);
    }
  }

  /**
   * Unsets the "regexp" element.
   */
  @Override
  public void unsetRegexp() {
    synchronized (monitor()) {
      check_orphaned();
      get_store().remove_element(REGEXP$4, 0);
    }
  }

  /**
   * Gets the "depends" element.
   */
  @Override
  public com.dalrevel.xmlconfig.Depends getDepends() {
    synchronized (monitor()) {
      check_orphaned();
      com.dalrevel.xmlconfig.Depends target = null;
      // "depends" is a complex child, so the stored object itself is returned rather than a
      // string, and edits to it change this document.
      target = (com.dalrevel.xmlconfig.Depends) get_store()
          .find_element_user(DEPENDS$6, 0);
      if (target == null) {
        return null;
      }
      return target;
    }
  }

  /**
   * True if has "depends" element.
   */
  @Override
  public boolean isSetDepends() {
    synchronized (monitor()) {
      check_orphaned();
      return get_store().count_elements(DEPENDS$6) != 0;
    }
  }

  /**
   * Sets the "depends" element.
   */
  @Override
  public void setDepends(com.dalrevel.xmlconfig.Depends depends) {
    synchronized (monitor()) {
      check_orphaned();
      com.dalrevel.xmlconfig.Depends target = null;
      target = (com.dalrevel.xmlconfig.Depends) get_store()
          .find_element_user(DEPENDS$6, 0);
      if (target == null) {
        target = (com.dalrevel.xmlconfig.Depends) get_store()
            .add_element_user(DEPENDS$6);
      }
      // Copies the given Depends content into the existing or newly added child, so later changes
      // to the argument do not reach this document.
      target.set(depends);
    }
  }

  /**
   * Appends and returns a new empty "depends" element.
   */
  @Override
  public com.dalrevel.xmlconfig.Depends addNewDepends() {
    synchronized (monitor()) {
      check_orphaned();
      com.dalrevel.xmlconfig.Depends target = null;
      target = (com.dalrevel.xmlconfig.Depends) get_store()
          .add_element_user(DEPENDS$6);
      return target;
    }
  }

  /**
   * Unsets the "depends" element.
   */
  @Override
  public void unsetDepends() {
    synchronized (monitor()) {
      check_orphaned();
      // Removes only the first "depends" child.
      get_store().remove_element(DEPENDS$6, 0);
    }
  }
}
